/*
 * Drives the RMS-backed file layer through FSConnection.open inside a headless MicroEmulator, and
 * the file picker built on it. start launches the emulator with file record stores and waits for
 * the small MIDlet M to publish its Display. It then empties the suite folder and clears
 * RMSApi.initialized, so the first open seeds the root again. The write, read and list helpers go
 * through the same FSConnection calls that the tests check, and all tests share one store. The
 * picker tests turn FSConnection.useRms on and turn it off again in finally, because it is static
 * state that every later test sees.
 */
package jane.io;

import static org.junit.Assert.*;

import jane.Environment;
import jane.ui.JaneCommand;
import jane.ui.JaneCommandListener;
import jane.ui.JaneFilePicker;
import java.io.*;
import java.lang.reflect.Field;
import java.util.Arrays;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The file layer through FSConnection.open under MicroEmulator, with file record stores kept in
 * this test's own suite folder (removed before and after).
 */
public class RMSApiTest {
    /**
     * Folder holding the file record stores of the suite named in start; clean deletes its entries
     * and then the folder itself.
     */
    static final File SUITE = new File(System.getProperty("user.home"), ".microemulator/suite-RMSApiTest");
    /**
     * Set by startApp on the emulator's thread and polled by start on the test thread, hence
     * volatile.
     */
    static volatile boolean started;

    /** The lightest MIDlet: it gives RecordStore and the picker their MIDlet context. */
    public static class M extends MIDlet {
        /**
         * Publishes the Display that showing, index and the picker tests read through
         * Environment.display.
         */
        protected void startApp() { Environment.display = Display.getDisplay(this); started = true; }
        protected void pauseApp() { }
        protected void destroyApp(boolean u) { }
    }

