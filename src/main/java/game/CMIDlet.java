/*
 * Starts the game: the MIDlet records itself, creates the single GameCanvas on the first startApp
 * and shows it, and on destroy clears GameCanvas.running before telling the host it is done.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet the host starts. It keeps itself in instance and the one GameCanvas in canvas, which
 * runs the whole game; destroyApp is public because GameCanvas.quit ends the MIDlet through it.
 */
public class CMIDlet extends MIDlet {
    public static CMIDlet instance;
    public static GameCanvas canvas;

    public CMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // Only the first start creates the canvas; a later startApp shows the same one, so game
        // state survives a pause.
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        GameCanvas.running = false;
        notifyDestroyed();
    }
}
