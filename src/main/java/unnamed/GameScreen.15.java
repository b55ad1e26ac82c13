/*
 * Renders the game's inventory-style screens and builds purchase and sale confirmations. One part
 * is a grid of 24-pixel item cells with a cursor, a count badge and a scroll bar. The other is a
 * list view that hands each row to a painter chosen by a byte type code. Drawing reads shared
 * singletons such as GameData, Overlay, Selection and Icons, and writes layout values back into
 * fields (scrollBarWidth, filledRows, visibleRows2), so setGridOrigin must run before the grid is
 * drawn. The confirm methods turn the selected item's price and quantity into a sentence, switch
 * key handling to mode 7 and open a two-button dialog tagged with a command code.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-screen cursor, scroll and layout state; most of it is plain fields that the draw methods
 * read and overwrite each frame rather than values computed on demand.
 */
public final class GameScreen
  implements NetworkLink {
    private int buttonHeight;
    private int lastIndex;
    private int selectedValue;
    /**
     * Two arrow sprites, loaded once by initResources and left on frames 1 and 3.
     */
    private Sprite[] badge;
    private String title;
    private String[] labels;
    public String[] labels2;
    private boolean allowMultiBuy;
    /**
     * Set by prepareScrollText when the text is wider than its box.
     */
    private boolean overflow;
    private byte potionCursor;
    private byte materialCursor;
    /**
     * Row count handed to the scroll bar; drawItemGrid recomputes it each frame and adds one when
     * the grid has more rows than fit.
     */
    private byte filledRows;
    private byte equipCursor;
    private byte pageCount;
    private byte activeBox;
    private byte accessoryCursor;
    private byte menuCursor;
    private byte flags2;
    private byte colorIndex;
    /**
     * Eight option values copied from Config, each stored one-based; the matching cursor fields
     * hold the same value minus one.
     */
    private byte[] byteBuffer3;
    private short originX;
    private short originY;
    private short textBoxWidth;
    private short textWidth;
    /**
     * Horizontal offset added only to the selected row's text; prepareScrollText resets it to 0.
     */
    private short scrollPos;
    public ItemGrid listPanel;
    public ScrollBar scrollBar;
    public String message;
    public TabMenu layout = new TabMenu();
    private boolean cursorVisible = true;
    public boolean visible;
    public boolean active;
    /**
     * Counts addItem calls since the slot table was created; it returns to 0 whenever the table is
     * created again.
     */
    public byte itemsAdded;
    /**
     * Next free row on each side for list types -38 and 35; drawListWithHeight sets both back to 0
     * after each pass.
     */
    private byte leftSlotCount;
    private byte rightSlotCount;
    /**
     * 0 draws only group-1 gear and 1 draws only group-2 gear in list types -38 and 35.
     */
    public byte gearSide;
    public byte screenId;
    /**
     * Number of whole 24-pixel rows that fit in the grid height, set by drawItemGrid.
     */
    private byte visibleRows2;
    public byte boxState;
    public byte listMode;
    public int cellSize;
    public int groupIndex;
    public int gearPage;
    /**
     * When non-zero, drawItemGrid draws a badge, and the badge width grows with the number of
     * digits in this value.
     */
    private int badgeValue;
    /**
     * Either 0 or ScrollBar.width. Each row painter recomputes it so that right-hand columns move
     * left while the bar is shown.
     */
    public int scrollBarWidth;
    public short scrollRow;
    public static byte filterMode;
    /**
     * Static counters for list type -48. They are shared by every instance and reset at the end of
     * each list pass.
     */
    private static byte leftCount;
    private static byte rightCount;

    // Centres the item grid horizontally and places it at the given top.
    private void setGridOrigin(short originY, short offset) {
        // Example: with viewWidth 176 and 6 columns the grid is 144 wide, so originX = (176 - 144)
        // / 2 = 16.
        originX = (short) ((GameCanvas.viewWidth - GameCanvas.gridColumns * 24) / 2);
        this.originY = originY;
        // The offset is stored on GameCanvas, not on this screen, so every grid sees the same
        // value.
        GameCanvas.gridOffset = offset;
    }

    // Draws the bag grid: one 24px cell per slot, the item icons, the cursor and the scroll bar.
    private void drawItemGrid(Graphics graphics, Hashtable items, short top, short height, byte cursorColumn, short cursorRow, short firstRow, byte showCursor) {
        // Integer division drops any partial row, so a height of 100 gives 4 rows and leaves 4
        // unused pixels.
        this.visibleRows2 = (byte) (height / 24);
        // Counts full rows only; 13 items in 6 columns give 2.
        filledRows = (byte) (GameData.getInstance().itemCount / GameCanvas.gridColumns);
        // Cast to byte, so slot indices above 127 wrap.
        byte firstSlot = (byte) (firstRow * GameCanvas.gridColumns);
        byte rowsToDraw;
        // Too many full rows to fit: draw only the visible rows, and count one more row so the
        // scroll bar shows content past the bottom.
        if (filledRows > this.visibleRows2) {
            rowsToDraw = this.visibleRows2;
            filledRows++;
        } else if ((rowsToDraw = (byte) ((GameData.getInstance().itemCount % GameCanvas.gridColumns == 0 ? 0 : 1) + filledRows)) > this.visibleRows2) {
            rowsToDraw = this.visibleRows2;
            filledRows++;
        }
        for (byte row = 0; row < rowsToDraw; row++) {
            // Stops at itemCount, so the last row frames only as many cells as there are items.
            for (byte column = 0; column < GameCanvas.gridColumns && (row + scrollRow) * GameCanvas.gridColumns + column < GameData.getInstance().itemCount; column++) {
                int x = originX + column * 24;
                int y = originY + row * 24;
                // The empty frame is drawn for every cell, whether or not an item occupies it.
                Painter.drawFrame(x, y, 22, 22, Layout.slotFrame, true);
                if (items != null) {
                    // Slot keys are Integer-boxed byte indices, the same keys addItem writes.
                    byte slot = (byte) (row * GameCanvas.gridColumns + column + firstSlot);
                    if (items.containsKey((int) slot)) {
                        int iconX = x + 3;
                        int iconY = y + 3;
                        Item item = (Item) items.get((int) slot);
                        // The returned instance is discarded; drawItem is called statically.
                        ImageStore.getInstance();
                        ImageStore.drawItem(graphics, item.iconId, item.quantity, iconX, iconY);
                    }
                }
            }
        }
        // The cursor is drawn only when there are items, the caller asks for it (showCursor == 1)
        // and cursorVisible is set.
        if (GameData.getInstance().itemCount != 0 && showCursor == 1 && cursorVisible) {
            Selection.getInstance().drawCursor(graphics, originX + cursorColumn * 24, originY + cursorRow * 24, 24, 24);
        }
        if (badgeValue != 0) {
            drawCountBadge(graphics, cursorColumn, cursorRow);
        }
        // The bar sits 16 pixels in from the right edge and gets the absolute row, cursorRow +
        // firstRow, not the row on screen.
        Overlay.getInstance().drawScrollBar(GameCanvas.viewWidth - 13 - 3, top, top + height, this.visibleRows2, filledRows, cursorRow + firstRow);
    }

    // Places the count badge next to the selected cell, keeping it inside the screen.
    private void drawCountBadge(Graphics graphics, int column, int row) {
        // Digits at 7 pixels each, plus 25 pixels of padding; a value of 42 gives 2 * 7 + 25 = 39.
        int width = Integer.toString(badgeValue).length() * 7 + 17 + 8;
        int right;
        // Uses a 19-pixel pitch; the badge starts 8 pixels left of the cell's right edge.
        int x = (right = originX + (column + 1) * 19) - 8;
        int y = originY + (row + 1) * 19 - 2;
        // If the badge would pass viewWidth - 12, it moves to the left of the cell when there is
        // room, otherwise it is clamped. Example: viewWidth 176, right 150, width 39: 189 > 164,
        // and 150 - 31 = 119 >= 39, so x = 150 - 19 - 39 + 8 = 100.
        if (right + width > GameCanvas.viewWidth - 12) {
            if (right - 19 - 12 >= width) {
                x = right - 19 - width + 8;
            } else {
                x = GameCanvas.viewWidth - 12 - width;
            }
        }
        // On the last visible row the badge is drawn above the cell so it stays inside the grid
        // area.
        if (row == visibleRows2 - 1) {
            y = originY + (row - 1) * 19 - 1;
        }
        Icons.getInstance();
        Icons.drawBadge(graphics, x - 1, y + 1, width, 18);
    }

    /**
     * Same as drawListWithHeight, using the global line height as the row height.
     */
    private void drawList(Graphics graphics, byte type, Vector vector, short x, short top, short selectedRow, short firstIndex, byte rowCount) {
        drawListWithHeight(graphics, type, vector, x, top, selectedRow, firstIndex, rowCount, GameCanvas.lineHeight);
    }

    /**
     * Draws up to rowCount entries starting at firstIndex, with the highlight on selectedRow. A
     * null or empty vector draws nothing and also skips the counter reset at the end. The type
     * code decides how each element is cast and painted, so the vector must hold the matching
     * class.
     */
    private void drawListWithHeight(Graphics graphics, byte type, Vector vector, short x, short top, short selectedRow, short firstIndex, byte rowCount, int rowHeight) {
        if (vector != null && !vector.isEmpty()) {
            scrollBarWidth = Overlay.getInstance().scrollBarShown ? (int) ScrollBar.width : 0;
            // The highlight is narrowed by the scroll bar width so it does not cover the bar.
            Selection.getInstance().drawRowHighlight(x, top + selectedRow * rowHeight, TextRenderer.contentWidth() - scrollBarWidth + 4, rowHeight);
            short textX = (short) (x + 2);
            int count = rowCount;
            byte entryHeight = GameCanvas.lineHeight;
            // A list shorter than the window is drawn whole from index 0. entryHeight is zeroed
            // here, but each gear case sets it back to lineHeight, so row spacing is the same
            // either way.
            if (rowCount > vector.size()) {
                count = vector.size();
                firstIndex = 0;
                entryHeight = 0;
            }
            // Precondition: when the list is longer than rowCount, firstIndex + rowCount must not
            // exceed the vector size, or elementAt throws.
            for (short row = 0; row < count; row++) {
                switch (type) {
                    // Task rows without the time column.
                    case -113:
                    case -46:
                        drawTaskRow(graphics, (TaskEntry) vector.elementAt(row + firstIndex), textX, (short) (top + row * GameCanvas.lineHeight), false, row, selectedRow);
                        break;
                    case -91:
                        graphics.setColor(0);
                        graphics.drawString((String) vector.elementAt(row + firstIndex), textX, top + row * GameCanvas.lineHeight, 20);
                        break;
                    case -51:
                        if (entryHeight == 0) {
                            entryHeight = GameCanvas.lineHeight;
                        }
                        drawGearRow((GearEntry) vector.elementAt(row + firstIndex), textX, (short) (top + row * entryHeight), row, selectedRow);
                        break;
                    case -48:
                        {
                            if (entryHeight == 0) {
                                entryHeight = GameCanvas.lineHeight;
                            }
                            GearEntry gear = (GearEntry) vector.elementAt(row + firstIndex);
                            // Only entries on the page's side are drawn. Skipped entries take no
                            // row, so the y position comes from leftCount or rightCount, not from
                            // the loop index.
                            if (gearPage == 0 && gear.side == 1) {
                                drawGearSlot(gear, (short) (top + leftCount * GameCanvas.lineHeight), row, selectedRow);
                                leftCount++;
                            }
                            if (gearPage == 1 && gear.side == 2) {
                                drawGearSlot(gear, (short) (top + rightCount * GameCanvas.lineHeight), row, selectedRow);
                                rightCount++;
                            }
                            break;
                        }
                    case -44:
                        drawIconEntry(graphics, (IconEntry) vector.elementAt(row + firstIndex), textX, (short) (top + row * GameCanvas.lineHeight));
                        break;
                    case -38:
                    case 35:
                        {
                            if (entryHeight == 0) {
                                entryHeight = GameCanvas.lineHeight;
                            }
                            GearEntry gear = (GearEntry) vector.elementAt(row + firstIndex);
                            // Same skipping as type -48, but selected by gearSide and group and
                            // counted in the instance counters.
                            if (gearSide == 0 && gear.group == 1) {
                                Icons.getInstance().drawGear(graphics, gear, textX, (short) (top + leftSlotCount * entryHeight));
                                leftSlotCount++;
                            }
                            if (gearSide == 1 && gear.group == 2) {
                                Icons.getInstance().drawGear(graphics, gear, textX, (short) (top + rightSlotCount * entryHeight));
                                rightSlotCount++;
                            }
                            break;
                        }
                    case -36:
                        drawMailRow((Mail) vector.elementAt(row + firstIndex), textX, (short) (top + row * GameCanvas.lineHeight), row, selectedRow);
                        break;
                    case -34:
                        graphics.setColor(0);
                        graphics.drawString(((String[]) vector.elementAt(row + firstIndex))[0], textX, top + row * GameCanvas.lineHeight, 20);
                        break;
                    case -16:
                        graphics.setColor(0);
                        // Draws the fourth string of each array, clipped to the view width less
                        // 24.
                        TextRenderer.drawClipped(((String[]) vector.elementAt(row + firstIndex))[3], textX, top + row * GameCanvas.lineHeight, GameCanvas.viewWidth - 24, 0, 1, true);
                        break;
                    case -15:
                        graphics.setColor(0);
                        TextRenderer.drawClipped(((String[]) vector.elementAt(row + firstIndex))[0], textX, top + row * GameCanvas.lineHeight, GameCanvas.viewWidth - 24, 0, 1, true);
                        break;
                    case 34:
                        if (entryHeight == 0) {
                            entryHeight = GameCanvas.lineHeight;
                        }
                        drawGearEntry((GearEntry) vector.elementAt(row + firstIndex), textX, (short) (top + row * entryHeight), row, selectedRow);
                        break;
                    case 61:
                        // listMode 0 or 1 draws task rows with the time column, 2 draws socket
                        // rows, and any other mode draws nothing.
                        if (listMode != 0 && listMode != 1) {
                            if (listMode == 2) {
                                // The only case that spaces rows by the rowHeight argument instead
                                // of lineHeight.
                                drawSocketRow((Item) vector.elementAt(row + firstIndex), textX, (short) (top + row * rowHeight));
                            }
                            break;
                        }
                        drawTaskRow(graphics, (TaskEntry) vector.elementAt(row + firstIndex), textX, (short) (top + row * GameCanvas.lineHeight), true, row, selectedRow);
                        break;
                    case 63:
                        // listMode 0 shows coloured level entries; any other mode shows name and
                        // value pairs.
                        if (listMode == 0) {
                            drawLevelEntry(graphics, (LevelEntry) vector.elementAt(row + firstIndex), textX, (short) (top + row * GameCanvas.lineHeight));
                            break;
                        }
                        drawValueEntry(graphics, (LevelEntry) vector.elementAt(row + firstIndex), textX, (short) (top + row * GameCanvas.lineHeight));
                        break;
                    case 64:
                        drawValueEntry(graphics, (LevelEntry) vector.elementAt(row + firstIndex), textX, (short) (top + row * GameCanvas.lineHeight));
                        break;
                    default:
                        // Any unlisted type code treats the elements as Item.
                        drawItemRow(graphics, (Item) vector.elementAt(row + firstIndex), textX, (short) (top + row * GameCanvas.lineHeight));
                        break;
                }
            }
            // Counters go back to 0 so the next pass starts placing gear at the top again.
            leftSlotCount = 0;
            rightSlotCount = 0;
            leftCount = 0;
            rightCount = 0;
            return;
        }
    }

    /**
     * Icon at x with the MIDP TOP|LEFT anchor (20), quantity under the icon at y + 11 only when
     * positive, and the name in the item's own colour 20 pixels right.
     */
    private static void drawItemRow(Graphics graphics, Item item, short x, short y) {
        Icons.getInstance();
        Image image;
        if ((image = Icons.getIcon((int) item.iconId)) != null) {
            Icons.getInstance();
            Icons.drawImage(image, x, y, (byte) 20);
        }
        if (item.quantity > 0) {
            Icons.getInstance();
            Icons.drawAmount(graphics, item.quantity, x, y + 11);
        }
        graphics.setColor(item.color);
        graphics.drawString(item.name, x + 20, y, 20);
    }

    private static void drawIconEntry(Graphics graphics, IconEntry entry, short x, short y) {
        Icons.getInstance();
        Image image;
        if ((image = Icons.getIcon((int) entry.iconId)) != null) {
            Icons.getInstance();
            Icons.drawImage(image, x, y, (byte) 20);
        }
        graphics.setColor(entry.color);
        graphics.drawString(entry.name, x + 20, y, 20);
    }

    /**
     * Name coloured by levelColor; the mark image is right-aligned (TOP|RIGHT, 24) at viewWidth -
     * 12, moved left by the scroll bar width.
     */
    private void drawLevelEntry(Graphics graphics, LevelEntry entry, short x, short y) {
        scrollBarWidth = Overlay.getInstance().scrollBarShown ? (int) ScrollBar.width : 0;
        graphics.setColor(levelColor(entry.level));
        graphics.drawString(entry.name, x, y, 20);
        if (entry.marked && GameData.getInstance().markImage != null) {
            Icons.getInstance();
            Icons.drawImage(GameData.getInstance().markImage, (short) (GameCanvas.viewWidth - 12 - scrollBarWidth), y, (byte) 24);
        }
    }

    /**
     * Name in a fixed colour on the left, value right-aligned at the same right edge that
     * drawLevelEntry uses.
     */
    private void drawValueEntry(Graphics graphics, LevelEntry entry, short x, short y) {
        scrollBarWidth = Overlay.getInstance().scrollBarShown ? (int) ScrollBar.width : 0;
        graphics.setColor(623372);
        graphics.drawString(entry.name, x, y, 20);
        graphics.setColor(0);
        graphics.drawString(entry.value, GameCanvas.viewWidth - 12 - scrollBarWidth, y, 24);
    }

    /**
     * Draws a framed row 25 pixels high. Kind 0 shows only a fixed label. Other kinds show the
     * icon 5 pixels down, then the name, stat and "+bonus" in the column positions that Layout
     * defines.
     */
    private static void drawSocketRow(Item item, short x, short y) {
        Painter.drawFrame(x, y, Layout.rowWidth, 25, Layout.rowFrame, false);
        if (item.kind == 0) {
            Painter.setFont(GameCanvas.font);
            Painter.drawBoxText("C\u00f3 Th\u1ec3 Kh\u1ea3m", x, y, Layout.rowWidth, 25, (short) 3, 0);
            return;
        }
        Icons.getInstance();
        Image image;
        if ((image = Icons.getIcon((int) item.iconId)) != null) {
            Icons.getInstance();
            Icons.drawImage(image, (short) x, (short) (y + 5), (byte) 20);
        }
        Painter.drawBoxText(item.name, (short) (x + Layout.nameColumnX / 4), y, Layout.rowWidth - Layout.nameColumnX, 25, (short) 6, 0);
        Painter.drawBoxText(String.valueOf(item.stat), (short) (x + Layout.valueColumnX + 10), y, Layout.rowWidth - Layout.valueColumnX, 25, (short) 6, 0);
        Painter.drawBoxText(new StringBuilder("+").append(item.bonus).toString(), x - 5, y, Layout.rowWidth, 25, (short) 10, 0);
    }

    /**
     * Draws the icon, the clipped name, the state label, the count and an optional status, then a
     * 15 x 15 frame around the icon.
     */
    private void drawTaskRow(Graphics graphics, TaskEntry entry, short x, short y, boolean showTime, short row, short selectedRow) {
        scrollBarWidth = Overlay.getInstance().scrollBarShown ? (int) ScrollBar.width : 0;
        Icons.getInstance();
        Image image;
        if ((image = Icons.getIcon((int) entry.iconId)) != null) {
            Painter.drawImage(image, x, y, 20);
        }
        graphics.setColor(0);
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(entry.name);
        // Half the view width less margins and the icon column; viewWidth 176 with sideMargin 8
        // gives 88 - 6 - 8 - 20 = 54.
        int width = (GameCanvas.viewWidth >> 1) - 6 - GameCanvas.sideMargin - 20;
        TextRenderer.drawClipped(buffer.toString(), (short) (x + 20), y, width, 0, 1, selectedRow == row);
        Painter.drawBoxText(Layout.stateLabels[entry.done ? 1 : 0], (short) (x + Layout.stateColumnX - scrollBarWidth), y, Layout.rowWidth - Layout.stateColumnX, 25, (short) 20, 0);
        Painter.drawBoxText(String.valueOf(entry.count), (short) (x + Layout.countColumnX - scrollBarWidth + 5), y, Layout.rowWidth - Layout.countColumnX, 25, (short) 20, 0);
        String status = "";
        // timeCode -1 shows a fixed label only when count <= 0 and nothing otherwise; any other
        // code is turned into text by Icons.timeText.
        if (showTime) {
            if (entry.timeCode == -1) {
                if (entry.count <= 0) {
                    status = "Ch\u01b0a";
                }
            } else {
                Icons.getInstance();
                status = Icons.timeText(entry.timeCode);
            }
        }
        Painter.drawBoxText(status, (short) (x + Layout.statusColumnX - scrollBarWidth - 5), y, Layout.rowWidth - Layout.statusColumnX, 25, (short) 17, 0);
        graphics.setColor(5190917);
        graphics.drawRect(x, y, 15, 15);
    }

    private void drawMailRow(Mail mail, short x, short y, short row, short selectedRow) {
        scrollBarWidth = Overlay.getInstance().scrollBarShown ? (int) ScrollBar.width : 0;
        int color;
        // The colour depends on mail type and read flag; type 0 also gets the flag image, and its
        // title is shifted 16 pixels right.
        if (mail.type == 0) {
            color = mail.read ? 10841710 : 16711680;
        } else {
            color = mail.read ? GameCanvas.textColors[0] : 0;
        }
        int width = (GameCanvas.viewWidth >> 1) - 12;
        if (mail.type == 0 && GameData.getInstance().flagImage != null) {
            Icons.getInstance();
            Icons.drawImage(GameData.getInstance().flagImage, (short) (x + 16), y, (byte) 24);
        }
        TextRenderer.drawClipped(new StringBuilder("Ti\u00eau \u0110\u1ec1: ").append(mail.title).toString(), mail.type == 0 ? x + 16 : (int) x, y,
                width, color, 1, selectedRow == row);
        // 6 + (viewWidth - 12) - 6 works out to viewWidth - 12; with viewWidth 176 and no bar, the
        // date is right-aligned at 164.
        Painter.drawText(mail.date, 6 + (GameCanvas.viewWidth - 12) - 6 - scrollBarWidth, y, color, 24);
    }

    // Colour by level difference to the player: far below, far above, or close.
    public static int levelColor(byte level) {
        byte difference;
        // Example with a player at level 20: level 14 gives -6 and the first colour, 24 gives 4
        // and the second, and 23 gives 3 and the third.
        if ((difference = (byte) (level - World.player.level)) < -5) {
            return GameCanvas.textColors[0];
        }
        if (difference > 3) {
            return 16711680;
        }
        return 623372;
    }

    /**
     * Must run whenever the scrolling text changes. It measures the text against boxWidth, sets
     * overflow, and starts scrollPos at 0.
     */
    private void prepareScrollText(String text, short boxWidth) {
        textWidth = (short) GameCanvas.font.stringWidth(text);
        this.textBoxWidth = boxWidth;
        if (textWidth > this.textBoxWidth) {
            overflow = true;
        } else {
            overflow = false;
        }
        scrollPos = 0;
    }

    private void drawScrollingRow(Graphics graphics, short index, String rightText, short iconId, String text, int color, short x, short y, boolean showRight) {
        short textX = (short) (x + 1);
        // The icon is drawn just left of textX, and the text then moves 10 pixels right; a missing
        // icon leaves textX as it is.
        if (iconId > 0) {
            Icons.getInstance();
            Image image;
            if ((image = Icons.getIcon((int) iconId)) != null) {
                Icons.getInstance();
                Icons.drawImage(image, (short) (textX - image.getWidth()), y, (byte) 20);
                textX += 10;
            }
        }
        // The clip keeps long text inside textBoxWidth - 6. restoreClip below undoes it, so later
        // drawing is not clipped.
        graphics.setClip(textX, 0, textBoxWidth - 6, GameCanvas.viewHeight);
        graphics.setColor(color);
        // Only the selected row is shifted by the scroll position.
        graphics.drawString(text, textX + (index == selectedRow() ? scrollPos : (short) 0), y, 20);
        Overlay.getInstance();
        Overlay.restoreClip();
        if (showRight && rightText != null) {
            // The right text is right-aligned by hand, 15 pixels from the view's right edge.
            graphics.drawString(rightText, GameCanvas.viewWidth - GameCanvas.font.stringWidth(rightText) - 15, y, 20);
        }
    }

    /**
     * x, y and width only place the panel; the tip text always goes to the fixed Layout.tipX and
     * Layout.tipY.
     */
    private static void showTip(String text, int x, int y, int width) {
        Overlay.getInstance().drawPanel(x, GameCanvas.lineHeight, y, width);
        if (70 < GameCanvas.font.stringWidth(text)) {
            GameCanvas.font.stringWidth(text);
        }
        Selection.getInstance().drawTip(text, 9263661, Layout.tipX, 0, Layout.tipY);
    }

    // Records the item type and puts the item into the first free slot.
    public final void addItem(Item item, byte type) {
        // The type is added to itemTypes only if it is not already there; the array grows by one
        // through a copy.
        if (GameData.getInstance().itemTypes != null) {
            byte found = -1;
            for (byte index = 0; index < GameData.getInstance().itemTypes.length; index++) {
                if (GameData.getInstance().itemTypes[index] == type) {
                    found = 1;
                    break;
                }
            }
            if (found == -1) {
                byte[] types = GameData.getInstance().itemTypes;
                GameData.getInstance().itemTypes = new byte[types.length + 1];
                System.arraycopy(types, 0, GameData.getInstance().itemTypes, 0, types.length);
                GameData.getInstance().itemTypes[types.length] = type;
            }
        } else {
            GameData.getInstance().itemTypes = new byte[1];
            GameData.getInstance().itemTypes[0] = type;
        }
        // The slot table is created lazily, and itemsAdded is reset together with it.
        if (GameData.getInstance().itemSlots == null) {
            GameData.getInstance().itemSlots = new Hashtable<>();
            this.itemsAdded = 0;
        }
        this.itemsAdded++;
        // Fills the lowest free key below slotCapacity; with slots 0, 1 and 3 taken, the item goes
        // to 2. When all slots are taken, the item is not stored and its slot is left unchanged.
        for (byte slot = 0; slot < GameData.getInstance().slotCapacity; slot++) {
            if (!GameData.getInstance().itemSlots.containsKey((int) slot)) {
                item.slot = slot;
                GameData.getInstance().itemSlots.put((int) slot, item);
                return;
            }
        }
    }

    /**
     * Precondition: the selected grid slot holds an item, because each lookup is dereferenced
     * directly. The dialog uses command 121.
     */
    public static void confirmBuy() {
        String name = ((Item) GameData.getInstance().itemSlots.get(new Integer(getInstance().slotGrid.getSelected()))).name;
        int price = ((Item) GameData.getInstance().itemSlots.get(new Integer(getInstance().slotGrid.getSelected()))).price;
        short quantity = ((Item) GameData.getInstance().itemSlots.get(new Integer(getInstance().slotGrid.getSelected()))).quantity;
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("Mua ");
        // Only stacked items show a count and a multiplied total; price 50 with quantity 3 asks
        // for 150.
        if (quantity > 0) {
            buffer.append(quantity);
            price *= quantity;
            buffer.append(" v\u1eadt ph\u1ea9m \u201c");
        }
        buffer.append(name);
        buffer.append("\u201d s\u1ebd ti\u00eau hao ");
        buffer.append(price);
        buffer.append(" V\u00e0ng. ");
        buffer.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n mua kh\u00f4ng?");
        KeyState.getInstance().setMode((byte) 7);
        ConfirmDialog.getInstance().show((byte) 121, buffer.toString(), (byte) 2);
    }

    public final void confirmShopBuy() {
        Item item;
        // shopTabs maps the tab index to a table keyed by grid slot, and the selected entry must
        // exist in it.
        String name = (item = (Item) ((Hashtable) GameData.getInstance().shopTabs.get(new Integer(this.layout.selected))).get(new Integer(GameData.getInstance().shopGrid.getSelected()))).name;
        int price = item.price;
        short quantity = item.quantity;
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("Mua ");
        // The count shown is buyQuantity, not the item's quantity, and the total is always price *
        // buyQuantity, even when quantity is 0.
        if (quantity > 0) {
            buffer.append(GameData.getInstance().buyQuantity);
            buffer.append(" v\u1eadt ph\u1ea9m \u201c");
        }
        buffer.append(name);
        buffer.append("\u201d s\u1ebd ti\u00eau hao ");
        buffer.append(price * GameData.getInstance().buyQuantity);
        // On screens other than -35 and -72, a tab whose name contains "mobius" (any case) uses
        // the Mobius wording. Both currency paths use command 109.
        if (screenId != -35 && screenId != -72) {
            TabMenu tabs = this.layout;
            byte tab = this.layout.selected;
            if (tabs.items[tab].toLowerCase().indexOf("mobius") != -1) {
                buffer.append(" Xu Mobius. ");
                buffer.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n mua kh\u00f4ng?");
                KeyState.getInstance().setMode((byte) 7);
                ConfirmDialog.getInstance().show((byte) 109, buffer.toString(), (byte) 2);
                return;
            }
        }
        // Screens -35 and -72 use one currency word; every other screen uses another.
        if (screenId != -35 && screenId != -72) {
            buffer.append(" Kim C\u01b0\u01a1ng. ");
        } else {
            buffer.append(" V\u00e0ng. ");
        }
        buffer.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n mua kh\u00f4ng?");
        KeyState.getInstance().setMode((byte) 7);
        ConfirmDialog.getInstance().show((byte) 109, buffer.toString(), (byte) 2);
    }

    public static void confirmTrade() {
        // Mode 2 buys from the store tab and mode 3 sells from the sell tab, both with command
        // 114. A missing table or slot, or any other mode, opens no dialog.
        switch (GameCanvas.shopMode) {
            case 2:
                {
                    byte tab = GameData.getInstance().storeTabs.selected;
                    Hashtable hashtable = (Hashtable) GameData.getInstance().storeItems.get((int) tab);
                    byte selected = GameData.getInstance().storeGrid.getSelected();
                    if (hashtable != null && hashtable.containsKey((int) selected)) {
                        Item item;
                        String name = (item = (Item) hashtable.get((int) selected)).name;
                        int price = item.tradePrice;
                        StringBuffer buffer;
                        (buffer = new StringBuffer()).append("Mua ");
                        buffer.append(GameData.getInstance().buyQuantity);
                        buffer.append(" v\u1eadt ph\u1ea9m \u201c");
                        buffer.append(name);
                        buffer.append("\u201d s\u1ebd ti\u00eau hao ");
                        // Store purchases are priced at tradePrice * buyQuantity.
                        buffer.append(price * GameData.getInstance().buyQuantity);
                        buffer.append(" V\u00e0ng. ");
                        buffer.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n mua kh\u00f4ng?");
                        KeyState.getInstance().setMode((byte) 7);
                        ConfirmDialog.getInstance().show((byte) 114, buffer.toString(), (byte) 2);
                        return;
                    }
                    break;
                }
            case 3:
                {
                    // Sell tables are keyed by tab name, looked up through sellTabNames at the
                    // current tab index.
                    String tabName = GameData.getInstance().sellTabNames[getInstance().layout.selected];
                    Hashtable hashtable = (Hashtable) GameData.getInstance().sellItems.get(tabName);
                    byte selected = GameData.getInstance().shopGrid.getSelected();
                    if (hashtable != null && hashtable.containsKey((int) selected)) {
                        Item item;
                        String name = (item = (Item) hashtable.get((int) selected)).name;
                        int price = item.tradePrice;
                        short quantity = item.quantity;
                        StringBuffer buffer;
                        (buffer = new StringBuffer()).append("B\u00e1n ");
                        // Sale totals multiply tradePrice by the stack quantity only when the
                        // quantity is positive.
                        if (quantity > 0) {
                            buffer.append(quantity);
                            price *= quantity;
                            buffer.append(" v\u1eadt ph\u1ea9m \u201c");
                        }
                        buffer.append(name);
                        buffer.append("\u201d s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c ");
                        buffer.append(price);
                        buffer.append(" V\u00e0ng. ");
                        buffer.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n b\u00e1n kh\u00f4ng?");
                        KeyState.getInstance().setMode((byte) 7);
                        ConfirmDialog.getInstance().show((byte) 114, buffer.toString(), (byte) 2);
                    }
                    break;
                }
            default:
                break;
        }
    }

    private void initResources() {
        // The sprites load only on the first call; the option values below are rebuilt on every
        // call.
        if (this.badge == null) {
            badge = new Sprite[2];
            for (int i = 0; i < badge.length; i++) {
                this.badge[i] = ImageStore.loadSprite(1, ImageStore.spritePath("littlearrow", String.valueOf(i)), "littlearrow", "littlearrow", "loading");
            }
            this.badge[0].setFrame(1);
            this.badge[1].setFrame(3);
        }
        this.byteBuffer3 = new byte[8];
        // true maps to 1 and false to 2; only boxOption is the other way round, with true as 2.
        // The numeric options are shifted up by one.
        this.byteBuffer3[0] = (byte) (Config.equipOption ? 1 : 2);
        this.byteBuffer3[1] = (byte) (Config.accessoryOption ? 1 : 2);
        this.byteBuffer3[2] = (byte) (Config.boxOption ? 2 : 1);
        this.byteBuffer3[3] = (byte) (Config.pageOption + 1);
        this.byteBuffer3[4] = (byte) (Config.flagOption + 1);
        this.byteBuffer3[5] = (byte) (Config.materialOption ? 1 : 2);
        this.byteBuffer3[6] = (byte) (Config.potionOption ? 1 : 2);
        this.byteBuffer3[7] = (byte) (Config.colorOption + 1);
        // Each cursor is its stored option minus one, so equipOption true gives 0, and pageOption
        // 2 is stored as 3 and gives pageCount 2.
        this.equipCursor = (byte) (this.byteBuffer3[0] - 1);
        this.accessoryCursor = (byte) (this.byteBuffer3[1] - 1);
        this.activeBox = (byte) (this.byteBuffer3[2] - 1);
        this.pageCount = (byte) (this.byteBuffer3[3] - 1);
        this.flags2 = (byte) (this.byteBuffer3[4] - 1);
        this.materialCursor = (byte) (this.byteBuffer3[5] - 1);
        this.potionCursor = (byte) (this.byteBuffer3[6] - 1);
        this.colorIndex = (byte) (this.byteBuffer3[7] - 1);
        FontManager.getInstance();
        new StringBuilder("blnBusiness:").append(Config.business);
    }
}
