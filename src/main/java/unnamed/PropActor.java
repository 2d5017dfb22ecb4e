/*
 * Gives the hero what a pickup holds when their boxes overlap, then takes the pickup out of play.
 */
package unnamed;

/**
 * A pickup (class 2): when the hero touches it, record param 4 says what it gives (0: 50 HP, 1:
 * an energy unit), and it leaves play for good.
 */
public class PropActor extends Actor {
    public void updateLogic() {
        HeroActor hero = GameCanvas.hero;
        if (!enabled || !Util.intersects(getBounds(1, new short[4]), hero.getBounds(1, tempBox))) {
            return;
        }
        if (getParam(4) == 0) {
            // The heal is capped at max HP: HP 80 of 100 becomes 100, not 130.
            hero.attributes[1] = (short) Math.min(hero.attributes[2], hero.attributes[1] + 50);
        } else if (HeroActor.energyUnits < 5) {
            HeroActor.energyUnits++;
        }
        Effects.spawn(posX >> 8, (posY >> 8) - 12, 0);
        setEnabled(false);
        GameCanvas.deactivateActor(shellIndex);
    }
}
