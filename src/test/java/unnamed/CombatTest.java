/*
 * Exercises fighting on map 0 and the screens around it: killing an enemy, being hit, dying and
 * then continuing or quitting, the stats screen, touch controls, levelling and a healing pickup.
 * playAt starts a new game through WorldTest.enterPlay and moves the hero and camera before one
 * frame runs, so each test begins at a fixed spot. Positions are read back as posX >> 8, which
 * keeps the whole pixels held in the upper bits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.CMIDlet;

import org.junit.Test;

public class CombatTest extends GameHarness {
    static final int ENEMY = 2;

    static Actor slotActor(int slot) {
        // A negative entry means the slot has no actor in play, so null is returned.
        return GameCanvas.shellForSlot[slot] < 0 ? null : GameCanvas.actorShells[GameCanvas.shellForSlot[slot]];
    }

    /** New game on map 0 with the hero put at x, y facing right. */
    static void playAt(int x, int y) {
        WorldTest.enterPlay(0);
        GameCanvas.hero.setPosition(x, y);
        GameCanvas.hero.setFacing(3);
        GameCanvas.hero.updateCameraFocus();
        Camera.update(false);
        step(1);
    }

    @Test
    public void attacksKillAnEnemyForExpAndScore() {
        playAt(350, 260);
        Actor enemy = slotActor(ENEMY);
        // Up to ten attacks, each a fire tap followed by 7 frames; the loop stops as soon as the
        // enemy's HP reaches 0.
        for (int i = 0; i < 10 && enemy.attributes[1] > 0; i++) {
            tap(-5);
            step(7);
        }
        assertEquals(0, enemy.attributes[1]);
        assertEquals(50, GameCanvas.hero.score);
        assertEquals(40, GameCanvas.hero.attributes[7]);
        step(8);
        assertTrue("it left play", GameCanvas.shellForSlot[ENEMY] < 0);
        // Bit 2 of the record's flags field, at offset 2, is set once the enemy has died.
        assertEquals(2, WorldData.actorData[WorldData.actorOffsets[ENEMY] + 2] & 2);
    }

    @Test
    public void anEnemyInReachHitsTheHero() {
        playAt(365, 260);
        step(3);
        // The hero starts at 100 HP, and one hit of 8 less 5 is expected within three frames.
        assertEquals(100 - (8 - 5), GameCanvas.hero.attributes[1]);
    }

    @Test
    public void deathThenContinueReloadsFromTheSave() {
        playAt(365, 260);
        GameCanvas.hero.score = 999;
        GameCanvas.hero.attributes[1] = 1;
        stepUntil(23, 30);
        // Waits 31 frames after the death scene, 23, before key -6 continues. The reload brings
        // back HP, x 120 and the saved score, dropping the 999 set above.
        step(31);
        tap(-6);
        stepUntil(4, 400);
        assertEquals(100, GameCanvas.hero.attributes[1]);
        assertEquals(120, GameCanvas.hero.posX >> 8);
        assertEquals("the score of the save", 0, GameCanvas.hero.score);
    }

    @Test
    public void deathThenNoGoesToTheTitle() {
        playAt(365, 260);
        GameCanvas.hero.attributes[1] = 1;
        stepUntil(23, 30);
        tap(-5);
        // The first fire tap clears deadTimer, then key -7 goes to the title instead of
        // continuing.
        assertEquals(0, GameCanvas.deadTimer);
        tap(-7);
        assertEquals(2, GameCanvas.sceneId);
    }

    @Test
    public void statsScreenOpensAndCloses() {
        playAt(120, 100);
        tap(-7);
        assertEquals(20, GameCanvas.sceneId);
        step(5);
        // Five frames in, the stats panel is still scrolling into its box.
        assertTrue(GameCanvas.statsScroll < GameCanvas.statsBox[3]);
        tap(-7);
        assertEquals(4, GameCanvas.sceneId);
    }

    @Test
    public void touchesAttackWalkAndSpendEnergy() {
        playAt(300, 150);
        // Screen coordinates are world coordinates minus the camera. A tap 10 px above the hero's
        // position triggers action 2, and a press held 60 px to the right moves the hero to x 315
        // over 5 frames.
        int sx = 300 - Camera.x;
        int sy = 140 - Camera.y;
        touch(sx, sy);
        assertEquals(2, GameCanvas.hero.actionId);
        step(7);
        CMIDlet.canvas.pointerPressed(sx + 60, sy);
        step(5);
        CMIDlet.canvas.pointerReleased(sx + 60, sy);
        assertEquals(315, GameCanvas.hero.posX >> 8);
        // A touch near the bottom centre spends energy, leaving 4 units.
        touch(ScreenInfo.centerX - 20, 300);
        assertEquals(4, HeroActor.energyUnits);
    }

    @Test
    public void damageIsAtLeastOne() {
        playAt(120, 100);
        GameCanvas.hero.takeHit(1);
        // A hit of 1 still removes 1 HP, from 100 to 99.
        assertEquals(99, GameCanvas.hero.attributes[1]);
    }

    @Test
    public void aFullExpBarRaisesTheLevelAndStats() {
        playAt(120, 100);
        // 130 exp at level 1 raises the level to 2; the other values checked are the attributes
        // after that rise.
        GameCanvas.hero.gainKill(130, 0);
        assertEquals(2, GameCanvas.hero.attributes[19]);
        assertEquals(30, GameCanvas.hero.attributes[7]);
        assertEquals(150, GameCanvas.hero.attributes[15]);
        assertEquals(120, GameCanvas.hero.attributes[1]);
        assertEquals(13, GameCanvas.hero.attributes[5]);
    }

    @Test
    public void thePickupRestoresHpOnce() {
        playAt(60, 190);
        GameCanvas.hero.attributes[1] = 40;
        GameCanvas.hero.setPosition(60, 150);
        // Moving onto the pickup at 60, 150 for two frames restores 50 HP. It also takes slot 4
        // out of play, so the pickup cannot heal twice.
        step(2);
        assertEquals(90, GameCanvas.hero.attributes[1]);
        assertTrue(GameCanvas.shellForSlot[4] < 0);
    }
}
