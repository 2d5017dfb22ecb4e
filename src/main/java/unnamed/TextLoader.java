package unnamed;

/**
 * Loads the texts the activation panel needs before it shows.
 */
public final class TextLoader {
    public static void load() {
    }
}
