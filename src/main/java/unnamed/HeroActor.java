/*
 * Turns the player's keys into the hero's walking, facing and attacks each frame, and keeps its
 * stats in the attributes array across maps. updateLogic does one of three things: it counts down
 * an attack pause, starts one of two attacks, or sets velocity and facing from the held keys. Both
 * attacks go through attack, which walks the active-actor list and hits every enabled enemy whose
 * box meets the given area. Damage comes in through takeHit, and kills pay out through gainKill,
 * which can raise several levels in one call.
 */
package unnamed;

/**
 * The hero, kept in shell 0 across maps. attributes: 1/2 HP/max, 3/4 MP/max, 5 attack, 6
 * defense, 7/15 exp/next, 19 level.
 */
public class HeroActor extends Actor {
    /**
     * Static, so every hero instance shares it; SaveStore writes entry 3 as the saved progress.
     */
    public static int[] progress = new int[8];
    /**
     * Charges for the key-0 special attack: restart refills them to 5, and PropActor pickups add
     * one only while below 5.
     */
    public static int energyUnits = 5;
    public static final int SPEED = 3;
    public static final int SPECIAL_RANGE = 80;
    /**
     * Frames left in the current attack; while this is positive, updateLogic only holds the hero
     * still.
     */
    private int attackTimer;
    public int score;

    /** Level 1 stats, score 0, at the map's start. */
    public void restart() {
        attributes[19] = 1;
        attributes[1] = attributes[2] = 100;
        attributes[3] = attributes[4] = 50;
        attributes[5] = 10;
        attributes[6] = 5;
        attributes[7] = 0;
        attributes[15] = 100;
        score = 0;
        energyUnits = 5;
        initialize();
    }

    /** The hero keeps its own stats from map to map. */
    protected void initAttributes() {
        // A max HP of 0 means the stats were never set, so only the first map starts a fresh
        // level-1 hero; later maps keep what the hero has.
        if (attributes[2] == 0) {
            restart();
        }
    }

    /** The hero stands still through an event's freeze or pause, while the world goes on. */
    public HeroActor() {
        runsDuringFreeze = true;
        runsDuringPause = true;
    }

    public void updateDuringFreeze() {
        vx = 0;
        vy = 0;
    }

    public void updateDuringPause() {
        updateDuringFreeze();
    }

    public void tick() {
        globalTick++;
        super.tick();
    }

    /**
     * Fire (or 5, or a touch on the hero) attacks what is in reach in front; key 0 spends an
     * energy unit on a special attack that hits every enemy within SPECIAL_RANGE at double power.
     * Arrows or 2/4/6/8 walk, 1/3/7/9 walk diagonally; the hero faces where it walks.
     */
    public void updateLogic() {
        // Checked first, so neither key input nor movement reaches the hero until the six-frame
        // pause set by attack has run out.
        if (attackTimer > 0) {
            attackTimer--;
            vx = 0;
            vy = 0;
            return;
        }
        // Each attack branch returns at once, so fire wins over the special key, and the hero does
        // not walk in the frame it attacks.
        if (Input.isPressed(16384)) {
            attack(getBounds(2, new short[4]), attributes[5]);
            return;
        }
        if (Input.isPressed(32) && energyUnits > 0) {
            energyUnits--;
            // Shifting by 8 gives the pixel units the attack box uses; a hero at pixel 100, 60
            // covers x 20..180 and y -20..140.
            int x = posX >> 8;
            int y = posY >> 8;
            attack(new short[]{(short) (x - SPECIAL_RANGE), (short) (y - SPECIAL_RANGE), (short) (x + SPECIAL_RANGE), (short) (y + SPECIAL_RANGE)}, attributes[5] * 2);
            return;
        }
        // Opposite keys cancel each other: holding right and left together gives vx 0.
        vx = (Input.isHeld(8) ? SPEED : 0) - (Input.isHeld(4) ? SPEED : 0);
        vy = (Input.isHeld(2) ? SPEED : 0) - (Input.isHeld(1) ? SPEED : 0);
        // On a diagonal the horizontal direction decides the facing; facings are 3 right, 2 left,
        // 0 down and 1 up.
        if (vx != 0) {
            setFacing(vx > 0 ? 3 : 2);
        } else if (vy != 0) {
            setFacing(vy > 0 ? 0 : 1);
        }
        setAction(vx != 0 || vy != 0 ? 1 : 0, -1, false);
    }

    private void attack(short[] area, int power) {
        // Six frames of stillness follow every attack; the top of updateLogic counts them down.
        attackTimer = 6;
        vx = 0;
        vy = 0;
        setAction(2, 1, true);
        // Walks the linked list of active shells from activeHead through actorNext; tempBox is
        // reused for each enemy's box, so nothing here keeps it.
        for (int node = GameCanvas.activeHead; node >= 0; node = GameCanvas.actorNext[node]) {
            Actor actor = GameCanvas.actorShells[node];
            if (actor instanceof EnemyActor && actor.enabled && Util.intersects(area, actor.getBounds(1, tempBox))) {
                ((EnemyActor) actor).takeHit(power);
            }
        }
    }

    /** Loses the attack less defense (at least 1); at 0 HP the death screen opens. */
    public void takeHit(int attack) {
        int hp = loseHp(attack);
        Effects.spawn(posX >> 8, (posY >> 8) - 12, 0);
        // The death scene opens only when loseHp returns exactly 0.
        if (hp == 0) {
            GameCanvas.changeScene(23);
        }
    }

    /** Exp and score of a kill; a full exp bar raises the level and the stats. */
    public void gainKill(int exp, int points) {
        score += points;
        attributes[7] += exp;
        // The loop lets one large gain raise several levels: with 0 of 100 exp, a gain of 250
        // becomes 150 of 150 and then 0 of 200, two levels up.
        while (attributes[7] >= attributes[15]) {
            attributes[7] -= attributes[15];
            attributes[19]++;
            attributes[15] += 50;
            // Max HP rises by 20 and HP is refilled to the new max; MP does the same with 10 on
            // the next line.
            attributes[1] = attributes[2] += 20;
            attributes[3] = attributes[4] += 10;
            attributes[5] += 3;
            attributes[6] += 2;
        }
    }

    /** Directions in the data are facings already; out-of-range values face down. */
    public int toDirection(int z) {
        return z >= 0 && z <= 3 ? z : 0;
    }

    public void applyDirection(int direction) {
        setFacing(direction);
    }

    public byte[][] getSaveLayout() {
        return null;
    }
}
