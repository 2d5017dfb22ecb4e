/*
 * Keeps up to eight framed windows in static tables and paints them, along with the cutscene bars,
 * a top-down reveal of a black-covered area and a slow-motion dimming. createWindow fills a row
 * and restarts the opening count, prepare advances that count once a frame, and paintWindows draws
 * each open, unhidden row at a height that grows with the count. paintOverlay and paintEffects
 * draw over the full 240 by 320 screen, and the only state they use is the cutscene and scroll
 * fields. reset closes the windows and clears the cutscene and scroll settings.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Framed windows over the screen, the cutscene bars and the story's reveal. A window row is
 * {style, x, y, w, h}; style is the ARGB fill. A new window opens over three painted frames and
 * windowsReady turns true once every open window has opened.
 */
public final class UiManager {
    public static final int MAX_WINDOWS = 8;
    public static int[][] windows = new int[MAX_WINDOWS][5];
    private static boolean[] open = new boolean[MAX_WINDOWS];
    private static boolean[] hidden = new boolean[MAX_WINDOWS];
    private static int openTicks;
    private static boolean prepared;
    public static int currentWindow;
    public static int secondWindow;
    public static int defaultStyle = -1073737696;
    public static boolean windowsReady = true;
    public static long timestamp;
    public static int mode = 1;
    public static int modeValue = 1;
    public static int cutsceneMode = 3;
    public static boolean slowMotion;
    public static int scrollX, scrollY;
    private static int[] scrollArea = new int[4];
    private static int scrollSpeed;
    private static byte scrollState = 1;

    /**
     * Opens a window and returns its id; type and flags are kept by the caller's layout.
     */
    public static int createWindow(int x, int y, int w, int h, int type, int style, int flags) {
        int id = 0;
        // Takes the first free slot. When slots 0..6 are all open, slot 7 is used whether it is
        // open or not, so a ninth window overwrites the last one.
        while (id < MAX_WINDOWS - 1 && open[id]) {
            id++;
        }
        windows[id][0] = style;
        windows[id][1] = x;
        windows[id][2] = y;
        windows[id][3] = w;
        windows[id][4] = h;
        open[id] = true;
        hidden[id] = false;
        // The counter is shared by all windows, so opening a second window restarts the animation
        // of any window still opening.
        openTicks = 0;
        windowsReady = false;
        return id;
    }

    public static void closeWindow(int id) {
        open[id] = false;
    }

    public static void hideWindow(int id) {
        hidden[id] = true;
    }

    public static void closeAll() {
        for (int i = 0; i < MAX_WINDOWS; i++) {
            open[i] = false;
        }
        // Closing everything ends any opening animation at once; a later createWindow starts its
        // count again from zero.
        windowsReady = true;
    }

    public static void reset() {
        closeAll();
        cutsceneMode = 3;
        slowMotion = false;
        scrollX = 0;
        scrollY = 0;
    }

    /**
     * Once a painted frame: advances the opening of new windows. paintWindows calls it when the
     * frame has not, so windows painted without the world open too.
     */
    public static void prepare() {
        prepared = true;
        // Counts painted frames: openTicks goes 1, 2, 3 on the three frames after createWindow,
        // and the third makes windowsReady true.
        if (!windowsReady && ++openTicks >= 3) {
            windowsReady = true;
        }
    }

