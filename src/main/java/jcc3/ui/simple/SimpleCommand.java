package jcc3.ui.simple;

import javax.microedition.lcdui.Command;

/**
 * SimpleCommand is an encapsulation for a MIDP Command object.
 * <p>
 * SimpleForm objects can wait for commands that are added onto them.
 */
public class SimpleCommand {
    Command command;
  
    /**
     * Every SimpleCommand is a SCREEN-type command; only the label and the priority among commands
     * can vary.
     */
    public SimpleCommand(String label, int priority) {
        command = new Command(label, Command.SCREEN, priority);
    }
}
