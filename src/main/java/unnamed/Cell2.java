/*
 * Plain holder for a cell's position, size, padding and enabled flag.
 */
package unnamed;

public final class Cell2 {
    public short x;
    public short y;
    public short cellWidth;
    public short cellHeight;
    public short paddingX;
    public short paddingY;
    public boolean enabled;
}
