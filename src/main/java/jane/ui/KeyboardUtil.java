/*
 * Keeps device-specific key codes for the soft keys and a separate fire key in static fields, and
 * maps key codes to game actions. initialize runs only once. It first guesses the soft keys by
 * probing for vendor classes and then by key names, disables Back, Clear and Backspace codes that
 * the canvas maps to navigation or fire, and finally lets application properties override the
 * result. It also makes a private blank Canvas that getGameAction uses, so that method needs
 * initialize first.
 */
package jane.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class KeyboardUtil {
    /**
     * These are filled in by initialize; a code set to -50000 is disabled because no key matches
     * it.
     */
    public static int softLeft;
    public static int softRight;
    public static int softClear;
    public static int softBack;
    public static int softBackspace;
    // Key code of a fire key that reports no FIRE game action; -50000 matches no key.
    public static int actionFire = -50000;

    private static boolean initialized = false;

    private static Canvas canvas;

    public static void initialize(MIDlet m, Canvas c) {
        // Later calls are ignored, even when they pass a different canvas.
        if (initialized) return;
        initialized = true;
        setSoftKeyCodes(m, c);
        // A blank canvas kept only for its key-to-game-action mapping.
        canvas = new Canvas() {
            public void paint(Graphics g) {
            }
        };
    }

    /**
     * Two multi-tap tables, lowercase and then uppercase; in each, row n lists the characters
     * cycled by digit key n and ends with or contains that digit.
     */
    public static int[][][] LAYOUTS = {
            {
                    {32, '0', '\"', 39, '?', 10},
                    {59, ',', '.', '=', '1', '(', ')', '{', '}', '[', ']', '+', '-', '*', '/', '%', '@', '$', '^', '|', '&'},
                    {'a', 'b', 'c', '2'},
                    {'d', 'e', 'f', '3'},
                    {'g', 'h', 'i', '4'},
                    {'j', 'k', 'l', '5'},
                    {'m', 'n', 'o', '6'},
                    {'p', 'q', 'r', 's', '7'},
                    {'t', 'u', 'v', '8'},
                    {'w', 'x', 'y', 'z', '9'},
            },
            {
                    {32, '0', '\"', 39, 10},
                    {'.', '1', ';', '(', ')', '{', '}'},
                    {'A', 'B', 'C', '2'},
                    {'D', 'E', 'F', '3'},
                    {'G', 'H', 'I', '4'},
                    {'J', 'K', 'L', '5'},
                    {'M', 'N', 'O', '6'},
                    {'P', 'Q', 'R', 'S', '7'},
                    {'T', 'U', 'V', '8'},
                    {'W', 'X', 'Y', 'Z', '9'},
            }
    };

    public static int[] CHARACTERS = { // specials
            '(', ')', '[', ']', '-', '+', '*', '/', '_', '=', '.', ';', ',', '{', '}', '\\', '<', '>', '%', '!', ';', '\'', '\"', '&', '|', '^', '@', '#', '$', '~', '`', '?', ':'

    };

    /**
     * Set the 'soft' key codes for this device.
     * Codes given in the JAD descriptor override the detected ones.
     */
    private static void setSoftKeyCodes(MIDlet m, Canvas c) {
        setKnownSoftKeyCodes(c); // до цієї пори у нас є більш менш якісь данні
        try {
            //Back is special, it doesn't always match one of the other 4
            int gameCode = c.getGameAction(softBack);
            // A Back code that maps to a navigation or fire action would clash with those keys, so
            // it is disabled.
            if (gameCode == Canvas.UP || gameCode == Canvas.DOWN || gameCode == Canvas.LEFT || gameCode == Canvas.RIGHT || gameCode == Canvas.FIRE) {
                softBack = -50000;
            }
        } catch (Exception e) {
            //Ignore
        }
        try {
            //Clear is special, it doesn't always match one of the other 4
            //need to ensure it does not, if so then it is bogus data.
            int gameCode = c.getGameAction(softClear);
            if (gameCode == Canvas.UP || gameCode == Canvas.DOWN || gameCode == Canvas.LEFT || gameCode == Canvas.RIGHT || gameCode == Canvas.FIRE) {
                softClear = -50000;
            }
            // This check shares the Clear try block, so if looking up the Clear code throws,
            // Backspace is never checked.
            gameCode = c.getGameAction(softBackspace);
            if (gameCode == Canvas.UP || gameCode == Canvas.DOWN || gameCode == Canvas.LEFT || gameCode == Canvas.RIGHT || gameCode == Canvas.FIRE) {
                softBackspace = -50000;
            }
        } catch (Exception e) {
            //Ignore
        }

        // A non-empty property replaces the detected code; a non-numeric value throws
        // NumberFormatException out of initialize.
        String tmpSoftKey = m.getAppProperty("SoftKey-Right");
        if (tmpSoftKey != null && !"".equals(tmpSoftKey)) {
            softRight = Integer.valueOf(tmpSoftKey).intValue();
        }
        tmpSoftKey = m.getAppProperty("SoftKey-Left");
        if (tmpSoftKey != null && !"".equals(tmpSoftKey)) {
            softLeft = Integer.valueOf(tmpSoftKey).intValue();
        }
        tmpSoftKey = m.getAppProperty("SoftKey-Back");
        if (tmpSoftKey != null && !"".equals(tmpSoftKey)) {
            softBack = Integer.valueOf(tmpSoftKey).intValue();
        }
        tmpSoftKey = m.getAppProperty("SoftKey-Clear");
        if (tmpSoftKey != null && !"".equals(tmpSoftKey)) {
            softClear = Integer.valueOf(tmpSoftKey).intValue();
        }
        tmpSoftKey = m.getAppProperty("SoftKey-Backspace");
        if (tmpSoftKey != null && !"".equals(tmpSoftKey)) {
            softBackspace = Integer.valueOf(tmpSoftKey).intValue();
        }
    }

    /**
     * Attempt to set the 'soft' key codes from known device classes,
     * falling back to guessing them from the key names.
     */
    private static void setKnownSoftKeyCodes(Canvas c) {
        // The Clear and Backspace codes start at -8 and are kept unless a probe below changes
        // them.
        softClear = -8;
        softBackspace = -8;
        try {
            // Each probe loads a class found only on one device family; when the class loads, that
            // family's codes are set and the method returns.
            Class.forName("com.siemens.mp.game.Light");
            softLeft = -1;
            softRight = -4;
            softClear = -12;
            softBackspace = -12;
            return;
        } catch (ClassNotFoundException e) {
        }

        try {
            Class.forName("com.motorola.phonebook.PhoneBookRecord");
            softLeft = -21;
            softRight = -22;
            return;
        } catch (ClassNotFoundException e) {
        }

        try {
            Class.forName("com.nokia.mid.ui.FullCanvas");
            softLeft = -6;
            softRight = -7;
            softClear = -8;
            softBackspace = -8;
            String platform = System.getProperty("microedition.platform");
            if (platform != null && platform.toUpperCase().indexOf("NOKIA") >= 0) {
                softBackspace = -8;
            }

            return;
        } catch (Throwable t) {
            // Nokia phone detection failed -- can happen.
        }


        try {
            Class.forName("net.rim.device.api.system.Application");
            softLeft = 113;
            softRight = 112;
            softClear = 8;
            softBackspace = 8;
            return;
        } catch (ClassNotFoundException e) {
        }

        try {
            Class.forName("com.mot.iden.util.Base64");
            softClear = -5000;
            softBackspace = -5000;
            softLeft = -20;
            softRight = -21;
            actionFire = -23;
            return;
        } catch (Throwable t) {
        }

        try {
            // When found, this probe sets only Clear and Backspace and does not return, so the
            // soft keys are still guessed by name below.
            Class.forName("mmpp.media.MediaPlayer");
            softClear = -204;
            softBackspace = -204;

        } catch (ClassNotFoundException e) {
        }

        try {
            // Looking up the name of a code the device lacks may throw; the catch then moves on to
            // the full scan.
            if (c.getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
                softLeft = -6;
                softRight = -7;
                return;
            }
            if (c.getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
                softLeft = 21;
                softRight = 22;
                return;
            }
        } catch (Exception e) {
        }

        // scan key codes for names like "SOFT1" / "SOFT2"
        boolean leftInit = false;
        boolean rightInit = false;
        // Scans codes from -127 to 126 for names containing "SOFT". A name with '1' sets the left
        // key and one with '2' sets the right, and a later match replaces an earlier one until
        // both are found. If neither is found, the soft keys keep their earlier values.
        for (int i = -127; i < 127; i++) {
            if (leftInit && rightInit) {
                break;
            }
            try {
                if (c.getKeyName(i).toUpperCase().indexOf("SOFT") >= 0) {
                    if (c.getKeyName(i).indexOf("1") >= 0) {
                        softLeft = i;
                        leftInit = true;
                    }
                    if (c.getKeyName(i).indexOf("2") >= 0) {
                        softRight = i;
                        rightInit = true;
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Uses the canvas made by initialize, so calling this before initialize fails.
     */
    public static int getGameAction(int keyCode) {
        return canvas.getGameAction(keyCode);
    }
}
