/*
 * Keeps the view rectangle on the map. moveTo jumps to a new centre; update eases toward the focus
 * by a quarter of the remaining gap per call; place clamps and writes x, y and bounds.
 */
package unnamed;

/**
 * The view onto the map: x, y is its top-left in world pixels and bounds the view's rectangle.
 * It centres on focusX, focusY and never shows past the map's edges.
 */
public final class Camera {
    public static int x, y;
    public static short[] bounds = new short[4];
    public static int focusX, focusY;
    public static Actor target;
    /**
     * While set, update leaves the view still; moveTo still moves it.
     */
    public static boolean locked;

    /** Centres the view on cx, cy, which becomes the focus. */
    public static void moveTo(int cx, int cy) {
        focusX = cx;
        focusY = cy;
        place(cx - ScreenInfo.viewWidth / 2, cy - ScreenInfo.viewHeight / 2);
    }

    /** Moves toward the focus: a quarter of the way when smooth, else at once. */
    public static void update(boolean smooth) {
        if (locked) {
            return;
        }
        int goalX = clamp(focusX - ScreenInfo.viewWidth / 2, GameCanvas.mapView.map.width - ScreenInfo.viewWidth);
        int goalY = clamp(focusY - ScreenInfo.viewHeight / 2, GameCanvas.mapView.map.height - ScreenInfo.viewHeight);
        if (smooth) {
            goalX = x + step(goalX - x);
            goalY = y + step(goalY - y);
        }
        place(goalX, goalY);
    }

    private static int step(int d) {
        int s = d / 4;
        // A gap under 4 px would give 0, so it is taken whole: a gap of 10 moves 2, a gap of 3
        // moves 3.
        return s != 0 ? s : d;
    }

    private static void place(int left, int top) {
        x = clamp(left, GameCanvas.mapView.map.width - ScreenInfo.viewWidth);
        y = clamp(top, GameCanvas.mapView.map.height - ScreenInfo.viewHeight);
        bounds[0] = (short) x;
        bounds[1] = (short) y;
        bounds[2] = (short) (x + ScreenInfo.viewWidth - 1);
        bounds[3] = (short) (y + ScreenInfo.viewHeight - 1);
    }

    private static int clamp(int value, int max) {
        // When the map is narrower than the view, max is negative and becomes 0, so the view stays
        // at 0.
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }
}
