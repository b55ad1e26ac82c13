package unnamed;

/**
 * One drawable run: text (kind 1) or an icon (kind 2), with newLine 1 marking the start of a line.
 */
public final class TextSegment {
    public String label;
    public String text;
    public String sender;
    public int color;
    public int offsetX;
    public int width;
    public byte kind;
    public int newLine;
    public byte level;
    /** Event id of an event-list row; DialogManager sends it with the rank request when the row opens. */
    public int value;
}
