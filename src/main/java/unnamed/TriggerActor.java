/*
 * A rectangle zone whose logic depends on its class id: it starts events, changes maps, or acts as
 * a trigger for a map script. heroInside tests the hero's pixel position against the rectangle in
 * the actor's slot record, and wasInside holds the last result so that walk-ins can be told apart
 * from standing inside. initialize primes wasInside, and ScriptActor.updateScript also updates it
 * for the triggers bound to a script.
 */
package unnamed;

/**
 * An invisible zone, its rectangle at record offsets 10..13. Class 27 starts events when the hero
 * walks in, class 28 when the hero presses fire inside (record param 4 the first of param 5
 * events to try); classes 53-55 are map exits (param 4 map, 5 x, 6 y, 14 facing, 15 flag).
 * Classes 52 and 201 belong to the map script whose slot param 15 names (ownerId).
 */
public class TriggerActor extends Actor {
    public int ownerId = -1;
    public boolean wasInside;

    public boolean attach(int shell, int slot, boolean ignoreFlags) {
        boolean attached = super.attach(shell, slot, ignoreFlags);
        // A failed attach, or one without a real slot, keeps the owner id it had before.
        if (attached && slot >= 0) {
            ownerId = slotParam(slot, 15);
        }
        return attached;
    }

    /** A hero already standing inside when the zone comes into play has not walked in. */
    public void initialize() {
        super.initialize();
        wasInside = heroInside();
    }

    public boolean heroInside() {
        // No slot means no rectangle, so the hero is never inside; the hero's position is shifted
        // down by 8 into the pixels the rectangle uses.
        return slotIndex >= 0 && Util.contains(GameCanvas.readActorRect(slotIndex, new short[4]), GameCanvas.hero.posX >> 8, GameCanvas.hero.posY >> 8);
    }

    public void updateLogic() {
        boolean inside = heroInside();
        // True only on the frame the hero crosses in from outside.
        boolean entered = inside && !wasInside;
        wasInside = inside;
        switch (WorldData.classIds[typeIndex]) {
            case 27:
                if (entered) {
                    EventSystem.start(getParam(4), getParam(5));
                }
                break;
            case 28:
                // Unlike the walk-in classes, this fires on every frame that fire is pressed while
                // the hero stands inside.
                if (inside && Input.isPressed(16384)) {
                    EventSystem.start(getParam(4), getParam(5));
                }
                break;
            case 53:
            case 54:
            case 55:
                if (entered) {
                    // A non-zero param 15 is passed as true.
                    GameCanvas.startMapTransition(getParam(4), getParam(5), getParam(6), getParam(14), getParam(15) != 0);
                }
                break;
            default:
                break;
        }
    }
}
