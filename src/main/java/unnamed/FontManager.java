/*
 * Lazily created singleton. Loading the class fetches the small plain system font with
 * Font.getFont(0, 0, 8) and measures its height and one character's width.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FontManager {
    private static FontManager instance = null;
    private static Font font;

    static {
        FontManager.font = Font.getFont(0, 0, 8);
        FontManager.font.getHeight();
        FontManager.font.stringWidth("\u804a");
        final int[][] point = new int[3][];
        point[0] = new int[4];
        point[0][2] = 50;
        point[0][3] = 50;
        (point[1] = new int[4])[0] = GameData.screenWidth - 50;
        point[1][2] = 50;
        point[1][3] = 50;
        (point[2] = new int[4])[0] = (GameData.screenWidth - 50) / 2;
        point[2][2] = 50;
        point[2][3] = 50;
    }

    private FontManager() {
        final short n = GameData.viewHeight;
        final short n2 = GameData.screenWidth;
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized FontManager getInstance() {
        if (FontManager.instance == null) {
            FontManager.instance = new FontManager();
        }
        return FontManager.instance;
    }
}
