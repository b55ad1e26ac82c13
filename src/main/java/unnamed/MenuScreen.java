/*
 * Shows an in-game menu as a framed panel with a title bar, a grid of numbered labels and two
 * soft-key buttons, and turns key presses and taps into actions. openMenu picks the title and
 * label array for a menu id, setItems lays out the grid, and paint draws it. sendCommand moves the
 * selection or activates an item through selectItem, which records the choice with
 * GameController.queueEntry and then calls the handler for the current screenType. Handlers send
 * requests through PacketSender, show pages through GameController.showMessage, or call openMenu
 * for a submenu. goBack takes the last entry of GameState.npcList to reopen the previous menu, or
 * leaves for screen 4 when there is none; reset must run before any menu opens.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * One instance is tracked in the static field. The NetworkLink overrides (reset, setActive,
 * dispose, paint, sendCommand) are the entry points the game calls, while the handlers further
 * down are reached only through selectItem.
 */
public final class MenuScreen implements NetworkLink {

    /**
     * Outer panel rectangle, derived in setItems from the grid position so that the panel is
     * symmetric about the screen centre; paint and the touch hit tests in sendCommand both read
     * it.
     */
    private short boxX;
    private short boxY;
    private short boxWidth;
    private short boxHeight;
    /**
     * Distances from the grid origin back to the panel's top-left corner, set to 14 pixels
     * horizontally and 30 vertically in setItems.
     */
    private short marginX;
    private short marginY;
    /**
     * Top-left corner of the first cell. Cell (row, col) starts at gridX + col * (cellWidth +
     * cellGapX) and gridY + row * (cellHeight + cellGapY), both when drawing and in the touch
     * lookup.
     */
    private short gridX;
    private short gridY;
    /**
     * Every cell and both soft-key buttons share this size. The width is measured from the first
     * label only, so longer later labels do not widen the cells.
     */
    private short cellWidth;
    private short cellHeight;
    private short cellGapX;
    private short cellGapY;
    /**
     * Starts at 3. setItems rewrites it to 1 for the single-column menus -16 to -19 and to 3 for
     * every other menu.
     */
    private byte columns = 3;
    /**
     * Number of grid rows, rounded up so that a partly filled last row still counts.
     */
    private byte rows;
    /**
     * Caption bar geometry above the panel. titleHeight stays at 27 and is used only to centre the
     * title text vertically.
     */
    private short titleX;
    private short titleY;
    private short titleWidth;
    private short titleHeight;
    private String title;
    /**
     * sendCommand ignores all input while this is false; setActive is its only writer.
     */
    private boolean active = false;
    /**
     * Id of the menu on screen, the value last passed to openMenu. selectItem dispatches on it,
     * setItems reads it to choose the column count, and the back key treats 0 as the top-level
     * menu.
     */
    public byte screenType;
    /**
     * Labels of the menu on screen, or null when the last openMenu call loaded none; paint draws
     * nothing while it is null.
     */
    private String[] items;
    /**
     * selectedIndex is the highlighted cell. selectItem adds scrollOffset to it to get the item
     * index handed to the handlers, so with offset 0 the two are the same.
     */
    private byte selectedIndex;
    private byte scrollOffset;
    /**
     * Rows that fit on screen, computed in reset. Only goBack reads it, to turn a stored absolute
     * index back into a cell plus an offset.
     */
    private byte visibleRows;
    /**
     * Screen size captured in reset. setItems uses it to size the panel symmetrically, while the
     * grid centring reads GameData directly.
     */
    private short screenWidth;
    private short screenHeight;
    /**
     * Three state bytes, allocated in reset and refilled by initItemStates on each setItems call.
     */
    private byte[] itemStates;
    /**
     * Replaced by each constructor call and cleared by dispose, so getInstance builds a fresh menu
     * after a dispose.
     */
    private static MenuScreen instance = null;
    
    /**
     * Registers the new object as the shared instance, replacing any earlier one.
     */
    public MenuScreen() {
        instance = this;
    }
    
    /**
     * Returns the tracked instance and creates one lazily. A new instance has no items, so nothing
     * is drawn until openMenu loads labels.
     */
    public static MenuScreen getInstance() {
        if (instance == null) {
            instance = new MenuScreen();
        }
        return instance;
    }
    
    @Override
    public final void reset() {
        // Must run before any menu opens: it allocates the itemStates array that setItems fills,
        // and it captures the screen size that the panel layout mirrors.
        this.itemStates = new byte[3];
        this.screenWidth = GameData.viewWidth;
        this.screenHeight = GameData.viewHeight;
        // Leaves 55 pixels for the frame and title, then subtracts two spare rows. For example,
        // screenHeight 320 and fontHeight 14 give 265 / 16 = 16, minus 2 = 14 visible rows.
        this.visibleRows = (byte)(((this.screenHeight - 55) / (GameData.fontHeight + 2)) - 2);
    }
    
    @Override
    public final void setActive(boolean active) {
        this.active = active;
    }
    
    @Override
    public final void dispose() {
        // Clearing the static reference makes the next getInstance build a new menu; the
        // controller is then asked to refresh its tutorial hint.
        instance = null;
        GameController.getInstance().updateTutorialHint();
    }
    
