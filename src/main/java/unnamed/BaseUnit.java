package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A player character on the map: the hero (PlayerUnit), the other players and the characters of
 * the login screen.
 *
 * A player is drawn from parts, one sprite per slot. The slot numbers are the indexes of
 * GameData.equipSlotNames, which also names the folder a slot's art is read from (2 "equip", 4
 * "weapon", 5 "pet" for the mount, 10 and 11 "skill", 15 to 20 "effect", ...); slot -1 is the body
 * ("naked") and is kept in BattleUnit.sprite. A part is given as {picture, animation}, the ids of
 * its .png and its .anu file; an id of 0 or below means no part. Every part plays the same
 * animation, calcAnim(state, facing - 1).
 */
public class BaseUnit extends BattleUnit {
    public static int activePet;
    public short carryFrame;
    public byte carryType;
    public boolean controlled;
    public static int currentId;
    public int groupId;
    public String groupMembers;
    public String groupName;
    public byte playerClass;
    public byte race;
    public String signature;
    public byte stance;
    public boolean statsLoaded;
    public Hashtable statusEffects = new Hashtable();

    /** Id of the status effect read last, over all units (PacketDispatcher.readPlayer). */
    public static int lastEffectId;
    /** Id of the skill read last from a skill list (PacketHandler2). */
    public static int lastSkillId;

    /** Character level. */
    /** The three ints and the map name of a brief character record (readPlayerBrief). */
    public int charLevel;
    public int charExp;
    public int charGold;
    public String lastMapName;
    /** The number readPlayerBrief was given for the record. */
    public byte characterId;
    /** The four values of the love detail box (GameScreen, UiText.loveLabels). */
    public String masterName;
    public String discipleName;
    public String partnerName;
    /** The player's title within the guild (the detail box; PacketHandler2 fills the hero's). */
    public String guildTitle;

    /** Set when the server reports the player revived; a dead unit then stands up. */
    public boolean revived;
    /** Set when a dead unit gets its hp and tile back; it then stands up. */
    public boolean refreshed;
    /** Set while the player is in the hero's party (GameController.markPartyMember) and on each party hp/mp update. */
    public boolean changed;
    /** Concealment set by GameController.concealCharacter/revealCharacter: 0 shown, 1 half shown (the hero), 2 hidden. */
    public byte visibility;

    /** Ids of the armor part (slot 2) and of the weapon part (slot 4), kept by setEquipSlot. */
    public short armorSprite;
    public short armorFrames;
    public short weaponSprite;
    public short weaponFrames;
    /** Armor type: picks the default armor part when the armor art is missing. */
    public byte armorType;
    /** Levels of the equipped armor and weapon. */
    public byte armorLevel;
    public byte weaponLevel;

    /** A mount is set (slot 5); the mount is drawn by GameController, under the units. */
    public boolean hasMount;
    /** The mount plays its moving animation. */
    public boolean mountMoving;
    /** The mount part, slot 5. */
    public Sprite mountSprite;

    /** The player's pet on the map. */
    public Pet pet;

    /** Stall: open, and its name. */
    public boolean vending;
    public String stallName;

    /** 0 alive, 1 dying (the first frames of state 5), 2 dead: not drawn and not a target. */
    public byte dieState;

    /** A timed cast is running; a channeled skill ends only once its animation has finished. */
    public boolean casting;
    public boolean channeling;
    /** Kind and role id of the unit the current skill is sent against. */
    public byte skillTargetKind;
    public int skillTargetId;
    /** Cast time (ms) left at which a timed skill is sent to the server; 0 once it is sent. */
    public short skillSendTime;
    /** Five flags that are all cleared when the cast animation has finished. */
    public boolean[] keyFlags = new boolean[5];

    /** Id whose skill key names the effect a cast plays (BattleUnit.playAnim). */
    public int actionId;

    /** Frames of state 5 in which a dead unit is still drawn (BattleUnit.drawAt uses the same 5). */
    private static final int DYING_FRAMES = 5;

    /** Order in which the parts are drawn, from the back to the front. Slot 5 (mount) is not here. */
    private static final int[] DRAW_ORDER = {-1, 0, 3, 12, 13, 14, 1, 2, 6, 7, 4, 8, 9, 10, 11, 15, 16, 17, 18, 19, 20};

    /** Parts by slot + 1; index 0 (slot -1) stays null, the body is this.sprite. */
    private Sprite[] parts;
    /** Picture and animation id of each part, by slot + 1; -1 for none. */
    private short[] partPics;
    private short[] partAnims;
    /** First half of the cache keys of this unit's parts; copies use their own. */
    private String partOwner;

