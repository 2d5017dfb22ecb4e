/*
 * A face animation shown with a dialog: tick counts its opening frames, paint draws the current
 * frame, and release ends it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The speaker's face beside a dialog: action id of the bubble animation, its bottom centre at x,
 * y. State bits: 1 opening (its first three ticks), 2 shown, 4 released. anchorMode -1 mirrors it
 * to face left from the right side.
 */
public final class SpeechBubble {
    public int anchorMode;
    private Animation animation;
    private final int x, y, id;
    private int ticks;
    private int state = 1;

    public SpeechBubble(Animation animation, int x, int y, int id) {
        this.animation = animation;
        this.x = x;
        this.y = y;
        this.id = id;
    }

    public void tick() {
        // ticks counts 1, 2, 3, and the state becomes shown on the third tick; once released,
        // neither ticks nor state change again.
        if (state != 4 && ++ticks >= 3) {
            state = 2;
        }
    }

    public void paint(Graphics g) {
        if (animation != null && animation.actions != null) {
            // ticks serves as the animation's time, and anchorMode -1 asks for the mirrored frame.
            animation.paint(g, id, ticks, x, y, anchorMode == -1);
        }
    }

    public void paintFramed(Graphics g, int[] box) {
        // The 48 by 48 panel spans x - 24 to x + 24 and y - 48 to y, so the face's bottom centre
        // sits in the middle of the panel's bottom edge.
        UiManager.drawPanel(g, x - 24, y - 48, 48, 48, UiManager.defaultStyle, 16777215);
        paint(g);
    }

    public boolean hasState(int mask) {
        return (state & mask) != 0;
    }

    public void release() {
        state = 4;
        // Dropping the animation also makes paint draw nothing from here on.
        animation = null;
    }
}