    /**
     * Loads the title and labels for a menu id, then puts the selection on the first cell and
     * stores the id as screenType. Ids -25, -14 and -6 start an action instead of a menu and leave
     * items null. So do -15 when GameState.vecA is null and any id not listed. Both soft-key bar
     * modes and ChatManager.touchHandled are reset first.
     */
    public final void openMenu(byte eventId) {
        ChatManager.getInstance().touchHandled = false;
        GameController.getInstance();
        // Cleared before the switch, so an action id or a failed -15 lookup leaves paint with
        // nothing to draw instead of the previous labels.
        this.items = null;
        ChatManager.getInstance().leftBarMode = 0;
        ChatManager.getInstance().rightBarMode = 0;
        
        switch (eventId) {
            case 0: {
                this.title = "Menu Chính";
                setItems(MenuLabels.menuCategories);
                break;
            }
            
            case -1: {
                this.title = "Xã Hội";
                setItems(MenuLabels.socialTabs);
                break;
            }
            
            case -4: {
                this.title = "Trò Chuyện";
                setItems(MenuLabels.entryOptions);
                break;
            }
            
            // screenType is set before setItems here because setItems chooses one column for ids
            // -16 to -19 from it. The other cases are laid out with the screenType already in
            // place at the call, which goBack sets to 0.
            case -16: {
                this.title = "Thương Thành";
                this.screenType = eventId;
                setItems(MenuLabels.shopCategories);
                break;
            }
            
            // Labels come from entry 1 of each String[] in vecA. They are copied into stringsA,
            // which handleRechargeType later checks against.
            case -15: {
                if (GameState.getInstance().vecA != null) {
                    GameState.getInstance().stringsA = new String[GameState.getInstance().vecA.size()];
                    for (int i = 0; i < GameState.getInstance().stringsA.length; i++) {
                        GameState.getInstance().stringsA[i] = ((String[])GameState.getInstance().vecA.elementAt(i))[1];
                    }
                    setItems(GameState.getInstance().stringsA);
                    this.title = "Bảng Xếp Hạng";
                }
                break;
            }
            
            case -13: {
                this.title = "Kỹ Năng";
                setItems(MenuLabels.modeTabs);
                break;
            }
            
            case -12: {
                this.title = "Hỗ Trợ";
                setItems(MenuLabels.supportTabs);
                break;
            }
            
            case 60: {
                this.title = "Cài Đặt";
                setItems(MenuLabels.shortcutTabs);
                break;
            }
            
            // Only shows the network-check page through GameController. No labels are loaded, so
            // items stays null.
            case -25: {
                GameController.getInstance();
                GameController.showMessage((byte)-25, "Kiểm Tra Mạng");
                break;
            }
            
            case -9: {
                this.title = "Thoát Game";
                setItems(MenuLabels.exitOptions);
                break;
            }
            
            // Rebuilds MenuLabels.rechargeHeader from entry 3 of each String[] in npcsVec, so its
            // length matches that vector. handleRechargeRecord checks labels against this same
            // array.
            case -19: {
                this.title = "Loại Nạp Tiền";
                this.screenType = eventId;
                
                int size;
                MenuLabels.rechargeHeader = new String[size = GameState.getInstance().npcsVec.size()];
                
                for (int i = 0; i < size; i++) {
                    MenuLabels.rechargeHeader[i] = ((String[])GameState.getInstance().npcsVec.elementAt(i))[3];
                }
                
                setItems(MenuLabels.rechargeHeader);
                break;
            }
            
            case -18: {
                this.title = "Nạp Tiền";
                this.screenType = eventId;
                setItems(MenuLabels.rechargeTabs);
                break;
            }
            
            case -17: {
                this.title = "Dịch Vụ Khác";
                this.screenType = eventId;
                setItems(MenuLabels.mailTabs);
                break;
            }
            
            case -30: {
                this.title = "Lối Tắt";
                setItems(MenuLabels.quickLinks);
                break;
            }
            
            // Leaves the menu for screen 4, drops the back stack in npcList and opens the area
            // map; nothing is set up for drawing.
            case -14: {
                ScreenManager.getInstance().setScreen(4);
                GameState.getInstance().npcList = null;
                GameController.getInstance().openAreaMap();
                break;
            }
            
            case -8: {
                this.title = "Trợ Giúp";
                setItems(MenuLabels.helpTabs);
                break;
            }
            
            // Sends the same window request as handleTrade entry 0. The message text is the
            // main-menu label at the current selectedIndex, which still holds the previous menu's
            // selection because it is only reset after the switch.
            case -6: {
                GameState.getInstance().rawFlag = GameState.getInstance().strength;
                GameController.getInstance();
                GameController.showMessage((byte)10, MenuLabels.menuCategories[this.selectedIndex]);
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendWindowAction((byte)1, (byte)0, 0);
                break;
            }
            
            // Character menu: attributeTabs, plus one extra label craftOptions[direction - 1] when
            // GameController.direction is non-zero. For example, four attribute tabs and direction
            // 2 give five items, the last being craftOptions[1].
            case -5: {
                GameScreen.getInstance();
                GameScreen.releaseData();
                
                int extra = 0;
                if (GameController.getInstance().direction != 0) {
                    extra = 1;
                }
                
                int length;
                String[] merged = new String[(length = MenuLabels.attributeTabs.length) + extra];
                
                for (int j = 0; j < length; j++) {
                    merged[j] = MenuLabels.attributeTabs[j];
                }
                
                // The extra entry sits past the end of attributeTabs, so the guard in
                // handleCharacter gives it no action.
                if (GameController.getInstance().direction != 0) {
                    merged[length] = MenuLabels.craftOptions[GameController.getInstance().direction - 1];
                }
                
                this.title = "Nhân Vật";
                setItems(merged);
                break;
            }
            
            default:
                break;
        }
        
        // Every id, action ids included, ends here with the selection on the first cell and
        // screenType set to the id, so later key and touch input reaches the matching handler.
        this.scrollOffset = 0;
        this.selectedIndex = 0;
        this.screenType = eventId;
    }
    
    /**
     * Lays out the grid for a label array and derives every geometry field from it; a null array
     * leaves the layout untouched. It reads screenType for the column count and writes into
     * itemStates, so reset must have run first.
     */
    private void setItems(String[] values) {
        if (values != null) {
            this.items = values;
            // shop and recharge menus use a single column
            this.columns = (byte)((this.screenType == -16 || 
                                  this.screenType == -17 || 
                                  this.screenType == -18 || 
                                  this.screenType == -19) ? 1 : 3);
            
            // Rows round up, e.g. 8 items in 3 columns give 2 + 1 = 3 rows; an empty array gives
            // 0 rows.
            this.rows = (byte)(this.items.length / this.columns + 
                              ((this.items.length % this.columns == 0) ? 0 : 1));
            
            // The width is that of "5 " plus the first label, plus 5 pixels; an empty array is
            // measured as "5 " alone.
            this.cellWidth = (short)(GameData.titleFont.stringWidth("5 " + (values.length > 0 ? values[0] : "")) + 5);
            this.cellHeight = (short)(GameData.fontHeight + 6);
            this.cellGapX = 7;
            this.cellGapY = 4;
            
            // Centres the grid horizontally and adds half a gap, because each cell's slot includes
            // one trailing gap. For example, viewWidth 240, cellWidth 60 and three columns give
            // (240 - 201) / 2 + 3 = 22.
            this.gridX = (short)((GameData.viewWidth - (this.cellWidth + this.cellGapX) * this.columns) / 2 + this.cellGapX / 2);
            // Centres the rows vertically. For example, viewHeight 320, cellHeight 20 and 3 rows
            // give (320 - 72) / 2 = 124.
            this.gridY = (short)((GameData.viewHeight - (this.cellHeight + this.cellGapY) * this.rows) / 2);
            this.marginX = 14;
            this.marginY = 30;
            
            // Single-column menus move the panel's left edge a further half cell outward, so the
            // narrow column sits in a wider panel.
            this.boxX = (short)(this.gridX - this.marginX - 
                               ((this.screenType == -16 || 
                                 this.screenType == -17 || 
                                 this.screenType == -18 || 
                                 this.screenType == -19) ? 
                                (byte)(this.cellWidth >> 1) : (byte)0));
            
            // Clamped so that a grid wider than the view does not push the panel's left edge below
            // 0.
            if (this.boxX <= 0) {
                this.boxX = 0;
            }
            
            this.boxY = (short)(this.gridY - this.marginY);
            // The width mirrors boxX on the right side. When the result is more than 10 pixels
            // short of the view width or closer, the panel spans the whole view instead.
            this.boxWidth = (short)(this.screenWidth - 2 * this.boxX);
            
            if (this.boxWidth > GameData.viewWidth - 10) {
                this.boxWidth = GameData.viewWidth;
            }
            
            // The height mirrors boxY around the screen centre, in the same way the width mirrors
            // boxX.
            this.boxHeight = (short)(this.screenHeight - 2 * this.boxY);
            // The caption bar starts 50 pixels in from the panel edge and sits 17 pixels above the
            // panel top; its width is symmetric about the view centre.
            this.titleX = (short)(this.boxX + 50);
            this.titleY = (short)(this.boxY - 17);
            this.titleWidth = (short)(GameData.viewWidth - 2 * this.titleX);
            this.titleHeight = 27;
            
            // Called last, so each newly opened menu starts with the fixed state pattern.
            initItemStates();
        }
    }
    
