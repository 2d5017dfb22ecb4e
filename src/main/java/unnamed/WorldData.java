/*
 * Loads three binary resources into static tables that the rest of the game reads directly.
 * loadData and loadConfig fill the game-wide tables; loadMap replaces the actor records and
 * cutscenes for each map, and initialize clears only that map part. Every read goes through open
 * and readShorts in the big-endian DataInputStream layout the class comment lists. A failure is
 * printed and swallowed, leaving whatever tables were assigned before it. Actor records are
 * flattened into one short array and reached through actorOffsets.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * The game's data tables: the game-wide ones and the loaded map's actor records and cutscenes.
 * <p>
 * /bin/data.bin (loadData): short type count, then per actor type 8 shorts: class id, animation,
 * HP, attack, defense, speed, exp, score; short animation count; short sprite-sheet count; short
 * bubble animation; byte flags.
 * <p>
 * /bin/config.bin (loadConfig): short style count, then per style 2 shorts (colour index, font
 * index); short choice count, then per choice a readUTF prompt, short mark count and 3 shorts a
 * mark (char, type, param), byte option count and a readUTF per option.
 * <p>
 * /bin/m{mapId}.bin (loadMap): short actor count, then per actor a short length and that many
 * shorts of its record (0 type index, 1 event actor id, 2 flags, 3 action, 4..6 params, 7 facing,
 * 8 x, 9 y, 10..13 rectangle x1, y1, x2, y2, 14 param, 15 script id or param, in px); short
 * cutscene count, then per cutscene short length in frames, short actor count and the actors'
 * slots, short key count and 5 shorts a key (frame, actor index in the cutscene, action, x, y).
 */
public final class WorldData {
    /**
     * All fields are static, so the single instance only carries the load methods.
     */
    private static WorldData instance;
    public static int actorCount;
    public static short[] actorData;
    public static int[] actorOffsets;
    public static short[] classIds = new short[0];
    /** Per actor type: class id, animation, HP, attack, defense, speed, exp, score. */
    public static short[][] typeStats;
    public static int animationCount;
    public static Animation[] animations = new Animation[0];
    public static SpriteSheet[] spriteSheets = new SpriteSheet[0];
    public static short bubbleAnimation;
    public static short[][] textStyles;
    public static String[] choiceTexts;
    public static short[][] choiceMarks;
    public static String[][] choiceOptions;
    public static int[] choiceResults;
    public static int cutsceneCount;
    public static short[] cutsceneLengths;
    public static short[] cutsceneActorCounts;
    public static short[][] cutsceneActors;
    public static short[][] cutsceneData;
    public static byte flags;

    public static WorldData getInstance() {
        if (instance == null) {
            instance = new WorldData();
        }
        return instance;
    }

    public void initialize() {
        // Clears only the map tables; types, animations and config stay as loaded.
        actorCount = 0;
        actorData = null;
        actorOffsets = null;
        cutsceneCount = 0;
    }

    public void loadData() {
        try {
            DataInputStream in = open("/bin/data.bin");
            int types = in.readShort();
            classIds = new short[types];
            typeStats = new short[types][8];
            for (int i = 0; i < types; i++) {
                for (int j = 0; j < 8; j++) {
                    typeStats[i][j] = in.readShort();
                }
                // classIds mirrors column 0 of typeStats, so a type's class id can be read by type
                // index.
                classIds[i] = typeStats[i][0];
            }
            animationCount = in.readShort();
            // These arrays are only sized here; their entries stay null in this method.
            animations = new Animation[animationCount];
            spriteSheets = new SpriteSheet[in.readShort()];
            bubbleAnimation = in.readShort();
            flags = in.readByte();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadConfig() {
        try {
            DataInputStream in = open("/bin/config.bin");
            // Each style row holds a colour index, then a font index.
            textStyles = new short[in.readShort()][2];
            for (int i = 0; i < textStyles.length; i++) {
                textStyles[i][0] = in.readShort();
                textStyles[i][1] = in.readShort();
            }
            int choices = in.readShort();
            choiceTexts = new String[choices];
            choiceMarks = new short[choices][];
            choiceOptions = new String[choices][];
            // A new zeroed array, so reloading the config resets every stored answer to 0.
            choiceResults = new int[choices];
            for (int i = 0; i < choices; i++) {
                choiceTexts[i] = in.readUTF();
                // The mark count is multiplied by 3 because each mark is three shorts, stored
                // flat: mark k sits at k*3..k*3+2.
                choiceMarks[i] = readShorts(in, in.readShort() * 3);
                choiceOptions[i] = new String[in.readByte()];
                for (int j = 0; j < choiceOptions[i].length; j++) {
                    choiceOptions[i][j] = in.readUTF();
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the map's actor records into actorData, each starting at actorOffsets[slot], and its
     * cutscene tables, and sizes GameCanvas's per-slot tables.
     */
    public void loadMap(int mapId) {
        try {
            DataInputStream in = open("/bin/m" + mapId + ".bin");
            actorCount = in.readShort();
            actorOffsets = new int[actorCount];
            // Records are read into separate arrays first, because the total length is known only
            // after every length prefix has been read. actorOffsets holds running sums: lengths
            // 16, 16, 10 give offsets 0, 16, 32 and a total of 42.
            short[][] records = new short[actorCount][];
            int total = 0;
            for (int i = 0; i < actorCount; i++) {
                records[i] = readShorts(in, in.readShort());
                actorOffsets[i] = total;
                total += records[i].length;
            }
            actorData = new short[total];
            // These per-slot tables are created new for each map, sized by actorCount and
            // zero-filled.
            GameCanvas.shellForSlot = new short[actorCount];
            GameCanvas.actorMask = new long[actorCount];
            for (int i = 0; i < actorCount; i++) {
                // After the copy, field k of slot s is actorData[actorOffsets[s] + k]; the tests
                // read the flags field this way at offset 2.
                System.arraycopy(records[i], 0, actorData, actorOffsets[i], records[i].length);
            }
            cutsceneCount = in.readShort();
            cutsceneLengths = new short[cutsceneCount];
            cutsceneActorCounts = new short[cutsceneCount];
            cutsceneActors = new short[cutsceneCount][];
            cutsceneData = new short[cutsceneCount][];
            for (int i = 0; i < cutsceneCount; i++) {
                cutsceneLengths[i] = in.readShort();
                cutsceneActorCounts[i] = in.readShort();
                // A cutscene's actor slots follow its count directly. Its key data is key count
                // times 5 shorts, with key k at k*5 holding frame, actor index, action, x and y.
                cutsceneActors[i] = readShorts(in, cutsceneActorCounts[i]);
                cutsceneData[i] = readShorts(in, in.readShort() * 5);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static DataInputStream open(String path) {
        // getResourceAsStream gives null for a missing file, so the first read throws and the
        // caller's catch handles it.
        return new DataInputStream(WorldData.class.getResourceAsStream(path));
    }

    static short[] readShorts(DataInputStream in, int count) throws java.io.IOException {
        // A count of 0 gives an empty array; a negative count throws before anything is read.
        short[] values = new short[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readShort();
        }
        return values;
    }
}
