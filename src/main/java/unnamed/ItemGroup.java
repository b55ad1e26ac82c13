package unnamed;

/**
 * One player in a party, guild, friend, mentor or server list. The list readers fill it field by
 * field; the party view also keeps the member's current hp and mp here.
 */
public final class ItemGroup {
    public int id;
    public String name;
    /** 1 member, 2 assistant, 3 leader. */
    public byte rank;
    /** The level, profession and sex come with the entry only while the player is online. */
    public boolean online;
    public byte level;
    public byte profession;
    public boolean male;
    /** Place in a ranking. */
    public byte position;
    public byte iconIndex;
    /** Team tab, 1 or 2. */
    public byte group;
    /** Relation tab, 1 or 2. */
    public byte kind;
    /** Sort key of the guild list: online, then rank, then profession. */
    public int priority;
    public boolean dead;
    public int hp;
    /** -1 means no cap. */
    public int maxHp;
    public int mp;
    /** -1 means no cap. */
    public int maxMp;
    public byte primarySlot;
    public byte secondarySlot;
    public int score;
    /** Guild name shown beside the name in a ranking row (GameScreen.drawEntryColumns). */
    public String guild;

    public final void setLevel(byte level) {
        this.level = level;
    }
}