    /**
     * Writes the fixed pattern 0, 0, 2 into the three entries allocated by reset.
     */
    private void initItemStates() {
        this.itemStates[0] = 0;
        this.itemStates[1] = 0;
        this.itemStates[2] = 2;
    }
    
    @Override
    public final void paint(Graphics graphics) {
        // Nothing is drawn without labels, which covers action ids and a new instance.
        if (this.items != null) {
            int[] boxColors = new int[]{6179098, 6179098, 14020057, 6179098, 
                                       12818766, 12818766, 12818766, 12818766};
            
            // Panel frame and fill are drawn in one call, using the eight colour values above with
            // mode 3.
            DrawUtil.drawFrameAndFill(this.boxX, this.boxY, this.boxWidth, this.boxHeight, boxColors, (byte)3);
            
            // Caption bar with an empty string; the title is then centred over it separately.
            PanelRenderer.getInstance().drawCaptionBar("", 9263661, this.titleX, this.titleY, this.titleWidth);
            DrawUtil.drawCenteredString(this.title, this.titleX + this.titleWidth / 2, 
                               this.titleY + this.titleHeight / 2 + 4, 6430994);
            
            // Draws two soft-key buttons, each one cell in size, in the panel's bottom corners
            // inset 4 pixels. The touch code in sendCommand tests nearly the same rectangles: the
            // left one activates the selection and the right one goes back.
            for (int side = 0; side < 2; side++) {
                DrawUtil.drawFrame(side == 0 ? this.boxX + 4 : this.boxX + this.boxWidth - this.cellWidth - 4, 
                           this.boxY + this.boxHeight - this.cellHeight - 4, 
                           this.cellWidth, this.cellHeight,
                           new int[]{16314576, 16753705, 16753705}, true);
                
                String leftText = "Xác Nhận";
                String rightText = "Quay Lại";
                
                // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so the x values are centre points.
                // The left text is centred in its button, while the right text's centre is worked
                // back from the panel's right edge using titleFont widths.
                DrawUtil.drawString(side == 0 ? leftText : rightText,
                           side == 0 ? this.boxX + 4 + this.cellWidth / 2 : 
                           this.boxX + this.boxWidth - (GameData.titleFont.stringWidth("返") + 
                                                              (this.cellWidth - GameData.titleFont.stringWidth("返回")) / 2 + 3),
                           this.boxY + this.boxHeight - this.cellHeight - 4 + (this.cellHeight - GameData.fontHeight) / 2, 
                           8399402, 17);
            }
            
            // Walks the grid row by row; cells past the last label in a short final row are
            // skipped.
            for (int row = 0; row < this.rows; row++) {
                for (int col = 0; col < this.columns; col++) {
                    int index = row * this.columns + col;
                    if (index < this.items.length) {
                        // GameState.highlightColor is a shared static that this loop sets per
                        // cell. A fixed set of labels gets one frame colour and all others get
                        // another, and the value becomes the third colour of an unselected cell's
                        // frame.
                        if (this.items[index].equals("Trân Thú") || this.items[index].equals("Trân Thú") ||
                            this.items[index].equals("搜索") || this.items[index].equals("生活") ||
                            this.items[index].equals("邮箱服务") || this.items[index].equals("兽栏扩容")) {
                            GameState.highlightColor = 12632256;
                        } else {
                            GameState.highlightColor = 16762219;
                        }
                    }
                    
                    if (row * this.columns + col <= this.items.length - 1) {
                        // The selected cell gets a two-colour frame and the lighter text colour;
                        // other cells use the three-colour frame that includes highlightColor.
                        DrawUtil.drawFrame(this.gridX + col * (this.cellWidth + this.cellGapX), 
                                   this.gridY + row * (this.cellHeight + this.cellGapY), 
                                   this.cellWidth, this.cellHeight,
                                   this.selectedIndex == row * this.columns + col ? 
                                   new int[]{10176054, 16739958} : 
                                   new int[]{10176054, 11370066, GameState.highlightColor}, true);
                        
                        // Each label is preceded by MenuLabels.numberPrefixes at the same index,
                        // so that array needs at least as many entries as the menu has labels.
                        DrawUtil.drawCenteredString(MenuLabels.numberPrefixes[row * this.columns + col] + this.items[row * this.columns + col],
                                           this.gridX + col * (this.cellWidth + this.cellGapX) + this.cellWidth / 2, 
                                           this.gridY + row * (this.cellHeight + this.cellGapY) + this.cellHeight / 2,
                                           this.selectedIndex == row * this.columns + col ? 16777214 : 8399402);
                    }
                }
            }
        }
    }
    
