package unnamed;

/**
 * One row of a player list (friends, party, guild members, ranking). Offline players are drawn
 * grey with "--" for their level and class.
 */
public final class PlayerEntry {

    public int id;

    public String name;

    public byte job;

    public byte classType;

    public byte level;

    public boolean male;

    public boolean selected;

    public boolean online;

    /** 2 and 3 pick the two highlight colours of the row. */
    public byte relation;

    /** Place in a ranking row, with the guild name and rank value beside it. */
    public byte position;

    public String guild;

    public int rank;
}
