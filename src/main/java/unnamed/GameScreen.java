/*
 * Holds the state of one full-screen game view behind a static singleton, together with the layout
 * numbers derived from the canvas size. getInstance builds the object on first use, and the
 * constructor itself stores the new object in the static slot. The NetworkLink lifecycle sets up
 * and tears down the object's state: reset allocates the selection array that setSelection writes
 * into, so reset must run first. dispose clears that array, the singleton slot and many shared
 * GameState tables. updateMenu leaves the screen by asking ScreenManager to switch to another
 * screen, and chooses the target by the current mode.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Implements the NetworkLink callbacks setActive, reset and dispose, and keeps a large set of
 * per-screen fields that are shared with other classes through public members.
 */
public final class GameScreen implements NetworkLink {
    private Hashtable itemTable;
    private Hashtable iconTable;
    private String attributeHintKey;
    private String rewardPrompt;
    private String attributeHintTouch;
    private int offsetX;
    private int offsetY;
    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;
    private int scrollY;
    private int scrollMax;
    private int itemTotal;
    private int pageTotal;
    private int selectedIndex;
    private int startIndex;
    private int endIndex;
    private int frameCounter;
    private Avatar avatar;
    private Grid mainGrid;
    private Grid detailGrid;
    private Grid activeMenu = null;
    private Hashtable priceTable;
    private Image backgroundImage;
    private Slot[] slots;
    private String titleText;
    private String descriptionText;
    public String message = "";
    private String[] menuLabels;
    public String[] optionLabels;
    private boolean dirty;
    private boolean loading;
    private boolean confirmOpen;
    private boolean active = false;
    private boolean waiting = false;
    private boolean scrolling;
    private boolean showDetail;
    private byte maxLines;
    private byte tabIndex;
    private byte tabCount;
    private byte subTabIndex;
    private byte pageIndex;
    private byte pageCount;
    private byte columnCount;
    private byte rowCount;
    private byte focusRow;
    private byte focusColumn;
    private byte itemType;
    private byte itemLevel;
    private byte itemQuality;
    private byte slotIndex;
    private byte slotCount;
    private byte animFrame;
    private byte animDelay;
    private byte blinkCounter;
    private byte[] itemCounts;
    /**
     * Three bytes: a set flag, a row and a column. The array is null until reset allocates it, and
     * dispose sets it back to null.
     */
    private byte[] selection;
    private byte[] slotStates;
    private byte[] tabStates;
    private int gold;
    private int silver;
    private int price;
    private int quantity;
    private int maxQuantity;
    private int totalPrice;
    private int itemId;
    private int templateId;
    private int ownerId;
    private int targetId;
    private int timer;
    private int columns;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentHeight;
    private int scrollOffset;
    private int rowHeight;
    private int tick;
    private int[] colors;
    private short minCount = 1;
    private short maxCount = 6;
    /**
     * Set in reset to 18 pixels above the bottom of the canvas, so it follows the screen height at
     * reset time rather than at construction.
     */
    private short bottomY;
    private short boxX;
    private short boxY;
    private short boxWidth;
    private short boxHeight;
    private short infoX;
    private short infoY;
    private short infoWidth;
    private short infoHeight;
    private short iconX;
    private short iconY;
    private short iconSize;
    private short tabX;
    private short tabY;
    private short tabWidth;
    private short tabHeight;
    private short arrowX;
    private short arrowY;
    private short buttonX;
    private short buttonY;
    private short buttonWidth;
    private short buttonHeight;
    private short labelX;
    private short labelY;
    private short valueX;
    private short valueY;
    private short cellX;
    private short cellY;
    private short cellWidth;
    private short cellHeight;
    private short lineHeight;
    private short cellPadding;
    /**
     * Column share values chosen in the constructor by screen height. Both the small-screen and
     * the large-screen set add up to 100.
     */
    private short[] cellWidths;
    private short[] cellHeights;
    private Hashtable labelTable;
    private ListView listView;
    public ListView leftList;
    public ListView rightList;
    public Slot[] equipSlots;
    public Cursor cursor;
    public Dialog dialog;
    private String statusText;
    public String headerText = "";
    private String footerText = "";
    public String inputText;
    public String[] itemNames;
    private String[] descriptions;
    private String[] tabNames;
    public String[] tabTitles;
    public Focus layout = new Focus();
    public Popup popup;
    public Vector entries;
    public boolean visible;
    private boolean firstPaint = true;
    private boolean sorting;
    public boolean selecting;
    public boolean locked = false;
    public boolean updated;
    private boolean busy = false;
    private boolean pending = false;
    public boolean showPrice;
    public boolean showCount;
    private byte state;
    public byte subState;
    private byte selectedTab;
    private byte selectedSlot;
    public byte menuType;
    public byte previousScreen;
    private byte category;
    public byte focusIndex;
    /**
     * Read by dispose and updateMenu to pick their branches: mode 9 keeps the image cache, and
     * modes 42 and -22 take a different screen switch.
     */
    public byte mode;
    public byte action;
    private byte step;
    public byte itemKind;
    private byte filter;
    public byte sortType;
    private byte direction;
    public byte grade;
    public byte slotType;
    public byte upgradeLevel;
    public byte optionIndex;
    public byte page;
    public byte lastPage;
    private byte scrollStep;
    private byte blinkState;
    public byte mark;
    private byte delay;
    public byte resultCode;
    public byte errorCode;
    public byte[] flags;
    private int startTime;
    public int itemSize;
    private int elapsed;
    private int duration;
    public int amount;
    public int cost;
    private int lastKey;
    public int selectedId;
    public int requestId;
    public int resultValue;
    public short posX;
    public short posY;
    public short tabsY;
    /**
     * Filled by the constructor rather than by getInstance, so any direct new GameScreen() also
     * replaces the current singleton.
     */
    public static GameScreen instance = null;
    private static final String[] TAB_NAMES = {"Trang B\u1ecb", "D\u01b0\u1ee3c Ph\u1ea9m", "V\u1eadt Li\u1ec7u",
            "Nhi\u1ec7m V\u1ee5", "\u0110\u1eb7c Bi\u1ec7t"};
    public static final String[] defaultCategories;
    private static String[] cardLabels;
    public static byte filterMode;
    public static byte sortMode;
    private static byte tabOffset;
    private static byte pageOffset;
    private static byte lastTab;
    private short centerY;
    private short centerX;
    /**
     * Derived from the screen width in the constructor. See the worked example there.
     */
    private short columnWidth;
    private short marginX;
    private short marginY;
    private short scrollStart;
    private short scrollEnd;

