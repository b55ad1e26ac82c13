/*
 * Lays out a run of equal square slots in a grid that fits inside a given area, draws them from a
 * Hashtable keyed by Integer slot index, and keeps a cursor and tooltip for the selected slot.
 * setItemCount fixes the column count, the number of item rows and the number of visible rows, and
 * every draw, move and hit test reads these. The cursor row counts from scrollRow, so the selected
 * slot is (cursorRow + scrollRow) * columns + cursorCol. Moves, selections and grid touches end in
 * refreshTooltip, which builds tooltip lines from the table last stored in items and writes six
 * stat values to GameState.statBonus. paint and showStatusInfo serve a separate fixed 3 by 5
 * layout driven by per-slot status bytes.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * TileGrid of 22-pixel slots on a 24-pixel pitch (2-pixel gap), laid out row-major so slot index = row
 * * columns + col; scrolls vertically by whole rows.
 */
public final class ItemGrid {
    /**
     * Left edge of the grid; the constructor shifts it right so the columns sit centred in
     * areaWidth.
     */
    public int posX;
    public int posY;
    public int areaWidth;
    public int areaHeight;
    /**
     * Starts at 0, so setItemCount(0) changes nothing because of its equality guard.
     */
    private int itemCount;
    /**
     * Starts at 8 and setItemCount only lowers it, so a later, larger item count does not widen
     * the grid again.
     */
    public int columns = 8;
    /**
     * Row width in pixels (24 per column minus the trailing 2-pixel gap) when the row fits; after
     * an overflow it holds the excess width instead.
     */
    private int rowSpan;
    /**
     * Visible rows, taken as areaHeight / 22.
     */
    public int rows;
    /**
     * Number of item rows needed, the ceiling of itemCount / columns; drawItems and the move
     * methods treat it as the scrollable row total.
     */
    public int pageCount;
    /**
     * First item row on screen; only moveUp and moveDown change it, and setActive(false) resets
     * it.
     */
    private byte scrollRow;
    /**
     * Cursor row counted from scrollRow, so it stays within 0..rows-1 on screen.
     */
    public byte cursorRow;
    public byte cursorCol;
    public boolean active;
    private Hashtable items;
    private Cell2 scrollBar;
    /**
     * Slot that was selected just before the last touch, compared by handleTouch to detect a
     * second tap on the same slot.
     */
    private int lastIndex;
    public boolean tooltipShown = false;
    private boolean touchHeld = false;
    private Vector lines = new Vector(1, 1);
    /**
     * Tooltip lines last pushed to GameState.inputHandler; paint and drawItems show the tooltip
     * only while this is non-null.
     */
    private String[] lineArray;
    /**
     * Shared by all grids; paint moves its slots up by fontHeight for each step of this value.
     */
    public static byte pageIndex;

    /**
     * Centring needs the final column count, so setItemCount runs before posX is adjusted, and
     * setActive runs last so its tooltip refresh sees the finished layout.
     */
    public ItemGrid(int posX, int posY, int areaWidth, int areaHeight, int itemCount, boolean active) {
        this.posX = posX;
        this.posY = posY;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        this.setItemCount(itemCount);
        int gridWidth = 24 * this.columns - 2;
        // Shifts by half the unused width, (areaWidth - gridWidth) >> 1; for areaWidth 150 and 6
        // columns, gridWidth is 142 and posX moves right by 4.
        this.posX += this.areaWidth - gridWidth >> 1;
        this.setActive(active);
        this.scrollBar = new Cell2();
    }

