/*
 * Lazily creates the one shared Loader instance.
 */
package unnamed;

/**
 * The loader GameCanvas keeps; loading itself runs in GameCanvas.performLoadStep.
 */
public final class Loader {
    private static Loader instance;

    public static Loader getInstance() {
        if (instance == null) {
            instance = new Loader();
        }
        return instance;
    }
}
