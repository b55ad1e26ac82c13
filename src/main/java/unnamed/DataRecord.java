package unnamed;

/**
 * Plain data holder; text defaults to empty, and the arrays stay null until set.
 */
public final class DataRecord {

    public int id;

    public String name;

    public String description = "";

    public short level;

    public int color;

    public short speed;

    public int[] itemColors;

    public short[] itemPrices;

    public short[] itemCounts;

    public String[] labels;

    public short[] itemIcons;

}
