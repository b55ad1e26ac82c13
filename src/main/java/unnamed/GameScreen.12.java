/*
 * Responds to two kinds of input, both chosen by screenId: handleCommand2 leaves or resets the
 * current screen, and updateCommand takes one upward or backward step inside it. handleCommand2
 * clears data held in the shared GameState and Config singletons. It then either calls
 * returnToPrevious, refreshes through updateMenu, or opens another view through handleCommand.
 * updateCommand moves a cursor, page or catalog position, or passes focus along a chain of the
 * layout, dialogA, dialogD, closeButton and listPanel. Many branches depend on actionState,
 * layout.focused, dialogIconWidth and the saved cursor pair cellRow/alignment, so other handlers
 * must leave these consistent before either method runs.
 */
package unnamed;

import java.util.Hashtable;

public final class GameScreen implements NetworkLink {
    private Hashtable cache;
    private int totalItems;
    private int timespan;
    private int pageStart;
    private int pageEnd;
    private int lastFrameTime;
    private int rowCount;
    private int columnCount;
    private int scrollStep;
    private int scrollOffset;
    private Hashtable itemMap;
    private Sprite[] items;
    private String title;
    private String[] labels;
    public String[] labels2;
    /**
     * When true, the 39 branch of handleCommand2 reopens view 11 instead of refreshing the menu.
     * In updateCommand it also stops the layout and dialogA row 0 from handing focus back.
     */
    private boolean autoOpen;
    private boolean allowMultiBuy;
    private boolean busy = false;
    private byte activeFlag;
    private byte potionCursor;
    private byte itemCount2;
    private byte scrollMode;
    /**
     * Row of catalogIndex inside the visible catalog window. While it is above 0, the 60 branch of
     * updateCommand lowers it instead of scrolling catalogTop.
     */
    private byte rowOffset;
    private byte bonusCount2;
    private byte slotIndex;
    private byte slotCount;
    /**
     * Selected catalog entry, kept within 0..Catalog.items.length-1 by the 60 branch of
     * updateCommand.
     */
    private byte catalogIndex;
    private byte catalogTop;
    private byte tabCount;
    private byte labelIndex;
    private byte[] byteBuffer2;
    private byte[] byteBuffer3;
    private byte[] stateBytes;
    private int currentIndex2;
    private int entryCount;
    private int overflow;
    private int rowHeight;
    private int panelWidth;
    private int panelY;
    private int contentHeight;
    private int capacity;
    private int pageLimit;
    private int pageCount;
    private int filteredCount;
    private int descriptionRow;
    private int firstVisible;
    private int lastVisible;
    private int[] intBuffer;
    private short pageSize;
    private short listScroll;
    private ListBox listPanel;
    public ListBox optionBox;
    public Selector closeButton;
    public ScrollCursor cursor;
    public String message = "";
    public String inputText;
    public String[] items2;
    private String[] itemNames;
    public String[] entryPairs;
    public Layout layout = new Layout();
    private boolean active2 = true;
    /**
     * Reset to false whenever screens 10 and 36–38 are left through handleCommand2.
     */
    private boolean hasMore = false;
    /**
     * Chooses which table the 21/22/33/36–39 branch of updateCommand passes to onItemUsed when the
     * layout gives up focus. True uses GameWorld.current.activeList, and false reopens the first
     * tab. handleCommand2 clears it for screens 21, 22 and 33.
     */
    private boolean deferredRefresh = false;
    public boolean visible;
    /**
     * For the screens in the large -51…64 group of handleCommand2, true skips the cleanup and only
     * clears the flag before setSelection(4, 2). Screen 61 also ignores upward moves while it is
     * set.
     */
    public boolean finished;
    public byte inputCode;
    public byte viewMode;
    /**
     * Selects the branch taken in both handleCommand2 and updateCommand. Several codes share a
     * branch, and a code missing from a switch does nothing.
     */
    public byte screenId;
    /**
     * Used as a mode from 0 to 2 by screens 9, 10, 58 and the 21–39 group. 2 is set when focus
     * returns to the layout and 0 when the closeButton takes it. On screen 9, 1 means columnOffset
     * -1 and 2 means scrollCursor.
     */
    public byte dialogIconWidth;
    /**
     * Page shown by showItemInfo on screen 58. updateCommand lowers it only from 1–3, and page 4
     * is left without a redraw.
     */
    public byte detailPage;
    private byte actionIndex;
    /**
     * Saved copy of selectedRow. Several branches of handleCommand2 copy it back, together with
     * alignment into cursorY, before reopening or refreshing a view.
     */
    public byte cellRow;
    public byte alignment;
    public byte sizeY;
    public byte boxState;
    /**
     * Zero is the normal state. Any other value makes most handleCommand2 branches reset it to 0
     * and call setSelection(4, 2) instead of leaving the screen. The value 3 is also checked
     * separately on screens -127 and -44.
     */
    public byte actionState;
    private byte columnOffset;
    private int dialogWidth;
    private int cardType;
    public int boxX;
    public int boxY;
    public short selectedRow;
    public short cursorY;
    /**
     * Titles passed to handleCommand with code 10. Only index 0 is used here, by screen 11 and by
     * the 21–39 branch of updateCommand.
     */
    private static final String[] TAB_NAMES = {"Trang B\u1ecb", "D\u01b0\u1ee3c Ph\u1ea9m", "V\u1eadt Li\u1ec7u",
            "Nhi\u1ec7m V\u1ee5", "\u0110\u1eb7c Bi\u1ec7t"};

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
                // While locked, leaving reopens view 63 with the saved cursor restored, and drops
                // displayMode and the lock. An actionState of 3 instead calls open2 and stays.
                // Otherwise the screen is cleared and the previous one returns with
                // TextUtil.selected at 0 and input turned off.
                if (GameState.getInstance().isLocked) {
                    handleCommand((byte) 63, "Nhi\u1ec7m V\u1ee5");
                    // Restores the saved cursor pair so the reopened view starts where the earlier
                    // one was left.
                    this.selectedRow = this.cellRow;
                    this.cursorY = this.alignment;
                    GameState.getInstance().displayMode = null;
                    GameState.getInstance().isLocked = false;
                    clearData();
                    return;
                }
                if (this.actionState == 3) {
                    open2();
                    this.actionState = 0;
                    return;
                }
                clearData();
                returnToPrevious();
                TextUtil.selected = 0;
                GameState.inputHandler.setActive(false);
                return;
            case -113:
            case -47:
            case -46:
                returnToPrevious();
                return;
            case -91:
                // removeAllElements empties the existing member and applicant Vectors in place, so
                // any code still holding them sees them empty rather than null.
                if (GameState.getInstance().memberList != null) {
                    GameState.getInstance().memberList.removeAllElements();
                }
                if (GameState.getInstance().applicantList != null) {
                    GameState.getInstance().applicantList.removeAllElements();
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
                reset3();
                return;
            case -72:
            case -35:
                stepTab((byte) 6);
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
                    if (GameController.getInstance().entityLists != null) {
                        GameController.getInstance().entityLists = null;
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
                    // kept is 2 and Settings.entries gets four slots. Each kept name loses its
                    // first two characters through substring(2), so every kept name needs at least
                    // two characters.
                    Settings.entries = new String[kept << 1];
                    for (byte j = 0; j < kept; j++) {
                        Settings.entries[j << 1] = filtered[j << 1].substring(2);
                        Settings.entries[(j << 1) + 1] = filtered[(j << 1) + 1];
                    }
                } else {
                    // A null Settings.entries records that nothing was kept. save runs in either
                    // case, and the local pairs and autoOpen are dropped afterwards.
                    Settings.entries = null;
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
                    ((ListEntry) GameState.getInstance().displayMode.elementAt(getCursorIndex())).cacheFirst = null;
                    ((ListEntry) GameState.getInstance().displayMode.elementAt(getCursorIndex())).cacheSecond = null;
                    ((ListEntry) GameState.getInstance().displayMode.elementAt(getCursorIndex())).cacheThird = null;
                    ((ListEntry) GameState.getInstance().displayMode.elementAt(getCursorIndex())).cacheFourth = null;
                    ((ListEntry) GameState.getInstance().displayMode.elementAt(getCursorIndex())).cacheFifth = null;
                    setSelection(4, 2);
                    return;
                }
                updateMenu();
                return;
            case -43:
                // Turns off input and chat, resets the move and action states, goes back one
                // screen and drops the lookup tables and dialogs that belong to this view. The
                // same cleanup order is used for -39 below.
                GameState.inputHandler.setActive(false);
                GameState.getInstance().moveState = 0;
                GameState.getInstance().actionState = 0;
                ChatManager.getInstance().setActive(false);
                returnToPrevious();
                this.layout.reset();
                GameState.getInstance().posTable = null;
                GameState.getInstance().sizeTable = null;
                GameState.getInstance().descList = null;
                GameState.getInstance().dataBytes = null;
                GameState.getInstance().dialogD = null;
                GameState.getInstance().dialogA = null;
                return;
            case -39:
                GameState.inputHandler.setActive(false);
                GameState.getInstance().moveState = 0;
                GameState.getInstance().actionState = 0;
                ChatManager.getInstance().setActive(false);
                this.layout.reset();
                GameState.getInstance().subLayout.reset();
                GameState.getInstance().posTable = null;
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
                this.selectedRow = this.cellRow;
                this.cursorY = this.alignment;
                openDetail();
                return;
            case -36:
                break;
            case -34:
                updateMenu();
                GameState.getInstance().detailData = null;
                return;
            case -26:
                GameState.getInstance().chatTarget = null;
                clearItems();
                updateMenu();
                return;
            case -25:
                Config.connected = false;
                Config.activeHashtable.clear();
                Config.selectedIndex = -1;
                Config.startTime = 0L;
                Config.lastInputTime = 0L;
                Config.lastFrameTime = 0L;
                Config.pauseCounter = 0;
                ChatManager.getInstance().setActive(false);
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
                this.selectedRow = this.cellRow;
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
                if (GameController.getInstance().entityLists != null) {
                    GameController.getInstance().entityLists = null;
                    GameState.getInstance().isDead = false;
                }
                updateMenu();
                return;
            case -5:
                if (GameController.getInstance().entityLists != null) {
                    GameController.getInstance().entityLists = null;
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
                    Config.requestType = 8;
                    ChatManager.getInstance().setActive(true);
                    NetworkSender.sendWindowAction((byte) 1, (byte) 0, 0);
                    prepareSpecialItems();
                    GameState.getInstance().rowData = GameState.getInstance().specialRows;
                    handleCommand((byte) 10, "\u0110\u1ea1o C\u1ee5 \u0110\u1eb7c Bi\u1ec7t");
                    return;
                }
                ScreenManager.getInstance().showScreen(3);
                GameState.getInstance().autoOpen = null;
                GameState.getInstance().title = null;
                return;
            case -1:
                Config.tabIndex = 0;
                handleCommand((byte) 33, "");
                openDetail();
                return;
            case 1:
                GameState.getInstance().sendPending = true;
                // The condition reduces to listA being non-null with a size other than 1. A null
                // or one-entry list is discarded and screen 3 is shown.
                if (GameState.getInstance().listA != null && (GameState.getInstance().listA == null || GameState.getInstance().listA.size() != 1)) {
                    byte count = (byte) GameState.getInstance().listA.size();
                    PendingAction entry;
                    // Only the last PendingAction is inspected. If its kind is 14 and
                    // itemMenu.bonusCount is positive, an object action (bonus, 3, entry.count) is
                    // sent and the screen stays. Otherwise it goes back one screen.
                    byte kind = (entry = (PendingAction) GameState.getInstance().listA.elementAt(count - 1)).kind;
                    int bonus = GameState.getInstance().itemMenu.bonusCount;
                    if (kind == 14 && bonus > 0) {
                        int amount = entry.count;
                        ChatManager.getInstance().setActive(true);
                        NetworkSender.sendObjectAction(bonus, (byte) 3, amount);
                        return;
                    }
                    returnToPrevious();
                    return;
                }
                GameState.getInstance().listA = null;
                ScreenManager.getInstance().showScreen(3);
                return;
            case 9:
                ScreenManager.getInstance().showScreen(9);
                return;
            case 10:
            case 36:
            case 37:
            case 38:
                // Only screen 10 also resets the chat channel and selection. For all four screens,
                // a guildRankB of 0 means a normal menu refresh. A nonzero value shows the screen
                // numbered by inputCode, refreshes the Hud and then clears guildRankB.
                if (this.screenId == 10) {
                    GameState.getInstance().chatChannel = 0;
                    GameState.getInstance().chatSelected = -1;
                }
                if (GameController.getInstance().entityLists != null) {
                    GameController.getInstance().entityLists = null;
                    GameState.getInstance().isDead = false;
                }
                if (GameState.getInstance().guildRankB == 0) {
                    GameState.getInstance().title = null;
                    updateMenu();
                } else {
                    ScreenManager.getInstance().showScreen((int) this.inputCode);
                    Hud.getInstance().refresh();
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
                ChatManager.getInstance().setActive(true);
                NetworkSender.sendWindowAction((byte) 1, (byte) 0, 0);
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
                Hud.getInstance().setMode((byte) -42);
                return;
            case 35:
            case 42:
                if (GameController.getInstance().entityLists != null) {
                    GameController.getInstance().entityLists = null;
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
                // view 11 with autoOpen cleared. A nonzero rank shows the inputCode screen and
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
                ScreenManager.getInstance().showScreen((int) this.inputCode);
                Hud.getInstance().refresh();
                GameState.getInstance().guildRankB = 0;
                return;
            case 43:
                Hud.getInstance().refresh();
                ChatManager.getInstance().pendingCount = 0;
                return;
            case 58:
                Config.tabIndex = 0;
                handleCommand((byte) 33, "");
                openDetail();
                // Same reopening as screen -1, followed by sending selection code 1 for
                // Selection.currentId.
                NetworkSender.sendSelection((byte) 1, Selection.currentId);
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
                if (!((OrderItem) GameState.getInstance().displayMode.elementAt(index)).stackable) {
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
                        if (GameState.getInstance().dialogC != null && GameState.getInstance().dialogC.active) {
                            if (GameState.getInstance().dialogB != null) {
                                GameState.getInstance().dialogC.setActive(false);
                                GameState.getInstance().dialogB.setActive(true);
                                return;
                            }
                            break;
                        }
                        if (GameState.getInstance().dialogB != null && GameState.getInstance().dialogB.active) {
                            GameState.getInstance().dialogB.setActive(false);
                            TextUtil.showArrows = true;
                            return;
                        }
                    }
                    break;
                }
                // Before timespan is reached, the step switches dialogs directly. dialogC gives
                // way to dialogB, or closes along with input when there is no dialogB. A lone
                // dialogB toggles its active flag, and showArrows is set to the opposite value.
                if (GameState.getInstance().dialogC != null && GameState.getInstance().dialogC.active) {
                    if (GameState.getInstance().dialogB != null) {
                        GameState.getInstance().dialogC.setActive(false);
                        GameState.getInstance().dialogB.setActive(true);
                        return;
                    }
                    GameState.getInstance().dialogC.setActive(false);
                    GameState.inputHandler.setActive(false);
                    TextUtil.showArrows = true;
                    return;
                }
                if (GameState.getInstance().dialogB != null) {
                    if (GameState.getInstance().dialogB.active) {
                        GameState.getInstance().dialogB.setActive(false);
                        TextUtil.showArrows = true;
                        return;
                    }
                    GameState.getInstance().dialogB.setActive(true);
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
                refreshList();
                return;
            case -81:
                // At the first row of listPanel, focus passes back to the layout. Otherwise the
                // panel moves up one row. When the layout already has focus, nothing happens.
                if (!this.layout.focused && this.listPanel.active) {
                    if (this.listPanel.absoluteRow() == 0) {
                        this.listPanel.setActive(false);
                        this.layout.focused = true;
                        return;
                    }
                    this.listPanel.moveUp();
                    return;
                }
                break;
            case -72:
            case -35:
                stepTab((byte) 1);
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
                refreshCursor();
                return;
            case -44:
                moveCursor((byte) 1);
                return;
            case -43:
                // Focus is checked in a fixed order: dialogD, then the layout, then dialogA. At
                // dialogD row 0, validateSelection(-1) runs but dialogD keeps focus. From the
                // layout, focus moves to dialogD row 0 and input is turned on. At dialogA row 0,
                // focus returns to the layout, and resolveAction runs before selectByKey(-1).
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
                    selectByKey((byte) 10);
                    GameState.inputHandler.setActive(true);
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
                    selectByKey(Config.selectedKey);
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
                        GameState.inputHandler.setActive(true);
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
                refreshSelection();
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
                    onItemUsed((Hashtable) GameState.getInstance().itemTables.get(new Integer(this.layout.tabIndex)), GameState.getInstance().dialogA.getSelected());
                    getInstance().showItemInfo((Hashtable) GameState.getInstance().itemTables.get(new Integer(this.layout.tabIndex)), GameState.getInstance().dialogA.getSelected());
                    return;
                }
                break;
            case -6:
                this.closeButton.moveLeft();
                return;
            case -5:
                movePage(1);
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
                    measureText(this.itemNames[getCursorIndex()], (short) (Config.screenWidth - 38));
                    return;
                }
                return;
            case 9:
                // At the top row, dialogIconWidth steps down toward 0 and selectedRow is clamped
                // to 0. For example, with mode 2 and row 0, the mode becomes 1, so columnOffset is
                // set to -1 and updateInfo runs.
                if (this.selectedRow <= 0) {
                    if (this.dialogIconWidth > 0) {
                        this.dialogIconWidth--;
                    }
                    this.selectedRow = 0;
                }
                // With both cursor parts at 0, actionIndex is reset and active2 is cleared.
                if (this.cursorY == 0 && this.selectedRow == 0) {
                    this.actionIndex = 0;
                    this.active2 = false;
                    this.selectedRow = 0;
                }
                if (this.dialogIconWidth == 2) {
                    scrollCursor((byte) 1);
                    return;
                }
                if (this.dialogIconWidth == 1) {
                    this.columnOffset = -1;
                    updateInfo();
                    return;
                }
                this.columnOffset = 0;
                return;
            case 10:
                // Only actionState 0 or 1 has an effect. In state 1, the cursor moves by one step.
                if (this.actionState == 0) {
                    // The focus moves from the layout to the closeButton, with dialogIconWidth set
                    // to 0. From dialogA row 0 it moves back to the layout, with dialogIconWidth
                    // set to 2. Here screenId is 10, so the ternary below always picks nameTable.
                    if (this.layout.focused) {
                        this.layout.focused = false;
                        this.dialogIconWidth = 0;
                        this.closeButton.setActive(true);
                        onItemUsed(GameState.getInstance().mapTable, this.closeButton.selected);
                        return;
                    }
                    if (GameState.getInstance().dialogA.active) {
                        if (GameState.getInstance().dialogA.absoluteRow() == 0) {
                            GameState.getInstance().dialogA.setActive(false);
                            this.layout.focused = true;
                            this.dialogIconWidth = 2;
                            onItemUsed(null, 0);
                            return;
                        }
                        GameState.getInstance().dialogA.moveUp();
                        onItemUsed(this.screenId != -35 && this.screenId != -72 ? GameState.getInstance().nameTable : GameState.getInstance().textTable, GameState.getInstance().dialogA.getSelected());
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
                if (this.optionBox.absoluteRow() > 0) {
                    this.optionBox.moveUp();
                    this.optionBox.updateView();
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
                // deferredRefresh is set, the closeButton receives activeList directly; otherwise
                // view 10 is reopened on the first tab before mapTable is used. screenId here is
                // never -35 or -72, so nameTable is always chosen.
                if (this.layout.focused && !this.autoOpen) {
                    this.layout.focused = false;
                    this.dialogIconWidth = 0;
                    this.closeButton.setActive(true);
                    if (this.deferredRefresh) {
                        onItemUsed(GameWorld.current.activeList, this.closeButton.selected);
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
                        this.dialogIconWidth = 2;
                        onItemUsed(null, 0);
                        return;
                    }
                    GameState.getInstance().dialogA.moveUp();
                    onItemUsed(this.screenId != -35 && this.screenId != -72 ? GameState.getInstance().nameTable : GameState.getInstance().textTable, GameState.getInstance().dialogA.getSelected());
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
                // returns to the layout with scrollMode reset to 0. Item info is redrawn each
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
                    showItemInfo(GameState.getInstance().nameTable, GameState.getInstance().dialogA.getSelected());
                    if (this.layout.focused) {
                        setSelection(100, 2);
                        return;
                    }
                }
                break;
            case 58:
                // In mode 1, reaching the top row switches to mode 2 and shows detail page 0.
                // Otherwise the cursor scrolls.
                if (this.dialogIconWidth == 1) {
                    if (this.cursorY == 0 && this.selectedRow == 0) {
                        this.detailPage = 0;
                        this.dialogIconWidth = 2;
                        showItemInfo(GameState.getInstance().groupTable, this.detailPage);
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
                showItemInfo(GameState.getInstance().groupTable, this.detailPage);
                return;
            case 60:
                // For example, with catalogIndex 5, rowOffset 0 and catalogTop 3, the step gives
                // index 4 and top 2 with rowOffset unchanged. With rowOffset 2, it gives index 4
                // and rowOffset 1 with the top unchanged. Index 0 does not move.
                if (this.catalogIndex <= Catalog.items.length - 1 && this.catalogIndex > 0) {
                    this.catalogIndex--;
                    if (this.rowOffset <= 0) {
                        this.catalogTop--;
                        if (this.catalogTop <= 0) {
                            this.catalogTop = 0;
                        }
                    }
                    if (this.catalogIndex < Catalog.items.length - 1 && this.rowOffset > 0) {
                        this.rowOffset--;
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
                showItemInfo(GameState.getInstance().nameTable, getDetailIndex());
                break;
            default:
                break;
        }
    }
}