    static {
        String[] shopTabs = {"Trang B\u1ecb", "Nhi\u1ec7m V\u1ee5", "D\u01b0\u1ee3c Ph\u1ea9m", "Tr\u00e2n Th\u00fa",
                "Ti\u00eau Th\u1ee5"};
        defaultCategories = new String[]{"Trang B\u1ecb", "D\u01b0\u1ee3c Ph\u1ea9m", "V\u1eadt Li\u1ec7u", "\u0110\u1eb7c Bi\u1ec7t"};
        cardLabels = null;
        tabOffset = 0;
        pageOffset = 0;
    }

    public static GameScreen getInstance() {
        if (instance == null) {
            // The result is discarded because the constructor assigns instance itself. After
            // dispose has cleared instance, the next call builds a fresh object.
            new GameScreen();
        }
        return instance;
    }

    public GameScreen() {
        short[] ratios;
        // small screens get a different column layout
        if (ClientCanvas.screenHeight <= 250) {
            // Index 4 is never assigned here, so it keeps Java's default of 0. The shares are then
            // 10+50+15+15+0+10, which is 100.
            ratios = new short[6];
            ratios[0] = 10;
            ratios[1] = 50;
            ratios[2] = 15;
            ratios[3] = 15;
            ratios[5] = 10;
        } else {
            // 10+40+10+25+5+10 also makes 100, so both layouts split the same total.
            ratios = new short[]{10, 40, 10, 25, 5, 10};
        }
        cellHeights = ratios;
        cellWidths = new short[]{1};
        // The screen width less 76 pixels is split across five columns with integer division. For
        // example, a 240-pixel width gives 164/5 = 32, and the remainder is dropped.
        columnWidth = (short) ((ClientCanvas.screenWidth - 76) / 5);
        // Sits 18 pixels above the vertical middle. For example, a 320-pixel height gives 160-18 =
        // 142.
        centerY = (short) (ClientCanvas.screenHeight / 2 - 18);
        itemSize = 22;
        columns = 3;
        // Each row is 6 pixels taller than the canvas text line height.
        rowHeight = ClientCanvas.lineHeight + 6;
        selectedTab = 0;
        selectedSlot = 0;
        visible = true;
        scrolling = false;
        cellPadding = 9;
        lineHeight = 15;
        rewardPrompt = "Ch\u1ecdn m\u1ed9t v\u1eadt ph\u1ea9m th\u01b0\u1edfng:";
        attributeHintKey = "Nh\u1ea5n \u201c0\u201d \u0111\u1ec3 xem thu\u1ed9c t\u00ednh";
        attributeHintTouch = "Nh\u1ea5n \u0111\u00fap \u0111\u1ec3 xem thu\u1ed9c t\u00ednh";
        dirty = false;
        maxLines = 14;
        inputText = "";
        confirmOpen = false;
        amount = 1;
        // The singleton slot is filled as the last step, after every field above is initialised.
        instance = this;
    }

