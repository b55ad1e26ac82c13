/*
 * Draws and drives a ten-slot item grid on a TileGrid, with a frame, two arrows, an optional unit
 * picture and a selection box, and paintGrid draws a separate stat list. paint chooses the
 * GameState Hashtable, objectTable or mapTable, that supplies slot items, and keeps it in itemMap.
 * updateSelection reads that itemMap to set hasEntry and the item-name text, and paint then uses
 * hasEntry to show or hide GameState.inputHandler. Key moves and touches change selected and then
 * call updateSelection, so their effect depends on paint having run at least once.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Inventory grid panel.
 * Renders an item slot grid with a selectable slot and navigation arrows.
 */
public final class BagPanel {

    /** Whether the bag grid is currently active. */
    public boolean active = false;

    /** Currently selected inventory index. */
    public byte selected;

    /** Whether cyclic selection wrapping is enabled. */
    private boolean wrapEnabled;

    /** Whether the currently selected slot has an item. */
    private boolean hasEntry;

    /** Slot grid layout. */
    private TileGrid layout;

    /** Common layout column widths. */
    private static final short[] columnWidths = {22, 22, 22, 34};

    /** Common layout row heights. */
    private static final short[] rowHeights = {20, 20, 20, 20, 20};

    public static int columnCount = 2;

    /** Sprite for the arrows and the grid icons. */
    private Sprite renderer = null;

    /** Resource name of the sprite. */
    private String fontName = "bagfont";

    /** Values drawn beside each icon in the grid. */
    public static int[] itemIds;

    /** TileGrid origin. */
    private static int originX = 0;
    private static int originY = 0;

    /** Number of columns drawn by paintGrid. */
    private static int rowCount = 1;

    /** RecordData data lookup table (by slot key). */
    private Hashtable itemMap;

    /** Initialize the bag panel. */
    public BagPanel(short x1, short y1, boolean flag) {
        // wrapEnabled is private and assigned only here, so it is true in every branch below that
        // tests it.
        wrapEnabled = true;
        active    = flag;

        // TileGrid layout for the slots
        layout = new TileGrid(x1, y1, (short) 115, (short) 105,
                          (short) 4, (short) 5,
                          columnWidths, rowHeights);

        // renderer starts null for each new instance, so each BagPanel asks ImageLoader for its
        // own bagfont sprite from the ui group.
        if (renderer == null) {
            renderer = ImageLoader.loadSprite(1, fontName, fontName, fontName, "ui");
        }

        // Values shown in the grid
        itemIds = new int[] {
            PlayerUnit.active.strength,
            PlayerUnit.active.agility,
            PlayerUnit.active.vitality,
            PlayerUnit.active.intellect,
            PlayerUnit.active.spirit,
            PlayerUnit.active.luck
        };

        // itemIds above copies six stats of PlayerUnit.active when the panel is built, and because
        // the field is static the newest BagPanel replaces it; with wrapEnabled true the selection
        // starts at slot 0.
        if (wrapEnabled) {
            selected = 0;
        } else {
            selected = -1;
        }
        // Only paint assigns itemMap, so here it is still null and this call just clears hasEntry.
        updateSelection();
    }

    /** Set the grid origin. */
    public static void setOrigin(int x1, int y1) {
        // Static, so the origin is shared by all panels; rowCount goes back to 1, the only value
        // it ever holds, so paintGrid divides by 1.
        originX  = x1;
        originY  = y1;
        rowCount = 1;
    }

