/*
 * Screen constants and fonts for the 240 by 320 screen; the font sizes are measured from the
 * device fonts when the class loads.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Screen geometry and the three text styles of the 240x320 screen.
 */
public final class ScreenInfo {
    /**
     * Half of the 240 by 320 screen; centerY on the next line is half of the height.
     */
    public static final int centerX = 120;
    public static final int centerY = 160;
    public static final int viewWidth = 240;
    public static final int viewHeight = 320;
    public static final Font primaryFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font secondaryFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font tertiaryFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * One text row in the primary font, which TextScroller uses as its line step.
     */
    public static final int lineHeight = primaryFont.getHeight();
    /** Width of one CJK character in the primary font. */
    public static final int fontSize = primaryFont.charWidth('\u6e38');
    public static final int buttonWidth = primaryFont.stringWidth("\u786e\u5b9a");
    /**
     * Offset from the top of a line to its baseline in the primary font.
     */
    public static final int baselineOffset = primaryFont.getBaselinePosition();
    /** Style colours by index; index 0 is drawn white by GameCanvas.colorFor. */
    public static final int[] colors = {16777215, 16711680, 65280, 16776960, 65535, 16753920};
}
