package unnamed;

/**
 * One cell of a TileGrid: its rectangle and the points derived from it. left/top repeat x/y,
 * innerLeft/innerTop and textX/textY are the centre (text is centred on it), rightX/bottomY
 * are the right and bottom edges.
 */
public final class Cell {

    public short x;

    public short y;

    public short width;

    public short height;

    public short left;

    public short top;

    public short centerX;

    public short centerY;

    public short innerLeft;

    public short innerTop;

    public short textX;

    public short textY;

    public short rightX;

    public short bottomY;

    public Cell(short x, short y, short width, short height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.left = x;
        this.top = y;
        this.centerX = (short) (x + width / 2);
        this.centerY = (short) (y + height / 2);
        this.innerLeft = this.centerX;
        this.innerTop = this.centerY;
        this.textX = this.centerX;
        this.textY = this.centerY;
        this.rightX = (short) (x + width);
        this.bottomY = (short) (y + height);
    }
}
