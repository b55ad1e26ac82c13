/*
 * Lays out and draws a settings menu and scrolling item lists, and opens the TwoDialogPanel
 * pop-ups that sit over the current screen. Most state lives in the GameState and GameData
 * singletons. Methods read the shared lists from GameState and write cursor and layout values back
 * into GameData. A row is addressed as selectedRow, its position inside the visible window, plus
 * cursorY, the first index of that window. getCursorIndex combines the two for the find methods
 * and getItemY. Each public show method builds a fresh dialog and then calls setSelection, while
 * goBack drops the dialog and picks the follow-up selection from screenId.
 */
package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Implements NetworkLink. Its fields are written by the show methods and read on the next draw
 * call, so layout values computed in one frame feed the following one.
 */
public final class GameScreen implements NetworkLink {
    private int contentHeight;
    private Sprite[] items;
    private String[] menuTexts;
    public String[] labels;
    private boolean dirty;
    private byte potionCursor;
    private byte materialCursor;
    private byte itemCount2;
    private byte lastKeyB;
    private byte equipCursor;
    private byte flags2;
    private byte pageCount;
    private byte accessoryCursor;
    private byte activeCursorType;
    /**
     * Number of rows the settings titles and values are shifted up inside the clipped band; the
     * row frames themselves are not shifted.
     */
    private byte columnOffset;
    private byte activeBox;
    private byte colorIndex;
    private short scrollOffset2;
    private short lineHeight2;
    private short cellSize2;
    public ItemGrid listPanel;
    public ItemGrid buttonPanel;
    private String footerText;
    public String title2 = "";
    public String title3;
    public String[] items2;
    private String[] itemNames;
    /**
     * The list area drawn by drawItems starts 6 px below this menu's bottomY.
     */
    public TabMenu layout = new TabMenu();
    public TwoDialogPanel dialog;
    public Vector entries;
    public boolean visible;
    public boolean finished;
    public byte choice;
    public byte screenId;
    public byte pageIndex;
    private byte visibleRows2;
    private byte baseIndex;
    public byte alignment;
    public byte boxState;
    public byte visibleRows;
    public byte flagA;
    public int layoutX;
    public int scrollPixels;
    public short itemCount;
    public short selectedRow;
    public short cursorY;
    /**
     * These four are recomputed on every drawMenu call: bagIcons and rightX bound the arrow
     * positions around the value box, bagSlots is the vertical gap between rows, and bagItems is
     * set to a constant there.
     */
    private short bagIcons;
    private short rightX;
    private short bagItems;
    private short bagSlots;