    public BaseUnit() {
        this.kind = 2;
        this.facing = 2;
        // a player stands on one tile (a monster's size comes with its art, a pet's is 2)
        this.flags = 1;
        this.moveDuration = 4;
        this.actionQueue = new Vector(1, 1);
        this.ready = true;
        this.active = true;
        this.parts = new Sprite[GameData.equipSlotNames.length + 1];
        this.partPics = new short[GameData.equipSlotNames.length + 1];
        this.partAnims = new short[GameData.equipSlotNames.length + 1];
        for (int i = 0; i < this.partPics.length; i++) {
            this.partPics[i] = -1;
            this.partAnims[i] = -1;
        }
    }

    /**
     * Portrait frame of a tribe (camp 1 or 2) and gender (race 1 or 2): one of four; 0 for values
     * outside 1 and 2.
     */
    public static int appearanceFor(byte camp, byte race) {
        if (camp < 1 || camp > 2 || race < 1 || race > 2) {
            return 0;
        }
        return ((camp - 1) << 1) + (race - 1);
    }

    /**
     * Sets the part of a slot (-1 to 20) to the picture and animation ids; ids of 0 or below take
     * the part off. Returns the part, or null when there is none. Missing art gives a blank part,
     * which draws nothing. The part takes the current animation at once.
     */
    public Sprite setEquipSlot(int slot, short pic, short anim) {
        if (slot < -1 || slot >= GameData.equipSlotNames.length) {
            Log.trace();
            return null;
        }
        this.partPics[slot + 1] = pic;
        this.partAnims[slot + 1] = anim;
        if (slot == 2) {
            this.armorSprite = pic;
            this.armorFrames = anim;
        } else if (slot == 4) {
            this.weaponSprite = pic;
            this.weaponFrames = anim;
        }

        Sprite part = null;
        if (pic > 0 && anim > 0) {
            String key = ImageLoader.buildKey(this.getPartOwner() + "/" + slot, pic + "/" + anim);
            part = ImageLoader.loadAnimation(groupOf(slot), key, String.valueOf(anim), String.valueOf(pic),
                    GameData.equipSlotNames[slot < 0 ? 0 : slot], false, false);
            if (this.state != -1 && this.animIndex != -1 && slot != 5) {
                this.applyAnim(part, true);
            }
        }

        if (slot == -1) {
            this.sprite = part;
        } else if (slot == 5) {
            this.mountSprite = part;
        } else {
            this.parts[slot + 1] = part;
        }
        return part;
    }

    /**
     * The sprite of a skill effect on this player: skin 10 and 11 are the two skill slots. Any
     * other skin has no slot, and gives null.
     */
    public Sprite loadSkillSprite(int skin, short pic, short anim) {
        if (skin != 10 && skin != 11) {
            return null;
        }
        return this.setEquipSlot(skin, pic, anim);
    }

    /**
     * Reads the looks of a character-list entry (750, 753), the appearance part of a brief record:
     * s p1Pic, s p1Anim, b stance, s armorPic, s armorAnim, b armorType, s basePic, s baseAnim,
     * b, b side; with side 1: b carryType, s weaponPic, s weaponAnim, b, s p8Pic, s p8Anim,
     * s carryFrame (the weapon type).
     */
    public void readDetails(DataInputStream dataInputStream) throws IOException {
        short pic = dataInputStream.readShort();
        short anim = dataInputStream.readShort();
        this.setEquipSlot(1, pic, anim);
        this.stance = dataInputStream.readByte();

        pic = dataInputStream.readShort();
        anim = dataInputStream.readShort();
        this.armorType = dataInputStream.readByte();
        this.setEquipSlot(2, pic, anim);

        pic = dataInputStream.readShort();
        anim = dataInputStream.readShort();
        dataInputStream.readByte();
        this.setEquipSlot(-1, pic, anim);

        if (dataInputStream.readByte() == 1) {
            this.carryType = dataInputStream.readByte();
            pic = dataInputStream.readShort();
            anim = dataInputStream.readShort();
            dataInputStream.readByte();
            this.setEquipSlot(4, pic, anim);

            pic = dataInputStream.readShort();
            anim = dataInputStream.readShort();
            this.setEquipSlot(8, pic, anim);
            this.carryFrame = BattleUnit.toPicId(dataInputStream.readShort());
        } else {
            this.setEquipSlot(4, (short) -1, (short) -1);
        }
    }

