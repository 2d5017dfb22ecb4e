/*
 * Stateless helpers: image loading that yields null on failure, and text drawing through
 * ActivationScreen.drawOutlinedString. Also word-wrapping by character width, translucent fills
 * built from a one-row RGB image, and integer geometry on inclusive rectangles and whole-degree
 * angles. Text placement assumes the 240 by 320 screen, and drawLines writes to
 * GameCanvas.screenGraphics rather than to a Graphics passed in.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.util.Vector;

/**
 * Images, text layout, translucent fills and the integer geometry the game uses. Rectangles are
 * short[] {x1, y1, x2, y2} with both edges inside; angles are degrees 0..359 with 0 along +x and
 * 90 along +y (down the screen).
 */
public final class Util {

    /**
     * Loads /bin/NAME.png, or returns null when it is missing.
     */
    public static Image loadImage(String name) {
        try {
            // Any failure, whether a missing file or bad image data, ends in null, so callers test
            // for it as drawPanel does.
            return Image.createImage("/bin/" + name + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A message box across the middle of the screen with its two labels at its bottom corners,
     * where the title screen's touch zones (y 173..213) find them.
     */
    public static void drawConfirm(Graphics g, String text, String okText, String cancelText, int color, int outlineColor) {
        // The panel covers rows 120..212. The message is anchored 17 (TOP|HCENTER) at y 150;
        // okText is anchored 36 (BOTTOM|LEFT) at x 5 and cancelText 40 (BOTTOM|RIGHT) at x 235,
        // both ending at y 210.
        fillAlphaRect(g, 0, 120, 240, 93, -1610612736);
        g.setFont(ScreenInfo.primaryFont);
        ActivationScreen.drawOutlinedString(g, text, ScreenInfo.centerX, 150, 17, color, outlineColor);
        ActivationScreen.drawOutlinedString(g, okText, 5, 210, 36, color, outlineColor);
        ActivationScreen.drawOutlinedString(g, cancelText, 235, 210, 40, color, outlineColor);
    }

    /**
     * One line of text at the top left of a w x h box, clipped to the box.
     */
    public static void drawBoxedText(Graphics g, String text, int x, int y, int w, int h, int color, int outlineColor) {
        g.setClip(x, y, w, h);
        ActivationScreen.drawOutlinedString(g, text, x + 4, y, 20, color, outlineColor);
        // The clip goes back to the full screen, not to whatever clip the caller had set.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws lines one below the other on GameCanvas.screenGraphics.
     */
    public static void drawLines(String[] lines, int x, int y, int color, int outlineColor, int anchor) {
        for (int i = 0; i < lines.length; i++) {
            ActivationScreen.drawOutlinedString(GameCanvas.screenGraphics, lines[i], x, y + i * ScreenInfo.lineHeight, anchor, color, outlineColor);
        }
    }

    /**
     * Breaks text into lines no wider than width; '|' forces a break.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        // Wrapping works per character, not per word, so a word can split across lines.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '|') {
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
                continue;
            }
            int w = font.charWidth(ch);
            // A break happens only when the line already holds a character, so a single character
            // wider than width still gets a line of its own. With width 20 and 8 px characters,
            // "abc" gives "ab" and "c".
            if (lineWidth + w > width && line.length() > 0) {
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
            }
            line.append(ch);
            lineWidth += w;
        }
        // Text ending in '|' adds no trailing empty line. Empty text still yields one empty line,
        // so callers always get at least one.
        if (line.length() > 0 || lines.isEmpty()) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Fills a rectangle with an ARGB colour; alpha 0 draws nothing. The rows are drawn as an
     * image, since MicroEmulator's drawRGB writes the pixels without blending them.
     */
    public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
        // Skips fully transparent colours and empty or negative sizes. createRGBImage with
        // processAlpha true keeps the alpha, so drawImage blends it.
        if ((argb >>> 24) == 0 || w <= 0 || h <= 0) {
            return;
        }
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        Image line = Image.createRGBImage(row, w, 1, true);
        // The one-row image is drawn h times, one scanline each, with anchor 20 (TOP|LEFT).
        for (int j = 0; j < h; j++) {
            g.drawImage(line, x, y + j, 20);
        }
    }

    public static boolean contains(short[] rect, int x, int y) {
        // Both bounds are inclusive: {0, 0, 9, 9} contains 9, 9 but not 10, 0.
        return x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
    }

    public static boolean intersects(short[] a, short[] b) {
        // Rectangles that share only an edge column or row still count as intersecting.
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    /**
     * The whole degree closest to the direction of dx, dy.
     */
    public static int angleOf(int dx, int dy) {
        int best = 0;
        double bestDot = -Double.MAX_VALUE;
        // Tries all 360 angles and keeps the one with the largest dot product against the unit
        // vector. The strict > keeps the first of any ties, so dx = dy = 0 returns 0; dx 0, dy 5
        // gives 90; dx -3, dy 0 gives 180.
        for (int a = 0; a < 360; a++) {
            double r = Math.toRadians(a);
            double dot = dx * Math.cos(r) + dy * Math.sin(r);
            if (dot > bestDot) {
                bestDot = dot;
                best = a;
            }
        }
        return best;
    }

    public static int cosScaled(int radius, int angle) {
        // floor(v + 0.5) rounds halves up: radius 10 at 60 degrees gives 5, and -2.5 becomes -2.
        return (int) Math.floor(radius * Math.cos(Math.toRadians(angle)) + 0.5);
    }

    public static int sinScaled(int radius, int angle) {
        return (int) Math.floor(radius * Math.sin(Math.toRadians(angle)) + 0.5);
    }

    public static int distance(int dx, int dy) {
        // Squares in double so large offsets cannot overflow int. The root is truncated: 3, 4
        // gives 5, and 1, 1 gives 1.
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }
}
