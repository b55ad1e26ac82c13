/*
 * Runs the character information and bag screens: it sizes panels from the view dimensions, builds
 * a scrolling list for the tab chosen in the TabMenu, paints that tab, and draws small number and
 * price popups. The selected tab is copied into boxState on every paint, and refreshView then
 * rebuilds the list that matches it. The list builders read layout.bottomY and infoPanel, so
 * layout.setup and createLayout must run before them, as openInventory does. Up and down moves
 * wrap the option cursor chosen by activeCursorType and then copy every cursor, one-based, into
 * byteBuffer3.
 */
package unnamed;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements NetworkLink {
    private int panelY;
    private int scrollOffset;
    private TileGrid bagGrid;
    private TileGrid infoPanel;
    private TileGrid activeMenu = null;
    private Hashtable itemMap;
    private Image backgroundImage;
    private Sprite[] items;
    private String titleText2;
    private String title;
    private String[] labels;
    public String[] labels2;
    /**
     * The sections below are the view state shared by the layout, build and paint methods.
     */
    private boolean dirty;
    private boolean autoOpen;
    /**
     * Set to true by buildItemList when the view is under 290 pixels high; it selects the compact
     * equipment layout in buildItemList and paintContent.
     */
    private boolean busy = false;
    private byte activeFlag;
    private byte potionCursor;
    private byte materialCursor;
    private byte equipCursor;
    private byte flags2;
    private byte pageCount;
    private byte accessoryCursor;
    private byte activeCursorType;
    private byte activeBox;
    private byte colorIndex;
    private byte chatPanel;
    private byte descLength;
    /**
     * Holds one-based copies of the eight option cursors, written by syncCursorPositions, so it
     * needs at least eight entries before any cursor move.
     */
    private byte[] byteBuffer3;
    private int contentHeight2;
    private int barX;
    private short boxHeight;
    private short boxX;
    private short boxPadX;
    private short bodyY;
    private short lineHeight;
    private short gridX;
    private short gridY;
    private short armorIndex;
    private short accessoryIndex;
    private short clickX;
    private short clickY;
    public ScrollList cursor;
    public String title3;
    public String[] items2;
    public TabMenu layout = new TabMenu();
    public byte screenId;
    public byte choice;
    private byte actionIndex;
    public byte alignment;
    /**
     * Index of the active tab; paintContent overwrites it from layout.selected, and refreshView
     * branches on 0 to 3.
     */
    public byte boxState;
    public byte visibleRows;
    public byte flagA;
    public byte currentMode;
    public byte countA;
    public byte[] flags;
    public short itemCount;
    public short selectedRow;
    public short cursorY;
    /**
     * confirmAction and selectActionByType pass these names with screen ids 10 and 36 to 39 in the
     * order 0, 4, 3, 1, 2, not in array order.
     */
    private static final String[] TAB_NAMES = {"Trang Bị", "Dược Phẩm", "Vật Liệu", "Nhiệm Vụ", "Đặc Biệt"};
    private short rowY;
    private short bagLabels;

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
                if (GameState.getInstance().playerMenu != null) {
                    // The facings form the cycle 1→4→2→3→1, and BagPanel.columnCount holds the new
                    // facing; a direction outside 1 to 4 leaves columnCount unchanged, and that
                    // old value is still applied.
                    switch (GameState.getInstance().playerMenu.direction) {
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
                    GameState.getInstance().playerMenu.setPose((byte) 0, (byte) BagPanel.columnCount, (byte) 1);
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
                if (GameState.getInstance().playerMenu != null && GameState.getInstance().playerMenu != null) {
                    // This mapping is the exact inverse of cycleNextFilter (1→3, 3→2, 2→4, 4→1),
                    // so one press of each returns the preview to where it started.
                    switch (GameState.getInstance().playerMenu.direction) {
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
                    GameState.getInstance().playerMenu.setPose((byte) 0, (byte) BagPanel.columnCount, (byte) 1);
                }
                break;
        }
    }

    /**
     * Steps the cursor picked by activeCursorType back by one and wraps from 0 to the last index
     * of its label array; for example, with three toggle labels an equipCursor of 0 becomes 2. Any
     * other cursor type changes nothing, but the buffer is still resynced.
     */
    private void moveCursorUp() {
        switch (activeCursorType) {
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
        switch (activeCursorType) {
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
        contentHeight2 = infoPanel.cellAt(2, 1).width - 24;
        // boxState was set to 0 just above, so the equipment list is always built on opening.
        if (boxState == 0) {
            buildItemList();
        }
        // Creates a new avatar and poses it at its current direction, so the preview keeps
        // whatever facing the avatar starts with.
        GameState.getInstance().playerMenu = AppConfig.GameWorld.createAvatar();
        GameState.getInstance().playerMenu.setPose((byte) 0, GameState.getInstance().playerMenu.direction, (byte) 1);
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
            cursor = new ScrollList(title, infoPanel.cellAt(2, 1).x + 12 + 2, layout.bottomY + GameData.fontWidthSample + 110 + 6,
                    infoPanel.cellAt(2, 1).width - 24, rowsHeight, 8142636);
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
        cursor = new ScrollList(title, infoPanel.cellAt(2, 1).x + 12, layout.bottomY + 6 - 2,
                infoPanel.cellAt(2, 1).width - 24, GameData.viewHeight - layout.bottomY - 31, 8142636);
        setSelection(100, 2);
    }

    /**
     * Counts the active buffs across two sources: chatPanel keeps the count of the first array,
     * descLength keeps the second, and itemCount holds their sum.
     */
    private void buildTimedList() {
        resetSelection();
        itemCount = 0;
        short total = 0;
        if (AppConfig.GameWorld.buffNames != null && !AppConfig.GameWorld.buffNames.equals("") && AppConfig.GameWorld.buffTimes != null) {
            chatPanel = (byte) AppConfig.GameWorld.buffNames.length;
            total = (short) (0 + (short) AppConfig.GameWorld.buffNames.length);
        }
        if (AppConfig.GameWorld.itemBuffNames != null && !AppConfig.GameWorld.itemBuffNames.equals("") && AppConfig.GameWorld.itemBuffTimes != null) {
            descLength = (byte) AppConfig.GameWorld.itemBuffNames.length;
            total += (short) AppConfig.GameWorld.itemBuffNames.length;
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
        cursor = new ScrollList(title, infoPanel.cellAt(2, 1).x + 12, layout.bottomY + 6 - 2,
                infoPanel.cellAt(2, 1).width - 24, GameData.viewHeight - layout.bottomY - 31, 8142636);
    }

    /**
     * Draws the tab whose index layout.selected gives; each branch returns once its list is
     * painted, and any tab index other than 0 to 3 draws only the title bar.
     */
    private void paintContent(Graphics graphics) {
        drawTitleBar(graphics, "Thông Tin Nhân Vật");
        boxState = layout.selected;
        int x = infoPanel.cellAt(2, 1).x + 12;
        int w = infoPanel.cellAt(2, 1).width - 24;
        cursorY = 0;
        if (boxState == 0) {
            PanelRenderer.getInstance().drawBox(infoPanel.cellAt(2, 1).x, layout.bottomY, infoPanel.cellAt(2, 1).width,
                    GameData.viewHeight - layout.bottomY - 31, new int[]{8142636, 14995858, 16314576});
            DrawUtil.drawFrame(boxPadX, bodyY, boxX, boxHeight, new int[]{11301955, 14995858}, true);
            if (AppConfig.GameWorld.avatarVisible) {
                // The avatar is centred horizontally in its box and placed at three quarters of
                // the box height; for a box 113 pixels tall this is 56+28=84 pixels down.
                GameState.getInstance().playerMenu.paint(graphics, boxPadX + (boxX >> 1), bodyY + ((boxHeight >> 1) + (boxHeight >> 2)));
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
            int width = infoPanel.cellAt(2, 1).width - 24;
            PanelRenderer.getInstance().drawBox(infoPanel.cellAt(2, 1).x, layout.bottomY, infoPanel.cellAt(2, 1).width,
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
            if (AppConfig.GameWorld.buffNames != null && !AppConfig.GameWorld.buffNames.equals("") && AppConfig.GameWorld.buffTimes != null
                    || AppConfig.GameWorld.itemBuffNames != null && !AppConfig.GameWorld.itemBuffNames.equals("") && AppConfig.GameWorld.itemBuffTimes != null) {
                DrawUtil.drawFrame(6, layout.bottomY + 1, GameData.viewWidth - 12, GameData.fontHeight + 4,
                        new int[]{15195580}, true);
                DrawUtil.drawString("Hiệu Ứng", 12, layout.bottomY + 3, 0, 20);
                DrawUtil.drawString("Thời Gian Còn Lại", 6 + (GameData.viewWidth - 12) - 6, layout.bottomY + 3, 0, 24);
                PanelRenderer.getInstance().fillRect(10, top + selectedRow * GameData.fontHeight,
                        TextUtil.getWidthLimit() + 6, GameData.fontHeight);
            }
            if (AppConfig.GameWorld.buffNames != null && !AppConfig.GameWorld.buffNames.equals("") && AppConfig.GameWorld.buffTimes != null) {
                for (int index = 0; index < AppConfig.GameWorld.buffNames.length; index++) {
                    TextUtil.drawTextRow(AppConfig.GameWorld.buffNames[index][0], 12, top, GameData.viewWidth - 12 >> 1, 9263661, 1,
                            selectedRow == index);
                    // Each entry holds the name in column 0 and the time in column 1; the time is
                    // divided by 1000 because formatDuration takes seconds.
                    TextUtil.drawTextRow(formatDuration(AppConfig.GameWorld.buffTimes[index][1] / 1000L), valueX, top,
                            GameData.fontWidthSample << 2, 9263661, 1, selectedRow == index);
                    top += GameData.fontHeight;
                }
            }
            // Item buffs are drawn straight after the regular buffs, because top keeps growing one
            // font line per row across both loops.
            if (AppConfig.GameWorld.itemBuffNames != null && !AppConfig.GameWorld.itemBuffNames.equals("") && AppConfig.GameWorld.itemBuffTimes != null) {
                for (int index = 0; index < AppConfig.GameWorld.itemBuffNames.length; index++) {
                    TextUtil.drawTextRow(AppConfig.GameWorld.itemBuffNames[index][0], 12, top, GameData.viewWidth - 12 >> 1, 9263661, 1,
                            selectedRow == index);
                    TextUtil.drawTextRow(formatDuration(AppConfig.GameWorld.itemBuffTimes[index][1] / 1000L), valueX, top,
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
                ChatManager.getInstance().setWaiting(true);
                PacketSender.sendWindowAction((byte) 1, (byte) 0, 0);
                handleCommand((byte) 10, TAB_NAMES[0]);
                return;
            case 1:
                // Actions 1 to 4 also clear the chat selection to -1; action 0 leaves it as it is.
                GameState.getInstance().chatSelected = -1;
                ChatManager.getInstance().setWaiting(true);
                PacketSender.sendMoveMode((byte) 1, (byte) 0, 0);
                handleCommand((byte) 36, TAB_NAMES[4]);
                return;
            case 2:
                GameState.getInstance().chatSelected = -1;
                ChatManager.getInstance().setWaiting(true);
                PacketSender.sendBuyOption((byte) 1, (byte) 0, 0);
                handleCommand((byte) 37, TAB_NAMES[3]);
                return;
            case 3:
                GameState.getInstance().chatSelected = -1;
                ChatManager.getInstance().setWaiting(true);
                PacketSender.sendSellOption((byte) 1, (byte) 0, 0);
                handleCommand((byte) 38, TAB_NAMES[1]);
                return;
            case 4:
                GameState.getInstance().chatSelected = -1;
                ChatManager.getInstance().setWaiting(true);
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
                GameUI.getInstance();
                DrawUtil.drawImage(GameUI.getCachedImage((int) entry.kind), bagLabels * (slot + 1) + slot * 19 + slot * 9 + 2,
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
        GameUI.getInstance();
        GameUI.drawPanelBackground(graphics, left, top, width, height);
        graphics.setColor(16777215);
        if (hasLevel) {
            if (!noLevel) {
                graphics.drawString("Cấp Độ", left + 6, top + 4, 20);
                GameUI.getInstance();
                GameUI.drawMoneyNum(Integer.parseInt(level), left + 6 + GameData.titleFont.stringWidth("Cấp Độ") + 3, top + (height - 8) / 2);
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
        GameUI.getInstance();
        GameUI.drawMoneyNum(current, mid - Integer.toString(current).length() * 7 - 3, GameData.viewHeight - 12);
        DrawUtil.drawImageRegion(GameState.getInstance().effectImageA, mid - 4, GameData.viewHeight - 12, 55, 0, 5, 8, 0, 20);
        GameUI.getInstance();
        GameUI.drawMoneyNum(total, mid + 3, GameData.viewHeight - 12);
    }

    public static void paintNumberPopup(Graphics graphics, int value, int x, int y, boolean moneyStyle) {
        graphics.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        // An x of -1 centres the icon and the number together: their width is digits*7+17, so 2500
        // at width 240 starts at (240-45)/2=97.
        if (x == -1) {
            x = (GameData.viewWidth - (Integer.toString(value).length() * 7 + 17)) / 2;
        }
        GameUI.getInstance();
        GameUI.drawMoney(graphics, x, y);
        // The icon is always drawn the same way; moneyStyle only chooses which digit set draws the
        // value, 20 pixels to the right of the icon and 2 pixels higher.
        if (moneyStyle) {
            GameUI.getInstance();
            GameUI.drawMoneyNum(value, x + 20, y - 2);
        } else {
            GameUI.getInstance();
            GameUI.drawPowerNum(value, x + 20, y - 2);
        }
        ChatManager.getInstance();
        ChatManager.refresh();
    }

    /**
     * The badge is centred on digits*7+12 pixels: a count of 5 at width 240 gives x=110, with the
     * diamond at 103 and the digits at 123.
     */
    private static void paintCountBadge(Graphics graphics, int count, int y) {
        graphics.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        int x = (GameData.viewWidth - (Integer.toString(count).length() * 7 + 12)) / 2;
        GameUI.getInstance();
        GameUI.drawDiamond(graphics, x - 7, y + 3);
        GameUI.getInstance();
        GameUI.drawPowerNum(count, x + 13, y - 1);
        ChatManager.getInstance();
        ChatManager.refresh();
    }
}