    /** Paint the bag panel grid. */
    public final void paint(Graphics g, BattleUnit obs) {
        // Determine which slot table to display
        if (!GameController.getInstance().isOpen(10)
                && !GameController.getInstance().isOpen(36)
                && !GameController.getInstance().isOpen(37)
                && !GameController.getInstance().isOpen(38)
                && !GameController.getInstance().isOpen(-70)
                && !GameController.getInstance().isOpen(39)
                && !GameController.getInstance().isOpen(33)
                && !GameController.getInstance().isOpen(21)
                && !GameController.getInstance().isOpen(22)) {
            // Reached only when none of the nine screens above are open: screen -6 takes
            // objectTable, an open battleMenu takes mapTable in chatMode 3 and objectTable
            // otherwise, and with no battleMenu itemMap keeps the table the previous paint chose.
            if (GameController.getInstance().isOpen(-6)) {
                itemMap = GameState.getInstance().objectTable;
            } else if (GameState.getInstance().battleMenu != null) {
                if (GameState.getInstance().chatMode == 3) {
                    itemMap = GameState.getInstance().mapTable;
                } else {
                    itemMap = GameState.getInstance().objectTable;
                }
            }
        } else {
            itemMap = GameState.getInstance().mapTable;
        }

        // Draw the nav bar frame
        DrawUtil.drawFrame(layout.getCell(2, 2).x, layout.getCell(2, 2).y,
                          layout.getCell(2, 2).width + layout.getCell(2, 3).width + layout.getCell(2, 4).width - 2,
                          layout.getCell(2, 2).height + layout.getCell(3, 2).height + layout.getCell(4, 2).height,
                          new int[]{-2911170, -1781358, -2911170}, true);

        // Draw the two arrows
        renderer.draw(g, 6, 0, layout.getCell(4, 2).x + 1,
                      layout.getCell(4, 2).y + layout.getCell(4, 2).height - 1);
        // The right arrow, frame 7, sits 3 px inside the right edge of cell (4,4), on the same
        // baseline as the left arrow, frame 6: the bottom of cell (4,2) minus 1.
        renderer.draw(g, 7, 0, layout.getCell(4, 4).x + layout.getCell(4, 4).width - 1 - 2,
                      layout.getCell(4, 2).y + layout.getCell(4, 2).height - 1);

        // Draw item slots
        if (itemMap != null) {
            // There are ten slots, 0 to 9; UiText.gridPositions maps each one to a layout cell.
            for (byte slot = 0; slot < 10; slot++) {
                if (!wrapEnabled || slot > 9) {
                    continue;
                }
                if (itemMap.containsKey(Integer.valueOf(slot))) {
                    RecordData item = (RecordData) itemMap.get(Integer.valueOf(slot));

                    // Colour index 1 or a negative index draws a white border, and any other
                    // index is looked up in GameData.statValues.
                    int color = item.quality == 1 || item.quality < 0
                                ? 0xFFFFFF
                                : GameData.statValues[item.quality];

                    // Outer colour 0xAD7F52, then the quality colour twice; for example, quality 1
                    // gives white and quality 2 uses GameData.statValues[2].
                    DrawUtil.drawFrame(
                        layout.getCell(UiText.gridPositions[slot][0],
                                       UiText.gridPositions[slot][1]).x,
                        layout.getCell(UiText.gridPositions[slot][0],
                                       UiText.gridPositions[slot][1]).y,
                        20, 20,
                        new int[]{0xAD7F52, color, color}, true);

                    // Draw item icon image
                    Image icon = (Image) GameState.getInstance().imageCache
                                    .get(new Integer(item.iconId));
                    // An icon not yet in imageCache leaves only the frame; an icon that is present
                    // is drawn 2 px inside it.
                    if (icon != null) {
                        DrawUtil.drawImage(
                            icon,
                            layout.getCell(UiText.gridPositions[slot][0],
                                           UiText.gridPositions[slot][1]).x + 2,
                            layout.getCell(UiText.gridPositions[slot][0],
                                           UiText.gridPositions[slot][1]).y + 2,
                            20);
                    }
                } else {
                    DrawUtil.drawFrame(
                        layout.getCell(UiText.gridPositions[slot][0],
                                       UiText.gridPositions[slot][1]).x,
                        layout.getCell(UiText.gridPositions[slot][0],
                                       UiText.gridPositions[slot][1]).y,
                        20, 20,
                        UiText.iconColors, true);
                }
            }
        }

        // Draw the observation NPC image
        if (obs != null) {
            // Centred horizontally on cell (2,3) and vertically on cell (4,2), where height >> 1
            // halves the cell height.
            obs.drawAt(g, layout.getCell(2, 3).centerX,
                          layout.getCell(4, 2).y + (layout.getCell(4, 2).height >> 1));
        }

        // Draw selection highlight
        if (active) {
            // selected indexes UiText.gridPositions here, so it must stay within 0 to 9; the box
            // is drawn through ChatManager.graphics.
            PanelRenderer.getInstance().drawChooseFrame(
                ChatManager.graphics,
                layout.getCell(UiText.gridPositions[selected][0],
                               UiText.gridPositions[selected][1]).x,
                layout.getCell(UiText.gridPositions[selected][0],
                               UiText.gridPositions[selected][1]).y,
                20, 20);

            // Update input handler based on selected item
            Hashtable ht = (GameState.getInstance().battleMenu == null)
                    ? GameState.getInstance().mapTable
                    : GameState.getInstance().objectTable;
            // This table depends only on battleMenu, not on the screen checks that chose itemMap,
            // so the tooltip shows only when this key test and hasEntry both pass.
            if (ht != null) {
                Hashtable check = (GameState.getInstance().battleMenu == null)
                        ? GameState.getInstance().mapTable
                        : GameState.getInstance().objectTable;

                if (check.containsKey(new Integer(selected)) && hasEntry) {
                    GameState.inputHandler.setVisible(true);
                    // Returning skips the hide below; when the panel is inactive, paint leaves
                    // inputHandler's visibility as it was.
                    return;
                }
            }
            GameState.inputHandler.setVisible(false);
        }
    }

