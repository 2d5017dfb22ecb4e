/*
 * Stores short effects in one shared Vector: spawn adds an entry with 8 frames, updateAll counts
 * each one down and removes it at 0, and paintBack and paintFront draw the two kinds as filled
 * circles that grow as they age. The Vector is created on the first spawn, so the other methods
 * check for null.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Short-lived effects at world positions: kind 0 a hit spark, drawn in front of the actors; kind
 * 1 a death mark, drawn behind them. Each entry is int[] {x, y, kind, frames left}.
 */
public final class Effects {
    public static final int FRAMES = 8;
    public static Vector instances;

    public static void spawn(int x, int y, int kind) {
        if (instances == null) {
            instances = new Vector();
        }
        instances.addElement(new int[]{x, y, kind, FRAMES});
    }

    public static void clearAll() {
        if (instances != null) {
            instances.removeAllElements();
        }
    }

    public static void updateAll() {
        // Walks backwards so removing an element does not skip the one after it.
        for (int i = instances == null ? -1 : instances.size() - 1; i >= 0; i--) {
            int[] e = (int[]) instances.elementAt(i);
            if (--e[3] <= 0) {
                instances.removeElementAt(i);
            }
        }
    }

    public void paintBack(Graphics g) {
        paint(g, 1, 8421504);
    }

    public void paintFront(Graphics g) {
        paint(g, 0, 16776960);
    }

    private static void paint(Graphics g, int kind, int color) {
        g.setColor(color);
        for (int i = 0; instances != null && i < instances.size(); i++) {
            int[] e = (int[]) instances.elementAt(i);
            if (e[2] == kind) {
                // The radius is 4 plus the frames already shown: 4 when new, 11 with one frame
                // left.
                int r = FRAMES - e[3] + 4;
                g.fillArc(e[0] - Camera.x - r, e[1] - Camera.y - r, r * 2, r * 2, 0, 360);
            }
        }
    }
}
