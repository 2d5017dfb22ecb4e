package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the map around the camera.
 */
public final class MapView {
    public MapData map;

    public MapView(MapData map) {
        this.map = map;
    }

    public static void initStatic() {
    }

    public static void loadMap(int mapId) {
    }

    public void paint(Graphics g, int camX, int camY) {
    }

    public void update(int camX, int camY, boolean first) {
    }
}
