/*
 * Routes the confirm, up and down keys to per-screen behaviour. Each handler switches on screenId
 * and, for the current screen, moves focus and selection among the tab strip (layout), the dialogs
 * held by the GameState singleton, the closeButton bar and the local row and scroll counters, then
 * calls the matching refresh, select or send method. Focus usually passes along a chain: the tab
 * strip while layout.focused is true, otherwise whichever dialog or panel has its active flag set,
 * and reaching the end of one list hands focus back or on. Results go out through onItemUsed and
 * selectItem with one of GameState's tables, and some moves send packets through PacketSender.
 */
package unnamed;
import java.util.Hashtable;

/**
 * 游戏屏幕
 */
public final class GameScreen implements NetworkLink {
    private Hashtable cache;
    private int panelY;
    private int panelWidth;
    private int panelX;
    /**
     * Total height of the scrolling text on screen -127; compared with panelWidth to decide
     * whether the text overflows the panel.
     */
    private int contentHeight;
    private int buttonHeight;
    private int rowHeight;
    /**
     * Vertical offset of the scrolling text on screen -127; confirm lowers it one rowHeight at a
     * time until the text's bottom no longer passes the panel's bottom edge.
     */
    private int scrollOffset;
    public String[] labels2;
    /**
     * On screen 39, when true, up and down skip the tab strip even while it is focused and go
     * straight to dialogA or closeButton.
     */
    private boolean autoOpen;
    private boolean dirty2;
    /**
     * On screen 31, 0 means confirm has not yet opened dialogA, so up and down step mode instead;
     * the first confirm sets it to 1, and from then on up and down move dialogA.
     */
    private byte lastKeyA;
    /**
     * On screen 60, the position of armorLevel inside the visible option rows, counted up by
     * confirm and capped at 5.
     */
    private byte lastKeyB;
    private byte pageCount;
    /**
     * Selected index into MenuLabels.optionItems on screen 60, kept at or below the last index.
     */
    private byte armorLevel;
    /**
     * First visible option on screen 60 once the selection has scrolled past the sixth row.
     */
    private byte columnOffset;
    /**
     * Reset to 0 on screen 42 by confirm and by every tab change.
     */
    private short scrollOffset2;
    private ItemGrid infoPanel2;
    public ItemGrid listPanel;
    public BagPanel closeButton;
    public ScrollList cursor;
    public String title2 = "";
    public String title3;
    /**
     * Rows shown through the window formed by cursorY and selectedRow; screen 1 wraps the current
     * entry's text.
     */
    private String[] itemNames;
    public TabMenu layout = new TabMenu();
    /**
     * Set when choice reaches 2 on screen 9 and cleared whenever actionIndex changes or choice
     * drops back.
     */
    private boolean active2 = true;
    public boolean dirty4;
    public boolean visible;
    public boolean finished;
    /**
     * Stage on screen 31, kept between 0 and 4 by up and down; confirm does nothing while it is 3.
     */
    public byte mode;
    public byte screenId;
    /**
     * Stage on screens 9 and 58; on screen 9 confirm raises it by one up to 2, and up and down act
     * differently for 0, 1 and 2.
     */
    public byte choice;
    /**
     * How many rows of itemNames fit on screen at once.
     */
    private byte visibleRows2;
    /**
     * Row on screen 58 while choice is not 1, kept between 0 and 3 by up and down.
     */
    public byte armorCursor;
    private byte baseIndex;
    /**
     * Option index on screen 9, where applyModeChange maps it to an auction type, and the last
     * chosen tab on screens 10, 21, 22, 33 and 36 to 39.
     */
    private byte actionIndex;
    public byte detailMode;
    public byte boxState;
    /**
     * When non-zero, up and down do nothing on screens 10, 33 and 58.
     */
    public byte actionState;
    /**
     * Step on screen 9 while choice is 0, raised up to 5 by down and lowered to 0 by up; set to -1
     * when confirm moves choice to 1.
     */
    private byte moveDelta;
    /**
     * Confirm on screen -48 moves the cursor only while this is 0.
     */
    private int lockCount;
    public int screenWidth;
    /**
     * Highlighted row inside the visible window; the absolute index is selectedRow + cursorY, and
     * -1 places it before the first row.
     */
    public short selectedRow;
    /**
     * Index of the first row in the visible window, advanced only once selectedRow has reached the
     * window's last row.
     */
    public short cursorY;
    public static byte filterMode;
    public static byte sortMode;

