/*
 * Routes one frame of touch input for whichever screen is showing. processInput first switches on
 * screenId to hit-test the touch point from ChatManager against that screen's panels, tab bar and
 * lists, moving focus between them by flipping their active or focused flags. A second switch then
 * handles a tab bar strip or a row list, unless actionState is 2 or an InfoScreen exists. Last,
 * any press is tested against the scroll arrows around the press point. Most list screens share
 * one rule: the touched row is the touch's y offset divided by the row height, a tap on the row
 * already in selectedRow calls handleCommand, and any other row just becomes selectedRow.
 */
package unnamed;
import java.util.Hashtable;

/**
 * processInput only reads most of these geometry fields; the state it writes is selectedRow,
 * currentMode, boxState, columnIndex, mode, actionIndex, activeCursorType, lastKeyA, lastKeyB and
 * scrollOffset, plus flags on the GameState lists and on layout.
 */
public final class GameScreen implements NetworkLink {
    /**
     * In the -127 branch this is the height of the hit strip that holds the move-up and move-down
     * buttons.
     */
    private int panelWidth;
    private int buttonHeight;
    /**
     * In the -127 branch this is the full width of the button strip; each button takes one half
     * (lastIndex >> 1), so a value of 200 gives two 100-pixel buttons side by side.
     */
    private int lastIndex;
    /**
     * Left x of the -127 button strip; the move-down half starts at margin + (lastIndex >> 1).
     */
    private int margin;
    private int capacity;
    /**
     * tabX, tabY and tabWidth form the 48-pixel-high box on screen 31 that moves focus from the
     * tab bar to listB.
     */
    private int tabWidth;
    private int tabX;
    private int tabY;
    public String title2 = "";
    private String[] lore;
    public String[] items;
    /**
     * On screens 10, 21, 22, 33 and 36 to 39, a true value stops closeButton and layout from
     * getting touches and stops a tab change from calling confirmAction.
     */
    private boolean autoOpen;
    private boolean showTabs;
    private byte armorLevel;
    /**
     * Set on screen 31 to 0 when the tab bar takes focus and to 1 when listB does.
     */
    private byte lastKeyA;
    /**
     * Row touched on screen 60, clamped so it never exceeds 5.
     */
    private byte lastKeyB;
    private byte activeBox;
    private byte alignment;
    private byte accessoryCursor;
    /**
     * Row chosen on screen 60 plus columnOffset; a tap on the row already chosen calls
     * handleMoveDown instead of changing it.
     */
    private byte activeCursorType;
    private byte columnOffset;
    private byte slotLeft;
    /**
     * Number of tabs in the bar tested after the first switch; 0 means no bar, and it also moves
     * the list top down one text line on the list screens that check it.
     */
    private byte displayMode;
    private byte slotRight;
    private byte slotWidth;
    private byte[] rowData;
    /**
     * cursorColumn and entryCount are the x and y of the item bar on screen -81.
     */
    private int form;
    private int cursorColumn;
    private int entryCount;
    /**
     * Top y of the row list on screen -7 when its fourth tab (boxState 3) is selected.
     */
    private int inx;
    /**
     * On screens -72 and -35 the tab area hit box is contentX, itemCursor, buttonY, rectLeft taken
     * as x, y, width and height.
     */
    private short rectLeft;
    private short buttonY;
    private short itemCursor;
    private short contentX;
    /**
     * Top y of the itemNames list on screens -80, -10 and 1.
     */
    private short listX;
    /**
     * gridX and gridY are the top-left of the 4 by 2 cell grid on screen -5; the hit box starts 3
     * pixels below gridY.
     */
    private short gridX;
    private short gridY;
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
    private short scrollOffset;
    /**
     * On screen 60 this sets the width of both side hit boxes: the move-up box is cellSize2 wide
     * and the move-down box four times that.
     */
    private short cellSize2;
    private ItemGrid infoPanel2;
    public ItemGrid listPanel;
    public ItemGrid buttonPanel;
    public Picture[] pictures;
    public BagPanel closeButton;
    public ScrollList cursor;
    public String caption = "";
    public String title3;
    public String[] labels;
    private String[] itemNames;
    public String[] infoLines;
    public TabBar layout = new TabBar();
    public boolean showDetail;
    public boolean hasEvents;
    public boolean finished;
    public byte lastColumn;
    private byte menuRows;
    public byte mode;
    public byte screenId;
    public byte guildRole;
    public byte columnIndex;
    private byte actionIndex;
    public byte panelMode;
    public byte subMode;
    public byte boxState;
    public byte actionState;
    /**
     * Caps how many rows a list hit box covers; the box height is min(itemCount, visibleRows)
     * rows.
     */
    public byte visibleRows;
    public byte displayFlags;
    /**
     * Which widget holds focus on screens -72 and -35: 0 for buttonPanel, 1 for the tab bar, 2 for
     * listB.
     */
    public byte currentMode;
    public byte keyState;
    public byte[] values;
    /**
     * Read through getInstance() on screen 11, where half of it shifts the grid hit box left and
     * up.
     */
    public int cellSize;
    public int categoryIndex;
    public int screenWidth;
    public int groupIndex;
    public short itemCount;
    /**
     * Index of the touched row counted from the top of the list's hit box, so it is a position
     * among the visible rows.
     */
    public short selectedRow;
    /**
     * cameraOffset2, cameraOffset1 and central, with cellSize2, place the two side hit boxes on
     * screen 60; central is their top y and they are GameData.viewHeight - 80 pixels tall.
     */
    private short cameraOffset2;
    private short cameraOffset1;
    private short central;
    /**
     * Extra height added to each row's pitch in the screen 60 option list.
     */
    private short champs;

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
                            GameState.getInstance().listB.setActive(false);
                            self.buttonPanel.setActive(true);
                            self.currentMode = 0;
                        }
                    } else if (ChatManager.getInstance().hit(self.contentX, self.itemCursor, self.buttonY, self.rectLeft)) {
                        if (self.currentMode != 1) {
                            self.layout.focused = true;
                            self.buttonPanel.setActive(false);
                            GameState.getInstance().listB.setActive(false);
                            self.currentMode = 1;
                        }
                    } else if (ChatManager.getInstance().hit(GameState.getInstance().listB.posX, GameState.getInstance().listB.posY, GameState.getInstance().listB.getContentWidth(), GameState.getInstance().listB.getContentHeight()) && self.currentMode != 2) {
                        self.layout.focused = false;
                        self.buttonPanel.setActive(false);
                        GameState.getInstance().listB.setActive(true);
                        self.currentMode = 2;
                    }
                    // After focus is settled all three widgets get the touch in a fixed order,
                    // with handleTabChange run between the tab bar update and listB.
                    self.buttonPanel.handleTouch();
                    self.layout.updateInput();
                    self.handleTabChange();
                    GameState.getInstance().listB.handleTouch();
                    break;
                }
            case -48:
                {
                    layout.updateInput();
                    // Rows shown are min(categorySizes[categoryIndex], visibleRows); with 12
                    // entries, 8 visible rows and a 16-pixel font the list is 128 pixels tall.
                    short listHeight = (short) ((GameState.categorySizes[categoryIndex] > visibleRows ? visibleRows : GameState.categorySizes[categoryIndex]) * GameData.fontHeight);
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
                            GameState.getInstance().listB.setActive(false);
                            GameState.getInstance().listC.setActive(false);
                            resolveAction();
                            // Each widget passes its own key to selectByKey: -1 for the tab bar,
                            // 10 for listC and GameData.defaultKey for listB.
                            selectByKey((byte) -1);
                        }
                        break;
                    }
                    // For the lists, listX and listY are used as the width and height of the hit
                    // box, not as coordinates.
                    if (ChatManager.getInstance().hit(GameState.getInstance().listC.posX, GameState.getInstance().listC.posY, GameState.getInstance().listC.listX, GameState.getInstance().listC.listY)) {
                        GameState.getInstance().listC.handleTouch();
                        if (GameState.getInstance().listC.active) {
                            GameState.getInstance().listC.setActive(true);
                            GameState.getInstance().listB.setActive(false);
                            layout.focused = false;
                            resolveAction();
                            selectByKey((byte) 10);
                            // A touch that raises the list's tooltip also runs the command for the
                            // selected entry.
                            if (GameState.getInstance().listC.tooltipShown) {
                                handleCommand();
                            }
                        }
                        break;
                    }
                    if (ChatManager.getInstance().hit(GameState.getInstance().listB.posX, GameState.getInstance().listB.posY, GameState.getInstance().listB.listX, GameState.getInstance().listB.listY)) {
                        GameState.getInstance().listB.handleTouch();
                        if (GameState.getInstance().listB.active) {
                            GameState.getInstance().listB.setActive(true);
                            GameState.getInstance().listC.setActive(false);
                            layout.focused = false;
                            resolveAction();
                            selectByKey(GameData.defaultKey);
                            if (GameState.getInstance().listB.tooltipShown) {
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
                    short[] tabBounds = GameState.getInstance().listA.boundsCopy;
                    short[] bounds = layout.boundsCopy;
                    if (ChatManager.getInstance().hit(tabBounds[0], tabBounds[1], tabBounds[2], tabBounds[3])) {
                        GameState.getInstance().listA.updateInput();
                        if (GameState.getInstance().listA.focused) {
                            GameState.getInstance().listA.focused = true;
                            GameState.getInstance().listB.setActive(false);
                            GameState.getInstance().listC.setActive(false);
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
                            GameState.getInstance().listB.setActive(false);
                            GameState.getInstance().listC.setActive(false);
                            GameState.getInstance().listA.focused = false;
                            validateSelection((byte) -1);
                        }
                        break;
                    }
                    if (ChatManager.getInstance().hit(GameState.getInstance().listC.posX, GameState.getInstance().listC.posY, GameState.getInstance().listC.listX, GameState.getInstance().listC.listY)) {
                        GameState.getInstance().listC.handleTouch();
                        if (GameState.getInstance().listC.active) {
                            GameState.getInstance().listC.setActive(true);
                            GameState.getInstance().listB.setActive(false);
                            GameState.getInstance().listA.focused = false;
                            layout.focused = false;
                            validateSelection((byte) 2);
                            if (GameState.getInstance().listC.tooltipShown) {
                                handleCommand();
                            }
                        }
                        break;
                    }
                    if (ChatManager.getInstance().hit(GameState.getInstance().listB.posX, GameState.getInstance().listB.posY, GameState.getInstance().listB.listX, GameState.getInstance().listB.listY)) {
                        GameState.getInstance().listB.handleTouch();
                        if (GameState.getInstance().listB.active) {
                            GameState.getInstance().listB.setActive(true);
                            GameState.getInstance().listC.setActive(false);
                            GameState.getInstance().listA.focused = false;
                            layout.focused = false;
                            validateSelection((byte) 3);
                            if (GameState.getInstance().listB.tooltipShown) {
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
                    int offset = getInstance().cellSize;
                    handled: {
                        // The grid hit box starts half a cell up and left of posX and posY; it is
                        // listX - 8 wide and listY - 3 high.
                        if (ChatManager.getInstance().hit(grid.posX - (offset >> 1), grid.posY - (offset >> 1), grid.listX - 8, grid.listY - 3)) {
                            // Rows are 26 pixels and columns 25; with cellSize 20 and posX 100, a
                            // touch at x 160 gives (160 - 90) / 25 = column 2.
                            byte row = (byte) ((ChatManager.getInstance().touchY - (grid.posY - (offset >> 1))) / 26);
                            byte column = (byte) ((ChatManager.getInstance().touchX - (grid.posX - (offset >> 1))) / 25);
                            // A cell outside rowCount, columns or totalItems is ignored and falls
                            // through to the scroll arrows.
                            if (row < grid.rowCount && column < (byte) grid.columns && row < grid.totalItems) {
                                grid.setActive(true);
                                grid.selectedRow = row;
                                grid.selectedColumn = column;
                                // Leaving the labeled block skips the scroll-arrow tests once a
                                // cell was picked; listPanel.update below runs in both cases.
                                break handled;
                            }
                        }
                        if (grid.active) {
                            ChatManager.getInstance().touchHandled = true;
                            // scroll arrows to the right of the grid
                            if (ChatManager.getInstance().hit(grid.posX + (byte) grid.columns * 24 + 2, grid.posY - 2, 7, 11)) {
                                grid.scrollUp();
                            } else if (ChatManager.getInstance().hit(grid.posX + (byte) grid.columns * 24 + 2, grid.posY - 2 + grid.listY - 11, 7, 11)) {
                                grid.scrollDown();
                            }
                        }
                    }
                    this.listPanel.update();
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
                GameState.getInstance().listB.handleTouch();
                // A touch in the tab strip at (4, 38), 32 pixels high, gives the tab bar focus.
                if (ChatManager.getInstance().hit(4, 38, UiText.insetSmall, 32)) {
                    layout.focused = true;
                    GameState.getInstance().listB.setActive(false);
                    lastKeyA = 0;
                }
                // Mode 3 always keeps focus on the tab bar and skips the listB box and selectItem.
                if (mode == 3) {
                    layout.focused = true;
                    GameState.getInstance().listB.setActive(false);
                    lastKeyA = 0;
                    break;
                }
                // A touch in the box below the tabs hands focus to listB; selectItem then shows
                // the nameTable entry at listB's selected index.
                if (ChatManager.getInstance().hit(tabX, tabY, tabWidth, 48)) {
                    layout.focused = false;
                    GameState.getInstance().listB.setActive(true);
                    lastKeyA = 1;
                }
                selectItem(GameState.getInstance().nameTable, GameState.getInstance().listB.getSelectedIndex());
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
                        refreshTab();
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
                                        GameState.inputHandler.setActive(true);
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
                            // A tab hover calls changeState and takes focus off infoPanel2;
                            // otherwise the tab bar gives up focus and infoPanel2 takes the touch.
                            if (layout.hovered) {
                                changeState();
                                infoPanel2.setActive(false);
                                layout.hovered = false;
                            } else {
                                layout.focused = false;
                                infoPanel2.handleTouch();
                            }
                            // Kept as a copy so it can be shifted past the page button before the
                            // slot is worked out.
                            int touchX = ChatManager.getInstance().touchX;
                            // the page button sits inside the item bar
                            if (ChatManager.getInstance().hit(cursorColumn - 11 + (GameData.viewWidth < 640 ? 176 : 304), this.entryCount, 26, 27)) {
                                GameUI.getInstance().togglePage();
                                break;
                            }
                            ChatManager input = ChatManager.getInstance();
                            int barX = cursorColumn - 10;
                            int barY = this.entryCount;
                            byte slotCount = GameUI.getInstance().bottomOffset;
                            GameUI.getInstance();
                            // The bar starts 10 pixels left of cursorColumn and its width grows
                            // with GameUI's bottomOffset slot count.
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
                                updateSelection();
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
                                selectEntry(getCursorIndex());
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
                            GameState.getInstance().listB.handleTouch();
                            // The tab bar has focus exactly when listB does not.
                            layout.focused = !GameState.getInstance().listB.active;
                            byte selected = layout.selected;
                            // A stored index above 0 for the tab puts listB back on it; 0 leaves
                            // listB's index as it is.
                            if (GameState.selectionIndices[selected] > 0) {
                                GameState.getInstance().listB.setSelectedIndex((int) GameState.selectionIndices[selected]);
                            }
                            if (previous != selected) {
                                changeCategory((int) selected);
                            }
                            // Both calls use the category table stored under the current tab
                            // number, boxed as an Integer key, and listB's selected index.
                            showItemInfo((Hashtable) GameState.getInstance().categoryTables.get(new Integer(layout.selected)), GameState.getInstance().listB.getSelectedIndex());
                            getInstance().selectItem((Hashtable) GameState.getInstance().categoryTables.get(new Integer(layout.selected)), GameState.getInstance().listB.getSelectedIndex());
                            break;
                        }
                    case -7:
                        layout.updateInput();
                        // boxState follows the tab bar every frame; a hover also calls initTops
                        // once.
                        boxState = layout.selected;
                        if (layout.hovered) {
                            initTops();
                            layout.hovered = false;
                        }
                        // The fourth tab shows a row list at y inx; every other tab sends the
                        // touch to cursor.
                        if (boxState == 3) {
                            short listHeight = (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameData.fontHeight);
                            if (ChatManager.getInstance().hit(12, inx, TextUtil.getWidthLimit(), listHeight - 2)) {
                                short row = (short) ((ChatManager.getInstance().touchY - inx) / GameData.fontHeight);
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
                                selectSlot(4);
                                break;
                            }
                            selectSlot(0);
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
                            GameState.getInstance().listB.handleTouch();
                            if (GameState.getInstance().listB.active) {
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
                            // Rows shown come from headerBytes at lastColumn, capped by
                            // visibleRows.
                            short listHeight = (short) ((GameState.headerBytes[lastColumn] > visibleRows ? visibleRows : GameState.headerBytes[lastColumn]) * GameData.fontHeight);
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
                                // A tab hover stores the tab as guildStatus and boxState, runs the
                                // command, then clears scroll, selection and item count for the
                                // new tab.
                                GameState.getInstance().guildStatus = layout.selected;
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
                            // Rows start at y 36 and each is champs + fontHeight + 5 tall; with
                            // champs 10 and a 16-pixel font, pitch 31 puts a touch at y 100
                            // (offset 64) in row 2.
                            short rowPitch = (short) (champs + GameData.fontHeight + 5);
                            for (int i = 0; i < MenuLabels.optionItems.length; i++) {
                                // Both comparisons are strict, so a touch exactly on a row
                                // boundary matches no row.
                                if (ChatManager.getInstance().touchY - 36 > rowPitch * i && ChatManager.getInstance().touchY - 36 < rowPitch * (i + 1)) {
                                    if (this.activeCursorType != (byte) (i + columnOffset)) {
                                        this.activeCursorType = (byte) i;
                                        if (columnOffset > 0) {
                                            this.activeCursorType += columnOffset;
                                        }
                                        lastKeyB = (byte) i;
                                        if (lastKeyB > 5) {
                                            lastKeyB = 5;
                                        }
                                    } else if (this.activeCursorType == (byte) (i + columnOffset)) {
                                        handleMoveDown();
                                    }
                                }
                            }
                            // The side boxes are tested after the rows and independently, so one
                            // touch can reach a row and a side box in the same frame.
                            if (ChatManager.getInstance().hit(cameraOffset2 + (cellSize2 << 1), central, cellSize2, GameData.viewHeight - 30 - 50)) {
                                handleMoveUp();
                            }
                            if (ChatManager.getInstance().hit(cameraOffset1 - cellSize2, central, cellSize2 << 2, GameData.viewHeight - 30 - 50)) {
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
        if (ChatManager.getInstance().pressed) {
            // The press is marked handled before the tests, even if it misses both arrows.
            ChatManager.getInstance().touchHandled = true;
            byte arrowWidth = ScrollList.barWidth;
            byte arrowMargin = ScrollList.barMargin;
            short pressX = ChatManager.getInstance().pressX;
            short pressY = ChatManager.getInstance().pressY;
            // The pressed area is split at its middle: the up box covers the top half and the down
            // box the bottom half, each widened by the margin.
            int pressHeight = ChatManager.getInstance().pressBottom - ChatManager.getInstance().pressY;
            // The boxes are three arrow widths wide, starting one arrow width left of pressX.
            int hitWidth = arrowWidth * 3;
            // hitAlt is tried for both halves before hit, and each match returns, so at most one
            // scroll happens per frame; with pressY 50, pressBottom 150 and margin 4 the up box
            // spans 46 to 100 and the down box 96 to 150, with the overlap going up.
            if (ChatManager.getInstance().hitAlt(pressX - arrowWidth, pressY - arrowMargin, hitWidth, (pressHeight >> 1) + arrowMargin)) {
                scrollUp();
                return;
            }
            if (ChatManager.getInstance().hitAlt(pressX - arrowWidth, pressY + (pressHeight >> 1) - arrowMargin, hitWidth, (pressHeight >> 1) + arrowMargin)) {
                scrollDown();
                return;
            }
            if (ChatManager.getInstance().hit(pressX - arrowWidth, pressY - arrowMargin, hitWidth, (pressHeight >> 1) + arrowMargin)) {
                scrollUp();
                return;
            }
            if (ChatManager.getInstance().hit(pressX - arrowWidth, pressY + (pressHeight >> 1) - arrowMargin, hitWidth, (pressHeight >> 1) + arrowMargin)) {
                scrollDown();
            }
        }
    }
}
