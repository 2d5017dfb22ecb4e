/*
 * Plays through the chief's talk on map 0: dialog pages with a bubble, then a choice whose answer
 * decides later text and changes the door tile read by getTile(1, 28, 19). It also covers the trip
 * through that door to map 1 and back. The helpers chain: besideTheChief places the hero,
 * talkAndAnswer pages with pageThroughDialog and then picks an answer, and throughTheDoor uses
 * walkInto. Further tests check how map state, a death, a continue from the save and event
 * conditions affect the answer, the door and the event flags.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventTest extends GameHarness {

    /** A new game with the hero put beside the chief, the talk zone in play. */
    static void besideTheChief() {
        CombatTest.playAt(240, 575);
    }

    /** Fire until the dialog closes; returns the pages seen. */
    static int pageThroughDialog() {
        int pages = 0;
        // Waits for scene 15 and lets 4 frames pass, then uses one fire tap and one frame per
        // page. The 20-page cap keeps a dialog that never closes from hanging the test.
        stepUntil(15, 5);
        step(4);
        while (GameCanvas.sceneId == 15 && pages < 20) {
            tap(-5);
            step(1);
            pages++;
        }
        return pages;
    }

    /** Talks to the chief and picks an answer. */
    static void talkAndAnswer(int answer) {
        tap(-5);
        pageThroughDialog();
        // Scene 18 is the choice; each -2 tap moves the selection by one option before fire picks
        // it.
        stepUntil(18, 5);
        step(4);
        for (int i = 0; i < answer; i++) {
            tap(-2);
        }
        tap(-5);
        stepUntil(4, 10);
    }

    @Test
    public void talkingShowsTheDialogWithItsBubbleAndPages() {
        besideTheChief();
        tap(-5);
        stepUntil(15, 5);
        assertEquals(0, GameCanvas.dialogTextIdx);
        assertNotNull(GameCanvas.bubble);
        assertTrue(pageThroughDialog() >= 2);
        stepUntil(18, 5);
    }

    @Test
    public void theAnswerChangesWhatIsSaidNextAndTheDoorOpens() {
        besideTheChief();
        assertEquals(3, GameCanvas.mapView.map.getTile(1, 28, 19));
        talkAndAnswer(1);
        assertEquals(1, WorldData.choiceResults[0]);
        assertEquals(0, GameCanvas.mapView.map.getTile(1, 28, 19));
        // The answer records choiceResults[0] = 1 and eventStates[0] = 1, and the door tile
        // becomes 0.
        assertEquals(1, EventSystem.eventStates[0]);
        tap(-5);
        stepUntil(15, 5);
        assertEquals(2, GameCanvas.dialogTextIdx);
        pageThroughDialog();
        stepUntil(4, 5);
        WorldData.choiceResults[0] = 0;
        tap(-5);
        // With the answer reset to 0, the next talk shows text 1 instead of text 2.
        stepUntil(15, 5);
        assertEquals(1, GameCanvas.dialogTextIdx);
    }

    @Test
    public void theMapKeepsItsStateAcrossAVisitToMapOne() {
        besideTheChief();
        talkAndAnswer(0);
        Actor enemy = CombatTest.slotActor(3);
        enemy.setPosition(300, 620);
        throughTheDoor();
        // a state kept for the chief, whose slot is out of view on the way back
        GameCanvas.putState(0, 0, 1, new short[]{0, 240, 560, 0, 0, 10});
        // Map 1 is entered at x 30 facing 3. Walking back with key -3 from 40, 240 lands on map 0
        // at x 420 facing 2, with the moved enemy within 3 px of 300.
        assertEquals(30, GameCanvas.hero.posX >> 8);
        assertEquals(3, GameCanvas.hero.facing);
        walkInto(40, 240, -3);
        stepUntil(3, 5);
        stepUntil(4, 400);
        assertEquals(0, GameCanvas.mapId);
        assertEquals(420, GameCanvas.hero.posX >> 8);
        assertEquals(2, GameCanvas.hero.facing);
        assertEquals("the door stays open", 0, GameCanvas.mapView.map.getTile(1, 28, 19));
        assertEquals(300, CombatTest.slotActor(3).posX >> 8, 3);
    }

    /** Walks east from west of the door until map 1 has loaded. */
    static void throughTheDoor() {
        // Starting at 410, 312, key -4 is held for 12 frames twice; scene 3 and then scene 4 mark
        // the map change.
        walkInto(410, 312, -4);
        WorldTest.hold(-4, 12);
        stepUntil(3, 5);
        stepUntil(4, 400);
        assertEquals(1, GameCanvas.mapId);
    }

    @Test
    public void afterADeathTheChiefOpensTheDoorAgain() {
        besideTheChief();
        talkAndAnswer(0);
        GameCanvas.hero.takeHit(1000);
        stepUntil(23, 5);
        step(31);
        tap(-6);
        stepUntil(4, 400);
        // After continuing, the door tile reads 3 again, and a second answer is needed before the
        // door leads to map 1.
        assertEquals(3, GameCanvas.mapView.map.getTile(1, 28, 19));
        GameCanvas.hero.setPosition(240, 575);
        GameCanvas.hero.updateCameraFocus();
        Camera.update(false);
        step(1);
        talkAndAnswer(0);
        throughTheDoor();
    }

    @Test
    public void aContinueFromMapOneKeepsTheAnswerAndTheWayBack() {
        besideTheChief();
        talkAndAnswer(1);
        throughTheDoor();
        GameCanvas.changeScene(2);
        // Saved map states and the answer are cleared, so the continue alone must restore map 1
        // and choiceResults[0] = 1.
        GameCanvas.clearSavedStates();
        WorldData.choiceResults[0] = 0;
        selectTitleItem(1);
        tap(-5);
        stepUntil(4, 400);
        assertEquals(1, GameCanvas.mapId);
        assertEquals(1, WorldData.choiceResults[0]);
        walkInto(40, 240, -3);
        stepUntil(3, 5);
        stepUntil(4, 400);
        assertEquals(3, GameCanvas.mapView.map.getTile(1, 28, 19));
        throughTheDoor();
    }

    /** Puts the hero at x, y with the view on it, then walks with the key. */
    static void walkInto(int x, int y, int keyCode) {
        GameCanvas.hero.setPosition(x, y);
        GameCanvas.hero.updateCameraFocus();
        Camera.update(false);
        // The single frame lets the camera settle on the hero before the key is held for 12
        // frames.
        step(1);
        WorldTest.hold(keyCode, 12);
    }

    @Test
    public void aFalseConditionStartsNothing() {
        besideTheChief();
        // switches[0] = 1 together with choiceResults[0] = 5 makes event 0 fail its condition.
        // Both are put back afterwards, because the fields are static and outlive the test.
        EventSystem.switches[0] = 1;
        WorldData.choiceResults[0] = 5;
        assertFalse(EventSystem.start(0, 3));
        EventSystem.switches[0] = 0;
        WorldData.choiceResults[0] = 0;
    }

    @Test
    public void aRunOnceEventDoesNotRunTwice() {
        besideTheChief();
        talkAndAnswer(0);
        EventSystem.switches[0] = 0;
        // Clearing switch 0 after the event has run does not let start run it again.
        assertFalse(EventSystem.start(0, 1));
    }
}
