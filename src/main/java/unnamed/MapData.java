/*
 * Loads one map's two tile layers and its tile sheet from map.bin, and answers tile and wall
 * queries in tile or pixel units. load must run before any query; until then, or after release,
 * getTile returns -1 for everything. setTile edits a layer in place and marks MapView dirty so the
 * screen buffer is redrawn. The tile-sheet image is static and is only reloaded when the next map
 * names another sheet.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * The tiles of the loaded map. map.bin: short map count, then per map short columns, short rows,
 * a readUTF tile-sheet name (/bin/NAME.png, 16 px tiles in one row) and two layers of
 * columns x rows bytes, row by row: layer 0 the ground, layer 1 walls (0 none, else the wall's
 * tile, which blocks walking).
 */
public final class MapData {
    public static final int TILE = 16;
    private static MapData instance;
    /** The tile sheet, kept across maps that share it. */
    public static Image cache;
    private static String cacheName;
    public int width;
    public int height;
    public int columns;
    public int rows;
    public byte[][] layers;
    public String tileSheet;

    public static MapData getInstance() {
        if (instance == null) {
            instance = new MapData();
        }
        return instance;
    }

    public void load(int mapId, String path) {
        try {
            DataInputStream in = WorldData.open(path);
            int maps = in.readShort();
            // Maps are stored one after another, so every map up to mapId is read and overwritten
            // in turn; an id past the end leaves the last map in the file loaded.
            for (int m = 0; m < maps && m <= mapId; m++) {
                columns = in.readShort();
                rows = in.readShort();
                tileSheet = in.readUTF();
                layers = new byte[2][columns * rows];
                in.readFully(layers[0]);
                in.readFully(layers[1]);
            }
            in.close();
            width = columns * TILE;
            height = rows * TILE;
            // Maps that share a sheet name reuse the image already in cache instead of loading it
            // again.
            if (cache == null || !tileSheet.equals(cacheName)) {
                cache = Util.loadImage(tileSheet);
                cacheName = tileSheet;
            }
        } catch (Exception e) {
            // A read failure only prints the stack trace, so the fields can keep a partly read
            // map.
            e.printStackTrace();
        }
    }

    public int getTile(int layer, int col, int row) {
        // Off-map or unloaded positions give -1 instead of an index error.
        if (layers == null || col < 0 || row < 0 || col >= columns || row >= rows) {
            return -1;
        }
        return layers[layer][row * columns + col];
    }

    public void setTile(int layer, int col, int row, int tile) {
        layers[layer][row * columns + col] = (byte) tile;
        MapView.dirty = true;
    }

    /** A wall tile, or outside the map, at world pixel x, y. */
    public boolean isBlocked(int x, int y) {
        // -1 from outside the map counts as blocked, since it is not 0; the x and y checks are
        // still needed because integer division rounds -5 / 16 to 0, which would read column 0.
        return getTile(1, x / TILE, y / TILE) != 0 || x < 0 || y < 0;
    }

    /** Drops the tiles; with true also the tile sheet. */
    public void release(boolean all) {
        layers = null;
        if (all) {
            cache = null;
            cacheName = null;
        }
    }
}
