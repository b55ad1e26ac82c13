package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The pool through which player units get their main part (armor, part 2) while
 * GameData.autoPlay is on, their side part (weapon, part 4) while GameData.showNames is on, and
 * skill effects while the effect flags are on. The parts given to each player are kept by role
 * id, so reload can set them again for every player, and clearCache forgets them when the map
 * changes.
 */
public final class SkillCaster {

    private static SkillCaster instance;

    /** Role id to {unit, short[]{picture, animation}}, one table for each part kind. */
    private Hashtable mainParts = new Hashtable();
    private Hashtable sideParts = new Hashtable();

    public static synchronized SkillCaster getInstance() {
        if (SkillCaster.instance == null) {
            SkillCaster.instance = new SkillCaster();
        }
        return SkillCaster.instance;
    }

    /**
     * Starts the skill's effect on target. source is the other unit of the cast (the caster of a
     * hit, or the aim of one's own cast); the effect is drawn on target only. Returns the effect's
     * sprite, or null when no effect was started.
     */
    public Object castEffect(BattleUnit target, BattleUnit source, Skill skill) {
        if (target == null || skill == null) {
            return null;
        }
        return target.addSkill(skill);
    }

    /** Gives the unit its main part now and keeps it for reload((byte)1). */
    public void attachMainPart(BaseUnit unit, short pic, short anim) {
        this.attach(this.mainParts, 2, unit, pic, anim);
    }

    /** Gives the unit its side part now and keeps it for reload((byte)2). */
    public void attachSidePart(BaseUnit unit, short pic, short anim) {
        this.attach(this.sideParts, 4, unit, pic, anim);
    }

    /** Sets the kept parts of every player again: type 1 the main parts, 2 the side parts. */
    public void reload(byte type) {
        Hashtable parts;
        int slot;
        if (type == 1) {
            parts = this.mainParts;
            slot = 2;
        } else if (type == 2) {
            parts = this.sideParts;
            slot = 4;
        } else {
            return;
        }

        Enumeration entries = parts.elements();
        while (entries.hasMoreElements()) {
            Object[] entry = (Object[]) entries.nextElement();
            short[] part = (short[]) entry[1];
            ((BaseUnit) entry[0]).setEquipSlot(slot, part[0], part[1]);
        }
    }

    /** Forgets every kept part. */
    public static void clearCache() {
        if (SkillCaster.instance != null) {
            SkillCaster.instance.mainParts.clear();
            SkillCaster.instance.sideParts.clear();
        }
    }

    /**
     * The main part {picture, animation} drawn for an armor type whose own art is missing. The
     * tree holds no default art for it, so this is the blank part, which draws nothing.
     */
    public static short[] getSlotOffset(byte armorType) {
        return new short[]{-1, -1};
    }

    /**
     * The side part {picture, animation} drawn for a weapon type whose own art is missing: the
     * blank part, as for getSlotOffset.
     */
    public static short[] getLayoutOffset(byte weaponType) {
        return new short[]{-1, -1};
    }

    private void attach(Hashtable parts, int slot, BaseUnit unit, short pic, short anim) {
        if (unit == null) {
            return;
        }
        parts.put(new Integer(unit.roleId), new Object[]{unit, new short[]{pic, anim}});
        unit.setEquipSlot(slot, pic, anim);
    }
}
