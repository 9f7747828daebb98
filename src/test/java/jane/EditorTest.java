/*
 * Tests the JaneEdit editor canvas by feeding it key presses and releases directly, in one MIDlet
 * that every test shares and that startEditor launches. Each test resets the text with load, types
 * with keys or hold, and waits with pause so the multi-tap timer commits a pending character. It
 * then reads the text back through writeText or checks editor fields such as the cursor, scroll
 * offsets, selection, caps and menu state. Waits are derived from the editor's own delay
 * constants, so the tests follow changes to them.
 */
package jane;

import static org.junit.Assert.*;

import jane.ui.JaneCommand;
import jane.ui.JaneCommandListener;
import jane.ui.KeyboardUtil;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

/** The editor MIDlet (app.j2me.JaneEditTest) run by MicroEmulator's Headless launcher in this JVM. */
public class EditorTest {
    /**
     * Set once; startEditor returns early afterwards, so the MIDlet is launched at most once per
     * JVM.
     */
    static JaneEdit edit;

    /** Starts the MIDlet once per JVM and waits until its editor is shown. */
    public static synchronized void startEditor() throws Exception {
        if (edit != null) return;
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--quiet", "--appclassloader", "system", "app.j2me.JaneEditTest"});
        // Polls at most 100 times at 50 ms, about 5 s.
        for (int i = 0; i < 100 && edit == null; i++) {
            Thread.sleep(50);
            Object cur = Environment.display == null ? null : Environment.display.getCurrent();
            // bVisible must also be set, so the editor counts only once it is really shown, not
            // merely current.
            if (cur instanceof JaneEdit && ((JaneEdit) cur).bVisible) edit = (JaneEdit) cur;
        }
        assertNotNull("editor not shown", edit);
    }

    @BeforeClass
    public static void start() throws Exception {
        startEditor();
    }

    static void keys(int... codes) {
        for (int c : codes) {
            edit.keyPressed(c);
            edit.keyReleased(c);
        }
    }

    /**
     * Holds past the long-press delay plus four repeat periods, so a key that repeats would act
     * several times.
     */
    static void hold(int code) throws InterruptedException {
        edit.keyPressed(code);
        Thread.sleep(JaneEdit.longPressDelay + 4 * JaneEdit.repeatDelay);
        edit.keyReleased(code);
    }

    /** Longer than the multi-tap delay, so the pending character is committed by the timer. */
    static void pause() throws InterruptedException {
        // The 300 ms margin covers timer jitter.
        Thread.sleep(JaneEdit.inputDelay + 300);
    }

    static int code(int gameAction) {
        // Game-action key codes vary by device, so the editor's own mapping is asked, for example
        // for FIRE.
        return edit.getKeyCode(gameAction);
    }