    /**
     * A new unit with this player's identity and looks, for the previews of the bag and
     * equipment screens. Its parts are its own sprites, so it animates apart from this unit; it
     * stands in this unit's facing. Skill effects are not copied.
     */
    public BaseUnit copy() {
        BaseUnit unit = new BaseUnit();
        unit.partOwner = "copy/" + this.roleId;
        unit.roleId = this.roleId;
        unit.name = this.name;
        unit.title = this.title;
        unit.label = this.label;
        unit.description = this.description;
        unit.level = this.level;
        unit.playerClass = this.playerClass;
        unit.race = this.race;
        unit.camp = this.camp;
        unit.stance = this.stance;
        unit.iconId = this.iconId;
        unit.guildName = this.guildName;
        unit.groupId = this.groupId;
        unit.friendly = this.friendly;
        unit.hp = this.hp;
        unit.maxHp = this.maxHp;
        unit.mp = this.mp;
        unit.maxMp = this.maxMp;
        unit.carryType = this.carryType;
        unit.carryFrame = this.carryFrame;
        unit.armorType = this.armorType;
        unit.armorLevel = this.armorLevel;
        unit.weaponLevel = this.weaponLevel;
        unit.tier = this.tier;
        unit.overlay = this.overlay;
        unit.tileX = this.tileX;
        unit.tileY = this.tileY;
        unit.pixelX = this.pixelX;
        unit.pixelY = this.pixelY;
        unit.pixelMinY = this.pixelMinY;
        unit.pixelHeight = this.pixelHeight;
        unit.facing = this.facing;
        for (int slot = -1; slot < GameData.equipSlotNames.length; slot++) {
            if (slot != 10 && slot != 11 && this.partPics[slot + 1] > 0) {
                unit.setEquipSlot(slot, this.partPics[slot + 1], this.partAnims[slot + 1]);
            }
        }
        unit.hasMount = this.hasMount;
        unit.vending = this.vending;
        unit.stallName = this.stallName;
        unit.updateAnim(true);
        return unit;
    }

    /** Opens the player's stall under the given name. */
    public void setText(String text) {
        this.vending = true;
        this.stallName = text;
    }

    /** Closes the player's stall. */
    public void closeStall() {
        this.vending = false;
        this.stallName = null;
    }

    /** Takes the player's pet off the map. */
    public void removePet() {
        if (this.pet != null) {
            GameController.unregisterTrigger(this.pet);
            this.pet = null;
        }
    }

    /** Shows the text over the player's head; an empty text takes it away. */
    public void setStatusText(String text) {
        if (text == null || text.length() == 0) {
            this.bubble = null;
            return;
        }
        this.bubble = TextUtil.wrapText(text, GameData.viewWidth / 2);
    }

    /**
     * Shows a status effect on the player: the animation from the "effect" folder, drawn by
     * drawStatusIcon. displayMode 2 lifts it to the middle of the body and 3 to the head, as a
     * skill's layer does.
     */
    public void addStatusEffect(int effectId, short pic, short anim, short displayMode) {
        if (pic <= 0 || anim <= 0) {
            return;
        }
        Sprite effectSprite = ImageLoader.loadAnimation(7,
                ImageLoader.buildKey(this.getPartOwner() + "/state", String.valueOf(effectId)),
                String.valueOf(anim), String.valueOf(pic), "effect", false, false);
        effectSprite.playMode = -1;
        effectSprite.setFrame(0);
        if (displayMode > 0 && displayMode < 4) {
            effectSprite.offsetY = this.getSpacingOffset((byte) displayMode);
        }
        this.statusIcon = effectSprite;
    }

    /** Ends the current cast: the cast flags, the skill target and the key flags. */
    public void resetAction() {
        this.casting = false;
        this.channeling = false;
        this.skillTargetKind = 0;
        this.skillTargetId = 0;
        this.skillSendTime = 0;
        this.target = null;
        for (int i = 0; i < this.keyFlags.length; i++) {
            this.keyFlags[i] = false;
        }
    }

    /** Takes the name layer the unit is drawn with. */
    protected void setDrawMode(byte layer) {
        this.drawMode = layer;
    }

    /** Draws the text as the name line above the head. */
    protected void drawName(Graphics g, String text) {
        TextUtil.drawOutlinedString(g, text, this.pixelX - GameState.getInstance().scrollX,
                this.pixelY + this.damageOffsetY - GameState.getInstance().scrollY - this.nameOffset(),
                15326509, 7290894, 33);
    }

    /** Name line offset above the head: higher on a mount, as in PlayerUnit.drawLayer. */
    protected int nameOffset() {
        return this.hasMount ? 33 : 8;
    }

    private String getPartOwner() {
        if (this.partOwner != null) {
            return this.partOwner;
        }
        return String.valueOf(this.roleId);
    }

