/*
 * Saves and loads one game record in RMS, writing and reading the fields in the same fixed order,
 * so the two methods must change together. Arrays are written with their length first, and on load
 * only as many values are kept as the live arrays can hold. exists and deleteAll work on the store
 * named CS_GAME, whatever name the other two methods are given.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved game in an RMS record: int map id, int HeroActor.progress[3], int score, then short
 * counts and bytes of EventSystem.eventStates and EventSystem.switches, then a short count and
 * ints of WorldData.choiceResults.
 */
public final class SaveStore {
    /** The progress and score in the store, as last loaded or saved. */
    public static int savedProgress;
    public static int savedScore;

    /**
     * Reads the record back: sets GameCanvas.mapId, savedProgress, savedScore, the event states,
     * switches and choice results. False when there is no save.
     */
    public static boolean load(String name, int recordId) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(recordId);
            store.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Fields are set as they are read, so a record cut short returns false after some
            // fields, such as mapId, have already been changed.
            GameCanvas.mapId = in.readInt();
            savedProgress = in.readInt();
            savedScore = in.readInt();
            readBytes(in, EventSystem.eventStates);
            readBytes(in, EventSystem.switches);
            int choices = in.readShort();
            for (int i = 0; i < choices; i++) {
                int value = in.readInt();
                // All saved values are read even when the array is shorter now, which keeps the
                // stream lined up for later fields.
                if (i < WorldData.choiceResults.length) {
                    WorldData.choiceResults[i] = value;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void save(String name, int recordId) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(GameCanvas.mapId);
            out.writeInt(HeroActor.progress[3]);
            out.writeInt(GameCanvas.hero == null ? 0 : GameCanvas.hero.score);
            out.writeShort(EventSystem.eventStates.length);
            out.write(EventSystem.eventStates);
            out.writeShort(EventSystem.switches.length);
            out.write(EventSystem.switches);
            out.writeShort(WorldData.choiceResults.length);
            for (int i = 0; i < WorldData.choiceResults.length; i++) {
                out.writeInt(WorldData.choiceResults[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            // A record id must already exist before setRecord can replace it, so a new store is
            // padded with empty records until id recordId is there.
            while (store.getNumRecords() < recordId) {
                store.addRecord(new byte[0], 0, 0);
            }
            store.setRecord(recordId, data, 0, data.length);
            store.closeRecordStore();
            // These are updated only after the store has written the record, so they keep the
            // values of the last save that succeeded.
            savedProgress = HeroActor.progress[3];
            savedScore = GameCanvas.hero == null ? 0 : GameCanvas.hero.score;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean exists() {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals("CS_GAME")) {
                return true;
            }
        }
        return false;
    }

    public static void deleteAll() {
        try {
            RecordStore.deleteRecordStore("CS_GAME");
        } catch (Exception e) {
        }
    }

    /**
     * Reads count bytes and keeps the ones that fit; if the save holds fewer than the array, the
     * rest of the array keeps its current values.
     */
    private static void readBytes(DataInputStream in, byte[] into) throws java.io.IOException {
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            byte value = in.readByte();
            if (i < into.length) {
                into[i] = value;
            }
        }
    }
}
