/*
 * Draws wrapped text in a clipped box, moved up or down by a scroll offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text that scrolls inside a box.
 */
public final class TextScroller {
    /**
     * Draws text wrapped to the box's width, its first line scrollY below the box's top and
     * clipped to the box, and returns the text's height.
     */
    public static int drawScrolling(Graphics g, String text, int scrollY, int x, int y, int w, int h, int anchor) {
        // Text is wrapped to the box width w before drawing.
        String[] lines = Util.wrapText(text, ScreenInfo.primaryFont, w);
        g.setFont(ScreenInfo.primaryFont);
        g.setClip(x, y, w, h);
        for (int i = 0; i < lines.length; i++) {
            // A negative scrollY moves the lines up, and the clip hides those above or below the
            // box.
            g.drawString(lines[i], x, y + scrollY + i * ScreenInfo.lineHeight, anchor);
        }
        // The clip is set back to the full screen, not to the caller's clip.
        g.setClip(0, 0, 240, 320);
        // Callers can limit scrolling with this height: five lines give five times lineHeight.
        return lines.length * ScreenInfo.lineHeight;
    }
}
