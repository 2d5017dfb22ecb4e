package unnamed;

/**
 * The hero, kept in shell 0 across maps. attributes: 1/2 HP/max, 3/4 MP/max, 5 attack, 6
 * defense, 7/15 exp/next, 19 level.
 */
public class HeroActor extends Actor {
    public static int[] progress = new int[8];
    public static int energyUnits = 5;
    public static final int SPEED = 3;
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
        if (attributes[2] == 0) {
            restart();
        }
    }

    public void tick() {
        globalTick++;
        super.tick();
    }

    /** Arrows or 2/4/6/8 walk, 1/3/7/9 walk diagonally; the hero faces where it walks. */
    public void updateLogic() {
        vx = (Input.isHeld(8) ? SPEED : 0) - (Input.isHeld(4) ? SPEED : 0);
        vy = (Input.isHeld(2) ? SPEED : 0) - (Input.isHeld(1) ? SPEED : 0);
        if (vx != 0) {
            setFacing(vx > 0 ? 3 : 2);
        } else if (vy != 0) {
            setFacing(vy > 0 ? 0 : 1);
        }
        setAction(vx != 0 || vy != 0 ? 1 : 0, -1, false);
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
