package unnamed;

/**
 * One speech bubble of the canvas: its text lines, colour, place and size, and the frames it
 * stays for.
 */
public final class Bubble {
    public int color;
    public String[] lines;
    public short x;
    public short y;
    public int width;
    public short height;
    public int remaining;
}
