package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/** Game coordinator singleton: hotkey slot bindings, item stat texts and pending trades. */
public final class GameController implements GameScreen, Labels {
   private boolean active = false;
   public short anchorX2;
   private boolean active3 = false;
   public static boolean debugMode = false;
   // [0] = pending action, [1] = its argument
   private static byte[] pathBuffer;
   public byte attackPower;

   /**
    * Returns one display line per stat id present in statIds, in a fixed order; ids that are
    * absent add no line. statIds and statValues are parallel arrays, so statValues must be at
    * least as long as the matching index.
    */
   private static Vector buildStatBonusTexts(byte[] setBonuses, byte[] statIds, int[] statValues) {
      Vector lines = new Vector(1, 1);
      byte tier = 0;
      if (setBonuses != null) {
         // The tier comes only from the length of setBonuses: more than 4 entries gives tier 2,
         // exactly 4 gives tier 1, and anything shorter (or null) gives tier 0, which suppresses
         // every bonus in brackets.
         tier = (byte)(setBonuses.length > 4 ? 2 : (setBonuses.length == 4 ? 1 : 0));
      }

      // Tier 2 reads its bonus percentage from setBonuses[2] and tier 1 from setBonuses[0].
      // buildResistTexts uses different indexes, so the two must not be unified.
      byte bonusIndex = (byte)(tier == 2 ? 2 : 0);
      byte index;
      StringBuffer text;
      if ((index = indexOfByte((byte)7, statIds)) != -1) {
         text = new StringBuffer();
         text.append("Nhẫn Nại ");
         text.append("+ ");
         text.append(statValues[index]);
         if (tier != 0 && setBonuses[bonusIndex] > 0) {
            // Computes a percentage of the stat, in tenths, rounded half up. For example, a bonus
            // of 15 on a stat of 40 gives (15*40*10+50)/100 = 60. Here 15*40 = 600, so 6000+50 =
            // 6050, and 6050/100 = 60.
            int bonus = (setBonuses[bonusIndex] * statValues[index] * 10 + 50) / 100;
            text.append(" (");
            text.append(bonus);
            text.append(")");
         }

         lines.addElement(text.toString());
      }

      if ((index = indexOfByte((byte)8, statIds)) != -1) {
         text = new StringBuffer();
         text.append("Trí Tuệ ");
         text.append("+ ");
         text.append(statValues[index]);
         if (tier != 0 && setBonuses[bonusIndex] > 0) {
            int bonus = (setBonuses[bonusIndex] * statValues[index] * 10 + 50) / 100;
            text.append(" (");
            text.append(bonus);
            text.append(")");
         }

         lines.addElement(text.toString());
      }

      if ((index = indexOfByte((byte)9, statIds)) != -1) {
         text = new StringBuffer();
         text.append("Sức Mạnh ");
         text.append("+ ");
         text.append(statValues[index]);
         if (tier != 0 && setBonuses[bonusIndex] > 0) {
            int bonus = (setBonuses[bonusIndex] * statValues[index] * 10 + 50) / 100;
            text.append(" (");
            text.append(bonus);
            text.append(")");
         }

         lines.addElement(text.toString());
      }

      if ((index = indexOfByte((byte)10, statIds)) != -1) {
         text = new StringBuffer();
         text.append("Tinh Thần ");
         text.append("+ ");
         text.append(statValues[index]);
         if (tier != 0 && setBonuses[bonusIndex] > 0) {
            int bonus = (setBonuses[bonusIndex] * statValues[index] * 10 + 50) / 100;
            text.append(" (");
            text.append(bonus);
            text.append(")");
         }

         lines.addElement(text.toString());
      }

      if ((index = indexOfByte((byte)11, statIds)) != -1) {
         text = new StringBuffer();
         text.append("Nhanh Nhẹn ");
         text.append("+ ");
         text.append(statValues[index]);
         if (tier != 0 && setBonuses[bonusIndex] > 0) {
            int bonus = (setBonuses[bonusIndex] * statValues[index] * 10 + 50) / 100;
            text.append(" (");
            text.append(bonus);
            text.append(")");
         }

         lines.addElement(text.toString());
      }

      if ((index = indexOfByte((byte)12, statIds)) != -1) {
         text = new StringBuffer();
         text.append("May Mắn ");
         text.append("+ ");
         text.append(statValues[index]);
         if (tier != 0 && setBonuses[bonusIndex] > 0) {
            int bonus = (setBonuses[bonusIndex] * statValues[index] * 10 + 50) / 100;
            text.append(" (");
            text.append(bonus);
            text.append(")");
         }

         lines.addElement(text.toString());
      }

      if ((index = indexOfByte((byte)13, statIds)) != -1) {
         text = new StringBuffer();
         text.append("HP ");
         text.append("+ ");
         text.append(statValues[index]);
         if (tier != 0 && setBonuses[bonusIndex] > 0) {
            int bonus = (setBonuses[bonusIndex] * statValues[index] * 10 + 50) / 100;
            text.append(" (");
            text.append(bonus);
            text.append(")");
         }

         lines.addElement(text.toString());
      }

      // Ids 47 and 48 are placed after id 13, and ids 49 and 50 after id 14, so the per-second
      // lines follow their HP or MP line rather than running in id order.
      if ((index = indexOfByte((byte)47, statIds)) != -1) {
         text = new StringBuffer();
         text.append("Tái tạo ");
         text.append("+ ");
         text.append(statValues[index]);
         if (tier != 0 && setBonuses[bonusIndex] > 0) {
            int bonus = (setBonuses[bonusIndex] * statValues[index] * 10 + 50) / 100;
            text.append(" (");
            text.append(bonus);
            text.append(")");
         }

         text.append(" HP / giây");
         lines.addElement(text.toString());
      }

      if ((index = indexOfByte((byte)48, statIds)) != -1) {
         text = new StringBuffer();
         text.append("Hồi phục ");
         text.append("+ ");
         text.append(statValues[index]);
         if (tier != 0 && setBonuses[bonusIndex] > 0) {
            int bonus = (setBonuses[bonusIndex] * statValues[index] * 10 + 50) / 100;
            text.append(" (");
            text.append(bonus);
            text.append(")");
         }

         text.append(" HP / giây");
         lines.addElement(text.toString());
      }

      if ((index = indexOfByte((byte)14, statIds)) != -1) {
         text = new StringBuffer();
         text.append("MP ");
         text.append("+ ");
         text.append(statValues[index]);
         if (tier != 0 && setBonuses[bonusIndex] > 0) {
            int bonus = (setBonuses[bonusIndex] * statValues[index] * 10 + 50) / 100;
            text.append(" (");
            text.append(bonus);
            text.append(")");
         }

         lines.addElement(text.toString());
      }

      if ((index = indexOfByte((byte)49, statIds)) != -1) {
         text = new StringBuffer();
         text.append("Tái tạo ");
         text.append("+ ");
         text.append(statValues[index]);
         if (tier != 0 && setBonuses[bonusIndex] > 0) {
            int bonus = (setBonuses[bonusIndex] * statValues[index] * 10 + 50) / 100;
            text.append(" (");
            text.append(bonus);
            text.append(")");
         }

         text.append(" MP / giây");
         lines.addElement(text.toString());
      }

      if ((index = indexOfByte((byte)50, statIds)) != -1) {
         text = new StringBuffer();
         text.append("Hồi phục ");
         text.append("+ ");
         text.append(statValues[index]);
         if (tier != 0 && setBonuses[bonusIndex] > 0) {
            int bonus = (setBonuses[bonusIndex] * statValues[index] * 10 + 50) / 100;
            text.append(" (");
            text.append(bonus);
            text.append(")");
         }

         text.append(" MP / giây");
         lines.addElement(text.toString());
      }

      return lines;
   }

