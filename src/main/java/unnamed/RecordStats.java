package unnamed;

import java.util.Hashtable;

/**
 * Counters of one named RecordStorage. save() keeps them under the store name, and lookup(name)
 * returns the saved object, or null when none was saved.
 */
public final class RecordStats {
    private static final Hashtable saved = new Hashtable(10);
    public String name;
    /** Slots per record; 1 stores every slot in its own record. */
    public int multiplexer = 1;
    public int recordCount;
    public int writes;
    public long bytes;
    public long timestamp;

    public RecordStats(String name) {
        this.name = name;
    }

    public static RecordStats lookup(String name) {
        return (RecordStats) saved.get(name);
    }

    public final void save() {
        saved.put(this.name, this);
    }
}
