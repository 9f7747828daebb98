/*
 * Lets a menu ask its host to redraw one rectangle of the screen.
 */
package jane.ui;

public interface JaneWidget {
    public void repaint(int x, int y, int width, int height);
}
