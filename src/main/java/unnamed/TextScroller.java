package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text that scrolls inside a box.
 */
public final class TextScroller {
    public static int drawScrolling(Graphics g, String text, int scrollY, int x, int y, int w, int h, int anchor) {
        return 0;
    }
}
