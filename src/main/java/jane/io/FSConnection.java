/*
 * An abstract handle on a file or store entry, with a static factory that picks the backend:
 * JSR-75 FileConnection through Jsr75Api, or the record store through RMSApi. At class load the
 * static initializer probes for the JSR-75 FileConnection class and sets fsApi, then sets useRms
 * when JSR-75 is absent. Callers open, use the abstract operations, and close; the subclasses hold
 * the real connection.
 */
package jane.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

//###########################################################################################

public
abstract class FSConnection
{

//-------------------------------------------------------------------------------------------
	
	public String path;                    

	/**
	 * fsApi is 1 when the JSR-75 FileConnection class is present and 0 otherwise. The static
	 * initializer sets it at class load, and sets useRms when there is no JSR-75.
	 */
	public static int     fsApi = 0;
	/**
	 * When true, every open goes to RMSApi, whatever the URL.
	 */
	public static boolean useRms = false;

//-------------------------------------------------------------------------------------------
	
	public static FSConnection 
	open(String url) throws IOException
	{
		if(!useRms && !url.startsWith("rms://"))
		{
			if(fsApi == 0)
				throw new IOException();

			return new Jsr75Api(url);
		}
		else
			return new RMSApi(url);
	}

//-------------------------------------------------------------------------------------------

	public FSConnection(String url) throws IOException
	{
		this.path = url;
	}

//-------------------------------------------------------------------------------------------
	
	public abstract boolean
	exists();

//-------------------------------------------------------------------------------------------

	public abstract void
	delete() throws IOException;	

//-------------------------------------------------------------------------------------------

	public abstract void
	create() throws IOException;

//-------------------------------------------------------------------------------------------

	public abstract void
	rename(String name) throws IOException;

//-------------------------------------------------------------------------------------------

	public abstract void
	mkdir() throws IOException;

//-------------------------------------------------------------------------------------------
	
	public abstract void
	close() throws IOException;

//-------------------------------------------------------------------------------------------
	
	public abstract InputStream 
	openInputStream() throws IOException;

//-------------------------------------------------------------------------------------------
	
	public abstract OutputStream 
	openOutputStream() throws IOException;

//-------------------------------------------------------------------------------------------
	
	public abstract String[]
	listFiles() throws IOException;

//-------------------------------------------------------------------------------------------
	
	public static Enumeration
	listRoots() throws IOException
	{
		// Roots come only from JSR-75; there is no RMS fallback, so this throws without it.
		if(fsApi == 0)
			throw new IOException();

		return Jsr75Api.listRoots();
	}

//-------------------------------------------------------------------------------------------
	
	public abstract Enumeration 
	list(String filter, boolean includeHidden) throws IOException;

//-------------------------------------------------------------------------------------------

	public static void
	isFsApi()
	{
		// fsApi is reset first, so a repeated probe starts from 0. Class.forName throws
		// ClassNotFoundException when the class is absent, which leaves fsApi at 0.
		fsApi = 0;
		try
		{
			if(Class.forName("javax.microedition.io.file.FileConnection") == null)
				return;

			fsApi = 1;

		} catch(ClassNotFoundException ex) { return; }
	}

//-------------------------------------------------------------------------------------------

	public abstract String
	getName();

//-------------------------------------------------------------------------------------------

	public abstract boolean
	isDirectory() throws IOException;

//-------------------------------------------------------------------------------------------

	public abstract String
	getPath();

//-------------------------------------------------------------------------------------------

	public abstract long	
	fileSize() throws IOException;

//-------------------------------------------------------------------------------------------	

	static
	{
		// This runs once per class load; useRms follows the probe, so a device without JSR-75
		// stores everything in RMS.
		isFsApi();
		useRms = fsApi == 0;
	}

//-------------------------------------------------------------------------------------------	

}

//###########################################################################################
/// EOF /////////////////////////////////////////////////////////////////////////////////////
//###########################################################################################
