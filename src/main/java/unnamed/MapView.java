/*
 * Draws the map by copying a pre-rendered buffer that shows the camera's current tile and one more
 * tile each way. update redraws the buffer only when the camera crosses into another tile, when
 * first is true, or when dirty is set by loadMap or MapData.setTile. paint then draws the buffer
 * shifted by the camera's offset within its tile. initStatic must create the buffer before the
 * first update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the map around the camera through an off-screen buffer one tile larger than the screen
 * each way; update redraws the buffer only when the camera enters another tile or the tiles
 * change.
 */
public final class MapView {
    private static Image buffer;
    private static int bufferCol, bufferRow;
    static boolean dirty = true;
    public MapData map;

    public MapView(MapData map) {
        this.map = map;
    }

    public static void initStatic() {
        buffer = Image.createImage(ScreenInfo.viewWidth + MapData.TILE, ScreenInfo.viewHeight + MapData.TILE);
    }

    /** A newly loaded map is drawn whole on its first update. */
    public static void loadMap(int mapId) {
        dirty = true;
    }

    public void update(int camX, int camY, boolean first) {
        int col = camX / MapData.TILE;
        int row = camY / MapData.TILE;
        if (!first && !dirty && col == bufferCol && row == bufferRow) {
            return;
        }
        bufferCol = col;
        bufferRow = row;
        dirty = false;
        Graphics g = buffer.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        // Column index c runs 0..15 and row index r runs 0..20, which is 256 by 336 pixels, the
        // buffer's size of the screen plus one tile.
        for (int r = 0; r <= 320 / MapData.TILE; r++) {
            for (int c = 0; c <= 240 / MapData.TILE; c++) {
                for (int layer = 0; layer < 2; layer++) {
                    int tile = map.getTile(layer, col + c, row + r);
                    // Wall value 0 means no wall, so it is skipped; ground tile 0 is drawn; -1 off
                    // the map stays as the black fill.
                    if (tile > 0 || (layer == 0 && tile == 0)) {
                        drawTile(g, tile, c * MapData.TILE, r * MapData.TILE);
                    }
                }
            }
        }
    }

    private static void drawTile(Graphics g, int tile, int x, int y) {
        if (MapData.cache == null) {
            return;
        }
        // Tiles are numbered left to right through the sheet: with a 128-pixel sheet, 8 tiles a
        // row, tile 10 is cut from x 32, y 16.
        int perRow = MapData.cache.getWidth() / MapData.TILE;
        g.drawRegion(MapData.cache, tile % perRow * MapData.TILE, tile / perRow * MapData.TILE, MapData.TILE, MapData.TILE, 0, x, y, 20);
    }

    public void paint(Graphics g, int camX, int camY) {
        g.setClip(0, 0, 240, 320);
        // The buffer starts at the camera's tile, so shifting it left by the remainder lines the
        // world up: a camera x of 37 is in tile 2, and the buffer is drawn at -5.
        g.drawImage(buffer, -(camX % MapData.TILE), -(camY % MapData.TILE), 20);
    }
}
