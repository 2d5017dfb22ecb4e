package unnamed;

/**
 * The view onto the map: x, y is its top-left in world pixels.
 */
public final class Camera {
    public static int x, y;
    public static short[] bounds = new short[4];
    public static int focusX, focusY;
    public static Actor target;
    public static boolean locked;

    public static void moveTo(int cx, int cy) {
    }

    public static void update(boolean smooth) {
    }
}