   /**
    * Same shape as buildStatBonusTexts, for ids 20 to 24. The bonus rounding is identical, but the
    * bonus index differs.
    */
   private static Vector buildResistTexts(byte[] setBonuses, byte[] statIds, int[] statValues) {
      byte tier = 0;
      if (setBonuses != null) {
         tier = (byte)(setBonuses.length > 4 ? 2 : (setBonuses.length == 4 ? 1 : 0));
      }

      // Tier 2 reads setBonuses[3] and tier 1 reads setBonuses[1]. The value 2 is only picked for
      // tier 0, and tier 0 never reads the array.
      byte bonusIndex = (byte)(tier == 2 ? 3 : (tier == 1 ? 1 : 2));
      Vector lines = new Vector(1, 1);

      byte index;
      StringBuffer text;
      if ((index = indexOfByte((byte)20, statIds)) != -1) {
         (text = new StringBuffer()).append("Kháng Quang ");
         text.append("+ ");
         text.append(statValues[index]);
         if (tier != 0 && setBonuses[bonusIndex] > 0) {
            int bonus = (setBonuses[bonusIndex] * statValues[index] * 10 + 50) / 100;
            text.append(" (");
            text.append(bonus);
            text.append(")");
         }

         lines.addElement(text.toString());
      }

      if ((index = indexOfByte((byte)21, statIds)) != -1) {
         (text = new StringBuffer()).append("Kháng Hắc ");
         text.append("+ ");
         text.append(statValues[index]);
         if (tier != 0 && setBonuses[bonusIndex] > 0) {
            int bonus = (setBonuses[bonusIndex] * statValues[index] * 10 + 50) / 100;
            text.append(" (");
            text.append(bonus);
            text.append(")");
         }

         lines.addElement(text.toString());
      }

      if ((index = indexOfByte((byte)22, statIds)) != -1) {
         (text = new StringBuffer()).append("Kháng Hỏa ");
         text.append("+ ");
         text.append(statValues[index]);
         if (tier != 0 && setBonuses[bonusIndex] > 0) {
            int bonus = (setBonuses[bonusIndex] * statValues[index] * 10 + 50) / 100;
            // These three lines add "(" with no leading space, unlike the first two resist lines,
            // so the rendered text differs between them.
            text.append("(");
            text.append(bonus);
            text.append(")");
         }

         lines.addElement(text.toString());
      }

      if ((index = indexOfByte((byte)23, statIds)) != -1) {
         (text = new StringBuffer()).append("Kháng Băng ");
         text.append("+ ");
         text.append(statValues[index]);
         if (tier != 0 && setBonuses[bonusIndex] > 0) {
            int bonus = (setBonuses[bonusIndex] * statValues[index] * 10 + 50) / 100;
            text.append("(");
            text.append(bonus);
            text.append(")");
         }

         lines.addElement(text.toString());
      }

      if ((index = indexOfByte((byte)24, statIds)) != -1) {
         (text = new StringBuffer()).append("Kháng Mộc ");
         text.append("+ ");
         text.append(statValues[index]);
         if (tier != 0 && setBonuses[bonusIndex] > 0) {
            int bonus = (setBonuses[bonusIndex] * statValues[index] * 10 + 50) / 100;
            text.append("(");
            text.append(bonus);
            text.append(")");
         }

         lines.addElement(text.toString());
      }

      return lines;
   }

