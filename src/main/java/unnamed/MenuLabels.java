/*
 * Holds the game's Vietnamese menu, tab and button labels as static string tables, with two
 * byte-code tables. The class has no methods and is never instantiated for its data: every table
 * is reached through a static field, and the static initializer fills rechargeHeader when the
 * class loads. Most tables are final references, but their elements can still be overwritten, so
 * any code that writes into them changes the labels for every screen. The inline English notes
 * give index numbers, so reordering an array shifts any label chosen by position.
 */
package unnamed;

/**
 * String and label constants for in-game menus and common UI text.
 */
public final class MenuLabels {

    /**
     * Starts false, and as a public, non-final static field it can be changed by any class.
     */
    public static boolean debugFlag = false;

    // -----------------------------------------------------------------------
    //  Display options
    // -----------------------------------------------------------------------

    /** Display option labels. */
    public static final String[] optionItems = {
        "Hiệu Ứng Hiển Thị",      // 0: Display effects
        "Trò Chuyện Thế Giới",    // 1: World chat
        "Thông Tin Người Chơi",   // 2: Player info
        "Hiệu Ứng Thời Tiết",    // 3: Weather effects
        "Chặn Người Chơi",        // 4: Block player
        "Tự Đi Theo",             // 5: Auto follow
        "Tự Động Chọn",           // 6: Auto select
        "Cao Cấp: Tự Động Bán Vật Phẩm" // 7: Advanced: Auto sell items
    };

    /** Toggle state labels (Vietnamese). */
    public static final String[] toggleLabels = {
        "Mở",  // Open
        "Đóng" // Close
    };

    /** Column headers for the player stats table. */
    public static final String[] statHeaders = {
        "Tên Nhân Vật", "Cấp Độ", "Bang Hội", "Phái", "Thanh HP"
    };

    /** Text display style options. */
    public static final String[] styleNames = {
        "Bình Thường",
        "Hào Hoa"
    };

    // -----------------------------------------------------------------------
    //  Action labels
    // -----------------------------------------------------------------------

    public static final String[] actionLabels = {
        "Xác Nhận",     //  0: Confirm
        "Hủy Bỏ",      //  1: Cancel
        "Quay Lại",     //  2: Back
        "Menu",         //  3: Menu
        "Thao Tác",     //  4: Operation
        "Tấn Công",     //  5: Attack
        "Thêm",         //  6: Add
        "Xem",          //  7: View
        "Thế Giới",     //  8: World
        "Thay Đổi",     //  9: Change
        " Lưu",         // 10: Save
        "Quay Lại",     // 11: Return
        "Đồng Ý",       // 12: Agree
        "Hoàn Thành",   // 13: Complete
        "Thu Thập",     // 14: Collect
        "Tiếp Nhận",    // 15: Accept
        "Trả Lời",      // 16: Answer
        "Trò Chuyện",   // 17: Chat
        "Cường Hóa",    // 18: Enhance
        "Chi Tiết",     // 19: Details
        "Truyền Tống",  // 20: Teleport
        "Rời Khỏi",     // 21: Leave
        "Mua",          // 22: Buy
        "Tìm Kiếm",    // 23: Search
        "Nâng Cấp",     // 24: Upgrade
        "Phục Sinh",    // 25: Resurrect
        "Điều Hướng",    // 26: Navigate
        "Tiến Vào",      // 27: Enter
        "Bán",          // 28: Sell
        "Khó",          // 29: Hard
        "Dễ",           // 30: Easy
        "Ràng Buộc"     // 31: Bind
    };

    // -----------------------------------------------------------------------
    //  Encoded labels
    // -----------------------------------------------------------------------

    public static final String[] encodedLabels = {
        "0x240x460x3f0x380x320x3e0x360x690x200x7b0x400x3f0x380x200x250x3a0x3f0x390x200x250x430x460x4a0xe10xbb0x810x3f0x200x250x390x460x4a0xe10xba0xbf0x45",
        "0x210x390x3a0xc30xaa0x3f0x200x330xe10xba0xa30x3f0x690x20",
        "0x720x400x410x4a0x430x3a0x380x390x450x200xc20xa90x200x540x4a0x200x240x460x3f0x760x320x3e0x36",
        "0x710xe10xba0xa30x400x200x7b0xc60xb00x460x200x7c0xe10xbb0x8d0x3a0x200x220x460x4a0xe10xbb0x810x3f"
    };

    // -----------------------------------------------------------------------
    //  Number key prefixes
    // -----------------------------------------------------------------------

    public static final String[] numberPrefixes = {
        "1.", "2.", "3.", "4.", "5.", "6.", "7.", "8.", "9.", "【*】", "0.", "【#】"
    };

    // -----------------------------------------------------------------------
    //  Main menu labels
    // -----------------------------------------------------------------------

    public static final String[] menuCategories = {
        "Nhân Vật", "Kiểm Tra Mạng", "Hành Trang", "Xã Hội",
        "Thương Thành", "Bản Đồ", "Nhiệm Vụ", "Kỹ Năng",
        "Hỗ Trợ", "Cài Đặt", "Thoát Game", "Hoạt Động"
    };

    // -----------------------------------------------------------------------
    //  Shop tab labels
    // -----------------------------------------------------------------------

    public static final String[] shopCategories = {
        "Thương Thành", "Nạp Tiền", "Dịch Vụ Khác"
    };

    // -----------------------------------------------------------------------
    //  Service tabs
    // -----------------------------------------------------------------------

    public static final String[] mailTabs = {
        "M.Rộng Túi", "D.Vụ Thư Tín", "M.Rộng Thú"
    };

