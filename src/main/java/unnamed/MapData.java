package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The tiles of the loaded map.
 */
public final class MapData {
    private static MapData instance;
    public static Image cache;
    public int width;
    public int height;

    public static MapData getInstance() {
        if (instance == null) {
            instance = new MapData();
        }
        return instance;
    }

    public void load(int mapId, String path) {
    }

    public void setTile(int layer, int col, int row, int tile) {
    }

    public void release(boolean all) {
    }
}