    /**
     * 处理确认键
     */
    private void handleSelectAction() {
        // Runs before every branch, so each screen case below sees whatever Session.refresh has
        // brought up to date.
        Session.refresh();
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
                    if (GameState.getInstance().dialogB != null) {
                        GameState.getInstance().dialogB.setActive(true);
                    } else if (GameState.getInstance().dialogC != null) {
                        GameState.getInstance().dialogC.setActive(true);
                    } else {
                        // With neither dialog present there is nothing to focus, so the arrows
                        // come back and the press changes nothing visible.
                        TextUtil.showArrows = true;
                    }
                } else if (GameState.getInstance().dialogB != null) {
                    if (GameState.getInstance().dialogB.active) {
                        GameState.getInstance().dialogB.setActive(false);
                        if (GameState.getInstance().dialogC != null) {
                            GameState.getInstance().dialogC.setActive(true);
                        }
                    }
                } else if (GameState.getInstance().dialogC != null) {
                    GameState.getInstance().dialogC.setActive(true);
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
                    this.infoPanel2.setActive(true);
                    this.layout.focused = false;
                    break;
                } else if (this.infoPanel2.active) {
                    if (this.infoPanel2.absoluteRow() == (byte) this.infoPanel2.pageCount - 1) {
                        break;
                    } else {
                        this.infoPanel2.moveDown();
                        break;
                    }
                } else {
                    break;
                }

