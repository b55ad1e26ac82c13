/*
 * Splits a rectangle into a rows-by-cols table of Cell objects, sized by percentage weights of the
 * total width and height. A null weight array means equal integer shares. The cells are laid out
 * left to right and top to bottom in the constructor, then looked up 1-based through getCell.
 * Weights summing above 100 are reported through Log.report, and the cells are still built.
 */
package unnamed;

public final class TileGrid extends GridBase {
   private Cell[][] cells;
   private short rowCount;
    private short colCount;
   private short originX;
   private short originY;
    private short totalWidth;
    private short totalHeight;
    private short cellWidth;
    private short cellHeight;
    private short[] rowWeights;
    private short[] colWeights;

    public TileGrid(short x, short y, short width, short height, short rows, short cols, short[] rowWeights, short[] colWeights) {
        this.rowCount = rows;
        this.colCount = cols;
        this.originX = x;
        this.originY = y;
        this.totalWidth = width;
        this.totalHeight = height;
        this.cellWidth = (short) (this.totalWidth / this.colCount);
        this.cellHeight = (short) (this.totalHeight / this.rowCount);
        if (rowWeights == null) {
            rowWeights = new short[this.rowCount];
            for (int i = 0; i < this.rowCount; i++) {
                // Equal shares truncate: three rows get 33 each.
                rowWeights[i] = (short) (100 / this.rowCount);
            }
        }
        if (colWeights == null) {
            colWeights = new short[this.colCount];
            for (int i = 0; i < this.colCount; i++) {
                colWeights[i] = (short) (100 / this.colCount);
            }
        }
        this.rowWeights = rowWeights;
        this.colWeights = colWeights;
        this.cells = new Cell[this.rowCount][this.colCount];
        short cellX = this.originX;
        // Sizes truncate, so cells may fall short of the total: 33% of a 54-px height is 17 px,
        // and three rows cover 51.
        for (int row = 0; row < this.rowCount; row++) {
            // weights are percentages of the total size
            short rowHeight = (short) (this.rowWeights[row] * this.totalHeight / 100);
            short cellY = this.originY;
            // originY moves past each row after the row's top is taken, so rows stack downward and
            // originY ends at the grid's bottom edge.
            this.originY += rowHeight;
            for (int col = 0; col < this.colCount; col++) {
                short colWidth = (short) (this.colWeights[col] * this.totalWidth / 100);
                short left = cellX;
                cellX += colWidth;
                this.cells[row][col] = new Cell(left, cellY, colWidth, rowHeight);
                ChatManager.graphics.setColor(65298);
                boolean debug = Log.enabled;
            }
            // Each row restarts at the left edge.
            cellX = this.originX;
        }
        int rowSum = 0;
        int colSum = 0;
        for (int i = 0; i < this.rowWeights.length; i++) {
            rowSum += this.rowWeights[i];
        }
        for (int i = 0; i < this.colWeights.length; i++) {
            colSum += this.colWeights[i];
        }
        if (rowSum > 100) {
            Log.report();
        }
        if (colSum > 100) {
            Log.report();
        }
    }

    /**
     * row and col count from 1; 0, or a value above the count, throws
     * ArrayIndexOutOfBoundsException.
     */
    public final Cell getCell(int row, int col) {
        return this.cells[row - 1][col - 1];
    }
}
