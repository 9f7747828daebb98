package app.j2me;

import static app.j2me.MainTest.*;
import static org.junit.Assert.*;

import jane.io.FSConnection;
import java.io.File;
import java.io.InputStream;
import java.util.Scanner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Open and Save through the IDE MIDlet on a phone with no JSR-75: files live in RMS, seeded from /initfs. */
public class MainRmsTest {
    static final File SUITE = new File(System.getProperty("user.home"), ".microemulator/suite-MainRmsTest");

    @BeforeClass
    public static void startMain() throws Exception {
        start("--rms", "file");
        // The suite name picks the SUITE folder where the RMS files are kept. Deleting it drops
        // stores left by earlier runs.
        org.microemu.app.launcher.Launcher.setSuiteName("MainRmsTest");
        clean();
        FSConnection.useRms = true; // the JSR-75 jar is on the test class path, so isFsApi found it
        // The first RMS open then seeds the store from /initfs.
        restart();
    }

    /** The next RMS file opened initializes the store again, as at a start of the phone. */
    static void restart() throws Exception {
        java.lang.reflect.Field f = Class.forName("jane.io.RMSApi").getDeclaredField("initialized");
        f.setAccessible(true);
        f.setBoolean(null, false);
    }

    @AfterClass
    public static void clean() {
        File[] fs = SUITE.listFiles();
        for (int i = 0; fs != null && i < fs.length; i++) fs[i].delete();
        SUITE.delete();
    }

    static void open() throws Exception {
        menu(1);
        enter("work/");
        enter("Main.jc3");
        until("editor", () -> MainTest.current() == main.editor);
    }

    @Test
    public void opensTheSeededFileAndSavesItAcrossARestart() throws Exception {
        InputStream seed = getClass().getResourceAsStream("/initfs/work/Main.jc3");
        // "\A" as delimiter makes the whole stream one token.
        String prog = new Scanner(seed, "UTF-8").useDelimiter("\\A").next();
        open();
        assertEquals(prog, text());
        typeAndSave();
        main.commandAction(main.commandClose, main.editor);
        // Reinitializing between Close and Open checks that seeding does not overwrite the saved
        // "a".
        restart();
        open();
        assertEquals("a" + prog, text());
    }
}
