/*
 * Draws a scrolling 16-px tile map through an off-screen ring buffer that is two tiles larger than
 * the view on each axis, rounded down to whole tiles. init sizes the buffer from GameData and
 * links GameMap's tileset and tile bytes, and it must run before render. Each render draws into
 * the buffer only the tiles newly exposed since the last drawn range, which is kept in static
 * fields. It then copies the buffer to the screen in one, two or four pieces, depending on whether
 * the view wraps past the buffer's edges. Setting initialized forces the next render to redraw the
 * whole visible range.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView {
    /**
     * Buffer size in pixels: the view size rounded down to whole tiles plus two tiles, e.g. a
     * 180-px view gives 180 - 4 + 32 = 208.
     */
    private static int W1;
    private static int H1;
    /**
     * Tile range last drawn into the buffer; render compares it with the current range to find the
     * columns and rows that are new.
     */
    private static int drawnFirstCol;
    private static int drawnFirstRow;
    private static int drawnLastCol;
    private static int drawnLastRow;
    private static byte[] layerTiles;
    public static Image tileImage;
    /**
     * When true, the next render redraws the whole visible range instead of only newly exposed
     * tiles.
     */
    public static boolean initialized;
    public static int viewWidth;
    public static int viewHeight;
    private static int oldVW;
    private static int oldVH;

    static {
        initialized = true;
        // The view height is read from GameData.cameraX, as in init and render.
        MapView.viewWidth = GameData.viewWidth;
        MapView.viewHeight = GameData.cameraX;
        MapView.oldVW = MapView.viewWidth;
        MapView.oldVH = MapView.viewHeight;
    }

    /**
     * Must run before render: W1 and H1 stay 0 until here, and render takes remainders by them.
     */
    public static void init() {
        MapView.viewWidth = GameData.viewWidth;
        MapView.viewHeight = GameData.cameraX;
        MapView.oldVW = MapView.viewWidth;
        MapView.oldVH = MapView.viewHeight;
        MapView.W1 = MapView.viewWidth - MapView.oldVW % 16 + 32;
        MapView.H1 = MapView.viewHeight - MapView.oldVH % 16 + 32;
        // The buffer is a mutable image held on GameMap; drawTileRange paints through its Graphics
        // and blitBuffer copies from it.
        GameMap.instance.cursorImage = Image.createImage(MapView.W1, MapView.H1);
        GameMap.instance.frameGraphics = GameMap.instance.cursorImage.getGraphics();
        MapView.tileImage = GameMap.instance.tileset;
        MapView.layerTiles = GameMap.instance.rowData;
        // Makes the next render fill the new buffer completely.
        MapView.initialized = true;
    }

    // Draws the given tile range into the off-screen buffer, which wraps around like a ring.
    private static void drawTileRange(int firstCol, int row, int lastCol, int lastRow) {
        // A map cell's slot is its pixel position modulo the buffer size, so a cell always lands
        // in the same slot; row 14 with H1 208 gives 224 % 208 = 16.
        int y = (row << 4) % MapView.H1;
        while (row <= lastRow) {
            int x = (firstCol << 4) % MapView.W1;
            int col = firstCol;
            while (col <= lastCol) {
                int idx = GameMap.instance.mapCols * row + col;
                // The clip keeps drawRegion inside this 16x16 slot; cells whose index falls
                // outside layerTiles, or whose byte is -1, are skipped.
                GameMap.instance.frameGraphics.setClip(x, y, 16, 16);
                if (idx >= 0 && idx < MapView.layerTiles.length) {
                    byte tile;
                    if ((tile = MapView.layerTiles[idx]) != -1) {
                        // The tile number picks a 16x16 cell of the tileset, counted row by row:
                        // with 8 tiles per row, tile 13 gives srcY (13/8)<<4 = 16 and srcX
                        // (13%8)<<4 = 80.
                        int tilesPerRow = MapView.tileImage.getWidth() / 16;
                        int srcY = tile / tilesPerRow << 4;
                        int srcX = tile % tilesPerRow << 4;
                        byte fog = 0;
                        // The fogMask byte for this cell, or 0 when there is no mask, goes in as
                        // drawRegion's transform argument.
                        if (GameMap.instance.fogMask != null) {
                            fog = GameMap.instance.fogMask[idx];
                        }
                        GameMap.instance.frameGraphics.drawRegion(MapView.tileImage, srcX, srcY, 16, 16, fog, x, y, 0);
                    }
                }
                x += 16;
                // Wraps back to the buffer's left edge instead of taking a remainder at each step.
                if (x >= MapView.W1) {
                    x -= MapView.W1;
                }
                ++col;
            }
            y += 16;
            if (y >= MapView.H1) {
                y -= MapView.H1;
            }
            ++row;
        }
    }

    /**
     * Draws the whole buffer shifted so that buffer point (cx, cy) lands on screen point (gx, gy);
     * the clip limits the output to the w x h piece.
     */
    private static void blitBuffer(final Graphics g, final int cx, final int cy, final int w, final int h, final int gx, final int gy) {
        g.setClip(gx, gy, w, h);
        g.drawImage(GameMap.instance.cursorImage, gx - cx, gy - cy, 0);
    }

    /**
     * The visible range spans viewWidth/16 + 2 columns and cameraX/16 + 2 rows, the same count the
     * buffer holds, so each tile in range has its own slot.
     */
    public static void render(final Graphics g, final int scrollX, final int scrollY) {
        final int firstCol = scrollX / 16;
        final int lastCol = firstCol + GameData.viewWidth / 16 + 1;
        final int firstRow = scrollY / 16;
        final int lastRow = firstRow + GameData.cameraX / 16 + 1;
        // First call after init: draw the full range and record it.
        if (MapView.initialized) {
            MapView.initialized = false;
            drawTileRange(firstCol, firstRow, lastCol, lastRow);
            MapView.drawnFirstCol = firstCol;
            MapView.drawnFirstRow = firstRow;
            MapView.drawnLastCol = lastCol;
            MapView.drawnLastRow = lastRow;
        }
        // After a horizontal scroll, only the newly exposed columns are drawn, across all current
        // rows. With a 176-px view, moving firstCol from 0 to 1 draws column 13, and moving it
        // from 5 to 4 draws column 4.
        if (MapView.drawnFirstCol != firstCol) {
            int fromCol;
            int toCol;
            if (MapView.drawnFirstCol < firstCol) {
                fromCol = MapView.drawnLastCol + 1;
                toCol = lastCol;
            } else {
                fromCol = firstCol;
                toCol = MapView.drawnFirstCol - 1;
            }
            drawTileRange(fromCol, firstRow, toCol, lastRow);
            MapView.drawnFirstCol = firstCol;
            MapView.drawnLastCol = lastCol;
        }
        // Rows are handled the same way, over the column range just updated above.
        if (MapView.drawnFirstRow != firstRow || MapView.drawnLastRow != lastRow) {
            int fromRow;
            int toRow;
            if (MapView.drawnFirstRow < firstRow) {
                fromRow = MapView.drawnLastRow + 1;
                toRow = lastRow;
            } else {
                fromRow = firstRow;
                toRow = MapView.drawnFirstRow - 1;
            }
            drawTileRange(firstCol, fromRow, lastCol, toRow);
            MapView.drawnFirstRow = firstRow;
            MapView.drawnLastRow = lastRow;
        }
        // These are the buffer coordinates of the view's corners; endX not above srcX means the
        // view wraps past the right edge. With W1 208, a 176-px view and scrollX 100, srcX is 100
        // and endX is 68. That gives a 108-wide piece from x 100 and a 68-wide piece from x 0,
        // drawn at screen x 108.
        final int srcX = scrollX % MapView.W1;
        final int srcY = scrollY % MapView.H1;
        final int endX = (scrollX + GameData.viewWidth) % MapView.W1;
        final int endY = (scrollY + GameData.cameraX) % MapView.H1;
        if (endX > srcX) {
            if (endY > srcY) {
                blitBuffer(g, srcX, srcY, GameData.viewWidth, GameData.cameraX, 0, 0);
            } else {
                blitBuffer(g, srcX, srcY, GameData.viewWidth, GameData.cameraX - endY, 0, 0);
                blitBuffer(g, srcX, 0, GameData.viewWidth, endY, 0, 0 + GameData.cameraX - endY);
            }
        } else if (endY > srcY) {
            blitBuffer(g, srcX, srcY, GameData.viewWidth - endX, GameData.cameraX, 0, 0);
            blitBuffer(g, 0, srcY, endX, GameData.cameraX, 0 + GameData.viewWidth - endX, 0);
        } else {
            // Both axes wrap, so four pieces are drawn, one from each buffer quadrant.
            blitBuffer(g, srcX, srcY, GameData.viewWidth - endX, GameData.cameraX - endY, 0, 0);
            blitBuffer(g, srcX, 0, GameData.viewWidth - endX, endY, 0, 0 + GameData.cameraX - endY);
            blitBuffer(g, 0, srcY, endX, GameData.cameraX - endY, 0 + GameData.viewWidth - endX, 0);
            blitBuffer(g, 0, 0, endX, endY, 0 + GameData.viewWidth - endX, 0 + GameData.cameraX - endY);
        }
        // Resets the clip to the full screen so later drawing is not limited to the last piece.
        g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
    }
}
