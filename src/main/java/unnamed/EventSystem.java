package unnamed;

/**
 * The story's events of the loaded map and the game-wide event states and switches.
 */
public final class EventSystem {
    public static Event activeEvent;
    public static boolean busy;
    public static byte[] eventStates = new byte[64];
    public static byte[] eventTypes = new byte[64];
    public static byte[] switches = new byte[64];
    public static int freezeFrames;
    public static int pauseFrames;
    public static short[] scriptData;
    public static short[] conditionData;
    public static String[] dialogTexts;
    public static short[][] dialogMarks;
    public static String[] descriptions;

    public static void init() {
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

    public static int currentDescriptionIndex() {
        return -1;
    }

    /**
     * One running event.
     */
    public static final class Event {
        public boolean finished;
    }
}