            // These two screens delegate all three keys to handleKeyAction. Elsewhere they are the
            // ones that pass textTable instead of nameTable to onItemUsed.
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
                refreshList();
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
                if (GameState.getInstance().rng.focused) {
                    GameState.getInstance().rng.focused = false;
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
            // its last row. Both calls then get the hintTable entry keyed by the selected tab; a
            // tab with no entry gives null from Hashtable.get.
            case -11:
                if (this.layout.focused) {
                    GameState.getInstance().dialogA.setActive(true);
                    this.layout.focused = false;
                } else if (GameState.getInstance().dialogA.active && GameState.getInstance().dialogA.absoluteRow() != (byte) GameState.getInstance().dialogA.pageCount - 1) {
                    GameState.getInstance().dialogA.moveDown();
                }
                onItemUsed((Hashtable) GameState.getInstance().hintTable.get(new Integer(this.layout.selected)), GameState.getInstance().dialogA.selectedIndex());
                getInstance().selectItem((Hashtable) GameState.getInstance().hintTable.get(new Integer(this.layout.selected)), GameState.getInstance().dialogA.selectedIndex());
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
                    showWrappedText(this.itemNames[getCursorIndex()], (short) (GameData.viewWidth - 38));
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
                    onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().textTable, GameState.getInstance().dialogA.selectedIndex());
                    selectActionByType(this.layout.selected);
                } else if (GameState.getInstance().dialogA.active) {
                    if (GameState.getInstance().dialogA.absoluteRow() == (byte) GameState.getInstance().dialogA.pageCount - 1) {
                        break;
                    } else {
                        GameState.getInstance().dialogA.moveDown();
                        onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().textTable, GameState.getInstance().dialogA.selectedIndex());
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
                    onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().textTable, GameState.getInstance().dialogA.selectedIndex());
                } else if (GameState.getInstance().dialogA.active) {
                    if (GameState.getInstance().dialogA.absoluteRow() == (byte) GameState.getInstance().dialogA.pageCount - 1) {
                        break;
                    } else {
                        GameState.getInstance().dialogA.moveDown();
                        onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().textTable, GameState.getInstance().dialogA.selectedIndex());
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
                    selectItem(GameState.getInstance().nameTable, getSelectionIndex());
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
                selectItem(GameState.getInstance().nameTable, getSelectionIndex());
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
                } else if (GameState.getInstance().dialogB != null && GameState.getInstance().dialogB.active) {
                    GameState.getInstance().dialogB.moveLeft();
                    break;
                } else if (GameState.getInstance().dialogC != null && GameState.getInstance().dialogC.active) {
                    GameState.getInstance().dialogC.moveLeft();
                    break;
                }
                break;

            // Only when canConfirm allows it: the state is reset before changeState runs.
            case -113:
                if (canConfirm()) {
                    resetState();
                    changeState();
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
                } else if (this.infoPanel2.active) {
                    this.infoPanel2.moveLeft();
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
                if (GameState.getInstance().rng.focused) {
                    GameState.getInstance().rng.selectPrevious();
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
                    sendPropertyUpdates(selected);
                    onItemUsed(null, 0);
                } else if (GameState.getInstance().dialogA.active) {
                    GameState.getInstance().dialogA.moveLeft();
                    onItemUsed((Hashtable) GameState.getInstance().hintTable.get(new Integer(this.layout.selected)), GameState.getInstance().dialogA.selectedIndex());
                    getInstance().selectItem((Hashtable) GameState.getInstance().hintTable.get(new Integer(this.layout.selected)), GameState.getInstance().dialogA.selectedIndex());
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
                    onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().textTable, GameState.getInstance().dialogA.selectedIndex());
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
                    onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().textTable, GameState.getInstance().dialogA.selectedIndex());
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
                        onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().textTable, GameState.getInstance().dialogA.selectedIndex());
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

            // The new tab becomes boxState and GameState.guildStatus. The scroll and selection are
            // reset, and dirty4 is set before showList rebuilds the list.
            case 42:
                this.layout.selectPrevious();
                this.boxState = this.layout.selected;
                GameState.getInstance().guildStatus = this.boxState;
                this.scrollOffset2 = (short) 0;
                resetSelection();
                this.dirty4 = true;
                showList();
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
                } else if (GameState.getInstance().dialogB != null && GameState.getInstance().dialogB.active) {
                    GameState.getInstance().dialogB.moveRight();
                    break;
                } else if (GameState.getInstance().dialogC != null && GameState.getInstance().dialogC.active) {
                    GameState.getInstance().dialogC.moveRight();
                    break;
                }
                return;

            // Uses canConfirmDown as its gate, where up uses canConfirm; the state is reset before
            // changeState.
            case -113:
                if (canConfirmDown()) {
                    resetState();
                    changeState();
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
                } else if (this.infoPanel2.active) {
                    this.infoPanel2.moveRight();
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
                if (GameState.getInstance().rng.focused) {
                    GameState.getInstance().rng.selectNext();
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
                    sendPropertyUpdates(selected);
                } else if (GameState.getInstance().dialogA.active) {
                    GameState.getInstance().dialogA.moveRight();
                    onItemUsed((Hashtable) GameState.getInstance().hintTable.get(new Integer(this.layout.selected)), GameState.getInstance().dialogA.selectedIndex());
                    getInstance().selectItem((Hashtable) GameState.getInstance().hintTable.get(new Integer(this.layout.selected)), GameState.getInstance().dialogA.selectedIndex());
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
                    ItemMenu2.getInstance();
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
                    onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().textTable, GameState.getInstance().dialogA.selectedIndex());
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
                    onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().textTable, GameState.getInstance().dialogA.selectedIndex());
                    break;
                } else if (this.closeButton.active) {
                    this.closeButton.moveDown();
                    onItemUsed(GameState.getInstance().mapTable, this.closeButton.selected);
                    break;
                } else {
                    return;
                }

            // When focused and the tab changed to anything but 3, the listA entry at the previous
            // tab index is removed if listA holds that many entries, and closeScreen gets the new
            // tab. Unfocused, dialogA moves right.
            case 31:
                if (this.layout.focused) {
                    byte prevSelection2 = this.layout.selected;
                    this.layout.selectNext();
                    byte selected3 = this.layout.selected;
                    if (selected3 != prevSelection2 && selected3 != (byte) 3) {
                        if (GameState.getInstance().listA != null && GameState.getInstance().listA.size() > prevSelection2) {
                            GameState.getInstance().listA.removeElementAt(prevSelection2);
                        }
                        closeScreen(selected3);
                    }
                } else {
                    GameState.getInstance().dialogA.moveRight();
                }
                selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
                // While lastKeyA is 0 and mode < 4, mode rises by one and the last listA element
                // is removed unless the new mode is 4; closeScreen then gets the new mode.
                // Otherwise dialogA moves right and the row is selected again from nameTable.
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
                    onItemUsed(!(this.screenId == -72 || this.screenId == -35) ? GameState.getInstance().nameTable : GameState.getInstance().textTable, GameState.getInstance().dialogA.selectedIndex());
                    break;
                } else if (this.closeButton.active) {
                    this.closeButton.moveDown();
                    onItemUsed(GameState.getInstance().mapTable, this.closeButton.selected);
                    break;
                } else {
                    return;
                }

            // Same sequence as up: boxState and guildStatus follow the tab, the scroll and
            // selection reset, and dirty4 is set before showList.
            case 42:
                this.layout.selectNext();
                this.boxState = this.layout.selected;
                GameState.getInstance().guildStatus = this.boxState;
                this.scrollOffset2 = (short) 0;
                resetSelection();
                this.dirty4 = true;
                showList();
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
}
