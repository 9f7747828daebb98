package app.j2me;

import static org.junit.Assert.*;

import jane.Environment;
import jane.JaneEdit;
import jane.ui.JaneFilePicker;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.*;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** New, Open, Save, Close and About through the IDE MIDlet run by the Headless launcher, on JSR-75 files. */
public class MainTest {
    static Main main;
    /**
     * The nanoTime suffix keeps each run's folder apart from leftovers of earlier runs.
     */
    static final String DIR = "maintest" + System.nanoTime();
    static final File ROOT = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/" + DIR);

    /** Starts Main under Headless with these options and waits for its main menu. */
    static void start(String... opts) throws Exception {
        System.setProperty("java.awt.headless", "true");
        ArrayList<String> a = new ArrayList<>(Arrays.asList("--quiet", "--appclassloader", "system"));
        a.addAll(Arrays.asList(opts));
        a.add("app.j2me.Main");
        org.microemu.app.Headless.main(a.toArray(new String[0]));
        // Waits for the log as well as the menu, so callers may use main.log at once.
        until("main menu", () -> Environment.midlet instanceof Main && ((Main) Environment.midlet).log != null
            && current() == ((Main) Environment.midlet).mainMenu);
        main = (Main) Environment.midlet;
    }

    static void until(String what, BooleanSupplier c) throws Exception {
        // Tries up to 100 × 50 ms = 5 s. The final assert reports the condition if it never held.
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(what, c.getAsBoolean());
    }

    static Displayable current() {
        return Environment.display == null ? null : Environment.display.getCurrent();
    }

    /** Chooses a main menu item as the select key does; New and Open then show the picker at "/". */
    static void menu(int item) {
        // Selecting and then firing SELECT_COMMAND is what the select key does on a List.
        main.mainMenu.setSelectedIndex(item, true);
        main.commandAction(List.SELECT_COMMAND, main.mainMenu);
    }

    static int index(String s) {
        Displayable d = current();
        // Returns -1 when the current screen is no List or has no such entry.
        for (int j = 0; d instanceof List && j < ((List) d).size(); j++)
            if (((List) d).getString(j).equals(s)) return j;
        return -1;
    }

    /** Selects a picker entry once its folder is listed: enters a folder, or picks a file to open. */
    static void enter(String name) throws Exception {
        until(name + " listed", () -> index(name) >= 0);
        Thread.sleep(200); // the listing thread selects its first entry when it ends
        List l = (List) current();
        l.setSelectedIndex(index(name), true);
        main.picker.commandAction(List.SELECT_COMMAND, l);
    }

    /** Fires a picker command (CMD_MKDIR or CMD_SAVE), types the name into its box and fires OK. */
    static void name(String cmd, String name) throws Exception {
        fire(cmd, current());
        until("name box", () -> current() instanceof TextBox);
        ((TextBox) current()).setString(name);
        fire("CMD_OK", current());
    }

    /** The file connections MicroEmulator holds open (one, its own, is opened to ask). */
    static int openFiles() throws Exception {
        javax.microedition.io.Connection c = javax.microedition.io.Connector.open("file:///c/");
        Field n = c.getClass().getDeclaredField("notifyClosed"), o = n.getType().getDeclaredField("openConnection");
        n.setAccessible(true);
        o.setAccessible(true);
        // The MicroEmulator internals are reached by reflection. The list counts every open file
        // connection.
        int open = ((java.util.List<?>) o.get(n.get(c))).size() - 1;
        c.close();
        return open;
    }

    static void fire(String cmd, Displayable d) throws Exception {
        Field f = JaneFilePicker.class.getDeclaredField(cmd);
        f.setAccessible(true);
        main.picker.commandAction((Command) f.get(main.picker), d);
    }

    static String text() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        main.editor.writeText(out);
        return out.toString();
    }

    /** Types '2' (multi-tap 'a') at the cursor, then Save, and waits until the save ends. */
    static void typeAndSave() throws Exception {
        main.editor.keyPressed('2');
        main.editor.keyReleased('2');
        // Gives the multi-tap timer time to commit the pending 'a' before Save reads the text.
        Thread.sleep(1100);
        main.commandAction(main.commandSave, main.editor);
        Field f = JaneEdit.class.getDeclaredField("modified");
        f.setAccessible(true);
        // A reflection error counts as not saved yet, so the wait goes on until the time runs out.
        until("saved", () -> { try { return !f.getBoolean(main.editor); } catch (Exception e) { return false; } });
    }

    @BeforeClass
    public static void startMain() throws Exception {
        start("--impl", "org.microemu.cldc.file.FileSystem");
    }

    @AfterClass
    public static void clean() throws Exception {
        if (ROOT.exists()) Files.walk(ROOT.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
    }

    @Test
    public void newOpenSaveCloseAndAbout() throws Exception {
        // Item 0 is New, which asks for a folder and a name.
        menu(0);
        enter("c/");
        name("CMD_MKDIR", DIR);
        enter(DIR + "/");
        name("CMD_SAVE", "Hello.jc3");
        until("editor", () -> current() == main.editor);
        File file = new File(ROOT, "Hello.jc3");
        // New creates the file at once, empty, before any text is typed.
        assertTrue(file.exists() && file.length() == 0);
        assertEquals("", text());

        String prog = "class Main\n{\n\tstatic void main(String[] args)\n\n\t{ }\n}\n";
        // Written straight to disk, not through the editor, so the Open below must read the disk.
        Files.write(file.toPath(), prog.getBytes());
        main.commandAction(main.commandClose, main.editor);
        until("main menu", () -> current() == main.mainMenu);
        menu(1);
        enter("c/");
        enter(DIR + "/");
        enter("Hello.jc3");
        until("editor", () -> current() == main.editor);
        MIDletAccess m = MIDletBridge.getMIDletAccess(main);
        m.pauseApp(); // as an incoming call does: the editor and its text stay through the resume
        m.startApp();
        assertSame(main.editor, current());
        assertEquals(prog, text());
        assertEquals("picking leaves no file open", 0, openFiles());
        typeAndSave();
        // The 'a' goes in at the cursor, which an opened file places at its start.
        assertEquals("a" + prog, new String(Files.readAllBytes(file.toPath())));

        main.commandAction(main.commandClose, main.editor);
        // Item 2 is About.
        menu(2);
        until("about", () -> current() instanceof Form);
        Form about = (Form) current();
        // The About screen must show the bundled version file unchanged.
        String version = new String(Files.readAllBytes(new File("src/main/resources/version").toPath()));
        assertEquals("Jcc v3.01\n", ((StringItem) about.get(0)).getText());
        assertEquals(version, ((StringItem) about.get(1)).getText());
        main.commandAction(main.CMD_BACK, about);
        until("main menu", () -> current() == main.mainMenu);
    }
}
