package unnamed;

/**
 * The story's events of the loaded map and the game-wide event states and switches.
 */
public final class EventSystem {
    public static Event activeEvent;
    public static boolean busy;
    public static byte[] eventStates = new byte[0];
    public static byte[] eventTypes = new byte[0];
    public static byte[] switches = new byte[32];
    public static int freezeFrames;
    public static int pauseFrames;
    public static short[] scriptData;
    public static short[] conditionData;
    public static String[] dialogTexts;
    public static short[][] dialogMarks;
    public static String[] descriptions;

    /**
     * Reads /bin/events.bin: short event count and a byte type per event (0 runs once, 1 each
     * time, 2 once per arrival on its map); short description count and a readUTF each, in pairs
     * of objective title and text.
     */
    public static void init() {
        try {
            java.io.DataInputStream in = WorldData.open("/bin/events.bin");
            int count = in.readShort();
            eventStates = new byte[count];
            eventTypes = new byte[count];
            in.readFully(eventTypes);
            descriptions = new String[in.readShort()];
            for (int i = 0; i < descriptions.length; i++) {
                descriptions[i] = in.readUTF();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void load(int mapId) {
    }

    public static void update() {
    }

    public static Actor actorById(int id) {
        return null;
    }

    public static boolean tickPause() {
        return false;
    }

    public static boolean tickFreeze() {
        return false;
    }

    /** The objective HeroActor.progress[3] names, or -1 when it has no description. */
    public static int currentDescriptionIndex() {
        int index = HeroActor.progress[3];
        return descriptions != null && index >= 0 && 2 * index + 1 < descriptions.length ? index : -1;
    }

    /**
     * One running event.
     */
    public static final class Event {
        public boolean finished;
    }
}
