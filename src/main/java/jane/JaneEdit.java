/*
 * Implements a multi-tap text editor on a full-screen canvas. The text lives in vLines, one String
 * per line. Every drawing step paints into the offscreen image and adds its area to a dirty
 * rectangle that fetchRepaint hands to repaint; paint then copies the image and draws the cursor,
 * typing tip, character table and menu on top. Key events on the event thread and the 50 ms loop
 * in run share the cursor, the pending key and the text under this object's lock. A digit press
 * starts or cycles a pending character, which completeChar commits through addChar, and each edit
 * follows one order: change vLines, repaint the touched lines, scroll with ensureLineIsVisible and
 * ensureCharIsVisible, then fetchRepaint, repaintTypingTip, resetCursorTick and repaintCursor.
 */
package jane;

import jane.ui.JaneCommand;
import jane.ui.JaneCommandListener;
import jane.ui.JaneMenu;
import jane.ui.JaneWidget;
import jane.ui.KeyboardUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Simple text-editing Canvas component for small screens.
 * ---- Features:
 * 1. Title for the text, may contain modification status
 * 2. "Modified" status, shown in the title
 * 3. Command listener for the menu commands
 */
public class JaneEdit extends Canvas
        implements JaneWidget, JaneCommandListener, Runnable {


    /**
     * Menu functionality
     */
    public JaneMenu menu;
    /**
     * While true, paint draws the menu over the body, the soft keys read back/select, and digit
     * and other keys go to menu.keyPressed instead of the text.
     */
    boolean showMenu;

    /**
     * Colours are 0xRRGGBB values passed to Graphics.setColor.
     */
    static int COLOR_TOOLBAR_BACKGROUND = 0x777777;
    static int COLOR_TOOLBAR_TEXT = 0xFFFFFF;
    static int COLOR_TOOLBAR_BORDER = 0x999999;
    static int COLOR_SOFTBAR_BACKGROUND = 0x555555;
    static int COLOR_SOFTBAR_TEXT = 0xCCCCCC;
    static int COLOR_SOFTBAR_BORDER = 0x999999;
    static int COLOR_BODY_BACKGROUND = 0xF5F5F5;
    static int COLOR_KEYBOARD_BACKGROUND = 0x333333;
    static int COLOR_KEYBOARD_BORDER = 0x999999;
    static int COLOR_TEXT_NORMAL = 0x222222;
    static int COLOR_TEXT_KEYWORD = 0x2222FF;
    static int COLOR_TEXT_QUOTED = 0xD99959;
    static int COLOR_TYPING_TIP_BORDER = 0x808080;
    static int COLOR_TYPING_TIP_BACKGROUND = 0xF5E6BA;
    static int COLOR_TYPING_TIP_ACTIVE = 0x000000;
    static int COLOR_TYPING_TIP_ACTIVE_BACKGROUND = 0xEDB44A;
    static int COLOR_TYPING_TIP_INACTIVE = 0x777777;
    static int COLOR_CURSOR = 0x000000;
    static int COLOR_CHARTABLE_BORDER = 0x777777;
    static int COLOR_CHARTABLE_BACKGROUND = 0xFAFAFA;
    static int COLOR_CHARTABLE_CELLS = 0xEDEDED;
    static int COLOR_CHARTABLE_CHARS = 0x777777;
    static int COLOR_CHARTABLE_CHARS_OVER = 0x444444;
    static int COLOR_SCROLLBAR_BORDER = 0x656565;
    static int COLOR_SCROLLBAR_BACKGROUND = 0xAAAAAA;
    static int COLOR_SCROLLBAR_BAR = 0xFFFFFF;

    /**
     * Only handed to KeyboardUtil.initialize in the constructor.
     */
    MIDlet midlet;

    /**
     * Receives each menu command with this editor as the sender; when null, commands only close
     * the menu.
     */
    JaneCommandListener commandListener;

    // Modification status for the file
    boolean modified;
    /**
     * Set by showNotify and cleared by hideNotify; run loops only while it is true.
     */
    boolean bVisible;
    /**
     * run compares this with the current thread, so only the most recently started timer keeps
     * looping.
     */
    Thread timer;
    /**
     * Every paint method draws here; getWidth and getHeight report this image's size, so the
     * layout follows the size captured in the constructor.
     */
    Image offscreen;
    /**
     * Dirty rectangle gathered by invalidateRegion and flushed by fetchRepaint; all four at zero
     * means nothing is pending.
     */
    int repX, repY, repW, repH;


    /**
     * Base row in KeyboardUtil.LAYOUTS; the capital variant is read from row curLayout + 1.
     */
    int curLayout;
    /**
     * Digit 0 to 9 of the pending multi-tap key, or -1 when no character is pending.
     */
    int curInputKey;
    /**
     * Index into the pending key's character sequence; it advances on each repeated tap and wraps
     * to 0.
     */
    int curInputChar;
    /**
     * Time in milliseconds when run commits the pending character, or -1 when none is scheduled.
     */
    long inputTimeout;
    static int inputDelay = 800;

    /**
     * -1 stops blinking, -2 makes the next tick redraw without toggling, any other value is the
     * time of the next toggle.
     */
    long cursorTickTimeout;
    static int cursorTickDelay = 300;

    /**
     * Time a key must be held before run replays it or, for a pending digit, commits the digit
     * itself.
     */
    static int longPressDelay = 300;
    static int doublePressDelay = 200;

    /**
     * -1 when idle, a future time for the next replay, or -2 once a long press has fired; -2 stays
     * until a key other than the select key is released.
     */
    long repeatTimeout;
    static int repeatDelay = 100;
    /**
     * Key code that run replays; keyReleased sets it to 9998.
     */
    int repeatKey;

    /**
     * Picks the upper layout row for taps and sets the ABC/abc mark in the toolbar.
     */
    boolean isCapital;
    /**
     * Armed when '#' is pressed; cursor movement during a selection clears it, and if it survives
     * to the release of the select key, the case flips.
     */
    boolean waitingForCapital;
    boolean waitingForDouble;

    Font textFont;
    Font toolbarFont;
    Font softbarFont;
    Font charTableFont;
    Font charTableFontOver;
    /**
     * Computed in reinit from font heights; bodyHeight is what is left of the screen between the
     * bars.
     */
    int toolbarHeight;
    int softbarHeight;
    /**
     * Screen width minus the scrollbar strip; text rows are clipped to it.
     */
    int bodyWidth;
    int bodyHeight;
    int keyboardHeight;
    static int sideScrollbarWidth = 3;

    // For text selection
    boolean bSelecting;
    /**
     * True only for a non-empty range. selStart is the anchor and selEnd follows the cursor, so
     * either end may come first and every reader sorts them.
     */
    boolean bHaveSelection;
    int selStartLine;
    int selStartChar;
    int selEndLine;
    int selEndChar;

    /**
     * When true, reinit reserves a 55-pixel strip under the body and paintAll draws it.
     */
    boolean showKeyboard;

    // To support easy syntax highlight implementation
    boolean highlightSyntax = true;

    /**
     * Commands whose text the soft bar shows: clear, LF and menu normally, or back, nothing and
     * select while the menu is open.
     */
    JaneCommand leftCommand;
    JaneCommand centerCommand;
    JaneCommand rightCommand;
    JaneCommand clearCommand;
    JaneCommand selectCommand;
    JaneCommand menuCommand;
    JaneCommand lineFeedCommand;
    JaneCommand backCommand;
    JaneCommand commandExit;
    JaneCommand commandOpen;

    String title;       // Title for the text editor
    /**
     * Lines hold no '\n'. The constructor and clearText leave one empty line, and methods index
     * vLines.elementAt(curLine) without a size check.
     */
    Vector vLines;
    /**
     * Cursor position; curChar is an index between characters, from 0 to the line's length.
     */
    int curLine;
    int curChar;
    /**
     * Scroll offsets in pixels, subtracted from text coordinates when drawing.
     */
    int offsetX;
    int offsetY;
    int lineHeight;
    boolean drawCursor;
    /**
     * Where the cursor was last placed, kept so repaintCursor can invalidate the old spot before
     * moving it.
     */
    int cursorX;
    int cursorY;
    /**
     * Position and size of the box that lists the pending key's characters under the cursor, drawn
     * by paint.
     */
    boolean drawTypingTip;
    int typingTipX;
    int typingTipY;
    int typingTipW;
    int typingTipH;
    /**
     * Replaced by '#' in the constructor.
     */
    int selectKey = 9999;
    int ctrlKey = 9999;

    /**
     * Pixel margins around the text inside the body.
     */
    static int marginLeft = 2;
    static int marginRight = 2;
    static int marginTop = 2;
    static int marginBottom = 2;

    /**
     * Total horizontal space left beside the character table, split between both sides when it is
     * centred.
     */
    static int charTableMarginH = 10;

    /**
     * Index into KeyboardUtil.CHARACTERS of the highlighted cell in the character table.
     */
    int curCharFocus;
    boolean showCharacterTable;
    /**
     * Table geometry computed by reinit and used by paint and the navigation in keyPressed.
     */
    int charTableCountInLine;
    int charTableNumLines;
    int charTableCellWidth;
    int charTableCellHeight;
    int charTableWidth;
    int charTableHeight;


    /**
     * Constructor
     *
     * @param midlet
     */
    public JaneEdit(MIDlet midlet) {
        this.midlet = midlet;
        // Start the keyboard class
        KeyboardUtil.initialize(midlet, this);

        // Full-screen mode is set before the canvas is measured, so the sizes read below include
        // the area the system bars would take.
        setFullScreenMode(true);
        int height = super.getHeight();
        // Minimum height on S60 platforms
        try {
            String sPlatform = System.getProperty("microedition.platform");
            if (sPlatform.indexOf("S60") != -1) {
                if (height < 208) {
                    height = 208;
                }
            }
        } catch (Throwable t) {
        }

        // All later width and height queries come from this image, since getWidth and getHeight
        // are overridden to read it.
        offscreen = Image.createImage(super.getWidth(), super.getHeight());
        repW = 0;
        repH = 0;
        repX = 0;
        repY = 0;
        vLines = new Vector();
        // The editor starts with one empty line, so the cursor at 0,0 always indexes an existing
        // line.
        vLines.addElement("");
        curLine = 0;
        curChar = 0;
        offsetX = 0;
        offsetY = 0;
        curLayout = 0;
        curInputChar = 0;
        // -1 marks no pending key and no scheduled commit or repeat.
        curInputKey = -1;
        inputTimeout = -1;
        cursorTickTimeout = 0;
        repeatTimeout = -1;
        isCapital = false;
        waitingForCapital = false;
        modified = false;
        waitingForDouble = false;

        // Load version info from the resource file
        String s = "";
        // Reads the "version" resource into s. s is not used afterwards.
        try {
            InputStream is = getClass().getResourceAsStream("/" + "version");
            int c;
            while ((c = is.read()) != -1) {
                s = s + (char) c;
            }
            is.close();
        } catch (Exception e) {

        }

        title = "";

        showKeyboard = false;
        // '#' both extends the selection while held and toggles capitals on a short press; '*' is
        // the code keyPressed checks for the character table.
        setSelectKey('#');
        setControlKey('*');

        bSelecting = false;
        bHaveSelection = false;
        selStartLine = 0;
        selStartChar = 0;
        selEndLine = 0;
        selEndChar = 0;

        // Chained assignment makes each soft-bar slot refer to the default command object, so
        // commandAction and the back key restore the defaults by reassigning these same objects.
        centerCommand = lineFeedCommand = new JaneCommand("LF");
        leftCommand = clearCommand = new JaneCommand("C");
        rightCommand = menuCommand = new JaneCommand("menu");
        selectCommand = new JaneCommand("select");
        backCommand = new JaneCommand("back");

        showMenu = false;

        menu = new JaneMenu("menu", this);
        // Chosen menu items come back to commandAction on this editor.
        menu.setCommandListener(this);

        // reinit reads getHeight, which reads the offscreen image, so it must run after that image
        // is created.
        reinit();
    }

    /**
     * Computes fonts and layout sizes and the character table geometry from the offscreen size.
     * With a 320-pixel height and 15-pixel fonts, each bar is 3 + 15 = 18 and bodyHeight is 320 -
     * 18 - 18 - 0 - 1 = 283.
     */
    public final void reinit() {
        textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = textFont.getHeight();
        toolbarFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        softbarFont = toolbarFont;
        toolbarHeight = 3 + toolbarFont.getHeight();
        softbarHeight = 3 + softbarFont.getHeight();
        keyboardHeight = 0;
        if (showKeyboard) {
            keyboardHeight = 55;
        }
        bodyHeight = getHeight() - toolbarHeight - softbarHeight - keyboardHeight - 1;
        // Leaving some space for vertical scrollbar
        bodyWidth = getWidth() - sideScrollbarWidth;

        charTableFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        charTableFontOver = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

        // Update dimensions of the table
        int iMaxCharWidth = 0;
        // Finds the widest character of the table in the bold font, starting from index 0, so
        // every cell can hold the highlighted glyph.
        for (int i = 1; i < KeyboardUtil.CHARACTERS.length; i++) {
            if (charTableFontOver.charWidth((char) KeyboardUtil.CHARACTERS[i]) > charTableFontOver.charWidth((char) KeyboardUtil.CHARACTERS[iMaxCharWidth])) {
                iMaxCharWidth = i;
            }
        }

        // Two extra pixels leave room for the cell's grid lines.
        charTableCellWidth = charTableFontOver.charWidth((char) KeyboardUtil.CHARACTERS[iMaxCharWidth]) + 2;
        charTableCellHeight = charTableFontOver.getHeight() + 2;

        // Table width is limited by the screen width minus margin
        charTableWidth = getWidth() - charTableMarginH;
        // Column count is what fits, capped at 8. A 240-pixel screen gives 230 / 10 = 23 for
        // 10-pixel cells, capped to 8, so the table becomes 8 * 10 + 2 = 82 wide.
        charTableCountInLine = charTableWidth / charTableCellWidth;
        if (charTableCountInLine > 8) {
            charTableCountInLine = 8;
        }
        charTableWidth = charTableCountInLine * charTableCellWidth + 2;

        // Rounds the row count up; for example 70 characters in 8 columns give 8 full rows plus 1
        // for the remaining 6.
        charTableNumLines = KeyboardUtil.CHARACTERS.length / charTableCountInLine
                + ((KeyboardUtil.CHARACTERS.length % charTableCountInLine != 0) ? 1 : 0);
        charTableHeight = charTableNumLines * charTableCellHeight + 2;
    }

    /**
     * Sets "modified" status for the file
     *
     * @param modified
     */
    public final void setModified(boolean modified) {
        this.modified = modified;
        // The toolbar title carries a trailing '*' while modified is true, so it is redrawn at
        // once.
        paintToolbar();
        fetchRepaint();
    }

    /**
     * Every time the canvas is shown, it repaints fully, clears any stale repeat state and starts
     * a fresh timer thread unless one still runs; a thread of an earlier showing then ends.
     */
    public final void showNotify() {
        setFullScreenMode(true);
        paintAll();
        repaint();
        repeatTimeout = -1;
        // MicroEmulator shows an Alert over this canvas without hideNotify, so the timer may still
        // run; a second one would commit a pending character twice.
        if (!bVisible) {
            bVisible = true;
            timer = new Thread(this);
            timer.start();
        }
    }

    /**
     * Clearing bVisible makes the running timer exit at its next loop check; pending input and
     * selection stay as they are.
     */
    public final void hideNotify() {
        bVisible = false;
    }

    public final void setCommandListener(JaneCommandListener commandListener) {
        this.commandListener = commandListener;
    }

    /**
     * Redraws the toolbar and flushes it, so the new title shows without a full repaint.
     */
    public final void setTitle(String sTitle) {
        title = sTitle;
        paintToolbar();
        fetchRepaint();
    }

    /**
     * The layout row is read when a character is committed or drawn, so a pending character takes
     * the new case when it is committed.
     */
    public final void setCapital(boolean bValue) {
        isCapital = bValue;
        paintToolbar();
        fetchRepaint();
    }

    /**
     * Compared with the key code in keyPressed and keyReleased; the capital toggle still checks
     * the literal '#'.
     */
    public final void setSelectKey(int keyCode) {
        selectKey = keyCode;
    }

    public final void setControlKey(int keyCode) {
        ctrlKey = keyCode;
    }


    /**
     * Key event handling
     */
    public synchronized void keyPressed(int key) {
        // Every key except '#' arms the repeat timer; run replays repeatKey once the timer
        // expires. '#' arms the capital toggle that keyReleased applies.
        if (key != '#') {
            repeatKey = key;
            // Only an idle timer is armed. When run replays a key it has already scheduled the
            // next time, so the replay leaves that time unchanged.
            if (repeatTimeout == -1) {
                repeatTimeout = System.currentTimeMillis() + longPressDelay;
            }
        } else {
            waitingForCapital = true;
        }
        // Navigation keys move the focus in the table; '*' and the soft keys close it
        if (showCharacterTable) {
            if (key != '*' && key != KeyboardUtil.softBack && key != KeyboardUtil.softClear
                    && key != KeyboardUtil.softLeft && key != KeyboardUtil.softRight
                    && key != KeyboardUtil.softBackspace) {
                // With 8 columns, DOWN from focus 5 gives 13; with a 10-character table that is
                // clamped to the last index, 9.
                switch (getGameAction(key)) {
                    case DOWN:
                        curCharFocus += charTableCountInLine;
                        if (curCharFocus >= KeyboardUtil.CHARACTERS.length) {
                            curCharFocus = KeyboardUtil.CHARACTERS.length - 1;
                        }
                        break;
                    case UP:
                        curCharFocus -= charTableCountInLine;
                        if (curCharFocus < 0) {
                            curCharFocus = 0;
                        }
                        break;
                    case RIGHT:
                        curCharFocus++;
                        if (curCharFocus >= KeyboardUtil.CHARACTERS.length) {
                            curCharFocus = KeyboardUtil.CHARACTERS.length - 1;
                        }
                        break;
                    case LEFT:
                        curCharFocus--;
                        if (curCharFocus < 0) {
                            curCharFocus = 0;
                        }
                        break;
                    case FIRE:
                        // addChar replaces any selection, then the table closes.
                        addChar((char) KeyboardUtil.CHARACTERS[curCharFocus]);
                        showCharacterTable = false;
                        break;
                }
            } else {
                showCharacterTable = false;
            }
            // A held key that closed the table does not repeat (as newlines or deletions).
            if (!showCharacterTable) {
                repeatTimeout = -1;
            }

            repaint();
            return;
        }

        // Digit keys are always handled separately
        if (key >= '0' && key <= '9' && repeatTimeout != -2) {

            if (showMenu) {
                repeatTimeout = -1;
                menu.keyPressed(key);
                return;
            }

            // Typing over a selection deletes it first.
            if (bHaveSelection) {
                backspace();
            }

            int ikey = key - '0';

            // A first tap only starts a pending character and its commit deadline; nothing enters
            // vLines until completeChar.
            if (curInputKey == -1) {
                curInputKey = ikey;
                curInputChar = 0;
                inputTimeout = System.currentTimeMillis() + inputDelay;
            }
            else {
                // check if it's the same button
                if (curInputKey == ikey) {
                    // A repeat tap of the same key cycles its sequence: with 4 entries, index 3
                    // steps to 4, which wraps to 0.
                    curInputChar++;
                    if (curInputChar >= KeyboardUtil.LAYOUTS[curLayout + (isCapital ? 1 : 0)][curInputKey].length) {
                        curInputChar = 0;
                    }
                }
                else {
                    // A different digit commits the previous key's character first. addChar resets
                    // curInputKey to -1, so the new key is stored only after that call.
                    char c = (char) KeyboardUtil.LAYOUTS[curLayout + (isCapital ? 1 : 0)][curInputKey][curInputChar];
                    addChar(c);
                    curInputKey = ikey;
                    curInputChar = 0;
                }
                // Each tap restarts the inputDelay window, so tapping keeps the character pending.
                inputTimeout = System.currentTimeMillis() + inputDelay;
            }

            // paintLines draws the pending character inline at the cursor, so the current line is
            // redrawn after every tap.
            paintLines(curLine, curLine);
            fetchRepaint();
            resetCursorTick();
            repaintTypingTip();
            repaintCursor();

        } else if (key == KeyboardUtil.softLeft || key == KeyboardUtil.softBackspace) {
            // Close the menu
            if (showMenu) {
                repeatTimeout = -1;
                showMenu = false;
                leftCommand = clearCommand;
                centerCommand = lineFeedCommand;
                rightCommand = menuCommand;
                paintSoftbar();
                repaint();
            } else {
                // A pending multi-tap character is committed first, so C deletes that character.
                completeChar(true);
                // The pending character is committed first, so this backspace removes it; the
                // scrollbar changes when lines are joined.
                backspace();
                repaintScrollbar();
            }
        } else if (key == KeyboardUtil.softRight) {
            // The right soft key opens the menu, or selects the focused item when the menu is
            // already open. It never repeats, so holding it does not select an item. A pending
            // multi-tap character is committed first, so Save writes it.
            repeatTimeout = -1;
            completeChar(true);
            if (showMenu) {
                menu.select();
            } else {
                menu.reset();
                showMenu = true;
                leftCommand = backCommand;
                centerCommand = null;
                rightCommand = selectCommand;
            }
            paintSoftbar();
            repaint();
        } else if (showMenu) {
            repeatTimeout = -1;
            menu.keyPressed(key);
            return;
        } else if (key == selectKey) {
            // Anchors the selection at the cursor; the arrow branches move selEnd while bSelecting
            // stays true until the key is released.
            completeChar(true);
            bSelecting = true;
            selEndLine = selStartLine = curLine;
            selEndChar = selStartChar = curChar;
        } else if (key == '*') {
            // A held '*' does not repeat, which would close the table again.
            repeatTimeout = -1;
            completeChar(true);
            showCharacterTable = true;
            curCharFocus = 0;
            repaint();
        } else {
            // FIRE commits any pending character, then inserts a line break. actionFire is the
            // key code of a fire key that reports no FIRE game action.
            if (key == KeyboardUtil.actionFire || getGameAction(key) == FIRE) {
                completeChar(true);
                addChar('\n');
                repaintScrollbar();
            } else switch (getGameAction(key)) {
                case UP:
                    {
                        // Unlike LEFT and RIGHT, a commit here does not consume the key: the
                        // cursor still moves up after the commit.
                        completeChar(true);

                        // If there is selection, remove selection after transition
                        if (!bSelecting && bHaveSelection) {
                            bHaveSelection = false;
                            boolean bSwap = selStartLine > selEndLine;
                            paintLines(bSwap ? selEndLine : selStartLine, bSwap ? selStartLine : selEndLine);
                            selStartLine = selEndLine = 0;
                            selStartChar = selEndChar = 0;
                        }

                        // If the line is first, put the cursor at the beginning of the line
                        if (curLine == 0) {
                            curChar = 0;
                            // Otherwise move to the previous line
                        }
                        else {
                            curLine--;
                            if (curLine < 0) {
                                curLine = 0;
                            }
                            // The column is clamped to the shorter line; for example column 9 on a
                            // 4-character line becomes 4.
                            int curLen = ((String) vLines.elementAt(curLine)).length();
                            if (curChar > curLen) {
                                curChar = curLen;
                            }
                        }

                        // The old selection's line range in sorted order, kept so the rows it
                        // covered can be repainted after the end moves.
                        int changeStart = selStartLine;
                        int changeEnd = selEndLine;
                        int changeStartChar = selStartChar;
                        int changeEndChar = selEndChar;

                        if (selEndLine < selStartLine) {
                            changeStart = selEndLine;
                            changeEnd = selStartLine;
                            changeStartChar = selEndChar;
                            changeEndChar = selStartChar;
                        }

                        // The end follows the cursor; clearing waitingForCapital makes a drag with
                        // '#' not flip the case on release.
                        if (bSelecting) {
                            waitingForCapital = false;
                            selEndLine = curLine;
                            selEndChar = curChar;

                            bHaveSelection = selStartLine != selEndLine || selStartChar != selEndChar;
                        }

                        // Scrolling comes first so the paintLines calls below use the new offsets.
                        ensureLineIsVisible(curLine);
                        ensureCharIsVisible(curLine, curChar);

                        if (bSelecting) {
                            boolean bSwap = selStartLine > selEndLine;
                            int sortStart = bSwap ? selEndLine : selStartLine;
                            int sortEnd = bSwap ? selStartLine : selEndLine;
                            int sortStartChar = bSwap ? selEndChar : selStartChar;
                            int sortEndChar = bSwap ? selStartChar : selEndChar;

                            if (sortStart == sortEnd)
                                if (sortStartChar > sortEndChar) {
                                    int t = sortStartChar;
                                    sortStartChar = sortEndChar;
                                    sortEndChar = t;
                                }

                            // Repaint all to be cleared from highlighted selection
                            if (sortStart < changeStart) {
                                paintLines(sortStart, changeStart);
                            }
                            else paintLines(changeStart, sortStart);

                            if (sortEnd > changeEnd) {
                                paintLines(changeEnd, sortEnd);
                            }
                            else if (changeEnd != changeStart) {
                                paintLines(sortEnd, changeEnd);
                            }
                        }

                        fetchRepaint();
                        repaintTypingTip();

                        resetCursorTick();
                        repaintCursor();
                        break;
                    }
                case LEFT:
                    {
                        // If a pending character was committed, this press only commits it; the
                        // cursor stays just after the new character.
                        if (completeChar(true)) {
                            return;
                        }

                        // If there is selection, remove selection after transition
                        if (!bSelecting && bHaveSelection) {
                            bHaveSelection = false;
                            boolean bSwap = selStartLine > selEndLine;
                            paintLines(bSwap ? selEndLine : selStartLine, bSwap ? selStartLine : selEndLine);
                            selStartLine = selEndLine = 0;
                            selStartChar = selEndChar = 0;

                            fetchRepaint();
                            repaintTypingTip();
                            resetCursorTick();
                            repaintCursor();
                            return;
                        }

                        while (true) {
                            if (curLine < 0) {
                                curLine = 0;
                                curChar = 0;
                                break;
                            }

                            curChar--;
                            if (curChar >= 0) {
                                break;
                            }

                            curLine--;
                            if (curLine >= 0) {
                                curChar = ((String) vLines.elementAt(curLine)).length() + 1;
                            }
                        }

                        int changeStart = selStartLine;
                        int changeEnd = selEndLine;
                        int changeStartChar = selStartChar;
                        int changeEndChar = selEndChar;

                        if (selEndLine < selStartLine) {
                            changeStart = selEndLine;
                            changeEnd = selStartLine;
                            changeStartChar = selEndChar;
                            changeEndChar = selStartChar;
                        }

                        if (bSelecting) {
                            waitingForCapital = false;
                            selEndLine = curLine;
                            selEndChar = curChar;

                            bHaveSelection = selStartLine != selEndLine || selStartChar != selEndChar;
                        }

                        ensureLineIsVisible(curLine);
                        ensureCharIsVisible(curLine, curChar);

                        if (bSelecting) {
                            boolean bSwap = selStartLine > selEndLine;
                            int sortStart = bSwap ? selEndLine : selStartLine;
                            int sortEnd = bSwap ? selStartLine : selEndLine;
                            int sortStartChar = bSwap ? selEndChar : selStartChar;
                            int sortEndChar = bSwap ? selStartChar : selEndChar;

                            if (sortStart == sortEnd)
                                if (sortStartChar > sortEndChar) {
                                    int t = sortStartChar;
                                    sortStartChar = sortEndChar;
                                    sortEndChar = t;
                                }

                            // Repaint all to be cleared from highlighted selection
                            if (sortStart < changeStart) {
                                paintLines(sortStart, changeStart);
                            }
                            else paintLines(changeStart, sortStart);

                            if (sortEnd > changeEnd) {
                                paintLines(changeEnd, sortEnd);
                            }
                            else if (changeEnd != changeStart) {
                                paintLines(sortEnd, changeEnd);
                            }
                        }

                        fetchRepaint();
                        repaintTypingTip();

                        resetCursorTick();
                        repaintCursor();
                        break;
                    }
                case RIGHT:
                    {
                        if (completeChar(true)) {
                            return;
                        }

                        // If there is selection, remove selection after transition
                        if (!bSelecting && bHaveSelection) {
                            bHaveSelection = false;
                            boolean bSwap = selStartLine > selEndLine;
                            paintLines(bSwap ? selEndLine : selStartLine, bSwap ? selStartLine : selEndLine);
                            selStartLine = selEndLine = 0;
                            selStartChar = selEndChar = 0;

                            fetchRepaint();
                            repaintTypingTip();
                            resetCursorTick();
                            repaintCursor();

                            return;
                        }

                        // Mirrors LEFT: past the line's end it moves to the next line with curChar
                        // -1, so the increment lands on 0. Past the last line it clamps to the end
                        // of the last line.
                        while (true) {
                            if (curLine >= vLines.size()) {
                                curLine = vLines.size() - 1;
                                curChar = ((String) vLines.elementAt(curLine)).length();
                                break;
                            }

                            curChar++;
                            if (curChar <= ((String) vLines.elementAt(curLine)).length()) {
                                break;
                            }

                            curLine++;
                            curChar = -1;
                        }

                        int changeStart = selStartLine;
                        int changeEnd = selEndLine;
                        int changeStartChar = selStartChar;
                        int changeEndChar = selEndChar;

                        if (selEndLine < selStartLine) {
                            changeStart = selEndLine;
                            changeEnd = selStartLine;
                            changeStartChar = selEndChar;
                            changeEndChar = selStartChar;
                        }

                        if (bSelecting) {
                            waitingForCapital = false;
                            selEndLine = curLine;
                            selEndChar = curChar;

                            bHaveSelection = selStartLine != selEndLine || selStartChar != selEndChar;
                        }

                        ensureLineIsVisible(curLine);
                        ensureCharIsVisible(curLine, curChar);

                        if (bSelecting) {
                            boolean bSwap = selStartLine > selEndLine;
                            int sortStart = bSwap ? selEndLine : selStartLine;
                            int sortEnd = bSwap ? selStartLine : selEndLine;
                            int sortStartChar = bSwap ? selEndChar : selStartChar;
                            int sortEndChar = bSwap ? selStartChar : selEndChar;

                            if (sortStart == sortEnd)
                                if (sortStartChar > sortEndChar) {
                                    int t = sortStartChar;
                                    sortStartChar = sortEndChar;
                                    sortEndChar = t;
                                }

                            // Repaint all to be cleared from highlighted selection
                            if (sortStart < changeStart) {
                                paintLines(sortStart, changeStart);
                            }
                            else paintLines(changeStart, sortStart);

                            if (sortEnd > changeEnd) {
                                paintLines(changeEnd, sortEnd);
                            }
                            else if (changeEnd != changeStart) {
                                paintLines(sortEnd, changeEnd);
                            }
                        }
                        fetchRepaint();
                        repaintTypingTip();
                        resetCursorTick();
                        repaintCursor();
                        break;
                    }
                case DOWN:
                    {
                        completeChar(true);
                        // If there is selection, remove selection after transition
                        if (!bSelecting && bHaveSelection) {
                            bHaveSelection = false;
                            boolean bSwap = selStartLine > selEndLine;
                            paintLines(bSwap ? selEndLine : selStartLine, bSwap ? selStartLine : selEndLine);
                            selStartLine = selEndLine = 0;
                            selStartChar = selEndChar = 0;
                        }

                        // If the line is last, put the cursor at the end of the line
                        if (curLine == vLines.size() - 1) {
                            curChar = ((String) vLines.elementAt(curLine)).length();
                            // Otherwise move to the next line
                        }
                        else {
                            curLine++;
                            if (curLine >= vLines.size()) {
                                curLine = vLines.size() - 1;
                            }
                            int curLen = ((String) vLines.elementAt(curLine)).length();
                            if (curChar > curLen) {
                                curChar = curLen;
                            }
                        }

                        int changeStart = selStartLine;
                        int changeEnd = selEndLine;
                        int changeStartChar = selStartChar;
                        int changeEndChar = selEndChar;

                        if (selEndLine < selStartLine) {
                            changeStart = selEndLine;
                            changeEnd = selStartLine;
                            changeStartChar = selEndChar;
                            changeEndChar = selStartChar;
                        }

                        if (bSelecting) {
                            waitingForCapital = false;
                            selEndLine = curLine;
                            selEndChar = curChar;

                            bHaveSelection = selStartLine != selEndLine || selStartChar != selEndChar;
                        }

                        ensureLineIsVisible(curLine);
                        ensureCharIsVisible(curLine, curChar);

                        if (bSelecting) {
                            boolean bSwap = selStartLine > selEndLine;
                            int sortStart = bSwap ? selEndLine : selStartLine;
                            int sortEnd = bSwap ? selStartLine : selEndLine;
                            int sortStartChar = bSwap ? selEndChar : selStartChar;
                            int sortEndChar = bSwap ? selStartChar : selEndChar;

                            if (sortStart == sortEnd)
                                if (sortStartChar > sortEndChar) {
                                    int t = sortStartChar;
                                    sortStartChar = sortEndChar;
                                    sortEndChar = t;
                                }

                            // Repaint all to be cleared from highlighted selection
                            if (sortStart < changeStart) {
                                paintLines(sortStart, changeStart);
                            }
                            else paintLines(changeStart, sortStart);

                            if (sortEnd > changeEnd) {
                                paintLines(changeEnd, sortEnd);
                            }
                            else if (changeEnd != changeStart) {
                                paintLines(sortEnd, changeEnd);
                            }
                        }

                        fetchRepaint();
                        repaintTypingTip();

                        resetCursorTick();
                        repaintCursor();
                        break;
                    }
            }
        }
    }


    /**
     * Platform key repeats are ignored; run replays held keys itself with repeatTimeout and
     * repeatKey.
     */
    public void keyRepeated(int key) {
    }


    /**
     * Ends the selection on release of the select key and toggles capitals on a short press
     *
     * @param key Key released
     */
    public synchronized void keyReleased(int key) {
        if (key == selectKey) {
            bSelecting = false;

            // A press of the select key without movement leaves an empty range, which is no
            // selection.
            if (selStartLine == selEndLine && selStartChar == selEndChar) {
                bHaveSelection = false;
                // A short press drops an earlier selection, whose highlight is painted over.
                paintLines(0, vLines.size());
                fetchRepaint();
            }
            else bHaveSelection = true;

            // The case flips only when '#' was pressed and no drag cleared the flag in between.
            if (waitingForCapital) {
                waitingForCapital = false;
                setCapital(!isCapital);
            }
        } else {
            // Releasing any other key stops the replay; the select key never armed it, so its
            // release leaves the timer alone.
            repeatTimeout = -1;
            repeatKey = 9998;
        }
    }


    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    /**
     * Forwards the command with this editor as sender, then closes the menu and restores the
     * default soft keys. The listener runs while the menu is still marked open.
     */
    public void commandAction(JaneCommand c, Object sender) {
        if (commandListener != null) {
            commandListener.commandAction(c, this);
        }

        menu.reset();
        showMenu = false;
        leftCommand = clearCommand;
        centerCommand = lineFeedCommand;
        rightCommand = menuCommand;

        paintSoftbar();
        repaint();
    }


    /**
     * Report the offscreen image's size rather than the live canvas size, so every layout value
     * agrees with the image being drawn.
     */
    public int getWidth() {
        return offscreen.getWidth();
    }

    public int getHeight() {
        return offscreen.getHeight();
    }

    /**
     * -2 makes the next timer tick redraw the cursor without toggling it, then resume blinking
     * from there; drawCursor true keeps it visible right after typing or moving.
     */
    public void resetCursorTick() {
        cursorTickTimeout = -2;
        drawCursor = true;
    }

    /**
     * Deletes the selection if there is one. Otherwise it deletes the character before the cursor,
     * joining with the previous line when the cursor is at column 0. At 0,0 nothing is removed,
     * and the modified mark is left as it was.
     */
    public final void backspace() {
        // modified is raised only when something can be removed; a backspace at 0,0 without a
        // selection leaves it unchanged.
        modified = modified || bHaveSelection || curChar != 0 || curLine != 0;
        paintToolbar();

        if (bHaveSelection) {
            bSelecting = false;
            bHaveSelection = false;

            // Sorts the selection ends by line. On one line the columns are swapped when reversed,
            // so anchor 2:7 with end 2:3 becomes 3..7.
            boolean bSwap = selStartLine > selEndLine;
            int sortStart = bSwap ? selEndLine : selStartLine;
            int sortEnd = bSwap ? selStartLine : selEndLine;
            int sortStartChar = bSwap ? selEndChar : selStartChar;
            int sortEndChar = bSwap ? selStartChar : selEndChar;

            if (sortStart == sortEnd)
                if (sortStartChar > sortEndChar) {
                    int t = sortStartChar;
                    sortStartChar = sortEndChar;
                    sortEndChar = t;
                }

            if (sortStart == sortEnd) {
                curChar = sortStartChar;

                String cur = (String) vLines.elementAt(sortStart);
                // Cuts the range out of the line: "abcdefgh" with 3..7 becomes "abc" + "h" =
                // "abch", and the cursor goes to column 3.
                cur = cur.substring(0, sortStartChar) + cur.substring(sortEndChar);
                vLines.setElementAt(cur, sortStart);

                paintLines(sortStart, sortStart);
            }
            else {
                curLine = sortStart;
                curChar = sortStartChar;

                String sStart = (String) vLines.elementAt(sortStart);
                sStart = sStart.substring(0, sortStartChar);
                String sEnd = (String) vLines.elementAt(sortEnd);
                sEnd = sEnd.substring(sortEndChar);
                vLines.setElementAt(sStart + sEnd, sortStart);

                vLines.removeElementAt(sortEnd);
                for (int i = sortStart + 1; i <= sortEnd - 1; i++) {
                    vLines.removeElementAt(sortStart + 1);
                }

                // Lines below the cut move up, so the whole body is cleared and painted again.
                Graphics g = getGraphics();
                g.setColor(COLOR_BODY_BACKGROUND);
                g.fillRect(0, toolbarHeight, getWidth(), bodyHeight);
                paintLines(0, vLines.size());
                invalidateRegion(0, toolbarHeight, getWidth(), bodyHeight);
            }

            selStartLine = selEndLine = 0;
            selStartChar = selEndChar = 0;
            // The cursor moved to the selection's start, which may lie off the screen.
            ensureLineIsVisible(curLine);
            ensureCharIsVisible(curLine, curChar);
        }
        else {
            // Nothing to remove
            if (curChar == 0 && curLine == 0) {

                // Move the rest content of line backwards
            }
            else if (curChar == 0) {
                // At column 0 the line is appended to the previous one and the cursor lands at the
                // join: "abc" followed by "xy" becomes "abcxy" with the cursor at column 3.
                String lineCur;
                String linePrev;
                String lineNew;
                lineCur = (String) vLines.elementAt(curLine);
                linePrev = (String) vLines.elementAt(curLine - 1);
                lineNew = linePrev + lineCur;
                vLines.setElementAt(lineNew, curLine - 1);
                curChar = linePrev.length();
                vLines.removeElementAt(curLine);
                curLine--;

                // Moves the pixels of the lines below up one row, then repaints the joined line.
                shiftAndRepaint(-1, curLine + 1);
                paintLines(curLine, curLine);

                ensureLineIsVisible(curLine);
                ensureCharIsVisible(curLine, curChar);

                // Just remove previous symbol
            }
            else {
                String lineCur;
                lineCur = (String) vLines.elementAt(curLine);
                // Deletes the character just before the cursor: "abcd" with the cursor at 2
                // becomes "acd" and the cursor moves to 1.
                lineCur = lineCur.substring(0, curChar - 1) + lineCur.substring(curChar);
                vLines.setElementAt(lineCur, curLine);
                curChar--;

                paintLines(curLine, curLine);

                ensureLineIsVisible(curLine);
                ensureCharIsVisible(curLine, curChar);
            }
        }

        fetchRepaint();
        repaintTypingTip();

        resetCursorTick();
        repaintCursor();
    }

    /**
     * Adds a symbol
     *
     * @param c Character added
     */
    public void addChar(char c) {
        // A newline or a character from the table replaces a selection, as a typed digit does;
        // a selection left in place no longer matched its lines.
        if (bHaveSelection) {
            backspace();
        }
        // Any insertion marks the text modified and redraws the title mark.
        modified = true;
        paintToolbar();

        // Reset the input status. The tip is hidden in the same step, under paint's lock, because
        // paint reads curInputKey while it draws the tip.
        synchronized (this) {
            drawTypingTip = false;
            curInputKey = -1;
        }
        curInputChar = 0;
        inputTimeout = -1;

        // Move the rest content of line to new line
        if (c == '\n') {
            String line1;
            String line2;
            line1 = (String) vLines.elementAt(curLine);
            line2 = line1.substring(curChar);
            line1 = line1.substring(0, curChar);

            // Lower rows are shifted down on screen before the vector changes; the two split lines
            // are then repainted into the gap.
            shiftAndRepaint(1, curLine + 1);
            vLines.setElementAt(line1, curLine);
            vLines.insertElementAt(line2, curLine + 1);

            curLine++;

            paintLines(curLine - 1, curLine);

            curChar = 0;

            // Just add current symbol
        }
        else {
            String line;

            line = (String) vLines.elementAt(curLine);
            // The pending character was cleared above, so paintLines draws the line without an
            // inline preview.
            line = line.substring(0, curChar) + c + line.substring(curChar, line.length());
            vLines.setElementAt(line, curLine);

            paintLines(curLine, curLine);

            curChar++;
        }

        ensureLineIsVisible(curLine);
        ensureCharIsVisible(curLine, curChar);

        fetchRepaint();
        repaintTypingTip();

        resetCursorTick();
        repaintCursor();
    }

    /**
     * Commits the pending character when forced, or when its deadline has passed, and reports
     * whether it did. addChar clears the pending state, so a second call does nothing.
     */
    public boolean completeChar(boolean force) {
        long curTime = System.currentTimeMillis();
        if (curInputKey != -1
                && (force ||
                inputTimeout != -1
                && inputTimeout <= curTime
        )) {
            // The character comes from the layout row chosen by isCapital at commit time.
            char c = (char)KeyboardUtil.LAYOUTS[curLayout + (isCapital ? 1 : 0)][curInputKey][curInputChar];
            addChar(c);
            repaintTypingTip();
            return true;
        }

        return false;
    }

    /**
     * Background loop that runs while the canvas is shown and ticks every 50 ms. showNotify starts
     * a new thread after each hideNotify, which ends it by clearing bVisible; a thread that a newer
     * one replaced ends too, even if the canvas was shown again within its tick. Any Throwable is
     * printed and the loop carries on, so one failing tick does not stop the cursor or input timers.
     */
    public void run() {
        while (bVisible && timer == Thread.currentThread()) {
            try {
                // The tick changes the text, cursor and pending key as the event thread does, so
                // it holds the lock that key handling and paint hold.
                synchronized (this) {
                    long curTime = System.currentTimeMillis();

                    // Commits a pending character whose inputDelay has run out.
                    completeChar(false);

                    // Blinking cursor
                    if (cursorTickTimeout != -1 && cursorTickTimeout <= curTime) {
                        // -2 from resetCursorTick only restarts the schedule; the blink state
                        // toggles on later ticks.
                        if (cursorTickTimeout != -2) {
                            drawCursor = !drawCursor;
                        }
                        cursorTickTimeout = curTime + cursorTickDelay;
                        repaintCursor();
                    }

                    if (repeatTimeout >= 0 && repeatTimeout <= curTime) {
                        // Disable multiple invocations
                        repeatTimeout = -2;

                        // Long press on a digit key enters the digit itself
                        if (curInputKey != -1) {
                            int[] seq = KeyboardUtil.LAYOUTS[curLayout + (isCapital ? 1 : 0)][curInputKey];
                            for (int i = 0; i < seq.length; i++) {
                                if (seq[i] >= '0' && seq[i] <= '9') {
                                    curInputChar = i;
                                    completeChar(true);
                                    break;
                                }
                            }
                        } else {
                            // Other keys are replayed every repeatDelay. keyPressed is
                            // synchronized on the lock already held here, which Java allows the
                            // same thread to take again.
                            repeatTimeout = curTime + repeatDelay;
                            keyPressed(repeatKey);
                        }
                    }
                }

                // Sleeps outside the lock so key events and paint can run between ticks.
                Thread.sleep(50);
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Writes the lines joined by '\n' with no trailing newline, so ["a", "b"] gives "a\nb" and the
     * single empty line gives zero bytes. getBytes uses the platform's default encoding; the
     * stream is flushed but not closed.
     */
    public final void writeText(OutputStream os) throws IOException {
        Enumeration en = vLines.elements();
        while (en.hasMoreElements()) {
            String str = (String) en.nextElement();
            os.write(str.getBytes());
            // No line feed after the last line
            if (en.hasMoreElements()) {
                os.write('\n');
            }
        }
        os.flush();
    }


    /**
     * Resets the cursor, scroll, pending input and selection and leaves one empty line. It neither
     * repaints nor changes modified.
     */
    public final void clearText() {
        curLine = 0;
        curChar = 0;
        offsetX = 0;
        offsetY = 0;

        drawTypingTip = false;
        curInputKey = -1;
        curInputChar = 0;
        inputTimeout = -1;

        bSelecting = false;
        bHaveSelection = false;
        selStartLine = 0;
        selStartChar = 0;
        selEndLine = 0;
        selEndChar = 0;

        vLines.removeAllElements();
        vLines.addElement("");
    }

    /**
     * The first segment, up to the first '\n' or the end, is appended to the current line. Each
     * later segment becomes a new line at the end of vLines. The text is not inserted at the
     * cursor.
     */
    public final void insertText(String text) {
        modified = true;
        paintToolbar();

        // True once the first segment has been merged into the current line.
        boolean firstLine = false;
        int i = 0;
        while (true) {
            // For "ab\ncd\n": "ab" is appended to the current line, "cd" is added as a new line,
            // and the final empty segment after the trailing '\n' becomes an empty last line.
            int j = text.indexOf('\n', i);
            String cur = text.substring(i, j == -1 ? text.length() : j);
            if (!firstLine) {
                if (vLines.isEmpty()) {
                    vLines.addElement(cur);
                }
                else {
                    String first = (String) vLines.elementAt(curLine);
                    vLines.setElementAt(first + cur, curLine);
                }
                firstLine = true;
            }
            else vLines.addElement(cur);

            if (j == -1) {
                break;
            }
            i = j + 1;
        }
    }

    public void ensureLineIsVisible(int line) {
        // Reduces to line * lineHeight < offsetY, that is, the line's top is above the view.
        if (line * lineHeight + marginTop + toolbarHeight - offsetY < (toolbarHeight + marginTop)) {
            // This is simple case when the problem is above the screen
            Graphics g = getGraphics();
            int width = getWidth();
            int height = getHeight();
            g.setClip(0, toolbarHeight, width, bodyHeight);

            int newOffsetY = line * lineHeight + marginTop + toolbarHeight - toolbarHeight - marginTop;
            int d = offsetY - newOffsetY;
            offsetY = newOffsetY;

            int startLine = line - 1;
            int endLine = line + (bodyHeight / lineHeight);

            int y = startLine * lineHeight + toolbarHeight + marginTop - offsetY;
            // Moves the existing pixels down by d and repaints only the rows that enter the strip
            // opened at the top.
            g.copyArea(0, toolbarHeight, width, bodyHeight - (d), 0, toolbarHeight + (d), Graphics.LEFT | Graphics.TOP);
            for (int i = startLine; i <= endLine; i++) {
                if (i >= vLines.size() || i < 0) {
                    g.setColor(COLOR_BODY_BACKGROUND);
                    g.fillRect(0, y, width, lineHeight);
                } else {
                    if (y - lineHeight < toolbarHeight + (d)) {
                        paintLines(i, i);
                    }
                }
                y += lineHeight;

                // Rows past the exposed strip were already moved by copyArea.
                if (y >= (toolbarHeight+(d)+lineHeight)) {
                    break;
                }
            }

            g.setClip(0, 0, width, height);
            invalidateRegion(0, toolbarHeight, width, bodyHeight);
            fetchRepaint();
            repaintScrollbar();
        }
        else if (line * lineHeight + lineHeight + marginTop + toolbarHeight - offsetY >
                toolbarHeight + bodyHeight - marginBottom) {
            // This is simple case when the problem is below the screen
            Graphics g = getGraphics();
            int width = getWidth();
            int height = getHeight();
            g.setClip(0, toolbarHeight, width, bodyHeight);

            int newOffsetY = line * lineHeight + lineHeight + marginTop + toolbarHeight - toolbarHeight - bodyHeight + marginBottom;
            int d = newOffsetY - offsetY;
            offsetY = newOffsetY;

            int startLine = line - (bodyHeight / lineHeight) - 1;
            int endLine = line + 1;

            int y = startLine * lineHeight + toolbarHeight + marginTop - offsetY;
            // Moves the existing pixels up by d; only rows near the opened strip at the bottom are
            // repainted.
            g.copyArea(0, toolbarHeight + (d), width, bodyHeight - (d), 0, toolbarHeight, Graphics.LEFT | Graphics.TOP);
            for (int i = startLine; i <= endLine; i++) {
                if (i >= vLines.size() || i < 0) {
                    g.setColor(COLOR_BODY_BACKGROUND);
                    g.fillRect(0, y, width, lineHeight);
                } else {
                    if (y + lineHeight * 2 >= toolbarHeight + bodyHeight - (d)) {
                        paintLines(i, i);
                    }
                }
                y += lineHeight;
            }
            g.setClip(0, 0, width, height);
            invalidateRegion(0, toolbarHeight, width, bodyHeight);
            fetchRepaint();
            repaintScrollbar();
        }
    }

    /**
     * Scrolls horizontally when the cursor column leaves the body. Past the right edge the cursor
     * is put at the right margin: strw 250 with bodyWidth 237 and margins of 2 gives offsetX = 2 +
     * 250 - 237 + 2 = 17. Left of the margin, offsetX becomes strw so the cursor sits at the left
     * margin.
     */
    public void ensureCharIsVisible(int line, int ichar) {
        int width = getWidth();
        int height = getHeight();
        String s = (String) vLines.elementAt(line);
        int strw = textFont.substringWidth(s, 0, ichar);
        int cx = marginLeft + strw - offsetX;

        if (cx > bodyWidth - marginRight) {
            offsetX = marginLeft + strw - bodyWidth + marginRight;
            // A horizontal shift changes every row, so all lines are repainted.
            paintLines(0, vLines.size());
            fetchRepaint();
            repaintScrollbar();
        }
        if (cx < marginLeft) {
            offsetX = marginLeft + strw - marginLeft;
            paintLines(0, vLines.size());
            fetchRepaint();
            repaintScrollbar();
        }
    }

    /**
     * Redraws every area of the offscreen image and flushes it; showNotify calls it each time the
     * canvas appears.
     */
    public void paintAll() {
        paintToolbar();
        paintSoftbar();
        paintBody();
        repaintScrollbar();
        if (showKeyboard) {
            paintKeyboard();
        }
        fetchRepaint();
        repaintCursor();
    }

    /**
     * Draws the title, with '*' while modified, and the case indicator at the right.
     */
    public void paintToolbar() {
        Graphics g = getGraphics();
        int width = getWidth();
        int height = getHeight();
        invalidateRegion(0, 0, width, toolbarHeight);
        g.setColor(COLOR_TOOLBAR_BACKGROUND);
        g.fillRect(0, 0, width, toolbarHeight);
        g.setColor(COLOR_TOOLBAR_BORDER);
        g.drawLine(0, toolbarHeight - 1, width, toolbarHeight - 1);
        g.setFont(toolbarFont);
        g.setColor(COLOR_TOOLBAR_TEXT);
        g.drawString(modified ? (title + "*") : title, 1, 1, Graphics.LEFT | Graphics.TOP);
        if (isCapital) {
            g.drawString("ABC", width - 1, 1, Graphics.RIGHT | Graphics.TOP);
        }
        else {
            g.drawString("abc", width - 1, 1, Graphics.RIGHT | Graphics.TOP);
        }
    }

    public void paintSoftbar() {
        Graphics g = getGraphics();
        int width = getWidth();
        int height = getHeight();

        // The strip uses toolbarHeight; both bars use the same font, so their heights match.
        int cy = height - toolbarHeight + 1;
        g.setColor(COLOR_SOFTBAR_BACKGROUND);
        g.fillRect(0, cy, width, toolbarHeight);
        g.setColor(COLOR_SOFTBAR_BORDER);
        g.drawLine(0, cy - 1, width, cy - 1);
        g.setFont(softbarFont);
        g.setColor(COLOR_SOFTBAR_TEXT);
        if (leftCommand != null) {
            g.drawString(leftCommand.getText(), 1, cy + 1, Graphics.LEFT | Graphics.TOP);
        }
        if (rightCommand != null) {
            g.drawString(rightCommand.getText(), width - 1, cy + 1, Graphics.RIGHT | Graphics.TOP);
        }
        if (centerCommand != null) {
            // The centre command is centred by its measured width.
            g.drawString(centerCommand.getText(), (width - softbarFont.stringWidth(centerCommand.getText())) / 2, cy, Graphics.LEFT | Graphics.TOP);
        }

        invalidateRegion(0, cy - 1, width, toolbarHeight);
    }

    public void paintBody() {
        Graphics g = getGraphics();
        int width = getWidth();
        int height = getHeight();
        g.setColor(COLOR_BODY_BACKGROUND);
        g.fillRect(0, toolbarHeight, width, bodyHeight);
        paintLines(0, vLines.size());

        invalidateRegion(0, toolbarHeight, width, bodyHeight);
    }

    /**
     * Draws the side strip and a thumb sized to the visible share. 40 lines of 15 pixels give 600;
     * with bodyHeight 283 and offsetY 100 the thumb is 283 * 284 / 600 + 1 = 134 high at y 47.
     * fullHeight is at least bodyHeight, so the thumb is hidden when the text fits.
     */
    public void repaintScrollbar() {
        Graphics g = getGraphics();
        int width = getWidth();
        int height = getHeight();

        g.setColor(COLOR_SCROLLBAR_BORDER);
        g.drawLine(width - sideScrollbarWidth, toolbarHeight, width - sideScrollbarWidth, toolbarHeight + bodyHeight);
        g.setColor(COLOR_SCROLLBAR_BACKGROUND);
        g.fillRect(width - sideScrollbarWidth + 1, toolbarHeight, sideScrollbarWidth, bodyHeight + 2);
        int fullHeight = lineHeight * vLines.size();
        if (offsetY + bodyHeight > fullHeight) {
            fullHeight = offsetY + bodyHeight;
        }

        int barHeight = (bodyHeight * (bodyHeight + 1)) / fullHeight + 1;
        int barY = (offsetY * (bodyHeight + 1)) / fullHeight;
        if (barHeight < bodyHeight) {
            g.setColor(COLOR_SCROLLBAR_BAR);
            g.fillRect(width - sideScrollbarWidth + 1, toolbarHeight + barY, sideScrollbarWidth, barHeight);
        }

        // Goes straight to repaint instead of through the dirty rectangle.
        repaint(width - sideScrollbarWidth, toolbarHeight, sideScrollbarWidth, bodyHeight + 1);
    }

    /**
     * Fills the background of a range of rows, clipped to the body, and marks that area dirty.
     */
    public void clearLines(int beginLine, int endLine) {

        Graphics g = getGraphics();
        int width = getWidth();
        int height = getHeight();
        int startY = beginLine * lineHeight - offsetY + marginTop + toolbarHeight;
        int endY = (endLine + 1) * lineHeight - offsetY + marginTop + toolbarHeight;

        if (startY >= toolbarHeight + bodyHeight) {
            return;
        }
        if (endY <= toolbarHeight) {
            return;
        }
        if (startY < toolbarHeight) {
            startY = toolbarHeight;
            beginLine = (startY + offsetY - marginTop - toolbarHeight) / lineHeight - 1;
        }
        if (endY > toolbarHeight + bodyHeight) {
            endY = toolbarHeight + bodyHeight;
            endLine = (bodyHeight + offsetY - marginTop) / lineHeight + 1;
        }

        g.setClip(0, startY, width, endY - startY);
        g.setColor(COLOR_BODY_BACKGROUND);
        g.fillRect(0, startY, width, endY - startY);

        g.setClip(0, 0, width, height);
        invalidateRegion(0, startY, width, endY - startY);
    }

    /**
     * Paints the given range of lines into the offscreen image
     *
     * @param beginLine
     * @param endLine
     */
    public void paintLines(int beginLine, int endLine) {
        Graphics g = getGraphics();
        int width = getWidth();
        int height = getHeight();
        // Pixel rows of the range, from the line index, the scroll offset, the top margin and the
        // toolbar.
        int startY = beginLine * lineHeight - offsetY + marginTop + toolbarHeight;
        int endY = (endLine + 1) * lineHeight - offsetY + marginTop + toolbarHeight;

        // Ranges fully outside the body draw nothing.
        if (startY >= toolbarHeight + bodyHeight) {
            return;
        }
        if (endY <= toolbarHeight) {
            return;
        }
        // A range clipped at an edge gets its line bounds recomputed from the visible edge with
        // one spare row, then clamped to the vector's bounds below.
        if (startY < toolbarHeight) {
            startY = toolbarHeight;
            beginLine = (startY + offsetY - marginTop - toolbarHeight) / lineHeight - 1;
        }
        if (endY > toolbarHeight + bodyHeight) {
            endY = toolbarHeight + bodyHeight;
            endLine = (bodyHeight + offsetY - marginTop) / lineHeight + 1;
        }

        if (beginLine < 0) {
            beginLine = 0;
        }
        if (endLine >= vLines.size()) {
            endLine = vLines.size() - 1;
        }

        g.setClip(0, startY, bodyWidth, endY - startY);
        g.setFont(textFont);

        for (int i = beginLine; i <= endLine; i++) {
            String cur = (String) vLines.elementAt(i);

            // The pending character is shown inline at the cursor before it is committed.
            if (curInputKey != -1 && i == curLine) {
                char c = (char) KeyboardUtil.LAYOUTS[curLayout + (isCapital ? 1 : 0)][curInputKey][curInputChar];
                cur = cur.substring(0, curChar) + c + cur.substring(curChar, cur.length());
            }

            int selStart = -1;
            int selEnd = -1;

            if (bHaveSelection) {
                boolean bSwap = selStartLine > selEndLine;
                int sortStart = bSwap ? selEndLine : selStartLine;
                int sortEnd = bSwap ? selStartLine : selEndLine;
                int sortStartChar = bSwap ? selEndChar : selStartChar;
                int sortEndChar = bSwap ? selStartChar : selEndChar;

                if (sortStart == sortEnd)
                    if (sortStartChar > sortEndChar) {
                        int t = sortStartChar;
                        sortStartChar = sortEndChar;
                        sortEndChar = t;
                    }

                // For a line inside the selection, the highlight runs from the start column on the
                // first line to the end column on the last, and across whole lines in between.
                if (i >= sortStart && i <= sortEnd) {
                    int i1 = i == sortStart ? sortStartChar : 0;
                    int i2 = i == sortEnd ? sortEndChar : cur.length();
                    selStart = marginLeft - offsetX + textFont.substringWidth(cur, 0, i1);
                    selEnd = selStart + textFont.substringWidth(cur, i1, i2 - i1);
                }
            }

            int y = i * lineHeight - offsetY + marginTop + toolbarHeight;
            g.setColor(COLOR_BODY_BACKGROUND);
            // Each row's background is refilled first, which also erases an old highlight.
            g.fillRect(0, y, bodyWidth, lineHeight);

            // Paint selection
            if (selStart != -1) {
                g.setColor(0xFF9999);
                g.fillRect(selStart, y, selEnd - selStart, y + lineHeight);
            }

            // Syntax colouring
            if (highlightSyntax) {
                int x = 0;
                int k = 0;
                boolean bWaitingForQuote = false;
                // Drawing stops once x passes the body's right edge.
                for (int j = 0; j < cur.length() && x + marginLeft - offsetX <= bodyWidth; j++) {
                    char c = cur.charAt(j);
                    if ((c >= 'a' && c <= 'z' ||
                            c >= 'A' && c <= 'Z' ||
                            c >= '0' && c <= '9' ||
                            c == '_'
                    )) {

                    }
                    else {
                        if (k < j) {
                            String ident = cur.substring(k, j);
                            if (bWaitingForQuote) {
                                g.setColor(COLOR_TEXT_QUOTED);
                            }
                            else if (isKeyword(ident)) {
                                g.setColor(COLOR_TEXT_KEYWORD);
                            }
                            else {
                                g.setColor(COLOR_TEXT_NORMAL);
                            }
                            g.drawString(ident, x + marginLeft - offsetX, y, Graphics.LEFT | Graphics.TOP);
                            x += textFont.stringWidth(ident);
                        }

                        if (!bWaitingForQuote && c != '\'' && c != '"') {
                            g.setColor(COLOR_TEXT_NORMAL);
                        }
                        else {
                            g.setColor(COLOR_TEXT_QUOTED);
                        }
                        g.drawChar(c, x + marginLeft - offsetX, y, Graphics.LEFT | Graphics.TOP);

                        x += textFont.charWidth(c);
                        k = j + 1;
                    }
                    // The run that reaches the end of the line has no following separator, so it
                    // is drawn here.
                    if (j == cur.length() - 1) {
                        if (k <= j) {
                            String ident = cur.substring(k, j + 1);
                            if (bWaitingForQuote) {
                                g.setColor(COLOR_TEXT_QUOTED);
                            }
                            else if (isKeyword(ident)) {
                                g.setColor(COLOR_TEXT_KEYWORD);
                            }
                            else {
                                g.setColor(COLOR_TEXT_NORMAL);
                            }
                            g.drawString(ident, x + marginLeft - offsetX, y, Graphics.LEFT | Graphics.TOP);
                            x += textFont.stringWidth(ident);
                        }
                    }
                    // Each ' or " toggles the quoted state, so quotes are not matched by kind.
                    if (c == '\'' || c == '"') {
                        bWaitingForQuote = !bWaitingForQuote;
                    }
                }
                // Plain painting without syntax colouring
            }
            else {
                g.setColor(COLOR_TEXT_NORMAL);
                g.drawString(cur, marginLeft - offsetX, y, Graphics.LEFT | Graphics.TOP);
            }
        }

        g.setClip(0, 0, width, height);
        invalidateRegion(0, startY, bodyWidth, endY - startY);
    }

    /**
     * Moves the body's pixels from line beginLine by shift rows. A positive shift copies them down
     * and blanks the gap for the caller to fill. A negative shift copies them up and repaints the
     * rows exposed at the bottom.
     */
    public void shiftAndRepaint(int shift, int beginLine) {
        Graphics g = getGraphics();
        int width = getWidth();
        int height = getHeight();
        g.setFont(textFont);

        int startY = beginLine * lineHeight - offsetY + marginTop + toolbarHeight;

        if (startY >= toolbarHeight + bodyHeight) {
            return;
        }
        if (startY < toolbarHeight) {
            startY = toolbarHeight;
        }

        g.setClip(0, toolbarHeight, bodyWidth, bodyHeight);
        if (shift > 0) {
            g.copyArea(0, startY, bodyWidth, toolbarHeight + bodyHeight - startY,
                    0, startY + shift * lineHeight, Graphics.LEFT | Graphics.TOP
            );

            g.setColor(COLOR_BODY_BACKGROUND);
            g.fillRect(0, startY, bodyWidth, shift * lineHeight);
        }
        else if (shift != 0) {
            int y = beginLine * lineHeight - offsetY + marginTop + toolbarHeight;
            int endLine = beginLine + (bodyHeight / lineHeight);

            g.copyArea(0, startY, bodyWidth, toolbarHeight + bodyHeight - startY,
                    0, startY + shift * lineHeight, Graphics.LEFT | Graphics.TOP
            );

            for (int i = beginLine; i <= endLine; i++) {
                if (i >= vLines.size() || i < 0) {
                    g.setColor(COLOR_BODY_BACKGROUND);
                    g.fillRect(0, y, bodyWidth, lineHeight);
                } else {
                    // Only rows whose pixels were not supplied by the copy are painted.
                    if (y + lineHeight >= toolbarHeight + bodyHeight + shift * lineHeight) {
                        paintLines(i, i);
                    }
                }
                y += lineHeight;
            }
        }

        g.setClip(0, 0, width, height);
        invalidateRegion(0, startY, bodyWidth, toolbarHeight + bodyHeight);
    }

    /**
     * Fills the keyboard strip's background and border; no keys are drawn.
     */
    public void paintKeyboard() {
        Graphics g = getGraphics();
        int width = getWidth();
        int height = getHeight();

        int cy = toolbarHeight + bodyHeight;
        g.setColor(COLOR_KEYBOARD_BACKGROUND);
        g.fillRect(0, cy, width, keyboardHeight);
        g.setColor(COLOR_KEYBOARD_BORDER);
        g.drawLine(0, cy, width, cy);

        invalidateRegion(0, cy, width, keyboardHeight);
    }

    /**
     * Invalidates the old tip, then places a new one under the cursor line when a key is pending.
     * Width is 3, plus one gap between characters, plus their widths: 4 characters of 6 pixels
     * give 3 + 3 + 24 = 30. Near the right edge it shifts left; near the bottom it moves two lines
     * up, above the cursor line.
     */
    public void repaintTypingTip() {
        int width = getWidth();

        drawTypingTip = false;
        repaint(typingTipX, typingTipY, typingTipW + 1, typingTipH + 2);

        if (curInputKey != -1) {
            drawTypingTip = true;
            typingTipY = curLine * lineHeight + lineHeight + marginTop + toolbarHeight - offsetY;

            String line = (String) vLines.elementAt(curLine);
            typingTipX = marginLeft - 1 + textFont.substringWidth(line, 0, curChar) - offsetX;
            typingTipH = lineHeight + 2;
            int[] seq = KeyboardUtil.LAYOUTS[curLayout + (isCapital ? 1 : 0)][curInputKey];
            typingTipW = 3 + (seq.length - 1);
            for (int i = 0; i < seq.length; i++) {
                typingTipW += textFont.charWidth((char) seq[i]);
            }

            if (typingTipX + typingTipW >= width) {
                typingTipX = width - typingTipW - 1;
            }
            if (typingTipY + typingTipH >= toolbarHeight + bodyHeight) {
                typingTipY -= 2 * lineHeight;
            }

            repaint(typingTipX, typingTipY, typingTipW + 1, typingTipH + 2);
        }

    }

    /**
     * Invalidates the old cursor spot and computes the new one. The blink state is kept only while
     * the cursor row is on screen, so paint draws no cursor for a row scrolled away.
     */
    public void repaintCursor() {
        boolean b = drawCursor;
        drawCursor = false;
        repaint(cursorX, cursorY, 10, lineHeight + 1);
        cursorY = toolbarHeight + curLine * lineHeight - offsetY + marginTop;
        if (cursorY > -lineHeight && cursorY < toolbarHeight + bodyHeight) {
            drawCursor = b;
            if (drawCursor) {
                String line = (String) vLines.elementAt(curLine);
                cursorX = marginLeft - 1 + textFont.substringWidth(line, 0, curChar) - offsetX;
                // Repaint the cursor at its new position
                repaint(cursorX, cursorY, 10, lineHeight + 1);
            }
        }
    }

    /**
     * Image.getGraphics returns a new Graphics each call, so clip, colour and font set in one
     * method do not carry over to the next.
     */
    private Graphics getGraphics() {
        return offscreen.getGraphics();
    }


    /**
     * Adds the rectangle to the region repainted by the next fetchRepaint call
     *
     * @param x Rectangle x-coordinate
     * @param y Rectangle y-coordinate
     * @param w Rectangle width
     * @param h Rectangle height
     */
    public synchronized void invalidateRegion(int x, int y, int w, int h) {

        int width = getWidth();
        int height = getHeight();

        // Negative coordinates are clamped to 0. The first rectangle is stored as given, later
        // ones are merged as a union: (0,18,240,283) plus (0,300,240,18) gives height 318 - 18 =
        // 300.
        if (x < 0) x = 0;
        if (y < 0) y = 0;

        if (repX == 0 && repY == 0 && repW == 0 && repH == 0) {
            repX = x;
            repY = y;
            repW = w;
            repH = h;
        }
        else {
            int xEnd = x + w;
            int yEnd = y + h;
            // Normalizing...
            if (xEnd > width) xEnd = width;
            if (yEnd > height) yEnd = height;

            if (x < repX) repX = x;
            if (y < repY) repY = y;
            if (repX < 0) repX = 0;
            if (repY < 0) repY = 0;
            if (xEnd > repX + repW) repW = xEnd - repX;
            if (yEnd > repY + repH) repH = yEnd - repY;

        }
    }

    /**
     * Issues one repaint for everything invalidated since the last call and empties the rectangle.
     */
    public synchronized void fetchRepaint() {
        if (repW != 0 && repH != 0) {
            repaint(repX, repY, repW, repH);
            repX = repY = repW = repH = 0;
        }
    }


    /**
     * Holds the same lock as the key handlers and the timer, so it never draws a half-changed
     * pending state. It copies the offscreen image, then draws the cursor, tip, character table
     * and menu over it in that order.
     */
    public synchronized void paint(Graphics g) {

        int cX = g.getClipX();
        int cY = g.getClipY();
        int cW = g.getClipWidth();
        int cH = g.getClipHeight();

        g.drawImage(offscreen, 0, 0, Graphics.LEFT | Graphics.TOP);

        int width = getWidth();
        int height = getHeight();
        // The cursor is clipped to the body so it cannot draw over the bars.
        if (drawCursor) {
            g.setClip(0, toolbarHeight, getWidth(), bodyHeight);
            g.setColor(COLOR_CURSOR);
            g.fillRect(cursorX, cursorY, 1, lineHeight);

            g.setClip(cX, cY, cW, cH);
        }

        if (drawTypingTip) {
            g.setClip(cX, cY, cW, cH);

            g.setColor(COLOR_TYPING_TIP_BORDER);
            g.drawRect(typingTipX, typingTipY, typingTipW, typingTipH);
            g.setColor(COLOR_TYPING_TIP_BACKGROUND);
            g.fillRect(typingTipX + 1, typingTipY + 1, typingTipW - 1, typingTipH - 1);

            g.setFont(textFont);
            // Reads curInputKey as an index, which is why addChar clears it and the tip flag under
            // this same lock.
            int[] seq = KeyboardUtil.LAYOUTS[curLayout + (isCapital ? 1 : 0)][curInputKey];
            int x = typingTipX + 2;
            for (int i = 0; i < seq.length; i++) {
                char c = (char) seq[i];
                if (i == curInputChar) {
                    g.setColor(COLOR_TYPING_TIP_ACTIVE_BACKGROUND);
                    g.fillRect(x, typingTipY + 1, textFont.charWidth(c), typingTipH - 1);
                    g.setColor(COLOR_TYPING_TIP_ACTIVE);
                }
                else {
                    g.setColor(COLOR_TYPING_TIP_INACTIVE);
                }

                g.drawChar(c, x, typingTipY + 1, Graphics.LEFT | Graphics.TOP);
                x += textFont.charWidth(c) + 1;
            }

            g.setClip(cX, cY, cW, cH);
        }

        // Drawing the table
        if (showCharacterTable) {
            // The table is centred on the screen, above the text and the tip.
            int startX = (width - charTableWidth) / 2;
            int startY = (height - charTableHeight) / 2;

            // Table paint
            g.setColor(COLOR_CHARTABLE_BORDER);
            g.drawRect(startX, startY, charTableWidth, charTableHeight);
            g.setColor(COLOR_CHARTABLE_BACKGROUND);
            g.fillRect(startX + 1, startY + 1, charTableWidth - 1, charTableHeight - 1);

            // Vertical lines
            g.setColor(COLOR_CHARTABLE_CELLS);
            for (int i = 0; i <= charTableCountInLine; i++) {
                int curX = startX + 1 + i * charTableCellWidth;
                g.drawLine(curX, startY + 1, curX, startY + charTableHeight - 1);
            }

            // Horizontal lines
            for (int i = 0; i <= charTableNumLines; i++) {
                int curY = startY + 1 + i * charTableCellHeight;
                g.drawLine(startX + 1, curY, startX + charTableWidth - 1, curY);
            }

            // Character set
            g.setFont(charTableFont);
            g.setColor(COLOR_CHARTABLE_CHARS);
            for (int i = 0; i < KeyboardUtil.CHARACTERS.length; i++) {
                int curY = startY + 1 + (i / charTableCountInLine) * charTableCellHeight;
                int curX = startX + 1 + (i % charTableCountInLine) * charTableCellWidth;

                // The focused cell uses the bold font and a rounded box; the normal font and
                // colour are restored after that cell.
                if (i == curCharFocus) {
                    // The highlighted box
                    g.setFont(charTableFontOver);
                    g.setColor(COLOR_CHARTABLE_CHARS_OVER);
                    g.drawRoundRect(curX, curY, charTableCellWidth, charTableCellHeight, 4, 4);
                }

                char c = (char) KeyboardUtil.CHARACTERS[i];
                g.drawChar(c, curX + (charTableCellWidth - g.getFont().charWidth(c)) / 2, curY + 1,
                        Graphics.LEFT | Graphics.TOP);

                if (i == curCharFocus) {
                    g.setFont(charTableFont);
                    g.setColor(COLOR_CHARTABLE_CHARS);
                }
            }
        }

        if (showMenu) {
            // The menu is painted over everything above the soft bar, which stays visible.
            menu.paint(g, width, height - softbarHeight, 0, 0, width, height - softbarHeight);
        }
    }

    /**
     * Words coloured as keywords by paintLines; matching is exact and case-sensitive.
     */
    final static String[] keywords = new String[]{
            "package", "import", "static", "class", "interface", "boolean",
            "break", "byte", "case", "char", "continue", "default", "do", "double",
            "else", "false", "float", "for", "if", "instanceof", "int", "long",
            "new", "null", "return", "short", "switch", "true", "void", "while",
            "public", "private", "protected", "abstract", "final", "extends", "implements",
            "super", "this", "try", "catch", "throws", "throw"
    };

    /**
     * Filled from keywords in the static block; only key presence matters, the values are empty
     * strings.
     */
    final static Hashtable htKeywords = new Hashtable();

    static {
        for (int i = 0; i < keywords.length; i++) {
            htKeywords.put(keywords[i], "");
        }
    }

    /**
     * Hashtable lookup, so "Class" or "CLASS" is not a keyword while "class" is.
     */
    public static boolean isKeyword(String s) {
        if (htKeywords.get(s) != null) {
            return true;
        }
        return false;
    }
}
