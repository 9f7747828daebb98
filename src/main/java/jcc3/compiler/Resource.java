/*
 * A source the compiler can open as binary input or output streams and then close.
 */
package jcc3.compiler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Resource
{
	public DataInputStream openDataInputStream() throws IOException;

	public DataOutputStream openDataOutputStream() throws IOException;

	public void close() throws IOException;
}