    /** Paint the bag grid. */
    public final void paintGrid(Graphics g) {
        // Half the length of the sprite's frameTable values, or 0 with no table; two are taken off
        // and the rest are split over rowCount. Example: 16 values give h = 8 and i = (8 - 2) / 1
        // = 6 rows, idx 0 to 5, one per itemIds entry.
        int h = renderer.frameTable != null ? renderer.frameTable.values.length >>> 1 : 0;
        int i = (h - 2) / rowCount;

        for (int j = 0; j < rowCount; j++) {
            for (int k = 0; k < i; k++) {
                // Compute slot coordinates
                int cellX = originX - 2 + j * 96;
                // Rows are 18 px apart and columns 96 px apart; the frame starts 2 px left of the
                // icon, the icon is 9 px down, and the number is 25 px right and 5 px down.
                int cellY = originY + k * 18;
                int iconX = originX + j * 96;
                int iconY = originY + k * 18 + 9;
                int textX = originX + 25 + j * 96;
                int textY = originY + k * 18 + 5;

                // With rowCount 1, j is always 0 and idx equals k; idx indexes sprite frames,
                // itemIds and GameState.statBonus alike, so all three must cover every row drawn.
                int idx = (rowCount - 1) * j + k;

                // Slot background
                DrawUtil.drawFrame(cellX, cellY, 71, 18,
                                  UiText.frameColors, true);

                // RecordData icon
                renderer.draw(g, idx, 0, iconX, iconY);

                // Total quantity / count
                GameController.getInstance().drawMoneyNum(itemIds[idx], textX, textY);

                // Stat bonus value
                if (GameState.statBonus[idx] != 0) {
                    GameController.getInstance().drawEquipNumber(
                        GameState.statBonus[idx],
                        cellX + 56 + 6, cellY + 5);
                }
            }
        }
    }

    /** Set panel active state. */
    public final void setActive(boolean flag) {
        // Turning the panel on recomputes hasEntry and the name text; turning it off leaves both
        // as they are.
        active = flag;
        if (flag) {
            updateSelection();
        }
    }

