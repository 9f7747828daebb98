/*
 * A pop-up menu of JaneCommand entries and null separators that its owner draws and feeds keys.
 * Adding an element recomputes the pixel size from the font. UP and DOWN move the focus around the
 * entries, skipping separators, and ask the parent JaneWidget to repaint the rectangle from the
 * last paint. FIRE, or a direct select(), passes the focused command to the listener. paint clamps
 * the menu inside the area it is given and records where it was drawn.
 */
package jane.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class JaneMenu {
    private String name;
    private JaneWidget parent;
    private JaneCommandListener listener;
    private Vector vElements;

    private Image offscreen;
    private int focus; //на каком месте находимся
    private Font font;
    
    /**
     * Outer size in pixels, recomputed by updateSize on every add.
     */
    private int width;
    private int height;
    private int elementHeight;

    /**
     * Top-left corner from the last paint, used for the repaint after a focus move.
     */
    private int curX;
    private int curY;

    private static int COLOR_BACKGROUND = 0x888888;
    private static int COLOR_BORDER_LIGHT = 0xbbbbbb;
    private static int COLOR_BORDER_DARK = 0x777777;
    private static int COLOR_TEXT = 0xffffff;
    private static int COLOR_LINE = 0xaaaaaa;

    private static int COLOR_FOCUS = 0x444444;

    /**
     * Inner padding in pixels: left and right, above the first entry, and below the last.
     */
    private static int marginLeft = 6;
    private static int marginTop = 3;
    private static int marginBottom = 1;

    public JaneMenu(String name, JaneWidget parent) {
        this.parent = parent;
        this.name = name;
        this.vElements = new Vector();
        this.focus = 0;
        this.offscreen = null;
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    public void setCommandListener(JaneCommandListener listener) {
        this.listener = listener;
    }

    public void addElement(JaneCommand element) {
        vElements.addElement(element);
        updateSize();
    }

    public void addElement(JaneMenu menu) {
        if (menu == null) {
            throw new IllegalArgumentException("menu is null");
        }
        vElements.addElement(menu);
        updateSize();
    }

    /**
     * For example, with a 16-pixel font, elementHeight is 17, and two commands around one
     * separator give h = 4 + 17 + 3 + 17 = 41, while w = 12 plus the widest text.
     */
    private void updateSize() {
        int w = marginLeft * 2;
        int h = marginTop + marginBottom;
        elementHeight = font.getHeight() + 1;
        for (Enumeration en = vElements.elements(); en.hasMoreElements(); ) {
            Object element = en.nextElement();
                    if (element == null) {
                        h += 3;
                    } else if (element instanceof JaneCommand) {
                        h += elementHeight;
                        w = Math.max(w, marginLeft * 2 + font.stringWidth(((JaneCommand)element).text));
                    }
        }
        width = w;
        height = h;
    }

    /**
     * A menu containing only separators would loop forever here. An empty menu ignores keys.
     */
    public void keyPressed(int keycode) {
        if (vElements.isEmpty()) return;
        // Goes through KeyboardUtil's own canvas, so KeyboardUtil.initialize must have run before
        // any key reaches a menu.
        keycode = KeyboardUtil.getGameAction(keycode);
        if (keycode == Canvas.UP) {
            // Steps backwards and wraps from the first element to the last, repeating until it
            // lands on an element that is not a separator.
            do {
                focus--;
                if (focus < 0) {
                    focus = vElements.size() - 1;
                }
            } while (vElements.elementAt(focus) == null);
            // Uses the position from the last paint, so the menu must have been painted at least
            // once.
            parent.repaint(curX, curY, width, height);
        } else if (keycode == Canvas.DOWN) {
            do {
                focus++;
                if (focus >= vElements.size()) {
                    focus = 0;
                }
            } while (vElements.elementAt(focus) == null);
            parent.repaint(curX, curY, width, height);
        } else if (keycode == Canvas.FIRE) {
            select();
        }
    }

    /**
     * Does nothing when the focus is on a separator, which can happen at index 0, or on a
     * non-command element.
     */
    public void select() {
        if (vElements.isEmpty()) return;
        Object element = vElements.elementAt(focus);
        if (element instanceof JaneCommand && listener != null) {
            listener.commandAction((JaneCommand)element, this);
        }
    }
    
    /**
     * Puts the focus back on the first element, even if that element is a separator.
     */
    public void reset() {
        focus = 0;
    }
    
    /**
     * x and y are where the menu should appear, and dx, dy, dw, dh bound the area it must fit in.
     * For example, with dx 0, dw 100 and width 60, x = 50 fails 50 + 61 <= 100, so x moves to 39.
     */
    public void paint(Graphics g, int x, int y, int dx, int dy, int dw, int dh) {
        if (x < dx) x = dx;
        if (y < dy) y = dy;
        if (x + width + 1 > dx + dw) x = dx + dw - width - 1;
        if (y + height > dy + dh) y = dy + dh - height;
        curX = x;
        curY = y;

        // The clip is one pixel wider than the menu so that the right border, drawn at x + width,
        // is kept.
        g.setClip(x, y, width + 1, height);
        g.setColor(COLOR_BORDER_DARK);
        g.drawLine(x, y, x, y + height);
        g.drawLine(x, y + height, x + width, y + height);

        g.setColor(COLOR_BORDER_LIGHT);
        g.drawLine(x, y, x + width, y);
        g.drawLine(x + width, y, x + width, y + height);

        g.setColor(COLOR_BACKGROUND);
        g.fillRect(x + 1, y + 1, width - 1, height - 1);

        int cx = x + marginLeft;
        int cy = y + marginTop;

        int i = 0;
        g.setFont(font);
        for (Enumeration en = vElements.elements(); en.hasMoreElements(); ) {
            // i counts every element, separators included, so the highlight lines up with the
            // focus index.
            if (i++ == focus) {
                g.setColor(COLOR_FOCUS);
                g.fillRect(x + 1, cy, width - 1, elementHeight);
            }
            Object element = en.nextElement();
                    if (element == null) {
                        g.setColor(COLOR_LINE);
                        g.drawLine(x + 2, cy + 1, x + width - 2, cy + 1);
                        cy += 3; // дополнительный сдвиг вниз для отрисовки следующих пунктов меню
                    } else if (element instanceof JaneCommand) {
                        g.setColor(COLOR_TEXT);
                        g.drawString(((JaneCommand)element).getText(), cx, cy, Graphics.LEFT | Graphics.TOP);
                        cy += elementHeight; // дополнительный сдвиг вниз для отрисовки следующих пунктов меню
                    }
        }
    }
    
}