    /** Resource group of a slot: 6 weapon, 4 mount (pet), 7 skill, 5 the rest (equipment). */
    private static int groupOf(int slot) {
        if (slot == 4 || slot == 8 || slot == 9) {
            return 6;
        }
        if (slot == 5) {
            return 4;
        }
        if (slot == 10 || slot == 11) {
            return 7;
        }
        return 5;
    }

    private Sprite partAt(int slot) {
        if (slot == -1) {
            return this.sprite;
        }
        if (slot == 5) {
            return this.mountSprite;
        }
        return this.parts[slot + 1];
    }

    /** Gives a part the current animation; attack and cast play once, the rest loop. */
    private void applyAnim(Sprite part, boolean force) {
        if (part == null) {
            return;
        }
        if (this.state == 2 || this.state == 4) {
            part.playMode = 1;
        } else {
            part.playMode = -1;
        }
        if (part.frame != this.animIndex || force) {
            part.setFrame(this.animIndex);
        }
    }

    /** Four facings per state: facing 1 to 4 of state s is animation s * 4 + facing - 1. */
    @Override
    public int calcAnim(int state, int dir) {
        return (state << 2) + dir;
    }

    @Override
    public void updateAnim(boolean isAttacking) {
        super.updateAnim(isAttacking);
        this.mountMoving = this.hasMount && this.state == 1;
        if (this.state == -1 || this.animIndex == -1) {
            return;
        }
        for (int i = 0; i < DRAW_ORDER.length; i++) {
            this.applyAnim(this.partAt(DRAW_ORDER[i]), isAttacking);
        }
    }

    /** Advances every part, the skill effects, the floating numbers and the head animations. */
    @Override
    public void updateEffects() {
        if (this.state != 5) {
            this.dieState = 0;
        }
        if (this.state == -1) {
            return;
        }
        // The base class advances the body (slot -1, this.sprite) and the rest of the unit.
        super.updateEffects();
        for (int i = 0; i < DRAW_ORDER.length; i++) {
            Sprite part = this.partAt(DRAW_ORDER[i]);
            if (DRAW_ORDER[i] != -1 && part != null && this.animIndex != -1) {
                part.update();
            }
        }

        this.updateEmote();
    }

    @Override
    public void drawAt(Graphics g, int screenX, int screenY) {
        if (this.state == -1 || !this.active || this.dieState >= 2) {
            return;
        }
        if (this.overlay != null) {
            this.overlay.draw(g, this.overlayFrame, 0, screenX, screenY);
        }
        if (this.animIndex == -1) {
            return;
        }
        for (int i = 0; i < DRAW_ORDER.length; i++) {
            Sprite part = this.partAt(DRAW_ORDER[i]);
            if (part != null) {
                part.draw(g, screenX, screenY);
            }
        }
        if (this.effect2 != null) {
            this.effect2.draw(g, screenX, screenY);
        }
    }

    /** Takes a skill's effect part off together with the skill. */
    @Override
    public void removeSkill(String skillKey) {
        Skill skill = null;
        if (this.skills != null) {
            skill = (Skill) this.skills.get(skillKey);
        }
        super.removeSkill(skillKey);
        if (skill != null) {
            int slot = toSkinId((int) skill.hitType);
            if (slot == 10 || slot == 11) {
                this.setEquipSlot(slot, (short) -1, (short) -1);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        for (int i = 0; i < this.parts.length; i++) {
            this.parts[i] = null;
            this.partPics[i] = -1;
            this.partAnims[i] = -1;
        }
        this.mountSprite = null;
        this.hasMount = false;
        this.mountMoving = false;
        this.statusIcon = null;
        this.emote = null;
    }

    /**
     * Action type 3: an effect on the player (3 a level-up's); its frames are art, so he stands
     * idle again at once and the queue goes on.
     */
    @Override
    protected void onAction(byte param) {
        this.startIdle(this.facing);
    }

    /** Action type 5: the player dies, facing the given way. */
    @Override
    protected void onChange(byte direction) {
        this.setState((byte) 5);
        this.facing = direction;
        this.elapsed = 0;
        this.frameCounter = 0;
        this.dieState = 1;
        this.revived = false;
        this.refreshed = false;
        // Ready, so a later action (a revive) is taken from the queue.
        this.ready = true;
        this.refreshAnim();
    }

    /** Dead: the unit is drawn for DYING_FRAMES frames, and stands up once revived. */
    @Override
    protected void onState5() {
        if (this.revived || this.refreshed) {
            this.revived = false;
            this.refreshed = false;
            this.dieState = 0;
            this.startIdle(this.facing);
            return;
        }
        if (this.elapsed <= DYING_FRAMES) {
            ++this.elapsed;
        }
        this.dieState = (byte) (this.elapsed <= DYING_FRAMES ? 1 : 2);
    }
}