    /**
     * Handles one input step. Keys are checked first in a fixed priority where only the first
     * matching branch runs, then a pending touch if pointer input is enabled. Activation goes
     * through selectItem with the current selectedIndex and scrollOffset.
     */
    @Override
    public final void sendCommand(int command) {
        if (!this.active) {
            return;
        }
        
        // A release of bit 65536 or 262144 activates the selection (the outer else). While either
        // bit is only pressed, leftBarMode is set to 1 until the release sets it back to 0.
        if (!ChatManager.getInstance().wasReleased(65536) && !ChatManager.getInstance().wasReleased(262144)) {
            if (!ChatManager.getInstance().wasPressed(65536) && !ChatManager.getInstance().wasPressed(262144)) {
                // A release of bit 131072 goes back: menu 0 closes to screen 4 and drops the back
                // stack, and any other menu returns through goBack. While the bit is pressed,
                // rightBarMode is 1.
                if (ChatManager.getInstance().wasReleased(131072)) {
                    ChatManager.getInstance().rightBarMode = 0;
                    
                    if (this.screenType == 0) {
                        ScreenManager.getInstance().setScreen(4);
                        GameState.getInstance().npcList = null;
                    } else {
                        goBack();
                    }
                } else if (ChatManager.getInstance().wasPressed(131072)) {
                    ChatManager.getInstance().rightBarMode = 1;
                } else if (ChatManager.getInstance().wasPressed(8192)) {
                    // Down moves one full row, but only when a lower row exists and the cell
                    // below holds an item.
                    if (this.selectedIndex / this.columns < this.rows - 1 && 
                            this.selectedIndex + this.columns < this.items.length) {
                        // For example, with 8 items in 3 columns, index 4 moves to 7, but index 5
                        // stays because 8 is past the last item.
                        this.selectedIndex += this.columns;
                    }
                } else if (ChatManager.getInstance().wasPressed(4096)) {
                    // Up mirrors down. Dividing by columns first means indices 0 to columns - 1
                    // cannot move, so the result never goes negative.
                    if (this.selectedIndex / this.columns > 0 && 
                            this.selectedIndex > 0) {
                        this.selectedIndex -= this.columns;
                    }
                } else if (ChatManager.getInstance().wasPressed(16384)) {
                    // Left and right step through the flat index, so they cross rows. In three
                    // columns, left from index 3 lands on index 2 at the end of the row above.
                    if (this.selectedIndex > 0) {
                        this.selectedIndex--;
                    }
                } else if (ChatManager.getInstance().wasPressed(32768)) {
                    if (this.selectedIndex < this.items.length - 1) {
                        this.selectedIndex++;
                    }
                } else {
                    // maps the pressed key to a menu index
                    int keyIndex = -1;
                    // Only a single exact value is recognised; any combination or other value
                    // leaves keyIndex at -1, which the range check below rejects. Bits 2 to 512
                    // map to indices 0 to 8, bit 1 to 9, bit 2048 to 10 and bit 1024 to 11.
                    switch (ChatManager.getInstance().pressedKeys) {
                        case 1: keyIndex = 9; break;
                        case 2: keyIndex = 0; break;
                        case 4: keyIndex = 1; break;
                        case 8: keyIndex = 2; break;
                        case 16: keyIndex = 3; break;
                        case 32: keyIndex = 4; break;
                        case 64: keyIndex = 5; break;
                        case 128: keyIndex = 6; break;
                        case 256: keyIndex = 7; break;
                        case 512: keyIndex = 8; break;
                        case 1024: keyIndex = 11; break;
                        case 2048: keyIndex = 10; break;
                        default: break;
                    }
                    
                    byte eventId = (byte)keyIndex;
                    // For menus -12, -8, -5, -1 and 0, swapIndex exchanges 9 and 10, so on those
                    // menus bit 1 selects index 10 and bit 2048 selects index 9.
                    switch (this.screenType) {
                        case -12:
                        case -8:
                        case -5:
                        case -1:
                        case 0: {
                            eventId = swapIndex(eventId);
                            break;
                        }
                        default:
                            break;
                    }
                    
                    // Direct selection activates at once with offset 0 and extra 1, which
                    // selectItem passes on to GameController.queueEntry. An index beyond the
                    // labels is ignored.
                    if (eventId >= 0 && eventId < this.items.length) {
                        this.selectedIndex = eventId;
                        this.scrollOffset = 0;
                        selectItem(eventId, (byte)0, (byte)1);
                    }
                }
            } else {
                ChatManager.getInstance().leftBarMode = 1;
            }
        } else {
            ChatManager.getInstance().leftBarMode = 0;
            selectItem(this.selectedIndex, this.scrollOffset, (byte)0);
        }
        
        if (ChatManager.getInstance().pointerEnabled && ChatManager.getInstance().touchPending) {
            // Corner taps detected by ChatManager come first: bottom-left activates the selection,
            // and bottom-right or any tap outside the panel goes back the same way as the back
            // key.
            if (ChatManager.getInstance().isBottomLeftTapped()) {
                ChatManager.getInstance().leftBarMode = 0;
                selectItem(this.selectedIndex, this.scrollOffset, (byte)0);
            } else if (ChatManager.getInstance().isBottomRightTapped() || 
                      ChatManager.getInstance().isOutsideTapped(this.boxX, this.boxY, this.boxWidth, this.boxHeight)) {
                ChatManager.getInstance().rightBarMode = 0;
                
                if (this.screenType == 0) {
                    ScreenManager.getInstance().setScreen(4);
                    GameState.getInstance().npcList = null;
                } else {
                    goBack();
                }
            } else if (this.items != null) {
                // Hit rectangles for the grid and the two soft-key buttons. buttonY lies 5 pixels
                // above where paint draws the buttons and splits the panel: taps above it go to
                // the grid, taps at or below it go to the buttons.
                short gridLeft = this.gridX;
                short gridTop = this.gridY;
                int gridWidth = this.columns * (this.cellWidth + this.cellGapX);
                int gridHeight = this.boxY + this.boxHeight - this.cellHeight - 14;
                int confirmX = this.boxX + 4;
                int buttonY = this.boxY + this.boxHeight - this.cellHeight - 4 - 5;
                short buttonWidth = this.cellWidth;
                short buttonHeight = this.cellHeight;
                int backX = this.boxX + this.boxWidth - this.cellWidth - 4;
                
                if (ChatManager.getInstance().touchY < buttonY) {
                    if (ChatManager.getInstance().hit(gridLeft, gridTop, gridWidth, gridHeight)) {
                        // Finds the cell by integer division over cell-plus-gap slots. With
                        // cellWidth 60, gap 7, cellHeight 20 and gap 4, a tap 140 right and 30
                        // down from the grid origin gives column 2, row 1, index 1 * 3 + 2 = 5. A
                        // tap in a gap counts as the cell before it.
                        byte col = (byte) ((ChatManager.getInstance().touchX - gridLeft) /
                                (this.cellWidth + this.cellGapX));
                        byte index = (byte) ((byte) ((ChatManager.getInstance().touchY - gridTop) /
                                (this.cellHeight + this.cellGapY)) * this.columns + col);
                        // A tap on an empty cell in the last row ends the whole call here, so the
                        // camera-area check further down is skipped for that tap.
                        if (index > this.items.length - 1) {
                            return;
                        }
                        
                        // The first tap on a cell only selects it; a second tap on the already
                        // selected cell activates it.
                        if (this.selectedIndex == index) {
                            selectItem(index, this.scrollOffset, (byte)0);
                        } else {
                            this.selectedIndex = index;
                        }
                    }
                } else {
                    if (ChatManager.getInstance().hit(confirmX, buttonY, buttonWidth, buttonHeight)) {
                        // leftBarMode is set to 1 and straight back to 0, so it is 0 when the call
                        // returns.
                        ChatManager.getInstance().leftBarMode = 1;
                        ChatManager.getInstance().leftBarMode = 0;
                        selectItem(this.selectedIndex, this.scrollOffset, (byte)0);
                    }
                    
                    if (ChatManager.getInstance().hit(backX, buttonY, buttonWidth, buttonHeight)) {
                        ChatManager.getInstance().rightBarMode = 0;
                        
                        if (this.screenType == 0) {
                            ScreenManager.getInstance().setScreen(4);
                            GameState.getInstance().npcList = null;
                        } else {
                            goBack();
                        }
                    }
                }
                
                // A tap in the 32 by 32 square centred on the camera position also closes menu 0;
                // other menus ignore it. This check runs after the grid and button checks, so
                // screenType is the value left by any selectItem they triggered.
                if (ChatManager.getInstance().hit(GameController.getInstance().cameraX - 16, 
                                         GameController.getInstance().cameraY - 16, 32, 32)) {
                    if (this.screenType == 0) {
                        ScreenManager.getInstance().setScreen(4);
                        GameState.getInstance().npcList = null;
                    }
                }
            }
        }
    }
    
