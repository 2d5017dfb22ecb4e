/*
 * Drives an enemy each frame: within 20 px on both axes it strikes the hero at most once per 20
 * frames; within 120 px by the sum of distances it walks toward him at its type's speed; otherwise
 * it idles. takeHit shows a spark and, at 0 HP, starts a short death after which updateLogic takes
 * it out of play.
 */
package unnamed;

/**
 * An enemy (class ids 21-26, 29-34, 68, 300), its numbers from its type (WorldData.typeStats):
 * it walks to the hero when near, attacks in reach, takes hits and dies, leaving play and giving
 * the hero its exp and score.
 */
public class EnemyActor extends Actor {
    public static final int SIGHT = 120;
    public static final int REACH = 20;
    public static final int COOLDOWN = 20;
    private int cooldown;
    private int dying = -1;

    public void updateLogic() {
        if (dying >= 0) {
            // dying counts from 6 past 0 over 7 calls; deactivateActor runs on the call that takes
            // it below 0.
            if (--dying < 0) {
                GameCanvas.deactivateActor(shellIndex);
            }
            return;
        }
        if (!enabled) {
            return;
        }
        HeroActor hero = GameCanvas.hero;
        int dx = (hero.posX - posX) >> 8;
        int dy = (hero.posY - posY) >> 8;
        int speed = WorldData.typeStats[typeIndex][5];
        vx = 0;
        vy = 0;
        if (cooldown > 0) {
            cooldown--;
        }
        // Reach is a square test, sight a diamond: dx 30, dy 40 is out of reach but in sight at
        // 70.
        if (Math.abs(dx) <= REACH && Math.abs(dy) <= REACH) {
            // A hero already at 0 HP is not struck, and the cooldown is not restarted.
            if (cooldown == 0 && hero.attributes[1] > 0) {
                setAction(2, 1, true);
                hero.takeHit(attributes[5]);
                cooldown = COOLDOWN;
            }
        } else if (Math.abs(dx) + Math.abs(dy) <= SIGHT) {
            // Both axes move at once, so a diagonal step is speed on each; facing follows the
            // larger gap, with ties going sideways.
            vx = dx > 0 ? speed : dx < 0 ? -speed : 0;
            vy = dy > 0 ? speed : dy < 0 ? -speed : 0;
            setFacing(Math.abs(dx) >= Math.abs(dy) ? (dx > 0 ? 3 : 2) : (dy > 0 ? 0 : 1));
            setAction(1, -1, false);
        } else {
            setAction(0, -1, false);
        }
    }

    /**
     * Loses the hit's attack less its defense (at least 1); at 0 HP it dies: its slot leaves
     * play for good and the hero gets its exp and score.
     */
    public void takeHit(int attack) {
        // A dying enemy ignores further hits, so it cannot give exp and score twice.
        if (dying >= 0) {
            return;
        }
        int hp = loseHp(attack);
        Effects.spawn(posX >> 8, (posY >> 8) - 12, 0);
        if (hp == 0) {
            dying = 6;
            vx = 0;
            vy = 0;
            setAction(4, 1, true);
            Effects.spawn(posX >> 8, posY >> 8, 1);
            if (slotIndex >= 0) {
                // Bit 2 in the record makes attach refuse this slot from then on unless flags are
                // ignored.
                setSlotParam(slotIndex, (short) 2, slotParam(slotIndex, 2) | 2);
            }
            GameCanvas.hero.gainKill(WorldData.typeStats[typeIndex][6], WorldData.typeStats[typeIndex][7]);
        } else {
            setAction(3, 1, true);
        }
    }

    public boolean isDead() {
        return dying >= 0;
    }
}