    @BeforeClass
    public static void start() throws Exception {
        // The system class loader lets M share static state such as RMSApi and FSConnection.useRms
        // with this test.
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
            "--impl", "org.microemu.cldc.file.FileSystem", M.class.getName()});
        // Waits at most 100 × 100 ms, ten seconds, for startApp before the assertion fails.
        for (int i = 0; i < 100 && !started; i++) Thread.sleep(100);
        assertTrue("MIDlet started", started);
        org.microemu.app.launcher.Launcher.setSuiteName("RMSApiTest");
        // Order matters: the suite name picks the folder, clean wipes stores left by an earlier
        // run, and resetting initialized makes the next open initialize against that empty folder,
        // which firstRunSeedsRootFromInitfs depends on.
        clean();
        RMSApi.initialized = false;
    }

    @AfterClass
    public static void clean() {
        File[] fs = SUITE.listFiles();
        // listFiles gives null when the folder does not exist yet; only direct entries are
        // deleted, and the folder delete that follows succeeds only once it is empty.
        for (int i = 0; fs != null && i < fs.length; i++) fs[i].delete();
        SUITE.delete();
    }

    /** As Main's Save does it; or, with closeStream, as the compiler's resources do. */
    static void write(String url, String text, boolean closeStream) throws IOException {
        FSConnection f = FSConnection.open(url);
        // create runs only for a missing file, since creating an existing one throws, as
        // folderListsWhatWasCreatedInIt checks; rewriting goes through openOutputStream instead.
        if (!f.exists()) f.create();
        OutputStream os = f.openOutputStream();
        os.write(text.getBytes());
        // When the stream is left open, f.close alone must commit the bytes, and
        // fileWrittenTwiceReadsItsLastContents reads them back straight after.
        if (closeStream) os.close();
        f.close();
    }

    /** As Main's Open does it. */
    static String read(String url) throws IOException {
        FSConnection f = FSConnection.open(url);
        // The buffer is sized from fileSize, so an empty file reads back as the empty string.
        byte[] buf = new byte[(int) f.fileSize()];
        f.openInputStream().read(buf);
        f.close();
        return new String(buf);
    }

    static String[] list(String url) throws IOException {
        String[] l = FSConnection.open(url).listFiles();
        // Sorted so the assertions do not rest on the store's listing order; folder entries end in
        // '/'.
        Arrays.sort(l);
        return l;
    }

    @Test
    public void firstRunSeedsRootFromInitfs() throws Exception {
        FSConnection root = FSConnection.open("rms:///");
        assertTrue(root.exists() && root.isDirectory());
        assertTrue(Arrays.asList(list("rms:///")).contains("work/"));
        assertTrue(read("rms:///work/Main.jc3").contains("static void main(String[] args)"));
    }

    @Test
    public void fileWrittenTwiceReadsItsLastContents() throws Exception {
        char[] a = new char[700], b = new char[600];
        Arrays.fill(a, 'a');
        Arrays.fill(b, 'b');
        // The second text, 600 b's plus end, is 603 characters against the first 700, so an exact
        // match proves the 97 leftover a's were dropped.
        write("rms:///twice.txt", new String(a), false);
        write("rms:///twice.txt", new String(b) + "end", true);
        assertEquals(new String(b) + "end", read("rms:///twice.txt"));
        // Writing nothing must also shrink the file to zero length.
        write("rms:///twice.txt", "", false);
        assertEquals("", read("rms:///twice.txt"));
    }

    @Test
    public void folderListsWhatWasCreatedInIt() throws Exception {
        FSConnection.open("rms:///d/").mkdir();
        FSConnection.open("rms:///d/f.jc3").create();
        FSConnection.open("rms:///d/sub/").mkdir();
        assertArrayEquals(new String[] {"f.jc3", "sub/"}, list("rms:///d/"));
        // A folder URL without its trailing slash lists the same way.
        assertEquals(0, list("rms:///d/sub").length);
        assertTrue(FSConnection.open("rms:///d").isDirectory());
        assertFalse(FSConnection.open("rms:///d/f.jc3").isDirectory());
        assertTrue(Arrays.asList(list("rms:///")).contains("d/"));
        try { FSConnection.open("rms:///d/").mkdir(); fail("remade"); } catch (IOException e) { } // would empty d/
        try { FSConnection.open("rms:///d/f.jc3").create(); fail("recreated"); } catch (IOException e) { } // would list it twice
        FSConnection.open("rms:///d/classes/p/A.jclass").create(); // missing folders are made, as by JSR-75
        assertArrayEquals(new String[] {"classes/", "f.jc3", "sub/"}, list("rms:///d/"));
        assertArrayEquals(new String[] {"A.jclass"}, list("rms:///d/classes/p/"));
        RMSApi.listTree(null, "d", ""); // p/ is the third level: its key lost a "/" and it threw
    }

    @Test
    public void filesSurviveARestart() throws Exception {
        write("rms:///keep.txt", "kept", false);
        RMSApi.initialized = false; // the next RMSApi initializes again, as at a start
        assertEquals("kept", read("rms:///keep.txt"));
        assertTrue(Arrays.asList(list("rms:///")).containsAll(Arrays.asList("keep.txt", "work/")));
    }

    @Test
    public void jsr75RootsExistAndList() throws Exception {
        FSConnection roots = FSConnection.open("/");
        assertTrue(roots instanceof Jsr75Api && roots.exists() && roots.isDirectory());
        assertTrue(Arrays.asList(roots.listFiles()).contains("c/"));
    }

    static Object showing(Class c) throws Exception {
        // Polls for up to five seconds and returns whatever is current even if it is still not a
        // c, so the caller's cast then fails.
        for (int i = 0; i < 50 && !c.isInstance(Environment.display.getCurrent()); i++) Thread.sleep(100);
        return Environment.display.getCurrent();
    }

    static void fire(JaneFilePicker p, String cmd, Displayable d) throws Exception {
        // The commands are private fields of JaneFilePicker, read by reflection and passed to
        // commandAction as a key press would pass them.
        Field f = JaneFilePicker.class.getDeclaredField(cmd);
        f.setAccessible(true);
        p.commandAction((Command) f.get(p), d);
    }

    @Test
    public void newThroughThePickerWithNoJsr75() throws Exception {
        FSConnection.useRms = true;
        try {
            // A one-element array lets the anonymous listener, which runs later, hand the chosen
            // path back.
            final String[] picked = new String[1];
            final JaneFilePicker p = new JaneFilePicker("/work/", JaneFilePicker.MODE_SAVEAS);
            p.setCommandListener(new JaneCommandListener() {
                public void commandAction(JaneCommand c, Object o) { picked[0] = p.getPath(); }
            });
            p.pick();
            // Save on the folder list asks for a name in a TextBox; OK there creates the file and
            // calls the listener.
            fire(p, "CMD_SAVE", (List) showing(List.class));
            TextBox t = (TextBox) showing(TextBox.class);
            t.setString("New.jc3");
            fire(p, "CMD_OK", t);
            // The listener may run on another thread, so the path is polled for up to five
            // seconds.
            for (int i = 0; i < 50 && picked[0] == null; i++) Thread.sleep(100);
            assertEquals("/work/New.jc3", picked[0]);
            // The picker created the file, and it is still empty.
            assertEquals("", read("/work/New.jc3"));
            write("/work/New.jc3", "class A {}", false);
            assertEquals("class A {}", read("rms:///work/New.jc3"));
        } finally {
            FSConnection.useRms = false;
        }
    }

    static int index(Object list, String s) {
        // Gives -1 when the current screen is not a List, so the polls treat that as not yet
        // shown.
        for (int j = 0; list instanceof List && j < ((List) list).size(); j++)
            if (((List) list).getString(j).equals(s)) return j;
        return -1;
    }

    @Test
    public void pickerLeavesAFolderWhoseListingFails() throws Exception {
        FSConnection.open("rms:///bad/").mkdir();
        // The store name is the hex string of the folder name's hash, the name this test expects
        // for bad/; false requires that mkdir above created it.
        RecordStore rs = RecordStore.openRecordStore(Integer.toHexString("bad".hashCode()), false);
        // The record replaced is the last one added, numbered one below getNextRecordID.
        rs.setRecord(rs.getNextRecordID() - 1, new byte[] {1, 0, 0, 0, 1}, 0, 5); // one entry, none stored
        rs.closeRecordStore();
        FSConnection.useRms = true;
        try {
            JaneFilePicker p = new JaneFilePicker(JaneFilePicker.MODE_OPEN);
            p.pick();
            for (int i = 0; i < 50 && index(Environment.display.getCurrent(), "bad/") < 0; i++) Thread.sleep(100);
            List l = (List) Environment.display.getCurrent();
            l.setSelectedIndex(index(l, "bad/"), true);
            // Selecting bad/ tries to open it, and its listing fails on the record written above.
            p.commandAction(List.SELECT_COMMAND, l);
            for (int i = 0; i < 50 && !(Environment.display.getCurrent() instanceof Alert); i++) Thread.sleep(100);
            assertTrue(Environment.display.getCurrent() instanceof Alert);
            // After the Alert the picker is expected to show the root list again, still at "/" and
            // still holding bad/.
            for (int i = 0; i < 50 && index(l, "bad/") < 0; i++) Thread.sleep(100);
            assertEquals("/", p.getPath());
            assertTrue(index(l, "bad/") >= 0);
        } finally {
            FSConnection.useRms = false;
            RecordStore.openRecordStore(Integer.toHexString("bad".hashCode()), false).closeRecordStore(); // the failed listing left it open
        }
    }
}
