/*
 * Holds the state events read and write and runs their scripts. init reads the game-wide event
 * types and objective texts once; load replaces the map's events, packing all conditions and
 * commands into the shared conditionData and scriptData and keeping offsets in each Event. start
 * picks a runnable event and enters scene 16, whose update resumes the script at its pc; commands
 * advance pc before leaving for another scene, so the script goes on from the next command when
 * control comes back.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * The story's events of the loaded map and the game-wide event states and switches. A trigger
 * starts an event; scene 16 runs its commands in order (update): a command that needs a scene
 * sets what that scene reads and enters it, the scene comes back to 16 when done, and play
 * resumes in scene 4 when the event ends.
 * <p>
 * /bin/e{mapId}.bin (load): short event count, then per event short id (its index in
 * eventStates), short condition count and 3 shorts a condition (kind, a, b: 0 switches[a] == b, 1
 * eventStates[a] == b, 2 WorldData.choiceResults[a] == b), short command length and the commands
 * (an opcode and its arguments, see update); short text count, then per dialog text a readUTF and
 * short mark count and 3 shorts a mark (char, type, param: 0 line break, 1 expression, 2 style, 3
 * style 0).
 */
public final class EventSystem {
    public static final int END = 0, DIALOG = 1, CHOICE = 2, SWITCH = 3, STATE = 4, TILE = 5, GOTO_MAP = 6, PAN = 7,
            CUTSCENE = 8, TIMER = 9, TIMER_STOP = 10, FLASH = 11, FREEZE = 12, PAUSE = 13, SCENE = 14, GATE = 15,
            PROGRESS = 16, SLOW = 17;
    /**
     * null when no event runs; start refuses to begin another while it is set.
     */
    public static Event activeEvent;
    public static boolean busy;
    /**
     * Indexed by event id: 0 not yet run, 1 once finish marks it; STATE commands may write other
     * values.
     */
    public static byte[] eventStates = new byte[0];
    public static byte[] eventTypes = new byte[0];
    /**
     * Written by SWITCH commands and tested by condition kind 0.
     */
    public static byte[] switches = new byte[32];
    public static int freezeFrames;
    public static int pauseFrames;
    public static short[] scriptData;
    public static short[] conditionData;
    public static String[] dialogTexts;
    public static short[][] dialogMarks;
    public static String[] descriptions;
    private static Event[] events = new Event[0];
    /**
     * Frames left of a FLASH; update does nothing else until it reaches 0.
     */
    private static int waitFrames;

