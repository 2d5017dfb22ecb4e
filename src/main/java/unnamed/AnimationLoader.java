/*
 * Decides from animation.bin which animations each map uses, and loads or frees them. listForMap
 * and previousList read only the per-map lists; load reads the animation records into the arrays
 * passed in and names each needed sheet; finishLoading then reads the sheet images; unload frees
 * animations and any sheet left unused. Every call reopens the file and reads it from the start.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Loads and releases the animations and sprite sheets a map needs. animation.bin: short sheet
 * count and a readUTF image name a sheet (/bin/NAME.png); short map count and, per map, a short
 * count and the ids of the animations it uses; short animation count and, per animation, short
 * sheet, byte action count and per action a byte frame count and 7 shorts a frame (see Animation).
 */
public final class AnimationLoader {

    /**
     * Reads every map's list even after a match; an id past the last map or a read failure gives
     * an empty array, so nothing is then loaded or freed.
     */
    public static int[] listForMap(int mapId) {
        try {
            DataInputStream in = WorldData.open("/bin/animation.bin");
            skipSheets(in);
            int maps = in.readShort();
            int[] ids = new int[0];
            for (int m = 0; m < maps; m++) {
                int count = in.readShort();
                int[] list = new int[count];
                for (int i = 0; i < count; i++) {
                    list[i] = in.readShort();
                }
                if (m == mapId) {
                    ids = list;
                }
            }
            in.close();
            return ids;
        } catch (Exception e) {
            e.printStackTrace();
            return new int[0];
        }
    }

    /**
     * The animations of the map left that the map now loading (GameCanvas.mapId) does not use.
     */
    public static int[] previousList(int mapId) {
        // Set difference by nested scan: an old map using 1, 2, 5 and a new one using 2, 3 give 1,
        // 5.
        int[] previous = listForMap(mapId);
        int[] current = listForMap(GameCanvas.mapId);
        int[] result = new int[previous.length];
        int count = 0;
        for (int i = 0; i < previous.length; i++) {
            boolean used = false;
            for (int j = 0; j < current.length; j++) {
                used |= current[j] == previous[i];
            }
            if (!used) {
                result[count++] = previous[i];
            }
        }
        int[] trimmed = new int[count];
        System.arraycopy(result, 0, trimmed, 0, count);
        return trimmed;
    }

    /**
     * Reads the listed animations not yet loaded, and names the sheets they need.
     */
    public static void load(String path, int[] ids, Animation[] animations, SpriteSheet[] sheets) {
        try {
            DataInputStream in = WorldData.open(path);
            String[] names = new String[in.readShort()];
            for (int i = 0; i < names.length; i++) {
                names[i] = in.readUTF();
            }
            int maps = in.readShort();
            for (int m = 0; m < maps; m++) {
                // The per-map lists are read only to move past them.
                WorldData.readShorts(in, in.readShort());
            }
            int count = in.readShort();
            for (int a = 0; a < count; a++) {
                int sheet = in.readShort();
                // Action and frame counts are single bytes here, unlike the short counts elsewhere
                // in the file.
                short[][] actions = new short[in.readByte()][];
                for (int i = 0; i < actions.length; i++) {
                    actions[i] = WorldData.readShorts(in, in.readByte() * 7);
                }
                // Every record is read even when not wanted, because records vary in length and
                // reading is the only way past them; an animation already loaded is kept, not
                // replaced.
                if (contains(ids, a) && animations[a] == null) {
                    animations[a] = new Animation(sheet, actions);
                    if (sheets[sheet] == null) {
                        // Only the name is set here; the image is read by finishLoading, which
                        // must follow load before these sheets can draw.
                        sheets[sheet] = new SpriteSheet(names[sheet]);
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Loads the image of every named sheet that has none. */
    public static void finishLoading(SpriteSheet[] sheets) {
        for (int i = 0; i < sheets.length; i++) {
            if (sheets[i] != null && sheets[i].image == null) {
                sheets[i].image = Util.loadImage(sheets[i].name);
            }
        }
    }

    /** Releases the listed animations, then every sheet no loaded animation uses. */
    public static void unload(int[] ids, Animation[] animations, SpriteSheet[] sheets) {
        // Animations are freed first, so the sheet scan below counts only those still loaded.
        for (int i = 0; i < ids.length; i++) {
            if (animations[ids[i]] != null) {
                animations[ids[i]].release();
                animations[ids[i]] = null;
            }
        }
        for (int s = 0; s < sheets.length; s++) {
            boolean used = false;
            for (int a = 0; a < animations.length; a++) {
                // A sheet shared by a kept animation survives even when a freed animation used it
                // too.
                used |= animations[a] != null && animations[a].sheet == s;
            }
            if (!used && sheets[s] != null) {
                sheets[s].release();
                sheets[s] = null;
            }
        }
    }

    private static boolean contains(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    private static void skipSheets(DataInputStream in) throws java.io.IOException {
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            in.readUTF();
        }
    }
}
