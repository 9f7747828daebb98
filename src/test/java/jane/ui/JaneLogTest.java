/*
 * Checks three things about the log canvas: it draws the unfinished line at the bottom, UP keys
 * scroll back until the oldest kept line reaches the top, and after clear it draws new output
 * again.
 */
package jane.ui;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class JaneLogTest {
    /** Paints the log and tells whether any pixel of the rows [y0, y1) is lit. */
    static boolean lit(JaneLog log, int y0, int y1) {
        Image img = Image.createImage(log.getWidth(), log.getHeight());
        log.paint(img.getGraphics());
        int[] row = new int[log.getWidth()];
        for (int y = y0; y < y1; y++) {
            img.getRGB(row, 0, row.length, 0, y, row.length, 1);
            // The mask drops alpha, so only a non-black colour counts as lit; this relies on the
            // log painting a black background.
            for (int p : row) if ((p & 0xFFFFFF) != 0) return true;
        }
        return false;
    }

    @Test
    public void showsTheLineBeingWrittenAndScrollsThroughTheHistory() throws Exception {
        jane.EditorTest.startEditor();
        JaneLog log = new JaneLog();
        int h = log.getHeight(), fh = log.font.getHeight();
        log.getPrintStream().print("WWWW");
        assertTrue("line being written is on the screen", lit(log, h - fh, h - 1));
        for (int i = 0; i < 60; i++) log.keyPressed(log.getKeyCode(Canvas.UP));
        // The offset is expected to stop at the history rows minus the rows that fit: with h 320
        // and fh 16 that is history.length - 20.
        assertEquals("the oldest kept line reaches the top", log.history.length - h / fh, log.offset);
        log.clear();
        log.getPrintStream().print("WWWW");
        assertTrue("a cleared log shows the next build's output", lit(log, h - fh, h - 1));
    }
}
