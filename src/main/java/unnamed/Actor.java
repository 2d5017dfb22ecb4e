/*
 * Holds one map actor's position, motion, animation and combat numbers, read from and written back
 * to its slot's record in WorldData.actorData. An actor is bound with attach (map record) or
 * spawnFrom (template record plus offset), and initialize then places it from its record. tick,
 * updateLogic, updateMotion, updateCutscene and paint are per-frame hooks; updateLogic and the
 * pause and freeze variants are empty here so subclasses can fill them. The record's flag bit 2 is
 * shared state: setEnabled and subclasses write it, and attach reads it to refuse a slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An actor in one of GameCanvas's shells, bound to a slot of the map's actor records (slotIndex
 * below 0: a runtime actor with no record). Positions are 8.8 fixed point; facing 0 down, 1 up,
 * 2 left, 3 right. stateFlags starts as the record's flags plus 8 (drawn): 2 kept out of play
 * unless flags are ignored, 4 kept alive out of view, 16 its state is kept across maps, 64 bit 2
 * cleared on leaving view.
 */
public class Actor {
    public static short[] tempBox = new short[4];
    public static int globalTick;
    public int shellIndex;
    public int slotIndex = -1;
    public int typeIndex;
    /**
     * -1 while inactive, as deactivate leaves it; attach sets it to 0.
     */
    public int nodeState = -1;
    /**
     * Draw-order key, the feet's y in whole pixels, refreshed by setPosition and tick.
     */
    public int depth;
    /**
     * 8.8 fixed point: pixel 100 is stored as 25600, and pos >> 8 gives back the whole pixel.
     */
    public int posX, posY;
    /**
     * Whole pixels per updateMotion call, not fixed point.
     */
    public int vx, vy;
    public short facing;
    public short actionId;
    public int stateFlags;
    /**
     * Index 1 HP, 2 max HP, 5 attack, 6 defense as initAttributes fills them; other indices are
     * not set here.
     */
    public short[] attributes = new short[20];
    public Animation sprite;
    public int frame, frameTick;
    public int expression;
    public boolean enabled = true;
    /**
     * The actor index the cutscene keys name for this actor; -1 when none, as attach resets it.
     */
    public int cutsceneSlot = -1;
    public int cutsceneStep;
    public boolean runsDuringPause;
    public boolean runsDuringFreeze;

    /** Writes a value into the slot's record at offset param. */
    public static void setSlotParam(int slot, short param, int value) {
        // Runtime actors (slot below 0) and a world without actor data are skipped without error.
        if (slot >= 0 && WorldData.actorData != null) {
            WorldData.actorData[WorldData.actorOffsets[slot] + param] = (short) value;
        }
    }

    /**
     * No bounds check, so slot must be a valid record index; the code reads offset 0 type, 1 event
     * actor id, 2 flags, 3 action, 7 facing, 8 x and 9 y.
     */
    public static short slotParam(int slot, int param) {
        return WorldData.actorData[WorldData.actorOffsets[slot] + param];
    }

    /**
     * Binds the actor to its shell and slot. A record with flag 2 is refused unless flags are
     * ignored.
     */
    public boolean attach(int shell, int slot, boolean ignoreFlags) {
        if (slot >= 0) {
            short flags = slotParam(slot, 2);
            if ((flags & 2) != 0 && !ignoreFlags) {
                return false;
            }
            typeIndex = slotParam(slot, 0);
            // Bit 8 marks the actor drawn on top of the record's own flags.
            stateFlags = flags | 8;
        }
        shellIndex = shell;
        slotIndex = slot;
        nodeState = 0;
        enabled = true;
        cutsceneSlot = -1;
        // With a slot below 0 typeIndex is left as it was, so the caller must have set it before
        // attach.
        applyType();
        return true;
    }

    /** A runtime actor takes its type, place and facing from a template slot's record, dx px aside. */
    public void spawnFrom(int slot, int dx) {
        typeIndex = slotParam(slot, 0);
        // Only bit 8: the template record's flags, such as bit 2, do not carry over to the spawned
        // actor.
        stateFlags = 8;
        applyType();
        // dx moves only x; a template at 40, 60 with dx 16 puts the actor at 56, 60.
        setPosition(slotParam(slot, 8) + dx, slotParam(slot, 9));
        setFacing(slotParam(slot, 7));
    }

