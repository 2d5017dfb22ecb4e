/*
 * Prints debug messages to standard output and counts actor activations; check reports a failed
 * condition but never stops the program.
 */
package unnamed;

/**
 * Debug switches and the count of active actors.
 */
public final class Debug {
    public static boolean enabled = false;
    public static boolean verbose = false;
    public static int activeActorCount;

    public static void check(boolean condition, String message) {
        if (!condition) {
            System.out.println("CHECK FAILED: " + message);
        }
    }

    public static void log(String message) {
        System.out.println(message);
    }

    public static void countActivation() {
        activeActorCount++;
        if (enabled) {
            log(" ++ _active_actors_count " + activeActorCount);
        }
    }
}
