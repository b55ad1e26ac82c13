/*
 * Decodes binary server messages for the game client and applies each one to shared singletons
 * such as GameState, GameData, GameController and GameScreen. A packet starts with a big-endian
 * short action code. handlePacket reads that code, optionally logs a round-trip timing line, then
 * branches on the code and reads the message's fields in wire order through a DataInputStream.
 * Most branches return as soon as their fields are consumed; codes 11007 and 11574 leave the
 * switch and go on to a shared asset-table reader at the end. Any read or runtime failure is
 * caught and printed, and state a branch already wrote stays as it was.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Holds only static decode logic and keeps no fields of its own, so everything a packet changes
 * lives in the shared state of other classes.
 */
public final class PacketHandler
{
	/**
	 * Guards a length prefix before it is used to size an array. Over a ByteArrayInputStream,
	 * available() is the count of unread bytes, so a negative length or one larger than what is
	 * left throws EOFException instead of allocating. For example, a length of 12 with 10 bytes
	 * remaining fails, while 10 passes and is returned unchanged. Callers use the returned value
	 * directly as the array size.
	 */
	private static int checkLength(final DataInputStream input, final int length) throws IOException
	{
		if (length < 0 || length > input.available())
			throw new EOFException();
		return length;
	}
	/**
	 * Returns the action code read from the packet, or -1 when even those two bytes cannot be
	 * read, as with an empty array where readShort throws EOFException. The code is returned
	 * whether or not its branch finished, so a fully applied packet and one cut short by the catch
	 * block give the same result. Unknown codes are returned without reading anything further.
	 */
	public static short handlePacket(final byte[] packet)
	{
		// Stays -1 whenever the stream fails before the code is read, because the catch block
		// falls through to the final return.
		short action = -1;
		DataInputStream input = null;
		try
		{
			input = new DataInputStream(new ByteArrayInputStream(packet));
			// Two-byte big-endian code; everything after it is the branch-specific payload.
			action = input.readShort();
			// When the code equals GameData.spriteIdB, the arrival time is stamped and a timing
			// line is logged. This happens before the switch, so the matching code is still
			// handled normally below.
			if (GameData.spriteIdB == action)
			{
				GameData.pingOk = false;
				// The logged delay is lastMessageTime minus lastPingTime: a ping stamped at 1000
				// and a reply at 1250 log "T:250". pingOk is set to false at the same moment.
				GameData.lastMessageTime = System.currentTimeMillis();
				final String log = (new StringBuilder()).append("R:").append(GameData.spriteIdA).append(">").append(GameData.spriteIdB).append("=").append("T:").append(GameData.lastMessageTime - GameData.lastPingTime).toString();
				// The queue is emptied once it holds more than five lines, and only then is the
				// new line added, so it never holds more than six: the seventh line arrives at
				// size 6, clears it, and leaves size 1.
				if (GameData.messageQueue.size() > 5)
					GameData.messageQueue.removeAllElements();
				GameData.messageQueue.addElement(log);
			}
			switch (action)
			{
				case 755:
				{
					// Two version strings and a session token arrive together; the token is stored
					// before the comparison, so it is kept whichever dialog follows.
					final String clientVersion = input.readUTF();
					final String serverVersion = input.readUTF();
					GameData.sessionToken = input.readUTF();
					String info = null;
					// compareTo is a plain lexicographic string comparison. With serverName "2.0"
					// and a server version "1.5" the result is positive, so dialog 120 shows the
					// server version. A negative result picks dialog 110 and shows the client
					// version string instead. Both paths switch to screen 7 before the message.
					if (GameData.serverName.compareTo(serverVersion) >= 0)
					{
						info = (new StringBuilder()).append("Phiên bản client bạn đang sử dụng khác với phiên bản mới nhất cung cấp bởi nhà phát hành. Vui lòng tải lại client! Chi tiết phiên bản:\n➤ Phiên bản hiện tại: ").append(GameData.serverName).append("\n➤ Phiên bản mới nhất: ").append(serverVersion).toString();
						ScreenManager.getInstance().setScreen((byte) 7);
						DialogManager.getInstance().showMessage((byte) 120, info, (byte) 2);
					} else
					{
						info = (new StringBuilder()).append("Bạn phải cập nhật client lên phiên bản mới nhất để có thể chơi game. Vui lòng cập nhật client! Chi tiết phiên bản:\n➤ Phiên bản hiện tại: ").append(GameData.serverName).append("\n➤ Phiên bản mới nhất: ").append(clientVersion).toString();
						ScreenManager.getInstance().setScreen((byte) 7);
						DialogManager.getInstance().showMessage((byte) 110, info, (byte) 2);
					}
					return action;
				}
				case 756:
				{
					// Each setting arrives as a key/value string pair; Settings is set active
					// before saveSetting is called with Settings.settingKey.
					final String key = input.readUTF();
					final String value = input.readUTF();
					Settings.setActive(true);
					Settings.saveSetting(key, value, Settings.settingKey);
					return action;
				}
				case 1033:
				{
					// All four fields are read before the lookup, so the branch consumes its whole
					// payload even when the players table is null or no unit matches.
					final int unitId = input.readInt();
					final byte type = input.readByte();
					final int hp = input.readInt();
					final int ap = input.readInt();
					if (GameState.getInstance().players != null)
					{
						final BaseUnit unit = (BaseUnit) GameState.getInstance().players.get(unitId);
						if (unit != null)
						{
							unit.kind2 = type;
							// The new hp sets both maxHp and hp, leaving the unit at full health.
							// defense takes the same ap value only while the unit is visible, but
							// attackPower always takes it.
							unit.maxHp = hp;
							unit.hp = hp;
							if (unit.visible)
								unit.defense = ap;
							unit.attackPower = ap;
							// Action (3, 3) is queued only after the stats are set. The chat
							// notice appears only when the changed unit has the same roleId as
							// PlayerUnit.active.
							unit.queueAction((byte) 3, (byte) 3);
							if (unit.roleId == PlayerUnit.active.roleId)
								ChatManager.getInstance().showColored((new StringBuilder("Bạn đã trở thành ")).append(BattleUnit.getTypeName(type)).toString(), 16642234);
						}
					}
					return action;
				}
				case 1040:
				{
					// All seven fields are read up front. They are then applied only to a player
					// whose state is 5, the same state case 3601 checks; in any other state the
					// packet changes nothing.
					final int unitId = input.readInt();
					final int hp = input.readInt();
					final int mhp = input.readInt();
					final int ap = input.readInt();
					final int df = input.readInt();
					final byte dir = input.readByte();
					final byte labelIndex = input.readByte();
					final BaseUnit unit = (BaseUnit) GameState.getInstance().players.get(unitId);
					if (unit != null && unit.state == 5)
					{
						unit.hp = hp;
						unit.maxHp = mhp;
						unit.attackPower = ap;
						unit.defense = df;
						unit.setTile(dir, labelIndex);
						// For the local player, the camera recenters on its tile and
						// currentLevelName is cleared. Case 3601 later reads that field when it
						// builds its prompt text. refreshed is set last, after the tile move.
						if (unit.roleId == PlayerUnit.active.roleId)
						{
							GameMap.getInstance().centerCamera(PlayerUnit.active.tileX, PlayerUnit.active.tileY);
							GameController.getInstance().currentLevelName = null;
						}
						unit.refreshed = true;
					}
					return action;
				}
				case 1041:
				{
					// Screens are reset, screen 7 is shown, and the login details are sent again,
					// in that order.
					ScreenManager.getInstance().reset();
					ScreenManager.getInstance().setScreen(7);
					PacketSender.sendLoginInfo();
					return action;
				}
				case 1042:
				{
					// Fixed 26-slot layout. For each slot, column 4 holds the type byte and column
					// 0 an int id; type 3 adds a name, an icon and a time in seconds. Types 1 and
					// 2 read the same fields. Any other type reads nothing more and leaves that
					// slot all zero, with a null name and icon 0.
					final int slotData[][] = new int[26][5];
					final short slotIcons[] = new short[26];
					final String slotNames[] = new String[26];
					for (byte i = 0; i < 26; i++)
					{
						byte type = input.readByte();
						if (type == 1)
						{
							slotData[i][4] = 1;
							slotData[i][0] = input.readInt();
						} else
						{
							if (type == 2)
							{
								slotData[i][4] = 2;
								slotData[i][0] = input.readInt();
								continue;
							}
							if (type == 3)
							{
								slotData[i][4] = 3;
								slotData[i][0] = input.readInt();
								slotNames[i] = input.readUTF();
								slotIcons[i] = input.readShort();
								final int time = input.readInt();
								// Times arrive in seconds and are stored in milliseconds: a time
								// of 30 puts 30000 in column 2, the next int times 1000 in column
								// 1, and a short in column 3. When the time is 0 or negative those
								// two fields are not read, so the server must leave them out.
								if (time > 0)
								{
									slotData[i][2] = time * 1000;
									slotData[i][1] = input.readInt() * 1000;
									slotData[i][3] = input.readShort();
								}
							}
						}
					}

					// The three parallel arrays share the slot index, and loadSlots receives them
					// only after all 26 slots were read.
					GameController.getInstance().loadSlots(slotData, slotIcons, slotNames);
					return action;
				}
				case 1049:
				{
					// The payload is read and discarded; the packet has no other effect.
					input.readInt();
					input.readByte();
					input.readByte();
					input.readByte();
					return action;
				}
				case 1056:
				{
					// The int is skipped. The packet opens screen 61 with its title, refreshes bag
					// items and sets the screen's choice to 2.
					input.readInt();
					GameController.getInstance().showMessage((byte) 61, "Chiến Đấu");
					GameScreen.getInstance().refreshBagItems();
					GameScreen.getInstance().choice = 2;
					return action;
				}
				case 1057:
				{
					// size is a signed byte, so a count above 127 reads as negative and, like 0,
					// produces an empty table. Records are keyed 0 to size-1 in arrival order,
					// each icon goes to cacheImage under "prop", and the table replaces nameTable
					// whatever it holds.
					final Hashtable temp = new Hashtable();
					final byte size = input.readByte();
					if (size > 0)
					{
						RecordData pi;
						for (int i = 0; i < size; i++)
						{
							pi = new RecordData();
							pi.id = input.readInt();
							pi.iconId = input.readShort();
							pi.subType = input.readShort();
							pi.quality = input.readByte();
							pi.name = input.readUTF();
							pi.description = input.readUTF();
							GameController.getInstance().cacheImage(pi.iconId, "prop");
							temp.put(i, pi);
						}

					}
					GameState.getInstance().nameTable = temp;
					// The dialog opens only when an overlay is up, the screen id is 61, its
					// boxState is 2 and the new table holds at least one record.
					if (ChatManager.getInstance().overlayScreen != null && GameScreen.getInstance().screenId == 61 && GameScreen.getInstance().boxState == 2 && !GameState.getInstance().nameTable.isEmpty())
					{
						GameScreen.getInstance().showTextDialog("Khảm Thiên Thư");
						GameScreen.getInstance().dialog.setExtras(GameState.getInstance().nameTable);
					}
					return action;
				}
				case 1059:
				{
					// A duration in seconds becomes milliseconds in propTimer, so 45 gives 45000.
					// Two strings are skipped and the icon is stored in GameState.indexA.
					final int time = input.readInt();
					input.readUTF();
					input.readUTF();
					final short icon = input.readShort();
					FontManager.getInstance();
					GameState.propTimer = time * 1000;
					GameState.indexA = icon;
					return action;
				}
				case 3080:
				{
					// All five ints are read before the players check; quest progress and limits
					// are applied only once a player table exists.
					final int taskId = input.readInt();
					final int start = input.readInt();
					final int rate = input.readInt();
					final int end = input.readInt();
					final int limit = input.readInt();
					if (GameState.getInstance().players != null)
					{
						GameController.getInstance().setQuestProgressById(taskId, start, rate);
						GameController.getInstance().setQuestLimitById(taskId, end, limit);
					}
					return action;
				}
				case 3332:
				{
					// Type 2 looks in players and type 3 in monsters. Any other type, a missing
					// table or a missing unit leaves unit null, and the kind byte that follows is
					// then not read.
					final byte type = input.readByte();
					FontManager.getInstance();
					final int id = input.readInt();
					FontManager.getInstance();
					BattleUnit unit = null;
					if (type == 2 && GameState.getInstance().players != null)
						unit = (BaseUnit) GameState.getInstance().players.get(id);
					else
					if (type == 3 && GameState.getInstance().monsters != null)
						unit = (Monster) GameState.getInstance().monsters.get(id);
					if (unit != null)
					{
						final byte kind2 = input.readByte();
						FontManager.getInstance();
						// A kind below 3 adds buff 5, and 3 or more removes it: kind 1 adds, kind
						// 4 removes. Only player units then receive onCommand with the same value.
						if (kind2 < 3)
							unit.addBuff((byte) 5);
						else
							unit.removeBuff((byte) 5);
						if (type == 2)
							unit.onCommand(kind2);
					}
					return action;
				}
				case 3586:
				{
					// skills is replaced only when skills arrive; with a count of 0 the previous
					// list stays. extraSkills, by contrast, is cleared to null when empty.
					short size = input.readShort();
					if (size != 0)
					{
						// The fresh vector is installed before the readSkill calls, which run once
						// per announced entry, and the list screens refresh once after the batch.
						GameState.getInstance().skills = new Vector(1, 1);

						for (short i = 0; i < size; i++)
							PacketDispatcher.getInstance().readSkill(input);

						GameScreen.getInstance().refreshLists();
					}

					// The second count is also a short and is followed by that many summary
					// records.
					final short listbSize = input.readShort();
					if (listbSize != 0)
					{
						GameState.getInstance().extraSkills = new Vector(1, 1);

						for (short i = 0; i < listbSize; i++)
							PacketDispatcher.getInstance().readSkillSummary(input);
						GameScreen.getInstance().refreshLists();
					} else
					{
						GameState.getInstance().extraSkills = null;
					}

					// Slot links are refreshed after both skill lists are settled and before the
					// third list is read.
					GameController.getInstance().refreshSlotLinks();

					// skillTab2Rows is always replaced by an empty vector, even when the third
					// count is 0. That count is a single byte widened to short, unlike the two
					// short counts before it.
					GameState.getInstance().skillTab2Rows = new Vector();
					final short listCsize = input.readByte();
					if (listCsize != 0)
					{
						for (short i = 0; i < listCsize; i++)
							PacketDispatcher.getInstance().readListedItem(input);
					}
					return action;
				}
				case 3587:
				{
					FontManager.getInstance();
					// Type 1 reads one full skill record for skills, and any other type reads one
					// summary record for extraSkills. The target list is created if it is null, so
					// this packet does not need case 3586 to have arrived first.
					final byte type = input.readByte();
					if (type == 1)
					{
						if (GameState.getInstance().skills == null)
							GameState.getInstance().skills = new Vector(1, 1);
						PacketDispatcher.getInstance().readSkill(input);
					} else
					{
						if (GameState.getInstance().extraSkills == null)
							GameState.getInstance().extraSkills = new Vector(1, 1);
						PacketDispatcher.getInstance().readSkillSummary(input);
					}

					GameScreen.getInstance().refreshLists();
					return action;
				}
				case 3588:
				{
					FontManager.getInstance();
					// Existing skills are matched by name, not id. When nothing matches, or the
					// chosen list is null, the rest of the payload is left unread and only the
					// list screens refresh.
					final byte kind = input.readByte();
					final String name = input.readUTF();
					FontManager.getInstance();
					if (kind == 1)
					{
						if (GameState.getInstance().skills != null)
						{
							for (int i = 0; i < GameState.getInstance().skills.size(); i++)
							{
								final Skill si = (Skill) GameState.getInstance().skills.elementAt(i);
								if (si.name.equals(name))
								{
									si.id = input.readInt();
									si.learnLevel = input.readByte();
									si.maxLevel = input.readByte();
									si.description = input.readUTF();
									final byte yes = input.readByte();
									if (yes == 1)
										si.nextDescription = input.readUTF();
									else
										si.nextDescription = "";
									si.requiredLevel = input.readShort();
									si.requiredGold = input.readInt();
									input.readByte();
									PlayerUnit.active.skillPoints = input.readShort();
									si.maxCooldown = input.readInt();
									// The current cooldown is clamped to the new maximum, so a
									// cooldown of 8000 with maxCooldown 5000 becomes 5000.
									// applyLevel runs right after level is set, before the
									// remaining fields are read.
									if (si.cooldown > si.maxCooldown)
										si.cooldown = si.maxCooldown;
									si.level = input.readShort();
									Skill.applyLevel(si);
									si.sameScene = input.readByte();
									si.targetCount = input.readByte();
									si.range = input.readShort();
									final short costA = input.readShort();
									final byte costB = input.readByte();
									final byte costC = input.readByte();
									// Only the first non-zero cost field counts: costA gives
									// costType 0, costB type 1, costC type 2. With costA 0 and
									// costB 12, the skill gets costValue 12 and costType 1. If all
									// three are zero, the previous cost stays.
									if (costA != 0)
									{
										si.costValue = costA;
										si.costType = 0;
									} else
									if (costB != 0)
									{
										si.costValue = costB;
										si.costType = 1;
									} else
									if (costC != 0)
									{
										si.costValue = costC;
										si.costType = 2;
									}
									// A skill placed in a slot (slotIndex other than -1) copies
									// its id, clamped cooldown and maximum into that row of
									// guildGrid, so the grid matches the values just read.
									if (si.slotIndex != -1)
									{
										GameState.getInstance().guildGrid[si.slotIndex][0] = si.id;
										GameState.getInstance().guildGrid[si.slotIndex][1] = si.cooldown;
										GameState.getInstance().guildGrid[si.slotIndex][2] = si.maxCooldown;
									}
									si.skillId = input.readShort();
									si.animId = input.readShort();
									FontManager.getInstance();
									FontManager.getInstance();
									si.hitType = input.readByte();
									FontManager.getInstance();
									si.layer = input.readByte(); //\u4e3b\u52a8\u6280\u80fd\u663e\u793a\u5c42\u7ea7(1 \u4e0a 2 \u4e0b)
									FontManager.getInstance();
									si.speed = input.readByte(); //\u4e3b\u52a8\u6280\u80fd\u663e\u793a\u504f\u79fb\u7c7b\u578b
									FontManager.getInstance();
									final byte abIcon = input.readByte();
									// looping is true only for a flag byte of exactly 1.
									si.looping = abIcon == 1;
									break;
								}
							}

						}
					} else
					if (GameState.getInstance().extraSkills != null)
					{

						// Summary skills carry fewer fields. Reading stops after skillPoints,
						// which both paths write to the local player.
						for (int i = 0; i < GameState.getInstance().extraSkills.size(); i++)
						{
							final Skill si = (Skill) GameState.getInstance().extraSkills.elementAt(i);
							if (si.name.equals(name))
							{
								si.id = input.readInt();
								si.learnLevel = input.readByte();
								si.maxLevel = input.readByte();
								si.description = input.readUTF();
								final byte yes = input.readByte();
								if (yes == 1)
									si.nextDescription = input.readUTF();
								else
									si.nextDescription = "";
								si.requiredLevel = input.readShort();
								si.requiredGold = input.readInt();
								input.readByte();
								PlayerUnit.active.skillPoints = input.readShort();
								break;
							}
						}
					}
					GameScreen.getInstance().refreshLists();
					return action;
				}
				case 3590:
				{
					// Entries in eventsA are matched by their current id. When found is 1, the
					// replacement data is read in full before the search, so the stream is
					// consumed even if nothing matches.
					final int id = input.readInt();
					final byte found = input.readByte();
					if (found == 1)
					{
						final int skillId = input.readInt();
						final String skillName = input.readUTF();
						final byte learnLevel = input.readByte();
						final short slot = input.readShort();
						final String skillDesc = input.readUTF();
						final int skillType = input.readInt();
						if (GameState.getInstance().eventsA != null)
							for (short i = 0; i < GameState.getInstance().eventsA.size(); i++)
							{
								final Skill si = (Skill) GameState.getInstance().eventsA.elementAt(i);
								if (si.id == id)
								{
									// The entry's id itself is replaced, so later packets must
									// refer to it by the new skillId. The fields map as read: slot
									// goes to iconId and skillType to cooldown.
									si.id = skillId;
									si.iconId = slot;
									si.name = skillName;
									si.description = skillDesc;
									si.learnLevel = learnLevel;
									si.cooldown = skillType;
									break;
								}
							}

					} else
						if (GameState.getInstance().eventsA != null)
						{
							// When found is not 1, the matching entry is removed. If that empties
							// the list, eventsA becomes null and scrolling is skipped; otherwise
							// the scroll is re-clamped to the shorter list.
							for (short i = 0; i < GameState.getInstance().eventsA.size(); i++)
							{
								final Skill si = (Skill) GameState.getInstance().eventsA.elementAt(i);
								if (si.id == id)
								{
									GameState.getInstance().eventsA.removeElementAt(i);
									if (GameState.getInstance().eventsA.isEmpty())
									{
										GameState.getInstance().eventsA = null;
										break;
									}
									GameScreen.getInstance().adjustScroll(GameState.getInstance().eventsA.size(), GameScreen.getInstance().getCursorIndex(), GameScreen.getInstance().visibleRows);
									break;
								}
							}

						}
					// The list is redrawn whenever an overlay is open, whether or not anything
					// matched.
					if (ChatManager.getInstance().overlayScreen != null)
						GameScreen.getInstance().showList();
					return action;
				}
				case 3592:
				{
					final short size = input.readShort();
					// For each id/level pair, the first skill with that id gets the new level; an
					// id with no match is ignored, and null elements are skipped.
					for (int i = 0; i < size; i++)
					{
						final int skillId = input.readInt();
						final short level = input.readShort();
						// This loop needs skills to have been built by 3586 or 3587. A null list
						// ends the packet through the catch block.
						for (int j = 0; j < GameState.getInstance().skills.size(); j++)
						{
							final Skill si = (Skill) GameState.getInstance().skills.elementAt(j);
							if (si != null && skillId == si.id)
							{
								si.level = level;
								break;
							}
						}

					}
					return action;
				}
				case 3593:
				{
					final int skillId = input.readInt();
					// The rest of the payload is read only once a matching skill is found; with no
					// match, reading stops after the id.
					if (GameState.getInstance().skills != null)
					{
						for (int i = 0; i < GameState.getInstance().skills.size(); i++)
						{
							final Skill si = (Skill) GameState.getInstance().skills.elementAt(i);
							if (si.id == skillId)
							{
								si.maxCooldown = input.readInt();
								si.cooldown = input.readInt();
								si.level = input.readShort();
								si.targetCount = input.readByte();
								si.range = input.readShort();
								final short costA = input.readShort();
								final byte costB = input.readByte();
								final byte costC = input.readByte();
								// Same first-non-zero cost rule as case 3588; if all three are
								// zero, the previous cost stays.
								if (costA != 0)
								{
									si.costValue = costA;
									si.costType = 0;
								} else
								if (costB != 0)
								{
									si.costValue = costB;
									si.costType = 1;
								} else
								if (costC != 0)
								{
									si.costValue = costC;
									si.costType = 2;
								}
								break;
							}
						}

					}
					return action;
				}
				case 3601:
				{
					final String mapId = input.readUTF();
					final byte type = input.readByte();
					final byte which = input.readByte();
					final int x = input.readInt();
					final int y = input.readInt();
					final short timer = input.readShort();
					// The offer is set up only when the local player is in state 5. timeD and
					// timeC both start at timer times 1000 (a timer of 30 gives 30000), and timeB
					// records the current time.
					if (PlayerUnit.active.state == 5)
					{
						GameState.timeB = System.currentTimeMillis();
						GameState.timeD = timer * 1000;
						GameState.timeC = GameState.timeD;
						// textI is built from currentLevelName as it stood before this packet.
						// Only after that is the field overwritten with mapId, and all five
						// destination fields are filled before event 6 fires.
						GameState.textI = (new StringBuffer(String.valueOf(GameController.getInstance().currentLevelName))).append(" muốn hồi sinh bạn, bạn có chấp nhận không?").toString();
						GameController.getInstance().currentLevelName = mapId;
						GameController.getInstance().minRow = type;
						GameController.getInstance().lastDirection = which;
						GameController.getInstance().counter = x;
						GameController.getInstance().lives = y;
						GameController.getInstance().onEvent((byte) 6);
					}
					return action;
				}
				case 3858:
				{
					FontManager.getInstance();
					// A modeByte of 0 carries no more data. Mode 1 brings four strings and modeB;
					// mode 2 brings textE, modeC and textD, so textD is filled in both. Any other
					// value reads nothing more.
					GameState.modeByte = input.readByte();
					if (GameState.modeByte != 0)
						if (GameState.modeByte == 1)
						{
							GameState.textA = input.readUTF();
							GameState.textB = input.readUTF();
							GameState.textC = input.readUTF();
							GameState.textD = input.readUTF();
							GameState.modeB = input.readByte();
						} else
						if (GameState.modeByte == 2)
						{
							GameState.textE = input.readUTF();
							GameState.modeC = input.readByte();
							GameState.textD = input.readUTF();
						}
					// flagB records that this packet arrived. Relay details are sent only when
					// flagA is already set, and both flags are then cleared so the next pair
					// starts over; if flagA is not set, flagB stays set.
					GameState.flagB = true;
					GameState.getInstance();
					if (GameState.flagA && GameState.flagB)
					{
						PacketSender.sendRelayDetails();
						GameState.getInstance();
						GameState.flagA = false;
						GameState.flagB = false;
					}
					return action;
				}
				case 5121:
				{
					final String reason = input.readUTF();
					GameState.getInstance();
					// The session reconnects with its current connection before any dialog is
					// shown. With a connectionType other than 1, a fixed message is shown and the
					// server's reason is ignored; with type 1, the input form is reset and the
					// reason is shown.
					ServerSession.getInstance().connect(ServerSession.getInstance().connection);
					if (GameData.connectionType != 1)
					{
						ScreenManager.getInstance().setScreen((byte) 7);
						DialogManager.getInstance().showMessage((byte) 7, "Mất kết nối khỏi máy chủ đăng nhập!", (byte) 2);
					} else
					{
						if (InputForm.getInstance() != null)
							InputForm.getInstance().resetFields();
						ScreenManager.getInstance().setScreen((byte) 7);
						DialogManager.getInstance().showMessage((byte) 7, reason, (byte) 2);
					}
					return action;
				}
				case 6659:
				{
					// The item brief is read before the open check, so the stream is consumed
					// either way. When screen anu is open and nameTable exists, lists are cleared,
					// the entry at info.slot is replaced and its icon is cached.
					final byte anu = input.readByte();
					PacketDispatcher.getInstance();
					final RecordData info = (RecordData) PacketDispatcher.readItemBrief(input, true);
					if (GameController.getInstance().isOpen(anu) && GameState.getInstance().nameTable != null)
					{
						PacketDispatcher.getInstance().clearLists();
						GameState.getInstance().nameTable.remove(Integer.valueOf(info.slot));
						GameController.getInstance().cacheImage(info.iconId, "prop");
						GameState.getInstance().nameTable.put(info.slot, info);
					}
					return action;
				}
				case 6661:
				{
					// Restores the GameScreen state; no payload is read.
					GameScreen.getInstance().restoreState();
					return action;
				}
				case 6662:
				{
					// The packet acts only when chatIndex equals the item menu's roleId and anu
					// matches the layer of the newest listA entry. For most kinds, a non-zero
					// method removes by id and a method of 0 removes by position, with instruction
					// holding either the id or the index.
					final byte anu = input.readByte();
					final byte method = input.readByte();
					final int instruction = input.readInt();
					LevelData event;
					// The top of listA must carry the tag sent by the server. An empty stack
					// makes elementAt throw, and the packet is dropped.
					if (GameState.getInstance().chatIndex == GameState.getInstance().itemMenu.roleId
							&& (event = (LevelData) GameState.getInstance().listA.elementAt(GameState.getInstance().listA.size() - 1)).layer == anu)
					{
						PacketDispatcher.getInstance().clearLists();
						// kind chooses which list loses an entry. The default branch, which also
						// covers kind 16, matches RecordData ids in eventsA; kinds 12, 17 and -12
						// match Skill ids; kind 13 removes a key from nameTable.
						switch (event.kind)
						{
							default:
							{
								if (GameState.getInstance().eventsA != null && !GameState.getInstance().eventsA.isEmpty())
									if (method != 0)
									{
										// The size is captured before the loop. This works because
										// the loop breaks right after its single removal, so
										// shifted elements are never visited.
										final short n = (short) GameState.getInstance().eventsA.size();
										for (short i = 0; i < n; i++)
										{
											final RecordData ii = (RecordData) GameState.getInstance().eventsA.elementAt(i);
											if (ii.id == instruction)
											{
												GameState.getInstance().eventsA.removeElementAt(i);
												if (GameScreen.getInstance().checkNonEmpty())
												{
													// For kind 16, selectRecord runs on the screen after
													// the removal and before itemCount and scrolling are
													// updated.
													if (event.kind == 16)
													{
														final GameScreen screen = GameScreen.getInstance();
														GameScreen.getInstance().getCursorIndex();
														screen.selectRecord();
													}
													// itemCount and scrolling are updated only when
													// checkNonEmpty returns true.
													GameScreen.getInstance().itemCount = (short) GameState.getInstance().eventsA.size();
													GameScreen.getInstance().adjustScroll(GameScreen.getInstance().itemCount, GameScreen.getInstance().getCursorIndex(), GameScreen.getInstance().visibleRows);
												}
												break;
											}
										}

									} else
									{
										// With method 0, instruction is a position, so 2 removes
										// the third element. An index at or past the size throws,
										// and the catch block ends the packet.
										GameState.getInstance().eventsA.removeElementAt(instruction);
										if (GameScreen.getInstance().checkNonEmpty())
										{
											GameScreen.getInstance().itemCount = (short) GameState.getInstance().eventsA.size();
											GameScreen.getInstance().adjustScroll(GameScreen.getInstance().itemCount, GameScreen.getInstance().getCursorIndex(), GameScreen.getInstance().visibleRows);
										}
									}
								break;
							}
							case 13:
							{
								// Only method 1 removes here, by Integer key. When the table
								// empties it becomes null and the selection resets with
								// setSelection(100, 2).
								if (GameState.getInstance().nameTable != null && !GameState.getInstance().nameTable.isEmpty() && method == 1)
								{
									GameState.getInstance().nameTable.remove(Integer.valueOf(instruction));
									if (GameState.getInstance().nameTable.isEmpty())
									{
										GameState.getInstance().nameTable = null;
										GameScreen.getInstance().setSelection(100, 2);
									}
								}
								break;
							}
							case 12:
							{
								if (GameState.getInstance().eventsA == null)
									break;
								if (method != 0)
								{
									final short n = (short) GameState.getInstance().eventsA.size();
									for (short i = 0; i < n; i++)
									{
										final Skill fi = (Skill) GameState.getInstance().eventsA.elementAt(i);
										final int id = fi.id;
										if (id == instruction)
										{
											GameState.getInstance().eventsA.removeElementAt(i);
											if (GameScreen.getInstance().checkNonEmpty())
											{
												GameScreen.getInstance().itemCount = (short) GameState.getInstance().eventsA.size();
												GameScreen.getInstance().adjustScroll(GameScreen.getInstance().itemCount, GameScreen.getInstance().getCursorIndex(), GameScreen.getInstance().visibleRows);
											}
											break;
										}
									}

								} else
								{
									GameState.getInstance().eventsA.removeElementAt(instruction);
									if (GameScreen.getInstance().checkNonEmpty())
									{
										GameScreen.getInstance().itemCount = (short) GameState.getInstance().eventsA.size();
										GameScreen.getInstance().adjustScroll(GameScreen.getInstance().itemCount, GameScreen.getInstance().getCursorIndex(), GameScreen.getInstance().visibleRows);
									}
								}
								break;
							}
							case 17:
							{
								if (GameState.getInstance().eventsA == null)
									break;
								if (method != 0)
								{
									for (short i = 0; i < GameState.getInstance().eventsA.size(); i++)
									{
										final Skill fi = (Skill) GameState.getInstance().eventsA.elementAt(i);
										final int id = fi.id;
										if (id == instruction)
										{
											GameState.getInstance().eventsA.removeElementAt(i);
											// Unlike kind 12, kind 17 with a non-zero method
											// removes the element but leaves itemCount and
											// scrolling as they were.
											GameScreen.getInstance().checkNonEmpty();
											break;
										}
									}

								} else
								{
									GameState.getInstance().eventsA.removeElementAt(instruction);
									if (GameScreen.getInstance().checkNonEmpty())
									{
										GameScreen.getInstance().itemCount = (short) GameState.getInstance().eventsA.size();
										GameScreen.getInstance().adjustScroll(GameScreen.getInstance().itemCount, GameScreen.getInstance().getCursorIndex(), GameScreen.getInstance().visibleRows);
									}
								}
								break;
							}
							case -12:
							{
								if (GameState.getInstance().eventsA == null)
									break;
								if (method == 0)
								{
									// The id at that index is taken before the removal so the
									// matching row can also be dropped from GameScreen.entries.
									// When entries empties it becomes null and the selection
									// resets; otherwise its count and scroll are updated.
									final Skill fi = (Skill) GameState.getInstance().eventsA.elementAt(instruction);
									final int skillId = fi.id;
									GameState.getInstance().eventsA.removeElementAt(instruction);
									GameScreen.getInstance().checkNonEmpty();

									for (byte i = 0; i < GameScreen.getInstance().entries.size(); i++)
									{
										final Skill entry = (Skill) GameScreen.getInstance().entries.elementAt(i);
										if (skillId == entry.id)
										{
											GameScreen.getInstance().entries.removeElementAt(i);
											if (GameScreen.getInstance().entries.isEmpty())
											{
												GameScreen.getInstance().entries = null;
												GameScreen.getInstance().setSelection(100, 2);
											} else
											{
												GameScreen.getInstance().itemCount = (short) GameScreen.getInstance().entries.size();
												GameScreen.getInstance().adjustScroll(GameScreen.getInstance().itemCount, GameScreen.getInstance().getCursorIndex(), GameScreen.getInstance().visibleRows);
											}
											break;
										}
									}

								} else
								{
									// By id, the element is removed from eventsA and then
									// separately from entries; each list is searched on its own,
									// and each stops at its first match.
									for (short i = 0; i < GameState.getInstance().eventsA.size(); i++)
									{
										final Skill fi = (Skill) GameState.getInstance().eventsA.elementAt(i);
										final int id = fi.id;
										if (id == instruction)
										{
											GameState.getInstance().eventsA.removeElementAt(i);
											if (GameScreen.getInstance().checkNonEmpty())
											{
												GameScreen.getInstance().itemCount = (short) GameState.getInstance().eventsA.size();
												GameScreen.getInstance().adjustScroll(GameScreen.getInstance().itemCount, GameScreen.getInstance().getCursorIndex(), GameScreen.getInstance().visibleRows);
											}
											break;
										}
									}

									for (short i = 0; i < GameScreen.getInstance().entries.size(); i++)
									{
										final Skill fi = (Skill) GameScreen.getInstance().entries.elementAt(i);
										final int id = fi.id;
										if (id == instruction)
										{
											GameScreen.getInstance().entries.removeElementAt(i);
											if (GameScreen.getInstance().entries.isEmpty())
											{
												GameScreen.getInstance().entries = null;
												GameScreen.getInstance().setSelection(100, 2);
											} else
											{
												GameScreen.getInstance().itemCount = (short) GameScreen.getInstance().entries.size();
												GameScreen.getInstance().adjustScroll(GameScreen.getInstance().itemCount, GameScreen.getInstance().getCursorIndex(), GameScreen.getInstance().visibleRows);
											}
											break;
										}
									}

								}
								break;
							}
						}
					}
					return action;
				}
				case 7446:
				{
					// Reads one item record and adds it to the bag. quality indexes
					// GameData.statValues to pick the name color, so a quality outside that array
					// throws and the item is not added.
					final RecordData record = new RecordData();
					record.id = input.readShort();
					record.name = input.readUTF();
					record.quality = input.readByte();
					record.nameColor = GameData.statValues[record.quality];
					record.count = input.readShort();
					record.iconId = input.readShort();
					record.description = input.readUTF();
					record.tradeFlag = input.readByte();
					// slot and lifetime receive the same int: the roll's whole time and the time left.
					record.slot = record.lifetime = input.readInt();
					record.bindState = input.readByte();
					// With an overlay up, the previous screen is restored before the record goes
					// to addToBag.
					if (ChatManager.getInstance().overlayScreen != null)
						ScreenManager.getInstance().setScreen((int) GameScreen.getInstance().previousScreen);
					PacketDispatcher.getInstance();
					PacketDispatcher.addToBag(record);
					return action;
				}
				case 7449:
				{
					// Four capacity bytes arrive in a fixed order. The first open screen among 10,
					// 36, 37 and 39 copies its matching capacity into rawFlag. With an overlay up,
					// no nameTable and a capacity of 40 or more, the selection resets with
					// setSelection(100, 2).
					GameState.getInstance().bagCapacity = input.readByte();
					GameState.getInstance().warehouseCapacity = input.readByte();
					GameState.getInstance().extraBagCapacity = input.readByte();
					GameState.getInstance().petBagCapacity = input.readByte();
					if (GameController.getInstance().isOpen(10))
					{
						GameState.getInstance().rawFlag = GameState.getInstance().bagCapacity;
						if (ChatManager.getInstance().overlayScreen != null && GameState.getInstance().nameTable == null && GameState.getInstance().rawFlag >= 40)
							GameScreen.getInstance().setSelection(100, 2);
					} else
					if (GameController.getInstance().isOpen(36))
					{
						GameState.getInstance().rawFlag = GameState.getInstance().warehouseCapacity;
						if (ChatManager.getInstance().overlayScreen != null && GameState.getInstance().nameTable == null && GameState.getInstance().rawFlag >= 40)
							GameScreen.getInstance().setSelection(100, 2);
					} else
					if (GameController.getInstance().isOpen(37))
					{
						GameState.getInstance().rawFlag = GameState.getInstance().extraBagCapacity;
						if (ChatManager.getInstance().overlayScreen != null && GameState.getInstance().nameTable == null && GameState.getInstance().rawFlag >= 40)
							GameScreen.getInstance().setSelection(100, 2);
					} else
					if (GameController.getInstance().isOpen(39))
					{
						GameState.getInstance().rawFlag = GameState.getInstance().petBagCapacity;
						if (ChatManager.getInstance().overlayScreen != null && GameState.getInstance().nameTable == null && GameState.getInstance().rawFlag >= 40)
							GameScreen.getInstance().setSelection(100, 2);
					}
					return action;
				}
				case 7456:
				{
					// The target item is looked up in chatPrefs under chatLimit before anything
					// else is read.
					final RecordData item = (RecordData) GameState.getInstance().chatPrefs.get(new Integer(GameState.getInstance().chatLimit));
					final byte removed = input.readByte();
					// A removed flag of 1 drops the selected entry from nameTable (keyed by
					// dialogA.selectedIndex), checks quest completion and, with screen 10 open,
					// reselects from mapTable.
					if (removed == 1)
					{
						GameState.getInstance().nameTable.remove(new Integer(GameState.getInstance().dialogA.selectedIndex()));
						GameController.getInstance().checkQuestComplete();
						if (GameController.getInstance().isOpen(10))
							GameScreen.getInstance().selectItem(GameState.getInstance().mapTable, GameScreen.getInstance().slotIndex);
					}
					// Four fields are skipped before the effect text.
					input.readInt();
					input.readByte();
					input.readShort();
					input.readShort();
					item.effectText = input.readUTF();
					final byte holeCount = input.readByte();
					item.gemSlotCount = holeCount;
					// The hole array is replaced only when the count is positive. A zero count
					// leaves any previous array in place while gemSlotCount becomes 0.
					if (holeCount > 0)
					{
						item.slotFlags = new byte[holeCount];
						for (int i = 0; i < holeCount; i++)
							item.slotFlags[i] = input.readByte();

					}
					// When statusShown is set, the list selection is cleared only in mode 11, and
					// the flag is reset either way.
					if (GameState.getInstance().statusShown)
					{
						if (GameScreen.getInstance().getMode() == 11)
							GameScreen.getInstance().listPanel.clearSelection();
						GameState.getInstance().statusShown = false;
					}
					return action;
				}
				case 7457:
				{
					GameState.getInstance();
					// One int is skipped and job is set before the lists are cleared. Screen 3 is
					// shown only when no overlay is open, and then command -5 runs on GameScreen.
					input.readInt();
					GameState.getInstance().job = input.readByte();
					PacketDispatcher.getInstance().clearLists();
					if (ChatManager.getInstance().overlayScreen == null)
						ScreenManager.getInstance().setScreen((byte) 3);
					GameState.getInstance();
					GameScreen.getInstance().handleCommand((byte) -5, "Cường Hóa");
					return action;
				}
				case 7458:
				{
					final int id = input.readInt();
					final RecordData record;
					// Kill statistics apply only when entry 4 of mapTable has the id sent;
					// otherwise the rest of the payload stays unread. The boss and enemy sections
					// each hold kills, target and a level, plus a reward line when that level is
					// above 0.
					if ((record = (RecordData) GameState.getInstance().mapTable.get(Integer.valueOf(4))).id == id)
					{
						StringBuffer sb = new StringBuffer();
						final int bossKills = input.readInt();
						final int bossTarget = input.readInt();
						final byte bossLevel = input.readByte();
						// Each text is the label followed by "kills / target", so 3 and 10 give "3
						// / 10", with any reward on a second line. A level-up notice is shown only
						// when the level differs from killLevels[0], which is updated afterwards.
						sb.append("Trùm đã tiêu diệt: ");
						sb.append(bossKills);
						sb.append(" / ");
						sb.append(bossTarget);
						if (bossLevel > 0)
						{
							final String bossReward = input.readUTF();
							sb.append("\n");
							sb.append(bossReward);
						}
						record.bossKillText = sb.toString();
						if (record.killLevels[0] != bossLevel)
							ChatManager.getInstance().showColored((new StringBuilder("Kích sát đã lên cấp ")).append(bossLevel).toString(), 16642234);
						record.killLevels[0] = bossLevel;
						sb = new StringBuffer();
						final int enemyKills = input.readInt();
						final int enemyTarget = input.readInt();
						final byte enemyLevel = input.readByte();
						sb.append("Kẻ địch đã tiêu diệt: ");
						sb.append(enemyKills);
						sb.append(" / ");
						sb.append(enemyTarget);
						if (enemyLevel > 0)
						{
							final String enemyReward = input.readUTF();
							sb.append("\n");
							sb.append(enemyReward);
						}
						record.enemyKillText = sb.toString();
						// The enemy section is compared with killLevels[1] in the same way before
						// that slot is overwritten.
						if (((RecordData) GameState.getInstance().mapTable.get(Integer.valueOf(4))).killLevels[1] != enemyLevel)
							ChatManager.getInstance().showColored((new StringBuilder("Đồ sát đã lên cấp ")).append(enemyLevel).toString(), 16642234);
						record.killLevels[1] = enemyLevel;
					}
					return action;
				}
				case 7459:
				{
					final byte slot = input.readByte();
					final int itemId = input.readInt();
					ChatManager.getInstance().showMessage("Dấu ấn cổ xưa dần mất đi...");
					// The seal is cleared only when an overlay is open and the entry at that slot
					// exists with the same item id; the chat notice is shown in every case.
					if (ChatManager.getInstance().overlayScreen != null && GameState.getInstance().nameTable != null)
						if (GameState.getInstance().nameTable.containsKey((int) slot))
							if (((RecordData) GameState.getInstance().nameTable.get(Integer.valueOf(slot))).id == itemId)
							{
								((RecordData) GameState.getInstance().nameTable.get((int) slot)).sealState = 0;
								GameScreen.getInstance().selectItem(GameState.getInstance().nameTable, GameScreen.getInstance().getItemY());
							}
					return action;
				}
				case 7460:
				{
					final byte mode = input.readByte();
					// The form is built before chatMode is set on the same instance.
					InputForm.getInstance().buildForm((byte) 44);
					InputForm.getInstance().chatMode = mode;
					return action;
				}
				case 7461:
				{
					final byte id = input.readByte();
					final byte mode = input.readByte();
					// The two bytes are stored in GameState.level and job before event 16 fires.
					GameState.getInstance().level = id;
					GameState.getInstance().job = mode;
					GameController.getInstance().onEvent((byte) 16);
					return action;
				}
				case 7462:
				{
					final RecordData info = new RecordData();
					info.name = input.readUTF();
					final byte detailed = input.readByte();
					// A detailed flag of 1 reads the full property block through readItemProps and
					// opens the item. Otherwise only quality, description and cost follow, and the
					// text is built here.
					if (detailed == 1)
					{
						PacketDispatcher.getInstance();
						PacketDispatcher.readItemProps(input, info);
						info.attachFlag = input.readByte();
						info.sealState = input.readByte();
						info.durability = input.readShort();
						info.cost = input.readInt();
						// chatEnabled is true only while openItem runs. The info screen is created
						// afterwards and its content recounted.
						GameState.getInstance().chatEnabled = true;
						GameController.getInstance().openItem(info);
						GameState.getInstance().chatEnabled = false;
						new InfoScreen(info.name, info.nameColor, (byte) 42);
						InfoScreen.getInstance().recount();
						return action;
					}
					info.quality = input.readByte();
					info.description = input.readUTF();
					info.cost = input.readInt();
					// The short text is the description, a newline and a price line; a cost of 500
					// gives a line ending "500 Vàng.".
					StringBuffer sb;
					(sb = new StringBuffer()).append(info.description);
					sb.append("\n");
					sb.append("Giá: ");
					sb.append(info.cost);
					sb.append(" Vàng.");
					new InfoScreen(info.name, info.nameColor, (byte) 42);
					InfoScreen.getInstance().setText(sb.toString());
					return action;
				}
				case 7463:
				{
					input.readInt();
					// Only the byte between two skipped fields is kept, as GameData.buffTimer.
					GameData.buffTimer = input.readByte();
					input.readShort();
					return action;
				}
				case 7464:
				{
					input.readByte();
					input.readUTF();
					// The capacity byte goes to rawFlag. The count byte is stored in
					// GameData.hpRegen and also bounds the loop.
					final byte capacity = input.readByte();
					GameState.getInstance().rawFlag = capacity;
					final byte n = (byte) (GameData.hpRegen = input.readByte());
					final Hashtable temp = new Hashtable();
					for (int i = 0; i < n; i++)
					{
						final RecordData pi = new RecordData();
						pi.count = 1;
						pi.slot = input.readByte();
						pi.id = input.readInt();
						pi.iconId = input.readShort();
						pi.name = input.readUTF();
						input.readByte();
						// Each record carries an opaque block whose length is checked against the
						// remaining bytes before allocation; the bytes are read and then
						// discarded. Records are keyed by their slot byte.
						final int dataLength = checkLength(input, input.readInt());
						final byte data[] = new byte[dataLength];
						for (int i2 = 0; i2 < dataLength; i2++)
							data[i2] = input.readByte();

						input.readByte();
						input.readInt();
						GameController.getInstance().cacheImage(pi.iconId, "prop");
						temp.put(pi.slot, pi);
					}

					// With screen 58 open, the table replaces nameTable; otherwise it is dropped
					// and imageCache is cleared.
					if (GameController.getInstance().isOpen(58))
					{
						GameState.getInstance().nameTable = temp;
						GameScreen.getInstance().hasEntry();
					} else
					{
						GameState.getInstance().imageCache = null;
					}
					return action;
				}
				case 7475:
					// A result byte of 1 brings up confirmation dialog 101, naming the item
					// selected in dialogA and the gold cost at goldTable[slot], where slot is the
					// list panel's selection. Any other byte does nothing.
					if (input.readByte() == 1)
					{
						final String itemName = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).name;
						final byte slot = GameScreen.getInstance().listPanel.selectedIndex();
						final int goldCost = GameState.getInstance().goldTable[slot];
						ScreenManager.getInstance().setScreen((byte) 7);
						DialogManager.getInstance().showMessage((byte) 101, (new StringBuilder("Sử dụng ")).append(itemName).append(" cùng với ").append(goldCost).append(" Vàng để khảm. Bạn có muốn tiếp tục không?").toString(), (byte) 2);
					}
					return action;
				case 7476:
				{
					final byte code = input.readByte();
					final String info = input.readUTF();
					ScreenManager.getInstance().setScreen((byte) 7);
					// Code 0 shows dialog 113 and any other code dialog 112, both with the
					// server's text.
					if (code == 0)
						DialogManager.getInstance().showMessage((byte) 113, info, (byte) 2);
					else
						DialogManager.getInstance().showMessage((byte) 112, info, (byte) 2);
					return action;
				}
				case 7577:
				{
					GameState.getInstance();
					// serverOnline stays false while the three tables are rebuilt and becomes true
					// only after all three are read. A failure partway, such as a negative byte
					// count making the array creation throw, leaves it false. Each table is a byte
					// count followed by that many ints.
					GameState.serverOnline = false;
					byte counter = input.readByte();
					GameState.getInstance();
					GameState.getInstance().xpTable = new int[counter];
					int i = 0;
					for (; i < counter; i++)
						GameState.getInstance().xpTable[i] = input.readInt();

					counter = input.readByte();
					GameState.getInstance();
					GameState.getInstance().goldTable = new int[counter];
					i = 0;
					for (; i < counter; i++)
						GameState.getInstance().goldTable[i] = input.readInt();

					counter = input.readByte();
					GameState.getInstance();
					GameState.getInstance().dropTable = new int[counter];
					i = 0;
					for (; i < counter; i++)
						GameState.getInstance().dropTable[i] = input.readInt();

					GameState.getInstance();
					GameState.serverOnline = true;
					GameState.getInstance().statusText = input.readUTF();
					return action;
				}
				case 7682:
				{
					final String msgA = input.readUTF();
					final String msgB = input.readUTF();
					final int color = input.readInt();
					final short flag = input.readShort();
					// A flag of 1 shows the two strings joined; any other value appends " × " and
					// the flag, so 3 gives a line ending "× 3".
					if (flag == 1)
						ChatManager.getInstance().showColored((new StringBuilder(String.valueOf(msgA))).append(msgB).toString(), color);
					else
						ChatManager.getInstance().showColored((new StringBuilder(String.valueOf(msgA))).append(msgB).append(" × ").append(flag).toString(), color);
					return action;
				}
				case 10497:
				{
					// Each record is a three-column row holding the name in column 0 and the badge
					// number and text in column 1.
					final short count = input.readShort();
					String[][] records = null;
					if (count > 0)
					{
						records = new String[count][3];
						for (short i = 0; i < count; i++)
						{
							records[i][0] = input.readUTF();
							final int badge = input.readInt();
							final String badgeText = input.readUTF();
							records[i][1] = (new StringBuilder("Biên hiệu： ")).append(badge).append(badgeText).toString();
						}
					}
					// This applies only with screen -34 open. With no records a chat notice is
					// shown and the branch stops; otherwise the rows are copied into a new
					// skillsVec in order and the grid is built.
					if (GameController.getInstance().isOpen(-34))
					{
						if (records == null)
						{
							ChatManager.getInstance().showMessage("Hiện không có hồ sơ bản sao!");
							return action;
						}
						GameState.getInstance().skillsVec = new Vector(1, 1);
						for (short i = 0; i < count; i++)
							GameState.getInstance().skillsVec.addElement(records[i]);
						GameScreen.getInstance().initGrid();
					}
					return action;
				}
				case 10499:
				{
					final short dungeonId = input.readShort();
					final short goldPrice = input.readShort();
					final short ingotPrice = input.readShort();
					// Both prices and the dungeon id are stored in GameData target fields before
					// dialog -20 is shown.
					GameData.targetX = goldPrice;
					GameData.targetY = ingotPrice;
					GameData.targetMap = dungeonId;
					ScreenManager.getInstance().setScreen((byte) 7);
					DialogManager.getInstance().showMessage((byte) -20, "Vui lòng chọn chế độ sao chép", (byte) 2);
					return action;
				}
				case 10765:
				{
					// Three sections follow: NPC tiles and NPCs, then buildings, then two
					// tile-and-entity groups. allocateSlots is given the tile count and returns a
					// base row, and NPC i writes to row base + i of npcPositions.
					final byte npcTileCount = input.readByte();
					if (npcTileCount > 0)
					{
						final short base = ScreenManager.getInstance().allocateSlots((short) npcTileCount);
						for (byte i = 0; i < npcTileCount; i++)
						{
							// Element 2 of this tile array stays 0; only the later groups fill it.
							final short[] tile = new short[6];
							tile[0] = input.readShort();
							tile[1] = input.readShort();
							tile[3] = input.readByte();
							tile[4] = input.readShort();
							tile[5] = input.readByte();
							ImageLoader.getInstance().registerAnimation(tile);
						}
						final byte npcCount = input.readByte();
						for (byte i = 0; i < npcCount; i++)
						{
							final Npc npc = new Npc();
							final int npcId = input.readInt();
							final byte tileX = input.readByte();
							final byte tileY = input.readByte();
							npc.init(npcId, tileX, tileY);
							npc.roleId = npcId;
							npc.title4 = input.readUTF();
							npc.load((short) npcId, (short) npcId, false);
							npc.hasTask = true;
							npc.bubbleEnabled = false;
							npc.label = "Lộ Bài";
							// Each row stores tileY in column 0 and tileX in column 1, the reverse
							// of the order they were read.
							GameMap.getInstance().npcPositions[base + i][0] = tileY;
							GameMap.getInstance().npcPositions[base + i][1] = tileX;
							GameController.getInstance().registerItem(npc);
						}
					}
					final byte buildingCount = input.readByte();
					if (buildingCount > 0)
					{
						// guildMap and the tags grid are created together on first use, with the
						// grid sized mapRows by mapCols; later packets reuse both.
						if (GameState.getInstance().guildMap == null)
						{
							GameState.getInstance().guildMap = new Hashtable();
							GameMap.getInstance().tags = new byte[GameMap.getInstance().mapRows][GameMap.getInstance().mapCols];
						}
						for (byte i = 0; i < buildingCount; i++)
						{
							final Building building = new Building();
							building.roleId = input.readInt();
							building.stage = 2;
							final byte tileX = input.readByte();
							final byte tileY = input.readByte();
							building.label = input.readUTF();
							building.setTile(tileX, tileY);
							building.setIcon((short) 1);
							GameController.getInstance().registerTile(building);
						}
					}
					// Two groups share one layout; group 0 passes true to readMapEntity and group
					// 1 passes false. A group whose tile count is 0 or less has no entity count
					// byte either.
					for (byte j = 0; j < 2; j++)
					{
						FontManager.getInstance();
						final byte tileCount = input.readByte();
						if (tileCount > 0)
						{
							for (byte i = 0; i < tileCount; i++)
							{
								final short[] tile = new short[6];
								final short picId = input.readShort();
								final short anuId = input.readShort();
								// Elements 0 and 1 both hold picId, and element 2 holds anuId.
								final short firstId = picId;
								final byte tileLayer = input.readByte();
								final short tileFrame = input.readShort();
								final byte tileFlags = input.readByte();
								tile[0] = firstId;
								tile[1] = picId;
								tile[2] = anuId;
								tile[3] = tileLayer;
								tile[4] = tileFrame;
								tile[5] = tileFlags;
								FontManager.getInstance();
								ImageLoader.getInstance().registerAnimation(tile);
							}
							final byte shopCount = input.readByte();
							for (byte i = 0; i < shopCount; i++)
								PacketDispatcher.getInstance().readMapEntity(input, j == 0);
						}
					}
					return action;
				}
				case 10769:
				{
					final byte size = input.readByte();
					// Every building slot shares the one image loaded under miniMapId, so every
					// row of buildingSlots gets the same width and height.
					GameMap.getInstance().buildingIds = new short[size];
					GameMap.getInstance().buildingImages = new Image[size];
					GameMap.getInstance().buildingIds = new short[size];
					GameMap.getInstance().buildingSlots = new short[size][2];
					GameMap.getInstance().buildingImage = ImageLoader.load(new StringBuffer(String.valueOf(GameMap.getInstance().miniMapId)).toString(), "building");
					GameMap.getInstance().buildingWidth = (short) GameMap.getInstance().buildingImage.getWidth();
					GameMap.getInstance().buildingHeight = (short) GameMap.getInstance().buildingImage.getHeight();
					short maxHeight = 0;
					for (byte i = 0; i < size; i++)
					{
						GameMap.getInstance().buildingIds[i] = input.readShort();
						GameMap.getInstance().buildingImages[i] = GameMap.getInstance().buildingImage;
						if (GameMap.getInstance().buildingImages[i] != null)
						{
							GameMap.getInstance().buildingSlots[i][0] = GameMap.getInstance().buildingWidth;
							GameMap.getInstance().buildingSlots[i][1] = GameMap.getInstance().buildingHeight;
							if (GameMap.getInstance().buildingSlots[i][1] > maxHeight)
								maxHeight = GameMap.getInstance().buildingSlots[i][1];
						}
					}
					// overlapRows is the number of 16-pixel rows the tallest image spans, plus
					// one: a height of 40 gives 40/16 + 1 = 3.
					GameMap.getInstance().overlapRows = (byte) (maxHeight / 16 + 1);
					// Placements arrive as triples, so a count of 5 reads 15 shorts. A
					// short-prefixed byte block then follows, read with readFully and passed to
					// setCellData.
					final short[] placements = new short[input.readShort() * 3];
					for (int i = 0; i < placements.length; i++)
						placements[i] = input.readShort();
					GameMap.getInstance().indexBuildings(placements, GameMap.getInstance().buildingIds);
					final byte[] cells = new byte[input.readShort()];
					input.readFully(cells);
					GameMap.getInstance().setCellData(cells);
					return action;
				}
				case 10770:
				{
					final short stateId = input.readShort();
					final short mapId = input.readShort();
					// Applies only when the state id equals the current map's tileCount.
					if (stateId == GameMap.getInstance().tileCount)
						GameMap.getInstance().enableTransport(mapId);
					return action;
				}
				case 10771:
				{
					// The string is skipped. Dialog type 10 goes back to screen 7, and an open
					// dialog screen then switches to screen 6.
					input.readUTF();
					if (DialogManager.getInstance() != null && DialogManager.getInstance().dialogType == 10)
						ScreenManager.getInstance().setScreen(7);
					if (ChatManager.getInstance().dialogScreen != null)
						ScreenManager.getInstance().setScreen(6);
					return action;
				}
				case 10772:
				{
					final byte key = Settings.mode;
					// The payload is read only when Settings.enabled is set. The waypoint is cleared
					// first and then shown again if state is not 0.
					if (Settings.enabled)
					{
						GameState.getInstance().waypoint = null;
						final byte state = input.readByte();
						final byte mode = input.readByte();
						if (Settings.enabled)
						{
							if (state != 0)
							{
								if (GameState.getInstance().waypoint == null)
									GameState.getInstance().waypoint = new Animation();
								GameState.getInstance().waypoint.start(state, mode);
							} else
							{
								if (GameState.getInstance().waypoint != null)
									GameState.getInstance().waypoint.hide();
							}
						}
					}
					return action;
				}
				// Has no fields of its own and goes straight to the shared asset-table reader
				// after the switch.
				case 11007:
					break;
				case 11281:
				case 11285:
				{
					// Serves both stall codes. A size of 0 or less leaves the topic empty and the
					// table null. Each record starts with a type byte: 1 uses readNamedItem and
					// others use readItemBrief, and the type is kept in source. A price int
					// follows, and the record is keyed by slot.
					final byte size = input.readByte();
					FontManager.getInstance();
					String topic = "";
					Hashtable ht = null;
					if (size > 0)
					{
						topic = input.readUTF();
						ht = new Hashtable(size);
						for (byte i = 0; i < size; i++)
						{
							RecordData record;
							final byte type = input.readByte();
							if (type == 1)
							{
								PacketDispatcher.getInstance();
								record = PacketDispatcher.readNamedItem(input);
								record.source = type;
							} else
							{
								PacketDispatcher.getInstance();
								record = PacketDispatcher.readItemBrief(input, false);
								record.source = type;
							}
							record.price = input.readInt();
							ht.put(record.slot, record);
						}

					}
					if (ht != null)
					{
						final Enumeration en = ht.elements();
						while (en.hasMoreElements())
						{
							final RecordData pi = (RecordData) en.nextElement();
							GameController.getInstance().cacheImage(pi.iconId, "prop");
						}
					}
					// The topic and the table are replaced even when empty, and a null table also
					// clears imageCache.
					GameScreen.getInstance().stallTopic = topic;
					PacketDispatcher.getInstance().clearLists();
					GameState.getInstance().stallTable = ht;
					if (GameController.getInstance().isOpen(-72))
					{
						GameScreen.getInstance().selectItem(GameState.getInstance().stallTable, GameScreen.getInstance().buttonPanel.selectedIndex());
					}

					if (GameState.getInstance().stallTable == null)
						GameState.getInstance().imageCache = null;
					// Only 11281 goes on to copy maxStallItems into rawFlag, call showMessage with
					// -35 and send a store request with 1.
					if (action == 11281)
					{
						GameState.getInstance().rawFlag = GameState.getInstance().maxStallItems;
						GameController.getInstance().showMessage((byte) -35, "Gian Hàng Cá Nhân");
						PacketSender.sendStoreSell((byte) 1);
					}
					return action;
				}
				case 11282:
				{
					// dir picks the reader (1 for named items, anything else for briefs) and is
					// stored in each record's source. A bubble byte of 0 keeps rawFlag, any other
					// value replaces it, and the dialog's item count follows.
					final byte dir = input.readByte();
					final byte bubble = input.readByte();
					FontManager.getInstance();
					GameState.getInstance().rawFlag = bubble == 0 ? GameState.getInstance().rawFlag
							: bubble;
					if (GameState.getInstance().dialogA != null)
						GameState.getInstance().dialogA.setItemCount((int) GameState.getInstance().rawFlag);
					final byte len = input.readByte();
					final Hashtable storeTable = new Hashtable();

					if (dir == 1)
					{
						for (byte i = 0; i < len; i++)
						{
							PacketDispatcher.getInstance();
							final RecordData record = PacketDispatcher
									.readNamedItem(input);
							record.source = dir;
							storeTable.put(record.slot, record);
						}
					} else
					{
						for (byte i = 0; i < len; i++)
						{
							PacketDispatcher.getInstance();
							final RecordData record = PacketDispatcher
									.readItemBrief(input, false);
							record.source = dir;
							storeTable.put(record.slot, record);
						}
					}

					if (ChatManager.getInstance().overlayScreen != null)
					{
						final Enumeration en = storeTable.elements();
						while (en.hasMoreElements())
						{
							final RecordData record = (RecordData) en.nextElement();
							// Each bag record is compared with stall entries by source index and
							// id, and each matching stall count is subtracted. With 5 in the bag
							// and 5 listed, the count reaches 0, so the record is removed and its
							// icon is not cached; with 2 listed, 3 remain and the record stays.
							int onStore = -1;
							if (GameState.getInstance().stallTable != null)
							{
								final int storeId = record.slot;
								final Enumeration stallItems = GameState.getInstance().stallTable.elements();
								while (stallItems.hasMoreElements())
								{
									final RecordData stallItem = (RecordData) stallItems.nextElement();
									if (storeId == stallItem.sourceIndex
											&& record.id == stallItem.id)
									{
										record.count -= stallItem.count;
										if (record.count == 0)
										{
											storeTable.remove(Integer.valueOf(record.slot));
											onStore = 0;
										}
									}
								}

							}
							if (onStore != 0)
							{
								GameController.getInstance().cacheImage(record.iconId,
										"prop");
							}
						}

						if (ChatManager.getInstance().overlayScreen == null)
						{
							GameState.getInstance().imageCache = null;
							return action;
						}
						// The reduced table becomes nameTable, and with screen -35 open the
						// selection is taken from it again.
						PacketDispatcher.getInstance().clearLists();
						GameState.getInstance().nameTable = storeTable;
						if (GameController.getInstance().isOpen(
								-35))
							GameScreen.getInstance().selectItem(
									GameState.getInstance().nameTable,
									GameState.getInstance().dialogA.selectedIndex());
					}
					return action;
				}
				case 11283:
				{
					final int playerId = input.readInt();
					String title = "";
					final byte state = input.readByte();
					if (state == 1)
						title = input.readUTF();
					// The local player either gets the stall title or, when the stall closes, has
					// it closed, sees a notice, returns to screen 3 and has the stall cleared. The
					// players table is checked separately afterwards, so a unit found there is
					// updated as well.
					if (PlayerUnit.active.roleId == playerId)
					{
						if (state == 1)
						{
							PlayerUnit.active.setText(title);
							if (GameController.getInstance().isOpen(
									-35))
								ScreenManager.getInstance().setScreen(3);
						} else
						{
							PlayerUnit.active.closeStall();
							ChatManager.getInstance().showMessage("Gian hàng đã đóng!");
							ScreenManager.getInstance().setScreen(3);
							GameController.getInstance().clearStall();
						}

					}
					final BaseUnit unit;
					if (GameState.getInstance().players != null
							&& (unit = (BaseUnit) GameState.getInstance().players.get(playerId)) != null)
					{
						if (state == 1)
						{
							unit.setText(title);
							return action;
						}
						unit.closeStall();
						ScreenManager.getInstance().setScreen(3);
					}
					return action;
				}
				case 11284:
				{
					input.readByte();
					final byte slot = input.readByte();
					final byte region = input.readByte();
					if (ChatManager.getInstance().overlayScreen != null
							&& (GameScreen.getInstance().screenId == -35 || GameScreen.getInstance().screenId == -72))
					{
						// Nothing happens unless an overlay showing screen -35 or -72 is up.
						// Region 1 updates the price of the stall item at slot; any other region
						// removes that slot and nulls the table when it empties. Both refresh the
						// selection.
						if (region == 1)
						{
							final int pointsNeed = input.readInt();
							RecordData eitem;
							if (GameState.getInstance().stallTable != null
									&& (eitem = (RecordData) GameState.getInstance().stallTable.get((int) slot)) != null)
							{
								eitem.price = pointsNeed;
								GameScreen.getInstance().selectItem(
										GameState.getInstance().stallTable,
										GameScreen.getInstance().buttonPanel.selectedIndex());
							}
							return action;
						}
						if (GameState.getInstance().stallTable != null)
						{
							GameState.getInstance().stallTable.remove(Integer.valueOf(slot));
							if (GameState.getInstance().stallTable.isEmpty())
								GameState.getInstance().stallTable = null;
							GameScreen.getInstance().selectItem(
									GameState.getInstance().stallTable,
									GameScreen.getInstance().buttonPanel.selectedIndex());
						}
					}
					return action;
				}
				case 11298:
				{
					final byte nameMode = input.readByte();
					final int val = input.readInt();
					final String name = input.readUTF();
					// auctionOpen is true only for a mode of 2; the count and the name are stored
					// before event 18 fires.
					GameState.getInstance().auctionOpen = nameMode == 2;
					GameState.getInstance().auctionCount2 = val;
					GameState.getInstance().auctionSeller = name;
					GameController.getInstance().onEvent((byte) 18);
					return action;
				}
				case 11552:
				{
					final int unitId = input.readInt();
					final String newName = input.readUTF();
					final Monster npc = (Monster) GameState.getInstance().monsters
							.get(unitId);
					if (npc != null)
						npc.setText(newName);
					return action;
				}
				case 11557:
				{
					final int unitId = input.readInt();
					// A found monster gets the two bytes in teleportX and teleportY, and action
					// (3, 5) is queued.
					final byte dir = input.readByte();
					final byte state = input.readByte();
					final Monster unit = (Monster) GameState.getInstance().monsters
							.get(unitId);
					if (unit != null)
					{
						unit.teleportX = dir;
						unit.teleportY = state;
						unit.queueAction((byte) 3, (byte) 5);
					}
					return action;
				}
				case 11570:
					// Applies only when the short matches tileCount. A flag byte of 1 first
					// removes the tile described next. The stat block is read in full before the
					// lookup, and a found monster gets its stats set and action (3, 4) queued.
					if (input.readShort() == GameMap.getInstance().tileCount)
					{
						if (input.readByte() == 1)
						{
							final short[] tile = new short[6];
							tile[0] = input.readShort();
							tile[1] = input.readShort();
							tile[3] = input.readByte();
							tile[4] = input.readShort();
							tile[5] = input.readByte();
							ImageLoader.getInstance().removeTile(tile);
						}
						final int id = input.readInt();
						final int hp = input.readInt();
						final int maxHp = input.readInt();
						final int attack = input.readInt();
						final int defense = input.readInt();
						input.readShort();
						input.readShort();
						final Monster npc = (Monster) GameState.getInstance().monsters
								.get(id);
						if (npc != null)
						{
							npc.hp = hp;
							npc.maxHp = maxHp;
							npc.attackPower = attack;
							npc.defense = defense;
							npc.queueAction((byte) 3, (byte) 4);
						}
					}
					return action;
				case 11571:
				{
					final byte inputX = input.readByte();
					final byte inputY = input.readByte();
					// A flag byte of 1 attaches object id at the cell. Otherwise an animation is
					// set on the cell with 500 as its last argument.
					if (input.readByte() == 1)
					{
						final byte anu = input.readByte();
						final int id = input.readInt();
						GameMap.getInstance().attachObject(anu, id, inputX,
								inputY);
						return action;
					}
					final byte anu = input.readByte();
					final byte iFlag = input.readByte();
					GameMap.getInstance().setAnimation(anu, iFlag,
							inputX, inputY, (short) 500);
					return action;
				}
				case 11572:
				{
					final int id = input.readInt();
					final int exp = input.readInt();
					final byte numMem = input.readByte();
					final String bulletin = input.readUTF();
					// Id, exp and member count go to the summon fields and the bulletin to
					// guildNotice, then prompt -8 is shown.
					GameState.getInstance().summonMap = id;
					GameState.getInstance().summonX = exp;
					GameState.getInstance().summonY = numMem;
					GameState.getInstance().guildNotice = bulletin;
					GameController.getInstance().showPrompt((byte) -8,
							GameState.getInstance().guildNotice);
					return action;
				}
				case 11573:
				{
					final int mag = input.readInt();
					GameState.getInstance().requestId = mag;
					final short count = input.readShort();
					GameState.getInstance().requestKind = count;
					final String notice = input.readUTF();
					ScreenManager.getInstance().setScreen((byte) 7);
					DialogManager.getInstance().showMessage((byte) -10,
							notice, (byte) 2);
					return action;
				}
				case 11574:
				{
					// After prompt -9 is shown, break leads to the shared asset-table reader below
					// the switch.
					input.readByte();
					final String title = input.readUTF();
					GameState.getInstance();
					GameState.getInstance().guildNotice = title;
					GameController.getInstance().showPrompt((byte) -9,
							GameState.getInstance().guildNotice);
					// continues with the entry table read below the switch
					break;
				}
				case 14850:
				{
					final int playerId = input.readInt();
					final byte state = input.readByte();
					final BaseUnit unit;
					if (GameState.getInstance().players != null
							&& (unit = (BaseUnit) GameState.getInstance().players.get(playerId)) != null)
					{
						// For a known player, state 2 reads two more fields and any other state
						// removes the pet. For an unknown player, any state-2 fields stay unread.
						if (state == 2)
						{
							input.readShort();
							input.readByte();
							return action;
						}
						unit.removePet();
					}
					return action;
				}
				case 14851:
				{
					// The count is stored in GameData.petCount. For each pet, form and skill level
					// also overwrite GameData, so after the loop they hold the last pet's values.
					// Pets are keyed by their position.
					final byte count = GameData.petCount = input.readByte();
					final Hashtable petData = new Hashtable();
					for (byte i = 0; i < count; i++)
					{
						final RecordData pet = new RecordData();
						pet.slot = i;
						final int petId = input.readInt();
						final short form = input.readShort();
						pet.petForm = form;
						GameData.petForm = form;
						input.readShort();
						final short skillLevel = input.readShort();
						pet.petSkillLevel = skillLevel;
						GameData.petSkillLevel = skillLevel;
						input.readByte();
						pet.petId = petId;
						pet.iconId = input.readShort();
						GameController.getInstance().cacheImage(pet.iconId, "prop");
						pet.petGrade = input.readShort();
						pet.petStage = input.readShort();
						pet.name = input.readUTF();
						pet.feedValue = input.readInt();
						FontManager.getInstance();
						petData.put(pet.slot, pet);
					}
					// The selection byte is 1-based, so 1 gives selectedPet 0. It is read only
					// when the count is positive; otherwise a notice is shown.
					if (count > 0)
						GameState.getInstance().selectedPet = (byte) (input.readByte() - 1);
					else
						ChatManager.getInstance().showMessage("Không có trân thú!");
					// With screen 33 open, the table replaces nameTable and is shown; otherwise it
					// is dropped and imageCache is cleared.
					if (GameController.getInstance().isOpen(33))
					{
						GameState.getInstance().nameTable = petData;
						GameScreen.getInstance().showItems(GameState.getInstance().nameTable);
						return action;
					}
					GameState.getInstance().imageCache = null;
					return action;
				}
				case 14852:
				{
					final int petId = input.readInt();
					input.readInt();
					input.readByte();
					input.readShort();
					input.readShort();
					short form = input.readShort();
					final short skillLevel = input.readShort();
					input.readByte();
					input.readUTF();
					input.readInt();
					final short iconId = input.readShort();
					final short hidden = input.readShort();
					FontManager.getInstance();
					// A hidden value of 1 sends form -1 to updatePet in place of the form that was
					// read.
					if (hidden == 1)
						form = -1;
					PlayerUnit.active.updatePet(petId, form, skillLevel, iconId);
					return action;
				}
				case 14854:
				{
					input.readInt();
					input.readInt();
					input.readByte();
					FontManager.getInstance();
					return action;
				}
				case 14856:
				{
					input.readInt();
					input.readInt();
					input.readByte();
					input.readUTF();
					return action;
				}
				case 14858:
				{
					FontManager.getInstance();
					final RecordData pet = new RecordData();
					final int playerInstanceId = input.readInt();
					FontManager.getInstance();
					// The pet goes into the player's cacheMap, and activePet takes its id, only
					// when the player is known. An infoType of 2 adds stamina and virtue, which
					// are stored even for unknown players.
					BaseUnit playerUnit = null;
					if (GameState.getInstance().players != null)
						playerUnit = (BaseUnit) GameState.getInstance().players.get(playerInstanceId);
					pet.petId = input.readInt();
					FontManager.getInstance();
					pet.petFollow = input.readByte();
					FontManager.getInstance();
					input.readByte();
					FontManager.getInstance();
					pet.feedValue = input.readInt();
					FontManager.getInstance();
					final short infoType = input.readShort();
					pet.petForm = infoType;
					if (infoType == 2)
					{
						GameData.petStamina = input.readInt();
						GameData.petVirtue = input.readInt();
					}
					if (playerUnit != null)
					{
						BaseUnit.activePet = pet.petId;
						playerUnit.cacheMap.put(pet.slot, pet);
					}
					return action;
				}
				case 14860:
				{
					FontManager.getInstance();
					input.readInt();
					FontManager.getInstance();
					input.readInt();
					FontManager.getInstance();
					GameData.attributePoints = input.readInt();
					FontManager.getInstance();
					GameData.skillPoints = input.readInt();
					FontManager.getInstance();
					return action;
				}
				case 14861:
				{
					input.readInt();
					input.readInt();
					input.readShort();
					input.readShort();
					input.readByte();
					input.readInt();
					return action;
				}
				case 14863:
				{
					FontManager.getInstance();
					input.readInt();
					FontManager.getInstance();
					input.readInt();
					FontManager.getInstance();
					input.readByte();
					FontManager.getInstance();
					input.readInt();
					FontManager.getInstance();
					return action;
				}
				case 14864:
				{
					input.readInt();
					input.readInt();
					input.readByte();
					input.readInt();
					input.readInt();
					return action;
				}
				case 14865:
				{
					// Full pet stats. Unnamed fields are read and dropped to keep the order, and
					// GameData.skillPoints is shared with case 14860.
					input.readInt();
					input.readInt();
					input.readInt();
					GameData.petHp = input.readInt();
					GameData.petExp = input.readInt();
					GameData.petAttack = input.readInt();
					GameData.petDefense = input.readInt();
					GameData.petLuck = input.readInt();
					input.readShort();
					input.readByte();
					GameData.petSkillLevel = input.readShort();
					input.readUTF();
					GameData.petAction = input.readByte();
					input.readInt();
					GameData.skillPoints = input.readInt();
					GameData.petAttributePoints = input.readInt();
					GameData.petStrength = input.readInt();
					GameData.petIntellect = input.readInt();
					GameData.petStamina = input.readInt();
					GameData.petAgility = input.readInt();
					GameData.petVirtue = input.readInt();
					GameData.petWill = input.readInt();
					GameData.petSpirit = input.readInt();
					input.readInt();
					return action;
				}
				case 14866:
				{
					input.readInt();
					GameData.petAction = input.readByte();
					GameData.petLevel = input.readInt();
					GameData.petHp = input.readInt();
					GameData.petExp = input.readInt();
					GameData.petAttack = input.readInt();
					GameData.petDefense = input.readInt();
					GameData.petLuck = input.readInt();
					FontManager.getInstance();
					return action;
				}
				case 14867:
				{
					// This case appends to a pet's existing list, while 14868 replaces it with a
					// new one.
					if (GameState.getInstance().petSkills == null)
						GameState.getInstance().petSkills = new Hashtable();
					final int petId = input.readInt();
					Vector skillList;
					if (GameState.getInstance().petSkills.containsKey(petId))
					{
						skillList = (Vector) GameState.getInstance().petSkills.get(petId);
					} else
					{
						skillList = new Vector();
						GameState.getInstance().petSkills.put(petId, skillList);
					}
					final int skillNum = input.readInt();
					for (int i = 0; i < skillNum; i++)
					{
						final Skill newSkill = new Skill();
						newSkill.id = input.readInt();
						newSkill.name = input.readUTF();
						newSkill.learnLevel = input.readByte();
						newSkill.iconId = input.readShort();
						newSkill.skillId = input.readShort();
						newSkill.animId = input.readShort();
						skillList.addElement(newSkill);
					}
					return action;
				}
				case 14868:
				{
					FontManager.getInstance();
					if (GameState.getInstance().petSkills == null)
						GameState.getInstance().petSkills = new Hashtable();
					final int petId = input.readInt();
					FontManager.getInstance();
					final Vector skillList = new Vector();
					GameState.getInstance().petSkills.put(petId, skillList);
					final int skillNum = input.readInt();
					GameData.petSkillCount = skillNum;
					// The count is checked against the bytes left before petSkillIds is allocated.
					// The array stays zeroed here while the loop fills the new list.
					GameData.petSkillIds = new int[checkLength(input, skillNum)];
					FontManager.getInstance();
					for (int i = 0; i < skillNum; i++)
					{
						final Skill newSkill = new Skill();
						newSkill.id = input.readInt();
						newSkill.name = input.readUTF();
						newSkill.learnLevel = input.readByte();
						newSkill.iconId = input.readShort();
						// locked is true for any flag byte other than 1.
						newSkill.locked = input.readByte() != 1;
						newSkill.description = input.readUTF();
						newSkill.maxCooldown = input.readInt();
						newSkill.cooldown = input.readInt();
						newSkill.directional = input.readByte();
						newSkill.sameScene = input.readByte();
						newSkill.targetCount = input.readByte();
						input.readInt();
						FontManager.getInstance();
						input.readInt();
						FontManager.getInstance();
						input.readByte();
						FontManager.getInstance();
						input.readInt();
						FontManager.getInstance();
						input.readInt();
						FontManager.getInstance();
						input.readInt();
						FontManager.getInstance();
						input.readUTF();
						FontManager.getInstance();
						newSkill.skillId = input.readShort();
						newSkill.animId = input.readShort();
						skillList.addElement(newSkill);
					}

					// Buff entries go into the same list with a shorter layout: id, name, level,
					// icon and description.
					final int buffNum = input.readInt();
					FontManager.getInstance();
					for (int i = 0; i < buffNum; i++)
					{
						final Skill newSkill = new Skill();
						newSkill.id = input.readInt();
						newSkill.name = input.readUTF();
						newSkill.learnLevel = input.readByte();
						newSkill.iconId = input.readShort();
						newSkill.description = input.readUTF();
						skillList.addElement(newSkill);
					}
					return action;
				}
				case 14869:
				{
					FontManager.getInstance();
					input.readInt();
					FontManager.getInstance();
					GameData.petSkillPointsLeft = input.readByte();
					FontManager.getInstance();
					final byte learnedNum = input.readByte();
					FontManager.getInstance();
					// The array is sized by the count, filled in order and published as
					// GameData.petLearnedSkills.
					final byte[] petLearnedSkill = new byte[learnedNum];
					for (byte i = 0; i < learnedNum; i++)
					{
						petLearnedSkill[i] = input.readByte();
						GameData.petLearnedSkills = petLearnedSkill;
					}
					return action;
				}
				case 14870:
				{
					input.readByte();
					final byte count = input.readByte();
					final Hashtable petData = new Hashtable();
					for (int i = 0; i < count; i++)
					{
						final RecordData petRecord = new RecordData();
						// Each record is keyed by its slot byte; the table always becomes
						// nameTable but is shown only with screen 33 open.
						petRecord.slot = input.readByte();
						petRecord.petId = input.readInt();
						petRecord.petForm = input.readShort();
						input.readShort();
						petRecord.petSkillLevel = input.readShort();
						input.readByte();
						petRecord.iconId = input.readShort();
						petRecord.name = input.readUTF();
						petRecord.feedValue = input.readInt();
						FontManager.getInstance();
						petRecord.petGrade = input.readShort();
						petRecord.petStage = input.readShort();
						GameController.getInstance().cacheImage(petRecord.iconId, "prop");
						petData.put(petRecord.slot, petRecord);
					}
					GameState.getInstance().nameTable = petData;
					if (GameController.getInstance().isOpen(33))
						GameScreen.getInstance().showItems(GameState.getInstance().nameTable);
					return action;
				}
				case 14871:
				{
					FontManager.getInstance();
					input.readByte();
					final byte imgCount = input.readByte();
					// petGrid is reset to a zeroed 2 by 4 array. The records replace the active
					// player's cacheMap, and then the pet view refreshes.
					GameState.petGrid = new int[2][4];
					final Hashtable petImgs = new Hashtable();
					for (int i = 0; i < imgCount; i++)
					{
						final RecordData petRecord = new RecordData();
						petRecord.slot = input.readByte();
						petRecord.petId = input.readInt();
						petRecord.petForm = input.readShort();
						input.readShort();
						petRecord.petSkillLevel = input.readShort();
						input.readByte();
						petRecord.iconId = input.readShort();
						petRecord.name = input.readUTF();
						petRecord.feedValue = input.readInt();
						petRecord.petGrade = input.readShort();
						petRecord.petStage = input.readShort();
						GameController.getInstance().cacheImage(petRecord.iconId, "prop");
						petImgs.put(petRecord.slot, petRecord);
					}
					PlayerUnit.active.cacheMap = petImgs;
					GameScreen.getInstance().refreshPets();
					return action;
				}
				case 14872:
				{
					input.readInt();
					byte petSkillNum;
					// The count byte is stored in petSkillCount and sizes petSkillIds. For each
					// pair only the first int is kept, and the learned ids that follow are read
					// and dropped.
					GameData.petSkillIds = new int[petSkillNum = (byte) (GameData.petSkillCount = input.readByte())];
					for (int i = 0; i < petSkillNum; i++)
					{
						final int pointId = input.readInt();
						input.readInt();
						GameData.petSkillIds[i] = pointId;
					}
					final byte learnedSkillNum = input.readByte();
					for (int i = 0; i < learnedSkillNum; i++)
						input.readInt();
					return action;
				}
				case 15105:
				{
					// Only the first of the three longs is passed to syncTime.
					final long serverTime = input.readLong();
					input.readLong();
					input.readLong();
					GameController.getInstance().syncTime(serverTime);
					return action;
				}
				case 15106:
					GameData.diamonds = input.readInt();
					return action;
				case 15109:
				{
					FontManager.getInstance();
					// Flag 1 brings a full mall: old category stores are deleted, tabs and
					// categories are rebuilt, items are written per category, and the header is
					// saved. Any other flag rebuilds mallTable from the stores named in
					// mallCategories.
					if (input.readByte() == 1)
					{
						FontManager.getInstance();
						if (GameState.mallCategories != null)
						{
							for (int i = 0; i < GameState.mallCategories.length; i++)
								RmsStore.deleteStore(GameState.mallCategories[i]);
						}
						GameState.scrollTick = input.readShort();
						final byte tabCount = input.readByte();
						GameState.dialogQueue = new Vector(1, 1);
						for (int i = 0; i < tabCount; i++)
						{
							// Each tab is a name plus its byte converted to text.
							final String[] tab = { input.readUTF(), String.valueOf(input.readByte()) };
							GameState.dialogQueue.addElement(tab);
						}
						final byte categoryCount = input.readByte();
						GameState.dialogTitle = input.readUTF();
						if (categoryCount > 0)
						{
							final Hashtable mall = new Hashtable(categoryCount);
							GameState.mallCategories = new String[categoryCount];
							GameState.dialogBytes = new byte[categoryCount];
							for (int i = 0; i < categoryCount; i++)
							{
								final String category = input.readUTF();
								GameState.mallCategories[i] = category;
								final short itemCount = input.readShort();
								// page size rounded up to a multiple of 8
								GameState.getInstance().rawFlag = (byte) (itemCount / 8 + 1 << 3);
								GameState.dialogBytes[i] = GameState.getInstance().rawFlag;
								final Hashtable items = new Hashtable(itemCount);
								if (itemCount > 0)
								{
									for (short j = 0; j < itemCount; j++)
									{
										final RecordData record = new RecordData();
										// slot holds the category index, while items are keyed by
										// their position j within the category.
										record.slot = i;
										record.id = input.readInt();
										record.name = input.readUTF();
										record.quality = input.readByte();
										record.nameColor = GameData.statValues[record.quality];
										record.iconId = input.readShort();
										record.description = input.readUTF();
										record.price = input.readInt();
										record.bindState = input.readByte();
										record.count = input.readShort();
										record.stock = input.readShort();
										items.put((int) j, record);
										// Each record is written to its category store with
										// toBytes, and the store is closed after the category; the
										// else branch reads stores back by category name.
										RmsStore.addRecord2(category, record.toBytes());
									}
								}
								RmsStore.closeStore(category);
								mall.put(i, items);
							}
							// The header is saved only when at least one category arrived;
							// otherwise a notice is shown instead.
							Settings.openStore("XJMALL");
							Settings.saveMall(GameState.scrollTick, GameState.dialogTitle, GameState.mallCategories, GameState.dialogBytes, GameState.dialogQueue);
							GameState.getInstance().mallTable = mall;
						} else
						{
							ChatManager.getInstance().showMessage("Trung Tâm Thương Mại tạm thời không có hàng hóa để bán!");
						}
						FontManager.getInstance();
					} else
					{
						FontManager.getInstance();
						if (GameState.mallCategories != null)
						{
							final int length = GameState.mallCategories.length;
							GameState.getInstance().mallTable = new Hashtable(length);
							for (int i = 0; i < length; i++)
							{
								final String category = GameState.mallCategories[i];
								final Hashtable items = RmsStore.loadRecords(category);
								GameState.getInstance().mallTable.put(i, items);
								RmsStore.closeStore(category);
							}
						}
						FontManager.getInstance();
					}
					FontManager.getInstance();
					return action;
				}
				case 15110:
				{
					final String name = input.readUTF();
					final int amount = input.readInt();
					final int bonus = input.readInt();
					final byte type = input.readByte();
					final short code = input.readShort();
					// The channel comes from column 1 of the itemsListVec row at the cursor, and
					// all six values are stored as strings in rechargeInfo.
					final String channel = String.valueOf(((String[]) GameState.getInstance().itemsListVec.elementAt(GameScreen.getInstance().getCursorIndex()))[1]);
					final String[] info = { name, String.valueOf(amount), String.valueOf(bonus), String.valueOf(type),
							String.valueOf(code), String.valueOf(channel) };
					GameState.getInstance().rechargeInfo = info;
					if (GameController.getInstance().isOpen(-16))
						GameScreen.getInstance().handleCommand((byte) -18, "Nạp Tiền");
					return action;
				}
				case 15112:
				{
					final byte channelCount = input.readByte();
					if (channelCount != 0)
					{
						// Channel rows fill columns 2, 3 and 5, and option rows fill all six.
						// Options are read only when the channel count is non-zero.
						GameState.getInstance().npcsVec = new Vector(2, 2);
						for (int i = 0; i < channelCount; i++)
						{
							final String[] entry = new String[6];
							final byte channelId = input.readByte();
							final String channelName = input.readUTF();
							final String channelInfo = input.readUTF();
							entry[2] = String.valueOf(channelId);
							entry[3] = channelName;
							entry[5] = channelInfo;
							GameState.getInstance().npcsVec.addElement(entry);
						}
						final byte optionCount = input.readByte();
						if (optionCount != 0)
						{
							GameState.getInstance().monstersVec = new Vector(3, 1);
							for (int i = 0; i < optionCount; i++)
							{
								final String[] entry = new String[6];
								final byte optionId = input.readByte();
								final String optionName = input.readUTF();
								final byte optionType = input.readByte();
								final String optionText = input.readUTF();
								final int optionValue = input.readInt();
								final String optionInfo = input.readUTF();
								entry[0] = String.valueOf(optionId);
								entry[1] = optionName;
								entry[2] = String.valueOf(optionType);
								entry[3] = optionText;
								entry[4] = String.valueOf(optionValue);
								entry[5] = optionInfo;
								GameState.getInstance().monstersVec.addElement(entry);
							}
						}
					}
					// The menu opens only while screen -16 or -30 is open.
					if (!GameController.getInstance().isScreenOpen(-16) && !GameController.getInstance().isScreenOpen(-30))
						return action;
					PacketDispatcher.getInstance().clearLists();
					MenuScreen.getInstance().openMenu((byte) -18);
					return action;
				}
				case 15124:
				{
					final String detail = input.readUTF();
					GameState.getInstance().chatTarget = detail;
					if (detail != null)
						GameController.getInstance().showMessage((byte) -26, "Truy Vấn Chi Tiết");
					return action;
				}
				case 15366:
				{
					final int index = input.readInt();
					final long sentTime = input.readLong();
					input.readLong();
					input.readLong();
					input.readUTF();
					// Ping is the current time minus the send time carried in the packet: sent at
					// 1000 and arriving at 1180 gives 180 ms. It adds to GameData.startTime as a
					// running total, and pauseCounter counts replies. The request whose index
					// equals frameSkip gets the extra prompt line.
					final long ping = System.currentTimeMillis() - sentTime;
					final String line = new StringBuilder("Yêu cầu lần ").append(index).append(" - Ping: ")
							.append(ping).append("ms.\n")
							.append(index == GameData.frameSkip
							? "Nhấn “Xác Nhận” để xem thống kê kết quả kiểm tra."
							: "").toString();
					GameData.startTime += ping;
					GameData.activeHashtable.put(index, line);
					GameData.pauseCounter++;
					GameScreen.getInstance().cursor.scrollDown();
					return action;
				}
				case 16657:
				{
					final byte state = input.readByte();
					final int npcId = input.readInt();
					// State 1 carries text and sets the NPC's state2 to 1; any other state sets it
					// to 0 and clears the NPC's lines.
					if (state == 1)
					{
						final String text = input.readUTF();
						if (GameState.getInstance().npcs != null)
						{
							final Npc npc = GameController.getInstance().findNpc(npcId);
							if (npc != null)
							{
								npc.setText(text);
								npc.state2 = 1;
								// layer (the NPC bubble chance) is kept negative while a task bubble is shown and
								// made positive again when it clears. The sign flips only when
								// needed.
								if (GameController.getInstance().layer > 0)
									GameController.getInstance().layer = (byte) -GameController.getInstance().layer;
							}
						}
						return action;
					}
					if (GameState.getInstance().npcs != null)
					{
						final Npc npc = GameController.getInstance().findNpc(npcId);
						if (npc != null)
						{
							npc.state2 = 0;
							npc.lines = null;
							if (GameController.getInstance().layer < 0)
								GameController.getInstance().layer = (byte) -GameController.getInstance().layer;
						}
					}
					return action;
				}
				case 23042:
				{
					final byte num = input.readByte();
					GameState.getInstance().guildFlags = num;
					// partnerRefresh is cleared before the read, so the branch below can run only
					// if it was set again during the calls in between.
					GameState.getInstance().partnerRefresh = false;
					if (num <= 0)
					{
						GameController.getInstance().showMessage((byte) -50, "");
						ChatManager.getInstance().showMessage("Bạn vẫn chưa có bạn đời!");
						return action;
					}
					GameState.getInstance().partyMenu = PacketDispatcher.getInstance().readPlayerBrief(input, num);
					if (GameState.getInstance().partyMenu != null)
						GameState.getInstance().partyMenu.setPathDirection((byte) 0, (byte) 2, (byte) 1);
					if (GameState.getInstance().partnerRefresh)
					{
						GameController.getInstance().showMessage((byte) -50, "");
						GameState.getInstance().partnerRefresh = false;
					}
					return action;
				}
				case 23318:
				{
					input.readInt();
					final String title = input.readUTF();
					PlayerUnit.active.title = title;
					return action;
				}
				case 23825:
				{
					input.readByte();
					if (input.readByte() == 0)
					{
						GameController.getInstance().removeStatus((short) 1);
						GameController.getInstance();
						return action;
					}
					GameController.getInstance().addStatus((short) 1);
					GameController.getInstance();
					return action;
				}
				case 23826:
				{
					final String key = input.readUTF();
					final String value = input.readUTF();
					// While GameController.busy is set, the pair is kept as pending instead of
					// applied, and a later pair overwrites it. settingsReceived becomes true on
					// the first such packet.
					if (!GameController.getInstance().busy)
					{
						PacketDispatcher.getInstance();
						PacketDispatcher.applySetting(key, value);
					} else
					{
						GameState.getInstance().pendingKey = key;
						GameState.getInstance().pendingValue = value;
					}
					if (!GameState.getInstance().settingsReceived)
						GameState.getInstance().settingsReceived = true;
					return action;
				}
				case 23827:
				{
					final byte type = input.readByte();
					final int id = input.readInt();
					BattleUnit unit = null;
					final int hp = input.readInt();
					// For players, the hp bar is updated before the unit is resolved. maxHp is
					// read only when a unit is found, and attack and defense only when it is also
					// visible.
					if (type == 2 && GameState.getInstance().players != null)
					{
						GameController.getInstance().updateHpBar((BaseUnit) GameState.getInstance().players.get(Integer.valueOf(id)), hp, -1);
						unit = (BaseUnit) GameState.getInstance().players.get(id);
					} else
					if (type == 3 && GameState.getInstance().monsters != null)
						unit = (Monster) GameState.getInstance().monsters.get(id);
					if (unit != null)
					{
						unit.hp = hp;
						unit.maxHp = input.readInt();
						if (unit.visible)
						{
							unit.attackPower = input.readInt();
							if (type == 2 && GameState.getInstance().players != null)
							{
								GameController.getInstance().updateMpBar((BaseUnit) GameState.getInstance().players.get(Integer.valueOf(id)), unit.attackPower, -1);
								unit = (BaseUnit) GameState.getInstance().players.get(id);
							}
							unit.defense = input.readInt();
						}
					}
					return action;
				}
				case 23828:
				{
					final String text = input.readUTF();
					GameController.getInstance().showPrompt((byte) 5, text);
					return action;
				}
				case 23829:
				{
					final int requestId = input.readInt();
					final int requestValue = input.readInt();
					final String requestText = input.readUTF();
					GameState.getInstance().inviteId = requestId;
					GameState.getInstance().inviteKind = requestValue;
					GameState.getInstance().guildWebsite = requestText;
					GameController.getInstance().onEvent((byte) -21);
					return action;
				}
				case 24082:
				{
					final byte byteType = input.readByte();
					if (byteType == 0)
					{
						// Both branches leave direction equal to the byte read.
						GameController.getInstance().direction = 0;
						return action;
					}
					GameController.getInstance().direction = byteType;
					return action;
				}
				case 24083:
				{
					input.readInt();
					GameController.getInstance();
					return action;
				}
				case 24834:
				{
					final byte msgId = input.readByte();
					// msgId 1 stores the inviter id in packetLength and shows dialog 13 only if
					// canShowDialog allows it. msgId 2 schedules a duel turn, and msgId 3 skips a
					// byte and stops the turn; other values read nothing more.
					if (msgId == 1)
					{
						final int inviterId = input.readInt();
						final String inviterName = input.readUTF();
						GameState.getInstance().packetLength = inviterId;
						if (GameController.getInstance().canShowDialog(
								(byte) 13, (byte) 2))
							DialogManager.getInstance().showMessage(
									(byte) 13,
									(new StringBuilder(String
											.valueOf(inviterName)))
											.append(" đã gửi cho bạn một lời mời tỉ thí, bạn có chấp nhận không?")
											.toString(),
									(byte) 2);
						return action;
					}
					if (msgId == 2)
					{
						final int turnId = input.readInt();
						final byte side = input.readByte();
						final byte round = input.readByte();
						final short time = input.readShort();
						GameController.getInstance().scheduleDuel(turnId, side, round, time);
						return action;
					}
					if (msgId == 3)
					{
						input.readByte();
						GameController.getInstance().stopTurn(true);
					}
					return action;
				}
				default:
				{
					return action;
				}
			}
			// Shared tail for 11007 and 11574. The entry count must equal the current table
			// length, and each row is read as three strings placed in columns 1, 0 and 2. On a
			// mismatch the table is left untouched.
			FontManager.getInstance();
			final int entryCount = input.readInt();
			if (AssetTable.entries.length == entryCount)
			{
				for (int i = 0; i < entryCount; i++)
				{
					final String second = input.readUTF();
					final String first = input.readUTF();
					final String third = input.readUTF();
					AssetTable.entries[i][1] = second;
					AssetTable.entries[i][0] = first;
					AssetTable.entries[i][2] = third;
				}
				return action;
			}
		} catch (final Exception e)
		{
			// The trace is printed and the method still returns the action already read.
			e.printStackTrace();
		}
		return action;
	}
}
