package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest extends GameHarness {

    @Test
    public void leftAndRightCycleTheSevenItems() {
        tap(-3);
        assertEquals(6, GameCanvas.menuIndex);
        for (int i = 0; i < 7; i++) {
            tap(-4);
        }
        assertEquals(6, GameCanvas.menuIndex);
    }

    @Test
    public void helpPagesAndReturns() {
        selectTitleItem(4);
        tap(-5);
        assertEquals(9, GameCanvas.sceneId);
        step(3);
        assertTrue("the window has opened to its full height", UiManager.windowsReady);
        tap(-4);
        assertEquals(1, GameCanvas.textPage);
        tap(-3);
        assertEquals(0, GameCanvas.textPage);
        tap(-7);
        assertEquals(2, GameCanvas.sceneId);
    }

    @Test
    public void aboutOpensAndReturns() {
        selectTitleItem(5);
        tap(-6);
        assertEquals(10, GameCanvas.sceneId);
        step(1);
        tap(-7);
        assertEquals(2, GameCanvas.sceneId);
    }

    @Test
    public void settingsToggleSound() {
        Sound.enabled = true;
        selectTitleItem(3);
        tap(-5);
        assertEquals(21, GameCanvas.sceneId);
        tap(-5);
        assertFalse(Sound.enabled);
        tap(-5);
        assertTrue(Sound.enabled);
        tap(-7);
        assertEquals(2, GameCanvas.sceneId);
    }

    @Test
    public void exitAsksThenShowsMoreGamesAndQuits() {
        ActivationScreen.moreGameShown = false;
        selectTitleItem(6);
        tap(-5);
        assertEquals(8, GameCanvas.sceneId);
        tap(-6);
        assertEquals("否 goes back", 2, GameCanvas.sceneId);
        selectTitleItem(6);
        tap(-5);
        tap(-7);
        assertTrue(ActivationScreen.moreGameShown);
        platformRequests.clear();
        tap(-6);
        assertFalse(GameCanvas.running);
        assertEquals(ActivationScreen.portalUrl, platformRequests.get(0));
        ActivationScreen.moreGameShown = false;
    }

    @Test
    public void moreGamesOpensThePortalAndEnds() {
        platformRequests.clear();
        selectTitleItem(2);
        tap(-5);
        assertFalse(GameCanvas.running);
        assertEquals(ActivationScreen.portalUrl, platformRequests.get(0));
    }

    @Test
    public void touchZonesActLikeTheirKeys() {
        touch(190, 280);
        assertEquals(1, GameCanvas.menuIndex);
        touch(50, 280);
        assertEquals(0, GameCanvas.menuIndex);
        selectTitleItem(4);
        touch(120, 280);
        assertEquals(9, GameCanvas.sceneId);
        touch(220, 300);
        assertEquals(2, GameCanvas.sceneId);
    }

    @Test
    public void hidingPausesUntilRightSoft() {
        game.CMIDlet.canvas.hideNotify();
        assertTrue(GameCanvas.paused);
        step(3);
        tap(-7);
        assertFalse(GameCanvas.paused);
        assertEquals(2, GameCanvas.sceneId);
    }
}
