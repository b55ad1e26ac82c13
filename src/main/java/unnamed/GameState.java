/*
 * Keeps one shared, mutable object whose public fields (lists, tables, grids, sprites, images,
 * counters and strings) are read and written directly. It also has static fields that belong to
 * the class rather than to any object. The constructor stores each new object as the one
 * getInstance returns, and getInstance builds one only when none exists yet, so the most recently
 * built object is the shared one. Instance fields start fresh with every construction, while
 * static fields keep their values across it. The only other behaviour is refreshBagView, which
 * gives bagItems to the dialogA grid.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class GameState {
    // Read and written by the screens and handlers.
    public Object autoOpen;
    /**
     * Like autoOpen above, this field and the six after it are typed Object, so readers must cast
     * them to whatever type was stored.
     */
    public Object currentTarget;
    public Object deferredArgs;
    public Object infoText;
    public Object pages;
    public Object partyInfo;
    public Object sceneData;
    public Object tradePartner;
    public int actionState;
    public Vector activeQuests;
    public boolean autoMove;
    public Hashtable bagCache;
    /**
     * Stored as a byte, so a capacity above 127 does not fit.
     */
    public byte bagCapacity;
    /**
     * The table that refreshBagView passes to dialogA. It is null until assigned.
     */
    public Hashtable bagItems;
    public byte busyState;
    public byte buyIndex;
    /** The shop item that Dlg 114 buys or sells (its id, 11527). */
    public int tradeItem;
    /**
     * Each new object starts with a quantity of 1, not Java's 0.
     */
    public int buyQuantity = 1;
    public Hashtable cache;
    public byte chatFilter;
    public Vector chatHistory;
    public Vector systemLog;
    public ItemGrid chatPanel;
    public byte chatTab;
    public ItemGrid choiceRewardList;
    public Sprite classIcons;
    /**
     * Because it is static, this field outlives a replacement of the shared object, while instance
     * fields such as diamondIcon start null again.
     */
    public static javax.microedition.lcdui.Image clockIcon;
    public Hashtable colorTable;
    public byte cursor;
    public byte decorationCount;
    public Vector deferredList;
    public byte deferredRefresh;
    public Hashtable depositItems;
    /**
     * Static, so once set it stays set when the shared object is replaced.
     */
    public static boolean deviceIdCreated;
    public ItemGrid dialogC;
    public ItemGrid dialogD;
    public boolean dialogHandled;
    public Vector dialogItems;
    public byte dialogPage;
    public Sprite diamondIcon;
    public Vector displayMode;
    public Vector drawnItems;
    public Vector effectList;
    public String[] entries;
    public Hashtable equippedItems;
    public Vector eventEntries;
    public static int eventId;
    public short eventPageOffset;
    public boolean eventPending;
    public static short eventRound;
    public short eventSelectedIndex;
    public Hashtable exchangeItems;
    public byte extraBagCapacity;
    public Vector extraSkills;
    public ItemGrid fixedRewardList;
    public Vector privateLog;
    /**
     * The three gateway values, the port included, are static Strings and stay null until
     * assigned.
     */
    public static String gatewayHost;
    public static String gatewayKey;
    public static String gatewayPort;
    public byte gemSlot;
    public Vector generalLog;
    public boolean gridMode;
    public Hashtable groundItems;
    public Vector guildLog;
    public short height;
    public int hudOffset;
    public byte inputTarget;
    public byte invite;
    public int inviteId;
    public int inviteKind;
    public short itemCount;
    public byte[] itemTypes;
    public Sprite lastKeyA;
    public Sprite lastKeyB;
    public Vector listData;
    public Vector listEntries;
    public Vector listItems;
    public int listLimit;
    public short listParam;
    public int lockedTargetId;
    public ItemGrid lowerList;
    public Vector mailItems;
    public Hashtable mallTable;
    public Hashtable mapCache;
    public Vector raceLog;
    public short markedRow;
    public byte menuCounter;
    public byte menuIndex;
    public boolean menuOpen;
    public Vector menuStack;
    public Sprite mobiusCoinIcon;
    public Sprite moneyIcon;
    public Hashtable monsters;
    public javax.microedition.lcdui.Image negativeDigits;
    public static String newDeviceId;
    public boolean noticeShown;
    public String npcName;
    public Hashtable npcTable;
    public Hashtable npcs;
    public Vector objectiveLines;
    public Sprite overlaySprite;
    public byte page;
    public short pageCount;
    public short pageIndex;
    public boolean partnerRefresh;
    public String partyInviter;
    public Vector partyMembers;
    public byte pendingAction;
    public Vector pendingItems;
    public String pendingKey;
    public int pendingQuantity;
    public boolean pendingRelogin;
    public String pendingValue;
    public byte petBagCapacity;
    /**
     * Static and null until assigned; every GameState sees the same grid.
     */
    public static int[][] petGrid;
    public Hashtable petSkills;
    public javax.microedition.lcdui.Image plainDigits;
    public boolean plainText;
    public Hashtable players;
    public javax.microedition.lcdui.Image positiveDigits;
    public ItemGrid primaryGrid;
    public static int propId;
    public Vector props;
    public boolean questDetailFlag;
    public Vector rankings;
    public String[] rechargeInfo;
    public static boolean redirected;
    public static long remainingTimeMs;
    public int requestId;
    public short requestKind;
    public Vector rewardItems;
    public ScrollList rewardList;
    public Vector rowData;
    public Vector screenStack;
    public ItemGrid secondaryGrid;
    public byte selectedMenuIndex;
    public byte selectedPet;
    public BattleUnit selectedPlayer;
    public int[] selectionCache;
    public boolean settingsReceived;
    public Hashtable shopData;
    public short shopId;
    public int shopIndex;
    public Hashtable shopItems;
    public String[] shopNames;
    public byte shopStyle;
    public byte[] shopStyles;
    public Hashtable shortcutTable;
    public Hashtable sizeTable;
    public short skillCount;
    public boolean slotsDirty;
    public Vector specialRows;
    public byte stallMode;
    public Hashtable stallTable;
    public static int startMapId;
    public byte stepIndex;
    public Hashtable storageItems;
    public byte storePage;
    public int summonMap;
    public int summonX;
    public int summonY;
    public short tabIndex;
    public Vector teamInvites;
    public Vector teamLog;
    public Vector teamRequests;
    public Vector title;
    public Hashtable tradeCache;
    public Hashtable tradeItems;
    public Vector areaLog;
    public Hashtable tradeOffer;
    public byte tradeState;
    public byte tradeType;
    public ItemGrid upperList;
    public byte warehouseCapacity;
    public short width;
    public Vector worldLog;

    /**
     * The shared object. Every constructor call writes it, so the last object built wins.
     */
    private static GameState instance;

    public int tileCount = 0;

    public short scrollX, scrollY, mapWidth, mapHeight;
    public short atk, def;

    public Vector itemList;
    public Vector skillList;

    public boolean isDead;
    public byte level;
    public byte job;
    /**
     * The base stat bytes start at 16 (0x10) for strength, agility, intellect and spirit, and at
     * 40 (0x28) for vitality and luck.
     */
    public byte strength = 0x0010;

    public byte agility = 0x0010;

    public byte intellect = 0x0010;
    public byte vitality = 0x0028;

    public byte spirit = 0x0010;
    public byte luck = 0x0028;

    /**
     * Starts at 16 (0x10).
     */
    public byte maxStallItems = 0x0010;

    public byte[] rawData;
    public byte rawFlag;
    public byte rawMode;
    public Hashtable friendMap;
    public Hashtable guildMap;

    public Hashtable mailMap;
    public Hashtable questMap;

    public Hashtable chatMap;
    public Hashtable skillMap;

    public Hashtable itemMap;
    public Hashtable shopMap;
    public Hashtable monsterMap;
    /**
     * headerBytes and keyBytes are two-byte static arrays made once, when the class loads. Every
     * object shares them, unlike the packet fields below, which each object holds for itself.
     */
    public static byte[] headerBytes = new byte[2];

    /**
     * packetBuffer stays null until assigned; packetLength, seqNumber and ackNumber start at 0 for
     * each new object.
     */
    public byte[] packetBuffer;
    public int packetLength;
    public static byte[] keyBytes = new byte[2];
    public int seqNumber;
    public int ackNumber;
    public byte retryCount;
    public boolean sendPending;

    public int sessionId;
    /**
     * Three levels of short arrays, null until assigned.
     */
    public short[][][] tileSlots;
    public short[][] wallTiles;
    public javax.microedition.lcdui.Image[] wallImages;
    public short[][] floorTiles;

    public javax.microedition.lcdui.Image[] floorImages;

    public short[][] objectTiles;
    public javax.microedition.lcdui.Image[] objectImages;
    public static int[][] tileMap;

    /**
     * Copied from GameData.ranks[0] as each object is built. A later change to that entry does not
     * reach objects that already exist.
     */
    public byte defaultTile = GameData.ranks[0];

    public Sprite currentScene;
    /**
     * cacheA, cacheB and cacheC are separate tables, each null until assigned.
     */
    public Hashtable cacheA;

    public Hashtable cacheB;

    public Hashtable cacheC;
    public static int tickTotal;

    public Sprite nextScene;
    public static short frameDelay;
    public Sprite sceneA;

    public Sprite sceneB;
    public Sprite sceneC;

    public javax.microedition.lcdui.Image bgImage;

    public byte bgMode;
    public Vector npcList;
    public Sprite sceneD;
    
    public Sprite sceneE;

    public Sprite sceneF;
    public Sprite sceneG;

    public Sprite sceneH;
    public javax.microedition.lcdui.Image iconImage;

    public Sprite sceneI;
    public Sprite sceneJ;

    public Sprite sceneK;
    public javax.microedition.lcdui.Image effectImageA;
    public javax.microedition.lcdui.Image effectImageB;
    public javax.microedition.lcdui.Image effectImageC;
    public javax.microedition.lcdui.Image effectImageD;
    public Sprite sceneL;
    public Hashtable imageCache;
    public javax.microedition.lcdui.Image overlayImage;

    /**
     * 0x13E is 318.
     */
    public int screenHeightUnits = 0x13E;
    /**
     * Five int arrays declared together, all null until assigned.
     */
    public int[] xCoords, yCoords, widthList, heightList, offsetList;
    /**
     * The four speeds (50, 5, 50 and 30) are static, so every object shares them.
     */
    public static short moveSpeed = 0x0032;
    public static short jumpSpeed = 0x0005;
    public static short fallSpeed = 0x0032;
    public static short climbSpeed = 0x001E;

    public Hashtable mapTable;
    public Hashtable objectTable;
    public BaseUnit previewUnit;
    public BaseUnit partyMenu;

    /**
     * Six ints, all 0, made once when the class loads.
     */
    public static int[] statBonus = new int[6];
    /**
     * One TooltipPanel, made once when the class loads and shared by every object. subLayout, by
     * contrast, is a new TabMenu for each object.
     */
    public static TooltipPanel inputHandler = new TooltipPanel();

    public Hashtable labelTable;
    public Hashtable nameTable;

    public Hashtable hintTable;

    /**
     * The grid that refreshBagView gives bagItems to.
     */
    public ItemGrid dialogA;
    public Vector eventsA;
    public ItemGrid dialogB;
    public ItemGrid descLength;

    public Hashtable commandCodes;
    public Hashtable auxTableA;
    public Hashtable auxTableB;
    public int contentHeight2;
    public TabMenu subLayout = new TabMenu();
    public byte bonusCount = 0;

    public int cardType = 0;
    public String[] nameList;
    
    public byte[] dataBytes;
    public Vector itemsVec;

    public Vector skillsVec;
    public javax.microedition.lcdui.Image portrait;

    public javax.microedition.lcdui.Image frame;

    public byte lockMode;
    public boolean isVisible;

    public Vector listA;
    public Vector combatLog;
    public javax.microedition.lcdui.Image bannerImage;
    public Vector skills;
    public Hashtable speakerMap;

    public Vector typeOneSkills;
    public Vector typeTwoSkills;

    public Vector skillTab2Rows;
    public int chatIndex;

    public byte chatMode;
    public BattleUnit battleMenu;

    public Npc itemMenu;
    public Bag skillMenu;

    public Building petMenu;
    public Hashtable tradeMap;
    public Hashtable auctionMap;
    public int tradeCount;

    public String tradeName;
    public int auctionCount;
    public int auctionPrice;

    public byte auctionType;
    public int[] auctionIds;

    public short auctionSlotA;
    public short auctionSlotB;

    public byte auctionFlag;
    public int auctionTimer;

    public String auctionTitle;
    public String auctionSeller;
    public byte auctionStatus;
    public byte auctionRarity;
    public byte[] auctionBytes;
    public String[] auctionNames;
    public String auctionNote;

    public int auctionCount2;
    public boolean auctionOpen;

    public String guildName;
    public String guildMotto;
    public String guildLeader;
    public int guildLevel;
    public int guildExp;

    public byte guildRank;
    public String guildNotice;
    public int guildMembers;
    public int guildMaxMembers;
    public String guildWebsite;
    public byte guildFlags;
    public int guildFund;
    public short guildEmblem;
    public boolean guildOpen;
    /**
     * Each object holds its own guildGrid, unlike the static petGrid and slotTable.
     */
    public int[][] guildGrid;
    public javax.microedition.lcdui.Image[] guildIcons;
    public short[] guildSlots;
    public String[] guildRoles;
    public byte guildTier;

    public int guildScore;
    public byte guildRankA;

    public byte guildRankB;
    public int guildCap;
    public int guildCount;
    /**
     * slotTable and rowTable are static and explicitly null until assigned.
     */
    public static int[][][][] slotTable = null;

    public static int[][][] rowTable = null;
    public static int highlightColor = 0xFFC56B;
    /**
     * Static and explicitly null; its value survives a replacement of the shared object.
     */
    public static String pendingName = null;
    /** Cleared when a recharge channel is chosen (screen -16); nothing else holds it. */
    public static Object pendingData;
    public static String emptyText = "";

    public static boolean debugFlag = false;
    public static short scrollTick = 0;
    public static String[] mallCategories;

    public static byte[] dialogBytes;
    public static String dialogTitle;

    public static Vector dialogQueue;
    public Vector npcsVec;

    public Vector monstersVec;
    public Vector itemsListVec;

    public String chatInput = "";
    public String chatDraft = "";
    public String chatBuffer = "";
    public String chatTarget = null;

    public int chatCount;
    public String[] chatNamesArr;

    public Hashtable chatPrefs;
    public int chatLimit;

    public byte chatChannel;
    /**
     * Starts at -1, while chatMode and chatChannel start at Java's 0.
     */
    public byte chatSelected = -1;

    public boolean chatEnabled;
    public boolean chatMuted;

    public String loginName;
    public String loginPass;
    public String loginServer;
    public String loginToken;
    public int[] xpTable;
    public int[] goldTable;

    public int[] dropTable;
    /**
     * A static flag that starts false and is shared by every object.
     */
    public static boolean serverOnline;

    public String statusText;
    public boolean statusShown;
    public boolean statusError;
    public boolean statusBusy;

    public static String emptyString = "";
    public static int noIndex = -1;

    public static boolean flagA = false;
    public static boolean flagB = false;
    /**
     * modeByte starts at -1 through a byte cast, as do modeC (byte) and shortA (short) below;
     * indexA takes -1 without a cast.
     */
    public static byte modeByte = (byte) -1;
    
    public static String textA = "";
    public static String textB = "";

    public static String textC = "";
    public static String textD = "";

    public static byte modeB = 0;
    public static String textE = "";
    public static byte modeC = (byte) -1;

    public static long propTimer = 0L;
    public static int indexA = -1;

    public static javax.microedition.lcdui.Image propImage = null;
    public static short shortA = (short) -1;

    public static boolean flagC = false;
    public static boolean flagD = false;

    public static String textF = "";
    public static String textG = "";

    public static String textH;
    public String[] stringsA;

    public String[] rankHeaders;
    public Vector vecA;

    public Vector menuBranches;
    public Vector menuLeaves;

    public Vector vecD;
    public Hashtable mapA;

    public Hashtable mapB;
    /**
     * timeA to timeD are static longs that start at -1L rather than 0.
     */
    public static long timeA = -1L;

    public static long timeB = -1L;
    public static long timeC = -1L;

    public static long timeD = -1L;
    public static String textI = "";
    public int countA;

    public int countB;
    public Vector vecE;
    
    public short shortB;
    public short shortC;

    public boolean flagE;
    public byte modeD;
    public short shortD;

    public String[] stringsC;
    public Animation waypoint;

    /**
     * The constructor does not check for an existing object; it always replaces the shared one.
     * Anything held only by the old object can no longer be reached through getInstance.
     */
    public GameState() {
        instance = this;
    }

    /**
     * Builds the shared object on first use. After that it returns whichever object was built
     * last, including one made with new elsewhere.
     */
    public static GameState getInstance() {
        if (instance == null) {
            // The result is not kept, because the constructor has already stored the new object in
            // instance.
            new GameState();
        }
        return instance;
    }

    /**
     * Makes the bag view show the tables again after a bag update: the bag grid gets the bag table.
     * The grid is null while no panel is open, and then nothing is done.
     */
    public final void refreshBagView() {
        if (this.dialogA != null) {
            this.dialogA.setData(this.bagItems);
        }
    }

}
