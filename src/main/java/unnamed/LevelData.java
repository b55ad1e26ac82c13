package unnamed;

/**
 * Plain data holder; children holds nested level data in a two-level table.
 */
public final class LevelData {

    public byte kind;
    public int width;
    public String title;
    public int[] counts;
    public int height;
    public byte level;
    public String description;
    public byte layer;
    public byte priority;
    public String[] names;
    public byte[] flags;
    public short[] costs;
    public String[] texts;
    public int actionId;
    public String[] labels;
    public LevelData[][] children;
    /** Map position of a kind 4 entry (-1 when it has none); a kind 5 entry keeps two bytes here. */
    public int targetX;
    public int targetY;
    /** Heading shown above text by dialog types 20 and 22. */
    public String caption;
    /** Choices of a kind 23 dialog: one icon byte and one label each. */
    public byte[] choiceIcons;
    public String[] choiceLabels;
    /**
     * Largest amount a number prompt accepts; -1 takes the limit from the selected item. No reader
     * sets it, so it starts at -1.
     */
    public int maxAmount = -1;

}