    // swaps the menu indices of keys 9 and 10
    private static byte swapIndex(byte index) {
        switch (index) {
            case 9: {
                index = 10;
                break;
            }
            
            case 10: {
                index = 9;
                break;
            }
            
            // 11 maps to itself, as in the default; every other value, -1 included, passes through
            // unchanged.
            case 11: {
                index = 11;
                break;
            }
            
            default:
                break;
        }
        
        return index;
    }
    
    /**
     * Reopens the previous menu from the top of GameState.npcList, a Vector of byte[] entries read
     * as [0] menu id, [1] index, [2] scroll offset and [3] a mode flag. The entry is then removed,
     * and the vector is set to null once it is empty. With no entries, the menu closes to screen
     * 4.
     */
    public final void goBack() {
        if (GameState.getInstance().npcList != null && !GameState.getInstance().npcList.isEmpty()) {
            byte last = (byte)(GameState.getInstance().npcList.size() - 1);
            byte[] data = (byte[])GameState.getInstance().npcList.elementAt(last);
            // Set to 0 before openMenu, so setItems lays the reopened menu out in three columns
            // unless its id is one of -16 to -19, which set their own type first.
            this.screenType = 0;
            openMenu(data[0]);
            
            // Mode 1 stores an absolute index, converted here to a cell within visibleRows plus an
            // offset so that selectedIndex + scrollOffset gives it back. For example, 14 visible
            // rows and index 20 give selection 13 and offset 7. Other modes restore the stored
            // pair unchanged.
            if (data[3] == 1) {
                if (data[1] > this.visibleRows - 1) {
                    this.selectedIndex = (byte)(this.visibleRows - 1);
                    this.scrollOffset = (byte)(data[1] - this.visibleRows + 1);
                } else {
                    this.selectedIndex = data[1];
                    this.scrollOffset = 0;
                }
            } else {
                this.selectedIndex = data[1];
                this.scrollOffset = data[2];
            }
            
            GameState.getInstance().npcList.removeElementAt(last);
            if (GameState.getInstance().npcList.isEmpty()) {
                GameState.getInstance().npcList = null;
            }
        } else {
            ScreenManager.getInstance().setScreen(4);
            GameState.getInstance().npcList = null;
        }
    }
    
    /**
     * Records the choice through GameController.queueEntry with the current screenType before any
     * handler runs, then passes the absolute index, index + step, to the handler for screenType.
     * Handlers may call openMenu or goBack, which change screenType and items. Screen types
     * without a case here, such as -8, get only the queueEntry call.
     */
    private void selectItem(byte index, byte step, byte extra) {
        GameController.getInstance();
        GameController.queueEntry(this.screenType, index, step, extra);
        
        // Byte sum giving the flat label index that the handlers use with items.
        byte index2 = (byte)(index + step);
        
        switch (this.screenType) {
            case -30: {
                handleMall2(index2);
                break;
            }
            
            case -19: {
                handleRechargeRecord(index2);
                break;
            }
            
            case -18: {
                handleRecharge(index2);
                break;
            }
            
            case -17: {
                handleUnopened(index2);
                break;
            }
            
            case -16: {
                handleMall(index2);
                break;
            }
            
            case -15: {
                handleRechargeType(index2);
                break;
            }
            
            case -13: {
                handleSkillMenu(index2);
                break;
            }
            
            case -12: {
                handleWait(index2);
                break;
            }
            
            case -9: {
                confirmExit(index2);
                break;
            }
            
            case -6: {
                handleTrade(index2);
                break;
            }
            
            case -5: {
                handleCharacter(index2);
                break;
            }
            
            case -4: {
                handleHelp(index2);
                break;
            }
            
            // Menu -3 goes back to the previous menu whatever the index.
            case -3: {
                goBack();
                break;
            }
            
            case -1: {
                handleGuild(index2);
                break;
            }
            
            case 0: {
                handleMainMenu(index2);
                break;
            }
            
            case 60: {
                handleSettings(index2);
                break;
            }
            
            default:
                break;
        }
    }
    
    /**
     * Matches the chosen label by substring: exitOptions[1] raises controller event 14 and
     * exitOptions[0] returns to login, and both are refused with a notice during pkMode. The final
     * setScreen(4) runs in every case, including refusals and unmatched labels.
     */
    private void confirmExit(byte index) {
        if (this.items[index].indexOf(MenuLabels.exitOptions[1]) != -1) {
            if (GameController.getInstance().pkMode) {
                ChatManager.getInstance().showMessage("Không thể thoát trò chơi khi đang chiến đấu!");
            } else {
                GameController.getInstance().onEvent((byte)14);
            }
        } else if (this.items[index].indexOf(MenuLabels.exitOptions[0]) != -1) {
            if (GameController.getInstance().pkMode) {
                ChatManager.getInstance().showMessage("Không thể thoát trò chơi khi đang chiến đấu!");
            } else {
                // Return to login clears the guildScore timestamp, which also lifts the 30-minute
                // wait in handleWait and handleMall2. It then shows a loading dialog on screen 7,
                // marks the chat busy, drops cached images and sends the exit request.
                GameState.getInstance().guildScore = 0;
                ScreenManager.getInstance().setScreen((byte)7);
                DialogManager.getInstance().showMessage((byte)10, "Vui lòng đợi trong khi tải tài nguyên...", (byte)2);
                ChatManager.getInstance().setBusy(true);
                ImageLoader.getInstance();
                ImageLoader.clearCache();
                ImageLoader.getInstance();
                ImageLoader.releaseData();
                PacketSender.exitToLogin();
            }
        }
        
        ScreenManager.getInstance().setScreen(4);
    }
    
