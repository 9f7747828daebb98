/*
 * Implements ResourceFinder on java.io.File so the compiler tests can read sources and write
 * output in a real folder. openResource opens an existing file or, when create is set, makes the
 * file and its parent folders. The Resource it returns keeps the stream it opened last so that
 * close can shut it.
 */
package jcc3.compiler;

import java.io.*;

/** A ResourceFinder over plain files, as a caller of the compiler library would write it. */
public class FileFinder implements ResourceFinder {
    public boolean isFolder(String path) { return new File(path).isDirectory(); }

    public boolean fileExists(String path) { return new File(path).isFile(); }

    /**
     * File.list gives null when path is not a readable folder.
     */
    public String[] listFiles(String path) { return new File(path).list(); }

    public Resource openResource(String path, boolean create) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            if (!create) throw new IOException("Resource '" + path + "' not found");
            file.getParentFile().mkdirs(); // the output folder classes/ may not exist yet
            file.createNewFile();
        }
        return new Resource() {
            Closeable stream;
            public DataInputStream openDataInputStream() throws IOException {
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                stream = in;
                return in;
            }
            public DataOutputStream openDataOutputStream() throws IOException {
                DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
                stream = out;
                return out;
            }
            // Acts on the most recently opened stream, and does nothing if no stream was opened.
            public void close() throws IOException { if (stream != null) stream.close(); }
        };
    }
}
