package unnamed;

/**
 * One sprite-sheet image that animations cut their frames from.
 */
public final class SpriteSheet {
    public void release() {
    }
}
