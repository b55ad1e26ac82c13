package unnamed;

/**
 * Fixed positions, colours and titles of the list screens: socket and task rows, the tip text,
 * the shop offer panel and the shortcut tabs.
 * The values are taken from the view size when the class is first used, which is after
 * GameData has read the screen size.
 */
public final class Layout {

    /** Width of a framed row: the view less its two 12-pixel margins. */
    public static int rowWidth = GameData.viewWidth - 24;

    /** Column starts inside a row, measured from the row's left edge. */
    public static int nameColumnX = 80;

    public static int valueColumnX = rowWidth * 3 / 5;

    public static int stateColumnX = rowWidth / 2;

    public static int countColumnX = rowWidth * 2 / 3;

    public static int statusColumnX = rowWidth * 5 / 6;

    /** Where the tip text is drawn. */
    public static int tipX = GameData.screenWidth >> 1;

    public static int tipY = GameData.screenHeight - 40;

    /** Frame colours (outer, inner, fill) of an item slot and of a list row. */
    public static int[] slotFrame = new int[] { 5190917, 14995858, 16314576 };

    public static int[] rowFrame = new int[] { 8142636, 14995858, 16314576 };

    /** Width of the shop offer panel drawn from x = 4: the screen less 4 pixels on each side. */
    public static int panelWidth = GameData.screenWidth - 8;

    /**
     * Tab titles of the shortcut screen, by tab: 0 props, 1 the special items (7427), 2 system
     * entries, 3 the player's own list, 4 the materials (7444).
     */
    public static String[] tabIcons = new String[] { "Đạo Cụ", "Đặc Biệt", "Hệ Thống",
            "Danh Sách", "Vật Liệu" };

    /** Task state labels: 0 not done, 1 done. */
    public static String[] stateLabels = new String[] { "Ch\u01b0a Xong", "Ho\u00e0n Th\u00e0nh" };
}
