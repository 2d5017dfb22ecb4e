/*
 * Reads back the saved activation flag once at start-up.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * Start-up work that runs once, when GameCanvas is first loaded: ActivationScreen.activated is
 * read back from record 1 of the "ACTIVE" store, so an activated game is not asked again.
 */
public final class Initializer {
    public Initializer() {
        try {
            // Opened with create false, so on a first run the store is missing and the exception
            // leaves activated at its default.
            RecordStore store = RecordStore.openRecordStore("ACTIVE", false);
            ActivationScreen.activated = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readBoolean();
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
