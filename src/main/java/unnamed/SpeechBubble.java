package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The speaker's face bubble beside a dialog.
 */
public final class SpeechBubble {
    public int anchorMode;

    public SpeechBubble(Animation animation, int x, int y, int id) {
    }

    public void tick() {
    }

    public void paint(Graphics g) {
    }

    public void paintFramed(Graphics g, int[] box) {
    }

    public boolean hasState(int state) {
        return false;
    }

    public void release() {
    }
}
