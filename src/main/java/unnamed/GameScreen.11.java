/*
 * Turns a confirm or menu key press on the current screen into an action. It reads the screen's
 * own cursor fields (getCursorIndex, selectedRow, cursorY) together with the GameState, GameWorld
 * and GameCanvas singletons. handleKeyAction switches on screenId, and most branches build a list
 * of option labels for the selected row. That list goes to GameController.applyMessage with menu
 * code 5, or 10 on screen 9. Other branches act at once: they send a request through NetworkSender
 * (usually after ChatManager.setBusy(true)), close or switch screens through ScreenManager, or
 * show a warning. The caller must fill commandCodes before a key press is handled.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One object holds the layout, cursor and per-screen flags for many screens. screenId picks which
 * of them is active. The key handler reads the command codes, the cursor fields and the mode bytes
 * below to decide which menu to open or which request to send.
 */
public final class GameScreen implements NetworkLink {
    /**
     * On the reward screen (-127), a non-null table makes command 13 demand a selection before
     * submitting. It is set to null together with rewardExtras every time that screen closes, so
     * the next opening starts without leftover rewards.
     */
    private Hashtable rewardTable;
    private Hashtable rewardExtras;
    private int lastWidth;
    private int screenWidth;
    private int bottomMargin;
    private int lastColumn;
    private int column;
    private int scrollOffset;
    /**
     * Set to null before the reward screen closes or moves to stage 3, so no popup stays attached
     * to a screen that is gone.
     */
    private Popup activePopup;
    private Effect focusEffect;
    private Effect selectEffect = null;
    private Sprite[] icons;
    private String caption;
    private String[] captionLines;
    public String[] labels;
    /**
     * Set to true only when socket action 1 accepts a slot on screen 11. While it is true, the
     * confirm key on screen 39 sends the gem request with sub-code 3 instead of building the usual
     * item menu.
     */
    private boolean gemMode;
    /**
     * Read only for shop mode 2 on screen -39. When true, the buy menu has three entries instead
     * of two.
     */
    private boolean bulkBuyEnabled;
    private boolean layoutDirty = false;
    private byte pageIndex;
    private byte pageCount;
    private byte visibleRows;
    private byte visibleColumns;
    private byte hoverIndex;
    private byte frameCounter;
    private byte blinkState;
    private byte scrollStep;
    private byte arrowState;
    private byte titleColor;
    private byte textColor;
    /**
     * Upper bounds for the cursor on screen -7. A cursor at or below equipInfoCount reads the
     * equipment text, and otherwise the cursor minus equipInfoCount is compared with
     * accessoryInfoCount.
     */
    private byte equipInfoCount;
    private byte accessoryInfoCount;
    private byte[] slotStates;
    /**
     * Element 1 holds the pending command. The value 100 makes handleKeyAction return at once.
     * Values 0, 4, 12, 13, 20, 22 and 23 choose branches on screens -127, -44, -11, 10 and 63, so
     * the array must exist and hold at least two entries before any key press.
     */
    private byte[] commandCodes;
    /**
     * Indexed by the cursor on screen -10. The byte is widened to short for the request, so a
     * stored -1 is sent as -1, not as 255.
     */
    private byte[] bagData;
    /**
     * Eight entries read on screen 60. Each one is decreased by one before it is stored, so an
     * entry of 1 is saved as 0, and entry 7 is also the value sent to the server.
     */
    private byte[] keyCodes;
    private int listTop;
    private int listLeft;
    private int listWidth;
    private int listHeight;
    private int itemHeight;
    private int itemWidth;
    private int scrollY;
    private int scrollX;
    private int maxScroll;
    private int tickCount;
    private int textOffset;
    private int textWidth;
    private int lineCount;
    private int firstLine;
    private int lastLine;
    private int[] intBuffer;
    private short boxX;
    private short boxY;
    private short boxWidth;
    private short boxHeight;
    private short headerHeight;
    private short footerY;
    private short tabX;
    private short tabY;
    private short tabWidth;
    private short tabHeight;
    private short iconSize;
    private short spacing;
    public ListView cellSize;
    public ListView buttonPanel;
    public Grid infoPanel;
    public Focus layout;
    public String title = "";
    public String subtitle;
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
    public TabBar tabBar = new TabBar();
    public Vector entries;
    /**
     * On screens 21, 22 and 33, previewPet skips the pet lookup and leaves petId at 0. Otherwise
     * ownPet chooses between the hero's petTable and GameState.hintTable, both keyed by
     * getItemY().
     */
    private boolean previewPet = false;
    private boolean ownPet = false;
    public boolean visible;
    public boolean finished;
    /**
     * Passed to findMemberSlot on screen 35. A negative slot means no menu is built for the roles
     * that look the member up.
     */
    public byte memberCursor;
    private byte chatTab;
    public byte mode;
    public byte screenId;
    /**
     * On inventory screens (9, 10, 21/22/33 and 36 to 39), the value 2 stops the menu from
     * opening. The values 0 and 1 choose between the option sets for removing an item and for
     * equipping one.
     */
    public byte actionActive;
    public byte panelType;
    /**
     * On screens 21, 22 and 33, the hero's petTable is probed at key petSlot - 8. For example,
     * petSlot 9 probes key 1 and petSlot 8 probes key 0.
     */
    public byte petSlot;
    private byte actionIndex;
    /**
     * Set on screen -10 from selectedRow and cursorY, each narrowed to a byte, just before
     * handleCommand moves on to screen -11.
     */
    public byte cellRow;
    public byte alignment;
    public byte effectType;
    /**
     * On screen -7, the value 3 opens the character info dialog. On screen 61, the values 0 and 1
     * choose the chatNames or chatIcons skill list, and 2 chooses the skillBooks list.
     */
    public byte groupIndex;
    /**
     * Stage 0 is the main reward step and accepts commands 12, 13, 0, 20 and 4. Stage 3 is entered
     * through command 0 and accepts only command 13, which submits the highlighted row.
     */
    public byte rewardStage;
    private byte animFrame;
    /**
     * On screen -72, mode 0 checks shopTable against buttonPanel's selection and mode 2 checks
     * hintTable against activeList's selection. Any other mode does nothing.
     */
    public byte currentMode;
    public byte sortMode;
    public byte[] slotFlags;
    private int selectionTimer;
    public int itemCount;
    public int listTab;
    public int pageStart;
    public int pageEnd;
    public int resultCode;
    /**
     * Reset to 0 when the reward screen enters stage 3. On chat screen 42, selectedRow -1 means no
     * message row is selected, which gives the channel-level menu.
     */
    public short selectedRow;
    public short cursorY;
    /**
     * Only index 2 is read in the handler: it becomes the screen title when a gem insert opens
     * screen 39.
     */
    private static final String[] TAB_NAMES = {"Trang B\u1ecb", "D\u01b0\u1ee3c Ph\u1ea9m", "V\u1eadt Li\u1ec7u",
            "Nhi\u1ec7m V\u1ee5", "\u0110\u1eb7c Bi\u1ec7t"};
    /**
     * Static, so it is shared by every GameScreen. On screen 11, the value 1 opens screen 39 in
     * gem mode and the value 2 sends gem sub-code 2 at once. Any other value does nothing.
     */
    public static byte socketAction;
    /**
     * Static. On screen 64, the value 0 sends a close request and the value 1 builds a three-entry
     * menu plus the page entries. Other values do nothing.
     */
    private static byte counter;
    private short dragOffset;

