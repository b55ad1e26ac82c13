/*
 * Carries one item's data and converts part of it to and from a byte array with DataInputStream
 * and DataOutputStream. The byte-array constructor reads fields in exactly the order and widths
 * toBytes writes them, so a field added to one must go at the same place in the other. Every field
 * outside that list, such as silverCost, bookRequirements, skillName and most fields declared
 * after pairedItemCode, keeps its default after a round trip.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

// 物品信息类
public final class RecordData{
	public int id;// ID
	public int version;// 版本号
	public short iconId;// 物品类型
	public int flags;
	/**
	 * Stays -1 when never set or when a byte array ends before it.
	 */
	public int parentId = -1;
	public byte level;// 等级

	public short hp;
	public short attack;
	public short defense;
	public short speed;
	public int cost;
	private short reserved;
	public short rarity;

	public String itemName = "";// 物品名
	public String name = "";// 物品描述
	public String description = "";// 物品icon
	public byte hiddenCode = 0;
	public String hiddenValue = "";
	public byte sourceCode = 0;
	public String sourceValue = "";
	public String sourceName = "";
	public String sourceDesc = "";

	public short minFindLevel = 1;
	public short maxFindLevel = 1;
	public int findMapId = 0;
	public byte findEquipType = 0;
	public byte findEquipCount = 1;
	public byte stackable;
	public boolean droppable;

	public byte equipSlot = -1;
	public byte skillUnlockLevel = -1;
	public int effectId = -1;
	public byte wearLevel = -1;
	public int effectValue = 0;
	public short bonusHp;
	public short bonusAttack;
	public short bonusDefense;
	public short bonusSpeed;
	public short extraStat1;
	public short extraStat2;
	public short extraStat3;
	public byte staminaCost;
	public byte spiritCost;
	/**
	 * Not written by toBytes, like bookRequirements, bookLevel and skillName below.
	 */
	public byte[] silverCost;
	public String bonusDesc = "";
	public String otherDesc = "";
	public byte userType;
	public byte quality = -1;
	public byte setCount;

	public String setName = "";
	public String setDesc = "";
	public byte[] setBonusTypes;
	/**
	 * Set bonuses as parallel arrays; each is serialized with its own length, so a byte array can
	 * hold different lengths for the two.
	 */
	public int[] setBonusValues;
	public byte socketElement = -1;
	public short pairedItemCode;
	public byte[] bookRequirements;
	public byte bookLevel;
	public String skillName;

	// Fields the packet readers and screens use. Of these only slot, nameColor, price, bindState,
	// count and stock are in the byte form (appended at its end, for the mall cache).

	/** Hashtable key of the entry (bag slot, category index, pet index). Must be int so that autoboxed keys are Integer. */
	public int slot;
	/** The shortcut bar's slot the item was put on, -1 for none. */
	public byte keySlot = -1;
	/** Stack size; a reader's -1 means "use maxCount". */
	public short count;
	public short maxCount;
	/** Display colour of the name, GameData.statValues[quality]. */
	public int nameColor;
	public int price;
	public int sellPrice;
	public int altPrice;
	public short stock;
	public byte bindState;
	public byte enhanceLevel;
	/** 1 no binding, 2 binds when equipped, 3 binds when received. */
	public byte bindType;
	public byte lockState;
	public boolean locked;
	public byte sealState;
	public byte attachFlag;
	public short durability;
	public short maxDurability;
	public byte usable;
	/** Armour faction requirement, 1 to 3 (GameData.armorNames). */
	public byte armorIndex;
	/** Weapon class requirement, 10 and up (GameData.weaponNames[weaponIndex % 10]). */
	public byte weaponIndex;
	public short minAttack;
	public short maxAttack;
	public short minDefense;
	public short maxDefense;
	public short setId;
	public String setDescription = "";
	/** Tagged property codes and their values, parallel arrays. */
	public byte[] attrCodes;
	public int[] attrValues;
	public byte[] bonusIds;
	public String extraText = "";
	public String maker = "";
	/** Gem socket states, one byte per socket. */
	public byte gemSlotCount;
	public byte[] slotFlags;
	public short slotKey;
	public int attackRange;
	public int attackSpeed;
	public int physCritRate;
	public int magicCritRate;
	public int hitRate;
	public int dodgeRate;
	public int iconIndex;
	public short imageId;
	public byte effectType;
	public short displayMode;
	public int actionId = -1;
	public int frame;
	public int durationType;
	public int durationLeft;
	public byte state;
	public short posX;
	public short posY;
	public int value;
	public int stat;
	public int bonus;
	public byte tradeLocked;
	public byte tradeFlag;
	public byte tier;
	public byte rank;
	public byte weight;
	public int lifetime;
	public int extraA;
	public int extraB;
	public byte limited;
	public short subType;
	public int typeId;
	public byte sourceIndex;
	public int sourceId;
	public byte source;
	public boolean isLocal;
	public boolean selected;
	public byte tabIndex;
	public int equipId;
	public byte grade;
	public byte category;
	public byte bound;
	public int expiry;
	public byte[] options;
	public short strength;
	public short agility;
	public short vitality;
	public short intellect;
	public short luck;
	public byte upgradeLevel;
	public int skillId;
	public short cooldown;
	public short range;
	public int cardIndex;
	public String ownerName = "";
	public String slotLabel = "";
	public String slotName = "";
	public String effectText = "";
	// mail entries
	public String sender = "";
	public String sendTime = "";
	public String mailBody = "";
	public byte readState;
	public byte attachmentFlag;
	// pets
	public int petId;
	public short petForm;
	public short petSkillLevel;
	public short petGrade;
	public short petStage;
	public int feedValue;
	public byte petFollow;
	public short petType;
	public int petStatus;
	// kill records: [0] boss kill level, [1] enemy kill level
	public byte[] killLevels = new byte[2];
	public String bossKillText = "";
	public String enemyKillText = "";

	public RecordData() {
	}

	/** 从字节数组读到对象里 */
	public RecordData(byte[] bytes) {
		// A null array throws NullPointerException here, outside the try. A too-short or malformed
		// array stops at the first failed read, and the object keeps what was read plus defaults
		// for the rest.
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bais);
		try {
			// Fixed-width reads: ints take 4 bytes, shorts 2, bytes and booleans 1, and each
			// readUTF takes a 2-byte length then that many modified UTF-8 bytes; so bytes 0 to 3
			// are id and 4 to 7 are version.
			id = dis.readInt();
			version = dis.readInt();
			iconId = dis.readShort();
			flags = dis.readInt();
			parentId = dis.readInt();
			level = dis.readByte();
			hp = dis.readShort();
			attack = dis.readShort();
			defense = dis.readShort();
			speed = dis.readShort();
			cost = dis.readInt();
			reserved = dis.readShort();
			rarity = dis.readShort();
			// An encoded length of 0 reads back as an empty string, so the empty defaults
			// round-trip unchanged.
			itemName = dis.readUTF();
			name = dis.readUTF();
			description = dis.readUTF();
			hiddenCode = dis.readByte();
			hiddenValue = dis.readUTF();
			sourceCode = dis.readByte();
			sourceValue = dis.readUTF();
			sourceName = dis.readUTF();
			sourceDesc = dis.readUTF();
			minFindLevel = dis.readShort();
			maxFindLevel = dis.readShort();
			findMapId = dis.readInt();
			findEquipType = dis.readByte();
			findEquipCount = dis.readByte();
			stackable = dis.readByte();
			droppable = dis.readBoolean();
			equipSlot = dis.readByte();
			skillUnlockLevel = dis.readByte();
			effectId = dis.readInt();
			wearLevel = dis.readByte();
			effectValue = dis.readInt();
			bonusHp = dis.readShort();
			bonusAttack = dis.readShort();
			bonusDefense = dis.readShort();
			bonusSpeed = dis.readShort();
			extraStat1 = dis.readShort();
			extraStat2 = dis.readShort();
			extraStat3 = dis.readShort();
			staminaCost = dis.readByte();
			spiritCost = dis.readByte();
			bonusDesc = dis.readUTF();
			otherDesc = dis.readUTF();
			userType = dis.readByte();
			quality = dis.readByte();
			setCount = dis.readByte();
			setName = dis.readUTF();
			setDesc = dis.readUTF();
			// Each array is an int length then its elements. A length of 0 or less leaves the
			// array null and reads nothing, matching toBytes writing 0 for a null array, so an
			// empty array comes back as null.
			int len1 = dis.readInt();
			if (len1 > 0)
				setBonusTypes = new byte[len1];
			for (int i = 0; i < len1; i++) {
				setBonusTypes[i] = dis.readByte();
			}
			int len2 = dis.readInt();
			if (len2 > 0)
				setBonusValues = new int[len2];
			for (int i = 0; i < len2; i++) {
				setBonusValues[i] = dis.readInt();
			}
			socketElement = dis.readByte();
			pairedItemCode = dis.readShort();
			// Mall cache fields, appended after the original layout.
			slot = dis.readInt();
			nameColor = dis.readInt();
			price = dis.readInt();
			bindState = dis.readByte();
			count = dis.readShort();
			stock = dis.readShort();
		} catch (Exception e) {
			// Errors are only printed: callers get an object either way and cannot tell a partial
			// read from a full one.
			e.printStackTrace();
		}
	}

	/** 转成字节数组 */
	public final byte[] toBytes() {
		// Stays null, and is returned as null, if any write fails.
		byte[] byteList = null;
		try {
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bOut);
			// Each write mirrors one read in the byte-array constructor in the same order and
			// width; swapping two lines shifts every later field.
			dout.writeInt(id);
			dout.writeInt(version);
			dout.writeShort(iconId);
			dout.writeInt(flags);
			dout.writeInt(parentId);
			dout.writeByte(level);
			dout.writeShort(hp);
			dout.writeShort(attack);
			dout.writeShort(defense);
			dout.writeShort(speed);
			dout.writeInt(cost);
			dout.writeShort(reserved);
			dout.writeShort(rarity);
			// writeUTF throws on a null string or one over 65535 encoded bytes; the catch then
			// makes toBytes return null, so string fields must be non-null.
			dout.writeUTF(itemName);
			dout.writeUTF(name);
			dout.writeUTF(description);
			dout.writeByte(hiddenCode);
			dout.writeUTF(hiddenValue);
			dout.writeByte(sourceCode);
			dout.writeUTF(sourceValue);
			dout.writeUTF(sourceName);
			dout.writeUTF(sourceDesc);
			dout.writeShort(minFindLevel);
			dout.writeShort(maxFindLevel);
			dout.writeInt(findMapId);
			dout.writeByte(findEquipType);
			dout.writeByte(findEquipCount);
			dout.writeByte(stackable);
			dout.writeBoolean(droppable);
			dout.writeByte(equipSlot);
			dout.writeByte(skillUnlockLevel);
			dout.writeInt(effectId);
			dout.writeByte(wearLevel);
			dout.writeInt(effectValue);
			dout.writeShort(bonusHp);
			dout.writeShort(bonusAttack);
			dout.writeShort(bonusDefense);
			dout.writeShort(bonusSpeed);
			dout.writeShort(extraStat1);
			dout.writeShort(extraStat2);
			dout.writeShort(extraStat3);
			dout.writeByte(staminaCost);
			dout.writeByte(spiritCost);
			dout.writeUTF(bonusDesc);
			dout.writeUTF(otherDesc);
			dout.writeByte(userType);
			dout.writeByte(quality);
			dout.writeByte(setCount);
			dout.writeUTF(setName);
			dout.writeUTF(setDesc);
			int len1 = 0;
			if (setBonusTypes != null)
				len1 = setBonusTypes.length;
			// A null array goes out as length 0, the same as an empty one.
			dout.writeInt(len1);
			for (int i = 0; i < len1; i++) {
				dout.writeByte(setBonusTypes[i]);
			}
			int len2 = 0;
			if (setBonusValues != null)
				len2 = setBonusValues.length;
			dout.writeInt(len2);
			for (int i = 0; i < len2; i++) {
				dout.writeInt(setBonusValues[i]);
			}
			dout.writeByte(socketElement);
			dout.writeShort(pairedItemCode);
			// The six appended fields go last, so a reader that stops after pairedItemCode still
			// finds every earlier field in place.
			dout.writeInt(slot);
			dout.writeInt(nameColor);
			dout.writeInt(price);
			dout.writeByte(bindState);
			dout.writeShort(count);
			dout.writeShort(stock);
			// The bytes are copied out before closing; closing a ByteArrayOutputStream does not
			// discard its contents.
			byteList = bOut.toByteArray();
			bOut.close();
			dout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteList;
	}

}