    /**
     * Matches by substring of shortcutTabs[0] or shortcutTabs[1] and opens the matching page
     * through showMessage code -81 or 60; other labels do nothing.
     */
    private void handleSettings(byte index) {
        if (this.items[index].indexOf(MenuLabels.shortcutTabs[0]) != -1) {
            GameController.getInstance();
            GameController.showMessage((byte)-81, this.items[index]);
        } else if (this.items[index].indexOf(MenuLabels.shortcutTabs[1]) != -1) {
            GameController.getInstance();
            GameController.showMessage((byte)60, this.items[index]);
        }
    }
    
    /**
     * Each of the six entries stores one player stat in rawFlag, shows its page with the chosen
     * label, marks ChatManager busy and sends the matching request. guildRankB is cleared first
     * whatever the index.
     */
    private void handleTrade(byte index) {
        GameState.getInstance().guildRankB = 0;
        
        switch (index) {
            case 0x0: {
                GameState.getInstance().rawFlag = GameState.getInstance().strength;
                GameController.getInstance();
                GameController.showMessage((byte)10, this.items[index]);
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendWindowAction((byte)1, (byte)0, 0);
                break;
            }
            
            case 0x1: {
                GameState.getInstance().rawFlag = GameState.getInstance().intellect;
                GameController.getInstance();
                GameController.showMessage((byte)37, this.items[index]);
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendBuyOption((byte)1, (byte)0, 0);
                break;
            }
            
            case 0x2: {
                GameState.getInstance().rawFlag = GameState.getInstance().agility;
                GameController.getInstance();
                GameController.showMessage((byte)36, this.items[index]);
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendMoveMode((byte)1, (byte)0, 0);
                break;
            }
            
            case 0x3: {
                GameState.getInstance().rawFlag = GameState.getInstance().vitality;
                GameController.getInstance();
                GameController.showMessage((byte)38, this.items[index]);
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendSellOption((byte)1, (byte)0, 0);
                break;
            }
            
            case 0x4: {
                GameState.getInstance().rawFlag = GameState.getInstance().spirit;
                GameController.getInstance();
                GameController.showMessage((byte)39, this.items[index]);
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendSkillUse((byte)1, (byte)0, 0, -1, (byte)0);
                break;
            }
            
            case 0x5: {
                GameState.getInstance().rawFlag = GameState.getInstance().luck;
                GameController.getInstance();
                GameController.showMessage((byte)33, this.items[index]);
                ChatManager.getInstance().setBusy(true);
                PacketSender.sendEntityCommand((byte)1, 0);
                break;
            }
            
            default:
                break;
        }
        
    }
    
    /**
     * Character menu actions: 0 opens page -7, 1 repeats the window request of handleTrade entry
     * 0, and 2 and 3 send the store-mode and command-option requests with ChatManager busy.
     */
    private void handleCharacter(byte index) {
        // Guards that the item at this index is the expected label; the merged craft entry past
        // attributeTabs has no action here.
        if (index < MenuLabels.attributeTabs.length && this.items[index].indexOf(MenuLabels.attributeTabs[index]) != -1) {
            switch (index) {
                case 0x0: {
                    GameController.getInstance();
                    GameController.showMessage((byte)-7, this.items[index]);
                    break;
                }
                
                case 0x1: {
                    // The label comes from attributeTabs at selectedIndex rather than index; the
                    // two agree while scrollOffset is 0, which openMenu sets.
                    GameState.getInstance().rawFlag = GameState.getInstance().strength;
                    GameController.getInstance();
                    GameController.showMessage((byte)10, MenuLabels.attributeTabs[this.selectedIndex]);
                    ChatManager.getInstance().setBusy(true);
                    PacketSender.sendWindowAction((byte)1, (byte)0, 0);
                    break;
                }
                
                case 0x2: {
                    ChatManager.getInstance().setBusy(true);
                    PacketSender.sendStoreMode((byte)1);
                    break;
                }
                
                case 0x3: {
                    ChatManager.getInstance().setBusy(true);
                    PacketSender.sendCommandOption((byte)0, (byte)0, (byte)0, (byte)0, (byte)0);
                    break;
                }
                
                default:
                    break;
            }
        }
    }
    
    /**
     * Back step used by the shop menu's last entry; it does nothing beyond goBack.
     */
    private void cancel() {
        goBack();
    }
    
    /**
     * Support menu -12 actions: 0 restarts the session behind a loading screen, 1 opens form -70
     * subject to a 30-minute wait, and 2 shows page -84.
     */
    private void handleWait(byte index) {
        switch (index) {
            case 0x0: {
                ScreenManager.getInstance().setScreen(4);
                // Screen 4 is set and then replaced at once by screen 7, which shows the loading
                // dialog while images are released and PacketSender.restartSession runs.
                ScreenManager.getInstance().setScreen((byte)7);
                DialogManager.getInstance().showMessage((byte)10, "Vui lòng đợi trong khi tải tài nguyên...", (byte)2);
                ChatManager.getInstance().setBusy(true);
                ImageLoader.getInstance();
                ImageLoader.clearCache();
                ImageLoader.getInstance();
                ImageLoader.releaseData();
                PacketSender.restartSession();
                break;
            }
            
            case 0x1: {
                // goBack runs before the check, so the previous menu reopens whichever branch
                // follows.
                goBack();
                // guildScore holds a millisecond timestamp here, with 0 meaning none. The
                // difference is cut to int, and the form opens once 1800000 ms (30 minutes) have
                // passed.
                int elapsed = (int)(System.currentTimeMillis() - GameState.getInstance().guildScore);
                if (GameState.getInstance().guildScore == 0 || elapsed >= 1800000) {
                    InputForm.getInstance().buildForm((byte)-70);
                } else {
                    // Remaining whole minutes, rounded down. For example, 10 minutes elapsed gives
                    // (1800000 - 600000) / 60000 = 20.
                    int minutes = (1800000 - elapsed) / 60000;
                    ChatManager.getInstance().showMessage("Hỏi lại sau " + minutes + " phút.");
                }
                break;
            }
            
            case 0x2: {
                GameController.getInstance();
                GameController.showMessage((byte)-84, this.items[index]);
                break;
            }
            
            default:
                break;
        }
    }
    
