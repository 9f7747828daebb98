/*
 * A full-screen Canvas that shows text written through getPrintStream() as a scrollable log of the
 * 40 most recent lines. LogImpl turns each byte into a char and appends it to history[0], the line
 * being written. A newline, or a char that would overflow the screen width, shifts every line one
 * slot older and drops the oldest. paint draws history[0] at the bottom and older lines above it,
 * moved down by offset, which the UP and DOWN keys change. show() and the Back command switch to
 * and from the previous screen.
 */
package jane.ui;

import jane.Environment;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class JaneLog extends Canvas implements CommandListener {
    LogImpl log;
    Displayable prev;
    Command CMD_BACK = new Command("Back", Command.BACK, 1);
    /**
     * Index 0 is the line being written; higher indexes hold older lines, up to 39.
     */
    String[] history;

    Font font;
    int offset; //размер скроллинга

    public JaneLog() {
        log = new LogImpl(this);
        history = new String[40];
        for (int i = 0; i < history.length; i++) {
            history[i] = "";
        }
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        offset = 0;
        addCommand(CMD_BACK);
        setCommandListener(this);
    }

    public void show() {
        prev = Environment.display.getCurrent();
        Environment.display.setCurrent(this);
    }

    public void clear() {
        offset = 0;
        for (int i = 0; i < history.length; i++) {
            history[i] = "";
        }
    }

    /**
     * Moves every line one slot older and discards history[39], so a new empty line starts at
     * index 0.
     */
    public void shift() {
        for (int i = history.length - 1; i > 0; i--) {
            history[i] = history[i - 1];
        }
        history[0] = "";
    }

    static class LogImpl extends OutputStream {
        private final JaneLog owner;

        LogImpl(JaneLog log) {
            this.owner = log;
        }

        /**
         * Each byte becomes one char, so only single-byte text shows as written. Byte 10 starts a
         * new line and adds nothing; any other char that would make the line wider than the screen
         * minus 2 pixels first moves to a fresh line.
         */
        public synchronized void write(int b) throws IOException {
            if (b == 10) {
                owner.shift();
                return;
            } else {
                if (owner.font.stringWidth(owner.history[0] + ((char) b)) > owner.getWidth() - 2) {
                    owner.shift();
                }
            }
            owner.history[0] += (char) b;
            owner.repaint();
        }

        /**
         * The batch write goes through the single-byte write, so wrapping and newlines work the
         * same either way.
         */
        public synchronized void write(byte[] b, int off, int len) throws IOException {
            for (int i = off; i < off + len; i++) {
                write(b[i]);
            }
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == CMD_BACK) {
            Environment.display.setCurrent(prev);
        }
    }

    /**
     * Each call wraps the same LogImpl, so every stream returned writes into the one shared
     * history.
     */
    public PrintStream getPrintStream() {
        return new PrintStream(log);
    }

    public void showNotify() {
        repaint();
    }

    public void keyPressed(int keycode) {
        int key = getGameAction(keycode);
        if (key == UP) {
            offset++;
            // Caps scrolling where the oldest kept line reaches the top of the screen.
            if (offset > history.length - getHeight() / font.getHeight()) {
                offset = Math.max(0, history.length - getHeight() / font.getHeight());
            }
            repaint();
        } else if (key == DOWN) {
            offset--;
            // DOWN stops at offset 0, where the newest line sits on the bottom row.
            if (offset <= 0) {
                offset = 0;
            }
            repaint();
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.setFont(this.font);
        String[] history = this.history;
        g.setColor(0xffffff);
        // The line being written fills the bottom row; each step of offset moves the text down
        // one line, showing older lines.
        int y = getHeight() - font.getHeight() + offset * font.getHeight();
        for (int i = 0; i < history.length && i >= 0; i++) {
                g.drawString(history[i], 1, y, Graphics.TOP | Graphics.LEFT);
                y -= font.getHeight();
        }
    }
}