   /**
    * Returns the first position of value, or -1 when it is absent or the array is null. The index
    * is a byte, so only the first 127 positions can be returned.
    */
   private static byte indexOfByte(byte value, byte[] values) {
      if (values != null) {
         // Linear search
         for(byte index = 0; index < values.length; ++index) {
            if (values[index] == value) {
               return index;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   /**
    * Returns 0 when key is not found, so a missing stat reads the same as a stat of zero.
    */
   public static int getValueForByte(byte key, byte[] keys, int[] values) {
      getInstance();
      byte index;
      return (index = indexOfByte(key, keys)) == -1 ? 0 : values[index];
   }

   /**
    * Minutes are truncated, not rounded. For example, 7,260,000 ms becomes 121 minutes, which is 2
    * hours and 1 minute. The hours part is left out when it is zero.
    */
   public static void formatDuration(long millis) {
      millis /= 60000L;
      int hours = (int)millis / 60;
      int minutes = (int)millis % 60;
      StringBuffer text = new StringBuffer();
      if (hours != 0) {
         text.append(hours);
         text.append(" giờ ");
      }

      text.append(minutes);
      text.append(" phút");
   }

   /**
    * Rebuilds all 26 slot rows from slotData, replacing the grid and its parallel icon, role and
    * id arrays. Column 4 holds the slot kind, and column 0 holds the bound id.
    */
   public static void loadSlots(int[][] slotData, short[] iconIds, String[] names) {
      GameState.getInstance().guildGrid = new int[26][6];
      GameState.getInstance().guildIcons = new Image[26];
      GameState.getInstance().guildRoles = new String[26];
      GameState.getInstance().guildSlots = new short[26];
      boolean hasSkillSlots = false;

      byte slot;
      byte column;
      nextSlot:
      for(slot = 0; slot < 26; ++slot) {
         // A kind-2 slot is kept only if a skill list exists; otherwise it is downgraded to empty
         // before the copy below.
         if (slotData[slot][4] == 2) {
            if (GameState.getInstance().pendingEvents != null) {
               hasSkillSlots = true;
            } else {
               slotData[slot][4] = 0;
            }
         } else if (slotData[slot][4] == 3) {
            GameState.getInstance().guildSlots[slot] = iconIds[slot];
            GameState.getInstance().guildIcons[slot] = ImageLoader.loadImage(String.valueOf(iconIds[slot]), ScreenManager.getFontA());
            GameState.getInstance().guildRoles[slot] = names[slot];
         }

         // Copies however many columns the source row has. If a row has more than 6 columns,
         // writing past the 6-wide grid fails.
         column = 0;

         while(true) {
            if (column >= slotData[slot].length) {
               continue nextSlot;
            }

            GameState.getInstance().guildGrid[slot][column] = slotData[slot][column];
            ++column;
         }
      }

      // Skill slots are resolved after the copy, because refreshSlotLinks reads guildGrid rather
      // than slotData.
      if (hasSkillSlots) {
         refreshSlotLinks();
      }

      // Kind-1 slots get their icon and name only after the whole grid is filled in, from the id
      // in column 0.
      for(slot = 0; slot < 26; ++slot) {
         if (GameState.getInstance().guildGrid[slot][4] == 1) {
            GameState.getInstance().guildSlots[slot] = mapItemId((byte)GameState.getInstance().guildGrid[slot][0]);
            GameState.getInstance().guildIcons[slot] = ImageLoader.loadImage(String.valueOf(mapItemId((byte)GameState.getInstance().guildGrid[slot][0])), ScreenManager.getFontB());
            GameState.getInstance().guildRoles[slot] = lookupName((byte)GameState.getInstance().guildGrid[slot][0]);
         }
      }
   }

   /**
    * First unlinks every skill, then relinks each kind-2 slot to the first skill whose skillId
    * matches column 0. A slot with no match is cleared. The loop dereferences pendingEvents
    * without a null check, so a kind-2 slot requires the list to exist.
    */
   public static void refreshSlotLinks() {
      int index;
      if (GameState.getInstance().pendingEvents != null) {
         for(index = 0; index < GameState.getInstance().pendingEvents.size(); ++index) {
            ((SkillData)GameState.getInstance().pendingEvents.elementAt(index)).slotIndex = -1;
         }
      }

      for(byte slot = 0; slot < 26; ++slot) {
         if (GameState.getInstance().guildGrid[slot][4] == 2) {
            index = 0;

            while(true) {
               if (index >= GameState.getInstance().pendingEvents.size()) {
                  clearSlot(slot);
                  break;
               }

               SkillData skill;
               if ((skill = (SkillData)GameState.getInstance().pendingEvents.elementAt(index)).skillId == GameState.getInstance().guildGrid[slot][0]) {
                  // Column 3 stores the skill's position in pendingEvents. clearSlot re-checks
                  // that position against the skillId before trusting it.
                  GameState.getInstance().guildGrid[slot][3] = index;
                  GameState.getInstance().guildGrid[slot][4] = 2;
                  GameState.getInstance().guildGrid[slot][1] = 0;
                  GameState.getInstance().guildGrid[slot][2] = 0;
                  GameState.getInstance().guildIcons[slot] = ImageLoader.loadImage(String.valueOf(skill.level), ScreenManager.getFontA());
                  GameState.getInstance().guildSlots[slot] = skill.level;
                  GameState.getInstance().guildRoles[slot] = skill.skillName;
                  skill.slotIndex = slot;
                  break;
               }

               ++index;
            }
         }
      }

   }

   /**
    * Detaches whatever the slot points to, then zeroes all five columns and the parallel arrays.
    * The slot ends up empty (kind 0) whatever it held.
    */
   private static void clearSlot(byte slot) {
      int index;
      Enumeration items;
      if (GameState.getInstance().guildGrid[slot][4] == 2) {
         // The stored position can be stale, so the skill is unlinked only if it is still in range
         // and still has the same id.
         if ((index = GameState.getInstance().guildGrid[slot][3]) < GameState.getInstance().pendingEvents.size() && GameState.getInstance().guildGrid[slot][0] == ((SkillData)GameState.getInstance().pendingEvents.elementAt(index)).skillId) {
            ((SkillData)GameState.getInstance().pendingEvents.elementAt(index)).slotIndex = -1;
         }
      } else if (GameState.getInstance().guildGrid[slot][4] == 3 && (isScreenActive(36) || isScreenActive(38) || isScreenActive(39))) {
         items = GameState.getInstance().nameTable.elements();

         while(items.hasMoreElements()) {
            Item item;
            if ((item = (Item)items.nextElement()).slot == slot) {
               item.slot = -1;
            }
         }
      }

      GameState.getInstance().guildGrid[slot][4] = 0;
      GameState.getInstance().guildGrid[slot][0] = 0;
      GameState.getInstance().guildGrid[slot][1] = 0;
      GameState.getInstance().guildGrid[slot][2] = 0;
      GameState.getInstance().guildGrid[slot][3] = 0;
      GameState.getInstance().guildIcons[slot] = null;
      GameState.getInstance().guildSlots[slot] = 0;
      GameState.getInstance().guildRoles[slot] = null;
   }

   /**
    * Only kind-3 slots take new values in columns 1 to 3; other kinds are left unchanged.
    */
   public static void updateSlot(byte slot, int firstValue, int secondValue, int thirdValue) {
      if (GameState.getInstance().guildGrid[slot][4] == 3) {
         GameState.getInstance().guildGrid[slot][1] = firstValue;
         GameState.getInstance().guildGrid[slot][2] = secondValue;
         GameState.getInstance().guildGrid[slot][3] = thirdValue;
      }

   }

   /**
    * A key id may be bound to only one kind-1 slot. Any earlier binding of the id is cleared
    * before the slot is reused.
    */
   private static void assignSlot(byte slot, byte keyId) {
      for(byte other = 0; other < 26; ++other) {
         if (GameState.getInstance().guildGrid[other][4] == 1 && GameState.getInstance().guildGrid[other][0] == keyId) {
            clearSlot(other);
            break;
         }
      }

      clearSlot(slot);
      GameState.getInstance().guildGrid[slot][0] = keyId;
      GameState.getInstance().guildGrid[slot][1] = 0;
      GameState.getInstance().guildGrid[slot][2] = 0;
      GameState.getInstance().guildGrid[slot][3] = 0;
      // guildSlots stores the raw key id, while the icon is loaded from the mapped id.
      GameState.getInstance().guildSlots[slot] = (byte)GameState.getInstance().guildGrid[slot][0];
      GameState.getInstance().guildIcons[slot] = ImageLoader.loadImage(String.valueOf(mapItemId((byte)GameState.getInstance().guildGrid[slot][0])), ScreenManager.getFontB());
      GameState.getInstance().guildRoles[slot] = lookupName(keyId);
      GameState.getInstance().guildGrid[slot][4] = 1;
   }

   /**
    * Does work only when one of the first four entries in keys differs from the stored value. It
    * then rebinds all four keys at once, sends the whole array, and stops. keys must have at least
    * 4 entries, each below 13.
    */
   public static void applyKeyConfig(byte[] keys) {
      for(byte slot = 0; slot < 4; ++slot) {
         if (ChatManager.getInstance().keyValues[slot] != ChatManager.getInstance().valueFor(keys[slot])) {
            int index;
            for(index = 0; index < 4; ++index) {
               // Only the first 13 slots are searched here. Each key also owns a mirror slot 13
               // places later, which is cleared just below.
               for(byte other = 0; other < 13; ++other) {
                  if (GameState.getInstance().guildGrid[other][4] == 1 && GameState.getInstance().guildGrid[other][0] == index + 1) {
                     clearSlot(other);
                     break;
                  }
               }

               clearSlot(keys[index]);
               clearSlot((byte)(keys[index] + 13));
               assignSlot(keys[index], (byte)(index + 1));
               ChatManager.getInstance().keyValues[index] = ChatManager.getInstance().valueFor(keys[index]);
            }

            ChatManager.getInstance().reloadKeys();

            // An IOException is only printed. Local bindings stay changed even if the send fails.
            try {
               DataOutputStream stream = ConnectionManager.beginPacket((short)1044);

               for(index = 0; index < keys.length; ++index) {
                  stream.writeByte(keys[index]);
               }

               ConnectionManager.getInstance().send();
            } catch (IOException e) {
               e.printStackTrace();
            }
            break;
         }
      }

   }

   /**
    * The key is taken modulo 13, so a slot and its mirror 13 higher get the same label. Values 0
    * to 8 show as 1 to 9.
    */
   public static String directionName(byte key) {
      String suffix = "";
      switch(key %= 13) {
         case -1:
            return "";
         case 9:
            return "Trên " + suffix;
         case 10:
            return "Trái " + suffix;
         case 11:
            return "Phải " + suffix;
         case 12:
            return "Xuống " + suffix;
         default:
            return key + 1 + suffix;
      }
   }

   public static void showMessage(byte type, String text) {
      ScreenManager.getInstance().setScreen(4);
      ScreenManager.getInstance().setScreen((byte)3);
      Controller.getInstance().resetSelection();
      Controller.getInstance().handleCommand(type, text);
   }

   /**
    * Falls back to indexing entryPairs directly by id when id is not in Data.itemIds. A negative
    * or too-large id will throw.
    */
   private static String lookupName(byte id) {
      Controller.getInstance().entryPairs = Data.itemNames;

      for(int index = 0; index < Data.itemIds.length; ++index) {
         if (Data.itemIds[index] == id) {
            return Data.itemNames[index];
         }
      }

      return Controller.getInstance().entryPairs[id];
   }

   /**
    * Returns the id unchanged when it has no icon mapping.
    */
   private static byte mapItemId(byte id) {
      for(int index = 0; index < Data.itemIds.length; ++index) {
         if (Data.itemIds[index] == id) {
            return Data.iconIds[index];
         }
      }

      return id;
   }

   /**
    * Creates the list on first use. Entries are appended as 4-byte arrays in call order.
    */
   public static void queueEntry(byte first, byte second, byte third, byte fourth) {
      byte[] entry = new byte[]{first, second, third, fourth};
      if (GameState.getInstance().npcList == null) {
         GameState.getInstance().npcList = new Vector(1, 1);
      }

      GameState.getInstance().npcList.addElement(entry);
   }

   /**
    * The pending action is recorded, and debugMode is set, even when there is nothing to sell.
    * finishPendingTrade must therefore still run afterwards.
    */
   public static void startSell(byte action, byte argument) {
      if (GameState.getInstance().hintTable != null) {
         getInstance();
         showMessage((byte)-11, Data.titles[0]);
         Controller.getInstance().selectItem((Hashtable)GameState.getInstance().hintTable.get(Integer.valueOf(0)), GameState.getInstance().dialogA.selectedIndex());
         Controller.getInstance().setSelection(100, 2);
      } else {
         ChatManager.getInstance().addMessage("Không có hàng hóa để bán!");
      }

      // Only the first two bytes are ever read back; the other three are always zero.
      pathBuffer = new byte[5];
      pathBuffer[0] = action;
      pathBuffer[1] = argument;
      pathBuffer[2] = 0;
      pathBuffer[3] = 0;
      pathBuffer[4] = 0;
      debugMode = true;
   }

   /**
    * Runs the recorded follow-up once and then clears it, so a second call does nothing. Actions
    * other than 4, 7 and 2 are dropped without any effect.
    */
   public static void finishPendingTrade() {
      if (pathBuffer != null) {
         byte action = pathBuffer[0];
         byte argument = pathBuffer[1];
         if (action == 4) {
            ScreenManager.getInstance().setScreen(3);
            ScreenManager.getInstance().setScreen((byte)4);
            Confirmation.getInstance().openMenu((byte)0);
            GameState.getInstance().npcList = null;
         } else if (action == 7) {
            ScreenManager.getInstance().setScreen(3);
            getInstance().onEvent(argument);
         } else if (action == 2) {
            ScreenManager.getInstance().setScreen(3);
         }
      }

      pathBuffer = null;
      debugMode = false;
   }

   /**
    * Accepts null and does nothing in that case.
    */
   private static void clearVector(Vector vector) {
      if (vector != null) {
         vector.removeAllElements();
      }
   }
}
