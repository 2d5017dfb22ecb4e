package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StartupTest extends GameHarness {

    @Test
    public void splashAsksForSoundThenPlaysTheLogoAndLandsOnTheTitle() {
        // scene 11, the sound question (state 1), left soft = on (state 2, the logo), then the title
        assertEquals(Arrays.asList(11, 1, 2, 2), bootScenes);
        assertTrue(bootSoundOn);
    }

    @Test
    public void rightSoftAtTheSoundQuestionTurnsSoundOff() {
        ActivationScreen.state = 1;
        GameCanvas.changeScene(11);
        game.CMIDlet.canvas.keyPressed(-7);
        ActivationScreen.onKeyAction(GameCanvas.lastKey);
        assertFalse(Sound.enabled);
        assertEquals(2, ActivationScreen.state);
    }
}
