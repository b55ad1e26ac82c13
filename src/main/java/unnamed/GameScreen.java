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
import java.util.Enumeration;
import javax.microedition.lcdui.Graphics;
import java.util.Calendar;
import java.util.Random;
import java.text.DecimalFormat;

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
    public int offsetX;
    public int offsetY;
    /**
     * Top y of the itemNames list on screens -80, -10 and 1.
     */
    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;
    private int scrollMax;
    private int itemTotal;
    private int pageTotal;
    private int selectedIndex;
    private int startIndex;
    private int endIndex;
    private int frameCounter;
    private BaseUnit avatar;
    private TileGrid mainGrid;
    /**
     * Starts null; drawHeader reads its cell (2,1), so it must be assigned before drawHeader runs.
     */
    private TileGrid detailGrid = null;
    private TileGrid activeMenu = null;
    private Hashtable priceTable;
    private Image backgroundImage;
    private Slot[] slots;
    private String titleText;
    private String descriptionText;
    public String message = "";
    private String[] menuLabels;
    public String[] optionLabels;
    /**
     * The sections below are the view state shared by the layout, build and paint methods.
     */
    private boolean dirty;
    private boolean loading;
    private boolean confirmOpen;
    public boolean active = false;
    private boolean waiting = false;
    private boolean scrolling;
    public boolean showDetail;
    private byte maxLines;
    public byte tabIndex;
    private byte tabCount;
    private byte subTabIndex;
    public byte pageIndex;
    private byte pageCount;
    private byte rowCount;
    private byte focusRow;
    private byte focusColumn;
    private byte itemType;
    private byte itemLevel;
    private byte itemQuality;
    /**
     * TileGrid slot 0 to 7, laid out as two rows of four (0-3 and 4-7). The value 8 is an extra
     * position off the grid that ignores up and down moves.
     */
    public byte slotIndex;
    private byte slotCount;
    public byte animFrame;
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
    /**
     * Column and row counts passed to the bagGrid TileGrid, giving one column of six rows by
     * default.
     */
    private short columns = 1;
    /** The base piece's own column count, set in the constructor (the merge had joined it to the bag grid's). */
    private int baseColumns;
    private int panelX;
    private int panelY;
    /**
     * In the -127 branch this is the height of the hit strip that holds the move-up and move-down
     * buttons.
     */
    private int panelWidth;
    private int panelHeight;
    private short contentX;
    private short contentY;
    private int contentWidth;
	/**
	 * Height of the -127 list content, recomputed every paint as the distance the row cursor moved
	 * down from textTop.
	 */
    /**
     * Total height of the scrolling text on screen -127; compared with panelWidth to decide
     * whether the text overflows the panel.
     */
    private int contentHeight;
    /**
     * Vertical offset of the scrolling text on screen -127; confirm lowers it one rowHeight at a
     * time until the text's bottom no longer passes the panel's bottom edge.
     */
    private int scrollOffset;
	/**
	 * Height of one grid row on screen -127, added once per grid drawn and used as the unit of the
	 * scroll indicator; zero turns the indicator off.
	 */
    /**
     * Set by refreshSkillDisplay: 16 when labels2 is null, otherwise the font height; it is also
     * the height of the gradient.
     */
    private int rowHeight;
    private int tick;
    private int[] colors;
    private short minCount = 1;
    private short maxCount = 6;
    /**
     * Set in reset to 18 pixels above the bottom of the canvas, so it follows the screen height at
     * reset time rather than at construction.
     */
    /**
     * Footer y; after list drawing, the clip is reset to full width and bottomY + 18 high.
     */
   /**
    * Lower limit used when placing popups and the product list; nothing shown assigns it.
    */
    private short bottomY;
    public short boxX;
    private short boxHeight;
    private short infoX;
    private short infoY;
    private short infoWidth;
    private short infoHeight;
    private short iconX;
    private short iconY;
    private short iconSize;
    private int tabX;
    private int tabY;
    /**
     * tabX, tabY and tabWidth form the 48-pixel-high box on screen 31 that moves focus from the
     * tab bar to listB.
     */
    private int tabWidth;
    private short tabHeight;
    private short arrowX;
    private short arrowY;
    private short buttonX;
	/**
	 * Base y for the gold popup, the side strip and the coin count, and the lower clip limit on
	 * screen -6.
	 */
    private short buttonY;
    private short buttonWidth;
    private int buttonHeight;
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
    public ItemGrid listView;
    public ItemGrid leftList;
    public ItemGrid rightList;
    public Slot[] equipSlots;
    public ScrollList cursor;
    public String statusText;
    public String headerText = "";
    private String footerText = "";
    public String inputText = "";
    /**
     * Option labels of the rating form; their count, not the prompt's line count, feeds
     * computeListLayout.
     */
    /**
     * Rows shown through the window formed by cursorY and selectedRow; screen 1 wraps the current
     * entry's text.
     */
    public String[] itemNames;
    private String[] descriptions;
    private String[] tabNames;
    public String[] tabTitles;
    /**
     * Created once per GameScreen and reconfigured by setup on every screen that uses tabs, so a
     * branch that skips setup keeps the previous screen's tabs.
     */
    /**
     * Left column (category) selection surface.
     */
	/**
	 * Tab control; its selected index picks tables and counts on many screens, and its bottomY
	 * places the list under the tabs.
	 */
    /**
     * Tab strip whose selected index is copied into boxState by updateItemCount and
     * drawQuestPanel.
     */
    /**
     * The list area drawn by drawItems starts 6 px below this menu's bottomY.
     */
    public TabMenu layout = new TabMenu();
    public Popup popup;
    public Vector entries;
    public boolean visible;
    private boolean firstPaint = true;
    private boolean sorting;
    public boolean selecting;
    public boolean locked = false;
    public boolean updated;
    /**
     * Set to true by buildItemList when the view is under 290 pixels high; it selects the compact
     * equipment layout in buildItemList and paintContent.
     */
    private boolean busy = false;
    private boolean pending = false;
    public boolean showPrice;
    public boolean showCount;
    public byte state;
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
	/**
	 * Value 3 makes screen 31 show the gold popup.
	 */
    /**
     * Stage on screen 31, kept between 0 and 4 by up and down; confirm does nothing while it is 3.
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
    private int scrollStep;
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
    /**
     * Tab captions used as buttonLabels by screen 10.
     */
    /**
     * Only index 2 is read in the handler: it becomes the screen title when a gem insert opens
     * screen 39.
     */
    /**
     * Titles passed to handleCommand with code 10. Only index 0 is used here, by screen 11 and by
     * the 21–39 branch of updateCommand.
     */
    /**
     * confirmAction and selectActionByType pass these names with screen ids 10 and 36 to 39 in the
     * order 0, 4, 3, 1, 2, not in array order; screen 10's tab strip lists them in that order.
     */
    private static final String[] TAB_NAMES = {"Trang B\u1ecb", "D\u01b0\u1ee3c Ph\u1ea9m", "V\u1eadt Li\u1ec7u",
            "Nhi\u1ec7m V\u1ee5", "\u0110\u1eb7c Bi\u1ec7t"};
    public static final String[] defaultCategories;
    /**
     * A value of 1 or 2 chooses which slot states isInvalidIndex accepts; it also chooses the
     * title in setupView (1 or any other value).
     */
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
    short columnWidth;
    private short marginX;
    private short marginY;
    private short scrollStart;
    private short scrollEnd;
    /**
     * Level of the quest whose detail openQuestDetail lays out.
     */
    private byte questLevel;

    private void setQuestLevel(byte level) {
        questLevel = level;
    }

    static {
        String[] shopTabs = {"Trang B\u1ecb", "Nhi\u1ec7m V\u1ee5", "D\u01b0\u1ee3c Ph\u1ea9m", "Tr\u00e2n Th\u00fa",
                "Ti\u00eau Th\u1ee5"};
        defaultCategories = new String[]{"Trang B\u1ecb", "D\u01b0\u1ee3c Ph\u1ea9m", "V\u1eadt Li\u1ec7u", "\u0110\u1eb7c Bi\u1ec7t"};
        shortcutNames = null;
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
        if (GameData.screenHeight <= 250) {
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
        columnWidth = (short) ((GameData.screenWidth - 76) / 5);
        // Sits 18 pixels above the vertical middle. For example, a 320-pixel height gives 160-18 =
        // 142.
        centerY = (short) (GameData.screenHeight / 2 - 18);
        itemSize = 22;
        cellGap = 2;
        baseColumns = 3;
        // Each row is 6 pixels taller than the canvas text line height.
        rowHeight = GameData.fontHeight + 6;
        selectedTab = 0;
        selectedSlot = 0;
        visible = false;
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
        ChatManager.getInstance().mainHidden = true;
        bottomY = (short) (GameData.screenHeight - 18);
        // Reallocated on every reset, so any earlier selection is lost and all three bytes start
        // at 0.
        selection = new byte[3];
    }

    @Override
    public final void dispose() {
        // Clearing the singleton makes the next getInstance build a new screen instead of
        // returning this disposed one.
        instance = null;
        // reset() hid the main screen under this one; it shows again once this one goes.
        ChatManager.getInstance().mainHidden = false;
        backgroundImage = null;
        selection = null;
        itemNames = null;
        detailGrid = null;
        menuLabels = null;
        if (NameTable.getInstance() != null) {
            NameTable.getInstance();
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
        GameState.getInstance().stallTable = null;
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
        ChatManager.getInstance().setBusy(false);
        layout.reset();
        TooltipPanel.lines = null;
        if (GameState.getInstance().previewUnit != null) {
            GameState.getInstance().previewUnit = null;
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
            ScreenManager.getInstance().setScreen((int) previousScreen);
        } else {
            GameController.soundEnabled = false;
            ScreenManager.getInstance().setScreen(9);
            ScreenManager.getInstance().setScreen(3);
        }
        // If the shared NPC list still holds entries, layer 4 is opened and the confirmation
        // dialog is shown on top of the screen just switched to.
        if (GameState.getInstance().npcList != null && !GameState.getInstance().npcList.isEmpty()) {
            ScreenManager.getInstance().setScreen((byte) 4);
            MenuScreen.getInstance().openMenu((byte)0);
        }
        // Only when no chat is active are the shared lock mode and chat scroll reset to 0. An open
        // chat keeps both.
        if (ChatManager.getInstance().overlayScreen == null) {
            GameState.getInstance().lockMode = 0;
            ChatManager.getInstance().scroll = 0;
        }
    }

    /*
     * Opens a game screen by its id and prepares what that screen shows: the list labels, tab layout,
     * wrapped dialog text, bag views and icon caches. openScreen first resets the shared chat scroll,
     * text scroll and selection state, then runs one switch branch that reads and fills lists on the
     * GameState singleton, configures the reused Focus layout, builds the list views it needs and
     * sends any network request. Many branches follow the same order: set up the layout, call
     * createLayout, then derive visibleRows from the layout's bottom edge. The helper methods load
     * item icons into the image cache for the hint table, the name and icon lists and the bag list,
     * and dispatchPage picks one of them by boxState.
     */

    // Screen controller: opens a screen by its id and builds the lists, bag views and dialog
    // text that the screen shows.
    private Hashtable itemMap;
    private int columnX;
    private int boxX2;
    private int panelWidth2;
    private int panelY2;
    private int boxY2;
    /**
     * The width of its cell (2,1) sets the frame widths in the quest and detail panels, so it must
     * be assigned before either of them is drawn.
     */
   /**
    * TileGrid built by createLayout; the relation views place their box, scroll bar and detail cursor
    * in its cell (2, 1).
    */
    public TileGrid infoPanel;
    private Hashtable altMenuItems;
    public Sprite[] items;
    public String caption = "";
    private String[] extraLabels;
    public String[] labels2;
    private boolean isListMode;
    /**
     * On screens 10, 21, 22, 33 and 36 to 39, a true value stops closeButton and layout from
     * getting touches and stops a tab change from calling confirmAction.
     */
    /**
     * When true, the 39 branch of handleCommand2 reopens view 11 instead of refreshing the menu.
     * In updateCommand it also stops the layout and dialogA row 0 from handing focus back.
     */
    /**
     * On screen 39, when true, up and down skip the tab strip even while it is focused and go
     * straight to dialogA or closeButton.
     */
    private boolean autoOpen;
    private byte flags2;
    /**
     * Set on screen 31 to 0 when the tab bar takes focus and to 1 when listB does.
     */
    /**
     * On screen 31, 0 means confirm has not yet opened dialogA, so up and down step mode instead;
     * the first confirm sets it to 1, and from then on up and down move dialogA.
     */
    private byte lastKeyA;
    private int cursorColumn;
    private byte infoState;
    private byte detailIndex;
    /**
     * Page shown by showItemInfo on screen 58. updateCommand lowers it only from 1–3, and page 4
     * is left without a redraw.
     */
    public byte detailPage;
    private byte lastChatType;
    /**
     * Indexed by the cursor on screen -10. The byte is widened to short for the request, so a
     * stored -1 is sent as -1, not as 255.
     */
    private byte[] bagData;
    private int capacity;
    private int contentX2;
    private int cursorColumn2;
    public byte flagA;
    private int detailHeight;
    private int bottomMargin;
    private byte itemCount2;
    private short cursorPosition;
    private short armorIndex;
    /**
     * Scroll offset shared by drawStringList and drawItemGrid; cursorPosition plays the same part
     * for drawProductList.
     */
    /**
     * Cleared by every moveCursor step. Read on screen -44 to choose scrollAmount.
     */
    /**
     * Reset to 0 on screen 42 by confirm and by every tab change.
     */
    private short scrollOffset2;
    public ItemGrid listPanel;
    /**
     * Upper grid, built in initPanels; its cells are looked up in GameState.stallTable by
     * selectedIndex.
     */
    public ItemGrid buttonPanel;
    public Sprite[] altMenuItems2;
    public BagPanel closeButton;
    public String title3 = "";
    /**
     * Description of the selected item, wrapped to fit the screen. It is null when the description
     * is empty and while the item is being looked up.
     */
    public String[] items2;
    private String[] buttonLabels;
    /**
     * Set when choice reaches 2 on screen 9 and cleared whenever actionIndex changes or choice
     * drops back.
     */
    private boolean active2 = true;
   /**
    * Must be true before drawRelations paints the highlight or any relation rows.
    */
    private boolean dirty3;
    public boolean flagged;
    /**
     * Always false in the code shown, so openDetail always reads the id and name from nameTable.
     */
    /**
     * Reset to false whenever screens 10 and 36–38 are left through handleCommand2.
     */
    private boolean hasMore = false;
    /**
     * Set by screen 33; while true, the branch shared by screens 10 and 33 shows nameTable instead
     * of mapTable.
     */
    /**
     * Chooses which table the 21/22/33/36–39 branch of updateCommand passes to onItemUsed when the
     * layout gives up focus. True uses GameState.getInstance().dialogA, and false reopens the first
     * tab. handleCommand2 clears it for screens 21, 22 and 33.
     */
    private boolean deferredRefresh = false;
    public boolean dirty4;
    public boolean allowMultiBuy;
    public byte accessoryCursor;
    /**
     * Written as the last step of openScreen, so while the switch runs it still holds the id of
     * the previously opened screen.
     */
    /**
     * Currently selected menu item index.
     */
	/**
	 * Selects the branch paint draws; values that match no case draw no body but still get
	 * commands and the dialog.
	 */
   /**
    * Chooses the list variant: -31, -32 and -33 are the three relation tabs set in
    * handleStateChange, and -48 is tested in drawEntry.
    */
    /**
     * Selects the branch taken in both handleCommand2 and updateCommand. Several codes share a
     * branch, and a code missing from a switch does nothing.
     */
    public byte screenId;
    /**
     * Stage on screens 9 and 58; on screen 9 confirm raises it by one up to 2, and up and down act
     * differently for 0, 1 and 2. On the bag screens it picks the popup: 1 a bag item, 0 an
     * equipment slot, 2 none.
     */
    public byte choice;
    /**
     * Selected index into MenuLabels.optionItems on screen 60, kept at or below the last index.
     */
    public byte armorLevel;
    /**
     * Column inside a grid of GameData.maxLevel columns, moved by scrollCursor.
     */
    private byte baseIndex;
    public byte moveState;
    public byte alignment;
    /**
     * Index of the active tab; paintContent overwrites it from layout.selected, and refreshView
     * branches on 0 to 3.
     */
    public byte boxState;
    /**
     * When nonzero, key 6 clears it and calls setSelection(4, 2) instead of tearing the screen
     * down.
     */
    /**
     * Zero is the normal state. Any other value makes most handleCommand2 branches reset it to 0
     * and call setSelection(4, 2) instead of leaving the screen. The value 3 is also checked
     * separately on screens -127 and -44.
     */
    /**
     * When non-zero, up and down do nothing on screens 10, 33 and 58.
     */
    public byte actionState;
    /**
     * How many list rows fit; openScreen resets it to GameData.defaultRows and many branches then
     * recompute it from the layout height.
     */
    /**
     * Caps how many rows a list hit box covers; the box height is min(itemCount, visibleRows)
     * rows.
     */
    public byte visibleRows;
    public byte activeBox;
    /**
     * Step on screen 9 while choice is 0, raised up to 5 by down and lowered to 0 by up; set to -1
     * when confirm moves choice to 1.
     */
    private byte moveDelta;
    /**
     * Which widget holds focus on screens -72 and -35: 0 for buttonPanel, 1 for the tab bar, 2 for
     * listB.
     */
    /**
     * On screen -72, mode 0 checks shopTable against buttonPanel's selection and mode 2 checks
     * hintTable against dialogA's selection. Any other mode does nothing.
     */
    public byte currentMode;
    public byte columnIndex;
    private int lastState;
    public int countA;
    public int columnIndex2;
    /**
     * On screen -7, the value 3 opens the character info dialog.
     */
    public byte groupIndex;
    public int matIndex;
    public int panelY3;
    /**
     * Number of entries that moveCursor scrolls through when the screen has no table of its own.
     * showList and showQuests set it.
     */
    /**
     * Row count of the list shown now. It is kept equal to the size of eventsA or entries,
     * or 0 when the list is null.
     */
    public short itemCount;
    /**
     * In moveCursor and scrollCursor, this is the row inside the visible window, while cursorY is
     * the scroll offset of the window's first entry. In scrollItems2 it is the index inside the
     * current column's table, and -1 means no row is selected yet.
     */
    /**
     * Index of the touched row counted from the top of the list's hit box, so it is a position
     * among the visible rows.
     */
    /**
     * Reset to 0 when the reward screen enters stage 3. On chat screen 42, selectedRow -1 means no
     * message row is selected, which gives the channel-level menu.
     */
    /**
     * Highlighted row inside the visible window; the absolute index is selectedRow + cursorY, and
     * -1 places it before the first row.
     */
    public short selectedRow;
    /**
     * Offset added to each visible row number to index the arrays being drawn.
     */
    /**
     * Scroll offset in moveCursor and scrollCursor. scrollItems2 uses it instead as a column
     * number, 0 or 1.
     */
    /**
     * removePlayer moves selectedRow back first and cursorY only when selectedRow is already 0.
     */
    /**
     * Index of the first row in the visible window, advanced only once selectedRow has reached the
     * window's last row.
     */
    public short cursorY;
    /**
     * Static, so the four names set by screen -47 are shared by all instances.
     */
    /**
     * The NPC mailbox's letter kinds, looked up by RecordData.attachmentFlag in drawInfoList, so
     * every kind in the data must be a valid position in this array.
     */
    private static String[] shortcutNames;
    /**
     * Static selected tab for screen 64, so the chosen skill page survives closing and reopening
     * the screen.
     */
    private static byte skillPage;
    private short bagLabels;
    /**
     * These four are recomputed on every drawMenu call: bagIcons and rightX bound the arrow
     * positions around the value box, bagSlots is the vertical gap between rows, and bagItems is
     * set to a constant there, the top of the side hit boxes.
     */
    private short bagIcons;
    private short bagItems;
    private short bagSlots;

    /**
     * Any id not listed falls to default and only gets the common resets plus the new screenId.
     * Branches that have content replace the default selection of 100 with 4, 0 or 26.
     */
    public final void handleCommand(byte screen, String title) {
        this.title3 = title;
        this.visibleRows = GameData.currentClass;
        ChatManager.getInstance().progressVisible = false;
        this.actionState = 0;
        this.cursorPosition = 0;
        ChatManager.getInstance().progressX = 0;
        ChatManager.getInstance().progressTop = 0;
        TextUtil.resetScroll();
        // Default selection for a screen with nothing to pick; branches that find content
        // overwrite it.
        this.setSelection(100, 2);
        switch (screen) {
            case -113: {
                // Same as the default except one row fewer.
                this.visibleRows = (byte)(GameData.currentClass - 1);
                break;
            }
            case -91: {
                // Both vectors are created together with capacity 1 so that setItems and the size
                // check below never see null.
                if (GameState.getInstance().itemList == null) {
                    GameState.getInstance().itemList = new Vector<>(1);
                    GameState.getInstance().skillList = new Vector<>(1);
                }
                this.setItems(GameState.getInstance().itemList);
                if (GameState.getInstance().itemList.size() > 0) {
                    // Selection 26 only when at least one item exists; an empty list keeps the
                    // default of 100.
                    this.setSelection(26, 2);
                }
                break;
            }
            case -90: {
                // The new dialog is not kept in a local; the next two calls reach a dialog through
                // MapDialog.getInstance().
                new InfoScreen("B\u1ea3n \u0110\u1ed3", 0, screen);
                InfoScreen.getInstance().setText(GameData.loadingText);
                InfoScreen.getInstance().setArgs(1, 100, 2);
                break;
            }
            case -82: {
                this.initPlanMenu();
                break;
            }
            case -81: {
                // System entries are loaded before loadShortcutTab runs.
                this.loadSystemEntries();
                this.loadShortcutTab();
                break;
            }
            case -72:
            case -35: {
                // Both ids run initPanels; only -72 also makes buttonPanel active,
                // deactivates dialogA and resets currentMode.
                this.initPanels();
                if (screen == -72) {
                    this.buttonPanel.setActive(true);
                    GameState.getInstance().dialogA.setActive(false);
                    this.currentMode = 0;
                }
                break;
            }
            case -51: {
                this.selectRank(title);
                break;
            }
            case -50: {
                this.buildDetailBox();
                break;
            }
            case -49: {
                this.initTips();
                break;
            }
            case -48: {
                this.resetSelection();
                this.dirty3 = false;
                this.boxState = 0;
                ChatManager.getInstance().setBusy(true);
                // The list request goes out before the tab layout is built.
                PacketSender.sendModeToggle((byte)1, -1);
                // viewType 1 selects the alternate labels; every other value uses the standard
                // ones.
                if (PlayerUnit.active.mentorRole != 0 && PlayerUnit.active.mentorRole == 1) {
                    this.labels2 = UiText.altModeLabels;
                } else {
                    this.labels2 = UiText.modeLabels;
                }
                // Tabs at x 4, y 38, width UiText.insetSmall, height 32, with columnIndex2 cut
                // down to a byte as the selected tab.
                this.layout.setup((short)4, (short)38, (short)UiText.insetSmall, (short)32, this.labels2, (byte)this.columnIndex2);
                this.layout.focused = true;
                this.createLayout();
                // Rows that fit between the tab bar and the bottom: 31 pixels and one font line
                // are held back and integer division rounds down, e.g. height 320, bottomY 70,
                // font 16 gives (320-70-31-16)/16 = 12.
                this.visibleRows = (byte)((GameData.screenHeight - this.layout.bottomY - 31 - GameData.fontHeight) / GameData.fontHeight);
                break;
            }
            case -47: {
                this.labels2 = new String[]{"H\u1ed9p Th\u01b0 \u0110\u1ebfn"};
                shortcutNames = new String[]{"B\u1ea1n", "H\u1ecdp", "H\u1ec7", "M\u1ea1ch"};
                // Inset by 8 on the left and narrowed by 8, with mode as the selected tab.
                this.layout.setup((short)8, (short)38, (short)(UiText.insetSmall - 8), (short)32, this.labels2, this.mode);
                break;
            }
            case -44: {
                this.resetScrollState();
                // itemCount and selection 4 are set only when eventsA has entries; lockMode
                // becomes 3 either way.
                if (GameState.getInstance().eventsA != null && !GameState.getInstance().eventsA.isEmpty()) {
                    this.itemCount = (short)GameState.getInstance().eventsA.size();
                    this.setSelection(4, 2);
                }
                GameState.getInstance().lockMode = 3;
                break;
            }
            case -43: {
                // dialogD is built only once; later openings reuse it with the item count it
                // already has. Its height is half the screen minus rng.bottomY minus 24, e.g.
                // 160-70-24 = 66 on a 320-pixel screen.
                if (GameState.getInstance().dialogD == null) {
                    GameState.getInstance().dialogD = new ItemGrid(4, 50, UiText.insetSmall, (GameData.screenHeight >> 1) - GameState.getInstance().subLayout.bottomY - 24, 16, true);
                    GameState.getInstance().dialogD.setItemCount(GameState.getInstance().shopId);
                    GameState.inputHandler.setVisible(true);
                    GameState.getInstance().dialogD.refreshTooltip();
                }
                // The description layout and dialogA are set up only when shopNames has a first
                // entry; resolveAction runs in both cases.
                if (GameState.getInstance().shopNames != null && GameState.getInstance().shopNames[0] != null) {
                    this.layout.setup((short)12, (short)(GameData.screenHeight >> 1), (short)(GameData.screenWidth - 24), (short)32, GameState.getInstance().shopNames, (byte)0);
                    this.layout.focused = false;
                    this.layout.selected = (byte)GameState.getInstance().actionState;
                    // Called after the selected tab has been copied from GameState.actionState.
                    this.validateSelection((byte)10);
                    if (GameState.getInstance().dialogA == null) {
                        // dialogA starts active exactly when dialogD does not, so only one of the
                        // two lists takes input.
                        GameState.getInstance().dialogA = new ItemGrid(4, this.layout.bottomY, UiText.insetSmall, GameData.screenHeight - 38 - this.layout.bottomY - 6, 16, !GameState.getInstance().dialogD.active);
                    }
                }
                this.resolveAction();
                GameState.inputHandler.setVisible(false);
                break;
            }
            case -39: {
                if (GameState.getInstance().dialogD == null) {
                    // Unlike -43, the first opening also fills rng from nameList and places
                    // dialogD directly under rng without the 24-pixel gap.
                    GameState.getInstance().subLayout.setup((short)12, (short)38, (short)(GameData.screenWidth - 24), (short)32, GameState.getInstance().nameList, (byte)0);
                    GameState.getInstance().subLayout.focused = false;
                    GameState.getInstance().dialogD = new ItemGrid(4, GameState.getInstance().subLayout.bottomY, UiText.insetSmall, (GameData.screenHeight >> 1) - GameState.getInstance().subLayout.bottomY, 16, true);
                    GameState.getInstance().dialogD.setItemCount(GameState.getInstance().shopId);
                    GameState.inputHandler.setVisible(true);
                    GameState.getInstance().dialogD.refreshTooltip();
                }
                this.layout.setup((short)12, (short)(GameData.screenHeight >> 1), (short)(GameData.screenWidth - 24), (short)32, GameState.getInstance().shopNames, (byte)0);
                this.layout.focused = false;
                this.layout.selected = (byte)GameState.getInstance().actionState;
                if (GameState.getInstance().dialogA == null) {
                    GameState.getInstance().dialogA = new ItemGrid(4, (GameData.screenHeight >> 1) + 32, UiText.insetSmall, GameData.screenHeight - 38 - this.layout.bottomY, 16, !GameState.getInstance().dialogD.active);
                } else {
                    // A dialogA that already exists gets the opposite active state of dialogD.
                    GameState.getInstance().dialogA.setActive(!GameState.getInstance().dialogD.active);
                }
                // validateSelection 3 or 2 is applied according to which list is active.
                if (GameState.getInstance().dialogA.active) {
                    this.validateSelection((byte)3);
                } else if (GameState.getInstance().dialogD.active) {
                    this.validateSelection((byte)2);
                }
                GameState.inputHandler.setVisible(false);
                break;
            }
            case -38: {
                // Rebuilds the shared xCoords table from the text width limit and font height
                // before the player list is loaded.
                GameState.getInstance().xCoords = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short)GameData.fontHeight, 1144385017);
                this.loadRecentPlayers();
                if (GameState.getInstance().eventsA != null) {
                    this.setSelection(4, 2);
                }
                break;
            }
            case -36: {
                // The icon image is loaded on first use and kept on GameState for later openings.
                if (GameState.getInstance().frame == null) {
                    GameState state = GameState.getInstance();
                    ImageLoader.getInstance();
                    state.frame = ImageLoader.load("sys_icon", "ui");
                }
                this.selectItem((short)0);
                // Rows under a 38-pixel top, 31-pixel bottom and 12-pixel margin, e.g. height 320,
                // font 16 gives (320-38-31-12-16+4)/16 = 14.
                this.visibleRows = (byte)((GameData.screenHeight - 38 - 31 - 12 - GameData.fontHeight + 4) / GameData.fontHeight);
                break;
            }
            case -34: {
                // Old skills are cleared before initGrid runs.
                GameState.getInstance().skillsVec = null;
                this.initGrid();
                break;
            }
            // Screens -32 and -33 share one setup and differ only in the selected tab (1 or 2) and
            // the second byte of the text command (2 or 3); -31 below is tab 0 with byte 1.
            case -33:
            case -32: {
                this.resetSelection();
                this.dirty3 = false;
                this.labels2 = UiText.relationLabels;
                if (screen == -32) {
                    this.lastState = 1;
                    this.layout.setup((short)4, (short)38, (short)UiText.insetSmall, (short)32, this.labels2, (byte)this.lastState);
                    ChatManager.getInstance().setBusy(true);
                    this.createLayout();
                    this.visibleRows = (byte)((GameData.screenHeight - this.layout.bottomY - 31 - GameData.fontHeight) / GameData.fontHeight);
                    PacketSender.sendStringEvent((byte)1, (byte)2, "");
                }
                if (screen == -33) {
                    this.lastState = 2;
                    this.layout.setup((short)4, (short)38, (short)UiText.insetSmall, (short)32, this.labels2, (byte)this.lastState);
                    this.createLayout();
                    this.visibleRows = (byte)((GameData.screenHeight - this.layout.bottomY - 31 - GameData.fontHeight) / GameData.fontHeight);
                    ChatManager.getInstance().setBusy(true);
                    PacketSender.sendStringEvent((byte)1, (byte)3, "");
                }
                // Both ids end with lockMode 7, focused tabs and selection 4.
                GameState.getInstance().lockMode = 7;
                this.layout.focused = true;
                this.setSelection(4, 2);
                break;
            }
            case -31: {
                this.resetSelection();
                this.dirty3 = false;
                this.lastState = 0;
                this.boxState = 0;
                this.labels2 = UiText.relationLabels;
                this.layout.setup((short)4, (short)38, (short)UiText.insetSmall, (short)32, this.labels2, (byte)this.lastState);
                this.layout.focused = true;
                this.createLayout();
                this.visibleRows = (byte)((GameData.screenHeight - this.layout.bottomY - 31 - GameData.fontHeight) / GameData.fontHeight);
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendStringEvent((byte)1, (byte)1, "");
                GameState.getInstance().lockMode = 7;
                // Unlike -32 and -33, this branch also resets boxState and scrollOffset2.
                this.scrollOffset2 = 0;
                this.setSelection(4, 2);
                break;
            }
            case -26: {
                // The same expanded text feeds both the wrapped lines and the Cursor. createLayout
                // has to run first because the Cursor is placed inside cell (2,1) of infoPanel,
                // inset 12 on each side, starting at y 42 and 74 pixels shorter than the screen.
                String text = TextUtil.expandTags(GameState.getInstance().chatTarget);
                this.items2 = TextUtil.wrapText(text, TextUtil.getWidthLimit() - 12);
                this.createLayout();
                this.cursor = new ScrollList(text, this.infoPanel.getCell(2, 1).x + 12, 42, this.infoPanel.getCell(2, 1).width - 24, GameData.screenHeight - 36 - 38, 6896918);
                this.setSelection(100, 2);
                break;
            }
            case -25: {
                // A new empty table replaces GameData.activeHashtable each time this screen opens.
                GameData.activeHashtable = new Hashtable<>();
                StringBuilder builder = new StringBuilder("Nh\u1ea5n \u201cX\u00e1c Nh\u1eadn\u201d \u0111\u1ec3 b\u1eaft \u0111\u1ea7u ki\u1ec3m tra k\u1ebft n\u1ed1i m\u1ea1ng.\nKi\u1ec3u k\u1ebft n\u1ed1i hi\u1ec7n t\u1ea1i: ");
                boolean connectionMode = Settings.selectHttp;
                String text = builder.append("K\u1ebft n\u1ed1i SOCKET\n").toString();
                this.items2 = TextUtil.wrapText(text, TextUtil.getWidthLimit() - 12);
                this.createLayout();
                this.cursor = new ScrollList(text, this.infoPanel.getCell(2, 1).x + 12, 42, this.infoPanel.getCell(2, 1).width - 24, GameData.screenHeight - 36 - 38, 255);
                // Selection 0 here, not the default 100.
                this.setSelection(0, 2);
                break;
            }
            case -24: {
                this.items2 = TextUtil.wrapText(new StringBuilder("L\u01b0u \u00fd: Ch\u1ec9 nh\u1eefng t\u00e0i kho\u1ea3n tr\u00ean c\u00f9ng m\u00e1y ch\u1ee7 m\u1edbi \u0111\u01b0\u1ee3c n\u1ea1p ti\u1ec1n, b\u1ea1n c\u00f3 ch\u1eafc mu\u1ed1n n\u1ea1p cho \u201c")
                        .append(GameState.getInstance().chatBuffer).append("\u201d kh\u00f4ng?").toString(), TextUtil.getWidthLimit() - 12);
                this.createLayout();
                this.setSelection(0, 2);
                break;
            }
            case -22: {
                this.items2 = TextUtil.wrapText("\u0110\u00f4i khi do s\u1ef1 c\u1ed1 \u0111\u01b0\u1eddng truy\u1ec1n m\u1ea1ng n\u00ean vi\u1ec7c x\u00e1c minh th\u00f4ng tin n\u1ea1p ti\u1ec1n c\u1ee7a b\u1ea1n s\u1ebd b\u1ecb ch\u1eadm tr\u1ec5 trong \u00edt ph\u00fat.\nC\u00e1c b\u1ea1n c\u00f3 th\u1ec3 quay l\u1ea1i game \u0111\u1ec3 ti\u1ebfp t\u1ee5c ch\u01a1i tr\u01b0\u1edbc, sau khi x\u00e1c minh th\u00f4ng tin n\u1ea1p ti\u1ec1n th\u00e0nh c\u00f4ng, ph\u1ea7n th\u01b0\u1edfng s\u1ebd tr\u1ef1c ti\u1ebfp \u0111\u01b0\u1ee3c c\u1ed9ng v\u00e0o t\u00e0i kho\u1ea3n.\nC\u1ea3m \u01a1n c\u00e1c b\u1ea1n \u0111\u00e3 th\u00f4ng c\u1ea3m v\u00e0 \u1ee7ng h\u1ed9, ch\u00fac c\u00e1c b\u1ea1n ch\u01a1i game vui v\u1ebb.",
                        TextUtil.getWidthLimit() - 12);
                this.createLayout();
                this.setSelection(0, 2);
                break;
            }
            case -20: {
                // The screen's cursor index picks a String[] row of itemsListVec; field 4 is shown
                // as the card amount, followed by chatInput and chatDraft. An index outside the
                // vector makes elementAt throw.
                String cardAmount = ((String[])GameState.getInstance().itemsListVec.elementAt(getInstance().getCursorIndex()))[4];
                this.items2 = TextUtil.wrapText(new StringBuilder("Vui l\u00f2ng x\u00e1c nh\u1eadn th\u00f4ng tin n\u1ea1p ti\u1ec1n c\u1ee7a b\u1ea1n:\nS\u1ed1 L\u01b0\u1ee3ng Th\u1ebb: ")
                        .append(cardAmount).append("\nS\u1ed1 Seri: ").append(GameState.getInstance().chatInput).append("\nM\u00e3 Th\u1ebb: ")
                        .append(GameState.getInstance().chatDraft)
                        .append("\nCh\u00fa \u00fd: N\u1ebfu th\u1ebb n\u1ea1p b\u1ea1n ch\u1ecdn kh\u00f4ng kh\u1edbp v\u1edbi m\u1ec7nh gi\u00e1 th\u1ebb n\u1ea1p b\u1ea1n \u0111ang gi\u1eef th\u00ec giao d\u1ecbch s\u1ebd kh\u00f4ng th\u00e0nh c\u00f4ng v\u00e0 th\u1ebb n\u1ea1p c\u00f3 th\u1ec3 m\u1ea5t gi\u00e1 tr\u1ecb.\nN\u1ea1p sai nhi\u1ec1u l\u1ea7n c\u00f3 th\u1ec3 khi\u1ebfn t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n b\u1ecb kh\u00f3a!")
                        .toString(), TextUtil.getWidthLimit() - 12);
                this.createLayout();
                this.setSelection(0, 2);
                break;
            }
            case -19: {
                InputForm.getInstance().buildForm((byte)-19);
                break;
            }
            case -18: {
                // Shows field 5 of the row under the cursor, wrapped 12 pixels inside the width
                // limit.
                this.items2 = TextUtil.wrapText(((String[])GameState.getInstance().itemsListVec.elementAt(getInstance().getCursorIndex()))[5], TextUtil.getWidthLimit() - 12);
                this.createLayout();
                this.setSelection(0, 2);
                break;
            }
            case -16: {
                this.title3 = "N\u1ea1p Ti\u1ec1n";
                // Here title is a row index into npcsVec, so a non-numeric title makes
                // Integer.parseInt throw. Field 5 of that row is the text, and field 2 is the
                // group key used below.
                this.items2 = TextUtil.wrapText(((String[])GameState.getInstance().npcsVec.elementAt(Integer.parseInt(title)))[5], TextUtil.getWidthLimit() - 12);
                this.createLayout();
                // A fresh vector with capacity 2 that grows by 2, so rows from an earlier opening
                // do not remain.
                GameState.getInstance().itemsListVec = new Vector<>(2, 2);
                String group = ((String[])GameState.getInstance().npcsVec.elementAt(Integer.parseInt(title)))[2];
                // Copies every monstersVec row whose field 2 equals the group, e.g. group "3"
                // keeps only rows with "3" in field 2, in their original order.
                for (int i = 0; i < GameState.getInstance().monstersVec.size(); i++) {
                    if (group.equals(((String[])GameState.getInstance().monstersVec.elementAt(i))[2])) {
                        GameState.getInstance().itemsListVec.addElement(GameState.getInstance().monstersVec.elementAt(i));
                    }
                }
                this.itemCount = (short)GameState.getInstance().itemsListVec.size();
                this.setSelection(0, 2);
                break;
            }
            case -15: {
                this.items2 = TextUtil.wrapText("M\u1ed7i ng\u0103n h\u00e0nh trang c\u00f3 th\u1ec3 m\u1edf r\u1ed9ng ri\u00eang bi\u1ec7t v\u00e0 ph\u00ed m\u1ed7i l\u1ea7n m\u1edf r\u1ed9ng s\u1ebd t\u0103ng d\u1ea7n.",
                        TextUtil.getWidthLimit() - 12);
                this.createLayout();
                // itemsListVec now refers to the same Vector object as dialogQueue, so a change
                // through either name shows in both.
                GameState.getInstance().itemsListVec = GameState.dialogQueue;
                this.itemCount = (short)GameState.getInstance().itemsListVec.size();
                this.setSelection(0, 2);
                break;
            }
            case -11: {
                this.labels2 = GameState.mallCategories;
                this.layout.setup((short)4, (short)38, (short)UiText.insetSmall, (short)32, this.labels2, (byte)0);
                this.layout.focused = true;
                this.createLayout();
                // List width is the cell width minus 28; height is half of the space between the
                // tabs and the bottom bar, minus half a line.
                int width = this.infoPanel.getCell(2, 1).width - 12 - 16;
                // The shift binds after the subtractions, e.g. height 320, bottomY 70, font 16:
                // (320-31-72-2)>>1 = 107, minus 8 gives 99.
                int height = (GameData.screenHeight - 31 - (this.layout.bottomY + 2) - 2 >> 1) - (GameData.fontHeight >> 1);
                GameState.getInstance().dialogA = new ItemGrid(14, this.layout.bottomY + 8, width, height, GameState.dialogBytes[0], false);
                // Icons for hint table entry 0 are cached while the dialog opens.
                preloadHintIcons(0);
                break;
            }
            case -7: {
                this.openInventory();
                break;
            }
            case -6: {
                // battleMenu must be a PlayerCharacter or the cast throws. Its menu is rebuilt and
                // put into state 0 before page 4 opens.
                GameState.getInstance().previewUnit = ((BaseUnit)GameState.getInstance().battleMenu).copy();
                GameState.getInstance().previewUnit.setPathDirection((byte)0, GameState.getInstance().previewUnit.state, (byte)1);
                this.buildInfoText(4);
                // Centres a 115-pixel-wide box, e.g. (240-115)>>1 = 62 on a 240-pixel screen.
                this.closeButton = new BagPanel((short)(GameData.screenWidth - 115 >> 1), (short)40, true);
                break;
            }
            case -5: {
                this.showItems(GameState.getInstance().mapTable);
                this.choice = 0;
                this.moveState = 0;
                // Layout is computed before selectEntry, which then uses moveState 0.
                this.computeLayout();
                this.selectItem(GameState.getInstance().mapTable, this.moveState);
                break;
            }
            case 9: {
                this.layoutWideScreenOffset();
                this.choice = 1;
                this.selectedRow = 0;
                this.active2 = false;
                this.moveDelta = -1;
                this.setSelection(4, 2);
                break;
            }
            case 10:
            case 33: {
                // Screen 10 takes the fixed tab names; screen 33 takes the bag tab labels and
                // turns on deferredRefresh.
                if (screen == 10) {
                    this.buttonLabels = new String[] {TAB_NAMES[0], TAB_NAMES[4], TAB_NAMES[3], TAB_NAMES[1], TAB_NAMES[2]};
                } else if (screen == 33) {
                    this.buttonLabels = UiText.bagTitle;
                    this.deferredRefresh = true;
                }
                this.initComponents();
                this.showItems(this.deferredRefresh ? GameState.getInstance().nameTable : GameState.getInstance().mapTable);
                // choice 1 when a chat entry is selected (chatSelected not -1), otherwise 2.
                if (GameState.getInstance().chatSelected != -1) {
                    this.choice = 1;
                } else {
                    this.choice = 2;
                }
                this.moveState = 0;
                this.baseIndex = 0;
                this.layoutWideScreen();
                this.hasMore = true;
                // A new player menu is created, initialised to state 0 and enabled each time
                // either screen opens.
                GameState.getInstance().previewUnit = PlayerUnit.active.copy();
                GameState.getInstance().previewUnit.queueAction((byte)0, GameState.getInstance().previewUnit.state);
                GameState.getInstance().previewUnit.active = true;
                break;
            }
            case 11: {
                this.setupView();
                break;
            }
            case 21:
            case 22:
            case 36:
            case 37:
            case 38:
            case 39: {
                this.initComponents();
                break;
            }
            case 31: {
                // Centres a grid of 24-pixel cells, e.g. screen width 240 with 8 columns gives
                // (240-192)/2 = 24.
                this.panelX = (GameData.screenWidth - GameData.maxLevel * 24) / 2;
                this.panelY2 = 79;
                this.panelWidth2 = 192;
                this.labels2 = this.itemNames;
                // Tabs are rebuilt only for mode 0; any other mode keeps the earlier setup and
                // only refocuses it.
                if (this.mode == 0) {
                    this.layout.setup((short)8, (short)38, (short)(UiText.insetSmall - 8), (short)32, this.labels2, this.mode);
                }
                this.layout.focused = true;
                this.lastKeyA = 0;
                // One 22-pixel row for every 8 cells plus one, e.g. rawFlag 16 gives 16/8+1 = 3
                // rows, 66 pixels high.
                GameState.getInstance().dialogA = new ItemGrid(this.panelX, this.panelY2, this.panelWidth2, 22 * (GameState.getInstance().rawFlag / 8 + 1), GameState.getInstance().rawFlag, false);
                break;
            }
            case 34: {
                this.setItems2(GameState.getInstance().eventsA);
                break;
            }
            case 35: {
                this.labels2 = UiText.teamLabels;
                this.setItems(GameState.getInstance().partyMembers);
                // OK opens the row's popup (the invitation alone without a team), as on screen 42.
                this.setSelection(4, 2);
                this.layout.setup((short)4, (short)38, (short)UiText.insetSmall, (short)32, this.labels2, this.teamTab);
                this.layout.focused = true;
                this.createLayout();
                this.visibleRows = (byte)((GameData.screenHeight - this.layout.bottomY - 31 - GameData.fontHeight) / GameData.fontHeight);
                break;
            }
            case 42: {
                this.resetSelection();
                this.boxState = GameState.getInstance().chatTab;
                this.layout.setup((short)4, (short)38, (short)UiText.insetSmall, (short)32, UiText.chatChannelLabels, this.boxState);
                this.layout.focused = true;
                this.createLayout();
                this.setSelection(4, 2);
                this.visibleRows = (byte)((GameData.screenHeight - this.layout.bottomY - 31 - GameData.fontHeight) / GameData.fontHeight);
                this.scrollOffset2 = 0;
                this.layoutPanels((byte)8);
                GameState.getInstance().xCoords = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short)GameData.fontHeight, 1144385017);
                break;
            }
            case 58: {
                // The y origin is two font lines plus 11 plus playerX, e.g. font 16 and playerX 10
                // give 32+11+10 = 53.
                this.setOrigin((short)((GameData.fontHeight << 1) + 9 + 2 + GameData.playerX), GameData.playerX);
                this.choice = 1;
                this.armorLevel = 0;
                this.baseIndex = 0;
                break;
            }
            case 60: {
                this.initResources();
                break;
            }
            case 61: {
                this.boxState = 0;
                // The slot lists are cleared, re-created and refilled, in that order, before tab 0
                // is loaded.
                clearSlots();
                ensureSlots();
                buildTypeOneList();
                this.labels2 = UiText.tierLabels;
                this.layoutPanels((byte)this.labels2.length);
                this.refreshItemList(this.boxState);
                // This layout takes an explicit list height, and visibleRows is derived from it: a
                // height of 200 with font 16 gives (200-25)/16 = 10.
                this.layout.setup((short)4, (short)38, (short)UiText.insetSmall, (short)32, this.labels2, this.boxState, (short)UiText.listHeight);
                this.createLayout();
                this.visibleRows = (byte)((UiText.listHeight - 25) / GameData.fontHeight);
                break;
            }
            case 63: {
                this.clearData();
                if (GameState.getInstance().portrait == null) {
                    GameState state = GameState.getInstance();
                    ImageLoader.getInstance();
                    // The image is loaded on first use and kept on GameState.
                    state.portrait = ImageLoader.load("done", "ui");
                }
                this.labels2 = UiText.claimLabels;
                this.layoutPanels((byte)this.labels2.length);
                this.initTitledList();
                this.layout.setup((short)4, (short)38, (short)UiText.insetSmall, (short)32, this.labels2, this.boxState);
                this.layout.focused = true;
                this.createLayout();
                this.visibleRows = (byte)((GameData.screenHeight - this.layout.bottomY - 31 - GameData.fontHeight) / GameData.fontHeight);
                this.scrollOffset2 = 0;
                break;
            }
            case 64: {
                this.clearData();
                this.boxState = 0;
                this.refreshLists();
                this.labels2 = new String[]{"K\u1ef9 N\u0103ng 1", "K\u1ef9 N\u0103ng 2"};
                // The tab selection comes from the static skillPage.
                this.layout.setup((short)4, (short)38, (short)UiText.insetSmall, (short)32, this.labels2, skillPage);
                this.layout.focused = true;
                this.createLayout();
                this.visibleRows = (byte)((GameData.screenHeight - this.layout.bottomY - 31 - GameData.fontHeight) / GameData.fontHeight);
                break;
            }
            case 65: {
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendWindowAction((byte)1, (byte)0, 0);
                GameState.getInstance().rawFlag = 16;
                // Reads a cell of activeMenu, which starts as null, so this screen needs
                // activeMenu assigned beforehand. rawFlag is set to 16 after the window action has
                // been sent.
                this.setOrigin((byte)(this.activeMenu.getCell(2, 1).y + GameData.fontHeight + this.bottomMargin), this.armorIndex);
                this.showItems(GameState.getInstance().mapTable);
                break;
            }
            default:
                break;
        }
        // Recorded only after the branch has run.
        this.screenId = screen;
    }

    // Caches the icon of every entry in the mall table at the given index.
    private static void preloadHintIcons(int index) {
        Hashtable hashtable;
        // Does nothing when the table is missing or empty or has no entry at the index. Only the
        // values of the entry are read, each cast to RecordData, and its keys are ignored.
        if (GameState.getInstance().mallTable != null && GameState.getInstance().mallTable.size() > 0
                && (hashtable = (Hashtable)GameState.getInstance().mallTable.get(index)) != null) {
            Enumeration enumeration = hashtable.elements();
            while (enumeration.hasMoreElements()) {
                short iconId = ((RecordData)enumeration.nextElement()).iconId;
                // The getInstance result is unused; cacheImage is called on the class.
                GameController.getInstance();
                GameController.cacheImage(iconId, "prop");
            }
        }
    }

    /**
     * boxState 0 and 1 reload the name or icon list; 2 reloads the bag; any other value leaves the
     * list unchanged.
     */
    private void dispatchPage() {
        if (this.boxState == 0 || this.boxState == 1) {
            this.refreshItemList(this.boxState);
        } else if (this.boxState == 2) {
            this.refreshBagItems();
        }
    }

    // Page 0 lists the name entries, any other page the icon entries.
    private void refreshItemList(byte page) {
        // The count and icon caching read typeOneSkills or typeTwoSkills by page, and every element must
        // be a Skill. A null or empty list leaves itemCount 0 and selection 100; otherwise
        // icons are cached, the xCoords table is rebuilt and selection becomes 4.
        this.resetSelection();
        this.itemCount = 0;
        if ((page == 0 ? GameState.getInstance().typeOneSkills != null : GameState.getInstance().typeTwoSkills != null)
                && (page == 0 ? !GameState.getInstance().typeOneSkills.isEmpty() : !GameState.getInstance().typeTwoSkills.isEmpty())) {
            this.itemCount = page == 0 ? (short)GameState.getInstance().typeOneSkills.size() : (short)GameState.getInstance().typeTwoSkills.size();
            // The bound is recomputed on each pass from the same list chosen by page.
            for (short index = 0; index < (page == 0 ? GameState.getInstance().typeOneSkills.size() : GameState.getInstance().typeTwoSkills.size()); index++) {
                short iconId = ((Skill)(page == 0 ? GameState.getInstance().typeOneSkills.elementAt(index) : GameState.getInstance().typeTwoSkills.elementAt(index))).iconId;
                GameController.getInstance();
                GameController.cacheImage(iconId, "prop");
            }
            GameState.getInstance().xCoords = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short)GameData.fontHeight, 1144385017);
            this.setSelection(4, 2);
            return;
        }
        this.itemCount = 0;
        this.setSelection(100, 2);
    }

    public final void refreshBagItems() {
        this.resetSelection();
        this.itemCount = 0;
        // skillTab2Rows must be non-null; its size is cut down to a short.
        this.itemCount = (short)GameState.getInstance().skillTab2Rows.size();
        for (int i = 0; i < this.itemCount; i++) {
            RecordData item = (RecordData)GameState.getInstance().skillTab2Rows.elementAt(i);
            // Icons are cached only for items whose state is not 0.
            if (item.state != 0) {
                short iconId = item.iconId;
                GameController.getInstance();
                GameController.cacheImage(iconId, "prop");
            }
        }
        if (this.itemCount != 3) {
            Log.report();
        }
        // Selection becomes 4 even when the bag is empty, unlike refreshItemList.
        this.setSelection(4, 2);
    }

    /*
     * Runs a screen with two item grids split by a row of category tabs, plus a separate rating form,
     * and draws text lists that scroll inside a clipped band. Focus lives in currentMode: 0 is the
     * upper grid, 1 the tab row and 2 the lower grid. Moving past a grid edge hands focus to the tab
     * row, and the select key builds an option list for GameController.applyMessage. Each tab change sends one
     * PacketSender.sendStoreSell request, with screenWidth remembering the last tab seen. initPanels
     * must run before paintContent or key handling, since it creates both grids that those methods
     * use.
     */

    /**
     * Main gameplay screen handling all game rendering, input, and state.
     */
    public String title = "";
    public String[] labels;
    private byte flags1;
    /**
     * In the -127 branch this is the full width of the button strip; each button takes one half
     * (lastIndex >> 1), so a value of 200 gives two 100-pixel buttons side by side.
     */
    private int lastIndex;
    private byte ink;
    private int paintDelay;
    /** Delay before overflowing text starts to scroll. */
    /**
     * Countdown that sendCommand lowers by the tick's i while it is positive. Held key 256 on
     * screen -44 clears it. Later checks treat any value at or below zero as expired.
     */
    private int dialogLines;
    /**
     * On screens -72 and -35 the tab area hit box is contentX, itemCursor, buttonY, rectLeft taken
     * as x, y, width and height.
     */
    private short rectLeft;
    private short itemCursor;
    private short listBottom;
    /**
     * Three sprites loaded once by initWidgets; setupView and initWidgets then pick frames 4 and 5
     * on cells 1 and 2.
     */
    public Sprite[] cells;
    public Widget widget;
    /**
     * Handed to ChatManager.setTitle on every paintContent.
     */
    public String title2 = "";
    public byte displayCount;
    private byte scrollAmount;
    /**
     * Previous TabMenu.selected index for detecting category changes.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Top of the lower grid: the tab row's y (itemCursor) plus its height (rectLeft).
     */
    private short secondListY2;

    /**
     * Clears invite and status 4, and creates the xCoords text image only when it is missing. It
     * then wraps the prompt into items2, calls handleCommand, and lays out the four options before
     * selecting row 0 with setSelection(0, 2).
     */
    public final void openRatingForm() {
        GameState.getInstance().invite = 0;
        GameController.getInstance().removeStatus((short) 4);
        if(GameState.getInstance().xCoords == null) {
            GameState.getInstance().xCoords = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short) GameData.fontHeight, 1144385017);
        }
        items2 = TextUtil.wrapText("Vui l\u00f2ng \u0111\u01b0a ra \u0111\u00e1nh gi\u00e1 v\u1ec1 d\u1ecbch v\u1ee5 n\u00e0y:", TextUtil.getWidthLimit());
        // Holds the prompt line count only while handleCommand runs; it is replaced by the option
        // count before computeListLayout.
        itemCount = (short) items2.length;
        handleCommand((byte) 0xAD, "\u0110\u00e1nh Gi\u00e1 D\u1ecbch V\u1ee5");
        itemNames = new String[] {"R\u1ea5t H\u00e0i L\u00f2ng", "H\u00e0i L\u00f2ng", "B\u00ecnh Th\u01b0\u1eddng", "Kh\u00f4ng H\u00e0i L\u00f2ng"};
        itemCount = (short) itemNames.length;
        computeListLayout();
        resetSelection();
        setSelection(0, 2);
        return;
    }
    public final void resetScrollState() {
        scrollOffset2 = 0;
        cursorPosition = 0;
        // The draw helpers scroll only once this is zero or below, so 3000 holds text still until
        // it is lowered; scrollAmount sets how many pixels each draw moves.
        dialogLines = 3000;
        scrollAmount = 2;
    }
    /**
     * Puts row, cursor and base index back to the top, then restores the scroll state, so a
     * reopened list starts still and unscrolled.
     */
    public final void resetSelection() {
        selectedRow = 0;
        cursorY = 0;
        baseIndex = 0;
        resetScrollState();
        return;
    }
    /**
     * Draws strings in a band from y that is height pixels tall; a null array draws nothing and
     * leaves the offset unchanged.
     */
    private void drawStringList(Graphics g, String[] strings, short y, short height) {
        if(strings == null) {
            return;
        }
        // scroll overflowing text upward once the delay has run out, wrapping back to the bottom
        if(dialogLines <= 0 && strings.length * GameData.fontHeight > height) {
            scrollOffset2 -= scrollAmount;
            // Example with fontHeight 12, five lines and height 40: 60 > 40, so the offset falls
            // by 2 per draw, and once below -60 it jumps to 40, letting the text come back in from
            // the band's bottom.
            if(scrollOffset2 < -(strings.length * GameData.fontHeight)) {
                scrollOffset2 = height;
            }
        }
        g.setClip(0, y, GameData.viewWidth, height + 2);
        GameController.getInstance();
        GameController.drawLines(g, strings, 15, y + scrollOffset2);
        // Restores the wider clip that later drawing relies on; without it the footer would be
        // clipped to the band.
        g.setClip(0, 0, GameData.viewWidth, bottomY + 18);
    }
    /**
     * Same scroll and wrap rule as drawStringList, on the same scrollOffset2, over
     * GameController.entityLists. Each row is a Vector of ColoredText, and a null entityLists draws
     * nothing.
     */
    private void drawItemGrid(Graphics g, short y, short height) {
        if(GameController.getInstance().pages == null) {
            return;
        }
        if(dialogLines <= 0 && GameController.getInstance().pages.length * GameData.fontHeight > height) {
            scrollOffset2 -= scrollAmount;
            if(scrollOffset2 < -(GameController.getInstance().pages.length * GameData.fontHeight)) {
                scrollOffset2 = height;
            }
        }
        g.setClip(0, y, GameData.viewWidth, height + 2);
        for(short row = 0; row < GameController.getInstance().pages.length; row++) {
            // x restarts at 24 for every row, while lineY steps down one fontHeight per row plus
            // the shared offset.
            int x = 24;
            int lineY = y + row * GameData.fontHeight + scrollOffset2;
            // each row is a sequence of differently coloured text runs drawn side by side
            for(short col = 0; col < GameController.getInstance().pages[row].size(); col++) {
                int color = ((TextSegment) GameController.getInstance().pages[row].elementAt(col)).color;
                String s = ((TextSegment) GameController.getInstance().pages[row].elementAt(col)).text;
                g.setColor(color);
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x is the left edge of each run.
                g.drawString(s, x, lineY, 20);
                // Runs are measured with titleFont; for example, a 30 px run at x 24 puts the next
                // run at 54.
                x += GameData.titleFont.stringWidth(s);
            }
        }
        g.setClip(0, 0, GameData.viewWidth, bottomY + 18);
    }
    /**
     * labels, costs, skillIds, values and attrs are read as parallel arrays sized by labels.
     * Scrolling uses cursorPosition, with the same wrap rule as the other helpers, and the frame
     * is flushed once at the end.
     */
    private void drawProductList(Graphics g, DataRecord record, short y, short height) {
        if(record.labels.length * GameData.fontHeight > height && dialogLines <= 0) {
            cursorPosition -= scrollAmount;
            if(cursorPosition < -(record.labels.length * GameData.fontHeight)) {
                cursorPosition = height;
            }
        }
        g.setClip(0, y, GameData.viewWidth, height);
        for(byte i = 0; i < record.labels.length; i += 1) {
            GameController.getInstance();
            Image image;
            // A row with no cached image for its cost is skipped, but its slot stays empty because
            // y is computed from i.
            if((image = GameController.getCachedImage((int) record.itemIcons[i])) != null) {
                g.drawImage(image, 25, y + cursorPosition + i * GameData.fontHeight, 20);
                g.setColor(record.itemColors[i]);
                g.drawString(record.labels[i], 43, y + cursorPosition + i * GameData.fontHeight, 20);
                // Anchor 24 is TOP | RIGHT, so the "value / attr" text ends 28 px from the right
                // edge.
                g.drawString((new StringBuilder(String.valueOf(record.itemCounts[i]))).append(" / ").append(record.itemPrices[i]).toString(), 
                    GameData.viewWidth - 28, y + cursorPosition + i * GameData.fontHeight, 24);
            }
        }
        ChatManager.getInstance();
        ChatManager.clearScreen();
    }
    /**
     * Splits the view into a TileGrid of four rows by one column. The content frame comes from
     * cell (2,1) and the tab row from cell (3,1), and the lower grid sits right under the tabs.
     * listBottom and buttonY hold widths, not y values.
     */
    private void initPanels() {
        TileGrid grid2 = new TileGrid((short) 0, (short) 0, GameData.viewWidth, GameData.viewHeight, (short) 4, (short) 1, 
            new short[] {15, 22, 37, 64}, new short[] {100});
        // The frame is inset 16 px from the cell's left edge and, below, made 32 px narrower, so
        // it sits centred in the cell.
        contentX = (short) (grid2.getCell(2, 1).x + 13 + 3);
        contentY = grid2.getCell(2, 1).y;
        listBottom = (short) (grid2.getCell(2, 1).width - 26 - 6);
        listHeight = grid2.getCell(2, 1).height;
        itemCursor = (short) (grid2.getCell(3, 1).y + 10);
        buttonY = (short) (grid2.getCell(3, 1).width - 26 - 6);
        rectLeft = 32;
        layout.setup(contentX, itemCursor, buttonY, rectLeft, UiText.itemCategories, (byte) 0);
        secondListY2 = (short) (itemCursor + rectLeft);
        int x = contentX + 8;
        int y = contentY + 2;
        int width = listBottom - 16;
        short height = (short) listHeight;
        // The upper grid sits 8 px inside the frame on each side and 2 px below its top.
        buttonPanel = new ItemGrid(x, y, width, height, 
            GameState.getInstance().maxStallItems, false);
        short secondY = secondListY2;
        // The lower grid shares the upper grid's x and width, and is stored on GameState, where
        // paint and key handling reach it.
        GameState.getInstance().dialogA = new ItemGrid(x, secondY, width, GameData.viewHeight - 32 - layout.bottomY, GameState.getInstance().vitality, true);
        TextUtil.wrapText("Nh\u1ea5n ph\u00edm \u201c#\u201d \u0111\u1ec3 chuy\u1ec3n th\u1ebb trang.", buttonY);
        // Initial focus is the lower grid.
        currentMode = 2;
    }
    /**
     * Each frame is drawn before its grid so the items land on top of it; the footer is drawn
     * last, over everything.
     */
    private void paintContent() {
        ChatManager.getInstance();
        Graphics g0 = ChatManager.graphics;
        ChatManager.drawTitle(title2);
        DrawUtil.drawFrame(contentX, contentY, listBottom, listHeight, UiText.rowColorsB, true);
        buttonPanel.drawItems(GameState.getInstance().stallTable);
        layout.paint(g0);
        DrawUtil.drawFrame(contentX, secondListY2, buttonY, GameData.viewHeight - secondListY2 - 40, UiText.rowColorsA, true);
        GameState.getInstance().dialogA.drawItems(GameState.getInstance().nameTable);
        paintNumberPopup(g0, PlayerUnit.gold, -1, bottomY, true);
    }
    /**
     * Acts only when the tab really changed. Tabs 0 to 3 map to requests 1, 2, 3 and 5, and any
     * other tab is recorded without a request.
     */
    public final void handleTabChange() {
        if(screenWidth == layout.selected) {
            return;
        }
        screenWidth = layout.selected;
        switch(screenWidth) {
            case 0:
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendStoreSell((byte) 1);
                return;

            case 1:
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendStoreSell((byte) 2);
                return;

            case 2:
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendStoreSell((byte) 3);
                return;

            case 3:
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendStoreSell((byte) 5);
                break;

            default:
                break;
        }
    }

    /**
     * Keys act as 1 up, 2 down, 3 left, 4 right, 5 select and 6 back, interpreted against the area
     * named by currentMode.
     */
    private void handleKeyAction(byte key) {
        String[] as1 = null;

        switch(currentMode) {
            case 0:
                switch(key) {
                    case 1:
                        // At the first row, up does nothing in the upper grid.
                        if(buttonPanel.absoluteRow() > 0) {
                            buttonPanel.moveUp();
                            selectItem(GameState.getInstance().stallTable, buttonPanel.selectedIndex());
                        }
                        break;

                    case 2:
                        // Down from the last row moves focus to the tab row rather than wrapping.
                        if((buttonPanel.absoluteRow()) < (byte) buttonPanel.pageCount - 1) {
                            buttonPanel.moveDown();
                            selectItem(GameState.getInstance().stallTable, buttonPanel.selectedIndex());
                        } else {
                            buttonPanel.setActive(false);
                            layout.focused = true;
                            currentMode = 1;
                        }
                        break;

                    case 3:
                        buttonPanel.moveLeft();
                        selectItem(GameState.getInstance().stallTable, buttonPanel.selectedIndex());
                        break;

                    case 4:
                        buttonPanel.moveRight();
                        selectItem(GameState.getInstance().stallTable, buttonPanel.selectedIndex());
                        break;

                    // The options depend on the lock flag and on whether the selected cell has an
                    // entry in stallTable under its Integer index: locked gives one option, an
                    // empty cell three and a filled cell six.
                    case 5:
                        if(PlayerUnit.active.vending) {
                            as1 = new String[] {"\u0110\u00f3ng Gian H\u00e0ng"};
                        } else if(GameState.getInstance().stallTable == null || !GameState.getInstance().stallTable.containsKey(new Integer(buttonPanel.selectedIndex()))) {
                            as1 = new String[] {"M\u1edf Gian H\u00e0ng", "\u0110\u00f3ng Gian H\u00e0ng",
                                    "\u0110\u1ed5i T\u00ean Gian H\u00e0ng"};
                        } else {
                            as1 = new String[] {"Xem Thu\u1ed9c T\u00ednh", "Thay \u0110\u1ed5i Gi\u00e1",
                                    "Thu H\u1ed3i H\u00e0ng H\u00f3a", "M\u1edf Gian H\u00e0ng",
                                    "\u0110\u00f3ng Gian H\u00e0ng", "\u0110\u1ed5i T\u00ean Gian H\u00e0ng"};
                        }
                        break;
                }
                break;

            // Up moves to the upper grid and down to the lower one; left and right change tab and
            // clear the detail with selectItem(null, -1).
            case 1:
                switch(key) {
                    case 1:
                        layout.focused = false;
                        buttonPanel.setActive(true);
                        currentMode = 0;
                        selectItem(GameState.getInstance().stallTable, buttonPanel.selectedIndex());
                        break;

                    case 2:
                        layout.focused = false;
                        GameState.getInstance().dialogA.setActive(true);
                        currentMode = 2;
                        selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
                        break;

                    case 3:
                        layout.selectPrevious();
                        selectItem(null, -1);
                        break;

                    case 4:
                        layout.selectNext();
                        selectItem(null, -1);
                        break;

                    case 5:
                        if(PlayerUnit.active.vending) {
                            as1 = new String[] {"\u0110\u00f3ng Gian H\u00e0ng"};
                        } else {
                            as1 = new String[] {"M\u1edf Gian H\u00e0ng", "\u0110\u00f3ng Gian H\u00e0ng",
                                    "\u0110\u1ed5i T\u00ean Gian H\u00e0ng"};
                        }
                        break;
                }
                // Runs after every key in tab mode, so a tab change sends its request at once.
                handleTabChange();
                break;

            case 2:
                switch(key) {
                    case 1:
                        // Mirrors the upper grid: up from the first row goes to the tab row, and
                        // down at the last row does nothing.
                        if(GameState.getInstance().dialogA.absoluteRow() > 0) {
                            GameState.getInstance().dialogA.moveUp();
                            selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
                        } else {
                            GameState.getInstance().dialogA.setActive(false);
                            layout.focused = true;
                            currentMode = 1;
                        }
                        break;

                    case 2:
                        if((GameState.getInstance().dialogA.absoluteRow()) < (byte) GameState.getInstance().dialogA.pageCount - 1) {
                            GameState.getInstance().dialogA.moveDown();
                            selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
                        }
                        break;

                    case 3:
                        GameState.getInstance().dialogA.moveLeft();
                        selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
                        break;

                    case 4:
                        GameState.getInstance().dialogA.moveRight();
                        selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
                        break;

                    case 5:
                        if(PlayerUnit.active.vending) {
                            as1 = new String[] {"\u0110\u00f3ng Gian H\u00e0ng"};
                        } else if(GameState.getInstance().nameTable == null || !GameState.getInstance().nameTable.containsKey(new Integer(GameState.getInstance().dialogA.selectedIndex()))) {
                            as1 = new String[] {"M\u1edf Gian H\u00e0ng", "\u0110\u00f3ng Gian H\u00e0ng",
                                    "\u0110\u1ed5i T\u00ean Gian H\u00e0ng"};
                        } else {
                            as1 = new String[] {"Xem Thu\u1ed9c T\u00ednh", "\u0110\u01b0a H\u00e0ng L\u00ean K\u1ec7",
                                    "M\u1edf Gian H\u00e0ng", "\u0110\u00f3ng Gian H\u00e0ng",
                                    "\u0110\u1ed5i T\u00ean Gian H\u00e0ng"};
                        }
                        break;
                }
                break;
        }

        // as1 is set only by key 5, so only select opens an option list, tagged with screenId.
        if((as1 != null) && !(as1.equals(""))) {
            GameController.getInstance();
            GameController.applyMessage(screenId, as1, (byte) 5);
        }

        // Back clears entityLists with isDead and sets lockMode to 0xFF before choosing where to
        // go.
        if(key == 6) {
            if(GameController.getInstance().pages != null) {
                GameController.getInstance().pages = null;
                GameState.getInstance().isDead = false;
            }
            GameState.getInstance().lockMode = (byte) 0xFF;
            if(actionState != 0) {
                actionState = (byte) 0;
                setSelection(4, 2);
            } else {
                // Leaving drops both tables, the image cache and both grids, so initPanels must
                // run again before this screen is painted or fed keys.
                updateMenu();
                GameScreen screen = this;
                GameState.getInstance().stallTable = null;
                GameState.getInstance().imageCache = null;
                screen.buttonPanel = null;
                GameState.getInstance().dialogA = null;
                return;
            }
        }
    }

    /*
     * Paints the current menu screen of the game, picking one layout per paint call by the screenId
     * byte. Each branch reads shared singletons (GameState, ChatManager, GameData, PlayerUnit, Renderer,
     * GameController) and this object's layout fields. It draws frames, headers and lists, and often writes
     * derived values back, such as grid tops, list item tables, selected tabs, column widths and
     * content height, so that later input handling sees what was last painted. After the screen body,
     * and only while ChatManager has no overlay, it sets the soft commands and may paint the input
     * handler; any dialog panel is painted last, on top. An InfoScreen instance, when present,
     * replaces the whole paint, and displayState 2 suppresses it.
     */

    /**
     * Keeps one screen's layout values, selection indices and item tables; paint reads them by
     * screenId and refreshes several of them, such as contentHeight, rightOffset and the rank column
     * widths, as it draws.
     */
	/**
	 * RecordData table handed to GameState's secondary grid on screen -127; that grid and its label are
	 * skipped while this is null.
	 */
	private Hashtable secondaryItems;
	/**
	 * RecordData table handed to GameState's primary grid on screen -127; the grid row is skipped while
	 * this is null.
	 */
    /**
     * Items keyed by an index boxed to Integer. handleSelect and updateDescription read them with
     * the index selected in dialogC or chatPanel, and read the RecordData's name, description and itemId
     * fields.
     */
	private Hashtable primaryItems;
	private int extraValue;
	/**
	 * Top of the clipped list area on screen -127; the scroll indicator measures the scroll
	 * position from here.
	 */
	private int panelTop;
	private int panelLeft;
	private int layoutOffset;
	private TextLayout description;
	/**
	 * TileGrid whose column 1, rows 2 to 5, bound the frame of the bag screens.
	 */
    /**
     * Full-screen grid built in initComponents from rows, columns, cellHeights and cellWidths; the
     * y of its cells (2,1), (3,1) and (4,1) places the buttons, the tab layout and the item
     * dialog.
     */
	private TileGrid bagGrid;
	private TileGrid spareGrid = null;
	/**
	 * Table the shortcut list shows when shortcutTab is 2.
	 */
	private Hashtable altShortcuts;
	private String marriageTitle;
	public String[] tabLabels;
	private boolean commandFlag = false;
	public byte detailMode;
	private byte modeFlag;
	private byte tabFlag;
	private byte slotFlag;
	private byte itemFlag;
	private byte pageFlag;
	private byte rowFlag;
	private byte columnFlag;
	/**
	 * Entries 1 and 2 go to ChatManager.setCommands after the screen body is painted.
	 */
    /**
     * Element 1 holds the pending command. The value 100 makes handleKeyAction return at once.
     * Values 0, 4, 12, 13, 20, 22 and 23 choose branches on screens -127, -44, -11, 10 and 63, so
     * the array must exist and hold at least two entries before any key press.
     */
	private byte[] slotCodes;
	private byte[] tabCodes;
	private int frameX;
	private int frameY;
	private int frameWidth;
	private int hintX;
	private int shortcutBarX;
	private int shortcutBarY;
	/**
	 * The -6 text only scrolls while this is zero or below.
	 */
	private int marqueeDelay;
	/**
	 * The four rank column widths are recomputed on each paint of screen -51 as 3/8, 1/4, 1/4 and
	 * 1/8 of the row width.
	 */
	private int rankColumn2Width;
	private int rankColumn3Width;
	private int spareColumnX;
	private int rankColumn1Width;
	private int spareColumnWidth;
	private int rankColumn4Width;
	/**
	 * Pixels drawn either side of the selected tab on screen -113; drawRGB reads each row with a
	 * scan length equal to the drawn width, so the array must hold at least width times
	 * shadeHeight values for the wider side.
	 */
	private int[] shadeRgb;
	private short markerX;
	private short markerY;
	private short markerWidth;
	private short markerHeight;
	private short markerStep;
	private short firstRowY;
	private short shadeHeight;
	private short tabBarWidth;
	private short tabBarLeft;
	/**
	 * Vertical offset of the scrolling -6 text; it moves down by scrollSpeed per paint and is
	 * reset to the visible height once the text is wholly above the top.
	 */
	private short marqueeOffset;
	private Hashtable shortcutItems;
	private ItemGrid shortcutList;
	public ItemGrid primaryList;
	public Sprite[] sprites;
	public ScrollList textView;
	private String detailCaption = "";
	public String subtitle;
	private String[] noteLines;
	/**
	 * Painted after everything else, so it always covers the screen body.
	 */
	public TwoDialogPanel dialog;
	/**
	 * While set, the bag and store screens skip the stats panel that showStats would otherwise
	 * draw over them.
	 */
	private boolean statsOverlayShown = false;
	/**
	 * On the bag screens this replaces the bag panel with the stat table and adds the stats panel.
	 */
	private boolean showStats = false;
	/**
	 * The team screen's tab: 0 draws only group-1 members and 1 only group-2 members (list type 35).
	 */
	public byte teamTab;
	public byte commandMode;
	private byte pendingTab;
	public byte slotGroup;
	private byte altSlotIndex;
	public byte facing;
	public byte selectedItem;
	/**
	 * Value 2 makes paint draw nothing at all.
	 */
	public byte displayState;
	private byte scrollSpeed;
	public byte inputMode;
	public byte keyState;
	public int pageStart;
	public int pageEnd;
	/**
	 * Width of the scroll bar when ChatManager shows one, else 0; header panels shrink by it so they
	 * stay clear of the bar.
	 */
	public int rightOffset;
	public short scrollRow;
	/**
	 * Static, so the chosen shortcut tab is shared by all instances; screen -81 picks the table
	 * for its list from it.
	 */
    /**
     * Static, so the chosen tab outlives any single GameScreen; 0 lists props, 3 registry entries,
     * 1 and 4 the skill count, and any other value system entries.
     */
	public static byte shortcutTab;
	/**
	 * Static copy of the life skill tab, written on every paint of screen 64.
	 */
	private static byte lifeSkillTab;

	/**
	 * Draw order matters here: the body first, then commands and the input handler, then
	 * dialog. Most branches copy graphics and this into the finals g and gs and work only
	 * through those.
	 */
	@Override
	public final void paint(Graphics graphics)
	{
		// An InfoScreen replaces this screen entirely, so nothing else is drawn or set this frame.
		if (InfoScreen.getInstance() != null)
		{
			InfoScreen.getInstance().paint(graphics);
			return;
		}

		// displayState 2 skips the body, the commands, the input handler and the dialog.
		if (displayState != 2)
		{
			switch (screenId)
			{
			case -127:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				ChatManager.getInstance();
				ChatManager.drawTitle(gs.title);

				// Two panels: an outer one from headerHeight, then the list area from panelTop, which
				// is 4 pixels shorter.
				DrawUtil.drawFrame(gs.panelLeft, gs.headerHeight, gs.contentWidth, gs.panelHeight, new int[]
				{ 12026667, 14995858, 16642234 }, true);

				DrawUtil.drawFrame(gs.panelLeft, gs.panelTop, gs.contentWidth, gs.panelHeight - 4, new int[]
				{ 12026667, 14995858, 16642234 }, true);

				int textY = gs.headerHeight;

				// The description clip starts below the title band, at fontHeight + 25, and is
				// visibleRows lines tall.
				g.setClip(0, GameData.fontHeight + 25, GameData.viewWidth, gs.visibleRows * GameData.fontHeight);

				if (gs.descText != null)
				{
					TextUtil.drawMenuList(g, gs.descText.segments, textY + 2, gs.panelHeight - 8, gs.descText.lineCount);
				}

				// The list is clipped to the inner panel minus 8 pixels, so rows scrolled past its
				// edges are cut off.
				DrawUtil.setClip(gs.panelLeft, gs.panelTop, gs.contentWidth, gs.panelHeight - 8);

				// itemY is the running row cursor; every block below advances it, and its final
				// value gives contentHeight.
				int itemY = gs.textTop;

				if (GameState.getInstance().objectiveLines != null && !GameState.getInstance().objectiveLines.isEmpty())
				{
					// Records where the first skill row was drawn for this frame.
					gs.firstRowY = (short) itemY;

					String str2 = "M\u1ee5c Ti\u00eau: ";

					for (byte b1 = 0; b1 < GameState.getInstance().objectiveLines.size(); b1++)
					{
						// The highlight is drawn only for the selected row and only while that row
						// lies between the title band and the bottom bar.
						if (itemY > GameData.fontHeight + 16 && itemY < GameData.viewHeight - 17 - 16 && gs.selectedRow == b1)
						{
							PanelRenderer.getInstance().fillRect(12, itemY, TextUtil.getWidthLimit(), GameData.fontHeight);
						}

						// The red prefix is drawn only before row 0, yet every row is shifted
						// right by its width, so all texts line up in one column.
						if (b1 == 0)
						{
							g.setColor(0xFF0000);
							g.drawString(str2, 14, itemY, 20);
						}

						TextSegment localC = (TextSegment) GameState.getInstance().objectiveLines.elementAt(b1);
						g.setColor(localC.color);
						g.drawString(localC.text, 14 + GameData.titleFont.stringWidth(str2), itemY, 20);
						itemY += GameData.fontHeight;
					}
				}

				g.setColor(16711680);

				// Note lines are spaced fontHeight + 2 apart, unlike the skill rows above.
				if (gs.detailLines != null)
				{
					for (short i1 = 0; i1 < gs.detailLines.length; i1++)
					{
						g.drawString(gs.detailLines[i1], 14, itemY, 20);
						itemY += GameData.fontHeight + 2;
					}
				}

				if (GameState.getInstance().fixedRewardList != null && gs.fixedRewards != null)
				{
					// The grid top follows the cursor but is written only when it changed; a
					// focused grid then refreshes its selection so its cursor moves with the rows.
					if (GameState.getInstance().fixedRewardList.posY != itemY)
					{
						GameState.getInstance().fixedRewardList.posY = itemY;

						if (GameState.getInstance().fixedRewardList.active)
						{
							GameState.getInstance().fixedRewardList.refreshTooltip();
						}
					}

					// The item table is handed over on every paint, so changes to primaryItems
					// show on the next frame.
					GameState.getInstance().fixedRewardList.drawItems(gs.fixedRewards);
					itemY += gs.rowHeight;
				}

				if (GameState.getInstance().choiceRewardList != null && gs.choiceRewards != null)
				{
					// The secondary grid has a label line of its own, so its top sits one
					// fontHeight below the cursor.
					DrawUtil.drawString(gs.rewardPrompt, 14, itemY, 16711680, 20);
					itemY += GameData.fontHeight;

					if (GameState.getInstance().choiceRewardList.posY != itemY)
					{
						GameState.getInstance().choiceRewardList.posY = itemY;

						if (GameState.getInstance().choiceRewardList.active)
						{
							GameState.getInstance().choiceRewardList.refreshTooltip();
						}
					}

					GameState.getInstance().choiceRewardList.drawItems(gs.choiceRewards);
					itemY += gs.rowHeight;
				}

				gs.contentHeight = itemY - gs.textTop;

				// Both values must be non-zero, as rowHeight divides below. Example: contentHeight
				// 200, rowHeight 20, panelHeight 100 gives 10 + 1 - 5 + 1 = 7 positions, and
				// textTop 40 above panelTop gives position 2.
				if (gs.contentHeight != 0 && gs.rowHeight != 0)
				{
					ChatManager.getInstance().setProgressRange(GameData.viewWidth - 18, gs.panelTop, gs.panelTop + gs.panelHeight - 8, 1,
									gs.contentHeight / gs.rowHeight + 1 - gs.panelHeight / gs.rowHeight + 1, (gs.panelTop - gs.textTop) / gs.rowHeight);
				}

				// Clip is reset to the whole view so the hint and footer are not cut off.
				DrawUtil.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);

				if ((GameState.getInstance().fixedRewardList != null && GameState.getInstance().fixedRewardList.active) || (GameState.getInstance().choiceRewardList != null && GameState.getInstance().choiceRewardList.active))
				{
					if (ChatManager.getInstance().pointerEnabled)
					{
						// The touch hint is placed with the width of attributeHintKey, not of its own
						// text.
						DrawUtil.drawString(gs.attributeHintTouch, (GameData.viewWidth >> 1) - (GameData.titleFont.stringWidth(gs.attributeHintKey) >> 1), GameData.viewHeight - 30, 16777215, 20);
					}
					else
					{
						DrawUtil.drawString(gs.attributeHintKey, (GameData.viewWidth >> 1) - (GameData.titleFont.stringWidth(gs.attributeHintKey) >> 1), GameData.viewHeight - 30, 16777215, 20);
					}
				}

				ChatManager.getInstance();
				ChatManager.clearScreen();
			}
				break;
			case -113:
				// Tabbed list screen: tooltip header, optional tab bar, then the entries list
				// below the tabs.
				drawTooltip(this.title, this.itemCount, getCursorIndex(), this.visibleRows);
				if (this.tabLabels != null)
				{
					// x of the selected tab. Example: tabBarLeft 10, tabBarWidth 200, tabCount 4
					// gives tabs 50 wide, so tab 2 starts at 110.
					final int b1 = this.tabBarLeft + this.tabIndex * (this.tabBarWidth / this.tabCount);
					if (this.shadeRgb != null)
					{
						// The left strip covers from x 2 up to the selected tab and the right
						// strip from its right edge to 2 pixels short of the view edge, leaving
						// only the selected tab unshaded.
						graphics.drawRGB(this.shadeRgb, 0, b1 - 2, 2, GameData.fontHeight + 5, b1 - 2, this.shadeHeight, true);
						graphics.drawRGB(this.shadeRgb, 0, GameData.viewWidth - b1 - this.tabBarWidth / this.tabCount - 2, b1 + this.tabBarWidth / this.tabCount, GameData.fontHeight + 5, GameData.viewWidth - b1 - this.tabBarWidth / this.tabCount - 2, this.shadeHeight, true);
					}

					graphics.setColor(16711680);
					for (byte b2 = 0; b2 < this.tabLabels.length; b2++)
					{
						// Each label is centred in its tab: with the numbers above, label 0 lands
						// at 35 and label 1 at 85, with anchor 17 (HCENTER | TOP).
						graphics.drawString(this.tabLabels[b2], this.tabBarLeft + this.tabBarWidth / this.tabCount * ((b2 << 1) + 1) / 2, GameData.fontHeight + 5, 17);
					}
				}
				// The list starts two font lines plus 16 down, below the title and the tab row.
				drawList(graphics, this.screenId, this.entries, (short) 12, (short) ((GameData.fontHeight << 1) + 16), this.selectedRow, this.scrollRow, this.visibleRows);
				break;
			case -91:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTabTitle("Danh S\u00e1ch NPC");
				gs.drawList(g, gs.screenId, GameState.getInstance().itemList, (short) 12, (short) (GameData.fontHeight / 2 + 38), gs.selectedRow, gs.scrollRow, gs.visibleRows);
			}
				break;
			case -84:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				// The four lines are decoded from MenuLabels; the second gets the player name
				// appended, and the third has %y replaced by the current year (Calendar field 1 is
				// YEAR).
				drawTooltip(title, gs.itemCount, gs.getCursorIndex(), gs.visibleRows);
				PanelRenderer.getInstance().drawBox(4, 38, UiText.rowWidth, GameData.viewHeight - 38 - 30, new int[]
						{ 8142636, 14995858, 16314576 });
				g.setColor(0x000000);
				g.drawString(ScreenManager.toText(ScreenManager.decodeBytes(MenuLabels.encodedLabels[0])), 19, 43, 20);
				g.drawString(ScreenManager.toText(ScreenManager.decodeBytes(MenuLabels.encodedLabels[1])) + GameData.playerName, 19, 43 + GameData.fontHeight, 20);
				g.drawString(ScreenManager.toText(ScreenManager.decodeBytes(MenuLabels.encodedLabels[2])).replaceAll("%y", String.valueOf(Calendar.getInstance().get(1))), 19, 43 + (GameData.fontHeight << 1), 20);
				g.drawString(ScreenManager.toText(ScreenManager.decodeBytes(MenuLabels.encodedLabels[3])), 19, 43 + GameData.fontHeight * 3, 20);
			}
				break;
			// Both shop ids share one drawing routine.
			case -83:
			case -80:
				drawItemList(graphics);
				break;
			case -82:
				drawShopOffer(graphics);
				break;
			case -81:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;
				ChatManager.getInstance();
				ChatManager.drawTitle("C\u00e0i \u0110\u1eb7t Ph\u00edm T\u1eaft");

				// Width and height of the panel behind the shortcut bar: the view less 24, and 23
				// + fontHeight + 4.
				final int b6 = GameData.viewWidth - 24;
				final int b7 = 23 + GameData.fontHeight + 4;
				// shortcutBarY is set to 46 on every paint, so changes made elsewhere last only
				// until the next frame.
				gs.shortcutBarY = 46;
				DrawUtil.drawFrame(12, 44, b6, b7, new int[]
						{ 12026667, 14995858, 14995858, 16642234 }, true);

				// In touch mode an empty string is drawn, so the page-key hint only appears for
				// key input.
				DrawUtil.drawString(ChatManager.getInstance().pointerEnabled ? "" : "Nh\u1ea5n ph\u00edm \u201c9\u201d \u0111\u1ec3 chuy\u1ec3n trang thanh ph\u00edm t\u1eaft.", GameData.viewWidth >> 1, gs.shortcutBarY + 23 + 1, 9263661, 17);

				String str1 = ChatManager.getInstance().pointerEnabled ? "Ch\u1ecdn ch\u1ee9c n\u0103ng mu\u1ed1n \u0111\u1eb7t ph\u00edm t\u1eaft sau \u0111\u00f3 nh\u1ea5n v\u00e0o v\u1ecb tr\u00ed ph\u00edm s\u1ed1 mu\u1ed1n \u0111\u1eb7t ph\u00edm t\u1eaft \u0111\u1ec3 \u0111\u1eb7t ph\u00edm t\u1eaft." : "Nh\u1ea5n ph\u00edm s\u1ed1 t\u01b0\u01a1ng \u1ee9ng \u0111\u1ec3 tr\u1ef1c ti\u1ebfp \u0111\u1eb7t ph\u00edm t\u1eaft.";
				TextUtil.drawTextRow(str1, gs.hintX, GameData.viewHeight - 31 - GameData.fontHeight - 4, GameData.viewWidth - 24, 9263661, 0, true);
				// The bar sits 23 pixels below shortcutBarY on views under 640 wide and 39 pixels
				// below on wider ones; the keys on the next line must use the same offset to
				// line up.
				GameController.getInstance().drawShortcutBar(g, gs.shortcutBarX, gs.shortcutBarY + (GameData.viewWidth < 640 ? 23 : 39));
				GameController.getInstance().drawShortcutKeys(g, gs.shortcutBarX, gs.shortcutBarY + (GameData.viewWidth < 640 ? 23 : 39), GameController.getInstance().flags);
				gs.layout.paint(g);

				// the shortcut tab decides which item table the list shows
				if (shortcutTab == 0) gs.shortcutList.drawItems(gs.shortcutItems);
				else if (shortcutTab == 3) gs.shortcutList.drawItems(PlayerUnit.active.shortcutItems);
				else if (shortcutTab == 1 || shortcutTab == 4) gs.shortcutList.drawItems(GameState.getInstance().nameTable);
				else if (shortcutTab == 2) gs.shortcutList.drawItems(gs.altShortcuts);
			}
				break;
			// Both deposit bag ids go to drawDepositBag, so they never reach the bag block below.
			case -72:
			case -35:
				paintContent();
				break;
			case -70:
			case 10:
			case 21:
			case 22:
			case 33:
			case 36:
			case 37:
			case 38:
			case 39:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				PanelRenderer.getInstance();
				PanelRenderer.drawBackdrop();
				PanelRenderer.getInstance().drawCaptionBar("H\u00e0nh Trang", 9263661, UiText.centerOffsetX, 0, UiText.insetLarge);
				// The frame's height is the sum of rows 2 to 5 of bagGrid column 1, so it spans
				// those four rows.
				PanelRenderer.getInstance().drawBox(gs.bagGrid.getCell(2, 1).x, gs.bagGrid.getCell(2, 1).y, GameData.viewWidth,
										 gs.bagGrid.getCell(2, 1).height + gs.bagGrid.getCell(3, 1).height + gs.bagGrid.getCell(4, 1).height + gs.bagGrid.getCell(5, 1).height, new int[]
						{ 8142636, 14995858, 16314576 });

				gs.layout.paint(g);

				if (gs.showStats)
				{
					// When the world has a bonus, stat value 2 is overwritten with it before the
					// table is drawn.
					if (PlayerUnit.active.hasBonus)
					{
						UiText.statValues[2] = String.valueOf(PlayerUnit.active.bonusValue);
					}

					PanelRenderer.getInstance().setLabels(UiText.statHeaders, UiText.statValues, (GameData.viewWidth >> 1) + 12, (short) (gs.bagGrid.getCell(2, 1).y + 7 + 8));
					PanelRenderer.getInstance().drawTable();
				}
				else
				{
					gs.closeButton.paintGrid(g);
				}

				gs.closeButton.paint(g, GameState.getInstance().previewUnit);
				// The bag list gets bagCapacity slots on every paint, before its items are set.
				GameState.getInstance().dialogA.setItemCount((int) GameState.getInstance().bagCapacity);
				GameState.getInstance().dialogA.drawItems(gs.screenId == -35 || gs.screenId == -72 ? GameState.getInstance().stallTable
												: GameState.getInstance().nameTable);

				paintNumberPopup(g, PlayerUnit.gold, -1, gs.buttonY, true);

				// The stats panel goes over the bag only while statsOverlayShown is clear.
				if (showStats && !statsOverlayShown)
				{
					drawStatsPanel(graphics);
				}
			}
				break;
			case -51:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTabTitle(title);

				gs.rightOffset = ChatManager.getInstance().progressVisible ? (int) ScrollList.barWidth : 0;
				// Row width for the rank table. Example: view 240, no scroll bar gives 240 - 20 =
				// 220, so the columns are 27, 82, 55 and 55 wide.
				final int b1 = GameData.viewWidth - 12 - 4 - gs.rightOffset - 4;
				gs.rankColumn1Width = b1 / 8;
				gs.rankColumn2Width = b1 * 3 / 8;
				gs.rankColumn3Width = b1 / 4;
				gs.rankColumn4Width = b1 / 4;

				// The list starts one header height below the title band.
				final int b9 = 38 + GameData.fontHeight + 4;

				if (GameState.getInstance().rankHeaders != null)
				{
					DrawUtil.drawFrame(8, 39, GameData.viewWidth - 12 - 4 - gs.rightOffset, GameData.fontHeight + 4, new int[]
							{ 15195580 }, true);
					// Header 0 is centred in column 1 (anchor 17), headers 1 and 2 are left
					// aligned (anchor 20), and header 3 is right aligned (anchor 24) at the sum of
					// all four widths.
					DrawUtil.drawString(GameState.getInstance().rankHeaders[0], 12 + (gs.rankColumn1Width >> 1), 41, 0, 17);
					DrawUtil.drawString(GameState.getInstance().rankHeaders[1], 12 + gs.rankColumn1Width + 1, 41, 0, 20);
					DrawUtil.drawString(GameState.getInstance().rankHeaders[2], 12 + gs.rankColumn1Width + gs.rankColumn2Width, 41, 0, 20);
					DrawUtil.drawString(GameState.getInstance().rankHeaders[3], 12 + gs.rankColumn1Width + gs.rankColumn2Width + gs.rankColumn3Width + gs.rankColumn4Width, 41, 0, 24);
				}

				if (GameState.getInstance().vecD != null)
				{
					gs.drawList(g, gs.screenId, GameState.getInstance().vecD, (short) 12, (short) (b9 + 1), gs.selectedRow, gs.scrollRow, gs.visibleRows);
				}
			}
				break;
			case -50:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				// guildFlags 1 picks the first title; every other value picks the second.
				if (GameState.getInstance().guildFlags == 1)
				{
					gs.marriageTitle = "Th\u00f4ng Tin H\u00f4n Nh\u00e2n";
				}
				else
				{
					gs.marriageTitle = "Quan H\u1ec7 H\u00f4n Nh\u00e2n";
				}

				ChatManager.getInstance();
				ChatManager.drawTitle(gs.marriageTitle);

				// The avatar and info panel only appear when guildFlags is above zero.
				if (GameState.getInstance().guildFlags > 0)
				{
					DrawUtil.drawFrame(gs.boxPadX, gs.bodyY, gs.boxX, gs.boxHeight, new int[]
							{ 11301955, 14995858 }, true);
					// The avatar is centred across the box and placed three quarters of the way
					// down it (half plus a quarter of boxHeight).
					GameState.getInstance().partyMenu.drawAt(g, gs.boxPadX + (gs.boxX >> 1), gs.bodyY + (gs.boxHeight >> 1) + (gs.boxHeight >> 2));
					PanelRenderer.getInstance().drawTable();

					// The info panel spans cell (2, 1) of infoPanel, inset 12 pixels on each side.
					final int b1 = gs.infoPanel.getCell(2, 1).x + 12;
					final int b2 = gs.infoPanel.getCell(2, 1).width - 24;

					DrawUtil.drawFrame(b1, gs.bodyY + gs.boxHeight + 2, b2, gs.detailHeight, new int[]
							{ 12026667, 14995858, 14995858, 16642234 }, true);
					gs.buildDetailText();
					gs.cursor.paint(g);
				}
			}
				break;
			case -49:
				paintRows(graphics);
				break;
			case -48:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTitleBar(g, "Quan H\u1ec7 S\u01b0 \u0110\u1ed3");

				// groupIndex follows the selected tab on every paint.
				gs.groupIndex = gs.layout.selected;
				final short b1 = (short) (gs.layout.bottomY + 8);

				// The list is drawn only after entries are loaded and only when keyBytes holds a
				// non-zero value for the chosen group.
				if (gs.dirty3 && GameState.keyBytes[gs.groupIndex] != 0)
				{
					gs.drawList(g, gs.screenId, gs.entries, (short) 12, b1, gs.selectedRow, gs.scrollRow, gs.visibleRows);
				}
			}
				break;
			case -47:
				drawInfoList(GameState.getInstance().eventsA, graphics);
				break;
			case -46:
			case -44:
			case -38:
				drawItemList(GameState.getInstance().listEntries, graphics);
				break;
			case -43:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;
				// The header count is the number of note lines, or 0 when there are none.
				ChatManager.getInstance().drawTitledPanel(g, gs.title, 9263661, gs.noteLines == null ? 0 : gs.noteLines.length, gs.getCursorIndex(), gs.visibleRows);
				// The store list gets its slot count and items on every paint, before any focus
				// refresh.
				GameState.getInstance().dialogD.setItemCount(GameState.getInstance().shopId);
				GameState.getInstance().dialogD.drawItems(GameState.getInstance().shopItems);

				if (gs.layout != null && GameState.getInstance().dialogA != null)
				{
					gs.layout.paint(g);
					// The bag list takes its slot count from the capacity of the selected tab.
					final byte b1 = GameState.getInstance().shopStyles[gs.layout.selected];
					GameState.getInstance().dialogA.setItemCount((int) b1);
					final String s1 = GameState.getInstance().shopNames[gs.layout.selected];
					Hashtable b;

					// When the selected tab's key has no table, the bag list keeps whatever items
					// it had before.
					if ((b = (Hashtable) GameState.getInstance().sizeTable.get(s1)) != null)
					{
						GameState.getInstance().dialogA.drawItems(b);
					}
				}

				// Only one list refreshes its selection, and the store list takes precedence when
				// both are focused.
				if (GameState.getInstance().dialogD.active)
				{
					GameState.getInstance().dialogD.refreshTooltip();
				}
				else if (GameState.getInstance().dialogA.active)
				{
					GameState.getInstance().dialogA.refreshTooltip();
				}

				paintNumberPopup(g, PlayerUnit.gold, -1, gs.buttonY + 1, true);
			}
				break;
			case -40:
				drawTitleBar(graphics, "T\u00ecm Ki\u1ebfm Ng\u01b0\u1eddi Ch\u01a1i");
				break;
			case -39:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;
				ChatManager.getInstance().drawTitledPanel(g, gs.title, 9263661, gs.noteLines == null ? 0 : gs.noteLines.length, gs.getCursorIndex(), gs.visibleRows);
				GameState.getInstance().subLayout.paint(g);
				// Store contents are looked up by the rng selection boxed as an Integer; a missing
				// table counts as 0 items.
				final Hashtable h = (Hashtable) GameState.getInstance().colorTable.get(new Integer(GameState.getInstance().subLayout.selected));
				final int b3 = h == null ? 0 : h.size();
				int b4;

				// slot count rounded up to whole rows of eight, at least two rows
				if (b3 < 16)
				{
					b4 = 16;
				}
				else
				{
					// Example: 17 items gives (2 << 3) + 8 = 24 slots, 24 items gives exactly 24,
					// and fewer than 16 items always gives 16.
					b4 = (b3 / 8 << 3) + (b3 % 8 == 0 ? 0 : 8);
				}

				GameState.getInstance().dialogD.setItemCount(b4);

				// Without a table for the selection, the store list keeps its earlier items but
				// still gets the new slot count.
				if (h != null)
				{
					GameState.getInstance().dialogD.drawItems(h);
				}

				gs.layout.paint(g);
				final byte b1 = GameState.getInstance().shopStyles[gs.layout.selected];
				GameState.getInstance().dialogA.setItemCount((int) b1);
				final String s1 = GameState.getInstance().shopNames[gs.layout.selected];
				Hashtable b;

				if ((b = (Hashtable) GameState.getInstance().sizeTable.get(s1)) != null)
				{
					GameState.getInstance().dialogA.drawItems(b);
				}

				if (GameState.getInstance().dialogD.active)
				{
					GameState.getInstance().dialogD.refreshTooltip();
				}
				else if (GameState.getInstance().dialogA.active)
				{
					GameState.getInstance().dialogA.refreshTooltip();
				}

				paintNumberPopup(g, PlayerUnit.gold, -1, gs.buttonY + 1, true);
				// The stats panel is added on top here too unless statsOverlayShown is set.
				if (showStats && !statsOverlayShown)
				{
					drawStatsPanel(graphics);
				}
			}
				break;
			case -36:
			{
				final Vector mailEntries = GameState.getInstance().eventsA;
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTabTitle("B\u01b0u Ki\u1ec7n");

				final int b1 = 38 + GameData.fontHeight + 4;
				gs.rightOffset = ChatManager.getInstance().progressVisible ? (int) ScrollList.barWidth : 0;

				DrawUtil.drawFrame(8, 39, GameData.viewWidth - 12 - 4 - gs.rightOffset, GameData.fontHeight + 4, new int[]
						{ 15195580 }, true);
				DrawUtil.drawString(UiText.mailHeaders[0], 12, 41, 0, 20);
				// Header 1 is right aligned at the right edge of the header panel, which moves
				// left by rightOffset when the scroll bar shows.
				DrawUtil.drawString(UiText.mailHeaders[1], 6 + (GameData.viewWidth - 12) - 6 - gs.rightOffset, 41, 0, 24);

				gs.drawList(g, gs.screenId, mailEntries, (short) 12, (short) b1, gs.selectedRow, gs.scrollRow, gs.visibleRows);
			}
				break;
			case -34:
				drawItemList(GameState.getInstance().skillsVec, graphics);
				break;
			// Ids -33, -32 and -31 all draw the relations screen.
			case -33:
			case -32:
				drawRelations(graphics);
				break;
			case -31:
				drawRelations(graphics);
				break;
			case -26:
				drawMessage(graphics);
				break;
			case -25:
			{
				if (GameData.activeHashtable != null && GameData.activeHashtable.size() != 0)
				{
					String s2 = "";
					// Values are joined in key order 0 to size - 1; an int argument to
					// Hashtable.get is boxed to an Integer key.
					for (int i1 = 0; i1 < GameData.activeHashtable.size(); i1++)
					{
						String str3 = (String) GameData.activeHashtable.get(i1);
						s2 += str3;
					}
					// The joined text is rewrapped to the line width less 12 and stored both in
					// items2 and in cursor before the message is drawn.
					items2 = TextUtil.wrapText(s2, TextUtil.getWidthLimit() - 12);
					cursor.setLines(items2);
				}

				drawMessage(graphics);
			}
				break;
			case -24:
			case -22:
			case -20:
			case -18:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;
				ChatManager.getInstance();
				ChatManager.drawTitle(gs.title);
				// Lines are drawn from (18, 42) in a band viewHeight - 66 tall, leaving the title
				// and bottom bar free.
				TextUtil.drawScrollableLines(gs.items2, 18, 42, GameData.viewHeight - 28 - 38, 6896918);
				drawSideStrip(g, GameData.diamonds, gs.buttonY);
			}
				break;
			case -16:
				drawDetailPanel(graphics, (byte) -16);
				break;
			case -15:
				drawDetailPanel(graphics, (byte) -15);
				break;
			case -11:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;
				drawTitleBar(g, "Trung T\u00e2m Th\u01b0\u01a1ng M\u1ea1i");
				// Height between the tabs and the bottom bar, split into two panels. Example:
				// viewHeight 320, bottomY 60, fontHeight 16 gives 225; the upper panel is 100 tall
				// at y 66 and the lower one 98 tall at y 184.
				final int b1 = GameData.viewHeight - 31 - (gs.layout.bottomY + 2) - 2;
				final int b2 = gs.layout.bottomY + 2 + (b1 >> 1) + 2 + (GameData.fontHeight >> 1);
				DrawUtil.drawFrame(14, gs.layout.bottomY + 2 + 4, gs.infoPanel.getCell(2, 1).width - 12 - 16, (b1 >> 1) - 4 - (GameData.fontHeight >> 1), new int[]
						{ 12026667, 14995858, 16642234 }, true);
				// The shop item table is chosen by the selected tab, boxed as an Integer key.
				GameState.getInstance().dialogA.drawItems((Hashtable) GameState.getInstance().mallTable.get(new Integer(gs.layout.selected)));
				DrawUtil.drawFrame(14, b2, gs.infoPanel.getCell(2, 1).width - 12 - 16, (b1 >> 1) - 6 - (GameData.fontHeight >> 1), new int[]
						{ 12026667, 14995858, 16642234 }, true);
				// The dialog title is drawn in the gap between the two panels, half a font line
				// above the lower one.
				TextUtil.drawTextRow(GameState.dialogTitle, 14, gs.layout.bottomY + 2 + (b1 >> 1) + 2 - (GameData.fontHeight >> 1), gs.infoPanel.getCell(2, 1).width - 12 - 16, 16711680, 0, true);
				TextUtil.drawScrollableLines(gs.items2, 22, b2 + 4, (b1 >> 1) - 6 - GameData.fontHeight, 6896918);

				// A tab whose label contains mobius in any case shows a coin count instead of the
				// side strip.
				if (gs.screenId != -35 && gs.screenId != -72 && gs.layout.items[gs.layout.selected].toLowerCase().indexOf("mobius") != -1)
				{
					final Graphics g2 = g;
					final int b3 = PlayerUnit.mobiusCoins;
					final short b5 = gs.buttonY;

					// Clip is reset to the whole view, as earlier drawing may have narrowed it.
					g2.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
					// centre the coin icon and its count
					final int b8 = (GameData.viewWidth - (Integer.toString(b3).length() * 7 + 12)) / 2;
					GameController.getInstance();
					// Example: view 240 wide and a count of 1234 makes the group 4 * 7 + 12 = 40
					// wide, so b8 is 100; the coin goes at 93 and the digits at 113.
					GameController.drawMobiusCoin(g2, b8 - 7, b5 + 3);
					GameController.getInstance();
					GameController.drawPlainNumber(b3, b8 + 13, b5 - 1);
					ChatManager.getInstance();
					ChatManager.clearScreen();
				}
				else
				{
					// Deposit ids get the gold popup; other ids get the side strip.
					if (gs.screenId != -35 && gs.screenId != -72)
					{
						drawSideStrip(g, GameData.diamonds, gs.buttonY);
					}
					else
					{
						paintNumberPopup(g, PlayerUnit.gold, -1, gs.buttonY, false);
					}
				}
			}
				break;
			case -7:
				paintContent(graphics);
				break;
			case -6:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;
				PanelRenderer.getInstance();
				PanelRenderer.drawBackdrop();
				ChatManager.getInstance();
				// The title comes from playerMenu, the same menu painted just below it.
				ChatManager.drawTitle(GameState.getInstance().previewUnit.name);
				gs.closeButton.paint(g, GameState.getInstance().previewUnit);
				final int b1 = GameData.viewWidth - 24;
				// Space from y 157 down to the bottom bar; the panel is 12 pixels shorter, and the
				// text area 24 shorter.
				final int b2 = GameData.viewHeight - 31 - 157;
				DrawUtil.drawFrame(12, 157, b1, b2 - 12, new int[]
						{ 12026667, 14995858, 14995858, 16642234 }, true);
				final String[] array = gs.items2;
				final short visibleHeight = (short) (b2 - 24);
				if (array != null)
				{
					// scroll the text upwards when it does not fit, wrapping back to the bottom
					if (gs.marqueeDelay <= 0 && array.length * GameData.fontHeight > visibleHeight)
					{
						gs.marqueeOffset -= gs.scrollSpeed;
						// Example: 10 lines of 16 pixels are 160 tall; once the offset drops below
						// -160 the text is fully above the top, so it restarts at visibleHeight,
						// just under the area.
						if (gs.marqueeOffset < -(array.length * GameData.fontHeight))
						{
							gs.marqueeOffset = visibleHeight;
						}
					}

					// Clip to the text area, 2 pixels taller than the visible height, so the
					// scrolling lines stay inside the panel.
					g.setClip(0, 163, GameData.viewWidth, visibleHeight + 2);

					GameController.getInstance();
					GameController.drawLines(g, array, 24, 163 + gs.marqueeOffset);
					// The clip is widened again, down to buttonY + 18, for whatever is drawn after
					// this.
					g.setClip(0, 0, GameData.viewWidth, gs.buttonY + 18);
				}
				// Without the player looked at or his equipment, layer 3 is removed and paint returns early,
				// so commands, the input handler and the dialog are skipped this frame.
				if (GameState.getInstance().previewUnit == null && GameState.getInstance().objectTable == null)
				{
					ScreenManager.getInstance().setScreen(3);
					return;
				}
			}
				break;
			case -1:
			{
				final Graphics g = graphics;
				// This id only fills the whole view with one colour.
				graphics.setColor(13808780);
				g.fillRect(0, 0, GameData.viewWidth, GameData.viewHeight);
			}
				break;
			case 1:
				drawListPanel(graphics);
				break;
			case 11:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				ChatManager.getInstance();
				ChatManager.drawTitle("H\u00e0nh Trang");

				// The title is centred above the selection box at headerTop.
				DrawUtil.drawString(gs.title, GameData.viewWidth >> 1, gs.headerTop, 9263661, 17);
				gs.drawSelectionBox(g);

				// Status text is drawn only when it is non-null and non-empty.
				if (GameState.getInstance().statusText != null && !GameState.getInstance().statusText.equals(""))
				{
					// Height left between the text start and the bottom bar, less 12.
					final int b2 = GameData.viewHeight - 31 - 12 - (gs.panelY + gs.panelHeight + GameData.fontHeight);
					// The formatted text is stored back into GameState, so each paint formats the
					// result of the one before.
					GameState.getInstance().statusText = TextUtil.expandTags(GameState.getInstance().statusText);
					TextUtil.drawWrappedText(GameState.getInstance().statusText, gs.panelX + GameData.fontWidthSample, gs.panelY + gs.panelHeight + GameData.fontHeight, gs.panelWidth - (GameData.fontWidthSample << 1), b2);
				}
			}
				break;
			case 31:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTooltip(title, gs.noteLines == null ? 0 : gs.noteLines.length, gs.getCursorIndex(), gs.visibleRows);
				g.setColor(0x000000);
				gs.layout.paint(g);
				// The bag list shows nameTable on this screen.
				GameState.getInstance().dialogA.drawItems(GameState.getInstance().nameTable);
				// Example: panelY2 79 with 3 bag rows of 22 puts the detail frame at y 153; on a
				// 320 high view it is then 132 tall.
				final short b1 = (short) (gs.panelY2 + (byte) GameState.getInstance().dialogA.rows * 22 + 8);
				final short b2 = (short) (GameData.viewHeight - b1 - 35);

				PanelRenderer.getInstance().drawBox(4, b1, UiText.rowWidth, b2, new int[]
						{ 8142636, 14995858, 16314576 });

				// Detail mode 1 draws an item grid when GameState is in grid mode, otherwise the
				// string lines if present.
				if (gs.detailMode == 1)
				{
					if (GameState.getInstance().gridMode)
					{
						gs.drawItemGrid(g, (short) (b1 + GameData.fontHeight * 3 / 2), (short) (b2 - 2 * GameData.fontHeight));
					}
					else if (gs.items2 != null)
					{
						gs.drawStringList(g, gs.items2, (short) (b1 + GameData.fontHeight * 3 / 2), (short) (b2 - 2 * GameData.fontHeight));
					}

					g.drawString(gs.detailCaption, GameData.viewWidth / 2 - gs.detailCaption.length() * GameData.fontHeight / 2, b1 + 5, 20);
				}

				// Mode 3 adds the gold popup inside the detail frame, near its top.
				if (gs.mode == 3)
				{
					paintNumberPopup(g, PlayerUnit.gold, 19, b1 + 10, true);
				}
			}
				break;
			case 34:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTabTitle("Bang H\u1ed9i");

				final int b1 = 38 + GameData.fontHeight + 4;

				gs.rightOffset = ChatManager.getInstance().progressVisible ? (int) ScrollList.barWidth : 0;

				DrawUtil.drawFrame(8, 39, GameData.viewWidth - 12 - 4 - gs.rightOffset, GameData.fontHeight + 4, new int[]
						{ 15195580 }, true);
				// Three headers: name left aligned, level centred on the view, role right aligned
				// clear of the scroll bar.
				DrawUtil.drawString("T\u00ean Nh\u00e2n V\u1eadt", 12, 41, 0, 20);
				DrawUtil.drawString("C\u1ea5p \u0110\u1ed9", GameData.viewWidth >> 1, 41, 0, 17);
				DrawUtil.drawString("Ch\u1ee9c V\u1ee5", 6 + (GameData.viewWidth - 12) - 6 - gs.rightOffset, 41, 0, 24);

				gs.drawList(g, gs.screenId, GameState.getInstance().listEntries, (short) 12, (short) (b1 + 1), gs.selectedRow, gs.scrollRow, gs.visibleRows);
			}
				break;
			case 35:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTitleBar(g, "T\u1ed5 \u0110\u1ed9i");
				// teamTab follows the selected tab, and the list is drawn only when that tab's
				// team count is non-zero.
				gs.teamTab = gs.layout.selected;
				GameState.getInstance();

				if (GameState.headerBytes[gs.teamTab] != 0)
				{
					gs.drawList(g, gs.screenId, GameState.getInstance().partyMembers, (short) 12, (short) (gs.layout.bottomY + 8), gs.selectedRow, gs.scrollRow, gs.visibleRows);
				}
			}
				break;
			case 42:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTitleBar(g, "Tr\u00f2 Chuy\u1ec7n");

				// Both GameState.chatTab and tabIndex are synced to the selected tab on each
				// paint, so input code sees the tab last drawn.
				GameState.getInstance().chatTab = gs.layout.selected;
				gs.tabIndex = gs.layout.selected;

				// Each tab value has its own log; a null log or a tab value not listed draws
				// nothing below the tabs.
				if (GameState.getInstance().chatTab == 0)
				{
					if (GameState.getInstance().generalLog != null)
					{
						gs.drawItems(g, GameState.getInstance().generalLog, gs.layout.bottomY + 8);
					}
				}
				else if (GameState.getInstance().chatTab == 2)
				{
					if (GameState.getInstance().raceLog != null)
					{
						gs.drawItems(g, GameState.getInstance().raceLog, gs.layout.bottomY + 8);
					}
				}
				else if (GameState.getInstance().chatTab == 6)
				{
					if (GameState.getInstance().privateLog != null)
					{
						gs.drawItems(g, GameState.getInstance().privateLog, gs.layout.bottomY + 8);
					}
				}
				else if (GameState.getInstance().chatTab == 5)
				{
					if (GameState.getInstance().teamLog != null)
					{
						gs.drawItems(g, GameState.getInstance().teamLog, gs.layout.bottomY + 8);
					}
				}
				else if (GameState.getInstance().chatTab == 4)
				{
					if (GameState.getInstance().guildLog != null)
					{
						gs.drawItems(g, GameState.getInstance().guildLog, gs.layout.bottomY + 8);
					}
				}
				else if (GameState.getInstance().chatTab == 1)
				{
					if (GameState.getInstance().worldLog != null)
					{
						gs.drawItems(g, GameState.getInstance().worldLog, gs.layout.bottomY + 8);
					}
				}
				else if (GameState.getInstance().chatTab == 3)
				{
					if (GameState.getInstance().areaLog != null)
					{
						gs.drawItems(g, GameState.getInstance().areaLog, gs.layout.bottomY + 8);
					}
				}
				else if (GameState.getInstance().chatTab == 8)
				{
					if (GameState.getInstance().combatLog != null)
					{
						gs.drawItems(g, GameState.getInstance().combatLog, gs.layout.bottomY + 8);
					}
				}
				else if (GameState.getInstance().chatTab == 7)
				{
					if (GameState.getInstance().systemLog != null)
					{
						gs.drawItems(g, GameState.getInstance().systemLog, gs.layout.bottomY + 8);
					}
				}
			}
				break;
			case 58:
				drawStatsPanel(graphics);
				// Slot group 0 uses slotIndex; every other group uses altSlotIndex.
				if (slotGroup == 0)
				{
					paintSlots(graphics, slotGroup, slotIndex);
				}
				else
				{
					paintSlots(graphics, slotGroup, altSlotIndex);
				}
				break;
			case 60:
				drawMenu(graphics);
				break;
			case 61:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTitleBar(g, gs.title);

				// rightOffset shifts the header cells left when the scroll bar is visible.
				gs.rightOffset = ChatManager.getInstance().progressVisible ? (int) ScrollList.barWidth : 0;

				DrawUtil.drawFrame(8, gs.layout.bottomY + 1, GameData.viewWidth - 12 - 4 - gs.rightOffset, GameData.fontHeight + 4, new int[]
						{ 15195580 }, true);

				// Tabs 0 and 1 share the same headers and differ only in the last argument for the
				// fourth header and in the rows they list.
				if (gs.boxState == 0)
				{
					final short b1 = gs.layout.bounds[1];
					final short b6 = (short) (b1 + 5);
					DrawUtil.drawAlignedString(UiText.columnHeaders[0], (short) (32 - gs.rightOffset), b6, UiText.rowWidth - 20, 20, (short) 6, 0);
					DrawUtil.drawAlignedString(UiText.columnHeaders[1], (short) (12 + UiText.col1X - gs.rightOffset), b6, UiText.rowWidth - UiText.col1X, 20, (short) 6, 0);
					DrawUtil.drawAlignedString(UiText.columnHeaders[2], (short) (12 + UiText.col2X - gs.rightOffset + 3), b6, UiText.rowWidth - UiText.col2X, 20, (short) 6, 0);
					DrawUtil.drawAlignedString(UiText.columnHeaders[3], (short) (12 + UiText.col3X - gs.rightOffset), b6, UiText.rowWidth - UiText.col3X, 20, (short) 17, 0);
					gs.drawList(g, gs.screenId, GameState.getInstance().typeOneSkills, (short) 12, (short) (b1 + 25), gs.selectedRow, gs.scrollRow, gs.visibleRows);
				}
				else if (gs.boxState == 1)
				{
					final short b1 = gs.layout.bounds[1];
					final short b6 = (short) (b1 + 5);
					DrawUtil.drawAlignedString(UiText.columnHeaders[0], (short) (32 - gs.rightOffset), b6, UiText.rowWidth - 20, 20, (short) 6, 0);
					DrawUtil.drawAlignedString(UiText.columnHeaders[1], (short) (12 + UiText.col1X - gs.rightOffset), b6, UiText.rowWidth - UiText.col1X, 20, (short) 6, 0);
					DrawUtil.drawAlignedString(UiText.columnHeaders[2], (short) (12 + UiText.col2X - gs.rightOffset + 3), b6, UiText.rowWidth - UiText.col2X, 20, (short) 6, 0);
					DrawUtil.drawAlignedString(UiText.columnHeaders[3], (short) (12 + UiText.col3X - gs.rightOffset), b6, UiText.rowWidth - UiText.col3X, 20, (short) 10, 0);
					gs.drawList(g, gs.screenId, GameState.getInstance().typeTwoSkills, (short) 12, (short) (b1 + 25), gs.selectedRow, gs.scrollRow, gs.visibleRows);
				}
				else if (gs.boxState == 2)
				{
					final short b1 = gs.layout.bounds[1];
					final short b6 = (short) (b1 + 5);
					DrawUtil.drawAlignedString(UiText.altColumnHeaders[0], 12, b6, UiText.rowWidth, 20, (short) 6, 0);
					DrawUtil.drawAlignedString(UiText.altColumnHeaders[1], (short) (12 + UiText.altCol1X), b6, UiText.rowWidth - UiText.altCol1X, 20, (short) 6, 0);
					DrawUtil.drawAlignedString(UiText.altColumnHeaders[2], 12, b6, UiText.rowWidth, 20, (short) 10, 0);
					// Tab 2 has three headers with fixed positions and draws its rows with
					// drawListRows, using a fixed 3 and 25 rather than visibleRows.
					gs.drawListWithHeight(g, gs.screenId, GameState.getInstance().skillTab2Rows, (short) 12, (short) (b1 + 25), gs.selectedRow, gs.scrollRow, (byte) 3, 25);
				}

				// The skill info is drawn over the table when finished is set.
				if (gs.finished)
				{
					gs.drawSkillUpgrade();
				}

				g.setColor(0);
				// Skill points are centred at the bottom, one font line above the lower edge.
				g.drawString("\u0110i\u1ec3m K\u1ef9 N\u0103ng: " + PlayerUnit.active.skillPoints, GameData.viewWidth / 2, GameData.viewHeight - GameData.fontHeight - 4, 17);
			}
				break;
			case 63:
				drawQuestPanel(graphics);
				break;
			case 64:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;
				drawTitleBar(g, "K\u1ef9 N\u0103ng S\u1ed1ng");

				// The static lifeSkillTab is written from the selected tab on each paint.
				lifeSkillTab = gs.layout.selected;
				final int b1 = gs.layout.bottomY + 5;

				gs.drawList(g, gs.screenId, gs.entries, (short) 12, (byte) b1, gs.selectedRow, gs.scrollRow, gs.visibleRows);
			}
				break;
			case 65:
				// This id only draws a header.
				drawHeader(graphics, "Thanh L\u1ecdc");
				break;
			default:
				break;
			}

			if (ChatManager.getInstance().dialogScreen == null)
			{
				// Commands are set when ChatManager has no command bar yet, or when commandMode is 9
				// and command codes exist.
				if (ChatManager.getInstance().dialogScreen == null || (ChatManager.getInstance().dialogScreen != null && commandMode == 9 && selection != null))
				{
					ChatManager.getInstance().drawSoftkeyBars(selection[1], selection[2], commandFlag);
				}

				// The input handler is painted only on the screens listed here and only while it
				// is visible.
				if (GameState.inputHandler.visible && (screenId == 1 || screenId == 10 || screenId == 39 || screenId == -70 || screenId == 36 || screenId == 38 || screenId == 37 || screenId == -72 || screenId == -35 || screenId == 37 || screenId == 11 || screenId == -11 || screenId == -127 || screenId == -81 || screenId == -39 || screenId == -43 || screenId == -6))
				{
					GameState.inputHandler.paint();
				}
			}

			// The dialog is painted after the input handler, so it covers it as well.
			if (dialog != null)
			{
				dialog.paint(graphics);
			}
		}
	}

    /*
     * Draws and drives several panels of one game screen: a skill upgrade comparison, a quest list,
     * item lists with a speech bubble, a socket-style slot grid and detail views. Nearly all data is
     * read from the GameState and ChatManager singletons, and player choices go out through PacketSender.
     * Setup methods (initComponents, refreshSkillDisplay, initWidgets, computeListLayout,
     * refreshLists) fill fields such as listX, visibleRows2, gridX and the typed skill vectors, which
     * the draw methods read later, so each setup step must run before its matching draw. Many actions
     * end with setSelection, called with 0, 4 or 100 and a second argument of 2.
     */
    private Hashtable primaryTable;
    private Hashtable secondaryTable;
    private String statusLabel;
    private int scrollLimit;
    private Sprite[] icons;
    private byte frameStyle;
    private byte iconStyle;
    /**
     * Number of tabs in the bar tested after the first switch; 0 means no bar, and it also moves
     * the list top down one text line on the list screens that check it.
     */
    private byte displayMode;
    private int gridHeight;
    private int gridWidth;
    /**
     * gridX and gridY are the top-left of the 4 by 2 cell grid on screen -5; the hit box starts 3
     * pixels below gridY.
     */
    private int gridX;
    private int gridY;
    private int cellGap;
    private int headerTop;
    private int infoBoxHeight;
    private int[] gradient;
    private short rows = 6;
    private short contentLeft;
    private String detailText = "";
    public boolean shown;
    public byte gridVisibleRows;
    /**
     * Number of itemNames rows visible at once, computed by computeListLayout and used as the
     * scroll window in drawListPanel and drawItemList.
     */
    /**
     * How many rows of itemNames fit on screen at once.
     */
    /**
     * Number of whole 24-pixel rows that fit in the grid height, set by drawItemGrid.
     */
    private byte visibleRows2;
    /**
     * Read through getInstance() on screen 11, where half of it shifts the grid hit box left and
     * up.
     */
    public byte cellSize;
    /**
     * Option index on screen 9, where applyModeChange maps it to an auction type, and the last
     * chosen tab on screens 10, 21, 22, 33 and 36 to 39.
     */
    private byte actionIndex;
    public byte phase;
    private int labelOffset;
    public int rightInset;
    /**
     * Reset to 0 on every updateItemCount call, then set to the size of the list chosen by
     * chatTab.
     */
    public int barX;
    public static byte slotAction;

    /**
     * Stacks two frames comparing the current and next effect of the skill under the cursor;
     * boxState 0 reads typeOneSkills, any other value typeTwoSkills, so refreshLists must have
     * built those vectors, and a cursor past their size makes elementAt throw.
     */
    private void drawSkillUpgrade() {
        ChatManager.getInstance();
        ChatManager.drawTitle("Nâng Cấp Kỹ Năng");
        // Example: screenHeight 320 gives areaHeight 320-38-31-12 = 239 and boxHeight (239-8)>>1 =
        // 115, so the second frame starts at 46+115+4 = 165.
        int areaHeight = GameData.screenHeight - 38 - 31 - 12;
        int boxWidth = GameData.viewWidth - 24 - 12;
        int boxHeight = areaHeight - 8 >> 1;
        DrawUtil.drawFrame(18, 46, boxWidth, boxHeight, new int[]{14995858, 16642234}, true);
        String[] currentLines = TextUtil.wrapText(boxState == 0
                ? TextUtil.expandTags(((Skill) GameState.getInstance().typeOneSkills.elementAt(getInstance().getCursorIndex())).description)
                : TextUtil.expandTags(((Skill) GameState.getInstance().typeTwoSkills.elementAt(getInstance().getCursorIndex())).description), boxWidth);
        DrawUtil.drawString("Cấp Độ Hiện Tại", GameData.viewWidth >> 1, 46, 9263661, 17);
        // The text height leaves room for the heading row: with fontHeight 14 and boxHeight 115 it
        // is 115-7+2-14 = 96.
        TextUtil.drawStringList(currentLines, 46 + GameData.fontHeight, boxHeight - (GameData.fontHeight >> 1) + 2 - GameData.fontHeight);
        DrawUtil.drawFrame(18, boxHeight + 46 + 4, boxWidth, boxHeight, new int[]{14995858, 16642234}, true);
        String[] nextLines = TextUtil.wrapText(boxState == 0
                ? TextUtil.expandTags(((Skill) GameState.getInstance().typeOneSkills.elementAt(getInstance().getCursorIndex())).nextDescription)
                : TextUtil.expandTags(((Skill) GameState.getInstance().typeTwoSkills.elementAt(getInstance().getCursorIndex())).nextDescription), boxWidth);
        DrawUtil.drawString("Cấp Độ Tiếp Theo", GameData.viewWidth >> 1, boxHeight + 46 + 4, 9263661, 17);
        TextUtil.drawStringList(nextLines, boxHeight + 46 + 4 + GameData.fontHeight, boxHeight - (GameData.fontHeight >> 1) + 2 - GameData.fontHeight);
    }

    /**
     * Rebuilds both typed skill vectors; call it after skills or extraSkills change and before the
     * upgrade view reads them by cursor index.
     */
    public static void refreshLists() {
        buildTypeOneList();
        buildTypeTwoList();
    }

    /**
     * The (int) cast boxes the key as an Integer, so nameTable keys must be Integers; a null
     * table, a missing key or a null record sends nothing.
     */
    public static void applyEntryEffect(byte entryId, byte value) {
        RecordData record;
        if (GameState.getInstance().nameTable != null && GameState.getInstance().nameTable.containsKey((int) entryId)
                && (record = (RecordData) GameState.getInstance().nameTable.get((int) entryId)) != null) {
            PacketSender.sendBookInlay(record.id, value);
        }
    }

    // Collects the skills of type 1 from both skill lists.
    private static void buildTypeOneList() {
        // Indexes below skills.size() come from skills and the rest from extraSkills shifted by
        // that size: with 3 skills and 2 extras, index 3 maps to extraSkills[0]. When skills is
        // null the total is 0 and the loop never runs.
        int total = GameState.getInstance().skills == null ? 0 : GameState.getInstance().skills.size()
                + (GameState.getInstance().extraSkills == null ? 0 : GameState.getInstance().extraSkills.size());
        // A new vector replaces the old one on every call, and skills keep their source order with
        // the skills entries first.
        GameState.getInstance().typeOneSkills = new Vector<>();
        for (int index = 0; index < total; index++) {
            if (index < GameState.getInstance().skills.size()) {
                if (((Skill) GameState.getInstance().skills.elementAt(index)).type == 1) {
                    GameState.getInstance().typeOneSkills.addElement(GameState.getInstance().skills.elementAt(index));
                }
            } else if (GameState.getInstance().extraSkills != null
                    && ((Skill) GameState.getInstance().extraSkills.elementAt(index - GameState.getInstance().skills.size())).type == 1) {
                GameState.getInstance().typeOneSkills.addElement(
                        GameState.getInstance().extraSkills.elementAt(index - GameState.getInstance().skills.size()));
            }
        }
    }

    // Collects the skills of type 2 from both skill lists.
    private static void buildTypeTwoList() {
        // Uses the same index mapping and null handling as buildTypeOneList, but keeps only skills
        // whose type is 2.
        int total = GameState.getInstance().skills == null ? 0 : GameState.getInstance().skills.size()
                + (GameState.getInstance().extraSkills == null ? 0 : GameState.getInstance().extraSkills.size());
        GameState.getInstance().typeTwoSkills = new Vector<>();
        for (int index = 0; index < total; index++) {
            if (index < GameState.getInstance().skills.size()) {
                if (((Skill) GameState.getInstance().skills.elementAt(index)).type == 2) {
                    GameState.getInstance().typeTwoSkills.addElement(GameState.getInstance().skills.elementAt(index));
                }
            } else if (GameState.getInstance().extraSkills != null
                    && ((Skill) GameState.getInstance().extraSkills.elementAt(index - GameState.getInstance().skills.size())).type == 2) {
                GameState.getInstance().typeTwoSkills.addElement(
                        GameState.getInstance().extraSkills.elementAt(index - GameState.getInstance().skills.size()));
            }
        }
    }

    /**
     * Linear scan that returns the index of the first skill whose id matches, or -1 when the
     * vector is null or has no match.
     */
    public static int indexOfSkill(Vector vector, int id) {
        int notFound = -1;
        if (vector != null) {
            for (int index = 0; index < vector.size(); index++) {
                if (((Skill) vector.elementAt(index)).id == id) {
                    return index;
                }
            }
            return notFound;
        }
        return notFound;
    }

    /**
     * Creates three empty RecordData entries only when skillTab2Rows is null; a vector that already
     * exists is left as it is, whatever its size.
     */
    private static void ensureSlots() {
        if (GameState.getInstance().skillTab2Rows == null) {
            GameState.getInstance().skillTab2Rows = new Vector<>(3);
            for (int index = 0; index < 3; index++) {
                GameState.getInstance().skillTab2Rows.insertElementAt(new RecordData(), index);
            }
            return;
        }
    }

    /**
     * Drops the slot list, so the ensureSlots that follows on screen 61 starts again from three
     * empty slots.
     */
    private static void clearSlots() {
        GameState.getInstance().skillTab2Rows = null;
    }

    /**
     * Copies the tab selection into boxState, then sets barX to the size of the list chosen by
     * chatTab (0 generalLog, 1 worldLog, 2 raceLog, 3 areaLog, 4 guildLog, 5 teamLog, 6 privateLog, 7 systemLog, 8
     * combatLog). A null list leaves barX at 0, and any other status skips both barX and setSelection.
     */
    public final void updateItemCount() {
        barX = 0;
        byte selected = layout.selected;
        if (boxState != selected) {
            boxState = selected;
        }
        if (GameState.getInstance().chatTab == 0) {
            if (GameState.getInstance().generalLog != null) {
                barX = (short) GameState.getInstance().generalLog.size();
            }
            setSelection(4, 2);
        } else if (GameState.getInstance().chatTab == 6) {
            if (GameState.getInstance().privateLog != null) {
                barX = (short) GameState.getInstance().privateLog.size();
            }
            setSelection(4, 2);
        } else if (GameState.getInstance().chatTab == 2) {
            if (GameState.getInstance().raceLog != null) {
                barX = (short) GameState.getInstance().raceLog.size();
            }
            setSelection(4, 2);
        } else if (GameState.getInstance().chatTab == 5) {
            if (GameState.getInstance().teamLog != null) {
                barX = (short) GameState.getInstance().teamLog.size();
            }
            setSelection(4, 2);
        } else if (GameState.getInstance().chatTab == 4) {
            if (GameState.getInstance().guildLog != null) {
                barX = (short) GameState.getInstance().guildLog.size();
            }
            setSelection(4, 2);
        } else if (GameState.getInstance().chatTab == 1) {
            if (GameState.getInstance().worldLog != null) {
                barX = (short) GameState.getInstance().worldLog.size();
            }
            setSelection(4, 2);
        } else if (GameState.getInstance().chatTab == 3) {
            if (GameState.getInstance().areaLog != null) {
                barX = (short) GameState.getInstance().areaLog.size();
            }
            setSelection(4, 2);
        } else if (GameState.getInstance().chatTab == 8) {
            if (GameState.getInstance().combatLog != null) {
                barX = (short) GameState.getInstance().combatLog.size();
            }
            setSelection(4, 2);
        } else if (GameState.getInstance().chatTab == 7) {
            if (GameState.getInstance().systemLog != null) {
                barX = (short) GameState.getInstance().systemLog.size();
            }
            setSelection(4, 2);
        }
        // One-shot flag: the next call after dirty4 is set clears the row selection to -1 and
        // lowers the flag again.
        if (dirty4) {
            selectedRow = -1;
            dirty4 = false;
        }
    }

    /**
     * The mode argument also becomes the upper bound used by selectNext. Example: viewWidth 240
     * gives contentWidth 204 and contentLeft (240-204)/2 = 18, which centers the content.
     */
    public final void layoutPanels(byte displayMode) {
        this.displayMode = displayMode;
        contentWidth = (short) (GameData.viewWidth - 36);
        contentLeft = (short) ((GameData.viewWidth - contentWidth) / 2);
        if (labels2 == null) {
            rowHeight = 16;
        } else {
            rowHeight = GameData.fontHeight;
        }
        gradient = DrawUtil.createFilledArray(GameData.viewWidth, rowHeight, 895490824);
    }

    /**
     * Moves boxState down but never below 0; the result tells whether it moved.
     */
    private boolean selectPrevious() {
        if (boxState > 0) {
            boxState--;
            return true;
        }
        return false;
    }

    /**
     * Moves boxState up but never past displayMode, so refreshSkillDisplay must have set that
     * bound first.
     */
    private boolean selectNext() {
        if (boxState < displayMode) {
            boxState++;
            return true;
        }
        return false;
    }

    /**
     * Selection 100 is used when the selected row is the marked row, otherwise 0.
     */
    private void loadDescription() {
        if (selectedRow == GameState.getInstance().markedRow) {
            setSelection(100, 2);
        } else {
            setSelection(0, 2);
        }
        // itemNames holds pairs, and the text wrapped here is the second entry of the pair at the
        // cursor: cursor 2 reads index 5.
        items2 = TextUtil.wrapText(itemNames[(getCursorIndex() << 1) + 1], TextUtil.getWidthLimit());
        computeListLayout();
    }

    /**
     * boxState follows the tab: tab 0 lists chatLines and any other tab lists entries, and only
     * tab 1 draws the right-aligned second header column.
     */
    private void drawQuestPanel(Graphics graphics) {
        drawTitleBar(graphics, "Nhiệm Vụ");
        boxState = layout.selected;
        int listTop = layout.bottomY + GameData.fontHeight + 4;
        int headerHeight = GameData.fontHeight + 2;
        // Reserves the scroll bar width on the right only while the session shows a scroll bar.
        rightInset = ChatManager.getInstance().progressVisible ? (int) ScrollList.barWidth : 0;
        DrawUtil.drawFrame(10, layout.bottomY + 2, infoPanel.getCell(2, 1).width - 12 - 8 - rightInset, headerHeight,
                new int[]{15195580}, true);
        // Anchors 20, 24 and 17 are the MIDP TOP|LEFT, TOP|RIGHT and TOP|HCENTER values used for
        // this header and the counter line.
        DrawUtil.drawString("Tên Nhiệm Vụ", 12, layout.bottomY + 2, 0, 20);
        if (boxState == 1) {
            DrawUtil.drawString("Vị Trí Nhiệm Vụ", GameData.viewWidth - 12 - rightInset, layout.bottomY + 2, 0, 24);
        }
        drawList(graphics, screenId, boxState == 0 ? GameState.getInstance().activeQuests : questList, (short) 12,
                (short) listTop, selectedRow, cursorY, visibleRows);
        DrawUtil.drawString(new StringBuilder("N.Vụ T.Hoàn: ").append(GameState.getInstance().countA).append(" / ")
                        .append(GameState.getInstance().countB).toString(),
                GameData.viewWidth >> 1, GameData.screenHeight - GameData.fontHeight - 4, 0, 17);
    }

    /**
     * Order matters: bagGrid must exist before layout.setup reads its cell (3,1), and layout.setup
     * must run before the dialog, whose height uses layout.bottomY.
     */
    private void initComponents() {
        bagGrid = new TileGrid((short) 0, (short) 0, GameData.viewWidth, GameData.screenHeight, rows, columns,
                cellHeights, cellWidths);
        layout.setup((short) 8, bagGrid.getCell(3, 1).y, (short) (UiText.insetSmall - 8), (short) 32, buttonLabels,
                actionIndex);
        closeButton = new BagPanel((short) ((GameData.viewWidth >> 1) - 115 + 12),
                (short) (bagGrid.getCell(2, 1).y + 12), false);
        BagPanel.setOrigin((GameData.viewWidth >> 1) + 12, (short) (bagGrid.getCell(2, 1).y + 8));
        GameState.getInstance().dialogA = new ItemGrid(4, bagGrid.getCell(4, 1).y + 6, UiText.insetSmall,
                (short) (GameData.screenHeight - 38 - layout.bottomY - 12), GameState.getInstance().rawFlag, false);
        // Puts the cursor back on the item chosen before (-1 means none).
        if (GameState.getInstance().chatSelected != -1) {
            GameState.getInstance().dialogA.selectIndex(GameState.getInstance().chatSelected);
        }
        // In auto-open mode, marks the session busy, sends the skill-use request, moves focus from
        // the tabs to the dialog, shows a notice and returns early.
        if (autoOpen) {
            ChatManager.getInstance().setBusy(true);
            PacketSender.sendSkillUse((byte) 1, (byte) 0, 0, -1, (byte) 0);
            layout.focused = false;
            GameState.getInstance().dialogA.setActive(true);
            showNotice("Hãy Chọn Tinh Thạch Muốn Khảm");
            return;
        }
        // Otherwise the tabs take focus only when no chat entry is selected.
        layout.focused = GameState.getInstance().chatSelected == -1;
    }

    /**
     * The top frame is a quarter of the screen and shows the scrollable items2 text; the list
     * frame below it fills the height down to 38 px above the bottom.
     */
    private void drawDetailPanel(Graphics graphics, byte listId) {
        ChatManager.getInstance();
        ChatManager.drawTitle(title2);
        int topHeight = GameData.screenHeight >> 2;
        DrawUtil.drawFrame(10, 40, infoPanel.getCell(2, 1).width - 12 - 8, topHeight,
                new int[]{12026667, 14995858, 16642234}, true);
        TextUtil.drawScrollableLines(items2, 22, 42, topHeight - 4, 6896918);
        int listTop = topHeight + 38 + 2;
        int listHeight = GameData.screenHeight - listTop - 38;
        // Recomputed on every paint: screenHeight 320 and fontHeight 14 give topHeight 80, listTop
        // 120, listHeight 162 and 11 visible rows.
        visibleRows = (byte) (listHeight / GameData.fontHeight);
        DrawUtil.drawFrame(10, listTop, infoPanel.getCell(2, 1).width - 12 - 8, listHeight,
                new int[]{12026667, 14995858, 16642234}, true);
        drawList(graphics, listId, GameState.getInstance().itemsListVec, (short) 10, (short) (topHeight + 38 + 2 + 8),
                selectedRow, cursorY, visibleRows);
        drawSideStrip(graphics, GameData.diamonds, alignment);
    }

    private void drawMessage(Graphics graphics) {
        ChatManager.getInstance();
        ChatManager.drawTitle(title2);
        if (items2 != null) {
            // The cursor gets the current items2 lines on every paint; with no text only the title
            // and soft keys are drawn.
            cursor.setLines(items2);
            cursor.paint(graphics);
        }
        drawSideStrip(graphics, GameData.diamonds, alignment);
    }

    /**
     * The key is getItemY boxed as an Integer. An untracked key clears the tracker and detailText
     * and selects 100; a tracked key reads the id and name from nameTable, which must then hold
     * that key, and selects 4.
     */
    public final void openDetail() {
        if (PlayerUnit.active.trackedEntries == null
                || !PlayerUnit.active.trackedEntries.containsKey(new Integer(getItemY()))) {
            if (DialogBox.instance != null) {
                DialogBox.instance = null;
            }
            detailText = "";
            setSelection(100, 2);
            return;
        }
        int entryId = 0;
        if (!hasMore) {
            entryId = ((RecordData) GameState.getInstance().nameTable.get(new Integer(getItemY()))).id;
            detailText = ((RecordData) GameState.getInstance().nameTable.get(new Integer(getItemY()))).name;
        }
        if (DialogBox.instance == null) {
            new DialogBox();
        }
        if (entryId == PlayerUnit.active.currentId) {
            detailText = detailText;
        }
        setSelection(4, 2);
    }

    /**
     * The state test passes only records whose state is 2, and each one adds a marker with its id,
     * position and state; a null trackedEntries map does nothing.
     */
    public static void sendPendingRequests() {
        if (PlayerUnit.active.trackedEntries != null) {
            Enumeration elements = PlayerUnit.active.trackedEntries.elements();
            while (elements.hasMoreElements()) {
                RecordData record;
                if ((record = (RecordData) elements.nextElement()).state != 0 && record.state != 1 && record.state == 2) {
                    PlayerUnit.active.addMarker(record.id, record.posX, record.posY, record.state);
                }
            }
            return;
        }
    }

    /**
     * Both nameTable and labelTable must be non-null; selection 100 is used when neither holds the
     * getItemY key, otherwise 4.
     */
    public final void hasEntry() {
        if ((RecordData) GameState.getInstance().nameTable.get(new Integer(getItemY())) == null
                && (RecordData) GameState.getInstance().labelTable.get(new Integer(getItemY())) == null) {
            setSelection(100, 2);
            return;
        }
        setSelection(4, 2);
    }

    private void drawStatsPanel(Graphics graphics) {
        // Example: screenHeight 320, menuHeight 40 and fontHeight 14 give areaHeight
        // 320-40-28-2-12 = 238 and areaTop 320-3-238-14 = 65.
        short areaHeight = (short) (GameData.screenHeight - GameData.menuHeight - (GameData.fontHeight << 1) - 2 - 12);
        short areaTop = (short) (GameData.screenHeight - 3 - areaHeight - 14);
        graphics.setColor(13866046);
        // Clears the whole screen to one color before the grid and popup are drawn over it.
        graphics.fillRect(0, 0, GameData.viewWidth, GameData.screenHeight);
        drawItemGrid(graphics, GameState.getInstance().nameTable, areaTop, areaHeight, cellSize, selectedRow, cursorY,
                gridVisibleRows);
        paintNumberPopup(graphics, PlayerUnit.gold, -1, alignment + 6, true);
    }

    /**
     * Hides the menu bar, then places the list below the text block and sizes its scroll window.
     */
    private void computeListLayout() {
        GameState.inputHandler.setVisible(false);
        short halfHeight = (short) (GameData.screenHeight / 2);
        // The total of text lines, names and one spacer line is cast to a byte before it is
        // compared with currentClass; this branch reads items2.length, so items2 must be set
        // when the list overflows.
        if ((byte) ((items2 != null ? items2.length : 0) + itemNames.length + 1) > GameData.currentClass) {
            byte fitRows = (byte) ((halfHeight - GameData.fontHeight - GameData.headerHeight) / GameData.fontHeight);
            if (items2.length > fitRows) {
                listX = (short) (halfHeight + GameData.fontHeight);
            } else {
                // Example: halfHeight 160, fontHeight 14 and headerHeight 20 give fitRows
                // (160-14-20)/14 = 9; with 4 text lines listX = 14+20+5*14 = 104 and visibleRows2
                // = (320-104-48)/14 = 12.
                listX = (short) (GameData.fontHeight + GameData.headerHeight + (items2.length + 1) * GameData.fontHeight);
            }
            visibleRows2 = (byte) ((GameData.screenHeight - listX - 40 - 8) / GameData.fontHeight);
            return;
        }
        // When everything fits, the list goes right under the header if there is no text,
        // otherwise at half screen height, and every name is visible.
        if (items2 == null) {
            listX = (short) (GameData.fontHeight + GameData.headerHeight);
        } else {
            listX = (short) (GameData.screenHeight >> 1);
        }
        visibleRows2 = (byte) itemNames.length;
    }

    /**
     * Clears the target and nameTable before restoreState runs. In mode 3 the dialog count is
     * reset and no request is sent; in every other mode the request id is sent with zero values.
     */
    private void closeScreen(byte requestId) {
        GameState.getInstance().currentTarget = null;
        GameState.getInstance().nameTable = null;
        if (mode == 3) {
            GameState.getInstance().dialogA.setItemCount(0);
        }
        restoreState();
        GameState.getInstance().pendingAction = 0;
        if (mode != 3) {
            PacketSender.sendByteBlob(new byte[] {requestId}, (byte) 0, (byte) 0);
        }
    }

    private void drawListPanel(Graphics graphics) {
        // The log header gets the name count, the cursor index and the visible row count; a null
        // itemNames counts as 0.
        ChatManager.getInstance().drawTitledPanel(graphics, title2, 9263661, itemNames == null ? 0 : itemNames.length,
                getCursorIndex(), visibleRows);
        if (footerText != null && !footerText.equals("")) {
            int footerWidth = GameData.titleFont.stringWidth(footerText) + 10;
            byte footerHeight = GameData.fontHeight;
            // Shift binds after subtraction, so this centers the footer: viewWidth 240 and a 90 px
            // footer give x = 75.
            int footerX = GameData.viewWidth - footerWidth >> 1;
            int footerY = GameData.screenHeight - footerHeight - 10;
            DrawUtil.drawAlignedString(footerText, footerX, footerY, footerWidth, footerHeight, (short) 3, 16777215);
        }
        if (itemNames != null && GameState.getInstance().isVisible) {
            DrawUtil.drawFrame(12, listX, TextUtil.getWidthLimit(), GameData.screenHeight - listX - 37,
                    new int[]{12026667, 16442771, 16642234}, true);
            PanelRenderer.getInstance().fillRect(12, listX + selectedRow * GameData.fontHeight, TextUtil.getWidthLimit(),
                    GameData.fontHeight);
            short[] iconIds = null;
            String[] labels = null;
            // Icons and labels come from the last LevelData in listA, and only while an item menu
            // is open.
            if (GameState.getInstance().itemMenu != null && GameState.getInstance().listA != null) {
                iconIds = ((LevelData) GameState.getInstance().listA.elementAt(GameState.getInstance().listA.size() - 1)).costs;
                labels = ((LevelData) GameState.getInstance().listA.elementAt(GameState.getInstance().listA.size() - 1)).labels;
            }
            // When names overflow the window, row plus cursorY indexes the arrays and a scroll bar
            // is drawn; otherwise every name is drawn from row 0.
            if (itemNames.length > visibleRows2) {
                for (byte row = 0; row < visibleRows2; row++) {
                    drawLabel(graphics, row, labels == null ? null : labels[row + cursorY],
                            iconIds == null ? (short) 0 : iconIds[row + cursorY], itemNames[row + cursorY],
                            GameState.getInstance().plainText ? 0 : GameData.statValues[0],
                            (short) (GameData.viewWidth >> 2), (short) (listX + row * GameData.fontHeight),
                            getCursorIndex() == row);
                }
                ChatManager.getInstance().setProgressRange(GameData.viewWidth - 12, listX, GameData.screenHeight - 35,
                        visibleRows2, itemNames.length, getCursorIndex());
            } else {
                for (byte row = 0; row < itemNames.length; row++) {
                    drawLabel(graphics, row, labels == null ? null : labels[row], iconIds == null ? (short) 0 : iconIds[row],
                            itemNames[row + cursorY], GameState.getInstance().plainText ? 0 : GameData.statValues[0],
                            (short) (GameData.viewWidth >> 2), (short) (listX + row * GameData.fontHeight),
                            getCursorIndex() == row);
                }
            }
        }
        if (GameState.getInstance().itemMenu != null) {
            GameState.getInstance().itemMenu.drawAt(graphics, (int) GameData.buttonWidth, (int) GameData.buttonHeight);
        }
        // Speech bubble with a pointer on its left side.
        String[] bubbleText = items2;
        int bubbleX = GameData.iconX;
        int bubbleY = GameData.iconY;
        int bubbleWidth = GameData.iconSize;
        int bubbleHeight = GameData.iconGap;
        int width = bubbleWidth;
        int top = bubbleY;
        int left = bubbleX;
        String[] lines = bubbleText;
        // The outline goes first, then the tip triangle and its two edges; the fill inset by one
        // pixel then covers the tip's base so tip and box join. Example: bubbleY 100 and height 60
        // put the tip at y 115, spanning 110 to 120, 10 px left of the box.
        DrawUtil.drawRoundRect(left, top, width, bubbleHeight, 17, 17, 9263661);
        int tipX = left - 10;
        int tipY;
        int tipTop = (tipY = top + (bubbleHeight >> 2)) - 5;
        int tipBottom = tipY + 5;
        DrawUtil.fillTriangle(tipX, tipY, left + 1, tipTop, left + 1, tipBottom);
        DrawUtil.drawLine(tipX, tipY, left, tipBottom - 1, 9263661);
        DrawUtil.drawLine(tipX, tipY, left, tipTop - 1, 9263661);
        DrawUtil.fillRoundRect(left + 1, top + 1, width - 1, bubbleHeight - 1, 17, 17, 16314576);
        // With no items2 text, a fixed greeting is wrapped to the bubble width minus 12.
        if (lines == null) {
            lines = TextUtil.wrapText("Hôm nay thời tiết thật tốt, mọi người hãy ra ngoài đi dạo!",
                    GameData.iconSize - 12);
        }
        TextUtil.drawScrollableLines(lines, left + 6, top + 3, bubbleHeight - 6, 0);
    }

    private void drawItemList(Graphics graphics) {
        drawTooltip(title2, itemNames.length, getCursorIndex(), visibleRows);
        graphics.setColor(0);
        // The text block spans from below the title to two rows plus 16 px above listX.
        drawStringList(graphics, items2, (short) (GameData.fontHeight + 16),
                (short) (listX - (GameData.fontHeight << 1) - 16));
        PanelRenderer.getInstance().fillRect(12, listX + selectedRow * GameData.fontHeight, TextUtil.getWidthLimit(),
                GameData.fontHeight);
        // In the scrolling branch a name is drawn only inside the image check, while in the branch
        // below names are drawn even without an image.
        if (itemNames.length > visibleRows2) {
            for (byte row = 0; row < visibleRows2; row++) {
                short rowY = (short) (listX + row * GameData.fontHeight);
                if (backgroundImage != null) {
                    GameController.getInstance();
                    GameController.drawCenteredIcon(backgroundImage, (short) 13, rowY, (byte) 20);
                    graphics.drawString(itemNames[row + cursorY], 29, rowY, 20);
                }
            }
            ChatManager.getInstance().setProgressRange(GameData.viewWidth - 12, listX, GameData.screenHeight - 35, visibleRows2,
                    itemNames.length, getCursorIndex());
            return;
        }
        for (byte row = 0; row < itemNames.length; row++) {
            short rowY = (short) (listX + row * GameData.fontHeight);
            if (backgroundImage != null) {
                GameController.getInstance();
                GameController.drawCenteredIcon(backgroundImage, (short) 13, rowY, (byte) 20);
            }
            graphics.drawString(itemNames[row], 29, rowY, 20);
        }
    }

    /**
     * Clears the scroll state, puts the panel one font row plus 2 px below a header at 50, and
     * builds selectable widgets.
     */
    private void setupView() {
        resetScrollState();
        headerTop = 50;
        panelY = headerTop + GameData.fontHeight + 2;
        initWidgets(panelY, true);
        // In auto-open mode the slot table binding is left as it is; otherwise it follows
        // nameTable and the dialog's selected index.
        if (!autoOpen) {
            setCurrentTable(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
        }
        listPanel.setItemCount(((RecordData) GameState.getInstance().chatPrefs.get(new Integer(GameState.getInstance().chatLimit))).gemSlotCount);
        cells[1].setFrame(4);
        cells[2].setFrame(5);
        listPanel.showStatusInfo();
        title2 = filterMode == 1 ? "Chọn vị trí lỗ bạn muốn khảm tinh thạch"
                : "Chọn vị trí lỗ bạn muốn tách tinh thạch";
        setSelection(0, 2);
    }

    /**
     * Sprites are loaded only on the first call and kept afterwards. Example: viewWidth 240,
     * itemSize 30 and cellGap 4 give panelWidth 208, panelHeight 120, gridWidth 170, gridX
     * ((208-170)>>1)+16+15 = 50, gridY panelY+27 and gridHeight 105.
     */
    public final void initWidgets(int panelY, boolean selectable) {
        if (cells == null) {
            cells = new Sprite[3];
            for (int index = 0; index < cells.length; index++) {
                cells[index] = ImageLoader.loadSprite(1,
                        ImageLoader.buildKey("inlayui", new StringBuilder(String.valueOf(index)).append("inlayui").toString()),
                        "inlayui", "inlayui", "ingame");
            }
        }
        cells[1].setFrame(4);
        panelX = 16;
        this.panelY = panelY;
        panelWidth = GameData.viewWidth - 24 - 8;
        panelHeight = itemSize << 2;
        gridX = (panelWidth - (itemSize + cellGap) * 5 >> 1) + panelX + (itemSize >> 1);
        gridY = this.panelY + (itemSize << 1) / 5 + (itemSize >> 1);
        gridWidth = (itemSize + cellGap) * 5;
        gridHeight = (itemSize + cellGap + 1) * 3;
        // The grid is built with 15 cells, five columns by three rows, matching gridWidth and
        // gridHeight.
        listPanel = new ItemGrid(gridX, gridY, gridWidth, gridHeight, 15, selectable);
        // The slot label is drawn one panel height below panelY.
        labelOffset = panelHeight;
        GameState.getInstance().slotsDirty = false;
    }

    public final void drawSelectionBox(Graphics graphics) {
        // The frame moves up one font row per grid page, so it scrolls together with the grid.
        DrawUtil.drawFrame(panelX, panelY - ItemGrid.pageIndex * GameData.fontHeight, panelWidth, panelHeight - 4,
                new int[]{12026667, 14995858, 16642234}, true);
        listPanel.paint(graphics);
        int tableKey = GameState.getInstance().chatLimit;
        // The table entry at chatLimit must exist, because its slot label is read on every paint.
        String slotLabel = ((RecordData) GameState.getInstance().chatPrefs.get(tableKey)).slotLabel;
        if (screenId == 11) {
            DrawUtil.drawString(slotLabel, GameData.viewWidth >> 1, panelY + labelOffset, 9263661, 17);
        }
        if (GameState.getInstance().statusBusy) {
            DrawUtil.drawString(slotLabel, (GameData.viewWidth >> 1) - 65,
                    panelY + labelOffset - 5 - ItemGrid.pageIndex * GameData.fontHeight - 1, 1110603, 20);
        }
    }

    // Tells whether the slot state fits the current filter mode.
    private static boolean canUseIndex(int slot) {
        // The key is boxed as an Integer. Mode 1 accepts state 1 and mode 2 accepts states 2, 3 or
        // 4; any other mode or a missing entry gives false, and slot must be within slotStates.
        int tableKey = GameState.getInstance().chatLimit;
        if (GameState.getInstance().chatPrefs.containsKey(tableKey)) {
            byte[] slotStates = ((RecordData) GameState.getInstance().chatPrefs.get(tableKey)).slotFlags;
            if (filterMode == 1) {
                if (slotStates[slot] == 1) {
                    return true;
                }
                return false;
            }
            if (filterMode == 2) {
                if (slotStates[slot] != 2 && slotStates[slot] != 3 && slotStates[slot] != 4) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the table and key read by drawSelectionBox and isInvalidIndex; the table is stored as
     * given, with no check.
     */
    public static void setCurrentTable(Hashtable table, int tableKey) {
        GameState.getInstance().chatPrefs = table;
        GameState.getInstance().chatLimit = tableKey;
    }

    /**
     * Draws a single-row item grid under the title, then a frame inset 14 px into detailGrid cell
     * (2,1), 28 px narrower than that cell, with detailText centered at its top; every paint ends
     * with setSelection(0, 2).
     */
    private void drawHeader(Graphics graphics, String headerTitle) {
        ChatManager.getInstance();
        ChatManager.drawTitle(headerTitle);
        drawItemGrid(graphics, GameState.getInstance().nameTable, (short) (GameData.fontHeight + 3), GameData.menuHeight,
                cellSize, selectedRow, cursorY, (byte) 1);
        DrawUtil.drawFrame(detailGrid.getCell(2, 1).x + 12 + 2, detailGrid.getCell(2, 1).y + GameData.fontHeight,
                detailGrid.getCell(2, 1).width - 24 - 4, infoBoxHeight,
                new int[]{16049801, 15768897, 14995858}, true);
        DrawUtil.drawString(detailText, GameData.viewWidth / 2, detailGrid.getCell(2, 1).y + GameData.fontHeight + 2,
                9263661, 17);
        setSelection(0, 2);
    }

    /*
     * Draws and drives a list screen whose rows all come from the shared GameState singleton: relation
     * lists of ItemGroup rows, record and mail lists, item lists whose extra popup depends on
     * GameState.lockMode, and a detail box built from partyMenu. Loader methods such as setItems2,
     * reloadItems, filterByKind, selectItem and selectRecord set itemCount and visibleRows, call
     * adjustScroll, and finish with setSelection. The draw methods then read cursorY as the offset
     * added to each visible row's index, and selectedRow as the highlighted row inside that window.
     * handleStateChange watches layout.selected and, when the tab changes, sends a request and
     * switches screenId. createLayout is the only shown code that assigns infoPanel, so it must run
     * before drawTitleBar or drawRelations.
     */
   /**
    * Set by drawTextRow and drawMultiLine to record whether the last popup went above the selected
    * row; drawTextRow keeps the old value on middle rows.
    */
   private boolean popupAbove;
   private short boxPadX;
   private short bodyY;
   private byte categoryId;
   /**
    * Index into vecA saved by selectRank and read back by reloadItems to find the same category
    * row in mapB.
    */
   private byte lastCategory;
   public byte rankType;
    /**
     * Either 0 or ScrollBar.width. Each row painter recomputes it so that right-hand columns move
     * left while the bar is shown.
     */
   public int scrollBarWidth;

   /**
    * Paints the relation tabs: a title bar, a header with three columns, a highlight bar, then one
    * ItemGroup row per line. lastState is overwritten here on every draw, so handleStateChange
    * only sees a tab change if it runs before the next draw.
    */
   private void drawRelations(Graphics graphics) {
      this.drawTitleBar(graphics, "Danh Sách Quan Hệ");
      this.lastState = this.layout.selected;
      int listTop = this.layout.bottomY + GameData.fontHeight + 4;
      // Pages hold 20 entries, so auctionSlotA is a 1-based page number; page 3 starts at entry (3
      // - 1) * 20 = 40.
      short first = (short)((GameState.getInstance().auctionSlotA - 1) * 20);
      // No page draws more than 20 rows, even when more rows would fit on screen.
      byte maxRows = (byte)(this.visibleRows > 20 ? 20 : this.visibleRows);
      int row = 0;
      int headerHeight = GameData.fontHeight + 2;
      // The right-hand column moves left by the bar width only while the chat scroll bar is
      // showing, so it never overlaps the bar.
      this.scrollBarWidth = ChatManager.getInstance().progressVisible ? ScrollList.barWidth : 0;
      DrawUtil.drawFrame(10, this.layout.bottomY + 2, this.infoPanel.getCell(2, 1).width - 12 - 8 - this.scrollBarWidth, headerHeight, new int[]{15195580}, true);
      DrawUtil.drawString("Tên Nhân Vật", 12, this.layout.bottomY + 2, 0, 20);
      DrawUtil.drawString("Cấp Độ", GameData.viewWidth >> 1, this.layout.bottomY + 2, 0, 17);
      DrawUtil.drawString("Phái", GameData.viewWidth - 12 - this.scrollBarWidth, this.layout.bottomY + 2, 0, 24);
      if (this.dirty3 && GameState.getInstance().eventsA != null && !GameState.getInstance().eventsA.isEmpty() && GameState.getInstance().xCoords != null) {
         // The highlight is drawn before the rows so the row text lands on top of it.
         PanelRenderer.getInstance().fillRect(10, listTop + this.selectedRow * GameData.fontHeight, TextUtil.getWidthLimit() + 6 - this.scrollBarWidth, GameData.fontHeight);
      }

      short index;
      // The first tab draws itemCount rows straight from the page start, with no scroll offset.
      if (this.screenId == -31 && this.dirty3 && this.itemCount != 0) {
         for(index = first; index < first + this.itemCount; ++index) {
            this.drawEntry((ItemGroup)GameState.getInstance().eventsA.elementAt(index), (short)(listTop + row * GameData.fontHeight), index, this.selectedRow);
            ++row;
         }
      }

      // The other two tabs go on only while the list is loaded and not empty; any other screen
      // stops here.
      if (this.screenId != -32 && this.screenId != -33 || !this.dirty3 || GameState.getInstance().eventsA == null || GameState.getInstance().eventsA.isEmpty()) {
         return;
      }

      // When the page holds more rows than fit, only maxRows rows are drawn, each taken from index
      // + cursorY so the window scrolls through the page.
      if (this.itemCount > maxRows) {
         for(index = first; index < first + maxRows; ++index) {
            this.drawEntry((ItemGroup)GameState.getInstance().eventsA.elementAt(index + this.cursorY), (short)(listTop + row * GameData.fontHeight), index, this.selectedRow);
            ++row;
         }
      } else {
         for(index = first; index < first + this.itemCount; ++index) {
            this.drawEntry((ItemGroup)GameState.getInstance().eventsA.elementAt(index), (short)(listTop + row * GameData.fontHeight), index, this.selectedRow);
            ++row;
         }
      }

   }

   /**
    * Builds the player detail view: a label box filled from partyMenu, then a scrolling Cursor
    * under it that shows the relation text. The grid is rebuilt on every call.
    */
   private void buildDetailBox() {
      this.createLayout();
      // With no guildFlags, only the selection is set and no box or cursor is built.
      if (GameState.getInstance().guildFlags > 0) {
         // The camp entry picks one of two fixed labels: the first for camp 1, the second for any
         // other value.
         String[] values = new String[]{GameState.getInstance().partyMenu.name, "" + GameState.getInstance().partyMenu.level, BattleUnit.getTypeName(GameState.getInstance().partyMenu.playerClass), GameState.getInstance().partyMenu.camp == 1 ? "Long Tộc" : "Ma Tộc", GameState.getInstance().partyMenu.guildName};
         this.boxPadX = 16;
         this.bodyY = 46;
         this.boxX = (short)((GameData.viewWidth >> 1) - GameData.edgeMargin - this.boxPadX - 4);
         // The box is never shorter than 113: a panel height of 90 gives 113, while 120 gives 128.
         this.boxHeight = (short)(105 > PanelRenderer.getInstance().panelHeight ? 113 : PanelRenderer.getInstance().panelHeight + 8);
         PanelRenderer.getInstance().setLabels(UiText.infoLabels, values, this.boxPadX + this.boxX + 2, this.bodyY + 2);
         // The cursor fills the space left between the 38-pixel top bar, the 31-pixel bottom bar,
         // a 12-pixel margin, the box and a 4-pixel gap; with viewHeight 320 and boxHeight 113 it
         // is 320 - 38 - 31 - 12 - 113 - 4 = 122.
         this.detailHeight = GameData.viewHeight - 38 - 31 - 12 - this.boxHeight - 4;
         int textTop = this.bodyY + this.boxHeight + 4;
         // This must come before the Cursor is built, because the Cursor takes this.title as its
         // text.
         this.buildDetailText();
         this.cursor = new ScrollList(this.title, this.infoPanel.getCell(2, 1).left + 12 + 4, textTop, this.infoPanel.getCell(2, 1).width - 24, this.detailHeight, 8142636);
      }

      this.setSelection(4, 2);
   }

   /**
    * Joins four label and name pairs from partyMenu, one per line, each ending in a newline, and
    * stores the result in title; it always returns true.
    */
   private boolean buildDetailText() {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(UiText.loveLabels[0]);
      buffer.append(GameState.getInstance().partyMenu.charLevel);
      buffer.append("\n");
      buffer.append(UiText.loveLabels[1]);
      buffer.append(GameState.getInstance().partyMenu.charExp);
      buffer.append("\n");
      buffer.append(UiText.loveLabels[2]);
      buffer.append(GameState.getInstance().partyMenu.charGold);
      buffer.append("\n");
      buffer.append(UiText.loveLabels[3]);
      buffer.append(GameState.getInstance().partyMenu.lastMapName);
      buffer.append("\n");
      this.title = buffer.toString();
      return true;
   }

   /**
    * Shared frame for the relation tabs: backdrop, caption, the tab strip, then a box from the
    * bottom of the tabs down to 31 pixels above the screen bottom, with row markers at its right
    * edge.
    */
   private void drawTitleBar(Graphics graphics, String text) {
      PanelRenderer.getInstance();
      PanelRenderer.drawBackdrop();
      PanelRenderer.getInstance().drawCaptionBar(text, 9263661, UiText.centerOffsetX, 0, UiText.insetLarge);
      this.layout.paint(graphics);
      PanelRenderer.getInstance().drawBox(this.infoPanel.getCell(2, 1).left, this.layout.bottomY, this.infoPanel.getCell(2, 1).width, GameData.viewHeight - this.layout.bottomY - 31, new int[]{8142636, 14995858, 16314576});
      // The bar sits inside the right edge of grid cell (2, 1), 2 pixels in from the border.
      int barX = this.infoPanel.getCell(2, 1).left + this.infoPanel.getCell(2, 1).width - ScrollList.barWidth - 2;
      int top = this.layout.bottomY;
      int height = GameData.viewHeight - this.layout.bottomY - 31;
      // Row markers follow visibleRows, itemCount and the current cursor index, so those must be
      // up to date before drawing.
      ChatManager.getInstance().setProgressRange(barX, top, top + height, this.visibleRows, this.itemCount, this.getCursorIndex());
   }

   /**
    * Same frame as drawTitleBar but without tabs: the box always spans the full width from y = 38
    * down to 31 pixels above the bottom.
    */
   private void drawTabTitle(String text) {
      PanelRenderer.getInstance();
      PanelRenderer.drawBackdrop();
      short width = GameData.viewWidth;
      int height = GameData.viewHeight - 38 - 31;
      PanelRenderer.getInstance().drawCaptionBar(text, 9263661, UiText.centerOffsetX, 0, UiText.insetLarge);
      PanelRenderer.getInstance().drawBox(0, 38, width, height, new int[]{8142636, 14995858, 16314576});
      // Works out to viewWidth - 6 - barWidth / 2; for a width of 240 and a bar width of 8 that is
      // 230.
      int barX = 6 + (GameData.viewWidth - 12) - (ScrollList.barWidth >> 1);
      int barHeight = GameData.viewHeight - 38 - 31;
      ChatManager.getInstance().setProgressRange(barX, 38, barHeight + 38, this.visibleRows, this.itemCount, this.getCursorIndex());
   }

   private void createLayout() {
      // Four columns weighted 10, 12, 66 and 12, which add up to 100, and one row weighted 100,
      // covering the whole view.
      this.infoPanel = new TileGrid((short)0, (short)0, GameData.viewWidth, GameData.viewHeight, (short)4, (short)1, new short[]{10, 12, 66, 12}, new short[]{100});
   }

   /**
    * Acts only when the tab index differs from lastState. Tabs 0, 1 and 2 send text command
    * subtypes 1, 2 and 3, and switch to screens -31, -32 and -33.
    */
   private void handleStateChange() {
      byte selected = this.layout.selected;
      if (this.lastState != selected) {
         this.lastState = selected;
         switch(this.lastState) {
            case 0:
               ChatManager.getInstance().setBusy(true);
               PacketSender.sendStringEvent((byte)1, (byte)1, "");
               this.handleCommand((byte)-31, "Bạn Bè");
               return;
            case 1:
               ChatManager.getInstance().setBusy(true);
               PacketSender.sendStringEvent((byte)1, (byte)2, "");
               this.handleCommand((byte)-32, "Bất Hữu");
               return;
            case 2:
               ChatManager.getInstance().setBusy(true);
               PacketSender.sendStringEvent((byte)1, (byte)3, "");
               this.handleCommand((byte)-33, "Kẻ Thù");
            default:
         }
      }
   }

   /**
    * Draws one relation row: a name clipped to half the screen, the level centred, and the class
    * name right-aligned. Offline players get a fixed non-black color and dashes in place of level
    * and class.
    */
   private void drawEntry(ItemGroup entry, short y, short row, short selected) {
      int nameWidth = (GameData.viewWidth >> 1) - 12;
      this.scrollBarWidth = ChatManager.getInstance().progressVisible ? ScrollList.barWidth : 0;
      // The row is highlighted when its index equals the selected index passed in.
      TextUtil.drawTextRow(entry.name, 12, y, nameWidth, entry.online ? 0 : 12697792, 1, selected == row);
      if (this.screenId == -48) {
         DrawUtil.drawString(entry.online ? "" + entry.level : "-- ", GameData.viewWidth >> 1, y, entry.online ? 0 : 12697792, 17);
         String typeName = "";
         if (entry.online) {
            typeName = BattleUnit.getTypeName(entry.profession);
         }

         DrawUtil.drawString(entry.online ? typeName : "--", GameData.viewWidth - 12 - this.scrollBarWidth, y, entry.online ? 0 : 12697792, 24);
      } else {
         DrawUtil.drawString(entry.online ? "" + entry.level : "-- ", GameData.viewWidth >> 1, y, entry.online ? 0 : 12697792, 17);
         String typeName = "";
         if (entry.online) {
            typeName = BattleUnit.getTypeName(entry.profession);
         }

         DrawUtil.drawString(entry.online ? typeName : "--", GameData.viewWidth - 12 - this.scrollBarWidth, y, entry.online ? 0 : 12697792, 24);
      }

   }

   /**
    * Draws a record list: column headers one line above the first row, a highlight bar, then up to
    * visibleRows records starting at cursorY, and finally the number popup.
    */
   private void drawInfoList(Vector records, Graphics graphics) {
      // A null list is reported to the header as zero items.
      this.drawTooltip(this.title2, records != null ? records.size() : 0, this.getCursorIndex(), this.visibleRows);
      this.layout.paint(graphics);
      if (records != null && !records.isEmpty()) {
         short offset = this.cursorY;
         short rowTop = (short)(70 + GameData.fontHeight);
         short highlightTop = (short)(70 + GameData.fontHeight);
         short selected = this.selectedRow;
         graphics.setColor(0);
         // Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER in the MIDP Graphics API.
         graphics.drawString("Loại:", 16, rowTop - GameData.fontHeight, 20);
         graphics.drawString("Tiêu Đề:", GameData.viewWidth / 2, rowTop - GameData.fontHeight, 17);
         graphics.drawString("Người Gửi:", GameData.viewWidth - 12 - 3 * GameData.fontHeight, rowTop - GameData.fontHeight, 20);
         PanelRenderer.getInstance().fillRect(12, highlightTop + selected * GameData.fontHeight, TextUtil.getWidthLimit(), GameData.fontHeight);
         // With fewer records than rows, all of them are drawn from the start; 3 records and 8
         // visible rows give count 3 and offset 0, which keeps row + offset in range.
         int count = this.visibleRows;
         if (count > records.size()) {
            count = records.size();
            offset = 0;
         }

         for(short row = 0; row < count; ++row) {
            RecordData record = (RecordData)records.elementAt(row + offset);
            // The sender column is right-aligned by hand: its x is the right margin minus the
            // measured text width plus 12.
            short senderWidth = (short)(GameData.titleFont.stringWidth(record.sender) + 12);
            graphics.setColor(record.nameColor);
            graphics.drawString(shortcutNames[record.attachmentFlag], 16, (short)(rowTop + row * GameData.fontHeight), 20);
            graphics.drawString(record.description, GameData.viewWidth / 2, (short)(rowTop + row * GameData.fontHeight), 17);
            graphics.drawString(record.sender, GameData.viewWidth - 12 - senderWidth, (short)(rowTop + row * GameData.fontHeight), 20);
         }

         this.paintNumberPopup(graphics, PlayerUnit.gold, -1, this.bottomY + 4, true);
      }

   }

   /**
    * Draws the item list, then an extra per-mode panel chosen by GameState.lockMode; every mode
    * except 2, 7 and 9 ends with the number popup.
    */
   private void drawItemList(Vector records, Graphics graphics) {
      this.drawTooltip(this.title2, records != null ? records.size() : 0, this.getCursorIndex(), this.visibleRows);
      this.drawList(graphics, this.screenId, records, (short)12, (short)(GameData.fontHeight + 16), this.selectedRow, this.cursorY, this.visibleRows);
      switch(GameState.getInstance().lockMode) {
         case 1:
            // The quantity popup appears only for a nonzero quantity.
            if (records != null && ((Skill)records.elementAt(this.getCursorIndex())).quantity != 0) {
               this.drawTextRow(graphics, "" + ((Skill)records.elementAt(this.getCursorIndex())).quantity, "", true);
            }

            this.paintNumberPopup(graphics, PlayerUnit.gold, -1, this.bottomY + 6, true);
            return;
         case 2: {
            StringBuffer buffer = new StringBuffer();
            // A currentValue of -1 shows as " - ", so the text reads " -  / max" when there is no
            // current value.
            if (PlayerUnit.active.currentValue == -1) {
               buffer.append(" - ");
            } else {
               buffer.append(PlayerUnit.active.currentValue);
            }

            buffer.append(" / ");
            buffer.append(PlayerUnit.active.maxValue);
            // The text's right edge sits past the centred title by the width of the sample
            // "200/200" plus 5 pixels, which leaves room for a count of that size.
            short textX = (short)(GameData.viewWidth / 2 + GameData.titleFont.stringWidth(PlayerUnit.active.title) / 2 + GameData.titleFont.stringWidth("200/200") + 5);
            TextUtil.drawOutlinedString(graphics, buffer.toString(), textX, 2, GameData.colorPalette[1], GameData.colorPalette[0], 24);
            this.setSelection(GameState.getInstance().auctionSlotA, GameState.getInstance().auctionSlotB);
            return;
         }
         case 3:
            // The two recipe frames are drawn only in actionState 3.
            if (this.actionState == 3) {
               ChatManager.getInstance();
               ChatManager.drawTitle(this.caption);
               int areaHeight = GameData.viewHeight - 38 - 31 - 12;
               int frameWidth = GameData.viewWidth - 24 - 12;
               // Shift binds after subtraction, so this is (areaHeight - 8) / 2; with viewHeight
               // 320, areaHeight is 239 and each frame is 115 pixels tall.
               int frameHeight = areaHeight - 8 >> 1;
               DrawUtil.drawFrame(18, 46, frameWidth, frameHeight, new int[]{14995858, 16642234}, true);
               TextUtil.drawStringList(this.items2, 46 + GameData.fontHeight, frameHeight - (GameData.fontHeight >> 1) + 2 - GameData.fontHeight);
               // The second frame starts 4 pixels below the first, at 46 + frameHeight + 4.
               DrawUtil.drawFrame(18, frameHeight + 46 + 4, frameWidth, frameHeight, new int[]{14995858, 16642234}, true);
               DrawUtil.drawString("Nguyên Liệu", GameData.viewWidth >> 1, frameHeight + 46 + 4, 9263661, 17);
               short productTop = (short)(GameData.fontHeight + 3 + GameData.iconHeight + 3 + GameData.fontHeight + 2 + 3 + 13);
               this.drawProductList(graphics, (DataRecord)records.elementAt(this.getCursorIndex()), productTop, (short)(this.bottomY - 3 - 13 - productTop));
            }

            this.paintNumberPopup(graphics, PlayerUnit.gold, -1, this.bottomY + 6, true);
            return;
         case 4:
            if (records != null) {
               int parentId = ((RecordData)records.elementAt(this.getCursorIndex())).parentId;
               byte level = ((RecordData)records.elementAt(this.getCursorIndex())).level;
               this.drawTextRow(graphics, String.valueOf(parentId), String.valueOf(level), true);
            }

            this.paintNumberPopup(graphics, PlayerUnit.gold, -1, this.bottomY + 6, true);
            return;
         case 5:
         case 6:
            // The description popup needs both a loaded list and a non-empty detailText, which
            // selectItem and selectRecord fill in.
            if (GameState.getInstance().eventsA != null && !this.detailText.equals("")) {
               this.drawTextRow(graphics, this.detailText, "", false);
            }

            this.paintNumberPopup(graphics, PlayerUnit.gold, -1, this.bottomY + 6, true);
            return;
         case 7:
            this.setSelection(GameState.getInstance().auctionSlotA, GameState.getInstance().auctionSlotB);
            return;
         case 8:
            if (records != null) {
               this.drawTextRow(graphics, ((RecordData)records.elementAt(this.getCursorIndex())).itemName, "", false);
            }

            this.paintNumberPopup(graphics, PlayerUnit.gold, -1, this.bottomY + 6, true);
            return;
         // Elements in this mode are String arrays: index 0 is a label and index 1 the text that
         // is wrapped beside it.
         case 9:
            if (records != null) {
               this.drawMultiLine(graphics, (String[])records.elementAt(this.getCursorIndex()));
            }
         default:
      }
   }

   /**
    * Loads a list of records: clears the selection, sets the count, and fits as many rows as the
    * space between the bars allows.
    */
   private void setItems2(Vector records) {
      this.resetSelection();
      if (records != null && !records.isEmpty()) {
         this.itemCount = (short)records.size();
         // Rows fill the height left after the bars, the margin and one header line; with
         // viewHeight 320 and a font height of 16 that is (320 - 81 - 16 + 4) / 16 = 14.
         this.visibleRows = (byte)((GameData.viewHeight - 38 - 31 - 12 - GameData.fontHeight + 4) / GameData.fontHeight);
         this.adjustScroll(this.itemCount, this.getCursorIndex(), this.visibleRows);
         this.setSelection(4, 2);
      } else {
         this.itemCount = 0;
         this.setSelection(4, 2);
      }
   }

   /**
    * Variant of drawEntry that adds a status text on the right and colors each row by rank:
    * ranks 3 and 2 get their own color when online, and every offline row gets the first
    * gray color.
    */
   private void drawEntryWithStatus(ItemGroup entry, short x, short y, short row, short selected) {
      this.scrollBarWidth = ChatManager.getInstance().progressVisible ? ScrollList.barWidth : 0;
      int statusX = 6 + (GameData.viewWidth - 12) - 6 - this.scrollBarWidth;
      int nameWidth = (GameData.viewWidth >> 1) - 12 - GameData.edgeMargin;
      String status = getInstance().describe(entry);
      int color;
      if (entry.rank == 3) {
         color = entry.online ? 15550986 : GameData.statValues[0];
      } else if (entry.rank == 2) {
         color = entry.online ? 15571968 : GameData.statValues[0];
      } else {
         color = entry.online ? 0 : GameData.statValues[0];
      }

      TextUtil.drawTextRow(entry.name, x, y, nameWidth, color, 1, selected == row);
      DrawUtil.drawString(entry.online ? "" + entry.level : "-- ", GameData.viewWidth >> 1, y, color, 17);
      DrawUtil.drawString(status, statusX, y, color, 24);
   }

   /**
    * Parses index as a position in vecA to get the ranking title and category id, then uses the
    * same position in that category's mapB list to get the rank group and id, and sends the
    * request. A non-numeric index throws NumberFormatException.
    */
   private void selectRank(String index) {
      this.resetSelection();
      this.title2 = "Bảng Xếp Hạng " + ((String[])GameState.getInstance().vecA.elementAt(Integer.parseInt(index)))[1];
      byte category = Byte.parseByte(((String[])GameState.getInstance().vecA.elementAt(Integer.parseInt(index)))[0]);
      this.categoryId = category;
      this.lastCategory = Byte.parseByte(index);
      Vector ranks = (Vector)GameState.getInstance().mapB.get(Integer.valueOf(category));
      // Column 2 of the category row is the group and column 0 is the rank id sent to the server.
      byte rankGroup = Byte.parseByte(((String[])ranks.elementAt(Integer.parseInt(index)))[2]);
      byte rankId = Byte.parseByte(((String[])ranks.elementAt(Integer.parseInt(index)))[0]);
      this.rankType = rankId;
      ChatManager.getInstance().setBusy(true);
      PacketSender.sendCommandOption((byte)1, rankGroup, rankId, (byte)0, (byte)0);
   }

   /**
    * Called once ranking data has arrived: the count comes from vecD, and column 3 of the saved
    * category row decides between selection mode 4 (flag 1) and 100.
    */
   public final void reloadItems() {
      if (GameState.getInstance().rankHeaders != null && GameState.getInstance().vecD != null) {
         this.itemCount = (short)GameState.getInstance().vecD.size();
         this.visibleRows = (byte)((GameData.viewHeight - 38 - 31 - 12 - GameData.fontHeight + 4) / GameData.fontHeight);
         // This relies on selectRank having stored categoryId and lastCategory for the same mapB
         // entry.
         if (Byte.parseByte(((String[])((Vector)GameState.getInstance().mapB.get(new Integer(this.categoryId))).elementAt(this.lastCategory))[3]) == 1) {
            this.setSelection(4, 2);
         } else {
            this.setSelection(100, 2);
         }

      } else {
         this.itemCount = 0;
         this.setSelection(100, 2);
      }
   }

   /**
    * Draws a ranking row in four columns: position, name, guild and rank. Each x is the sum of the
    * earlier column widths, and the last argument picks alignment 0, 1 or 2.
    */
   private void drawEntryColumns(ItemGroup entry, short x, short y, short row, short selected) {
      this.scrollBarWidth = ChatManager.getInstance().progressVisible ? ScrollList.barWidth : 0;
      int color = entry.online ? 0 : GameData.statValues[0];
      byte position = entry.position;
      String name = entry.name;
      String guild = entry.guild;
      int rank = entry.score;
      TextUtil.drawTextRow(String.valueOf(position), x - 2, y, this.rankColumn1Width - 1, color, 0, selected == row);
      TextUtil.drawTextRow(name, x + this.rankColumn1Width - 1, y, this.rankColumn2Width - 4, color, 1, selected == row);
      TextUtil.drawTextRow(guild, x + this.rankColumn1Width + this.rankColumn2Width - 2, y, this.rankColumn3Width - 2, color, 1, selected == row);
      TextUtil.drawTextRow(String.valueOf(rank), x + this.rankColumn1Width + this.rankColumn2Width + this.rankColumn3Width - 2 + this.rankColumn4Width, y, this.rankColumn4Width - 1, color, 2, selected == row);
   }

   /**
    * Clears every shared ranking table; afterwards reloadItems takes its empty branch until new
    * data is stored.
    */
   public static void releaseData() {
      GameState.getInstance().stringsA = null;
      GameState.getInstance().rankHeaders = null;
      GameState.getInstance().vecA = null;
      GameState.getInstance().menuBranches = null;
      GameState.getInstance().menuLeaves = null;
      GameState.getInstance().vecD = null;
      GameState.getInstance().mapA = null;
      GameState.getInstance().mapB = null;
   }

   /**
    * Drops the filtered entries and the shared image cache and puts the list back to empty before
    * the next load.
    */
   private void resetState() {
      this.entries = null;
      this.itemCount = 0;
      GameState.getInstance().imageCache = null;
      this.setSelection(100, 2);
      this.resetSelection();
   }

   /**
    * Appends every skill whose kind equals flagA to entries; entries is created only on the first
    * match and is cleared only by resetState.
    */
   public final void filterByKind() {
      if (GameState.getInstance().eventsA != null) {
         if (GameState.getInstance().xCoords == null) {
            // The highlight image is built once and reused by later calls.
            GameState.getInstance().xCoords = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short)GameData.fontHeight, 1144385017);
         }

         for(byte index = 0; index < GameState.getInstance().eventsA.size(); ++index) {
            Skill skill = (Skill)GameState.getInstance().eventsA.elementAt(index);
            if (this.flagA == skill.kind) {
               if (this.entries == null) {
                  this.entries = new Vector(1, 1);
               }

               GameController.getInstance();
               GameController.cacheImage(skill.iconId, "prop");
               this.entries.addElement(skill);
            }
         }

         // When nothing matches, entries stays null and itemCount keeps its previous value.
         if (this.entries != null) {
            this.itemCount = (short)this.entries.size();
            this.setSelection(4, 2);
         }
      }
   }

   /**
    * Refreshes the item list around the given index, then takes the description of the item now
    * under the cursor for the mode 5 and 6 popup.
    */
   public final void selectItem(short index) {
      if (GameState.getInstance().eventsA != null && !GameState.getInstance().eventsA.isEmpty()) {
         this.itemCount = (short)GameState.getInstance().eventsA.size();
         this.adjustScroll(this.itemCount, index, this.visibleRows);
         this.detailText = ((ItemInfo)GameState.getInstance().eventsA.elementAt(this.getCursorIndex())).description;
         InputForm.getInstance();
      } else {
         this.detailText = "";
         this.itemCount = 0;
      }

      this.setSelection(4, 2);
   }

   /**
    * Builds the four-line mail text (date, title, sender, body) from the entry at index and opens
    * it in a new InfoScreen tied to this screenId.
    */
   public final void showMailDetail(short index) {
      if (GameState.getInstance().eventsA != null && !GameState.getInstance().eventsA.isEmpty()) {
         ItemInfo mail = (ItemInfo)GameState.getInstance().eventsA.elementAt(index);
         this.caption = mail.title;
         StringBuffer buffer;
         (buffer = new StringBuffer()).append("Ngày: " + mail.date);
         buffer.append("\n");
         buffer.append("Tiêu Đề: " + this.caption);
         buffer.append("\n");
         buffer.append("Từ: " + mail.description);
         buffer.append("\n");
         buffer.append("Nội Dung: " + mail.iconName);
         new InfoScreen("Thư", 0, this.screenId);
         InfoScreen.getInstance().setText(buffer.toString());
      } else {
         this.setSelection(100, 2);
      }

   }

   // keeps the highlighted row inside the list after its size changed
   public final void adjustScroll(int count, short index, short rows) {
      // After a removal, an index past the end moves the window up one row if it is scrolled, and
      // otherwise moves the highlight up; with 5 items and index 5, one of these steps back by
      // one.
      if (index > count - 1) {
         if (this.cursorY > 0) {
            --this.cursorY;
         } else if (this.selectedRow > 0) {
            --this.selectedRow;
         }
      }

      // When the window runs past the end, it moves up one and the highlight moves down one, so
      // their sum stays the same; 10 items, 8 rows and cursorY 3 give 3 + 8 > 10, so cursorY
      // becomes 2.
      if (count > rows && this.cursorY + rows > count) {
         --this.cursorY;
         ++this.selectedRow;
      }

   }

   /**
    * Same as selectItem for RecordData lists: it clamps the cursor, copies the sender name into
    * detailText, and uses mode 100 when the list is empty.
    */
   public final void selectRecord() {
      if (GameState.getInstance().eventsA != null && !GameState.getInstance().eventsA.isEmpty()) {
         this.itemCount = (short)GameState.getInstance().eventsA.size();
         if (GameState.getInstance().xCoords == null) {
            GameState.getInstance().xCoords = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), GameData.fontHeight, 1144385017);
         }

         this.adjustScroll(this.itemCount, this.getCursorIndex(), this.visibleRows);
         RecordData record;
         if ((record = (RecordData)GameState.getInstance().eventsA.elementAt(this.getCursorIndex())) != null) {
            this.detailText = record.description;
         }

         this.setSelection(4, 2);
      } else {
         this.detailText = "";
         this.itemCount = 0;
         this.setSelection(100, 2);
      }

   }

   /**
    * Places the price popup next to the selected row. At the first row it goes below and at the
    * last visible row above; rows in between keep the previous side.
    */
   private void drawTextRow(Graphics graphics, String text, String extra, boolean numeric) {
      short rowY = (short)(GameData.fontHeight + 16 + this.selectedRow * GameData.fontHeight);
      if (this.selectedRow == 0) {
         this.popupAbove = false;
      } else if (this.selectedRow == this.visibleRows - 1) {
         this.popupAbove = true;
      }

      this.paintPriceRow(graphics, text, extra, rowY, numeric, this.popupAbove);
   }

   /**
    * Wraps the text into the width left after the label and draws it in a right-aligned box whose
    * width comes from the first wrapped line.
    */
   private void drawMultiLine(Graphics graphics, String[] texts) {
      String[] lines = TextUtil.wrapText(texts[1], TextUtil.getWidthLimit() - GameData.titleFont.stringWidth(texts[0]));
      short width = (short)(GameData.titleFont.stringWidth(lines[0]) + 12);
      short left = (short)(GameData.viewWidth - 12 - width);
      short height = (short)(GameData.fontHeight * lines.length + 4);
      short rowY = (short)(GameData.fontHeight + 16 + this.selectedRow * GameData.fontHeight);
      short top;
      // the box goes below the selected row when it fits, otherwise above it
      if (this.bottomY - rowY >= height) {
         top = (short)(rowY + GameData.fontHeight);
         this.popupAbove = false;
      } else {
         this.popupAbove = true;
         top = (short)(rowY - GameData.fontHeight - height);
      }

      GameController.getInstance();
      GameController.drawPanel(graphics, left, top, width, height);
      graphics.setColor(16777215);

      for(short line = 0; line < lines.length; ++line) {
         graphics.drawString(lines[line], left + 6, top + line * GameData.fontHeight + 2, 20);
      }

   }

    /*
     * Lays out and draws a settings menu and scrolling item lists, and opens the TwoDialogPanel
     * pop-ups that sit over the current screen. Most state lives in the GameState and GameData
     * singletons. Methods read the shared lists from GameState and write cursor and layout values back
     * into GameData. A row is addressed as selectedRow, its position inside the visible window, plus
     * cursorY, the first index of that window. getCursorIndex combines the two for the find methods
     * and getItemY. Each public show method builds a fresh dialog and then calls setSelection, while
     * goBack drops the dialog and picks the follow-up selection from screenId.
     */

    /**
     * Implements NetworkLink. Its fields are written by the show methods and read on the next draw
     * call, so layout values computed in one frame feed the following one.
     */
    private String[] menuTexts;
    private byte potionCursor;
    private byte materialCursor;
    /**
     * Row touched on screen 60, clamped so it never exceeds 5.
     */
    /**
     * On screen 60, the position of armorLevel inside the visible option rows, counted up by
     * confirm and capped at 5.
     */
    private byte lastKeyB;
    private byte equipCursor;
    /**
     * Number of rows the settings titles and values are shifted up inside the clipped band; the
     * row frames themselves are not shifted.
     */
    /**
     * First visible option on screen 60 once the selection has scrolled past the sixth row.
     */
    private byte columnOffset;
    public byte colorIndex;
    private short lineHeight2;
    /**
     * On screen 60 this sets the width of both side hit boxes: the move-up box is cellSize2 wide
     * and the move-down box four times that.
     */
    private short cellSize2;
    /**
     * For the screens in the large -51…64 group of handleCommand2, true skips the cleanup and only
     * clears the flag before setSelection(4, 2). Screen 61 also ignores upward moves while it is
     * set.
     */
    public boolean finished;
    public int layoutX;
    public int scrollPixels;
    private short rightX;

    /**
     * Draws one option row per entry of MenuLabels.optionItems. Row i's top is 50 + (itemH +
     * bagSlots) * i. For example, with viewHeight 320 and fontHeight 15, itemH is 20 and bagSlots
     * is (320 - 80 - 120) / 6 = 20, so row 3 starts at y 170.
     */
    private void drawMenu(Graphics g) {
        ChatManager.getInstance().drawPanel(itemCount, 17, getCursorIndex(), visibleRows);
        PanelRenderer.getInstance().drawCaptionBar("Cài Đặt", 2516149, UiText.centerOffsetX, 0, UiText.insetLarge);
        PanelRenderer.getInstance().drawBox(2, 36, UiText.insetSmall, GameData.viewHeight - 38 - 30 - 2, new int[] { 8142636, 14995858, 16314576 });
        ChatManager.getInstance().setProgressRange(GameData.viewWidth - 12, 33, GameData.viewHeight - 30, 5, MenuLabels.optionItems.length, armorLevel);
        short textW;
        // Narrow screens measure a shorter reference string, so the value column starts further
        // left and keeps room to draw.
        if(GameData.viewWidth < 640) {
            textW = (short) GameData.titleFont.stringWidth("屏蔽玩家");
        }
        else {
            textW = (short) GameData.titleFont.stringWidth("Khu vực tùy chọn cài đặt dành cho người chơi");
        }
        // The value box starts 20 px after the widest label (labels begin at x 30) and stretches
        // to 40 px short of the right edge.
        short rightCtrlX = (short) (30 + textW + 20);
        short rightCtrlW = (short) (GameData.viewWidth - rightCtrlX - 40);
        short itemH = (short) (GameData.fontHeight + 5);
        bagSlots = (short) ((GameData.viewHeight - 50 - 30 - itemH * 6) / 6); // Remaining vertical space distributed between rows
        bagIcons = (short) (rightCtrlX - cellSize2 - 2);
        rightX = (short) (rightCtrlX + rightCtrlW + cellSize2 + 2);
        bagItems = 52;
        // Confines rows to the band from y 50 down to 40 px above the bottom, so rows shifted by
        // columnOffset cannot overdraw the caption or the footer.
        g.setClip(30, 50, GameData.viewWidth, GameData.viewHeight - 40 - 50);
        for(int i = 0; i < MenuLabels.optionItems.length; i += 1) {
            DrawUtil.drawFrame(rightCtrlX, 50 + (itemH + bagSlots) * i, rightCtrlW, itemH, new int[] { 16777215, 14995858 }, true);
            DrawUtil.drawRoundRect(rightCtrlX, 50 + (itemH + bagSlots) * lastKeyB, rightCtrlW - 1, itemH - 1, 2, 2, 16711680);
            // Only the focused row (lastKeyB) animates both arrow sprites; the other rows draw
            // fixed frames 0 and 2 of items[0]. The left arrow sits at bagIcons + cellSize2 =
            // rightCtrlX - 2 and the right one at rightX - cellSize2, which is 2 px past the box's
            // right edge.
            if(lastKeyB == i) {
                items[0].draw(g, bagIcons + cellSize2, (50 + (itemH + bagSlots) * i + 2) + (lineHeight2 >> 1));
                items[1].draw(g, rightX - cellSize2, (50 + (itemH + bagSlots) * i + 2) + (lineHeight2 >> 1));
            }
            else {
                items[0].draw(g, 0, 0, bagIcons + cellSize2, (50 + (itemH + bagSlots) * i + 2) + (lineHeight2 >> 1));
                items[0].draw(g, 2, 0, rightX - cellSize2, (50 + (itemH + bagSlots) * i + 2) + (lineHeight2 >> 1));
            }
            DrawUtil.drawTitle(MenuLabels.optionItems[i], 50 + (itemH + bagSlots) * (i - columnOffset));
        }
        // Each row's value indexes a different label table with its own field, and rows 1 and 3 to
        // 6 all share toggleLabels. Any code changing these fields must keep them inside the
        // bounds of the table their row uses.
        DrawUtil.drawAlignedString(MenuLabels.styleNames[flags2], rightCtrlX, 50 + (itemH + bagSlots) * (0 - columnOffset), rightCtrlW, itemH, (short) 3, 0);
        DrawUtil.drawAlignedString(MenuLabels.toggleLabels[equipCursor], rightCtrlX, 50 + (itemH + bagSlots) * (1 - columnOffset), rightCtrlW, itemH, (short) 3, 0);
        DrawUtil.drawAlignedString(MenuLabels.statHeaders[activeBox], rightCtrlX, 50 + (itemH + bagSlots) * (2 - columnOffset), rightCtrlW, itemH, (short) 3, 0);
        DrawUtil.drawAlignedString(MenuLabels.toggleLabels[accessoryCursor], rightCtrlX, 50 + (itemH + bagSlots) * (3 - columnOffset), rightCtrlW, itemH, (short) 3, 0);
        DrawUtil.drawAlignedString(MenuLabels.toggleLabels[pageCount], rightCtrlX, 50 + (itemH + bagSlots) * (4 - columnOffset), rightCtrlW, itemH, (short) 3, 0);
        DrawUtil.drawAlignedString(MenuLabels.toggleLabels[materialCursor], rightCtrlX, 50 + (itemH + bagSlots) * (5 - columnOffset), rightCtrlW, itemH, (short) 3, 0);
        DrawUtil.drawAlignedString(MenuLabels.toggleLabels[potionCursor], rightCtrlX, 50 + (itemH + bagSlots) * (6 - columnOffset), rightCtrlW, itemH, (short) 3, 0);
        // The last row also passes statValues at the same index as the rank name, so both arrays
        // must be at least colorIndex + 1 long.
        DrawUtil.drawAlignedString(GameData.rankNames[colorIndex], rightCtrlX, 50 + (itemH + bagSlots) * (7 - columnOffset), rightCtrlW, itemH, (short) 3, GameData.statValues[colorIndex]);
        // Restores the full-screen clip so drawing after the menu is not cut to the row band.
        g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
    }

    /**
     * When eventsA has entries, the list is sized from it and the scroll window is fitted to the
     * cursor. Otherwise the count is zeroed and a different selection code is used.
     */
    public void showList() {
        if(GameState.getInstance().eventsA != null && !GameState.getInstance().eventsA.isEmpty()) {
            itemCount = (short) GameState.getInstance().eventsA.size();
            setSelection(4, 2);
            GameState.getInstance().xCoords = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short) GameData.fontHeight, 1144385017);
            // adjustScroll sees the visibleRows value from before this call; the value taken from
            // GameData.currentClass below only applies from the next call.
            adjustScroll(itemCount, getCursorIndex(), visibleRows);
        }
        else {
            itemCount = 0;
            setSelection(100, 2);
        }
        GameState.getInstance().lockMode = 1;
        visibleRows = GameData.currentClass;
    }

    /**
     * Discards any open dialog and lays out a new one owned by this screen's screenId; the old
     * panel object is dropped, not closed.
     */
    public void showDialog(String id, int area, short colorIdx, byte extra, int showRune) {
        dialog = new TwoDialogPanel();
        dialog.layoutText(id, area, colorIdx, screenId, extra, showRune);
        setSelection(0, 2);
    }

    /**
     * Builds the dialog text from msg through parseLines, without passing an owner id.
     */
    public void showAlert(String msg) {
        dialog = new TwoDialogPanel();
        dialog.parseLines(msg);
        setSelection(0, 2);
    }

    public void showPrompt(String msg, short titleColor, int extra) {
        dialog = new TwoDialogPanel();
        dialog.setTextContent(msg, titleColor, extra, screenId);
        setSelection(0, 2);
    }

    /**
     * Sets every panel field by hand instead of through a layout method. The panel is two
     * character rows tall and eight character columns wide, centred horizontally, with 52 px left
     * below it. For example, charHeight 12 gives height 28, and with viewHeight 320 y becomes 320
     * - 28 - 52 = 240.
     */
    public void showTextDialog(String text) {
        this.dialog = new TwoDialogPanel();
        TwoDialogPanel panel = this.dialog;
        byte owner = this.screenId;
        panel.elapsed = 0;
        panel.frame = 0;
        panel.textOffset = 0;
        panel.toggle = 0;
        panel.selectedIndex = 0;
        panel.lines = new String[1];
        panel.lines[0] = text;
        panel.panelHeight = (short) (2 * (GameController.getInstance().charHeight + 2));
        panel.panelWidth = (short) (8 * (GameController.getInstance().charWidth + 2));
        panel.panelX = (short) ((GameData.viewWidth - panel.panelWidth) / 2);
        panel.panelY = (short) (GameData.viewHeight - panel.panelHeight - 10 - 30 - 12);
        panel.headerHeight = GameData.fontHeight;
        // Text wider than the screen scrolls horizontally
        int textWidth;
        // Measures with 18 px of padding. When the text fits, marqueeWidth and marqueeX are left at
        // whatever the new panel holds by default.
        if((textWidth = GameData.titleFont.stringWidth(panel.lines[0]) + 18) > GameData.viewWidth) {
            panel.marqueeWidth = (short) textWidth;
            panel.marqueeX = GameData.viewWidth;
            panel.state = 1;
        }
        else {
            panel.state = 0;
        }
        panel.action = owner;
        panel.mode = 19;
        // The frame box is built from the final geometry, so it has to come after x, y, width and
        // height are set.
        panel.listView = new ItemGrid(panel.panelX, panel.panelY, panel.panelWidth, panel.panelHeight, 16, true);
        setSelection(0, 2);
    }

    public void showConfirm(String msg, int titleColor, byte id) {
        dialog = new TwoDialogPanel();
        dialog.setMessage(msg, titleColor, screenId, id);
        setSelection(0, 2);
    }

    /**
     * Unlike the public show methods, this marks the screen dirty and does not call setSelection,
     * so the current selection stays in place until goBack clears dirty.
     */
    private void showNotice(String msg) {
        this.dirty = true;
        this.dialog = new TwoDialogPanel();
        this.dialog.layoutText(msg, -1, (short) 0, this.screenId, (byte) 1, -1);
    }

    /**
     * Always clears the dialog, the dirty flag and GameState.auctionFlag first, then restores the
     * view that fits screenId. Screens -43 and 64 stop there, and 61 and 63 do nothing more while
     * boxState is non-zero.
     */
    public void goBack() {
        dialog = null;
        dirty = false;
        GameState.getInstance().auctionFlag = 0;
        switch(screenId) {
        case -72:
        case -35:
            selectItem(GameState.getInstance().stallTable, buttonPanel.selectedIndex());
            return;
        case -70:
        case 36:
        case 37:
        case 38:
            selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
            return;
        case -48:
            if(entries != null) {
                setSelection(4, 2);
                return;
            }
            setSelection(100, 2);
            return;
        case -43:
        case 64:
            return;
        case -39:
            // For screen -39 the follow-up depends on GameData.sysTextIndex. Value 2 looks up
            // colorTable by the boxed rng value, and value 3 looks up sizeTable by the layout's
            // selected description. Any other value does nothing. A missing key passes a null
            // table to selectItem.
            switch(GameData.sysTextIndex) {
            case 2:
            {
                byte key = GameState.getInstance().subLayout.selected;
                selectItem((Hashtable) GameState.getInstance().colorTable.get(Integer.valueOf(key)), GameState.getInstance().dialogD.selectedIndex());
                return;
            }
            case 3:
            {
                String key = GameState.getInstance().shopNames[getInstance().layout.selected];
                selectItem((Hashtable) GameState.getInstance().sizeTable.get(key), GameState.getInstance().dialogA.selectedIndex());
                return;
            }
            default:
                return;
            }
        case -31:
            setSelection(4, 2);
            return;
        case -11:
            selectItem((Hashtable) GameState.getInstance().mallTable.get(new Integer(layout.selected)), GameState.getInstance().dialogA.selectedIndex());
            return;
        case 10:
            redrawList();
            return;
        case 31:
            setSelection(100, 100);
            return;
        case 35:
        case 42:
            setSelection(4, 2);
            return;
        case 39:
            openDetail();
            return;
        case 58:
            hasEntry();
            return;
        case 61:
            if(boxState == 0) {
                setSelection(4, 2);
                return;
            }
            break;
        case 63:
            if(boxState == 0) {
                if(GameState.getInstance().activeQuests != null) {
                    setSelection(4, 2);
                    return;
                }
                setSelection(100, 2);
                return;
            }
            break;
        // Only null is tested here, not emptiness, so an empty eventsA still selects code 4.
        default:
            if(GameState.getInstance().eventsA != null) {
                setSelection(4, 2);
                return;
            }
            if(GameState.getInstance().listA != null) {
                setSelection(0, 2);
                return;
            }
            setSelection(100, 2);
            break;
        }
    }

    /**
     * handleCommand runs first, so itemMenu may already reflect the new item when its metrics are
     * copied. For example, tabWidth 40 and lineHeight 16 give buttonWidth 24 + 20 = 44 and
     * buttonHeight 76. Without an itemMenu the previous button size is kept.
     */
    public void showDetail(String name, String desc) {
        handleCommand((byte) 1, name);
        if(GameState.getInstance().itemMenu != null) {
            GameData.lineHeight = GameState.getInstance().itemMenu.pixelHeight;
            GameData.tabWidth = GameState.getInstance().itemMenu.pixelMinY;
            GameData.buttonWidth = (short) (24 + (GameData.tabWidth >> 1));
            GameData.buttonHeight = (short) (40 + GameData.lineHeight + 20);
        }
        GameState.getInstance().sendPending = true;
        GameState.getInstance().xCoords = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short) GameData.fontHeight, 1144385017);
        // With buttonWidth 44 and tabWidth 40, iconX = 44 + 12 + 20 = 76. On a 240 px screen
        // iconSize is then 240 - 76 - 18 = 146, and the description wraps to 140.
        GameData.iconX = (short) (GameData.buttonWidth + 12 + (GameData.tabWidth >> 1));
        GameData.iconY = 52;
        GameData.iconSize = GameData.viewWidth - GameData.iconX - 12 - 6;
        GameData.iconGap = GameData.fontHeight << 2;
        // A null description clears items2 so text from a previous detail is not shown.
        if(desc == null) {
            items2 = null;
        }
        else {
            desc = TextUtil.expandTags(desc);
            items2 = TextUtil.wrapText(desc, GameData.iconSize - 6);
        }
        setSelection(100, 2);
        resetSelection();
        GameState.getInstance().nameList = null;
        GameState.getInstance().dialogD = null;
        GameState.getInstance().shopId = 0;
        GameState.getInstance().dialogD = null;
    }

    /**
     * Rebuilds the view from the last LevelData in listA, so listA must be non-empty. Its size is
     * held in a byte, so more than 127 entries wraps around.
     */
    public void restoreState() {
        GameState.getInstance().lockMode = 0;
        byte n = (byte) GameState.getInstance().listA.size();
        LevelData node = (LevelData) GameState.getInstance().listA.elementAt(n - 1);
        // The node's title is wrapped and handed to the input handler only when listA holds more
        // than one entry.
        if(n - 1 != 0) {
            items2 = TextUtil.wrapText(TextUtil.expandTags(node.title), GameData.iconSize - 6 - 2);
            GameState.inputHandler.showText(TextUtil.expandTags(node.title), (GameData.viewWidth >> 2) - 12, (GameData.viewWidth >> 2) - 12, GameData.lineHeight);
        }
        // Cost assets are loaded as "prop" only when the first cost is non-zero; a zero first
        // entry skips the whole array.
        if(node.costs != null && node.costs[0] != 0) {
            for(byte i = 0; i < node.costs.length; ++i) {
                GameController.getInstance();
                GameController.cacheImage(node.costs[i], "prop");
            }
        }
        // The saved level and priority restore the window position, so getCursorIndex returns what
        // it was when the node was stored.
        selectedRow = node.level;
        cursorY = node.priority;
        if(node.names != null) {
            showOptions(node.names, node.description);
        }
        else {
            itemCount = 0;
            itemNames = null;
            setSelection(100, 2);
        }
        resetScrollState();
    }

    /**
     * names must hold at least one entry, since its first name is measured against viewWidth - 38
     * before the list is laid out. adjustScroll is given visibleRows2 after computeListLayout has
     * run.
     */
    public void showOptions(String[] names, String desc) {
        measureText(names[0], (short) (GameData.viewWidth - 38));
        itemNames = names;
        footerText = desc;
        itemCount = (short) names.length;
        computeListLayout();
        adjustScroll(names.length, getCursorIndex(), visibleRows2);
        setSelection(0, 2);
    }

    /**
     * Maps the list code to a chatTab value and acts only when it matches the current
     * chatTab. Codes 5 and 12 both map to 7, and unknown codes map to 0.
     */
    public void scrollItems(byte list) {
        int l;
        switch(list) {
        case 0:
        {
            l = 6;
            break;
        }
        case 1:
        {
            l = 1;
            break;
        }
        case 2:
        {
            l = 3;
            break;
        }
        case 3:
        {
            l = 5;
            break;
        }
        case 4:
        {
            l = 4;
            break;
        }
        case 5:
        {
            l = 7;
            break;
        }
        case 10:
        {
            l = 2;
            break;
        }
        case 12:
        {
            l = 7;
            break;
        }
        default:
        {
            l = 0;
            break;
        }
        }
        // Statuses 0 and 1 both read generalLog. A missing list leaves size at 0, and sizes are cut to
        // a byte.
        byte size = 0;
        if(GameState.getInstance().chatTab == 0) {
            if(GameState.getInstance().generalLog != null) {
                size = (byte) GameState.getInstance().generalLog.size();
            }
        }
        else if(GameState.getInstance().chatTab == 6) {
            if(GameState.getInstance().privateLog != null) {
                size = (byte) GameState.getInstance().privateLog.size();
            }
        }
        else if(GameState.getInstance().chatTab == 2) {
            if(GameState.getInstance().raceLog != null) {
                size = (byte) GameState.getInstance().raceLog.size();
            }
        }
        else if(GameState.getInstance().chatTab == 5) {
            if(GameState.getInstance().teamLog != null) {
                size = (byte) GameState.getInstance().teamLog.size();
            }
        }
        else if(GameState.getInstance().chatTab == 4) {
            if(GameState.getInstance().guildLog != null) {
                size = (byte) GameState.getInstance().guildLog.size();
            }
        }
        else if(GameState.getInstance().chatTab == 1) {
            if(GameState.getInstance().generalLog != null) {
                size = (byte) GameState.getInstance().generalLog.size();
            }
        }
        else if(GameState.getInstance().chatTab == 3) {
            if(GameState.getInstance().areaLog != null) {
                size = (byte) GameState.getInstance().areaLog.size();
            }
        }
        else if(GameState.getInstance().chatTab == 8) {
            if(GameState.getInstance().combatLog != null) {
                size = (byte) GameState.getInstance().combatLog.size();
            }
        }
        else if(GameState.getInstance().chatTab == 7 && GameState.getInstance().systemLog != null) {
            size = (byte) GameState.getInstance().systemLog.size();
        }
        // From 20 entries up, moves the selection up one step: first within the window, then the
        // window itself, and at the very top it only resets the marquee offset. For example, list
        // 2 maps to 3; with chatTab 3, 25 entries in areaLog, selectedRow 0 and cursorY 4,
        // cursorY becomes 3.
        if(l == GameState.getInstance().chatTab) {
            if(size >= 20) {
                if(selectedRow > 0) {
                    selectedRow--;
                }
                else if(cursorY > 0) {
                    cursorY--;
                }
                else {
                    scrollOffset2 = 0;
                }
            }
            else if(selectedRow < 0) {
                selectedRow = 0;
            }
        }
    }

    /**
     * Draws at most visibleRows entries of items starting at cursorY, so items must hold at least
     * cursorY + rowCount entries or elementAt throws. wd accumulates the width of the selected row
     * only, to drive its marquee.
     */
    private void drawItems(Graphics g, Vector items, int y) {
        short wd = 0;
        int offsetY = 6 + layout.bottomY;
        int offsetX = GameData.viewWidth - 24;
        int cutOff = GameData.viewHeight - offsetY - 31;
        itemCount2 = (byte) items.size();
        byte rowCount;
        rowCount = itemCount2 > visibleRows ? visibleRows : itemCount2;
        // Reserves the scroll bar's width on the right while ChatManager shows it.
        scrollPixels = ChatManager.getInstance().progressVisible ? (int) ScrollList.barWidth : 0;
        if(selectedRow != -1) {
            PanelRenderer.getInstance().fillRect(12, y + selectedRow * GameData.fontHeight, TextUtil.getWidthLimit() - scrollPixels, GameData.fontHeight);
        }
        DrawUtil.setClip(12, offsetY, offsetX - scrollPixels, cutOff);
        // Statuses 7 and 8 hold plain values drawn through String.valueOf. Other statuses hold a
        // Vector of TextSegment per row.
        if(GameState.getInstance().chatTab == 7 || GameState.getInstance().chatTab == 8) {
            for(byte j2 = 0; j2 < rowCount; ++j2) {
                String k1 = String.valueOf(items.elementAt(j2 + cursorY));
                int k = 12;
                if(selectedRow == j2) {
                    k += scrollOffset2;
                    wd = (short) GameData.titleFont.stringWidth(k1);
                }
                DrawUtil.drawString(k1, k, (y + j2 * GameData.fontHeight), 16711680, 20);
            }
        }
        else {
            for(byte j = 0; j < rowCount; ++j) {
                Vector vector = (Vector) items.elementAt(j + cursorY);
                int l = 12;
                int wy = y + j * GameData.fontHeight;
                for(byte k = 0; k < vector.size(); ++k) {
                    TextSegment token = (TextSegment) vector.elementAt(k);
                    // Kind 2 is an icon 14 px wide: token.width is passed as the frame index and
                    // the icon is centred 7 px in. Kind 1 is coloured text. Other kinds are
                    // skipped without advancing x.
                    if(token.kind == 2) {
                        if(selectedRow == j) {
                            wd += 14;
                            GameState.getInstance().currentScene.draw(g, token.width, 0, l + scrollOffset2 + 7, wy + 7);
                        }
                        else {
                            GameState.getInstance().currentScene.draw(g, token.width, 0, l + 7, wy + 7);
                        }
                        l += 14;
                    }
                    else if(token.kind == 1) {
                        g.setColor(token.color);
                        if(selectedRow == j) {
                            DrawUtil.drawString(token.text, l + scrollOffset2, wy, token.color, 20);
                            wd += GameData.titleFont.stringWidth(token.text);
                        }
                        else {
                            DrawUtil.drawString(token.text, l, wy, token.color, 20);
                        }
                        l += GameData.titleFont.stringWidth(token.text);
                    }
                }
            }
        }
        // Only a selected row wider than the limit scrolls, moving left by barMode px each frame.
        // For example, with wd 260 and barMode 2 it restarts at viewWidth - 12 once the offset
        // passes -260.
        if(wd > TextUtil.getWidthLimit()) {
            scrollOffset2 -= GameController.getInstance().barMode;
            if(-scrollOffset2 > wd) {
                scrollOffset2 = (short) (GameData.viewWidth - 12); // Restart the marquee from the right edge once it has scrolled out
            }
        }
        ChatManager.getInstance();
        ChatManager.clearScreen();
    }

    /**
     * Absolute index of the cursor; for example, cursorY 5 and selectedRow 2 give 7.
     */
    public short getCursorIndex() {
        return (short) (selectedRow + cursorY);
    }

    /**
     * Returns the position in partyMembers of the (cursorIndex + 1)-th Character whose groupId equals
     * n + 1, or -1 if there is none. For example, with groupIds [1, 2, 1, 1], n 0 and cursor 1, it
     * returns 2. A cursor index of -1 returns 0 for any non-empty list, because val already
     * matches the target.
     */
    public byte findIndexInG(byte n) {
        byte val = 0;
        byte index = 0;
        boolean found = false;
        Enumeration e = GameState.getInstance().partyMembers.elements();
        while(e.hasMoreElements()) {
            ItemGroup obj = (ItemGroup) e.nextElement();
            if(obj.group == n + 1) {
                ++val;
            }
            if(val == getCursorIndex() + 1) {
                found = true;
                break;
            }
            ++index;
        }
        return found ? index : (byte) -1;
    }

    /**
     * Same search over entries keyed on slotId; entries must be non-null. As with the other
     * search, positions above 127 wrap in the byte result.
     */
    public byte findIndexInN(byte n) {
        byte val = 0;
        byte index = 0;
        boolean found = false;
        Enumeration e = entries.elements();
        while(e.hasMoreElements()) {
            ItemGroup obj = (ItemGroup) e.nextElement();
            if(obj.kind == n + 1) {
                ++val;
            }
            if(val == getCursorIndex() + 1) {
                found = true;
                break;
            }
            ++index;
        }
        return found ? index : (byte) -1;
    }

    /**
     * For example, baseIndex 2, cursor index 3 and maxLevel 10 give 32. Results above 127 wrap
     * when cut to a byte.
     */
    public byte getItemY() {
        return (byte) (baseIndex + getCursorIndex() * GameData.maxLevel);
    }

    /*
     * Runs one screen's per-tick logic and its list navigation. On each tick, sendCommand counts down
     * timers and lets any open modal dialog take the tick. Otherwise it animates the dialog box and a
     * scrolling caption, then routes a single key or touch to a handler chosen by screenId and
     * inputMode. The navigation handlers (moveCursor, moveSelection, scrollCursor, scrollItems2) move
     * selectedRow, cursorY, slotIndex or baseIndex, then call selectItem or updateDescription. Those
     * look up the chosen RecordData in a Hashtable keyed by Integer index, build itemName and the wrapped
     * items2 lines, and pick the soft-key setup through setSelection. Because every lookup reads the
     * shared position fields, a handler must finish moving the position before it calls the lookup.
     */

    // Screen controller: per-tick input handling, list cursor movement and the item and
    // description lookups that feed the list display.
    private int animTimer;
    public String productTitle = "";
    private boolean dialogHidden;
    private boolean compareMode;
    /**
     * When set, sendCommand scrolls the caption marquee once the itemMenu send is pending and
     * sessionId has run out.
     */
    /**
     * Set by prepareScrollText when the text is wider than its box.
     */
    private boolean overflow;
    private byte menuState;
    private byte prevState;
    /**
     * Entries 1 and 2 gate touches on the two soft keys. When an entry holds 100, sendCommand
     * ignores a touch on that key.
     */
    private int startX;
    private int startY;
    private short rowSpacing;
    /**
     * Horizontal offset added only to the selected row's text; prepareScrollText resets it to 0.
     */
    private short scrollPos;
    /**
     * Display text for the current selection. selectItem rebuilds it as the name plus " +level",
     * and updateDescription sets it to the plain name. It stays empty when no item is found.
     */
    private String itemName = "";
    public TabMenu focus = new TabMenu();
    public Vector questList;
    private boolean initialized = false;
    public byte categoryIndex;
    public byte viewMode;
    private byte menuLevel;
    public byte frameIndex;
    public byte effectIndex;
    public byte questTab;
    public byte iconIndex;
    public byte sourceTab;
    /**
     * Key index 0 to 7 picked on screen -81 and passed to handleKey.
     */
    private int subIndex;
    private int currentFrame;

    /**
     * Per-tick entry point, where i is the elapsed amount subtracted from countdowns. The order is
     * fixed: timers first, then modal dialogs (which return early), then animation, then at most
     * one key from the else-if chain, then touch, then per-screen extras. Nothing runs while
     * active is false.
     */
    @Override
    public final void sendCommand(int i) {
        if (this.active) {
            // Only a positive count is lowered, so it may step below zero: 3 with i = 5 gives -2.
            // Later code treats any value at or below zero as finished.
            if (this.dialogLines > 0) {
                this.dialogLines -= i;
            }

            // Cycles through 13 values. After 12 it wraps to 0, so 12 goes to 13 and is then reset
            // to 0 in the same tick.
            GameController.getInstance().gameMode++;
            if (GameController.getInstance().gameMode > 12) {
                GameController.getInstance().gameMode = 0;
            }

            // Modal precedence: an open InfoScreen, then the dialog unless it is hidden, takes the
            // whole tick. The early returns mean no key, touch or animation below is handled while
            // a modal is up.
            if (InfoScreen.getInstance() != null) {
                InfoScreen.getInstance().update();
                return;
            }
            if (!this.dialogHidden && this.dialog != null) {
                this.dialog.update();
                return;
            }
            if (NameTable.getInstance() != null) {
                NameTable.getInstance();
                throw null;
            }

            // Frame animation: id advances every call and moves type on after passing 6, i.e.
            // every seventh tick. After the last frame, a new state is drawn.
            if (DialogBox.instance != null) {
                DialogBox box = DialogBox.instance;
                box.id++;
                if (box.id > 6) {
                    box.id = 0;
                    box.type++;
                    if (box.type >= box.state) {
                        box.type = 0;
                        // The remainder of nextInt() by 3 lies in -2..2; adding one gives -1..3,
                        // and abs folds -1 to 1. The new count is therefore 0 to 3.
                        box.state = (byte) Math.abs(new Random().nextInt() % 3 + 1);
                        new Random().nextInt();
                        new Random().nextInt();
                    }
                }
            }

            // sessionId serves as a countdown lowered by i each tick, started by a choice on the
            // NPC's page (screen 1). When it reaches zero or below on that page, sendPending is
            // set and setSelection(0, 2) runs, and because the flag is now set this happens only
            // once. Later ticks fall to the marquee branch instead.
            if (GameState.getInstance().itemMenu != null) {
                if (!GameState.getInstance().sendPending) {
                    if (GameState.getInstance().sessionId > 0) {
                        GameState.getInstance().sessionId -= i;
                    } else if (this.screenId == 1) {
                        GameState.getInstance().sendPending = true;
                        this.setSelection(0, 2);
                    }
                } else if (this.overflow && GameState.getInstance().sessionId <= 0) {
                    // scroll the overflowing text and wrap around once it has gone by
                    short span = (short) (this.textWidth - this.textBoxWidth);
                    this.scrollPos -= 2;
                    // span + textBoxWidth equals textWidth, so the caption wraps after sliding a
                    // full textWidth past zero. For example, with textWidth 150 and textBoxWidth
                    // 100, scrollPos moves 100, 98, ... until it is at or below -150, then jumps
                    // back to 100.
                    if (this.scrollPos <= -(span + this.textBoxWidth)) {
                        this.scrollPos = this.textBoxWidth;
                    }
                }
            }

            // The else-if chain handles at most one key per tick, in this priority order. A
            // release of 65536 or 262144 runs handleCommand and clears leftSoftState, and a press
            // sets leftSoftState. Key 131072 does the same with rightSoftState and handleCommand2.
            if (!ChatManager.getInstance().wasReleased(65536) && !ChatManager.getInstance().wasReleased(262144)) {
                if (!ChatManager.getInstance().wasPressed(65536) && !ChatManager.getInstance().wasPressed(262144)) {
                    if (ChatManager.getInstance().wasReleased(131072)) {
                        ChatManager.getInstance().rightBarMode = 0;
                        this.handleCommand2();
                    } else if (ChatManager.getInstance().wasPressed(131072)) {
                        ChatManager.getInstance().rightBarMode = 1;
                    } else if (ChatManager.getInstance().wasPressed(4096)) {
                        if (this.inputMode == 0) {
                            this.updateCommand();
                        } else if (this.screenId == -127 && this.inputMode == 3) {
                            this.scrollItems2((byte) 1);
                        }
                    } else if (ChatManager.getInstance().wasPressed(8192)) {
                        if (this.inputMode == 0) {
                            this.handleSelectAction();
                        } else if (this.screenId == -127 && this.inputMode == 3) {
                            this.scrollItems2((byte) 2);
                        }
                    } else if (ChatManager.getInstance().wasPressed(16384)) {
                        if (this.inputMode == 0) {
                            this.handleMoveUp();
                        } else if (this.screenId == -127 && this.inputMode == 3) {
                            this.scrollItems2((byte) 3);
                        }
                    } else if (ChatManager.getInstance().wasPressed(32768)) {
                        if (this.inputMode == 0) {
                            this.handleMoveDown();
                        } else if (this.screenId == -127 && this.inputMode == 3) {
                            this.scrollItems2((byte) 4);
                        }
                    } else if (ChatManager.getInstance().isHeld(4)) {
                        if (this.inputMode == 0) {
                            switch (this.screenId) {
                                case -44:
                                    if (GameState.getInstance().displayMode != null && (this.inputMode == 0 || this.items2 != null || this.dialogLines <= 0)) {
                                        if (this.scrollOffset2 < 0) {
                                            this.scrollAmount = -4;
                                        } else if (this.scrollOffset2 >= 2) {
                                            this.scrollAmount = 2;
                                        } else {
                                            this.scrollAmount = 0;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (ChatManager.getInstance().isHeld(256)) {
                        if (this.inputMode == 0) {
                            switch (this.screenId) {
                                case -44:
                                    if (GameState.getInstance().displayMode != null && (this.inputMode == 0 || this.items2 != null)) {
                                        this.scrollAmount = 4;
                                        this.dialogLines = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (ChatManager.getInstance().wasPressed(32)) {
                        if (this.inputMode == 0) {
                        }
                    } else if (ChatManager.getInstance().wasPressed(2)) {
                        if (this.inputMode == 0) {
                            this.cycleNextFilter();
                        }
                    } else if (ChatManager.getInstance().wasPressed(8)) {
                        if (this.inputMode == 0) {
                            this.cyclePrevFilter();
                        }
                    } else if (ChatManager.getInstance().wasPressed(1)) {
                        this.handleSelect();
                    }
                } else {
                    ChatManager.getInstance().leftBarMode = 1;
                }
            } else {
                ChatManager.getInstance().leftBarMode = 0;
                this.handleCommand();
            }

            // Touch is read only when it is enabled and the touch has completed. A soft-key touch
            // goes to InfoScreen when one is open, otherwise to the same handler as the matching
            // key. Any other touch inside the screen bounds (edges included) goes to processInput.
            if (ChatManager.getInstance().pointerEnabled && ChatManager.getInstance().touchPending) {
                if (ChatManager.getInstance().isBottomLeftTapped()) {
                    if (this.selection[1] != 100) {
                        if (InfoScreen.getInstance() != null) {
                            InfoScreen.getInstance().confirm();
                        } else {
                            this.handleCommand();
                        }
                    }
                } else if (ChatManager.getInstance().isBottomRightTapped()) {
                    if (this.selection[2] != 100) {
                        if (InfoScreen.getInstance() != null) {
                            InfoScreen.getInstance().activate();
                        } else {
                            this.handleCommand2();
                        }
                    }
                } else {
                    // a touch inside the screen area
                    ChatManager input = ChatManager.getInstance();
                    short width = GameData.screenWidth;
                    short height = GameData.screenHeight;
                    if (input.touchPending && input.touchX >= 0 && input.touchX <= width && input.touchY >= 0 && input.touchY <= height) {
                        this.processInput();
                    }
                }
            }

            // lastKeyA is rewound to frame 0 and then advanced on every tick it exists.
            if (GameState.getInstance().lastKeyA != null) {
                GameState.getInstance().lastKeyA.setFrame(0);
                GameState.getInstance().lastKeyA.update();
            }

            // Screen-specific work runs after the key chain, so on screen -81 a key such as 2 can
            // reach both cycleNextFilter above and handleKey below in the same tick. Keys 2 through
            // 256 each map to subIndex 0 to 7 (16 gives 3), and key 512 toggles the page.
            switch (this.screenId) {
                case -81:
                    if (ChatManager.getInstance().wasPressed(2)) {
                        this.subIndex = 0;
                        this.handleKey(this.subIndex);
                    } else if (ChatManager.getInstance().wasPressed(4)) {
                        this.subIndex = 1;
                        this.handleKey(this.subIndex);
                    } else if (ChatManager.getInstance().wasPressed(8)) {
                        this.subIndex = 2;
                        this.handleKey(this.subIndex);
                    } else if (ChatManager.getInstance().wasPressed(16)) {
                        this.subIndex = 3;
                        this.handleKey(this.subIndex);
                    } else if (ChatManager.getInstance().wasPressed(32)) {
                        this.subIndex = 4;
                        this.handleKey(this.subIndex);
                    } else if (ChatManager.getInstance().wasPressed(64)) {
                        this.subIndex = 5;
                        this.handleKey(this.subIndex);
                    } else if (ChatManager.getInstance().wasPressed(128)) {
                        this.subIndex = 6;
                        this.handleKey(this.subIndex);
                    } else if (ChatManager.getInstance().wasPressed(256)) {
                        this.subIndex = 7;
                        this.handleKey(this.subIndex);
                    } else if (ChatManager.getInstance().wasPressed(512)) {
                        GameController.getInstance().togglePage();
                    }
                    break;
                case -50:
                    // lastKeyB animates only while deferredRefresh is above zero.
                    if (GameState.getInstance().deferredRefresh > 0 && GameState.getInstance().lastKeyB != null) {
                        GameState.getInstance().lastKeyB.setFrame(0);
                        GameState.getInstance().lastKeyB.update();
                    }
                    break;
                case 10:
                case 11:
                    // Screens 10 and 11 update sprites 1 and 2 of cells only, and screen 60
                    // updates the arrows 0 and 1 of items. The arrays must hold at least that many entries.
                    if (this.cells != null) {
                        this.cells[1].update();
                        this.cells[2].update();
                    }
                    break;
                case 60:
                    if (this.items != null) {
                        this.items[0].update();
                        this.items[1].update();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts only on screen -127. It reads the selected index from dialogC (primaryIndex) and from
     * chatPanel (secondaryIndex); a closed panel leaves its index at 0. It then fetches the RecordData
     * by the type of the first product in displayMode and opens an InfoScreen with its name and
     * itemId. displayMode must hold at least one product.
     */
    private void handleSelect() {
        switch (this.screenId) {
            case -127:
                int value = 0;
                String description = "";
                String name = "";
                byte primaryIndex = 0;
                byte secondaryIndex = 0;
                if (GameState.getInstance().chatPanel != null && GameState.getInstance().chatPanel.active) {
                    secondaryIndex = GameState.getInstance().chatPanel.selectedIndex();
                }

                if (GameState.getInstance().dialogC != null && GameState.getInstance().dialogC.active) {
                    primaryIndex = GameState.getInstance().dialogC.selectedIndex();
                }

                switch (((QuestInfo) GameState.getInstance().displayMode.elementAt(0)).type) {
                    case 0:
                    case 1:
                        // The dialogC table wins when both panels are open, so the chatPanel
                        // lookup runs only when dialogC is closed or primaryItems is null.
                        if (this.primaryItems != null && GameState.getInstance().dialogC != null && GameState.getInstance().dialogC.active) {
                            description = ((RecordData) this.primaryItems.get((int) primaryIndex)).description;
                            value = ((RecordData) this.primaryItems.get((int) primaryIndex)).id;
                            name = ((RecordData) this.primaryItems.get((int) primaryIndex)).name;
                        } else if (this.secondaryItems != null && GameState.getInstance().chatPanel != null && GameState.getInstance().chatPanel.active) {
                            description = ((RecordData) this.secondaryItems.get((int) secondaryIndex)).description;
                            value = ((RecordData) this.secondaryItems.get((int) secondaryIndex)).id;
                            name = ((RecordData) this.secondaryItems.get((int) secondaryIndex)).name;
                        }
                        break;
                    case 2:
                        if (this.primaryItems != null && GameState.getInstance().dialogC != null && GameState.getInstance().dialogC.active) {
                            description = ((RecordData) this.primaryItems.get((int) primaryIndex)).description;
                            value = ((RecordData) this.primaryItems.get((int) primaryIndex)).id;
                            name = ((RecordData) this.primaryItems.get((int) primaryIndex)).name;
                        } else if (this.secondaryItems != null && GameState.getInstance().chatPanel != null && GameState.getInstance().chatPanel.active) {
                            description = ((RecordData) this.secondaryItems.get((int) primaryIndex)).description;
                            value = ((RecordData) this.secondaryItems.get((int) primaryIndex)).id;
                            name = ((RecordData) this.secondaryItems.get((int) primaryIndex)).name;
                        }
                        break;
                    default:
                        break;
                }

                if (GameState.getInstance().chatPanel != null && GameState.getInstance().chatPanel.active) {
                    // An empty description makes openItem run for the selected index, and
                    // the dialog shows its pending state instead of text. Otherwise the
                    // description is shown directly.
                    if (description.equals("")) {
                        GameController.getInstance().openItem(this.secondaryItems, GameState.getInstance().chatPanel.selectedIndex());
                        new InfoScreen(name, value, (byte) -127);
                        InfoScreen.getInstance().recount();
                    } else {
                        new InfoScreen(name, value, (byte) -127);
                        InfoScreen.getInstance().setText(description);
                    }
                }

                // A separate dialog is opened for dialogC when it is open, after any dialog
                // already opened for chatPanel.
                if (GameState.getInstance().dialogC != null && GameState.getInstance().dialogC.active) {
                    if (description.equals("")) {
                        GameController.getInstance().openItem(this.primaryItems, GameState.getInstance().dialogC.selectedIndex());
                        new InfoScreen(name, value, (byte) -127);
                        InfoScreen.getInstance().recount();
                        return;
                    }
                    new InfoScreen(name, value, (byte) -127);
                    InfoScreen.getInstance().setText(description);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the cursor down when b is 2 and up for any other value, over a window of visibleRows
     * entries in which selectedRow is the window row and cursorY the window start. Both directions
     * wrap around the ends. The call is ignored in inputMode 2, and the entry count comes from the
     * screen's own table.
     */
    private void moveCursor(byte b) {
        if (this.inputMode != 2) {
            short count;
            if (this.screenId == 60) {
                // Screen 60 counts entries.length - 1 and skips the empty check below, which every
                // other screen applies before moving.
                count = (byte) (GameState.getInstance().entries.length - 1);
            } else {
                if (this.screenId == 35) {
                    count = GameState.headerBytes[this.teamTab];
                } else if (this.screenId == -48) {
                    count = GameState.keyBytes[this.groupIndex];
                } else {
                    count = this.itemCount;
                }

                if (count == 0) {
                    return;
                }
            }

            // Down: the row rises to the last visible row, i.e. min(visibleRows, count) - 1; after
            // that the window scrolls. With count 10 and visibleRows 4, rows go 0 to 3, cursorY
            // then goes 1 to 6, and reaching 7 (10 - 4 + 1) wraps both back to 0.
            if (b == 2) {
                if (this.selectedRow < (this.visibleRows < count ? this.visibleRows - 1 : count - 1)) {
                    ++this.selectedRow;
                } else {
                    this.selectedRow = (short) (this.visibleRows - 1);
                    ++this.cursorY;
                    if (this.cursorY >= count - this.visibleRows + 1) {
                        this.cursorY = 0;
                        this.selectedRow = 0;
                    }
                }
            } else if (this.selectedRow <= 0) {
                this.selectedRow = 0;
                --this.cursorY;
                if (this.cursorY < 0) {
                    this.cursorY = (short) (this.visibleRows < count ? count - this.visibleRows : 0);
                    this.selectedRow = this.screenId == 42 ? (short) -1 : (short) (this.visibleRows < count ? this.visibleRows - 1 : count - 1);
                }
            } else {
                --this.selectedRow;
            }

            // Any move clears scrollOffset2, so screen -44 picks its scroll amount again from
            // zero.
            this.scrollOffset2 = 0;
        }
    }

    /**
     * Pops the top entry of listA and restores the screen described by the entry that is now on
     * top, according to its type. Input is disabled first. listA must hold at least two entries,
     * because the new top is read right after the removal.
     */
    public final void returnToPrevious() {
        GameState.inputHandler.setVisible(false);
        GameState.getInstance().listA.removeElementAt(GameState.getInstance().listA.size() - 1);
        byte listIndex = (byte) GameState.getInstance().listA.size();
        switch (((LevelData) GameState.getInstance().listA.elementAt(listIndex - 1)).kind) {
            // Types 10, 11 and 31 drop title and nameTable before restoring. Type 10 also
            // reopens the itemMenu with its detail text through showDetail, and type 11 reopens
            // it through handleCommand with mode 1.
            case 10:
                GameState.getInstance().title = null;
                GameState.getInstance().nameTable = null;
                this.showDetail(GameState.getInstance().itemMenu.getDisplayName(), GameState.getInstance().itemMenu.detail);
                this.restoreState();
                return;
            case 11:
                GameState.getInstance().title = null;
                GameState.getInstance().nameTable = null;
                this.handleCommand((byte) 1, GameState.getInstance().itemMenu.getDisplayName());
                this.restoreState();
                return;
            // Type 13 keeps nameTable and requests the icon of each of its items again. It then
            // reopens the auction view (command -39) with auctionTitle instead of calling
            // restoreState.
            case 13:
                GameState.getInstance().title = null;
                if (GameState.getInstance().nameTable != null) {
                    Enumeration enumeration = GameState.getInstance().nameTable.elements();

                    while (enumeration.hasMoreElements()) {
                        GameController.getInstance();
                        GameController.cacheImage(((RecordData) enumeration.nextElement()).iconId, "prop");
                    }
                }

                this.resetSelection();
                this.handleCommand((byte) -39, GameState.getInstance().auctionTitle);
                return;
            case 31:
                GameState.getInstance().title = null;
                GameState.getInstance().nameTable = null;
                this.restoreState();
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the selection from whichever table the current choice uses: choice 0 reads
     * mapTable at slotIndex, and choice 1 reads nameTable at the position from getItemY.
     */
    public final void redrawList() {
        if (this.choice == 0) {
            this.selectItem(GameState.getInstance().mapTable, this.slotIndex);
        }

        if (this.choice == 1) {
            this.selectItem(GameState.getInstance().nameTable, this.getItemY());
        }
    }

    /**
     * Resets scrolling, then requests the "prop" icon for every item in the table. A null table
     * only resets.
     */
    public final void showItems(Hashtable items) {
        this.resetScrollState();
        if (items != null) {
            Enumeration e = items.elements();
            while (e.hasMoreElements()) {
                RecordData item = (RecordData) e.nextElement();
                Log.getInstance();
                new StringBuilder("->>_po.shtIcon=").append(item.iconId);
                GameController.getInstance();
                GameController.cacheImage(item.iconId, "prop");
            }
        }
    }

    /**
     * Moves slotIndex over two rows of four slots. Directions 1 and 2 change the row by
     * subtracting or adding 4 modulo 8: slot 6 goes to 2, and slot 1 goes to -3 + 8 = 5.
     * Directions 3 and 4 step left and right. Afterwards the item is reselected from mapTable on
     * screens -7 and -5, and from nameTable on other screens.
     */
    private void moveSelection(int i) {
        switch (i) {
            case 1:
                if (this.slotIndex == 8) {
                    return;
                }

                this.slotIndex -= 4;
                if (this.slotIndex < 0) {
                    this.slotIndex += 8;
                }
                break;
            case 2:
                if (this.slotIndex == 8) {
                    return;
                }

                this.slotIndex += 4;
                if (this.slotIndex > 7) {
                    this.slotIndex -= 8;
                }
                break;
            case 3:
                // Left works only in inputMode 0 and not from slot 8. Screen -5 wraps slot 0 to 7.
                // Elsewhere, leaving the first column of either row (slot 0 to -1, or slot 4 to 3)
                // jumps to slot 8 and builds info text, 0 on screen -7 and 4 otherwise. It returns
                // without reselecting an item.
                if (this.slotIndex != 8 && this.inputMode == 0) {
                    --this.slotIndex;
                    if (this.screenId == -5) {
                        if (this.slotIndex < 0) {
                            this.slotIndex = 7;
                        }
                        break;
                    }

                    if (this.slotIndex >= 0 && this.slotIndex != 3) {
                        break;
                    }

                    this.slotIndex = 8;
                    if (this.screenId == -7) {
                        this.buildInfoText(0);
                        return;
                    }
                    this.buildInfoText(4);
                    return;
                }
                return;
            case 4:
                // Right moves from slot 8 onto slot 0 and wraps slot 7 to 0. It works only in
                // inputMode 0.
                if (this.inputMode != 0) {
                    return;
                }

                if (this.slotIndex == 8) {
                    this.slotIndex = 0;
                    break;
                }
                ++this.slotIndex;
                if (this.slotIndex > 7) {
                    this.slotIndex = 0;
                }
                break;
            default:
                break;
        }

        if (this.screenId != -7 && this.screenId != -5) {
            this.selectItem(GameState.getInstance().nameTable, this.slotIndex);
            return;
        }
        this.selectItem(GameState.getInstance().mapTable, this.slotIndex);
    }

    /**
     * Shows item i from the table and chooses the soft-key setup through setSelection, whose first
     * argument depends on screenId and on whether the item exists. The per-item fields (itemName,
     * items2, currentFrame) are cleared first, so a missing item leaves them empty.
     * resetScrollState always ends the call.
     */
    public final void selectItem(Hashtable hashtable, int i) {
        GameState.getInstance().isDead = false;
        if (GameController.getInstance().pages != null) {
            GameController.getInstance().pages = null;
        }

        this.currentFrame = 0;
        this.items2 = null;
        this.itemName = "";
        if (hashtable != null) {
            if (hashtable.containsKey(i)) {
                RecordData item = (RecordData) hashtable.get(Integer.valueOf(i));
                if (item.durationType != 0 && item.durationLeft == 0) {
                    int[] frames = GameData.frameTable;
                }

                // Builds the display name, adding " +level" only when level is positive: name
                // "Sword" with level 3 gives "Sword +3", and level 0 gives just "Sword".
                StringBuffer buffer = new StringBuffer();
                buffer.append(item.name);
                if (item.level > 0) {
                    buffer.append(" +");
                    buffer.append(item.level);
                }

                this.itemName = buffer.toString();
                GameController.getInstance();
                GameController.getInstance().handleAction(item.actionId);
                // Screen 10 never builds description lines. Elsewhere, an empty description
                // triggers openItem for this table and index, leaving items2 null. A
                // non-empty one is tag-expanded and wrapped to the screen width minus both margins
                // and 12 more.
                if (this.screenId != 10) {
                    String description;
                    if ((description = item.description).equals("")) {
                        this.items2 = null;
                        GameController.getInstance().openItem(hashtable, i);
                    } else {
                        this.items2 = TextUtil.wrapText(TextUtil.expandTags(description), GameData.screenWidth - 2 * PanelRenderer.getInstance().margin - 12);
                    }
                }

                if (this.screenId == -35) {
                    this.currentFrame = item.frame;
                    this.setSelection(4, 2);
                } else if (this.screenId == -72) {
                    this.currentFrame = item.frame;
                    // On screen -72, the setup depends on currentMode. Mode 0 checks stallTable for the id
                    // selected in buttonPanel, and mode 2 checks nameTable for the index selected in
                    // dialogA. A hit gives 4 and a miss gives 100; a null table leaves the setup
                    // unchanged.
                    switch (this.currentMode) {
                        case 0:
                            if (GameState.getInstance().stallTable != null) {
                                if (GameState.getInstance().stallTable.containsKey(new Integer(this.buttonPanel.selectedIndex()))) {
                                    this.setSelection(4, 2);
                                    break;
                                }
                                this.setSelection(100, 2);
                            }
                            break;
                        case 2:
                            if (GameState.getInstance().nameTable != null) {
                                if (GameState.getInstance().nameTable.containsKey(new Integer(GameState.getInstance().dialogA.selectedIndex()))) {
                                    this.setSelection(4, 2);
                                    break;
                                }
                                this.setSelection(100, 2);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (this.screenId != 9) {
                    if (this.screenId == -7) {
                        this.setSelection(19, 2);
                    } else {
                        // Screen -11 picks 4 (the buy menu) for items whose bind byte is set and 22
                        // (buy one at once) otherwise. It returns early, so the viewMode 3 override
                        // below does not apply to it.
                        if (this.screenId != -70 && this.screenId == -11) {
                            this.currentFrame = item.frame;
                            if (item.bindState != 0) {
                                this.setSelection(4, 2);
                            } else {
                                this.setSelection(22, 2);
                            }

                            this.resetScrollState();
                            return;
                        }

                        // On other screens, a locked focus gives 100. Compare mode at menu level 4
                        // gives 0, and the default is 4.
                        if (this.focus.focused) {
                            this.setSelection(100, 2);
                        } else if (this.compareMode && this.menuLevel == 4) {
                            this.setSelection(0, 2);
                        } else {
                            this.setSelection(4, 2);
                        }
                    }
                } else {
                    this.setSelection(4, 2);
                }
            } else if (this.screenId == -35) {
                if (PlayerUnit.active.vending) {
                    this.setSelection(1, 2);
                } else {
                    this.setSelection(4, 2);
                }
            } else if (GameState.getInstance().busyState != 0 || (this.screenId != 10 || this.choice != 1) && this.screenId != 33 && this.screenId != 36 && this.screenId != 37 && this.screenId != 39
                    || this.focus.focused) {
                this.setSelection(100, 2);
            } else {
                this.setSelection(4, 2);
            }
        } else if ((GameState.getInstance().busyState != 0 || (this.screenId != 10 || this.choice != 1) && this.screenId != 36 && this.screenId != 37 && this.screenId != 39 || this.focus.focused)
                && this.screenId != -35) {
            this.setSelection(100, 2);
        } else {
            this.setSelection(4, 2);
        }

        // viewMode 3 overrides every earlier choice with 4. The only exception is the early return
        // for screen -11.
        if (this.viewMode == 3) {
            this.setSelection(4, 2);
        }

        this.resetScrollState();
    }

    /**
     * Opens the quest view on the selected tab. Tab 0 lists activeQuests and lays the list out when it has
     * entries. Other tabs list questList, with setup 23 when it is null and 20 when it exists.
     * Both paths rebuild the shared xCoords array from the text width limit and the list height.
     */
    public final void initTitledList() {
        this.title3 = "Nhi\u1ec7m V\u1ee5";
        this.resetSelection();
        this.questTab = this.layout.selected;
        if (this.questTab == 0) {
            if (GameState.getInstance().activeQuests != null && !GameState.getInstance().activeQuests.isEmpty()) {
                this.itemCount = (short) GameState.getInstance().activeQuests.size();
                this.adjustScroll(this.itemCount, this.getCursorIndex(), this.visibleRows);
                this.setSelection(4, 2);
            } else {
                this.itemCount = 0;
                this.setSelection(100, 2);
            }
        } else if (this.questList == null) {
            this.itemCount = 0;
            this.setSelection(23, 2);
        } else {
            this.itemCount = (short) this.questList.size();
            this.setSelection(20, 2);
        }

        GameState.getInstance().xCoords = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short) GameData.fontHeight, 1144385017);
    }

    /**
     * Recounts questList without changing the tab; every outcome uses setup 4. A null questList
     * counts as zero entries.
     */
    public final void refreshQuests() {
        this.resetSelection();
        if (this.questList == null) {
            this.itemCount = 0;
            this.setSelection(4, 2);
        } else {
            this.itemCount = (short) this.questList.size();
            this.setSelection(4, 2);
        }

        GameState.getInstance().xCoords = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short) GameData.fontHeight, 1144385017);
    }

    /**
     * Moves inside a product with up to three item tables, where cursorY is the column (0 for
     * firstItems, 1 for the second or third table) and selectedRow the index in that column.
     * Directions 1 and 2 switch column, and 3 and 4 move up and down. A type 2 product without
     * firstItems ignores the call.
     */
    private void scrollItems2(byte b) {
        Hashtable firstItems = ((QuestInfo) GameState.getInstance().displayMode.elementAt(0)).choiceRewards;
        Hashtable secondItems = ((QuestInfo) GameState.getInstance().displayMode.elementAt(0)).fixedRewards;
        Hashtable thirdItems = ((QuestInfo) GameState.getInstance().displayMode.elementAt(0)).bonusItems;
        byte type;
        if ((type = ((QuestInfo) GameState.getInstance().displayMode.elementAt(0)).type) != 2 || firstItems != null) {
            switch (b) {
                case 1:
                    // Column switches only work for products other than type 2 that have
                    // firstItems plus a second or third table. Switching clamps the row to the new
                    // table's last index: row 7 with a firstItems size of 5 becomes 4.
                    if (type != 2 && (secondItems != null || thirdItems != null) && firstItems != null) {
                        this.cursorY = 0;
                        if (this.selectedRow > firstItems.size() - 1) {
                            this.selectedRow = (short) (firstItems.size() - 1);
                        }

                        this.resetScrollState();
                    }
                    break;
                case 2:
                    if (type != 2 && (secondItems != null || thirdItems != null) && firstItems != null) {
                        if (this.cursorY == 0) {
                            this.cursorY = 1;
                            if (secondItems != null && this.selectedRow > secondItems.size() - 1) {
                                this.selectedRow = (short) (secondItems.size() - 1);
                            } else if (thirdItems != null && this.selectedRow > thirdItems.size() - 1) {
                                this.selectedRow = (short) (thirdItems.size() - 1);
                            }
                        }

                        this.resetScrollState();
                    }
                    break;
                case 3:
                    // Up turns "no row" (-1) into row 0 and otherwise stops at 0 instead of
                    // wrapping.
                    if (this.selectedRow == -1) {
                        this.selectedRow = 0;
                    } else if (this.selectedRow > 0) {
                        --this.selectedRow;
                    }

                    this.resetScrollState();
                    break;
                case 4:
                    // Down stops at the last index of the current column's table. In column 1,
                    // secondItems sets the bound when present, otherwise thirdItems.
                    if (this.cursorY == 0 && firstItems != null) {
                        if (this.selectedRow == -1) {
                            this.selectedRow = 0;
                        } else if (this.selectedRow < firstItems.size() - 1) {
                            ++this.selectedRow;
                        }
                    } else if (secondItems != null && this.selectedRow < secondItems.size() - 1) {
                        ++this.selectedRow;
                    } else if (thirdItems != null && this.selectedRow < thirdItems.size() - 1) {
                        ++this.selectedRow;
                    }

                    this.resetScrollState();
                    break;
                default:
                    break;
            }

            this.updateDescription();
        }
    }

    /**
     * Runs updateMenu, copies the first product's title, then sets itemName from the table chosen
     * by product type and column. Here chatPanel supplies primaryIndex and dialogC supplies
     * secondaryIndex. itemName stays empty when no table applies.
     */
    public final void updateDescription() {
        this.updateMenu();
        byte type = ((QuestInfo) GameState.getInstance().displayMode.elementAt(0)).type;
        this.productTitle = ((QuestInfo) GameState.getInstance().displayMode.elementAt(0)).title;
        String name = "";
        byte primaryIndex = 0;
        byte secondaryIndex = 0;
        if (GameState.getInstance().chatPanel != null && GameState.getInstance().chatPanel.active) {
            primaryIndex = GameState.getInstance().chatPanel.selectedIndex();
        }

        if (GameState.getInstance().dialogC != null && GameState.getInstance().dialogC.active) {
            secondaryIndex = GameState.getInstance().dialogC.selectedIndex();
        }

        switch (type) {
            case 0:
            case 1:
                // For types 0 and 1, column 0 prefers primaryItems and falls back to
                // secondaryItems, while column 1 always reads secondaryItems.
                if (this.cursorY == 0) {
                    if (this.primaryItems != null) {
                        this.primaryItems.get((int) primaryIndex);
                        this.primaryItems.get((int) primaryIndex);
                        name = ((RecordData) this.primaryItems.get((int) primaryIndex)).name;
                        break;
                    }
                    if (this.secondaryItems != null) {
                        this.secondaryItems.get((int) secondaryIndex);
                        this.secondaryItems.get((int) secondaryIndex);
                        name = ((RecordData) this.secondaryItems.get((int) secondaryIndex)).name;
                    }
                    break;
                }
                if (this.secondaryItems != null) {
                    this.secondaryItems.get((int) secondaryIndex);
                    this.secondaryItems.get((int) secondaryIndex);
                    name = ((RecordData) this.secondaryItems.get((int) secondaryIndex)).name;
                }
                break;
            case 2:
                if (this.primaryItems != null) {
                    this.primaryItems.get((int) primaryIndex);
                    this.primaryItems.get((int) primaryIndex);
                    name = ((RecordData) this.primaryItems.get((int) primaryIndex)).name;
                }
                break;
            default:
                break;
        }

        this.itemName = name;
    }

    /**
     * Does nothing when skillsVec is null. Otherwise it sizes the list from skillsVec, rebuilds
     * xCoords and sets lockMode to 9.
     */
    public final void initGrid() {
        if (GameState.getInstance().skillsVec != null) {
            this.resetSelection();
            this.itemCount = (short) GameState.getInstance().skillsVec.size();
            GameState.getInstance().xCoords = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short) GameData.fontHeight, 1144385017);
            GameState.getInstance().lockMode = 9;
        }
    }

    /**
     * Sizes the list from the vector and lays it out only when it has entries. A null or empty
     * vector gives itemCount 0; both paths use setup 4.
     */
    public final void showList(Vector vector) {
        this.resetSelection();
        if (vector != null && !vector.isEmpty()) {
            this.itemCount = (short) vector.size();
            this.adjustScroll(this.itemCount, this.getCursorIndex(), this.visibleRows);
            this.setSelection(4, 2);
            return;
        }
        this.itemCount = 0;
        this.setSelection(4, 2);
    }

    /**
     * Moves through a grid where baseIndex is the column, selectedRow the window row and cursorY
     * the scroll offset. rawFlag bounds the item count through getItemY. After the move it reloads
     * the selection for the current screen.
     */
    private void scrollCursor(byte b) {
        switch (b) {
            case 1:
                // Up first moves within the window and then scrolls. It stops at the top without
                // wrapping.
                if (this.selectedRow > 0) {
                    --this.selectedRow;
                } else if (this.cursorY != 0) {
                    --this.cursorY;
                }
                break;
            case 2:
                // Down is undone when it would pass the last item (rawFlag - 1). Past the last
                // visible row it scrolls the window instead of moving the row.
                ++this.selectedRow;
                if (this.getItemY() > GameState.getInstance().rawFlag - 1) {
                    --this.selectedRow;
                } else if (this.selectedRow > this.visibleRows2 - 1) {
                    --this.selectedRow;
                    ++this.cursorY;
                }
                break;
            case 3:
                --this.baseIndex;
                if (this.baseIndex < 0) {
                    // Left wraps to the last column. If that spot lies past the last item, it
                    // lands on the last filled column: with 4 columns and rawFlag 10, 10 % 4 - 1
                    // gives column 1.
                    this.baseIndex = (byte) (GameData.maxLevel - 1);
                    if (this.getItemY() > GameState.getInstance().rawFlag - 1) {
                        this.baseIndex = (byte) (GameState.getInstance().rawFlag % GameData.maxLevel - 1);
                    }
                }
                break;
            case 4:
                ++this.baseIndex;
                // Right wraps to column 0 past the last column and also past the last item.
                if (this.baseIndex > GameData.maxLevel - 1 || this.getItemY() > GameState.getInstance().rawFlag - 1) {
                    this.baseIndex = 0;
                }
                break;
            default:
                break;
        }

        // Screens -35 and -72 read from cache, screen 33 opens the detail view and screen 58 runs
        // hasEntry. All other screens reselect from nameTable.
        if (this.screenId != -35 && this.screenId != -72) {
            if (this.screenId == 33) {
                this.openDetail();
            } else if (this.screenId == 58) {
                this.hasEntry();
            } else {
                this.selectItem(GameState.getInstance().nameTable, this.getItemY());
            }
        } else {
            this.selectItem(GameState.getInstance().cache, this.getItemY());
        }
    }

    /*
     * Builds the data behind several menu screens: a list of nearby players of the player's own race,
     * text pages of the player's own stats or of an inspected player, a quest detail view with reward
     * lists and objective lines, and the accept or complete reply to an NPC quest dialog. Most state
     * is shared through the GameState singleton. Its eventsA vector holds the current list, either
     * Character records or QuestInfo objects. loadRecentPlayers and setListData fill it, openQuestDetail,
     * preloadQuestIcons and answerQuest read its first element as a QuestInfo, and clearQuestDetail
     * empties it. Each builder ends by choosing the menu mode through setSelection.
     */
    /**
     * Taken from the first quest by openQuestDetail and dropped by clearQuestDetail. Other code in
     * this file looks these tables up with Integer keys 0..size-1, so the keys are expected to
     * follow that form.
     */
    private Hashtable choiceRewards;
    private Hashtable fixedRewards;
    /**
     * This field and the layout fields below it are recomputed on every openQuestDetail call.
     * clearQuestDetail leaves them unchanged.
     */
    private int fixedRewardY;
    private int headerHeight;
    private int panelBottom;
    private int halfHeight;
    private int choiceRewardY;
    private int textTop;
    /**
     * Created lazily and reused across quest views. clearQuestDetail drops it.
     */
    private TextLayout descText;
    public String questTitle = "";
    public String[] options;
    /**
     * When true, page 0 starts with the identity lines. labels is filled either way.
     */
    private boolean showIdentity = false;
    private byte lastScreen;
    private byte nextScreen;
    private int textWidth;
    public String headerName = "";
    private String headerTitle = "";
    /**
     * openQuestDetail fills it with reward summary lines. answerQuest overwrites it with the names
     * of the quests still offered.
     */
    private String[] detailLines;
    /**
     * Kept as a byte. It holds the description's wrapped line count plus one per objective plus
     * one.
     */
    private byte detailLineCount;
    public byte menuColumn;
    public byte menuRow;
    public byte menuPage;
    public byte pageRows;

    // Collects the players of the own race that are near, except the player himself.
    private void loadRecentPlayers() {
        // Walks every unit in players, not only players. The race and id tests below do the
        // filtering.
        Enumeration enumeration = GameState.getInstance().players.elements();
        // Cleared before the scan so an earlier result is never kept. The vector is then created
        // only on the first match, so null means nobody matched.
        GameState.getInstance().eventsA = null;
        while (enumeration.hasMoreElements()) {
            BaseUnit unit;
            if ((unit = (BaseUnit) enumeration.nextElement()).camp == PlayerUnit.active.camp && unit.roleId != PlayerUnit.active.roleId) {
                if (GameState.getInstance().eventsA == null) {
                    GameState.getInstance().eventsA = new Vector<>(1, 1);
                }
                // Stores a ItemGroup copy made by toRecord, not the unit itself, so later changes
                // to the unit do not show in the list.
                GameState.getInstance().eventsA.addElement(toRecord(unit));
            }
        }
        // Selection is reset before itemCount changes, so the cursor never points past the new
        // list.
        resetSelection();
        if (GameState.getInstance().eventsA != null) {
            itemCount = (short) GameState.getInstance().eventsA.size();
        } else {
            itemCount = 0;
            ChatManager.getInstance().showMessage("Kh\u00f4ng c\u00f3 ng\u01b0\u1eddi ch\u01a1i n\u00e0o g\u1ea7n \u0111\u00e2y!");
            // With no entries, the menu goes to mode 100, the same mode used elsewhere in this
            // file when there is nothing to pick.
            setSelection(100, 2);
        }
        // Scroll is recomputed from the final count, including when the count is 0.
        adjustScroll(itemCount, getCursorIndex(), pageRows);
    }

    /**
     * Copies name, id, profession and level. Gender 1 becomes male = true and every other value becomes
     * false. online is always set to true.
     */
    static ItemGroup toRecord(BaseUnit unit) {
        ItemGroup record;
        (record = new ItemGroup()).name = unit.name;
        record.id = unit.roleId;
        record.profession = unit.playerClass;
        record.level = unit.level;
        record.male = unit.race == 1;
        record.online = true;
        return record;
    }

    /**
     * Only same-race units can be in the list, so other units are ignored. The loop reads eventsA
     * directly, so the list is expected to exist when a same-race unit is passed.
     */
    public final void removePlayer(BaseUnit unit) {
        if (unit.camp == PlayerUnit.active.camp) {
            for (short s = 0; s < GameState.getInstance().eventsA.size(); s++) {
                if (((ItemGroup) GameState.getInstance().eventsA.elementAt(s)).id == unit.roleId) {
                    // goBack runs before the list changes, as soon as the matching entry is found.
                    goBack();
                    GameState.getInstance().eventsA.removeElementAt(s);
                    if (GameState.getInstance().eventsA.isEmpty()) {
                        itemCount = 0;
                        // An empty list becomes null again, keeping the rule from
                        // loadRecentPlayers that null means no players.
                        GameState.getInstance().eventsA = null;
                        setSelection(100, 2);
                    } else {
                        itemCount = (short) GameState.getInstance().eventsA.size();
                        // Removing a row at or before the cursor shifts later rows up by one.
                        // Moving back one keeps the same player selected. For example, with the
                        // cursor on index 5 and index 3 removed, that player is now at index 4.
                        if (s <= getCursorIndex()) {
                            if (selectedRow > 0) {
                                selectedRow--;
                            } else if (cursorY > 0) {
                                cursorY--;
                            }
                        }
                    }
                    adjustScroll(itemCount, getCursorIndex(), pageRows);
                    // Stops at the first matching id, so ids are treated as unique in the list.
                    return;
                }
            }
            return;
        }
    }

    // 0 = profile, 1 = attributes, 3 = battle record, 4 = inspected player
    private void buildInfoText(int page) {
        // Building any page closes the menu first, even for a page number with no case, such as 2.
        GameState.getInstance().menuOpen = false;
        StringBuffer buffer = new StringBuffer();
        switch (page) {
            case 0:
                {
                    if (showIdentity) {
                        buffer.append("T\u00ean Nh\u00e2n V\u1eadt: ");
                        buffer.append(PlayerUnit.active.name);
                        buffer.append("\n");
                        buffer.append("Ph\u00e1i: ");
                        buffer.append(BattleUnit.getTypeName(PlayerUnit.active.playerClass));
                        buffer.append("\n");
                        buffer.append("C\u1ea5p \u0111\u1ed9: ");
                        buffer.append(PlayerUnit.active.level);
                        buffer.append("\n");
                        buffer.append("Gi\u1edbi T\u00ednh: ");
                        buffer.append(PlayerUnit.active.race == 1 ? "Nam" : "N\u1eef");
                        buffer.append("\n");
                        buffer.append("T\u1ed9c: ");
                        buffer.append(PlayerUnit.active.camp == 1 ? "Long T\u1ed9c" : "Ma T\u1ed9c");
                        buffer.append("\n");
                    }
                    buffer.append("HP: ");
                    buffer.append(PlayerUnit.active.hp);
                    buffer.append(" / ");
                    // Appends the max value followed by a rate in full-width parentheses.
                    // showRegenRate picks hpBonus with one arrow sign or hpBonusMax with another.
                    // The MP line below follows the same pattern.
                    buffer.append(new StringBuilder(String.valueOf(PlayerUnit.active.maxHp)).append("\uff08")
                            .append(ImageLoader.getInstance().showRegenRate ? new StringBuilder("\u21ba ").append(PlayerUnit.active.hpBonus).toString()
                            : new StringBuilder("\u21d6 ").append(PlayerUnit.active.hpBonusMax).toString()).append(" / s\uff09").toString());
                    buffer.append("\n");
                    buffer.append("MP: ");
                    buffer.append(PlayerUnit.active.mp);
                    buffer.append(" / ");
                    buffer.append(new StringBuilder(String.valueOf(PlayerUnit.active.maxMp)).append("\uff08")
                            .append(ImageLoader.getInstance().showRegenRate ? new StringBuilder("\u21ba ").append(PlayerUnit.active.mpBonus).toString()
                            : new StringBuilder("\u21d6 ").append(PlayerUnit.active.mpRecover).toString()).append(" / s\uff09").toString());
                    buffer.append("\n");
                    buffer.append("Kinh Nghi\u1ec7m: ");
                    // A negative exp or maxExp is shown as a fixed word instead of the number. The
                    // cast to Object gives both branches one type, so append(Object) is called.
                    buffer.append(PlayerUnit.active.experience < 0 ? "T\u1ed1i \u0110a" : (Object) Integer.valueOf(PlayerUnit.active.experience));
                    buffer.append(" / ");
                    buffer.append(PlayerUnit.active.maxExp < 0 ? "T\u1ed1i \u0110a" : (Object) Integer.valueOf(PlayerUnit.active.maxExp));
                    buffer.append("\n");
                    buffer.append("Kim C\u01b0\u01a1ng: ");
                    buffer.append(GameData.diamonds);
                    buffer.append("\n");
                    buffer.append("Xu Mobius: ");
                    buffer.append(PlayerUnit.mobiusCoins);
                    buffer.append("\n");
                    buffer.append("V\u00e0ng: ");
                    buffer.append(PlayerUnit.gold);
                    buffer.append("\n");
                    appendRelations(buffer, PlayerUnit.active);
                    title = buffer.toString();
                    // title keeps the raw text. items2 is the same text wrapped to
                    // textWidth.
                    items2 = TextUtil.wrapText(buffer.toString(), textWidth);
                    // Filled even when showIdentity is false, so the identity values are always
                    // there apart from the text.
                    labels = new String[]{PlayerUnit.active.name, BattleUnit.getTypeName(PlayerUnit.active.playerClass), String.valueOf(PlayerUnit.active.level), PlayerUnit.active.race == 1 ? "Nam" : "N\u1eef",
                            PlayerUnit.active.camp == 1 ? "Long T\u1ed9c" : "Ma T\u1ed9c"};
                    return;
                }
            case 1:
                {
                    buffer.append("S\u1ee9c M\u1ea1nh: ");
                    buffer.append(PlayerUnit.active.strength);
                    buffer.append("\n");
                    buffer.append("Nhanh Nh\u1eb9n: ");
                    buffer.append(PlayerUnit.active.agility);
                    buffer.append("\n");
                    buffer.append("Nh\u1eabn N\u1ea1i: ");
                    buffer.append(PlayerUnit.active.vitality);
                    buffer.append("\n");
                    buffer.append("Tr\u00ed Tu\u1ec7: ");
                    buffer.append(PlayerUnit.active.intellect);
                    buffer.append("\n");
                    buffer.append("Tinh Th\u1ea7n: ");
                    buffer.append(PlayerUnit.active.spirit);
                    buffer.append("\n");
                    buffer.append("May M\u1eafn: ");
                    buffer.append(PlayerUnit.active.luck);
                    buffer.append("\n");
                    buffer.append("S\u1ee9c M\u1ea1nh C\u00f4ng K\u00edch: ");
                    buffer.append(PlayerUnit.active.attackMin);
                    buffer.append(" - ");
                    buffer.append(PlayerUnit.active.attackMax);
                    buffer.append("\n");
                    buffer.append("T\u1ed1c \u0110\u1ed9 \u0110\u00e1nh: ");
                    buffer.append(PlayerUnit.active.attackSpeed);
                    buffer.append("\n");
                    buffer.append("B\u1ea1o K\u00edch V\u1eadt L\u00fd: ");
                    buffer.append(PlayerUnit.active.physicalCrit);
                    buffer.append("\n");
                    buffer.append("Ch\u00ednh X\u00e1c V\u1eadt L\u00fd: ");
                    buffer.append(PlayerUnit.active.hitRate);
                    buffer.append("\n");
                    buffer.append("N\u00e9 Tr\u00e1nh: ");
                    buffer.append(PlayerUnit.active.dodge);
                    buffer.append("\n");
                    buffer.append("Ph\u00f2ng Th\u1ee7: ");
                    buffer.append(PlayerUnit.active.defense);
                    buffer.append("\n");
                    buffer.append("Xuy\u00ean Ph\u00f2ng Th\u1ee7: ");
                    buffer.append(PlayerUnit.active.defensePierce);
                    buffer.append("\n");
                    buffer.append("Quang C\u00f4ng: ");
                    buffer.append(PlayerUnit.active.lightAttack);
                    buffer.append("\n");
                    buffer.append("H\u1eafc C\u00f4ng: ");
                    buffer.append(PlayerUnit.active.darkAttack);
                    buffer.append("\n");
                    buffer.append("M\u1ed9c C\u00f4ng: ");
                    buffer.append(PlayerUnit.active.woodAttack);
                    buffer.append("\n");
                    buffer.append("B\u0103ng C\u00f4ng: ");
                    buffer.append(PlayerUnit.active.iceAttack);
                    buffer.append("\n");
                    buffer.append("H\u1ecfa C\u00f4ng: ");
                    buffer.append(PlayerUnit.active.fireAttack);
                    buffer.append("\n");
                    buffer.append("S\u1ee9c M\u1ea1nh Ph\u00e9p Thu\u1eadt: ");
                    buffer.append(PlayerUnit.active.magicPower);
                    buffer.append("\n");
                    buffer.append("B\u1ea1o K\u00edch Ph\u00e9p Thu\u1eadt: ");
                    buffer.append(PlayerUnit.active.magicCrit);
                    buffer.append("\n");
                    buffer.append("Ch\u00ednh X\u00e1c Ph\u00e9p Thu\u1eadt: ");
                    buffer.append(PlayerUnit.active.magicAccuracy);
                    buffer.append("\n");
                    buffer.append("Kh\u00e1ng Quang: ");
                    buffer.append(PlayerUnit.active.lightResist);
                    buffer.append("\n");
                    buffer.append("Kh\u00e1ng H\u1eafc: ");
                    buffer.append(PlayerUnit.active.darkResist);
                    buffer.append("\n");
                    buffer.append("Kh\u00e1ng M\u1ed9c: ");
                    buffer.append(PlayerUnit.active.woodResist);
                    buffer.append("\n");
                    buffer.append("Kh\u00e1ng B\u0103ng: ");
                    buffer.append(PlayerUnit.active.iceResist);
                    buffer.append("\n");
                    buffer.append("Kh\u00e1ng H\u1ecfa: ");
                    buffer.append(PlayerUnit.active.fireResist);
                    buffer.append("\n");
                    buffer.append("Xuy\u00ean Kh\u00e1ng Ph\u00e9p: ");
                    buffer.append(PlayerUnit.active.resistPierce);
                    buffer.append("\n");
                    title = buffer.toString();
                    items2 = TextUtil.wrapText(buffer.toString(), textWidth);
                    // break here has the same effect as the return used by the other cases.
                    break;
                }
            case 3:
                {
                    buffer.append("B\u1ecb H\u1ea1 G\u1ee5c: ");
                    buffer.append(PlayerUnit.active.timesKilled);
                    buffer.append("\n");
                    buffer.append("\u0110\u00e3 H\u1ea1 G\u1ee5c: ");
                    buffer.append(PlayerUnit.active.kills);
                    buffer.append("\n");
                    buffer.append("S\u1ed1 L\u1ea7n Chi\u1ebfn Th\u1eafng: ");
                    buffer.append(PlayerUnit.active.wins);
                    buffer.append("\n");
                    buffer.append("S\u1ed1 L\u1ea7n T\u1ec9 Th\u00ed: ");
                    buffer.append(PlayerUnit.active.duels);
                    buffer.append("\n");
                    title = buffer.toString();
                    items2 = TextUtil.wrapText(buffer.toString(), textWidth);
                    return;
                }
            case 4:
                {
                    // With no inspected player, the page returns at once and leaves headerName,
                    // items2 and the selection as they were.
                    if (GameState.getInstance().previewUnit == null) {
                        return;
                    }
                    headerName = GameState.getInstance().previewUnit.name;
                    headerTitle = "Th\u00f4ng Tin Nh\u00e2n V\u1eadt";
                    buffer.append("T\u00ean Nh\u00e2n V\u1eadt: ");
                    buffer.append(GameState.getInstance().previewUnit.name);
                    buffer.append("\n");
                    buffer.append("Ph\u00e1i: ");
                    buffer.append(BattleUnit.getTypeName(GameState.getInstance().previewUnit.playerClass));
                    buffer.append("\n");
                    buffer.append("C\u1ea5p \u0111\u1ed9: ");
                    buffer.append(GameState.getInstance().previewUnit.level);
                    buffer.append("\n");
                    buffer.append("Gi\u1edbi T\u00ednh: ");
                    buffer.append(GameState.getInstance().previewUnit.race == 1 ? "Nam" : "N\u1eef");
                    buffer.append("\n");
                    buffer.append("T\u1ed9c: ");
                    buffer.append(GameState.getInstance().previewUnit.camp == 1 ? "Long T\u1ed9c" : "Ma T\u1ed9c");
                    buffer.append("\n");
                    appendRelations(buffer, GameState.getInstance().previewUnit);
                    // Wraps at GameData.infoTextWidth, not textWidth, and does not touch title or
                    // labels.
                    items2 = TextUtil.wrapText(buffer.toString(), GameData.infoTextWidth);
                    // Only this page changes the menu mode, setting it to 4.
                    setSelection(4, 2);
                    return;
                }
            default:
                break;
        }
    }

    // Guild, guild rank, spouse, master and apprentice; "Kh\u00f4ng" where empty.
    private static void appendRelations(StringBuffer buffer, BaseUnit unit) {
        buffer.append("Bang H\u1ed9i: ");
        if (unit.guildName != null && !unit.guildName.equals("")) {
            buffer.append(unit.guildName);
        } else {
            buffer.append("Kh\u00f4ng");
        }
        buffer.append("\n");
        buffer.append("Ch\u1ee9c V\u1ee5 Trong Bang: ");
        if (unit.guildTitle != null && !unit.guildTitle.equals("")) {
            buffer.append(unit.guildTitle);
        } else {
            buffer.append("Kh\u00f4ng");
        }
        buffer.append("\n");
        buffer.append("Ph\u1ed1i Ng\u1eabu: ");
        if (unit.partnerName != null && !unit.partnerName.equals("")) {
            buffer.append(unit.partnerName);
        } else {
            buffer.append("Kh\u00f4ng");
        }
        buffer.append("\n");
        buffer.append("S\u01b0 Ph\u1ee5: ");
        if (unit.masterName != null && !unit.masterName.equals("")) {
            buffer.append(unit.masterName);
        } else {
            buffer.append("Kh\u00f4ng");
        }
        buffer.append("\n");
        buffer.append("\u0110\u1ed3 \u0110\u1ec7: ");
        if (unit.discipleName != null && !unit.discipleName.equals("")) {
            buffer.append(unit.discipleName);
        } else {
            buffer.append("Kh\u00f4ng");
        }
        buffer.append("\n");
    }

    // Lays out the detail view of the first quest in the list: rewards, description and objectives.
    public final void openQuestDetail() {
        // resetLayout must run first, because layout.getComponent is read a few lines below.
        createLayout();
        TextUtil.showArrows = true;
        // Subtraction binds tighter than the shift, so this is half of the height left after 38
        // and 30 pixels. For a height of 320 it gives 126, so panelTop = 166 and panelHeight =
        // 124.
        halfHeight = GameData.screenHeight - 38 - 30 >> 1;
        panelLeft = 10;
        headerHeight = 40;
        panelTop = 38 + halfHeight + 2;
        contentWidth = infoPanel.getCell(2, 1).width - 12 - 8;
        panelHeight = halfHeight - 2;
        rowHeight = 24;
        // Places the fixed reward row near the bottom of the lower panel. With the numbers above
        // and a 16 pixel font: 166 + 124 - 44 - 16 - 8 = 222, and choiceRewardY = 222 + 24 + 16 =
        // 262.
        fixedRewardY = panelTop + panelHeight - 44 - GameData.fontHeight - 8;
        choiceRewardY = fixedRewardY + rowHeight + GameData.fontHeight;
        textTop = panelTop;
        int i = panelLeft + 4;
        // On short screens the fixed rewards move down by fontHeight - 8. The choice rewards sit
        // one row below with no text line between them, and both lists start after the label
        // width.
        if (GameData.screenHeight <= 240) {
            fixedRewardY = fixedRewardY + GameData.fontHeight - 8;
            choiceRewardY = fixedRewardY + rowHeight;
            i += GameData.titleFont.stringWidth(rewardPrompt);
        }
        // Expects element 0 of eventsA to be a QuestInfo. This method, preloadQuestIcons and
        // answerQuest all rely on this.
        choiceRewards = ((QuestInfo) GameState.getInstance().eventsA.elementAt(0)).choiceRewards;
        fixedRewards = ((QuestInfo) GameState.getInstance().eventsA.elementAt(0)).fixedRewards;
        if (fixedRewards != null && fixedRewards.size() != 0) {
            // The list height is one row per reward, so three rewards give 72 pixels.
            GameState.getInstance().fixedRewardList = new ItemGrid(i, fixedRewardY, fixedRewards.size() * rowHeight, rowHeight, fixedRewards.size(), false);
            GameState.getInstance().fixedRewardList.setItemCount(fixedRewards.size());
            GameState.inputHandler.setVisible(true);
            if (fixedRewards != null) {
                Enumeration enumeration = fixedRewards.elements();
                while (enumeration.hasMoreElements()) {
                    short iconId = ((RecordData) enumeration.nextElement()).iconId;
                    // getInstance is called but its result is not used. cacheImage is static and
                    // loads each reward icon from the prop set.
                    GameController.getInstance();
                    GameController.cacheImage(iconId, "prop");
                }
            }
        }
        if (choiceRewards != null && choiceRewards.size() != 0) {
            if (GameData.screenHeight <= 240) {
                // This runs after the fixed reward list has been built, so only later readers of
                // fixedRewardY see the shift.
                fixedRewardY += GameData.fontHeight;
            }
            GameState.getInstance().choiceRewardList = new ItemGrid(i, choiceRewardY, choiceRewards.size() * rowHeight, rowHeight, choiceRewards.size(), false);
            GameState.getInstance().choiceRewardList.setItemCount(choiceRewards.size());
            GameState.inputHandler.setVisible(true);
            if (choiceRewards != null) {
                Enumeration enumeration = choiceRewards.elements();
                while (enumeration.hasMoreElements()) {
                    short iconId = ((RecordData) enumeration.nextElement()).iconId;
                    GameController.getInstance();
                    GameController.cacheImage(iconId, "prop");
                }
            }
        }
        QuestInfo quest = (QuestInfo) GameState.getInstance().eventsA.elementAt(0);
        // Objective lines are rebuilt from scratch on each call, so the previous quest's lines do
        // not carry over.
        GameState.getInstance().objectiveLines = new Vector<>(1, 1);
        setQuestLevel(quest.level);
        questTitle = quest.title;
        String s = TextUtil.expandTags(quest.description);
        if (descText == null) {
            descText = new TextLayout();
        }
        // A level line is put before the formatted description, and the result is wrapped to the
        // standard line width.
        descText.layout(new StringBuilder("C\u1ea5p \u0111\u1ed9: ").append(quest.level).append("\n").append(s).toString(), 0, TextUtil.getWidthLimit());
        detailLineCount = (byte) descText.lineCount;
        if (quest.targetNames != null) {
            for (byte b = 0; b < quest.targetNames.length; b++) {
                String[] lines = TextUtil.wrapText(quest.targetNames[b], TextUtil.getWidthLimit());
                for (byte k = 0; k < lines.length; k++) {
                    TextSegment line;
                    (line = new TextSegment()).text = new StringBuilder(String.valueOf(lines[k]))
                            .append(quest.targetCounts[b] == 1 ? " [Xong]" : " [\u0110ang]").toString();
                    // Finished objectives use the first highlight color. Unfinished ones use color
                    // 0.
                    line.color = quest.targetCounts[b] == 1 ? GameData.statValues[0] : 0;
                    GameState.getInstance().objectiveLines.addElement(line);
                }
            }
            // Adds one per objective plus one, not the number of wrapped lines, and is cut to a
            // byte.
            detailLineCount += (byte) (quest.targetNames.length + 1);
        }
        if (quest.gold != 0 || quest.exp != 0) {
            // When the quest gives neither gold nor exp, detailLines is not touched and keeps
            // whatever it held before.
            detailLines = new String[1];
            detailLines[0] = "Ph\u1ea7n Th\u01b0\u1edfng:";
            if (quest.gold != 0) {
                detailLines[0] = new StringBuilder(String.valueOf(detailLines[0])).append("\n\u2022 V\u00e0ng +").append(quest.gold)
                        .append("\n").toString();
            }
            if (quest.exp != 0) {
                // Players above the quest level get 3% less per level, at least 10.
                int reduced;
                // A player below the quest level gets the full exp. At the same level the factor
                // is 1.0. Five levels above, exp is multiplied by about 0.85 and cut to an int.
                // Forty levels above, the factor is -0.2, so the result is negative and 10 is
                // used.
                int exp = PlayerUnit.active.level < quest.level ? quest.exp : (reduced = (int) (quest.exp * (1.0F - 0.03F * (PlayerUnit.active.level - quest.level)))) < 10 ? 10 : reduced;
                detailLines[0] = new StringBuilder(String.valueOf(detailLines[0])).append("\u2022 Kinh Nghi\u1ec7m +").append(exp)
                        .toString();
            }
            detailLines = TextUtil.wrapText(detailLines[0], TextUtil.getWidthLimit());
        }
        // The menu mode depends on the quest: state 1 gives mode 12, state 2 gives mode 13, an
        // unfinished first objective gives mode 20, and anything else gives mode 100.
        if (quest.state == 1) {
            setSelection(12, 2);
        } else if (quest.state == 2) {
            setSelection(13, 2);
        } else if (quest.targetCounts != null && quest.targetCounts[0] != 1) {
            if (quest.targetTotals[0] != 1) {
                setSelection(20, 2);
            } else {
                setSelection(20, 2);
            }
        } else {
            setSelection(100, 2);
        }
        // Selection and animation frame are reset last, after the mode is chosen.
        resetSelection();
        animFrame = 0;
    }

    /**
     * Undoes what openQuestDetail set up, including emptying eventsA and hiding the shared scroll
     * bar. The layout integers stay as they were.
     */
    private void clearData() {
        detailLines = null;
        items2 = null;
        GameState.getInstance().objectiveLines = null;
        GameState.getInstance().eventsA = null;
        choiceRewards = null;
        fixedRewards = null;
        GameState.getInstance().fixedRewardList = null;
        GameState.getInstance().choiceRewardList = null;
        GameState.inputHandler.setVisible(false);
        if (descText != null) {
            descText = null;
        }
    }

    public final void preloadQuestIcons() {
        // Resets the row selection before loading the icons.
        selectedRow = 0;
        QuestInfo quest;
        // Reads the three reward tables of the quest in eventsA element 0.
        Hashtable choices = (quest = (QuestInfo) GameState.getInstance().eventsA.elementAt(0)).choiceRewards;
        Hashtable fixed = quest.fixedRewards;
        Hashtable required = quest.bonusItems;
        if (choices != null) {
            // The count is held in a byte. Entries are fetched by the Integer keys 0..count-1, so
            // each table is expected to use those keys.
            byte b = (byte) choices.size();
            for (byte k = 0; k < b; k++) {
                short iconId = ((RecordData) choices.get((int) k)).iconId;
                GameController.getInstance();
                GameController.cacheImage(iconId, "prop");
            }
        }
        if (fixed != null) {
            byte b = (byte) fixed.size();
            for (byte k = 0; k < b; k++) {
                short iconId = ((RecordData) fixed.get((int) k)).iconId;
                GameController.getInstance();
                GameController.cacheImage(iconId, "prop");
            }
        }
        if (required != null) {
            byte b = (byte) required.size();
            for (byte k = 0; k < b; k++) {
                short iconId = ((RecordData) required.get((int) k)).iconId;
                GameController.getInstance();
                GameController.cacheImage(iconId, "prop");
            }
            return;
        }
    }

    // action 0 accepts the open quest, any other value completes it with the chosen reward.
    // The quest is then removed from the dialog's quest list.
    public final void submitReward(byte action, byte rewardIndex) {
        // Without a dialog stack the call does nothing: no packet is sent and the quest list stays
        // the same.
        if (GameState.getInstance().listA != null) {
            // The top of the dialog stack holds the layer and actionId sent to the server.
            LevelData current = (LevelData) GameState.getInstance().listA.elementAt(GameState.getInstance().listA.size() - 1);
            if (action == 0) {
                PacketSender.sendObjectAction(GameState.getInstance().itemMenu.roleId, current.layer, current.actionId);
            } else {
                QuestInfo quest;
                if ((quest = (QuestInfo) GameState.getInstance().eventsA.elementAt(0)).choiceRewards == null) {
                    // A quest with no choice rewards is completed with item id 0. Otherwise
                    // rewardIndex is used as the table key, and the item id of that reward is
                    // sent.
                    PacketSender.sendObjectActionIntPair(GameState.getInstance().itemMenu.roleId, current.layer, current.actionId, 0);
                } else {
                    RecordData reward = (RecordData) quest.choiceRewards.get((int) rewardIndex);
                    PacketSender.sendObjectActionIntPair(GameState.getInstance().itemMenu.roleId, current.layer, current.actionId, reward.id);
                }
            }
            LevelData root;
            // The bottom of the stack holds the quest list the menu shows. That list is rebuilt
            // below without the quest just answered.
            int[] questIds = (root = (LevelData) GameState.getInstance().listA.elementAt(0)).counts;
            String[] questNames = root.names;
            short[] questIcons = root.costs;
            LevelData[][] children = root.children;
            int[] ids = null;
            String[] names = null;
            short[] icons = null;
            LevelData[][] kids = null;
            itemCount = 0;
            // When only one quest was listed, every array stays null and itemCount stays 0. For
            // example, questIds {7, 9, 12} with current quest 9 becomes {7, 12}, with itemCount 2.
            // The copy relies on the current actionId appearing exactly once.
            if (questIds != null && questIds.length > 1) {
                itemCount = (short) (questIds.length - 1);
                ids = new int[questIds.length - 1];
                names = new String[questIds.length - 1];
                icons = new short[questIds.length - 1];
                kids = new LevelData[questIds.length - 1][];
                byte count = 0;
                for (byte k = 0; k < questIds.length; k++) {
                    if (questIds[k] != current.actionId) {
                        ids[count] = questIds[k];
                        names[count] = questNames[k];
                        icons[count] = questIcons[k];
                        kids[count] = children[k];
                        count++;
                    }
                }
            }
            root.counts = ids;
            root.names = names;
            root.costs = icons;
            root.children = kids;
            // The remaining quest names replace the reward lines in detailLines.
            detailLines = names;
            // Mode 100 on both arguments, then a menu refresh, so the shortened list is shown.
            setSelection(100, 100);
            updateMenu();
            boolean touch = GameData.debugMode;
        }
    }

    public final void setListData(Vector list, boolean primary) {
        // Each new list starts again at page 1 of 1.
        GameState.getInstance().auctionSlotA = 1;
        GameState.getInstance().auctionSlotB = 1;
        itemCount = 0;
        if (primary) {
            GameState.getInstance().eventsA = list;
            if (GameState.getInstance().eventsA != null) {
                itemCount = (short) GameState.getInstance().eventsA.size();
                // Screens -31 and -48 use the secondary view even for primary data.
                if (screenId != -31 && screenId != -48) {
                    showList();
                } else {
                    updatePaging();
                }
            }
        } else {
            entries = list;
            if (entries != null) {
                itemCount = (short) entries.size();
                updatePaging();
            }
        }
        // Tests entries even when primary data was just set. So on screen -48, a primary
        // call with no secondary list goes to mode 100. Every other case goes to mode 4.
        if (screenId == -48 && entries == null) {
            setSelection(100, 2);
        } else {
            setSelection(4, 2);
        }
        dirty3 = true;
    }

    /*
     * Routes one frame of touch input for whichever screen is showing. processInput first switches on
     * screenId to hit-test the touch point from ChatManager against that screen's panels, tab bar and
     * lists, moving focus between them by flipping their active or focused flags. A second switch then
     * handles a tab bar strip or a row list, unless actionState is 2 or an InfoScreen exists. Last,
     * any press is tested against the scroll arrows around the press point. Most list screens share
     * one rule: the touched row is the touch's y offset divided by the row height, a tap on the row
     * already in selectedRow calls handleCommand, and any other row just becomes selectedRow.
     */

    /**
     * processInput only reads most of these geometry fields; the state it writes is selectedRow,
     * currentMode, boxState, columnIndex, mode, actionIndex, armorLevel, lastKeyA, lastKeyB and
     * scrollOffset, plus flags on the GameState lists and on layout.
     */
    /**
     * Left x of the -127 button strip; the move-down half starts at margin + (lastIndex >> 1).
     */
    private int margin;
    private String[] lore;
    private boolean showTabs;
    private byte slotLeft;
    private byte slotRight;
    private byte slotWidth;
    private byte[] rowData;
    /**
     * cursorColumn and entryCount are the x and y of the item bar on screen -81.
     */
    private int form;
    private int entryCount;
    /**
     * clickX and clickY place the 48 by 55 box on screen -5 that selects slot 8.
     */
    private short clickX;
    private short clickY;
    /**
     * barLeft, barHeight and barWidth are the tab bar's x, width and height; the names are swapped
     * against their use in the hit test, so go by the call.
     */
    private short barWidth;
    private short barHeight;
    private short barLeft;
    private ItemGrid infoPanel2;
    public Picture[] pictures;
    public String[] infoLines;
    public boolean hasEvents;
    private byte menuRows;
    public byte guildRole;
    public byte panelMode;
    public byte subMode;
    public byte displayFlags;
    public byte[] values;

    /**
     * Takes no arguments and returns nothing; every effect goes through this object's fields, the
     * GameState singleton's lists and the callbacks it calls.
     */
    private void processInput() {
        // A break in this switch only leaves the switch, so the tab bar, list and scroll-arrow
        // checks further down still run for every screen after its own branch.
        switch (screenId) {
            case -72:
            case -35:
                {
                    GameScreen self = this;
                    // switch focus between the button panel, the tab bar and the list
                    if (ChatManager.getInstance().hit(self.buttonPanel.posX, self.buttonPanel.posY, self.buttonPanel.getContentWidth(), self.buttonPanel.getContentHeight())) {
                        // Focus only moves when the touch lands in a different area than
                        // currentMode records, so repeated touches in one area do not reset flags
                        // each frame.
                        if (self.currentMode != 0) {
                            self.layout.focused = false;
                            GameState.getInstance().dialogA.setActive(false);
                            self.buttonPanel.setActive(true);
                            self.currentMode = 0;
                        }
                    } else if (ChatManager.getInstance().hit(self.contentX, self.itemCursor, self.buttonY, self.rectLeft)) {
                        if (self.currentMode != 1) {
                            self.layout.focused = true;
                            self.buttonPanel.setActive(false);
                            GameState.getInstance().dialogA.setActive(false);
                            self.currentMode = 1;
                        }
                    } else if (ChatManager.getInstance().hit(GameState.getInstance().dialogA.posX, GameState.getInstance().dialogA.posY, GameState.getInstance().dialogA.getContentWidth(), GameState.getInstance().dialogA.getContentHeight()) && self.currentMode != 2) {
                        self.layout.focused = false;
                        self.buttonPanel.setActive(false);
                        GameState.getInstance().dialogA.setActive(true);
                        self.currentMode = 2;
                    }
                    // After focus is settled all three widgets get the touch in a fixed order,
                    // with handleTabChange run between the tab bar update and listB.
                    self.buttonPanel.handleTouch();
                    self.layout.updateInput();
                    self.handleTabChange();
                    GameState.getInstance().dialogA.handleTouch();
                    break;
                }
            case -48:
                {
                    layout.updateInput();
                    // Rows shown are min(categorySizes[categoryIndex], visibleRows); with 12
                    // entries, 8 visible rows and a 16-pixel font the list is 128 pixels tall.
                    short listHeight = (short) ((GameState.headerBytes[categoryIndex] > visibleRows ? visibleRows : GameState.headerBytes[categoryIndex]) * GameData.fontHeight);
                    // The list starts 8 pixels below the tab bar at x 12; the hit box is 2 pixels
                    // shorter than the rows it covers.
                    if (ChatManager.getInstance().hit(12, layout.bottomY + 8, TextUtil.getWidthLimit(), listHeight - 2)) {
                        // With bottomY 40 and a 16-pixel font, a touch at y 85 gives (85 - 40 - 8)
                        // / 16 = row 2.
                        short row = (short) ((ChatManager.getInstance().touchY - layout.bottomY - 8) / GameData.fontHeight);
                        if (selectedRow == row) {
                            handleCommand();
                            break;
                        }
                        selectedRow = row;
                    }
                    break;
                }
            case -43:
                {
                    // boundsCopy holds the tab bar box as x, y, width and height.
                    short[] bounds = layout.boundsCopy;
                    if (ChatManager.getInstance().hit(bounds[0], bounds[1], bounds[2], bounds[3])) {
                        layout.updateInput();
                        // The other lists are deactivated only when the tab bar ends up focused
                        // after taking the touch.
                        if (layout.focused) {
                            layout.focused = true;
                            GameState.getInstance().dialogA.setActive(false);
                            GameState.getInstance().dialogD.setActive(false);
                            resolveAction();
                            // Each widget passes its own key to selectByKey: -1 for the tab bar,
                            // 10 for listC and GameData.defaultKey for listB.
                            selectByKey((byte) -1);
                        }
                        break;
                    }
                    // For the lists, listX and listY are used as the width and height of the hit
                    // box, not as coordinates.
                    if (ChatManager.getInstance().hit(GameState.getInstance().dialogD.posX, GameState.getInstance().dialogD.posY, GameState.getInstance().dialogD.areaWidth, GameState.getInstance().dialogD.areaHeight)) {
                        GameState.getInstance().dialogD.handleTouch();
                        if (GameState.getInstance().dialogD.active) {
                            GameState.getInstance().dialogD.setActive(true);
                            GameState.getInstance().dialogA.setActive(false);
                            layout.focused = false;
                            resolveAction();
                            selectByKey((byte) 10);
                            // A touch that raises the list's tooltip also runs the command for the
                            // selected entry.
                            if (GameState.getInstance().dialogD.tooltipShown) {
                                handleCommand();
                            }
                        }
                        break;
                    }
                    if (ChatManager.getInstance().hit(GameState.getInstance().dialogA.posX, GameState.getInstance().dialogA.posY, GameState.getInstance().dialogA.areaWidth, GameState.getInstance().dialogA.areaHeight)) {
                        GameState.getInstance().dialogA.handleTouch();
                        if (GameState.getInstance().dialogA.active) {
                            GameState.getInstance().dialogA.setActive(true);
                            GameState.getInstance().dialogD.setActive(false);
                            layout.focused = false;
                            resolveAction();
                            selectByKey(GameData.sysTextIndex);
                            if (GameState.getInstance().dialogA.tooltipShown) {
                                handleCommand();
                            }
                        }
                    }
                    break;
                }
            case -39:
                {
                    // Hit order is listA, then layout, then listC, then listB; each break stops at
                    // the first widget hit, so overlapping boxes go to the earliest one.
                    short[] tabBounds = GameState.getInstance().subLayout.boundsCopy;
                    short[] bounds = layout.boundsCopy;
                    if (ChatManager.getInstance().hit(tabBounds[0], tabBounds[1], tabBounds[2], tabBounds[3])) {
                        GameState.getInstance().subLayout.updateInput();
                        if (GameState.getInstance().subLayout.focused) {
                            GameState.getInstance().subLayout.focused = true;
                            GameState.getInstance().dialogA.setActive(false);
                            GameState.getInstance().dialogD.setActive(false);
                            layout.focused = false;
                            // validateSelection receives -1 for either tab bar, 2 for listC and 3
                            // for listB.
                            validateSelection((byte) -1);
                        }
                        break;
                    }
                    if (ChatManager.getInstance().hit(bounds[0], bounds[1], bounds[2], bounds[3])) {
                        layout.updateInput();
                        if (layout.focused) {
                            layout.focused = true;
                            GameState.getInstance().dialogA.setActive(false);
                            GameState.getInstance().dialogD.setActive(false);
                            GameState.getInstance().subLayout.focused = false;
                            validateSelection((byte) -1);
                        }
                        break;
                    }
                    if (ChatManager.getInstance().hit(GameState.getInstance().dialogD.posX, GameState.getInstance().dialogD.posY, GameState.getInstance().dialogD.areaWidth, GameState.getInstance().dialogD.areaHeight)) {
                        GameState.getInstance().dialogD.handleTouch();
                        if (GameState.getInstance().dialogD.active) {
                            GameState.getInstance().dialogD.setActive(true);
                            GameState.getInstance().dialogA.setActive(false);
                            GameState.getInstance().subLayout.focused = false;
                            layout.focused = false;
                            validateSelection((byte) 2);
                            if (GameState.getInstance().dialogD.tooltipShown) {
                                handleCommand();
                            }
                        }
                        break;
                    }
                    if (ChatManager.getInstance().hit(GameState.getInstance().dialogA.posX, GameState.getInstance().dialogA.posY, GameState.getInstance().dialogA.areaWidth, GameState.getInstance().dialogA.areaHeight)) {
                        GameState.getInstance().dialogA.handleTouch();
                        if (GameState.getInstance().dialogA.active) {
                            GameState.getInstance().dialogA.setActive(true);
                            GameState.getInstance().dialogD.setActive(false);
                            GameState.getInstance().subLayout.focused = false;
                            layout.focused = false;
                            validateSelection((byte) 3);
                            if (GameState.getInstance().dialogA.tooltipShown) {
                                handleCommand();
                            }
                        }
                    }
                    break;
                }
            case -33:
            case -32:
            case -31:
                {
                    layout.updateInput();
                    // hovered is cleared right after handleStateChange so the change runs once per
                    // hover, not on every frame.
                    if (layout.hovered) {
                        handleStateChange();
                        layout.hovered = false;
                    }
                    // The list sits one text line plus one pixel below the tab bar's bottom.
                    int top = layout.bottomY + GameData.fontHeight + 1;
                    short listHeight = (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameData.fontHeight);
                    if (ChatManager.getInstance().hit(12, top, TextUtil.getWidthLimit(), listHeight - 2)) {
                        short row = (short) ((ChatManager.getInstance().touchY - top) / GameData.fontHeight);
                        if (selectedRow == row) {
                            handleCommand();
                            break;
                        }
                        selectedRow = row;
                    }
                    break;
                }
            case -26:
            case -25:
                // Unlike screen -50, this branch checks that the instance's cursor exists before
                // passing it the touch.
                if (getInstance().cursor != null) {
                    getInstance().cursor.handleTouch();
                }
                break;
            case -6:
                {
                    // The selection is copied before the touch so the two can be compared.
                    byte previous = closeButton.selected;
                    closeButton.handleTouch();
                    // a touch that leaves the selection unchanged confirms it
                    if (previous == closeButton.selected) {
                        handleCommand();
                    }
                    break;
                }
            case 11:
                {
                    ItemGrid grid = this.listPanel;
                    // The touch is marked handled before any hit test, so it counts as handled
                    // even when it misses the grid.
                    ChatManager.getInstance().touchHandled = true;
                    int offset = getInstance().itemSize;
                    handled: {
                        // The grid hit box starts half a cell up and left of posX and posY; it is
                        // listX - 8 wide and listY - 3 high.
                        if (ChatManager.getInstance().hit(grid.posX - (offset >> 1), grid.posY - (offset >> 1), grid.areaWidth - 8, grid.areaHeight - 3)) {
                            // Rows are 26 pixels and columns 25; with cellSize 20 and posX 100, a
                            // touch at x 160 gives (160 - 90) / 25 = column 2.
                            byte row = (byte) ((ChatManager.getInstance().touchY - (grid.posY - (offset >> 1))) / 26);
                            byte column = (byte) ((ChatManager.getInstance().touchX - (grid.posX - (offset >> 1))) / 25);
                            // A cell outside rowCount, columns or totalItems is ignored and falls
                            // through to the scroll arrows.
                            if (row < grid.rows && column < (byte) grid.columns && row < grid.pageCount) {
                                grid.setActive(true);
                                grid.cursorRow = row;
                                grid.cursorCol = column;
                                // Leaving the labeled block skips the scroll-arrow tests once a
                                // cell was picked; listPanel.update below runs in both cases.
                                break handled;
                            }
                        }
                        if (grid.active) {
                            ChatManager.getInstance().touchHandled = true;
                            // scroll arrows to the right of the grid
                            if (ChatManager.getInstance().hit(grid.posX + (byte) grid.columns * 24 + 2, grid.posY - 2, 7, 11)) {
                                grid.moveUp();
                            } else if (ChatManager.getInstance().hit(grid.posX + (byte) grid.columns * 24 + 2, grid.posY - 2 + grid.areaHeight - 11, 7, 11)) {
                                grid.moveDown();
                            }
                        }
                    }
                    this.listPanel.showStatusInfo();
                    break;
                }
            case 31:
                layout.updateInput();
                // A new tab pops the top of screenStack, except when the current mode is 3, then
                // adopts the tab and calls closeScreen with it.
                if (mode != layout.selected) {
                    if (mode != 3) {
                        GameState.getInstance().screenStack.removeElementAt(GameState.getInstance().screenStack.size() - 1);
                    }
                    mode = layout.selected;
                    closeScreen(layout.selected);
                }
                GameState.getInstance().dialogA.handleTouch();
                // A touch in the tab strip at (4, 38), 32 pixels high, gives the tab bar focus.
                if (ChatManager.getInstance().hit(4, 38, UiText.insetSmall, 32)) {
                    layout.focused = true;
                    GameState.getInstance().dialogA.setActive(false);
                    lastKeyA = 0;
                }
                // Mode 3 always keeps focus on the tab bar and skips the listB box and selectItem.
                if (mode == 3) {
                    layout.focused = true;
                    GameState.getInstance().dialogA.setActive(false);
                    lastKeyA = 0;
                    break;
                }
                // A touch in the box below the tabs hands focus to listB; selectItem then shows
                // the nameTable entry at listB's selected index.
                if (ChatManager.getInstance().hit(tabX, tabY, tabWidth, 48)) {
                    layout.focused = false;
                    GameState.getInstance().dialogA.setActive(true);
                    lastKeyA = 1;
                }
                selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
                break;
            case 61:
                // The tab bar is forced into focus before it reads the touch, so screen 61 always
                // lets tabs switch until finished is set; its rows are handled in the second
                // switch.
                if (!finished) {
                    layout.focused = true;
                    layout.updateInput();
                    // refreshTab runs only when the touched tab differs from boxState.
                    if (boxState != layout.selected) {
                        boxState = layout.selected;
                        dispatchPage();
                    }
                }
                break;
            case 63:
                {
                    layout.updateInput();
                    // initTitledList runs once per hover; hovered is cleared so the next frame
                    // does not repeat it.
                    if (layout.hovered) {
                        initTitledList();
                        layout.hovered = false;
                    }
                    // Same row rule as the other lists, with the list 4 pixels further down than
                    // on screens -33 to -31.
                    int top = layout.bottomY + GameData.fontHeight + 4;
                    short listHeight = (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameData.fontHeight);
                    if (ChatManager.getInstance().hit(12, top, TextUtil.getWidthLimit(), listHeight - 2)) {
                        short row = (short) ((ChatManager.getInstance().touchY - top) / GameData.fontHeight);
                        if (selectedRow == row) {
                            handleCommand();
                            break;
                        }
                        selectedRow = row;
                    }
                    break;
                }
            case 64:
                {
                    layout.updateInput();
                    // Here the list starts only 5 pixels below the tab bar, with no header line
                    // between them.
                    int top = layout.bottomY + 5;
                    short listHeight = (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameData.fontHeight);
                    if (ChatManager.getInstance().hit(12, top, TextUtil.getWidthLimit(), listHeight - 2)) {
                        short row = (short) ((ChatManager.getInstance().touchY - top) / GameData.fontHeight);
                        if (selectedRow == row) {
                            handleCommand();
                            break;
                        }
                        selectedRow = row;
                    }
                    break;
                }
            default:
                break;
        }
        // Tab bars and row lists are skipped while actionState is 2 or an InfoScreen is showing.
        if (actionState != 2 && InfoScreen.getInstance() == null) {
            // The bar sits at y fontHeight + 5 and is tested only when the screen has tabs
            // (displayMode not 0).
            if (displayMode != 0 && ChatManager.getInstance().hit(barLeft, GameData.fontHeight + 2 + 3, barHeight, barWidth)) {
                // touch on the tab bar selects a tab
                boxState = (byte) ((ChatManager.getInstance().touchX - barLeft) / (barHeight / displayMode));
                // Only screen -113 acts on a new tab at once, resetting state and filtering by
                // kind; other screens just keep the new boxState.
                switch (screenId) {
                    case -113:
                        resetState();
                        filterByKind();
                        break;
                    default:
                        break;
                }
            } else {
                switch (screenId) {
                    case -127:
                        if (GameState.getInstance().pages != null) {
                            GameScreen self = this;
                            // The left half of the strip moves up and the right half moves down;
                            // both first drop focus from both lists and turn the arrows on.
                            if (ChatManager.getInstance().hit(self.margin, self.buttonHeight, self.lastIndex >> 1, self.panelWidth)) {
                                if (GameState.getInstance().lowerList != null) {
                                    GameState.getInstance().lowerList.setActive(false);
                                }
                                if (GameState.getInstance().upperList != null) {
                                    GameState.getInstance().upperList.setActive(false);
                                }
                                self.handleMoveUp();
                                TextUtil.showArrows = true;
                            } else if (ChatManager.getInstance().hit(self.margin + (self.lastIndex >> 1), self.buttonHeight, self.lastIndex >> 1, self.panelWidth)) {
                                if (GameState.getInstance().lowerList != null) {
                                    GameState.getInstance().lowerList.setActive(false);
                                }
                                if (GameState.getInstance().upperList != null) {
                                    GameState.getInstance().upperList.setActive(false);
                                }
                                self.handleMoveDown();
                                TextUtil.showArrows = true;
                            }
                            // A list that was already active takes the touch and, if that raises
                            // its tooltip, runs handleSelect.
                            if (GameState.getInstance().upperList != null) {
                                if (GameState.getInstance().upperList.active) {
                                    GameState.getInstance().upperList.handleTouch();
                                    if (GameState.getInstance().upperList.tooltipShown) {
                                        self.handleSelect();
                                    }
                                } else {
                                    // An inactive list still gets the touch; if that makes it
                                    // active, the other list loses focus, arrows are hidden and
                                    // inputHandler is enabled.
                                    GameState.getInstance().upperList.handleTouch();
                                    if (GameState.getInstance().upperList.active) {
                                        if (GameState.getInstance().lowerList != null) {
                                            GameState.getInstance().lowerList.setActive(false);
                                        }
                                        TextUtil.showArrows = false;
                                        GameState.inputHandler.setVisible(true);
                                    }
                                }
                            }
                            if (GameState.getInstance().lowerList != null) {
                                if (GameState.getInstance().lowerList.active) {
                                    GameState.getInstance().lowerList.handleTouch();
                                    if (GameState.getInstance().lowerList.tooltipShown) {
                                        self.handleSelect();
                                    }
                                    // This break ends handling for the screen, so the activation
                                    // path below runs only when lowerList was inactive.
                                    break;
                                }
                                GameState.getInstance().lowerList.handleTouch();
                                if (GameState.getInstance().lowerList.active) {
                                    if (GameState.getInstance().upperList != null) {
                                        GameState.getInstance().upperList.setActive(false);
                                    }
                                    // Unlike upperList, gaining focus here does not enable
                                    // inputHandler.
                                    TextUtil.showArrows = false;
                                }
                            }
                        }
                        break;
                    case -113:
                    case -49:
                    case -46:
                    case -44:
                    case -38:
                    case -37:
                        {
                            int top;
                            // With a tab bar the list starts two text lines plus 16 pixels down,
                            // otherwise one; with a 16-pixel font that is 48 or 32.
                            if (displayMode != 0) {
                                top = (GameData.fontHeight << 1) + 16;
                            } else {
                                top = GameData.fontHeight + 16;
                            }
                            short listHeight = (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameData.fontHeight);
                            if (ChatManager.getInstance().hit(12, top, TextUtil.getWidthLimit(), listHeight - 2)) {
                                short row = (short) ((ChatManager.getInstance().touchY - top) / GameData.fontHeight);
                                if (selectedRow == row) {
                                    handleCommand();
                                    break;
                                }
                                selectedRow = row;
                            }
                            break;
                        }
                    case -91:
                        {
                            // The list top is half a text line below y 38; with a 16-pixel font it
                            // is 46.
                            int top = GameData.fontHeight / 2 + 38;
                            short listHeight = (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameData.fontHeight);
                            if (ChatManager.getInstance().hit(12, top, TextUtil.getWidthLimit(), listHeight - 2)) {
                                short row = (short) ((ChatManager.getInstance().touchY - top) / GameData.fontHeight);
                                if (selectedRow == row) {
                                    handleCommand();
                                    break;
                                }
                                selectedRow = row;
                            }
                            break;
                        }
                    case -82:
                        {
                            short listHeight = (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameData.fontHeight);
                            // The hit box starts at y 43 and the row is measured from 38 + 5, the
                            // same origin.
                            if (ChatManager.getInstance().hit(12, 43, TextUtil.getWidthLimit(), listHeight - 2)) {
                                short row = (short) ((ChatManager.getInstance().touchY - 38 - 5) / GameData.fontHeight);
                                if (selectedRow == row) {
                                    handleCommand();
                                    break;
                                }
                                selectedRow = row;
                            }
                            break;
                        }
                    case -81:
                        {
                            layout.updateInput();
                            // A tab hover calls changeState and takes focus off shortcutList;
                            // otherwise the tab bar gives up focus and shortcutList takes the touch.
                            if (layout.hovered) {
                                resetSelection2();
                                shortcutList.setActive(false);
                                layout.hovered = false;
                            } else {
                                layout.focused = false;
                                shortcutList.handleTouch();
                            }
                            // Kept as a copy so it can be shifted past the page button before the
                            // slot is worked out.
                            int touchX = ChatManager.getInstance().touchX;
                            // the page button sits inside the item bar
                            if (ChatManager.getInstance().hit(cursorColumn - 11 + (GameData.viewWidth < 640 ? 176 : 304), this.entryCount, 26, 27)) {
                                GameController.getInstance().togglePage();
                                break;
                            }
                            ChatManager input = ChatManager.getInstance();
                            int barX = cursorColumn - 10;
                            int barY = this.entryCount;
                            byte slotCount = GameController.getInstance().bottomOffset;
                            GameController.getInstance();
                            // The bar starts 10 pixels left of cursorColumn and its width grows
                            // with GameController's bottomOffset slot count.
                            if (input.hit(barX, barY, 8 * slotCount + (GameData.viewWidth < 640 ? 22 : 38), GameData.viewWidth < 640 ? 23 : 39)) {
                                // Touches right of the page button are moved 26 pixels left so
                                // slots after the button keep consecutive indices.
                                if (ChatManager.getInstance().touchX > cursorColumn - 11 + (GameData.viewWidth < 640 ? 176 : 304) + 26) {
                                    touchX -= 26;
                                }
                                // With viewWidth under 640 and cursorColumn 20, a touch at x 100
                                // gives (100 - 20 + 11) / 22 = slot 4.
                                handleKey((touchX - cursorColumn + 11) / (GameData.viewWidth < 640 ? 22 : 38));
                            }
                            break;
                        }
                    case -80:
                    case -10:
                    case 1:
                        // The hit box covers every name in itemNames, not capped by visibleRows.
                        if (itemNames != null && ChatManager.getInstance().hit(12, listX, TextUtil.getWidthLimit(), itemNames.length * GameData.fontHeight - 2)) {
                            short row = (short) ((ChatManager.getInstance().touchY - listX) / GameData.fontHeight);
                            if (selectedRow == row) {
                                handleCommand();
                                break;
                            }
                            selectedRow = row;
                            // The newly selected name is measured against a width of
                            // GameData.viewWidth - 38.
                            measureText(itemNames[getCursorIndex()], (short) (GameData.viewWidth - 38));
                        }
                        break;
                    case -51:
                    case 34:
                        {
                            // The list begins one text line plus 5 pixels below y 38.
                            int top = 38 + GameData.fontHeight + 5;
                            short listHeight = (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameData.fontHeight);
                            if (ChatManager.getInstance().hit(12, top, TextUtil.getWidthLimit(), listHeight - 2)) {
                                short row = (short) ((ChatManager.getInstance().touchY - top) / GameData.fontHeight);
                                if (selectedRow == row) {
                                    handleCommand();
                                    break;
                                }
                                selectedRow = row;
                            }
                            break;
                        }
                    case -50:
                        this.cursor.handleTouch();
                        break;
                    case -47:
                        {
                            // The box height adds one text line to the row count, and the box
                            // starts at 70 + fontHeight, the same origin the row is measured from.
                            short listHeight = (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameData.fontHeight + GameData.fontHeight);
                            if (ChatManager.getInstance().hit(12, 70 + GameData.fontHeight, TextUtil.getWidthLimit(), listHeight - 2)) {
                                short row = (short) ((ChatManager.getInstance().touchY - 38 - 32 - GameData.fontHeight) / GameData.fontHeight);
                                if (selectedRow == row) {
                                    handleCommand();
                                    break;
                                }
                                selectedRow = row;
                                getCursorIndex();
                                // A new row updates the selection at once; only a second tap runs
                                // the command.
                                selectRecord();
                            }
                            break;
                        }
                    case -40:
                        layout.updateInput();
                        break;
                    // Like the other lists, but a new row also calls selectEntry with the cursor
                    // index.
                    case -36:
                        {
                            int top = 38 + GameData.fontHeight + 4;
                            short listHeight = (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameData.fontHeight);
                            if (ChatManager.getInstance().hit(12, top, TextUtil.getWidthLimit(), listHeight - 2)) {
                                short row = (short) ((ChatManager.getInstance().touchY - top) / GameData.fontHeight);
                                if (selectedRow == row) {
                                    handleCommand();
                                    break;
                                }
                                selectedRow = row;
                                selectItem(getCursorIndex());
                            }
                            break;
                        }
                    case -16:
                    case -15:
                        {
                            // The list starts a quarter of the view height below y 38, plus 10;
                            // with viewHeight 320 that is y 128.
                            short top = (short) (38 + (GameData.viewHeight >> 2) + 2 + 8);
                            byte rowHeight = GameData.fontHeight;
                            // The third tab (boxState 2) uses 25-pixel rows, so both the hit box
                            // height and the row division switch to 25.
                            if (boxState == 2) {
                                rowHeight = 25;
                            }
                            short rows = itemCount > visibleRows ? (short) visibleRows : itemCount;
                            if (ChatManager.getInstance().hit(12, top, TextUtil.getWidthLimit(), (short) (rows * rowHeight) - 2)) {
                                short row = (short) ((ChatManager.getInstance().touchY - top) / rowHeight);
                                if (selectedRow == row) {
                                    handleCommand();
                                    break;
                                }
                                selectedRow = row;
                            }
                            break;
                        }
                    case -11:
                        {
                            // The old tab is kept so changeCategory runs only when the touch
                            // actually switched tabs.
                            byte previous = layout.selected;
                            layout.updateInput();
                            GameState.getInstance().dialogA.handleTouch();
                            // The tab bar has focus exactly when listB does not.
                            layout.focused = !GameState.getInstance().dialogA.active;
                            byte selected = layout.selected;
                            // A stored index above 0 for the tab puts listB back on it; 0 leaves
                            // listB's index as it is.
                            if (GameState.dialogBytes[selected] > 0) {
                                GameState.getInstance().dialogA.selectIndex(GameState.dialogBytes[selected]);
                            }
                            if (previous != selected) {
                                preloadHintIcons((int) selected);
                            }
                            // Both calls use the category table stored under the current tab
                            // number, boxed as an Integer key, and listB's selected index.
                            onItemUsed((Hashtable) GameState.getInstance().mallTable.get(new Integer(layout.selected)), GameState.getInstance().dialogA.selectedIndex());
                            getInstance().selectItem((Hashtable) GameState.getInstance().mallTable.get(new Integer(layout.selected)), GameState.getInstance().dialogA.selectedIndex());
                            break;
                        }
                    case -7:
                        layout.updateInput();
                        // boxState follows the tab bar every frame; a hover also calls initTops
                        // once.
                        boxState = layout.selected;
                        if (layout.hovered) {
                            refreshView();
                            layout.hovered = false;
                        }
                        // The fourth tab shows a row list at y barX; every other tab sends the
                        // touch to cursor.
                        if (boxState == 3) {
                            short listHeight = (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameData.fontHeight);
                            if (ChatManager.getInstance().hit(12, barX, TextUtil.getWidthLimit(), listHeight - 2)) {
                                short row = (short) ((ChatManager.getInstance().touchY - barX) / GameData.fontHeight);
                                if (selectedRow == row) {
                                    handleCommand();
                                    break;
                                }
                                selectedRow = row;
                            }
                            break;
                        }
                        this.cursor.handleTouch();
                        break;
                    case -5:
                        // The first tap on this box sets columnIndex to 8; a second tap while it
                        // is 8 runs the command.
                        if (ChatManager.getInstance().hit(clickX, clickY, 48, 55)) {
                            if (columnIndex == 8) {
                                handleCommand();
                                break;
                            }
                            columnIndex = 8;
                            if (screenId == -6) {
                                buildInfoText(4);
                                break;
                            }
                            buildInfoText(0);
                            break;
                        }
                        // 4 x 2 grid of 22 x 23 cells
                        if (ChatManager.getInstance().hit(gridX, gridY + 3, 90, 45)) {
                            // Columns are 22 pixels and rows 23, and the index is row * 4 +
                            // column; a touch 50 right and 30 below the grid top gives column 2,
                            // row 1, index 6.
                            byte column = (byte) ((ChatManager.getInstance().touchX - gridX) / 22);
                            byte row = (byte) ((ChatManager.getInstance().touchY - gridY - 3) / 23);
                            if (columnIndex == (row << 2) + column) {
                                handleCommand();
                                break;
                            }
                            columnIndex = (byte) ((row << 2) + column);
                            if (screenId == -6) {
                                selectItem(GameState.getInstance().nameTable, columnIndex);
                                break;
                            }
                            selectItem(GameState.getInstance().mapTable, columnIndex);
                        }
                        break;
                    case 10:
                    case 21:
                    case 22:
                    case 33:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                        {
                            GameScreen self = this;
                            // The tab is read before layout takes the touch so a change can be
                            // detected.
                            byte previous = layout.selected;
                            if (!self.autoOpen) {
                                self.closeButton.handleTouch();
                                self.layout.updateInput();
                            }
                            GameState.getInstance().dialogA.handleTouch();
                            if (GameState.getInstance().dialogA.active) {
                                // An active listB puts the instance in mode 1; the later checks
                                // can still override it in the same frame.
                                getInstance().setMode((short) 1);
                            }
                            // A tab change while the tab bar has focus switches to mode 2 and
                            // confirms the action for that tab.
                            if (self.layout.focused && !self.autoOpen && previous != self.layout.selected) {
                                getInstance().setMode((short) 2);
                                self.actionIndex = self.layout.selected;
                                self.confirmAction();
                            }
                            // An active closeButton wins last: the action index and mode drop to
                            // 0, and it takes the touch a second time and stays active.
                            if (self.closeButton.active) {
                                self.actionIndex = 0;
                                getInstance().setMode((short) 0);
                                self.closeButton.handleTouch();
                                self.closeButton.setActive(true);
                            }
                            break;
                        }
                    case 35:
                        {
                            layout.updateInput();
                            // Rows shown come from headerBytes at teamTab, capped by
                            // visibleRows.
                            short listHeight = (short) ((GameState.headerBytes[teamTab] > visibleRows ? visibleRows : GameState.headerBytes[teamTab]) * GameData.fontHeight);
                            if (ChatManager.getInstance().hit(12, layout.bottomY + 8, TextUtil.getWidthLimit(), listHeight - 2)) {
                                short row = (short) ((ChatManager.getInstance().touchY - layout.bottomY - 8) / GameData.fontHeight);
                                if (selectedRow == row) {
                                    handleCommand();
                                    break;
                                }
                                selectedRow = row;
                            }
                            break;
                        }
                    case 42:
                        {
                            layout.updateInput();
                            if (layout.hovered) {
                                // A tab hover stores the tab as chatTab and boxState, runs the
                                // command, then clears scroll, selection and item count for the
                                // new tab.
                                GameState.getInstance().chatTab = layout.selected;
                                boxState = layout.selected;
                                handleCommand();
                                scrollOffset = 0;
                                resetSelection();
                                showDetail = true;
                                updateItemCount();
                                layout.hovered = false;
                            }
                            short listHeight = (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameData.fontHeight);
                            if (ChatManager.getInstance().hit(12, layout.bottomY + 8, TextUtil.getWidthLimit(), listHeight - 2)) {
                                short row = (short) ((ChatManager.getInstance().touchY - layout.bottomY - 8) / GameData.fontHeight);
                                if (selectedRow == row) {
                                    handleCommand();
                                    break;
                                }
                                selectedRow = row;
                                // Picking a different row also resets scrollOffset to 0.
                                scrollOffset = 0;
                            }
                            break;
                        }
                    case 60:
                        {
                            // Rows start at y 36 and each is bagSlots + fontHeight + 5 tall; with
                            // bagSlots 10 and a 16-pixel font, pitch 31 puts a touch at y 100
                            // (offset 64) in row 2.
                            short rowPitch = (short) (bagSlots + GameData.fontHeight + 5);
                            for (int i = 0; i < MenuLabels.optionItems.length; i++) {
                                // Both comparisons are strict, so a touch exactly on a row
                                // boundary matches no row.
                                if (ChatManager.getInstance().touchY - 36 > rowPitch * i && ChatManager.getInstance().touchY - 36 < rowPitch * (i + 1)) {
                                    if (this.armorLevel != (byte) (i + columnOffset)) {
                                        this.armorLevel = (byte) i;
                                        if (columnOffset > 0) {
                                            this.armorLevel += columnOffset;
                                        }
                                        lastKeyB = (byte) i;
                                        if (lastKeyB > 5) {
                                            lastKeyB = 5;
                                        }
                                    } else if (this.armorLevel == (byte) (i + columnOffset)) {
                                        handleMoveDown();
                                    }
                                }
                            }
                            // The side boxes are tested after the rows and independently, so one
                            // touch can reach a row and a side box in the same frame.
                            if (ChatManager.getInstance().hit(bagIcons + (cellSize2 << 1), bagItems, cellSize2, GameData.viewHeight - 30 - 50)) {
                                handleMoveUp();
                            }
                            if (ChatManager.getInstance().hit(rightX - cellSize2, bagItems, cellSize2 << 2, GameData.viewHeight - 30 - 50)) {
                                handleMoveDown();
                            }
                            break;
                        }
                    case 61:
                        if (!finished) {
                            // Screen 61's rows start 25 pixels below the top of the tab bar's
                            // bounds.
                            int top = layout.bounds[1] + 25;
                            byte rowHeight = GameData.fontHeight;
                            if (boxState == 2) {
                                rowHeight = 25;
                            }
                            short rows = itemCount > visibleRows ? (short) visibleRows : itemCount;
                            if (ChatManager.getInstance().hit(12, top, TextUtil.getWidthLimit(), (short) (rows * rowHeight) - 2)) {
                                short row = (short) ((ChatManager.getInstance().touchY - top) / rowHeight);
                                if (selectedRow == row) {
                                    handleCommand();
                                    break;
                                }
                                selectedRow = row;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // pressing on the scroll bar arrows
        if (ChatManager.getInstance().progressVisible) {
            // The press is marked handled before the tests, even if it misses both arrows.
            ChatManager.getInstance().touchHandled = true;
            byte arrowWidth = ScrollList.barWidth;
            byte arrowMargin = ScrollList.barMargin;
            short pressX = ChatManager.getInstance().progressX;
            short pressY = ChatManager.getInstance().progressTop;
            // The pressed area is split at its middle: the up box covers the top half and the down
            // box the bottom half, each widened by the margin.
            int pressHeight = ChatManager.getInstance().progressBottom - ChatManager.getInstance().progressTop;
            // The boxes are three arrow widths wide, starting one arrow width left of pressX.
            int hitWidth = arrowWidth * 3;
            // hitAlt is tried for both halves before hit, and each match returns, so at most one
            // scroll happens per frame; with pressY 50, pressBottom 150 and margin 4 the up box
            // spans 46 to 100 and the down box 96 to 150, with the overlap going up.
            if (ChatManager.getInstance().isReleasedIn(pressX - arrowWidth, pressY - arrowMargin, hitWidth, (pressHeight >> 1) + arrowMargin)) {
                updateCommand();
                return;
            }
            if (ChatManager.getInstance().isReleasedIn(pressX - arrowWidth, pressY + (pressHeight >> 1) - arrowMargin, hitWidth, (pressHeight >> 1) + arrowMargin)) {
                handleSelectAction();
                return;
            }
            if (ChatManager.getInstance().hit(pressX - arrowWidth, pressY - arrowMargin, hitWidth, (pressHeight >> 1) + arrowMargin)) {
                updateCommand();
                return;
            }
            if (ChatManager.getInstance().hit(pressX - arrowWidth, pressY + (pressHeight >> 1) - arrowMargin, hitWidth, (pressHeight >> 1) + arrowMargin)) {
                handleSelectAction();
            }
        }
    }

    /*
     * Turns a confirm or menu key press on the current screen into an action. It reads the screen's
     * own cursor fields (getCursorIndex, selectedRow, cursorY) together with the GameState, PlayerUnit
     * and GameData singletons. handleKeyAction switches on screenId, and most branches build a list
     * of option labels for the selected row. That list goes to GameController.applyMessage with menu
     * code 5, or 10 on screen 9. Other branches act at once: they send a request through PacketSender
     * (usually after ChatManager.setBusy(true)), close or switch screens through ScreenManager, or
     * show a warning. The caller must fill selection before a key press is handled.
     */

    /**
     * One object holds the layout, cursor and per-screen flags for many screens. screenId picks which
     * of them is active. The key handler reads the command codes, the cursor fields and the mode bytes
     * below to decide which menu to open or which request to send.
     */
    private int column;
    /**
     * Set to null before the reward screen closes or moves to stage 3, so no popup stays attached
     * to a screen that is gone.
     */
    Popup activePopup;
    private Building focusEffect;
    private Building selectEffect = null;
    private String[] captionLines;
    private boolean layoutDirty = false;
    private byte visibleColumns;
    private byte hoverIndex;
    private byte arrowState;
    private byte titleColor;
    private byte textColor;
    /**
     * Upper bounds for the cursor on screen -7. A cursor below equipInfoCount reads the
     * equipment text, and otherwise the cursor minus equipInfoCount is compared with
     * accessoryInfoCount.
     */
    private byte equipInfoCount;
    private byte accessoryInfoCount;
    private int listLeft;
    private int itemHeight;
    private int itemWidth;
    private int scrollX;
    private int tickCount;
    private int textOffset;
    private int lineCount;
    private int firstLine;
    private int lastLine;
    private int[] intBuffer;
    private short footerY;
    private short spacing;
    public String[] headers;
    /**
     * Indexed by the same cursor as bagData on screen -10, and the entry found is the title handed
     * to screen -11. Both arrays must therefore list rows in the same order.
     */
    private String[] labelNames;
    public String[] infoPairs;
    /**
     * On screen -11, currentTab() is both the key into GameState.priceTables and the index of the
     * tab title that is checked for the text "mobius".
     */
    public TabMenu tabBar = new TabMenu();
    /**
     * On screens 21, 22 and 33, previewPet skips the pet lookup and leaves petId at 0. Otherwise
     * ownPet chooses between the hero's petTable and GameState.hintTable, both keyed by
     * getItemY().
     */
    private boolean previewPet = false;
    private boolean ownPet = false;
    private byte chatTab;
    public byte panelType;
    /**
     * On screens 21, 22 and 33, the hero's petTable is probed at key petSlot - 8. For example,
     * petSlot 9 probes key 1 and petSlot 8 probes key 0.
     */
    public byte petSlot;
    /**
     * Set on screen -10 from selectedRow and cursorY, each narrowed to a byte, just before
     * handleCommand moves on to screen -11.
     */
    /**
     * Saved copy of selectedRow. Several branches of handleCommand2 copy it back, together with
     * alignment into cursorY, before reopening or refreshing a view.
     */
    public byte savedRow;
    public byte effectType;
    public byte[] slotFlags;
    private int selectionTimer;
    /**
     * Static. On screen 64, the value 0 sends a close request and the value 1 builds a three-entry
     * menu plus the page entries. Other values do nothing.
     */
    private static byte counter;
    private short dragOffset;

    // Opens the context menu or runs the confirm action of the current screen.
    public final void handleCommand() {
        // The value 100 stands for "no command pending". With it, the whole switch is skipped and
        // the key press has no effect.
        if (selection[1] != 100) {
            // Shared by the menu-building branches. Where none of a branch's conditions match, it
            // stays null and is passed on to applyMessage unchanged.
            String[] itemList2 = null;
            switch (this.screenId) {
                case -127:
                    // The ticker is reset on every key press on the reward screen, before the
                    // stage is checked.
                    tick = 0;
                    if (inputMode == 0) {
                        // Command 12 submits with both bytes set to 0. It then clears the popup,
                        // closes screen 3 and sets the local and shared reward data to null, so a
                        // later reward screen cannot show stale entries.
                        if (selection[1] == 12) {
                            submitReward((byte) 0, (byte) 0);
                            if (activePopup != null) {
                                activePopup = null;
                            }
                            ScreenManager.getInstance().setScreen(3);
                            choiceRewards = null;
                            fixedRewards = null;
                            GameState.getInstance().choiceRewardList = null;
                            GameState.getInstance().rewardItems = null;
                            return;
                        }
                        // Command 13 has three outcomes. If a reward list exists but nothing is
                        // picked while choiceRewards is set, a warning keeps the screen open. If the
                        // list exists, its selected index is submitted. If there is no list, index
                        // 0 is submitted.
                        if (selection[1] == 13) {
                            if (GameState.getInstance().choiceRewardList != null) {
                                if (!GameState.getInstance().choiceRewardList.isActive() && choiceRewards != null) {
                                    ChatManager.getInstance().showMessage("Vui l\u00f2ng ch\u1ecdn ph\u1ea7n th\u01b0\u1edfng!");
                                    return;
                                }
                                // Same teardown as command 12. The only difference is the first
                                // byte, 1, and the index comes from the list's selection.
                                submitReward((byte) 1, GameState.getInstance().choiceRewardList.selectedIndex());
                                if (activePopup != null) {
                                    activePopup = null;
                                }
                                ScreenManager.getInstance().setScreen(3);
                                choiceRewards = null;
                                fixedRewards = null;
                                GameState.getInstance().choiceRewardList = null;
                                GameState.getInstance().rewardItems = null;
                                return;
                            }
                            // Reached only when GameState has no reward list, so there is nothing
                            // to choose and index 0 is sent.
                            submitReward((byte) 1, (byte) 0);
                            if (activePopup != null) {
                                activePopup = null;
                            }
                            ScreenManager.getInstance().setScreen(3);
                            choiceRewards = null;
                            fixedRewards = null;
                            GameState.getInstance().choiceRewardList = null;
                            GameState.getInstance().rewardItems = null;
                            return;
                        }
                        // Command 0 moves to stage 3 without closing the screen. The cursor goes
                        // back to the top, then the tabs and the list are rebuilt, so stage 3
                        // opens on row 0.
                        if (selection[1] == 0) {
                            if (activePopup != null) {
                                activePopup = null;
                            }
                            inputMode = 3;
                            selectedRow = 0;
                            cursorY = 0;
                            createLayout();
                            resetScrollState();
                            return;
                        }
                        // Command 20 is refused while GameController reports combat. Otherwise
                        // auto-move is turned off and the quest id and location come from the
                        // first listData entry. The location is taken from its locations array at
                        // selectedRow, so row 2 sends locations[2].
                        if (selection[1] == 20) {
                            if (GameController.getInstance().pkMode) {
                                ChatManager.getInstance().showMessage("Kh\u00f4ng th\u1ec3 truy\u1ec1n t\u1ed1ng trong tr\u1ea1ng th\u00e1i chi\u1ebfn \u0111\u1ea5u!");
                                return;
                            }
                            GameState.getInstance().autoMove = false;
                            int questId = ((QuestInfo) GameState.getInstance().eventsA.elementAt(0)).id;
                            int location = ((QuestInfo) GameState.getInstance().eventsA.elementAt(0)).locations[selectedRow];
                            ChatManager.getInstance().setBusy(true);
                            PacketDispatcher.getInstance();
                            // The loading indicator is shown before the teleport request and
                            // updated right after it. The request therefore goes out while the
                            // screen shows loading.
                            PacketDispatcher.showLoading();
                            PacketSender.sendGroupPair(questId, location);
                            PacketDispatcher.getInstance();
                            PacketDispatcher.updateLoadingState();
                            return;
                        }
                        // Command 4 opens a one-entry menu. Any other command in stage 0 falls
                        // through to the bare return.
                        if (selection[1] == 4) {
                            GameController.getInstance();
                            GameController.applyMessage(this.screenId, new String[]{"Ch\u1ea5p Nh\u1eadn Nhi\u1ec7m V\u1ee5"}, (byte) 5);
                            return;
                        }
                        return;
                    }
                    // In stage 3, the submitted index is the highlighted row narrowed to a byte.
                    // Unlike stage 0, activePopup is not cleared here.
                    if (inputMode == 3 && selection[1] == 13) {
                        submitReward((byte) 1, (byte) selectedRow);
                        ScreenManager.getInstance().setScreen(3);
                        choiceRewards = null;
                        fixedRewards = null;
                        GameState.getInstance().choiceRewardList = null;
                        GameState.getInstance().rewardItems = null;
                        return;
                    }
                    return;
                // Screens -113 and -46 open a menu with the names of the newest dialog entry,
                // which is the last element of listA.
                case -113:
                case -46:
                    {
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, ((LevelData) GameState.getInstance().listA.elementAt(GameState.getInstance().listA.size() - 1)).names, (byte) 5);
                        return;
                    }
                // The NPC id comes from GameState.skillList (10777's ids) at the cursor and is kept
                // as the map's seed, which Dlg 102 option 6 sends back. When the list is of the
                // current map (the area map's place, anchorX2), the NPC is looked up among the units
                // and auto-move starts only if navigateTo finds a way to its tile. On any other map,
                // a find request is sent with sub-code 7 (sendUseAbility sends that code alone).
                case -91:
                    {
                        Integer npcKey;
                        int npcId = npcKey = (Integer) GameState.getInstance().skillList.elementAt(getCursorIndex());
                        GameMap.instance.seed = npcId;
                        if (npcKey != null) {
                            if (GameController.getInstance().anchorX2 == GameMap.instance.tileCount) {
                                Npc npc;
                                if ((npc = (Npc) GameState.getInstance().npcs.get(npcKey)) != null) {
                                    // The overlay is closed whether or not the NPC can be reached.
                                    // Only a reachable tile starts the walk.
                                    Overlay.close();
                                    GameController.getInstance();
                                    if (GameController.navigateTo(npc.tileX, npc.tileY)) {
                                        GameController.getInstance().startAutoMove();
                                        return;
                                    }
                                    return;
                                }
                                Overlay.close();
                                return;
                            }
                            ChatManager.getInstance().setBusy(true);
                            PacketSender.sendUseAbility((byte) 7, GameMap.instance.tileCount, (byte) Overlay.getInstance().zoneId, npcId);
                            return;
                        }
                        return;
                    }
                // The cursor index is cast to a byte, so an index above 127 is sent as a negative
                // value. Screen 9 closes right after the request.
                case -83:
                    PacketSender.sendRankCommand((byte) getCursorIndex());
                    ScreenManager.getInstance().setScreen(9);
                    return;
                // The value of getCursorIndex() is not used here. The detail view opens for
                // getSelectedItem(), then the selection is cleared and the menu closed, in that
                // order.
                case -82:
                    {
                        GameController.getInstance();
                        getCursorIndex();
                        GameController.applyKeyConfig(getSelectedItem());
                        clearItems();
                        updateMenu();
                        return;
                    }
                // The menu closes before applyAction runs. The break then reaches the method's
                // last return.
                case -81:
                    updateMenu();
                    applyAction();
                    break;
                // Mode 0 offers two entries only when the stall table has an entry for
                // buttonPanel's selection. Mode 2 offers one entry when the hint table has an
                // entry for dialogA's selection.
                case -72:
                    switch (currentMode) {
                        case 0:
                            if (GameState.getInstance().stallTable != null && GameState.getInstance().stallTable.containsKey(new Integer(buttonPanel.selectedIndex()))) {
                                GameController.getInstance();
                                GameController.applyMessage(this.screenId, new String[]{"Mua H\u00e0ng", "Xem Thu\u1ed9c T\u00ednh"}, (byte) 5);
                            }
                            return;
                        case 2:
                            if (GameState.getInstance().hintTable != null && GameState.getInstance().hintTable.containsKey(new Integer(GameState.getInstance().dialogA.selectedIndex()))) {
                                GameController.getInstance();
                                GameController.applyMessage(this.screenId, new String[]{"Xem Thu\u1ed9c T\u00ednh"}, (byte) 5);
                            }
                            return;
                        default:
                            return;
                    }
                // Each option entry is a String array, and column 1 becomes the label. For
                // example, entries {"a","X"} and {"b","Y"} give the menu {"X","Y"}. After a pick
                // (dialogOpen) optionEntries are the rankings, which ItemMenu then reads. When
                // optionEntries is null, no menu opens.
                case -51:
                    Vector optionEntries = this.dialogOpen ? GameState.getInstance().menuBranches : GameState.getInstance().menuLeaves;
                    if (optionEntries != null) {
                        String[] options = new String[optionEntries.size()];
                        for (int i = 0; i < options.length; i++) {
                            options[i] = ((String[]) optionEntries.elementAt(i))[1];
                        }
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, options, (byte) 5);
                        return;
                    }
                    return;
                // With guildFlags 0, the menu has three entries. Otherwise spouse.status
                // decides: status 1 and status 2 each give their own four-entry list. The Vector
                // is copied into a String array in insertion order.
                case -50:
                    {
                        if (GameState.getInstance().guildFlags == 0) {
                            Vector items = new Vector<>();
                            items.addElement("Ch\u1ecdn T\u00ecnh Nh\u00e2n");
                            items.addElement("H\u01b0\u1edbng D\u1eabn K\u1ebft H\u00f4n");
                            items.addElement("Tr\u1edf L\u1ea1i");
                            itemList2 = new String[items.size()];
                            for (short idx = 0; idx < items.size(); idx++) {
                                itemList2[idx] = (String) items.elementAt(idx);
                            }
                        } else if (GameState.getInstance().partyMenu.characterId == 1) {
                            Vector items = new Vector<>();
                            items.addElement("Tin Ri\u00eang");
                            items.addElement("Chia Tay");
                            items.addElement("M\u1eddi V\u00e0o \u0110\u1ed9i");
                            items.addElement("Tr\u1edf L\u1ea1i");
                            itemList2 = new String[items.size()];
                            for (short idx = 0; idx < items.size(); idx++) {
                                itemList2[idx] = (String) items.elementAt(idx);
                            }
                        } else if (GameState.getInstance().partyMenu.characterId == 2) {
                            Vector items = new Vector<>();
                            items.addElement("Tin Ri\u00eang");
                            items.addElement("Truy\u1ec1n T\u1ed1ng");
                            items.addElement("M\u1eddi V\u00e0o \u0110\u1ed9i");
                            items.addElement("Bu\u1ed9c Ly D\u1ecb");
                            itemList2 = new String[items.size()];
                            for (short idx = 0; idx < items.size(); idx++) {
                                itemList2[idx] = (String) items.elementAt(idx);
                            }
                        }
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, itemList2, (byte) 5);
                        return;
                    }
                // infoPairs holds pairs, with the name at even indexes and the text at odd ones.
                // Cursor 3, for example, reads indexes 6 and 7. If the name contains the marker
                // text, the shown name stays empty. Otherwise its first two characters are cut
                // off.
                case -49:
                    {
                        String name = "";
                        if (infoPairs[getCursorIndex() << 1].indexOf("Kh\u00f4ng S\u1eed D\u1ee5ng") == -1) {
                            name = infoPairs[getCursorIndex() << 1].substring(2);
                        }
                        InputForm.getInstance().openPhraseEditor(name, infoPairs[(getCursorIndex() << 1) + 1]);
                        return;
                    }
                // computeLayoutMode runs before the member entries are added, and its result
                // decides which page entries are appended at the end. If entries is null, nothing
                // is built and itemList2 stays null.
                case -48:
                    {
                        if (entries != null) {
                            byte pageState = computeLayoutMode();
                            Vector items = new Vector<>();
                            if (groupIndex == 0) {
                                // On tab 0, an empty member count ends the key press with no menu
                                // at all.
                                if (GameState.keyBytes[groupIndex] == 0) {
                                    return;
                                }
                                byte index = findIndexInN((byte) groupIndex);
                                if (index >= 0) {
                                    ItemGroup member = (ItemGroup) entries.elementAt(index);
                                    items.addElement("Ki\u1ec3m Tra");
                                    if (member.online) {
                                        items.addElement("Tin Ri\u00eang");
                                        items.addElement("M\u1eddi V\u00e0o \u0110\u1ed9i");
                                    }
                                    items.addElement("Tho\u00e1t Kh\u1ecfi");
                                    items.addElement("Tr\u1edf L\u1ea1i");
                                }
                            } else {
                                byte index;
                                // On tab 1, the list depends on the hero's mentorRole. Role 0 gets
                                // an extra entry before the closing one. Role 1 gets the shorter
                                // list. Leader members add two more entries in both cases.
                                if (groupIndex == 1 && (index = findIndexInN((byte) groupIndex)) >= 0) {
                                    ItemGroup member = (ItemGroup) entries.elementAt(index);
                                    if (PlayerUnit.active.mentorRole == 0) {
                                        items.addElement("Ki\u1ec3m Tra");
                                        if (member.online) {
                                            items.addElement("Tin Ri\u00eang");
                                            items.addElement("M\u1eddi V\u00e0o \u0110\u1ed9i");
                                        }
                                        items.addElement("T\u1eeb B\u1ecf");
                                        items.addElement("Tr\u1edf L\u1ea1i");
                                    } else if (PlayerUnit.active.mentorRole == 1) {
                                        items.addElement("Ki\u1ec3m Tra");
                                        if (member.online) {
                                            items.addElement("Tin Ri\u00eang");
                                            items.addElement("M\u1eddi V\u00e0o \u0110\u1ed9i");
                                        }
                                        items.addElement("Tr\u1edf L\u1ea1i");
                                    }
                                }
                            }
                            // Page state 2 adds one entry, 3 adds the other, and 4 adds both, in
                            // that order. Any other state adds nothing, so a single-page list
                            // shows only the member entries.
                            if (pageState == 2) {
                                items.addElement("Trang K\u1ebf");
                            } else if (pageState == 3) {
                                items.addElement("Trang Cu\u1ed1i");
                            } else if (pageState == 4) {
                                items.addElement("Trang Cu\u1ed1i");
                                items.addElement("Trang K\u1ebf");
                            }
                            itemList2 = new String[items.size()];
                            for (short idx = 0; idx < items.size(); idx++) {
                                itemList2[idx] = (String) items.elementAt(idx);
                            }
                        }
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, itemList2, (byte) 5);
                        return;
                    }
                // The names of the newest dialog entry are filtered by pickByDigits with the digit
                // string "01245" before the menu opens.
                case -47:
                    {
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, pickByDigits(((LevelData) GameState.getInstance().listA.elementAt(GameState.getInstance().listA.size() - 1)).names, "01245"), (byte) 5);
                        return;
                    }
                // Screen -44 opens the newest dialog's menu only when the pending command is 4.
                case -44:
                    if (selection[1] == 4) {
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, ((LevelData) GameState.getInstance().listA.elementAt(GameState.getInstance().listA.size() - 1)).names, (byte) 5);
                        return;
                    }
                    return;
                // Shop modes 3 and 21 to 25 share one two-entry menu, and mode 10 has another. Any
                // other mode opens nothing.
                case -43:
                    {
                        String[] options = null;
                        switch (GameData.sysTextIndex) {
                            case 3:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                            case 25:
                                options = new String[]{"G\u1eedi V\u00e0o", "Xem Thu\u1ed9c T\u00ednh"};
                                break;
                            case 10:
                                options = new String[]{"Xu\u1ea5t Ra", "Xem Thu\u1ed9c T\u00ednh"};
                                break;
                            default:
                                break;
                        }
                        if (options != null) {
                            GameController.getInstance();
                            GameController.applyMessage(this.screenId, options, (byte) 5);
                            return;
                        }
                        return;
                    }
                // In shop mode 2, buyIndex is stored before the menu opens, so the later buy step
                // knows the row. It is the list's selected index, or 0 when there is no buy list.
                case -39:
                    {
                        String[] options = null;
                        switch (GameData.sysTextIndex) {
                            case 2:
                                if (GameState.getInstance().dialogD != null) {
                                    GameState.getInstance().buyIndex = GameState.getInstance().dialogD.selectedIndex();
                                } else {
                                    GameState.getInstance().buyIndex = 0;
                                }
                                if (allowMultiBuy) {
                                    options = new String[]{"Mua M\u1ed9t", "Mua Nhi\u1ec1u", "Xem Thu\u1ed9c T\u00ednh"};
                                    break;
                                }
                                options = new String[]{"Mua M\u1ed9t", "Xem Thu\u1ed9c T\u00ednh"};
                                break;
                            case 3:
                                options = new String[]{"B\u00e1n", "Xem Thu\u1ed9c T\u00ednh"};
                                break;
                            default:
                                break;
                        }
                        if (options != null) {
                            GameController.getInstance();
                            GameController.applyMessage(this.screenId, options, (byte) 5);
                            return;
                        }
                        return;
                    }
                // No menu opens until listData is loaded. Once it is, the menu always has the same
                // four entries.
                case -38:
                    {
                        if (GameState.getInstance().listData == null) {
                            return;
                        }
                        byte screen = this.screenId;
                        String[] options = {"Ki\u1ec3m Tra", "Th\u00eam B\u1ea1n", "M\u1eddi V\u00e0o \u0110\u1ed9i",
                                "Th\u00eam Th\u00e0nh Vi\u00ean"};
                        GameController.getInstance();
                        GameController.applyMessage(screen, options, (byte) 5);
                        return;
                    }
                // A request is sent only when the highlighted row differs from the stored chat
                // filter. The new filter is saved first, so sendChatFilter sends the new value,
                // and then the selection moves to 100, 2.
                case -37:
                    if (selectedRow != GameState.getInstance().chatFilter) {
                        GameState.getInstance().chatFilter = (byte) selectedRow;
                        PacketSender.sendChatFilter();
                        setSelection(100, 2);
                        return;
                    }
                    return;
                // A mail from senderType 0 gets three entries and any other sender gets four. With
                // no list loaded, the menu has a single entry so a new mail can still be written.
                case -36:
                    {
                        String[] options;
                        if (GameState.getInstance().eventsA != null) {
                            if (((ItemInfo) GameState.getInstance().eventsA.elementAt(getCursorIndex())).kind == 0) {
                                options = new String[]{"Ki\u1ec3m Tra", "Vi\u1ebft Th\u01b0", "X\u00f3a"};
                            } else {
                                options = new String[]{"Ki\u1ec3m Tra", "Vi\u1ebft Th\u01b0", "Tr\u1ea3 L\u1eddi",
                                        "X\u00f3a"};
                            }
                        } else {
                            options = new String[]{"Vi\u1ebft Th\u01b0"};
                        }
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, options, (byte) 5);
                        return;
                    }
                case -35:
                    handleKeyAction((byte) 5);
                    return;
                // Screens -33 and -32 share this code, and only the first entry depends on which
                // screen is active. With a list, a delete entry and the page entries follow.
                // Without one, only the first entry is shown.
                case -33:
                case -32:
                    {
                        String[] options;
                        if (GameState.getInstance().eventsA != null) {
                            byte pageState = computeLayoutMode();
                            Vector items = new Vector<>();
                            if (this.screenId == -32) {
                                items.addElement("Th\u00eam V\u00e0o S\u1ed5 \u0110en");
                            } else {
                                items.addElement("Th\u00eam K\u1ebb Th\u00f9");
                            }
                            items.addElement("X\u00f3a");
                            if (pageState == 2) {
                                items.addElement("Trang K\u1ebf");
                            } else if (pageState == 3) {
                                items.addElement("Trang Cu\u1ed1i");
                            } else if (pageState == 4) {
                                items.addElement("Trang Cu\u1ed1i");
                                items.addElement("Trang K\u1ebf");
                            }
                            options = new String[items.size()];
                            for (short idx = 0; idx < items.size(); idx++) {
                                options[idx] = (String) items.elementAt(idx);
                            }
                        } else if (this.screenId == -32) {
                            options = new String[]{"Th\u00eam V\u00e0o S\u1ed5 \u0110en"};
                        } else {
                            options = new String[]{"Th\u00eam K\u1ebb Th\u00f9"};
                        }
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, options, (byte) 5);
                        return;
                    }
                // Online members get two more entries in the middle of the list. Without eventsA,
                // the menu has a single entry, so an entry can still be added to an empty list.
                case -31:
                    {
                        String[] options;
                        if (GameState.getInstance().eventsA != null) {
                            byte pageState = computeLayoutMode();
                            ItemGroup member = (ItemGroup) GameState.getInstance().eventsA.elementAt(getCursorIndex());
                            Vector items = new Vector<>();
                            items.addElement("Ki\u1ec3m Tra");
                            items.addElement("Th\u00eam B\u1ea1n");
                            if (member.online) {
                                items.addElement("Tin Ri\u00eang");
                                items.addElement("M\u1eddi V\u00e0o \u0110\u1ed9i");
                            }
                            items.addElement("G\u1eedi Th\u01b0");
                            items.addElement("X\u00f3a");
                            if (pageState == 2) {
                                items.addElement("Trang K\u1ebf");
                            } else if (pageState == 3) {
                                items.addElement("Trang Cu\u1ed1i");
                            } else if (pageState == 4) {
                                items.addElement("Trang Cu\u1ed1i");
                                items.addElement("Trang K\u1ebf");
                            }
                            options = new String[items.size()];
                            for (short idx = 0; idx < items.size(); idx++) {
                                options[idx] = (String) items.elementAt(idx);
                            }
                        } else {
                            options = new String[]{"Th\u00eam B\u1ea1n"};
                        }
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, options, (byte) 5);
                        return;
                    }
                case -25:
                    {
                        // Toggles the network latency test; stopping it shows the results.
                        if (GameData.connected = !GameData.connected) {
                            GameData.activeHashtable.clear();
                            GameData.selectedIndex = -1;
                            GameData.startTime = 0L;
                            GameData.lastInputTime = 0L;
                            GameData.lastFrameTime = 0L;
                            GameData.pauseCounter = 0;
                            ChatManager.getInstance().setBusy(true);
                            new HeartbeatThread().start();
                            return;
                        }
                        ChatManager.getInstance().setBusy(false);
                        // The average divides the total delay by the sent count minus the replies
                        // still missing. For example, total 400, sent 10, counter 10 and replies 8
                        // give 400 / (10 - 2) = 50 ms, and the lost count is 10 - 8 + 1 = 3.
                        long averageDelay = GameData.startTime / (GameData.selectedIndex - (GameData.frameSkip - GameData.pauseCounter));
                        int lost = GameData.selectedIndex - GameData.pauseCounter + 1;
                        String verdict;
                        // The thresholds are below 30 ms, below 60 ms and below 150 ms, and
                        // anything else gets the last message. The 50 ms example above gets the
                        // second one.
                        if (averageDelay < 30L) {
                            verdict = "TUY\u1ec6T V\u1edcI: \u0110\u1ed9 tr\u1ec5 t\u1eeb m\u1ea1ng c\u1ee7a b\u1ea1n t\u1edbi m\u00e1y ch\u1ee7 l\u00e0 ho\u00e0n h\u1ea3o \u0111\u1ec3 ch\u01a1i game m\u00e0 kh\u00f4ng g\u1eb7p b\u1ea5t k\u00ec v\u1ea5n \u0111\u1ec1 g\u00ec.";
                        } else if (averageDelay < 60L) {
                            verdict = "CH\u00daC M\u1eeaNG: \u0110\u1ed9 tr\u1ec5 t\u1eeb m\u1ea1ng c\u1ee7a b\u1ea1n t\u1edbi m\u00e1y ch\u1ee7 l\u00e0 b\u00ecnh th\u01b0\u1eddng \u0111\u1ec3 ch\u01a1i game.";
                        } else if (averageDelay < 150L) {
                            verdict = "CH\u00da \u00dd: \u0110\u1ed9 tr\u1ec5 t\u1eeb m\u1ea1ng c\u1ee7a b\u1ea1n t\u1edbi m\u00e1y ch\u1ee7 l\u00e0 cao! Vui l\u00f2ng ki\u1ec3m tra c\u00e0i \u0111\u1eb7t m\u1ea1ng c\u1ee7a b\u1ea1n, n\u1ebfu ti\u1ebfp t\u1ee5c ch\u01a1i game v\u1edbi \u0111\u1ed9 tr\u1ec5 cao c\u00f3 th\u1ec3 g\u00e2y ra t\u00ecnh tr\u1ea1ng m\u1ea5t k\u1ebft n\u1ed1i t\u1edbi m\u00e1y ch\u1ee7 n\u1ebfu ti\u1ebfp t\u1ee5c ch\u01a1i game.";
                        } else {
                            verdict = "C\u1ea2NH B\u00c1O: \u0110\u1ed9 tr\u1ec5 t\u1eeb m\u1ea1ng c\u1ee7a b\u1ea1n t\u1edbi m\u00e1y ch\u1ee7 l\u00e0 r\u1ea5t cao! Vui l\u00f2ng ki\u1ec3m tra c\u00e0i \u0111\u1eb7t m\u1ea1ng ho\u1eb7c li\u00ean h\u1ec7 v\u1edbi nh\u00e0 cung c\u1ea5p d\u1ecbch v\u1ee5 m\u1ea1ng c\u1ee7a b\u1ea1n, n\u1ebfu ti\u1ebfp t\u1ee5c ch\u01a1i game v\u1edbi \u0111\u1ed9 tr\u1ec5 r\u1ea5t cao c\u00f3 th\u1ec3 g\u00e2y ra l\u1ed7i kh\u00f4ng mong mu\u1ed1n.";
                        }
                        StringBuilder builder = new StringBuilder("TH\u1ed0NG K\u00ca K\u1ebeT QU\u1ea2 KI\u1ec2M TRA M\u1ea0NG\n-----------------------------------------------------\nPh\u01b0\u01a1ng th\u1ee9c ki\u1ec3m tra: ");
                        boolean altConnection = Settings.selectHttp;
                        String report = builder.append("K\u1ebft n\u1ed1i SOCKET\nS\u1ed1 g\u00f3i tin \u0111\u01b0\u1ee3c g\u1eedi \u0111i: ")
                                .append(GameData.selectedIndex).append(".\n\u0110\u1ed9 tr\u1ec5 trung b\u00ecnh: ").append(averageDelay)
                                .append("ms.\nS\u1ed1 g\u00f3i tin b\u1ecb m\u1ea5t: ").append(lost).append(".\n\n")
                                .append(verdict)
                                .append("\n\nNh\u1ea5n \u201cX\u00e1c Nh\u1eadn\u201d \u0111\u1ec3 ki\u1ec3m tra l\u1ea1i, nh\u1ea5n \u201cQuay L\u1ea1i\u201d \u0111\u1ec3 quay tr\u1edf v\u1ec1 tr\u00f2 ch\u01a1i.")
                                .toString();
                        // The old results are cleared so the map holds only this report, stored
                        // under key 0.
                        GameData.activeHashtable.clear();
                        GameData.activeHashtable.put(0, report);
                        return;
                    }
                // Closes screen 3, switches to screen 4 and shows confirmation -19, in that order.
                case -24:
                    ScreenManager.getInstance().setScreen(3);
                    ScreenManager.getInstance().setScreen((byte) 4);
                    MenuScreen.getInstance().openMenu((byte) -19);
                    return;
                // Closes screens 9, 3 and 4, then asks the dispatcher to refresh.
                case -22:
                    {
                        ScreenManager.getInstance().setScreen(9);
                        ScreenManager.getInstance().setScreen(3);
                        ScreenManager.getInstance().setScreen(4);
                        PacketDispatcher.getInstance();
                        PacketDispatcher.updateLoadingState();
                        return;
                    }
                // handleCommand opens screen -22 before the request is sent. rechargeInfo[2] is
                // read with Integer.parseInt, which throws NumberFormatException on non-numeric
                // text after the busy flag has already been set.
                case -20:
                    handleCommand((byte) -22, "Trung T\u00e2m N\u1ea1p Ti\u1ec1n");
                    ChatManager.getInstance().setBusy(true);
                    PacketSender.sendRecharge(Integer.parseInt(GameState.getInstance().rechargeInfo[2]), GameState.getInstance().chatInput, GameState.getInstance().chatDraft);
                    return;
                case -18:
                    InputForm.getInstance().buildForm((byte) -19);
                    return;
                // pendingData is cleared first. A non-empty loginToken is sent with sendSelection,
                // and otherwise the default selection is sent. The token is then set to null, so
                // it is used only once.
                case -16:
                    {
                        GameState.pendingData = null;
                        String value;
                        if ((value = ((String[]) GameState.getInstance().itemsListVec.elementAt(getInstance().getCursorIndex()))[4]) != null && !value.equals("")) {
                            Integer.parseInt(value);
                        }
                        if (GameState.pendingName != null) {
                            String pendingName = GameState.pendingName;
                        }
                        ChatManager.getInstance().setBusy(true);
                        if (GameState.getInstance().loginToken != null && !GameState.getInstance().loginToken.equals("")) {
                            String token = GameState.getInstance().loginToken;
                            String server = GameData.serverName;
                            PacketSender.sendStringRequest(token);
                        } else {
                            String server = GameData.serverName;
                            PacketSender.sendDefaultSelection();
                        }
                        GameState.getInstance().loginToken = null;
                        return;
                    }
                // The channel is column 1 of the dialogQueue entry at the cursor, read with
                // Byte.parseByte. It must therefore be numeric text between -128 and 127.
                case -15:
                    {
                        GameState.getInstance();
                        byte channel = Byte.parseByte(((String[]) GameState.dialogQueue.elementAt(getInstance().getCursorIndex()))[1]);
                        ChatManager.getInstance().setBusy(true);
                        PacketSender.sendByteCommand((byte) 0, channel);
                        return;
                    }
                // Screen -11 does nothing unless dialogA has a selection. Command 22 buys one
                // unit straight away. Any other command opens a two-entry menu to choose a single
                // or a bulk buy.
                case -11:
                    if (GameState.getInstance().dialogA != null && GameState.getInstance().dialogA.isActive()) {
                        if (selection[1] == 22) {
                            // The price comes from the price table of the current tab, keyed by
                            // the selected row.
                            Hashtable prices = (Hashtable) GameState.getInstance().mallTable.get(new Integer(this.layout.selected));
                            GameState.getInstance().buyQuantity = 1;
                            int price = ((RecordData) prices.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).price;
                            // The balance is chosen in order. Screens other than -35 and -72 whose
                            // tab title contains "mobius" in any case use mobiusCoins. Other
                            // screens outside that pair use diamonds, and the remaining screens
                            // use gold. For example, a price of 500 against 300 diamonds shows the
                            // warning and buys nothing.
                            if (this.screenId != -35 && this.screenId != -72
                                    && this.layout.getItem(this.layout.getSelected()).toLowerCase().indexOf("mobius") != -1) {
                                if (PlayerUnit.mobiusCoins >= price) {
                                    confirmPurchase();
                                    return;
                                }
                                ChatManager.getInstance().showMessage("S\u1ed1 d\u01b0 Xu Mobius kh\u00f4ng \u0111\u1ee7!");
                                return;
                            }
                            if (this.screenId != -35 && this.screenId != -72) {
                                if (GameData.diamonds >= price) {
                                    confirmPurchase();
                                    return;
                                }
                                ChatManager.getInstance().showMessage("S\u1ed1 d\u01b0 Kim C\u01b0\u01a1ng kh\u00f4ng \u0111\u1ee7!");
                                return;
                            }
                            if (PlayerUnit.gold >= price) {
                                confirmPurchase();
                                return;
                            }
                            ChatManager.getInstance().showMessage("S\u1ed1 d\u01b0 V\u00e0ng kh\u00f4ng \u0111\u1ee7!");
                            return;
                        }
                        String[] options = {"Mua L\u1ebb", "Mua Nhi\u1ec1u"};
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, options, (byte) 5);
                        return;
                    }
                    return;
                // The request id is the bag byte at the cursor, widened to short. Row and cursor
                // are saved in savedRow and alignment, and then screen -11 opens under the row's
                // label.
                case -10:
                    {
                        ChatManager.getInstance().setBusy(true);
                        PacketSender.sendShortRequest((short) bagData[getCursorIndex()]);
                        GameState.getInstance();
                        getCursorIndex();
                        savedRow = (byte) selectedRow;
                        alignment = (byte) cursorY;
                        handleCommand((byte) -11, labelNames[getCursorIndex()]);
                        return;
                    }
                // Only groupIndex 3 opens the dialog. When both info arrays are present, the
                // cursor is checked against equipInfoCount first, then against accessoryInfoCount.
                // When only one is present, only its own bound is checked.
                case -7:
                    if (groupIndex == 3) {
                        new InfoScreen("Th\u00f4ng Tin Nh\u00e2n V\u1eadt", 9263661, this.screenId);
                        if (PlayerUnit.active.effectNames != null && !PlayerUnit.active.effectNames.equals("") && PlayerUnit.active.effectTimers != null && PlayerUnit.active.debuffNames != null
                                && !PlayerUnit.active.debuffNames.equals("") && PlayerUnit.active.debuffTimers != null) {
                            if (getCursorIndex() < equipInfoCount) {
                                InfoScreen.getInstance().setText(PlayerUnit.active.effectNames[getCursorIndex()][1]);
                                return;
                            }
                            if (getCursorIndex() - equipInfoCount <= accessoryInfoCount) {
                                InfoScreen.getInstance().setText(PlayerUnit.active.debuffNames[getCursorIndex() - equipInfoCount][1]);
                                return;
                            }
                            return;
                        }
                        if (PlayerUnit.active.effectNames != null && !PlayerUnit.active.effectNames.equals("") && PlayerUnit.active.effectTimers != null) {
                            if (getCursorIndex() <= equipInfoCount) {
                                InfoScreen.getInstance().setText(PlayerUnit.active.effectNames[getCursorIndex()][1]);
                                return;
                            }
                            return;
                        }
                        if (PlayerUnit.active.debuffNames != null && !PlayerUnit.active.debuffNames.equals("") && PlayerUnit.active.debuffTimers != null && getCursorIndex() <= accessoryInfoCount) {
                            InfoScreen.getInstance().setText(PlayerUnit.active.debuffNames[getCursorIndex()][1]);
                            return;
                        }
                    }
                    return;
                // A one-entry menu opens only when infoTable has an entry for infoPanel's selected
                // cell.
                case -6:
                    if (GameState.getInstance().objectTable != null && GameState.getInstance().objectTable.containsKey(new Integer(closeButton.selected))) {
                        String[] options = {"Xem Thu\u1ed9c T\u00ednh"};
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, options, (byte) 5);
                        return;
                    }
                    return;
                // Always opens the same two-entry menu.
                case -5:
                    {
                        GameState.getInstance();
                        String[] options = {"C\u01b0\u1eddng H\u00f3a", "Ki\u1ec3m Tra"};
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, options, (byte) 5);
                        return;
                    }
                // Nothing happens until isVisible is true. With an NPC dialog open, dialogPage
                // goes back to 0. When the dialog is one level deep, the option id at the cursor
                // is checked, and deeper levels use the newest entry's actionId. Id 800001 opens
                // panel -42 instead of sending the choice.
                case 1:
                    if (!GameState.getInstance().isVisible) {
                        return;
                    }
                    if (GameState.getInstance().itemMenu != null) {
                        GameState.getInstance().dialogPage = 0;
                        byte depth = (byte) GameState.getInstance().listA.size();
                        LevelData action = (LevelData) GameState.getInstance().listA.elementAt(depth - 1);
                        if ((depth == 1 ? action.counts[getInstance().getCursorIndex()] : action.actionId) == 800001) {
                            InputForm.getInstance();
                            InputForm.getInstance().buildForm((byte) -42);
                            return;
                        }
                        // selectedRow and cursorY are narrowed to a byte before being widened to
                        // short, so any value above 127 reaches the server as a negative number.
                        PacketSender.sendRouteStep((short) (byte) selectedRow, (short) (byte) cursorY, 0);
                        return;
                    }
                    // Without an NPC dialog, the pet menu type decides. Type 0 and type 1 both
                    // close screen 3 first and then send the pet id through a different request.
                    // Any other type does nothing.
                    switch (GameState.getInstance().petMenu.stage) {
                        case 0:
                            ScreenManager.getInstance().setScreen(3);
                            PacketSender.sendConfirmId(GameState.getInstance().petMenu.roleId);
                            return;
                        case 1:
                            ScreenManager.getInstance().setScreen(3);
                            PacketSender.sendStoreMode((byte) GameState.getInstance().petMenu.roleId);
                            break;
                        default:
                            break;
                    }
                    return;
                // Screen 9 uses menu code 10. choice 2 gives two entries and 0 gives one,
                // and any other value opens nothing.
                case 9:
                    if (choice == 2) {
                        String[] options = {"\u0110\u00ednh K\u00e8m V\u1eadt Ph\u1ea9m", "Xem Th\u00f4ng Tin"};
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, options, (byte) 10);
                        return;
                    }
                    if (choice == 0) {
                        String[] options = {"Xem Th\u00f4ng Tin"};
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, options, (byte) 10);
                        return;
                    }
                    return;
                // Only command 4 opens a menu. In stall mode 0, choice 1 gives eight entries
                // and 0 gives three. Any other stall mode gives two entries. choice 2 stops
                // the menu in every case.
                case 10:
                    if (selection[1] == 4) {
                        if (GameState.getInstance().stallMode == 0) {
                            if (choice == 1) {
                                itemList2 = new String[]{"Xem Thu\u1ed9c T\u00ednh", "Trang B\u1ecb", "\u0110\u1ee5c L\u1ed7",
                                        "Kh\u1ea3m Tinh Th\u1ea1ch", "T\u00e1ch Tinh Th\u1ea1ch", "S\u1eafp X\u1ebfp",
                                        "V\u1ee9t B\u1ecf", "Tr\u1edf L\u1ea1i"};
                            } else if (choice == 0) {
                                itemList2 = new String[]{"Xem Thu\u1ed9c T\u00ednh", "Th\u00e1o Ra", "Tr\u1edf L\u1ea1i"};
                            }
                        } else {
                            itemList2 = new String[]{"Th\u00eam H\u00e0ng H\u00f3a", "Xem Chi Ti\u1ebft"};
                        }
                        if (choice != 2) {
                            GameController.getInstance();
                            GameController.applyMessage(this.screenId, itemList2, (byte) 5);
                            return;
                        }
                    }
                    return;
                // Socket action 1 accepts the selected cell only if canUseIndex agrees. It then
                // stores the slot in GameState.gemSlot, turns on autoOpen and opens screen 39.
                // Socket action 2 sends gem sub-code 2 for that cell at once. A refused cell shows
                // a warning instead.
                case 11:
                    if (filterMode == 1) {
                        if (canUseIndex((int) listPanel.selectedIndex())) {
                            actionIndex = 4;
                            autoOpen = true;
                            GameState.getInstance().gemSlot = listPanel.selectedIndex();
                            handleCommand((byte) 39, TAB_NAMES[2]);
                            return;
                        }
                        ChatManager.getInstance().showMessage("Ch\u1ec9 c\u00f3 th\u1ec3 kh\u1ea3m tinh th\u1ea1ch v\u00e0o l\u1ed7 \u0111\u00e3 \u0111\u01b0\u1ee3c \u0111\u1ee5c v\u00e0 l\u1ed7 tr\u1ed1ng. Vui l\u00f2ng ch\u1ecdn l\u1ea1i!");
                        return;
                    }
                    if (filterMode == 2) {
                        if (canUseIndex((int) listPanel.selectedIndex())) {
                            // The gem id is the current value of GameState.chatLimit, narrowed to
                            // a byte.
                            byte gemId = (byte) GameState.getInstance().chatLimit;
                            ChatManager.getInstance().setBusy(true);
                            PacketSender.sendGemAction(gemId, (byte) 2, 0, listPanel.selectedIndex());
                            return;
                        }
                        ChatManager.getInstance().showMessage("Ch\u1ec9 c\u00f3 th\u1ec3 t\u00e1ch tinh th\u1ea1ch tr\u00ean nh\u1eefng l\u1ed7 \u0111\u00e3 \u0111\u01b0\u1ee3c kh\u1ea3m tinh th\u1ea1ch. Vui l\u00f2ng ch\u1ecdn l\u1ea1i!");
                        return;
                    }
                    return;
                // The label depends on whether petId equals the hero's activePetId. With
                // previewPet, petId stays 0, so the result depends on whether activePetId is also
                // 0.
                case 21:
                case 22:
                case 33:
                    {
                        int petId = 0;
                        if (!previewPet) {
                            if (ownPet) {
                                petId = ((RecordData) PlayerUnit.active.cacheMap.get(new Integer(getItemY()))).petId;
                            } else {
                                petId = ((RecordData) GameState.getInstance().hintTable.get(new Integer(getItemY()))).petId;
                            }
                        }
                        String[] options;
                        if (PlayerUnit.active.activePet == petId) {
                            options = new String[]{"Thu H\u1ed3i Tr\u00e2n Th\u00fa"};
                        } else {
                            options = new String[]{"Tri\u1ec7u H\u1ed3i Tr\u00e2n Th\u00fa"};
                        }
                        // When choice is 0 and the hero has a pet at petSlot - 8, the whole
                        // menu is replaced by a two-entry one.
                        if (choice == 0 && (RecordData) PlayerUnit.active.cacheMap.get(new Integer(petSlot - 8)) != null) {
                            options = new String[]{"Tr\u00e2n Th\u00fa T\u1ecda K\u1ef5",
                                    "Tr\u00e2n Th\u00fa Chi\u1ebfn \u0110\u1ea5u"};
                        }
                        if (choice != 2) {
                            GameController.getInstance();
                            GameController.applyMessage(this.screenId, options, (byte) 5);
                            return;
                        }
                        return;
                    }
                // If the bag's table holds the selected row, a trade-locked item gets a warning
                // unless the title text allows it. Otherwise the newest dialog names are shown.
                case 31:
                    {
                        byte depth = (byte) GameState.getInstance().listA.size();
                        if (GameState.getInstance().nameTable != null && (RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex())) != null) {
                            if (title.indexOf("L\u01b0u") == -1 && title.indexOf("") == -1 && title.indexOf("B\u00e1n") == -1
                                    && ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).tradeLocked != 0) {
                                ChatManager.getInstance().showMessage("M\u1eb7t h\u00e0ng kh\u00f4ng th\u1ec3 \u0111em ra giao d\u1ecbch!");
                            } else {
                                String[] names = ((LevelData) GameState.getInstance().listA.elementAt(depth - 1)).names;
                                GameController.getInstance();
                                GameController.applyMessage(this.screenId, names, (byte) 5);
                            }
                        }
                        // This check runs after the block above, so mode 3 can open a second,
                        // one-entry menu right after the first.
                        if (mode == 3) {
                            String[] options = {"G\u1eedi Th\u01b0"};
                            GameController.getInstance();
                            GameController.applyMessage(this.screenId, options, (byte) 5);
                            return;
                        }
                        return;
                    }
                // Only guild ranks 1 to 3 get a menu. isMe compares the selected member's owner
                // name with the hero's name. Other members get a longer list, extended for
                // leaders, and the leave entry is left out for rank 3. The hero's own row gets
                // three entries, plus leave for ranks 1 and 2.
                case 34:
                    if (GameState.getInstance().listEntries != null) {
                        ItemGroup mount;
                        boolean isMe = (mount = (ItemGroup) GameState.getInstance().listEntries.elementAt(getCursorIndex())).name.equals(PlayerUnit.active.name);
                        if (PlayerUnit.active.guildRole == 3 || PlayerUnit.active.guildRole == 2 || PlayerUnit.active.guildRole == 1) {
                            Vector items = new Vector<>();
                            if (!isMe) {
                                items.addElement("Ki\u1ec3m Tra");
                                items.addElement("Th\u00eam Th\u00e0nh Vi\u00ean");
                                if (mount.online) {
                                    items.addElement("Tin Ri\u00eang");
                                    items.addElement("M\u1eddi V\u00e0o \u0110\u1ed9i");
                                }
                                items.addElement("Th\u00eam B\u1ea1n");
                                items.addElement("Th\u00eam V\u00e0o S\u1ed5 \u0110en");
                                items.addElement("Qu\u1ea3n L\u00fd Bang");
                                items.addElement("Th\u00f4ng Tin Bang H\u1ed9i");
                                if (PlayerUnit.active.guildRole != 3) {
                                    items.addElement("R\u1eddi Bang");
                                }
                                itemList2 = new String[items.size()];
                                for (short idx = 0; idx < items.size(); idx++) {
                                    itemList2[idx] = (String) items.elementAt(idx);
                                }
                            } else {
                                items.addElement("Th\u00eam Th\u00e0nh Vi\u00ean");
                                items.addElement("Qu\u1ea3n L\u00fd Bang");
                                items.addElement("Th\u00f4ng Tin Bang H\u1ed9i");
                                if (PlayerUnit.active.guildRole == 2 || PlayerUnit.active.guildRole == 1) {
                                    items.addElement("R\u1eddi Bang");
                                }
                                itemList2 = new String[items.size()];
                                for (short idx = 0; idx < items.size(); idx++) {
                                    itemList2[idx] = (String) items.elementAt(idx);
                                }
                            }
                        }
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, itemList2, (byte) 5);
                        return;
                    }
                    return;
                // teamRole 0 always gets a single invite entry. Roles 1 to 3 look up the member at
                // teamTab. Roles 2 and 3 give different lists for the hero's own row, for
                // members with roles 2 or 3, and for leaders.
                case 35:
                    {
                        if (PlayerUnit.active.teamRole == 0) {
                            itemList2 = new String[]{"M\u1eddi V\u00e0o \u0110\u1ed9i"};
                        } else if (PlayerUnit.active.teamRole == 1) {
                            byte slot;
                            if ((slot = findIndexInG(teamTab)) >= 0) {
                                ItemGroup member;
                                if (!(member = (ItemGroup) GameState.getInstance().partyMembers.elementAt(slot)).name.equals(PlayerUnit.active.name) && member.online) {
                                    itemList2 = new String[]{"Ki\u1ec3m Tra", "R\u1eddi T\u1ed5 \u0110\u1ed9i"};
                                } else {
                                    itemList2 = new String[]{"R\u1eddi T\u1ed5 \u0110\u1ed9i"};
                                }
                            }
                        } else if (PlayerUnit.active.teamRole == 2) {
                            byte slot;
                            if ((slot = findIndexInG(teamTab)) >= 0) {
                                ItemGroup member;
                                if ((member = (ItemGroup) GameState.getInstance().partyMembers.elementAt(slot)).name.equals(PlayerUnit.active.name)) {
                                    itemList2 = new String[]{"M\u1eddi V\u00e0o \u0110\u1ed9i",
                                            "R\u1eddi T\u1ed5 \u0110\u1ed9i"};
                                } else if (member.rank != 3 && member.rank != 2) {
                                    if (!member.online) {
                                        itemList2 = new String[]{"V\u1ecb Tr\u00ed \u0110\u1ed9i Vi\u00ean",
                                                "M\u1eddi Kh\u1ecfi \u0110\u1ed9i", "R\u1eddi T\u1ed5 \u0110\u1ed9i"};
                                    } else {
                                        itemList2 = new String[]{"Ki\u1ec3m Tra", "Tin Ri\u00eang", "Th\u00eam B\u1ea1n",
                                                "M\u1eddi Kh\u1ecfi \u0110\u1ed9i"};
                                    }
                                } else if (!member.online) {
                                    itemList2 = new String[]{"V\u1ecb Tr\u00ed \u0110\u1ed9i Vi\u00ean",
                                            "R\u1eddi T\u1ed5 \u0110\u1ed9i"};
                                } else {
                                    itemList2 = new String[]{"Ki\u1ec3m Tra", "Th\u00eam B\u1ea1n"};
                                }
                            }
                        } else {
                            byte slot;
                            if (PlayerUnit.active.teamRole == 3 && (slot = findIndexInG(teamTab)) >= 0) {
                                ItemGroup member;
                                if ((member = (ItemGroup) GameState.getInstance().partyMembers.elementAt(slot)).name.equals(PlayerUnit.active.name)) {
                                    itemList2 = new String[]{"M\u1eddi V\u00e0o \u0110\u1ed9i",
                                            "V\u1ecb Tr\u00ed \u0110\u1ed9i Vi\u00ean",
                                            "R\u1eddi T\u1ed5 \u0110\u1ed9i"};
                                } else if (member.rank == 2) {
                                    if (!member.online) {
                                        itemList2 = new String[]{"H\u1ee7y Tr\u1ee3 L\u00fd",
                                                "V\u1ecb Tr\u00ed \u0110\u1ed9i Vi\u00ean",
                                                "M\u1eddi Kh\u1ecfi \u0110\u1ed9i"};
                                    } else {
                                        itemList2 = new String[]{"Ki\u1ec3m Tra", "Tin Ri\u00eang", "Th\u00eam B\u1ea1n",
                                                "V\u1ecb Tr\u00ed \u0110\u1ed9i Vi\u00ean", "H\u1ee7y Tr\u1ee3 L\u00fd",
                                                "Chuy\u1ec3n \u0110\u1ed9i Tr\u01b0\u1edfng",
                                                "M\u1eddi Kh\u1ecfi \u0110\u1ed9i"};
                                    }
                                } else if (!member.online) {
                                    itemList2 = new String[]{"B\u1ed5 Nhi\u1ec7m Tr\u1ee3 L\u00fd",
                                            "V\u1ecb Tr\u00ed \u0110\u1ed9i Vi\u00ean",
                                            "M\u1eddi Kh\u1ecfi \u0110\u1ed9i", "R\u1eddi T\u1ed5 \u0110\u1ed9i"};
                                } else {
                                    itemList2 = new String[]{"Ki\u1ec3m Tra", "Tin Ri\u00eang", "Th\u00eam B\u1ea1n",
                                            "V\u1ecb Tr\u00ed \u0110\u1ed9i Vi\u00ean",
                                            "B\u1ed5 Nhi\u1ec7m Tr\u1ee3 L\u00fd",
                                            "Chuy\u1ec3n \u0110\u1ed9i Tr\u01b0\u1edfng",
                                            "M\u1eddi Kh\u1ecfi \u0110\u1ed9i"};
                                }
                            }
                        }
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, itemList2, (byte) 5);
                        return;
                    }
                // extraSlot is 1 when rawFlag is at most 127. It adds one slot to each array, so a
                // value of 127 gives arrays one longer than a value of 128.
                case 36:
                    if (GameState.getInstance().stallMode == 0) {
                        int extraSlot = 0;
                        if (GameState.getInstance().rawFlag <= 127) {
                            extraSlot = 1;
                        }
                        // A selected row that holds an item gets the full item menu. An empty row
                        // gets the entry for moving an item into it. With no hint data at all, an
                        // empty one-slot array is built only when extraSlot is 1. extraSlot's last
                        // slot offers the bag's upgrade.
                        if (GameState.getInstance().nameTable != null && !GameState.getInstance().nameTable.isEmpty()) {
                            if ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex())) != null) {
                                itemList2 = new String[extraSlot + 6];
                                itemList2[0] = "Xem Thu\u1ed9c T\u00ednh";
                                itemList2[1] = "S\u1eed D\u1ee5ng";
                                itemList2[2] = "\u0110\u1eb7t Ph\u00edm T\u1eaft";
                                itemList2[3] = "S\u1eafp X\u1ebfp";
                                itemList2[4] = "V\u1ee9t B\u1ecf";
                                itemList2[5] = "Tr\u1edf L\u1ea1i";
                            } else {
                                itemList2 = new String[extraSlot + 1];
                                itemList2[0] = "Di Chuy\u1ec3n";
                            }
                        } else if (extraSlot == 1) {
                            itemList2 = new String[1];
                        }
                        if (extraSlot == 1) {
                            itemList2[itemList2.length - 1] = "N\u00e2ng C\u1ea5p H\u00e0nh Trang";
                        }
                    } else {
                        itemList2 = new String[]{"Th\u00eam H\u00e0ng H\u00f3a", "Xem Chi Ti\u1ebft"};
                    }
                    if (choice != 2) {
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, itemList2, (byte) 5);
                        return;
                    }
                    return;
                // Screens 37 and 38 build the same lists as screen 36, minus the shortcut entry,
                // so every array is one shorter.
                case 37:
                case 38:
                    if (GameState.getInstance().stallMode == 0) {
                        int extraSlot = 0;
                        if (GameState.getInstance().rawFlag <= 127) {
                            extraSlot = 1;
                        }
                        if (GameState.getInstance().nameTable != null && !GameState.getInstance().nameTable.isEmpty()) {
                            if ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex())) != null) {
                                itemList2 = new String[extraSlot + 5];
                                itemList2[0] = "Xem Thu\u1ed9c T\u00ednh";
                                itemList2[1] = "S\u1eed D\u1ee5ng";
                                itemList2[2] = "S\u1eafp X\u1ebfp";
                                itemList2[3] = "V\u1ee9t B\u1ecf";
                                itemList2[4] = "Tr\u1edf L\u1ea1i";
                            } else {
                                itemList2 = new String[extraSlot + 1];
                                itemList2[0] = "Di Chuy\u1ec3n";
                            }
                        } else if (extraSlot == 1) {
                            itemList2 = new String[1];
                        }
                        if (extraSlot == 1) {
                            itemList2[itemList2.length - 1] = "N\u00e2ng C\u1ea5p H\u00e0nh Trang";
                        }
                    } else {
                        itemList2 = new String[]{"Th\u00eam H\u00e0ng H\u00f3a", "Xem Chi Ti\u1ebft"};
                    }
                    if (choice != 2) {
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, itemList2, (byte) 5);
                        return;
                    }
                    return;
                // In gem mode, a request for the gem list is sent first if none is loaded yet, and
                // the next key press then sends the insert. The insert carries the chatLimit byte,
                // sub-code 3, the selected item's kind and the selected cell.
                case 39:
                    if (autoOpen) {
                        GameState.getInstance();
                        if (!GameState.serverOnline) {
                            ChatManager.getInstance().setBusy(true);
                            PacketSender.requestHoleInfo();
                            return;
                        }
                        byte gemId = (byte) GameState.getInstance().chatLimit;
                        int kind = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).iconId;
                        byte slotIndex = getInstance().listPanel.selectedIndex();
                        ChatManager.getInstance().setBusy(true);
                        PacketSender.sendGemAction(gemId, (byte) 3, kind, (byte) slotIndex);
                        return;
                    }
                    if (GameState.getInstance().stallMode == 0) {
                        int extraSlot = 0;
                        if (GameState.getInstance().rawFlag <= 127) {
                            extraSlot = 1;
                        }
                        if (GameState.getInstance().nameTable != null && !GameState.getInstance().nameTable.isEmpty()) {
                            RecordData item;
                            if ((item = (RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))) != null) {
                                // Usable items get the use entry. Others lose it, so their
                                // array is one shorter.
                                if (item.usable != 0) {
                                    itemList2 = new String[extraSlot + 6];
                                    itemList2[0] = "Xem Thu\u1ed9c T\u00ednh";
                                    itemList2[1] = "S\u1eed D\u1ee5ng";
                                    itemList2[2] = "\u0110\u1eb7t Ph\u00edm T\u1eaft";
                                    itemList2[3] = "S\u1eafp X\u1ebfp";
                                    itemList2[4] = "V\u1ee9t B\u1ecf";
                                    itemList2[5] = "Tr\u1edf L\u1ea1i";
                                } else {
                                    itemList2 = new String[extraSlot + 5];
                                    itemList2[0] = "Xem Thu\u1ed9c T\u00ednh";
                                    itemList2[1] = "\u0110\u1eb7t Ph\u00edm T\u1eaft";
                                    itemList2[2] = "S\u1eafp X\u1ebfp";
                                    itemList2[3] = "V\u1ee9t B\u1ecf";
                                    itemList2[4] = "Tr\u1edf L\u1ea1i";
                                }
                            } else {
                                itemList2 = new String[extraSlot + 1];
                                itemList2[0] = "Di Chuy\u1ec3n";
                            }
                        } else if (extraSlot == 1) {
                            itemList2 = new String[1];
                        }
                        if (extraSlot == 1) {
                            itemList2[itemList2.length - 1] = "N\u00e2ng C\u1ea5p H\u00e0nh Trang";
                        }
                    } else {
                        itemList2 = new String[]{"Th\u00eam H\u00e0ng H\u00f3a", "Xem Chi Ti\u1ebft"};
                    }
                    if (choice != 2) {
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, itemList2, (byte) 5);
                        return;
                    }
                    return;
                // Screen 42 builds the chat context menu. The channel number decides which log is
                // read, and the cursor row in that log is a Vector whose first TextSegment says
                // who wrote the line.
                case 42:
                    {
                        // With no row selected, each channel offers at most one entry. Channels 8,
                        // 7 and 0 offer clearing only if their log exists. Channel 4 offers
                        // chatting if the hero's status text is non-empty. Channel 5 offers it if
                        // the hero is in a team, and any other channel always offers it.
                        if (selectedRow == -1) {
                            if (GameState.getInstance().chatTab == 8) {
                                if (GameState.getInstance().combatLog != null) {
                                    itemList2 = new String[]{"D\u1ecdn Tin Nh\u1eafn"};
                                }
                            } else if (GameState.getInstance().chatTab == 7) {
                                if (GameState.getInstance().systemLog != null) {
                                    itemList2 = new String[]{"D\u1ecdn Tin Nh\u1eafn"};
                                }
                            } else if (GameState.getInstance().chatTab == 0) {
                                if (GameState.getInstance().generalLog != null) {
                                    itemList2 = new String[]{"D\u1ecdn Tin Nh\u1eafn"};
                                }
                            } else if (GameState.getInstance().chatTab == 4 ? PlayerUnit.active.statusText.length() > 0 : GameState.getInstance().chatTab != 5 || PlayerUnit.active.teamRole > 0) {
                                itemList2 = new String[]{"Tr\u00f2 Chuy\u1ec7n"};
                            }
                            if (itemList2 != null) {
                                GameController.getInstance();
                                GameController.applyMessage(this.screenId, itemList2, (byte) 5);
                                return;
                            }
                            return;
                        }
                        // The menu depends on whose message is selected. A line written by someone
                        // else gets the full list, or a two-entry reply list when its level is 11.
                        // The hero's own line gets two entries.
                        if (GameState.getInstance().chatTab == 0) {
                            if (GameState.getInstance().generalLog != null && (GameState.getInstance().generalLog == null
                                    || !((TextSegment) ((Vector) GameState.getInstance().generalLog.elementAt(getCursorIndex())).elementAt(0)).sender.equals(PlayerUnit.active.name))) {
                                if (((TextSegment) ((Vector) GameState.getInstance().generalLog.elementAt(getCursorIndex())).elementAt(0)).level == 11) {
                                    itemList2 = new String[]{"Tr\u1ea3 L\u1eddi", "Tr\u00f2 Chuy\u1ec7n"};
                                } else {
                                    itemList2 = new String[]{"Tin Ri\u00eang", "Tr\u00f2 Chuy\u1ec7n", "Ki\u1ec3m Tra",
                                            "Th\u00eam B\u1ea1n", "M\u1eddi V\u00e0o \u0110\u1ed9i",
                                            "G\u1eedi Th\u01b0", "Th\u00eam V\u00e0o S\u1ed5 \u0110en",
                                            "Th\u00eam V\u00e0o Danh S\u00e1ch K\u1ebb Th\u00f9",
                                            "D\u1ecdn Tin Nh\u1eafn"};
                                    // At guild rank 2 or higher, the nine entries are copied into
                                    // a ten-slot array, and the guild invite is added as the
                                    // tenth.
                                    if (PlayerUnit.active.guildRole >= 2) {
                                        String[] base = itemList2;
                                        itemList2 = new String[10];
                                        System.arraycopy(base, 0, itemList2, 0, 9);
                                        itemList2[9] = "Th\u00eam Th\u00e0nh Vi\u00ean";
                                    }
                                }
                            } else {
                                itemList2 = new String[]{"Tr\u00f2 Chuy\u1ec7n", "D\u1ecdn Tin Nh\u1eafn"};
                            }
                            // A message with a non-null label gets one more entry at the end. The
                            // array is grown by one and the old entries are copied in front of it.
                            if (GameState.getInstance().generalLog != null && ((TextSegment) ((Vector) GameState.getInstance().generalLog.elementAt(getCursorIndex())).elementAt(0)).label != null) {
                                String[] base = itemList2;
                                itemList2 = new String[itemList2.length + 1];
                                System.arraycopy(base, 0, itemList2, 0, base.length);
                                itemList2[base.length] = "Xem H\u00e0ng H\u00f3a";
                            }
                        } else if (GameState.getInstance().chatTab == 2) {
                            if (GameState.getInstance().raceLog != null && (GameState.getInstance().raceLog == null
                                    || !((TextSegment) ((Vector) GameState.getInstance().raceLog.elementAt(getCursorIndex())).elementAt(0)).sender.equals(PlayerUnit.active.name))) {
                                if (((TextSegment) ((Vector) GameState.getInstance().raceLog.elementAt(getCursorIndex())).elementAt(0)).level == 11) {
                                    itemList2 = new String[]{"Tr\u1ea3 L\u1eddi", "Tr\u00f2 Chuy\u1ec7n"};
                                } else {
                                    itemList2 = new String[]{"Tin Ri\u00eang", "Tr\u00f2 Chuy\u1ec7n", "Ki\u1ec3m Tra",
                                            "Th\u00eam B\u1ea1n", "M\u1eddi V\u00e0o \u0110\u1ed9i",
                                            "G\u1eedi Th\u01b0", "Th\u00eam V\u00e0o S\u1ed5 \u0110en",
                                            "Th\u00eam V\u00e0o Danh S\u00e1ch K\u1ebb Th\u00f9",
                                            "D\u1ecdn Tin Nh\u1eafn"};
                                    if (PlayerUnit.active.guildRole >= 2) {
                                        String[] base = itemList2;
                                        itemList2 = new String[10];
                                        System.arraycopy(base, 0, itemList2, 0, 9);
                                        itemList2[9] = "Th\u00eam Th\u00e0nh Vi\u00ean";
                                    }
                                }
                            } else {
                                itemList2 = new String[]{"Tr\u00f2 Chuy\u1ec7n", "D\u1ecdn Tin Nh\u1eafn"};
                            }
                            if (GameState.getInstance().raceLog != null && ((TextSegment) ((Vector) GameState.getInstance().raceLog.elementAt(getCursorIndex())).elementAt(0)).label != null) {
                                String[] base = itemList2;
                                itemList2 = new String[itemList2.length + 1];
                                System.arraycopy(base, 0, itemList2, 0, base.length);
                                itemList2[base.length] = "Xem H\u00e0ng H\u00f3a";
                            }
                        } else if (GameState.getInstance().chatTab == 6) {
                            if (GameState.getInstance().privateLog != null && (GameState.getInstance().privateLog == null
                                    || !((TextSegment) ((Vector) GameState.getInstance().privateLog.elementAt(getCursorIndex())).elementAt(0)).sender.equals(PlayerUnit.active.name))) {
                                if (((TextSegment) ((Vector) GameState.getInstance().privateLog.elementAt(getCursorIndex())).elementAt(0)).level == 11) {
                                    itemList2 = new String[]{"Tr\u1ea3 L\u1eddi", "Tr\u00f2 Chuy\u1ec7n"};
                                } else {
                                    itemList2 = new String[]{"Ki\u1ec3m Tra", "Tr\u00f2 Chuy\u1ec7n", "Tin Ri\u00eang",
                                            "Th\u00eam B\u1ea1n", "M\u1eddi V\u00e0o \u0110\u1ed9i",
                                            "Th\u00eam V\u00e0o S\u1ed5 \u0110en"};
                                    if (PlayerUnit.active.guildRole >= 2) {
                                        String[] base = itemList2;
                                        itemList2 = new String[7];
                                        System.arraycopy(base, 0, itemList2, 0, 6);
                                        itemList2[6] = "Th\u00eam Th\u00e0nh Vi\u00ean";
                                    }
                                }
                            } else {
                                itemList2 = new String[]{"Tr\u00f2 Chuy\u1ec7n"};
                            }
                            if (GameState.getInstance().privateLog != null && ((TextSegment) ((Vector) GameState.getInstance().privateLog.elementAt(getCursorIndex())).elementAt(0)).label != null) {
                                String[] base = itemList2;
                                itemList2 = new String[itemList2.length + 1];
                                System.arraycopy(base, 0, itemList2, 0, base.length);
                                itemList2[base.length] = "Xem H\u00e0ng H\u00f3a";
                            }
                        } else if (GameState.getInstance().chatTab == 4) {
                            if (GameState.getInstance().guildLog != null && (GameState.getInstance().guildLog == null
                                    || !((TextSegment) ((Vector) GameState.getInstance().guildLog.elementAt(getCursorIndex())).elementAt(0)).sender.equals(PlayerUnit.active.name))) {
                                itemList2 = new String[]{"Tin Ri\u00eang", "Ki\u1ec3m Tra", "Th\u00eam B\u1ea1n",
                                        "M\u1eddi V\u00e0o \u0110\u1ed9i", "G\u1eedi Th\u01b0",
                                        "Th\u00eam V\u00e0o S\u1ed5 \u0110en",
                                        "Th\u00eam V\u00e0o Danh S\u00e1ch K\u1ebb Th\u00f9", "D\u1ecdn Tin Nh\u1eafn"};
                                if (PlayerUnit.active.guildRole > 0) {
                                    String[] base = itemList2;
                                    itemList2 = new String[9];
                                    System.arraycopy(base, 0, itemList2, 0, 8);
                                    itemList2[8] = "Tr\u00f2 Chuy\u1ec7n";
                                }
                            } else {
                                itemList2 = new String[]{"D\u1ecdn Tin Nh\u1eafn"};
                            }
                            if (GameState.getInstance().guildLog != null && ((TextSegment) ((Vector) GameState.getInstance().guildLog.elementAt(getCursorIndex())).elementAt(0)).label != null) {
                                String[] base = itemList2;
                                itemList2 = new String[itemList2.length + 1];
                                System.arraycopy(base, 0, itemList2, 0, base.length);
                                itemList2[base.length] = "Xem H\u00e0ng H\u00f3a";
                            }
                        } else if (GameState.getInstance().chatTab == 5) {
                            if (GameState.getInstance().teamLog != null && (GameState.getInstance().teamLog == null
                                    || !((TextSegment) ((Vector) GameState.getInstance().teamLog.elementAt(getCursorIndex())).elementAt(0)).sender.equals(PlayerUnit.active.name))) {
                                itemList2 = new String[]{"Tin Ri\u00eang", "Ki\u1ec3m Tra", "Th\u00eam B\u1ea1n",
                                        "G\u1eedi Th\u01b0", "Th\u00eam V\u00e0o S\u1ed5 \u0110en",
                                        "Th\u00eam V\u00e0o Danh S\u00e1ch K\u1ebb Th\u00f9", "D\u1ecdn Tin Nh\u1eafn"};
                                if (PlayerUnit.active.teamRole > 0) {
                                    String[] base = itemList2;
                                    itemList2 = new String[8];
                                    System.arraycopy(base, 0, itemList2, 0, 7);
                                    itemList2[7] = "Tr\u00f2 Chuy\u1ec7n";
                                }
                            } else {
                                itemList2 = new String[]{"D\u1ecdn Tin Nh\u1eafn"};
                            }
                            if (GameState.getInstance().teamLog != null && ((TextSegment) ((Vector) GameState.getInstance().teamLog.elementAt(getCursorIndex())).elementAt(0)).label != null) {
                                String[] base = itemList2;
                                itemList2 = new String[itemList2.length + 1];
                                System.arraycopy(base, 0, itemList2, 0, base.length);
                                itemList2[base.length] = "Xem H\u00e0ng H\u00f3a";
                            }
                        } else if (GameState.getInstance().chatTab == 1) {
                            if (GameState.getInstance().worldLog != null && (GameState.getInstance().worldLog == null
                                    || !((TextSegment) ((Vector) GameState.getInstance().worldLog.elementAt(getCursorIndex())).elementAt(0)).sender.equals(PlayerUnit.active.name))) {
                                if (((TextSegment) ((Vector) GameState.getInstance().worldLog.elementAt(getCursorIndex())).elementAt(0)).level == 11) {
                                    itemList2 = new String[]{"Tr\u1ea3 L\u1eddi", "Tr\u00f2 Chuy\u1ec7n"};
                                } else {
                                    itemList2 = new String[]{"Tin Ri\u00eang", "Tr\u00f2 Chuy\u1ec7n", "Ki\u1ec3m Tra",
                                            "Th\u00eam B\u1ea1n", "M\u1eddi V\u00e0o \u0110\u1ed9i",
                                            "G\u1eedi Th\u01b0", "Th\u00eam V\u00e0o S\u1ed5 \u0110en",
                                            "Th\u00eam V\u00e0o Danh S\u00e1ch K\u1ebb Th\u00f9",
                                            "D\u1ecdn Tin Nh\u1eafn"};
                                    if (PlayerUnit.active.guildRole >= 2) {
                                        String[] base = itemList2;
                                        itemList2 = new String[10];
                                        System.arraycopy(base, 0, itemList2, 0, 9);
                                        itemList2[9] = "Th\u00eam Th\u00e0nh Vi\u00ean";
                                    }
                                }
                            } else {
                                itemList2 = new String[]{"Tr\u00f2 Chuy\u1ec7n", "D\u1ecdn Tin Nh\u1eafn"};
                            }
                            if (GameState.getInstance().worldLog != null && ((TextSegment) ((Vector) GameState.getInstance().worldLog.elementAt(getCursorIndex())).elementAt(0)).label != null) {
                                String[] base = itemList2;
                                itemList2 = new String[itemList2.length + 1];
                                System.arraycopy(base, 0, itemList2, 0, base.length);
                                itemList2[base.length] = "Xem H\u00e0ng H\u00f3a";
                            }
                        } else if (GameState.getInstance().chatTab != 3) {
                            if (GameState.getInstance().chatTab == 8) {
                                itemList2 = new String[]{"D\u1ecdn Tin Nh\u1eafn"};
                            } else if (GameState.getInstance().chatTab == 7) {
                                itemList2 = new String[]{"D\u1ecdn Tin Nh\u1eafn"};
                            }
                        } else {
                            if (GameState.getInstance().areaLog != null && (GameState.getInstance().areaLog == null
                                    || !((TextSegment) ((Vector) GameState.getInstance().areaLog.elementAt(getCursorIndex())).elementAt(0)).sender.equals(PlayerUnit.active.name))) {
                                if (((TextSegment) ((Vector) GameState.getInstance().areaLog.elementAt(getCursorIndex())).elementAt(0)).level == 11) {
                                    itemList2 = new String[]{"Tr\u1ea3 L\u1eddi", "Tr\u00f2 Chuy\u1ec7n"};
                                } else {
                                    itemList2 = new String[]{"Tin Ri\u00eang", "Tr\u00f2 Chuy\u1ec7n", "Ki\u1ec3m Tra",
                                            "Th\u00eam B\u1ea1n", "M\u1eddi V\u00e0o \u0110\u1ed9i",
                                            "G\u1eedi Th\u01b0", "Th\u00eam V\u00e0o S\u1ed5 \u0110en",
                                            "Th\u00eam V\u00e0o Danh S\u00e1ch K\u1ebb Th\u00f9",
                                            "D\u1ecdn Tin Nh\u1eafn"};
                                    if (PlayerUnit.active.guildRole >= 2) {
                                        String[] base = itemList2;
                                        itemList2 = new String[10];
                                        System.arraycopy(base, 0, itemList2, 0, 9);
                                        itemList2[9] = "Th\u00eam Th\u00e0nh Vi\u00ean";
                                    }
                                }
                            } else {
                                itemList2 = new String[]{"Tr\u00f2 Chuy\u1ec7n", "D\u1ecdn Tin Nh\u1eafn"};
                            }
                            if (GameState.getInstance().areaLog != null && ((TextSegment) ((Vector) GameState.getInstance().areaLog.elementAt(getCursorIndex())).elementAt(0)).label != null) {
                                String[] base = itemList2;
                                itemList2 = new String[itemList2.length + 1];
                                System.arraycopy(base, 0, itemList2, 0, base.length);
                                itemList2[base.length] = "Xem H\u00e0ng H\u00f3a";
                            }
                        }
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, itemList2, (byte) 5);
                        return;
                    }
                // A hint-table item with choice 1 gets the set that uses or discards it. A
                // label-table item with choice 0 gets the set that removes or compares it.
                // Both tables are keyed by getItemY().
                case 58:
                    {
                        if ((RecordData) GameState.getInstance().hintTable.get(new Integer(getItemY())) != null && choice == 1) {
                            itemList2 = new String[]{"S\u1eed D\u1ee5ng", "V\u1ee9t B\u1ecf Trang B\u1ecb",
                                    "Tr\u1edf L\u1ea1i"};
                        } else if ((RecordData) GameState.getInstance().labelTable.get(new Integer(getItemY())) != null && choice == 0) {
                            itemList2 = new String[]{"Th\u00e1o Ra", "So S\u00e1nh Trang B\u1ecb", "Tr\u1edf L\u1ea1i"};
                        }
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, itemList2, (byte) 5);
                        return;
                    }
                // Each of the eight options (byteBuffer3) is decreased by one and saved through
                // Settings. The eighth is also sent to the server. After that, the menu closes and the shortcut
                // and map caches are set to null, so they are rebuilt with the new keys.
                case 60:
                    {
                        byte cursor1 = (byte) (byteBuffer3[0] - 1);
                        byte cursor2 = (byte) (byteBuffer3[1] - 1);
                        byte cursor3 = (byte) (byteBuffer3[2] - 1);
                        byte cursor4 = (byte) (byteBuffer3[3] - 1);
                        byte cursor5 = (byte) (byteBuffer3[4] - 1);
                        byte cursor6 = (byte) (byteBuffer3[5] - 1);
                        byte cursor7 = (byte) (byteBuffer3[6] - 1);
                        byte cursor8 = (byte) (byteBuffer3[7] - 1);
                        Settings.saveHotkeys(cursor1, cursor2, cursor3, cursor4, cursor5, cursor6, cursor7, cursor8);
                        ChatManager.getInstance().setBusy(true);
                        PacketSender.sendKeySetting(cursor8);
                        updateMenu();
                        GameState.getInstance().shortcutTable = null;
                        GameState.getInstance().mapCache = null;
                        return;
                    }
                // Groups other than 0 and 1 only handle group 2 when not finished. They open a
                // menu for the skill book at the cursor, with a second entry unless its kind is 0.
                case 61:
                    {
                        if (boxState != 0 && boxState != 1) {
                            RecordData item2;
                            if (boxState == 2 && !finished && GameState.getInstance().skillTab2Rows != null && !GameState.getInstance().skillTab2Rows.isEmpty()
                                    && (item2 = (RecordData) GameState.getInstance().skillTab2Rows.elementAt(getCursorIndex())) != null) {
                                if (item2.iconId == 0) {
                                    GameController.getInstance();
                                    GameController.applyMessage(this.screenId, new String[]{"Kh\u1ea3m Thi\u00ean Th\u01b0"}, (byte) 5);
                                    return;
                                }
                                GameController.getInstance();
                                GameController.applyMessage(this.screenId, new String[]{"Kh\u1ea3m Thi\u00ean Th\u01b0", "Ki\u1ec3m Tra"}, (byte) 5);
                                return;
                            }
                            return;
                        }
                        Vector itemList = GameState.getInstance().typeOneSkills;
                        if (boxState == 1) {
                            itemList = GameState.getInstance().typeTwoSkills;
                        }
                        // When finished is set, the skill's required points and gold are checked
                        // in that order. If both are enough, screen 7 opens with a confirmation
                        // message that shows both costs.
                        if (finished) {
                            if (PlayerUnit.active.skillPoints < ((Skill) itemList.elementAt(getInstance().getCursorIndex())).requiredLevel) {
                                ChatManager.getInstance().showMessage("\u0110i\u1ec3m K\u1ef9 N\u0103ng c\u00f2n l\u1ea1i kh\u00f4ng \u0111\u1ee7!");
                                return;
                            }
                            if (PlayerUnit.gold < ((Skill) itemList.elementAt(getInstance().getCursorIndex())).requiredGold) {
                                ChatManager.getInstance().showMessage("S\u1ed1 d\u01b0 V\u00e0ng kh\u00f4ng \u0111\u1ee7!");
                                return;
                            }
                            ScreenManager.getInstance().setScreen((byte) 7);
                            DialogManager.getInstance().showMessage((byte) 19,
                                    new StringBuilder("N\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng c\u1ea7n ")
                                    .append(((Skill) itemList.elementAt(getInstance().getCursorIndex())).requiredLevel)
                                    .append(" \u0110i\u1ec3m K\u1ef9 N\u0103ng v\u00e0 t\u1ed1n ")
                                    .append(((Skill) itemList.elementAt(getInstance().getCursorIndex())).requiredGold)
                                    .append(" V\u00e0ng. B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n n\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng n\u00e0y kh\u00f4ng?")
                                    .toString(), (byte) 2);
                            return;
                        }
                        // Skill lists that are not maxed but already have points spent get the
                        // shortcut entry. When visible is false, every list starts with one extra
                        // entry.
                        if (this.visible) {
                            if (itemList != null && !itemList.isEmpty()) {
                                if (!((Skill) itemList.elementAt(getCursorIndex())).passive && ((Skill) itemList.elementAt(getCursorIndex())).level > 0) {
                                    GameController.getInstance();
                                    GameController.applyMessage(this.screenId,
                                            new String[]{"N\u00e2ng C\u1ea5p K\u1ef9 N\u0103ng",
                                            "\u0110\u1eb7t Ph\u00edm T\u1eaft", "T\u1ea3y \u0110i\u1ec3m"}, (byte) 5);
                                    return;
                                }
                                GameController.getInstance();
                                GameController.applyMessage(this.screenId,
                                        new String[]{"N\u00e2ng C\u1ea5p K\u1ef9 N\u0103ng", "T\u1ea3y \u0110i\u1ec3m"},
                                        (byte) 5);
                                return;
                            }
                            return;
                        }
                        if (itemList != null && !itemList.isEmpty()) {
                            if (!((Skill) itemList.elementAt(getCursorIndex())).passive && ((Skill) itemList.elementAt(getCursorIndex())).level > 0) {
                                GameController.getInstance();
                                GameController.applyMessage(this.screenId,
                                        new String[]{"Ki\u1ec3m Tra", "N\u00e2ng C\u1ea5p K\u1ef9 N\u0103ng",
                                        "\u0110\u1eb7t Ph\u00edm T\u1eaft", "T\u1ea3y \u0110i\u1ec3m"}, (byte) 5);
                                return;
                            }
                            GameController.getInstance();
                            GameController.applyMessage(this.screenId,
                                    new String[]{"Ki\u1ec3m Tra", "N\u00e2ng C\u1ea5p K\u1ef9 N\u0103ng",
                                    "T\u1ea3y \u0110i\u1ec3m"}, (byte) 5);
                            return;
                        }
                        return;
                    }
                // Command 23 sends a close request. Command 20 is refused during combat and
                // otherwise travels with sub-code 3 to the quest at the cursor in questList. Any
                // other command opens the quest menu from activeQuests.
                case 63:
                    {
                        if (selection[1] == 23) {
                            ChatManager.getInstance().setBusy(true);
                            PacketSender.sendCloseRequest();
                            return;
                        }
                        if (selection[1] == 20) {
                            if (GameController.getInstance().pkMode) {
                                ChatManager.getInstance().showMessage("Kh\u00f4ng th\u1ec3 truy\u1ec1n t\u1ed1ng trong tr\u1ea1ng th\u00e1i chi\u1ebfn \u0111\u1ea5u!");
                                return;
                            }
                            int questId = ((QuestInfo) questList.elementAt(getCursorIndex())).id;
                            ChatManager.getInstance().setBusy(true);
                            PacketDispatcher.getInstance();
                            PacketDispatcher.showLoading();
                            PacketSender.sendTravel((byte) 3, questId);
                            PacketDispatcher.getInstance();
                            PacketDispatcher.updateLoadingState();
                            return;
                        }
                        // The element read here is not used. The next line reads the same row
                        // again to test canTeleport, which adds a third entry.
                        GameState.getInstance().activeQuests.elementAt(getCursorIndex());
                        String[] options = {"Ki\u1ec3m Tra", "T\u1eeb B\u1ecf"};
                        if (((QuestInfo) GameState.getInstance().activeQuests.elementAt(getCursorIndex())).canTeleport) {
                            String[] base = options;
                            options = new String[3];
                            System.arraycopy(base, 0, options, 0, 2);
                            options[2] = "Truy\u1ec1n T\u1ed1ng";
                        }
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, options, (byte) 5);
                        return;
                    }
                // The two counter checks are independent ifs, so exactly one of them applies, for
                // the values 0 and 1.
                case 64:
                    if (counter == 0) {
                        ChatManager.getInstance().setBusy(true);
                        PacketSender.sendCloseRequest();
                    }
                    if (counter == 1) {
                        byte pageState = computeLayoutMode();
                        Vector items = new Vector<>();
                        items.addElement("S\u1eed D\u1ee5ng");
                        items.addElement("Xem Thu\u1ed9c T\u00ednh");
                        items.addElement("Tr\u1edf L\u1ea1i");
                        if (pageState == 2) {
                            items.addElement("Trang K\u1ebf");
                        } else if (pageState == 3) {
                            items.addElement("Trang Cu\u1ed1i");
                        } else if (pageState == 4) {
                            items.addElement("Trang Cu\u1ed1i");
                            items.addElement("Trang K\u1ebf");
                        }
                        String[] options = new String[items.size()];
                        for (short idx = 0; idx < items.size(); idx++) {
                            options[idx] = (String) items.elementAt(idx);
                        }
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, options, (byte) 5);
                        return;
                    }
                    return;
                // Screen 65 hands off straight to screen 64 with a fixed title.
                case 65:
                    handleCommand((byte) 64, "K\u1ef9 N\u0103ng S\u1ed1ng");
                    return;
                default:
                    break;
            }
            return;
        }
    }

    /*
     * Responds to two kinds of input, both chosen by screenId: handleCommand2 leaves or resets the
     * current screen, and updateCommand takes one upward or backward step inside it. handleCommand2
     * clears data held in the shared GameState and GameData singletons. It then either calls
     * returnToPrevious, refreshes through updateMenu, or opens another view through handleCommand.
     * updateCommand moves a cursor, page or catalog position, or passes focus along a chain of the
     * layout, dialogA, dialogD, closeButton and listPanel. Many branches depend on actionState,
     * layout.focused, choice and the saved cursor pair savedRow/alignment, so other handlers
     * must leave these consistent before either method runs.
     */
    private Hashtable cache;
    private int totalItems;
    private int timespan;
    private int lastFrameTime;
    private byte activeFlag;
    private byte scrollMode;
    /**
     * Row of catalogIndex inside the visible catalog window. While it is above 0, the 60 branch of
     * updateCommand lowers it instead of scrolling catalogTop.
     */
    private byte rowOffset;
    private byte bonusCount2;
    /**
     * Selected catalog entry, kept within 0..Catalog.items.length-1 by the 60 branch of
     * updateCommand.
     */
    private byte catalogIndex;
    private byte catalogTop;
    private byte labelIndex;
    private byte[] byteBuffer2;
    /**
     * Holds one-based copies of the eight option cursors, written by syncCursorPositions, so it
     * needs at least eight entries before any cursor move.
     */
    /**
     * Eight option values copied from Settings, each stored one-based; the matching cursor fields
     * hold the same value minus one.
     */
    private byte[] byteBuffer3;
    private byte[] stateBytes;
    private int currentIndex2;
    private int pageLimit;
    private int filteredCount;
    private int descriptionRow;
    private int firstVisible;
    private int lastVisible;
    private short pageSize;
    private short listScroll;
    public String[] entryPairs;
    public byte sizeY;
    private int dialogWidth;
    private int cardType;

    // Picks the entry of names addressed by each digit of digits, in order.
    public static String[] pickByDigits(String[] names, String digits) {
        // Each character must be one decimal digit, or parseInt throws NumberFormatException. Each
        // digit must also be below names.length. For example, names {"a","b","c"} with digits "20"
        // gives {"c","a"}, and an empty digits string gives an empty array.
        String[] result = new String[digits.length()];
        int[] indices = new int[digits.length()];
        for (int i = 0; i < digits.length(); i++) {
            indices[i] = Integer.parseInt(digits.substring(i, i + 1));
            result[i] = names[indices[i]];
        }
        return result;
    }

    /**
     * Dispatches on screenId. Almost every case returns after its own cleanup. Only -36, 35 and 42
     * break out to the shared tail after the switch, which handles a nonzero actionState, the
     * stackable scan over displayMode, and a final updateMenu.
     */
    public final void handleCommand2() {
        // Loop counter for the stackable scan in the shared tail. It is declared here because the
        // switch cases come first.
        byte index = 0;
        switch (this.screenId) {
            case -127:
                // Opened from the quest log (questDetailFlag), leaving reopens view 63 with the
                // saved cursor restored, and drops displayMode and the flag. An actionState of 3
                // instead calls open2 and stays.
                // Otherwise the screen is cleared and the previous one returns with
                // TextUtil.selected at 0 and input turned off.
                if (GameState.getInstance().questDetailFlag) {
                    handleCommand((byte) 63, "Nhi\u1ec7m V\u1ee5");
                    // Restores the saved cursor pair so the reopened view starts where the earlier
                    // one was left.
                    this.selectedRow = this.savedRow;
                    this.cursorY = this.alignment;
                    GameState.getInstance().displayMode = null;
                    GameState.getInstance().questDetailFlag = false;
                    clearData();
                    return;
                }
                if (this.actionState == 3) {
                    openQuestDetail();
                    this.actionState = 0;
                    return;
                }
                clearData();
                returnToPrevious();
                TextUtil.scrollTick = 0;
                GameState.inputHandler.setVisible(false);
                return;
            case -113:
            case -47:
            case -46:
                returnToPrevious();
                return;
            case -91:
                // removeAllElements empties the existing member and applicant Vectors in place, so
                // any code still holding them sees them empty rather than null.
                if (GameState.getInstance().itemList != null) {
                    GameState.getInstance().itemList.removeAllElements();
                }
                if (GameState.getInstance().skillList != null) {
                    GameState.getInstance().skillList.removeAllElements();
                }
                clearItems();
                updateMenu();
                return;
            case -84:
                updateMenu();
                return;
            case -83:
            case -80:
                updateMenu();
                return;
            case -82:
                clearItems();
                updateMenu();
                return;
            case -81:
                updateMenu();
                applyAction();
                return;
            case -72:
            case -35:
                handleKeyAction((byte) 6);
                return;
            case -51:
            case -50:
            case -48:
            case -40:
            case -38:
            case -33:
            case -32:
            case -31:
            case -7:
            case 34:
            case 61:
            case 64:
                // The first block runs only while finished is false. It drops entityLists, clears
                // isDead, and resets lockMode to -1 before either resetting a nonzero actionState
                // or refreshing. When finished is already true, only the second block runs.
                if (!this.finished) {
                    if (GameController.getInstance().pages != null) {
                        GameController.getInstance().pages = null;
                        GameState.getInstance().isDead = false;
                    }
                    GameState.getInstance().lockMode = -1;
                    if (this.actionState != 0) {
                        this.actionState = 0;
                        setSelection(4, 2);
                    } else {
                        updateMenu();
                    }
                }
                if (this.finished) {
                    this.finished = false;
                    setSelection(4, 2);
                    return;
                }
                return;
            case -49: {
                // Keeps only the pairs whose first element lacks the marker text, compacting them
                // to the front of filtered. With ten slots, filtered holds at most five kept
                // pairs.
                byte kept = 0;
                String[] filtered = new String[10];
                for (byte j = 0; j < this.entryPairs.length / 2; j++) {
                    // entryPairs is read as (name, value) pairs at indices 2j and 2j+1. An odd
                    // trailing element is never visited.
                    if (this.entryPairs[j << 1].indexOf("Kh\u00f4ng S\u1eed D\u1ee5ng") == -1) {
                        filtered[kept << 1] = this.entryPairs[j << 1];
                        filtered[(kept << 1) + 1] = this.entryPairs[(j << 1) + 1];
                        kept++;
                    }
                }
                if (kept != 0) {
                    // For example, with three pairs where only the middle one holds the marker,
                    // kept is 2 and Settings.quickTags gets four slots. Each kept name loses its
                    // first two characters through substring(2), so every kept name needs at least
                    // two characters.
                    Settings.quickTags = new String[kept << 1];
                    for (byte j = 0; j < kept; j++) {
                        Settings.quickTags[j << 1] = filtered[j << 1].substring(2);
                        Settings.quickTags[(j << 1) + 1] = filtered[(j << 1) + 1];
                    }
                } else {
                    // A null Settings.quickTags records that nothing was kept. save runs in either
                    // case, and the local pairs and autoOpen are dropped afterwards.
                    Settings.quickTags = null;
                }
                Settings.save();
                this.entryPairs = null;
                GameState.getInstance().autoOpen = null;
                updateMenu();
                return;
            }
            case -44:
                // In actionState 3, leaving clears the five cache fields of the ListEntry under
                // the cursor and then calls setSelection(4, 2) instead of leaving. getCursorIndex
                // is called for each field, so it must return the same index each time.
                if (this.actionState == 3) {
                    this.actionState = 0;
                    ((QuestInfo) GameState.getInstance().displayMode.elementAt(getCursorIndex())).cacheFirst = null;
                    ((QuestInfo) GameState.getInstance().displayMode.elementAt(getCursorIndex())).cacheSecond = null;
                    ((QuestInfo) GameState.getInstance().displayMode.elementAt(getCursorIndex())).cacheThird = null;
                    ((QuestInfo) GameState.getInstance().displayMode.elementAt(getCursorIndex())).cacheFourth = null;
                    ((QuestInfo) GameState.getInstance().displayMode.elementAt(getCursorIndex())).cacheFifth = null;
                    setSelection(4, 2);
                    return;
                }
                updateMenu();
                return;
            case -43:
                // Turns off input and chat, resets the move and action states, goes back one
                // screen and drops the lookup tables and dialogs that belong to this view. The
                // same cleanup order is used for -39 below.
                GameState.inputHandler.setVisible(false);
                GameState.getInstance().shopId = 0;
                GameState.getInstance().actionState = 0;
                ChatManager.getInstance().setBusy(false);
                returnToPrevious();
                this.layout.reset();
                GameState.getInstance().shopItems = null;
                GameState.getInstance().sizeTable = null;
                GameState.getInstance().shopNames = null;
                GameState.getInstance().dataBytes = null;
                GameState.getInstance().dialogD = null;
                GameState.getInstance().dialogA = null;
                return;
            case -39:
                GameState.inputHandler.setVisible(false);
                GameState.getInstance().shopId = 0;
                GameState.getInstance().actionState = 0;
                ChatManager.getInstance().setBusy(false);
                this.layout.reset();
                GameState.getInstance().subLayout.reset();
                GameState.getInstance().shopItems = null;
                GameState.getInstance().dialogA = null;
                GameState.getInstance().dialogD = null;
                // Called twice, so this screen and the one below it are both left, going back two
                // steps.
                returnToPrevious();
                returnToPrevious();
                return;
            case -37:
                // Reopens view 33 after dropping the name lists and autoOpen, and restores the
                // saved cursor pair before openDetail runs.
                handleCommand((byte) 33, "Tr\u00e2n Th\u00fa");
                this.itemNames = null;
                this.items2 = null;
                GameState.getInstance().autoOpen = null;
                this.selectedRow = this.savedRow;
                this.cursorY = this.alignment;
                openDetail();
                return;
            case -36:
                break;
            case -34:
                updateMenu();
                GameState.getInstance().skillsVec = null;
                return;
            case -26:
                GameState.getInstance().chatTarget = null;
                clearItems();
                updateMenu();
                return;
            case -25:
                GameData.connected = false;
                GameData.activeHashtable.clear();
                GameData.selectedIndex = -1;
                GameData.startTime = 0L;
                GameData.lastInputTime = 0L;
                GameData.lastFrameTime = 0L;
                GameData.pauseCounter = 0;
                ChatManager.getInstance().setBusy(false);
                clearItems();
                updateMenu();
                return;
            case -24:
            case -22:
            case -20:
            case -19:
            case -18:
            case -16:
            case -15:
            case -11:
                GameState.getInstance().nameTable = null;
                GameState.getInstance().title = null;
                GameState.getInstance().dialogA = null;
                // Shared by eight screens. It clears the name table, title and dialogA, resets
                // cardType and restores the saved cursor. -11 may instead finish a pending trade
                // when the static debugMode is set, and -16 also empties chatBuffer.
                this.cardType = 0;
                this.selectedRow = this.savedRow;
                this.cursorY = this.alignment;
                if (this.screenId == -11) {
                    GameController.getInstance();
                    if (GameController.debugMode) {
                        GameController.getInstance();
                        GameController.finishPendingTrade();
                    } else {
                        updateMenu();
                    }
                } else {
                    updateMenu();
                }
                if (this.screenId == -16) {
                    GameState.getInstance().chatBuffer = "";
                    return;
                }
                return;
            case -10:
                this.byteBuffer3 = null;
                return;
            case -6:
                // Drops entityLists together with isDead, as the other screens that show entity
                // lists do, before refreshing the menu.
                if (GameController.getInstance().pages != null) {
                    GameController.getInstance().pages = null;
                    GameState.getInstance().isDead = false;
                }
                updateMenu();
                return;
            case -5:
                if (GameController.getInstance().pages != null) {
                    GameController.getInstance().pages = null;
                    GameState.getInstance().isDead = false;
                }
                if (this.actionState != 0) {
                    this.actionState = 0;
                    setSelection(4, 2);
                    return;
                }
                // A non-empty npcList reopens the special-items view. It sets requestType 8, shows
                // the chat, sends window action (1, 0, 0), and puts specialRows in rowData before
                // handleCommand with code 10. An empty or null list shows screen 3 instead and
                // drops autoOpen and the title.
                if (GameState.getInstance().npcList != null && !GameState.getInstance().npcList.isEmpty()) {
                    GameData.requestType = 8;
                    ChatManager.getInstance().setBusy(true);
                    PacketSender.sendWindowAction((byte) 1, (byte) 0, 0);
                    prepareSpecialItems();
                    GameState.getInstance().rowData = GameState.getInstance().specialRows;
                    handleCommand((byte) 10, "\u0110\u1ea1o C\u1ee5 \u0110\u1eb7c Bi\u1ec7t");
                    return;
                }
                ScreenManager.getInstance().setScreen(3);
                GameState.getInstance().autoOpen = null;
                GameState.getInstance().title = null;
                return;
            case -1:
                GameData.tabIndex = 0;
                handleCommand((byte) 33, "");
                openDetail();
                return;
            case 1:
                GameState.getInstance().sendPending = true;
                // The condition reduces to listA being non-null with a size other than 1. A null
                // or one-entry list is discarded and screen 3 is shown.
                if (GameState.getInstance().listA != null && (GameState.getInstance().listA == null || GameState.getInstance().listA.size() != 1)) {
                    byte count = (byte) GameState.getInstance().listA.size();
                    LevelData entry;
                    // Only the last LevelData is inspected. If its kind is 14 and
                    // itemMenu.bonusCount is positive, an object action (bonus, 3, entry.count) is
                    // sent and the screen stays. Otherwise it goes back one screen.
                    byte kind = (entry = (LevelData) GameState.getInstance().listA.elementAt(count - 1)).kind;
                    int bonus = GameState.getInstance().itemMenu.roleId;
                    if (kind == 14 && bonus > 0) {
                        int amount = entry.actionId;
                        ChatManager.getInstance().setBusy(true);
                        PacketSender.sendObjectAction(bonus, (byte) 3, amount);
                        return;
                    }
                    returnToPrevious();
                    return;
                }
                GameState.getInstance().listA = null;
                ScreenManager.getInstance().setScreen(3);
                return;
            case 9:
                ScreenManager.getInstance().setScreen(9);
                return;
            case 10:
            case 36:
            case 37:
            case 38:
                // Only screen 10 also resets the chat channel and selection. For all four screens,
                // a guildRankB of 0 means a normal menu refresh. A nonzero value shows the screen
                // numbered by previousScreen, refreshes the InputForm and then clears guildRankB.
                if (this.screenId == 10) {
                    GameState.getInstance().chatChannel = 0;
                    GameState.getInstance().chatSelected = -1;
                }
                if (GameController.getInstance().pages != null) {
                    GameController.getInstance().pages = null;
                    GameState.getInstance().isDead = false;
                }
                if (GameState.getInstance().guildRankB == 0) {
                    GameState.getInstance().title = null;
                    updateMenu();
                } else {
                    ScreenManager.getInstance().setScreen((int) this.previousScreen);
                    InputForm.getInstance().show();
                    GameState.getInstance().guildRankB = 0;
                }
                this.hasMore = false;
                return;
            case 11:
                // Leaving screen 11 clears autoOpen, the chat channel, actionIndex and
                // statusShown. It then requests the window again and reopens view 10 on the first
                // tab title.
                this.autoOpen = false;
                GameState.getInstance().chatChannel = 0;
                this.actionIndex = 0;
                GameState.getInstance().statusShown = false;
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendWindowAction((byte) 1, (byte) 0, 0);
                handleCommand((byte) 10, TAB_NAMES[0]);
                return;
            case 21:
            case 22:
            case 33:
                // These three screens only drop the current overlay and the deferred flag. No menu
                // refresh or screen change happens here.
                if (Overlay.current != null) {
                    Overlay.current = null;
                }
                this.deferredRefresh = false;
                return;
            case 31:
                InputForm.getInstance().buildForm((byte) -42);
                return;
            case 35:
            case 42:
                if (GameController.getInstance().pages != null) {
                    GameController.getInstance().pages = null;
                    GameState.getInstance().isDead = false;
                }
                GameState.getInstance().lockMode = -1;
                if (this.actionState != 0) {
                    this.actionState = 0;
                    setSelection(4, 2);
                    // break rather than return, so the shared tail after the switch also runs for
                    // 35 and 42.
                    break;
                }
                updateMenu();
                break;
            case 39:
                // With guildRankB at 0, autoOpen decides between a plain refresh and reopening
                // view 11 with autoOpen cleared. A nonzero rank shows the previousScreen screen and
                // then clears the rank.
                if (GameState.getInstance().guildRankB == 0) {
                    if (!this.autoOpen) {
                        updateMenu();
                        return;
                    }
                    handleCommand((byte) 11, "Kh\u1ea3m Tinh Th\u1ea1ch");
                    this.autoOpen = false;
                    return;
                }
                ScreenManager.getInstance().setScreen((int) this.previousScreen);
                InputForm.getInstance().show();
                GameState.getInstance().guildRankB = 0;
                return;
            case 43:
                InputForm.getInstance().show();
                ChatManager.getInstance().pendingCount = 0;
                return;
            case 58:
                GameData.tabIndex = 0;
                handleCommand((byte) 33, "");
                openDetail();
                // Same reopening as screen -1, followed by sending selection code 1 for
                // Selection.currentId.
                PacketSender.sendEntityCommand((byte) 1, BaseUnit.activePet);
                return;
            case 60:
                updateMenu();
                this.items = null;
                GameState.getInstance().infoText = null;
                GameState.getInstance().autoOpen = null;
                return;
            case 63:
                updateMenu();
                // Refreshes first, then drops the int buffer, the second label set, labelIndex and
                // any portrait.
                this.intBuffer = null;
                this.labels2 = null;
                this.labelIndex = 0;
                if (GameState.getInstance().portrait != null) {
                    GameState.getInstance().portrait = null;
                    return;
                }
                return;
            case 65:
                handleCommand((byte) 64, "K\u1ef9 N\u0103ng S\u1ed1ng");
                return;
            default:
                return;
        }
        // Reached only through break from -36, 35 and 42. As in the switch, a nonzero actionState
        // is reset and setSelection(4, 2) is called instead of refreshing.
        if (this.actionState != 0) {
            this.actionState = 0;
            setSelection(4, 2);
            return;
        }
        // Removes status 1 once every entry of the list has its stackable flag set.
        if (GameState.getInstance().displayMode != null) {
            // An empty displayMode removes status 1 at once. For example, with three entries where
            // entry 1 is not stackable, the loop stops at index 1 and the status stays. index is a
            // byte, so the count goes no higher than 127.
            while (true) {
                if (index >= GameState.getInstance().displayMode.size()) {
                    GameController.getInstance().removeStatus((short) 1);
                    break;
                }
                if (!((ItemInfo) GameState.getInstance().displayMode.elementAt(index)).read) {
                    break;
                }
                index++;
            }
        }
        updateMenu();
    }

    /**
     * Handles one upward or backward step for the current screen. Branches that cannot move
     * further fall to break, which has no effect.
     */
    private void updateCommand() {
        ChatManager.getInstance();
        switch (this.screenId) {
            case -127:
                // Once lastFrameTime reaches timespan, scrollOffset advances by scrollStep and is
                // clamped to totalItems. For example, with offset 90, step 20 and total 100, the
                // offset becomes 100 and the dialogs are switched. An offset still below the total
                // only scrolls.
                if (this.lastFrameTime >= this.timespan) {
                    this.scrollOffset += this.scrollStep;
                    if (this.scrollOffset >= this.totalItems) {
                        this.scrollOffset = this.totalItems;
                        // At the end of the text, an active dialogC hands over to dialogB if one
                        // exists. Otherwise an active dialogB closes and the arrows are shown
                        // again.
                        if (GameState.getInstance().fixedRewardList != null && GameState.getInstance().fixedRewardList.active) {
                            if (GameState.getInstance().choiceRewardList != null) {
                                GameState.getInstance().fixedRewardList.setActive(false);
                                GameState.getInstance().choiceRewardList.setActive(true);
                                return;
                            }
                            break;
                        }
                        if (GameState.getInstance().choiceRewardList != null && GameState.getInstance().choiceRewardList.active) {
                            GameState.getInstance().choiceRewardList.setActive(false);
                            TextUtil.showArrows = true;
                            return;
                        }
                    }
                    break;
                }
                // Before timespan is reached, the step switches dialogs directly. dialogC gives
                // way to dialogB, or closes along with input when there is no dialogB. A lone
                // dialogB toggles its active flag, and showArrows is set to the opposite value.
                if (GameState.getInstance().fixedRewardList != null && GameState.getInstance().fixedRewardList.active) {
                    if (GameState.getInstance().choiceRewardList != null) {
                        GameState.getInstance().fixedRewardList.setActive(false);
                        GameState.getInstance().choiceRewardList.setActive(true);
                        return;
                    }
                    GameState.getInstance().fixedRewardList.setActive(false);
                    GameState.inputHandler.setVisible(false);
                    TextUtil.showArrows = true;
                    return;
                }
                if (GameState.getInstance().choiceRewardList != null) {
                    if (GameState.getInstance().choiceRewardList.active) {
                        GameState.getInstance().choiceRewardList.setActive(false);
                        TextUtil.showArrows = true;
                        return;
                    }
                    GameState.getInstance().choiceRewardList.setActive(true);
                    TextUtil.showArrows = false;
                    return;
                }
                break;
            case -113:
            case -91:
            case -51:
            case -48:
            case -46:
            case -38:
            case -36:
            case -34:
            case -33:
            case -32:
            case -16:
            case -15:
            case 34:
            case 35:
            case 63:
            case 64:
                // These screens all take a single moveCursor step of 1 and nothing else.
                moveCursor((byte) 1);
                return;
            case -83:
            case -80:
            case -10:
                // selectedRow is lowered first. cursorY only drops once selectedRow is already 0,
                // and with both at 0 the step does nothing.
                if (this.selectedRow > 0) {
                    this.selectedRow--;
                    return;
                }
                if (this.cursorY > 0) {
                    this.cursorY--;
                    return;
                }
                break;
            case -82:
                moveCursor((byte) 1);
                resetScrollState();
                return;
            case -81:
                // At the first row of shortcutList, focus passes back to the layout. Otherwise the
                // panel moves up one row. When the layout already has focus, nothing happens.
                if (!this.layout.focused && this.shortcutList.active) {
                    if (this.shortcutList.absoluteRow() == 0) {
                        this.shortcutList.setActive(false);
                        this.layout.focused = true;
                        return;
                    }
                    this.shortcutList.moveUp();
                    return;
                }
                break;
            case -72:
            case -35:
                handleKeyAction((byte) 1);
                return;
            case -70:
            case 40:
            case 41:
            case 44:
                scrollCursor((byte) 1);
                return;
            case -50:
            case -7:
                if (this.boxState == 3) {
                    moveCursor((byte) 1);
                    return;
                }
                this.cursor.scrollUp();
                return;
            case -49:
            case 42:
                this.listScroll = 0;
                return;
            case -47:
                moveCursor((byte) 1);
                getCursorIndex();
                selectRecord();
                return;
            case -44:
                moveCursor((byte) 1);
                return;
            case -43:
                // Focus is checked in a fixed order: dialogD, then the layout, then dialogA. At
                // dialogD row 0, validateSelection(-1) runs but dialogD keeps focus. From the
                // layout, focus moves to dialogD row 0 (resolveAction then picks the warehouse's
                // popup) and input is turned on. At dialogA row 0, focus returns to the layout,
                // and resolveAction runs before selectByKey(-1).
                if (GameState.getInstance().dialogD.active) {
                    if (GameState.getInstance().dialogD.absoluteRow() == 0) {
                        validateSelection((byte) -1);
                        return;
                    }
                    GameState.getInstance().dialogD.moveUp();
                    selectByKey((byte) 10);
                    return;
                }
                if (this.layout.focused) {
                    this.layout.focused = false;
                    GameState.getInstance().dialogD.setActive(true);
                    GameState.getInstance().dialogD.selectIndex((byte) 0);
                    resolveAction();
                    selectByKey((byte) 10);
                    GameState.inputHandler.setVisible(true);
                    return;
                }
                if (GameState.getInstance().dialogA.active) {
                    if (GameState.getInstance().dialogA.absoluteRow() == 0) {
                        GameState.getInstance().dialogA.setActive(false);
                        this.layout.focused = true;
                        resolveAction();
                        selectByKey((byte) -1);
                        return;
                    }
                    GameState.getInstance().dialogA.moveUp();
                    selectByKey(GameData.sysTextIndex);
                    return;
                }
                break;
            case -39:
                // Same focus chain as -43, but only while subLayout lacks focus. At dialogD row 0,
                // focus goes to subLayout. validateSelection is given -1 on each hand-back, 2
                // inside dialogD and 3 inside dialogA.
                if (!GameState.getInstance().subLayout.focused) {
                    if (GameState.getInstance().dialogD.active) {
                        if (GameState.getInstance().dialogD.absoluteRow() == 0) {
                            GameState.getInstance().dialogD.setActive(false);
                            GameState.getInstance().subLayout.focused = true;
                            validateSelection((byte) -1);
                            return;
                        }
                        GameState.getInstance().dialogD.moveUp();
                        validateSelection((byte) 2);
                        return;
                    }
                    if (this.layout.focused) {
                        this.layout.focused = false;
                        GameState.getInstance().dialogD.setActive(true);
                        GameState.getInstance().dialogD.selectIndex((byte) 0);
                        validateSelection((byte) 2);
                        GameState.inputHandler.setVisible(true);
                        return;
                    }
                    if (GameState.getInstance().dialogA.active) {
                        if (GameState.getInstance().dialogA.absoluteRow() == 0) {
                            GameState.getInstance().dialogA.setActive(false);
                            this.layout.focused = true;
                            validateSelection((byte) -1);
                            return;
                        }
                        GameState.getInstance().dialogA.moveUp();
                        validateSelection((byte) 3);
                        return;
                    }
                }
                break;
            case -37:
                moveCursor((byte) 1);
                loadDescription();
                return;
            case -26:
            case -25:
                this.cursor.scrollUp();
                return;
            case -19:
                // pageIndex is lowered but never below 0.
                if (GameState.getInstance().pageIndex - 1 >= 0) {
                    GameState.getInstance().pageIndex--;
                    return;
                }
                break;
            case -11:
                // At dialogA row 0, focus returns to the layout and onItemUsed gets no table.
                // Otherwise the item table for the layout's current tab is looked up by a boxed
                // Integer key, and both onItemUsed and showItemInfo receive it with the new
                // selection.
                if (!this.layout.focused && GameState.getInstance().dialogA.active) {
                    if (GameState.getInstance().dialogA.absoluteRow() == 0) {
                        GameState.getInstance().dialogA.setActive(false);
                        this.layout.focused = true;
                        onItemUsed(null, 0);
                        return;
                    }
                    GameState.getInstance().dialogA.moveUp();
                    onItemUsed((Hashtable) GameState.getInstance().mallTable.get(new Integer(this.layout.selected)), GameState.getInstance().dialogA.selectedIndex());
                    getInstance().selectItem((Hashtable) GameState.getInstance().mallTable.get(new Integer(this.layout.selected)), GameState.getInstance().dialogA.selectedIndex());
                    return;
                }
                break;
            case -6:
                this.closeButton.moveLeft();
                return;
            case -5:
                moveSelection(1);
                return;
            case 1:
                // Works only while a send is pending and item names exist. It takes the same
                // row-then-cursorY step as above and re-measures the name at the new cursor index
                // against the screen width less 38.
                if (GameState.getInstance().sendPending && this.itemNames != null) {
                    if (this.selectedRow > 0) {
                        this.selectedRow--;
                    } else if (this.cursorY > 0) {
                        this.cursorY--;
                    }
                    measureText(this.itemNames[getCursorIndex()], (short) (GameData.screenWidth - 38));
                    return;
                }
                return;
            case 9:
                // At the top row, choice steps down toward 0 and selectedRow is clamped
                // to 0. For example, with mode 2 and row 0, the mode becomes 1, so moveDelta is
                // set to -1 and applyModeChange runs.
                if (this.selectedRow <= 0) {
                    if (this.choice > 0) {
                        this.choice--;
                    }
                    this.selectedRow = 0;
                }
                // With both cursor parts at 0, actionIndex is reset and active2 is cleared.
                if (this.cursorY == 0 && this.selectedRow == 0) {
                    this.actionIndex = 0;
                    this.active2 = false;
                    this.selectedRow = 0;
                }
                if (this.choice == 2) {
                    scrollCursor((byte) 1);
                    return;
                }
                if (this.choice == 1) {
                    this.moveDelta = -1;
                    applyModeChange();
                    return;
                }
                this.moveDelta = 0;
                return;
            case 10:
                // Only actionState 0 or 1 has an effect. In state 1, the cursor moves by one step.
                if (this.actionState == 0) {
                    // The focus moves from the layout to the closeButton, with choice set
                    // to 0. From dialogA row 0 it moves back to the layout, with choice
                    // set to 2. Here screenId is 10, so the ternary below always picks nameTable.
                    if (this.layout.focused) {
                        this.layout.focused = false;
                        this.choice = 0;
                        this.closeButton.setActive(true);
                        onItemUsed(GameState.getInstance().mapTable, this.closeButton.selected);
                        return;
                    }
                    if (GameState.getInstance().dialogA.active) {
                        if (GameState.getInstance().dialogA.absoluteRow() == 0) {
                            GameState.getInstance().dialogA.setActive(false);
                            this.layout.focused = true;
                            this.choice = 2;
                            onItemUsed(null, 0);
                            return;
                        }
                        GameState.getInstance().dialogA.moveUp();
                        onItemUsed(this.screenId != -35 && this.screenId != -72 ? GameState.getInstance().nameTable : GameState.getInstance().stallTable, GameState.getInstance().dialogA.selectedIndex());
                        return;
                    }
                    if (this.closeButton.active) {
                        this.closeButton.moveLeft();
                        onItemUsed(GameState.getInstance().mapTable, this.closeButton.selected);
                        return;
                    }
                    break;
                }
                if (this.actionState == 1) {
                    moveCursor((byte) 1);
                    return;
                }
                break;
            case 11:
                if (this.listPanel.absoluteRow() > 0) {
                    this.listPanel.moveUp();
                    this.listPanel.refreshTooltip();
                    return;
                }
                break;
            case 21:
            case 22:
            case 33:
            case 36:
            case 37:
            case 38:
            case 39:
                // Same focus cycle as screen 10, but it is skipped while autoOpen is set. When
                // deferredRefresh is set, the closeButton receives nameTable directly; otherwise
                // view 10 is reopened on the first tab before mapTable is used. screenId here is
                // never -35 or -72, so nameTable is always chosen.
                if (this.layout.focused && !this.autoOpen) {
                    this.layout.focused = false;
                    this.choice = 0;
                    this.closeButton.setActive(true);
                    if (this.deferredRefresh) {
                        onItemUsed(GameState.getInstance().nameTable, this.closeButton.selected);
                        return;
                    }
                    handleCommand((byte) 10, TAB_NAMES[0]);
                    onItemUsed(GameState.getInstance().mapTable, this.closeButton.selected);
                    return;
                }
                if (GameState.getInstance().dialogA.active) {
                    if (GameState.getInstance().dialogA.absoluteRow() == 0 && !this.autoOpen) {
                        GameState.getInstance().dialogA.setActive(false);
                        this.layout.focused = true;
                        this.choice = 2;
                        onItemUsed(null, 0);
                        return;
                    }
                    GameState.getInstance().dialogA.moveUp();
                    onItemUsed(this.screenId != -35 && this.screenId != -72 ? GameState.getInstance().nameTable : GameState.getInstance().stallTable, GameState.getInstance().dialogA.selectedIndex());
                    return;
                }
                if (this.closeButton.active) {
                    this.closeButton.moveLeft();
                    onItemUsed(GameState.getInstance().mapTable, this.closeButton.selected);
                    return;
                }
                break;
            case 31:
                // Ignored in viewMode 3. With scrollMode 1, dialogA moves up, and at row 0 focus
                // returns to the layout with scrollMode reset to 0. RecordData info is redrawn each
                // time, and a focused layout also gets setSelection(100, 2).
                if (this.viewMode != 3) {
                    if (this.scrollMode == 1) {
                        if (GameState.getInstance().dialogA.absoluteRow() > 0) {
                            GameState.getInstance().dialogA.moveUp();
                        } else {
                            GameState.getInstance().dialogA.setActive(false);
                            this.layout.focused = true;
                            this.scrollMode = 0;
                        }
                    }
                    onItemUsed(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
                    if (this.layout.focused) {
                        setSelection(100, 2);
                        return;
                    }
                }
                break;
            case 58:
                // In mode 1, reaching the top row switches to mode 2 and shows detail page 0.
                // Otherwise the cursor scrolls.
                if (this.choice == 1) {
                    if (this.cursorY == 0 && this.selectedRow == 0) {
                        this.detailPage = 0;
                        this.choice = 2;
                        onItemUsed(GameState.getInstance().labelTable, this.detailPage);
                        return;
                    }
                    scrollCursor((byte) 1);
                    return;
                }
                // Only pages 1–3 step down. For example, page 3 becomes 2 and is redrawn, page 0
                // is redrawn unchanged, and page 4 returns without drawing.
                if (this.detailPage > 0 && this.detailPage < 4) {
                    this.detailPage--;
                }
                if (this.detailPage == 4) {
                    return;
                }
                onItemUsed(GameState.getInstance().labelTable, this.detailPage);
                return;
            case 60:
                // For example, with armorLevel 5, lastKeyB 0 and columnOffset 3, the step gives
                // index 4 and top 2 with lastKeyB unchanged. With lastKeyB 2, it gives index 4
                // and lastKeyB 1 with the top unchanged. Index 0 does not move.
                if (this.armorLevel <= MenuLabels.optionItems.length - 1 && this.armorLevel > 0) {
                    this.armorLevel--;
                    if (this.lastKeyB <= 0) {
                        this.columnOffset--;
                        if (this.columnOffset <= 0) {
                            this.columnOffset = 0;
                        }
                    }
                    if (this.armorLevel < MenuLabels.optionItems.length - 1 && this.lastKeyB > 0) {
                        this.lastKeyB--;
                        return;
                    }
                }
                break;
            case 61:
                // The cursor moves only while finished is false.
                if (!this.finished) {
                    moveCursor((byte) 1);
                    return;
                }
                break;
            case 65:
                // Scrolls first, then shows the name-table entry at the new getDetailIndex.
                scrollCursor((byte) 1);
                onItemUsed(GameState.getInstance().nameTable, getItemY());
                break;
            default:
                break;
        }
    }

    /*
     * Routes the confirm, up and down keys to per-screen behaviour. Each handler switches on screenId
     * and, for the current screen, moves focus and selection among the tab strip (layout), the dialogs
     * held by the GameState singleton, the closeButton bar and the local row and scroll counters, then
     * calls the matching refresh, select or send method. Focus usually passes along a chain: the tab
     * strip while layout.focused is true, otherwise whichever dialog or panel has its active flag set,
     * and reaching the end of one list hands focus back or on. Results go out through onItemUsed and
     * selectItem with one of GameState's tables, and some moves send packets through PacketSender.
     */

    /**
     * 游戏屏幕
     */
    private boolean dirty2;
    /**
     * Row on screen 58 while choice is not 1, kept between 0 and 3 by up and down.
     */
    public byte armorCursor;
    /**
     * Confirm on screen -48 moves the cursor only while this is 0.
     */
    private int lockCount;

    /**
     * 处理确认键
     */
    private void handleSelectAction() {
        // Runs before every branch, so each screen case below sees whatever ChatManager.refresh has
        // brought up to date.
        ChatManager.clearScreen();
        // Confirm passes code 2 to the shared helpers (moveCursor, scrollCursor, handleKeyAction);
        // up passes 3 and down passes 4. A screenId without a case is ignored.
        switch (screenId) {
            // The first confirm while TextUtil.showArrows is set hides the arrows and hands focus
            // to dialogB, or to dialogC if dialogB is null. flag records that the press was spent
            // on this handover, so the text below does not also scroll.
            case -127:
                boolean flag = true;
                
                // 滚动消息栏程序
                if (TextUtil.showArrows) {
                    flag = false;
                    TextUtil.showArrows = false;
                    if (GameState.getInstance().choiceRewardList != null) {
                        GameState.getInstance().choiceRewardList.setActive(true);
                    } else if (GameState.getInstance().fixedRewardList != null) {
                        GameState.getInstance().fixedRewardList.setActive(true);
                    } else {
                        // With neither dialog present there is nothing to focus, so the arrows
                        // come back and the press changes nothing visible.
                        TextUtil.showArrows = true;
                    }
                } else if (GameState.getInstance().choiceRewardList != null) {
                    if (GameState.getInstance().choiceRewardList.active) {
                        GameState.getInstance().choiceRewardList.setActive(false);
                        if (GameState.getInstance().fixedRewardList != null) {
                            GameState.getInstance().fixedRewardList.setActive(true);
                        }
                    }
                } else if (GameState.getInstance().fixedRewardList != null) {
                    GameState.getInstance().fixedRewardList.setActive(true);
                }
                // The rowHeight terms cancel, so this scrolls while scrollOffset + contentHeight >
                // panelY + panelWidth. Example: panelY 10, panelWidth 100, rowHeight 12,
                // contentHeight 150 and scrollOffset 10 give 148 > 98, so scrollOffset becomes -2,
                // then -14, -26 and -38, and stops at -50 because 88 > 98 is false.
                if (this.contentHeight >= this.panelWidth && this.scrollOffset - this.rowHeight + this.contentHeight > (this.panelY + this.panelWidth) - this.rowHeight) {
                    if (flag) {
                        this.scrollOffset -= this.rowHeight;
                    }
                }
                break;

            // These screens only move the cursor with the confirm code.
            case -113:
            case -91:
            case -51:
            case -49:
            case -46:
            case -38:
            case -36:
            case -34:
            case -33:
            case -32:
            case -31:
            case -16:
            case -15:
            case 34:
            case 35:
            case 63:
            case 64:
                moveCursor((byte) 2);
                break;

            // Confirm steps one row down through itemNames. Example with 8 names and visibleRows2
            // 5: selectedRow goes 0 to 4, then cursorY goes 0 to 3, and it stops when 4 + 3
            // reaches index 7. A list that fits the window only moves selectedRow, up to length -
            // 1.
            case -83:
            case -80:
            case -10:
                if (this.visibleRows2 < this.itemNames.length) {
                    if (this.selectedRow < this.visibleRows2 - 1) {
                        this.selectedRow = (short) (this.selectedRow + 1);
                        break;
                    } else if (this.selectedRow + this.cursorY >= this.itemNames.length - 1) {
                        break;
                    } else {
                        this.cursorY = (short) (this.cursorY + 1);
                        break;
                    }
                } else if (this.selectedRow >= this.itemNames.length - 1) {
                    break;
                } else {
                    this.selectedRow = (short) (this.selectedRow + 1);
                    break;
                }

            // The scroll state is reset after the cursor moves, so the move is not undone by the
            // reset.
            case -82:
                moveCursor((byte) 2);
                resetScrollState();
                break;

            // From the tab strip, confirm hands focus to infoPanel2. Inside the panel it moves
            // down one row unless absoluteRow is already the last row, pageCount - 1.
            case -81:
                if (this.layout.focused) {
                    this.shortcutList.setActive(true);
                    this.layout.focused = false;
                    break;
                } else if (this.shortcutList.active) {
                    if (this.shortcutList.absoluteRow() == (byte) this.shortcutList.pageCount - 1) {
                        break;
                    } else {
                        this.shortcutList.moveDown();
                        break;
                    }
                } else {
                    break;
                }

            // These two screens delegate all three keys to handleKeyAction. Elsewhere they are the
            // ones that pass stallTable instead of nameTable to onItemUsed.
            case -72:
            case -35:
                handleKeyAction((byte) 2);
                break;

            case -70:
                scrollCursor((byte) 2);
                break;

            // When boxState is 3, confirm moves the cursor instead of scrolling the cursor list.
            case -50:
            case -7:
                if (this.boxState != (byte) 3) {
                    this.cursor.scrollDown();
                    break;
                } else {
                    moveCursor((byte) 2);
                    break;
                }

            case -48:
                if (this.lockCount == 0) {
                    moveCursor((byte) 2);
                }
                break;

            // Moves the cursor, calls getCursorIndex, then rebuilds the list.
            case -47:
                moveCursor((byte) 2);
                getCursorIndex();
                selectRecord();
                break;

            case -44:
                moveCursor((byte) 2);
                break;

            // At dialogD's last row, confirm closes it and returns focus to the tab strip with
            // validateSelection(-1); otherwise it moves dialogD down. Without dialogD, focus goes
            // from the tabs to dialogA at row 0, or dialogA moves down.
            case -43:
                if (GameState.getInstance().dialogD.active) {
                    if (GameState.getInstance().dialogD.absoluteRow() == (byte) GameState.getInstance().dialogD.pageCount - 1) {
                        GameState.getInstance().dialogD.setActive(false);
                        this.layout.focused = true;
                        validateSelection((byte) -1);
                    } else {
                        GameState.getInstance().dialogD.moveDown();
                    }
                } else if (this.layout.focused) {
                    this.layout.focused = false;
                    GameState.getInstance().dialogA.setActive(true);
                    GameState.getInstance().dialogA.selectIndex((byte) 0);
                } else {
                    if (GameState.getInstance().dialogA.active) {
                        GameState.getInstance().dialogA.moveDown();
                    }
                }
                // Runs after whichever branch was taken, so the resolved action and the
                // sysTextIndex selection always follow the new focus.
                resolveAction();
                selectByKey(GameData.sysTextIndex);
                break;

            // Focus chain is rng, then dialogD opened at row 0, then the tab strip after dialogD's
            // last row, then dialogA opened at row 0. Each step validates with -1 for the tabs, 2
            // for dialogD and 3 for dialogA.
            case -39:
                if (GameState.getInstance().subLayout.focused) {
                    GameState.getInstance().subLayout.focused = false;
                    GameState.getInstance().dialogD.setActive(true);
                    GameState.getInstance().dialogD.selectIndex((byte) 0);
                    validateSelection((byte) 2);
                } else if (GameState.getInstance().dialogD.active) {
                    if (GameState.getInstance().dialogD.absoluteRow() == (byte) GameState.getInstance().dialogD.pageCount - 1) {
                        GameState.getInstance().dialogD.setActive(false);
                        this.layout.focused = true;
                        validateSelection((byte) -1);
                    } else {
                        GameState.getInstance().dialogD.moveDown();
                        validateSelection((byte) 2);
                    }
                } else if (this.layout.focused) {
                    this.layout.focused = false;
                    GameState.getInstance().dialogA.setActive(true);
                    GameState.getInstance().dialogA.selectIndex((byte) 0);
                    validateSelection((byte) 3);
                } else {
                    if (GameState.getInstance().dialogA.active) {
                        GameState.getInstance().dialogA.moveDown();
                        validateSelection((byte) 3);
                    }
                }
                break;

            // Moves the cursor, then loads the description for the new position.
            case -37:
                moveCursor((byte) 2);
                loadDescription();
                break;

            case -26:
            case -25:
                this.cursor.scrollDown();
                break;

            // chatCount goes up only while chatCount + 1 <= 1. Example: 0 becomes 1, then 1 + 1 =
            // 2 fails the test and it stays 1.
            case -19:
                if (GameState.getInstance().chatCount + 1 <= 1) {
                    GameState.getInstance().chatCount++;
                    break;
                } else {
                    break;
                }

            // Focus moves from the tab strip into dialogA, or dialogA moves down unless it is on
            // its last row. Both calls then get the mallTable entry keyed by the selected tab; a
            // tab with no entry gives null from Hashtable.get.
            case -11:
                if (this.layout.focused) {
                    GameState.getInstance().dialogA.setActive(true);
                    this.layout.focused = false;
                } else if (GameState.getInstance().dialogA.active && GameState.getInstance().dialogA.absoluteRow() != (byte) GameState.getInstance().dialogA.pageCount - 1) {
                    GameState.getInstance().dialogA.moveDown();
                }
                onItemUsed((Hashtable) GameState.getInstance().mallTable.get(new Integer(this.layout.selected)), GameState.getInstance().dialogA.selectedIndex());
                getInstance().selectItem((Hashtable) GameState.getInstance().mallTable.get(new Integer(this.layout.selected)), GameState.getInstance().dialogA.selectedIndex());
                break;

            // On screen -6 confirm moves the closeButton bar right, and up and down move it up and
            // down.
            case -6:
                this.closeButton.moveRight();
                break;

            case -5:
                moveSelection(2);
                break;

            // Only acts while GameState.sendPending is set and itemNames exists. It advances a row
            // with the same window rules as screen -83, then wraps the current entry's text to
            // GameData.viewWidth - 38.
            case 1:
                if (GameState.getInstance().sendPending && this.itemNames != null) {
                    if (this.visibleRows2 < this.itemNames.length) {
                        if (this.selectedRow < this.visibleRows2 - 1) {
                            this.selectedRow = (short) (this.selectedRow + 1);
                        } else if (this.selectedRow + this.cursorY < this.itemNames.length - 1) {
                            this.cursorY = (short) (this.cursorY + 1);
                        }
                    } else if (this.selectedRow < this.itemNames.length - 1) {
                        this.selectedRow = (short) (this.selectedRow + 1);
                    }
                    measureText(this.itemNames[getCursorIndex()], (short) (GameData.viewWidth - 38));
                    break;
                }
                break;

            // Confirm raises choice by one until 2 and puts selectedRow at -1. Example: from 0,
            // choice becomes 1 and moveDelta -1. The next press makes choice 2, sets active2 and
            // scrolls. Later presses keep choice at 2 and only scroll with code 2.
            case 9:
                if (this.choice != (byte) 2) {
                    this.choice = (byte) (this.choice + 1);
                    this.selectedRow = (short) -1;
                }
                if (this.choice == (byte) 2) {
                    this.active2 = true;
                    scrollCursor((byte) 2);
                    break;
                } else if (this.choice != (byte) 1) {
                    this.moveDelta = (byte) 0;
                    this.active2 = false;
                    break;
                } else {
                    this.moveDelta = (byte) -1;
                    break;
                }

            // Focus order is tabs, then dialogA, then closeButton. From the tabs, dialogA opens,
            // choice becomes 1 and the tab's action type is selected. dialogA stops at its last
            // row.
            case 10:
                if (this.layout.focused) {
                    GameState.getInstance().dialogA.setActive(true);
                    this.choice = (byte) 1;
                    this.layout.focused = false;
                    // Within this case screenId is 10, so the condition picks nameTable.
                    onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().stallTable, GameState.getInstance().dialogA.selectedIndex());
                    selectActionByType(this.layout.selected);
                } else if (GameState.getInstance().dialogA.active) {
                    if (GameState.getInstance().dialogA.absoluteRow() == (byte) GameState.getInstance().dialogA.pageCount - 1) {
                        break;
                    } else {
                        GameState.getInstance().dialogA.moveDown();
                        onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().stallTable, GameState.getInstance().dialogA.selectedIndex());
                    }
                } else if (this.closeButton.active) {
                    // If moveRight leaves the selection unchanged, the bar is at its right end.
                    // Focus then returns to the tab strip, choice becomes 2 and onItemUsed is
                    // cleared with null, 0.
                    byte prevSelection = this.closeButton.selected;
                    this.closeButton.moveRight();
                    if (prevSelection == this.closeButton.selected) {
                        this.layout.focused = true;
                        this.closeButton.setActive(false);
                        this.choice = (byte) 2;
                        onItemUsed(null, 0);
                        break;
                    } else {
                        onItemUsed(GameState.getInstance().mapTable, this.closeButton.selected);
                        break;
                    }
                } else {
                    break;
                }
                break;

            // Moves listPanel down and refreshes its status line, but not past the last row.
            case 11:
                if (this.listPanel.absoluteRow() >= (byte) this.listPanel.pageCount - 1) {
                    break;
                } else {
                    this.listPanel.moveDown();
                    this.listPanel.showStatusInfo();
                    break;
                }

            // Same focus chain as screen 10, without calling selectActionByType when leaving the
            // tabs.
            case 21:
            case 22:
            case 33:
            case 36:
            case 37:
            case 38:
            case 39:
                if (this.layout.focused) {
                    GameState.getInstance().dialogA.setActive(true);
                    this.choice = (byte) 1;
                    this.layout.focused = false;
                    onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().stallTable, GameState.getInstance().dialogA.selectedIndex());
                } else if (GameState.getInstance().dialogA.active) {
                    if (GameState.getInstance().dialogA.absoluteRow() == (byte) GameState.getInstance().dialogA.pageCount - 1) {
                        break;
                    } else {
                        GameState.getInstance().dialogA.moveDown();
                        onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().stallTable, GameState.getInstance().dialogA.selectedIndex());
                    }
                } else if (this.closeButton.active) {
                    byte prevSelection = this.closeButton.selected;
                    this.closeButton.moveRight();
                    if (prevSelection == this.closeButton.selected) {
                        this.layout.focused = true;
                        this.closeButton.setActive(false);
                        this.choice = (byte) 2;
                        onItemUsed(null, 0);
                        break;
                    } else {
                        onItemUsed(GameState.getInstance().mapTable, this.closeButton.selected);
                        break;
                    }
                } else {
                    break;
                }
                break;

            // While mode is not 3, the first confirm (lastKeyA 0) unfocuses the tabs, opens
            // dialogA and sets lastKeyA to 1; later confirms move dialogA down. Either way the
            // dialog row is selected from nameTable.
            case 31:
                if (this.mode != (byte) 3) {
                    if (this.lastKeyA == (byte) 0) {
                        this.layout.focused = false;
                        GameState.getInstance().dialogA.setActive(true);
                        this.lastKeyA = (byte) 1;
                    } else {
                        GameState.getInstance().dialogA.moveDown();
                    }
                    selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
                    break;
                }
                break;

            case 42:
                this.scrollOffset2 = (short) 0;
                break;

            // While choice is 1, confirm scrolls. Otherwise it resets baseIndex, selectedRow and
            // cursorY to the top, switches choice to 1 and selects from nameTable at
            // getSelectionIndex.
            case 58:
                if (this.choice == (byte) 1) {
                    scrollCursor((byte) 2);
                    break;
                } else {
                    this.baseIndex = (byte) 0;
                    this.selectedRow = (short) 0;
                    this.cursorY = (short) 0;
                    this.choice = (byte) 1;
                    selectItem(GameState.getInstance().nameTable, getItemY());
                    break;
                }

            // Confirm steps armorLevel forward, and lastKeyB counts its visible row up to 5. Once
            // armorLevel > 5 with lastKeyB at 5, columnOffset = armorLevel - 5. Example:
            // armorLevel 6 gives columnOffset 1, so rows 1 to 6 show and the selection sits on the
            // sixth visible row.
            case 60:
                if (this.armorLevel < MenuLabels.optionItems.length - 1) {
                    this.armorLevel++;
                    this.lastKeyB++;
                    if (this.lastKeyB >= (byte) 5) {
                        this.lastKeyB = (byte) 5;
                    }
                    if (this.armorLevel > 5 && this.lastKeyB == (byte) 5) {
                        this.columnOffset = (byte) ((this.armorLevel - 6) + 1);
                    }
                }
                // Keeps armorLevel at or below the last index; an empty optionItems makes this set
                // armorLevel to -1.
                if (this.armorLevel >= MenuLabels.optionItems.length - 1) {
                    this.armorLevel = (byte) (MenuLabels.optionItems.length - 1);
                    break;
                }
                break;

            // Once finished is set, confirm does nothing on this screen.
            case 61:
                if (!this.finished) {
                    moveCursor((byte) 2);
                    break;
                }
                break;

            // Scrolls first, so the selection index read afterwards reflects the new position.
            case 65:
                scrollCursor((byte) 2);
                selectItem(GameState.getInstance().nameTable, getItemY());
                break;

            default:
                break;
        }
    }

    /**
     * 处理向上移动光标
     */
    private void handleMoveUp() {
        // As in confirm, a screenId without a case is ignored.
        switch (screenId) {
            // While the arrows show, up lowers TextUtil.scrollTick but not below 0. Otherwise it
            // moves whichever of dialogB or dialogC is active left, checking dialogB first.
            case -127:
                if (TextUtil.showArrows) {
                    if (TextUtil.scrollTick - 1 >= 0) {
                        TextUtil.scrollTick--;
                        break;
                    } else {
                        break;
                    }
                } else if (GameState.getInstance().choiceRewardList != null && GameState.getInstance().choiceRewardList.active) {
                    GameState.getInstance().choiceRewardList.moveLeft();
                    break;
                } else if (GameState.getInstance().fixedRewardList != null && GameState.getInstance().fixedRewardList.active) {
                    GameState.getInstance().fixedRewardList.moveLeft();
                    break;
                }
                break;

            // Only when canConfirm allows it: the state is reset before changeState runs.
            case -113:
                if (selectPrevious()) {
                    resetState();
                    filterByKind();
                    break;
                }
                break;

            // In the tab strip, up selects the previous tab and resets the secondary selection;
            // inside infoPanel2 it moves left.
            case -81:
                if (this.layout.focused) {
                    this.layout.selectPrevious();
                    resetSelection2();
                    break;
                } else if (this.shortcutList.active) {
                    this.shortcutList.moveLeft();
                    break;
                } else {
                    break;
                }

            case -72:
            case -35:
                handleKeyAction((byte) 3);
                break;

            // The selection is reset before the tab changes.
            case -48:
                resetSelection();
                this.layout.selectPrevious();
                break;

            // Unlike confirm, up moves every focused or active part in turn rather than one. When
            // the tabs move, resolveAction runs straight away and again after the dialogs.
            case -43:
                if (this.layout.focused) {
                    this.layout.selectPrevious();
                    resolveAction();
                }
                if (GameState.getInstance().dialogD.active) {
                    GameState.getInstance().dialogD.moveLeft();
                }
                if (GameState.getInstance().dialogA.active) {
                    GameState.getInstance().dialogA.moveLeft();
                }
                resolveAction();
                selectByKey(GameData.sysTextIndex);
                break;

            // rng, layout, dialogD and dialogA are each moved if focused or active. Each dialog
            // move is validated with its own code, 2 for dialogD and 3 for dialogA.
            case -39:
                if (GameState.getInstance().subLayout.focused) {
                    GameState.getInstance().subLayout.selectPrevious();
                }
                if (this.layout.focused) {
                    this.layout.selectPrevious();
                }
                if (GameState.getInstance().dialogD.active) {
                    GameState.getInstance().dialogD.moveLeft();
                    validateSelection((byte) 2);
                }
                if (GameState.getInstance().dialogA.active) {
                    GameState.getInstance().dialogA.moveLeft();
                    validateSelection((byte) 3);
                    break;
                }
                break;

            // Every up press changes the tab and then runs handleStateChange.
            case -33:
            case -32:
            case -31:
                this.layout.selectPrevious();
                handleStateChange();
                break;

            // After the tab moves, GameState.dialogBytes at that tab index sets dialogA's item
            // count when positive; zero or less leaves the count alone. The tab index must be
            // within dialogBytes. Property updates are then sent and onItemUsed is cleared.
            case -11:
                if (this.layout.focused) {
                    this.layout.selectPrevious();
                    byte selected = this.layout.selected;
                    if (GameState.dialogBytes[selected] > (byte) 0) {
                        GameState.getInstance().dialogA.setItemCount((int) GameState.dialogBytes[selected]);
                    }
                    preloadHintIcons(selected);
                    onItemUsed(null, 0);
                } else if (GameState.getInstance().dialogA.active) {
                    GameState.getInstance().dialogA.moveLeft();
                    onItemUsed((Hashtable) GameState.getInstance().mallTable.get(new Integer(this.layout.selected)), GameState.getInstance().dialogA.selectedIndex());
                    getInstance().selectItem((Hashtable) GameState.getInstance().mallTable.get(new Integer(this.layout.selected)), GameState.getInstance().dialogA.selectedIndex());
                    break;
                }
                break;

            // boxState mirrors the tab index. The scroll state is reset before the view refreshes
            // so the new box starts at the top.
            case -7:
                this.layout.selectPrevious();
                this.boxState = this.layout.selected;
                resetScrollState();
                getInstance().refreshView();
                break;

            case -6:
                this.closeButton.moveUp();
                break;

            // Up uses code 3 where confirm uses 2 and down uses 4.
            case -5:
                moveSelection(3);
                break;

            // With choice 1, actionIndex steps back with wrap-around, for example 0 to -1 to 4,
            // and applyModeChange sends the mode at once. With choice 0, moveDelta falls to 0 and
            // no lower, so -1 also stays. With choice 2, the cursor scrolls.
            case 9:
                if (this.choice != (byte) 1) {
                    if (this.choice != (byte) 0) {
                        scrollCursor((byte) 3);
                        break;
                    } else if (this.moveDelta > (byte) 0) {
                        this.moveDelta = (byte) (this.moveDelta - 1);
                        break;
                    } else {
                        break;
                    }
                } else {
                    this.actionIndex = (byte) (this.actionIndex - 1);
                    this.active2 = false;
                    if (this.actionIndex < (byte) 0) {
                        this.actionIndex = (byte) 4;
                    }
                    applyModeChange();
                    break;
                }

            // The tab action fires only if selectPrevious really changed the tab, so pressing up
            // on the first tab does nothing. dialogA and closeButton then report their rows to
            // onItemUsed.
            case 10:
            case 33:
                if (this.actionState != (byte) 0) {
                    break;
                } else if (this.layout.focused) {
                    byte prevSelection = this.layout.selected;
                    this.layout.selectPrevious();
                    if (this.layout.selected != prevSelection) {
                        this.actionIndex = this.layout.selected;
                        confirmAction();
                        onItemUsed(null, 0);
                        break;
                    }
                    break;
                } else if (GameState.getInstance().dialogA.active) {
                    GameState.getInstance().dialogA.moveLeft();
                    onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().stallTable, GameState.getInstance().dialogA.selectedIndex());
                    break;
                } else if (this.closeButton.active) {
                    this.closeButton.moveUp();
                    onItemUsed(GameState.getInstance().mapTable, this.closeButton.selected);
                    break;
                } else {
                    break;
                }

            // Moves listPanel left and refreshes its status line.
            case 11:
                this.listPanel.moveLeft();
                this.listPanel.showStatusInfo();
                break;

            // Like screen 10, but the tab action fires even when the tab did not change.
            case 21:
            case 22:
            case 36:
            case 37:
            case 38:
                if (this.layout.focused) {
                    this.layout.selectPrevious();
                    this.actionIndex = this.layout.selected;
                    confirmAction();
                    onItemUsed(null, 0);
                    break;
                } else if (GameState.getInstance().dialogA.active) {
                    GameState.getInstance().dialogA.moveLeft();
                    onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().stallTable, GameState.getInstance().dialogA.selectedIndex());
                    break;
                } else if (this.closeButton.active) {
                    this.closeButton.moveUp();
                    onItemUsed(GameState.getInstance().mapTable, this.closeButton.selected);
                    break;
                } else {
                    break;
                }

            // The tab moves every time. While lastKeyA is 0 and mode > 0, mode drops by one and
            // the last element of listA is removed unless the new mode is 2. Example: mode 3 to 2
            // keeps listA, 2 to 1 removes one. closeScreen then gets the new mode.
            case 31:
                this.layout.selectPrevious();
                if (this.lastKeyA == (byte) 0) {
                    if (this.mode > (byte) 0) {
                        this.mode = (byte) (this.mode - 1);
                        if (this.mode != (byte) 2) {
                            GameState.getInstance().listA.removeElementAt(GameState.getInstance().listA.size() - 1);
                        }
                        closeScreen(this.mode);
                    }
                } else {
                    GameState.getInstance().dialogA.moveLeft();
                }
                selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
                break;

            case 35:
                resetSelection();
                this.layout.selectPrevious();
                break;

            // The tabs move only when focused with autoOpen false; otherwise the press goes to
            // dialogA or closeButton.
            case 39:
                if (!this.layout.focused || this.autoOpen) {
                    if (GameState.getInstance().dialogA.active) {
                        GameState.getInstance().dialogA.moveLeft();
                        onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().stallTable, GameState.getInstance().dialogA.selectedIndex());
                        break;
                    } else if (this.closeButton.active) {
                        this.closeButton.moveUp();
                        onItemUsed(GameState.getInstance().mapTable, this.closeButton.selected);
                        break;
                    } else {
                        break;
                    }
                } else {
                    this.layout.selectPrevious();
                    this.actionIndex = this.layout.selected;
                    confirmAction();
                    onItemUsed(null, 0);
                    break;
                }

            // The new tab becomes boxState and GameState.chatTab. The scroll and selection are
            // reset, and dirty4 is set before updateItemCount counts the new tab's log.
            case 42:
                this.layout.selectPrevious();
                this.boxState = this.layout.selected;
                GameState.getInstance().chatTab = this.boxState;
                this.scrollOffset2 = (short) 0;
                resetSelection();
                this.dirty4 = true;
                updateItemCount();
                break;

            // While choice is not 1, armorCursor steps back and is clamped at 0, for example 0 to
            // -1 to 0, then the row is selected from labelTable. With choice 1, the cursor scrolls
            // instead.
            case 58:
                if (this.actionState != (byte) 0) {
                    break;
                } else if (this.choice != (byte) 1) {
                    if (this.armorCursor >= 0) {
                        this.armorCursor = (byte) (this.armorCursor - 1);
                        if (this.armorCursor < 0) {
                            this.armorCursor = (byte) 0;
                        }
                    }
                    selectItem(GameState.getInstance().labelTable, this.armorCursor);
                    break;
                }
                scrollCursor((byte) 3);
                break;

            // The selection is set to (0, 2) before the cursor moves up.
            case 60:
                setSelection(0, 2);
                moveCursorUp();
                break;

            // Unless finished, up focuses the tab strip and moves it. The page is dispatched only
            // when the tab differs from boxState, so an unchanged tab makes no dispatch.
            case 61:
                if (!this.finished) {
                    this.layout.focused = true;
                    this.layout.selectPrevious();
                    if (this.boxState != this.layout.selected) {
                        this.boxState = this.layout.selected;
                        dispatchPage();
                        break;
                    }
                }
                break;

            // The titled list is rebuilt for the newly selected tab.
            case 63:
                this.layout.selectPrevious();
                initTitledList();
                break;

            case 64:
                this.layout.selectPrevious();
                break;

            // Scrolls with the up code 3.
            case 65:
                scrollCursor((byte) 3);
                break;

            default:
                break;
        }
    }


    /**
     * 在游戏状态下应用模式变更
     */
    private void applyModeChange() {
        // Maps the screen 9 option to an auction type: 0 gives 0, 1 gives 3, 2 gives 2 and 4 gives
        // 1. The type is stored in GameState before sending it with tradeCount, so GameState keeps
        // the last type sent. Example: actionIndex 1 stores 3 and calls sendCountSlot(tradeCount,
        // 3). Index 3 opens the detail view and sends entity command 10 instead, leaving
        // auctionType as it was; any other index does nothing.
        switch (this.actionIndex) {
            case 0:
                GameState.getInstance().auctionType = (byte) 0;
                PacketSender.sendCountSlot(GameState.getInstance().tradeCount, GameState.getInstance().auctionType);
                break;
            case 1:
                GameState.getInstance().auctionType = (byte) 3;
                PacketSender.sendCountSlot(GameState.getInstance().tradeCount, GameState.getInstance().auctionType);
                break;
            case 2:
                GameState.getInstance().auctionType = (byte) 2;
                PacketSender.sendCountSlot(GameState.getInstance().tradeCount, GameState.getInstance().auctionType);
                break;
            case 3:
                getInstance().openDetail();
                PacketSender.sendEntityCommand((byte) 10, 0);
                break;
            case 4:
                GameState.getInstance().auctionType = (byte) 1;
                PacketSender.sendCountSlot(GameState.getInstance().tradeCount, GameState.getInstance().auctionType);
                break;
            default:
                break;
        }
    }

    /**
     * 在游戏状态下处理向下移动光标
     */
    private void handleMoveDown() {
        // Branches here end with either break or return. Nothing follows the switch, so both
        // simply end the method; code added after the switch would run only on the break paths.
        switch (screenId) {
            // While the arrows show, down raises TextUtil.scrollTick up to TextUtil.page
            // inclusive. Otherwise it moves the active one of dialogB or dialogC right.
            case -127:
                if (TextUtil.showArrows) {
                    if (TextUtil.scrollTick + 1 <= TextUtil.page) {
                        TextUtil.scrollTick++;
                        break;
                    } else {
                        break;
                    }
                } else if (GameState.getInstance().choiceRewardList != null && GameState.getInstance().choiceRewardList.active) {
                    GameState.getInstance().choiceRewardList.moveRight();
                    break;
                } else if (GameState.getInstance().fixedRewardList != null && GameState.getInstance().fixedRewardList.active) {
                    GameState.getInstance().fixedRewardList.moveRight();
                    break;
                }
                return;

            // Uses canConfirmDown as its gate, where up uses canConfirm; the state is reset before
            // changeState.
            case -113:
                if (selectNext()) {
                    resetState();
                    filterByKind();
                    break;
                }
                return;

            // Mirrors up: the tabs move to the next tab with a secondary reset, or infoPanel2
            // moves right.
            case -81:
                if (this.layout.focused) {
                    this.layout.selectNext();
                    resetSelection2();
                    break;
                } else if (this.shortcutList.active) {
                    this.shortcutList.moveRight();
                    break;
                } else {
                    break;
                }

            case -72:
            case -35:
                handleKeyAction((byte) 4);
                break;

            // Scrolls with the down code 4; only confirm and down handle this screen.
            case -70:
                scrollCursor((byte) 4);
                break;

            case -48:
                resetSelection();
                this.layout.selectNext();
                break;

            // Each focused or active part moves, then resolveAction and the sysTextIndex selection
            // run once.
            case -43:
                if (this.layout.focused) {
                    this.layout.selectNext();
                }
                if (GameState.getInstance().dialogD.active) {
                    GameState.getInstance().dialogD.moveRight();
                }
                if (GameState.getInstance().dialogA.active) {
                    GameState.getInstance().dialogA.moveRight();
                }
                resolveAction();
                selectByKey(GameData.sysTextIndex);
                break;

            // As with up, every focused or active part moves, and each dialog move is validated
            // with 2 for dialogD or 3 for dialogA.
            case -39:
                if (GameState.getInstance().subLayout.focused) {
                    GameState.getInstance().subLayout.selectNext();
                }
                if (this.layout.focused) {
                    this.layout.selectNext();
                }
                if (GameState.getInstance().dialogD.active) {
                    GameState.getInstance().dialogD.moveRight();
                    validateSelection((byte) 2);
                }
                if (GameState.getInstance().dialogA.active) {
                    GameState.getInstance().dialogA.moveRight();
                    validateSelection((byte) 3);
                    break;
                }
                break;

            case -33:
            case -32:
            case -31:
                this.layout.selectNext();
                handleStateChange();
                break;

            // Unlike up, onItemUsed is cleared before dialogA's item count is resized from
            // dialogBytes and before the property updates are sent.
            case -11:
                if (this.layout.focused) {
                    this.layout.selectNext();
                    onItemUsed(null, 0);
                    byte selected = this.layout.selected;
                    if (GameState.dialogBytes[selected] > (byte) 0) {
                        GameState.getInstance().dialogA.setItemCount((int) GameState.dialogBytes[selected]);
                    }
                    preloadHintIcons(selected);
                } else if (GameState.getInstance().dialogA.active) {
                    GameState.getInstance().dialogA.moveRight();
                    onItemUsed((Hashtable) GameState.getInstance().mallTable.get(new Integer(this.layout.selected)), GameState.getInstance().dialogA.selectedIndex());
                    getInstance().selectItem((Hashtable) GameState.getInstance().mallTable.get(new Integer(this.layout.selected)), GameState.getInstance().dialogA.selectedIndex());
                    break;
                }
                break;

            // boxState follows the new tab, and the scroll resets before the view refreshes.
            case -7:
                this.layout.selectNext();
                this.boxState = this.layout.selected;
                resetScrollState();
                getInstance().refreshView();
                break;

            case -6:
                this.closeButton.moveDown();
                break;

            case -5:
                moveSelection(4);
                break;

            // With choice 1, actionIndex rises and is clamped at 4 rather than wrapping as up
            // does, then the mode is sent. With choice 0, moveDelta rises to at most 5. With
            // choice 2 the cursor scrolls; other values end the method.
            case 9:
                if (this.choice == (byte) 1) {
                    this.actionIndex = (byte) (this.actionIndex + 1);
                    this.active2 = false;
                    if (this.actionIndex > (byte) 4) {
                        this.actionIndex = (byte) 4;
                    }
                    applyModeChange();
                    break;
                } else if (this.choice == (byte) 0) {
                    byte b = this.moveDelta;
                    DialogManager.getInstance();
                    if (b >= 5) {
                        break;
                    } else {
                        this.moveDelta = (byte) (this.moveDelta + 1);
                        break;
                    }
                } else if (this.choice != (byte) 2) {
                    return;
                }
                scrollCursor((byte) 4);
                return;

            // The tab action fires only when the new tab differs from actionIndex, the last tab
            // acted on, rather than from the previous tab as up checks.
            case 10:
            case 33:
                if (this.actionState != (byte) 0) {
                    return;
                }
                if (this.layout.focused) {
                    this.layout.selectNext();
                    byte selected = this.layout.selected;
                    if (this.actionIndex != selected) {
                        this.actionIndex = selected;
                        confirmAction();
                        onItemUsed(null, 0);
                        break;
                    }
                    return;
                } else if (GameState.getInstance().dialogA.active) {
                    GameState.getInstance().dialogA.moveRight();
                    onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().stallTable, GameState.getInstance().dialogA.selectedIndex());
                    break;
                } else if (this.closeButton.active) {
                    this.closeButton.moveDown();
                    onItemUsed(GameState.getInstance().mapTable, this.closeButton.selected);
                    break;
                } else {
                    return;
                }

            // Moves listPanel right and refreshes its status line.
            case 11:
                this.listPanel.moveRight();
                this.listPanel.showStatusInfo();
                break;

            // The tab action fires only when selectNext actually changed the tab; pressing down on
            // the last tab returns without clearing onItemUsed.
            case 21:
            case 22:
            case 36:
            case 37:
            case 38:
                if (this.layout.focused) {
                    byte prevSelection = this.layout.selected;
                    this.layout.selectNext();
                    byte selected2 = this.layout.selected;
                    if (prevSelection != selected2) {
                        this.actionIndex = selected2;
                        confirmAction();
                        onItemUsed(null, 0);
                        break;
                    } else {
                        return;
                    }
                } else if (GameState.getInstance().dialogA.active) {
                    GameState.getInstance().dialogA.moveRight();
                    onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().stallTable, GameState.getInstance().dialogA.selectedIndex());
                    break;
                } else if (this.closeButton.active) {
                    this.closeButton.moveDown();
                    onItemUsed(GameState.getInstance().mapTable, this.closeButton.selected);
                    break;
                } else {
                    return;
                }

            // The focused tabs move. While lastKeyA is 0 and mode < 4, mode rises by one and the
            // last listA element is removed unless the new mode is 4; closeScreen then gets the
            // new mode. Otherwise dialogA moves right and the row is selected again from nameTable.
            case 31:
                this.layout.selectNext();
                if (this.lastKeyA == (byte) 0) {
                    if (this.mode < (byte) 4) {
                        this.mode = (byte) (this.mode + 1);
                        if (this.mode != (byte) 4) {
                            GameState.getInstance().listA.removeElementAt(GameState.getInstance().listA.size() - 1);
                        }
                        closeScreen(this.mode);
                    }
                } else {
                    GameState.getInstance().dialogA.moveRight();
                }
                selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
                break;

            // The selection is reset before the tab changes.
            case 35:
                resetSelection();
                this.layout.selectNext();
                break;

            // The tabs take the press only when focused with autoOpen false; the fall-through
            // order is dialogA, then closeButton.
            case 39:
                if (this.layout.focused && !this.autoOpen) {
                    this.layout.selectNext();
                    this.actionIndex = this.layout.selected;
                    confirmAction();
                    onItemUsed(null, 0);
                    break;
                } else if (GameState.getInstance().dialogA.active) {
                    GameState.getInstance().dialogA.moveRight();
                    onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().stallTable, GameState.getInstance().dialogA.selectedIndex());
                    break;
                } else if (this.closeButton.active) {
                    this.closeButton.moveDown();
                    onItemUsed(GameState.getInstance().mapTable, this.closeButton.selected);
                    break;
                } else {
                    return;
                }

            // Same sequence as up: boxState and chatTab follow the tab, the scroll and
            // selection reset, and dirty4 is set before updateItemCount.
            case 42:
                this.layout.selectNext();
                this.boxState = this.layout.selected;
                GameState.getInstance().chatTab = this.boxState;
                this.scrollOffset2 = (short) 0;
                resetSelection();
                this.dirty4 = true;
                updateItemCount();
                break;

            // With choice 0, armorCursor rises and is clamped at 3, then the row is selected from
            // labelTable. With choice 1 the cursor scrolls. Any other choice ends without a
            // selection.
            case 58:
                if (this.actionState != (byte) 0) {
                    return;
                }
                if (this.choice != (byte) 1) {
                    if (this.choice == (byte) 0) {
                        if (this.armorCursor <= 3) {
                            this.armorCursor = (byte) (this.armorCursor + 1);
                            if (this.armorCursor > 3) {
                                this.armorCursor = (byte) 3;
                            }
                        }
                        selectItem(GameState.getInstance().labelTable, this.armorCursor);
                        break;
                    } else {
                        return;
                    }
                } else {
                    scrollCursor((byte) 4);
                    break;
                }

            // The selection is set to (0, 2) before the cursor moves down.
            case 60:
                setSelection(0, 2);
                moveCursorDown();
                break;

            // Unless finished, down focuses the tab strip and moves it, dispatching a page only
            // when boxState changes.
            case 61:
                if (!this.finished) {
                    this.layout.focused = true;
                    this.layout.selectNext();
                    if (this.boxState != this.layout.selected) {
                        this.boxState = this.layout.selected;
                        dispatchPage();
                        break;
                    }
                }
                break;

            // The titled list is rebuilt for the newly selected tab.
            case 63:
                this.layout.selectNext();
                initTitledList();
                break;

            case 64:
                this.layout.selectNext();
                break;

            // Scrolls with the down code 4.
            case 65:
                scrollCursor((byte) 4);
                break;

            default:
                return;
        }
    }

    /*
     * Runs the character information and bag screens: it sizes panels from the view dimensions, builds
     * a scrolling list for the tab chosen in the TabMenu, paints that tab, and draws small number and
     * price popups. The selected tab is copied into boxState on every paint, and refreshView then
     * rebuilds the list that matches it. The list builders read layout.bottomY and infoPanel, so
     * layout.setup and createLayout must run before them, as openInventory does. Up and down moves
     * wrap the option cursor chosen by armorLevel and then copy every cursor, one-based, into
     * byteBuffer3.
     */
    private String titleText2;
    private short accessoryIndex;
    private short rowY;

    // Turns the character preview to its next facing on the bag screens.
    public final void cycleNextFilter() {
        // Only the bag screens (ids 10 and 36 to 39) react; every other screen leaves the preview
        // unchanged.
        switch (screenId) {
            case 10:
            case 36:
            case 37:
            case 38:
            case 39:
                if (GameState.getInstance().previewUnit != null) {
                    // The facings form the cycle 1→4→2→3→1, and BagPanel.columnCount holds the new
                    // facing; a direction outside 1 to 4 leaves columnCount unchanged, and that
                    // old value is still applied.
                    switch (GameState.getInstance().previewUnit.facing) {
                        case 1:
                            BagPanel.columnCount = 4;
                            break;
                        case 2:
                            BagPanel.columnCount = 3;
                            break;
                        case 3:
                            BagPanel.columnCount = 1;
                            break;
                        case 4:
                            BagPanel.columnCount = 2;
                            break;
                    }
                    // Applies the new facing, with the first and last pose arguments kept fixed at
                    // 0 and 1.
                    GameState.getInstance().previewUnit.setPathDirection((byte) 0, (byte) BagPanel.columnCount, (byte) 1);
                }
                break;
        }
    }

    // Turns the character preview back to its previous facing on the bag screens.
    public final void cyclePrevFilter() {
        switch (screenId) {
            case 10:
            case 36:
            case 37:
            case 38:
            case 39:
                if (GameState.getInstance().previewUnit != null && GameState.getInstance().previewUnit != null) {
                    // This mapping is the exact inverse of cycleNextFilter (1→3, 3→2, 2→4, 4→1),
                    // so one press of each returns the preview to where it started.
                    switch (GameState.getInstance().previewUnit.facing) {
                        case 1:
                            BagPanel.columnCount = 3;
                            break;
                        case 2:
                            BagPanel.columnCount = 4;
                            break;
                        case 3:
                            BagPanel.columnCount = 2;
                            break;
                        case 4:
                            BagPanel.columnCount = 1;
                            break;
                    }
                    GameState.getInstance().previewUnit.setPathDirection((byte) 0, (byte) BagPanel.columnCount, (byte) 1);
                }
                break;
        }
    }

    /**
     * Steps the cursor picked by armorLevel back by one and wraps from 0 to the last index
     * of its label array; for example, with three toggle labels an equipCursor of 0 becomes 2. Any
     * other cursor type changes nothing, but the buffer is still resynced.
     */
    private void moveCursorUp() {
        switch (armorLevel) {
            case 0:
                if (flags2 > 0) {
                    flags2--;
                    break;
                }
                // Cursor type 0 is bounded by styleNames, type 2 by statHeaders and type 7 by
                // rankNames; all the others share the length of toggleLabels.
                flags2 = (byte) (MenuLabels.styleNames.length - 1);
                break;
            case 1:
                if (equipCursor > 0) {
                    equipCursor--;
                    break;
                }
                equipCursor = (byte) (MenuLabels.toggleLabels.length - 1);
                break;
            case 2:
                if (activeBox > 0) {
                    activeBox--;
                    break;
                }
                activeBox = (byte) (MenuLabels.statHeaders.length - 1);
                break;
            case 3:
                if (accessoryCursor > 0) {
                    accessoryCursor--;
                    break;
                }
                accessoryCursor = (byte) (MenuLabels.toggleLabels.length - 1);
                break;
            case 4:
                if (pageCount > 0) {
                    pageCount--;
                    break;
                }
                pageCount = (byte) (MenuLabels.toggleLabels.length - 1);
                break;
            case 5:
                if (materialCursor > 0) {
                    materialCursor--;
                    break;
                }
                materialCursor = (byte) (MenuLabels.toggleLabels.length - 1);
                break;
            case 6:
                if (potionCursor > 0) {
                    potionCursor--;
                    break;
                }
                potionCursor = (byte) (MenuLabels.toggleLabels.length - 1);
                break;
            case 7:
                if (colorIndex > 0) {
                    colorIndex--;
                    break;
                }
                colorIndex = (byte) (GameData.rankNames.length - 1);
                break;
        }
        syncCursorPositions();
    }

    /**
     * Mirror of moveCursorUp: the cursor is increased first and then reset to 0 once it passes the
     * last index, so three labels step 0, 1, 2, 0.
     */
    private void moveCursorDown() {
        switch (armorLevel) {
            case 0:
                flags2++;
                if (flags2 > MenuLabels.styleNames.length - 1) {
                    flags2 = 0;
                }
                break;
            case 1:
                equipCursor++;
                if (equipCursor > MenuLabels.toggleLabels.length - 1) {
                    equipCursor = 0;
                }
                break;
            case 2:
                activeBox++;
                if (activeBox > MenuLabels.statHeaders.length - 1) {
                    activeBox = 0;
                }
                break;
            case 3:
                accessoryCursor++;
                if (accessoryCursor > MenuLabels.toggleLabels.length - 1) {
                    accessoryCursor = 0;
                }
                break;
            case 4:
                pageCount++;
                if (pageCount > MenuLabels.toggleLabels.length - 1) {
                    pageCount = 0;
                }
                break;
            case 5:
                materialCursor++;
                if (materialCursor > MenuLabels.toggleLabels.length - 1) {
                    materialCursor = 0;
                }
                break;
            case 6:
                potionCursor++;
                if (potionCursor > MenuLabels.toggleLabels.length - 1) {
                    potionCursor = 0;
                }
                break;
            case 7:
                colorIndex++;
                if (colorIndex > GameData.rankNames.length - 1) {
                    colorIndex = 0;
                }
                break;
        }
        syncCursorPositions();
    }

    /**
     * The buffer order differs from the cursor-type order: slot 3 holds cursor type 0 (flags2),
     * and slot 4 holds type 2 (activeBox); each value is stored plus one, so the first option is
     * written as 1.
     */
    private void syncCursorPositions() {
        byteBuffer3[0] = (byte) (equipCursor + 1);
        byteBuffer3[1] = (byte) (accessoryCursor + 1);
        byteBuffer3[2] = (byte) (pageCount + 1);
        byteBuffer3[3] = (byte) (flags2 + 1);
        byteBuffer3[4] = (byte) (activeBox + 1);
        byteBuffer3[5] = (byte) (materialCursor + 1);
        byteBuffer3[6] = (byte) (potionCursor + 1);
        byteBuffer3[7] = (byte) (colorIndex + 1);
    }

    /**
     * Picks a mode from the two auction slot values, testing in this order: B≤1 gives 1, then A≤1
     * gives 2, then A≥B gives 3, otherwise 4; for example, A=5 and B=3 give 3, while A=2 and B=5
     * give 4.
     */
    private static byte computeLayoutMode() {
        int mode;
        if (GameState.getInstance().auctionSlotB <= 1) {
            mode = 1;
        } else if (GameState.getInstance().auctionSlotA <= 1) {
            mode = 2;
        } else if (GameState.getInstance().auctionSlotA >= GameState.getInstance().auctionSlotB) {
            mode = 3;
        } else {
            mode = 4;
        }
        return (byte) mode;
    }

    /**
     * Widths over 210 pixels get a taller top area (80 instead of 60) and 10 extra pixels between
     * the two blocks; at width 240 clickX=(240-(10+50+92))/2=44 and gridX=44+50+10=104, while at
     * width 176 clickX=17 and gridX=67.
     */
    private void computeLayout() {
        accessoryIndex = 60;
        lineHeight = 23;
        int extra = 0;
        if (GameData.viewWidth > 210) {
            accessoryIndex = 80;
            extra = 10;
        }
        // armorIndex is the height left after two font lines, the top area and 31 fixed pixels are
        // taken from the view height.
        armorIndex = (short) (GameData.viewHeight - (GameData.fontHeight + 3 + accessoryIndex + GameData.fontHeight + 28));
        clickX = (short) ((GameData.viewWidth - (extra + 50 + 4 * lineHeight)) / 2);
        // Centres a 54-pixel-tall block vertically inside the top area just below the first font
        // line; with an area of 80 this is fontHeight+3+13.
        clickY = (short) (GameData.fontHeight + 3 + (accessoryIndex - 54) / 2);
        gridX = (short) (clickX + 50 + extra);
        gridY = clickY;
    }

    /**
     * The order matters: labels2 must be set before layoutPanels and layout.setup, and infoPanel
     * is read only after createLayout, because the list sizes come from layout.bottomY and cell
     * (2,1).
     */
    private void openInventory() {
        choice = 0;
        boxState = 0;
        labels2 = UiText.tabNames;
        layoutPanels((byte) labels2.length);
        layout.setup((short) 4, (short) 38, (short) UiText.insetSmall, (short) 32, labels2, boxState);
        layout.focused = true;
        createLayout();
        // Uses the same 12-pixel inset on each side as the list panels.
        textWidth = infoPanel.getCell(2, 1).width - 24;
        // boxState was set to 0 just above, so the equipment list is always built on opening.
        if (boxState == 0) {
            buildItemList();
        }
        // Creates a new avatar and poses it at its current direction, so the preview keeps
        // whatever facing the avatar starts with.
        GameState.getInstance().previewUnit = PlayerUnit.active.copy();
        GameState.getInstance().previewUnit.setPathDirection((byte) 0, GameState.getInstance().previewUnit.facing, (byte) 1);
        setSelection(100, 2);
    }

    /**
     * Chooses between two layouts: in the compact one, the list sits to the right of the avatar
     * box and gets every row below the tabs; in the normal one, it sits under the stat table
     * inside info cell (2,1).
     */
    private void buildItemList() {
        resetSelection();
        if (GameData.viewHeight < 290) {
            busy = true;
        }
        buildInfoText(0);
        // The bracket reduces to fontWidthSample+112, so the list height is
        // viewHeight-bottomY-fontWidthSample-151; for example, 320-70-8-151=91 pixels, and with
        // fontHeight 15 the normal layout shows (91-4)/15=5 rows.
        int listHeight = GameData.viewHeight - layout.bottomY - 31
                - (layout.bottomY + GameData.fontWidthSample + 110 + 2 - layout.bottomY) - 6 - 2;
        if (busy) {
            visibleRows = (byte) ((GameData.viewHeight - layout.bottomY - 31) / GameData.fontHeight);
        } else {
            visibleRows = (byte) ((listHeight - 4) / GameData.fontHeight);
        }
        itemCount = (short) items2.length;
        boxPadX = 16;
        bodyY = (short) (layout.bottomY + 8);
        // The avatar box width is half the view less fontWidthSample and 20; at width 240 with a
        // sample of 8 this is 92.
        boxX = (short) ((GameData.viewWidth >> 1) - GameData.fontWidthSample - boxPadX - 4);
        // The box is at least 113 pixels tall; a renderer panel of 105 or more makes it
        // panelHeight+8, so 120 gives 128.
        boxHeight = (short) (105 > PanelRenderer.getInstance().panelHeight ? 113 : PanelRenderer.getInstance().panelHeight + 8);
        PanelRenderer.getInstance().setLabels(UiText.staffInfoLabels, labels, boxPadX + boxX + 2, bodyY + 2);
        // This repeats the listHeight formula above, so the two values are always equal.
        int rowsHeight = GameData.viewHeight - layout.bottomY - 31
                - (layout.bottomY + GameData.fontWidthSample + 110 + 2 - layout.bottomY) - 6 - 2;
        if (busy) {
            cursor = new ScrollList(title, boxPadX + boxX, bodyY, GameData.viewWidth - boxPadX - boxX - 10,
                    visibleRows * GameData.fontHeight, 8142636);
        } else {
            // The list begins at bottomY+fontWidthSample+116, which is just under the stat table,
            // and uses the 12-pixel inset plus 2.
            cursor = new ScrollList(title, infoPanel.getCell(2, 1).x + 12 + 2, layout.bottomY + GameData.fontWidthSample + 110 + 6,
                    infoPanel.getCell(2, 1).width - 24, rowsHeight, 8142636);
        }
    }

    /**
     * The skill list fills cell (2,1) from 4 pixels below the tabs down to 31 pixels above the
     * bottom, and visibleRows counts whole font lines in that height.
     */
    private void buildSkillList() {
        resetSelection();
        buildInfoText(1);
        visibleRows = (byte) ((GameData.viewHeight - layout.bottomY - 31) / GameData.fontHeight);
        itemCount = (short) items2.length;
        cursor = new ScrollList(title, infoPanel.getCell(2, 1).x + 12, layout.bottomY + 6 - 2,
                infoPanel.getCell(2, 1).width - 24, GameData.viewHeight - layout.bottomY - 31, 8142636);
        setSelection(100, 2);
    }

    /**
     * Counts the active buffs across two sources: equipInfoCount keeps the count of the first array,
     * accessoryInfoCount keeps the second, and itemCount holds their sum.
     */
    private void buildTimedList() {
        resetSelection();
        itemCount = 0;
        short total = 0;
        if (PlayerUnit.active.effectNames != null && !PlayerUnit.active.effectNames.equals("") && PlayerUnit.active.effectTimers != null) {
            equipInfoCount = (byte) PlayerUnit.active.effectNames.length;
            total = (short) (0 + (short) PlayerUnit.active.effectNames.length);
        }
        if (PlayerUnit.active.debuffNames != null && !PlayerUnit.active.debuffNames.equals("") && PlayerUnit.active.debuffTimers != null) {
            accessoryInfoCount = (byte) PlayerUnit.active.debuffNames.length;
            total += (short) PlayerUnit.active.debuffNames.length;
        }
        itemCount = total;
        // The rows start one font line plus 4 pixels below the tabs, under the header row that
        // paintContent draws.
        barX = layout.bottomY + GameData.fontHeight + 4;
        visibleRows = (byte) ((GameData.viewHeight - barX - 31) / GameData.fontHeight);
        // The selection is set only when at least one buff exists; an empty list leaves the
        // selection as resetSelection left it.
        if (itemCount > 0) {
            setSelection(7, 2);
        }
    }

    private void buildStatusView() {
        buildInfoText(3);
        cursor = new ScrollList(title, infoPanel.getCell(2, 1).x + 12, layout.bottomY + 6 - 2,
                infoPanel.getCell(2, 1).width - 24, GameData.viewHeight - layout.bottomY - 31, 8142636);
    }

    /**
     * Draws the tab whose index layout.selected gives; each branch returns once its list is
     * painted, and any tab index other than 0 to 3 draws only the title bar.
     */
    private void paintContent(Graphics graphics) {
        drawTitleBar(graphics, "Thông Tin Nhân Vật");
        boxState = layout.selected;
        int x = infoPanel.getCell(2, 1).x + 12;
        int w = infoPanel.getCell(2, 1).width - 24;
        cursorY = 0;
        if (boxState == 0) {
            PanelRenderer.getInstance().drawBox(infoPanel.getCell(2, 1).x, layout.bottomY, infoPanel.getCell(2, 1).width,
                    GameData.viewHeight - layout.bottomY - 31, new int[]{8142636, 14995858, 16314576});
            DrawUtil.drawFrame(boxPadX, bodyY, boxX, boxHeight, new int[]{11301955, 14995858}, true);
            if (PlayerUnit.active.avatarVisible) {
                // The avatar is centred horizontally in its box and placed at three quarters of
                // the box height; for a box 113 pixels tall this is 56+28=84 pixels down.
                GameState.getInstance().previewUnit.drawAt(graphics, boxPadX + (boxX >> 1), bodyY + ((boxHeight >> 1) + (boxHeight >> 2)));
            }
            // The compact layout paints alternating row stripes next to the avatar and returns
            // before the stat table and the lower frame are drawn.
            if (busy) {
                for (int row = 0; row < visibleRows; row++) {
                    DrawUtil.drawFrame(boxPadX + boxX, bodyY + row * GameData.fontHeight,
                            GameData.viewWidth - boxPadX - boxX - 10, GameData.fontHeight,
                            new int[]{row % 2 == 0 ? 16314576 : 15195580}, true);
                }
                cursor.paint(graphics);
                return;
            }
            PanelRenderer.getInstance().drawTable();
            // The frame under the avatar box has the same height as the list computed in
            // buildItemList.
            DrawUtil.drawFrame(x, bodyY + boxHeight, w,
                    GameData.viewHeight - layout.bottomY - 31 - (layout.bottomY + GameData.fontWidthSample + 110 + 2 - layout.bottomY) - 6 - 2,
                    new int[]{12026667, 14995858, 14995858, 16642234}, true);
            cursor.paint(graphics);
            return;
        }
        if (boxState == 1) {
            int top = layout.bottomY + 6 - 2;
            int width = infoPanel.getCell(2, 1).width - 24;
            PanelRenderer.getInstance().drawBox(infoPanel.getCell(2, 1).x, layout.bottomY, infoPanel.getCell(2, 1).width,
                    GameData.viewHeight - layout.bottomY - 31, new int[]{8142636, 14995858, 16314576});
            // The clip keeps the stripes inside the list panel; it is reset to the full view right
            // after, so later drawing is not cut off.
            DrawUtil.setClip(x, top, width, GameData.viewHeight - layout.bottomY - 31 - 2);
            for (int row = 0; row < visibleRows; row++) {
                DrawUtil.drawFrame(x, top + row * GameData.fontHeight, width, GameData.fontHeight,
                        new int[]{row % 2 == 0 ? 16314576 : 15195580}, true);
            }
            DrawUtil.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
            cursor.paint(graphics);
            return;
        }
        if (boxState == 2) {
            cursor.paint(graphics);
            return;
        }
        if (boxState == 3) {
            // Rows begin one font line plus 4 pixels below the tabs, leaving space for the header
            // row drawn at bottomY+1.
            int top = layout.bottomY + GameData.fontHeight + 4;
            // The time column is a fixed four sample widths wide, ending 12 pixels from the right
            // edge, so it starts at viewWidth-12-4*fontWidthSample.
            int valueX = 6 + (GameData.viewWidth - 12) - 6 - (GameData.fontWidthSample << 2);
            // The header and the selection bar are drawn only when at least one of the two buff
            // sources has data.
            if (PlayerUnit.active.effectNames != null && !PlayerUnit.active.effectNames.equals("") && PlayerUnit.active.effectTimers != null
                    || PlayerUnit.active.debuffNames != null && !PlayerUnit.active.debuffNames.equals("") && PlayerUnit.active.debuffTimers != null) {
                DrawUtil.drawFrame(6, layout.bottomY + 1, GameData.viewWidth - 12, GameData.fontHeight + 4,
                        new int[]{15195580}, true);
                DrawUtil.drawString("Hiệu Ứng", 12, layout.bottomY + 3, 0, 20);
                DrawUtil.drawString("Thời Gian Còn Lại", 6 + (GameData.viewWidth - 12) - 6, layout.bottomY + 3, 0, 24);
                PanelRenderer.getInstance().fillRect(10, top + selectedRow * GameData.fontHeight,
                        TextUtil.getWidthLimit() + 6, GameData.fontHeight);
            }
            if (PlayerUnit.active.effectNames != null && !PlayerUnit.active.effectNames.equals("") && PlayerUnit.active.effectTimers != null) {
                for (int index = 0; index < PlayerUnit.active.effectNames.length; index++) {
                    TextUtil.drawTextRow(PlayerUnit.active.effectNames[index][0], 12, top, GameData.viewWidth - 12 >> 1, 9263661, 1,
                            selectedRow == index);
                    // Each entry holds the name in column 0 and the time in column 1; the time is
                    // divided by 1000 because formatDuration takes seconds.
                    TextUtil.drawTextRow(formatDuration(PlayerUnit.active.effectTimers[index][1] / 1000L), valueX, top,
                            GameData.fontWidthSample << 2, 9263661, 1, selectedRow == index);
                    top += GameData.fontHeight;
                }
            }
            // RecordData buffs are drawn straight after the regular buffs, because top keeps growing one
            // font line per row across both loops.
            if (PlayerUnit.active.debuffNames != null && !PlayerUnit.active.debuffNames.equals("") && PlayerUnit.active.debuffTimers != null) {
                for (int index = 0; index < PlayerUnit.active.debuffNames.length; index++) {
                    TextUtil.drawTextRow(PlayerUnit.active.debuffNames[index][0], 12, top, GameData.viewWidth - 12 >> 1, 9263661, 1,
                            selectedRow == index);
                    TextUtil.drawTextRow(formatDuration(PlayerUnit.active.debuffTimers[index][1] / 1000L), valueX, top,
                            GameData.fontWidthSample << 2, 9263661, 1, selectedRow == index);
                    top += GameData.fontHeight;
                }
            }
        }
    }

    // Formats a remaining time in seconds as a short label in its largest unit.
    private static String formatDuration(long seconds) {
        String text;
        // Zero or negative time shows N/A; the tests run from largest to smallest unit, and since
        // the quotient is a whole long, DecimalFormat prints it with no fraction.
        if (seconds <= 0L) {
            text = "N/A";
        } else if (seconds / 86400L > 365L) {
            text = new StringBuilder(String.valueOf(new DecimalFormat("#.#").format(seconds / 86400L / 365L))).append(" Năm").toString();
        } else if (seconds / 604800L > 0L) {
            text = new StringBuilder(String.valueOf(new DecimalFormat("#.#").format(seconds / 604800L))).append(" Tuần").toString();
        } else if (seconds / 86400L > 0L) {
            text = new StringBuilder(String.valueOf(new DecimalFormat("#.#").format(seconds / 86400L))).append(" Ngày").toString();
        } else if (seconds / 3600L > 0L) {
            text = new StringBuilder(String.valueOf(new DecimalFormat("#.#").format(seconds / 3600L))).append(" Giờ").toString();
        } else if (seconds / 60L > 0L) {
            text = new StringBuilder(String.valueOf(new DecimalFormat("#.#").format(seconds / 60L))).append(" Phút").toString();
        } else {
            text = new StringBuilder(String.valueOf(seconds)).append(" Giây").toString();
        }
        return text;
    }

    /**
     * Only the size of the vector is used; its entries are not read here.
     */
    public final void setItems(Vector entries) {
        resetSelection();
        itemCount = 0;
        if (entries != null) {
            itemCount = (short) entries.size();
        }
        // Uses the same row start as buildTimedList with the tab bottom fixed at 38; for
        // viewHeight 320 and fontHeight 15, barX is 57 and (320-57-31)/15 gives 15 rows.
        barX = 38 + GameData.fontHeight + 4;
        visibleRows = (byte) ((GameData.viewHeight - barX - 31) / GameData.fontHeight);
    }

    /**
     * Rebuilds the list for the current tab; a boxState outside 0 to 3 leaves the view unchanged.
     */
    public final void refreshView() {
        if (boxState == 0) {
            buildItemList();
            return;
        }
        if (boxState == 1) {
            buildSkillList();
            return;
        }
        if (boxState == 2) {
            buildStatusView();
            return;
        }
        if (boxState == 3) {
            buildTimedList();
        }
    }

    private void layoutWideScreen() {
        accessoryIndex = 60;
        lineHeight = 23;
        accessoryIndex = 90;
        // The top area is 90 pixels here, and armorIndex is the height left after two font lines,
        // that area and 31 pixels.
        armorIndex = (short) (GameData.viewHeight - ((GameData.fontHeight << 1) + accessoryIndex + 31));
        clickX = (short) ((GameData.viewWidth - 46) / 2);
        clickY = (short) (GameData.fontHeight + 3 + (accessoryIndex - 54) / 2);
        gridX = (short) ((GameData.viewWidth - 36) / 2 - 50);
        short width = GameData.viewWidth;
        gridY = (short) (GameData.fontHeight + 3 + (accessoryIndex - 84) / 2);
        short width2 = GameData.viewWidth;
        // The origin's y sits below two font lines, the top area and 39 pixels;
        // layoutWideScreenOffset adds 15 more.
        setOrigin((short) ((GameData.fontHeight << 1) + 3 + accessoryIndex + 36), armorIndex);
    }

    private void layoutWideScreenOffset() {
        accessoryIndex = 60;
        lineHeight = 23;
        accessoryIndex = 90;
        armorIndex = (short) (GameData.viewHeight - ((GameData.fontHeight << 1) + accessoryIndex + 31));
        clickX = (short) ((GameData.viewWidth - 46) / 2);
        clickY = (short) (GameData.fontHeight + 3 + (accessoryIndex - 54) / 2);
        gridX = (short) ((GameData.viewWidth - 36) / 2 - 50);
        short width = GameData.viewWidth;
        gridY = (short) (GameData.fontHeight + 3 + (accessoryIndex - 84) / 2);
        short width2 = GameData.viewWidth;
        setOrigin((short) ((GameData.fontHeight << 1) + 3 + accessoryIndex + 36 + 15), armorIndex);
    }

    /**
     * Each action puts the chat manager into waiting, sends its request with arguments 1, 0, 0,
     * and then opens the matching bag screen.
     */
    private void confirmAction() {
        switch (actionIndex) {
            case 0:
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendWindowAction((byte) 1, (byte) 0, 0);
                handleCommand((byte) 10, TAB_NAMES[0]);
                return;
            case 1:
                // Actions 1 to 4 also clear the chat selection to -1; action 0 leaves it as it is.
                GameState.getInstance().chatSelected = -1;
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendMoveMode((byte) 1, (byte) 0, 0);
                handleCommand((byte) 36, TAB_NAMES[4]);
                return;
            case 2:
                GameState.getInstance().chatSelected = -1;
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendBuyOption((byte) 1, (byte) 0, 0);
                handleCommand((byte) 37, TAB_NAMES[3]);
                return;
            case 3:
                GameState.getInstance().chatSelected = -1;
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendSellOption((byte) 1, (byte) 0, 0);
                handleCommand((byte) 38, TAB_NAMES[1]);
                return;
            case 4:
                GameState.getInstance().chatSelected = -1;
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendSkillUse((byte) 1, (byte) 0, 0, -1, (byte) 0);
                handleCommand((byte) 39, TAB_NAMES[2]);
                break;
        }
    }

    /**
     * Opens the same screens as confirmAction for types 1 to 4, but sends no request; any other
     * type does nothing.
     */
    private void selectActionByType(byte type) {
        switch (type) {
            case 1:
                handleCommand((byte) 36, TAB_NAMES[4]);
                return;
            case 2:
                handleCommand((byte) 37, TAB_NAMES[3]);
                return;
            case 3:
                handleCommand((byte) 38, TAB_NAMES[1]);
                return;
            case 4:
                handleCommand((byte) 39, TAB_NAMES[2]);
                break;
        }
    }

    /**
     * The index is autoboxed to an Integer key; a present entry selects 4, or 0 when autoOpen is
     * on with actionIndex 4, and a missing entry or a null table selects 100.
     */
    public final void onItemUsed(Hashtable table, int index) {
        if (table != null && table.get(index) != null) {
            if (autoOpen && actionIndex == 4) {
                setSelection(0, 2);
                return;
            }
            setSelection(4, 2);
            return;
        }
        setSelection(100, 2);
    }

    private void paintSlots(Graphics graphics, byte focus, byte index) {
        for (byte slot = 0; slot < 4; slot++) {
            // Slots step 28 pixels apart, plus bagLabels before each slot; with bagLabels 10 the
            // slots start at x 10, 48 and 86.
            int x = bagLabels * (slot + 1) + slot * 19 + slot * 9;
            int y = rowY + 2 + activeFlag;
            int slotX = x;
            Graphics canvas = graphics;
            graphics.setColor(9986604);
            // The four border lines stop one pixel short of each corner, so the 20-pixel square
            // has open corners, and a 17-pixel rectangle sits inside it.
            canvas.drawLine(slotX + 1, y, slotX + 18, y);
            canvas.drawLine(slotX + 1, y + 19, slotX + 18, y + 19);
            canvas.drawLine(slotX, y + 1, slotX, y + 18);
            canvas.drawLine(slotX + 19, y + 1, slotX + 19, y + 18);
            canvas.setColor(6298376);
            canvas.drawRect(slotX + 1, y + 1, 17, 17);
            // labelTable is keyed by the Integer slot number, and the entry's kind selects the
            // cached icon drawn 2 pixels inside the slot.
            if (GameState.getInstance().labelTable != null && GameState.getInstance().labelTable.containsKey((int) slot)) {
                RecordData entry = (RecordData) GameState.getInstance().labelTable.get((int) slot);
                GameController.getInstance();
                DrawUtil.drawImage(GameController.getCachedImage((int) entry.iconId), bagLabels * (slot + 1) + slot * 19 + slot * 9 + 2,
                        rowY + 4 + activeFlag, 20);
            }
        }
        // An index of 4 means that no slot is highlighted, and the frame is drawn only while focus
        // is 0.
        if (index != 4 && focus == 0) {
            PanelRenderer.getInstance().drawChooseFrame(graphics, 0 + bagLabels * (index + 1) + index * 22 + index * 9 + 1,
                    rowY + 1 + activeFlag, 22, 22);
        }
    }

    /**
     * eventsA must not be null when this runs; an empty list is dropped by setting it to null,
     * zeroing the count and choosing selection 100.
     */
    public final boolean checkNonEmpty() {
        if (GameState.getInstance().eventsA.isEmpty()) {
            itemCount = 0;
            GameState.getInstance().eventsA = null;
            setSelection(100, 2);
            return false;
        }
        return true;
    }

    /**
     * An empty level string means no level part; when hasLevel is true, text and any level must be
     * numeric strings, because both go through Integer.parseInt.
     */
    private static void paintPriceRow(Graphics graphics, String text, String level, int i, boolean hasLevel, boolean alignRight) {
        boolean noLevel = level.equals("");
        short height;
        short width;
        if (hasLevel) {
            height = (short) ((GameData.fontHeight > 8 ? GameData.fontHeight : (byte) 8) + 8);
            // Allows 7 pixels per digit plus 30 pixels of padding and icon space; for "1500" with
            // no level this gives 4*7+30=58.
            width = (short) ((noLevel ? 0 : GameData.titleFont.stringWidth("Cấp Độ".concat(String.valueOf(level))) + 8) + text.length() * 7 + 18 + 12);
        } else {
            height = GameData.fontHeight;
            width = (short) (GameData.titleFont.stringWidth(text) + 12);
        }
        // The popup is never narrower than 40 pixels.
        if (width < 40) {
            width = 40;
        }
        short top = (short) (i + GameData.fontHeight);
        // By default the box starts one font line below i; with alignRight it sits above i with a
        // 2-pixel gap.
        if (alignRight) {
            top = (short) (i - height - 2);
        }
        // The popup's right edge is always 12 pixels inside the right side of the view.
        short left = (short) (GameData.viewWidth - 12 - width);
        GameController.getInstance();
        GameController.drawPanel(graphics, left, top, width, height);
        graphics.setColor(16777215);
        if (hasLevel) {
            if (!noLevel) {
                graphics.drawString("Cấp Độ", left + 6, top + 4, 20);
                GameController.getInstance();
                GameController.drawMoneyNum(Integer.parseInt(level), left + 6 + GameData.titleFont.stringWidth("Cấp Độ") + 3, top + (height - 8) / 2);
            }
            paintNumberPopup(graphics, Integer.parseInt(text),
                    left + 6 + (noLevel ? 0 : GameData.titleFont.stringWidth("Cấp Độ".concat(String.valueOf(level))) + 6 + 5),
                    top + (height - 8) / 2, false);
            return;
        }
        graphics.drawString(text, (short) (left + (width - GameData.titleFont.stringWidth(text)) / 2), top + 1, 20);
    }

    /**
     * Draws "current / total" centred on the screen 12 pixels above the bottom: digits are 7
     * pixels wide, so at width 240 a current of 12 starts at 120-14-3=103, and a 5×8 image region
     * is drawn between the two numbers.
     */
    private static void paintPageCounter(short current, short total) {
        short mid = (short) (GameData.viewWidth / 2);
        GameController.getInstance();
        GameController.drawMoneyNum(current, mid - Integer.toString(current).length() * 7 - 3, GameData.viewHeight - 12);
        DrawUtil.drawImageRegion(GameState.getInstance().effectImageA, mid - 4, GameData.viewHeight - 12, 55, 0, 5, 8, 0, 20);
        GameController.getInstance();
        GameController.drawMoneyNum(total, mid + 3, GameData.viewHeight - 12);
    }

    public static void paintNumberPopup(Graphics graphics, int value, int x, int y, boolean moneyStyle) {
        graphics.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        // An x of -1 centres the icon and the number together: their width is digits*7+17, so 2500
        // at width 240 starts at (240-45)/2=97.
        if (x == -1) {
            x = (GameData.viewWidth - (Integer.toString(value).length() * 7 + 17)) / 2;
        }
        GameController.getInstance();
        GameController.drawMoneyIcon(graphics, x, y);
        // The icon is always drawn the same way; moneyStyle only chooses which digit set draws the
        // value, 20 pixels to the right of the icon and 2 pixels higher.
        if (moneyStyle) {
            GameController.getInstance();
            GameController.drawMoneyNum(value, x + 20, y - 2);
        } else {
            GameController.getInstance();
            GameController.drawPlainNumber(value, x + 20, y - 2);
        }
        ChatManager.getInstance();
        ChatManager.clearScreen();
    }

    /**
     * The badge is centred on digits*7+12 pixels: a count of 5 at width 240 gives x=110, with the
     * diamond at 103 and the digits at 123.
     */
    private static void drawSideStrip(Graphics graphics, int count, int y) {
        graphics.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        int x = (GameData.viewWidth - (Integer.toString(count).length() * 7 + 12)) / 2;
        GameController.getInstance();
        GameController.drawDiamond(graphics, x - 7, y + 3);
        GameController.getInstance();
        GameController.drawPlainNumber(count, x + 13, y - 1);
        ChatManager.getInstance();
        ChatManager.clearScreen();
    }

    /*
     * Renders the game's inventory-style screens and builds purchase and sale confirmations. One part
     * is a grid of 24-pixel item cells with a cursor, a count badge and a scroll bar. The other is a
     * list view that hands each row to a painter chosen by a byte type code. Drawing reads shared
     * singletons such as GameState, ChatManager, PanelRenderer and Icons, and writes layout values back into
     * fields (scrollBarWidth, filledRows, visibleRows2), so setGridOrigin must run before the grid is
     * drawn. The confirm methods turn the selected item's price and quantity into a sentence, switch
     * key handling to mode 7 and open a two-button dialog tagged with a command code.
     */

    /**
     * Per-screen cursor, scroll and layout state; most of it is plain fields that the draw methods
     * read and overwrite each frame rather than values computed on demand.
     */
    private int selectedValue;
    /**
     * Row count handed to the scroll bar; drawItemGrid recomputes it each frame and adds one when
     * the grid has more rows than fit.
     */
    private byte filledRows;
    private byte menuCursor;
    private short originX;
    private short originY;
    private short textBoxWidth;
    public ScrollList scrollBar;
    private boolean cursorVisible = true;
    /**
     * Next free row on each side for list types -38 and 35; drawListWithHeight sets both back to 0
     * after each pass.
     */
    private byte leftSlotCount;
    private byte rightSlotCount;
    /**
     * When non-zero, drawItemGrid draws a badge, and the badge width grows with the number of
     * digits in this value.
     */
    private int badgeValue;
    /**
     * Static counters for list type -48. They are shared by every instance and reset at the end of
     * each list pass.
     */
    private static byte leftCount;
    private static byte rightCount;

    // Centres the item grid horizontally and places it at the given top.
    private void setOrigin(short originY, short offset) {
        // Example: with viewWidth 176 and 6 columns the grid is 144 wide, so originX = (176 - 144)
        // / 2 = 16.
        originX = (short) ((GameData.viewWidth - GameData.maxLevel * 24) / 2);
        this.originY = originY;
        // The offset is stored on GameData, not on this screen, so every grid sees the same
        // value.
        GameData.gridOffset = offset;
    }

    // Draws the bag grid: one 24px cell per slot, the item icons, the cursor and the scroll bar.
    private void drawItemGrid(Graphics graphics, Hashtable items, short top, short height, byte cursorColumn, short cursorRow, short firstRow, byte showCursor) {
        // Integer division drops any partial row, so a height of 100 gives 4 rows and leaves 4
        // unused pixels.
        this.visibleRows2 = (byte) (height / 24);
        // Counts full rows only; 13 items in 6 columns give 2.
        filledRows = (byte) (GameState.getInstance().itemCount / GameData.maxLevel);
        // Cast to byte, so slot indices above 127 wrap.
        byte firstSlot = (byte) (firstRow * GameData.maxLevel);
        byte rowsToDraw;
        // Too many full rows to fit: draw only the visible rows, and count one more row so the
        // scroll bar shows content past the bottom.
        if (filledRows > this.visibleRows2) {
            rowsToDraw = this.visibleRows2;
            filledRows++;
        } else if ((rowsToDraw = (byte) ((GameState.getInstance().itemCount % GameData.maxLevel == 0 ? 0 : 1) + filledRows)) > this.visibleRows2) {
            rowsToDraw = this.visibleRows2;
            filledRows++;
        }
        for (byte row = 0; row < rowsToDraw; row++) {
            // Stops at itemCount, so the last row frames only as many cells as there are items.
            for (byte column = 0; column < GameData.maxLevel && (row + scrollRow) * GameData.maxLevel + column < GameState.getInstance().itemCount; column++) {
                int x = originX + column * 24;
                int y = originY + row * 24;
                // The empty frame is drawn for every cell, whether or not an item occupies it.
                DrawUtil.drawFrame(x, y, 22, 22, Layout.slotFrame, true);
                if (items != null) {
                    // Slot keys are Integer-boxed byte indices, the same keys addItem writes.
                    byte slot = (byte) (row * GameData.maxLevel + column + firstSlot);
                    if (items.containsKey((int) slot)) {
                        int iconX = x + 3;
                        int iconY = y + 3;
                        RecordData item = (RecordData) items.get((int) slot);
                        // The returned instance is discarded; drawItem is called statically.
                        ImageLoader.getInstance();
                        ImageLoader.drawIcon(graphics, item.iconId, item.count, iconX, iconY);
                    }
                }
            }
        }
        // The cursor is drawn only when there are items, the caller asks for it (showCursor == 1)
        // and cursorVisible is set.
        if (GameState.getInstance().itemCount != 0 && showCursor == 1 && cursorVisible) {
            PanelRenderer.getInstance().drawChooseFrame(graphics, originX + cursorColumn * 24, originY + cursorRow * 24, 24, 24);
        }
        if (badgeValue != 0) {
            drawCountBadge(graphics, cursorColumn, cursorRow);
        }
        // The bar sits 16 pixels in from the right edge and gets the absolute row, cursorRow +
        // firstRow, not the row on screen.
        ChatManager.getInstance().setProgressRange(GameData.viewWidth - 13 - 3, top, top + height, this.visibleRows2, filledRows, cursorRow + firstRow);
    }

    // Places the count badge next to the selected cell, keeping it inside the screen.
    private void drawCountBadge(Graphics graphics, int column, int row) {
        // Digits at 7 pixels each, plus 25 pixels of padding; a value of 42 gives 2 * 7 + 25 = 39.
        int width = Integer.toString(badgeValue).length() * 7 + 17 + 8;
        int right;
        // Uses a 19-pixel pitch; the badge starts 8 pixels left of the cell's right edge.
        int x = (right = originX + (column + 1) * 19) - 8;
        int y = originY + (row + 1) * 19 - 2;
        // If the badge would pass viewWidth - 12, it moves to the left of the cell when there is
        // room, otherwise it is clamped. Example: viewWidth 176, right 150, width 39: 189 > 164,
        // and 150 - 31 = 119 >= 39, so x = 150 - 19 - 39 + 8 = 100.
        if (right + width > GameData.viewWidth - 12) {
            if (right - 19 - 12 >= width) {
                x = right - 19 - width + 8;
            } else {
                x = GameData.viewWidth - 12 - width;
            }
        }
        // On the last visible row the badge is drawn above the cell so it stays inside the grid
        // area.
        if (row == visibleRows2 - 1) {
            y = originY + (row - 1) * 19 - 1;
        }
        GameController.getInstance();
        GameController.drawPanel(graphics, x - 1, y + 1, width, 18);
    }

    /**
     * Same as drawListWithHeight, using the global line height as the row height.
     */
    private void drawList(Graphics graphics, byte type, Vector vector, short x, short top, short selectedRow, short firstIndex, byte rowCount) {
        drawListWithHeight(graphics, type, vector, x, top, selectedRow, firstIndex, rowCount, GameData.fontHeight);
    }

    /**
     * Draws up to rowCount entries starting at firstIndex, with the highlight on selectedRow. A
     * null or empty vector draws nothing and also skips the counter reset at the end. The type
     * code decides how each element is cast and painted, so the vector must hold the matching
     * class.
     */
    private void drawListWithHeight(Graphics graphics, byte type, Vector vector, short x, short top, short selectedRow, short firstIndex, byte rowCount, int rowHeight) {
        if (vector != null && !vector.isEmpty()) {
            scrollBarWidth = ChatManager.getInstance().progressVisible ? (int) ScrollList.barWidth : 0;
            // The highlight is narrowed by the scroll bar width so it does not cover the bar.
            PanelRenderer.getInstance().fillRect(x, top + selectedRow * rowHeight, TextUtil.getWidthLimit() - scrollBarWidth + 4, rowHeight);
            short textX = (short) (x + 2);
            int count = rowCount;
            byte entryHeight = GameData.fontHeight;
            // A list shorter than the window is drawn whole from index 0. entryHeight is zeroed
            // here, but each gear case sets it back to lineHeight, so row spacing is the same
            // either way.
            if (rowCount > vector.size()) {
                count = vector.size();
                firstIndex = 0;
                entryHeight = 0;
            }
            // Precondition: when the list is longer than rowCount, firstIndex + rowCount must not
            // exceed the vector size, or elementAt throws.
            for (short row = 0; row < count; row++) {
                switch (type) {
                    // Task rows without the time column.
                    case -113:
                    case -46:
                        drawTaskRow(graphics, (Skill) vector.elementAt(row + firstIndex), textX, (short) (top + row * GameData.fontHeight), false, row, selectedRow);
                        break;
                    case -91:
                        graphics.setColor(0);
                        graphics.drawString((String) vector.elementAt(row + firstIndex), textX, top + row * GameData.fontHeight, 20);
                        break;
                    case -51:
                        if (entryHeight == 0) {
                            entryHeight = GameData.fontHeight;
                        }
                        drawEntryColumns((ItemGroup) vector.elementAt(row + firstIndex), textX, (short) (top + row * entryHeight), row, selectedRow);
                        break;
                    case -48:
                        {
                            if (entryHeight == 0) {
                                entryHeight = GameData.fontHeight;
                            }
                            ItemGroup gear = (ItemGroup) vector.elementAt(row + firstIndex);
                            // Only entries on the page's side are drawn. Skipped entries take no
                            // row, so the y position comes from leftCount or rightCount, not from
                            // the loop index.
                            if (groupIndex == 0 && gear.kind == 1) {
                                drawEntry(gear, (short) (top + leftCount * GameData.fontHeight), row, selectedRow);
                                leftCount++;
                            }
                            if (groupIndex == 1 && gear.kind == 2) {
                                drawEntry(gear, (short) (top + rightCount * GameData.fontHeight), row, selectedRow);
                                rightCount++;
                            }
                            break;
                        }
                    case -44:
                        drawIconEntry(graphics, (RecordData) vector.elementAt(row + firstIndex), textX, (short) (top + row * GameData.fontHeight));
                        break;
                    case -38:
                    case 35:
                        {
                            if (entryHeight == 0) {
                                entryHeight = GameData.fontHeight;
                            }
                            ItemGroup gear = (ItemGroup) vector.elementAt(row + firstIndex);
                            // Same skipping as type -48, but selected by teamTab and group and
                            // counted in the instance counters.
                            if (teamTab == 0 && gear.group == 1) {
                                GameController.getInstance().drawMemberRow(graphics, gear, textX, (short) (top + leftSlotCount * entryHeight));
                                leftSlotCount++;
                            }
                            if (teamTab == 1 && gear.group == 2) {
                                GameController.getInstance().drawMemberRow(graphics, gear, textX, (short) (top + rightSlotCount * entryHeight));
                                rightSlotCount++;
                            }
                            break;
                        }
                    case -36:
                        drawMailRow((ItemInfo) vector.elementAt(row + firstIndex), textX, (short) (top + row * GameData.fontHeight), row, selectedRow);
                        break;
                    case -34:
                        graphics.setColor(0);
                        graphics.drawString(((String[]) vector.elementAt(row + firstIndex))[0], textX, top + row * GameData.fontHeight, 20);
                        break;
                    case -16:
                        graphics.setColor(0);
                        // Draws the fourth string of each array, clipped to the view width less
                        // 24.
                        TextUtil.drawTextRow(((String[]) vector.elementAt(row + firstIndex))[3], textX, top + row * GameData.fontHeight, GameData.viewWidth - 24, 0, 1, true);
                        break;
                    case -15:
                        graphics.setColor(0);
                        TextUtil.drawTextRow(((String[]) vector.elementAt(row + firstIndex))[0], textX, top + row * GameData.fontHeight, GameData.viewWidth - 24, 0, 1, true);
                        break;
                    case 34:
                        if (entryHeight == 0) {
                            entryHeight = GameData.fontHeight;
                        }
                        drawEntryWithStatus((ItemGroup) vector.elementAt(row + firstIndex), textX, (short) (top + row * entryHeight), row, selectedRow);
                        break;
                    case 61:
                        // boxState 0 or 1 draws task rows with the time column, 2 draws socket
                        // rows, and any other mode draws nothing.
                        if (boxState != 0 && boxState != 1) {
                            if (boxState == 2) {
                                // The only case that spaces rows by the rowHeight argument instead
                                // of lineHeight.
                                drawSocketRow((RecordData) vector.elementAt(row + firstIndex), textX, (short) (top + row * rowHeight));
                            }
                            break;
                        }
                        drawTaskRow(graphics, (Skill) vector.elementAt(row + firstIndex), textX, (short) (top + row * GameData.fontHeight), true, row, selectedRow);
                        break;
                    case 63:
                        // boxState 0 shows coloured level entries; any other mode shows name and
                        // value pairs.
                        if (boxState == 0) {
                            drawLevelEntry(graphics, (QuestInfo) vector.elementAt(row + firstIndex), textX, (short) (top + row * GameData.fontHeight));
                            break;
                        }
                        drawValueEntry(graphics, (QuestInfo) vector.elementAt(row + firstIndex), textX, (short) (top + row * GameData.fontHeight));
                        break;
                    case 64:
                        drawValueEntry(graphics, (QuestInfo) vector.elementAt(row + firstIndex), textX, (short) (top + row * GameData.fontHeight));
                        break;
                    default:
                        // Any unlisted type code treats the elements as RecordData.
                        drawItemRow(graphics, (RecordData) vector.elementAt(row + firstIndex), textX, (short) (top + row * GameData.fontHeight));
                        break;
                }
            }
            // Counters go back to 0 so the next pass starts placing gear at the top again.
            leftSlotCount = 0;
            rightSlotCount = 0;
            leftCount = 0;
            rightCount = 0;
            return;
        }
    }

    /**
     * Icon at x with the MIDP TOP|LEFT anchor (20), quantity under the icon at y + 11 only when
     * positive, and the name in the item's own colour 20 pixels right.
     */
    private static void drawItemRow(Graphics graphics, RecordData item, short x, short y) {
        GameController.getInstance();
        Image image;
        if ((image = GameController.getCachedImage((int) item.iconId)) != null) {
            GameController.getInstance();
            GameController.drawCenteredIcon(image, x, y, (byte) 20);
        }
        if (item.count > 0) {
            GameController.getInstance();
            GameController.drawSmallNumber(graphics, item.count, x, y + 11);
        }
        graphics.setColor(item.nameColor);
        graphics.drawString(item.name, x + 20, y, 20);
    }

    private static void drawIconEntry(Graphics graphics, RecordData entry, short x, short y) {
        GameController.getInstance();
        Image image;
        if ((image = GameController.getCachedImage((int) entry.iconId)) != null) {
            GameController.getInstance();
            GameController.drawCenteredIcon(image, x, y, (byte) 20);
        }
        graphics.setColor(entry.nameColor);
        graphics.drawString(entry.name, x + 20, y, 20);
    }

    /**
     * Name coloured by levelColor; the mark image is right-aligned (TOP|RIGHT, 24) at viewWidth -
     * 12, moved left by the scroll bar width.
     */
    private void drawLevelEntry(Graphics graphics, QuestInfo entry, short x, short y) {
        scrollBarWidth = ChatManager.getInstance().progressVisible ? (int) ScrollList.barWidth : 0;
        graphics.setColor(levelColor(entry.level));
        graphics.drawString(entry.title, x, y, 20);
        if (entry.completed && GameState.getInstance().portrait != null) {
            GameController.getInstance();
            GameController.drawCenteredIcon(GameState.getInstance().portrait, (short) (GameData.viewWidth - 12 - scrollBarWidth), y, (byte) 24);
        }
    }

    /**
     * Name in a fixed colour on the left, value right-aligned at the same right edge that
     * drawLevelEntry uses.
     */
    private void drawValueEntry(Graphics graphics, QuestInfo entry, short x, short y) {
        scrollBarWidth = ChatManager.getInstance().progressVisible ? (int) ScrollList.barWidth : 0;
        graphics.setColor(623372);
        graphics.drawString(entry.title, x, y, 20);
        graphics.setColor(0);
        graphics.drawString(entry.description, GameData.viewWidth - 12 - scrollBarWidth, y, 24);
    }

    /**
     * Draws a framed row 25 pixels high. Kind 0 shows only a fixed label. Other kinds show the
     * icon 5 pixels down, then the name, quality and "+slotKey" in the column positions that Layout
     * defines.
     */
    private static void drawSocketRow(RecordData item, short x, short y) {
        DrawUtil.drawFrame(x, y, Layout.rowWidth, 25, Layout.rowFrame, false);
        if (item.iconId == 0) {
            DrawUtil.setFont(GameData.titleFont);
            DrawUtil.drawAlignedString("C\u00f3 Th\u1ec3 Kh\u1ea3m", x, y, Layout.rowWidth, 25, (short) 3, 0);
            return;
        }
        GameController.getInstance();
        Image image;
        if ((image = GameController.getCachedImage((int) item.iconId)) != null) {
            GameController.getInstance();
            GameController.drawCenteredIcon(image, (short) x, (short) (y + 5), (byte) 20);
        }
        DrawUtil.drawAlignedString(item.name, (short) (x + Layout.nameColumnX / 4), y, Layout.rowWidth - Layout.nameColumnX, 25, (short) 6, 0);
        DrawUtil.drawAlignedString(String.valueOf(item.quality), (short) (x + Layout.valueColumnX + 10), y, Layout.rowWidth - Layout.valueColumnX, 25, (short) 6, 0);
        DrawUtil.drawAlignedString(new StringBuilder("+").append(item.slotKey).toString(), x - 5, y, Layout.rowWidth, 25, (short) 10, 0);
    }

    /**
     * Draws the icon, the clipped name, the state label, the count and an optional status, then a
     * 15 x 15 frame around the icon.
     */
    private void drawTaskRow(Graphics graphics, Skill entry, short x, short y, boolean showTime, short row, short selectedRow) {
        scrollBarWidth = ChatManager.getInstance().progressVisible ? (int) ScrollList.barWidth : 0;
        GameController.getInstance();
        Image image;
        if ((image = GameController.getCachedImage((int) entry.iconId)) != null) {
            DrawUtil.drawImage(image, x, y, 20);
        }
        graphics.setColor(0);
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(entry.name);
        // Half the view width less margins and the icon column; viewWidth 176 with sideMargin 8
        // gives 88 - 6 - 8 - 20 = 54.
        int width = (GameData.viewWidth >> 1) - 6 - GameData.edgeMargin - 20;
        TextUtil.drawTextRow(buffer.toString(), (short) (x + 20), y, width, 0, 1, selectedRow == row);
        DrawUtil.drawAlignedString(Layout.stateLabels[entry.passive ? 1 : 0], (short) (x + Layout.stateColumnX - scrollBarWidth), y, Layout.rowWidth - Layout.stateColumnX, 25, (short) 20, 0);
        DrawUtil.drawAlignedString(String.valueOf(entry.level), (short) (x + Layout.countColumnX - scrollBarWidth + 5), y, Layout.rowWidth - Layout.countColumnX, 25, (short) 20, 0);
        String status = "";
        // slotIndex -1 shows a fixed label only when level <= 0 and nothing otherwise; any other
        // code is turned into text by formatDuration.
        if (showTime) {
            if (entry.slotIndex == -1) {
                if (entry.level <= 0) {
                    status = "Ch\u01b0a";
                }
            } else {
                GameController.getInstance();
                status = GameController.formatDuration(entry.slotIndex);
            }
        }
        DrawUtil.drawAlignedString(status, (short) (x + Layout.statusColumnX - scrollBarWidth - 5), y, Layout.rowWidth - Layout.statusColumnX, 25, (short) 17, 0);
        graphics.setColor(5190917);
        graphics.drawRect(x, y, 15, 15);
    }

    private void drawMailRow(ItemInfo mail, short x, short y, short row, short selectedRow) {
        scrollBarWidth = ChatManager.getInstance().progressVisible ? (int) ScrollList.barWidth : 0;
        int color;
        // The colour depends on mail type and read flag; type 0 also gets the flag image, and its
        // title is shifted 16 pixels right.
        if (mail.kind == 0) {
            color = mail.read ? 10841710 : 16711680;
        } else {
            color = mail.read ? GameData.statValues[0] : 0;
        }
        int width = (GameData.viewWidth >> 1) - 12;
        if (mail.kind == 0 && GameState.getInstance().frame != null) {
            GameController.getInstance();
            GameController.drawCenteredIcon(GameState.getInstance().frame, (short) (x + 16), y, (byte) 24);
        }
        TextUtil.drawTextRow(new StringBuilder("Ti\u00eau \u0110\u1ec1: ").append(mail.title).toString(), mail.kind == 0 ? x + 16 : (int) x, y,
                width, color, 1, selectedRow == row);
        // 6 + (viewWidth - 12) - 6 works out to viewWidth - 12; with viewWidth 176 and no bar, the
        // date is right-aligned at 164.
        DrawUtil.drawString(mail.date, 6 + (GameData.viewWidth - 12) - 6 - scrollBarWidth, y, color, 24);
    }

    // Colour by level difference to the player: far below, far above, or close.
    public static int levelColor(byte level) {
        byte difference;
        // Example with a player at level 20: level 14 gives -6 and the first colour, 24 gives 4
        // and the second, and 23 gives 3 and the third.
        if ((difference = (byte) (level - PlayerUnit.active.level)) < -5) {
            return GameData.statValues[0];
        }
        if (difference > 3) {
            return 16711680;
        }
        return 623372;
    }

    /**
     * Must run whenever the scrolling text changes. It measures the text against boxWidth, sets
     * overflow, and starts scrollPos at 0.
     */
    private void measureText(String text, short boxWidth) {
        textWidth = (short) GameData.titleFont.stringWidth(text);
        this.textBoxWidth = boxWidth;
        if (textWidth > this.textBoxWidth) {
            overflow = true;
        } else {
            overflow = false;
        }
        scrollPos = 0;
    }

    private void drawLabel(Graphics graphics, short index, String rightText, short iconId, String text, int color, short x, short y, boolean showRight) {
        short textX = (short) (x + 1);
        // The icon is drawn just left of textX, and the text then moves 10 pixels right; a missing
        // icon leaves textX as it is.
        if (iconId > 0) {
            GameController.getInstance();
            Image image;
            if ((image = GameController.getCachedImage((int) iconId)) != null) {
                GameController.getInstance();
                GameController.drawCenteredIcon(image, (short) (textX - image.getWidth()), y, (byte) 20);
                textX += 10;
            }
        }
        // The clip keeps long text inside textBoxWidth - 6. restoreClip below undoes it, so later
        // drawing is not clipped.
        graphics.setClip(textX, 0, textBoxWidth - 6, GameData.viewHeight);
        graphics.setColor(color);
        // Only the selected row is shifted by the scroll position.
        graphics.drawString(text, textX + (index == getCursorIndex() ? scrollPos : (short) 0), y, 20);
        ChatManager.getInstance();
        ChatManager.clearScreen();
        if (showRight && rightText != null) {
            // The right text is right-aligned by hand, 15 pixels from the view's right edge.
            graphics.drawString(rightText, GameData.viewWidth - GameData.titleFont.stringWidth(rightText) - 15, y, 20);
        }
    }

    /**
     * x, y and width only place the panel; the tip text always goes to the fixed Layout.tipX and
     * Layout.tipY.
     */
    private static void drawTooltip(String text, int x, int y, int width) {
        ChatManager.getInstance().drawPanel(x, GameData.fontHeight, y, width);
        if (70 < GameData.titleFont.stringWidth(text)) {
            GameData.titleFont.stringWidth(text);
        }
        PanelRenderer.getInstance().drawCaptionBar(text, 9263661, Layout.tipX, 0, Layout.tipY);
    }

    // Records the item type and puts the item into the first free slot.
    public final void addItem(RecordData item, byte type) {
        // The type is added to itemTypes only if it is not already there; the array grows by one
        // through a copy.
        if (GameState.getInstance().itemTypes != null) {
            byte found = -1;
            for (byte index = 0; index < GameState.getInstance().itemTypes.length; index++) {
                if (GameState.getInstance().itemTypes[index] == type) {
                    found = 1;
                    break;
                }
            }
            if (found == -1) {
                byte[] types = GameState.getInstance().itemTypes;
                GameState.getInstance().itemTypes = new byte[types.length + 1];
                System.arraycopy(types, 0, GameState.getInstance().itemTypes, 0, types.length);
                GameState.getInstance().itemTypes[types.length] = type;
            }
        } else {
            GameState.getInstance().itemTypes = new byte[1];
            GameState.getInstance().itemTypes[0] = type;
        }
        // The slot table is created lazily, and stallCount is reset together with it.
        if (GameState.getInstance().stallTable == null) {
            GameState.getInstance().stallTable = new Hashtable<>();
            this.stallCount = 0;
        }
        this.stallCount++;
        // Fills the lowest free key below maxStallItems; with slots 0, 1 and 3 taken, the item goes
        // to 2. When all slots are taken, the item is not stored and its slot is left unchanged.
        for (byte slot = 0; slot < GameState.getInstance().maxStallItems; slot++) {
            if (!GameState.getInstance().stallTable.containsKey((int) slot)) {
                item.slot = slot;
                GameState.getInstance().stallTable.put((int) slot, item);
                return;
            }
        }
    }

    /**
     * Precondition: the selected grid slot holds an item, because each lookup is dereferenced
     * directly. The dialog uses command 121.
     */
    public static void confirmBuy() {
        String name = ((RecordData) GameState.getInstance().stallTable.get(new Integer(getInstance().buttonPanel.selectedIndex()))).name;
        int price = ((RecordData) GameState.getInstance().stallTable.get(new Integer(getInstance().buttonPanel.selectedIndex()))).price;
        short quantity = ((RecordData) GameState.getInstance().stallTable.get(new Integer(getInstance().buttonPanel.selectedIndex()))).count;
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("Mua ");
        // Only stacked items show a count and a multiplied total; price 50 with quantity 3 asks
        // for 150.
        if (quantity > 0) {
            buffer.append(quantity);
            price *= quantity;
            buffer.append(" v\u1eadt ph\u1ea9m \u201c");
        }
        buffer.append(name);
        buffer.append("\u201d s\u1ebd ti\u00eau hao ");
        buffer.append(price);
        buffer.append(" V\u00e0ng. ");
        buffer.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n mua kh\u00f4ng?");
        ScreenManager.getInstance().setScreen((byte) 7);
        DialogManager.getInstance().showMessage((byte) 121, buffer.toString(), (byte) 2);
    }

    public final void confirmPurchase() {
        RecordData item;
        // mallTable maps the tab index to a table keyed by grid slot, and the selected entry must
        // exist in it.
        String name = (item = (RecordData) ((Hashtable) GameState.getInstance().mallTable.get(new Integer(this.layout.selected))).get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).name;
        int price = item.price;
        short quantity = item.count;
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("Mua ");
        // The count shown is buyQuantity, not the item's quantity, and the total is always price *
        // buyQuantity, even when quantity is 0.
        if (quantity > 0) {
            buffer.append(GameState.getInstance().buyQuantity);
            buffer.append(" v\u1eadt ph\u1ea9m \u201c");
        }
        buffer.append(name);
        buffer.append("\u201d s\u1ebd ti\u00eau hao ");
        buffer.append(price * GameState.getInstance().buyQuantity);
        // On screens other than -35 and -72, a tab whose name contains "mobius" (any case) uses
        // the Mobius wording. Both currency paths use command 109.
        if (screenId != -35 && screenId != -72) {
            TabMenu tabs = this.layout;
            byte tab = this.layout.selected;
            if (tabs.items[tab].toLowerCase().indexOf("mobius") != -1) {
                buffer.append(" Xu Mobius. ");
                buffer.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n mua kh\u00f4ng?");
                ScreenManager.getInstance().setScreen((byte) 7);
                DialogManager.getInstance().showMessage((byte) 109, buffer.toString(), (byte) 2);
                return;
            }
        }
        // Screens -35 and -72 use one currency word; every other screen uses another.
        if (screenId != -35 && screenId != -72) {
            buffer.append(" Kim C\u01b0\u01a1ng. ");
        } else {
            buffer.append(" V\u00e0ng. ");
        }
        buffer.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n mua kh\u00f4ng?");
        ScreenManager.getInstance().setScreen((byte) 7);
        DialogManager.getInstance().showMessage((byte) 109, buffer.toString(), (byte) 2);
    }

    public static void confirmTrade() {
        // Mode 2 buys from the store tab and mode 3 sells from the sell tab, both with command
        // 114. A missing table or slot, or any other mode, opens no dialog.
        switch (GameData.sysTextIndex) {
            case 2:
                {
                    byte tab = GameState.getInstance().subLayout.selected;
                    Hashtable hashtable = (Hashtable) GameState.getInstance().colorTable.get((int) tab);
                    byte selected = GameState.getInstance().dialogD.selectedIndex();
                    if (hashtable != null && hashtable.containsKey((int) selected)) {
                        RecordData item;
                        String name = (item = (RecordData) hashtable.get((int) selected)).name;
                        int price = item.price;
                        GameState.getInstance().tradeItem = item.id;
                        StringBuffer buffer;
                        (buffer = new StringBuffer()).append("Mua ");
                        buffer.append(GameState.getInstance().buyQuantity);
                        buffer.append(" v\u1eadt ph\u1ea9m \u201c");
                        buffer.append(name);
                        buffer.append("\u201d s\u1ebd ti\u00eau hao ");
                        // Store purchases are priced at tradePrice * buyQuantity.
                        buffer.append(price * GameState.getInstance().buyQuantity);
                        buffer.append(" V\u00e0ng. ");
                        buffer.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n mua kh\u00f4ng?");
                        ScreenManager.getInstance().setScreen((byte) 7);
                        DialogManager.getInstance().showMessage((byte) 114, buffer.toString(), (byte) 2);
                        return;
                    }
                    break;
                }
            case 3:
                {
                    // Sell tables are keyed by tab name, looked up through sellTabNames at the
                    // current tab index.
                    String tabName = GameState.getInstance().shopNames[getInstance().layout.selected];
                    Hashtable hashtable = (Hashtable) GameState.getInstance().sizeTable.get(tabName);
                    byte selected = GameState.getInstance().dialogA.selectedIndex();
                    if (hashtable != null && hashtable.containsKey((int) selected)) {
                        RecordData item;
                        String name = (item = (RecordData) hashtable.get((int) selected)).name;
                        int price = item.price;
                        GameState.getInstance().tradeItem = item.id;
                        short quantity = item.count;
                        StringBuffer buffer;
                        (buffer = new StringBuffer()).append("B\u00e1n ");
                        // Sale totals multiply tradePrice by the stack quantity only when the
                        // quantity is positive.
                        if (quantity > 0) {
                            buffer.append(quantity);
                            price *= quantity;
                            buffer.append(" v\u1eadt ph\u1ea9m \u201c");
                        }
                        buffer.append(name);
                        buffer.append("\u201d s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c ");
                        buffer.append(price);
                        buffer.append(" V\u00e0ng. ");
                        buffer.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n b\u00e1n kh\u00f4ng?");
                        ScreenManager.getInstance().setScreen((byte) 7);
                        DialogManager.getInstance().showMessage((byte) 114, buffer.toString(), (byte) 2);
                    }
                    break;
                }
            default:
                break;
        }
    }

    private void initResources() {
        // The sprites load only on the first call; the option values below are rebuilt on every
        // call.
        if (this.items == null) {
            items = new Sprite[2];
            for (int i = 0; i < items.length; i++) {
                this.items[i] = ImageLoader.loadSprite(1, ImageLoader.buildKey("littlearrow", String.valueOf(i)), "littlearrow", "littlearrow", "loading");
            }
            this.items[0].setFrame(1);
            this.items[1].setFrame(3);
        }
        this.byteBuffer3 = new byte[8];
        // true maps to 1 and false to 2; only showAllPlayers is the other way round, with true as 2.
        // The numeric options are shifted up by one.
        this.byteBuffer3[0] = (byte) (Settings.showWorldChat ? 1 : 2);
        this.byteBuffer3[1] = (byte) (Settings.chatEnabled ? 1 : 2);
        this.byteBuffer3[2] = (byte) (Settings.showAllPlayers ? 2 : 1);
        this.byteBuffer3[3] = (byte) (Settings.effectLevel + 1);
        this.byteBuffer3[4] = (byte) (Settings.layerMode + 1);
        this.byteBuffer3[5] = (byte) (Settings.autoMoveEnabled ? 1 : 2);
        this.byteBuffer3[6] = (byte) (Settings.autoTargetEnabled ? 1 : 2);
        this.byteBuffer3[7] = (byte) (Settings.quality + 1);
        // Each cursor is its stored option minus one, in the order syncCursorPositions writes
        // them, so showWorldChat true gives 0.
        this.equipCursor = (byte) (this.byteBuffer3[0] - 1);
        this.accessoryCursor = (byte) (this.byteBuffer3[1] - 1);
        this.pageCount = (byte) (this.byteBuffer3[2] - 1);
        this.flags2 = (byte) (this.byteBuffer3[3] - 1);
        this.activeBox = (byte) (this.byteBuffer3[4] - 1);
        this.materialCursor = (byte) (this.byteBuffer3[5] - 1);
        this.potionCursor = (byte) (this.byteBuffer3[6] - 1);
        this.colorIndex = (byte) (this.byteBuffer3[7] - 1);
        FontManager.getInstance();
        new StringBuilder("blnBusiness:").append(Settings.business);
    }

    /*
     * Builds and drives several menu views of one screen: a tabbed grid for assigning shortcuts, a
     * two-entry plan list, a quick-phrase tip list, page counts for long lists, and checks of the
     * current selection against item tables. loadShortcutTab uses the static shortcutTab to pick its
     * entry source (owned props, registry entries, system entries or the skill count) and sizes a
     * ListBox grid below the tab strip. switchShortcutTab requests list data for tabs 1 and 4 before
     * it rebuilds the grid, and assignShortcut turns the grid selection into a Protocol call for the
     * pressed key's slot. Much of the state lives in the GameState singleton (highlightBar,
     * selectionCache, activeBox, bagData, paging fields), which the init and clear methods set and
     * reset. loadSystemEntries must run before the system tab is loaded, because it fills systemIds,
     * sysImageIds and guideWindow.
     */
    private Widget[] widgets;
    public String[] texts;
    private byte pageNumber;
    private byte[] sysImageIds;
    /**
     * Cell count given to the grid shortcutList, which can be larger than entryCount.
     */
    private int listCapacity;
    private int savedShortcut;
    public ItemGrid listBox;
    public Tooltip tooltip;
    public String text;
    /**
     * Shared text storage reused by several views: system entry names, plan labels, or tip
     * label/text pairs at even/odd slots.
     */
    public String[] guideWindow;
    public byte sysTextId;
    public byte stateCode;
    public byte[] systemIds;
    public short cursorRow;
    public short scrollTop;

    /**
     * Rebuilds the grid for the current shortcutTab and places it under a tab strip whose y
     * depends on font height. For example, a fontHeight of 12 gives rowHeight 14 and tabY
     * 67+12+4+14 = 97, so listY is 97+32+2 = 131.
     */
    private void loadShortcutTab() {
        // Keeps the shortcut that was current on entry.
        savedShortcut = GameController.getInstance().currentShortcut;
        resetSelection();
        int rowHeight = GameData.fontHeight + 2;
        short tabY = (short) (67 + GameData.fontHeight + 4 + rowHeight);
        short tabWidth = (short) (GameData.screenWidth - 12);
        layout.setup((short) 6, tabY, tabWidth, (short) 32, Layout.tabIcons, shortcutTab);
        layout.focused = true;
        if (shortcutTab == 0) {
            if (GameState.getInstance().props != null) {
                shortcutItems = new Hashtable<>();
                int visibleIndex = 0;
                for (int i = 0; i < GameState.getInstance().props.size(); i++) {
                    RecordData prop = (RecordData) GameState.getInstance().props.elementAt(i);
                    // only props the player still owns are listed
                    if (prop.count > 0) {
                        shortcutItems.put(visibleIndex, prop);
                        visibleIndex++;
                        // Each listed prop's image is requested now, so it can arrive before the
                        // grid is drawn.
                        GameController.getInstance();
                        GameController.cacheImage(prop.imageId, "prop");
                    }
                }
                // Counts every prop, including ones with count 0 that got no grid key, so some
                // cells can hold no entry.
                entryCount = GameState.getInstance().props.size();
            } else {
                // With no prop list yet, the grid falls back to a full 24-cell page.
                entryCount = 24;
            }
        } else if (shortcutTab == 3) {
            if (PlayerUnit.active.shortcutItems != null) {
                entryCount = PlayerUnit.active.shortcutItems.size();
            }
        } else if (shortcutTab != 1 && shortcutTab != 4) {
            // Tab 2 and other system tabs need loadSystemEntries to have filled systemIds,
            // sysImageIds and guideWindow; with null systemIds, entryCount keeps its previous
            // value.
            if (systemIds != null) {
                altShortcuts = new Hashtable<>();
                for (int i = 0; i < systemIds.length; i++) {
                    RecordData record = new RecordData();
                    record.id = i;
                    record.name = guideWindow[i];
                    record.imageId = sysImageIds[i];
                    // a function has no quality: the grid's plain frame
                    record.quality = 1;
                    GameController.getInstance();
                    GameController.cacheImage(record.imageId, "sys");
                    altShortcuts.put(record.id, record);
                }
                entryCount = systemIds.length;
            }
        } else {
            entryCount = GameState.getInstance().skillCount;
        }
        // grid capacity: at least 24 cells, otherwise rounded up to whole rows of 8
        listCapacity = entryCount <= 24 ? 24 : entryCount + (8 - entryCount % 8);
        listX = 12;
        listY = tabY + 32 + 2;
        listWidth = GameData.screenWidth - 24;
        // The list fills the height left below listY, keeping 31 pixels plus one font row free at
        // the bottom.
        listHeight = GameData.screenHeight - listY - 31 - GameData.fontHeight;
        shortcutList = new ItemGrid(listX, listY, listWidth, listHeight, listCapacity, false);
        setSelection(0, 2);
    }

    /**
     * Copies SystemMenu names and image ids into arrays aligned by index with systemIds. systemIds
     * takes the MenuLabels.orderCodes array reference itself, not a copy.
     */
    public final void loadSystemEntries() {
        systemIds = MenuLabels.orderCodes;
        sysImageIds = new byte[systemIds.length];
        guideWindow = new String[systemIds.length];
        for (byte b = 0; b < systemIds.length; b++) {
            guideWindow[b] = MenuLabels.contextMenuItems[b];
            sysImageIds[b] = MenuLabels.skillCodes[b];
        }
    }

    /**
     * Resets the tab to 0 and drops all grid data, so the next loadShortcutTab starts from
     * scratch.
     */
    private void applyAction() {
        GameState.getInstance().selectionCache = null;
        shortcutTab = 0;
        shortcutItems = null;
        altShortcuts = null;
        shortcutList = null;
        guideWindow = null;
        GameState.getInstance().xCoords = null;
        GameState.getInstance().selectionCache = null;
    }

    /**
     * The layout's tabCount is read as the selected tab index. Nothing happens unless it differs
     * from shortcutTab. Tabs 1 and 4 mark controls busy and send a list request, then the grid is
     * rebuilt at once from the skillCount GameState holds at that moment.
     */
    private void resetSelection2() {
        byte tab = layout.selected;
        if (shortcutTab != tab) {
            shortcutTab = tab;
            switch (tab) {
                case 1:
                    ChatManager.getInstance().setBusy(true);
                    PacketSender.sendMoveMode((byte) 1, (byte) 0, 0);
                    break;
                case 4:
                    ChatManager.getInstance().setBusy(true);
                    PacketSender.sendSkillUse((byte) 1, (byte) 0, 0, -1, (byte) 0);
                    break;
                default:
                    break;
            }
            loadShortcutTab();
        }
    }

    /**
     * Binds the selected grid entry to the slot for the given key. It does nothing while shortcut
     * options are disabled.
     */
    private void handleKey(int key) {
        if (shortcutList.active) {
            // 13 shortcut slots per page
            byte slot = (byte) (ChatManager.getInstance().slotIndices[key] + GameController.getInstance().flags * 13);
            switch (shortcutTab) {
                case 0:
                    {
                        byte selected = shortcutList.selectedIndex();
                        // An empty cell has no shortcutItems key and leads to Notice.show(). A prop
                        // that is no longer in the props list breaks out silently, with no call
                        // and no notice.
                        RecordData prop = (RecordData) shortcutItems.get((int) selected);
                        if (prop != null) {
                            int propIndex = findPropIndex(GameState.getInstance().props, prop.id);
                            if (propIndex != -1) {
                                GameController.getInstance();
                                GameController.changeSkillSlot(propIndex, slot);
                                return;
                            }
                            break;
                        }
                        Notice.show();
                        return;
                    }
                case 1:
                case 4:
                    {
                        // These tabs pass the grid position straight through as the listed item's
                        // slot; an empty cell leads to Notice.show(), as on tab 0.
                        if (GameState.getInstance().nameTable != null && GameState.getInstance().nameTable.get(new Integer(shortcutList.selectedIndex())) != null) {
                            GameController.getInstance();
                            GameController.changeSkillSlot(new Integer(shortcutList.selectedIndex()).intValue(), slot);
                            return;
                        }
                        Notice.show();
                        return;
                    }
                case 2:
                    {
                        byte systemId = systemIds[shortcutList.selectedIndex()];
                        GameController.getInstance();
                        GameController.swapSkillSlots(slot, systemId);
                        // After a system shortcut is set, the system arrays are reloaded from
                        // SystemMenu.
                        loadSystemEntries();
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Fills guideWindow with two plan labels, appends an extra marker to the entry for the active
     * key scheme, and places the cursor on that entry.
     */
    /**
     * The four movement keys (up, left, right, down, as ChatManager.loadCategorySlots orders the
     * categories) of the key plan at the cursor, as key slot indices: plan 1 the arrow keys (slots
     * 9 to 12), plan 2 the digits 2, 4, 6 and 8 (slots 1, 3, 5 and 7). keyToIndex reads slot 1 of
     * the same arrays back (16384 is plan 1, 16 plan 2).
     */
    private byte[] getSelectedItem() {
        return getCursorIndex() == 0 ? new byte[] {9, 10, 11, 12} : new byte[] {1, 3, 5, 7};
    }

    /** The special items view's rows start as an empty list when none are held. */
    private void prepareSpecialItems() {
        if (GameState.getInstance().specialRows == null) {
            GameState.getInstance().specialRows = new Vector(1, 1);
        }
    }

    private void initPlanMenu() {
        guideWindow = new String[]{"Ph\u01b0\u01a1ng \u00c1n 1", "Ph\u01b0\u01a1ng \u00c1n 2"};
        itemCount = (short) guideWindow.length;
        // For example, listAreaHeight 140 and fontHeight 12 give (140-20)/12 = 10 rows.
        visibleRows = (byte) ((GameData.listAreaHeight - 20) / GameData.fontHeight);
        byte activePlan = keyToIndex(ChatManager.getInstance().categorySlots);
        guideWindow[activePlan] = new StringBuilder(String.valueOf(guideWindow[activePlan])).append(" (K\u00edch Ho\u1ea1t)").toString();
        // Only when the active index exceeds the visible rows is the cursor pinned to the last row
        // and the list scrolled. With two entries and at least two rows the else branch sets the
        // cursor to the index with no scroll.
        if (activePlan > visibleRows) {
            cursorRow = (short) (visibleRows - 1);
            scrollTop = (short) (activePlan - visibleRows - 1);
        } else {
            cursorRow = activePlan;
            scrollTop = 0;
        }
        setSelection(10, 2);
        // One row-sized buffer, width limit by font height, later used to draw the highlight.
        GameState.getInstance().xCoords = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short) GameData.fontHeight, 1144385017);
    }

    /**
     * Draws the panel and two framed boxes, then the highlight at cursorRow, then the labels. When
     * there are more items than rows, only the window starting at scrollTop is drawn.
     */
    private void drawShopOffer(Graphics graphics) {
        drawTooltip(title, itemCount, getCursorIndex(), visibleRows);
        PanelRenderer.getInstance().drawBox(4, 38, Layout.panelWidth, GameData.screenHeight - 38 - 30, new int[]{8142636, 14995858, 16314576});
        DrawUtil.drawFrame(14, 43, TextUtil.getWidthLimit() - 4, (GameData.fontHeight << 1) + 10, new int[]{14995858, 16642234}, true);
        DrawUtil.drawFrame(14, 43 + (GameData.fontHeight << 1) + 20, TextUtil.getWidthLimit() - 4,
                GameData.screenHeight - 38 - 5 - (GameData.fontHeight << 1) - 20 - 34, new int[]{14995858, 16642234}, true);
        PanelRenderer.getInstance().fillRect(12, 43 + cursorRow * GameData.fontHeight, TextUtil.getWidthLimit(), GameData.fontHeight);
        // The hint x centres the width of that fixed string on the screen; hintY is mid-screen.
        short hintX = (short) ((GameData.screenWidth - GameData.titleFont.stringWidth("\u5411\u4e0a\u884c\u8d70\uff1a\u4e0a\u952e")) / 2);
        short hintY = (short) (GameData.screenHeight / 2);
        graphics.setColor(0);
        if (itemCount > visibleRows) {
            for (byte b = 0; b < visibleRows; b++) {
                int y = 43 + b * GameData.fontHeight;
                graphics.drawString(guideWindow[b + scrollTop], 17, y, 20);
            }
        } else {
            for (byte b = 0; b < itemCount; b++) {
                int y = 43 + b * GameData.fontHeight;
                graphics.drawString(guideWindow[b], 17, y, 20);
            }
        }
        byte rowHeight = GameData.fontHeight;
        byte lineHeight = GameData.fontHeight;
        GameController.getInstance();
        getCursorIndex();
        GameController.drawLines(graphics, new String[0], hintX, hintY);
        // The scroll bar sits 12 pixels from the right edge and spans listAreaHeight.
        ChatManager.getInstance().setProgressRange(GameData.screenWidth - 12, GameData.fontHeight + 16, GameData.listAreaHeight, visibleRows, itemCount, getCursorIndex());
    }

    private static byte[] emptyBytes() {
        return new byte[0];
    }

    /**
     * Maps the second key code of a scheme, each a single-bit value, to an index 0..5; for example
     * 16 gives 1. Any other code gives -1.
     */
    private static byte keyToIndex(int[] keys) {
        switch (keys[1]) {
            case 4:
                return 3;
            case 16:
                return 1;
            case 256:
                return 5;
            case 4096:
                return 2;
            case 8192:
                return 4;
            case 16384:
                return 0;
            default:
                return -1;
        }
    }

    /**
     * Drops the text array and both GameState row buffers used by the list views.
     */
    private void clearItems() {
        guideWindow = null;
        GameState.getInstance().xCoords = null;
        GameState.getInstance().selectionCache = null;
    }

    /**
     * Always shows five tip rows. guideWindow holds ten slots: an even slot for the numbered label
     * and the odd slot after it for the phrase text.
     */
    private void initTips() {
        itemCount = 5;
        byte byte1 = 0;
        guideWindow = new String[10];
        // entries are stored as pairs: numbered label, then text
        if (Settings.quickTags != null) {
            for (byte byte0 = 0; byte0 < Settings.quickTags.length / 2; byte0++) {
                guideWindow[byte0 << 1] = (new StringBuilder(String.valueOf(++byte1))).append(".").append(Settings.quickTags[byte0 << 1]).toString();
                guideWindow[(byte0 << 1) + 1] = Settings.quickTags[(byte0 << 1) + 1];
            }

        }
        // Fills the unused rows with a placeholder label and empty text, counting down to the
        // first unused one. For example, two loaded phrases leave byte1 = 2, so byte2 runs 4, 3, 2
        // and fills rows numbered 5, 4 and 3.
        for (byte byte2 = 4; byte2 > byte1 - 1; byte2--) {
            guideWindow[byte2 << 1] = (new StringBuilder(String.valueOf(byte2 + 1))).append(". C\u00e2u th\u00f4ng d\u1ee5ng (kh\u00f4ng \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng)").toString();
            guideWindow[(byte2 << 1) + 1] = "";
        }

        setSelection(9, 2);
        GameState.getInstance().xCoords = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short) GameData.fontHeight, 1144385017);
    }

    /**
     * Overwrites the pair at the cursor row and numbers the label from one. For example, cursor
     * index 2 writes slots 4 and 5 with the label prefix "3.".
     */
    public final void addRow(String s, String s1) {
        guideWindow[getCursorIndex() << 1] = (new StringBuilder(String.valueOf(getCursorIndex() + 1))).append(".").append(s).toString();
        guideWindow[(getCursorIndex() << 1) + 1] = s1;
    }

    /**
     * Draws only the even label slots of guideWindow; the odd text slots are never drawn here.
     */
    private void paintRows(Graphics graphics) {
        drawTooltip(title, itemCount, getCursorIndex(), visibleRows);
        PanelRenderer.getInstance().fillRect(12, GameData.fontHeight + 16 + cursorRow * GameData.fontHeight, TextUtil.getWidthLimit(), GameData.fontHeight);
        graphics.setColor(0);
        if (itemCount > visibleRows) {
            for (byte b = 0; b < visibleRows; b++) {
                int y = GameData.fontHeight + 16 + b * GameData.fontHeight;
                // Addition binds tighter than the shift, so the index is (b + scrollTop) << 1, the
                // label slot of that row.
                graphics.drawString(guideWindow[b + scrollTop << 1], 12, y, 20);
            }
            return;
        }
        for (short s = 0; s < itemCount; s++) {
            int y = GameData.fontHeight + 16 + s * GameData.fontHeight;
            graphics.drawString(guideWindow[s << 1], 12, y, 20);
        }
    }

    /**
     * Returns a label for a member based on sysTextId. For 34 it is the rank for occupation 1 to
     * 3; for 35 it is the team label with teamNumber when that is non-zero; otherwise it is the
     * empty string.
     */
    public final String describe(ItemGroup member) {
        String s1 = "";
        if (sysTextId == 34) {
            switch (member.rank) {
            default:
                break;

            case 1:
                s1 = "Bang Ch\u00fang";
                break;

            case 2:
                s1 = "Bang Ph\u00f3";
                break;

            case 3:
                s1 = "Bang Ch\u1ee7";
                break;
            }
        } else if (sysTextId == 35 && member.group != 0) {
            s1 = new StringBuilder("\u0110\u1ed9i ").append(member.group).toString();
        }
        return s1;
    }

    /**
     * Gives focus to exactly one of closeButton, activeBox or the tab layout, or to none of them
     * in mode 3, and records the mode in choice. Mode 0 also sets sysTextId to 10.
     */
    public final void setMode(int i) {
        switch (i) {
            case 0:
                closeButton.setActive(true);
                GameState.getInstance().dialogA.setActive(false);
                layout.focused = false;
                choice = 0;
                sysTextId = 10;
                return;

            case 1:
                closeButton.setActive(false);
                GameState.getInstance().dialogA.setActive(true);
                layout.focused = false;
                choice = 1;

                // The -35 and -72 screens read from the itemNames table; all others read from
                // activeHashtable.
                if (sysTextId != -35 && sysTextId != -72) {
                    onItemUsed(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
                } else
                    onItemUsed(GameState.getInstance().stallTable, GameState.getInstance().dialogA.selectedIndex());
                return;

            case 2:
                closeButton.setActive(false);
                GameState.getInstance().dialogA.setActive(false);
                layout.focused = true;
                choice = 2;
                return;

            case 3:
                closeButton.setActive(false);
                GameState.getInstance().dialogA.setActive(false);
                layout.focused = false;
                choice = 3;
                return;

            default:
                return;
        }
    }

    /**
     * Pages hold 20 rows. auctionSlotB receives the page count and auctionSlotA is read as the
     * current page. For example, 45 entries give 44/20+1 = 3 pages, and page 3 shows 45-40 = 5
     * rows.
     */
    private void updatePaging() {

        // Screen -31 pages over GameState's eventsA list instead of entries.
        if (screenId == -31) {
            updatePagingList();
            return;
        } else {
            // An empty entries vector gives (-1)/20+1 = 1 page, since integer division truncates
            // toward zero.
            GameState.getInstance().auctionSlotB = (short) ((entries.size() - 1) / 20 + 1);
        }
        if (GameState.getInstance().xCoords == null) {
            GameState.getInstance().xCoords = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short) GameData.fontHeight, 1144385017);
        }

        if (GameState.getInstance().auctionSlotA >= GameState.getInstance().auctionSlotB) {
            byte byte0 = (byte) (entries.size() - (GameState.getInstance().auctionSlotA - 1) * 20);

            itemCount = (byte0 > 20 ? (byte) 20 : byte0);
        } else {
            itemCount = 20;
        }
    }

    /**
     * Same paging rule as updatePaging, applied to the eventsA list.
     */
    private void updatePagingList() {
        GameState.getInstance().auctionSlotB = (short) ((GameState.getInstance().eventsA.size() - 1) / 20 + 1);
        if (GameState.getInstance().xCoords == null) {
            GameState.getInstance().xCoords = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short) GameData.fontHeight, 1144385017);
        }

        if (GameState.getInstance().auctionSlotA >= GameState.getInstance().auctionSlotB) {
            byte byte0 = (byte) (GameState.getInstance().eventsA.size() - (GameState.getInstance().auctionSlotA - 1) * 20);

            itemCount = (byte0 > 20 ? (byte) 20 : byte0);
        } else {
            itemCount = 20;
        }
    }

    /**
     * Checks whether the current selection has a record. Mode 3 looks up the activeBox selection
     * in the sizeTable entry named by shopNames for the tab; mode 2 looks up the dialogD selection
     * in the colorTable entry for the bag tab. A hit selects 4, a miss or any other mode selects
     * 100, and boxes that are not ready leave the selection unchanged.
     */
    private void validateSelection(byte modeIndex) {
        switch (modeIndex) {

            case 3:
                if (GameState.getInstance().dialogA == null || !GameState.getInstance().dialogA.active) {
                    break;
                }
                byte tab = layout.selected;
                String s = GameState.getInstance().shopNames[tab];
                Hashtable hashtable = (Hashtable) GameState.getInstance().sizeTable.get(s);
                byte item_key = GameState.getInstance().dialogA.selectedIndex();
                if (hashtable != null && hashtable.containsKey((int) item_key))
                    setSelection(4, 2);
                else
                    setSelection(100, 2);

                break;

            case 2:
                if (GameState.getInstance().dialogD == null || !GameState.getInstance().dialogD.active) {
                    break;
                }
                tab = GameState.getInstance().subLayout.selected;
                Hashtable hashtable1 = (Hashtable) GameState.getInstance().colorTable.get((int) tab);
                byte item_key1 = GameState.getInstance().dialogD.selectedIndex();
                if (hashtable1 != null && hashtable1.containsKey((int) item_key1)) {

                    RecordData ar1 = (RecordData) hashtable1.get(Integer.valueOf(item_key1));
                    // A record value of 0 or -1 counts as a single unit: columnIndex2 becomes 1
                    // and allowMultiBuy stays off. Any other value is copied into columnIndex2
                    // with allowMultiBuy on.
                    if (ar1.maxCount == 0 || ar1.maxCount == -1) {
                        allowMultiBuy = false;
                        columnIndex2 = 1;
                    } else {
                        allowMultiBuy = true;
                        columnIndex2 = ar1.maxCount;
                    }

                    setSelection(4, 2);
                } else {
                    setSelection(100, 2);
                }
                break;

            default:
                setSelection(100, 2);
                allowMultiBuy = false;

                break;
        }
        // The mode index is stored in every case, including the early breaks for boxes that are
        // not ready.
        GameData.sysTextIndex = modeIndex;
    }

    /**
     * Codes 21 to 25 repeat the sizeTable lookup from validateSelection mode 3 but leave
     * allowMultiBuy untouched. Code 10 looks up the storage selection in shopItems, where a null table
     * counts as a miss.
     */
    private void selectByKey(byte byte0) {
        switch (byte0) {

            default:
                setSelection(100, 2);
                break;

            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                byte tab = layout.selected;
                String s = GameState.getInstance().shopNames[tab];
                Hashtable hashtable = (Hashtable) GameState.getInstance().sizeTable.get(s);
                byte item_key = GameState.getInstance().dialogA.selectedIndex();
                if (hashtable != null && hashtable.containsKey((int) item_key)) {
                    RecordData ar1 = (RecordData) hashtable.get(Integer.valueOf(item_key));
                    if (ar1.value == 0 || ar1.value == -1) {
                        columnIndex2 = 1;
                    } else {
                        columnIndex2 = ar1.value;
                    }
                    setSelection(4, 2);
                } else {
                    setSelection(100, 2);
                }
                break;

            case 10:
                item_key = GameState.getInstance().dialogD.selectedIndex();
                if (GameState.getInstance().shopItems == null || !GameState.getInstance().shopItems.containsKey((int) item_key)) {
                    setSelection(100, 2);
                    break;
                }
                RecordData ar1 = (RecordData) GameState.getInstance().shopItems.get(Integer.valueOf(item_key));
                if (ar1.value == 0 || ar1.value == -1) {
                    columnIndex2 = 1;
                } else {
                    columnIndex2 = ar1.value;
                }
                setSelection(4, 2);
                break;
        }
    }

    /**
     * Turns the focused box into a code for selectByKey. Tabs 0 to 4 of a ready activeBox give 21
     * to 25; otherwise a ready bag gives 10. A tab outside 0 to 4 leaves sysTextIndex unchanged.
     */
    private void resolveAction() {
        if (GameState.getInstance().dialogA != null && GameState.getInstance().dialogA.active) {
            switch (layout.selected) {
                case 0:
                    GameData.sysTextIndex = 21;
                    break;

                case 1:
                    GameData.sysTextIndex = 22;
                    break;

                case 2:
                    GameData.sysTextIndex = 23;
                    break;

                case 3:
                    GameData.sysTextIndex = 24;
                    break;

                case 4:
                    GameData.sysTextIndex = 25;
                    break;
            }
        } else if (GameState.getInstance().dialogD.active) {
            GameData.sysTextIndex = 10;
        }
    }

    /*
     * State read and written by other classes (ItemMenu, InputForm, PacketHandler, PacketSender,
     * PacketDispatcher) while this screen is shown.
     */

    /**
     * Number of goods on the own stall; nothing more can be listed once it reaches
     * GameState.maxStallItems.
     */
    public int stallCount;
    /**
     * Stall entry picked for an action, -1 for none.
     */
    public int stallSelection = -1;
    /**
     * Topic text of the stall being viewed, as read from the stall packet.
     */
    public String stallTopic = "";
    /**
     * Set while the mail form waits for an item or gold to be attached; openNameInput then
     * returns to the -102 layout so the draft is kept.
     */
    public boolean attachPending;
    /**
     * Tab selected on the layout when an attachment is requested.
     */
    public byte attachTab;
    /**
     * Set while an item is being attached to a gift, so the NPC menu steps show the attach
     * header instead of the NPC name.
     */
    public boolean attachMode;
    /**
     * Equipment block of the selected pet; the pet sits at key blockA - 8 of the hero's
     * effectNames.
     */
    public int blockA;
    /**
     * True after a top-level option of menu -51 sent its request; the next choice then reads the
     * sub-options.
     */
    public boolean dialogOpen;
    /**
     * Set by PacketSender when a dialog node of kind 1 to 9 is handled on the client, so the
     * next dialog follows without a packet; flagC holds that node's weight.
     */
    public boolean autoAdvance;
    public byte flagC;
    /**
     * 0 when the NPC list of the current menu step is empty.
     */
    public byte emptyState;
    /**
     * Name of the NPC trade entry shown in mode 3.
     */
    public String headline = "";
    /**
     * Selected slot of the bag (panel 10) and of the storage (panel 58), used to reselect the
     * item after the table changed.
     */
    public int bagPage;
    public int storagePage;
    /**
     * 0 while the bag and storage panels show their item list.
     */
    public byte tabState;

    /**
     * Returns the tab selected on the layout, for example the mail attachment tab.
     */
    public final byte getSelectedTab() {
        return layout.selected;
    }

    /**
     * Shows the chat input form again after a tag was inserted into its text.
     */
    public final void showChatForm() {
        InputForm.getInstance().show();
    }

    /**
     * Reselects the goods under the cursor of the stall grid (its maxStallItems places), or the
     * empty setup when the stall has none left.
     */
    public final void refreshStall() {
        if (buttonPanel == null) {
            setSelection(100, 2);
            return;
        }
        onItemUsed(GameState.getInstance().stallTable, buttonPanel.selectedIndex());
    }

    /**
     * Reselects the own pet under the cursor after the hero's pet table (cacheMap) was replaced.
     * Other pet views keep their selection.
     */
    public final void refreshPets() {
        if (ownPet) {
            selectItem(PlayerUnit.active.cacheMap, getItemY());
        }
    }

    /**
     * Lists the entries of the NPC step held in GameState.dialogItems.
     */
    public final void showSkillList() {
        showList(GameState.getInstance().dialogItems);
    }

    /**
     * Number of tabs the tab bar divides its width by (PacketDispatcher sets it with the tab labels
     * of a skill list step).
     */
    public final void setTabCount(byte count) {
        tabCount = count;
    }

    /**
     * Drops what the mail form (InputForm -102) would attach: the item table it reads the attached
     * item from and the attached gold. InputForm calls it when Back leaves a pending attachment.
     */
    public final void cancelAttachment() {
        GameState.getInstance().nameTable = null;
        GameState.getInstance().auctionTimer = 0;
    }

    /**
     * Position in props of the first prop whose id matches, or -1 when props is null or has no
     * match. handleKey uses it to map a grid cell back to the GameState props list.
     */
    private static int findPropIndex(Vector props, int id) {
        if (props != null) {
            for (int index = 0; index < props.size(); index++) {
                if (((RecordData) props.elementAt(index)).id == id) {
                    return index;
                }
            }
        }
        return -1;
    }
}
