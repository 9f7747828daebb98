/*
 * Abstracts path lookups: folder and file tests, opening a Resource for reading or writing, and
 * listing a folder.
 */
package jcc3.compiler;

import java.io.IOException;

public interface ResourceFinder
{
	public boolean isFolder(String path);
	public boolean fileExists(String path);

	public Resource openResource(String path, boolean read) throws IOException;
	
	public String[] listFiles(String path) throws IOException;
}