    /**
     * Recomputes columns, pageCount and rows only when the count changes.
     */
    public final void setItemCount(int count) {
        if (this.itemCount != count) {
            this.itemCount = count;
            // Fewer items than columns narrows the grid to exactly one row of items.
            if (this.itemCount < this.columns) {
                this.columns = this.itemCount;
            }

            // Example: 8 columns in a 150-pixel area gives rowSpan 190, an overflow of 40; 40 / 24
            // removes one column and the remainder 16 removes another, leaving 6 columns, whose
            // 142-pixel row fits.
            this.rowSpan = 24 * this.columns - 2;
            if (this.rowSpan > this.areaWidth) {
                this.rowSpan -= this.areaWidth;
                // Integer division drops whole 24-pixel columns; the remainder check below drops
                // one more so the row never exceeds areaWidth.
                this.columns -= this.rowSpan / 24;
                if (this.rowSpan % 24 != 0) {
                    --this.columns;
                }
            }

            // Ceiling division, e.g. 20 items in 6 columns gives 3 full rows plus 1 partial, so 4.
            this.pageCount = this.itemCount / this.columns;
            if (this.itemCount % this.columns != 0) {
                ++this.pageCount;
            }

            // Uses the 22-pixel slot size, not the 24-pixel pitch, so rows can round up compared
            // to what fits at full pitch.
            this.rows = this.areaHeight / 22;
        }
    }

    /**
     * Hands the grid its item table without drawing (TwoDialogPanel.setExtras); drawItems and the
     * tooltip then read it.
     */
    public final void setData(Hashtable items) {
        this.items = items;
    }

