/*
 * Runs the current map's scripted enemy waves. The script is idle at currentStep -1 until
 * updateScript sees the hero newly enter one of its bound triggers; then it jumps to startValue
 * and runs steps in the same call until a wave is still alive or an END step comes. Spawned
 * enemies are kept in spawned so that WAIT_CLEAR can count survivors and the summary can report
 * how big the wave was. reset drops everything before another map's script is loaded with
 * loadScript.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Runs the map's script (GameCanvas.scriptRunner), and is the shell of class-3 slots. The script
 * waits until the hero walks into a trigger bound to it, then runs its steps from startValue.
 * /bin/script.bin: short script count, then per script a short step count and 4 shorts a step
 * (op, a, b, c): 0 SPAWN b runtime actors from template slot a, c px apart; 1 WAIT_CLEAR until
 * they are all dead, then the battle summary (scene 16) shows their kills; 2 END.
 */
public class ScriptActor extends Actor {
    public static final int SPAWN = 0, WAIT_CLEAR = 1, END = 2;
    /**
     * -1 waits for a trigger and -2 means the script has ended; any other value indexes the step
     * being run.
     */
    public int currentStep = -1;
    public int startValue;
    private short[] steps = new short[0];
    private Vector triggers = new Vector();
    private Vector spawned = new Vector();

    /** Loads the script and binds the runner to the class-200 slot that names it. */
    public void loadScript(int id) {
        for (int slot = 0; slot < WorldData.actorCount; slot++) {
            // Every slot is checked, so when several slots match, the last one becomes slotIndex.
            if (WorldData.classIds[slotParam(slot, 0)] == 200 && slotParam(slot, 15) == id) {
                slotIndex = slot;
            }
        }
        try {
            DataInputStream in = WorldData.open("/bin/script.bin");
            int count = in.readShort();
            // Scripts are read one after another and each replaces steps, so the one at position
            // id is kept; an id past the end keeps the last script in the file.
            for (int i = 0; i < count && i <= id; i++) {
                steps = WorldData.readShorts(in, in.readShort() * 4);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Back to waiting for a bound trigger. */
    public void restart() {
        currentStep = -1;
        spawned.removeAllElements();
    }

    /** Drops the script, its triggers and its spawns. */
    public void reset() {
        restart();
        steps = new short[0];
        triggers.removeAllElements();
        slotIndex = -1;
    }

    public void bindTrigger(int shellIndex) {
        triggers.addElement(new Integer(shellIndex));
    }

    public void updateScript() {
        if (currentStep == -1) {
            for (int i = 0; i < triggers.size(); i++) {
                TriggerActor trigger = (TriggerActor) GameCanvas.actorShells[((Integer) triggers.elementAt(i)).intValue()];
                boolean inside = trigger.heroInside();
                // Only a walk-in starts the script, not a hero already standing inside; wasInside
                // is updated for every trigger so the next call compares with this one.
                if (inside && !trigger.wasInside) {
                    currentStep = startValue;
                }
                trigger.wasInside = inside;
            }
        }
        // Runs steps one after another in a single call; running past the last step leaves
        // currentStep at that index, so triggers are not checked again until restart.
        while (currentStep >= 0 && currentStep * 4 < steps.length) {
            int s = currentStep * 4;
            switch (steps[s]) {
                case SPAWN:
                    // The n-th enemy is placed n times c apart: b 3 and c 20 give offsets 0, 20
                    // and 40.
                    for (int n = 0; n < steps[s + 2]; n++) {
                        // The class is set before activateActor so that the new runtime shell is
                        // created for the template's class.
                        GameCanvas.setActorClass(steps[s + 1]);
                        Actor actor = GameCanvas.activateActor(-1, true);
                        actor.spawnFrom(steps[s + 1], n * steps[s + 3]);
                        spawned.addElement(actor);
                    }
                    currentStep++;
                    break;
                case WAIT_CLEAR:
                    // Returns while any of the wave is alive and checks again on the next call; an
                    // empty wave goes straight to the summary with a maximum of 0.
                    if (alive() > 0) {
                        return;
                    }
                    GameCanvas.battleMaxKills = (short) spawned.size();
                    GameCanvas.killCount = 0;
                    GameCanvas.battleActive = true;
                    spawned.removeAllElements();
                    currentStep++;
                    GameCanvas.changeScene(16);
                    // Returns after changing the scene, so the next step waits for a later call.
                    return;
                default:
                    // END and any unknown op both stop the script for good.
                    currentStep = -2;
                    return;
            }
        }
    }

    private int alive() {
        int count = 0;
        for (int i = 0; i < spawned.size(); i++) {
            if (!((EnemyActor) spawned.elementAt(i)).isDead()) {
                count++;
            }
        }
        return count;
    }

    /** While a wave is out, how many of it are left. */
    public void paint(Graphics g) {
        if (spawned.size() > 0) {
            // Anchor 17 is Graphics.TOP with HCENTER, so the count is centred across the screen 40
            // pixels from the top.
            ActivationScreen.drawOutlinedString(g, "\u5269\u4f59\u654c\u4eba: " + alive(), ScreenInfo.centerX, 40, 17, 16777215, 0);
        }
    }
}
