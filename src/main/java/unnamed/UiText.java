/*
 * Holds shared UI constants: colour tables, Vietnamese label arrays, percentage weights, and sizes
 * and positions derived from GameData's screen size. As interface fields, they are set once when
 * the interface is initialised. The derived sizes therefore reflect GameData.viewWidth and
 * viewHeight at that moment, and later changes are not picked up. Fields that need code to build
 * are filled by the static methods of Init.
 */
package unnamed;

public interface UiText {
    int[] headerColors = Init.initHeaderColors();
    /**
     * insetSmall and insetLarge are the view width less 8 px and 24 px.
     */
    int insetSmall = GameData.viewWidth - 8;
    int insetLarge = GameData.viewWidth - 24;
    /**
     * This left offset centres an insetLarge-wide block: with a 176-px view, 88 - 76 = 12.
     */
    int centerOffsetX = (GameData.viewWidth >> 1) - (insetLarge >> 1);
    int[] fillColorsA = {16314576, 16753705, 16762219};
    int halfWidth = GameData.viewWidth >> 1;
    int halfHeight = GameData.viewHeight >> 1;
    String[] tabLabels = Init.initTabLabels();
    int[] statusColors = {9621584, 16760832, 16727100};
    /**
     * The two column shares sum to 99 and the two row shares to 100; menuRowWeights gives four
     * rows of 25, also 100, so none of them passes 100.
     */
    short[] accountColWeights = {33, 66};
    short[] accountRowWeights = {50, 50};
    short[] menuRowWeights = {25, 25, 25, 25};
    int[] textColorsA = {16777215, 13972798, 16739958};
    int[] textColorsB = {16777215, 16762219, 5818877};
    int[] fieldColors = {16777215, 15768897, 16314576};
    String[] menuLabels = Init.initMenuLabels();
    int[][] panelLayouts = Init.initPanelLayouts();
    String[] bagTitle = {"Hành Trang"};
    String[] statHeaders = {"Tên Trân Thú", "Cấp Độ Yêu Cầu", "Tốc Độ Di Chuyển"};
    String[] statValues = {"--", "--", "--"};
    /**
     * Screen height less 38, 30, 32 and 13 px, 113 px in all; a 208-px screen leaves 95.
     */
    int listHeight = GameData.viewHeight - 38 - 30 - 32 - 13;
    String[] tierLabels = {"Sơ Cấp", "Cao Cấp", "Thiên Thư"};
    /**
     * rowWidth equals insetLarge, and the column positions below are fractions of it. For a 176-px
     * view: rowWidth 152, col1X 91, col3X 133, col2X 108, colWidthD 60.
     */
    int rowWidth = GameData.viewWidth - 24;
    int[] panelColors = {6494722, 16777215, 16763066, 16777215};
    int col1X = rowWidth * 3 / 5;
    /**
     * Each of these reads only rowWidth, which is set earlier in textual order, as interface field
     * initialisers require.
     */
    int col3X = rowWidth - 19;
    int col2X = rowWidth * 5 / 7;
    String[] ownerLabels = {"Chủ", "Bị"};
    int colWidthD = (rowWidth << 1) / 5;
    int altCol1X = rowWidth * 3 / 5;
    String[] columnHeaders = {"Tên Kỹ Năng", "Loại", "Cấp", "Phím"};
    String[] altColumnHeaders = {"Thiên Thư", "Phẩm", "ĐKN"};
    String[] teamLabels = {"Đội 1", "Đội 2"};
    String[] relationLabels = {"Bạn Bè", "Bất Hữu", "Kẻ Thù"};
    String[] chatChannelLabels = {"Tổng", "Thế Giới", "Tộc", "Khu Vực", "Bang Hội", "Tổ Đội", "Riêng Tư", "Hệ Thống", "Chiến Báo"};
    String[] modeLabels = {"Sư Phụ", "Đồ Đệ"};
    String[] altModeLabels = {"Sư Phụ", "Đồng Môn"};
    String[] infoLabels = {"Phối Ngẫu:", "Cấp Độ:", "Phái:", "Tộc:", "Bang Hội:"};
    String[] loveLabels = {"Tích Lũy Tình Yêu:", "Xếp Hạng Tình Yêu:", "Số Ngày Yêu:", "Cấp Độ Tình Yêu:"};
    String[] claimLabels = {"Đã Nhận", "Tìm Kiếm"};
    String[] tabNames = {"Cơ Bản", "Thuộc Tính", "Thống Kê", "Trạng Thái"};
    String[] staffInfoLabels = {"Tên NV:", "Phái:", "Cấp Độ:", "Giới Tính:", "Tộc:"};
    int[] highlightColors = {4642587, 5006916};
    String[] categoryTabs = {"Kỹ Năng", "Dược Phẩm", "Chức Năng", "Trân Thú", "Đặc Biệt"};
    String[] mailHeaders = {"Tiêu Đề", "Thời Gian"};
    int[] rowColorsA = {15768897, 16642234};
    int[] rowColorsB = {11301955, 14995858};
    String[] itemCategories = {"Trang Bị", "Dược Phẩm", "Vật Liệu"};
    int[] rowColorsC = {14995858, 16642234};
    int[] buttonColors = {12026667, 16442771};
    short[] rowHeights = {19, 18, 18, 17, 16, 10};
    byte[][] gridPositions = {{1, 1}, {2, 1}, {3, 1}, {4, 1}, {1, 5}, {2, 5}, {3, 5}, {4, 5}, {1, 2}, {1, 4}};
    int[] iconColors = {11370322, 6494722, -2911170};
    int[] frameColors = {16642234, 14995858};
    String[] rankLabels = Init.initRankLabels();

