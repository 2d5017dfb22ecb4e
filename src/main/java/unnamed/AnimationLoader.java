package unnamed;

/**
 * Loads and releases the animations and sprite sheets a map needs.
 */
public final class AnimationLoader {
    public static int[] listForMap(int mapId) {
        return new int[0];
    }

    public static int[] previousList(int mapId) {
        return new int[0];
    }

    public static void load(String path, int[] ids, Animation[] animations, SpriteSheet[] sheets) {
    }

    public static void finishLoading(SpriteSheet[] sheets) {
    }

    public static void unload(int[] ids, Animation[] animations, SpriteSheet[] sheets) {
    }
}
