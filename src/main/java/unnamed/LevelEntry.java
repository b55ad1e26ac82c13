package unnamed;

/** A named row shown either with a level colour and mark, or with a value on the right. */
public final class LevelEntry {

    public String name;

    public byte level;

    public boolean marked;

    public String value = "";
}