    /**
     * The initialisers of the fields above. A CLDC interface holds no methods, and the
     * emulator's class loader cannot call one, so they stand in this nested class.
     */
    final class Init {
        static int[] initHeaderColors() {
            DrawUtil.getFont().getHeight();
            return new int[]{6494722, 16777215, 16763066, 16753705};
        }

        static String[] initTabLabels() {
            short width = GameData.viewWidth;
            short height = GameData.viewHeight;
            width = GameData.viewWidth;
            height = GameData.viewHeight;
            width = GameData.viewWidth;
            height = GameData.viewHeight;
            byte lineHeight = GameData.fontHeight;
            return new String[]{"Tốt", "Đầy", "Quá Tải"};
        }

        static String[] initMenuLabels() {
            short width = GameData.viewWidth;
            return new String[]{"Kiểm Tra", "Tiến Vào", "Tìm Kiếm NPC", "Bản Đồ Thế Giới", "Trở Về"};
        }

        /**
         * Builds four six-int rows. The first entry is derived from the width and the second from
         * the height, placing a 50-px square at the centre of the left, right, top and bottom
         * edges.
         */
        static int[][] initPanelLayouts() {
            int[][] layouts = new int[4][];
            int[] layout = new int[6];
            // Subtraction binds before the shift, so this is (viewHeight - 50) / 2, e.g. 79 for a
            // 208-px screen; entry 0 keeps its default 0, the left edge.
            layout[1] = GameData.viewHeight - 50 >> 1;
            layout[2] = 50;
            layout[3] = 50;
            layout[4] = 3;
            layout[5] = 31;
            layouts[0] = layout;
            // Right edge: the first entry is the width less 50.
            layouts[1] = new int[]{GameData.viewWidth - 50, GameData.viewHeight - 50 >> 1, 50, 50, 4, 32};
            layout = new int[6];
            // Top edge: entry 1 keeps its default 0.
            layout[0] = GameData.viewWidth - 50 >> 1;
            layout[2] = 50;
            layout[3] = 50;
            layout[4] = 1;
            layout[5] = 29;
            layouts[2] = layout;
            // Bottom edge: the second entry is the height less 50.
            layouts[3] = new int[]{GameData.viewWidth - 50 >> 1, GameData.viewHeight - 50, 50, 50, 2, 30};
            return layouts;
        }

        static String[] initRankLabels() {
            short width = GameData.viewWidth;
            byte lineHeight = GameData.fontHeight;
            return new String[]{"Chưa Đục Lỗ", "Chưa Khảm", "Tan Vỡ", "Bình Thường", "Thiểm Quang"};
        }
    }
}