    /**
     * Stores the table so later tooltip refreshes read the same data, then draws only the visible
     * rows, the cursor frame and, when rows overflow, the scroll bar.
     */
    public final void drawItems(Hashtable items) {
        this.items = items;

        // Walks absolute rows from scrollRow through scrollRow + rows - 1, stopping each row early
        // at itemCount so the last row may be partial.
        for(int row = this.scrollRow; row < this.rows + this.scrollRow; ++row) {
            int col = 0;
            int index = 0;

            while(col < this.columns && (index = this.toIndex(row, col)) < this.itemCount) {
                int temp = this.posX + col * 24;
                // Subtracting scrollRow * 24 maps the first visible row to posY.
                int tempY = this.posY + row * 24 - this.scrollRow * 24;
                // An empty frame is drawn for every slot first; filled slots are drawn over it
                // below.
                DrawUtil.drawFrame(temp, tempY, 22, 22, UiText.headerColors, true);
                if (items != null) {
                    if (items.containsKey(new Integer(index))) {
                        // Row and column are derived again from the index; they equal row and col,
                        // and the +3 below insets the icon inside the 22-pixel slot.
                        int[] temp2 = new int[]{index / this.columns, index % this.columns};
                        int iconX = this.posX + temp2[1] * 24 + 3;
                        int iconY = this.posY + temp2[0] * 24 + 3 - this.scrollRow * 24;
                        // On screen -81 with shortcut tab 0 the table holds Skill objects; on
                        // every other screen it holds RecordData, so the cast must match what the
                        // caller stored.
                        if (GameScreen.getInstance().screenId == -81 && GameScreen.shortcutTab == 0) {
                            Skill sk = (Skill)items.get(new Integer(index));
                            ImageLoader.getInstance();
                            ImageLoader.drawIcon(ChatManager.graphics, sk.iconId, (short)0, iconX, iconY);
                        } else {
                            RecordData item = (RecordData)items.get(new Integer(index));
                            int color = 16777215;
                            // quality 1 or a negative quality keeps the white frame; any other
                            // value picks a frame colour from GameData.statValues, so it must be a
                            // valid index there.
                            if (item.quality != 1 && item.quality >= 0) {
                                color = GameData.statValues[item.quality];
                            }

                            DrawUtil.drawFrame(temp, tempY, 22, 22, new int[]{11370322, color, color}, true);
                            ImageLoader.getInstance();
                            ImageLoader.drawIcon(ChatManager.graphics, item.iconId, item.iconIndex, iconX, iconY);
                        }
                    } else {
                        DrawUtil.drawFrame(temp, tempY, 22, 22, UiText.headerColors, true);
                    }
                } else {
                    DrawUtil.drawFrame(temp, tempY, 22, 22, UiText.headerColors, true);
                }

                ++col;
            }
        }

        // Cursor coordinates use cursorRow directly because it is already relative to the first
        // visible row.
        int cursorX = this.posX + this.cursorCol * 24;
        int cursorY = this.posY + this.cursorRow * 24;
        if (this.active) {
            PanelRenderer.getInstance().drawChooseFrame(ChatManager.graphics, cursorX, cursorY, 22, 22);
            // The tooltip stays visible only if the selected slot holds an item and a tooltip has
            // been built.
            if (items != null && items.containsKey(new Integer(this.selectedIndex()))) {
                if (this.lineArray != null) {
                    GameState.inputHandler.setVisible(true);
                } else {
                    GameState.inputHandler.setVisible(false);
                }
            } else {
                GameState.inputHandler.setVisible(false);
            }
        }

        // scroll bar: only shown when there are more rows than fit
        Cell2 sc = this.scrollBar;
        Graphics graph = ChatManager.graphics;
        int x = this.posX + (byte)this.columns * 24 + (ScrollList.barWidth >> 1);
        int y = this.posY - 4;
        // Track bottom uses the 22-pixel slot height per row plus 6 pixels of margin.
        int bottom = this.posY + this.rows * 22 + 6;
        int visibleHeight = this.rows;
        int totalHeight = this.pageCount;
        // Absolute cursor row, used to place the thumb along the track.
        int scrollPos = this.cursorRow + this.scrollRow;
        // With 3 visible rows and at most 3 item rows the bar is disabled, and handleTouch then
        // skips its scroll-bar hit tests.
        if (visibleHeight >= totalHeight) {
            sc.enabled = false;
        } else {
            sc.enabled = true;
            sc.x = (short)x;
            sc.y = (short)y;
            // cellWidth holds the track's bottom y, not a width; handleTouch subtracts y from it
            // to get the track length.
            sc.cellWidth = (short)bottom;
            // Example with posY 40 and 3 rows: y is 36, bottom is 112, so this usable length is
            // 112 - 36 - 20 = 56.
            sc.cellHeight = (short)(bottom - y - 20);
            // Thumb share of the track: with 3 visible rows of 6, 56 * 3 / 6 = 28, leaving 28
            // pixels of travel.
            short height = (short)(sc.cellHeight * visibleHeight / totalHeight);
            short totalDistance = (short)(sc.cellHeight - height);
            // Continuing the example, (6 - 1) * 28 / 6 = 23, and the thumb length below becomes 56
            // - 23 - 1 = 32.
            short moveDistance = (short)((totalHeight - 1) * totalDistance / totalHeight);
            sc.paddingX = (short)(sc.cellHeight - moveDistance - 1);
            // Thumb offset scales the absolute row over the total; at row 2 of 6 it is 2 * 28 / 6
            // = 9.
            sc.paddingY = (short)(scrollPos * totalDistance / totalHeight);
            short thumbLength = sc.paddingX;
            short thumbOffset = sc.paddingY;
            short barX = (short)x;
            int barY = (short)y;
            byte barWidth = ScrollList.barWidth;
            byte margin = ScrollList.barMargin;
            // Full track length before barY is lifted 2 pixels, so both end caps and the track
            // share the lifted origin.
            int trackLength = (short)bottom - barY;
            barY -= 2;
            ScrollList.scrollImages.draw(graph, 0, 0, barX, barY + (margin >> 1) + margin);
            ScrollList.scrollImages.draw(graph, 0, 1, barX, barY + trackLength - margin);
            // The track frame starts below the top cap, at barY + 1.5 margins, and its height
            // subtracts the caps so the end images are not covered.
            DrawUtil.drawFrame(barX - (barWidth - 4 >> 1) - 1, barY + (margin >> 1) + margin, barWidth - 2, trackLength - (margin >> 1) - (margin << 1), new int[]{14716968, 12877088, 13876596}, true);
            DrawUtil.drawFrame(barX - (barWidth - 4 >> 1), barY + 6 + thumbOffset + margin, barWidth - 4, thumbLength - (margin << 1) + barWidth, new int[]{12279846, 13876596, 16641976}, true);
        }

    }

    /**
     * Moves the cursor within the visible rows first and scrolls only when it is already on the
     * top visible row; does nothing while inactive.
     */
    public final void moveUp() {
        if (this.active) {
            if (this.cursorRow > 0) {
                --this.cursorRow;
            } else if (this.scrollRow != 0) {
                --this.scrollRow;
            }

            this.refreshTooltip();
        }
    }

