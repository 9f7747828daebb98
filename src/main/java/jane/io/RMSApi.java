package jane.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RMSApi extends FSConnection {
    /**
     * Set once per class load; format does not reset it.
     */
    static boolean initialized = false;
    String[] curPath;
    String normalizedPath;
    /**
     * Everything before the last '/' of normalizedPath, or "" for a top-level name; e.g.
     * "docs/notes.txt" gives "docs".
     */
    String baseFolder;
    /**
     * Last segment of normalizedPath, the name kept in the parent's listing.
     */
    String fileName;
    static void initialize() {
        // Set before any seeding work, so the RMSApi objects built below do not call initialize
        // again from their constructor.
        initialized = true;
        try {
            RecordStore rsMeta = RecordStore.openRecordStore(".meta",true);
            // An empty ".meta" means seeding has not run; it gets its record only at the end, so
            // later starts skip this branch.
            if (rsMeta.getNumRecords()==0) {
                // Root folder: "".hashCode() is 0, so its store is named "0" and starts with no
                // entries.
                writeFolder("".hashCode(),new Vector());
                // First run: populate the store from the bundled /initfs.conf listing
                try {
                    InputStream is = RMSApi.class.getResourceAsStream("/initfs.conf");
                    if (is != null) {
                        StringBuffer s = new StringBuffer();
                        while (true) {
                            int c = is.read();
                            // Each byte read becomes one char; a line ends at '\n' or at the end
                            // of the resource, so a last line without a newline is still handled.
                            if (c == -1 || c == '\n') {
                                String line = s.toString();
                                RMSApi file = new RMSApi("rms:///"+line);
                                if (line.length() == 0) {
                                    // An empty line, such as after a final newline, makes nothing.
                                } else if (!line.endsWith("/")) {
                                    // create makes any missing parent folders through makeParent
                                    // before adding this name.
                                    file.create();
                                    OutputStream os = file.openOutputStream();
                                    // The file body comes from the resource with the same relative
                                    // path under /initfs.
                                    InputStream isFile = RMSApi.class.getResourceAsStream("/initfs/"+line);
                                    byte[] buf = new byte[256];
                                    while (true) {
                                        int nRead = isFile.read(buf);

                                        // read returns -1 at end of stream; a count of 0 is also
                                        // taken as the end here.
                                        if (nRead <= 0)
                                            break;
                                        os.write(buf,0,nRead);
                                    }
                                    isFile.close();
                                } else {
                                    file.mkdir();
                                }
                                // Closing the connection closes its output stream, which stores
                                // the last partial block and writes the real size into the header;
                                // before that the header still says 0 bytes.
                                file.close();
                                // -1 ends the loop only after the final line has been processed.
                                if (c == -1)
                                    break;
                                s.setLength(0);
                            } else {
                                s.append((char)c);
                            }
                        }
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The marker record is added even when seeding threw, since the inner catch only
                // prints, so seeding is tried only once.
                rsMeta.addRecord(new byte[0],0,0);
            }
            rsMeta.closeRecordStore();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    /**
     * Prints the tree under path to standard output, one name per output line, folders with a
     * trailing "/" and each level indented two more spaces. Passing null for v loads the listing
     * of path, which takes the normalizedPath form, such as "" for the root.
     */
    public static void listTree(
        Vector v,String path,String prefix) {
        if (v == null) {
            v = getFolder(path.hashCode());
        }
        Enumeration en = v.elements();
        while (en.hasMoreElements()) {
            Object[] record = (Object[])en.nextElement();
            System.out.println(prefix+
                (String)record[0]+
                (((Boolean)record[1]).booleanValue()?"/":""));
            if (((Boolean)record[1]).booleanValue()) {
                // The child path puts "/" between the names except at the root, matching the
                // normalizedPath hashes used by create and mkdir.
                String child = (path.length()==0?"":path+"/")+(String)record[0];
                listTree(getFolder(child.hashCode()),child,prefix+"  ");
            }
        }
    }
    /**
     * Deletes every record store of this suite, ".meta" included. The static initialized flag
     * stays true, so the running program does not rebuild the root or the seeded contents.
     */
    public static void format() {
        try {
            String[] v = RecordStore.listRecordStores();
            // listRecordStores returns null when the suite has no stores, hence the null check.
            for (int i=0;v != null && i<v.length;i++) {
                RecordStore.deleteRecordStore(v[i]);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    /**
     * Rewrites folder store id, a path hash, from scratch: all old records are deleted, then
     * exactly two are added, the header and the entry list, so their ids are consecutive and
     * getFolder can find them from getNextRecordID. Entries are Object[]{String name, Boolean
     * isFolder}. Errors are printed, not thrown.
     */
    static void writeFolder(int id,Vector folder) {
        try {
            RecordStore rs = 
                RecordStore.openRecordStore(
                    Integer.toHexString(id),
                    true);
                int size = folder.size();
                if (rs.getNumRecords() != 0) {
                    RecordEnumeration en = 
                        rs.enumerateRecords(null,null,false);
                    while (en.hasNextElement()) {
                        rs.deleteRecord(en.nextRecordId());
                    }
                }
                // Header record: directory flag followed by the big-endian entry count
                rs.addRecord(
                    new byte[] {
                        1,
                        (byte)(0xff&(size>>24)),
                        (byte)(0xff&(size>>16)),
                        (byte)(0xff&(size>>8)),
                        (byte)(0xff&size)
                    },
                    0,
                    5);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                // Each entry is one flag byte (1 for a folder), then writeUTF's two-byte length
                // and the modified UTF-8 name.
                for (int i=0;i<folder.size();i++) {
                    dos.writeByte(((Boolean)
                        ((Object[])folder.elementAt(i))[1]).booleanValue()?1:0);
                    String name = (String)
                        ((Object[])folder.elementAt(i))[0];
                    dos.writeUTF(name);
                }
                dos.close();
                // The list record is added even when empty, keeping the two-record layout.
                rs.addRecord(os.toByteArray(),0,os.size());
                rs.closeRecordStore();
            } catch (Throwable t) {
                t.printStackTrace();
            }
    }
    /**
     * Reads the listing that writeFolder or mkdir wrote and returns a new Vector of Object[]{name,
     * Boolean}. When the store cannot be opened or read, it prints the error and returns null.
     */
    static Vector getFolder(int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore(Integer.toHexString(id),false);
            // Records are added only after all older ones are deleted, so live ids run without
            // gaps up to getNextRecordID()-1; e.g. next id 7 with 2 records gives header id 5 and
            // list id 6.
            int base = rs.getNextRecordID()-rs.getNumRecords();
            byte[] data = rs.getRecord(base+0);
            int size =(0xff&data[1])<<24 | (0xff&data[2])<<16 | (0xff&data[3])<<8 | 0xff&data[4];
            Vector vFolder = new Vector();
            // A fresh folder from mkdir has only its header, so the list record is read only when
            // the count is not zero.
            if (size != 0) {
                data = rs.getRecord(base+1);
                ByteArrayInputStream is = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(is);
                for (int i=0;i<size;i++) {
                    int isFolder = dis.readByte();
                    String lName = dis.readUTF();
                    vFolder.addElement(new Object[] { lName,isFolder==0?Boolean.FALSE:Boolean.TRUE });
                }
                dis.close();
            }
            rs.closeRecordStore();
            return vFolder;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }
    /**
     * Bytes per data record of a file; only the last record of a file may be shorter.
     */
    public final static int BLOCK_SIZE = 512;
    public static String[] parsePath(String s) {
        if (!s.startsWith("rms:///")) {
            return null;
        }
        s = s.substring("rms:///".length());
        if (s.endsWith("/")) {
            s = s.substring(0,s.length()-1);
        }
        int i;
        int n = 1;
        for (i=0;i<s.length();i++) {
            if (s.charAt(i)=='/') {
                n++;
            }
        }
        String[] res =  new String[n];
        int j = 0;
        for (i=0;i<n;i++) {
            int k = s.indexOf('/',j);
            if (k == -1) {
                res[i] = s.substring(j);
            } else {
                res[i] = s.substring(j,k);
                j = k+1;
            }
        }
        return res;
    }
    public RMSApi(String s) throws IOException {
        super(s);
        if (!initialized) {
            initialize();
        }
        if (!s.startsWith("rms://")) {
            s = "rms://"+s;
        }
        path = s;
        curPath = parsePath(s);

        normalizedPath =
        s.substring("rms:///".length());
        if (normalizedPath.endsWith("/")) {
            normalizedPath =
            normalizedPath.substring(0,normalizedPath.length()-1);
        }
        baseFolder=normalizedPath.indexOf('/')==-1?
                    "":
                    normalizedPath.substring(0,normalizedPath.lastIndexOf('/'));
        fileName = normalizedPath.indexOf('/')==-1?
                    normalizedPath:
                    normalizedPath.substring(normalizedPath.lastIndexOf('/')+1);
    }
    /**
     * True when this path's store can be opened without being created; the parent listing is not
     * consulted, and the open is closed again at once.
     */
    public final boolean exists() {
        try {
            RecordStore.openRecordStore(Integer.toHexString(normalizedPath.hashCode()),false).closeRecordStore();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    /**
     * Removes this path's store, then drops the first entry named fileName from the parent listing
     * and rewrites that listing. A missing store throws IOException before the listing is touched.
     */
    public final void delete() throws IOException {
        try {
            RecordStore.deleteRecordStore(Integer.toHexString(normalizedPath.hashCode()));
        } catch (Throwable t) {
            throw new IOException("file not found: "+path);
        }
        Vector v = getFolder(baseFolder.hashCode());
        Enumeration en = v.elements();
        while (en.hasMoreElements()) {
            Object[] folder = (Object[])en.nextElement();
            if (((String)folder[0]).equals(fileName)) {
                v.removeElement(folder);
                break;
            }
        }
        writeFolder(baseFolder.hashCode(),v);
    }
    /**
     * As Jsr75Api.create, a missing parent folder is made first (mkdir does so up the path).
     */
    void makeParent() throws IOException {
        if (baseFolder.length() != 0 && !new RMSApi("rms:///"+baseFolder).exists()) new RMSApi("rms:///"+baseFolder+"/").mkdir();
    }
    /**
     * Makes an empty file: a header with type 0 and size 0 and no data records, then appends
     * fileName to the parent listing. Any failure, including an unreadable parent listing,
     * surfaces as IOException.
     */
    public final void create() throws IOException {
        // As in JSR-75, an existing name fails; the parent would list it twice.
        if (exists()) throw new IOException("can't create file: "+path+" exists");
        makeParent();
        try {
            RecordStore rs = 
                RecordStore.openRecordStore(
                    Integer.toHexString(normalizedPath.hashCode()),
                    true);
            // Clearing old records leaves the header as the first and only live record, which the
            // base id arithmetic relies on.
            if (rs.getNumRecords() != 0) {
                RecordEnumeration en = 
                    rs.enumerateRecords(null,null,false);
                while (en.hasNextElement()) {
                    rs.deleteRecord(en.nextRecordId());
                }
            }
            rs.addRecord(
                new byte[] {
                    0,
                    0,
                    0,
                    0,
                    0
                },
                0,
                5);
            rs.closeRecordStore();
            Vector v = getFolder(baseFolder.hashCode());
            v.addElement(new Object[] { fileName,Boolean.FALSE });
            writeFolder(baseFolder.hashCode(),v);
        } catch (Throwable t) {
            throw new IOException("can't create file: "+t.toString()+":"+t.getMessage());
        }
    }
    public final void rename(String name) throws IOException {
    }
    /**
     * Makes an empty folder: a header with type 1 and count 0 and no list record, which getFolder
     * accepts while the count is 0. The first writeFolder for this folder then adds both records.
     */
    public final void mkdir() throws IOException {
        // As in JSR-75, an existing name fails; remaking it would empty the folder's listing.
        if (exists()) throw new IOException("can't create dir: "+path+" exists");
        makeParent();
        try {
            RecordStore rs = 
                RecordStore.openRecordStore(
                    Integer.toHexString(normalizedPath.hashCode()),
                    true);
            if (rs.getNumRecords() != 0) {
                RecordEnumeration en = 
                    rs.enumerateRecords(null,null,false);
                while (en.hasNextElement()) {
                    rs.deleteRecord(en.nextRecordId());
                }
            }
            rs.addRecord(
                new byte[] {
                    1,
                    0,
                    0,
                    0,
                    0
                },
                0,
                5);
            rs.closeRecordStore();
            Vector v = getFolder(baseFolder.hashCode());
            v.addElement(new Object[] { fileName,Boolean.TRUE });
            writeFolder(baseFolder.hashCode(),v);
        } catch (Throwable t) {
            throw new IOException("can't create dir: "+t.toString()+":"+t.getMessage());
        }
    }
    public final void close() throws IOException {
        // Closes only the most recent streams opened through this object; closed ones stay so.
        if (m_is != null) m_is.close();
        if (m_os != null) m_os.close();
    }
    RMSInputStream m_is;
    RMSOutputStream m_os;
    /**
     * Reads the file length from the header and hands the still-open store to a new stream, which
     * reads data records from base+1 on. The store stays open until that stream, or this
     * connection, is closed.
     */
    public final InputStream openInputStream() throws IOException {
        try {
            RecordStore rs = RecordStore.openRecordStore(Integer.toHexString(normalizedPath.hashCode()),false);
            int base = rs.getNextRecordID()-rs.getNumRecords();
            byte[] data = rs.getRecord(base+0);
            int size =(0xff&data[1])<<24 | (0xff&data[2])<<16 | (0xff&data[3])<<8 | 0xff&data[4];
            m_is = new RMSInputStream(this);
            m_is.size = size;
            m_is.store = rs;
            m_is.base = base;
            return m_is;
        } catch (Throwable t) {
            throw new IOException("can't open input stream: "+t.toString()+":"+t.getMessage());
        }
    }
    /**
     * Truncates an existing file. The store is opened without the create flag, so a path with no
     * store throws IOException and create must run first. All records are deleted and a zero-size
     * header is added, and its id is kept as base so the stream's close can rewrite it with the
     * final size.
     */
    public final OutputStream openOutputStream() throws IOException {
        try {
            RecordStore rs = RecordStore.openRecordStore(Integer.toHexString(normalizedPath.hashCode()),false);
            int base = rs.getNextRecordID()-rs.getNumRecords();
            // Deletes ids base..base+n-1, relying on the gap-free id layout the other writers
            // keep.
            for (int i=0,n=rs.getNumRecords();i<n;i++) {
                rs.deleteRecord(base+i);
            }
            base = rs.addRecord(
                new byte[] {
                    0,
                    0,
                    0,
                    0,
                    0
                },
            0,
            5);
            m_os = new RMSOutputStream(this);
            m_os.store = rs;
            m_os.base = base;
            return m_os;
        } catch (Throwable t) {
            throw new IOException("can't open output stream: "+t.toString()+":"+t.getMessage());
        }
    }
    /**
     * Copies list's names, folders ending in "/", into an array in listing order.
     */
    public final String[] listFiles() throws IOException {
        Vector v = new Vector();
        for (Enumeration en = list(null,false);en.hasMoreElements();) {
            v.addElement(en.nextElement());
        }
        String[] files = new String[v.size()];
        v.copyInto(files);
        return files;
    }
    /**
     * Builds names from this path's folder listing, adding "/" to folders. If getFolder returns
     * null, the exception from using it is reported as IOException.
     */
    public final Enumeration list(String filter,boolean includeHidden) throws IOException {
        try {
            Vector v = getFolder(normalizedPath.hashCode());
            Vector list =  new Vector(v.size());
            Enumeration en = v.elements();
            while (en.hasMoreElements()) {
                Object[] record = (Object[])en.nextElement();
                String name = (String)record[0];
                if (((Boolean)record[1]).booleanValue()) {
                    list.addElement(name+"/");
                } else {
                    list.addElement(name);
                }
            }
            return list.elements();
        } catch (Throwable t) {
            throw new IOException("can't list: "+t.toString()+":"+t.getMessage());
        }
    }
    public final String getName() {
        return fileName;
    }
    public final boolean isDirectory() throws IOException {
        // As in JSR-75, a missing file is no directory.
        if (!exists()) return false;
        try {
            RecordStore rs = RecordStore.openRecordStore(Integer.toHexString(normalizedPath.hashCode()),false);
            int base = rs.getNextRecordID()-rs.getNumRecords();
            byte[] data = rs.getRecord(base);
            rs.closeRecordStore();
            // Only the header's type byte is read: 1 for folders, 0 for files.
            return data[0]!=0;
        } catch (Throwable t) {
            throw new IOException("can't check isDirectory: "+t.toString()+":"+t.getMessage());
        }
    }
    /**
     * Rebuilt from normalizedPath, so a folder's path has no trailing slash.
     */
    public final String getPath() {
        return "rms:///"+normalizedPath;
    }
    /**
     * Returns the header's count: the byte length of a file once its output stream was closed; for
     * a folder the same field holds its entry count.
     */
    public final long fileSize() throws IOException {
        try {
            RecordStore rs = RecordStore.openRecordStore(Integer.toHexString(normalizedPath.hashCode()),false);
            int base = rs.getNextRecordID()-rs.getNumRecords();
            byte[] data = rs.getRecord(base);
            int size =(0xff&data[1])<<24 | (0xff&data[2])<<16 | (0xff&data[3])<<8 | 0xff&data[4];
            rs.closeRecordStore();
            return size;
        } catch (Throwable t) {
            throw new IOException("can't check size: "+t.toString()+":"+t.getMessage());
        }
    }
    /**
     * Reads a file's bytes in order from records base+1, base+2 and on, one 512-byte block at a
     * time. The position is iCurBlock*BLOCK_SIZE+curOffset, and size, taken from the header, marks
     * the end.
     */
    static class RMSInputStream extends InputStream {
        public RMSInputStream(RMSApi api) {
            owner =api;
        }
        RecordStore store;
        int size;
        int iCurBlock;
        byte[] curBlock;
        int curOffset;
        int base;
        private final RMSApi owner;
        public int read() throws IOException {
            try {
                if (iCurBlock*BLOCK_SIZE+curOffset >= size) return -1;
                // Data blocks follow the header record
                if (curBlock == null) curBlock = store.getRecord(base+1+iCurBlock);
                int res = curBlock[curOffset++];
                // After a block's last byte, the next record is fetched only if bytes remain, so
                // no record past the last is requested. E.g. with size 700, byte 511 ends record
                // base+1; position 512 is below 700, so base+2, holding 188 bytes, is loaded.
                if (curOffset == BLOCK_SIZE) {
                    iCurBlock++;
                    curOffset = 0;
                    if (iCurBlock*BLOCK_SIZE+curOffset < size)
                        curBlock = store.getRecord(base+1+iCurBlock);
                }
                // Java bytes are signed; adding 256 maps -1 to 255, so only the end of the stream
                // returns -1.
                if (res<0) res+=256;
                return res;
            } catch (Throwable t) {
                throw new IOException(t.toString());
            }
        }
        /**
         * Returns -1 only when no bytes remain at the start; otherwise copies up to length bytes,
         * one read() at a time, and returns how many were copied, fewer when the end comes first.
         */
        public int read(byte[] data,int offset,int length) throws IOException {
            try {
                if (iCurBlock*BLOCK_SIZE+curOffset >= size) return -1;
                if (length == 0) return 0;
                int work = 0;
                int n;
                int i;
                for (i=0;i<length;i++) {
                        n = read();
                        data[offset+i] = (byte)n;
                    if (n == -1) break;
                    work++;
                }
                return work;
            } catch (Throwable t) {
                throw new IOException(t.toString());
            }
        }
        public boolean markSupported() { return false; }
        public void close() throws IOException {
            try {
                // A second close (the stream, then its connection) does nothing.
                if (store == null) return;
                store.closeRecordStore();
                store = null;
            } catch (Throwable t) {
                throw new IOException(t.toString());
            }
        }
    }
    /**
     * Buffers bytes in a 512-byte block and adds each full block as a new record after the header
     * at base. size counts every byte accepted, and close stores the last partial block and writes
     * size into the header.
     */
    static class RMSOutputStream extends OutputStream {
        public RMSOutputStream(RMSApi api) {
            owner = api;
            iCurBlock = 0;
            curBlock = new byte[BLOCK_SIZE];
            curOffset = 0;
        }
        RecordStore store;
        int size;
        int iCurBlock;
        byte[] curBlock;
        int curOffset;
        int base;
        private final RMSApi owner;
        public void write(int v) throws IOException {
            try {
                curBlock[curOffset++] = (byte)(v & 0xff);
                size++;
                // A full block is stored at once, so curOffset stays below BLOCK_SIZE between
                // calls.
                if (curOffset == BLOCK_SIZE) {
                    store.addRecord(curBlock,0,BLOCK_SIZE);
                    curBlock = new byte[BLOCK_SIZE];
                    curOffset = 0;
                    iCurBlock++;
                }
            } catch (Throwable t) {
                throw new IOException(t.toString());
            }
        }
        /**
         * Fills the current block first, then stores whole blocks straight from data and keeps the
         * remainder buffered. E.g. curOffset 500 and length 1100: 12 bytes fill and flush the
         * block, full is 2 (1024 bytes), and rest 64 leaves curOffset 64, with size up by 1100.
         */
        public void write(byte[] data,int offset,int length) throws IOException {
            try {
                if (length == 0) {
                    return;
                }
                int work = 0;
                int first = BLOCK_SIZE-curOffset;
                if (first>length) first = length;
                System.arraycopy(data,offset+work,curBlock,curOffset,first);
                curOffset+=first;
                work+=first;
                size+=first;
                // Returns early only if the data fit without filling the block; an exactly filled
                // block falls through and is stored, with full and rest both 0.
                if (work >= length && curOffset < BLOCK_SIZE) {
                    return;
                }
                store.addRecord(curBlock,0,BLOCK_SIZE);
                curBlock = new byte[BLOCK_SIZE];
                curOffset = 0;
                iCurBlock++;
                int full = (length-work)/BLOCK_SIZE;
                int i;
                for (i=0;i<full;i++) {
                    System.arraycopy(data,offset+work,curBlock,0,BLOCK_SIZE);
                    store.addRecord(curBlock,0,BLOCK_SIZE);
                    curBlock = new byte[BLOCK_SIZE];
                    curOffset = 0;
                    iCurBlock++;
                    size+=BLOCK_SIZE;
                    work+=BLOCK_SIZE;
                }
                int rest = length-work;
                System.arraycopy(data,offset+work,curBlock,0,rest);
                size+=rest;
                curOffset+=rest;
            } catch (Throwable t) {
                throw new IOException("cannot write: "+owner.path);
            }
        }
        public void close() throws IOException {
            try {
                if (store == null) return;
                // The last partial block is stored with only its used bytes; a length that is a
                // multiple of 512 adds no empty record.
                if (curOffset != 0) {
                    store.addRecord(curBlock,0,curOffset);
                }
                // Rewrite the header with the final file size
                store.setRecord(base,new byte[] {0,(byte)(0xff&(size>>24)),
                    (byte)(0xff&(size>>16)),
                    (byte)(0xff&(size>>8)),
                    (byte)(0xff&size)},0,5);
                store.closeRecordStore();
                // Clearing store makes a second close, from the stream and then its connection,
                // return early.
                store = null;
            } catch (Throwable t) {
                throw new IOException(t.toString());
            }
        }
    }
}
