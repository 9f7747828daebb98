package jcc3.ui.simple;

import jane.Environment;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Wraps a TextBox with fixed OK and Cancel commands and lets a caller block until one of them is
 * chosen.
 */
public class SimpleTextBox implements CommandListener {

    /**
     * Denotes that any input is allowed. 
     */
    public static final int     ANY                     = 0;
    /**
     * Denotes that an e-mail address is expected. 
     */
    public static final int     EMAILADDR               = 1;
    /**
     * Denotes that an integer number is expected. 
     */
    public static final int     NUMERIC                 = 2;
    /**
     * Denotes that a URL is expected. 
     */
    public static final int     URL                     = 4;
    /**
     * Denotes that a decimal number is expected. 
     */
    public static final int     DECIMAL                 = 5;
    
    /**
     * This flag specifies that the text cannot be edited by the user.
     */
    public static final int UNEDITABLE = 0x00020000;

    /**
     * This flag specifies that the input is sensitive and should not be shown
     * on the devices screen, if this is possible.
     */
    public static final int PASSWORD = 0x00010000;
    
    /**
     * This flag specifies that the T9 text input method should not be 
     * applied, if available. 
     */
    public static final int NON_PREDICTIVE = 0x00080000;

    /**
     * This flag indicates that the user's input should be treated as the
     * first word in a sentence or question.  In some languages, differently
     * cased forms of a letter are used for the first letter of the first word
     * in a sentence or question.  Setting this constraint bit implies that
     * the INITIAL_CAPS_WORD constraint bit is also set.
     */
    public static final int INITIAL_CAPS_SENTENCE = 0x00200000;
    
    /**
     * This flag indicates that the user's input should be treated as
     * starting a word.  In some languages, differently
     * cased forms of a letter are used for the first letter of each word.
     */
    public static final int INITIAL_CAPS_WORD = 0x00100000;
    
    TextBox textbox;
    volatile String sResult;
    volatile boolean done;

    Command CMD_OK      = new Command("OK",     Command.OK,     0);
    Command CMD_CANCEL  = new Command("Cancel", Command.CANCEL, 0);
    
    /**
     * The constraints are passed to TextBox unchanged, so a mode such as NUMERIC may be combined
     * with flags such as PASSWORD using bitwise OR, for example NUMERIC | PASSWORD = 0x00010002.
     */
    public SimpleTextBox(String title, String text, int size, int constraints) {
        textbox = new TextBox(title, text, size, constraints);
        textbox.addCommand(CMD_OK);
        textbox.addCommand(CMD_CANCEL);
        textbox.setCommandListener(this);
        sResult = null;
        done = false;
    }
    
    public void show() {
        Environment.display.setCurrent(textbox);
    }
    
    /**
     * Blocks with 60 ms polling until OK or Cancel is chosen; it returns the text on OK and null
     * on Cancel, and must not run on the event thread.
     */
    public String waitForInput() {
        done = false;
        sResult = null;
        
        while (!done) {
            try {
                Thread.sleep(60);
            } catch(InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        return sResult;
    }
    
    /**
     * Any command other than CMD_OK counts as cancel, so sResult stays null.
     */
    public void commandAction(Command cmd, Displayable what) {
        if (cmd == CMD_OK) {
            // The text is read before done is set, so the waiting thread never returns before the
            // result is stored.
            sResult = textbox.getString();
            done = true;
        } else { // it is cancel
            done = true;
        }
    }
}