    /**
     * Moves within the visible rows, then scrolls one row at a time until the absolute row reaches
     * the last item row; does nothing while inactive.
     */
    public final void moveDown() {
        if (this.active) {
            if (this.cursorRow < this.rows - 1) {
                // Keeps the cursor off rows past the last item row when there are fewer item rows
                // than visible rows.
                if (this.cursorRow < this.pageCount - 1) {
                    ++this.cursorRow;
                }
            } else if (this.absoluteRow() < this.pageCount - 1) {
                ++this.scrollRow;
            }

            this.refreshTooltip();
        }
    }

    public final void moveLeft() {
        if (this.active && this.cursorCol > 0) {
            --this.cursorCol;
            this.refreshTooltip();
        }
    }

    /**
     * The bound is the last item index rather than the active flag, so the cursor cannot step onto
     * empty slots after the final item.
     */
    public final void moveRight() {
        if (this.selectedIndex() < this.itemCount - 1) {
            if (this.cursorCol < this.columns - 1) {
                ++this.cursorCol;
            }

            this.refreshTooltip();
        }
    }

    /**
     * Marks the touch handled, then tests the grid area first; a hit on a valid slot selects it
     * and returns, otherwise the touch may fall through to the scroll bar.
     */
    public final void handleTouch() {
        ChatManager.getInstance().touchHandled = true;
        if (this.active) {
            // Remembered before the cursor moves, so a repeated tap on the same slot can be told
            // apart from a tap on a new one.
            this.lastIndex = this.selectedIndex();
            this.touchHeld = true;
        } else {
            this.touchHeld = false;
            this.tooltipShown = false;
        }

        if (ChatManager.getInstance().hit(this.posX, this.posY, this.getContentWidth(), this.getContentHeight())) {
            // Touch offsets are divided by the 24-pixel pitch; the gap pixels count toward the
            // slot to their left or above.
            byte byHeight = (byte)((ChatManager.getInstance().touchY - this.posY) / 24);
            byte byWidth = (byte)((ChatManager.getInstance().touchX - this.posX) / 24);
            // Rejects touches below the visible rows, right of the last column or below the last
            // item row, so they fall through to the scroll-bar tests.
            if (byHeight < this.rows && byWidth < (byte)this.columns && byHeight < this.pageCount) {
                this.setActive(true);
                this.cursorRow = byHeight;
                this.cursorCol = byWidth;
                // The tooltip flag is set only when the grid was already active and the same slot
                // is tapped again.
                if (this.touchHeld && this.lastIndex == this.selectedIndex()) {
                    this.tooltipShown = true;
                } else {
                    this.tooltipShown = false;
                }

                this.refreshTooltip();
                return;
            }
        } else {
            this.touchHeld = false;
            this.tooltipShown = false;
        }

        if (this.scrollBar.enabled) {
            ChatManager.getInstance().touchHandled = true;
            byte sw = ScrollList.barWidth;
            byte sm = ScrollList.barMargin;
            short sx = this.scrollBar.x;
            short sy = this.scrollBar.y;
            // Track length, since scrollBar.cellWidth holds the bottom y set by drawItems.
            int listHeight = this.scrollBar.cellWidth - this.scrollBar.y;
            // The bar area is three bar widths wide and split in half: the upper half scrolls up,
            // the lower half scrolls down, with release tests checked before press tests.
            if (ChatManager.getInstance().isReleasedIn(sx - sw, sy - sm, sw * 3, (listHeight >> 1) + sm)) {
                this.moveUp();
            } else if (ChatManager.getInstance().isReleasedIn(sx - sw, sy + (listHeight >> 1) - sm, sw * 3, (listHeight >> 1) + sm)) {
                this.moveDown();
            } else if (ChatManager.getInstance().hit(sx - sw, sy - sm, sw * 3, (listHeight >> 1) + sm)) {
                this.moveUp();
            } else if (ChatManager.getInstance().hit(sx - sw, sy + (listHeight >> 1) - sm, sw * 3, (listHeight >> 1) + sm)) {
                this.moveDown();
            }
        }

    }

    /**
     * Absolute item row: cursorRow is relative to scrollRow.
     */
    public final byte absoluteRow() {
        return (byte)(this.cursorRow + this.scrollRow);
    }

