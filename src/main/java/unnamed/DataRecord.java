package unnamed;

/**
 * Plain data holder; text defaults to empty, and the arrays stay null until set.
 */
public final class DataRecord {

    public int key;

    public String name;

    public String text = "";

    public short level;

    public int exp;

    public short speed;

    public int[] skillIds;

    public short[] attrs;

    public short[] values;

    public String[] labels;

    public short[] costs;

}