    // -----------------------------------------------------------------------
    //  Recharge tabs
    // -----------------------------------------------------------------------

    public static final String[] rechargeTabs = {
        "Cho Bản Thân", "Cho Người Khác", "Nạp Tiền", "Lịch Sử Nạp Tiền"
    };

    /** Recharge header row. */
    public static String[] rechargeHeader;

    static {
        // Unused local tables.
        String[] alignOptions = {"Mặc Định", "Trái"};
        String[] lineCountOptions = {"3 Dòng", "5 Dòng", "7 Dòng", "10 Dòng"};
        // Header for recharge tab.
        String[] buf = new String[1];
        buf[0] = "Bản Đồ";
        // rechargeHeader is not final and gets its one-element value only here, at class load, so
        // any class can later replace the whole array.
        rechargeHeader = new String[]{("NẠP TIỀN TRỰC TIẾP")};
    }

    // -----------------------------------------------------------------------
    //  Equipment / attribute tabs
    // -----------------------------------------------------------------------

    public static final String[] attributeTabs = {
        "Thuộc Tính", "Trang Bị", "Gian Hàng", "Xếp Hạng"
    };

    // -----------------------------------------------------------------------
    //  Game mode tabs
    // -----------------------------------------------------------------------

    public static final String[] modeTabs = {
        "Chiến Đấu", "Sinh Hoạt"
    };

    // -----------------------------------------------------------------------
    //  Social tabs
    // -----------------------------------------------------------------------

    public static final String[] socialTabs = {
        "Trò Chuyện", "Bạn Bè", "Tổ Đội", "Sư Đồ",
        "Thư", "Bang Hội", "Kết Hôn", "Tìm Kiếm"
    };

    // -----------------------------------------------------------------------
    //  Entry labels
    // -----------------------------------------------------------------------

    public static final String[] entryOptions = {
        "Nhập Vào", "Xem Lại"
    };

    // -----------------------------------------------------------------------
    //  Help / knowledge tabs
    // -----------------------------------------------------------------------

    public static final String[] helpTabs = {
        "Bảo Điển", "Hướng Dẫn", "Tân Thủ", "Cao Thủ",
        "Hoạt Động", "Thông Báo", "Tìm Kiếm"
    };

    // -----------------------------------------------------------------------
    //  Shortcut / system tabs
    // -----------------------------------------------------------------------

    public static final String[] shortcutTabs = {
        "Phím Tắt", "Hệ Thống"
    };

    // -----------------------------------------------------------------------
    //  Exit options
    // -----------------------------------------------------------------------

    public static final String[] exitOptions = {
        "Đổi Nhân Vật", "Thoát Game"
    };

    // -----------------------------------------------------------------------
    //  LAG / support tabs
    // -----------------------------------------------------------------------

    public static final String[] supportTabs = {
        "Thoát LAG", "Hỏi Đáp", "Thông Tin"
    };

    // -----------------------------------------------------------------------
    //  Crafting / forging labels
    // -----------------------------------------------------------------------

    public static final String[] craftOptions = {
        "Triết Xuất Dược Phẩm",  // Extract Pharmaceuticals
        "Gia Công Đá Quý",       // Process Gems
        "Sản Xuất Thủ Công",     // Handicraft
        "Chế Tạo Trang Bị"       // Equipment Crafting
    };

    // -----------------------------------------------------------------------
    //  Action codes
    // -----------------------------------------------------------------------

    public static final byte[] skillCodes = {
        5, 6, 7, 8, 9, 10, 11, 14, 16, 23, 18, 17, 19, 20, 24, 29, 31, 32, 30
    };

    /**
     * Nineteen labels, the same count as orderCodes and skillCodes, so any index valid in one of
     * these arrays is valid in the other two. The last four entries are movement words: forward,
     * left, right and down.
     */
    public static final String[] contextMenuItems = {
        "Danh Sách Bang Hội",
        "Danh Sách Bạn Bè",
        "Danh Sách Nhiệm Vụ",
        "Trò Chuyện",
        "Thông Tin Nhân Vật",
        "Nhật Ký Trò Chuyện",
        "Đổi Thông Tin Hiển Thị",
        "Hành Trang",
        "Bản Đồ",
        "Đổi Quái Vật",
        "Chọn Bạn Bè",
        "Đổi Mục Tiêu",
        "Hộp Thư",
        "Giao Diện Tổ Đội",
        "Chặn Người Chơi",
        "Tiến Lên",
        "Sang Trái",
        "Sang Phải",
        "Đi Xuống"
    };

    /**
     * Nineteen distinct byte values from 1 to 26; the last four, 1 to 4, are at the same indices
     * as the four movement labels in contextMenuItems. Because the values are bytes, anything
     * added here must stay within -128 to 127.
     */
    public static final byte[] orderCodes = {
        19, 18, 14, 5, 16, 6, 9, 15, 8, 23, 25, 26, 22, 17, 24, 1, 2, 3, 4
    };

    /**
     * Twelve labels, the same count as menuCategories and numberPrefixes; numberPrefixes follows a
     * phone keypad, from 1 to 9, then *, 0 and #. Several labels here repeat entries from other
     * tables, for example the recharge label in shopCategories and the lag-exit label in
     * supportTabs.
     */
    public static final String[] quickLinks = {
        "Nạp Tiền", "Mở Rộng", "Kỹ Năng", "Thuộc Tính",
        "Trò Chuyện", "Bạn Bè", "Tổ Đội", "Bang Hội",
        "Hỏi Đáp", "Hệ Thống", "Thoát LAG", "Kiểm Tra Mạng"
    };
}
