package unnamed;

/**
 * Start-up work that runs once, when GameCanvas is first loaded.
 */
public final class Initializer {
    public Initializer() {
    }
}
