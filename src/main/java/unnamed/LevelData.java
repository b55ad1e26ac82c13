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
    public byte weight;
    public byte priority;
    public String[] names;
    public byte[] flags;
    public short[] costs;
    public String[] texts;
    public int count;
    public String[] labels;
    public LevelData[][] children;

}