    /** The sprite and attributes of the actor's type. */
    private void applyType() {
        // Column 1 of the type's row is the animation id; a negative id leaves no sprite, which
        // tick and paint then skip.
        int animation = WorldData.typeStats[typeIndex][1];
        sprite = animation >= 0 ? WorldData.animations[animation] : null;
        initAttributes();
    }

    /** Loses the attack less its defense (at least 1) from its HP, down to 0; returns the HP left. */
    protected int loseHp(int attack) {
        // Attack 10 against defense 4 with 5 HP loses 6 and stops at 0; attack 3 against defense 4
        // still loses 1.
        attributes[1] = (short) Math.max(0, attributes[1] - Math.max(1, attack - attributes[6]));
        return attributes[1];
    }

    /** HP, attack and defense from the actor's type. */
    protected void initAttributes() {
        short[] stats = WorldData.typeStats[typeIndex];
        // Current and max HP both start at column 2; columns 3 and 4 give attack and defense.
        attributes[1] = stats[2];
        attributes[2] = stats[2];
        attributes[5] = stats[3];
        attributes[6] = stats[4];
    }

    public boolean deactivate() {
        nodeState = -1;
        return true;
    }

    public void onDeactivated() {
        sprite = null;
    }

    /** Takes position, facing and action from the slot's record. */
    public void initialize() {
        if (slotIndex >= 0) {
            setPosition(slotParam(slotIndex, 8), slotParam(slotIndex, 9));
            setFacing(slotParam(slotIndex, 7));
            // restart true starts the record's action from frame 0 even if it matches the current
            // one.
            setAction(slotParam(slotIndex, 3), -1, true);
        }
    }

    /** Advances the animation and keeps depth at the feet's y. */
    public void tick() {
        depth = posY >> 8;
        // The duration is looked up with frame wrapped by frameCount, so a frame left over from a
        // longer action still reads a valid entry; a 3-frame action at frame 2 with duration 4
        // waits 4 ticks, then returns to frame 0.
        if (sprite != null && sprite.actions != null && ++frameTick >= sprite.duration(actionId, frame % sprite.frameCount(actionId))) {
            frameTick = 0;
            frame = (frame + 1) % sprite.frameCount(actionId);
        }
    }

    public void updateLogic() {
    }

    /** Moves by vx, vy pixels up to the map's edges unless a wall is in the way. */
    public void updateMotion() {
        if (vx == 0 && vy == 0) {
            return;
        }
        MapData map = GameCanvas.mapView.map;
        // Clamped in pixels: x stays 8 px inside either side and y between 24 and the last row,
        // fitting the 16 x 24 body of getBounds.
        int nx = Math.max(8, Math.min(map.width - 8, (posX >> 8) + vx));
        int ny = Math.max(24, Math.min(map.height - 1, (posY >> 8) + vy));
        // Each axis is tested on its own, x first against the old y, so a diagonal move into a
        // wall still slides along the free axis; a moved axis loses its sub-pixel fraction.
        if (!map.isBlocked(nx, posY >> 8)) {
            posX = nx << 8;
        }
        if (!map.isBlocked(posX >> 8, ny)) {
            posY = ny << 8;
        }
    }

    /**
     * Plays this actor's keys of the running cutscene (WorldData.cutsceneData: frame, actor index,
     * action, x, y): the action of the last key passed and the position between it and the next.
     * cutsceneStep is the number of keys passed less one.
     */
    public void updateCutscene() {
        short[] keys = WorldData.cutsceneData[GameCanvas.animIndex];
        int frame = Math.max(0, GameCanvas.animFrame);
        int from = -1;
        int to = -1;
        cutsceneStep = -1;
        // Keys are scanned in stored order, so each actor's keys must be sorted by frame: from
        // ends at the last key at or before frame, to at the first key after it.
        for (int k = 0; k < keys.length; k += 5) {
            if (keys[k + 1] != cutsceneSlot) {
                continue;
            }
            if (keys[k] <= frame) {
                from = k;
                cutsceneStep++;
            } else if (to < 0) {
                to = k;
            }
        }
        if (from < 0) {
            return;
        }
        // restart false keeps the animation running while the same key stays current.
        setAction(keys[from + 2], -1, false);
        int x = keys[from + 3];
        int y = keys[from + 4];
        if (to >= 0) {
            // Linear interpolation: keys at frame 0, x 10 and frame 20, x 50 give at frame 5 x =
            // 10 + 40 * 5 / 20 = 20; after the last key the actor stays at its position.
            x += (keys[to + 3] - x) * (frame - keys[from]) / (keys[to] - keys[from]);
            y += (keys[to + 4] - y) * (frame - keys[from]) / (keys[to] - keys[from]);
        }
        setPosition(x, y);
    }

