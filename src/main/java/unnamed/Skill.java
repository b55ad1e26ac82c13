package unnamed;

import java.util.Hashtable;

/**
 * A skill: the record the skill lists, the shortcut bar and the learning dialogs hold, and the
 * effect a unit plays for a cast or a hit. readSkill fills both halves of one object, and
 * BattleUnit.addSkill plays a record as it is, so both halves live in one class.
 */
public class Skill {

    /** Definitions by id, as register leaves them. */
    private static Hashtable registry = new Hashtable();

    // The record.
    public int id;
    public String name;
    public String description;
    /** Text of the next level; "" when there is none. */
    public String nextDescription;
    public short iconId;
    public byte learnLevel;
    /** Current level; above 0 once points have been spent on the skill. */
    public short level;
    public byte maxLevel;
    public short requiredLevel;
    public int requiredGold;
    /** Cooldown still to run in milliseconds; PlayerUnit counts it down, 0 means ready. */
    public int cooldown;
    /** Full cooldown, which a cast starts again. */
    public int maxCooldown;
    /** Shared cooldown group, 0 for none. */
    public int group;
    /** Cost paid per cast and its kind: 0 and 1 MP, 2 gas. */
    public short costValue;
    public byte costType;
    public int hpCost;
    public short castTime;
    public short range;
    /** Weapon types the skill can be used with; a single 0 means any. */
    public short[] weaponTypes;
    public byte skillType;
    public byte targetMode;
    public byte targetKind;
    public byte targetCount;
    public byte directional;
    public byte sameScene;
    public boolean passive;
    public boolean locked;
    public byte learned;
    /** Shortcut slot the skill sits in, -1 for none. */
    public byte slotIndex = -1;
    public byte type;
    public byte kind;
    public int quantity;
    public int limit;
    public int value;
    public String school;
    public String altTitle;

    // The effect.
    /** Picture id of the effect (folder skill); with animId it keys the effect on its unit. */
    public short skillId;
    public short animId;
    /** 0 while casting, 1 for a hit. */
    public byte phase;
    public byte layer;
    /** Vertical place of the effect on the unit, 1 to 3 (BattleUnit.getSpacingOffset). */
    public byte speed;
    public byte hitType;
    public boolean looping;
    /** 0 makes the effect invalid for BattleUnit.addSkill. */
    public int loop = 1;
    /** Below -1 makes the effect invalid. */
    public long delay;
    /** Above 0, a cast effect ends after remainingTime milliseconds instead of by frame count. */
    public int lifetime;
    public int remainingTime;
    public int playCount;
    /** Frames the effect plays; -1 until BattleUnit.resetCounter sets it, and then endless. */
    public int playLimit = -1;

    public Skill() {
    }

    public Skill(short skillId, short animId, byte phase) {
        this.skillId = skillId;
        this.animId = animId;
        this.phase = phase;
    }

    /**
     * Keeps the skill as the definition of its id; a later definition of the same id replaces
     * it.
     */
    public static void register(Skill skill) {
        if (skill != null) {
            registry.put(new Integer(skill.id), skill);
        }
    }

    /**
     * Gives a new level to the registered definition of the same id, when the updated skill is
     * another copy of it.
     */
    public static void applyLevel(Skill skill) {
        if (skill != null) {
            Skill definition = (Skill) registry.get(new Integer(skill.id));
            if (definition != null && definition != skill) {
                definition.level = skill.level;
            }
        }
    }
}
