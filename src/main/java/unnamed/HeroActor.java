package unnamed;

/**
 * The hero, kept in shell 0 across maps.
 */
public class HeroActor extends Actor {
    public static int[] progress = new int[8];
    public static int energyUnits = 5;
    public int score;

    public HeroActor() {
        attributes[1] = 100;
        attributes[2] = 100;
    }

    public void restart() {
    }

    public int toDirection(int z) {
        return z;
    }

    public void applyDirection(int direction) {
    }
}
