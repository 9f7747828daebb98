package jane.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

//###########################################################################################

public final
class Jsr75Api extends FSConnection
{

//-------------------------------------------------------------------------------------------
	
	private FileConnection m_aFileConnection;       

//-------------------------------------------------------------------------------------------		

	public Jsr75Api(String url) throws IOException
	{
		super(url);

		if(!path.startsWith("file://"))
			path = "file://"+path;

		// "file:///" (the roots) has no connection: it exists and is a directory.
		if(!path.equals("file:///"))
			m_aFileConnection = (FileConnection) Connector.open(path,
									   Connector.READ_WRITE
									   );
	}

//-------------------------------------------------------------------------------------------
	
	public final boolean 
	exists()
	{
		return m_aFileConnection == null || m_aFileConnection.exists();
	}

//-------------------------------------------------------------------------------------------

	public final void
	delete() throws IOException
	{
		m_aFileConnection.delete();
	}

//-------------------------------------------------------------------------------------------	

	public final void
	create() throws IOException
	{
		int lastSlash = path.lastIndexOf('/');

		String fileName = path.substring(lastSlash+1);

		// creates any missing parent directories below the root before the file itself
		int rootIndex = path.indexOf('/', path.indexOf(':') + 4) + 1;
		int subdirLength = lastSlash + 1 - rootIndex;
		String subdirPath = path.substring(rootIndex, rootIndex + subdirLength);
		String rootPath = path.substring(0, rootIndex);

		int pathIndex = 0;

		if(subdirPath.length () != 0)
		{           
			while (true)
			{
				pathIndex = subdirPath.indexOf('/', pathIndex + 1);
				if(pathIndex == -1)
					break;

				String dirPath = subdirPath.substring(0, pathIndex);
				FSConnection fs = FSConnection.open(rootPath+dirPath); 
				try
				{
					if(!fs.exists())
						fs.mkdir();                           
				}
				finally
				{
					fs.close();
				}
			}
		}

		// The old connection is closed and a new one opened with Connector's default mode.
		// FileConnection.create then makes an empty file and throws IOException if the file
		// already exists, which is why Main checks exists first.
		m_aFileConnection.close();
		m_aFileConnection = (FileConnection) Connector.open(path);
		m_aFileConnection.create();
	}

//-------------------------------------------------------------------------------------------
	
	public final void 
	rename(String name) throws IOException
	{
		m_aFileConnection.rename(name);
	}

//-------------------------------------------------------------------------------------------

	public final void
	mkdir() throws IOException
	{
		m_aFileConnection.mkdir();
	}

//-------------------------------------------------------------------------------------------
	
	public final void
	close() throws IOException
	{
		if(m_aFileConnection != null)
			m_aFileConnection.close();
	}

//-------------------------------------------------------------------------------------------

	public final InputStream
	openInputStream() throws IOException
	{
		return m_aFileConnection.openInputStream();
	}

//-------------------------------------------------------------------------------------------
	
	public final OutputStream 
	openOutputStream() throws IOException
	{
		// Truncating to zero first means shorter new content leaves no bytes of the old file after
		// it.
		m_aFileConnection.truncate(0);
		return m_aFileConnection.openOutputStream();
	}

//-------------------------------------------------------------------------------------------
	
	public final String[]
	listFiles() throws IOException
	{
		String[] files = null;
		Vector   vector = new Vector();

		// The roots come from FileSystemRegistry; there is no connection to close in this case.
		if(path.equals("file:///"))
		{
			Enumeration roots = FileSystemRegistry.listRoots();
			while(roots.hasMoreElements())
				vector.addElement(roots.nextElement());
		}
		else
		{
			Enumeration entries = m_aFileConnection.list();
			while(entries.hasMoreElements())
				vector.addElement(entries.nextElement());

			// The connection is closed once the names are copied, so later calls on this object
			// act on a closed connection.
			close();
		}

		files = new String[vector.size()];
		for(int i = 0; i < vector.size(); i++)
			files[i] = (String) vector.elementAt(i);

		return files;
	}

//-------------------------------------------------------------------------------------------
	
	public static Enumeration
	listRoots()
	{
		return FileSystemRegistry.listRoots();
	}
	
//-------------------------------------------------------------------------------------------
	
	public final Enumeration 
	list(String filter, boolean includeHidden) throws IOException
	{
		return m_aFileConnection.list(filter, includeHidden);
	}

//-------------------------------------------------------------------------------------------	

	public final String
	getName()
	{
		return m_aFileConnection.getName();
	}

//-------------------------------------------------------------------------------------------

	public final boolean
	isDirectory() throws IOException
	{
		return m_aFileConnection == null || m_aFileConnection.isDirectory();
	}

//-------------------------------------------------------------------------------------------

	public final String
	getPath()
	{
		return m_aFileConnection.getPath();
	}

//-------------------------------------------------------------------------------------------

	public final long	
	fileSize() throws IOException
	{
		return m_aFileConnection.fileSize();
	}

//-------------------------------------------------------------------------------------------

}

//###########################################################################################
/// EOF /////////////////////////////////////////////////////////////////////////////////////
//###########################################################################################
