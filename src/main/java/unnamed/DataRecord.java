package unnamed;

/**
 * Plain data holder; text defaults to empty, and the arrays stay null until set.
 */
public final class DataRecord {

    public int id;

    /** Icon of the exchange entry (PacketDispatcher reads it; the -44 list draws it). */
    public short iconId;

    public String name;

    public String description = "";

    public short level;

    public int color;

    /** Amount of the exchange entry (PacketDispatcher reads it; ItemMenu -44 refuses a trade at 0). */
    public short amount;

    public short speed;

    public int[] itemColors;

    public short[] itemPrices;

    public short[] itemCounts;

    public String[] labels;

    public short[] itemIcons;

}
