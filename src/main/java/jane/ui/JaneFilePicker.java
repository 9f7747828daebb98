/*
 * Lets the user browse folders through FSConnection in a List, create folders, and choose an
 * existing file to open or type a new file name to save. pick() remembers the current screen,
 * shows the list and starts a listing. Every command, including the internal refresh, is handled
 * in commandAction on a new thread that reads and changes the shared curPath, list, tfInput and
 * mkdir fields. A pick, a cancel or a save sends PICK_COMMAND to the listener, which reads the
 * outcome with getPath().
 */
package jane.ui;

import jane.Environment;
import jane.io.FSConnection;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class JaneFilePicker implements CommandListener {
    public static final int MODE_SAVEAS = 1;
    public static final int MODE_OPEN = 2;

    /**
     * One shared command is sent for pick, cancel and save alike, so the listener tells them apart
     * by the value of getPath().
     */
    public static final JaneCommand PICK_COMMAND = new JaneCommand("Pick");

    /**
     * Holds the folder being shown, then the full path of the chosen or created file, or null
     * after Cancel.
     */
    String curPath;
    int mode;

    JaneCommandListener commandListener;

    /**
     * The screen that was current when pick() ran; Cancel and a successful save show it again.
     */
    Displayable prev;
    List list;
    Command CMD_OK = new Command("OK", Command.OK, 1);
    Command CMD_OPEN = new Command("Open", Command.ITEM, 1);
    Command CMD_SAVE = new Command("Save", Command.ITEM, 1);
    Command CMD_MKDIR = new Command("Create folder", Command.ITEM, 1);
    Command CMD_CANCEL = new Command("Cancel", Command.CANCEL, 1);
    /**
     * This command is never added to a screen; updateDir() passes it straight to commandAction to
     * rerun the listing.
     */
    Command CMD_UPDATE_DIR = new Command("Update", Command.ITEM, 1);

    /**
     * tfInput is the name entry box currently open, and mkdir tells whether its OK creates a
     * folder (true) or a new file (false).
     */
    TextBox tfInput;
    boolean mkdir;


    public JaneFilePicker(int mode) {
        // Browsing starts at the root path "/".
        this("/", mode);
    }

    public JaneFilePicker(String curPath, int mode) {
        this.curPath = curPath;
        this.mode = mode;

        String title = (mode == MODE_SAVEAS) ? "Save as" : "Open";

        // IMPLICIT, so choosing an item fires List.SELECT_COMMAND, which is handled the same way
        // as Open.
        this.list = new List(title, List.IMPLICIT);
        if (mode == MODE_SAVEAS) {
            list.addCommand(CMD_SAVE);
        } else {
            list.addCommand(CMD_OPEN);
        }
        list.addCommand(CMD_MKDIR);
        list.addCommand(CMD_CANCEL);
        list.setCommandListener(this);
    }

    public void setCommandListener(JaneCommandListener commandListener) {
        this.commandListener = commandListener;
    }

    public void pick() {
        // The current screen is saved before it is replaced, so Cancel and Save can return to it.
        prev = Environment.display.getCurrent();
        Environment.display.setCurrent(list);
        updateDir();
    }

    final void updateDir() {
        // Reuses the command handler, so the listing runs on its own thread and goes through the
        // same error recovery.
        commandAction(CMD_UPDATE_DIR, null);
    }
    
    /**
     * Keeps curPath in lastDir so any failure, including a rejected name, restores the directory
     * that was shown before. A folder whose listing failed is left for its parent.
     */
    public void commandAction(final Command cmd, final Displayable displayable) {
        // File-system calls run on a new thread for each command instead of inside the UI
        // callback.
        new Thread() {
            public void run() {
                String lastDir = curPath;
                try {
                    if (cmd == CMD_UPDATE_DIR) {
                        // The list is emptied before the listing, so if the listing fails the list
                        // stays empty until the parent folder's listing refills it.
                        list.deleteAll();
                        FSConnection fs = FSConnection.open(curPath);
                        String[] files;
                        try {
                            files = fs.listFiles();
                        } finally {
                            // The connection is closed in finally, even when listFiles throws.
                            fs.close();
                        }
                        // The ".." entry is offered only below the root.
                        if (!curPath.equals("/")) {
                            list.append("..", null);
                        }
                        for (int i = 0; i < files.length; i++) {
                            list.append(files[i], null);
                        }
                        // The first entry is selected, which is ".." whenever the folder is not
                        // the root.
                        list.setSelectedIndex(0, true);
                    } else if (displayable == list) {
                        if (cmd == CMD_OPEN || cmd == List.SELECT_COMMAND) {
                            String what = list.getString(list.getSelectedIndex());
                            if (what.equals("..")) {
                                // Drops the last path segment. For example, "/a/b/" has its last
                                // '/' at 4 and the previous one at 2, so substring(0, 3) gives
                                // "/a/".
                                curPath = curPath.substring(0, curPath.lastIndexOf('/', curPath.lastIndexOf('/') - 1) + 1);
                                updateDir();
                            } else {
                                // The entry is opened only to ask whether it is a folder; the
                                // connection is closed right after.
                                FSConnection connection = FSConnection.open(curPath + what);
                                boolean directory;
                                try {
                                    directory = connection.isDirectory();
                                } finally {
                                    connection.close();
                                }
                                if (directory) {
                                    // The entry name is appended as is; later ".." steps and name
                                    // appends expect the result to end with '/'.
                                    curPath += what;
                                    updateDir();
                                } else {
                                    // In save mode, choosing an existing file does nothing; the
                                    // name has to be typed in after Save.
                                    if (mode == MODE_OPEN) {
                                        curPath += what;
                                        if (commandListener != null) {
                                            commandListener.commandAction(PICK_COMMAND, JaneFilePicker.this);
                                        }
                                    }
                                }
                            }
                        } else if (cmd == CMD_CANCEL) {
                            // A null path is how the listener learns that the pick was cancelled.
                            curPath = null;
                            Environment.display.setCurrent(prev);
                            if (commandListener != null) {
                                commandListener.commandAction(PICK_COMMAND, JaneFilePicker.this);
                            }
                        } else if (cmd == CMD_MKDIR) {
                            // A name box of at most 512 characters opens for the new folder; the
                            // OK handling below uses the mkdir flag to tell it apart from the save
                            // box.
                            tfInput = new TextBox("New folder", "", 512, TextField.ANY);
                            tfInput.addCommand(CMD_OK);
                            tfInput.addCommand(CMD_CANCEL);
                            tfInput.setCommandListener(JaneFilePicker.this);
                            mkdir = true;
                            Environment.display.setCurrent(tfInput);
                        } else if (cmd == CMD_SAVE) {
                            tfInput = new TextBox("Save as", "", 512, TextField.ANY);
                            tfInput.addCommand(CMD_OK);
                            tfInput.addCommand(CMD_CANCEL);
                            tfInput.setCommandListener(JaneFilePicker.this);
                            // The save box shares CMD_OK with the folder box, so the flag is what
                            // routes OK to file creation.
                            mkdir = false;
                            Environment.display.setCurrent(tfInput);
                        }
                    } else if (displayable == tfInput) {
                        if (cmd == CMD_CANCEL) {
                            // Leaving the box returns to the list without changing the path.
                            tfInput = null;
                            Environment.display.setCurrent(list);
                        } else if (cmd == CMD_OK) {
                            if (mkdir) {
                                // The flag is cleared before any I/O, so a failure does not leave
                                // the next OK creating a folder.
                                mkdir = false;
                                String what = tfInput.getString();
                                // A name containing '/' is refused; the exception reaches the
                                // catch below, which restores lastDir and shows an alert.
                                if (what.indexOf('/') != -1) throw new Exception("Invalid name");
                                FSConnection connection = FSConnection.open(curPath + what);
                                try {
                                    connection.mkdir();
                                } finally {
                                    connection.close();
                                }
                                // The refresh runs on its own thread, so the list is shown while
                                // it is still being filled.
                                updateDir();
                                Environment.display.setCurrent(list);
                            } else {
                                String what = tfInput.getString();
                                if (what.indexOf('/') != -1) throw new Exception("Invalid name");
                                FSConnection connection = FSConnection.open(curPath + what);
                                try {
                                    // The save stops if any file or folder already has that name,
                                    // and nothing is created.
                                    if (connection.exists() || connection.isDirectory()) {
                                        throw new Exception("File already exists");
                                    }
                                    connection.create();
                                } finally {
                                    connection.close();
                                }
                                // curPath becomes the new file's full path, for example "/docs/"
                                // plus "a.txt" gives "/docs/a.txt".
                                curPath += what;
                                Environment.display.setCurrent(prev);
                                if (commandListener != null) {
                                    commandListener.commandAction(PICK_COMMAND, JaneFilePicker.this);
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    curPath = lastDir;
                    // When a non-root folder cannot be listed, the picker moves up one level and
                    // lists again, so repeated failures climb toward "/"; at the root only the
                    // alert is shown.
                    if (cmd == CMD_UPDATE_DIR && !curPath.equals("/")) {
                        curPath = curPath.substring(0, curPath.lastIndexOf('/', curPath.lastIndexOf('/') - 1) + 1);
                        updateDir();
                    }
                    // The error alert is shown first, and the list comes back when the alert is
                    // dismissed.
                    Environment.display.setCurrent(new Alert("Error", e.toString(), null, AlertType.ERROR), list);
                }
            }
        }.start();

    }

    /**
     * Returns the folder while browsing, the file path after a pick or save, or null after Cancel.
     */
    public String getPath() {
        return curPath;
    }
}
