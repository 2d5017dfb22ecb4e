package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Short-lived hit and death effects, drawn behind and in front of the actors.
 */
public final class Effects {
    public static Vector instances;

    public static void clearAll() {
    }

    public static void updateAll() {
    }

    public void paintBack(Graphics g) {
    }

    public void paintFront(Graphics g) {
    }
}