    /**
     * Actions for menu -4: 0 closes to screen 4 and builds form 40; 1 shows page 42, sets
     * GameScreen.dirty4 and has it recount items; 2 shows page -49.
     */
    private void handleHelp(byte index) {
        switch (index) {
            case 0x0: {
                ScreenManager.getInstance().setScreen(4);
                InputForm.getInstance().buildForm((byte)40);
                break;
            }
            
            case 0x1: {
                GameController.getInstance();
                GameController.showMessage((byte)42, this.items[index]);
                GameScreen.getInstance().dirty4 = true;
                GameScreen.getInstance().updateItemCount();
                GameController.getInstance();
                break;
            }
            
            case 0x2: {
                GameController.getInstance();
                GameController.showMessage((byte)-49, this.items[index]);
                break;
            }
            
            default:
                break;
        }
    }
    
    /**
     * Acts only when the chosen label contains socialTabs at the same index, so a label that does
     * not line up does nothing. Entry 0 opens the -4 submenu, and entries 1, 3 and 6 set
     * auctionSlotA to 1 before their page or request.
     */
    private void handleGuild(byte index) {
        if (this.items[index].indexOf(MenuLabels.socialTabs[index]) != -1) {
            switch (index) {
                case 0x0: {
                    openMenu((byte)-4);
                    break;
                }
                
                case 0x1: {
                    GameState.getInstance().auctionSlotA = 1;
                    GameController.getInstance();
                    GameController.showMessage((byte)-31, this.items[index]);
                    break;
                }
                
                case 0x2: {
                    GameController.getInstance();
                    GameController.showMessage((byte)35, this.items[index]);
                    break;
                }
                
                case 0x3: {
                    GameState.getInstance().auctionSlotA = 1;
                    GameController.getInstance();
                    GameController.showMessage((byte)-48, this.items[index]);
                    break;
                }
                
                case 0x4: {
                    ChatManager.getInstance().setBusy(true);
                    PacketSender.requestSocialList();
                    GameController.getInstance();
                    GameController.showMessage((byte)-36, this.items[index]);
                    break;
                }
                
                case 0x5: {
                    // A null or empty guildName returns to the previous menu with a notice;
                    // otherwise the guild request is sent with ChatManager busy.
                    if (PlayerUnit.active.guildName == null || PlayerUnit.active.guildName.equals("")) {
                        goBack();
                        ChatManager.getInstance().showMessage("Bạn không tham gia bất kỳ bang hội nào!");
                    } else {
                        ChatManager.getInstance().setBusy(true);
                        PacketSender.sendCommandSwitch((byte)1, (byte)1, 1);
                    }
                    break;
                }
                
                case 0x6: {
                    GameState.getInstance().auctionSlotA = 1;
                    ChatManager.getInstance().setBusy(true);
                    PacketSender.sendMarriageAction((byte)1);
                    break;
                }
                
                case 0x7: {
                    ChatManager.getInstance().showMessage("Chức năng chưa mở. Hãy đóng chờ!");
                    break;
                }
                
                default:
                    break;
            }
        }
    }
    
    /**
     * Shop menu -16, guarded by shopCategories at the same index: 0 opens the mall page, 1
     * requests the shop list, 2 opens menu -17 and 3 goes back.
     */
    private void handleMall(byte index) {
        if (this.items[index].indexOf(MenuLabels.shopCategories[index]) != -1) {
            switch (index) {
                case 0x0: {
                    ChatManager.getInstance().setBusy(true);
                    // A short request carrying the current scrollTick is sent and the log is
                    // flushed before mallTable is checked. The check reads whatever GameState
                    // holds at that moment.
                    PacketSender.sendShortRequest(GameState.scrollTick);
                    Log.flush();
                    long openTime = System.currentTimeMillis();
                    new StringBuilder("8026打开商城：").append(openTime);
                    // The mall page needs mallTable from the server; without it only the closed
                    // notice is shown.
                    if (GameState.getInstance().mallTable != null) {
                        GameController.getInstance();
                        GameController.showMessage((byte)-11, MenuLabels.shopCategories[0]);
                        // Panel 0 of mallTable is handed to GameScreen together with dialogA's
                        // current selection, and then selection 100, 2 is applied.
                        Hashtable panel = (Hashtable)GameState.getInstance().mallTable.get(Integer.valueOf(0));
                        GameScreen.getInstance().selectItem(panel, GameState.getInstance().dialogA.selectedIndex());
                        GameScreen.getInstance().setSelection(100, 2);
                    } else {
                        ChatManager.getInstance().showMessage("Trung Tâm Thương Mại hiện đang đóng!");
                    }
                    break;
                }
                
                case 0x1: {
                    ChatManager.getInstance().setBusy(true);
                    PacketSender.requestShopList();
                    break;
                }
                
                case 0x2: {
                    openMenu((byte)-17);
                    break;
                }
                
                case 0x3: {
                    cancel();
                    break;
                }
                
                default:
                    break;
            }
        }
    }
    
    /**
     * Menu -17, guarded by mailTabs at the same index: 0 shows page -15, 1 and 2 only report that
     * the feature is not open, and 3 goes back.
     */
    private void handleUnopened(byte index) {
        if (this.items[index].indexOf(MenuLabels.mailTabs[index]) != -1) {
            switch (index) {
                case 0x0: {
                    GameController.getInstance();
                    GameController.showMessage((byte)-15, this.items[index]);
                    break;
                }
                
                case 0x1: {
                    ChatManager.getInstance().showMessage("Chức năng chưa mở. Hãy đóng chờ!");
                    break;
                }
                
                case 0x2: {
                    ChatManager.getInstance().showMessage("Chức năng chưa mở. Hãy đóng chờ!");
                    break;
                }
                
                case 0x3: {
                    goBack();
                    break;
                }
                
                default:
                    break;
            }
        }
    }
    
    /**
     * Menu -18, guarded by rechargeTabs: 0 clears chatBuffer and opens the -19 list built from
     * npcsVec, 1 builds form -23, and 2 and 3 request records of kind 1 or 2 with ChatManager
     * busy.
     */
    private void handleRecharge(byte index) {
        if (this.items[index].indexOf(MenuLabels.rechargeTabs[index]) != -1) {
            switch (index) {
                case 0x0: {
                    GameState.getInstance().chatBuffer = null;
                    openMenu((byte)-19);
                    break;
                }
                
                case 0x1: {
                    InputForm.getInstance().buildForm((byte)-23);
                    break;
                }
                
                case 0x2: {
                    ChatManager.getInstance().setBusy(true);
                    PacketSender.requestRechargeRecords((byte)1);
                    break;
                }
                
                case 0x3: {
                    ChatManager.getInstance().setBusy(true);
                    PacketSender.requestRechargeRecords((byte)2);
                    break;
                }
                
                default:
                    break;
            }
        }
    }
    
