/*
 * Holds the current map: its cell grid, buildings, transports, animated tiles, camera range and a
 * highlighted mask area. The constructor publishes the object as instance, and per-map tables are
 * filled by separate setters as data arrives, while clearState and resetState drop them. The
 * scroll position lives in GameState.scrollX and scrollY. centerCamera and scrollBy keep the
 * camera cell range and the padded minRow..maxCol bounds in step with it, and the draw methods
 * skip cells outside those bounds. Cell codes in cells mark transports (201 and up, plus 10000
 * while disabled) and carry marks (101 and up); a negative code blocks the cell.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMap {

    /**
     * Set by the constructor and cleared by release. getInstance returns it, and several methods
     * here read through it rather than through this.
     */
    public static GameMap instance;
    public short viewRow;
    public short viewCol;
    public byte[][] npcPositions;
    public Sprite viewSprite;
    public boolean viewVisible;
    public short markerRow;
    public short markerCol;
    public Sprite markerSprite;
    public boolean markerVisible;
    /** Id and state of the tracked record the marker stands for (PlayerUnit.addMarker). */
    public int markerId;
    public byte markerState;
    public short tileCount;
    public short layerCount;
    public short[][] tileIds;
    public short[][] tileFlags;
    public short[] levelIds;
    public String[] tileNames;
    public short[][] tileLinks;
    public short[] linkValues;
    public String[] labels;
    public Image[] tileImages;
    public short selectedTile;
    public byte cellWidth;
    public byte cellHeight;
    public int seed;
    public String status;
    // png and anu ids of the world-map sprite (read as shorts from the world-map packet)
    public short tileRows;
    public short tileCols;
    public byte spawnIndex;
    public Image tileset;
    public short[] buildingIds;
    public Image[] buildingImages;
    public Image cursorImage;
    public short originX = 0;
    public short originY = 0;
    /**
     * This is the view width in pixels, used by the camera clamps and the overlap tests together
     * with viewH.
     */
    public short viewWidth = 176;
    /**
     * True only after indexBuildings has built indexRanges and indexEntries. drawBuildingsRow
     * draws nothing until then, and resetState clears it.
     */
    private boolean indexed;
    public short[][] buildingSlots;
    public Sprite jumpLayer;
    public Image frameImage;
    public Graphics frameGraphics;
    public short viewW;
    public short viewH;
    public byte[] fogMask;
    /**
     * Holds one byte per cell as [row][col], from setCellData. drawBuildingsRow passes the byte at
     * a building's anchor cell on to drawImageRegion.
     */
    private byte[][] cellData;
    public byte[] rowData;
    /**
     * Holds one (column, building slot) pair per building, in the order the buildings were
     * received.
     */
    private short[][] indexEntries;
    /**
     * For each row, [0] is how many buildings are anchored in it and [1] is the index of its first
     * one in indexEntries.
     */
    private short[][] indexRanges;
    public short[][] cells;
    public byte[][] occupiedCells;
    public byte[][] reserved;
    public byte[][] tags;
    public boolean hasLayout;
    public byte[][] carryMarks;
    public short[][] layoutEntries;
    public byte[] layoutFlags;
    public String[] layoutNames;
    /**
     * This is the grid size in cells. It is a byte, so the camera cell arithmetic stays within
     * 127.
     */
    public byte mapCols;
    public byte mapRows;
    public short minX;
    public short minY;
    public short offsetX;
    public short offsetY;
    public byte visibleRows;
    public byte visibleCols;
    /**
     * Holds the top-left pixel of each 16x16 tile of the tileset, numbered left to right and then
     * top to bottom.
     */
    private short[] tileXs;
    private short[] tileYs;
    /**
     * Holds one row per animated cell: column, row, tile code, frame count and starting frame.
     */
    public byte[][] randomTiles;
    public boolean randomized;
    public byte randomFrame;
    /**
     * The camera cell range runs from camCol to camColEnd (camCol plus visibleCols), and from
     * camRow to camRowEnd. minRow..maxCol widen it by one cell on each side, clamped to 0 and to
     * the map size.
     */
    private byte camCol;
    private byte camColEnd;
    private byte camRow;
    private byte camRowEnd;
    public byte minRow;
    public byte maxRow;
    public byte minCol;
    public byte maxCol;
    public byte cursorCol;
    public byte cursorRow;
    /**
     * Holds a 16x16 ARGB block that drawMask stamps on each cell of the mask area.
     */
    public int[] pixels;
    /**
     * render draws the mask while this is above zero. It is set by setAnimation and attachObject,
     * and zeroed by resetState.
     */
    public short frameDelay;
    public boolean animating;
    /**
     * Kind (2 for player, 3 for monster) and id of the unit the mask follows, or 0 when the mask
     * follows none.
     */
    public byte targetType;
    public int targetId;
    private byte spriteCol;
    private byte spriteRow;
    private byte spriteWidth;
    private byte spriteHeight;
    private byte spriteRight;
    private byte spriteBottom;
    /**
     * Maps each transport key, boxed as a Short, to the [x, y, index] of its middle tile.
     * indexTilesByKey fills it and drawJumpers reads it.
     */
    public Hashtable visibleTiles = new Hashtable(1);
    // NPCs currently registered in npcTable: raised when an NPC registers or spawns, lowered when
    // it leaves the table.
    public short npcCount;
    // Rows drawn below the visible range so that a building anchored there, drawn upwards, still
    // shows: the number of 16-pixel rows the tallest building image covers, plus one.
    public byte overlapRows;
    // Id of the map's mini map, stored as the sent value plus 1000.
    public short miniMapId;
    // PK mode of the map: a player of another camp is hostile when it is 1 or 2.
    public byte scale;
    // Cell where the local player appears on entering the map.
    public byte spawnRow;
    public byte spawnCol;
    // View state cleared each time a map is loaded.
    public int frameCounter;
    public boolean ready;
    public boolean scrolling;
    public byte drawMode;
    // Background of the map; the cached images below are kept while the id stays the same.
    public short backgroundId;
    public Image backgroundImage;
    public Image[] backgroundTiles;
    public Sprite backgroundFrames;
    public Hashtable backgroundCache;
    // Building sheet loaded for the building-image packet and its size in pixels.
    public Image buildingImage;
    public short buildingWidth;
    public short buildingHeight;
    // Sprites of the area map and the world map panels, loaded when a panel opens and dropped when
    // it closes.
    public Sprite mainLayer;
    public Sprite overlayLayer;
    // Set once the area-map and world-map data have arrived.
    public boolean mapLoaded;
    public boolean worldLoaded;

    /**
     * Returns 1 when value is not a multiple of 16. Added to value / 16, this rounds a pixel edge
     * up to the cell that holds it: 216 gives 13 + 1 = 14, and 176 gives 11 + 0.
     */
    public static byte parityOf(int value) {
        return (byte) (value % 16 == 0 ? 0 : 1);
    }

    /**
     * Afterwards getInstance returns null until a new GameMap is constructed.
     */
    public static void release() {
        instance = null;
        if (MapView.tileImage != null) {
            MapView.tileImage = null;
        }
    }

    /**
     * Cells, grid size and tileset are kept; only the tables resetState names and the status text
     * are cleared.
     */
    public final void clearState() {
        resetState();
        status = "";
    }

    /**
     * mapRows and mapCols must be set first. data is read row-major, so with 20 columns byte 45
     * goes to row 2, column 5. Cells past the end of data stay 0.
     */
    public final void setCellData(byte[] data) {
        this.cellData = new byte[this.mapRows][this.mapCols];

        for (int i = 0; i < data.length; ++i) {
            this.cellData[i / this.mapCols][i % this.mapCols] = data[i];
        }
    }

    // data holds triples of (column, row, building id), grouped by row
    public final void indexBuildings(short[] data, short[] ids) {
        // An empty array indexes nothing, so indexed stays false and no buildings are drawn.
        if (data.length != 0) {
            short[][] entries = new short[data.length / 3][3];
            for (int i = 0; i < entries.length; i++) {
                entries[i][0] = data[i * 3];
                entries[i][1] = data[i * 3 + 1];
                entries[i][2] = data[i * 3 + 2];
            }
            // Row counts assume the entries arrive grouped by row. Each entry raises its row's
            // count, and the first entry of a new row records its index as that row's start. Rows
            // 3, 3, 5 give indexRanges[3] = {2, 0} and indexRanges[5] = {1, 2}.
            this.indexRanges = new short[this.mapRows][2];
            this.indexEntries = new short[entries.length][2];
            short lastRow = entries[0][1];
            for (int i = 0; i < entries.length; i++) {
                this.indexRanges[entries[i][1]][0]++;
                if (lastRow != entries[i][1]) {
                    this.indexRanges[entries[i][1]][1] = (short) i;
                }
                lastRow = entries[i][1];
                this.indexEntries[i][0] = entries[i][0];
                // Looks up the building id's slot in ids. With duplicate ids the last match wins,
                // and an id that is not found leaves slot 0.
                for (byte slot = 0; slot < ids.length; slot++) {
                    if (entries[i][2] == ids[slot]) {
                        this.indexEntries[i][1] = slot;
                    }
                }
            }
            this.indexed = true;
        }
    }

    public final void loadTransports(short[][] entries, String[] names, byte[] flags, byte[] enabled) {
        this.hasLayout = true;
        this.layoutEntries = entries;
        this.layoutNames = names;
        this.layoutFlags = flags;
        // Each entry is (column, row, key). The transport's cell gets code 201 plus its index, and
        // names.length decides how many entries are read from each array.
        for (byte idx = 0; idx < names.length; idx++) {
            this.cells[entries[idx][1]][entries[idx][0]] = (short) (idx + 201);
            // disabled transports are offset by 10000
            if (enabled[idx] == 0) {
                this.cells[entries[idx][1]][entries[idx][0]] += 10000;
                // The key gets the same offset. That is how enableTransport finds it, and why
                // indexTilesByKey leaves it out.
                this.layoutEntries[idx][2] += 10000;
            }
        }
        // One jump-marker sprite is shared by every transport, starting on frame 0.
        this.jumpLayer = ImageLoader.loadSprite(3, "OutJumptransport2", "transport2", "transport2", "ingame");
        this.jumpLayer.setFrame(0);
        indexTilesByKey();
    }

    /**
     * For every disabled entry whose key matches, removes the 10000 offset from both its cell and
     * its key, then regroups so that its marker shows. Before loadTransports, or for a key that is
     * already enabled, nothing changes.
     */
    public final void enableTransport(short key) {
        if (this.layoutEntries != null) {
            for (int i = 0; i < this.layoutEntries.length; i++) {
                if (this.layoutEntries[i][2] == key + 10000) {
                    this.cells[this.layoutEntries[i][1]][this.layoutEntries[i][0]] -= 10000;
                    this.layoutEntries[i][2] -= 10000;
                }
            }
            indexTilesByKey();
        }
    }

    public final void applyCarryMarks(byte[][] marks) {
        this.carryMarks = marks;

        for (byte idx = 0; idx < this.carryMarks.length; ++idx) {
            // marks holds (column, row) pairs, and each marked cell gets code 101 plus its index.
            this.cells[marks[idx][1]][marks[idx][0]] = (byte) (idx + 101);
        }

        ImageLoader.load("carry", "ingame");
    }

    // kinds holds pairs of (tile code, frame count)
    public final void randomizeTiles(byte[][] kinds) {
        this.randomized = true;
        short count = 0;
        // Works in two passes. The first pass marks each cell whose rowData code is one of the
        // kinds and counts them, so randomTiles can be sized exactly. The second pass fills one
        // entry per marked cell in row-major order.
        byte[][] grid = new byte[this.mapRows][this.mapCols];
        for (byte row = 0; row < this.mapRows; row++) {
            for (byte col = 0; col < this.mapCols; col++) {
                grid[row][col] = -1;
                for (byte k = 0; k < kinds.length; k++) {
                    // rowData is read as row-major (row * mapCols + col), like the row-major
                    // grid built here.
                    if (this.rowData[this.mapCols * row + col] == kinds[k][0]) {
                        grid[row][col] = kinds[k][0];
                        count++;
                        break;
                    }
                }
            }
        }
        this.randomTiles = new byte[count][5];
        Random random = new Random();
        short index = 0;
        // inRun stays true while the previous scanned cell was marked. It is not reset at a row
        // start, so a run carries on from the last cell of one row into the first cell of the
        // next.
        boolean inRun = false;
        byte frame = 0;
        for (byte row = 0; row < this.mapRows; row++) {
            for (byte col = 0; col < this.mapCols; col++) {
                if (grid[row][col] != -1) {
                    this.randomTiles[index][2] = grid[row][col];
                    short k = 0;
                    while (k < kinds.length) {
                        if (grid[row][col] != kinds[k][0]) {
                            k++;
                            continue;
                        }
                        // neighbouring tiles of a run share the same starting frame
                        if (!inRun) {
                            // nextInt() % n lies in -(n - 1)..n - 1, so the abs gives 0..n - 1.
                            // For n = 4 that is 0..3.
                            frame = (byte) Math.abs(random.nextInt() % kinds[k][1]);
                        }
                        this.randomTiles[index][0] = col;
                        this.randomTiles[index][1] = row;
                        this.randomTiles[index][3] = kinds[k][1];
                        this.randomTiles[index][4] = frame;
                        // A frame inherited from a neighbouring kind with more frames can exceed
                        // this kind's count. In that case it starts at 0.
                        if (this.randomTiles[index][4] > this.randomTiles[index][3]) {
                            this.randomTiles[index][4] = 0;
                        }
                        break;
                    }
                    index++;
                    inRun = true;
                } else {
                    inRun = false;
                }
            }
        }
        this.randomFrame = 0;
    }

    /**
     * A null image keeps the current tileset and rebuilds the grid for it. A 64x32 sheet gives 8
     * tiles, and tile 5 sits at (16, 16).
     */
    public final void setTileset(Image image) {
        if (image != null) {
            this.tileset = image;
        }
        int width = this.tileset.getWidth();
        int height = this.tileset.getHeight();
        int count = width * height / 16 / 16;
        this.tileXs = new short[count];
        this.tileYs = new short[count];
        int index = 0;
        for (short y = 0; y < height; y += 16) {
            for (short x = 0; x < width; x += 16) {
                this.tileXs[index] = x;
                this.tileYs[index] = y;
                index++;
            }
        }
    }

    private void resetState() {
        this.indexed = false;
        this.animating = false;
        this.jumpLayer = null;
        this.frameGraphics = null;
        this.fogMask = null;
        this.cellData = null;
        this.rowData = null;
        this.randomTiles = null;
        this.indexEntries = null;
        this.carryMarks = null;
        this.layoutEntries = null;
        this.layoutFlags = null;
        this.layoutNames = null;
        this.buildingImages = null;
        this.buildingSlots = null;
        this.indexRanges = null;
        this.occupiedCells = null;
        this.reserved = null;
        this.tags = null;
        this.frameDelay = 0;
        this.targetType = 0;
        this.targetId = 0;
        this.pixels = null;
        // visibleTiles is cleared in place rather than replaced.
        this.visibleTiles.clear();
    }

    public GameMap() {
        // Each new GameMap replaces the shared instance.
        instance = this;
    }

    public final void render(Graphics g) {
        ChatManager.getInstance();
        // The map itself is drawn through MapView into ChatManager.graphics. g receives only the
        // mask, and only while frameDelay is positive.
        MapView.render(ChatManager.graphics, GameState.getInstance().scrollX, GameState.getInstance().scrollY);
        if (this.frameDelay > 0) {
            this.drawMask(g);
        }
    }

    /**
     * Finds the buildings anchored in row through indexRanges, and draws each one at (col * 16,
     * (row + 1) * 16) minus the scroll. That pixel is the bottom edge of its anchor cell.
     */
    public final void drawBuildingsRow(int row) {
        if (this.indexed && this.indexEntries != null) {
            for (int i = 0; i < this.indexRanges[row][0]; ++i) {
                short col = this.indexEntries[this.indexRanges[row][1] + i][0];
                short slot = this.indexEntries[this.indexRanges[row][1] + i][1];
                short buildingId = GameMap.getInstance().buildingIds[slot];
                // The byte is 0 when no cell data was sent.
                byte cell = this.cellData != null ? this.cellData[row][col] : (byte) 0;
                int px = col << 4;
                short w = this.buildingSlots[slot][0];
                int py = row + 1 << 4;
                short h = this.buildingSlots[slot][1];
                // Until an image is loaded its width may be 0. The load test then uses a 200-pixel
                // margin (otherwise the width), and the second test, without a margin, decides
                // whether to draw.
                if (this.overlapsRectStrict(px, w, py, h, w == 0 ? 200 : (int) w)) {
                    Image img = ImageLoader.loadImage(3, "/building/" + buildingId + ".png");
                    // The image is requested whenever the building is near the view. The slot and
                    // its stored size change only when a different image comes back.
                    if (img != null && img != this.buildingImages[slot]) {
                        this.buildingImages[slot] = img;
                        this.buildingSlots[slot][0] = (short) this.buildingImages[slot].getWidth();
                        this.buildingSlots[slot][1] = (short) this.buildingImages[slot].getHeight();
                        w = this.buildingSlots[slot][0];
                        h = this.buildingSlots[slot][1];
                    }

                    if (this.buildingImages[slot] != null && this.overlapsRectStrict(px, w, py, h, 0)) {
                        DrawUtil.drawImageRegion(this.buildingImages[slot], (col << 4) - GameState.getInstance().scrollX, (row + 1 << 4) - GameState.getInstance().scrollY, 0, 0, w, h, cell, 36);
                    }
                }
            }
        }
    }

    // picks the middle tile of each enabled transport group as its jump marker
    private void indexTilesByKey() {
        // Groups the enabled entries by key, keeping each group sorted by x + y ascending. A tie
        // is inserted before the equal entries. Tiles at (3,5), (4,5) and (5,5) have sums 8, 9 and
        // 10, so the middle element at index 3 / 2 = 1 is (4,5).
        Hashtable groups = new Hashtable(1);

        for (byte idx = 0; idx < this.layoutEntries.length; ++idx) {
            if (this.layoutEntries[idx][2] < 10000) {
                short key = this.layoutEntries[idx][2];
                short x = this.layoutEntries[idx][0];
                short y = this.layoutEntries[idx][1];
                if (groups.containsKey(key)) {
                    Vector group = (Vector) groups.get(key);

                    for (int i = 0; i < group.size(); ++i) {
                        short[] entry = (short[]) group.elementAt(i);
                        if (x + y <= entry[0] + entry[1]) {
                            group.insertElementAt(new short[]{x, y, idx}, i);
                            break;
                        }

                        if (i == group.size() - 1) {
                            group.addElement(new short[]{x, y, idx});
                            break;
                        }
                    }
                } else {
                    Vector group = new Vector(1);
                    group.addElement(new short[]{x, y, idx});
                    groups.put(key, group);
                }
            }
        }

        Enumeration keys = groups.keys();

        while (keys.hasMoreElements()) {
            short key = ((Short) keys.nextElement()).shortValue();
            Vector group;
            if ((group = (Vector) groups.get(key)).size() > 0) {
                short[] middle = (short[]) group.elementAt(group.size() / 2);
                // An existing key is overwritten. Nothing is removed from visibleTiles here.
                this.visibleTiles.put(key, middle);
            }
        }

        groups.clear();
    }

    /**
     * This is called once per row. It draws the jump marker at the centre (+8 pixels) of each
     * transport's middle tile that lies in that row and within the padded bounds. visibleTiles
     * only gains keys after loadTransports has loaded jumpLayer.
     */
    public final void drawJumpers(Graphics g, int row) {
        if (getInstance().visibleTiles != null) {
            Enumeration keys = getInstance().visibleTiles.keys();

            while (keys.hasMoreElements()) {
                short key = ((Short) keys.nextElement()).shortValue();
                short[] tile;
                int x = ((tile = (short[]) getInstance().visibleTiles.get(key))[0] << 4) - GameState.getInstance().scrollX + 8;
                int y = (tile[1] << 4) - GameState.getInstance().scrollY + 8;
                if (key < 10000 && tile[1] >= this.minRow && tile[1] <= this.maxRow && tile[0] >= this.minCol && tile[0] <= this.maxCol && row == tile[1]) {
                    this.jumpLayer.draw(g, x, y);
                }
            }
        }
    }

    /**
     * Centres the view on cell (x, y). It clamps first to GameState's map size with viewWidth and
     * viewH, then to the last column and row with GameData.viewWidth and GameData.cameraX. It
     * writes scrollX and scrollY, then rebuilds the camera cell range. With x = 2 and viewWidth
     * 176, px = 32 + 8 - 88 = -48, which becomes 0.
     */
    public final void centerCamera(int x, int y) {
        MapView.initialized = true;
        int px = (x << 4) + 8 - this.viewWidth / 2;
        if (px < 0) {
            px = 0;
        } else if (px + this.viewWidth > GameState.getInstance().mapWidth) {
            px = GameState.getInstance().mapWidth - this.viewWidth;
        }

        int py = (y << 4) + 8 - this.viewH / 2;
        if (py < 0) {
            py = 0;
        } else if (py + this.viewH > GameState.getInstance().mapHeight) {
            py = GameState.getInstance().mapHeight - this.viewH;
        }

        if (px > (getInstance().mapCols - 1 << 4) - GameData.viewWidth) {
            px = (getInstance().mapCols - 1 << 4) - GameData.viewWidth;
        }

        if (px < 0) {
            px = 0;
        }

        GameState.getInstance().scrollX = (short) px;
        if (py > (getInstance().mapRows - 1 << 4) - GameData.cameraX) {
            py = (getInstance().mapRows - 1 << 4) - GameData.cameraX;
        }

        if (py < 0) {
            py = 0;
        }

        GameState.getInstance().scrollY = (short) py;
        // The cell range comes from the clamped scroll. scrollX 40 gives startCol 2, and with
        // visibleCols 11 the drawn columns are 1..14, clamped to mapCols.
        byte startCol = (byte) (px / 16);
        byte endCol = (byte) (startCol + this.visibleCols);
        byte startRow = (byte) (py / 16);
        byte endRow = (byte) (startRow + this.visibleRows);
        this.camCol = startCol;
        this.camColEnd = endCol;
        this.camRow = startRow;
        this.camRowEnd = endRow;
        this.minRow = (byte) (this.camRow - 1);
        this.minRow = this.minRow < 0 ? 0 : this.minRow;
        this.maxRow = (byte) (this.camRowEnd + 1);
        this.maxRow = this.maxRow > this.mapRows ? this.mapRows : this.maxRow;
        this.minCol = (byte) (this.camCol - 1);
        this.minCol = this.minCol < 0 ? 0 : this.minCol;
        this.maxCol = (byte) (this.camColEnd + 1);
        this.maxCol = this.maxCol > this.mapCols ? this.mapCols : this.maxCol;
    }

    /**
     * First clamps dx and dy so that the scroll stays inside GameState's map size. Only one axis
     * is then applied: any horizontal move returns before the vertical one, so a diagonal call
     * moves only in x.
     */
    public final void scrollBy(int dx, int dy) {
        if (GameState.getInstance().scrollX + dx < 0) {
            dx = -GameState.getInstance().scrollX;
        } else if (GameState.getInstance().scrollX + this.viewWidth + dx > GameState.getInstance().mapWidth) {
            dx = GameState.getInstance().mapWidth - (GameState.getInstance().scrollX + this.viewWidth);
        }

        if (GameState.getInstance().scrollY + dy < 0) {
            dy = -GameState.getInstance().scrollY;
        } else if (GameState.getInstance().scrollY + this.viewH + dy > GameState.getInstance().mapHeight) {
            dy = GameState.getInstance().mapHeight - (GameState.getInstance().scrollY + this.viewH);
        }

        if (dx < 0) {
            GameState.getInstance().scrollX += (short) dx;
            // Recomputes the first column from the new scrollX and shifts both ends by the
            // difference, which keeps the range width. Scrolling from 40 to 30 turns camCol 2 into
            // 1.
            byte startCol = (byte) (GameState.getInstance().scrollX / 16);
            int shift = this.camCol - startCol;
            this.camCol -= (byte) shift;
            this.camColEnd -= (byte) shift;
            this.minCol = (byte) (this.camCol - 1);
            this.minCol = this.minCol < 0 ? 0 : this.minCol;
            this.maxCol = (byte) (this.camColEnd + 1);
            this.maxCol = this.maxCol > this.mapCols ? this.mapCols : this.maxCol;
            return;
        }

        if (dx > 0) {
            // scrollX advances only while the result stays below mapCols * 16 - MapView.viewWidth.
            // Either way, the end column is recomputed as the cell holding the right edge, rounded
            // up by parityOf.
            if (GameState.getInstance().scrollX + dx < (getInstance().mapCols << 4) - MapView.viewWidth) {
                GameState.getInstance().scrollX += (short) dx;
            }

            int shift = (byte) ((GameState.getInstance().scrollX + this.viewWidth) / 16 + parityOf(GameState.getInstance().scrollX + this.viewWidth)) - this.camColEnd;
            this.camCol += (byte) shift;
            this.camColEnd += (byte) shift;
            this.minCol = (byte) (this.camCol - 1);
            this.minCol = this.minCol < 0 ? 0 : this.minCol;
            this.maxCol = (byte) (this.camColEnd + 1);
            this.maxCol = this.maxCol > this.mapCols ? this.mapCols : this.maxCol;
            return;
        }

        if (dy < 0) {
            GameState.getInstance().scrollY += (short) dy;
            byte startRow = (byte) (GameState.getInstance().scrollY / 16);
            int shift = this.camRow - startRow;
            this.camRow -= (byte) shift;
            this.camRowEnd -= (byte) shift;
            this.minRow = (byte) (this.camRow - 1);
            this.minRow = this.minRow < 0 ? 0 : this.minRow;
            this.maxRow = (byte) (this.camRowEnd + 1);
            this.maxRow = this.maxRow > this.mapRows ? this.mapRows : this.maxRow;
            return;
        }

        if (dy > 0) {
            // This mirrors the rightward case, using MapView.viewHeight and the bottom edge.
            if (GameState.getInstance().scrollY + dy < (getInstance().mapRows << 4) - MapView.viewHeight) {
                GameState.getInstance().scrollY += (short) dy;
            }

            int shift = (byte) ((GameState.getInstance().scrollY + this.viewH) / 16 + parityOf(GameState.getInstance().scrollY + this.viewH)) - this.camRowEnd;
            this.camRow += (byte) shift;
            this.camRowEnd += (byte) shift;
            this.minRow = (byte) (this.camRow - 1);
            this.minRow = this.minRow < 0 ? 0 : this.minRow;
            this.maxRow = (byte) (this.camRowEnd + 1);
            this.maxRow = this.maxRow > this.mapRows ? this.mapRows : this.maxRow;
        }
    }

    /**
     * Uses the same two-stage clamp as centerCamera, but in pixels against maxX and maxY, and
     * writes GameState.atk and def. With x 50, viewWidth 176 and maxX 400, left = 50 - 88 = -38,
     * which becomes 0.
     */
    public final void clampCamera(int x, int y, int maxX, int maxY) {
        int left = x - this.viewWidth / 2;
        if (left < 0) {
            left = 0;
        } else if (left + this.viewWidth > maxX) {
            left = maxX - this.viewWidth;
        }

        int top = y - this.viewH / 2;
        if (top < 0) {
            top = 0;
        } else if (top + this.viewH > maxY) {
            top = maxY - this.viewH;
        }

        if (left > maxX - GameData.viewWidth) {
            left = maxX - GameData.viewWidth;
        }

        if (left < 0) {
            left = 0;
        }

        GameState.getInstance().atk = (short) left;
        if (top > maxY - GameData.cameraX) {
            top = maxY - GameData.cameraX;
        }

        if (top < 0) {
            top = 0;
        }

        GameState.getInstance().def = (short) top;
    }

    public static GameMap getInstance() {
        return instance;
    }

    public final boolean overlapsView(int x, int width, int y, int height) {
        return this.overlapsRect(x, width, y, height, 0);
    }

    public final boolean overlapsObject(BattleUnit unit) {
        // Passes pixelMinY as the width and a margin of a tenth of viewWidth, which is 17 for 176.
        return this.overlapsRect(unit.pixelX, unit.pixelMinY, unit.pixelY, unit.pixelHeight, this.viewWidth / 10);
    }

    /**
     * True when (x, y) lies in the view grown by half the width or height plus the margin. x
     * excludes the left bound and includes the right one, while y includes the top and excludes
     * the bottom. With scrollX 0, width 32 and margin 0, x must be above -16 and at most 192.
     */
    private boolean overlapsRect(int x, int width, int y, int height, int margin) {
        if (x > GameState.getInstance().scrollX - width / 2 - margin && x <= GameState.getInstance().scrollX + this.viewWidth + width / 2 + margin
                && y >= GameState.getInstance().scrollY - height / 2 - margin && y < GameState.getInstance().scrollY + this.viewH + height / 2 + margin) {
            return true;
        }

        return false;
    }

    /**
     * Grows the view by the full width and height plus the margin, with all four bounds included.
     * drawBuildingsRow uses it.
     */
    private boolean overlapsRectStrict(int x, int width, int y, int height, int margin) {
        if (x >= GameState.getInstance().scrollX - width - margin && x <= GameState.getInstance().scrollX + this.viewWidth + width + margin
                && y >= GameState.getInstance().scrollY - height - margin && y <= GameState.getInstance().scrollY + this.viewH + height + margin) {
            return true;
        }

        return false;
    }

    /**
     * A cell is walkable only inside the map, with a non-negative code, not in occupiedCells (row,
     * column pairs) and not tagged 2.
     */
    public final boolean isWalkable(int col, int row) {
        if (col >= 0 && col < this.mapCols && row >= 0 && row < this.mapRows) {
            if (this.cells[row][col] < 0) {
                return false;
            }

            if (this.occupiedCells != null) {
                for (int i = 0; i < this.occupiedCells.length; ++i) {
                    if (this.occupiedCells[i][0] == row && this.occupiedCells[i][1] == col) {
                        return false;
                    }
                }
            }

            if (this.tags != null && this.tags[row][col] == 2) {
                return false;
            }
            return true;
        }
        return false;
    }

    public final boolean isFree(int col, int row) {
        // This uses the same bounds and code test as isWalkable, but ignores occupiedCells and
        // tags.
        return col >= 0 && col < this.mapCols && row >= 0 && row < this.mapRows && this.cells[row][col] >= 0;
    }

    // a delay of -1 marks a blinking mask
    public final void setAnimation(byte col, byte row, byte width, byte height, short delay) {
        // A delay of 0 only moves the area and keeps the current pixels and delay. refreshObject
        // relies on this to follow its unit.
        if (delay != 0) {
            this.animating = false;
            this.pixels = DrawUtil.createFilledArray(16, 16, 1144385017);
            this.frameDelay = delay;
            if (this.frameDelay == -1) {
                this.frameDelay = 1;
                this.animating = true;
            }
        }

        // Parts to the left of or above the map are cut off: col -2 with width 5 becomes col 0
        // with width 3. The clipped size stays local, so spriteWidth keeps its full value.
        if (col < 0) {
            width += col;
            col = 0;
        }

        if (row < 0) {
            height += row;
            row = 0;
        }

        this.spriteCol = col;
        this.spriteRow = row;
        this.spriteRight = (byte) (this.spriteCol + width);
        this.spriteBottom = (byte) (this.spriteRow + height);
        // The right and bottom edges are exclusive and are clamped to the map size.
        if (this.spriteRight > this.mapCols) {
            this.spriteRight = this.mapCols;
        }

        if (this.spriteBottom > this.mapRows) {
            this.spriteBottom = this.mapRows;
        }
    }

    /**
     * Makes the mask follow a player or monster. If the unit exists, it sets a delay of 500 and
     * fresh pixels, then positions the area on the unit; otherwise it clears the target.
     */
    public final void attachObject(byte type, int id, byte width, byte height) {
        this.targetType = type;
        this.targetId = id;
        this.spriteWidth = width;
        this.spriteHeight = height;
        BattleUnit unit = null;
        // Type 2 looks in players and type 3 in monsters; any other type or an unknown id clears
        // the target.
        if (this.targetType == 2 && GameState.getInstance().players != null) {
            unit = (BaseUnit) GameState.getInstance().players.get(id);
        } else if (this.targetType == 3 && GameState.getInstance().monsters != null) {
            unit = (Monster) GameState.getInstance().monsters.get(id);
        }

        if (unit == null) {
            this.targetType = 0;
            this.targetId = 0;
            return;
        }
        this.frameDelay = 500;
        this.pixels = DrawUtil.createFilledArray(16, 16, 1144385017);
        this.refreshObject();
    }

    /**
     * Returns false when no target is set or the unit is gone, and the area then stays where it
     * was.
     */
    public final boolean refreshObject() {
        BattleUnit unit = null;
        if (this.targetType == 2 && GameState.getInstance().players != null) {
            unit = (BaseUnit) GameState.getInstance().players.get(this.targetId);
        } else if (this.targetType == 3 && GameState.getInstance().monsters != null) {
            unit = (Monster) GameState.getInstance().monsters.get(this.targetId);
        }

        if (unit == null) {
            return false;
        }
        // Centres the area on the unit's tile: tileX 10 with width 5 covers columns 8..12, and
        // spriteRight becomes 13.
        this.setAnimation((byte) (unit.tileX - this.spriteWidth / 2), (byte) (unit.tileY - this.spriteHeight / 2), this.spriteWidth, this.spriteHeight, (short) 0);
        return true;
    }

    private void drawMask(Graphics g) {
        for (byte col = this.spriteCol; col < this.spriteRight; ++col) {
            for (byte row = this.spriteRow; row < this.spriteBottom; ++row) {
                // The visibility test uses each cell, so only the cells within the visible bounds
                // are drawn.
                if (row >= this.minRow && row <= this.maxRow && col >= this.minCol && col <= this.maxCol) {
                    // drawRGB with processAlpha true blends the block over the cell at (cell * 16)
                    // minus the scroll.
                    g.drawRGB(this.pixels, 0, 16, (col << 4) - GameState.getInstance().scrollX, (row << 4) - GameState.getInstance().scrollY, 16, 16, true);
                }
            }
        }
    }

    /**
     * Returns the first index, in array order, whose point ScreenManager.contains places in the
     * area {center - radius / 2, radius, radius}, or -1 if none does. Center (50, 40) with radius
     * 20 gives {40, 30, 20, 20}. A null array or one with fewer than two points gives -1.
     */
    public static int findNearest(short[][] points, short[] center, byte radius) {
        int found = -1;
        int[] area = new int[]{center[0] - radius / 2, center[1] - radius / 2, radius, radius};
        if (points != null && points.length > 1) {
            for (int i = 0; i < points.length; ++i) {
                if (ScreenManager.contains(area, points[i][0], 1, points[i][1], 1)) {
                    return i;
                }
            }
        }

        return found;
    }

    /**
     * Direction 1 and 2 change y by -10 and +10, and 3 and 4 change x by -10 and +10. Each axis
     * moves only if it stays in 0..max. clampCamera runs whenever either axis passed that test, a
     * zero step included.
     */
    public static void moveCursor(int dir, short[] pos, int maxX, int maxY) {
        int dx = 0;
        int dy = 0;
        boolean moved = false;
        if (dir == 3) {
            dx = -10;
        } else if (dir == 4) {
            dx = 10;
        } else if (dir == 1) {
            dy = -10;
        } else if (dir == 2) {
            dy = 10;
        }

        if (pos[0] + dx >= 0 && pos[0] + dx <= maxX) {
            pos[0] += dx;
            moved = true;
        }

        if (pos[1] + dy >= 0 && pos[1] + dy <= maxY) {
            pos[1] += dy;
            moved = true;
        }

        if (moved) {
            getInstance().clampCamera(pos[0], pos[1], maxX, maxY);
        }
    }

}
