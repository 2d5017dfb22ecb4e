/*
 * Describes one animation's frames and draws them from its sprite sheet, which is looked up in
 * WorldData.spriteSheets at each paint so sheets can be loaded and released on their own. Action
 * and frame numbers wrap by their counts, e.g. action 5 of a 3-action animation is action 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One animation of animation.bin: for each action a list of frames, each frame 7 shorts (x, y, w,
 * h of the region on its sheet, the x and y of the anchor point inside the region, duration in
 * ticks).
 */
public final class Animation {
    public final int sheet;
    public short[][] actions;

    public Animation(int sheet, short[][] actions) {
        this.sheet = sheet;
        this.actions = actions;
    }

    public int frameCount(int action) {
        return actions[action % actions.length].length / 7;
    }

    public int duration(int action, int frame) {
        return actions[action % actions.length][frame * 7 + 6];
    }

    /**
     * Draws a frame with its anchor point at x, y; mirrored when facing left.
     */
    public void paint(Graphics g, int action, int frame, int x, int y, boolean mirrored) {
        SpriteSheet sheetImage = WorldData.spriteSheets[sheet];
        if (actions == null || sheetImage == null || sheetImage.image == null) {
            return;
        }
        short[] f = actions[action % actions.length];
        int i = (frame % (f.length / 7)) * 7;
        // Mirroring flips the anchor across the region: width 32 and anchor x 10 put the left edge
        // at x - 22 instead of x - 10.
        int left = mirrored ? x - (f[i + 2] - f[i + 4]) : x - f[i + 4];
        // Transform 2 is Sprite.TRANS_MIRROR and anchor 20 is TOP | LEFT.
        g.drawRegion(sheetImage.image, f[i], f[i + 1], f[i + 2], f[i + 3], mirrored ? 2 : 0, left, y - f[i + 5], 20);
    }

    public void release() {
        actions = null;
    }
}