    /**
     * Passes the index as a decimal string to page -16 after checking the label against the same
     * rechargeHeader array that openMenu built.
     */
    private void handleRechargeRecord(byte index) {
        if (this.items[index].indexOf(MenuLabels.rechargeHeader[index]) != -1) {
            GameController.getInstance();
            GameController.showMessage((byte)-16, String.valueOf(index));
        }
    }
    
    /**
     * Same pattern for the -15 list: page -51 receives the index as a decimal string after the
     * label is checked against stringsA, filled by openMenu.
     */
    private void handleRechargeType(byte index) {
        if (this.items[index].indexOf(GameState.getInstance().stringsA[index]) != -1) {
            GameController.getInstance();
            GameController.showMessage((byte)-51, String.valueOf(index));
        }
    }
    
    /**
     * Menu -13: entry 0 shows page 61 with a fixed caption, and entry 1 only reports that the
     * feature is not open.
     */
    private void handleSkillMenu(byte index) {
        if (this.items[index].indexOf(MenuLabels.modeTabs[index]) != -1) {
            switch (index) {
                case 0x0: {
                    GameController.getInstance();
                    GameController.showMessage((byte)61, "Chiến Đấu");
                    break;
                }
                
                case 0x1: {
                    ChatManager.getInstance().showMessage("Chức năng chưa mở. Hãy đóng chờ!");
                    break;
                }
                
                default:
                    break;
            }
        }
    }
    
    /**
     * Maps the main menu's twelve positions without checking labels. Positions 0, 2, 3, 4, 7, 8, 9
     * and 10 open menus -5, -6, -1, -16, -13, -12, 60 and -9; 1 and 6 show pages directly; 5
     * leaves for the area map; 11 requests the event list.
     */
    private void handleMainMenu(byte index) {
        switch (index) {
            case 0x0: {
                openMenu((byte)-5);
                break;
            }
            
            case 0x1: {
                GameController.getInstance();
                GameController.showMessage((byte)-25, "Kiểm Tra Mạng");
                break;
            }
            
            case 0x2: {
                openMenu((byte)-6);
                break;
            }
            
            case 0x3: {
                openMenu((byte)-1);
                break;
            }

            case 0x4: {
                openMenu((byte)-16);
                break;
            }
            
            case 0x5: {
                // Leaving for the area map is refused during pkMode with the same notice used for
                // exiting.
                if (GameController.getInstance().pkMode) {
                    ChatManager.getInstance().showMessage("Không thể thoát trò chơi khi đang chiến đấu!");
                } else {
                    openMenu((byte)-14);
                }
                break;
            }
            
            case 0x6: {
                GameController.getInstance();
                GameController.showMessage((byte)63, this.items[index]);
                break;
            }

            case 0x7: {
                openMenu((byte)-13);
                break;
            }

            case 0x8: {
                openMenu((byte)-12);
                break;
            }

            case 0x9: {
                openMenu((byte)60);
                break;
            }

            case 0xa: {
                openMenu((byte)-9);
                break;
            }

            case 0xb: {
                // flagE is set and ChatManager marked busy before the event list request is sent.
                GameState.getInstance().flagE = true;
                ChatManager.getInstance().setBusy(true);
                PacketSender.requestEventList();
                break;
            }
            
            default:
                break;
        }
    }
    
    /**
     * Quick-link menu -30: each position repeats an action from another handler without checking
     * labels, including the shop list, pages -15, 61, -7, -31, 35 and 60, form 40, the guild
     * request, the 30-minute wait, the session restart and the network check.
     */
    private void handleMall2(byte index) {
        switch (index) {
            case 0x0: {
                ChatManager.getInstance().setBusy(true);
                PacketSender.requestShopList();
                break;
            }
            
            case 0x1: {
                GameController.getInstance();
                GameController.showMessage((byte)-15, this.items[index]);
                break;
            }
            
            case 0x2: {
                GameController.getInstance();
                GameController.showMessage((byte)61, this.items[index]);
                break;
            }
            
            case 0x3: {
                GameController.getInstance();
                GameController.showMessage((byte)-7, this.items[index]);
                break;
            }
            
            case 0x4: {
                ScreenManager.getInstance().setScreen(4);
                InputForm.getInstance().buildForm((byte)40);
                break;
            }
            
            case 0x5: {
                GameState.getInstance().auctionSlotA = 1;
                GameController.getInstance();
                GameController.showMessage((byte)-31, this.items[index]);
                break;
            }
            
            case 0x6: {
                GameController.getInstance();
                GameController.showMessage((byte)35, this.items[index]);
                break;
            }
            
            case 0x7: {
                if (PlayerUnit.active.guildName == null || PlayerUnit.active.guildName.equals("")) {
                    goBack();
                    ChatManager.getInstance().showMessage("Bạn không tham gia bất kỳ bang hội nào!");
                } else {
                    ChatManager.getInstance().setBusy(true);
                    PacketSender.sendCommandSwitch((byte)1, (byte)1, 1);
                }
                break;
            }
            
            case 0x8: {
                // Same as handleWait entry 1: goBack first, then either the form or the
                // remaining-minutes notice.
                goBack();
                int elapsed = (int)(System.currentTimeMillis() - GameState.getInstance().guildScore);
                if (GameState.getInstance().guildScore == 0 || elapsed >= 1800000) {
                    InputForm.getInstance().buildForm((byte)-70);
                } else {
                    int minutes = (1800000 - elapsed) / 60000;
                    ChatManager.getInstance().showMessage("Hỏi lại sau " + minutes + " phút.");
                }
                break;
            }
            
            case 0x9: {
                GameController.getInstance();
                GameController.showMessage((byte)60, this.items[index]);
                break;
            }
            
            // Same restart sequence as handleWait entry 0.
            case 0xa: {
                ScreenManager.getInstance().setScreen(4);
                ScreenManager.getInstance().setScreen((byte)7);
                DialogManager.getInstance().showMessage((byte)10, "Vui lòng đợi trong khi tải tài nguyên...", (byte)2);
                ChatManager.getInstance().setBusy(true);
                ImageLoader.getInstance();
                ImageLoader.clearCache();
                ImageLoader.getInstance();
                ImageLoader.releaseData();
                PacketSender.restartSession();
                break;
            }
            
            case 0xb: {
                GameController.getInstance();
                GameController.showMessage((byte)-25, "Kiểm Tra Mạng");
                break;
            }
            
            default:
                break;
        }
        
    }
    
}
