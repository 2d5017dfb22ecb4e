package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldTest extends GameHarness {

    /** Title item 0 or 1 with fire, through the loading screen into play. */
    static void enterPlay(int item) {
        selectTitleItem(item);
        tap(-5);
        stepUntil(3, 5);
        stepUntil(4, 400);
        step(1);
    }

    static void hold(int keyCode, int frames) {
        game.CMIDlet.canvas.keyPressed(keyCode);
        step(frames);
        game.CMIDlet.canvas.keyReleased(keyCode);
    }

    @Test
    public void newGameLoadsMapZeroAroundTheHeroAndSaves() {
        enterPlay(0);
        assertEquals(0, GameCanvas.mapId);
        assertEquals(120, GameCanvas.hero.posX >> 8);
        assertEquals(100, GameCanvas.hero.posY >> 8);
        assertEquals(0, GameCanvas.activeHead == 0 ? 0 : GameCanvas.shellForSlot[0]);
        assertNotNull(GameCanvas.hudImages[0]);
        assertEquals(5, HeroActor.energyUnits);
        assertTrue(SaveStore.exists());
    }

    @Test
    public void newGameWithASaveAsksBeforeDeletingIt() {
        SaveStore.save("CS_GAME", 1);
        tap(-5);
        assertTrue(GameCanvas.confirmDeleteShown);
        tap(-7);
        assertFalse(GameCanvas.confirmDeleteShown);
        assertEquals(2, GameCanvas.sceneId);
        tap(-5);
        tap(-6);
        assertEquals(3, GameCanvas.sceneId);
        assertFalse(GameCanvas.confirmDeleteShown);
        stepUntil(4, 400);
    }

    @Test
    public void continueResumesTheSavedMapAndScoreOrSaysThereIsNone() {
        tap(-4);
        tap(-5);
        assertTrue(GameCanvas.noSaveShown);
        tap(-7);
        assertFalse(GameCanvas.noSaveShown);
        GameCanvas.mapId = 1;
        GameCanvas.hero.score = 77;
        SaveStore.save("CS_GAME", 1);
        GameCanvas.mapId = 0;
        enterPlay(1);
        assertEquals(1, GameCanvas.mapId);
        assertEquals(77, GameCanvas.hero.score);
    }

    @Test
    public void walkingMovesTheHeroAndTheCameraWithinTheMap() {
        enterPlay(0);
        hold(-4, 30);
        assertEquals(210, GameCanvas.hero.posX >> 8);
        assertEquals(3, GameCanvas.hero.facing);
        hold(-2, 200);
        assertEquals(GameCanvas.mapView.map.height - 320, Camera.y);
        assertTrue("the NPC came into play", GameCanvas.shellForSlot[1] >= 0);
        hold(-1, 200);
        assertEquals(0, Camera.y);
        assertTrue("the NPC left play", GameCanvas.shellForSlot[1] < 0);
        hold(57, 300);
        assertEquals(GameCanvas.mapView.map.width - 8, GameCanvas.hero.posX >> 8);
        assertEquals(GameCanvas.mapView.map.width - 240, Camera.x);
    }

    @Test
    public void wallsStopTheHero() {
        enterPlay(0);
        hold(-2, 40);
        assertTrue(GameCanvas.hero.posY >> 8 < 12 * MapData.TILE);
    }

    @Test
    public void pauseMenuOpensItsItemsAndReturns() {
        enterPlay(0);
        touch(20, 300);
        assertEquals(7, GameCanvas.sceneId);
        tap(-2);
        tap(-5);
        assertEquals(9, GameCanvas.sceneId);
        tap(-7);
        assertEquals(7, GameCanvas.sceneId);
        tap(-7);
        assertEquals(4, GameCanvas.sceneId);
        tap(-6);
        GameCanvas.menuIndex = 2;
        tap(-5);
        assertEquals(21, GameCanvas.sceneId);
        tap(-7);
        assertEquals(7, GameCanvas.sceneId);
        GameCanvas.menuIndex = 3;
        tap(-5);
        assertTrue(GameCanvas.confirmMenuShown);
        tap(-5);
        assertEquals(2, GameCanvas.sceneId);
    }

    @Test
    public void cameraStaysInsideTheMap() {
        enterPlay(0);
        Camera.moveTo(-500, 5000);
        assertEquals(0, Camera.x);
        assertEquals(GameCanvas.mapView.map.height - 320, Camera.y);
        assertEquals(Camera.y + 319, Camera.bounds[3]);
    }

    @Test
    public void recordsAreReadAtTheirOffsets() {
        GameCanvas.world.loadMap(1);
        assertEquals(16, WorldData.actorOffsets[1] - WorldData.actorOffsets[0]);
        assertEquals(160, WorldData.actorData[WorldData.actorOffsets[0] + 8]);
        assertEquals(100, WorldData.actorData[WorldData.actorOffsets[1] + 8]);
        assertEquals(2, WorldData.actorData[WorldData.actorOffsets[1] + 1]);
    }

    @Test
    public void saveRoundTrip() {
        if (GameCanvas.hero == null) {
            GameCanvas.hero = new HeroActor();
        }
        GameCanvas.mapId = 1;
        HeroActor.progress[3] = 4;
        GameCanvas.hero.score = 321;
        EventSystem.switches[3] = 1;
        EventSystem.eventStates[2] = 1;
        SaveStore.save("CS_GAME", 1);
        GameCanvas.mapId = 0;
        EventSystem.switches[3] = 0;
        EventSystem.eventStates[2] = 0;
        assertTrue(SaveStore.load("CS_GAME", 1));
        assertEquals(1, GameCanvas.mapId);
        assertEquals(4, SaveStore.savedProgress);
        assertEquals(321, SaveStore.savedScore);
        assertEquals(1, EventSystem.switches[3]);
        assertEquals(1, EventSystem.eventStates[2]);
        EventSystem.switches[3] = 0;
        EventSystem.eventStates[2] = 0;
    }
}
