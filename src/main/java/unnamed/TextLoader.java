/*
 * Reads the activation link from the MIDlet properties before the activation panel shows.
 */
package unnamed;

import game.CMIDlet;

/**
 * Loads the texts the activation panel needs before it shows: activationUrl comes from the
 * MIDlet's Activation-URL property, and stays empty when none is set.
 */
public final class TextLoader {
    public static void load() {
        String url = CMIDlet.instance.getAppProperty("Activation-URL");
        // Falls back to an empty string when the property is missing, so drawing code never gets
        // null.
        ActivationScreen.activationUrl = url == null ? "" : url;
    }
}
