package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: getDirectGraphics wraps
 * the MIDP Graphics it is given.
 */
public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics graphics) {
        return new MidpDirectGraphics(graphics);
    }

    private static final class MidpDirectGraphics implements DirectGraphics {
        final Graphics graphics;

        MidpDirectGraphics(Graphics graphics) {
            this.graphics = graphics;
        }
    }
}
