package unnamed;

/** One row of the task list: icon, name, done state, count and a time code (-1 for none). */
public final class TaskEntry {

    public short iconId;

    public String name;

    public boolean done;

    public int count;

    public long timeCode = -1;
}
