/*
 * Runs a jc3 program end to end. It builds the program with BuildTest's helpers, starts it with
 * Run, answers its form and its text box through their commands as soft keys would, and checks
 * what it printed. The program's output is captured by swapping the JVM's System.out for the
 * duration of the run. The test expects the editor to be shown again once the program ends.
 */
package app.j2me;

import static org.junit.Assert.*;

import jane.Environment;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import org.junit.AfterClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Run (job 7) through the IDE MIDlet: Build, then Run shows the program's screens and its output, then the editor. */
public class RunJobTest {

    @AfterClass
    public static void clean() throws Exception {
        // Removes BuildTest's root folder, where this test's source and classes were written.
        BuildTest.clean();
    }

    /** Waits (bounded) until the phone shows a screen of the given class. */
    static Displayable await(Class<?> kind) throws Exception {
        // At most 200 polls of 50 ms, about 10 s; the sleep sits in the update part, so it runs
        // only after a miss.
        for (int i = 0; i < 200; i++, Thread.sleep(50))
            if (kind.isInstance(Environment.display.getCurrent())) return Environment.display.getCurrent();
        // Names the screen actually shown, to tell a wrong screen from a slow one.
        throw new AssertionError("no " + kind.getSimpleName() + " shown, but " + Environment.display.getCurrent());
    }

    /** Chooses the screen's command with this label, as the phone's soft key does. */
    static void choose(Displayable screen, String label) throws Exception {
        // getCommands is not public, so it is reached by reflection and its result read as a
        // Vector of Command.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        for (Object c : (Vector<?>) m.invoke(screen))
            if (((Command) c).getLabel().equals(label)) {
                // Delivers the command through the display access, the same way a soft key press
                // does.
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) c, screen);
                return;
            }
        fail("no command " + label);
    }

    @Test
    public void runShowsTheProgramScreensAndPrintsItsAnswers() throws Exception {
        // Run alone, this starts the MIDlet; after BuildTest in the same JVM it reuses that Main.
        if (BuildTest.main == null) BuildTest.start();
        BuildTest.write("run/Main.jc3", "import jcc3.ui.simple.SimpleForm;\nimport jcc3.ui.simple.SimpleCommand;\nimport jcc3.ui.simple.SimpleTextBox;\npublic class Main {\n  public static void main(String[] args) {\n"
            + "    SimpleForm f = new SimpleForm(\"Pick\");\n    SimpleCommand yes = new SimpleCommand(\"Yes\", 1);\n"
            + "    f.addCommand(yes);\n    f.addCommand(new SimpleCommand(\"No\", 2));\n    f.append(\"Go on?\");\n    f.show();\n"
            + "    System.out.println(\"yes \" + (f.waitForCommand() == yes));\n"
            + "    SimpleTextBox t = new SimpleTextBox(\"Name\", \"\", 20, SimpleTextBox.ANY);\n    t.show();\n"
            + "    System.out.println(\"hello \" + t.waitForInput());\n  }\n}\n");
        // Run needs the built classes, so a failed build ends the test here.
        assertTrue(BuildTest.build("run/Main.jc3").contains("done"));
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Auto-flush makes each println reach the buffer at once.
        System.setOut(new PrintStream(out, true));
        try {
            Main main = BuildTest.main;
            main.commandAction(main.commandRun, main.editor);
            Form form = (Form) await(Form.class);
            assertEquals("Pick", form.getTitle());
            choose(form, "Yes");
            TextBox box = (TextBox) await(TextBox.class);
            box.setString("Ann");
            choose(box, "OK");
            // Waits for the editor of the same object, which Run shows again after the program
            // ends.
            assertSame(main.editor, await(main.editor.getClass()));
        } finally {
            // Restored in finally so a failed assertion does not leave later output going into the
            // buffer.
            System.setOut(old);
        }
        // println ends lines with the platform separator, so the expected text is built with it.
        assertTrue(out.toString(), out.toString().contains("yes true" + System.lineSeparator() + "hello Ann" + System.lineSeparator()));
    }
}
