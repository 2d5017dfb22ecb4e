package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An actor in one of GameCanvas's shells, bound to a slot of the map's actor records.
 */
public class Actor {
    public static short[] tempBox = new short[4];
    public static int globalTick;
    public int slotIndex = -1;
    public int typeIndex;
    public int nodeState;
    public int depth;
    public int posX, posY;
    public short facing;
    public short actionId;
    public int stateFlags;
    public short[] attributes = new short[20];
    public Animation sprite;
    public int cutsceneSlot = -1;
    public int cutsceneStep;
    public boolean runsDuringPause;
    public boolean runsDuringFreeze;

    public static void setSlotParam(int slot, short param, int value) {
    }

    public boolean attach(int shell, int slot, boolean ignoreFlags) {
        return true;
    }

    public boolean deactivate() {
        return true;
    }

    public void onDeactivated() {
    }

    public void initialize() {
    }

    public void tick() {
    }

    public void updateLogic() {
    }

    public void updateMotion() {
    }

    public void updateCutscene() {
    }

    public void updateDuringPause() {
    }

    public void updateDuringFreeze() {
    }

    public void paint(Graphics g) {
    }

    public boolean hasFlags(int mask) {
        return (stateFlags & mask) != 0;
    }

    public void addFlags(int mask) {
        stateFlags |= mask;
    }

    public void setEnabled(boolean enabled) {
    }

    public short getParam(int id) {
        return 0;
    }

    public byte[][] getSaveLayout() {
        return null;
    }

    public void setFacing(int newFacing) {
    }

    public void setActionId(int action) {
    }

    public void setAction(int action, int n, boolean restart) {
    }

    public void resetAction() {
    }

    public void setPosition(int x, int y) {
    }

    public short[] getBounds(int kind, short[] out) {
        return out;
    }

    public void setExpression(int expression) {
    }

    public void updateCameraFocus() {
    }
}