    public final byte getMode() {
        return mode;
    }

    @Override
    public final void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public final void reset() {
        // Pauses the chat manager for as long as this screen is being prepared.
        ChatManager.getInstance().paused = true;
        bottomY = (short) (ClientCanvas.screenHeight - 18);
        // Reallocated on every reset, so any earlier selection is lost and all three bytes start
        // at 0.
        selection = new byte[3];
    }

    @Override
    public final void dispose() {
        // Clearing the singleton makes the next getInstance build a new screen instead of
        // returning this disposed one.
        instance = null;
        backgroundImage = null;
        selection = null;
        itemNames = null;
        detailGrid = null;
        menuLabels = null;
        if (PendingState.getInstance() != null) {
            PendingState.getInstance();
            throw null;
        }
        GameState.getInstance().nameTable = null;
        GameState.getInstance().objectTable = null;
        GameState.getInstance().dialogA = null;
        GameController.getInstance().targetId = -1;
        GameState.getInstance().listA = null;
        GameState.getInstance().eventsA = null;
        GameState.getInstance().portrait = null;
        GameState.getInstance().effectList = null;
        GameState.getInstance().skillsVec = null;
        GameState.getInstance().textTable = null;
        GameState.getInstance().frame = null;
        // In mode 9 the shared image cache survives disposal. In every other mode it is released.
        if (mode != 9) {
            GameState.getInstance().imageCache = null;
        }
        if (avatar != null) {
            avatar = null;
        }
        GameState.getInstance().auctionTitle = null;
        // Closes chat and resets the focus layout, so whatever screen opens next starts without
        // this screen's focus or chat state.
        ChatManager.getInstance().setOpen(false);
        layout.reset();
        TipBox.lines = null;
        if (GameState.getInstance().playerMenu != null) {
            GameState.getInstance().playerMenu = null;
        }
        if (GameState.getInstance().partyMenu != null) {
            GameState.getInstance().partyMenu = null;
        }
    }

    /**
     * Requires that reset has already run. Before reset, or after dispose, selection is null and
     * this call throws NullPointerException.
     */
    public final void setSelection(int row, int column) {
        selection[0] = 1;
        // Row and column are narrowed to byte, so values outside -128..127 wrap. For example, 200
        // is stored as -56.
        selection[1] = (byte) row;
        selection[2] = (byte) column;
    }

    /**
     * Leaves this screen. In most modes it returns to previousScreen. In modes 42 and -22 it turns
     * sound off and switches to screen 9 and then to screen 3, in that order.
     */
    public final void updateMenu() {
        if (mode != 42 && mode != -22) {
            boolean soundEnabled = GameController.soundEnabled;
            ScreenManager.getInstance().switchTo((int) previousScreen);
        } else {
            GameController.soundEnabled = false;
            ScreenManager.getInstance().switchTo(9);
            ScreenManager.getInstance().switchTo(3);
        }
        // If the shared NPC list still holds entries, layer 4 is opened and the confirmation
        // dialog is shown on top of the screen just switched to.
        if (GameState.getInstance().npcList != null && !GameState.getInstance().npcList.isEmpty()) {
            ScreenManager.getInstance().openLayer((byte) 4);
            Confirmation.getInstance().show();
        }
        // Only when no chat is active are the shared lock mode and chat scroll reset to 0. An open
        // chat keeps both.
        if (ChatManager.getInstance().activeChat == null) {
            GameState.getInstance().lockMode = 0;
            ChatManager.getInstance().scroll = 0;
        }
    }
}
