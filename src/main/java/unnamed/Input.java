/*
 * Tracks keys as bit masks so game code can ask both "held now" and "pressed this frame". setState
 * latches the bits that newly went down; update, once a frame, moves the latched bits into
 * framePressed and empties the latch. isPressed and anyKeyPressed also count bits set on keyState
 * that setState has not yet seen. clear wipes all four fields, so no earlier press or hold carries
 * over.
 */
package unnamed;

/**
 * Key state as bit masks: 1 up, 2 down, 4 left, 8 right, 32 key 0, 4096 left soft, 8192 right
 * soft, 16384 fire. keyState holds the keys down now; a press is remembered until the frame after
 * it has been seen, so a key pressed and released between two frames still counts once.
 */
public final class Input {
    public static int keyState;
    private static int latched;
    private static int framePressed;
    private static int lastState;

    /**
     * Device codes (-1..-7), the touch codes 1..7 that GameCanvas sends for them, and the number
     * keys: 2/4/6/8 move, 1/3/7/9 move diagonally, 5 fires, 0 is the special key.
     */
    public static int mapKey(int code) {
        // Key codes 48 to 57 are the MIDP number keys 0 to 9; the diagonal keys return two
        // direction bits, for example 49 gives 5, which is up 1 plus left 4.
        switch (code) {
            case -1: case 1: case 50:
                return 1;
            case -2: case 2: case 56:
                return 2;
            case -3: case 3: case 52:
                return 4;
            case -4: case 4: case 54:
                return 8;
            case -5: case 5: case 53:
                return 16384;
            case -6: case 6:
                return 4096;
            case -7: case 7:
                return 8192;
            case 48:
                return 32;
            case 49:
                return 5;
            case 51:
                return 9;
            case 55:
                return 6;
            case 57:
                return 10;
            default:
                return 0;
        }
    }

    /**
     * Called after every press and release with the new keyState; bits that went down are
     * latched for the next frame.
     */
    public static void setState(int state) {
        // Only bits that were up at the last call are latched: pressing fire from nothing latches
        // 16384, and releasing it later does not clear the latch.
        latched |= state & ~lastState;
        lastState = state;
    }

    /**
     * Once a frame: the presses latched since the last frame become this frame's presses.
     */
    public static void update() {
        // Latched presses count for exactly one frame, and a press that arrives after this call
        // waits for the next frame.
        framePressed = latched;
        latched = 0;
    }

    /**
     * True when a key of the mask went down for this frame, including bits set on keyState
     * directly during the frame.
     */
    public static boolean isPressed(int mask) {
        return ((framePressed | (keyState & ~lastState)) & mask) != 0;
    }

    public static boolean isHeld(int mask) {
        return (keyState & mask) != 0;
    }

    public static boolean anyKeyPressed() {
        return (framePressed | (keyState & ~lastState)) != 0;
    }

    public static void clear() {
        keyState = 0;
        latched = 0;
        framePressed = 0;
        lastState = 0;
    }
}
