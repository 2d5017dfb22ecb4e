package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Runs the map's script (GameCanvas.scriptRunner) and is the shell of class-3 slots.
 */
public class ScriptActor extends Actor {
    public int currentStep = -1;
    public int startValue;

    public void loadScript(int id) {
    }

    public void restart() {
    }

    public void reset() {
    }

    public void updateScript() {
    }

    public void paint(Graphics g) {
    }

    public void bindTrigger(int shellIndex) {
    }
}
