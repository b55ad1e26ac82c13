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
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Screen controller: opens a screen by its id and builds the lists, bag views and dialog
// text that the screen shows.
public final class GameScreen
implements NetworkLink {
    private Hashtable itemMap;
    private String titleText;
    private int columnX;
    private int boxX2;
    private int panelWidth2;
    private int panelX;
    private int panelY2;
    private int boxY2;
    private Grid infoPanel;
    private Grid activeMenu = null;
    private Hashtable altMenuItems;
    private Sprite[] items;
    public String caption = "";
    private String[] extraLabels;
    public String[] labels2;
    private boolean dirty;
    private boolean isListMode;
    private boolean autoOpen;
    private byte flags2;
    private byte lastKeyA;
    private byte cursorColumn;
    private byte pageIndex;
    private byte infoState;
    private byte detailIndex;
    private byte detailPage;
    private byte lastChatType;
    private byte[] bagData;
    private int listHeight;
    private int contentHeight;
    private int capacity;
    private int contentX2;
    private int cursorColumn2;
    private int boxY;
    private int flagA;
    private int boxWidth;
    private int lastColumn;
    private int detailHeight;
    private int scrollOffset;
    private int bottomMargin;
    private short itemCount2;
    private short cursorPosition;
    private short armorIndex;
    private short scrollOffset2;
    public ListView listPanel;
    public ListView buttonPanel;
    public Sprite[] altMenuItems2;
    public PopupBox closeButton;
    public Cursor cursor;
    public String title3 = "";
    public String statusText;
    public String[] items2;
    private String[] itemNames;
    private String[] buttonLabels;
    /**
     * Created once per GameScreen and reconfigured by setup on every screen that uses tabs, so a
     * branch that skips setup keeps the previous screen's tabs.
     */
    public Focus layout = new Focus();
    private boolean active2 = true;
    private boolean dirty3;
    public boolean flagged;
    private boolean hasMore = false;
    /**
     * Set by screen 33; while true, the branch shared by screens 10 and 33 shows nameTable instead
     * of mapTable.
     */
    private boolean deferredRefresh = false;
    public boolean dirty4;
    public boolean allowMultiBuy;
    public byte accessoryCursor;
    public byte lastColumn2;
    private byte activeCursorType;
    public byte mode;
    /**
     * Written as the last step of openScreen, so while the switch runs it still holds the id of
     * the previously opened screen.
     */
    public byte screenId;
    public byte choice;
    public byte armorLevel;
    private byte baseIndex;
    public byte moveState;
    public byte alignment;
    public byte boxState;
    public byte actionState;
    /**
     * How many list rows fit; openScreen resets it to Config.defaultRows and many branches then
     * recompute it from the layout height.
     */
    public byte visibleRows;
    public byte activeBox;
    private byte moveDelta;
    public byte currentMode;
    public byte columnIndex;
    private int lastState;
    public int countA;
    public int columnIndex2;
    public int groupIndex;
    public int matIndex;
    public int panelY3;
    public short itemCount;
    public short selectedRow;
    public short cursorY;
    public static GameScreen instance = null;
    /**
     * Tab captions used as buttonLabels by screen 10.
     */
    private static final String[] TAB_NAMES = {"Trang B\u1ecb", "D\u01b0\u1ee3c Ph\u1ea9m", "V\u1eadt Li\u1ec7u",
            "Nhi\u1ec7m V\u1ee5", "\u0110\u1eb7c Bi\u1ec7t"};
    /**
     * Static, so the four names set by screen -47 are shared by all instances.
     */
    private static String[] shortcutNames;
    /**
     * Static selected tab for screen 64, so the chosen skill page survives closing and reopening
     * the screen.
     */
    private static byte skillPage;
    private short bagLabels;
    private short bagIcons;
    private short bagItems;
    private short bagSlots;

    /**
     * Any id not listed falls to default and only gets the common resets plus the new screenId.
     * Branches that have content replace the default selection of 100 with 4, 0 or 26.
     */
    public final void openScreen(byte screen, String title) {
        this.title3 = title;
        this.visibleRows = Config.defaultRows;
        ChatManager.getInstance().pending = false;
        this.actionState = 0;
        this.cursorPosition = 0;
        ChatManager.getInstance().scrollX = 0;
        ChatManager.getInstance().scrollY = 0;
        TextUtil.resetScroll();
        // Default selection for a screen with nothing to pick; branches that find content
        // overwrite it.
        this.setSelection(100, 2);
        switch (screen) {
            case -113: {
                // Same as the default except one row fewer.
                this.visibleRows = (byte)(Config.defaultRows - 1);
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
                new MapDialog("B\u1ea3n \u0110\u1ed3", 0, screen);
                MapDialog.getInstance().setContent(Config.loadingText);
                MapDialog.getInstance().setSelection(1, 100, 2);
                break;
            }
            case -82: {
                this.initOptions();
                break;
            }
            case -81: {
                // Codes are loaded before initView runs.
                this.loadCodes();
                this.initView();
                break;
            }
            case -72:
            case -35: {
                // Both ids clear pending state; only -72 also makes buttonPanel active,
                // deactivates dialogA and resets currentMode, so dialogA must already exist for
                // -72.
                this.clearPending();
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
                ChatManager.getInstance().setVisible(true);
                // The list request goes out before the tab layout is built.
                NetworkSender.requestList((byte)1, -1);
                // viewType 1 selects the alternate labels; every other value uses the standard
                // ones.
                if (AppConfig.GameWorld.viewType != 0 && AppConfig.GameWorld.viewType == 1) {
                    this.labels2 = Labels.altModeLabels;
                } else {
                    this.labels2 = Labels.modeLabels;
                }
                // Tabs at x 4, y 38, width Labels.insetSmall, height 32, with columnIndex2 cut
                // down to a byte as the selected tab.
                this.layout.setup((short)4, (short)38, (short)Labels.insetSmall, (short)32, this.labels2, (byte)this.columnIndex2);
                this.layout.focused = true;
                this.createLayout();
                // Rows that fit between the tab bar and the bottom: 31 pixels and one font line
                // are held back and integer division rounds down, e.g. height 320, bottomY 70,
                // font 16 gives (320-70-31-16)/16 = 12.
                this.visibleRows = (byte)((Config.screenHeight - this.layout.bottomY - 31 - Config.fontHeight) / Config.fontHeight);
                break;
            }
            case -47: {
                this.labels2 = new String[]{"H\u1ed9p Th\u01b0 \u0110\u1ebfn"};
                shortcutNames = new String[]{"B\u1ea1n", "H\u1ecdp", "H\u1ec7", "M\u1ea1ch"};
                // Inset by 8 on the left and narrowed by 8, with mode as the selected tab.
                this.layout.setup((short)8, (short)38, (short)(Labels.insetSmall - 8), (short)32, this.labels2, this.mode);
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
                    GameState.getInstance().dialogD = new ListView(4, 50, Labels.insetSmall, (Config.screenHeight >> 1) - GameState.getInstance().rng.bottomY - 24, 16, true);
                    GameState.getInstance().dialogD.setItemCount(GameState.getInstance().moveState);
                    GameState.inputHandler.setActive(true);
                    GameState.getInstance().dialogD.refreshTooltip();
                }
                // The description layout and dialogA are set up only when descList has a first
                // entry; resolveAction runs in both cases.
                if (GameState.getInstance().descList != null && GameState.getInstance().descList[0] != null) {
                    this.layout.setup((short)12, (short)(Config.screenHeight >> 1), (short)(Config.screenWidth - 24), (short)32, GameState.getInstance().descList, (byte)0);
                    this.layout.focused = false;
                    this.layout.selected = (byte)GameState.getInstance().actionState;
                    // Called after the selected tab has been copied from GameState.actionState.
                    this.validateSelection((byte)10);
                    if (GameState.getInstance().dialogA == null) {
                        // dialogA starts active exactly when dialogD does not, so only one of the
                        // two lists takes input.
                        GameState.getInstance().dialogA = new ListView(4, this.layout.bottomY, Labels.insetSmall, Config.screenHeight - 38 - this.layout.bottomY - 6, 16, !GameState.getInstance().dialogD.active);
                    }
                }
                this.resolveAction();
                GameState.inputHandler.setActive(false);
                break;
            }
            case -39: {
                if (GameState.getInstance().dialogD == null) {
                    // Unlike -43, the first opening also fills rng from nameList and places
                    // dialogD directly under rng without the 24-pixel gap.
                    GameState.getInstance().rng.setup((short)12, (short)38, (short)(Config.screenWidth - 24), (short)32, GameState.getInstance().nameList, (byte)0);
                    GameState.getInstance().rng.focused = false;
                    GameState.getInstance().dialogD = new ListView(4, GameState.getInstance().rng.bottomY, Labels.insetSmall, (Config.screenHeight >> 1) - GameState.getInstance().rng.bottomY, 16, true);
                    GameState.getInstance().dialogD.setItemCount(GameState.getInstance().moveState);
                    GameState.inputHandler.setActive(true);
                    GameState.getInstance().dialogD.refreshTooltip();
                }
                this.layout.setup((short)12, (short)(Config.screenHeight >> 1), (short)(Config.screenWidth - 24), (short)32, GameState.getInstance().descList, (byte)0);
                this.layout.focused = false;
                this.layout.selected = (byte)GameState.getInstance().actionState;
                if (GameState.getInstance().dialogA == null) {
                    GameState.getInstance().dialogA = new ListView(4, (Config.screenHeight >> 1) + 32, Labels.insetSmall, Config.screenHeight - 38 - this.layout.bottomY, 16, !GameState.getInstance().dialogD.active);
                } else {
                    // A dialogA that already exists gets the opposite active state of dialogD,
                    // then selectByKey 3 or 2 is applied according to which list is active.
                    GameState.getInstance().dialogA.setActive(!GameState.getInstance().dialogD.active);
                    if (GameState.getInstance().dialogA.active) {
                        this.selectByKey((byte)3);
                    } else if (GameState.getInstance().dialogD.active) {
                        this.selectByKey((byte)2);
                    }
                }
                GameState.inputHandler.setActive(false);
                break;
            }
            case -38: {
                // Rebuilds the shared xCoords table from the text width limit and font height
                // before the player list is loaded.
                GameState.getInstance().xCoords = Painter.buildTable(TextUtil.getWidthLimit(), (short)Config.fontHeight, 1144385017);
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
                this.visibleRows = (byte)((Config.screenHeight - 38 - 31 - 12 - Config.fontHeight + 4) / Config.fontHeight);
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
                this.labels2 = Labels.relationLabels;
                if (screen == -32) {
                    this.lastState = 1;
                    this.layout.setup((short)4, (short)38, (short)Labels.insetSmall, (short)32, this.labels2, (byte)this.lastState);
                    ChatManager.getInstance().setVisible(true);
                    this.createLayout();
                    this.visibleRows = (byte)((Config.screenHeight - this.layout.bottomY - 31 - Config.fontHeight) / Config.fontHeight);
                    NetworkSender.sendTextCommand((byte)1, (byte)2, "");
                }
                if (screen == -33) {
                    this.lastState = 2;
                    this.layout.setup((short)4, (short)38, (short)Labels.insetSmall, (short)32, this.labels2, (byte)this.lastState);
                    this.createLayout();
                    this.visibleRows = (byte)((Config.screenHeight - this.layout.bottomY - 31 - Config.fontHeight) / Config.fontHeight);
                    ChatManager.getInstance().setVisible(true);
                    NetworkSender.sendTextCommand((byte)1, (byte)3, "");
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
                this.labels2 = Labels.relationLabels;
                this.layout.setup((short)4, (short)38, (short)Labels.insetSmall, (short)32, this.labels2, (byte)this.lastState);
                this.layout.focused = true;
                this.createLayout();
                this.visibleRows = (byte)((Config.screenHeight - this.layout.bottomY - 31 - Config.fontHeight) / Config.fontHeight);
                ChatManager.getInstance().setVisible(true);
                NetworkSender.sendTextCommand((byte)1, (byte)1, "");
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
                this.cursor = new Cursor(text, this.infoPanel.getCell(2, 1).x + 12, 42, this.infoPanel.getCell(2, 1).width - 24, Config.screenHeight - 36 - 38, 6896918);
                this.setSelection(100, 2);
                break;
            }
            case -25: {
                // A new empty table replaces Config.activeHashtable each time this screen opens.
                Config.activeHashtable = new Hashtable<>();
                StringBuilder builder = new StringBuilder("Nh\u1ea5n \u201cX\u00e1c Nh\u1eadn\u201d \u0111\u1ec3 b\u1eaft \u0111\u1ea7u ki\u1ec3m tra k\u1ebft n\u1ed1i m\u1ea1ng.\nKi\u1ec3u k\u1ebft n\u1ed1i hi\u1ec7n t\u1ea1i: ");
                boolean connectionMode = Settings.connectionMode;
                String text = builder.append("K\u1ebft n\u1ed1i SOCKET\n").toString();
                this.items2 = TextUtil.wrapText(text, TextUtil.getWidthLimit() - 12);
                this.createLayout();
                this.cursor = new Cursor(text, this.infoPanel.getCell(2, 1).x + 12, 42, this.infoPanel.getCell(2, 1).width - 24, Config.screenHeight - 36 - 38, 255);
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
                Hud.getInstance().open((byte)-19);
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
                this.labels2 = GameState.dialogLines;
                this.layout.setup((short)4, (short)38, (short)Labels.insetSmall, (short)32, this.labels2, (byte)0);
                this.layout.focused = true;
                this.createLayout();
                // List width is the cell width minus 28; height is half of the space between the
                // tabs and the bottom bar, minus half a line.
                int width = this.infoPanel.getCell(2, 1).width - 12 - 16;
                // The shift binds after the subtractions, e.g. height 320, bottomY 70, font 16:
                // (320-31-72-2)>>1 = 107, minus 8 gives 99.
                int height = (Config.screenHeight - 31 - (this.layout.bottomY + 2) - 2 >> 1) - (Config.fontHeight >> 1);
                GameState.getInstance().dialogA = new ListView(14, this.layout.bottomY + 8, width, height, GameState.dialogBytes[0], false);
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
                GameState.getInstance().playerMenu = ((PlayerCharacter)GameState.getInstance().battleMenu).createMenu();
                GameState.getInstance().playerMenu.applyState((byte)0, GameState.getInstance().playerMenu.state, (byte)1);
                this.openPage(4);
                // Centres a 115-pixel-wide box, e.g. (240-115)>>1 = 62 on a 240-pixel screen.
                this.closeButton = new PopupBox((short)(Config.screenWidth - 115 >> 1), (short)40, true);
                break;
            }
            case -5: {
                this.showItems(GameState.getInstance().mapTable);
                this.choice = 0;
                this.moveState = 0;
                // Layout is computed before selectEntry, which then uses moveState 0.
                this.computeLayout();
                this.selectEntry(GameState.getInstance().mapTable, this.moveState);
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
                    this.buttonLabels = TAB_NAMES;
                } else if (screen == 33) {
                    this.buttonLabels = Labels.bagTabLabels;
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
                GameState.getInstance().playerMenu = AppConfig.GameWorld.createMenu();
                GameState.getInstance().playerMenu.initState((byte)0, GameState.getInstance().playerMenu.state);
                GameState.getInstance().playerMenu.setEnabled(true);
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
                this.panelX = (Config.screenWidth - Config.gridColumns * 24) / 2;
                this.panelY2 = 79;
                this.panelWidth2 = 192;
                this.labels2 = this.itemNames;
                // Tabs are rebuilt only for mode 0; any other mode keeps the earlier setup and
                // only refocuses it.
                if (this.mode == 0) {
                    this.layout.setup((short)8, (short)38, (short)(Labels.insetSmall - 8), (short)32, this.labels2, this.mode);
                }
                this.layout.focused = true;
                this.lastKeyA = 0;
                // One 22-pixel row for every 8 cells plus one, e.g. rawFlag 16 gives 16/8+1 = 3
                // rows, 66 pixels high.
                GameState.getInstance().dialogA = new ListView(this.panelX, this.panelY2, this.panelWidth2, 22 * (GameState.getInstance().rawFlag / 8 + 1), GameState.getInstance().rawFlag, false);
                break;
            }
            case 34: {
                this.setItems2(GameState.getInstance().eventsA);
                break;
            }
            case 35: {
                this.labels2 = Labels.teamLabels;
                this.setItemsFromVector(GameState.getInstance().eventList);
                this.layout.setup((short)4, (short)38, (short)Labels.insetSmall, (short)32, this.labels2, this.lastColumn2);
                this.layout.focused = true;
                this.createLayout();
                this.visibleRows = (byte)((Config.screenHeight - this.layout.bottomY - 31 - Config.fontHeight) / Config.fontHeight);
                break;
            }
            case 42: {
                this.resetSelection();
                this.boxState = GameState.getInstance().guildStatus;
                this.layout.setup((short)4, (short)38, (short)Labels.insetSmall, (short)32, Labels.chatChannelLabels, this.boxState);
                this.layout.focused = true;
                this.createLayout();
                this.setSelection(4, 2);
                this.visibleRows = (byte)((Config.screenHeight - this.layout.bottomY - 31 - Config.fontHeight) / Config.fontHeight);
                this.scrollOffset2 = 0;
                this.layoutPanels((byte)8);
                GameState.getInstance().xCoords = Painter.buildTable(TextUtil.getWidthLimit(), (short)Config.fontHeight, 1144385017);
                break;
            }
            case 58: {
                // The y origin is two font lines plus 11 plus playerX, e.g. font 16 and playerX 10
                // give 32+11+10 = 53.
                this.setOrigin((short)((Config.fontHeight << 1) + 9 + 2 + Config.playerX), Config.playerX);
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
                this.labels2 = Labels.tierLabels;
                this.layoutPanels((byte)this.labels2.length);
                this.refreshItemList(this.boxState);
                // This layout takes an explicit list height, and visibleRows is derived from it: a
                // height of 200 with font 16 gives (200-25)/16 = 10.
                this.layout.setup((short)4, (short)38, (short)Labels.insetSmall, (short)32, this.labels2, this.boxState, (short)Labels.listHeight);
                this.createLayout();
                this.visibleRows = (byte)((Labels.listHeight - 25) / Config.fontHeight);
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
                this.labels2 = Labels.claimLabels;
                this.layoutPanels((byte)this.labels2.length);
                this.initTitledList();
                this.layout.setup((short)4, (short)38, (short)Labels.insetSmall, (short)32, this.labels2, this.boxState);
                this.layout.focused = true;
                this.createLayout();
                this.visibleRows = (byte)((Config.screenHeight - this.layout.bottomY - 31 - Config.fontHeight) / Config.fontHeight);
                this.scrollOffset2 = 0;
                break;
            }
            case 64: {
                this.clearData();
                this.boxState = 0;
                this.initList();
                this.labels2 = new String[]{"K\u1ef9 N\u0103ng 1", "K\u1ef9 N\u0103ng 2"};
                // The tab selection comes from the static skillPage.
                this.layout.setup((short)4, (short)38, (short)Labels.insetSmall, (short)32, this.labels2, skillPage);
                this.layout.focused = true;
                this.createLayout();
                this.visibleRows = (byte)((Config.screenHeight - this.layout.bottomY - 31 - Config.fontHeight) / Config.fontHeight);
                break;
            }
            case 65: {
                ChatManager.getInstance().setVisible(true);
                NetworkSender.sendWindowAction((byte)1, (byte)0, 0);
                GameState.getInstance().rawFlag = 16;
                // Reads a cell of activeMenu, which starts as null, so this screen needs
                // activeMenu assigned beforehand. rawFlag is set to 16 after the window action has
                // been sent.
                this.setOrigin((byte)(this.activeMenu.getCell(2, 1).y + Config.fontHeight + this.bottomMargin), this.armorIndex);
                this.showItems(GameState.getInstance().mapTable);
                break;
            }
            default:
                break;
        }
        // Recorded only after the branch has run.
        this.screenId = screen;
    }

    // Caches the icon of every entry in the hint table at the given index.
    private static void preloadHintIcons(int index) {
        Hashtable hashtable;
        // Does nothing when the table is missing or empty or has no entry at the index. Only the
        // values of the entry are read, each cast to Item, and its keys are ignored.
        if (GameState.getInstance().hintTable != null && GameState.getInstance().hintTable.size() > 0
                && (hashtable = (Hashtable)GameState.getInstance().hintTable.get(index)) != null) {
            Enumeration enumeration = hashtable.elements();
            while (enumeration.hasMoreElements()) {
                short iconId = ((Item)enumeration.nextElement()).iconId;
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
        // The count and icon caching read chatNames or chatIcons by page, and every element must
        // be a SkillData. A null or empty list leaves itemCount 0 and selection 100; otherwise
        // icons are cached, the xCoords table is rebuilt and selection becomes 4.
        this.resetSelection();
        this.itemCount = 0;
        if ((page == 0 ? GameState.getInstance().chatNames != null : GameState.getInstance().chatIcons != null)
                && (page == 0 ? !GameState.getInstance().chatNames.isEmpty() : !GameState.getInstance().chatIcons.isEmpty())) {
            this.itemCount = page == 0 ? (short)GameState.getInstance().chatNames.size() : (short)GameState.getInstance().chatIcons.size();
            // The bound is recomputed on each pass from the same list chosen by page.
            for (short index = 0; index < (page == 0 ? GameState.getInstance().chatNames.size() : GameState.getInstance().chatIcons.size()); index++) {
                short iconId = ((SkillData)(page == 0 ? GameState.getInstance().chatNames.elementAt(index) : GameState.getInstance().chatIcons.elementAt(index))).iconId;
                GameController.getInstance();
                GameController.cacheImage(iconId, "prop");
            }
            GameState.getInstance().xCoords = Painter.buildTable(TextUtil.getWidthLimit(), (short)Config.fontHeight, 1144385017);
            this.setSelection(4, 2);
            return;
        }
        this.itemCount = 0;
        this.setSelection(100, 2);
    }

    public final void refreshBagItems() {
        this.resetSelection();
        this.itemCount = 0;
        // chatBubbles must be non-null; its size is cut down to a short.
        this.itemCount = (short)GameState.getInstance().chatBubbles.size();
        for (int i = 0; i < this.itemCount; i++) {
            Item item = (Item)GameState.getInstance().chatBubbles.elementAt(i);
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
}