    /**
     * Draws one option row per entry of MenuLabels.optionItems. Row i's top is 50 + (itemH +
     * bagSlots) * i. For example, with viewHeight 320 and fontHeight 15, itemH is 20 and bagSlots
     * is (320 - 80 - 120) / 6 = 20, so row 3 starts at y 170.
     */
    private void drawMenu(Graphics g) {
        Session.getInstance().drawListScroll(itemCount, 17, getCursorIndex(), visibleRows);
        PanelRenderer.getInstance().drawCaptionBar("Cài Đặt", 2516149, UiText.centerOffsetX, 0, UiText.insetLarge);
        PanelRenderer.getInstance().drawBox(2, 36, UiText.insetSmall, GameData.viewHeight - 38 - 30 - 2, new int[] { 8142636, 14995858, 16314576 });
        Session.getInstance().drawScrollBar(GameData.viewWidth - 12, 33, GameData.viewHeight - 30, 5, MenuLabels.optionItems.length, activeCursorType);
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
                items[0].drawFrame(g, 0, 0, bagIcons + cellSize2, (50 + (itemH + bagSlots) * i + 2) + (lineHeight2 >> 1));
                items[0].drawFrame(g, 2, 0, rightX - cellSize2, (50 + (itemH + bagSlots) * i + 2) + (lineHeight2 >> 1));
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
        panel.page = 0;
        panel.cursor = 0;
        panel.lines = new String[1];
        panel.lines[0] = text;
        panel.height = (short) (2 * (GameUI.getInstance().charHeight + 2));
        panel.width = (short) (8 * (GameUI.getInstance().charWidth + 2));
        panel.x = (short) ((GameData.viewWidth - panel.width) / 2);
        panel.y = (short) (GameData.viewHeight - panel.height - 10 - 30 - 12);
        panel.lineHeight = GameData.fontHeight;
        // Text wider than the screen scrolls horizontally
        int textWidth;
        // Measures with 18 px of padding. When the text fits, textWidth and clipWidth are left at
        // whatever the new panel holds by default.
        if((textWidth = GameData.titleFont.stringWidth(panel.lines[0]) + 18) > GameData.viewWidth) {
            panel.textWidth = (short) textWidth;
            panel.clipWidth = GameData.viewWidth;
            panel.scrolling = 1;
        }
        else {
            panel.scrolling = 0;
        }
        panel.ownerId = owner;
        panel.style = 19;
        // The frame box is built from the final geometry, so it has to come after x, y, width and
        // height are set.
        panel.frameBox = new ItemGrid(panel.x, panel.y, panel.width, panel.height, 16, true);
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
            selectItem(GameState.getInstance().textTable, buttonPanel.getSelected());
            return;
        case -70:
        case 36:
        case 37:
        case 38:
            selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.getSelected());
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
                byte key = GameState.getInstance().rng.value;
                selectItem((Hashtable) GameState.getInstance().colorTable.get(Integer.valueOf(key)), GameState.getInstance().dialogD.getSelected());
                return;
            }
            case 3:
            {
                String key = GameState.getInstance().descList[getInstance().layout.selected];
                selectItem((Hashtable) GameState.getInstance().sizeTable.get(key), GameState.getInstance().dialogA.getSelected());
                return;
            }
            default:
                return;
            }
        case -31:
            setSelection(4, 2);
            return;
        case -11:
            selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.getSelected());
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
                if(GameState.getInstance().eventsB != null) {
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
            GameData.lineHeight = GameState.getInstance().itemMenu.lineHeight;
            GameData.tabWidth = GameState.getInstance().itemMenu.tabWidth;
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
        GameState.getInstance().moveState = 0;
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
            GameState.inputHandler.prepareText(TextUtil.expandTags(node.title), (GameData.viewWidth >> 2) - 12, (GameData.viewWidth >> 2) - 12, GameData.lineHeight);
        }
        // Cost assets are loaded as "prop" only when the first cost is non-zero; a zero first
        // entry skips the whole array.
        if(node.costs != null && node.costs[0] != 0) {
            for(byte i = 0; i < node.costs.length; ++i) {
                GameUI.getInstance();
                GameUI.loadAsset(node.costs[i], "prop");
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
     * Maps the list code to a guildStatus value and acts only when it matches the current
     * guildStatus. Codes 5 and 12 both map to 7, and unknown codes map to 0.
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
        // Statuses 0 and 1 both read listB. A missing list leaves size at 0, and sizes are cut to
        // a byte.
        byte size = 0;
        if(GameState.getInstance().guildStatus == 0) {
            if(GameState.getInstance().listB != null) {
                size = (byte) GameState.getInstance().listB.size();
            }
        }
        else if(GameState.getInstance().guildStatus == 6) {
            if(GameState.getInstance().listE != null) {
                size = (byte) GameState.getInstance().listE.size();
            }
        }
        else if(GameState.getInstance().guildStatus == 2) {
            if(GameState.getInstance().listJ != null) {
                size = (byte) GameState.getInstance().listJ.size();
            }
        }
        else if(GameState.getInstance().guildStatus == 5) {
            if(GameState.getInstance().listC != null) {
                size = (byte) GameState.getInstance().listC.size();
            }
        }
        else if(GameState.getInstance().guildStatus == 4) {
            if(GameState.getInstance().listD != null) {
                size = (byte) GameState.getInstance().listD.size();
            }
        }
        else if(GameState.getInstance().guildStatus == 1) {
            if(GameState.getInstance().listB != null) {
                size = (byte) GameState.getInstance().listB.size();
            }
        }
        else if(GameState.getInstance().guildStatus == 3) {
            if(GameState.getInstance().listH != null) {
                size = (byte) GameState.getInstance().listH.size();
            }
        }
        else if(GameState.getInstance().guildStatus == 8) {
            if(GameState.getInstance().listF != null) {
                size = (byte) GameState.getInstance().listF.size();
            }
        }
        else if(GameState.getInstance().guildStatus == 7 && GameState.getInstance().listG != null) {
            size = (byte) GameState.getInstance().listG.size();
        }
        // From 20 entries up, moves the selection up one step: first within the window, then the
        // window itself, and at the very top it only resets the marquee offset. For example, list
        // 2 maps to 3; with guildStatus 3, 25 entries in listH, selectedRow 0 and cursorY 4,
        // cursorY becomes 3.
        if(l == GameState.getInstance().guildStatus) {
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
        // Reserves the scroll bar's width on the right while Session shows it.
        scrollPixels = Session.getInstance().scrollBarVisible ? (int) ScrollList.barWidth : 0;
        if(selectedRow != -1) {
            PanelRenderer.getInstance().fillRect(12, y + selectedRow * GameData.fontHeight, TextUtil.getWidthLimit() - scrollPixels, GameData.fontHeight);
        }
        DrawUtil.setClip(12, offsetY, offsetX - scrollPixels, cutOff);
        // Statuses 7 and 8 hold plain values drawn through String.valueOf. Other statuses hold a
        // Vector of TextSegment per row.
        if(GameState.getInstance().guildStatus == 7 || GameState.getInstance().guildStatus == 8) {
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
                            GameState.getInstance().currentScene.drawFrame(g, token.width, 0, l + scrollOffset2 + 7, wy + 7);
                        }
                        else {
                            GameState.getInstance().currentScene.drawFrame(g, token.width, 0, l + 7, wy + 7);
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
            scrollOffset2 -= GameUI.getInstance().barMode;
            if(-scrollOffset2 > wd) {
                scrollOffset2 = (short) (GameData.viewWidth - 12); // Restart the marquee from the right edge once it has scrolled out
            }
        }
        Session.getInstance();
        Session.restoreClip();
    }

    /**
     * Absolute index of the cursor; for example, cursorY 5 and selectedRow 2 give 7.
     */
    public short getCursorIndex() {
        return (short) (selectedRow + cursorY);
    }

    /**
     * Returns the position in eventList of the (cursorIndex + 1)-th Character whose groupId equals
     * n + 1, or -1 if there is none. For example, with groupIds [1, 2, 1, 1], n 0 and cursor 1, it
     * returns 2. A cursor index of -1 returns 0 for any non-empty list, because val already
     * matches the target.
     */
    public byte findIndexInG(byte n) {
        byte val = 0;
        byte index = 0;
        boolean found = false;
        Enumeration e = GameState.getInstance().eventList.elements();
        while(e.hasMoreElements()) {
            Character obj = (Character) e.nextElement();
            if(obj.groupId == n + 1) {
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
            Character obj = (Character) e.nextElement();
            if(obj.slotId == n + 1) {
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
}
