/*
 * Keeps the sound switch and one realized Player per clip, read in file order from a packed
 * resource.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound switch and the game's clips. s.bin holds, for each clip, a readUTF content type, an
 * int byte length and the clip's bytes. A clip the machine cannot open stays null and is skipped.
 */
public final class Sound {
    public static boolean enabled;
    public static Player[] players = new Player[0];

    public static void load(String path, byte count) {
        players = new Player[count];
        try {
            DataInputStream in = new DataInputStream(Sound.class.getResourceAsStream(path));
            for (int i = 0; i < count; i++) {
                String type = in.readUTF();
                byte[] data = new byte[in.readInt()];
                // The clip's bytes are read even if its player then fails, so the stream stays at
                // the start of the next clip.
                in.readFully(data);
                try {
                    players[i] = Manager.createPlayer(new ByteArrayInputStream(data), type);
                    players[i].realize();
                } catch (Exception e) {
                    players[i] = null;
                }
            }
            in.close();
        } catch (Exception e) {
            // If reading fails partway, the clips already made are kept and the rest stay null,
            // which Music skips.
            e.printStackTrace();
        }
    }
}
