package unnamed;

import java.util.Hashtable;

/**
 * A quest: the list entry (id, title, type, completed) and, once the details arrive, its text,
 * objectives and the three reward tables. The tables map Integer keys 0..n-1 to the reward
 * items; the choice table is the one whose items carry an id, which is sent back when the quest
 * is completed.
 */
public final class QuestInfo {
    public int id;
    public String title;
    public byte type;
    public String description;
    public boolean completed;
    /** State offered by the NPC dialog: 1 and 2 select different answer menus. */
    public byte state;
    public byte level;
    public int exp;
    public int gold;
    public int cost;
    public int[] targetIds;
    public String[] targetNames;
    /** Per objective; 1 is shown as done. */
    public byte[] targetCounts;
    public byte[] targetTotals;
    public byte page;
    public Hashtable choiceRewards;
    public Hashtable fixedRewards;
    public Hashtable bonusItems;
    /** The quest list offers a teleport entry for this quest. */
    public boolean canTeleport;
    /** Teleport locations of the quest, picked by the selected row. */
    public int[] locations;
    /** Five cached views of the quest, dropped (set to null) when its screen is left. */
    public Object cacheFirst, cacheSecond, cacheThird, cacheFourth, cacheFifth;
}
