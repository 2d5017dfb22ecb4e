package unnamed;

/**
 * The game's data tables: the game-wide ones and the loaded map's actor records and cutscenes.
 */
public final class WorldData {
    private static WorldData instance;
    public static int actorCount;
    public static short[] actorData;
    public static int[] actorOffsets;
    public static short[] classIds = new short[0];
    public static int animationCount;
    public static Animation[] animations = new Animation[0];
    public static SpriteSheet[] spriteSheets = new SpriteSheet[0];
    public static short bubbleAnimation;
    public static short[][] textStyles = {{0, 0}};
    public static String[] choiceTexts;
    public static short[][] choiceMarks;
    public static String[][] choiceOptions;
    public static int[] choiceResults;
    public static int cutsceneCount;
    public static short[] cutsceneLengths;
    public static short[] cutsceneActorCounts;
    public static short[][] cutsceneActors;
    public static short[][][] cutsceneData;
    public static byte flags;

    public static WorldData getInstance() {
        if (instance == null) {
            instance = new WorldData();
        }
        return instance;
    }

    public void initialize() {
    }

    public void loadData() {
    }

    public void loadConfig() {
    }

    public void loadMap(int mapId) {
    }
}
