/*
 * Holds a sprite sheet's name and, once it is loaded, its image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One sprite-sheet image that animations cut their frames from; the image loads in
 * AnimationLoader.finishLoading.
 */
public final class SpriteSheet {
    public final String name;
    public Image image;

    public SpriteSheet(String name) {
        this.name = name;
    }

    public void release() {
        // Only the image is dropped; the name stays so the sheet can be loaded again.
        image = null;
    }
}