    /**
     * Reads /bin/events.bin: short event count and a byte type per event (0 runs once, 1 each
     * time, 2 once per arrival on its map); short description count and a readUTF each, in pairs
     * of objective title and text.
     */
    public static void init() {
        try {
            DataInputStream in = WorldData.open("/bin/events.bin");
            int count = in.readShort();
            eventStates = new byte[count];
            eventTypes = new byte[count];
            // Fills exactly count type bytes, one per event id.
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
        // Cleared first so an event of the previous map cannot go on reading the new map's
        // scriptData.
        activeEvent = null;
        try {
            DataInputStream in = WorldData.open("/bin/e" + mapId + ".bin");
            events = new Event[in.readShort()];
            short[][] conditions = new short[events.length][];
            short[][] scripts = new short[events.length][];
            int conditionLength = 0;
            int scriptLength = 0;
            for (int i = 0; i < events.length; i++) {
                events[i] = new Event();
                events[i].id = in.readShort();
                conditions[i] = WorldData.readShorts(in, in.readShort() * 3);
                scripts[i] = WorldData.readShorts(in, in.readShort());
                // Offsets are running totals: events with 2 and 1 conditions get the ranges 0 to 6
                // and 6 to 9.
                events[i].conditionStart = conditionLength;
                events[i].conditionEnd = conditionLength += conditions[i].length;
                events[i].scriptStart = scriptLength;
                scriptLength += scripts[i].length;
            }
            // The first pass learns the total lengths, so each shared array is allocated once and
            // filled in a second pass.
            conditionData = new short[conditionLength];
            scriptData = new short[scriptLength];
            for (int i = 0; i < events.length; i++) {
                System.arraycopy(conditions[i], 0, conditionData, events[i].conditionStart, conditions[i].length);
                System.arraycopy(scripts[i], 0, scriptData, events[i].scriptStart, scripts[i].length);
            }
            dialogTexts = new String[in.readShort()];
            dialogMarks = new short[dialogTexts.length][];
            for (int i = 0; i < dialogTexts.length; i++) {
                dialogTexts[i] = in.readUTF();
                dialogMarks[i] = WorldData.readShorts(in, in.readShort() * 3);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the first of count events from first whose state and conditions allow it, unless an
     * event is running; true when one started.
     */
    public static boolean start(int first, int count) {
        if (activeEvent != null) {
            return false;
        }
        // Events are tried in file order; the events.length test keeps a range past the end from
        // overrunning.
        for (int i = first; i < first + count && i < events.length; i++) {
            if (canRun(events[i])) {
                activeEvent = events[i];
                // pc restarts at the script's first command even for a repeatable event run
                // before.
                activeEvent.pc = activeEvent.scriptStart;
                activeEvent.finished = false;
                busy = true;
                GameCanvas.changeScene(16);
                return true;
            }
        }
        return false;
    }

    static boolean canRun(Event event) {
        // Type 1 events run whatever their state; every other type runs only while its state is 0.
        if (eventTypes[event.id] != 1 && eventStates[event.id] != 0) {
            return false;
        }
        for (int c = event.conditionStart; c < event.conditionEnd; c += 3) {
            short a = conditionData[c + 1];
            short b = conditionData[c + 2];
            // Kind 0 reads a switch, kind 1 an event state, any other kind a choice result.
            int value = conditionData[c] == 0 ? switches[a] : conditionData[c] == 1 ? eventStates[a] : WorldData.choiceResults[a];
            if (value != b) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the active event's commands until one enters a scene or waits. Commands: END; DIALOG
     * type, actor id, text, bubble, side; CHOICE index; SWITCH n, value; STATE event, value; TILE
     * layer, column, row, tile; GOTO_MAP map, x, y, facing, flag; PAN x, y, speed; CUTSCENE index,
     * slot, in play (0: scene 19, the event waits; 1: scene 4, the event ends); TIMER seconds;
     * TIMER_STOP; FLASH frames (the event waits); FREEZE frames, PAUSE frames (play runs with the
     * hero held, then the event goes on); SCENE id (ends the event); GATE; PROGRESS objective;
     * SLOW on (1: the cutscenes that follow run slowed, 0: at normal speed again).
     */
    public static void update() {
        if (waitFrames > 0) {
            // The frame the wait ends turns the flash off; the script resumes on the next call.
            if (--waitFrames == 0) {
                GameCanvas.flashing = false;
            }
            return;
        }
        Event event = activeEvent;
        if (event == null) {
            // An event that finished or handed play back earlier leaves nothing to run, so play
            // resumes.
            GameCanvas.changeScene(4);
            return;
        }
        event.finished = false;
        short[] s = scriptData;
        // Loops while this event stays active, so a command that finishes it ends the loop;
        // commands that need a scene or a wait return instead.
        while (activeEvent == event) {
            int pc = event.pc;
            switch (s[pc]) {
                case DIALOG:
                    // pc moves past the command before leaving, so the return to scene 16
                    // continues with the next one.
                    event.pc += 6;
                    GameCanvas.dialogType = s[pc + 1];
                    GameCanvas.dialogActorId = s[pc + 2];
                    GameCanvas.dialogTextIdx = s[pc + 3];
                    GameCanvas.dialogTextId = s[pc + 4];
                    GameCanvas.dialogMode = s[pc + 5];
                    GameCanvas.changeScene(15);
                    return;
                case CHOICE:
                    event.pc += 2;
                    GameCanvas.choiceIndex = (byte) s[pc + 1];
                    GameCanvas.changeScene(18);
                    return;
                case SWITCH:
                    event.pc += 3;
                    switches[s[pc + 1]] = (byte) s[pc + 2];
                    break;
                case STATE:
                    event.pc += 3;
                    eventStates[s[pc + 1]] = (byte) s[pc + 2];
                    break;
                case TILE:
                    event.pc += 5;
                    GameCanvas.mapView.map.setTile(s[pc + 1], s[pc + 2], s[pc + 3], s[pc + 4]);
                    // Recorded so the change is kept for this map; the key packs column above the
                    // low 12 bits and row in them, so column 3, row 5 gives 3 << 12 | 5 = 12293.
                    GameCanvas.putState(1, GameCanvas.mapId, s[pc + 2] << 12 | s[pc + 3], new short[]{s[pc + 1], s[pc + 4]});
                    break;
                case GOTO_MAP:
                    // The event is marked run and cleared before the transition starts.
                    finish(event);
                    GameCanvas.startMapTransition(s[pc + 1], s[pc + 2], s[pc + 3], s[pc + 4], s[pc + 5] != 0);
                    return;
                case PAN:
                    event.pc += 4;
                    GameCanvas.targetX = s[pc + 1] << 8;
                    GameCanvas.targetY = s[pc + 2] << 8;
                    GameCanvas.panSpeed = s[pc + 3];
                    GameCanvas.changeScene(17);
                    return;
                case CUTSCENE:
                    event.pc += 4;
                    GameCanvas.animIndex = s[pc + 1];
                    GameCanvas.animTarget = s[pc + 2];
                    GameCanvas.animFrame = -1;
                    // The cutscene's actor is activated by slot before the cutscene runs, so
                    // updateCutscene has an actor to move.
                    GameCanvas.cutsceneActor = GameCanvas.ensureActor(s[pc + 2]);
                    if (s[pc + 3] != 0) {
                        finish(event);
                        GameCanvas.changeScene(4);
                    } else {
                        GameCanvas.changeScene(19);
                    }
                    return;
                case TIMER:
                    event.pc += 2;
                    // Seconds to milliseconds: 90 gives 90000.
                    GameCanvas.playTime = s[pc + 1] * 1000;
                    GameCanvas.showPlayTime = true;
                    GameCanvas.playTimeStopped = false;
                    break;
                case TIMER_STOP:
                    event.pc += 1;
                    GameCanvas.playTimeStopped = true;
                    GameCanvas.showPlayTime = false;
                    break;
                case FLASH:
                    event.pc += 2;
                    GameCanvas.flashing = true;
                    GameCanvas.flashTick = 0;
                    waitFrames = s[pc + 1];
                    return;
                case FREEZE:
                case PAUSE:
                    event.pc += 2;
                    // FREEZE and PAUSE share one case; the opcode chooses which counter gets the
                    // frames.
                    if (s[pc] == FREEZE) {
                        freezeFrames = s[pc + 1];
                    } else {
                        pauseFrames = s[pc + 1];
                    }
                    // activeEvent stays set, so no other event can start, and the script continues
                    // after this command when scene 16 runs again.
                    event.finished = true;
                    GameCanvas.changeScene(4);
                    return;
                case SCENE:
                    finish(event);
                    GameCanvas.changeScene(s[pc + 1]);
                    return;
                case GATE:
                    event.pc += 1;
                    // pc is already past GATE, so after scene 29 returns to 16 the script goes on
                    // with the next command.
                    if (!ActivationScreen.activated) {
                        GameCanvas.changeScene(29);
                        return;
                    }
                    break;
                case PROGRESS:
                    event.pc += 2;
                    HeroActor.progress[3] = s[pc + 1];
                    break;
                case SLOW:
                    event.pc += 2;
                    UiManager.slowMotion = s[pc + 1] != 0;
                    break;
                default:
                    // END (0) and any unknown opcode finish the event and return to play.
                    finish(event);
                    GameCanvas.changeScene(4);
                    return;
            }
        }
    }

    /** Marks the event as run and ends it. */
    private static void finish(Event event) {
        // State 1 is set for every type; canRun ignores it for type-1 events, so they can still
        // run again.
        eventStates[event.id] = 1;
        event.finished = true;
        activeEvent = null;
    }

    /** The active actor whose record names this event actor id (0: the hero), activated if needed. */
    public static Actor actorById(int id) {
        if (id == 0) {
            return GameCanvas.hero;
        }
        // Linear scan of records by offset 1; the first match wins and null means no record
        // carries the id.
        for (int slot = 0; slot < WorldData.actorCount; slot++) {
            if (Actor.slotParam(slot, 1) == id) {
                return GameCanvas.ensureActor(slot);
            }
        }
        return null;
    }

    /** Counts a pause frame down; false once it has run out. */
    public static boolean tickPause() {
        // Pre-decrement: pauseFrames 3 gives true, true, false over three calls.
        return --pauseFrames > 0;
    }

    /** Counts a freeze frame down; false once it has run out. */
    public static boolean tickFreeze() {
        return --freezeFrames > 0;
    }

    /** The objective HeroActor.progress[3] names, or -1 when it has no description. */
    public static int currentDescriptionIndex() {
        int index = HeroActor.progress[3];
        // Descriptions come in title and text pairs, so objective n needs index 2n + 1: four
        // descriptions hold objectives 0 and 1.
        return descriptions != null && index >= 0 && 2 * index + 1 < descriptions.length ? index : -1;
    }

    /**
     * One event of the loaded map: its id, its conditions and commands in conditionData and
     * scriptData, and where its commands have got to. finished: it has handed play back, ended or
     * waiting for a freeze or pause to run out.
     */
    public static final class Event {
        /**
         * Indexes eventStates and eventTypes.
         */
        public int id;
        /**
         * conditionEnd is exclusive; there is no script end, as a script runs until a command ends
         * the event.
         */
        public int conditionStart, conditionEnd, scriptStart, pc;
        public boolean finished;
    }
}