    static String text() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        edit.writeText(out);
        return out.toString();
    }

    static void load(String s) {
        edit.clearText();
        edit.insertText(s);
        // A clean modified flag lets tests check whether a key changed the text.
        edit.setModified(false);
    }

    @Test
    public void typesThroughTheEditorKeys() throws Exception {
        load("");
        // Multi-tap: two taps of 4 give 'h', the pause commits it, and three taps then give 'i'.
        keys('4', '4');
        pause();
        keys('4', '4', '4');
        pause();
        assertEquals("hi", text());
        // FIRE inserts a newline, then '2' types 'a' on the new line.
        keys(code(Canvas.FIRE), '2');
        pause();
        assertEquals("hi\na", text());
        // Two backspaces remove 'a' and then the newline.
        keys(KeyboardUtil.softLeft, KeyboardUtil.softLeft);
        assertEquals("hi", text());
        assertTrue(edit.modified);
    }

    @Test
    public void pendingCharacterIsCommittedByCStarAndMenu() throws Exception {
        load("");
        // '3' commits 'a' and starts a pending 'd'; C removes that pending 'd', leaving "a".
        keys('2', '3', KeyboardUtil.softLeft);
        assertEquals("C deletes the character just typed", "a", text());
        // '*' commits the pending 'd' before FIRE acts, which gives "ad(".
        keys('3', '*', code(Canvas.FIRE));
        assertEquals("ad(", text());
        // softRight opens the menu, which commits the pending 'g'; softLeft then closes it without
        // deleting.
        keys('4', KeyboardUtil.softRight, KeyboardUtil.softLeft);
        assertEquals("the menu (Save) sees it", "ad(g", text());
    }

    @Test
    public void heldKeysOpeningOrClosingTheTableDoNotRepeat() throws Exception {
        load("");
        edit.keyPressed('*');
        // Just past the long-press delay, so the table opens while '*' is still down.
        Thread.sleep(JaneEdit.longPressDelay + 80);
        assertTrue(edit.showCharacterTable);
        edit.keyReleased('*');
        // A held FIRE inserts one '(' and a held softLeft closes the table with no repeat or
        // deletion, so the text stays "(".
        hold(code(Canvas.FIRE));
        keys('*');
        hold(KeyboardUtil.softLeft);
        assertFalse(edit.showCharacterTable);
        assertEquals("(", text());
    }

    @Test
    public void timerChangesNothingWhilePaintHoldsTheLock() throws Exception {
        load("abcdef");
        edit.keyPressed(code(Canvas.RIGHT));
        // The lock blocks the timer thread; the press alone moved the cursor from 0 to 1, so any
        // repeat would give more than 1.
        synchronized (edit) { // as paint holds it
            Thread.sleep(JaneEdit.longPressDelay + 4 * JaneEdit.repeatDelay);
            assertEquals("the held key's repeat moved the cursor under paint", 1, edit.curChar);
        }
        edit.keyReleased(code(Canvas.RIGHT));
    }

    static long timers() {
        // Counts live threads with JaneEdit.run on their stack, the editor's timer threads.
        return Thread.getAllStackTraces().values().stream().filter(s -> java.util.Arrays.stream(s)
            .anyMatch(f -> f.getClassName().equals("jane.JaneEdit") && f.getMethodName().equals("run"))).count();
    }

    @Test
    public void showingAgainStartsNoSecondTimer() throws Exception {
        long before = timers();
        edit.showNotify(); // as MicroEmulator does when an Alert shown over the editor ends
        Thread.sleep(200);
        assertEquals(before, timers());
        edit.hideNotify();
        // Showing again right after a hide must reuse the timer, not start a second one.
        edit.showNotify(); // within one tick of the timer
        Thread.sleep(200);
        assertEquals(before, timers());
    }

    @Test
    public void loadAndSaveKeepTheTextExactly() throws Exception {
        load("abc");
        assertEquals(1, edit.vLines.size());
        assertEquals("abc", text());
        // Empty text, blank lines and a lone newline must come back byte for byte.
        for (String s : new String[] {"", "x\n\ny\n", "\n"}) {
            load(s);
            assertEquals(s, text());
        }
        StringBuffer tall = new StringBuffer();
        for (int i = 0; i < 100; i++) tall.append("line line line line line line line line line\n");
        load(tall.toString());
        edit.ensureLineIsVisible(90);
        edit.ensureCharIsVisible(0, 40);
        assertTrue(edit.offsetX > 0 && edit.offsetY > 0);
        load("short");
        assertEquals(0, edit.offsetX);
        assertEquals(0, edit.offsetY);
    }

    @Test
    public void backspaceJoinsLinesAndIgnoresTheStart() throws Exception {
        load("ab\ncd");
        // Backspace at the very start changes nothing and leaves modified false.
        keys(KeyboardUtil.softLeft);
        assertEquals("ab\ncd", text());
        assertFalse(edit.modified);
        // DOWN goes to the start of "cd", and backspace joins it to "ab", leaving the cursor after
        // 'b' at column 2.
        keys(code(Canvas.DOWN), KeyboardUtil.softLeft);
        assertEquals("abcd", text());
        assertEquals(0, edit.curLine);
        assertEquals(2, edit.curChar);
        assertTrue(edit.modified);
    }

    @Test
    public void selectionIsReplacedAndPoundTogglesCaps() throws Exception {
        load("abc");
        edit.keyPressed('#');
        // Moving while # is held selects "ab"; since a move happened, releasing # does not toggle
        // caps.
        keys(code(Canvas.RIGHT), code(Canvas.RIGHT));
        edit.keyReleased('#');
        assertTrue(edit.bHaveSelection);
        assertFalse("a move while # is held is no caps toggle", edit.isCapital);
        // '9' gives 'w', which replaces the selection: "abc" becomes "wc".
        keys('9');
        pause();
        assertEquals("wc", text());
        // # alone toggles caps, so '2' types 'A'.
        keys('#', '2');
        pause();
        assertTrue(edit.isCapital);
        assertEquals("wAc", text());
        keys('#');
        assertFalse(edit.isCapital);
        edit.keyPressed('#');
        keys(code(Canvas.LEFT));
        edit.keyReleased('#');
        keys('#');
        assertFalse("a dropped selection's highlight", highlighted(0));
        keys('#');
        assertFalse(edit.isCapital);
        load("ab\ncd\nef");
        edit.keyPressed('#');
        keys(code(Canvas.DOWN), code(Canvas.DOWN), code(Canvas.UP));
        edit.keyReleased('#');
        assertFalse("a line the selection shrank off", highlighted(1));
    }

    static boolean highlighted(int line) {
        int[] row = new int[20];
        // Reads 20 pixels of the row 2 px below the top of the given line, below the toolbar and
        // top margin, and masks off alpha before comparing with 0xFF9999.
        edit.offscreen.getRGB(row, 0, 20, 0, edit.toolbarHeight + JaneEdit.marginTop + 2 + line * edit.lineHeight, 20, 1);
        for (int p : row) if ((p & 0xFFFFFF) == 0xFF9999) return true;
        return false;
    }

    @Test
    public void newlineSplitsALineAndSelectionsOverLinesAreReplaced() throws Exception {
        load("abcd\nef\ngh");
        // RIGHT twice then FIRE splits "abcd" at column 2; the last RIGHT leaves the cursor at
        // column 1 of "cd".
        keys(code(Canvas.RIGHT), code(Canvas.RIGHT), code(Canvas.FIRE), code(Canvas.RIGHT));
        assertEquals("ab\ncd\nef\ngh", text());
        edit.keyPressed('#');
        // Selects from (1,1) to (3,1), so '9' replaces "d\nef\ng" with 'w', giving "ab\ncwh".
        keys(code(Canvas.DOWN), code(Canvas.DOWN));
        edit.keyReleased('#');
        keys('9');
        pause();
        assertEquals("ab\ncwh", text());
        edit.keyPressed('#');
        keys(code(Canvas.UP));
        edit.keyReleased('#');
        keys(KeyboardUtil.softLeft);
        assertEquals("a selection made upwards", "abh", text());
        assertEquals(0, edit.curLine);
        assertEquals(2, edit.curChar);
        load("abc");
        keys(code(Canvas.RIGHT), code(Canvas.RIGHT));
        edit.keyPressed('#');
        keys(code(Canvas.LEFT), code(Canvas.LEFT));
        edit.keyReleased('#');
        keys(code(Canvas.FIRE));
        // The leftward selection covers "ab", and FIRE replaces it with a newline.
        assertEquals("a newline replaces a selection", "\nc", text());
        load(String.join("", java.util.Collections.nCopies(60, "line\n")));
        edit.keyPressed('#');
        // Forty DOWNs scroll the view; deleting the selection must scroll back to the cursor at
        // the top.
        for (int i = 0; i < 40; i++) keys(code(Canvas.DOWN));
        edit.keyReleased('#');
        keys(KeyboardUtil.softLeft);
        assertEquals("scrolled back to the cursor", 0, edit.offsetY);
    }

    @Test
    public void menuKeyNeverFiresWhenHeld() throws Exception {
        load("abc");
        // With no items, the second softRight leaves the menu open.
        keys(KeyboardUtil.softRight, code(Canvas.DOWN), KeyboardUtil.softRight);
        assertTrue("an empty menu stays open", edit.showMenu);
        keys(KeyboardUtil.softLeft);
        assertFalse(edit.showMenu);
        final List<JaneCommand> fired = new ArrayList<JaneCommand>();
        edit.menu.addElement(new JaneCommand("Save"));
        edit.setCommandListener((JaneCommandListener) (c, sender) -> fired.add(c));
        try {
            // A held softRight opens the menu without firing Save; a held softLeft then closes it
            // without deleting text.
            hold(KeyboardUtil.softRight);
            assertTrue(edit.showMenu);
            assertTrue(fired.isEmpty());
            hold(KeyboardUtil.softLeft);
            assertFalse(edit.showMenu);
            assertEquals("held back key closes the menu only", "abc", text());
        } finally {
            // Cleared in finally so later tests do not reach this listener.
            edit.setCommandListener((JaneCommandListener) null);
        }
    }
}
