/*
 * Holds process-wide game settings, lookup tables, and player and session values as public static
 * fields with their starting values. The only logic is init. Most fields take Java defaults or
 * literals when the class loads. Three fields are set from other sources at load time: autoPlay,
 * showNames and showEffects copy defaultFlag, fontHeight and fontWidthSample are measured from
 * titleFont, and platform reads a system property. activeHashtable stays null until init runs. The
 * text tables are plain arrays read by position.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class GameData {

    public static boolean debugMode = false;
    public static boolean soundEnabled = false;
    public static boolean vibrateEnabled = false;
    /**
     * This field has no initializer, so it starts false like the explicitly false fields above it.
     */
    public static boolean effectsEnabled;
    
    /**
     * This value is read once, when the class loads. The three fields below copy it then, so
     * changing it later does not change them. Static initializers run in source order, so it must
     * stay declared above them.
     */
    private static boolean defaultFlag = true;
    public static boolean showHud = true;
    public static boolean autoPlay = defaultFlag;
    public static boolean showNames = defaultFlag;
    public static boolean showEffects = defaultFlag;

    public static byte[] tileBorderColors = {0x0A, 0x0A, 0x0A};
    public static boolean pvpEnabled = false;
    public static boolean guildEnabled = false;
    
    public static short[][] bossSpawnTable = {
        {0x07F3, 0x0401}, 
        {0x07F3, 0x0401}, 
        {0x07F3, 0x0401}, 
        {0x07F3, 0x0401}
    };
    
    public static short[][] mapSpawnTable = {
        {0x09C5, 0x09C5}, 
        {0x0A29, 0x0A29}, 
        {0x0B5C, 0x0B55}, 
        {0x0A8F, 0x0A8D}, 
        {0x0AF1, 0x0AF1}
    };

    public static boolean fullscreen = true;
    public static boolean lowMemory = false;

    public static String sessionToken;
    
    /**
     * The property is read once, when the class loads. System.getProperty returns null when a
     * device does not define it.
     */
    public static final String platform = System.getProperty("microedition.platform");
    
    public static String encodedStrings = "0x390x450x450x410x690x5e0x5e0x440x460x3f0x380x320x3e0x360x5d0x340x400x5d0x460x320x5e";

    /**
     * These item arrays start null; nothing in this class allocates them.
     */
    public static String[] itemNames;
    public static short[] itemIds;
    public static boolean[] itemFlags;
    public static byte[] itemLevels;
    public static String[] skillNames;
    public static byte[] itemData;

    public static byte currentClass, currentRace;
    public static short playerX;
    public static byte playerLevelByte;
    public static byte playerRank;

    public static byte maxLevel = 0x8;

    public static short screenWidth;
    public static short screenHeight;
    public static short tileSize;

    /**
     * final only fixes the reference; the entries can still be changed. GameState copies ranks[0]
     * into the defaultTile of each new object.
     */
    public static final byte[] ranks = {0x0D, 0x06, 0x02};
    public static final int[] colorPalette = {0xAE9C80, 0x4D0F00};

    public static String serverName;
    public static String playerName;

    public static int gameVersion = 2021;
    
    public static byte protocolVersion = 3;
    
    public static int tickCount = 0;
    public static short mapId = 0;
    public static byte difficulty = 0x00;
    public static short viewWidth;
    public static short viewHeight;
    public static short cameraX;
    public static byte weatherType;
    public static byte timeOfDay;
    public static short lastError = 0;

    /**
     * The table has 21 entries with repeats: "naked" appears five times and "effect" six. A name
     * alone therefore does not identify one index.
     */
    public static final String[] equipSlotNames = {
            "naked", "hair", "equip", "naked",
            "weapon", "pet", "equipeffect", "equipeffect",
            "weaponattack", "weaponeffect", "skill", "skill",
            "naked", "naked", "naked", "effect",
            "effect", "effect", "effect", "effect", "effect"
    };

    // ===== Bug Report Categories =====
    public static final String[] bugCategories = {
            "Vấn Đề BUG", "Vần Đề Nạp Tiền", "Vấn Đề Tài Khoản", "Dữ Liệu Bất Thường", "Vấn Đề Khác", "Đề Xuất Sự Kiện"
    };
    
    // Armor Type Tags
    public static final String[] armorNames = {
            "Giáp Vải", "Giáp Nhẹ", "Giáp Nặng", "Giới Chỉ", "Hạng Liên", "Yêu Đái"
    };
    
    // Rarity UiText
    public static final String[] rankNames = {
            "Hư Hỏng", "Phổ Thông", "Ưu Tú", "Tinh Xảo", "Sử Thi", "Truyền Thuyết", "Huy Hoàng"
    };

    /**
     * Seven entries, the same count as rankNames.
     */
    public static final int[] statValues = {0x646464, 0, 0x09D50C, 0x70C0, 0xFD03FD, 0xD30E17, 0xE6B453};

    public static final int[] statCaps = {0, 0x646464};

    public static final String[] classNames = {"", "Thường", "Tinh Anh", "Anh Hùng", "Vương Giả", "Thần Linh"};

    // Weapon categories
    public static final String[] weaponNames = {"Chủy Thủ", "Búa", "Trượng", "Cung", "Kiếm"};

    /**
     * Eleven labels, read by position.
     */
    public static final String[] equipNames = {"Mũ", "Y Phục", "Thủ Sáo", "Giày", "Vũ Khí", "Hạng Liên", "Yêu Đái", "Giới Chỉ", "Thời Trang", "Pháp Bảo", "Thần Khí"};
    
    // Chat Channel labels
    public static final String[] zoneNames = {"Riêng Tư", "Thế Giới", "Khu Vực", "Tổ Đội", "Bang Hội", "Hệ Thống", "Hệ Thống", "Hệ Thống", "Tổ Đội", "Công Cộng", "Tộc", "GM"};

    public static final int[] chatColors = {0xE600EE, 0xFF7800, 0, 0x0C9FEB, 0x59C600, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xAC0000, 0xE600EE, 0xFF0000};
    
    /**
     * Four groups: the first three hold one value each and the last holds eight. Across the
     * groups, each value from 1 to 11 appears exactly once.
     */
    public static final byte[][] skillGroups = new byte[][]{{1}, {2}, {6}, {3, 4, 5, 7, 8, 9, 10, 11}};

    public static short questStateA = 0x00;
    public static short questStateB = 0x00;

    public static boolean loggedIn;
    public static boolean inBattle;
    public static boolean inMenu = false;
    public static boolean inShop = false;
    
    public static int gold;
    public static byte vipLevel;
    public static int exp;
    public static byte energy;
    public static int honor;
    
    /**
     * Like every array field here without an initializer, this starts null.
     */
    public static int[] buffValues;
    public static byte[] buffFlags;
    public static byte buffTimer;
    
    public static short hpRegen;
    public static short mpRegen;
    
    public static int lastSaveTick;
    
    public static short attackPower;
    public static byte slotIndex;
    
    public static int totalDamage;
    public static int totalHeal;
    public static int killCount;
    public static short comboCount;
    
    public static int eventTimerA;
    public static int eventTimerB;
    public static int eventTimerC;
    public static int eventTimerD;
    
    public static int selectedTab = 0;
    public static int scrollOffset;
    public static int scrollMax;
    
    public static int mailCount;
    public static int friendCount;
    
    public static int networkState;
    public static int reconnectState;
    public static int hudTimers;
    public static int shopRefresh;
    
    public static byte sysTextIndex;
    
    // Font Rendering Constants
    public static final Font titleFont = Font.getFont(0x00, 0x00, 0x08);
    /**
     * titleFont is MIDP's small plain system font (face 0, style 0, size 8). Its height is taken
     * once, when the class loads, and cast to byte, so it keeps its value only up to 127.
     */
    public static final byte fontHeight = (byte) titleFont.getHeight();
    /**
     * The width of one CJK character in titleFont, measured once when the class loads and also
     * cast to byte.
     */
    public static final byte fontWidthSample = (byte) titleFont.stringWidth("聊");
    
    public static byte cellPadding = 6;
    public static byte debugDrawFlag = 23;
    public static short lineHeight;
    public static short tabWidth;
    public static short buttonWidth;
    public static short buttonHeight;
    public static int iconX;
    public static int iconY;
    public static int iconSize;
    public static int iconGap;
    public static long lastMessageTime;
    public static long lastPingTime;
    public static boolean pingOk;
    public static long pendingRequest;
    /**
     * Starts with room for 10 elements and grows by 10 each time it fills.
     */
    public static Vector messageQueue = new Vector(10, 10);
    
    public static String loadingText = "Đang nhận thông tin bản đồ...";
    
    public static short spriteIdA = 0x2D01;  
    public static short spriteIdB = 0x2D02;

    public static boolean connected = false;
    
    public static int selectedIndex = -1;
    public static long lastInputTime;
    
    public static long lastFrameTime;
    
    /**
     * Explicitly null, so a read before init sees null rather than an empty table.
     */
    public static Hashtable activeHashtable = null;

    /**
     * Sets up what the globals need before the canvas is built: the ping results table.
     */
    public static void init() {
        // Each call replaces the table with a new empty one, so a second call drops every entry
        // stored since the first.
        activeHashtable = new Hashtable();
    }

    // Read or written by the screens and handlers.
    public static int attributePoints;
    public static int battlePetId;
    public static byte connectionType;
    public static short contentHeight;
    public static byte dialogColumns;
    public static boolean dialogOpen;
    public static int diamonds;
    public static byte edgeMargin;
    public static int[] frameTable;
    public static short gridOffset;
    public static short headerHeight;
    public static short iconHeight;
    public static short infoTextWidth;
    public static byte layoutMode;
    public static short listAreaHeight;
    public static byte loadFlags;
    public static String mapInfoText;
    public static byte maxDialogColumns;
    public static byte maxMenuRows;
    public static short menuHeight;
    public static byte petAction;
    public static int petAgility;
    public static int petAttack;
    public static int petAttributePoints;
    public static byte petCount;
    public static int petDefense;
    public static int petExp;
    public static short petForm;
    public static int petHp;
    public static boolean petInBattle;
    public static int petIntellect;
    public static byte[] petLearnedSkills;
    public static int petLevel;
    public static int petLuck;
    public static int petSkillCount;
    public static int[] petSkillIds;
    public static short petSkillLevel;
    public static byte petSkillPointsLeft;
    public static int petSpirit;
    public static int petStamina;
    public static int petStrength;
    public static int petVirtue;
    public static int petWill;
    public static byte requestType;
    public static byte serverType;
    public static int skillPoints;
    public static byte statusIconCount;
    public static int[] statusIcons;
    public static int tabIndex;
    public static short targetMap;
    public static short targetX;
    public static short targetY;
    
    public static int maxFps = 1000;
    public static int frameSkip = 10;
    public static long startTime;
    public static int pauseCounter = 0;
    /**
     * 0x20000 is 131072.
     */
    public static int maxTextureBytes = 0x20000;
}