    /**
     * Returned as a byte, so it is correct only while slot indices stay within the byte range.
     */
    public final byte selectedIndex() {
        return (byte)this.toIndex(this.absoluteRow(), this.cursorCol);
    }

    private int toIndex(int row, int col) {
        return row * this.columns + col;
    }

    /**
     * The larger of rowSpan and areaWidth; after an overflow in setItemCount rowSpan holds only
     * the excess, so this returns areaWidth.
     */
    public final int getContentWidth() {
        return this.rowSpan < this.areaWidth ? this.areaWidth : this.rowSpan;
    }

    /**
     * Visible rows at the 24-pixel pitch, minus the trailing 2-pixel gap.
     */
    public final int getContentHeight() {
        return this.rows * 24 - 2;
    }

    /**
     * Deactivating resets cursor and scroll to the top-left, hides the tooltip and clears the six
     * shared stat values; activating rebuilds the tooltip for the current slot.
     */
    public final void setActive(boolean available) {
        this.active = available;
        if (!available) {
            this.cursorCol = this.cursorRow = this.scrollRow = 0;
        }

        if (available) {
            this.refreshTooltip();
        } else {
            GameState.inputHandler.setVisible(false);
            if (GameState.statBonus != null) {
                GameState.statBonus[0] = 0;
                GameState.statBonus[1] = 0;
                GameState.statBonus[2] = 0;
                GameState.statBonus[3] = 0;
                GameState.statBonus[4] = 0;
                GameState.statBonus[5] = 0;
            }
        }

    }

    /**
     * scrollRow is left as is, so selectedIndex returns index only when scrollRow is 0; e.g. index
     * 13 with 6 columns gives column 1, row 2.
     */
    public final void selectIndex(byte index) {
        this.active = true;
        this.cursorCol = (byte)(index % this.columns);
        this.cursorRow = (byte)(index / this.columns);
        this.refreshTooltip();
    }

    public final boolean isActive() {
        return this.active;
    }

    /**
     * Checks the given table, not the stored one, at the absolute cursor slot; a null table gives
     * false.
     */
    public final boolean hasItemAt(Hashtable items) {
        int index = this.toIndex(this.absoluteRow(), this.cursorCol);
        boolean found = items != null && items.containsKey(index);
        return found;
    }

    /**
     * Uses whatever table was last stored by setData, drawItems, paint or showStatusInfo.
     */
    public final void refreshTooltip() {
        this.showTooltip(this.items);
    }

    /**
     * Drops the tooltip built for the selected slot and hides it. The cursor and the active state
     * stay as they are. paint and drawItems show the tooltip again on every frame while lineArray
     * is set, so lineArray is cleared as well. The next move or refresh builds the lines again.
     */
    public final void clearSelection() {
        this.lines.removeAllElements();
        this.lineArray = null;
        this.tooltipShown = false;
        GameState.inputHandler.setVisible(false);
    }

