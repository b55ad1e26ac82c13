/*
 * Runs a screen with two item grids split by a row of category tabs, plus a separate rating form,
 * and draws text lists that scroll inside a clipped band. Focus lives in currentMode: 0 is the
 * upper grid, 1 the tab row and 2 the lower grid. Moving past a grid edge hands focus to the tab
 * row, and the select key builds an option list for GameUI.applyMessage. Each tab change sends one
 * PacketSender.sendStoreSell request, with screenWidth remembering the last tab seen. initPanels
 * must run before paintContent or key handling, since it creates both grids that those methods
 * use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main gameplay screen handling all game rendering, input, and state.
 */
public final class GameScreen implements NetworkLink {
    private int capacity;
    private String title;
    public String[] labels;
    private byte flags1;
    private byte lastIndex;
    private byte flags2;
    private byte pageCount;
    private byte alignment;
    private byte ink;
    private int paintDelay;
    /** Delay before overflowing text starts to scroll. */
    private int dialogLines;
    /**
     * Footer y; after list drawing, the clip is reset to full width and bottomY + 18 high.
     */
    private short bottomY;
    private short rectLeft;
    private short buttonY;
    private short itemCursor;
    private short listHeight;
    private short listBottom;
    private short contentX;
    private short contentY;
    private short cursorPosition;
    /**
     * Scroll offset shared by drawStringList and drawItemGrid; cursorPosition plays the same part
     * for drawProductList.
     */
    private short scrollOffset2;
    /**
     * Upper grid, built in initPanels; its cells are looked up in GameState.textTable by
     * selectedIndex.
     */
    public ItemGrid buttonPanel;
    public Sprite[] cells;
    public Widget widget;
    /**
     * Handed to Session.setTitle on every paintContent.
     */
    public String title2 = "";
    public String statusText;
    public String[] items2;
    /**
     * Option labels of the rating form; their count, not the prompt's line count, feeds
     * computeListLayout.
     */
    private String[] itemNames;
    /**
     * Left column (category) selection surface.
     */
    public TabMenu layout = new TabMenu();
    /**
     * Currently selected menu item index.
     */
    public byte screenId;
    private byte baseIndex;
    public byte displayCount;
    /**
     * When nonzero, key 6 clears it and calls setSelection(4, 2) instead of tearing the screen
     * down.
     */
    public byte actionState;
    private byte scrollAmount;
    public byte currentMode;
    /**
     * Previous TabMenu.selected index for detecting category changes.
     */
    public int screenWidth;
    public int screenHeight;
    public short itemCount;
    public short selectedRow;
    public short cursorY;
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
        GameUI.getInstance().removeStatus((short) 4);
        if(GameState.getInstance().xCoords == null) {
            GameState.getInstance().xCoords = DrawUtil.createTextImage(TextUtil.getWidthLimit(), (short) GameData.fontHeight, 1144385017);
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
        GameUI.getInstance();
        GameUI.drawLines(g, strings, 15, y + scrollOffset2);
        // Restores the wider clip that later drawing relies on; without it the footer would be
        // clipped to the band.
        g.setClip(0, 0, GameData.viewWidth, bottomY + 18);
    }
    /**
     * Same scroll and wrap rule as drawStringList, on the same scrollOffset2, over
     * GameUI.entityLists. Each row is a Vector of ColoredText, and a null entityLists draws
     * nothing.
     */
    private void drawItemGrid(Graphics g, short y, short height) {
        if(GameUI.getInstance().entityLists == null) {
            return;
        }
        if(dialogLines <= 0 && GameUI.getInstance().entityLists.length * GameData.fontHeight > height) {
            scrollOffset2 -= scrollAmount;
            if(scrollOffset2 < -(GameUI.getInstance().entityLists.length * GameData.fontHeight)) {
                scrollOffset2 = height;
            }
        }
        g.setClip(0, y, GameData.viewWidth, height + 2);
        for(short row = 0; row < GameUI.getInstance().entityLists.length; row++) {
            // x restarts at 24 for every row, while lineY steps down one fontHeight per row plus
            // the shared offset.
            int x = 24;
            int lineY = y + row * GameData.fontHeight + scrollOffset2;
            // each row is a sequence of differently coloured text runs drawn side by side
            for(short col = 0; col < GameUI.getInstance().entityLists[row].size(); col++) {
                int color = ((ColoredText) GameUI.getInstance().entityLists[row].elementAt(col)).color;
                String s = ((ColoredText) GameUI.getInstance().entityLists[row].elementAt(col)).text;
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
            GameUI.getInstance();
            Image image;
            // A row with no cached image for its cost is skipped, but its slot stays empty because
            // y is computed from i.
            if((image = GameUI.getCachedImage((int) record.costs[i])) != null) {
                g.drawImage(image, 25, y + cursorPosition + i * GameData.fontHeight, 20);
                g.setColor(record.skillIds[i]);
                g.drawString(record.labels[i], 43, y + cursorPosition + i * GameData.fontHeight, 20);
                // Anchor 24 is TOP | RIGHT, so the "value / attr" text ends 28 px from the right
                // edge.
                g.drawString((new StringBuilder(String.valueOf(record.values[i]))).append(" / ").append(record.attrs[i]).toString(), 
                    GameData.viewWidth - 28, y + cursorPosition + i * GameData.fontHeight, 24);
            }
        }
        Session.getInstance();
        Session.flushGraphics();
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
        short height = listHeight;
        // The upper grid sits 8 px inside the frame on each side and 2 px below its top.
        buttonPanel = new ItemGrid(x, y, width, height, 
            GameState.getInstance().charm, false);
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
        Session.getInstance();
        Graphics g0 = Session.graphics;
        Session.setTitle(title2);
        DrawUtil.drawFrame(contentX, contentY, listBottom, listHeight, UiText.rowColorsB, true);
        buttonPanel.drawItems(GameState.getInstance().textTable);
        layout.paint(g0);
        DrawUtil.drawFrame(contentX, secondListY2, buttonY, GameData.viewHeight - secondListY2 - 40, UiText.rowColorsA, true);
        GameState.getInstance().dialogA.drawItems(GameState.getInstance().nameTable);
        drawFooter(g0, AppConfig.footerLabels, -1, bottomY, true);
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
                Session.getInstance().setActive(true);
                PacketSender.sendStoreSell((byte) 1);
                return;

            case 1:
                Session.getInstance().setActive(true);
                PacketSender.sendStoreSell((byte) 2);
                return;

            case 2:
                Session.getInstance().setActive(true);
                PacketSender.sendStoreSell((byte) 3);
                return;

            case 3:
                Session.getInstance().setActive(true);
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
                            selectItem(GameState.getInstance().textTable, buttonPanel.selectedIndex());
                        }
                        break;

                    case 2:
                        // Down from the last row moves focus to the tab row rather than wrapping.
                        if((buttonPanel.absoluteRow()) < (byte) buttonPanel.pageCount - 1) {
                            buttonPanel.moveDown();
                            selectItem(GameState.getInstance().textTable, buttonPanel.selectedIndex());
                        } else {
                            buttonPanel.setActive(false);
                            layout.focused = true;
                            currentMode = 1;
                        }
                        break;

                    case 3:
                        buttonPanel.moveLeft();
                        selectItem(GameState.getInstance().textTable, buttonPanel.selectedIndex());
                        break;

                    case 4:
                        buttonPanel.moveRight();
                        selectItem(GameState.getInstance().textTable, buttonPanel.selectedIndex());
                        break;

                    // The options depend on the lock flag and on whether the selected cell has an
                    // entry in textTable under its Integer index: locked gives one option, an
                    // empty cell three and a filled cell six.
                    case 5:
                        if(AppConfig.gameWorld.locked) {
                            as1 = new String[] {"\u0110\u00f3ng Gian H\u00e0ng"};
                        } else if(GameState.getInstance().textTable == null || !GameState.getInstance().textTable.containsKey(new Integer(buttonPanel.selectedIndex()))) {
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
                        selectItem(GameState.getInstance().textTable, buttonPanel.selectedIndex());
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
                        if(AppConfig.gameWorld.locked) {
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
                        if(AppConfig.gameWorld.locked) {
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
            GameUI.getInstance();
            GameUI.applyMessage(screenId, as1, (byte) 5);
        }

        // Back clears entityLists with isDead and sets lockMode to 0xFF before choosing where to
        // go.
        if(key == 6) {
            if(GameUI.getInstance().entityLists != null) {
                GameUI.getInstance().entityLists = null;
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
                GameState.getInstance().textTable = null;
                GameState.getInstance().imageCache = null;
                screen.buttonPanel = null;
                GameState.getInstance().dialogA = null;
                return;
            }
        }
    }
}
