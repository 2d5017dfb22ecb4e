package unnamed;

/**
 * One animation of animation.bin.
 */
public final class Animation {
    public void release() {
    }
}