    /**
     * Hides the current tooltip, then builds a new one for the selected slot; with no item there
     * it clears the six stat values and stays hidden.
     */
    public final void showTooltip(Hashtable items) {
        GameState.inputHandler.setVisible(false);
        if (GameScreen.getInstance().screenId == -81 && GameScreen.shortcutTab == 0) {
            if (items != null && items.containsKey(new Integer(this.selectedIndex()))) {
                Skill s = (Skill)items.get(new Integer(this.selectedIndex()));
                this.lines.removeAllElements();
                this.lines.addElement(s.description);
                // The tooltip anchor is the slot's bottom-right corner, tempX + 22 and tempY + 22.
                int tempX = this.posX + this.cursorCol * 24;
                int tempY = this.posY + this.cursorRow * 24;
                if (this.lines != null && this.lines.size() != 0) {
                    this.lineArray = new String[this.lines.size()];

                    for(int i = 0; i < this.lineArray.length; ++i) {
                        this.lineArray[i] = this.lines.elementAt(i).toString();
                    }

                    GameState.inputHandler.showLines(this.lineArray, (short)(tempX + 22), (short)(tempY + 22));
                    GameState.inputHandler.setVisible(true);
                }
            }
        } else if (items != null && items.containsKey(new Integer(this.selectedIndex()))) {
            // Stat codes 25, 26, 13 and 19 feed the four displayed lines and six more codes feed
            // statBonus; on screens outside the list below the four stay 0, so no stat lines are
            // added.
            RecordData r = (RecordData)items.get(new Integer(this.selectedIndex()));
            int damage = 0;
            int maxDamage = 0;
            int hp = 0;
            int defense = 0;
            // On the listed screens, stats are shown as differences from the item in mapTable
            // under equipSlot, or as absolute values when no such entry exists; the six extra stats
            // go to GameState.statBonus.
            if (GameState.getInstance().mapTable != null && (GameScreen.getInstance().screenId == 39 || GameScreen.getInstance().screenId == 38 || GameScreen.getInstance().screenId == 37 || GameScreen.getInstance().screenId == 36 || GameScreen.getInstance().screenId == 10 || GameScreen.getInstance().screenId == -127 || GameScreen.getInstance().screenId == -81)) {
                // Only dereferenced after the containsKey check below, so a missing entry is not
                // read.
                RecordData or = (RecordData)GameState.getInstance().mapTable.get(new Integer(r.equipSlot));
                int bonus0;
                int bonus1;
                int bonus2;
                int bonus3;
                int bonus4;
                int bonus5;
                if (GameState.getInstance().mapTable.containsKey(new Integer(r.equipSlot))) {
                    // difference against the linked item
                    GameController.getInstance();
                    int value = GameController.getStatValue((byte)25, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    damage = value - GameController.getStatValue((byte)25, or.attrCodes, or.attrValues);
                    GameController.getInstance();
                    value = GameController.getStatValue((byte)26, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    maxDamage = value - GameController.getStatValue((byte)26, or.attrCodes, or.attrValues);
                    GameController.getInstance();
                    value = GameController.getStatValue((byte)13, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    hp = value - GameController.getStatValue((byte)13, or.attrCodes, or.attrValues);
                    GameController.getInstance();
                    value = GameController.getStatValue((byte)19, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    defense = value - GameController.getStatValue((byte)19, or.attrCodes, or.attrValues);
                    GameController.getInstance();
                    value = GameController.getStatValue((byte)9, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    bonus0 = value - GameController.getStatValue((byte)9, or.attrCodes, or.attrValues);
                    GameController.getInstance();
                    value = GameController.getStatValue((byte)11, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    bonus1 = value - GameController.getStatValue((byte)11, or.attrCodes, or.attrValues);
                    GameController.getInstance();
                    value = GameController.getStatValue((byte)7, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    bonus2 = value - GameController.getStatValue((byte)7, or.attrCodes, or.attrValues);
                    GameController.getInstance();
                    value = GameController.getStatValue((byte)8, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    bonus3 = value - GameController.getStatValue((byte)8, or.attrCodes, or.attrValues);
                    GameController.getInstance();
                    value = GameController.getStatValue((byte)10, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    bonus4 = value - GameController.getStatValue((byte)10, or.attrCodes, or.attrValues);
                    GameController.getInstance();
                    value = GameController.getStatValue((byte)12, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    bonus5 = value - GameController.getStatValue((byte)12, or.attrCodes, or.attrValues);
                } else {
                    GameController.getInstance();
                    damage = GameController.getStatValue((byte)25, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    maxDamage = GameController.getStatValue((byte)26, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    hp = GameController.getStatValue((byte)13, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    defense = GameController.getStatValue((byte)19, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    bonus0 = GameController.getStatValue((byte)9, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    bonus1 = GameController.getStatValue((byte)11, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    bonus2 = GameController.getStatValue((byte)7, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    bonus3 = GameController.getStatValue((byte)8, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    bonus4 = GameController.getStatValue((byte)10, r.attrCodes, r.attrValues);
                    GameController.getInstance();
                    bonus5 = GameController.getStatValue((byte)12, r.attrCodes, r.attrValues);
                }

                // statBonus must already exist here; this write has no null check, unlike the one
                // in setActive.
                GameState.statBonus[0] = bonus0;
                GameState.statBonus[1] = bonus1;
                GameState.statBonus[2] = bonus2;
                GameState.statBonus[3] = bonus3;
                GameState.statBonus[4] = bonus4;
                GameState.statBonus[5] = bonus5;
            }

            // The item name is always the first line, and TooltipPanel colours that first line
            // with the highlight set next.
            this.lines.removeAllElements();
            this.lines.addElement(r.name);
            // Any non-negative quality picks a highlight colour here, including 1, which drawItems
            // leaves white.
            if (r.quality >= 0) {
                GameState.inputHandler.setHighlight(true, GameData.statValues[r.quality]);
            } else {
                GameState.inputHandler.setHighlight(false, 0);
            }

            // A positive parentId is shown as a price with one of three currency labels, chosen by
            // screen id and by whether the selected layout entry contains the checked substring;
            // otherwise a positive flags value is shown with the first label.
            if (r.parentId > 0) {
                if (GameScreen.getInstance().screenId == -35 || GameScreen.getInstance().screenId == -72 || GameScreen.getInstance().layout.items[GameScreen.getInstance().layout.selected].toLowerCase().indexOf("mobius") == -1) {
                    if (GameScreen.getInstance().screenId == -35 || GameScreen.getInstance().screenId == -72) {
                        this.lines.addElement("Giá: " + r.parentId + " Vàng.");
                    } else {
                        this.lines.addElement("Giá: " + r.parentId + " Kim Cương.");
                    }
                } else {
                    this.lines.addElement("Giá: " + r.parentId + " Xu Mobius.");
                }
            } else if (r.flags > 0) {
                this.lines.addElement("Giá: " + r.flags + " Vàng.");
            }

            // Zero stats are omitted; positive values get a "+ " prefix and negative ones keep
            // their minus sign, so a difference of 30 - 22 shows as "+ 8".
            if (damage != 0) {
                this.lines.addElement("Sát Thương " + (damage > 0 ? "+ " + damage : String.valueOf(damage)));
            }

            if (maxDamage != 0) {
                this.lines.addElement("Sát Thương Tối Đa " + (maxDamage > 0 ? "+ " + maxDamage : String.valueOf(maxDamage)));
            }

            if (hp != 0) {
                this.lines.addElement("HP " + (hp > 0 ? "+ " + hp : String.valueOf(hp)));
            }

            if (defense != 0) {
                this.lines.addElement("Phòng Thủ " + (defense > 0 ? "+ " + defense : String.valueOf(defense)));
            }

            // The required-level line is added unconditionally, so an item tooltip has at least
            // two lines.
            this.lines.addElement("Cấp Độ Yêu Cầu: " + r.level + ".");
            int tempX = this.posX + this.cursorCol * 24;
            int tempY = this.posY + this.cursorRow * 24;
            if (this.lines != null && this.lines.size() != 0) {
                this.lineArray = new String[this.lines.size()];

                for(int i = 0; i < this.lineArray.length; ++i) {
                    this.lineArray[i] = this.lines.elementAt(i).toString();
                }

                GameState.inputHandler.showLines(this.lineArray, (short)(tempX + 22), (short)(tempY + 22));
                GameState.inputHandler.setVisible(true);
            }
        } else {
            // No item under the cursor: the shared stat values go back to zero and the tooltip is
            // hidden.
            GameState.statBonus[0] = 0;
            GameState.statBonus[1] = 0;
            GameState.statBonus[2] = 0;
            GameState.statBonus[3] = 0;
            GameState.statBonus[4] = 0;
            GameState.statBonus[5] = 0;
            GameState.inputHandler.setVisible(false);
        }

    }

    /**
     * Draws a fixed 3 by 5 layout from the per-slot status bytes of the chatPrefs record under
     * chatLimit, then the cursor; it ignores columns and itemCount.
     */
    public final void paint(Graphics g) {
        // Replaces the stored table, so a later refreshTooltip reads chatPrefs instead of the
        // table drawItems was given.
        this.items = GameState.getInstance().chatPrefs;
        if (this.items.containsKey(new Integer(GameState.getInstance().chatLimit))) {
            RecordData r = (RecordData)this.items.get(new Integer(GameState.getInstance().chatLimit));
            byte[] status;
            // A record without slot flags is drawn as 15 slots of status 0.
            if (r.slotFlags != null) {
                status = r.slotFlags;
            } else {
                status = new byte[15];
            }

            for(int row = 0; row < 3; ++row) {
                for(int col = 0; col < 5; ++col) {
                    int x = this.posX + col * 24;
                    // Status bytes are read row-major at 5 * row + col, and the whole layout moves
                    // up by pageIndex font heights.
                    int y = this.posY + row * 24 - pageIndex * GameData.fontHeight;
                    // Statuses 2, 3 and 4 first get cells[0] frame 1 drawn under the slot's own
                    // image.
                    if (status[5 * row + col] == 2 || status[5 * row + col] == 3 || status[5 * row + col] == 4) {
                        GameScreen.getInstance().cells[0].draw(g, 1, 0, x, y);
                    }

                    // Status 4 uses cells[1]; every other status uses it as the frame number of
                    // cells[0].
                    if (status[5 * row + col] == 4) {
                        GameScreen.getInstance().cells[1].draw(g, x, y);
                    } else {
                        GameScreen.getInstance().cells[0].draw(g, status[5 * row + col], 0, x, y);
                    }
                }
            }
        }

        // Offset by 11, half a 22-pixel slot; showStatusInfo anchors the tooltip with the same
        // offset.
        int cursorX = this.posX + this.cursorCol * 24 - 11;
        int cursorY = this.posY + this.cursorRow * 24 - 11;
        int size = GameScreen.getInstance().itemSize;
        // The cells[2] marker is drawn only in filter mode 1 while GameState reports the status
        // shown.
        if (GameScreen.filterMode == 1 && GameState.getInstance().statusShown) {
            GameScreen.getInstance().cells[2].draw(g, cursorX + (size >> 1), cursorY + (size >> 1));
        }

        if (this.active) {
            PanelRenderer.getInstance().drawChooseFrame(g, cursorX, cursorY, 22, 22);
            if (this.lineArray != null) {
                GameState.inputHandler.setVisible(true);
            } else {
                GameState.inputHandler.setVisible(false);
            }
        }

    }

    /**
     * Builds a one-line tooltip naming the selected slot's status from the same chatPrefs record
     * paint draws.
     */
    public final void showStatusInfo() {
        GameState.inputHandler.setVisible(false);
        this.items = GameState.getInstance().chatPrefs;
        if (this.items.containsKey(new Integer(GameState.getInstance().chatLimit))) {
            // selectedIndex indexes this 15-byte array directly, so it must stay below 15.
            byte[] status = ((RecordData)this.items.get(new Integer(GameState.getInstance().chatLimit))).slotFlags;
            if (status == null) {
                status = new byte[15];
            }
            this.lines.removeAllElements();
            // Status values 0 to 4 each pick the matching rank label; any other value adds no
            // line, so no tooltip is shown.
            if (status[this.selectedIndex()] == 0) {
                this.lines.addElement(UiText.rankLabels[0]);
            } else if (status[this.selectedIndex()] == 1) {
                this.lines.addElement(UiText.rankLabels[1]);
            } else if (status[this.selectedIndex()] == 2) {
                this.lines.addElement(UiText.rankLabels[2]);
            } else if (status[this.selectedIndex()] == 3) {
                this.lines.addElement(UiText.rankLabels[3]);
            } else if (status[this.selectedIndex()] == 4) {
                this.lines.addElement(UiText.rankLabels[4]);
            }

            int tempX = this.posX + this.cursorCol * 24 - 11;
            int tempY = this.posY + this.cursorRow * 24 - 11;
            if (this.lines != null && this.lines.size() != 0) {
                this.lineArray = new String[this.lines.size()];

                for(int i = 0; i < this.lineArray.length; ++i) {
                    this.lineArray[i] = this.lines.elementAt(i).toString();
                }

                GameState.inputHandler.showLines(this.lineArray, (short)(tempX + 22), (short)(tempY + 22));
                GameState.inputHandler.setVisible(true);
            }
        }

    }
}
