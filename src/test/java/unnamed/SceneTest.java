package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SceneTest extends GameHarness {

    /** From play on map 0 to map 1 at x, y. */
    static void toMapOne(int x, int y) {
        GameCanvas.startMapTransition(1, x, y, 1, false);
        stepUntil(4, 400);
    }

    /** Walks into the timer's start zone: the challenge runs. */
    static void startTimer() {
        CombatTest.playAt(80, 330);
        EventTest.walkInto(80, 330, -3);
        stepUntil(4, 5);
        assertTrue(GameCanvas.showPlayTime);
    }

    @Test
    public void thePanAndTheCutsceneRunFromTheEventAndBackToPlay() {
        CombatTest.playAt(350, 80);
        EventTest.walkInto(350, 80, -4);
        stepUntil(17, 5);
        stepUntil(19, 100);
        step(1);
        assertEquals(0, UiManager.cutsceneMode);
        Actor messenger = CombatTest.slotActor(7);
        int y = messenger.posY;
        step(6);
        assertTrue("the messenger walks in play", CombatTest.slotActor(7) == messenger && messenger.posY > y);
        int frames = 7;
        for (; frames < 200 && GameCanvas.sceneId == 19; frames++) {
            step(1);
        }
        assertTrue("slowed", frames > 2 * WorldData.cutsceneLengths[0]);
        stepUntil(4, 5);
        assertFalse(UiManager.slowMotion);
        assertEquals(-1, GameCanvas.animIndex);
        assertEquals(3, UiManager.cutsceneMode);
        assertEquals("the messenger left", 2, WorldData.actorData[WorldData.actorOffsets[7] + 2] & 2);
    }

    @Test
    public void aTimerThatRunsOutEndsInTheDeathScreen() {
        startTimer();
        GameCanvas.playTime = 100;
        step(3);
        assertEquals(23, GameCanvas.sceneId);
    }

    @Test
    public void aTimerBeatenInTimeFlashesFreezesAndPlaysASkippableCutscene() {
        startTimer();
        GameCanvas.hero.setPosition(30, 560);
        GameCanvas.hero.updateCameraFocus();
        Camera.update(false);
        step(1);
        EventTest.walkInto(30, 570, -2);
        assertTrue(GameCanvas.playTimeStopped);
        assertFalse(GameCanvas.showPlayTime);
        assertTrue(GameCanvas.flashing);
        stepUntil(4, 20);
        assertFalse(GameCanvas.flashing);
        assertTrue(EventSystem.freezeFrames > 0);
        int y = GameCanvas.hero.posY;
        WorldTest.hold(-2, 5);
        assertEquals("frozen", y, GameCanvas.hero.posY);
        step(15);
        assertEquals(1, GameCanvas.animIndex);
        tap(-6);
        assertEquals(-1, GameCanvas.animIndex);
        assertEquals(4, GameCanvas.sceneId);
        step(100);
        assertEquals(4, GameCanvas.sceneId);
    }

    @Test
    public void statsFromATalkReturnToPlay() {
        WorldTest.enterPlay(0);
        toMapOne(100, 150);
        tap(-5);
        EventTest.pageThroughDialog();
        stepUntil(20, 5);
        tap(-7);
        assertEquals(4, GameCanvas.sceneId);
    }

    @Test
    public void theEndingShowsTheCreditsThenTheTitle() {
        WorldTest.enterPlay(0);
        toMapOne(160, 80);
        ActivationScreen.activated = true;
        EventTest.walkInto(160, 60, -1);
        stepUntil(28, 5);
        stepUntil(2, 400);
        ActivationScreen.activated = false;
    }

    @Test
    public void theStoryPagesThenStartsANewGameOnMapZero() {
        WorldTest.enterPlay(0);
        toMapOne(300, 420);
        EventTest.walkInto(300, 420, -2);
        stepUntil(27, 5);
        for (int i = 0; i < 400 && GameCanvas.sceneId == 27; i++) {
            tap(-5);
        }
        stepUntil(4, 400);
        assertEquals(0, GameCanvas.mapId);
        assertEquals(0, EventSystem.eventStates[3]);
    }

    @Test
    public void aPanEndsWhenItsStepsRunOut() {
        WorldTest.enterPlay(0);
        GameCanvas.targetX = (Camera.x + 120 + 50) << 8;
        GameCanvas.targetY = (Camera.y + 160) << 8;
        GameCanvas.panSpeed = 1280;
        GameCanvas.changeScene(17);
        assertEquals(10, GameCanvas.camSteps);
        step(11);
        assertEquals(16, GameCanvas.sceneId);
    }

    @Test
    public void cutsceneActorsMoveBetweenTheirKeys() {
        WorldTest.enterPlay(0);
        GameCanvas.animIndex = 0;
        GameCanvas.animFrame = 15;
        Actor messenger = GameCanvas.ensureActor(7);
        messenger.cutsceneSlot = 0;
        messenger.updateCutscene();
        assertEquals(90, messenger.posY >> 8);
        assertEquals(0, messenger.cutsceneStep);
        GameCanvas.animIndex = -1;
        GameCanvas.animFrame = -1;
    }
}
