/*
 * Plays one Sound clip at a time, stopping the previous clip first; GameCanvas, as the clip's
 * listener, rewinds it so it loops.
 */
package unnamed;

import game.CMIDlet;

import javax.microedition.media.Player;

/**
 * Plays one of Sound's clips at a time while sound is on; GameCanvas, as the players' listener,
 * rewinds a clip at its end so that it loops.
 */
public final class Music {
    private static Player current;

    public static void play(int index) {
        // When sound is off or the clip is missing it returns before stop, so whatever is already
        // playing keeps on.
        if (!Sound.enabled || index >= Sound.players.length || Sound.players[index] == null) {
            return;
        }
        stop();
        current = Sound.players[index];
        try {
            current.addPlayerListener(CMIDlet.canvas);
            current.start();
        } catch (Exception e) {
            // A clip that fails to start is forgotten, so a later stop has nothing to stop.
            current = null;
        }
    }

    public static void stop() {
        if (current != null) {
            try {
                current.stop();
            } catch (Exception e) {
            }
            current = null;
        }
    }
}
