/*
 * Covers the battle zone on map 0 at 130, 380: walking in spawns three enemies, and clearing them
 * opens a summary that counts kills and adds the points once. wave() walks the active-actor list
 * from activeHead through actorNext and keeps the EnemyActors without a map slot, that is, with a
 * negative slotIndex.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BattleTest extends GameHarness {

    static List<EnemyActor> wave() {
        List<EnemyActor> wave = new ArrayList<EnemyActor>();
        for (int node = GameCanvas.activeHead; node >= 0; node = GameCanvas.actorNext[node]) {
            Actor actor = GameCanvas.actorShells[node];
            if (actor.slotIndex < 0 && actor instanceof EnemyActor) {
                wave.add((EnemyActor) actor);
            }
        }
        return wave;
    }

    static void startWave() {
        CombatTest.playAt(130, 380);
        EventTest.walkInto(130, 380, -2);
    }

    @Test
    public void walkingIntoTheZoneStartsTheWave() {
        startWave();
        assertEquals(3, wave().size());
        assertEquals(1, GameCanvas.scriptRunner.currentStep);
    }

    @Test
    public void clearingTheWaveShowsTheSummaryAndAddsItsPointsOnce() {
        startWave();
        for (EnemyActor enemy : wave()) {
            enemy.takeHit(1000);
        }
        int score = GameCanvas.hero.score;
        stepUntil(16, 20);
        assertTrue(GameCanvas.battleActive);
        assertEquals(3, GameCanvas.battleMaxKills);
        step(1);
        // The summary counts kills up by one a frame. A fire tap jumps to the full 3, and a second
        // tap closes the summary and adds 300.
        assertEquals(1, GameCanvas.killCount);
        tap(-5);
        assertEquals(3, GameCanvas.killCount);
        tap(-5);
        assertEquals(score + 300, GameCanvas.hero.score);
        stepUntil(4, 5);
        EventTest.walkInto(130, 380, -2);
        // After the wave, the zone's script stays at step -2, and walking in again spawns nothing.
        assertEquals("the zone does not start again", -2, GameCanvas.scriptRunner.currentStep);
        assertEquals(0, wave().size());
    }
}