    public void updateDuringPause() {
    }

    public void updateDuringFreeze() {
    }

    public void paint(Graphics g) {
        if (enabled && sprite != null) {
            // Screen position is world pixels less the camera's top-left; facing 2 (left) draws
            // the frame mirrored.
            sprite.paint(g, actionId, frame, (posX >> 8) - Camera.x, (posY >> 8) - Camera.y, facing == 2);
        }
    }

    /** True when any bit of mask is set. */
    public boolean hasFlags(int mask) {
        return (stateFlags & mask) != 0;
    }

    public void addFlags(int mask) {
        stateFlags |= mask;
    }

    /** A disabled actor is neither drawn nor moved, and its slot stays out of play. */
    public void setEnabled(boolean enable) {
        enabled = enable;
        if (slotIndex >= 0) {
            short flags = slotParam(slotIndex, 2);
            // The record's bit 2 follows the disabled state, so attach refuses the slot later
            // unless flags are ignored.
            setSlotParam(slotIndex, (short) 2, enable ? flags & ~2 : flags | 2);
        }
    }

    /**
     * 2 flags, 3 action, 7 facing, 8 x, 9 y live; 16384 + n reads record offset n; other ids
     * read the record.
     */
    public short getParam(int id) {
        switch (id) {
            case 2:
                return (short) stateFlags;
            case 3:
                return actionId;
            case 7:
                return facing;
            case 8:
                return (short) (posX >> 8);
            case 9:
                return (short) (posY >> 8);
            default:
                // id & 255 turns 16384 + n into n, as 16384 has no bits below 256; runtime actors
                // read 0.
                return slotIndex < 0 ? 0 : slotParam(slotIndex, id & 255);
        }
    }

    /** Params flags, x, y, facing and action, and attribute 1 (HP), kept across maps. */
    public byte[][] getSaveLayout() {
        return new byte[][]{{2, 8, 9, 7, 3}, {1}};
    }

    public void setFacing(int newFacing) {
        facing = (short) newFacing;
    }

    public void setActionId(int action) {
        actionId = (short) action;
    }

    /** Starts an action from its first frame (or keeps the frame when restart is false). */
    public void setAction(int action, int loops, boolean restart) {
        // With restart false and the same action, frame and tick are kept, so calling this every
        // frame does not hold the animation at frame 0.
        if (restart || action != actionId) {
            frame = 0;
            frameTick = 0;
        }
        actionId = (short) action;
    }

    public void resetAction() {
        vx = 0;
        vy = 0;
        setAction(0, -1, true);
    }

    public void setPosition(int x, int y) {
        posX = x << 8;
        posY = y << 8;
        depth = y;
    }

    /** Kind 1: the body, 16 x 24 px above the feet; kind 2: the reach in front of the body. */
    public short[] getBounds(int kind, short[] out) {
        int x = posX >> 8;
        int y = posY >> 8;
        out[0] = (short) (x - 8);
        out[1] = (short) (y - 24);
        out[2] = (short) (x + 8);
        out[3] = (short) y;
        if (kind == 2) {
            // One dx, dy pair per facing: down moves the box 20 px down, up 24 px up, left 20 px
            // left, right 20 px right; facing 3 at x 100 gives a reach from 112 to 128.
            int[] d = {0, 20, 0, -24, -20, 0, 20, 0};
            out[0] += d[facing * 2];
            out[2] += d[facing * 2];
            out[1] += d[facing * 2 + 1];
            out[3] += d[facing * 2 + 1];
        }
        return out;
    }

    public void setExpression(int newExpression) {
        expression = newExpression;
    }

    public void updateCameraFocus() {
        Camera.focusX = posX >> 8;
        // 12 px above the feet, half the 24 px body, so the camera centres on the body's middle.
        Camera.focusY = (posY >> 8) - 12;
    }
}