    /** True when an open window hides the whole screen. */
    public static boolean isCovering() {
        for (int i = 0; i < MAX_WINDOWS; i++) {
            // Only a window reaching from the top left corner over the whole 240 by 320 screen
            // counts; a visible window that is even slightly smaller does not.
            if (open[i] && !hidden[i] && windows[i][1] <= 0 && windows[i][2] <= 0 && windows[i][3] >= 240 && windows[i][4] >= 320) {
                return true;
            }
        }
        return false;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static void setMode(int newMode, int value) {
        mode = newMode;
        modeValue = value;
    }

    /** 0 shows the cutscene bars, 3 removes them. */
    public static void setCutsceneMode(int newMode) {
        cutsceneMode = newMode;
    }

    public static void setScrollArea(int x, int y, int w, int h, int speed, boolean flag) {
        // A fresh array, so paintOverlay reads this call's x, y, w, h. Resetting scrollY makes the
        // next reveal begin at the area's top.
        scrollArea = new int[]{x, y, w, h};
        scrollSpeed = speed;
        scrollY = 0;
    }

    /** 0 starts revealing the scroll area from the top; 1 shows it whole. */
    public static void setScrollState(byte state) {
        scrollState = state;
        scrollY = 0;
    }

    public static void paintWindows(Graphics g) {
        // Because prepared is cleared after the check, a frame that calls prepare and then paints
        // counts once, and a frame that only paints also counts once.
        if (!prepared) {
            prepare();
        }
        prepared = false;
        for (int i = 0; i < MAX_WINDOWS; i++) {
            if (open[i] && !hidden[i]) {
                int[] w = windows[i];
                // While opening, the height is (openTicks + 1) quarters, centred on the window's
                // middle. For h 100, the frames after createWindow draw 50 at y + 25, then 75 at y
                // + 12, then 100 once ready.
                int h = windowsReady ? w[4] : w[4] * (openTicks + 1) / 4;
                drawPanel(g, w[1], w[2] + (w[4] - h) / 2, w[3], h, w[0], 16777215);
            }
        }
    }

    /**
     * A filled, framed box: ARGB fill (-1 for none), border colour, and GameCanvas's corner and
     * edge images when loaded.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int fill, int border) {
        if (fill != -1) {
            Util.fillAlphaRect(g, x, y, w, h, fill);
        }
        // The outline stays inside w x h; the edge images drawn below sit outside it.
        g.setColor(border);
        g.drawRect(x, y, w - 1, h - 1);
        Image[] edges = GameCanvas.topEdgeImages;
        if (edges != null && edges[0] != null) {
            // Top and bottom tiles repeat every image width from x until they pass x + w, so the
            // last tile may overrun. Anchor 36 (BOTTOM|LEFT) puts edges[0] just above the top
            // line, and anchor 20 (TOP|LEFT) puts edges[1] just below the bottom line.
            for (int ex = x; ex < x + w; ex += edges[0].getWidth()) {
                g.drawImage(edges[0], ex, y, 36);
                g.drawImage(edges[1], ex, y + h, 20);
            }
        }
        edges = GameCanvas.leftEdgeImages;
        if (edges != null && edges[0] != null) {
            // Anchor 24 (TOP|RIGHT) hangs edges[0] to the left of x, and anchor 20 puts edges[1]
            // to the right of x + w; both are tiled down the height.
            for (int ey = y; ey < y + h; ey += edges[0].getHeight()) {
                g.drawImage(edges[0], x, ey, 24);
                g.drawImage(edges[1], x + w, ey, 20);
            }
        }
        Image[] corners = GameCanvas.borderImages;
        if (corners != null && corners[0] != null) {
            // Anchor 3 (HCENTER|VCENTER) centres each corner image on a box corner: index 0 top
            // left, 2 top right, 1 bottom left, 3 bottom right.
            g.drawImage(corners[0], x, y, 3);
            g.drawImage(corners[2], x + w, y, 3);
            g.drawImage(corners[1], x, y + h, 3);
            g.drawImage(corners[3], x + w, y + h, 3);
        }
    }

    /** The cutscene bars and the story reveal. */
    public static void paintOverlay(Graphics g) {
        if (cutsceneMode == 0) {
            g.setColor(0);
            // Two 30 px bars, at the top and bottom, leave 240 by 260 of the screen visible.
            g.fillRect(0, 0, 240, 30);
            g.fillRect(0, 290, 240, 30);
        }
        if (scrollState == 0) {
            // Each overlay paint uncovers scrollSpeed more rows, clamped at the area's height. For
            // height 100 and speed 10, the black part shrinks from 90 rows to 0 over ten paints,
            // then the state turns 1 and the reveal stops.
            scrollY = Math.min(scrollY + scrollSpeed, scrollArea[3]);
            g.setColor(0);
            g.fillRect(scrollArea[0], scrollArea[1] + scrollY, scrollArea[2], scrollArea[3] - scrollY);
            if (scrollY >= scrollArea[3]) {
                scrollState = 1;
            }
        }
    }

    /** Slow motion dims the world. */
    public static void paintEffects(Graphics g) {
        if (slowMotion) {
            Util.fillAlphaRect(g, 0, 0, 240, 320, 805306368);
        }
    }
}
