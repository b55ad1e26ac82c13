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
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScreen implements UiScreen {
    private int scrollOffset;
    /**
     * System records keyed by their position in systemIds; rebuilt on every load of a system tab.
     */
    private Hashtable sysRecords;
    private Widget[] widgets;
    private String[] labels;
    public String[] texts;
    private boolean allowMultiBuy;
    private boolean initialized = false;
    private boolean active;
    private byte mode;
    private byte subMode;
    private byte pageNumber;
    private byte columnCount;
    private byte rowCount;
    private byte screenType;
    private byte[] sysImageIds;
    private int entryCount;
    private int listHeight;
    private int listWidth;
    private int listX;
    private int listY;
    /**
     * Cell count given to the grid ListBox, which can be larger than entryCount.
     */
    private int listCapacity;
    private int savedShortcut;
    /**
     * Keys are grid positions 0..n-1 over props whose count is above zero, not indices into
     * GameState props, so assignShortcut maps back with findPropIndex.
     */
    private Hashtable propsByIndex;
    private ListBox entryList;
    public ListBox listBox;
    public Button closeButton;
    public Tooltip tooltip;
    public String title = "";
    public String text;
    /**
     * Shared text storage reused by several views: system entry names, plan labels, or tip
     * label/text pairs at even/odd slots.
     */
    public String[] guideWindow;
    public MainMenuLayout layout = new MainMenuLayout();
    public Vector entries;
    public boolean visible;
    public byte sysTextId;
    public byte choice;
    public byte stateCode;
    public byte visibleRows;
    public byte[] systemIds;
    public int columnIndex2;
    public int amount;
    public short itemCount;
    public short cursorRow;
    public short scrollTop;
    /**
     * Static, so the chosen tab outlives any single GameScreen; 0 lists props, 3 registry entries,
     * 1 and 4 the skill count, and any other value system entries.
     */
    public static byte shortcutTab;

    /**
     * Rebuilds the grid for the current shortcutTab and places it under a tab strip whose y
     * depends on font height. For example, a fontHeight of 12 gives rowHeight 14 and tabY
     * 67+12+4+14 = 97, so listY is 97+32+2 = 131.
     */
    private void loadShortcutTab() {
        // Keeps the shortcut that was current on entry.
        savedShortcut = Protocol.getInstance().currentShortcut;
        resetSelection();
        int rowHeight = GameData.fontHeight + 2;
        short tabY = (short) (67 + GameData.fontHeight + 4 + rowHeight);
        short tabWidth = (short) (GameData.screenWidth - 12);
        layout.setup((short) 6, tabY, tabWidth, (short) 32, Assets.tabIcons, shortcutTab);
        layout.focused = true;
        if (shortcutTab == 0) {
            if (GameState.getInstance().props != null) {
                propsByIndex = new Hashtable<>();
                int visibleIndex = 0;
                for (int i = 0; i < GameState.getInstance().props.size(); i++) {
                    PropItem prop = (PropItem) GameState.getInstance().props.elementAt(i);
                    // only props the player still owns are listed
                    if (prop.count > 0) {
                        propsByIndex.put(visibleIndex, prop);
                        visibleIndex++;
                        // Each listed prop's image is requested now, so it can arrive before the
                        // grid is drawn.
                        Protocol.getInstance();
                        Protocol.requestImage(prop.imageId, "prop");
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
            if (Registry.active.entries != null) {
                entryCount = Registry.active.entries.size();
            }
        } else if (shortcutTab != 1 && shortcutTab != 4) {
            // Tab 2 and other system tabs need loadSystemEntries to have filled systemIds,
            // sysImageIds and guideWindow; with null systemIds, entryCount keeps its previous
            // value.
            if (systemIds != null) {
                sysRecords = new Hashtable<>();
                for (int i = 0; i < systemIds.length; i++) {
                    RecordData record = new RecordData();
                    record.id = i;
                    record.name = guideWindow[i];
                    record.imageId = sysImageIds[i];
                    Protocol.getInstance();
                    Protocol.requestImage(record.imageId, "sys");
                    sysRecords.put(record.id, record);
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
        entryList = new ListBox(listX, listY, listWidth, listHeight, listCapacity, false);
        setSelection(0, 2);
    }

    /**
     * Copies SystemMenu names and image ids into arrays aligned by index with systemIds. systemIds
     * takes the SystemMenu.ids array reference itself, not a copy.
     */
    public final void loadSystemEntries() {
        systemIds = SystemMenu.ids;
        sysImageIds = new byte[systemIds.length];
        guideWindow = new String[systemIds.length];
        for (byte b = 0; b < systemIds.length; b++) {
            guideWindow[b] = SystemMenu.names[b];
            sysImageIds[b] = SystemMenu.imageIds[b];
        }
    }

    /**
     * Resets the tab to 0 and drops all grid data, so the next loadShortcutTab starts from
     * scratch.
     */
    private void clearShortcutTab() {
        GameState.getInstance().selectionCache = null;
        shortcutTab = 0;
        propsByIndex = null;
        sysRecords = null;
        entryList = null;
        guideWindow = null;
        GameState.getInstance().highlightBar = null;
        GameState.getInstance().selectionCache = null;
    }

    /**
     * The layout's tabCount is read as the selected tab index. Nothing happens unless it differs
     * from shortcutTab. Tabs 1 and 4 mark controls busy and send a list request, then the grid is
     * rebuilt at once from the skillCount GameState holds at that moment.
     */
    private void switchShortcutTab() {
        byte tab = layout.tabCount;
        if (shortcutTab != tab) {
            shortcutTab = tab;
            switch (tab) {
                case 1:
                    Controls.getInstance().setBusy(true);
                    Requests.requestList((byte) 1, (byte) 0, 0);
                    break;
                case 4:
                    Controls.getInstance().setBusy(true);
                    Requests.requestListRange((byte) 1, (byte) 0, 0, -1, (byte) 0);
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
    private void assignShortcut(int key) {
        if (GameState.shortcutOptions.enabled) {
            // 13 shortcut slots per page
            byte slot = (byte) (Controls.getInstance().slotKeys[key] + Protocol.getInstance().shortcutPage * 13);
            switch (shortcutTab) {
                case 0:
                    {
                        byte selected = entryList.getSelected();
                        // An empty cell has no propsByIndex key and leads to Notice.show(). A prop
                        // that is no longer in the props list breaks out silently, with no call
                        // and no notice.
                        PropItem prop = (PropItem) propsByIndex.get((int) selected);
                        if (prop != null) {
                            int propIndex = findPropIndex(GameState.getInstance().props, prop.id);
                            if (propIndex != -1) {
                                Protocol.getInstance();
                                Protocol.setPropShortcut(propIndex, slot);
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
                        Protocol.getInstance();
                        // Skill tabs pass the grid position straight through as the skill index.
                        Protocol.setSkillShortcut(new Integer(entryList.getSelected()).intValue(), slot);
                        return;
                    }
                case 2:
                    {
                        byte systemId = systemIds[entryList.getSelected()];
                        Protocol.getInstance();
                        Protocol.setSystemShortcut(slot, systemId);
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
    private void initPlanMenu() {
        guideWindow = new String[]{"Ph\u01b0\u01a1ng \u00c1n 1", "Ph\u01b0\u01a1ng \u00c1n 2"};
        itemCount = (short) guideWindow.length;
        // For example, listAreaHeight 140 and fontHeight 12 give (140-20)/12 = 10 rows.
        visibleRows = (byte) ((GameData.listAreaHeight - 20) / GameData.fontHeight);
        byte activePlan = keyToIndex(Controls.getInstance().keyScheme);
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
        GameState.getInstance().highlightBar = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short) GameData.fontHeight, 1144385017);
    }

    /**
     * Draws the panel and two framed boxes, then the highlight at cursorRow, then the labels. When
     * there are more items than rows, only the window starting at scrollTop is drawn.
     */
    private void drawPlanMenu(Graphics graphics) {
        updateScroll(title, itemCount, getCursorIndex(), visibleRows);
        Renderer.getInstance().drawPanel(4, 38, Assets.panelWidth, GameData.screenHeight - 38 - 30, new int[]{8142636, 14995858, 16314576});
        DrawUtil.drawFramedBox(14, 43, TextUtil.getWidthLimit() - 4, (GameData.fontHeight << 1) + 10, new int[]{14995858, 16642234}, true);
        DrawUtil.drawFramedBox(14, 43 + (GameData.fontHeight << 1) + 20, TextUtil.getWidthLimit() - 4,
                GameData.screenHeight - 38 - 5 - (GameData.fontHeight << 1) - 20 - 34, new int[]{14995858, 16642234}, true);
        Renderer.getInstance().drawHighlight(12, 43 + cursorRow * GameData.fontHeight, TextUtil.getWidthLimit(), GameData.fontHeight);
        // The hint x centres the width of that fixed string on the screen; hintY is mid-screen.
        short hintX = (short) ((GameData.screenWidth - GameData.font.stringWidth("\u5411\u4e0a\u884c\u8d70\uff1a\u4e0a\u952e")) / 2);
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
        Protocol.getInstance();
        getCursorIndex();
        Protocol.drawHints(graphics, new String[0], hintX, hintY);
        // The scroll bar sits 12 pixels from the right edge and spans listAreaHeight.
        Controls.getInstance().drawScrollBar(GameData.screenWidth - 12, GameData.fontHeight + 16, GameData.listAreaHeight, visibleRows, itemCount, getCursorIndex());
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
        GameState.getInstance().highlightBar = null;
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
        if (Config.quickPhrases != null) {
            for (byte byte0 = 0; byte0 < Config.quickPhrases.length / 2; byte0++) {
                guideWindow[byte0 << 1] = (new StringBuilder(String.valueOf(++byte1))).append(".").append(Config.quickPhrases[byte0 << 1]).toString();
                guideWindow[(byte0 << 1) + 1] = Config.quickPhrases[(byte0 << 1) + 1];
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
        GameState.getInstance().highlightBar = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short) GameData.fontHeight, 1144385017);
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
    private void drawTips(Graphics graphics) {
        updateScroll(title, itemCount, getCursorIndex(), visibleRows);
        Renderer.getInstance().drawHighlight(12, GameData.fontHeight + 16 + cursorRow * GameData.fontHeight, TextUtil.getWidthLimit(), GameData.fontHeight);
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
    public final String describe(Character member) {
        String s1 = "";
        if (sysTextId == 34) {
            switch (member.occupation) {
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
        } else if (sysTextId == 35 && member.teamNumber != 0) {
            s1 = new StringBuilder("\u0110\u1ed9i ").append(member.teamNumber).toString();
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
                GameState.getInstance().activeBox.setActive(false);
                layout.focused = false;
                choice = 0;
                sysTextId = 10;
                return;

            case 1:
                closeButton.setActive(false);
                GameState.getInstance().activeBox.setActive(true);
                layout.focused = false;
                choice = 1;

                // The -35 and -72 screens read from the itemNames table; all others read from
                // activeHashtable.
                if (sysTextId != -35 && sysTextId != -72) {
                    onItemUsed(GameState.getInstance().activeHashtable, GameState.getInstance().activeBox.getSelected());
                } else
                    onItemUsed(GameState.getInstance().itemNames, GameState.getInstance().activeBox.getSelected());
                return;

            case 2:
                closeButton.setActive(false);
                GameState.getInstance().activeBox.setActive(false);
                layout.focused = true;
                choice = 2;
                return;

            case 3:
                closeButton.setActive(false);
                GameState.getInstance().activeBox.setActive(false);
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

        // Screen -31 pages over GameState's displayMode list instead of entries.
        if (sysTextId == -31) {
            updatePagingList();
            return;
        } else {
            // An empty entries vector gives (-1)/20+1 = 1 page, since integer division truncates
            // toward zero.
            GameState.getInstance().auctionSlotB = (short) ((entries.size() - 1) / 20 + 1);
        }
        if (GameState.getInstance().highlightBar == null) {
            GameState.getInstance().highlightBar = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short) GameData.fontHeight, 1144385017);
        }

        if (GameState.getInstance().auctionSlotA >= GameState.getInstance().auctionSlotB) {
            byte byte0 = (byte) (entries.size() - (GameState.getInstance().auctionSlotA - 1) * 20);

            itemCount = (byte0 > 20 ? (byte) 20 : byte0);
        } else {
            itemCount = 20;
        }
    }

    /**
     * Same paging rule as updatePaging, applied to the displayMode list.
     */
    private void updatePagingList() {
        GameState.getInstance().auctionSlotB = (short) ((GameState.getInstance().displayMode.size() - 1) / 20 + 1);
        if (GameState.getInstance().highlightBar == null) {
            GameState.getInstance().highlightBar = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short) GameData.fontHeight, 1144385017);
        }

        if (GameState.getInstance().auctionSlotA >= GameState.getInstance().auctionSlotB) {
            byte byte0 = (byte) (GameState.getInstance().displayMode.size() - (GameState.getInstance().auctionSlotA - 1) * 20);

            itemCount = (byte0 > 20 ? (byte) 20 : byte0);
        } else {
            itemCount = 20;
        }
    }

    /**
     * Checks whether the current selection has a record. Mode 3 looks up the activeBox selection
     * in the sizeTable entry named by descList for the tab; mode 2 looks up the bagData selection
     * in the colorTable entry for the bag tab. A hit selects 4, a miss or any other mode selects
     * 100, and boxes that are not ready leave the selection unchanged.
     */
    private void validateSelection(byte modeIndex) {
        switch (modeIndex) {

            case 3:
                if (GameState.getInstance().activeBox == null || !GameState.getInstance().activeBox.ready) {
                    break;
                }
                byte tab = layout.tabCount;
                String s = GameState.getInstance().descList[tab];
                Hashtable hashtable = (Hashtable) GameState.getInstance().sizeTable.get(s);
                byte item_key = GameState.getInstance().activeBox.getSelected();
                if (hashtable != null && hashtable.containsKey((int) item_key))
                    setSelection(4, 2);
                else
                    setSelection(100, 2);

                break;

            case 2:
                if (GameState.getInstance().bagData == null || !GameState.getInstance().bagData.ready) {
                    break;
                }
                tab = GameState.getInstance().bagLayout.tabCount;
                Hashtable hashtable1 = (Hashtable) GameState.getInstance().colorTable.get((int) tab);
                byte item_key1 = GameState.getInstance().bagData.getSelected();
                if (hashtable1 != null && hashtable1.containsKey((int) item_key1)) {

                    RecordData ar1 = (RecordData) hashtable1.get(Integer.valueOf(item_key1));
                    // A record value of 0 or -1 counts as a single unit: columnIndex2 becomes 1
                    // and allowMultiBuy stays off. Any other value is copied into columnIndex2
                    // with allowMultiBuy on.
                    if (ar1.value == 0 || ar1.value == -1) {
                        allowMultiBuy = false;
                        columnIndex2 = 1;
                    } else {
                        allowMultiBuy = true;
                        columnIndex2 = ar1.value;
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
     * allowMultiBuy untouched. Code 10 looks up the bag selection in posTable, where a null table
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
                byte tab = layout.tabCount;
                String s = GameState.getInstance().descList[tab];
                Hashtable hashtable = (Hashtable) GameState.getInstance().sizeTable.get(s);
                byte item_key = GameState.getInstance().activeBox.getSelected();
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
                item_key = GameState.getInstance().bagData.getSelected();
                if (GameState.getInstance().posTable == null || !GameState.getInstance().posTable.containsKey((int) item_key)) {
                    setSelection(100, 2);
                    break;
                }
                RecordData ar1 = (RecordData) GameState.getInstance().posTable.get(Integer.valueOf(item_key));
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
        if (GameState.getInstance().activeBox != null && GameState.getInstance().activeBox.ready) {
            switch (layout.tabCount) {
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
        } else if (GameState.getInstance().bagData.ready) {
            GameData.sysTextIndex = 10;
        }
    }

}
