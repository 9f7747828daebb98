package jcc3.compiler.j2me;

import jane.io.FSConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jcc3.compiler.Resource;

/**
 * A Resource over a phone file: the streams it opens are closed, then the connection, on close.
 */
public class J2MEResource implements Resource
{
	FSConnection     fs;
	DataInputStream  in;
	DataOutputStream out;

	public J2MEResource(FSConnection fs)
	{
		this.fs = fs;
	}

	public DataInputStream openDataInputStream() throws IOException
	{
		in = new DataInputStream(fs.openInputStream());
		return in;
	}

	public DataOutputStream openDataOutputStream() throws IOException
	{
		out = new DataOutputStream(fs.openOutputStream());
		return out;
	}

	public void close() throws IOException
	{
		// Each field holds the last stream opened on that side; a side never opened is null and
		// skipped.
		if(in != null)
			in.close();

		if(out != null)
			out.close();

		// The connection closes last, after its streams.
		fs.close();
	}
}
