package unnamed;

import java.util.Hashtable;

/**
 * A player character on the map: the hero (PlayerUnit), the other players and the characters of
 * the login screen.
 */
public class BaseUnit extends BattleUnit {
    public static int activePet;
    public byte camp;
    public short carryFrame;
    public byte carryType;
    public boolean controlled;
    public static int currentId;
    public boolean friendly;
    public int groupId;
    public String groupMembers;
    public String groupName;
    public String guildTag;
    public byte iconId;
    public int labelWidth;
    public boolean locked;
    public byte playerClass;
    public byte race;
    public String signature;
    public byte stance;
    public boolean statsLoaded;
    public Hashtable statusEffects;
}
