/*
 * Wraps an LCDUI Form and tracks its added commands in a Vector, so a caller thread can block in
 * waitForCommand until the form's listener callback reports which tracked command was chosen. show
 * puts the form on Environment.display, and append and clear edit its content. The done flag and
 * selectedCommand are volatile because the UI callback thread writes them while the waiting thread
 * polls them.
 */
package jcc3.ui.simple;

import jane.Environment;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * SimpleForm is the only most simple form that shows a scrollable set of lines
 * and can wait for a command.
 */
public class SimpleForm implements CommandListener {
    
    Vector vCommands;
    Form form;

    
    volatile boolean done;
    volatile SimpleCommand selectedCommand;

    public SimpleForm(String title) {
        form = new Form(title);
        form.setCommandListener(this);
        vCommands = new Vector();
    }

    public void addCommand(SimpleCommand simpleC) {
        form.addCommand(simpleC.command);
        vCommands.addElement(simpleC);
    }

    public void removeCommand(SimpleCommand simpleC) {
        form.removeCommand(simpleC.command);
        vCommands.removeElement(simpleC);
    }
    
    public void show() {
        Environment.display.setCurrent(form);
    }
        
    public void clear() {
        form.deleteAll();
    }
    
    /**
     * Removes each tracked command from the form before emptying the Vector; commands added to the
     * form by other means stay on it.
     */
    public void clearCommands() {
        Enumeration en = vCommands.elements();
        while (en.hasMoreElements()) {
            form.removeCommand(((SimpleCommand)en.nextElement()).command);
        }
        vCommands.removeAllElements();
    }
    
    /**
     * Polls every 60 ms until commandAction sets done, and keeps waiting after an interrupt. Both
     * fields are reset first, so an earlier selection is never returned.
     */
    public SimpleCommand waitForCommand() {
        done = false;
        selectedCommand = null;
        
        while (!done) {
            try {
                Thread.sleep(60);
            } catch(InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        return selectedCommand;
    }
    
    public void append(String toShow) {
        form.append(toShow);
    }

    /**
     * Matches the fired Command by reference against the tracked wrappers. Done is set even when
     * nothing matches, so the waiting caller then gets null.
     */
    public void commandAction(Command cmd, Displayable what) {
        // Go through all commands that may have been attached to this form
        // and see if one of them actually was selected.
        Enumeration en = vCommands.elements();
        while (en.hasMoreElements()) {
            SimpleCommand simpleC = (SimpleCommand)en.nextElement();
            if (simpleC.command == cmd) {
                selectedCommand = simpleC;
                break;
            }
        }
        done = true;
    }
}
