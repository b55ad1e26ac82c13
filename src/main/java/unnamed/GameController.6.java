package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameController implements GameScreen, Labels {
    public int targetId;
    public byte state;
    public byte[] data;
    public int counter;
    private boolean active = false;
    private Vector pendingList;
    private boolean busy = false;
    public byte barMode = 5;
    public short anchorX2;
    private int[][] expGains;
    public byte layer;
    private int lastAggroId;
    private short[] activeStatuses;
    private Hashtable cache;
    private boolean active3 = false;
    private static byte[] pathBuffer;
    private int hudX = 0;
    public byte attackPower;
    public byte bottomOffset;
    private MenuSprite menuSprite;
    private Vector eventQueue;
    private int messageOffsetY = -20;
    private boolean grounded;
    private byte leftSlot = 1;
    private byte rightSlot = 2;

    private void renderOverlay(Graphics graphics) {
        if (busy)
        {
            MessageLog.getInstance().drawLog(graphics);
            MessageLog.getInstance();
        }
    }
    
    /**
     * Each call grows the table by one row of {amount, kind, offset} and copies the old rows
     * across, so the newest gain is always last. Kind 0 is drawn as experience and any other kind
     * as gold.
     */
    public final void addExpGain(int amount, int kind) {
        if (this.expGains == null) {
            // The first entry starts with column 2 set to 1. Later entries keep column 2 at 0 and
            // are skipped by drawExpGains, which only draws rows whose column 2 is above zero.
            this.expGains = new int[1][3];
            this.expGains[0][2] = 1;
        } else {
            int[][] expGains = this.expGains;
            this.expGains = new int[expGains.length + 1][3];
            System.arraycopy(expGains, 0, this.expGains, 0, expGains.length);
        }

        this.expGains[this.expGains.length - 1][0] = amount;
        this.expGains[this.expGains.length - 1][1] = kind;
    }

    /**
     * expGains must be non-null before this runs, because the loop reads its length without a
     * check. Column 2 lifts each row above y by that many pixels.
     */
    private void drawExpGains(Graphics graphics) {
        int x = GameWorld.player.playerX - GameState.getInstance().hp + 30;
        int y = GameWorld.player.playerY - GameState.getInstance().mp;
        int size = 20;
        // When the view height is above three quarters of mapCols, the text moves 40 pixels
        // further left and gets a larger size. For example, with mapCols 40 the switch happens at
        // viewHeight 31 or more.
        if (GameWorld.player.viewHeight > GameData.instance.mapCols * 3 / 4) {
            x = GameWorld.player.playerX - GameState.getInstance().hp - 10;
            size = 24;
        }

        for (int i = 0; i < expGains.length; i++) {
            if (expGains[i][2] > 0) {
                if (expGains[i][1] == 0) {
                    TextUtil.drawOutlinedString(graphics, new StringBuilder("Kinh Nghiệm +").append(expGains[i][0]).toString(), x, y - expGains[i][2], 16773120, 15257595, size);
                } else {
                    TextUtil.drawOutlinedString(graphics, new StringBuilder("Vàng +").append(expGains[i][0]).toString(), x, y - expGains[i][2], 16747008, 15592917, size);
                }
            }
        }
    }

    /**
     * Only one floating message is shown at a time; text sent while the queue holds one is
     * dropped. grounded stays true until removeExpiredMessages drops the entry.
     */
    public final void addFloatingMessage(String text) {
        if (this.eventQueue.isEmpty()) {
            this.eventQueue.addElement(new FloatingText(text, this.messageOffsetY));
            this.grounded = true;
        }
    }

    private void drawFloatingMessages(Graphics graphics) {
        int x = 0;
        int size = 0;
        int y = GameWorld.player.playerY - GameState.getInstance().mp + 12;
        byte slot = GameWorld.player.layoutMode;
        GameController self = this;
        byte rightSlotValue = this.rightSlot;
        // Layout mode 4 puts the text on the left side; every other mode uses the right side.
        if (slot == 3) {
            rightSlotValue = self.rightSlot;
        } else if (slot == 4) {
            rightSlotValue = self.leftSlot;
        }
        byte side = rightSlotValue;
        if (rightSlotValue == this.rightSlot) {
            x = GameWorld.player.playerX - GameState.getInstance().hp + 20;
            size = 20;
        } else if (side == this.leftSlot) {
            x = GameWorld.player.playerX - GameState.getInstance().hp - 20;
            size = 24;
        }

        for(int i = 0; i < this.eventQueue.size(); ++i) {
            ((FloatingText)this.eventQueue.elementAt(i)).draw(graphics, x, y, size);
        }

    }

    /**
     * The index only moves forward when an entry is kept. A removed entry shifts the next one into
     * the same index, so no entry is skipped.
     */
    private void removeExpiredMessages() {
        if (this.eventQueue != null) {
            int i = 0;

            while(i < this.eventQueue.size()) {
                if (((FloatingText)this.eventQueue.elementAt(i)).advance()) {
                    ++i;
                } else {
                    this.eventQueue.removeElementAt(i);
                    this.grounded = false;
                }
            }

        }
    }

    public final void showChatMessage(String message, byte colorCode) {
        int color = 0;
        switch(colorCode) {
        case 1:
            color = 16711680;
            break;
        case 2:
            color = 5642007;
            break;
        case 3:
            color = 91905;
            break;
        case 4:
            color = 255;
        }

        // Long messages are split to the view width for the on-screen list, but the history below
        // keeps each message whole as a single entry.
        String[] lines = TextUtil.wrapText(message, Config.viewWidth);
        if (this.pendingList == null) {
            this.pendingList = new Vector(1, 1);
        }

        byte i;
        ColoredText segment;
        for(i = 0; i < lines.length; ++i) {
        	(segment = new ColoredText()).color = color;
            segment.text = lines[i];
            this.pendingList.addElement(segment);
        }

        // Wrapped lines join the end of pendingList, so the oldest lines sit at the front. A cast
        // result of zero or less skips the trim loop.
        i = (byte)(this.pendingList.size() - 10);

        // Keep only the newest 10 wrapped lines
        for(byte k = 0; k < i; ++k) {
            this.pendingList.removeElementAt(0);
        }

        if (GameState.getInstance().drawnItems == null) {
            GameState.getInstance().drawnItems = new Vector(1, 1);
        }

        (segment = new ColoredText()).color = color;
        segment.text = message;
        GameState.getInstance().drawnItems.addElement(segment);
        // The history is capped at Config.currentRace entries by dropping the oldest one, so only
        // one entry is removed per message.
        if (GameState.getInstance().drawnItems.size() > Config.currentRace) {
            GameState.getInstance().drawnItems.removeElementAt(0);
        }

        if (ChatManager.getInstance().panel != null) {
            ChatManager.getInstance().setVisible(false);
            if (Controller.getInstance().screenId == 42) {
            	Controller.getInstance().dirty4 = false;
                Controller.getInstance().updateItemCount();
                Controller.getInstance().setMode((byte) 20);
            }
        }
    }

    public static Npc getMonsterByIndex(int index) {
        Npc npc;
        synchronized(GameState.getInstance().skillMap) {
            npc = (Npc)GameState.getInstance().skillMap.get(index);
        }

        return npc;
    }

    private void chooseAggroMonster() {
        Random random;
        // The roll succeeds with a chance of layer times 10 percent, so layer 10 or more always
        // succeeds. The chosen rank is taken modulo layer, so layer must be non-zero whenever the
        // roll can pass.
        if (Math.abs((random = new Random()).nextInt()) % 100 < this.layer * 10) {
            byte target = (byte)(Math.abs(random.nextInt()) % this.layer);
            byte count = 0;
            if (GameState.getInstance().skillMap != null && !GameState.getInstance().skillMap.isEmpty()) {
                Enumeration enumeration = GameState.getInstance().skillMap.elements();

                while(enumeration.hasMoreElements()) {
                    Npc npc;
                    // Only NPCs that have lines and a bubble state of 0 are counted. The target-th
                    // such NPC, in the table's enumeration order, gets bubble state 1. If fewer
                    // qualify, nobody is picked.
                    if ((npc = (Npc)enumeration.nextElement()).lines != null && npc.bubbleState == 0) {
                        if (count >= target) {
                            npc.bubbleState = 1;
                            this.lastAggroId = npc.aggroId;
                            return;
                        }

                        ++count;
                    }
                }
            }
        }

    }

    public final boolean isTargetSelected(int skillMapId, int targetValue) {
        if (GameState.getInstance().focusNpc == null) {
            return false;
        } else if (GameState.getInstance().focusId != skillMapId) {
            return false;
        } else {
            if (this.targetId == targetValue) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean isScreenActive(int screenId) {
        if (Controller.instance == null) {
            return false;
        } else if (Controller.getInstance().screenId == screenId) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTaskActive(int screenType) {
        if (ChatManager.getInstance().dialog == null) {
            return false;
        } else if (Confirmation.getInstance().screenType == screenType) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * If the skill was already in a slot, that slot is cleared first, so one skill never occupies
     * two slots. The target slot is then cleared and overwritten with cooldowns reset to 0.
     */
    public static void equipSkill(int skillIndex, byte slotIndex) {
        SkillData skill = (SkillData)GameState.getInstance().pendingEvents.elementAt(skillIndex);
        int skillId = skill.id;
        short iconId = skill.icon;
        String skillName = skill.name;
        byte oldSlot = skill.slot;
        int index = skillIndex;
        String name = skillName;
        short icon = iconId;
        int id = skillId;
        byte slot = slotIndex;
        if (oldSlot != -1) {
            clearSlot(oldSlot);
        }

        clearSlot(slot);
        GameState.getInstance().guildGrid[slot][0] = id;
        GameState.getInstance().guildGrid[slot][1] = 0;
        GameState.getInstance().guildGrid[slot][2] = 0;
        // index is a Vector position taken from elementAt, so it is never -1 here and column 3
        // always receives the skill's list index.
        if (index != -1) {
            GameState.getInstance().guildGrid[slot][3] = index;
        }

        GameState.getInstance().guildSlots[slot] = icon;
        GameState.getInstance().guildIcons[slot] = ImageLoader.load(String.valueOf(icon), ScreenManager.getCurrent());
        GameState.getInstance().guildRoles[slot] = name;
        // Column 4 holds the slot's content type: 2 for a skill, 3 for an item
        GameState.getInstance().guildGrid[slot][4] = 2;
        skill.slot = slotIndex;
        
        NetworkSender.sendPlaceItem((byte)2, skill.id, slotIndex);
    }

    /**
     * Nothing happens when the item already sits in slotIndex. A slot holding a skill is always
     * cleared; a slot holding an item is cleared only while screen 36, 38 or 39 is active.
     */
    public static void changeSkillSlot(int itemKey, byte slotIndex) {
        Item item;
        if ((item = (Item)GameState.getInstance().nameTable.get(Integer.valueOf(itemKey))).slot != slotIndex) {
            int itemVersion = item.version;
            short iconKind = item.kind;
            String desc = item.itemDesc;
            byte oldSlot = item.slot;
            String name = desc;
            short icon = iconKind;
            int id = itemVersion;
            byte slot = slotIndex;
            if (oldSlot != -1) {
                clearSlot(oldSlot);
            }

            if (GameState.getInstance().guildGrid[slot][4] == 2 || GameState.getInstance().guildGrid[slot][4] == 3 && (isScreenActive(36) || isScreenActive(38) || isScreenActive(39))) {
                clearSlot(slot);
            }

            GameState.getInstance().guildGrid[slot][0] = id;
            GameState.getInstance().guildGrid[slot][1] = 0;
            GameState.getInstance().guildGrid[slot][2] = 0;
            GameState.getInstance().guildGrid[slot][3] = 0;
            // An icon of -1 leaves the slot's previous icon and image in place.
            if (icon != -1) {
                GameState.getInstance().guildSlots[slot] = icon;
                GameState.getInstance().guildIcons[slot] = ImageLoader.load(String.valueOf(icon), ScreenManager.getCurrent());
            }

            GameState.getInstance().guildRoles[slot] = name;
            GameState.getInstance().guildGrid[slot][4] = 3;
            item.slot = slotIndex;
            NetworkSender.sendPlaceItem((byte)3, item.version, slotIndex);
        }
    }

    /**
     * The slot is assigned locally before the server is told, using placement type 1.
     */
    public static void swapSkillSlots(byte slot, byte id) {
        assignSlot(slot, id);
        NetworkSender.sendPlaceItem((byte)1, id, slot);
    }

    public final void loadStateImage(short stateId) {
        if (this.cache == null) {
            this.cache = new Hashtable(1);
        }

        Image image;
        // The Hashtable keys are autoboxed Short values, so lookups must also pass a short, not an
        // int.
        if (!getInstance().cache.containsKey(stateId) && (image = ImageLoader.load(String.valueOf(stateId), "states")) != null) {
            getInstance().cache.put(stateId, image);
        }

    }

    private void unloadStateImage(short stateId) {
        if (this.cache == null) {
            this.cache = new Hashtable(1);
        }

        if (this.cache != null && getInstance().cache.containsKey(stateId)) {
            ImageLoader.load(String.valueOf(stateId), "states");
            getInstance().cache.remove(Short.valueOf(stateId));
        }

    }

    public static Image getStateImage(short stateId) {
        Image image = null;
        if (getInstance().cache.containsKey(stateId)) {
            image = (Image)getInstance().cache.get(stateId);
        }

        return image;
    }

    /**
     * Statuses are stored by their rowHeights value, and duplicates are ignored. Code 5 is put in
     * front of the list; all others are appended at the end.
     */
    public final void addStatus(short statusCode) {
        short status = rowHeights[statusCode];
        if (this.activeStatuses != null) {
            int i;
            for(i = 0; i < this.activeStatuses.length; ++i) {
                if (this.activeStatuses[i] == status) {
                    return;
                }
            }

            short[] old;
            if (statusCode == 5) {
                old = this.activeStatuses;
                this.activeStatuses = new short[old.length + 1];
                System.arraycopy(old, 0, this.activeStatuses, 1, old.length);
                this.activeStatuses[0] = status;
            } else {
                old = this.activeStatuses;
                this.activeStatuses = new short[old.length + 1];
                System.arraycopy(old, 0, this.activeStatuses, 0, old.length);
                this.activeStatuses[this.activeStatuses.length - 1] = status;
            }
        } else {
            this.activeStatuses = new short[]{status};
        }

        this.loadStateImage(status);
    }

    /**
     * The array becomes null rather than empty when its last status is removed, so readers must
     * check for null. A status that is not present leaves everything unchanged.
     */
    public final void removeStatus(short statusCode) {
        short status = rowHeights[statusCode];
        if (this.activeStatuses != null) {
            if (this.activeStatuses.length == 1 && this.activeStatuses[0] == status) {
                this.activeStatuses = null;
            } else {
                for(int i = 0; i < this.activeStatuses.length; ++i) {
                    if (this.activeStatuses[i] == status) {
                        short[] old = this.activeStatuses;
                        this.activeStatuses = new short[this.activeStatuses.length - 1];
                        if (i != 0) {
                            System.arraycopy(old, 0, this.activeStatuses, 0, i);
                        }

                        if (i != old.length - 1) {
                            System.arraycopy(old, i + 1, this.activeStatuses, i, old.length - i - 1);
                        }

                        this.unloadStateImage(status);
                        return;
                    }
                }

            }
        }
    }

    /**
     * Sets the first item slot that holds itemId back to its full cooldown, found in column 2. If
     * that slot has a group in column 3, every item slot with the same group and the same id is
     * reset too. The player delay is set to 500 even when no slot matches.
     */
    public static void resetSkillCooldown(int itemId) {

        byte i = 0;
        while (i < 26) {
            if (GameState.getInstance().guildGrid[i][4] != 3 || GameState.getInstance().guildGrid[i][0] != itemId) {
                i ++ ;
                continue;
            }
            GameState.getInstance().guildGrid[i][1] = GameState.getInstance().guildGrid[i][2];
            if (GameState.getInstance().guildGrid[i][3] != 0) {
                for (byte j = 0; j < 26; j ++ ) {
                    if (GameState.getInstance().guildGrid[j][4] == 3 && GameState.getInstance().guildGrid[j][3] == GameState.getInstance().guildGrid[i][3] && GameState.getInstance().guildGrid[j][0] == itemId) {
                        GameState.getInstance().guildGrid[j][ 1] = GameState.getInstance().guildGrid[j][ 2];
                    }
                }
            }
            break;
        }
        GameWorld.player.delay = 500;
    }

    /**
     * Unlike resetSkillCooldown, the group pass here clears every item slot in the group whatever
     * its id.
     */
    public static void clearSkillCooldown(int itemId) {

        byte i = 0;
        while (i < 26) {
            if (GameState.getInstance().guildGrid[i][4] != 3 || GameState.getInstance().guildGrid[i][0] != itemId) {
                i ++ ;
                continue;
            }
            GameState.getInstance().guildGrid[i][1] = 0;
            if (GameState.getInstance().guildGrid[i][3] != 0) {
                for (byte j = 0; j < 26; j ++ ) {
                    if (GameState.getInstance().guildGrid[j][4] == 3 && GameState.getInstance().guildGrid[j][3] == GameState.getInstance().guildGrid[i][3]) {
                        GameState.getInstance().guildGrid[j][1] = 0;
                    }
                }
            }return;
        }
    }

    /**
     * A group of 0 means the skill either has no group or was not found. In both cases only the
     * matched skill, if any, is affected.
     */
    public static void resetItemCooldown(int skillId) {
    	int group = 0;
        for (int i = 0; i < GameState.getInstance().pendingEvents.size(); i ++ ) {
        	SkillData skill;
            if ((skill = (SkillData)GameState.getInstance().pendingEvents.elementAt(i)).id == skillId) {
                group = skill.group;
                skill.cooldown = skill.cooldownTime;
                break;
            }
        }

        if (group != 0) {
            for (int i = 0; i < GameState.getInstance().pendingEvents.size(); i ++ ) {
            	SkillData skill;
                if ((skill = (SkillData)GameState.getInstance().pendingEvents.elementAt(i)).group == group) {
                    skill.cooldown = skill.cooldownTime;
                }
            }
            return;
        }
    }

    public static void clearItemCooldown(int skillId) {
    	int group = 0;
        for (int i = 0; i < GameState.getInstance().pendingEvents.size(); i ++ ) {
        	SkillData skill;
            if ((skill = (SkillData)GameState.getInstance().pendingEvents.elementAt(i)).id == skillId) {
                group = skill.group;
                skill.cooldown = 0;
                break;
            }
        }

        if (group != 0) {
            for (int i = 0; i < GameState.getInstance().pendingEvents.size(); i ++ ) {
            	SkillData skill;
                if ((skill = (SkillData)GameState.getInstance().pendingEvents.elementAt(i)).group == group) {
                    skill.cooldown = 0;
                }
            }
            return;
        }
    }

    public static void insertQuest(ItemGroup quest) {
        if (GameState.getInstance().eventList != null) {
            byte index = 0;
            // Inserts after every entry whose group is less than or equal to the new one, keeping
            // the list sorted and placing equal groups in arrival order. Nothing is inserted while
            // eventList is null.
            for (byte i = 0; i < GameState.getInstance().eventList.size() && ((ItemGroup) GameState.getInstance().eventList.elementAt(i)).group <= quest.group; i ++ ) {
                index ++ ;
            }
            GameState.getInstance().eventList.insertElementAt(quest, index);
            return;
        }
    }

    /**
     * Only the first character with a matching name is flagged.
     */
    public static void setNpcFlag(String name, boolean flag) {
        Enumeration enumeration = GameState.getInstance().itemMap.elements();
        Character character;
        do {
            if (!enumeration.hasMoreElements()) {
                return;
            }
            character = (Character)enumeration.nextElement();
        } while(!name.equals(character.name));
        character.changed = flag;
    }

    public static void refreshActiveQuests() {

        byte count = 0;
        // At most 4 matching entries fit; a fifth match would overflow indexes. Entries naming the
        // player, or from another tab, are skipped.
        byte[] indexes = new byte[4];
        if (GameState.getInstance().eventList != null) {
            for (byte i = 0; i < GameState.getInstance().eventList.size(); i ++ ) {
                String questName = ((ItemGroup) GameState.getInstance().eventList.elementAt(i)).name;
                byte tabId = ((ItemGroup)GameState.getInstance().eventList.elementAt(i)).group;
                if (questName.equals(GameWorld.player.playerName) || tabId != GameWorld.player.currentTab) continue;
                indexes[count] = i;
                count ++ ;
            }
        }

        // count is never -1, so packetBuffer is always rebuilt, as an empty array when nothing
        // matches. The null branch is never reached.
        if (count != -1) {
            GameState.getInstance().packetBuffer = new byte[count];
            for (byte i = 0; i < count; i ++ ) {
                GameState.getInstance().packetBuffer[i] = indexes[i];
            }

            for (byte i = 0; i < GameState.getInstance().packetBuffer.length; i ++ ) {
                ItemGroup group = (ItemGroup) GameState.getInstance().eventList.elementAt(GameState.getInstance().packetBuffer[i]);
                Enumeration enumeration = GameState.getInstance().itemMap.elements();
                while (enumeration.hasMoreElements()) {
                	Character character;
                    if ((character = (Character)enumeration.nextElement()).name.equals(group.name)) {
                        // Entries are marked dead when the matching character's hp is 0. They copy
                        // hp and mp together with their maximums.
                        if (character.hp == 0) {
                            group.dead = true;
                        } else {
                            group.dead = false;
                        }

                        group.hp = character.hp;
                        group.maxHp = character.maxHp;
                        group.mp = character.mp;
                        group.maxMp = character.maxMp;
                    }
                }
            }

        } else {
            GameState.getInstance().packetBuffer = null;
        }
    }

    public static void setQuestProgress(Character character, int value, int limit) {

        if (character != null && GameState.getInstance().packetBuffer != null) {
            for (byte i = 0; i < GameState.getInstance().packetBuffer.length; i ++ ) {
            	byte index = GameState.getInstance().packetBuffer[i];
            	ItemGroup group;
                if ((group = (ItemGroup)GameState.getInstance().eventList.elementAt(index)).name.equals(character.name) && group.group == GameWorld.player.currentTab) {
                    if (value == 0) {
                        group.dead = true;
                    } else {
                        group.dead = false;
                    }

                    group.hp = value;
                    if (limit != -1) {
                        group.maxHp = limit;
                    }
                    int cap;
                    // A maximum of -1 means no cap. For example, hp 120 with maxHp 100 is clamped
                    // to 100.
                    if ((cap = group.maxHp) != -1 && group.hp > cap) {
                        group.hp = cap;
                    }
                    character.changed = true;
                    return;
                }
            }
        }
    }

    public static void setQuestLimit(Character character, int limit, int rewardB) {

        if (character != null && GameState.getInstance().packetBuffer != null) {
            for (byte i = 0; i < GameState.getInstance().packetBuffer.length; i ++ ) {
            	byte index = GameState.getInstance().packetBuffer[i];
            	ItemGroup group;
                if ((group = (ItemGroup)GameState.getInstance().eventList.elementAt(index)).name.equals(character.name) && group.group == GameWorld.player.currentTab) {
                    group.mp = limit;
                    if (rewardB != -1) {
                        group.maxMp = rewardB;
                    }
                    int cap;
                    if ((cap = group.maxMp) != -1 && group.mp > cap) {
                        group.mp = cap;
                    }
                    character.changed = true;
                    return;
                }
            }
        }
    }

    /**
     * packetBuffer must be non-null here, unlike in the name-based variants, because its length is
     * read without a check.
     */
    public static void setQuestProgressById(int id, int value, int limit) {
        byte i = 0;
        while (i < GameState.getInstance().packetBuffer.length) {
            byte index = GameState.getInstance().packetBuffer[i];
            ItemGroup group;
            if ((group = (ItemGroup)GameState.getInstance().eventList.elementAt(index)).id != id) {
                i ++ ;
                continue;
            }
            if (value == 0) {
                group.dead = true;
            } else {
                group.dead = false;
            }

            group.hp = value;
            if (limit != -1) {
                group.maxHp = limit;
            }
            int cap;
            if ((cap = group.maxHp) != -1 && group.hp > cap) {
                group.hp = cap;
                return;
            }
            return;
        }

    }

    public static void setQuestLimitById(int id, int limitA, int limitB) {
        byte i = 0;
        while (i < GameState.getInstance().packetBuffer.length) {
            byte index = GameState.getInstance().packetBuffer[i];
            ItemGroup group;
            if ((group = (ItemGroup)GameState.getInstance().eventList.elementAt(index)).id != id) {
                i ++ ;
                continue;
            }

            group.mp = limitA;
            if (limitB != -1) {
                group.maxMp = limitB;
            }
            int cap;
            if ((cap = group.maxMp) != -1 && group.mp > cap) {
                group.mp = cap;
                return;
            }
            return;
        }
    }

    // Shows status 0 while any entry is at or below 20 percent, otherwise hides it
    public final void checkQuestComplete() {
        // Uses integer percent, so current 21 of 100 gives 21 and is not low, while 20 of 100 is.
        // A maximum of 0 throws ArithmeticException.
        Enumeration enumeration = GameState.getInstance().mapTable.elements();
        Item item;
        do {
            if (!enumeration.hasMoreElements()) {
                this.removeStatus((short) 0);
                return;
            }
        } while((item = (Item)enumeration.nextElement()).current * 100 / item.maximum > 20);
        this.addStatus((short) 0);
    }

    /**
     * Only state 0 shows a hint. Focus types 1, 4 and 5 read focusNpc, focusItem and focusObject;
     * any other type reads focusPlayer, which must then be set. An inactive object shows nothing.
     */
    public final void updateTutorialHint() {
        if (this.state == 0) {
            if (GameState.getInstance().focusId < 0) {
                if (!GameWorld.player.paused) {
                    this.setTouchCoords(this.data[0], 7, 3);
                    return;
                }
                this.setTouchCoords(this.data[0], 1, 3);
                return;
            }

            if(GameState.getInstance().focusType == 1)
            {
                if(GameState.getInstance().focusNpc.friendly)
                {
                    if(GameState.getInstance().focusNpc.hasQuest && GameState.getInstance().focusNpc.questReady) {GameState.getInstance();this.setTouchCoords(0, 17, 2);return;}
                     
                    this.setTouchCoords(0, 100, 2);
                    return;
                }
                this.setTouchCoords(0, 7, 2);
                return;
            }
            if(GameState.getInstance().focusType == 4)                  
            {
                if(GameState.getInstance().focusItem.pickable)
                {
                    this.setTouchCoords(0, 14, 2);
                    return;
                }
                this.setTouchCoords(0, 100, 2);
                return;
            }
            if(GameState.getInstance().focusType == 5)                  
            {
                if(GameState.getInstance().focusObject.active)
                {
                    if(GameState.getInstance().focusObject.stage == 0)
                    {
                        this.setTouchCoords(0, 4, 2);
                        return;
                    } else
                    {
                        this.setTouchCoords(0, 14, 2);
                        return;
                    }
                }
            } else
            {
                if(!GameState.getInstance().focusPlayer.attackable)
                 {
                    if(GameState.getInstance().focusType == 3)
                    {
                        this.setTouchCoords(0, 100, 2);
                        return;
                    }
                    // A non-attackable player of the same level as the local player gets hint 4;
                    // otherwise hint 100 is shown.
                    if(GameState.getInstance().focusPlayer.level == GameWorld.player.level)
                    {
                        this.setTouchCoords(0, 4, 2);
                        return;
                    }
                    this.setTouchCoords(0, 100, 2);
                    return;
                } 
                if (GameWorld.player.cooldown > 0 && GameWorld.player.cooldownActive) {
                    this.setTouchCoords(0, 100, 2);
                    return;
                } 
                if (GameState.getInstance().focusPlayer.status == 5) {
                    this.setTouchCoords(0, 100, 2);
                    return;
                }
                this.setTouchCoords(0, 5, 2);
            }
        }
    }

    
}