    // Opens the context menu or runs the confirm action of the current screen.
    public final void handleKeyAction() {
        // The value 100 stands for "no command pending". With it, the whole switch is skipped and
        // the key press has no effect.
        if (commandCodes[1] != 100) {
            // Shared by the menu-building branches. Where none of a branch's conditions match, it
            // stays null and is passed on to applyMessage unchanged.
            String[] itemList2 = null;
            switch (this.screenId) {
                case -127:
                    // The ticker is reset on every key press on the reward screen, before the
                    // stage is checked.
                    Ticker.tick = 0;
                    if (rewardStage == 0) {
                        // Command 12 submits with both bytes set to 0. It then clears the popup,
                        // closes screen 3 and sets the local and shared reward data to null, so a
                        // later reward screen cannot show stale entries.
                        if (commandCodes[1] == 12) {
                            submitReward((byte) 0, (byte) 0);
                            if (activePopup != null) {
                                activePopup = null;
                            }
                            ScreenManager.getInstance().closeScreen(3);
                            rewardTable = null;
                            rewardExtras = null;
                            GameState.getInstance().rewardList = null;
                            GameState.getInstance().rewardItems = null;
                            return;
                        }
                        // Command 13 has three outcomes. If a reward list exists but nothing is
                        // picked while rewardTable is set, a warning keeps the screen open. If the
                        // list exists, its selected index is submitted. If there is no list, index
                        // 0 is submitted.
                        if (commandCodes[1] == 13) {
                            if (GameState.getInstance().rewardList != null) {
                                if (!GameState.getInstance().rewardList.hasSelection() && rewardTable != null) {
                                    ChatManager.getInstance().showWarning("Vui l\u00f2ng ch\u1ecdn ph\u1ea7n th\u01b0\u1edfng!");
                                    return;
                                }
                                // Same teardown as command 12. The only difference is the first
                                // byte, 1, and the index comes from the list's selection.
                                submitReward((byte) 1, GameState.getInstance().rewardList.selectedIndex());
                                if (activePopup != null) {
                                    activePopup = null;
                                }
                                ScreenManager.getInstance().closeScreen(3);
                                rewardTable = null;
                                rewardExtras = null;
                                GameState.getInstance().rewardList = null;
                                GameState.getInstance().rewardItems = null;
                                return;
                            }
                            // Reached only when GameState has no reward list, so there is nothing
                            // to choose and index 0 is sent.
                            submitReward((byte) 1, (byte) 0);
                            if (activePopup != null) {
                                activePopup = null;
                            }
                            ScreenManager.getInstance().closeScreen(3);
                            rewardTable = null;
                            rewardExtras = null;
                            GameState.getInstance().rewardList = null;
                            GameState.getInstance().rewardItems = null;
                            return;
                        }
                        // Command 0 moves to stage 3 without closing the screen. The cursor goes
                        // back to the top, then the tabs and the list are rebuilt, so stage 3
                        // opens on row 0.
                        if (commandCodes[1] == 0) {
                            if (activePopup != null) {
                                activePopup = null;
                            }
                            rewardStage = 3;
                            selectedRow = 0;
                            cursorY = 0;
                            rebuildTabs();
                            reloadList();
                            return;
                        }
                        // Command 20 is refused while GameController reports combat. Otherwise
                        // auto-move is turned off and the quest id and location come from the
                        // first listData entry. The location is taken from its locations array at
                        // selectedRow, so row 2 sends locations[2].
                        if (commandCodes[1] == 20) {
                            if (GameController.getInstance().inCombat) {
                                ChatManager.getInstance().showWarning("Kh\u00f4ng th\u1ec3 truy\u1ec1n t\u1ed1ng trong tr\u1ea1ng th\u00e1i chi\u1ebfn \u0111\u1ea5u!");
                                return;
                            }
                            GameState.getInstance().autoMove = false;
                            int questId = ((QuestEntry) GameState.getInstance().listData.elementAt(0)).id;
                            int location = ((QuestEntry) GameState.getInstance().listData.elementAt(0)).locations[selectedRow];
                            ChatManager.getInstance().setBusy(true);
                            PacketDispatcher.getInstance();
                            // The loading indicator is shown before the teleport request and
                            // updated right after it. The request therefore goes out while the
                            // screen shows loading.
                            PacketDispatcher.showLoading();
                            NetworkSender.sendQuestTeleport(questId, location);
                            PacketDispatcher.getInstance();
                            PacketDispatcher.updateLoadingState();
                            return;
                        }
                        // Command 4 opens a one-entry menu. Any other command in stage 0 falls
                        // through to the bare return.
                        if (commandCodes[1] == 4) {
                            GameController.getInstance();
                            GameController.applyMessage(this.screenId, new String[]{"Ch\u1ea5p Nh\u1eadn Nhi\u1ec7m V\u1ee5"}, (byte) 5);
                            return;
                        }
                        return;
                    }
                    // In stage 3, the submitted index is the highlighted row narrowed to a byte.
                    // Unlike stage 0, activePopup is not cleared here.
                    if (rewardStage == 3 && commandCodes[1] == 13) {
                        submitReward((byte) 1, (byte) selectedRow);
                        ScreenManager.getInstance().closeScreen(3);
                        rewardTable = null;
                        rewardExtras = null;
                        GameState.getInstance().rewardList = null;
                        GameState.getInstance().rewardItems = null;
                        return;
                    }
                    return;
                // Screens -113 and -46 open a menu with the names of the newest dialog entry,
                // which is the last element of dialogStack.
                case -113:
                case -46:
                    {
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, ((PendingAction) GameState.getInstance().dialogStack.elementAt(GameState.getInstance().dialogStack.size() - 1)).names, (byte) 5);
                        return;
                    }
                // The NPC id comes from GameState.npcIds at the cursor and becomes the locator's
                // target. On the current map, the NPC is looked up and auto-move starts only if
                // canReach accepts its tile. On any other map, a find request is sent with
                // sub-code 7, the current map id, the locator zone and the NPC id.
                case -91:
                    {
                        Integer npcKey;
                        int npcId = npcKey = (Integer) GameState.getInstance().npcIds.elementAt(getCursorIndex());
                        NpcLocator.getInstance().targetNpc = npcId;
                        if (npcKey != null) {
                            if (NpcLocator.getInstance().mapId == GameController.getInstance().currentMapId) {
                                Npc npc;
                                if ((npc = (Npc) GameState.getInstance().npcTable.get(npcKey)) != null) {
                                    // The overlay is closed whether or not the NPC can be reached.
                                    // Only a reachable tile starts the walk.
                                    Overlay.close();
                                    GameController.getInstance();
                                    if (GameController.canReach(npc.tileX, npc.tileY)) {
                                        GameController.getInstance().startAutoMove();
                                        return;
                                    }
                                    return;
                                }
                                Overlay.close();
                                return;
                            }
                            ChatManager.getInstance().setBusy(true);
                            NetworkSender.sendFindNpc((byte) 7, GameController.getInstance().currentMapId, NpcLocator.getInstance().zoneId, npcId);
                            return;
                        }
                        return;
                    }
                // The cursor index is cast to a byte, so an index above 127 is sent as a negative
                // value. Screen 9 closes right after the request.
                case -83:
                    NetworkSender.sendPickIndex((byte) getCursorIndex());
                    ScreenManager.getInstance().closeScreen(9);
                    return;
                // The value of getCursorIndex() is not used here. The detail view opens for
                // getSelectedItem(), then the selection is cleared and the menu closed, in that
                // order.
                case -82:
                    {
                        GameController.getInstance();
                        getCursorIndex();
                        GameController.openDetail(getSelectedItem());
                        clearSelection();
                        closeMenu();
                        return;
                    }
                // The menu closes before applyAction runs. The break then reaches the method's
                // last return.
                case -81:
                    closeMenu();
                    applyAction();
                    break;
                // Mode 0 offers two entries only when the shop table has an entry for
                // buttonPanel's selection. Mode 2 offers one entry when the hint table has an
                // entry for activeList's selection.
                case -72:
                    switch (currentMode) {
                        case 0:
                            if (GameState.getInstance().shopTable != null && GameState.getInstance().shopTable.containsKey(new Integer(buttonPanel.selectedIndex()))) {
                                GameController.getInstance();
                                GameController.applyMessage(this.screenId, new String[]{"Mua H\u00e0ng", "Xem Thu\u1ed9c T\u00ednh"}, (byte) 5);
                            }
                            return;
                        case 2:
                            if (GameState.getInstance().hintTable != null && GameState.getInstance().hintTable.containsKey(new Integer(GameState.getInstance().activeList.selectedIndex()))) {
                                GameController.getInstance();
                                GameController.applyMessage(this.screenId, new String[]{"Xem Thu\u1ed9c T\u00ednh"}, (byte) 5);
                            }
                            return;
                        default:
                            return;
                    }
                // Each option entry is a String array, and column 1 becomes the label. For
                // example, entries {"a","X"} and {"b","Y"} give the menu {"X","Y"}. When
                // optionEntries is null, no menu opens.
                case -51:
                    if (GameState.getInstance().optionEntries != null) {
                        String[] options = new String[GameState.getInstance().optionEntries.size()];
                        for (int i = 0; i < options.length; i++) {
                            options[i] = ((String[]) GameState.getInstance().optionEntries.elementAt(i))[1];
                        }
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, options, (byte) 5);
                        return;
                    }
                    return;
                // With marriageState 0, the menu has three entries. Otherwise spouse.status
                // decides: status 1 and status 2 each give their own four-entry list. The Vector
                // is copied into a String array in insertion order.
                case -50:
                    {
                        if (GameState.getInstance().marriageState == 0) {
                            Vector items = new Vector<>();
                            items.addElement("Ch\u1ecdn T\u00ecnh Nh\u00e2n");
                            items.addElement("H\u01b0\u1edbng D\u1eabn K\u1ebft H\u00f4n");
                            items.addElement("Tr\u1edf L\u1ea1i");
                            itemList2 = new String[items.size()];
                            for (short idx = 0; idx < items.size(); idx++) {
                                itemList2[idx] = (String) items.elementAt(idx);
                            }
                        } else if (GameState.getInstance().spouse.status == 1) {
                            Vector items = new Vector<>();
                            items.addElement("Tin Ri\u00eang");
                            items.addElement("Chia Tay");
                            items.addElement("M\u1eddi V\u00e0o \u0110\u1ed9i");
                            items.addElement("Tr\u1edf L\u1ea1i");
                            itemList2 = new String[items.size()];
                            for (short idx = 0; idx < items.size(); idx++) {
                                itemList2[idx] = (String) items.elementAt(idx);
                            }
                        } else if (GameState.getInstance().spouse.status == 2) {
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
                        Hud.getInstance().showInfo(name, infoPairs[(getCursorIndex() << 1) + 1]);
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
                            if (listTab == 0) {
                                // On tab 0, an empty member count ends the key press with no menu
                                // at all.
                                if (GameState.memberCounts[listTab] == 0) {
                                    return;
                                }
                                byte index = toListIndex((byte) listTab);
                                if (listTab >= 0) {
                                    ItemGroup member = (ItemGroup) entries.elementAt(index);
                                    items.addElement("Ki\u1ec3m Tra");
                                    if (member.leader) {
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
                                if (listTab == 1 && (index = toListIndex((byte) listTab)) >= 0) {
                                    ItemGroup member = (ItemGroup) entries.elementAt(index);
                                    if (GameWorld.hero.mentorRole == 0) {
                                        items.addElement("Ki\u1ec3m Tra");
                                        if (member.leader) {
                                            items.addElement("Tin Ri\u00eang");
                                            items.addElement("M\u1eddi V\u00e0o \u0110\u1ed9i");
                                        }
                                        items.addElement("T\u1eeb B\u1ecf");
                                        items.addElement("Tr\u1edf L\u1ea1i");
                                    } else if (GameWorld.hero.mentorRole == 1) {
                                        items.addElement("Ki\u1ec3m Tra");
                                        if (member.leader) {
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
                        GameController.applyMessage(this.screenId, pickByDigits(((PendingAction) GameState.getInstance().dialogStack.elementAt(GameState.getInstance().dialogStack.size() - 1)).names, "01245"), (byte) 5);
                        return;
                    }
                // Screen -44 opens the newest dialog's menu only when the pending command is 4.
                case -44:
                    if (commandCodes[1] == 4) {
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, ((PendingAction) GameState.getInstance().dialogStack.elementAt(GameState.getInstance().dialogStack.size() - 1)).names, (byte) 5);
                        return;
                    }
                    return;
                // Shop modes 3 and 21 to 25 share one two-entry menu, and mode 10 has another. Any
                // other mode opens nothing.
                case -43:
                    {
                        String[] options = null;
                        switch (GameCanvas.shopMode) {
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
                        switch (GameCanvas.shopMode) {
                            case 2:
                                if (GameState.getInstance().buyList != null) {
                                    GameState.getInstance().buyIndex = GameState.getInstance().buyList.selectedIndex();
                                } else {
                                    GameState.getInstance().buyIndex = 0;
                                }
                                if (bulkBuyEnabled) {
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
                        NetworkSender.sendChatFilter();
                        setSelection(100, 2);
                        return;
                    }
                    return;
                // A mail from senderType 0 gets three entries and any other sender gets four. With
                // no list loaded, the menu has a single entry so a new mail can still be written.
                case -36:
                    {
                        String[] options;
                        if (GameState.getInstance().listData != null) {
                            if (((MailEntry) GameState.getInstance().listData.elementAt(getCursorIndex())).senderType == 0) {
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
                    switchPanel((byte) 5);
                    return;
                // Screens -33 and -32 share this code, and only the first entry depends on which
                // screen is active. With a list, a delete entry and the page entries follow.
                // Without one, only the first entry is shown.
                case -33:
                case -32:
                    {
                        String[] options;
                        if (GameState.getInstance().listData != null) {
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
                // Leader members get two more entries in the middle of the list. Without listData,
                // the menu has a single entry, so an entry can still be added to an empty list.
                case -31:
                    {
                        String[] options;
                        if (GameState.getInstance().listData != null) {
                            byte pageState = computeLayoutMode();
                            ItemGroup member = (ItemGroup) GameState.getInstance().listData.elementAt(getCursorIndex());
                            Vector items = new Vector<>();
                            items.addElement("Ki\u1ec3m Tra");
                            items.addElement("Th\u00eam B\u1ea1n");
                            if (member.leader) {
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
                        if (GameCanvas.pingTesting = !GameCanvas.pingTesting) {
                            GameCanvas.pingResults.clear();
                            GameCanvas.pingSent = -1;
                            GameCanvas.pingTotal = 0L;
                            GameCanvas.pingStart = 0L;
                            GameCanvas.pingLast = 0L;
                            GameCanvas.pingReplies = 0;
                            ChatManager.getInstance().setBusy(true);
                            new PingThread().start();
                            return;
                        }
                        ChatManager.getInstance().setBusy(false);
                        // The average divides the total delay by the sent count minus the replies
                        // still missing. For example, total 400, sent 10, counter 10 and replies 8
                        // give 400 / (10 - 2) = 50 ms, and the lost count is 10 - 8 + 1 = 3.
                        long averageDelay = GameCanvas.pingTotal / (GameCanvas.pingSent - (GameCanvas.pingCounter - GameCanvas.pingReplies));
                        int lost = GameCanvas.pingSent - GameCanvas.pingReplies + 1;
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
                        boolean altConnection = Settings.altConnection;
                        String report = builder.append("K\u1ebft n\u1ed1i SOCKET\nS\u1ed1 g\u00f3i tin \u0111\u01b0\u1ee3c g\u1eedi \u0111i: ")
                                .append(GameCanvas.pingSent).append(".\n\u0110\u1ed9 tr\u1ec5 trung b\u00ecnh: ").append(averageDelay)
                                .append("ms.\nS\u1ed1 g\u00f3i tin b\u1ecb m\u1ea5t: ").append(lost).append(".\n\n")
                                .append(verdict)
                                .append("\n\nNh\u1ea5n \u201cX\u00e1c Nh\u1eadn\u201d \u0111\u1ec3 ki\u1ec3m tra l\u1ea1i, nh\u1ea5n \u201cQuay L\u1ea1i\u201d \u0111\u1ec3 quay tr\u1edf v\u1ec1 tr\u00f2 ch\u01a1i.")
                                .toString();
                        // The old results are cleared so the map holds only this report, stored
                        // under key 0.
                        GameCanvas.pingResults.clear();
                        GameCanvas.pingResults.put(0, report);
                        return;
                    }
                // Closes screen 3, switches to screen 4 and shows confirmation -19, in that order.
                case -24:
                    ScreenManager.getInstance().closeScreen(3);
                    ScreenManager.getInstance().setScreen((byte) 4);
                    Confirmation.getInstance().show((byte) -19);
                    return;
                // Closes screens 9, 3 and 4, then asks the dispatcher to refresh.
                case -22:
                    {
                        ScreenManager.getInstance().closeScreen(9);
                        ScreenManager.getInstance().closeScreen(3);
                        ScreenManager.getInstance().closeScreen(4);
                        PacketDispatcher.getInstance();
                        PacketDispatcher.refresh();
                        return;
                    }
                // handleCommand opens screen -22 before the request is sent. rechargeInfo[2] is
                // read with Integer.parseInt, which throws NumberFormatException on non-numeric
                // text after the busy flag has already been set.
                case -20:
                    handleCommand((byte) -22, "Trung T\u00e2m N\u1ea1p Ti\u1ec1n");
                    ChatManager.getInstance().setBusy(true);
                    NetworkSender.sendRecharge(Integer.parseInt(GameState.getInstance().rechargeInfo[2]), GameState.getInstance().rechargeAccount, GameState.getInstance().rechargeCode);
                    return;
                case -18:
                    Hud.getInstance().openPanel((byte) -19);
                    return;
                // pendingData is cleared first. A non-empty loginToken is sent with sendSelection,
                // and otherwise the default selection is sent. The token is then set to null, so
                // it is used only once.
                case -16:
                    {
                        LoginForm.pendingData = null;
                        String value;
                        if ((value = ((String[]) GameState.getInstance().serverEntries.elementAt(getInstance().getCursorIndex()))[4]) != null && !value.equals("")) {
                            Integer.parseInt(value);
                        }
                        if (GameState.pendingName != null) {
                            String pendingName = GameState.pendingName;
                        }
                        ChatManager.getInstance().setBusy(true);
                        if (GameState.getInstance().loginToken != null && !GameState.getInstance().loginToken.equals("")) {
                            String token = GameState.getInstance().loginToken;
                            String server = GameCanvas.serverName;
                            NetworkSender.sendSelection(token);
                        } else {
                            String server = GameCanvas.serverName;
                            NetworkSender.sendDefaultSelection();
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
                        NetworkSender.sendByteCommand((byte) 0, channel);
                        return;
                    }
                // Screen -11 does nothing unless activeList has a selection. Command 22 buys one
                // unit straight away. Any other command opens a two-entry menu to choose a single
                // or a bulk buy.
                case -11:
                    if (GameState.getInstance().activeList != null && GameState.getInstance().activeList.hasSelection()) {
                        if (commandCodes[1] == 22) {
                            // The price comes from the price table of the current tab, keyed by
                            // the selected row.
                            Hashtable prices = (Hashtable) GameState.getInstance().priceTables.get(new Integer(this.tabBar.currentTab()));
                            GameState.getInstance().buyAmount = 1;
                            int price = ((Item) prices.get(new Integer(GameState.getInstance().activeList.selectedIndex()))).price;
                            // The balance is chosen in order. Screens other than -35 and -72 whose
                            // tab title contains "mobius" in any case use mobiusCoins. Other
                            // screens outside that pair use diamonds, and the remaining screens
                            // use gold. For example, a price of 500 against 300 diamonds shows the
                            // warning and buys nothing.
                            if (this.screenId != -35 && this.screenId != -72
                                    && this.tabBar.getTitle(this.tabBar.currentTab()).toLowerCase().indexOf("mobius") != -1) {
                                if (GameWorld.mobiusCoins >= price) {
                                    confirmPurchase();
                                    return;
                                }
                                ChatManager.getInstance().showWarning("S\u1ed1 d\u01b0 Xu Mobius kh\u00f4ng \u0111\u1ee7!");
                                return;
                            }
                            if (this.screenId != -35 && this.screenId != -72) {
                                if (GameCanvas.diamonds >= price) {
                                    confirmPurchase();
                                    return;
                                }
                                ChatManager.getInstance().showWarning("S\u1ed1 d\u01b0 Kim C\u01b0\u01a1ng kh\u00f4ng \u0111\u1ee7!");
                                return;
                            }
                            if (GameWorld.gold >= price) {
                                confirmPurchase();
                                return;
                            }
                            ChatManager.getInstance().showWarning("S\u1ed1 d\u01b0 V\u00e0ng kh\u00f4ng \u0111\u1ee7!");
                            return;
                        }
                        String[] options = {"Mua L\u1ebb", "Mua Nhi\u1ec1u"};
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, options, (byte) 5);
                        return;
                    }
                    return;
                // The request id is the bag byte at the cursor, widened to short. Row and cursor
                // are saved in cellRow and alignment, and then screen -11 opens under the row's
                // label.
                case -10:
                    {
                        ChatManager.getInstance().setBusy(true);
                        NetworkSender.sendShortRequest((short) bagData[getCursorIndex()]);
                        GameState.getInstance();
                        getCursorIndex();
                        cellRow = (byte) selectedRow;
                        alignment = (byte) cursorY;
                        handleCommand((byte) -11, labelNames[getCursorIndex()]);
                        return;
                    }
                // Only groupIndex 3 opens the dialog. When both info arrays are present, the
                // cursor is checked against equipInfoCount first, then against accessoryInfoCount.
                // When only one is present, only its own bound is checked.
                case -7:
                    if (groupIndex == 3) {
                        new InfoDialog("Th\u00f4ng Tin Nh\u00e2n V\u1eadt", 9263661, this.screenId);
                        if (GameWorld.hero.equipInfo != null && !GameWorld.hero.equipInfo.equals("") && GameWorld.hero.equipIcons != null && GameWorld.hero.accessoryInfo != null
                                && !GameWorld.hero.accessoryInfo.equals("") && GameWorld.hero.accessoryIcons != null) {
                            if (getCursorIndex() <= equipInfoCount) {
                                InfoDialog.getInstance().setText(GameWorld.hero.equipInfo[getCursorIndex()][1]);
                                return;
                            }
                            if (getCursorIndex() - equipInfoCount <= accessoryInfoCount) {
                                InfoDialog.getInstance().setText(GameWorld.hero.accessoryInfo[getCursorIndex()][1]);
                                return;
                            }
                            return;
                        }
                        if (GameWorld.hero.equipInfo != null && !GameWorld.hero.equipInfo.equals("") && GameWorld.hero.equipIcons != null) {
                            if (getCursorIndex() <= equipInfoCount) {
                                InfoDialog.getInstance().setText(GameWorld.hero.equipInfo[getCursorIndex()][1]);
                                return;
                            }
                            return;
                        }
                        if (GameWorld.hero.accessoryInfo != null && !GameWorld.hero.accessoryInfo.equals("") && GameWorld.hero.accessoryIcons != null && getCursorIndex() <= accessoryInfoCount) {
                            InfoDialog.getInstance().setText(GameWorld.hero.accessoryInfo[getCursorIndex()][1]);
                            return;
                        }
                    }
                    return;
                // A one-entry menu opens only when infoTable has an entry for infoPanel's selected
                // cell.
                case -6:
                    if (GameState.getInstance().infoTable != null && GameState.getInstance().infoTable.containsKey(new Integer(infoPanel.selectedCell()))) {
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
                // Nothing happens until dialogReady is true. With an NPC dialog open, dialogPage
                // goes back to 0. When the dialog is one level deep, the option id at the cursor
                // is checked, and deeper levels use the newest entry's actionId. Id 800001 opens
                // panel -42 instead of sending the choice.
                case 1:
                    if (!GameState.getInstance().dialogReady) {
                        return;
                    }
                    if (GameState.getInstance().npcDialog != null) {
                        GameState.getInstance().dialogPage = 0;
                        byte depth = (byte) GameState.getInstance().dialogStack.size();
                        PendingAction action = (PendingAction) GameState.getInstance().dialogStack.elementAt(depth - 1);
                        if ((depth == 1 ? action.optionIds[getInstance().getCursorIndex()] : action.actionId) == 800001) {
                            Hud.getInstance();
                            Hud.getInstance().openPanel((byte) -42);
                            return;
                        }
                        // selectedRow and cursorY are narrowed to a byte before being widened to
                        // short, so any value above 127 reaches the server as a negative number.
                        NetworkSender.sendDialogChoice((short) (byte) selectedRow, (short) (byte) cursorY, 0);
                        return;
                    }
                    // Without an NPC dialog, the pet menu type decides. Type 0 and type 1 both
                    // close screen 3 first and then send the pet id through a different request.
                    // Any other type does nothing.
                    switch (GameState.getInstance().petMenu.menuType) {
                        case 0:
                            ScreenManager.getInstance().closeScreen(3);
                            NetworkSender.sendSelection(GameState.getInstance().petMenu.petId);
                            return;
                        case 1:
                            ScreenManager.getInstance().closeScreen(3);
                            NetworkSender.sendStoreMode(GameState.getInstance().petMenu.petId);
                            break;
                        default:
                            break;
                    }
                    return;
                // Screen 9 uses menu code 10. actionActive 2 gives two entries and 0 gives one,
                // and any other value opens nothing.
                case 9:
                    if (actionActive == 2) {
                        String[] options = {"\u0110\u00ednh K\u00e8m V\u1eadt Ph\u1ea9m", "Xem Th\u00f4ng Tin"};
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, options, (byte) 10);
                        return;
                    }
                    if (actionActive == 0) {
                        String[] options = {"Xem Th\u00f4ng Tin"};
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, options, (byte) 10);
                        return;
                    }
                    return;
                // Only command 4 opens a menu. In stall mode 0, actionActive 1 gives eight entries
                // and 0 gives three. Any other stall mode gives two entries. actionActive 2 stops
                // the menu in every case.
                case 10:
                    if (commandCodes[1] == 4) {
                        if (GameState.getInstance().stallMode == 0) {
                            if (actionActive == 1) {
                                itemList2 = new String[]{"Xem Thu\u1ed9c T\u00ednh", "Trang B\u1ecb", "\u0110\u1ee5c L\u1ed7",
                                        "Kh\u1ea3m Tinh Th\u1ea1ch", "T\u00e1ch Tinh Th\u1ea1ch", "S\u1eafp X\u1ebfp",
                                        "V\u1ee9t B\u1ecf", "Tr\u1edf L\u1ea1i"};
                            } else if (actionActive == 0) {
                                itemList2 = new String[]{"Xem Thu\u1ed9c T\u00ednh", "Th\u00e1o Ra", "Tr\u1edf L\u1ea1i"};
                            }
                        } else {
                            itemList2 = new String[]{"Th\u00eam H\u00e0ng H\u00f3a", "Xem Chi Ti\u1ebft"};
                        }
                        if (actionActive != 2) {
                            GameController.getInstance();
                            GameController.applyMessage(this.screenId, itemList2, (byte) 5);
                            return;
                        }
                    }
                    return;
                // Socket action 1 accepts the selected cell only if canUseIndex agrees. It then
                // stores the slot in GameState.gemSlot, turns on gemMode and opens screen 39.
                // Socket action 2 sends gem sub-code 2 for that cell at once. A refused cell shows
                // a warning instead.
                case 11:
                    if (socketAction == 1) {
                        if (canUseIndex((int) cellSize.selectedIndex())) {
                            actionIndex = 4;
                            gemMode = true;
                            GameState.getInstance().gemSlot = cellSize.selectedIndex();
                            handleCommand((byte) 39, TAB_NAMES[2]);
                            return;
                        }
                        ChatManager.getInstance().showWarning("Ch\u1ec9 c\u00f3 th\u1ec3 kh\u1ea3m tinh th\u1ea1ch v\u00e0o l\u1ed7 \u0111\u00e3 \u0111\u01b0\u1ee3c \u0111\u1ee5c v\u00e0 l\u1ed7 tr\u1ed1ng. Vui l\u00f2ng ch\u1ecdn l\u1ea1i!");
                        return;
                    }
                    if (socketAction == 2) {
                        if (canUseIndex((int) cellSize.selectedIndex())) {
                            // The gem id is the current value of GameState.chatLimit, narrowed to
                            // a byte.
                            byte gemId = (byte) GameState.getInstance().chatLimit;
                            ChatManager.getInstance().setBusy(true);
                            NetworkSender.sendGemAction(gemId, (byte) 2, 0, cellSize.selectedIndex());
                            return;
                        }
                        ChatManager.getInstance().showWarning("Ch\u1ec9 c\u00f3 th\u1ec3 t\u00e1ch tinh th\u1ea1ch tr\u00ean nh\u1eefng l\u1ed7 \u0111\u00e3 \u0111\u01b0\u1ee3c kh\u1ea3m tinh th\u1ea1ch. Vui l\u00f2ng ch\u1ecdn l\u1ea1i!");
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
                                petId = ((Item) GameWorld.hero.petTable.get(new Integer(getItemY()))).petId;
                            } else {
                                petId = ((Item) GameState.getInstance().hintTable.get(new Integer(getItemY()))).petId;
                            }
                        }
                        String[] options;
                        if (GameWorld.hero.activePetId == petId) {
                            options = new String[]{"Thu H\u1ed3i Tr\u00e2n Th\u00fa"};
                        } else {
                            options = new String[]{"Tri\u1ec7u H\u1ed3i Tr\u00e2n Th\u00fa"};
                        }
                        // When actionActive is 0 and the hero has a pet at petSlot - 8, the whole
                        // menu is replaced by a two-entry one.
                        if (actionActive == 0 && (Item) GameWorld.hero.petTable.get(new Integer(petSlot - 8)) != null) {
                            options = new String[]{"Tr\u00e2n Th\u00fa T\u1ecda K\u1ef5",
                                    "Tr\u00e2n Th\u00fa Chi\u1ebfn \u0110\u1ea5u"};
                        }
                        if (actionActive != 2) {
                            GameController.getInstance();
                            GameController.applyMessage(this.screenId, options, (byte) 5);
                            return;
                        }
                        return;
                    }
                // If the hint table holds the selected row, a trade-locked item gets a warning
                // unless the title text allows it. Otherwise the newest dialog names are shown.
                case 31:
                    {
                        byte depth = (byte) GameState.getInstance().dialogStack.size();
                        if (GameState.getInstance().hintTable != null && (Item) GameState.getInstance().hintTable.get(new Integer(GameState.getInstance().activeList.selectedIndex())) != null) {
                            if (title.indexOf("L\u01b0u") == -1 && title.indexOf("") == -1 && title.indexOf("B\u00e1n") == -1
                                    && ((Item) GameState.getInstance().hintTable.get(new Integer(GameState.getInstance().activeList.selectedIndex()))).tradeLocked != 0) {
                                ChatManager.getInstance().showWarning("M\u1eb7t h\u00e0ng kh\u00f4ng th\u1ec3 \u0111em ra giao d\u1ecbch!");
                            } else {
                                String[] names = ((PendingAction) GameState.getInstance().dialogStack.elementAt(depth - 1)).names;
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
                    if (GameState.getInstance().listData != null) {
                        ItemGroup mount;
                        boolean isMe = (mount = (ItemGroup) GameState.getInstance().listData.elementAt(getCursorIndex())).ownerName.equals(GameWorld.hero.myName);
                        if (GameWorld.hero.guildRank == 3 || GameWorld.hero.guildRank == 2 || GameWorld.hero.guildRank == 1) {
                            Vector items = new Vector<>();
                            if (!isMe) {
                                items.addElement("Ki\u1ec3m Tra");
                                items.addElement("Th\u00eam Th\u00e0nh Vi\u00ean");
                                if (mount.leader) {
                                    items.addElement("Tin Ri\u00eang");
                                    items.addElement("M\u1eddi V\u00e0o \u0110\u1ed9i");
                                }
                                items.addElement("Th\u00eam B\u1ea1n");
                                items.addElement("Th\u00eam V\u00e0o S\u1ed5 \u0110en");
                                items.addElement("Qu\u1ea3n L\u00fd Bang");
                                items.addElement("Th\u00f4ng Tin Bang H\u1ed9i");
                                if (GameWorld.hero.guildRank != 3) {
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
                                if (GameWorld.hero.guildRank == 2 || GameWorld.hero.guildRank == 1) {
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
                // memberCursor. Roles 2 and 3 give different lists for the hero's own row, for
                // members with roles 2 or 3, and for leaders.
                case 35:
                    {
                        if (GameWorld.hero.teamRole == 0) {
                            itemList2 = new String[]{"M\u1eddi V\u00e0o \u0110\u1ed9i"};
                        } else if (GameWorld.hero.teamRole == 1) {
                            byte slot;
                            if ((slot = findMemberSlot(memberCursor)) >= 0) {
                                ItemGroup member;
                                if (!(member = (ItemGroup) GameState.getInstance().teamMembers.elementAt(slot)).ownerName.equals(GameWorld.hero.myName) && member.leader) {
                                    itemList2 = new String[]{"Ki\u1ec3m Tra", "R\u1eddi T\u1ed5 \u0110\u1ed9i"};
                                } else {
                                    itemList2 = new String[]{"R\u1eddi T\u1ed5 \u0110\u1ed9i"};
                                }
                            }
                        } else if (GameWorld.hero.teamRole == 2) {
                            byte slot;
                            if ((slot = findMemberSlot(memberCursor)) >= 0) {
                                ItemGroup member;
                                if ((member = (ItemGroup) GameState.getInstance().teamMembers.elementAt(slot)).ownerName.equals(GameWorld.hero.myName)) {
                                    itemList2 = new String[]{"M\u1eddi V\u00e0o \u0110\u1ed9i",
                                            "R\u1eddi T\u1ed5 \u0110\u1ed9i"};
                                } else if (member.role != 3 && member.role != 2) {
                                    if (!member.leader) {
                                        itemList2 = new String[]{"V\u1ecb Tr\u00ed \u0110\u1ed9i Vi\u00ean",
                                                "M\u1eddi Kh\u1ecfi \u0110\u1ed9i", "R\u1eddi T\u1ed5 \u0110\u1ed9i"};
                                    } else {
                                        itemList2 = new String[]{"Ki\u1ec3m Tra", "Tin Ri\u00eang", "Th\u00eam B\u1ea1n",
                                                "M\u1eddi Kh\u1ecfi \u0110\u1ed9i"};
                                    }
                                } else if (!member.leader) {
                                    itemList2 = new String[]{"V\u1ecb Tr\u00ed \u0110\u1ed9i Vi\u00ean",
                                            "R\u1eddi T\u1ed5 \u0110\u1ed9i"};
                                } else {
                                    itemList2 = new String[]{"Ki\u1ec3m Tra", "Th\u00eam B\u1ea1n"};
                                }
                            }
                        } else {
                            byte slot;
                            if (GameWorld.hero.teamRole == 3 && (slot = findMemberSlot(memberCursor)) >= 0) {
                                ItemGroup member;
                                if ((member = (ItemGroup) GameState.getInstance().teamMembers.elementAt(slot)).ownerName.equals(GameWorld.hero.myName)) {
                                    itemList2 = new String[]{"M\u1eddi V\u00e0o \u0110\u1ed9i",
                                            "V\u1ecb Tr\u00ed \u0110\u1ed9i Vi\u00ean",
                                            "R\u1eddi T\u1ed5 \u0110\u1ed9i"};
                                } else if (member.role == 2) {
                                    if (!member.leader) {
                                        itemList2 = new String[]{"H\u1ee7y Tr\u1ee3 L\u00fd",
                                                "V\u1ecb Tr\u00ed \u0110\u1ed9i Vi\u00ean",
                                                "M\u1eddi Kh\u1ecfi \u0110\u1ed9i"};
                                    } else {
                                        itemList2 = new String[]{"Ki\u1ec3m Tra", "Tin Ri\u00eang", "Th\u00eam B\u1ea1n",
                                                "V\u1ecb Tr\u00ed \u0110\u1ed9i Vi\u00ean", "H\u1ee7y Tr\u1ee3 L\u00fd",
                                                "Chuy\u1ec3n \u0110\u1ed9i Tr\u01b0\u1edfng",
                                                "M\u1eddi Kh\u1ecfi \u0110\u1ed9i"};
                                    }
                                } else if (!member.leader) {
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
                        // empty one-slot array is built only when extraSlot is 1.
                        if (GameState.getInstance().hintTable != null && !GameState.getInstance().hintTable.isEmpty()) {
                            if ((Item) GameState.getInstance().hintTable.get(new Integer(GameState.getInstance().activeList.selectedIndex())) != null) {
                                itemList2 = new String[extraSlot + 5];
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
                    } else {
                        itemList2 = new String[]{"Th\u00eam H\u00e0ng H\u00f3a", "Xem Chi Ti\u1ebft"};
                    }
                    if (actionActive != 2) {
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
                        if (GameState.getInstance().hintTable != null && !GameState.getInstance().hintTable.isEmpty()) {
                            if ((Item) GameState.getInstance().hintTable.get(new Integer(GameState.getInstance().activeList.selectedIndex())) != null) {
                                itemList2 = new String[extraSlot + 4];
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
                    } else {
                        itemList2 = new String[]{"Th\u00eam H\u00e0ng H\u00f3a", "Xem Chi Ti\u1ebft"};
                    }
                    if (actionActive != 2) {
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, itemList2, (byte) 5);
                        return;
                    }
                    return;
                // In gem mode, a request for the gem list is sent first if none is loaded yet, and
                // the next key press then sends the insert. The insert carries the chatLimit byte,
                // sub-code 3, the selected item's kind and the selected cell.
                case 39:
                    if (gemMode) {
                        GameState.getInstance();
                        if (!GameState.gemListLoaded) {
                            ChatManager.getInstance().setBusy(true);
                            NetworkSender.requestGemList();
                            return;
                        }
                        byte gemId = (byte) GameState.getInstance().chatLimit;
                        int kind = ((Item) GameState.getInstance().hintTable.get(new Integer(GameState.getInstance().activeList.selectedIndex()))).kind;
                        byte slotIndex = getInstance().cellSize.selectedIndex();
                        ChatManager.getInstance().setBusy(true);
                        NetworkSender.sendGemAction(gemId, (byte) 3, kind, (byte) slotIndex);
                        return;
                    }
                    if (GameState.getInstance().stallMode == 0) {
                        int extraSlot = 0;
                        if (GameState.getInstance().rawFlag <= 127) {
                            extraSlot = 1;
                        }
                        if (GameState.getInstance().hintTable != null && !GameState.getInstance().hintTable.isEmpty()) {
                            Item item;
                            if ((item = (Item) GameState.getInstance().hintTable.get(new Integer(GameState.getInstance().activeList.selectedIndex()))) != null) {
                                // Tradeable items get the use entry. Others lose it, so their
                                // array is one shorter.
                                if (item.tradeable) {
                                    itemList2 = new String[extraSlot + 5];
                                    itemList2[0] = "Xem Thu\u1ed9c T\u00ednh";
                                    itemList2[1] = "S\u1eed D\u1ee5ng";
                                    itemList2[2] = "\u0110\u1eb7t Ph\u00edm T\u1eaft";
                                    itemList2[3] = "S\u1eafp X\u1ebfp";
                                    itemList2[4] = "V\u1ee9t B\u1ecf";
                                    itemList2[5] = "Tr\u1edf L\u1ea1i";
                                } else {
                                    itemList2 = new String[extraSlot + 4];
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
                    } else {
                        itemList2 = new String[]{"Th\u00eam H\u00e0ng H\u00f3a", "Xem Chi Ti\u1ebft"};
                    }
                    if (actionActive != 2) {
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
                            if (GameState.getInstance().chatChannel == 8) {
                                if (GameState.getInstance().noticeLog != null) {
                                    itemList2 = new String[]{"D\u1ecdn Tin Nh\u1eafn"};
                                }
                            } else if (GameState.getInstance().chatChannel == 7) {
                                if (GameState.getInstance().systemLog != null) {
                                    itemList2 = new String[]{"D\u1ecdn Tin Nh\u1eafn"};
                                }
                            } else if (GameState.getInstance().chatChannel == 0) {
                                if (GameState.getInstance().generalLog != null) {
                                    itemList2 = new String[]{"D\u1ecdn Tin Nh\u1eafn"};
                                }
                            } else if (GameState.getInstance().chatChannel == 4 ? GameWorld.hero.statusText.length() > 0 : GameState.getInstance().chatChannel != 5 || GameWorld.hero.teamRole > 0) {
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
                        if (GameState.getInstance().chatChannel == 0) {
                            if (GameState.getInstance().generalLog != null && (GameState.getInstance().generalLog == null
                                    || !((TextSegment) ((Vector) GameState.getInstance().generalLog.elementAt(getCursorIndex())).elementAt(0)).tag.equals(GameWorld.hero.myName))) {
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
                                    if (GameWorld.hero.guildRank >= 2) {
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
                        } else if (GameState.getInstance().chatChannel == 2) {
                            if (GameState.getInstance().worldLog != null && (GameState.getInstance().worldLog == null
                                    || !((TextSegment) ((Vector) GameState.getInstance().worldLog.elementAt(getCursorIndex())).elementAt(0)).tag.equals(GameWorld.hero.myName))) {
                                if (((TextSegment) ((Vector) GameState.getInstance().worldLog.elementAt(getCursorIndex())).elementAt(0)).level == 11) {
                                    itemList2 = new String[]{"Tr\u1ea3 L\u1eddi", "Tr\u00f2 Chuy\u1ec7n"};
                                } else {
                                    itemList2 = new String[]{"Tin Ri\u00eang", "Tr\u00f2 Chuy\u1ec7n", "Ki\u1ec3m Tra",
                                            "Th\u00eam B\u1ea1n", "M\u1eddi V\u00e0o \u0110\u1ed9i",
                                            "G\u1eedi Th\u01b0", "Th\u00eam V\u00e0o S\u1ed5 \u0110en",
                                            "Th\u00eam V\u00e0o Danh S\u00e1ch K\u1ebb Th\u00f9",
                                            "D\u1ecdn Tin Nh\u1eafn"};
                                    if (GameWorld.hero.guildRank >= 2) {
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
                        } else if (GameState.getInstance().chatChannel == 6) {
                            if (GameState.getInstance().friendLog != null && (GameState.getInstance().friendLog == null
                                    || !((TextSegment) ((Vector) GameState.getInstance().friendLog.elementAt(getCursorIndex())).elementAt(0)).tag.equals(GameWorld.hero.myName))) {
                                if (((TextSegment) ((Vector) GameState.getInstance().friendLog.elementAt(getCursorIndex())).elementAt(0)).level == 11) {
                                    itemList2 = new String[]{"Tr\u1ea3 L\u1eddi", "Tr\u00f2 Chuy\u1ec7n"};
                                } else {
                                    itemList2 = new String[]{"Ki\u1ec3m Tra", "Tr\u00f2 Chuy\u1ec7n", "Tin Ri\u00eang",
                                            "Th\u00eam B\u1ea1n", "M\u1eddi V\u00e0o \u0110\u1ed9i",
                                            "Th\u00eam V\u00e0o S\u1ed5 \u0110en"};
                                    if (GameWorld.hero.guildRank >= 2) {
                                        String[] base = itemList2;
                                        itemList2 = new String[7];
                                        System.arraycopy(base, 0, itemList2, 0, 6);
                                        itemList2[6] = "Th\u00eam Th\u00e0nh Vi\u00ean";
                                    }
                                }
                            } else {
                                itemList2 = new String[]{"Tr\u00f2 Chuy\u1ec7n"};
                            }
                            if (GameState.getInstance().friendLog != null && ((TextSegment) ((Vector) GameState.getInstance().friendLog.elementAt(getCursorIndex())).elementAt(0)).label != null) {
                                String[] base = itemList2;
                                itemList2 = new String[itemList2.length + 1];
                                System.arraycopy(base, 0, itemList2, 0, base.length);
                                itemList2[base.length] = "Xem H\u00e0ng H\u00f3a";
                            }
                        } else if (GameState.getInstance().chatChannel == 4) {
                            if (GameState.getInstance().guildLog != null && (GameState.getInstance().guildLog == null
                                    || !((TextSegment) ((Vector) GameState.getInstance().guildLog.elementAt(getCursorIndex())).elementAt(0)).tag.equals(GameWorld.hero.myName))) {
                                itemList2 = new String[]{"Tin Ri\u00eang", "Ki\u1ec3m Tra", "Th\u00eam B\u1ea1n",
                                        "M\u1eddi V\u00e0o \u0110\u1ed9i", "G\u1eedi Th\u01b0",
                                        "Th\u00eam V\u00e0o S\u1ed5 \u0110en",
                                        "Th\u00eam V\u00e0o Danh S\u00e1ch K\u1ebb Th\u00f9", "D\u1ecdn Tin Nh\u1eafn"};
                                if (GameWorld.hero.guildRank > 0) {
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
                        } else if (GameState.getInstance().chatChannel == 5) {
                            if (GameState.getInstance().teamLog != null && (GameState.getInstance().teamLog == null
                                    || !((TextSegment) ((Vector) GameState.getInstance().teamLog.elementAt(getCursorIndex())).elementAt(0)).tag.equals(GameWorld.hero.myName))) {
                                itemList2 = new String[]{"Tin Ri\u00eang", "Ki\u1ec3m Tra", "Th\u00eam B\u1ea1n",
                                        "G\u1eedi Th\u01b0", "Th\u00eam V\u00e0o S\u1ed5 \u0110en",
                                        "Th\u00eam V\u00e0o Danh S\u00e1ch K\u1ebb Th\u00f9", "D\u1ecdn Tin Nh\u1eafn"};
                                if (GameWorld.hero.teamRole > 0) {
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
                        } else if (GameState.getInstance().chatChannel == 1) {
                            if (GameState.getInstance().mapLog != null && (GameState.getInstance().mapLog == null
                                    || !((TextSegment) ((Vector) GameState.getInstance().mapLog.elementAt(getCursorIndex())).elementAt(0)).tag.equals(GameWorld.hero.myName))) {
                                if (((TextSegment) ((Vector) GameState.getInstance().mapLog.elementAt(getCursorIndex())).elementAt(0)).level == 11) {
                                    itemList2 = new String[]{"Tr\u1ea3 L\u1eddi", "Tr\u00f2 Chuy\u1ec7n"};
                                } else {
                                    itemList2 = new String[]{"Tin Ri\u00eang", "Tr\u00f2 Chuy\u1ec7n", "Ki\u1ec3m Tra",
                                            "Th\u00eam B\u1ea1n", "M\u1eddi V\u00e0o \u0110\u1ed9i",
                                            "G\u1eedi Th\u01b0", "Th\u00eam V\u00e0o S\u1ed5 \u0110en",
                                            "Th\u00eam V\u00e0o Danh S\u00e1ch K\u1ebb Th\u00f9",
                                            "D\u1ecdn Tin Nh\u1eafn"};
                                    if (GameWorld.hero.guildRank >= 2) {
                                        String[] base = itemList2;
                                        itemList2 = new String[10];
                                        System.arraycopy(base, 0, itemList2, 0, 9);
                                        itemList2[9] = "Th\u00eam Th\u00e0nh Vi\u00ean";
                                    }
                                }
                            } else {
                                itemList2 = new String[]{"Tr\u00f2 Chuy\u1ec7n", "D\u1ecdn Tin Nh\u1eafn"};
                            }
                            if (GameState.getInstance().mapLog != null && ((TextSegment) ((Vector) GameState.getInstance().mapLog.elementAt(getCursorIndex())).elementAt(0)).label != null) {
                                String[] base = itemList2;
                                itemList2 = new String[itemList2.length + 1];
                                System.arraycopy(base, 0, itemList2, 0, base.length);
                                itemList2[base.length] = "Xem H\u00e0ng H\u00f3a";
                            }
                        } else if (GameState.getInstance().chatChannel != 3) {
                            if (GameState.getInstance().chatChannel == 8) {
                                itemList2 = new String[]{"D\u1ecdn Tin Nh\u1eafn"};
                            } else if (GameState.getInstance().chatChannel == 7) {
                                itemList2 = new String[]{"D\u1ecdn Tin Nh\u1eafn"};
                            }
                        } else {
                            if (GameState.getInstance().tradeLog != null && (GameState.getInstance().tradeLog == null
                                    || !((TextSegment) ((Vector) GameState.getInstance().tradeLog.elementAt(getCursorIndex())).elementAt(0)).tag.equals(GameWorld.hero.myName))) {
                                if (((TextSegment) ((Vector) GameState.getInstance().tradeLog.elementAt(getCursorIndex())).elementAt(0)).level == 11) {
                                    itemList2 = new String[]{"Tr\u1ea3 L\u1eddi", "Tr\u00f2 Chuy\u1ec7n"};
                                } else {
                                    itemList2 = new String[]{"Tin Ri\u00eang", "Tr\u00f2 Chuy\u1ec7n", "Ki\u1ec3m Tra",
                                            "Th\u00eam B\u1ea1n", "M\u1eddi V\u00e0o \u0110\u1ed9i",
                                            "G\u1eedi Th\u01b0", "Th\u00eam V\u00e0o S\u1ed5 \u0110en",
                                            "Th\u00eam V\u00e0o Danh S\u00e1ch K\u1ebb Th\u00f9",
                                            "D\u1ecdn Tin Nh\u1eafn"};
                                    if (GameWorld.hero.guildRank >= 2) {
                                        String[] base = itemList2;
                                        itemList2 = new String[10];
                                        System.arraycopy(base, 0, itemList2, 0, 9);
                                        itemList2[9] = "Th\u00eam Th\u00e0nh Vi\u00ean";
                                    }
                                }
                            } else {
                                itemList2 = new String[]{"Tr\u00f2 Chuy\u1ec7n", "D\u1ecdn Tin Nh\u1eafn"};
                            }
                            if (GameState.getInstance().tradeLog != null && ((TextSegment) ((Vector) GameState.getInstance().tradeLog.elementAt(getCursorIndex())).elementAt(0)).label != null) {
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
                // A hint-table item with actionActive 1 gets the set that uses or discards it. A
                // label-table item with actionActive 0 gets the set that removes or compares it.
                // Both tables are keyed by getItemY().
                case 58:
                    {
                        if ((Item) GameState.getInstance().hintTable.get(new Integer(getItemY())) != null && actionActive == 1) {
                            itemList2 = new String[]{"S\u1eed D\u1ee5ng", "V\u1ee9t B\u1ecf Trang B\u1ecb",
                                    "Tr\u1edf L\u1ea1i"};
                        } else if ((Item) GameState.getInstance().labelTable.get(new Integer(getItemY())) != null && actionActive == 0) {
                            itemList2 = new String[]{"Th\u00e1o Ra", "So S\u00e1nh Trang B\u1ecb", "Tr\u1edf L\u1ea1i"};
                        }
                        GameController.getInstance();
                        GameController.applyMessage(this.screenId, itemList2, (byte) 5);
                        return;
                    }
                // Each of the eight key codes is decreased by one and saved through Settings. The
                // eighth is also sent to the server. After that, the menu closes and the shortcut
                // and map caches are set to null, so they are rebuilt with the new keys.
                case 60:
                    {
                        byte cursor1 = (byte) (keyCodes[0] - 1);
                        byte cursor2 = (byte) (keyCodes[1] - 1);
                        byte cursor3 = (byte) (keyCodes[2] - 1);
                        byte cursor4 = (byte) (keyCodes[3] - 1);
                        byte cursor5 = (byte) (keyCodes[4] - 1);
                        byte cursor6 = (byte) (keyCodes[5] - 1);
                        byte cursor7 = (byte) (keyCodes[6] - 1);
                        byte cursor8 = (byte) (keyCodes[7] - 1);
                        Settings.setKeyCodes(cursor1, cursor2, cursor3, cursor4, cursor5, cursor6, cursor7, cursor8);
                        ChatManager.getInstance().setBusy(true);
                        NetworkSender.sendKeySetting(cursor8);
                        closeMenu();
                        GameState.getInstance().shortcutTable = null;
                        GameState.getInstance().mapCache = null;
                        return;
                    }
                // Groups other than 0 and 1 only handle group 2 when not finished. They open a
                // menu for the skill book at the cursor, with a second entry unless its kind is 0.
                case 61:
                    {
                        if (groupIndex != 0 && groupIndex != 1) {
                            Item item2;
                            if (groupIndex == 2 && !finished && GameState.getInstance().skillBooks != null && !GameState.getInstance().skillBooks.isEmpty()
                                    && (item2 = (Item) GameState.getInstance().skillBooks.elementAt(getCursorIndex())) != null) {
                                if (item2.kind == 0) {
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
                        Vector itemList = GameState.getInstance().chatNames;
                        if (groupIndex == 1) {
                            itemList = GameState.getInstance().chatIcons;
                        }
                        // When finished is set, the skill's required points and gold are checked
                        // in that order. If both are enough, screen 7 opens with a confirmation
                        // message that shows both costs.
                        if (finished) {
                            if (GameWorld.hero.skillPoints < ((Skill) itemList.elementAt(getInstance().getCursorIndex())).requiredPoints) {
                                ChatManager.getInstance().showWarning("\u0110i\u1ec3m K\u1ef9 N\u0103ng c\u00f2n l\u1ea1i kh\u00f4ng \u0111\u1ee7!");
                                return;
                            }
                            if (GameWorld.gold < ((Skill) itemList.elementAt(getInstance().getCursorIndex())).requiredGold) {
                                ChatManager.getInstance().showWarning("S\u1ed1 d\u01b0 V\u00e0ng kh\u00f4ng \u0111\u1ee7!");
                                return;
                            }
                            ScreenManager.getInstance().setScreen((byte) 7);
                            MessageDialog.getInstance().showMessage((byte) 19,
                                    new StringBuilder("N\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng c\u1ea7n ")
                                    .append(((Skill) itemList.elementAt(getInstance().getCursorIndex())).requiredPoints)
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
                                if (!((Skill) itemList.elementAt(getCursorIndex())).maxed && ((Skill) itemList.elementAt(getCursorIndex())).pointsSpent > 0) {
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
                            if (!((Skill) itemList.elementAt(getCursorIndex())).maxed && ((Skill) itemList.elementAt(getCursorIndex())).pointsSpent > 0) {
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
                // otherwise travels with sub-code 3 to the quest at the cursor in entries. Any
                // other command opens the quest menu from questList.
                case 63:
                    {
                        if (commandCodes[1] == 23) {
                            ChatManager.getInstance().setBusy(true);
                            NetworkSender.sendCloseRequest();
                            return;
                        }
                        if (commandCodes[1] == 20) {
                            if (GameController.getInstance().inCombat) {
                                ChatManager.getInstance().showWarning("Kh\u00f4ng th\u1ec3 truy\u1ec1n t\u1ed1ng trong tr\u1ea1ng th\u00e1i chi\u1ebfn \u0111\u1ea5u!");
                                return;
                            }
                            int questId = ((QuestEntry) entries.elementAt(getCursorIndex())).id;
                            ChatManager.getInstance().setBusy(true);
                            PacketDispatcher.getInstance();
                            PacketDispatcher.showLoading();
                            NetworkSender.sendTravel((byte) 3, questId);
                            PacketDispatcher.getInstance();
                            PacketDispatcher.updateLoadingState();
                            return;
                        }
                        // The element read here is not used. The next line reads the same row
                        // again to test canTeleport, which adds a third entry.
                        GameState.getInstance().questList.elementAt(getCursorIndex());
                        String[] options = {"Ki\u1ec3m Tra", "T\u1eeb B\u1ecf"};
                        if (((QuestEntry) GameState.getInstance().questList.elementAt(getCursorIndex())).canTeleport) {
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
                        NetworkSender.sendCloseRequest();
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
}