    /**
     * Handle touch input on the bag panel.
     * Detects taps on item slots or navigation arrows.
     */
    public final void handleTouch() {
        // active is not checked and there is no break, so taps work on an inactive panel; a hit
        // resets the GameScreen mode to 0 unless screenId is -6, then reports the slot to
        // selectItem with the table chosen by battleMenu.
        for (int slot = 0; slot < 10; slot++) {
            if (ChatManager.getInstance().hit(
                    layout.getCell(UiText.gridPositions[slot][0],
                                   UiText.gridPositions[slot][1]).x,
                    layout.getCell(UiText.gridPositions[slot][0],
                                   UiText.gridPositions[slot][1]).y,
                    20, 20)) {
                if (GameScreen.getInstance().screenId != -6) {
                    GameScreen.getInstance().setMode(0);
                }
                selected = (byte) slot;
                GameScreen.getInstance().selectItem(
                        (GameState.getInstance().battleMenu
                         == null) ? GameState.getInstance().mapTable
                                  : GameState.getInstance().objectTable,
                        selected);
                updateSelection();
            }
        }

        // Left arrow
        if (ChatManager.getInstance().hit(
                layout.getCell(4, 2).x,
                layout.getCell(4, 2).y + layout.getCell(4, 2).height - 20,
                20, 20)) {
            // Each arrow's hit area is a 20x20 square ending at the bottom of cell (4,2); because
            // of the else-if, one tap triggers at most one filter change.
            GameScreen.getInstance().cycleNextFilter();
        } else if (ChatManager.getInstance().hit(
                layout.getCell(4, 4).x + layout.getCell(4, 4).width - 20,
                layout.getCell(4, 2).y + layout.getCell(4, 2).height - 20,
                20, 20)) {
            // Right arrow
            GameScreen.getInstance().cyclePrevFilter();
        }
    }

    /** Move selection to the left slot. */
    public final void moveLeft() {
        if (!active) {
            return;
        }
        // Slots 0–3 and 4–7 act as two rows of four: left steps back within a row, so 0, 4, 8 and
        // 9 stay put.
        switch (selected) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
                selected--;
                break;
        }
        updateSelection();
    }

    /** Move selection to the right slot. */
    public final void moveRight() {
        if (!active) {
            return;
        }
        // Right steps forward within a row and stops at 3 and 7; 8 jumps to 0 and 9 to 4.
        switch (selected) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
                selected++;
                break;
            case 8:
                if (wrapEnabled) {
                    selected = 0;
                    break;
                }
                break;
            case 9:
                if (wrapEnabled) {
                    selected = 4;
                }
                break;
        }
        updateSelection();
    }

    /** Move selection to the upper slot. */
    public final void moveUp() {
        if (!active) {
            return;
        }
        // Up moves the second row to the first (6 becomes 2) and follows the chain 4 → 9 → 8 → 0;
        // slots 0–3 stay put.
        switch (selected) {
            case 4:
                selected = 9;
                break;
            case 5:
            case 6:
            case 7:
                selected -= 4;
                break;
            case 8:
                if (wrapEnabled) {
                    selected = 0;
                    break;
                }
                break;
            case 9:
                selected = 8;
                break;
        }
        updateSelection();
    }

    /** Move selection to the lower slot. */
    public final void moveDown() {
        if (!active) {
            return;
        }
        // Down follows the reverse chain 0 → 8 → 9 → 4 and moves 1–3 down to 5–7; slots 4–7 stay
        // put.
        switch (selected) {
            case 0:
                selected = 8;
                break;
            case 1:
            case 2:
            case 3:
                selected += 4;
                break;
            case 8:
                selected = 9;
                break;
            case 9:
                if (wrapEnabled) {
                    selected = 4;
                }
                break;
        }
        updateSelection();
    }

    /** Refresh the display text for the currently selected slot. */
    private void updateSelection() {
        if (itemMap != null
                && itemMap.containsKey(new Integer(selected))) {
            RecordData item = (RecordData) itemMap.get(new Integer(selected));

            // Here only a negative quality turns the highlight off; quality 1, which paint draws
            // white, still takes GameData.statValues[1].
            if (item.quality >= 0) {
                GameState.inputHandler.setHighlight(
                    true, GameData.statValues[item.quality]);
            } else {
                GameState.inputHandler.setHighlight(false, 0);
            }

            // The name is placed at the selected cell's x and y plus 20, which is the bottom-right
            // corner of the 20x20 slot.
            GameState.inputHandler.showLines(
                new String[]{item.name},
                (short) (layout.getCell(UiText.gridPositions[selected][0],
                                        UiText.gridPositions[selected][1]).x + 20),
                (short) (layout.getCell(UiText.gridPositions[selected][0],
                                        UiText.gridPositions[selected][1]).y + 20));
            hasEntry = true;
        } else {
            hasEntry = false;
        }
    }

    /** Get the currently selected inventory index. */
    public final byte getSelected() {
        return selected;
    }
}
