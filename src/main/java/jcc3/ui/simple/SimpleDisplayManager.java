/*
 * Holds, in static fields, the MIDlet given to initialize and the Display obtained for it;
 * initialize must run before either is read.
 */
package jcc3.ui.simple;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SimpleDisplayManager {
    
    static SimpleDisplayManager singleton;
    static MIDlet midlet;
    static Display display;
    
    public static void initialize(MIDlet midlet) {
        SimpleDisplayManager.midlet = midlet;
        SimpleDisplayManager.display = Display.getDisplay(midlet);
    }
    
    
}
