/*
 * Drives the editor MIDlet's Build command under MicroEmulator's headless launcher, in a fresh
 * folder of its emulated file system, then checks the build log and the class files it writes.
 * start launches the MIDlet and polls until Main and its log exist. write places sources under
 * root, and build points curFile at one of them, fires the build command and polls the log until
 * it ends. logText reads the log's private history by reflection, and RunJobTest reuses start,
 * write, build and clean.
 */
package app.j2me;

import static org.junit.Assert.*;

import jane.Environment;
import jane.ui.JaneLog;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Build (job 6) through the IDE MIDlet run by MicroEmulator's Headless launcher, on JSR-75 files. */
public class BuildTest {
    /**
     * Set by start once Main's log exists; shared by these tests and by RunJobTest.
     */
    static Main main;
    static File root;

    @BeforeClass
    public static void start() throws Exception {
        // The nanoTime suffix gives each run its own folder under drive c, so files from another
        // run are not seen.
        root = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/buildtest" + System.nanoTime());
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--quiet", "--appclassloader", "system",
            "--impl", "org.microemu.cldc.file.FileSystem", "app.j2me.Main"});
        // Polls at most 100 times at 50 ms, about 5 s, before the assertion fails.
        for (int i = 0; i < 100 && main == null; i++) {
            Thread.sleep(50);
            if (Environment.midlet instanceof Main && ((Main) Environment.midlet).log != null) main = (Main) Environment.midlet;
        }
        assertNotNull("Main not started", main);
    }

    @AfterClass
    public static void clean() throws Exception {
        // Reverse order puts each child path before its parent, so each folder is already empty
        // when it is deleted.
        if (root.exists()) Files.walk(root.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
    }

    static void write(String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
    }

    /** Runs the editor's Build on a file and returns the log once it ends. */
    static String build(String path) throws Exception {
        // Names the file as the phone sees it: for path "app/Main.jc3" and root "buildtest42" it
        // becomes "/c/buildtest42/app/Main.jc3".
        main.curFile = "/c/" + root.getName() + "/" + path;
        main.log.clear(); // the last build's log is not taken for this one's
        main.commandAction(main.commandBuild, main.editor);
        String log = "";
        // Stops on success ("done") or on an error line carrying "jc3:", or after 200 polls of 50
        // ms, about 10 s.
        for (int i = 0; i < 200 && !log.contains("done") && !log.contains("jc3:"); i++) {
            Thread.sleep(50);
            log = logText(main.log);
        }
        Thread.sleep(300); // the error line may still be being written
        return logText(main.log);
    }

    /** The log's rows, oldest first, joined (rows that wrap are joined back). */
    static String logText(JaneLog log) throws Exception {
        Field f = JaneLog.class.getDeclaredField("history");
        f.setAccessible(true);
        String[] rows = (String[]) f.get(log);
        StringBuilder b = new StringBuilder();
        // Row 0 of history is the newest, so walking from the end gives oldest first.
        for (int i = rows.length - 1; i >= 0; i--) b.append(rows[i]);
        return b.toString();
    }

    @Test
    public void buildsAProgramOfSeveralFilesIntoClasses() throws Exception {
        for (String f : new String[] {"Main.jc3", "Base.jc3", "util/Vec.jc3"})
            write("app/" + f, new String(Files.readAllBytes(new File("src/test/resources/jc3/build/" + f).toPath())));
        String log = build("app/Main.jc3");
        assertTrue(log, log.contains("Parsing /c/" + root.getName() + "/app/Main.jc3") && log.contains("done"));
        for (String c : new String[] {"Main", "Main$Other", "Base", "util/Vec"})
            assertTrue(c, new File(root, "app/classes/" + c + ".jclass").length() > 0);
    }

    @Test
    public void reportsTheFileLineAndMessageOfAnError() throws Exception {
        write("bad/Main.jc3", "public class Main {\n  public static void main(String[] args) {\n    int n = \"text\";\n  }\n}\n");
        String log = build("bad/Main.jc3");
        assertTrue(log, log.contains("Main.jc3:3: incompatible types, int required, but String found"));
        assertFalse(log, log.contains("done"));
    }
}
