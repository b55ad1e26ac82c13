/*
 * Runs the in-game scene as a singleton. Registration methods put units, NPCs, bags and buildings
 * into GameState tables and keep GameMap's cell grids in step. sendCommand advances one frame of
 * input, unit updates, target cycling and timers, and paint draws the map row by row with the HUD
 * and minimap on top. GameState chatMode gives the selected target's kind (1 NPC, 2 player, 3
 * monster, 4 bag, 5 building) and chatIndex its roleId, so each removal path clears a matching
 * selection. Hotkeys live in guildGrid, two pages of 13 slots whose column 4 is the slot kind, and
 * reset() must run before paint or any touch hint.
 */
package unnamed;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.util.Random;
import java.io.DataOutputStream;
import java.io.IOException;


public final class GameController implements NetworkLink, UiText {
	public int selection;
	/**
	 * View mode: 0 is the world view and 1 the area or world map overlay. paint, sendCommand and
	 * processInput branch on it; openAreaMap and the map keys set 1, closeMap sets 0, and onEvent
	 * sets 0 except for event 4, which sets 1 again.
	 */
	public byte state;
	public int targetIndex = -1;
	/**
	 * Three hint bytes, written by setTouchCoords and allocated in reset. paint hands bytes 1 and
	 * 2 to drawSoftkeyBars, updateTutorialHint passes byte 0 back unchanged when nothing is
	 * selected, and processInput lets the first touch button act only while byte 2 is 2.
	 */
	public byte[] data;
	/**
	 * Counts successful tap walks in processInput. Its parity picks one of two direction2 codes
	 * for the same direction, so consecutive taps toward the same side alternate between them.
	 */
	private static long tick = 0;
	public byte stage;
	public boolean paused;
	public String title;
	public byte kind;
	public byte subState;
	public int targetX;
	public int targetY;
	private boolean needsRedraw;
	private int pendingAction;
	private int cursorX;
	private int cursorY;
	private int elapsedFrames;
	/**
	 * Set by every constructor call and cleared by dispose. getInstance therefore returns the most
	 * recently built controller, or builds a fresh one that has not yet been reset.
	 */
	private static GameController instance;
	private boolean showCursor = false;
	/**
	 * A third of the view width, computed once per reset.
	 */
	private short thirdWidth;
	/**
	 * Floating texts drawn beside the player. addFloatingMessage only adds to an empty queue, so
	 * the queue holds at most one entry; removeExpiredMessages drops entries whose advance()
	 * returns false.
	 */
	private Vector eventQueue;
	public boolean busy = false;
	public byte state2 = 3;
	public byte barState = 5;
	private short timerSeconds;
	public byte mapType;
	/**
	 * Flag sprite loaded once by loadMap and drawn at cursorPos on the map overlay. sendCommand
	 * advances its animation only while state is 1.
	 */
	private Sprite activeSprite;
	/**
	 * Pixel positions of the selectable points on the open map, [i][0] as x and [i][1] as y, taken
	 * from GameMap by loadMap and cleared by closeMap. pathSteps, labels and pathIndex refer to
	 * the same entries by the same index.
	 */
	private short[][] pathPoints;
	private short[] pathLengths;
	/**
	 * Names of the map points; the tooltip shows the one at pathIndex.
	 */
	private String[] labels;
	/**
	 * Shared static index with two users. The status-cursor code (moveCursor, onEvent case 3,
	 * drawPortrait) uses its 0 to 199 ranges, while sendCommand stores the list position that
	 * selectCandidate returns when cycling targets. -1 means no selection.
	 */
	public static int cursor = -1;
	/**
	 * When zero or more, paint draws the player's sceneL icon at pathPoints[direction] on the map
	 * overlay.
	 */
	public byte direction;
	/**
	 * Map cursor as {x, y} in map pixels. loadMap starts it on the selected point, direction keys
	 * move it through GameMap.moveCursor, and a tap sets it to the touch point plus the map camera
	 * offset.
	 */
	private short[] cursorPos;
	public short slotCount;
	private int[][] regions;
	public byte gameMode;
	private int maxCols;
	private int rowCount;
	private short[] rowOffsets;
	private Hashtable entries;
	/**
	 * Tile row of the last tap-walk destination, with tapTileX as its column. reset sets both to
	 * -1, and drawMain draws the mouse cursor sprite there only while this row is not -1.
	 */
	private byte tapTileY;
	private byte selectedTab;
	private static long lastTime;
	/**
	 * Strip of 7-pixel-wide digit cells loaded in reset; drawTags cuts one cell per tag value.
	 */
	private Image hudImage;
	public byte[] itemBuffer;
	public byte[] slotBuffer;
	public byte slotIndex;
	/**
	 * Tooltip drawn by paint on the map overlay, only while cursor is not -1 and this field is
	 * non-null.
	 */
	private static TooltipPanel tooltip;
	/**
	 * Frame counter incremented once per drawOverlay call. drawMarkers takes it modulo 8 to blink
	 * the minimap markers.
	 */
	private int hudTimer = 0;
	private boolean isLoaded = false;
	private boolean isLocked = false;
	private boolean isActive = false;
	private boolean isShowingMenu = false;
	private boolean isDirty = false;
	public static boolean debugMode = false;
	public static boolean soundEnabled = false;
	private static byte[] cachedData;
	/**
	 * Shared by two drawers. drawPortrait sets it to 20 as the portrait's left edge, and
	 * drawMiniMap then sets it to the minimap width. drawMain calls drawPortrait before
	 * drawOverlay, so each drawer reads the value it just set.
	 */
	private int hudX = 0;
	/**
	 * Minimap height in pixels, set by drawMiniMap. The place name, the tile coordinates and the
	 * clock are stacked below the minimap using this value.
	 */
	private int hudY = 0;
	private int scrollOffset = 0;
	public byte facing;
	public short mapX;
	public byte zoom;
	public byte speed;
	public byte layer;
	public byte phase;
	public short mapY;
	private Sprite markerSprite;
	private Sprite arrowSprite;
	private Sprite effectSprite;
	/**
	 * Mouse-point sprite, loaded in reset only when the pointer is enabled. drawMain draws frame
	 * cursorFrame of it at the tap-walk destination.
	 */
	private Sprite cursorSprite = null;
	private int spriteCount;
	private Sprite[] iconSprites;
	public Sprite[] unitSprites;
	private Sprite selectSprite;
	private String touchKey = "touch";
	private int touchX;
	private int touchY;
	public int dragX;
	public int dragY;
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private int viewX;
	private int viewY;
	private int frameIndex = 0;
	/**
	 * True while a floating message is queued. drawMain draws the queue only then, and
	 * removeExpiredMessages clears it when it removes an entry.
	 */
	private boolean grounded;
	private Sprite levelSprite;
	/**
	 * Resource key of targetSprite, the digit sprite used for slot key labels and the level digits
	 * under the portrait.
	 */
	private String levelNumKey = "playerlevelnum";
	private byte labelWidth = 38;
	private byte labelHeight = 33;
	private byte labelGap = 34;
	public int counter = 0;
	private float scale;
	private Vector commandQueue;
	private int fadeLevel = -20;
	/**
	 * Toggled by one touch button in processInput. While true, taps on the page toggle and on the
	 * shortcut slots are not tested.
	 */
	private boolean hasTarget;
	private byte stepSmall = 1;
	private byte stepLarge = 2;
	byte mode;
	public Vector[] lists;
	/**
	 * Wall-clock hour, minute and second captured by reset.
	 */
	private byte hr = 0;
	private byte min = 0;
	private byte sec = 0;
	private short elapsedSeconds = 0;
	private static Vector menuList = new Vector(1);
	private static Vector pendingRemoves = new Vector(1);
	public static int currentLevelId = -1;

	/**
	 * Registers itself as the shared instance, so constructing a second controller replaces the
	 * first one in getInstance.
	 */
	public GameController() {
		instance = this;
	}

	/**
	 * Builds a controller lazily through the constructor, which stores itself in instance. A
	 * controller built here still needs reset() before it can draw or take touches.
	 */
	public static GameController getInstance() {
		if (instance == null) {
			new GameController();
		}
		return instance;
	}

	/**
	 * Each value is cast to byte, so only its low 8 bits are kept. data is created in
	 * reset(), so this must not run before reset().
	 */
	public final void setTouchCoords(int first, int second, int third) {
		this.data[0] = (byte) first;
		this.data[1] = (byte) second;
		this.data[2] = (byte) third;
	}

	@Override
	public final void reset() {
		GameState.getInstance().page = 2;
		this.thirdWidth = (short) (GameData.viewWidth / 3);
		byte mode1 = Settings.mode;
		byte mode2 = Settings.mode;
		this.state2 = 3;
		// A new ChatLog is built on each reset.
		new ChatLog();
		// Allocated here and nowhere else shown, so setTouchCoords and paint depend on reset()
		// having run first.
		this.data = new byte[3];
		// Chat drawing offsets start at zero for the new scene.
		ChatManager.getInstance().offsetX = 0;
		ChatManager.getInstance().offsetY = 0;
		this.hudImage = ImageLoader.load("num9", "ingame");
		// No tap-walk destination yet, so drawMain draws no cursor until processInput sets one.
		this.tapTileX = -1;
		this.tapTileY = -1;
		if (ChatManager.getInstance().pointerEnabled) {
			this.cursorSprite = ImageLoader.loadSprite(3, ImageLoader.buildKey("mousepoint", "mousepoint"), "mousepoint", "mousepoint", "ingame");
		}

		// The clock fields are read from the device time. Each value fits a byte, since hours stop
		// at 23 and minutes and seconds at 59.
		Date date = new Date();
		Calendar calendar;
		(calendar = Calendar.getInstance()).setTime(date);
		this.hr = (byte) calendar.get(Calendar.HOUR_OF_DAY);
		this.min = (byte) calendar.get(Calendar.MINUTE);
		this.sec = (byte) calendar.get(Calendar.SECOND);
		// The formatted start time is built but not stored.
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.hr < 10 ? new StringBuilder("0").append(this.hr).toString()
				: new StringBuilder().append(this.hr).toString());
		buffer.append(" : ");
		buffer.append(this.min < 10 ? new StringBuilder("0").append(this.min).toString()
				: new StringBuilder().append(this.min).toString());
		buffer.append(" : ");
		buffer.append(this.sec < 10 ? new StringBuilder("0").append(this.sec).toString()
				: new StringBuilder().append(this.sec).toString());
		// World view with no pending action.
		this.state = 0;
		this.pendingAction = -1;
		// loadImages sets the slot pitch, the button positions and the sprites that drawMain and
		// processInput read, so drawing before this line would touch missing sprites.
		this.loadImages();
		// The floating-message queue is created last; addFloatingMessage reads it without a null
		// check.
		this.eventQueue = new Vector();
	}

	/**
	 * Shows the chat log for about ten seconds. sendCommand subtracts each frame's milliseconds
	 * from delayTimer once any pauseTimer has run out, and clears busy when both are used up;
	 * renderOverlay draws the log only while busy is true.
	 */
	public final void markChatUnread() {
		this.delayTimer = 10000;
		this.busy = true;
	}

	/** The hero's own stall was closed (PacketHandler 11283): its goods list is dropped. */
	public final void clearStall() {
		GameState.getInstance().stallTable = null;
		GameScreen.getInstance().stallCount = 0;
	}

	/**
	 * Stores a player unit under its roleId. When an entry already exists under that id,
	 * unregisterEntity is run with the incoming unit: it drops the stored entry by roleId, clears
	 * a player selection on that id and resets the incoming unit, and the unit is then stored.
	 */
	public static void registerEntity(BaseUnit hero) {
		if (GameState.getInstance().players.containsKey(hero.roleId) && GameState.getInstance().players.get(hero.roleId) != null) {
			unregisterEntity(hero);
		}

		GameState.getInstance().players.put(hero.roleId, hero);
		if (ChatManager.getInstance().overlayScreen != null && GameScreen.getInstance().screenId == -38) {
			GameScreen screen = GameScreen.getInstance();
			// Only units of the local player's camp are added to the open list on screen -38.
			// itemCount is then updated to match the list size.
			if (hero.camp == PlayerUnit.active.camp) {
				if (GameState.getInstance().eventsA == null) {
					GameState.getInstance().eventsA = new Vector(1, 1);
				}

				screen.goBack();
				GameState.getInstance().eventsA.addElement(GameScreen.toRecord(hero));
				screen.itemCount = (short) GameState.getInstance().eventsA.size();
			}
		}
	}

	/**
	 * A player whose record says it is not active (PacketDispatcher.readPlayer): it is kept in the
	 * scene table like any other but not drawn until it is active again.
	 */
	public static void registerInactive(BaseUnit unit) {
		unit.active = false;
	}

	/**
	 * Stores an NPC under its roleId, replacing any earlier NPC with the same id.
	 */
	public static void registerItem(Npc item) {
		GameState.getInstance().npcs.put(item.roleId, item);
		// Only static items without a task are counted into npcCount, and only once, because
		// register() is guarded by the registered flag. They are then taken off the occupied-cell
		// list.
		if (!item.hasTask && item.isStatic && !item.registered) {
			item.register();
			GameMap.instance.npcCount++;
			// clearItemRoute reads GameMap.occupiedCells.length without a null check, so this
			// branch expects the occupied-cell list to exist when such an NPC arrives.
			clearItemRoute(item);
		}
	}

	/**
	 * Pets go into chatMap, which is created on first use; a later pet with the same roleId
	 * replaces the earlier one.
	 */
	public static void registerTrigger(Pet trigger) {
		if (GameState.getInstance().chatMap == null) {
			GameState.getInstance().chatMap = new Hashtable();
		}

		GameState.getInstance().chatMap.put(trigger.roleId, trigger);
	}

	/**
	 * Ground items go into mailMap, created on first use and keyed by roleId.
	 */
	public static void registerSpawn(GroundItem spawn) {
		if (GameState.getInstance().mailMap == null) {
			GameState.getInstance().mailMap = new Hashtable();
		}

		GameState.getInstance().mailMap.put(spawn.roleId, spawn);
	}

	/**
	 * Decorations go into questMap, created on first use and keyed by roleId.
	 */
	public static void registerCollider(Decoration collider) {
		if (GameState.getInstance().questMap == null) {
			GameState.getInstance().questMap = new Hashtable();
		}

		GameState.getInstance().questMap.put(collider.roleId, collider);
	}

	/**
	 * Buildings go into guildMap. The first building after guildMap was null also allocates
	 * GameMap.tags at the map's size and zeroes GameState.tickTotal. Each building then tags its
	 * cell with 2, which removeTile sets back to 0.
	 */
	public static void registerTile(Building tile) {
		if (GameState.getInstance().guildMap == null) {
			GameState.getInstance().guildMap = new Hashtable();
			GameMap map = GameMap.instance;
			map.tags = new byte[map.mapRows][GameMap.instance.mapCols];
			GameState.getInstance();
			GameState.tickTotal = 0;
		}

		GameState.getInstance().guildMap.put(tile.roleId, tile);
		// The tags grid is indexed [row][column], so tileY comes first.
		GameMap.instance.tags[tile.tileY][tile.tileX] = 2;
	}

	/**
	 * Adds or replaces a bag in friendMap while keeping GameMap.reserved, a per-cell count of open
	 * bags, in step. The first bag allocates the grid. An existing bag with the same slot2 and
	 * roleId is taken out and its count undone before the new bag is counted and stored.
	 */
	public static void registerProjectile(Bag proj) {
		if (GameState.getInstance().friendMap == null) {
			GameMap map = GameMap.instance;
			map.reserved = new byte[map.mapRows][GameMap.instance.mapCols];
			GameState.getInstance().friendMap = new Hashtable();
		}

		if (GameState.getInstance().friendMap != null && !GameState.getInstance().friendMap.isEmpty()) {
			Enumeration enumeration = GameState.getInstance().friendMap.elements();

			while (enumeration.hasMoreElements()) {
				Bag other = (Bag) enumeration.nextElement();
				if (proj.slot2 == other.slot2 && proj.roleId == other.roleId) {
					if (other.open) {
						// The old bag's contribution is undone first, so a re-sent open bag is
						// counted only once on its cell.
						GameMap.instance.reserved[other.tileY][other.tileX]--;
					}

					GameState.getInstance().friendMap.remove(Integer.valueOf(other.roleId));
					// Enumeration stops right after the removal, since the table being enumerated
					// has just changed.
					break;
				}
			}
		}

		// An open bag adds to its cell count when it has no count value (0) or when its count is
		// not a key in monsters. If monsters is null, only the zero case adds.
		if ((proj.count == 0 || GameState.getInstance().monsters != null && !GameState.getInstance().monsters.containsKey(proj.count)) && proj.open) {
			// E.g. two open bags with count 0 on the same cell leave reserved at 2 for that cell;
			// despawnProjectile lowers the count again.
			GameMap.instance.reserved[proj.tileY][proj.tileX]++;
		}

		GameState.getInstance().friendMap.put(proj.roleId, proj);
	}

	public static void registerBullet(Monster bullet) {
		// monsters is not created here, so the table must already exist.
		GameState.getInstance().monsters.put(bullet.roleId, bullet);
	}

	/**
	 * Retires a bag matched by row, slot2 and roleId. A bag selection on it (chat mode 4) is
	 * cleared, the open-bag count of its cell is lowered and its animation is switched. The bag
	 * stays in friendMap; removeMarker takes it out of the table.
	 */
	public static void despawnProjectile(int id, int row, byte slot) {
		if (GameState.getInstance().friendMap != null && GameState.getInstance().friendMap != null && GameState.getInstance().friendMap != null && !GameState.getInstance().friendMap.isEmpty()) {
			Enumeration enumeration = GameState.getInstance().friendMap.elements();

			while (enumeration.hasMoreElements()) {
				Bag bag = (Bag) enumeration.nextElement();
				if (bag.tileY == row && slot == bag.slot2 && id == bag.roleId) {
					if (GameState.getInstance().chatMode == 4 && GameState.getInstance().chatIndex == id) {
						PlayerUnit.active.clearTarget();
					}

					if (bag.open) {
						GameMap.instance.reserved[bag.tileY][bag.tileX]--;
					}

					// animIndex is set before refreshAnim() so the bag is left in state 3.
					bag.animIndex = 3;
					bag.refreshAnim();
					return;
				}
			}
		}
	}

	/**
	 * Removes a player unit. When the unit is the battle target and screen -72 or -6 is showing,
	 * the UI goes back to screen 3. The entry is dropped by roleId, a player selection on it is
	 * cleared, the unit is reset and, with screen -38 open, removed from that list. A null unit
	 * does nothing.
	 */
	public static void unregisterEntity(BaseUnit hero) {
		if (hero != null) {
			if (GameState.getInstance().battleMenu != null && GameState.getInstance().battleMenu == hero && ChatManager.getInstance().overlayScreen != null) {
				switch (GameScreen.getInstance().screenId) {
					case -72:
					case -6:
						ScreenManager.getInstance().setScreen(3);
						break;
					default:
						break;
				}
			}

			GameState.getInstance().players.remove(Integer.valueOf(hero.roleId));
			if (GameState.getInstance().chatMode == 2 && GameState.getInstance().chatIndex == hero.roleId) {
				PlayerUnit.active.clearTarget();
			}

			hero.reset();
			if (ChatManager.getInstance().overlayScreen != null && GameScreen.getInstance().screenId == -38) {
				GameScreen.getInstance().removePlayer(hero);
			}
		}
	}

	/**
	 * Removes a monster after resetting it and clears a monster selection (chat mode 3) on it. A
	 * null monster does nothing.
	 */
	public static void unregisterBullet(Monster bullet) {
		if (bullet != null) {
			bullet.reset();
			if (GameState.getInstance().chatMode == 3 && GameState.getInstance().chatIndex == bullet.roleId) {
				PlayerUnit.active.clearTarget();
			}

			GameState.getInstance().monsters.remove(Integer.valueOf(bullet.roleId));
		}
	}

	/**
	 * Removes an NPC. It clears an NPC selection (chat mode 1) on it, undoes its npcCount entry if
	 * it was registered, drops it from npcs and, for unregistered NPCs, removes its cell from
	 * GameMap.occupiedCells. A null NPC does nothing.
	 */
	public static void unregisterItem(Npc item) {
		if (item != null) {
			if (GameState.getInstance().chatMode == 1 && GameState.getInstance().chatIndex == item.roleId) {
				PlayerUnit.active.clearTarget();
			}

			// The npcCount is reduced only while it is positive, so it never goes below
			// zero. registeredMap is set back to null once it empties, so readers must check it
			// for null.
			if (item.registered && GameMap.instance.npcCount > 0) {
				GameMap.instance.npcCount--;
				if (GameState.getInstance().npcTable.containsKey(item.roleId)) {
					GameState.getInstance().npcTable.remove(Integer.valueOf(item.roleId));
					if (GameState.getInstance().npcTable.isEmpty()) {
						GameState.getInstance().npcTable = null;
					}
				}
			}

			GameState.getInstance().npcs.remove(Integer.valueOf(item.roleId));
			// Unregistered NPCs own an occupied cell. A one-entry list is dropped at once; a
			// longer one is searched for the entry whose row and column match this NPC's tile.
			if (GameMap.instance.occupiedCells != null && !item.registered) {
				if (GameMap.instance.occupiedCells.length == 1) {
					GameMap.instance.occupiedCells = null;
					return;
				}

				int index = -1;
				for (int i = 0; i < GameMap.instance.occupiedCells.length; i++) {
					if (GameMap.instance.occupiedCells[i][0] == item.tileY && GameMap.instance.occupiedCells[i][1] == item.tileX) {
						index = i;
						break;
					}
				}

				// The list shrinks by one: entries before the index are copied as they are, and
				// those after it shift down. E.g. 4 entries with a match at 1 copy entry 0, then
				// entries 2 and 3 into positions 1 and 2. With no match the list is left as it
				// was.
				if (index != -1) {
					byte[][] cells = GameMap.instance.occupiedCells;
					GameMap.instance.occupiedCells = new byte[cells.length - 1][2];
					if (index != 0) {
						System.arraycopy(cells, 0, GameMap.instance.occupiedCells, 0, index);
					}

					if (index != cells.length - 1) {
						System.arraycopy(cells, index + 1, GameMap.instance.occupiedCells, index, cells.length - index - 1);
					}
				}
			}
		}
	}

	/** Owner byte of each resource node, by node id (PacketHandler2, reply 11542). */
	public static Hashtable nodeOwners;

	/** The bag of this id leaves the map (reply 7437). */
	public static void removeMarker(int unitId) {
		if (GameState.getInstance().friendMap != null) {
			GameState.getInstance().friendMap.remove(new Integer(unitId));
		}
	}

	/**
	 * Records a node's owner byte, creating the table on first use; a later call for the same node
	 * replaces the byte.
	 */
	public static void setNodeOwner(int nodeId, byte owner) {
		if (nodeOwners == null) {
			nodeOwners = new Hashtable();
		}
		nodeOwners.put(new Integer(nodeId), new Byte(owner));
	}

	/**
	 * Removes the building with this roleId on the given row, clearing a building selection on it
	 * and closing screen 1 first when that screen shows it.
	 */
	public static void removeTile(int id, byte row) {
		if (GameState.getInstance().guildMap != null) {
			if (GameState.getInstance().guildMap != null && !GameState.getInstance().guildMap.isEmpty()) {
				Enumeration enumeration = GameState.getInstance().guildMap.elements();

				while (enumeration.hasMoreElements()) {
					Building tile = (Building) enumeration.nextElement();
					if (tile.tileY == row && id == tile.roleId) {
						if (GameState.getInstance().chatMode == 5 && GameState.getInstance().chatIndex == id) {
							// When screen 1 is showing this tile, the layer GameScreen is on is
							// removed before the world refresh.
							if (GameScreen.getInstance().screenId == 1) {
								ScreenManager.getInstance().setScreen((int) GameScreen.getInstance().previousScreen);
							}

							PlayerUnit.active.clearTarget();
						}

						// The cell tag goes back to 0, and the building is deactivated and loses
						// its owner and sprite before it leaves the table. The loop then stops,
						// since the table has just changed.
						GameMap.instance.tags[tile.tileY][tile.tileX] = 0;
						tile.setActive(false);
						tile.owner = null;
						tile.sprite = null;
						tile.active = false;
						GameState.getInstance().guildMap.remove(Integer.valueOf(tile.roleId));
						break;
					}
				}
			}

			// An emptied table is set to null, so the next registerTile allocates a fresh tags
			// grid and zeroes tickTotal again.
			if (GameState.getInstance().guildMap.isEmpty()) {
				GameState.getInstance().guildMap = null;
			}
		}
	}

	/**
	 * Clears an NPC selection on the item and removes its cell from GameMap.occupiedCells the same
	 * way unregisterItem does. The list must be non-null here.
	 */
	public static void clearItemRoute(Npc item) {
		if (GameState.getInstance().chatMode == 1 && GameState.getInstance().chatIndex == item.roleId) {
			PlayerUnit.active.clearTarget();
		}

		if (GameMap.instance.occupiedCells.length == 1) {
			GameMap.instance.occupiedCells = null;
			return;
		}

		int index = -1;
		for (int i = 0; i < GameMap.instance.occupiedCells.length; i++) {
			if (GameMap.instance.occupiedCells[i][0] == item.tileY && GameMap.instance.occupiedCells[i][1] == item.tileX) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			byte[][] cells = GameMap.instance.occupiedCells;
			GameMap.instance.occupiedCells = new byte[cells.length - 1][2];
			if (index != 0) {
				System.arraycopy(cells, 0, GameMap.instance.occupiedCells, 0, index);
			}

			if (index != cells.length - 1) {
				System.arraycopy(cells, index + 1, GameMap.instance.occupiedCells, index, cells.length - index - 1);
			}
		}
	}

	/**
	 * Hashtable.contains tests values, so the pet is removed only when this exact object is
	 * stored. A table left empty is set to null, which registerTrigger recreates on demand.
	 */
	public static void unregisterTrigger(Pet trigger) {
		if (GameState.getInstance().chatMap != null && GameState.getInstance().chatMap.contains(trigger)) {
			GameState.getInstance().chatMap.remove(Integer.valueOf(trigger.roleId));
		}

		if (GameState.getInstance().chatMap != null && GameState.getInstance().chatMap.size() == 0) {
			GameState.getInstance().chatMap = null;
		}
	}

	// Splits the text at "#S" style markers into plain and styled segments and
	// appends them to the message lists selected by the type.
	public static void layoutRichText(String text, int width, byte type, String sizeInfo) {
		ChatLog layout = ChatLog.getInstance();
		layout.lineWidth = 0;
		layout.offsetX = 0;
		String markup = "";
		int markerCount = -1;
		layout.segments = new Vector(1, 1);

		// After each marker, the remaining text is reassigned and i is reset to -1, so the loop
		// re-scans from the start of what is left. It ends once text becomes empty.
		for (int i = 0; i < text.length(); i++) {
			int markerPos;
			// A marker counts only if a "[" occurs at least four characters after the "#".
			// Otherwise all the remaining text becomes one plain segment and the loop ends.
			if ((markerPos = text.indexOf("#S")) == -1 || text.indexOf("[", markerPos + 4) == -1) {
				layout.addText(sizeInfo, text, width, type);
				text = "";
			} else {
				if (markerPos != 0) {
					layout.addText(sizeInfo, text.substring(0, markerPos), width, type);
				}

				markerCount++;
				// A non-numeric style digit, or one outside statValues, falls back to style 1.
				String digit = text.substring(markerPos + 2, markerPos + 3);
				int styleIndex;
				try {
					styleIndex = Integer.parseInt(digit);
				} catch (Exception e) {
					styleIndex = 1;
				}

				if (styleIndex < 0 || styleIndex >= GameData.statValues.length) {
					styleIndex = 1;
				}

				int color = GameData.statValues[styleIndex];
				// The character after the digit is skipped. Everything from there up to "[" is
				// kept as the font part; a marker with no "[" after that stays plain text.
				String rest = text.substring(markerPos + 3);
				int bracketPos = rest.indexOf("[");
				String fontPart = rest.substring(1, bracketPos);
				String tail = rest.substring(bracketPos);
				String label = "";
				int closePos;
				if ((closePos = tail.indexOf("]")) != -1) {
					label = tail.substring(0, closePos + 1);
				}

				StringBuffer buffer = new StringBuffer();
				buffer.append(markup);
				buffer.append("#S");
				buffer.append(styleIndex);
				buffer.append("F");
				buffer.append(fontPart);
				buffer.append(tail.substring(0, closePos + 1));
				// E.g. "a#S2x[b]c": "a" becomes plain text, style 2 is read, fontPart is empty,
				// the label is "[b]", markup becomes "#S2F[b]", and the loop continues with "c".
				markup = buffer.toString();
				// lineWidth accumulates the label widths, so each styled segment is placed after
				// the ones before it.
				layout.lineWidth += GameData.titleFont.stringWidth(label);
				layout.addSegment(sizeInfo, layout.lineWidth, GameData.viewWidth, color, label, type);
				text = tail.substring(closePos + 1);
				i = -1;
			}
		}

		// With n markers the first segment's label becomes n followed by all collected markups,
		// e.g. "1#S2F[b]" for the example above.
		if (markerCount != -1) {
			((TextSegment) layout.segments.elementAt(0)).label = new StringBuilder(String.valueOf(markerCount + 1)).append(markup).toString();
		}

		// Every listed type is also pushed to generalLog, which is capped at 20. Types 0, 3 and 4 are
		// capped by currentRace instead of 20 in their own list.
		switch (type) {
			case 0:
			case 11:
				GameState.getInstance().privateLog = ChatLog.pushHistory(GameState.getInstance().privateLog, layout.segments, GameData.currentRace);
				GameState.getInstance().generalLog = ChatLog.pushHistory(GameState.getInstance().generalLog, layout.segments, (byte) 20);
				break;
			case 1:
				GameState.getInstance().worldLog = ChatLog.pushHistory(GameState.getInstance().worldLog, layout.segments, (byte) 20);
				GameState.getInstance().generalLog = ChatLog.pushHistory(GameState.getInstance().generalLog, layout.segments, (byte) 20);
				break;
			case 2:
				GameState.getInstance().areaLog = ChatLog.pushHistory(GameState.getInstance().areaLog, layout.segments, (byte) 20);
				GameState.getInstance().generalLog = ChatLog.pushHistory(GameState.getInstance().generalLog, layout.segments, (byte) 20);
				break;
			case 3:
				GameState.getInstance().teamLog = ChatLog.pushHistory(GameState.getInstance().teamLog, layout.segments, GameData.currentRace);
				GameState.getInstance().generalLog = ChatLog.pushHistory(GameState.getInstance().generalLog, layout.segments, (byte) 20);
				break;
			case 4:
				GameState.getInstance().guildLog = ChatLog.pushHistory(GameState.getInstance().guildLog, layout.segments, GameData.currentRace);
				GameState.getInstance().generalLog = ChatLog.pushHistory(GameState.getInstance().generalLog, layout.segments, (byte) 20);
				break;
			case 10:
				GameState.getInstance().raceLog = ChatLog.pushHistory(GameState.getInstance().raceLog, layout.segments, (byte) 20);
				GameState.getInstance().generalLog = ChatLog.pushHistory(GameState.getInstance().generalLog, layout.segments, (byte) 20);
				break;
			default:
				break;
		}

		// With chat screen 42 open, its item count is refreshed before segments is released, and
		// the list is scrolled to the new message's type afterwards.
		if (ChatManager.getInstance().overlayScreen != null && GameScreen.getInstance().screenId == 42) {
			GameScreen.getInstance().dirty4 = false;
			GameScreen.getInstance().updateItemCount();
		}

		// segments is released here; the history lists keep the Vector that was handed to
		// pushHistory.
		layout.segments = null;
		if (ChatManager.getInstance().overlayScreen != null && GameScreen.getInstance().screenId == 42) {
			GameScreen.getInstance().scrollItems(type);
		}
	}

	@Override
	public final void paint(Graphics graphics) {
		switch (this.state) {
			case 0:
				this.drawMain(graphics);
				return;
			case 1: {
				this.drawMain(graphics);
				if ((this.mapType == 1 && GameMap.instance.mainLayer != null || this.mapType == 2 && GameMap.instance.overlayLayer != null) && this.activeSprite != null) {
					if (this.mapType == 1) {
						GameMap.instance.mainLayer.draw(graphics, 0, 0, -GameState.getInstance().scrollX, -GameState.getInstance().scrollY);
					} else if (this.mapType == 2) {
						GameMap.instance.overlayLayer.draw(graphics, 0, 0, -GameState.getInstance().scrollX, -GameState.getInstance().scrollY);
					}

					if (this.pathPoints != null && (this.mapType == 1 || this.mapType == 2)) {
						int x = this.cursorPos[0] - GameState.getInstance().scrollX;
						int y = this.cursorPos[1] - GameState.getInstance().scrollY;
						if (this.activeSprite != null && this.activeSprite.frame != -1) {
							this.activeSprite.draw(graphics, x, y);
						}

						if (this.cursor != -1 && tooltip != null) {
							tooltip.paint();
						}

						if (this.direction >= 0) {
							int pointX = this.pathPoints[this.direction][0] - GameState.getInstance().scrollX;
							int pointY = this.pathPoints[this.direction][1] - GameState.getInstance().scrollY;
							if (GameState.getInstance().sceneL != null && PlayerUnit.active.tileSize >= 0) {
								GameState.getInstance().sceneL.draw(graphics, PlayerUnit.active.tileSize, 0, pointX, pointY);
							}
						}
					}

					// The soft-key bars take their codes from the hint bytes that setTouchCoords
					// wrote.
					ChatManager.getInstance().drawSoftkeyBars(this.data[1], this.data[2], this.showCursor);
				}

				if (this.state == 1) {
					if (this.mapType != 2 && this.mapType != 1) {
						break;
					}

					// Panel button images are drawn only when loadMap created exactly one image
					// per layout entry.
					for (int i = 0; i < UiText.panelLayouts.length; i++) {
						if (GameMap.instance.tileImages != null && GameMap.instance.tileImages.length == UiText.panelLayouts.length && GameMap.instance.tileImages[i] != null) {
							DrawUtil.drawImageCentered(GameMap.instance.tileImages[i], UiText.panelLayouts[i][0], UiText.panelLayouts[i][1], UiText.panelLayouts[i][2], UiText.panelLayouts[i][3]);
						}
					}
				}
				break;
			}
			default:
				break;
		}
	}

    /**
     * Horizontal inset of a slot icon inside its slot; loadImages sets it to 1.
     */
    public byte armor;
    public boolean active = false;
    /**
     * Width of the centred bar drawn by drawExpBar.
     */
    private short barWidth;
    /**
     * Left edge of the shortcut bar; loadImages centres it for nine slot pitches and adds 11
     * pixels.
     */
    public short anchorX;
    public int panelX = 0;
    /**
     * Slot height, 23 or 39 pixels by the same width rule as the pitch; drawShortcutKeys lifts the
     * icons by it.
     */
    public byte fallSpeed;
    public byte attackPower;
    /**
     * Status icon ids shown on the portrait, kept without duplicates by addStatus and
     * removeStatus; the entry for status code 5 goes first. null when there are none.
     */
    private short[] activeStatuses;
    private int iconY;
    /**
     * drawShortcutBar draws the first bar sprite at the given x only when this is 0, and the
     * second sprite at altBarX otherwise.
     */
    public byte barMode = 5;
    private int columnIndex;
    public int lives;
    public short altBarX;
    private int chatX;
    /**
     * Slot pitch of the shortcut bar: 22 pixels when the view is narrower than 640 pixels, 38
     * otherwise.
     */
    public byte bottomOffset;
    /**
     * Portrait frame sprite: frame 0 is the frame, frames 1 and 2 are the HP and MP fills drawn
     * under a clip.
     */
    private Sprite menuSprite;
    /**
     * Party row sprite whose frames 1 and 2 are the side HP and MP fills.
     */
    private Sprite iconSprite;
    private byte portraitHeight = 34;
    /**
     * Two bar sprites loaded by loadImages with frames 1 and 2; sendCommand advances both each
     * frame.
     */
    public Sprite[] shortcutSprites;
    /** The shortcut current when the shortcut screen opens; that screen keeps a copy on entry. */
    public int currentShortcut;
    /**
     * Frame sprite drawn behind the target portrait and behind each party row.
     */
    private Sprite buttonSprite;
    private int menuY;

    /**
     * Draws the extra bar piece eight slot pitches (176 or 304 pixels) to the right of the bar
     * start.
     */
    final void drawShortcutBar(Graphics g, int n, int n2) {
        if (this.barMode == 0) {
            this.shortcutSprites[0].draw(g, n + ((GameData.viewWidth < 640 ? 22 : 38) << 3), n2);
            return;
        }
        this.shortcutSprites[1].draw(g, this.altBarX + ((GameData.viewWidth < 640 ? 22 : 38) << 3), n2);
    }

    // Vertical bars fill from the bottom; the clip limits the sprite to the filled part.
    private void drawVerticalHpBar(Graphics g, int currentValue, int maxValue, int x) {
        if (currentValue >= 0) {
            // The filled height is current/max of 25 pixels, and the clip starts that far above
            // the bar's bottom at y 28. E.g. 50 of 100 gives 12, so the clip starts at y 16.
            DrawUtil.setClip(x + 2, 3 + (25 - (int)((float)currentValue / maxValue * 25.0f)), 12, 25);
            this.menuSprite.draw(g, 1, 0, x, 0);
            // The clip is reset to the full view so later drawing is not cut.
            g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        }
    }

    /**
     * Same as the HP bar but at x + 28, and a value of 0 skips the drawing entirely.
     */
    private void drawVerticalMpBar(Graphics g, int currentValue, int maxValue, int x) {
        if (currentValue > 0) {
            DrawUtil.setClip(x + 28, 3 + (25 - (int)((float)currentValue / maxValue * 25.0f)), 12, 25);
            this.menuSprite.draw(g, 2, 0, x, 0);
            g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        }
    }

    /**
     * Party-row bars are 24 pixels tall from the row's y; HP sits at x 0 and MP at x 24. E.g. 12
     * of 24 starts the clip at y + 12.
     */
    private void drawSideHpBar(Graphics g, int currentValue, int maxValue, int y) {
        if (currentValue >= 0) {
            DrawUtil.setClip(0, y + (24 - (int)((float)currentValue / maxValue * 24.0f)), 11, 24);
            this.iconSprite.draw(g, 1, 0, 0, y);
            g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        }
    }

    private void drawSideMpBar(Graphics g, int currentValue, int maxValue, int y) {
        if (currentValue > 0) {
            DrawUtil.setClip(24, y + (24 - (int)((float)currentValue / maxValue * 24.0f)), 11, 24);
            this.iconSprite.draw(g, 2, 0, 0, y);
            g.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
        }
    }

    /**
     * Draws one page of the bar: eight slot backgrounds, then each slot's icon with its wait
     * shade, then nine key labels. by is the page, so slot i reads guildGrid row slotIndices[i] +
     * by * 13.
     */
    public final void drawShortcutKeys(Graphics g, int n, int n2, byte by) {
        int n3 = n;
        // n4 is the icon size, 16 or 32 pixels, and also the height a full shade covers.
        int n4 = GameData.viewWidth < 640 ? 16 : 32;
        for (byte i = 0; i < 8; ++i) {
            this.shortcutSprites[0].draw(g, 0, 0, n3, n2);
            n3 += this.bottomOffset;
        }
        // Icon origin: half a pitch back plus 3, and lifted by the slot height.
        n -= this.bottomOffset / 2 - 3;
        n2 -= this.fallSpeed;
        for (byte i = 0; i < 8; ++i) {
            int n5 = ChatManager.getInstance().slotIndices[i] + by * 13;
            try {
                // Skill slot: the icon is loaded from its stored id the first time it is drawn. A
                // skill whose cooldown is positive and at least castTimer shades the bottom
                // cooldown/maxCooldown of the icon, e.g. 1500 of 3000 ms shades 8 of 16 pixels;
                // otherwise a positive shared castTimer shades castTimer/500 of it.
                if (GameState.getInstance().guildGrid[n5][4] == 2) {
                    int n7 = n + i * this.bottomOffset + this.armor;
                    if (GameState.getInstance().guildIcons[n5] == null && GameState.getInstance().guildSlots[n5] > 0) {
                        GameState.getInstance().guildIcons[n5] = ImageLoader.load(String.valueOf(GameState.getInstance().guildSlots[n5]), ScreenManager.getFontA());
                    }
                    DrawUtil.drawImage(GameState.getInstance().guildIcons[n5], n7 - 1, n2 + 3, 20);
                    Skill skill = (Skill)GameState.getInstance().skills.elementAt(GameState.getInstance().guildGrid[n5][3]);
                    if (skill.cooldown > 0 && skill.cooldown >= PlayerUnit.active.castTimer) {
                        int n8 = (int)((float)skill.cooldown / (float)skill.maxCooldown * (float)n4);
                        g.drawRGB(GameState.getInstance().heightList, 0, n4, n7 - 1, n2 + n4 - n8 + 3, n4, n8, true);
                        continue;
                    }
                    if (PlayerUnit.active.castTimer <= 0) continue;
                    int n8 = (int)((float)PlayerUnit.active.castTimer / 500.0f * (float)n4);
                    g.drawRGB(GameState.getInstance().heightList, 0, n4, n7 - 1, n2 + n4 - n8 + 3, n4, n8, true);
                    continue;
                }
                // Item slot: column 1 is the time left and column 2 the full time, and the shared
                // moveTimer uses the same 500 ms scale. Column 5 equal to 0 covers the icon with
                // tiled pattern 2.
                if (GameState.getInstance().guildGrid[n5][4] == 3) {
                    int n9 = n + i * this.bottomOffset + this.armor;
                    if (GameState.getInstance().guildIcons[n5] == null && GameState.getInstance().guildSlots[n5] > 0) {
                        GameState.getInstance().guildIcons[n5] = ImageLoader.load(String.valueOf(GameState.getInstance().guildSlots[n5]), ScreenManager.getFontA());
                    }
                    DrawUtil.drawImage(GameState.getInstance().guildIcons[n5], n9 - 1, n2 + 3, 20);
                    if (GameState.getInstance().guildGrid[n5][1] > 0 && GameState.getInstance().guildGrid[n5][1] >= PlayerUnit.active.moveTimer) {
                        int n10 = (int)((float)GameState.getInstance().guildGrid[n5][1] / (float)GameState.getInstance().guildGrid[n5][2] * (float)n4);
                        g.drawRGB(GameState.getInstance().heightList, 0, n4, n9 - 1, n2 + n4 - n10 + 3, n4, n10, true);
                    } else if (PlayerUnit.active.moveTimer > 0) {
                        int n10 = (int)((float)PlayerUnit.active.moveTimer / 500.0f * (float)n4);
                        g.drawRGB(GameState.getInstance().heightList, 0, n4, n9 - 1, n2 + n4 - n10 + 3, n4, n10, true);
                    }
                    if (GameState.getInstance().guildGrid[n5][5] == 0) {
                        DrawUtil.drawTiled(ChatManager.graphics, (byte)2, n9 - 1, n2 + 3 + 1, n4, n4);
                        continue;
                    }
                } else {
                    // Action slot: drawn only with a non-zero action id, using the icon from font
                    // B.
                    if (GameState.getInstance().guildGrid[n5][4] != 1 || GameState.getInstance().guildGrid[n5][0] == 0) continue;
                    int n11 = n + i * this.bottomOffset + this.armor;
                    if (GameState.getInstance().guildIcons[n5] == null && GameState.getInstance().guildSlots[n5] > 0) {
                        GameState.getInstance().guildIcons[n5] = ImageLoader.load(String.valueOf(GameState.getInstance().guildSlots[n5]), ScreenManager.getFontB());
                    }
                    DrawUtil.drawImage(GameState.getInstance().guildIcons[n5], n11 - 1, n2 + 3, 20);
                }
            }
            catch (Exception e) {
                // A failing slot is logged and skipped, so the other slots still draw.
                System.err.println(new StringBuilder("Exception!! GameController drawShortcutKeys: ").append(e.toString()).toString());
                continue;
            }
        }
        // Nine labels are drawn, one more than the eight slots, so slotIndices must hold at least
        // nine entries.
        for (byte i = 0; i < 9; ++i) {
            int n12 = n + i * this.bottomOffset + this.armor;
            int n13 = ChatManager.getInstance().slotIndices[i];
            this.drawTextAt(g, n13, n12 - 1, n2 + 2);
        }
    }

    /**
     * Draws a small two-row gauge centred on (n, n2): a 25-pixel track with a border, then n3/n4
     * of 24 pixels filled, the top row in colour n5 and the bottom row in n6. E.g. 30 of 60 fills
     * 12 pixels. An n3 of 0 or less draws only the track.
     */
    public static void drawProgressBar(Graphics g, int n, int n2, int n3, int n4, int n5, int n6) {
        n -= 12;
        n2 -= 5;
        g.setColor(14540253);
        g.fillRect(n, n2, 25, 2);
        g.setColor(7816243);
        g.drawRect(n - 1, n2 - 1, 26, 3);
        if (n3 <= 0) {
            return;
        }
        int n7 = (int)((float)n3 / (float)n4 * 24.0f);
        g.setColor(n5);
        g.drawLine(n, n2, n + n7, n2);
        g.setColor(n6);
        g.drawLine(n, n2 + 1, n + n7, n2 + 1);
    }

    /**
     * Draws one HUD row per party index in packetBuffer, 34 pixels apart starting at y 34. The
     * indexes point into partyMembers as refreshPartyList stored them.
     */
    private void drawItemSlots(Graphics g) {
        short s = 34;
        if (GameState.getInstance().packetBuffer == null) {
            return;
        }
        for (byte i = 0; i < GameState.getInstance().packetBuffer.length; ++i) {
            byte by = GameState.getInstance().packetBuffer[i];
            ItemGroup character = (ItemGroup)GameState.getInstance().partyMembers.elementAt(by);
            this.drawMemberRow(g, character, (short)1, s);
            s += 34;
        }
    }

    /**
     * Draws each status icon from the state-image cache in a row at y 6, 10 pixels apart starting
     * at x n. A missing image leaves its gap.
     */
    private void drawBuffIcons(int n) {
        if (this.activeStatuses == null) {
            return;
        }
        for (int i = 0; i < this.activeStatuses.length; ++i) {
            Image image;
            if ((image = this.getStateImage(this.activeStatuses[i])) != null) {
                DrawUtil.drawImage(image, n, 6, 20);
            }
            n += 10;
        }
    }

    /**
     * Target HP gauge: a 41 by 6 background ending at x n, then four lines growing leftward from n
     * by current/max of 39 pixels. E.g. 30 of 60 gives 19 pixels. A current of 0 skips the
     * background too.
     */
    private static void drawTopGauge(Graphics g, int currentValue, int maxValue, int n) {
        if (currentValue == 0) {
            return;
        }
        int n4 = (int)((float)currentValue / (float)maxValue * 39.0f);
        g.setColor(6693141);
        g.fillRect(n - 39 - 1, 9, 41, 6);
        g.setColor(16732931);
        g.drawLine(n, 10, n - n4, 10);
        g.setColor(16431000);
        g.drawLine(n, 11, n - n4, 11);
        g.setColor(16732931);
        g.drawLine(n, 12, n - n4, 12);
        g.setColor(16732931);
        g.drawLine(n, 13, n - n4, 13);
    }

    /**
     * The same gauge drawn one band lower, at y 16 to 20, in the second colour set, used for the
     * target's second value.
     */
    private static void drawBottomGauge(Graphics g, int currentValue, int maxValue, int n) {
        if (currentValue == 0) {
            return;
        }
        int n4 = (int)((float)currentValue / (float)maxValue * 39.0f);
        g.setColor(6693141);
        g.fillRect(n - 39 - 1, 16, 41, 6);
        g.setColor(1876985);
        g.drawLine(n, 17, n - n4, 17);
        g.setColor(10410495);
        g.drawLine(n, 18, n - n4, 18);
        g.setColor(1876985);
        g.drawLine(n, 19, n - n4, 19);
        g.setColor(1876985);
        g.drawLine(n, 20, n - n4, 20);
    }

    /**
     * Splits 30 pixels at the percentage alignment (0 to 100). The first colours run leftward from
     * n for alignment*30/100 - 1 pixels, and the second colours fill the rest up to n - 29. E.g.
     * 50 puts the split 14 pixels left of n; 0 draws only the second part and 100 only the first.
     */
    private static void drawAlignmentGauge(Graphics g, int alignment, int n) {
        int n4 = alignment * 30 / 100 - 1;
        g.setColor(14702615);
        g.drawLine(n + 1, 18, n + 1, 19);
        if (alignment != 0) {
            g.drawLine(n, 19, n - n4, 19);
            g.setColor(14702615);
            g.drawLine(n, 17, n - n4, 17);
            g.setColor(16775016);
            g.drawLine(n, 18, n - n4, 18);
            g.setColor(16736258);
            g.drawLine(n, 20, n - n4, 20);
        }
        g.setColor(424284);
        g.drawLine(n - 30, 18, n - 30, 19);
        if (alignment != 100) {
            g.drawLine(n - n4 - 1, 19, n - 29, 19);
            g.setColor(424284);
            g.drawLine(n - n4 - 1, 17, n - 29, 17);
            g.setColor(4325002);
            g.drawLine(n - n4 - 1, 18, n - 29, 18);
            g.setColor(428112);
            g.drawLine(n - n4 - 1, 20, n - 29, 20);
        }
    }

    /**
     * Draws the local player's portrait, bars, level digits and statuses on the left, and beside
     * the minimap the selected target's frame, sprite, gauges and tags. Last, while cursor is 0 to
     * 199, it outlines the highlighted status cell. Any exception is logged and ends the method.
     */
    private void drawPortrait(Graphics g) {
        try {
            byte portraitScale = Settings.fontStyle;
            this.hudX = 20;
            this.menuSprite.draw(g, 0, 0, this.hudX, 0);
            this.drawVerticalHpBar(g, PlayerUnit.active.hp, PlayerUnit.active.maxHp, this.hudX);
            this.drawVerticalMpBar(g, PlayerUnit.active.attackPower, PlayerUnit.active.defense, this.hudX);
            GameState.getInstance().sceneL.draw(g, PlayerUnit.active.iconId, 0, 41, 15);
            // Level digits come from labelIds, placed at the portrait's anchor and height.
            this.drawIcons(g, this.anchorX + 2 + this.hudX, this.portraitHeight - 8);
            this.drawBuffIcons(50 + this.hudX);
            // The effect icon row sits at y 20 below the status icons when there are statuses,
            // else at y 5. findHoveredIndex reads the same jumpSpeed value for its hit boxes.
            if (this.activeStatuses != null) {
                GameState.jumpSpeed = 20;
            } else {
                GameState.jumpSpeed = 5;
            }
            PlayerUnit.active.drawEffectIcons(g, (short)(GameState.moveSpeed + this.hudX), GameState.jumpSpeed);
            if (GameState.getInstance().chatIndex >= 0) {
                // The target frame sits left of the minimap. E.g. view width 320 and map width
                // 1600: n5 is 104, uiRight is 213 and the gauges end at 185.
                int n5 = GameState.getInstance().mapWidth / 16 + 4;
                int uiRight = GameData.viewWidth - 3 - n5;
                int uiFrameLeft = uiRight - 25 - 3;
                // A battle target that is a monster in its attacking state shows button frame 1.
                if (GameState.getInstance().battleMenu != null && GameState.getInstance().battleMenu.kind == 3 && ((Monster)GameState.getInstance().battleMenu).attacking) {
                    this.buttonSprite.draw(g, 0, 1, uiRight, 3);
                } else {
                    this.buttonSprite.draw(g, 0, 0, uiRight, 3);
                }
                if (GameState.getInstance().battleMenu != null) {
                    if (GameState.getInstance().chatMode == 3) {
                        GameState.getInstance().battleMenu.sprite.draw(g, 0, 0, uiRight - 12, 15);
                        GameController.drawBottomGauge(g, GameState.getInstance().battleMenu.attackPower, GameState.getInstance().battleMenu.defense, uiFrameLeft);
                    } else {
                        // State 5 takes a 12 by 23 cell from bgImage, picked by elapsed, instead
                        // of the class icon.
                        if (GameState.getInstance().battleMenu.state != 5) {
                            GameState.getInstance().sceneL.draw(g, GameState.getInstance().battleMenu.iconId, 0, uiRight - 12, 15);
                        } else {
                            DrawUtil.drawImageRegion(GameState.getInstance().bgImage, uiRight - 12, 15, GameState.getInstance().battleMenu.elapsed * 12, 0, 12, 23, 0, 3);
                        }
                        // A player with visible set shows its second value as a gauge; otherwise
                        // attackPower is shown as the alignment split.
                        if (GameState.getInstance().battleMenu.visible) {
                            GameController.drawBottomGauge(g, GameState.getInstance().battleMenu.attackPower, GameState.getInstance().battleMenu.defense, uiFrameLeft);
                        } else {
                            GameController.drawAlignmentGauge(g, GameState.getInstance().battleMenu.attackPower, uiFrameLeft);
                        }
                    }
                    GameController.drawTopGauge(g, GameState.getInstance().battleMenu.hp, GameState.getInstance().battleMenu.maxHp, uiFrameLeft);
                    this.drawTags(uiFrameLeft);
                    // fallSpeed and climbSpeed are set here to where the target's effect icons
                    // start. findHoveredIndex and the outline code below test against these
                    // values, so touches use the positions of the last drawn frame.
                    GameState.fallSpeed = (short)uiRight;
                    GameState.climbSpeed = 33;
                    GameState.getInstance().battleMenu.drawEffectIcons(g, GameState.fallSpeed, GameState.climbSpeed);
                } else if (GameState.getInstance().itemMenu != null && GameState.getInstance().itemMenu.active) {
                    GameState.getInstance().itemMenu.sprite.draw(g, 0, 0, uiRight - 12, 15);
                    GameController.drawBottomGauge(g, 1, 1, uiFrameLeft);
                    GameController.drawTopGauge(g, 1, 1, uiFrameLeft);
                } else if (GameState.getInstance().skillMenu != null) {
                    GameController.drawBottomGauge(g, 1, 1, uiFrameLeft);
                    GameController.drawTopGauge(g, 1, 1, uiFrameLeft);
                    GameState.getInstance().skillMenu.sprite.draw(g, 0, 0, uiRight - 12, 15);
                } else if (GameState.getInstance().petMenu != null) {
                    GameState.getInstance().petMenu.sprite.draw(g, 0, 0, uiRight - 12, 15);
                }
            }
            if (this.cursor < 0) {
                return;
            }
            g.setColor(3067381);
            // Cursor cells are 10 by 10 pixels in rows of ten. E.g. cursor 23 is column 3, row 2:
            // 30 pixels right of and 20 below the list origin.
            int n6 = GameState.jumpSpeed - 1 + (this.cursor - 50) / 10 * 10;
            int n7 = GameState.climbSpeed - 1 + (this.cursor - 150) / 10 * 10;
            if (this.cursor < 50) {
                g.drawRect(GameState.moveSpeed - 1 + this.cursor % 10 * 10 + this.hudX, GameState.jumpSpeed - 1 + this.cursor / 10 * 10, 10, 10);
            } else if (this.cursor < 100) {
                // The second list on the left starts one row below however many rows the first
                // list takes.
                if (PlayerUnit.active.effectTimers != null && PlayerUnit.active.effectTimers.length > 0 && PlayerUnit.active.effectNames != null && PlayerUnit.active.effectNames.length > 0 && PlayerUnit.active.effectTimers.length > 10) {
                    n6 += 10 * ((PlayerUnit.active.effectNames.length + 1) / 10);
                }
                if (PlayerUnit.active.debuffTimers != null && PlayerUnit.active.debuffTimers.length > 0 && PlayerUnit.active.debuffNames != null && PlayerUnit.active.debuffNames.length > 0) {
                    n6 += 10;
                    g.drawRect(GameState.moveSpeed - 1 + this.cursor % 10 * 10 + this.hudX, n6, 10, 10);
                }
            } else if (this.cursor < 150) {
                // Right-side lists are laid out leftward from fallSpeed, so the column offset is
                // subtracted.
                g.drawRect(GameState.fallSpeed - this.cursor % 10 * 10 - 30 + this.hudX, GameState.climbSpeed - 1 + (this.cursor - 100) / 10 * 10, 10, 10);
            } else {
                if (this.cursor >= 200) {
                    return;
                }
                if (GameState.getInstance().battleMenu != null && GameState.getInstance().battleMenu.effectTimers != null && GameState.getInstance().battleMenu.effectTimers.length > 0 && GameState.getInstance().battleMenu.effectNames != null && GameState.getInstance().battleMenu.effectNames.length > 0 && GameState.getInstance().battleMenu.effectTimers.length > 10) {
                    n7 += 10 * ((GameState.getInstance().battleMenu.effectNames.length + 1) / 10);
                }
                if (GameState.getInstance().battleMenu == null) return;
                if (GameState.getInstance().battleMenu.debuffTimers == null) return;
                if (GameState.getInstance().battleMenu.debuffTimers.length <= 0) return;
                if (GameState.getInstance().battleMenu.debuffNames == null) return;
                if (GameState.getInstance().battleMenu.debuffNames.length <= 0) return;
                n7 += 10;
                g.drawRect(GameState.fallSpeed - this.cursor % 10 * 10 - 30 + this.hudX, n7, 10, 10);
            }
            return;
        }
        catch (Exception e) {
            System.err.println(new StringBuilder("Exception!! GameController drawPortrait: ").append(e.toString()).toString());
            return;
        }
    }

    /**
     * Centres a bar at 9/14 of the view height showing skillLevel against lastSkillLevel, with the
     * value below as thousands and a hundreds digit. E.g. bar width 100 and 250 of 1000 give n3 =
     * 75; a level of 2500 prints 2, the separator and 5.
     */
    private void drawExpBar(Graphics g) {
        if (PlayerUnit.active.lastSkillLevel <= 0) {
            FontManager.getInstance();
            return;
        }
        int n = (GameData.viewWidth - this.barWidth) / 2;
        int n2 = GameData.viewHeight * 9 / 14;
        int n3 = this.barWidth - PlayerUnit.active.skillLevel * this.barWidth / PlayerUnit.active.lastSkillLevel;
        GameController.drawBar(g, n, n2, n3, this.barWidth);
        GameController.drawScore(g, PlayerUnit.active.skillLevel / 1000, PlayerUnit.active.skillLevel % 1000 / 100, n, n2 + 9);
    }

    /**
     * Draws a bar of width n4 at (n, n2): a 1-pixel light border, the track and its edge lines,
     * then fill lines and a 3-pixel body of width n3.
     */
    public static void drawBar(Graphics g, int n, int n2, int n3, int n4) {
        g.setColor(16777215);
        g.fillRect(n - 1, n2 - 1, n4 + 2, 9);
        g.setColor(12952426);
        g.fillRect(n, n2, n4, 6);
        g.setColor(13072133);
        g.drawLine(n, n2, n + n4 - 1, n2);
        g.setColor(8865578);
        g.drawLine(n, n2 + 1, n + n4 - 1, n2 + 1);
        g.setColor(16753699);
        g.drawLine(n, n2 + 6, n + n4 - 1, n2 + 6);
        g.setColor(556194);
        g.drawLine(n, n2 + 1, n + n3 - 1, n2 + 1);
        g.setColor(5830653);
        g.fillRect(n, n2 + 2, n3, 3);
        g.setColor(1819385);
        g.drawLine(n, n2 + 5, n + n3 - 1, n2 + 5);
    }

    /**
     * Draws the selection marker at a world position. The level byte picks frame 0 to 3 through
     * toLevelBucket, and a level of 0 or less draws nothing. alt selects sceneB, otherwise sceneA,
     * and the frame is set only when it differs from the current one.
     */
    private static void drawMarkerIcon(Graphics g, int x, int y, byte by, boolean alt) {
        // GameState scrollX and scrollY are subtracted as the view offset to get screen coordinates.
        int n3 = x - GameState.getInstance().scrollX;
        int n4 = y - GameState.getInstance().scrollY;
        byte level;
        if ((level = GameController.toLevelBucket(by)) < 0) {
            return;
        }
        if (alt) {
            if (GameState.getInstance().sceneB.frame != level) {
                GameState.getInstance().sceneB.setFrame(level);
            }
            GameState.getInstance().sceneB.draw(g, n3, n4);
        } else {
            if (GameState.getInstance().sceneA.frame != level) {
                GameState.getInstance().sceneA.setFrame(level);
            }
            GameState.getInstance().sceneA.draw(g, n3, n4);
        }
    }

    /**
     * While the player walks by pointer, boxes the selected target according to its chat mode; for
     * monsters (mode 3) the box is moved and enlarged by 4 pixels. drawMain calls this once per
     * drawn row.
     */
    private static void drawTargetMarkers() {
        if (!PlayerUnit.active.moving || !ChatManager.getInstance().pointerEnabled) {
            return;
        }
        int n = 0;
        if (GameState.getInstance().chatMode == 1) {
            n = 0;
        } else if (GameState.getInstance().chatMode == 3) {
            n = 4;
        }
        if (GameState.getInstance().chatMode == 1) {
            if (GameState.getInstance().itemMenu == null) return;
            GameController.drawTargetBox(GameState.getInstance().itemMenu, GameState.getInstance().itemMenu.pixelX, GameState.getInstance().itemMenu.pixelY, n);
            return;
        }
        if (GameState.getInstance().chatMode == 3) {
            if (GameState.getInstance().battleMenu == null) return;
            GameController.drawTargetBox(GameState.getInstance().battleMenu, GameState.getInstance().battleMenu.pixelX, GameState.getInstance().battleMenu.pixelY, n);
            return;
        }
        if (GameState.getInstance().chatMode == 2) {
            if (GameState.getInstance().battleMenu == null) return;
            GameController.drawTargetBox(GameState.getInstance().battleMenu, GameState.getInstance().battleMenu.pixelX, GameState.getInstance().battleMenu.pixelY, n);
            return;
        }
        if (GameState.getInstance().chatMode == 5) {
            if (GameState.getInstance().petMenu == null) return;
            GameController.drawTargetBox(GameState.getInstance().petMenu, GameState.getInstance().petMenu.pixelX, GameState.getInstance().petMenu.pixelY, n);
            return;
        }
        if (GameState.getInstance().chatMode != 4) {
            return;
        }
        if (GameState.getInstance().skillMenu == null) return;
        GameController.drawTargetBox(GameState.getInstance().skillMenu, GameState.getInstance().skillMenu.pixelX, GameState.getInstance().skillMenu.pixelY, n);
    }

    /**
     * Draws a rectangle in screen coordinates, centred horizontally on the unit, pixelMinY wide
     * and reaching pixelHeight up from its position.
     */
    private static void drawTargetBox(BattleUnit target, int n, int n2, int n3) {
        int n4 = n - GameState.getInstance().scrollX;
        int n5 = n2 - GameState.getInstance().scrollY;
        DrawUtil.drawRect(n4 - (target.pixelMinY >> 1), n5 - target.pixelHeight + n3, target.pixelMinY, target.pixelHeight + n3, 16711680);
    }

    // Maps a level to a marker frame: -1 for none, otherwise 0..3.
    private static byte toLevelBucket(byte n) {
        byte by;
        // E.g. 5 falls in the 5 to 6 band and gives frame 2; 9 gives frame 3.
        if (n <= 0) {
            by = -1;
        } else if (n <= 2) {
            by = 0;
        } else if (n <= 4) {
            by = 1;
        } else if (n <= 6) {
            by = 2;
        } else {
            by = 3;
        }
        return by;
    }

    /**
     * Switches to screen by and opens the item menu there with title n and the given lines.
     */
    public static void applyMessage(byte n, String[] arrstring, byte by) {
        ScreenManager.getInstance().setScreen(by);
        ItemMenu.getInstance().open(by, n, arrstring);
    }


    public int focusId = -1;


    /**
     * Reduced by each frame's milliseconds in sendCommand while positive.
     */
    private short cooldown = 0;

    /**
     * While true, sendCommand skips both the automatic nearby-target pass and the idle aggro
     * timer.
     */
    public boolean aggroDisabled;

    public byte viewMode;

    public byte subMode;

    public int posX;

    public int posY;

    /**
     * Duel state: duelCountdown is the wait before the start in ms, duelTime the remaining fight
     * time, duelNoticeInterval the announcement period and duelTargetId the opponent (-1 after
     * stopTurn).
     */
    private boolean duelStarted;

    private int duelTargetId;

    private int duelTime;

    private int duelCountdown;

    private int duelNoticeInterval;

    /**
     * Newest ten wrapped notice lines from showNotice.
     */
    private Vector pendingList;

    /**
     * Milliseconds of chat-log display left, set by markChatUnread.
     */
    private int delayTimer;

    /**
     * Counted down before delayTimer; while it is positive, delayTimer does not run.
     */
    private short pauseTimer;

    public short bonusTime;

    /**
     * Rising gain rows as {amount, kind, offset}: an offset of 0 waits, above 0 rises, and -1
     * means finished.
     */
    private int[][] expGains;

    /**
     * Values above 0 enable the idle aggro pick in sendCommand.
     */
    public byte aggroMode;

    /**
     * Milliseconds accumulated toward the 15-second aggro pick.
     */
    private int idleTime;

    /**
     * roleId of the NPC whose bubble was last triggered; 0 when none.
     */
    private int lastAggroId;

    /**
     * State icon images keyed by the boxed short status id.
     */
    private Hashtable cache;

    /**
     * comboState counts pointer frames up to 4, after which comboKey is reset to -1.
     */
    private byte comboKey;

    private byte comboState;

    /**
     * Digits drawn by drawIcons under the portrait; up to three are used.
     */
    public byte[] labelIds;

    public byte[] values;

    public byte lastDirection;

    /**
     * Milliseconds since the last one-second tick.
     */
    private int secondTimer;

    /**
     * Per-frame requests: refreshNearby for the automatic nearest-target pass; cycleAll, cycleNpc
     * and cycleOther for the three cycling modes. sendCommand clears the first three at the start
     * of each active frame, while cycleOther stays set until it is used.
     */
    private boolean refreshNearby = false;

    private boolean cycleOther = false;

    private boolean cycleAll = false;

    private boolean cycleNpc = false;

    /**
     * True for one frame after each second.
     */
    private boolean secondElapsed = false;

    public byte rowIndex;

    /**
     * Five radar icon sprites using frames 6 to 10, loaded by loadImages; index 4 also marks the
     * player and task NPCs on the minimap.
     */
    private Sprite[] panels;

    private int questX;

    public byte panelY;

    private int panelHeight;

    /**
     * panelOffset slides 8 pixels a frame toward its open size while panelOpen is set, and back to
     * 0 otherwise.
     */
    private int panelOffset;

    private boolean panelOpen;

    private byte lastKey = 38;

    /**
     * Game clock, advanced by sendCommand and set by syncTime.
     */
    private byte hour = 0;

    private byte minute = 0;

    private byte second = 0;

    private short millis = 0;

    /**
     * nearbyList feeds the automatic nearest-target pass and candidates feeds the cycling modes.
     * Each is emptied and refilled in any frame that needs it.
     */
    private static Vector nearbyList = new Vector(1);

    private static Vector candidates = new Vector(1);

    @Override
    public final void sendCommand(int action) {
        try {
            GameMap gameData = GameMap.instance;
            // Animated tiles advance every second frame: column 4 is the current frame and wraps
            // at the count in column 3, e.g. a count of 4 cycles 0, 1, 2, 3, 0.
            if (gameData.randomized) {
                gameData.randomFrame++;
                if (gameData.randomFrame >= 2) {
                    gameData.randomFrame = 0;
                    for (int i = 0; i < gameData.randomTiles.length; i++) {
                        gameData.randomTiles[i][4]++;
                        if (gameData.randomTiles[i][4] >= gameData.randomTiles[i][3]) {
                            gameData.randomTiles[i][4] = 0;
                        }
                    }
                }
            }
            // Refresh the jump layer once if any visible tile lies inside the current view bounds
            if (gameData.jumpLayer != null && GameMap.instance.visibleTiles != null) {
                Enumeration enumeration = GameMap.instance.visibleTiles.keys();
                while (enumeration.hasMoreElements()) {
                    short key = (Short) enumeration.nextElement();
                    short[] tile = (short[]) GameMap.instance.visibleTiles.get(key);
                    if (key < 10000 && tile[1] >= gameData.minRow && tile[1] <= gameData.maxRow
                            && tile[0] >= gameData.minCol && tile[0] <= gameData.maxCol && gameData.jumpLayer != null) {
                        gameData.jumpLayer.update();
                        break;
                    }
                }
            }
            // A pending object highlight counts down by frame time. A failed refresh ends it at
            // once, and once it reaches 0 the target and pixel data are dropped.
            if (gameData.frameDelay > 0 && !gameData.animating) {
                gameData.frameDelay -= action;
                if (gameData.targetType != 0 && !gameData.refreshObject()) {
                    gameData.frameDelay = -1;
                }
                if (gameData.frameDelay <= 0) {
                    gameData.targetType = 0;
                    gameData.targetId = 0;
                    gameData.pixels = null;
                }
            }
            if (this.active) {
                GameState.getInstance();
                // Requests from the previous frame are cleared before input can set them again;
                // cycleOther is not cleared here.
                this.refreshNearby = false;
                this.cycleAll = false;
                this.cycleNpc = false;
                // The automatic nearest-target pass runs when enabled in settings, in player mode
                // 1, with aggro allowed and no dialog open.
                if (Settings.autoTargetEnabled && PlayerUnit.active.mode == 1 && !getInstance().aggroDisabled && !GameData.dialogOpen) {
                    this.refreshNearby = true;
                }
                switch (this.state) {
                    case 0: {
                        boolean moved = false;
                        // Walking input is read only when the player can move and is not vending;
                        // otherwise moved stays false and the other keys are read.
                        if (PlayerUnit.active.canMove && !PlayerUnit.active.vending) {
                            boolean cancelled = false;
                            // A direction key held longer than autoMoveDelay starts auto-move
                            // along that key; leaving mode 1 stops it.
                            if (Settings.autoMoveEnabled) {
                                if (PlayerUnit.active.mode == 1) {
                                    for (int i = 0; i < ChatManager.getInstance().categorySlots.length; i++) {
                                        ChatManager input = ChatManager.getInstance();
                                        int key = ChatManager.getInstance().categorySlots[i];
                                        long delay = PlayerUnit.active.autoMoveDelay;
                                        boolean heldLongEnough = false;
                                        if (input.isHeld(key)) {
                                            long now = System.currentTimeMillis();
                                            if (input.keyTimes.containsKey(key)
                                                    && now - (Long) input.keyTimes.get(key) >= delay) {
                                                heldLongEnough = true;
                                            }
                                        }
                                        if (heldLongEnough) {
                                            PlayerUnit.active.autoMoving = true;
                                            PlayerUnit.active.autoMoveKey = ChatManager.getInstance().categorySlots[i];
                                            break;
                                        }
                                    }
                                } else {
                                    PlayerUnit.active.autoMoving = false;
                                    PlayerUnit.active.autoMoveKey = -1;
                                }
                            }
                            // During auto-move, the opposite key (see rotateSlot) pressed, held or
                            // released cancels it, while holding any other direction key switches
                            // the auto-move key to that key.
                            if (Settings.autoMoveEnabled && PlayerUnit.active.autoMoving) {
                                for (int i = 0; i < ChatManager.getInstance().categorySlots.length; i++) {
                                    ChatManager input = ChatManager.getInstance();
                                    if ((input.categorySlots[i] & rotateSlot(PlayerUnit.active.autoMoveKey)) != 0) {
                                        if (input.wasPressed(input.categorySlots[i]) || input.isHeld(input.categorySlots[i])
                                                || input.wasReleased(input.categorySlots[i])) {
                                            PlayerUnit.active.autoMoving = false;
                                            PlayerUnit.active.autoMoveKey = -1;
                                            cancelled = true;
                                            break;
                                        }
                                    } else if (input.isHeld(input.categorySlots[i])) {
                                        if ((input.categorySlots[i] & rotateSlot(PlayerUnit.active.autoMoveKey)) != 0) {
                                            PlayerUnit.active.autoMoving = false;
                                            PlayerUnit.active.autoMoveKey = -1;
                                            cancelled = true;
                                            break;
                                        }
                                        PlayerUnit.active.autoMoveKey = input.categorySlots[i];
                                        break;
                                    }
                                }
                            }
                            if (cancelled) {
                                moved = true;
                            } else {
                                // Direction keys map to calcDirection's codes: slot 0 to 1, slot 1
                                // to 3, slot 2 to 4 and slot 3 to 2. The first held key, or the
                                // matching auto-move key, wins.
                                ChatManager input = ChatManager.getInstance();
                                if (input.isHeld(input.categorySlots[0]) || PlayerUnit.active.autoMoving && PlayerUnit.active.autoMoveKey == input.categorySlots[0]) {
                                    tryMoveTo((byte) 1);
                                    moved = true;
                                } else if (input.isHeld(input.categorySlots[1]) || PlayerUnit.active.autoMoving && PlayerUnit.active.autoMoveKey == input.categorySlots[1]) {
                                    tryMoveTo((byte) 3);
                                    moved = true;
                                } else if (input.isHeld(input.categorySlots[2]) || PlayerUnit.active.autoMoving && PlayerUnit.active.autoMoveKey == input.categorySlots[2]) {
                                    tryMoveTo((byte) 4);
                                    moved = true;
                                } else if (input.isHeld(input.categorySlots[3]) || PlayerUnit.active.autoMoving && PlayerUnit.active.autoMoveKey == input.categorySlots[3]) {
                                    tryMoveTo((byte) 2);
                                    moved = true;
                                }
                            }
                        }
                        // With no step taken, the other keys are checked in a fixed order and only
                        // the first match acts.
                        if (!moved) {
                            // Mask 131072 drives the right bar: releasing it resets the bar's
                            // pressed look and runs the skill input, while pressing it marks the
                            // bar pressed.
                            if (ChatManager.getInstance().wasReleased(131072)) {
                                ChatManager.getInstance().rightBarMode = 0;
                                PlayerUnit.active.updateSkillInput();
                            } else if (ChatManager.getInstance().wasPressed(131072)) {
                                ChatManager.getInstance().rightBarMode = 1;
                            } else if (!ChatManager.getInstance().wasReleased(65536) && !ChatManager.getInstance().wasReleased(262144)) {
                                if (!ChatManager.getInstance().wasPressed(2048) && (!ChatManager.getInstance().wasReleased(262144) || GameState.getInstance().chatIndex > 0)) {
                                    // 512 switches the shortcut page, 1024 requests a cycle
                                    // limited to priority 1, and 1 opens chat command 42.
                                    // Otherwise the pressed slot runs its action and the held slot
                                    // its walking action.
                                    if (ChatManager.getInstance().wasPressed(512)) {
                                        this.togglePage();
                                    } else if (ChatManager.getInstance().wasPressed(1024)) {
                                        this.cycleNpc = true;
                                    } else if (ChatManager.getInstance().wasPressed(1)) {
                                        ScreenManager.getInstance().setScreen((byte) 3);
                                        GameScreen controller = GameScreen.getInstance();
                                        controller.handleCommand((byte) 42, "Tr\u00f2 Chuy\u1ec7n");
                                        GameScreen.getInstance().visible = true;
                                        GameScreen.getInstance().updateItemCount();
                                    } else {
                                        this.handleAction((int) ChatManager.getInstance().pressedSlot());
                                        ChatManager input = ChatManager.getInstance();
                                        // Held masks map to slot numbers: 2 through 512 give 0 to
                                        // 8, and 4096, 16384, 32768 and 8192 give 9 to 12; -1
                                        // means nothing is held.
                                        int slot;
                                        if (input.isHeld(4096)) {
                                            slot = 9;
                                        } else if (input.isHeld(16384)) {
                                            slot = 10;
                                        } else if (input.isHeld(32768)) {
                                            slot = 11;
                                        } else if (input.isHeld(8192)) {
                                            slot = 12;
                                        } else if (input.isHeld(2)) {
                                            slot = 0;
                                        } else if (input.isHeld(4)) {
                                            slot = 1;
                                        } else if (input.isHeld(8)) {
                                            slot = 2;
                                        } else if (input.isHeld(16)) {
                                            slot = 3;
                                        } else if (input.isHeld(32)) {
                                            slot = 4;
                                        } else if (input.isHeld(64)) {
                                            slot = 5;
                                        } else if (input.isHeld(128)) {
                                            slot = 6;
                                        } else if (input.isHeld(256)) {
                                            slot = 7;
                                        } else if (input.isHeld(512)) {
                                            slot = 8;
                                        } else {
                                            slot = -1;
                                        }
                                        this.triggerSkill(slot);
                                    }
                                } else {
                                    this.cycleAll = true;
                                }
                            } else {
                                // Left bar keys: while menu -30 is open they go to the trade
                                // input; 65536 opens menu -30 in the world view unless the player
                                // is vending; 262144 starts a full cycle when menuIndex is 0.
                                getInstance();
                                if (isTaskActive(-30)) {
                                    PlayerUnit.active.updateTradeInput();
                                } else if (ChatManager.getInstance().wasReleased(65536)) {
                                    if (getInstance().state == 0 && !PlayerUnit.active.vending) {
                                        GameState.getInstance().pendingItems = new Vector(1, 1);
                                        getInstance();
                                        ScreenManager.getInstance().setScreen((byte) 4);
                                        MenuScreen.getInstance().openMenu((byte) -30);
                                    } else {
                                        PlayerUnit.active.updateTradeInput();
                                    }
                                } else if (ChatManager.getInstance().wasReleased(262144)) {
                                    if (GameState.getInstance().menuIndex == 0) {
                                        this.cycleAll = true;
                                    } else {
                                        PlayerUnit.active.updateTradeInput();
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // On the map, the bar keys confirm or go back, and the direction keys move the
                    // map cursor using calcDirection's codes.
                    case 1:
                        if (ChatManager.getInstance().wasReleased(65536) || ChatManager.getInstance().wasReleased(262144)) {
                            this.handlePointerEvent(65536);
                            ChatManager.getInstance().leftBarMode = 0;
                        } else if (ChatManager.getInstance().wasPressed(65536) || ChatManager.getInstance().wasPressed(262144)) {
                            ChatManager.getInstance().leftBarMode = 1;
                        } else if (ChatManager.getInstance().wasReleased(131072)) {
                            this.handlePointerEvent(131072);
                            ChatManager.getInstance().rightBarMode = 0;
                        } else if (ChatManager.getInstance().wasPressed(131072)) {
                            ChatManager.getInstance().rightBarMode = 1;
                        } else {
                            byte pointerDirection = -1;
                            if (ChatManager.getInstance().isHeld(ChatManager.getInstance().categorySlots[0])) {
                                pointerDirection = (byte) 1;
                            } else if (ChatManager.getInstance().isHeld(ChatManager.getInstance().categorySlots[1])) {
                                pointerDirection = (byte) 3;
                            } else if (ChatManager.getInstance().isHeld(ChatManager.getInstance().categorySlots[2])) {
                                pointerDirection = (byte) 4;
                            } else if (ChatManager.getInstance().isHeld(ChatManager.getInstance().categorySlots[3])) {
                                pointerDirection = (byte) 2;
                            }
                            if (pointerDirection != -1) {
                                this.handlePointerEvent(pointerDirection);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Touch input waits for touchPending and is handled after the keys.
                if (ChatManager.getInstance().pointerEnabled && ChatManager.getInstance().touchPending) {
                    this.processInput();
                }
            }
            // The flag and marker sprites advance their animations.
            if (this.state == 1 && this.activeSprite != null) {
                this.activeSprite.update();
            }
            if (GameState.getInstance().sceneB.frame != -1) {
                GameState.getInstance().sceneB.update();
            }
            if (GameState.getInstance().sceneA.frame != -1) {
                GameState.getInstance().sceneA.update();
            }
            // Without a pending touch the player's pointer-walk flag is cleared, which stops
            // drawTargetMarkers from drawing.
            if (!ChatManager.getInstance().touchPending) {
                PlayerUnit.active.moving = false;
            }
            // secondElapsed is true only in the frame where secondTimer passes 1000 ms, and the
            // remainder is dropped. E.g. 300 ms frames reach 1200 on the fourth frame, which
            // restarts the count from 0.
            this.secondTimer += action;
            if (this.secondTimer > 1000) {
                this.secondTimer = 0;
                this.secondElapsed = true;
            } else {
                this.secondElapsed = false;
            }
            // Lists are emptied before the update loops refill them through addCandidate, so they
            // reflect this frame only.
            if (this.refreshNearby) {
                pruneCandidates(nearbyList);
            }
            if (this.cycleAll || this.cycleNpc || this.cycleOther) {
                pruneCandidates(candidates);
            }
            try {
                // Visible buildings update each frame and only active ones become candidates. Each
                // table has its own try, so one failure skips just the rest of that table.
                if (GameState.getInstance().guildMap != null && !GameState.getInstance().guildMap.isEmpty()) {
                    Enumeration enumeration = GameState.getInstance().guildMap.elements();
                    while (enumeration.hasMoreElements()) {
                        Building effect = (Building) enumeration.nextElement();
                        if (effect.visible) {
                            effect.updateEffects();
                            effect.update(action);
                            if (effect.active) {
                                this.addCandidate((BattleUnit) effect);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("Exception!! GameController logic htTask: " + e.toString());
            }
            try {
                // Active bags update and become candidates.
                if (GameState.getInstance().friendMap != null && !GameState.getInstance().friendMap.isEmpty()) {
                    Enumeration enumeration = GameState.getInstance().friendMap.elements();
                    while (enumeration.hasMoreElements()) {
                        Bag building = (Bag) enumeration.nextElement();
                        if (building.active) {
                            building.updateEffects();
                            building.update(action);
                            this.addCandidate((BattleUnit) building);
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("Exception!! GameController logic htBox: " + e.toString());
            }
            if (GameState.getInstance().waypoint != null) {
                GameState.getInstance().waypoint.update(action);
            }
            // Players, monsters and NPCs all update and become candidates; pets, ground items and
            // decorations only update.
            if (GameState.getInstance().players != null) {
                Enumeration enumeration = GameState.getInstance().players.elements();
                while (enumeration.hasMoreElements()) {
                    BaseUnit character = (BaseUnit) enumeration.nextElement();
                    if (character != null) {
                        character.update(action);
                        character.updateEffects();
                        this.addCandidate((BattleUnit) character);
                    }
                }
            }
            if (GameState.getInstance().monsters != null) {
                Enumeration enumeration = GameState.getInstance().monsters.elements();
                while (enumeration.hasMoreElements()) {
                    Monster building2 = (Monster) enumeration.nextElement();
                    if (building2 != null) {
                        building2.updateEffects();
                        building2.update(action);
                        this.addCandidate((BattleUnit) building2);
                    }
                }
            }
            if (GameState.getInstance().chatMap != null && !GameState.getInstance().chatMap.isEmpty()) {
                Enumeration enumeration = GameState.getInstance().chatMap.elements();
                while (enumeration.hasMoreElements()) {
                    Pet pet = (Pet) enumeration.nextElement();
                    if (pet != null) {
                        pet.updateEffects();
                        pet.update(action);
                    }
                }
            }
            if (GameState.getInstance().mailMap != null && !GameState.getInstance().mailMap.isEmpty()) {
                Enumeration enumeration = GameState.getInstance().mailMap.elements();
                while (enumeration.hasMoreElements()) {
                    GroundItem minion = (GroundItem) enumeration.nextElement();
                    if (minion != null) {
                        minion.updateEffects();
                        minion.update(action);
                    }
                }
            }
            if (GameState.getInstance().questMap != null && !GameState.getInstance().questMap.isEmpty()) {
                Enumeration enumeration = GameState.getInstance().questMap.elements();
                while (enumeration.hasMoreElements()) {
                    Decoration tile = (Decoration) enumeration.nextElement();
                    if (tile != null) {
                        tile.updateEffects();
                        tile.update(action);
                    }
                }
            }
            if (GameState.getInstance().npcs != null && !GameState.getInstance().npcs.isEmpty()) {
                Enumeration enumeration = GameState.getInstance().npcs.elements();
                while (enumeration.hasMoreElements()) {
                    Npc monster = (Npc) enumeration.nextElement();
                    if (monster != null) {
                        monster.updateEffects();
                        monster.update(action);
                        this.addCandidate((BattleUnit) monster);
                    }
                }
            }
            // Aggro: the triggered NPC must return to state 0 before another can be picked;
            // otherwise 15 seconds of accumulated time trigger chooseAggroMonster.
            if (this.aggroMode > 0 && GameState.getInstance().npcs != null) {
                if (this.lastAggroId != 0) {
                    Npc monster = findNpc(this.lastAggroId);
                    if (monster != null && monster.getState() == 0) {
                        this.lastAggroId = 0;
                    }
                } else if (!this.aggroDisabled) {
                    this.idleTime += action;
                    if (this.idleTime >= 15000) {
                        this.chooseAggroMonster();
                        this.idleTime = 0;
                    }
                }
            }
            // Cycling starts one past the current position; selectCandidate wraps and returns the
            // new position. cycleAll accepts any priority, cycleOther only priority 3 and cycleNpc
            // only priority 1.
            if (this.cycleAll) {
                this.cycleAll = false;
                boolean traceEnabled = GameData.debugMode;
                cursor = selectCandidate(candidates, cursor + 1, -1, -1, true);
                Log.getInstance();
                new StringBuilder("Sel: ").append(cursor);
            } else if (this.cycleOther) {
                this.cycleOther = false;
                boolean traceEnabled = GameData.debugMode;
                cursor = selectCandidate(candidates, cursor + 1, 3, 3, true);
                Log.getInstance();
                new StringBuilder("Sel: ").append(cursor);
            } else if (this.cycleNpc) {
                this.cycleNpc = false;
                boolean traceEnabled = GameData.debugMode;
                cursor = selectCandidate(candidates, cursor + 1, 1, 1, true);
                Log.getInstance();
                new StringBuilder("Sel: ").append(cursor);
            } else if (this.refreshNearby) {
                boolean traceEnabled = GameData.debugMode;
                selectCandidate(nearbyList, 0, -1, -1, false);
            }
            // Once a second the selected target is dropped when it has left the visible tile area.
            if (this.secondElapsed) {
                PlayerUnit appConfig = PlayerUnit.active;
                if (GameState.getInstance().chatIndex >= 0) {
                    if (GameState.getInstance().battleMenu != null) {
                        getInstance();
                        if (!withinRange(GameState.getInstance().battleMenu.tileX, GameState.getInstance().battleMenu.tileY, false)) {
                            appConfig.clearTarget();
                        }
                    } else if (GameState.getInstance().itemMenu != null) {
                        getInstance();
                        if (!withinRange(GameState.getInstance().itemMenu.tileX, GameState.getInstance().itemMenu.tileY, false)) {
                            appConfig.clearTarget();
                        }
                    } else if (GameState.getInstance().skillMenu != null) {
                        getInstance();
                        if (!withinRange(GameState.getInstance().skillMenu.tileX, GameState.getInstance().skillMenu.tileY, false)) {
                            appConfig.clearTarget();
                        }
                    }
                }
            }
            // The clock carries milliseconds into seconds, minutes and hours and wraps at 24; e.g.
            // 59 minutes 59.9 seconds plus 200 ms gives the next hour with 100 ms.
            this.millis += action;
            if (this.millis >= 1000) {
                this.millis -= 1000;
                this.second++;
                if (this.second >= 60) {
                    this.second -= 60;
                    this.minute++;
                    if (this.minute >= 60) {
                        this.minute -= 60;
                        this.hour++;
                        if (this.hour >= 24) {
                            this.hour -= 24;
                        }
                    }
                }
                byte quality = Settings.quality;
            }
            // pauseTimer runs first and delayTimer only after it; busy clears once both are spent.
            if (this.pauseTimer > 0) {
                this.pauseTimer -= action;
                if (this.pauseTimer <= 0) {
                    this.pauseTimer = 0;
                }
            } else if (this.delayTimer > 0) {
                this.delayTimer -= action;
                if (this.delayTimer <= 5000) {
                }
            } else {
                this.busy = false;
            }
            if (this.shortcutSprites != null) {
                this.shortcutSprites[0].update();
                this.shortcutSprites[1].update();
            }
            if (this.expGains != null) {
                // Rows animate one after another; a finished row is marked -1
                int i;
                // Running rows rise 6 pixels a frame and finish above five font heights; the scan
                // stops at the first row that has not started. E.g. with font height 12 a row
                // finishes after passing 60.
                for (i = 0; i < this.expGains.length && this.expGains[i][2] != 0; i++) {
                    if (this.expGains[i][2] > 0) {
                        this.expGains[i][2] += 6;
                        if (this.expGains[i][2] > 5 * GameData.fontHeight) {
                            if (i == this.expGains.length - 1) {
                                this.expGains = null;
                                break;
                            }
                            this.expGains[i][2] = -1;
                        }
                    }
                }
                // The first waiting row starts once the row before it has risen more than one font
                // height or finished.
                if (this.expGains != null && i > 0 && i < this.expGains.length
                        && (this.expGains[i - 1][2] > GameData.fontHeight || this.expGains[i - 1][2] == -1)) {
                    this.expGains[i][2] = 1;
                }
            }
            // Floating messages whose time is up are removed.
            this.removeExpiredMessages();
            // duelCountdown falls by a fixed 100 per frame, not by action. Before the start, whole
            // seconds are announced, and reaching 0 starts the duel and reuses duelCountdown for
            // the fight. After the start, duelTime falls by 100 and is announced at multiples of
            // duelNoticeInterval.
            if (this.duelTime > 0) {
                this.duelCountdown -= 100;
                if (this.duelStarted) {
                    this.duelTime -= 100;
                    if (this.duelTime % this.duelNoticeInterval == 0) {
                        ChatManager.getInstance().showMessage(new StringBuilder("Th\u1eddi gian t\u1ec9 th\u00ed c\u00f2n l\u1ea1i ").append(this.duelTime / 1000).append(" gi\u00e2y").toString());
                    }
                } else if (this.duelCountdown <= 0) {
                    this.duelStarted = true;
                    this.duelCountdown = this.duelTime;
                    ChatManager.getInstance().showMessage("T\u1ec9 Th\u00ed B\u1eaft \u0110\u1ea7u!");
                    ChatManager.getInstance().showMessage(new StringBuilder("Th\u1eddi gian t\u1ec9 th\u00ed c\u00f2n l\u1ea1i ").append((this.duelTime / 1000) + 1).append(" gi\u00e2y").toString());
                    BaseUnit character;
                    if (GameState.getInstance().players != null
                            && (character = (BaseUnit) GameState.getInstance().players.get(this.duelTargetId)) != null) {
                        character.dirty = true;
                        if (this.duelTargetId == GameState.getInstance().chatIndex) {
                            PlayerUnit.active.selectShop(GameState.getInstance().battleMenu);
                        }
                    }
                } else if (this.duelCountdown > 0 && this.duelCountdown % 1000 == 0) {
                    ChatManager.getInstance().showMessage("T\u1ec9 th\u00ed s\u1ebd b\u1eaft \u0111\u1ea7u sau %s gi\u00e2y n\u1eefa!".replaceAll("%s", String.valueOf(this.duelCountdown / 1000)));
                }
            }
            if (this.cooldown > 0) {
                this.cooldown -= action;
            }
            // comboState counts frames up to 4, after which comboKey is cleared.
            if (ChatManager.getInstance().pointerEnabled) {
                if (this.comboState < 4) {
                    this.comboState++;
                } else if (this.comboKey != -1) {
                    this.comboKey = -1;
                }
            }
            // The panel slides 8 pixels a frame, held between 0 and bottomOffset + iconSize + 5.
            if (this.panelOpen) {
                this.panelOffset += 8;
                if (this.panelOffset >= this.bottomOffset + GameData.iconSize + 5) {
                    this.panelOffset = this.bottomOffset + GameData.iconSize + 5;
                }
            } else {
                this.panelOffset -= 8;
                if (this.panelOffset <= 0) {
                    this.panelOffset = 0;
                }
            }
            // The prop icon is loaded while at least one second remains and dropped once less than
            // a second is left.
            if (GameState.propTimer / 1000L > 0L) {
                GameState.propTimer -= (long) action;
                if (GameState.propImage == null && GameState.propTimer / 1000L > 0L) {
                    GameState.propImage = ImageLoader.load(String.valueOf(GameState.propId), "prop");
                }
                if (GameState.propTimer / 1000L <= 0L) {
                    GameState.propImage = null;
                }
            }
            // Radar icons advance only after loadImages has created them.
            if (this.panels == null) {
                return;
            }
            this.updateRadarIcons();
        } catch (Exception e) {
            System.err.println("Exception!! GameController logic: " + e.toString());
        }
    }

    @Override
    public final void dispose() {
        if (this.cache != null) {
            this.cache.clear();
        }
        instance = null;
        boolean debugBuild = GameData.debugMode;
    }

    @Override
    public final void setActive(boolean active) {
        this.active = active;
    }

    /** Whether the controller is active (setActive); Pet.drawAt reads it. */
    public byte[] extraBytes;
    /**
     * Shortcut page, 0 or 1; slot s on the current page is guildGrid row flags * 13 + s.
     */
    public byte flags;
    private boolean active3 = false;
    /**
     * Digit sprite loaded from levelNumKey; drawTextAt and drawIcons draw from it.
     */
    private Sprite targetSprite;

    /**
     * Leaves the current scene: ends any duel without announcing it, clears the aggro pick and its
     * chance, closes open dialogs and the map, clears map state and screens, and resets the player
     * while keeping its pet.
     */
    public final void reset2() {
        stopTurn(false);
        lastAggroId = 0;
        layer = 0;
        // Without a dialog screen, the screen stack is walked back through 7, the previous screen,
        // 4 and 6.
        if (ChatManager.getInstance().dialogScreen == null) {
            ScreenManager.getInstance().setScreen(7);
            if (ChatManager.getInstance().overlayScreen != null) {
                ScreenManager.getInstance().setScreen((int) GameScreen.getInstance().previousScreen);
            }
            ScreenManager.getInstance().setScreen(4);
            ScreenManager.getInstance().setScreen((byte) 6);
        }
        closeMap();
        GameMap.instance.clearState();
        ScreenManager.getInstance();
        ScreenManager.clearScreens();
        // Scene 5 drops and reloads all images.
        if (PlayerUnit.active.sceneId == 5) {
            ImageLoader.clearCache();
            ImageLoader.reloadAll();
        }
        short commandType = 0;
        int commandId = 0;
        short commandFlag = 0;
        // The pet's id, image id and animation id are saved before resetState, and the pet is
        // re-added after it.
        if (PlayerUnit.active.pet != null) {
            commandId = PlayerUnit.active.pet.roleId;
            commandType = PlayerUnit.active.pet.pngId;
            commandFlag = PlayerUnit.active.pet.anuId;
        }
        PlayerUnit.active.resetState();
        if (commandType != 0) {
            PlayerUnit.active.updatePet(commandId, commandType, (short) 0, commandFlag);
        }
        // Status position data is dropped when the player has no status lists.
        if (PlayerUnit.active.effectNames == null && PlayerUnit.active.debuffNames == null) {
            GameState.getInstance().yCoords = null;
        }
        // Each item group listed in packetBuffer loses both slot assignments; the buffer entries
        // are indexes into partyMembers.
        if (GameState.getInstance().packetBuffer != null) {
            for (byte index = 0; index < GameState.getInstance().packetBuffer.length; index++) {
                ((ItemGroup) GameState.getInstance().partyMembers.elementAt(GameState.getInstance().packetBuffer[index])).primarySlot = -1;
                ((ItemGroup) GameState.getInstance().partyMembers.elementAt(GameState.getInstance().packetBuffer[index])).secondarySlot = -1;
            }
            return;
        }
    }

    /**
     * Opens the dialog for an event id after canShowDialog accepts it at that event's priority.
     * The view returns to state 0 first; only event 4 sets state 1 again while its loading text
     * shows.
     */
    public final void onEvent(byte eventId) {
        state = 0;
        switch (eventId) {
            case -21:
                // Event -21 shows the guild text at priority 3.
                if (canShowDialog(eventId, (byte) 3)) {
                    DialogManager.getInstance().showMessage(eventId, GameState.getInstance().guildWebsite, (byte) 2);
                    return;
                }
                return;
            // Event 1 asks to confirm travel to the layout named for the player's selected skill
            // id.
            case 1:
                if (canShowDialog(eventId, (byte) 1)) {
                    DialogManager.getInstance().showMessage(eventId,
                            new StringBuilder("X\u00e1c nh\u1eadn truy\u1ec1n t\u1ed1ng t\u1edbi ")
                                    .append(GameMap.instance.layoutNames[PlayerUnit.active.selectedSkillId]).append("?")
                                    .toString(),
                            (byte) 2);
                    return;
                }
                return;
            // LevelData 3 chooses the starting cursor from the first non-null list in the order battle
            // A (100), battle B (150), world A (0), world B (50), and returns with no dialog when
            // none exists.
            case 3:
                if (GameState.getInstance().battleMenu != null
                        && GameState.getInstance().battleMenu.effectNames != null) {
                    cursor = 100;
                } else if (GameState.getInstance().battleMenu != null
                        && GameState.getInstance().battleMenu.debuffNames != null) {
                    cursor = 150;
                } else if (PlayerUnit.active.effectNames != null) {
                    cursor = 0;
                } else {
                    if (PlayerUnit.active.debuffNames == null) {
                        return;
                    }
                    cursor = 50;
                }
                if (canShowDialog(eventId, (byte) 1)) {
                    DialogManager.getInstance().setMode(cursor);
                    return;
                }
                return;
            // Event 4 is the loading notice shown while map data is requested; state 1 keeps the
            // map overlay mode.
            case 4:
                if (canShowDialog(eventId, (byte) 1)) {
                    state = 1;
                    DialogManager.getInstance().showMessage(eventId, GameData.loadingText, (byte) 2);
                    return;
                }
                return;
            // Event 6 is the death prompt at priority 4; its text is also stored in
            // GameState.textI.
            case 6:
                if (canShowDialog(eventId, (byte) 4)) {
                    if (ChatManager.getInstance().overlayScreen != null) {
                        ScreenManager.getInstance().setScreen((int) GameScreen.getInstance().previousScreen);
                    }
                    ScreenManager.getInstance().setScreen(5);
                    ScreenManager.getInstance().setScreen(8);
                    GameState.textI = "B\u1ea1n \u0111\u00e3 t\u1eed vong. B\u1ea1n c\u00f3 mu\u1ed1n t\u00e1i sinh \u1edf \u0111i\u1ec3m ph\u1ee5c sinh g\u1ea7n nh\u1ea5t kh\u00f4ng?";
                    DialogManager.getInstance().showMessage(eventId,
                            "B\u1ea1n \u0111\u00e3 t\u1eed vong. B\u1ea1n c\u00f3 mu\u1ed1n t\u00e1i sinh \u1edf \u0111i\u1ec3m ph\u1ee5c sinh g\u1ea7n nh\u1ea5t kh\u00f4ng?",
                            (byte) 2);
                    return;
                }
                return;
            // Event 8 refreshes the dialog list at priority 5, the highest priority used here.
            case 8:
                if (canShowDialog(eventId, (byte) 5)) {
                    DialogManager.getInstance().refreshList();
                    return;
                }
                return;
            case 9:
                if (canShowDialog(eventId, (byte) 3)) {
                    // LevelData 9 also resets the auction fields to -1 and drops the trade and auction
                    // maps, even though its message is a single space.
                    DialogManager.getInstance().showMessage((byte) 9, " ", (byte) 9);
                    GameState.getInstance().auctionCount = -1;
                    GameState.getInstance().auctionPrice = -1;
                    GameState.getInstance();
                    GameState.getInstance().tradeMap = null;
                    GameState.getInstance().auctionMap = null;
                    return;
                }
                return;
            // Events 14, 16 and 17 show fixed confirmation texts at priorities 3, 2 and 2; 16
            // names the map's status text when the level is 1, and 18 builds its text from
            // auctionSeller and auctionOpen.
            case 14:
                if (canShowDialog(eventId, (byte) 3)) {
                    DialogManager.getInstance().showMessage(eventId, "B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n tho\u00e1t game?",
                            (byte) 2);
                    return;
                }
                return;
            case 16:
                if (canShowDialog(eventId, (byte) 2)) {
                    String message;
                    if (GameState.getInstance().level == 1) {
                        message = new StringBuilder("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n \u0111\u1eb7t \u201c")
                                .append(GameMap.instance.status).append("\u201d l\u00e0 \u0111i\u1ec3m h\u1ed3i sinh kh\u00f4ng?")
                                .toString();
                    } else {
                        message = "B\u1ea1n c\u00f3 mu\u1ed1n h\u1ed3i sinh \u1edf \u0111i\u1ec3m h\u1ed3i sinh kh\u00f4ng?";
                    }
                    DialogManager.getInstance().showMessage(eventId, message, (byte) 2);
                    return;
                }
                return;
            case 17:
                if (canShowDialog(eventId, (byte) 2)) {
                    DialogManager.getInstance().showMessage(eventId, "B\u1ea1n c\u00f3 mu\u1ed1n \u0111\u00f3ng c\u1eeda gian h\u00e0ng kh\u00f4ng?",
                            (byte) 2);
                    return;
                }
                return;
            case 18:
                if (canShowDialog(eventId, (byte) 2)) {
                    StringBuffer stringBuffer;
                    (stringBuffer = new StringBuffer()).append(GameState.getInstance().auctionSeller);
                    if (GameState.getInstance().auctionOpen) {
                        stringBuffer.append(" hy v\u1ecdng \u0111\u01b0\u1ee3c tr\u1edf th\u00e0nh \u0111\u1ed3 \u0111\u1ec7 c\u1ee7a b\u1ea1n");
                    } else {
                        stringBuffer.append(" mu\u1ed1n nh\u1eadn b\u1ea1n l\u00e0m \u0111\u1ec3 t\u1eed");
                    }
                    stringBuffer.append(", b\u1ea1n c\u00f3 \u0111\u1ed3ng \u00fd kh\u00f4ng?");
                    DialogManager.getInstance().showMessage(eventId, stringBuffer.toString(), (byte) 2);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Shows free text for an event at priority 1, after returning to state 0.
     */
    public final void showPrompt(byte eventId, String text) {
        state = 0;
        if (canShowDialog(eventId, (byte) 1)) {
            DialogManager.getInstance().showMessage(eventId, text, (byte) 2);
        }
    }

    /**
     * Decides whether a dialog of this priority may open and records the priority in menuType.
     * Events 9, 8 and 6 first move the screens to 5 and 8. A higher priority replaces the shown
     * dialog, sending the replaced dialog's reply with confirmed true when its priority was 2 or
     * 3; a refused event of priority 2 or 3 sends its own decline.
     */
    public static boolean canShowDialog(byte eventId, byte priority) {
        if (eventId == 9 || eventId == 8 || eventId == 6) {
            if (ChatManager.getInstance().overlayScreen != null) {
                ScreenManager.getInstance().setScreen((int) GameScreen.getInstance().previousScreen);
            }
            ScreenManager.getInstance().setScreen(5);
            ScreenManager.getInstance().setScreen(8);
        }
        // With no dialog box up nothing can be displaced, so the dialog always opens and
        // screen mode 7 is set.
        if (ChatManager.getInstance().battleScreen == null) {
            ScreenManager.getInstance().setScreen((byte) 7);
            DialogManager.getInstance().menuType = priority;
            return true;
        }
        byte menuType = DialogManager.getInstance().menuType;
        byte currentDialog = DialogManager.getInstance().dialogType;
        // Dialog type 10 blocks every event except 9; refused events of priority 2, 3 or 5 send
        // their decline.
        if (DialogManager.getInstance().dialogType == 10 && eventId != 9) {
            if (priority == 2 || priority == 3 || priority == 5) {
                notifyServer(eventId, false);
            }
            return false;
        }
        // E.g. with menuType 1 showing, event 18 at priority 2 gives 2 > 1, so it opens and
        // menuType becomes 2. A second priority 2 event then reaches the refusal below.
        if (priority > menuType) {
            if (menuType == 2 || menuType == 3) {
                notifyServer(currentDialog, true);
            }
            DialogManager.getInstance().menuType = priority;
            return true;
        }
        if (priority == 2 || priority == 3) {
            notifyServer(eventId, false);
            return false;
        }
        // An equal priority replaces the dialog only for priorities other than 2 and 3, which were
        // refused just above.
        if (priority == menuType) {
            DialogManager.getInstance().menuType = priority;
            return true;
        }
        return false;
    }

    /**
     * Replies for dialogs the server waits on. Event 9 picks its code by confirmed and 18 by
     * auctionOpen, while 11, 12 and 13 send one fixed reply; other events send nothing.
     */
    private static void notifyServer(byte dialogId, boolean confirmed) {
        switch (dialogId) {
            case 9:
                if (confirmed) {
                    PacketSender.sendTradeRequest((byte) 6, GameState.getInstance().tradeCount);
                    return;
                }
                PacketSender.sendTradeRequest((byte) 8, GameState.getInstance().tradeCount);
                return;
            case 11:
                PacketSender.sendTradeAccept((byte) 0);
                return;
            case 12:
                PacketSender.sendSyncStats((byte) 0);
                return;
            case 13:
                PacketSender.sendItemCount(GameState.getInstance().packetLength, (byte) 4);
                return;
            case 18:
                if (GameState.getInstance().auctionOpen) {
                    PacketSender.sendTradeValue((byte) 6, GameState.getInstance().auctionCount2);
                    return;
                }
                PacketSender.sendTradeValue((byte) 5, GameState.getInstance().auctionCount2);
                return;
            default:
                return;
        }
    }

    // Draws a number in the small digit font; a non-negative second value follows after a separator glyph.
    private static void drawScore(Graphics graphics, int value, int secondValue, int x, int y) {
        StringBuffer sb = new StringBuffer(Integer.toString(value));
        int drawX = x;
        for (int i = 0; i < sb.length(); i++) {
            // Each digit is a 3 by 5 cell at x digit*3 in iconImage with a 4 by 6 shade behind it,
            // 4 pixels apart. E.g. (12, 5) draws 1 at x, 2 at x+4, the 1-pixel separator cell at
            // x+8 and 5 at x+9.
            int digit = sb.charAt(i) - 48;
            graphics.drawRGB(GameState.getInstance().offsetList, 0, 4, drawX, y - 1, 4, 6, true);
            DrawUtil.drawImageRegion(GameState.getInstance().iconImage, drawX, y, digit * 3, 0, 3, 5, 0, 20);
            drawX += 4;
        }
        if (secondValue >= 0) {
            graphics.drawRGB(GameState.getInstance().offsetList, 0, 4, drawX, y - 1, 1, 6, true);
            DrawUtil.drawImageRegion(GameState.getInstance().iconImage, drawX, y, 30, 0, 1, 5, 0, 20);
            drawX++;
            StringBuffer sb2 = new StringBuffer(Integer.toString(secondValue));
            for (int i = 0; i < sb2.length(); i++) {
                int digit = sb2.charAt(i) - 48;
                graphics.drawRGB(GameState.getInstance().offsetList, 0, 4, drawX, y - 1, 4, 6, true);
                DrawUtil.drawImageRegion(GameState.getInstance().iconImage, drawX, y, digit * 3, 0, 3, 5, 0, 20);
                drawX += 4;
            }
            return;
        }
    }

    /**
     * Right-aligned digits from a sprite: the start is x minus 7 pixels per digit, and each digit
     * is drawn as the frame of its value. Styles 1, 2 and 3 to 5 step 19, 16 and 12 pixels; styles
     * 3 and 4 also draw frame 10 14 pixels before the first digit; any other style does not step.
     */
    public static void drawNumber(Graphics graphics, int value, int x, int y, byte style, Sprite digits) {
        StringBuffer sb = new StringBuffer(Integer.toString(value));
        int drawX = x - sb.length() * 7;
        if (style == 3 || style == 4) {
            digits.draw(graphics, 10, 0, drawX - 14, y);
        }
        for (int i = 0; i < sb.length(); ++i) {
            digits.draw(graphics, sb.charAt(i) - 48, 0, drawX, y);
            if (style == 1) {
                drawX += 19;
            } else if (style == 2) {
                drawX += 16;
            } else if (style == 3 || style == 4 || style == 5) {
                drawX += 12;
            }
        }
    }

    public static void drawGlyph(final Graphics graphics, final int frame, final int x, final int y, Sprite sprite) {
        sprite.draw(graphics, frame, 0, x, y);
    }

    /**
     * The same 3 by 5 digits and shade as drawScore, with no separator, 4 pixels apart from x.
     */
    public static void drawSmallNumber(Graphics graphics, int value, int x, int y) {
        StringBuffer sb = new StringBuffer(Integer.toString(value));
        for (int i = 0; i < sb.length(); ++i) {
            int digit = sb.charAt(i) - 48;
            graphics.drawRGB(GameState.getInstance().offsetList, 0, 4, x, y - 1, 4, 6, true);
            DrawUtil.drawImageRegion(GameState.getInstance().iconImage, x, y, digit * 3, 0, 3, 5, 0, 20);
            x += 4;
        }
    }

    /**
     * The frame is offset by one, so label 0 uses frame 1.
     */
    public final void drawTextAt(Graphics g, int frame, int x, int y) {
        targetSprite.draw(g, frame + 1, 0, x, y);
    }

    /**
     * Splits the decimal text into digit values, e.g. 305 gives {3, 0, 5}; a minus sign becomes
     * -3.
     */
    public static byte[] toDigits(int value) {
        StringBuffer sb1;
        byte[] array = new byte[(sb1 = new StringBuffer(Integer.toString(value))).length()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = (byte) (sb1.charAt(i) - 48);
        }
        return array;
    }

    /**
     * Centres up to three digit frames on x: one at x-2; two at x-4 and x+1; three or more at x-6,
     * x-2 and x+2. All are 9 pixels below y, and entries past the third are not drawn.
     */
    private void drawIcons(Graphics graphics, int x, int y) {
        if (labelIds.length == 1) {
            targetSprite.draw(graphics, labelIds[0], 0, x - 2, y + 9);
            return;
        }
        if (labelIds.length == 2) {
            targetSprite.draw(graphics, labelIds[0], 0, x - 4, y + 9);
            targetSprite.draw(graphics, labelIds[1], 0, x + 1, y + 9);
            return;
        }
        targetSprite.draw(graphics, labelIds[0], 0, x - 6, y + 9);
        targetSprite.draw(graphics, labelIds[1], 0, x - 2, y + 9);
        targetSprite.draw(graphics, labelIds[2], 0, x + 2, y + 9);
    }

    /**
     * Draws tags right to left starting at x, 6 pixels apart with 7-pixel cells, so the last tag
     * is the rightmost.
     */
    private void drawTags(int x) {
        if (extraBytes != null) {
            for (int i = extraBytes.length - 1; i >= 0; --i) {
                DrawUtil.drawImageRegion(hudImage, x, 20, extraBytes[i] * 7, 0, 7, 9, 0, 20);
                x -= 6;
            }
        }
    }

    // Cursor ranges: 0-49 and 50-99 index the world lists, 100-149 and 150-199 the battle menu lists.
    public final int moveCursor(byte direction) {
        // Moves the status cursor: 1 goes to the first list of the same panel, 2 to the second
        // list, and 3 and 4 move along a list and jump to the other panel at its end. The index is
        // clamped to the target list's last entry, and the new value is returned.
        switch (direction) {
            case 1:
                // E.g. cursor 53 with two left effects: 53 - 50 is 3, past the last index 1, so
                // the cursor becomes 1.
                if (cursor < 50 || cursor >= 100) {
                    if (cursor >= 150) {
                        if (GameState.getInstance().battleMenu == null
                                || GameState.getInstance().battleMenu.effectNames == null) {
                            if (PlayerUnit.active.effectNames != null) {
                                cursor = PlayerUnit.active.effectNames.length - 1;
                            }
                        } else if (cursor - 150 > GameState.getInstance().battleMenu.effectNames.length - 1) {
                            cursor = GameState.getInstance().battleMenu.effectNames.length - 1 + 100;
                        } else {
                            cursor -= 50;
                        }
                    }
                } else if (PlayerUnit.active.effectNames != null) {
                    if (cursor - 50 > PlayerUnit.active.effectNames.length - 1) {
                        cursor = PlayerUnit.active.effectNames.length - 1;
                    } else {
                        cursor -= 50;
                    }
                } else if (GameState.getInstance().battleMenu != null
                        && GameState.getInstance().battleMenu.effectNames != null) {
                    cursor = GameState.getInstance().battleMenu.effectNames.length - 1 + 100;
                }
                break;
            case 2:
                if (cursor < 50) {
                    if (PlayerUnit.active.debuffNames != null) {
                        if (cursor > PlayerUnit.active.debuffNames.length - 1) {
                            cursor = PlayerUnit.active.debuffNames.length - 1 + 50;
                        } else {
                            cursor += 50;
                        }
                    } else if (GameState.getInstance().battleMenu != null
                            && GameState.getInstance().battleMenu.debuffNames != null) {
                        cursor = GameState.getInstance().battleMenu.debuffNames.length - 1 + 150;
                    }
                } else if (cursor >= 100 && cursor < 150) {
                    if (GameState.getInstance().battleMenu == null
                            || GameState.getInstance().battleMenu.debuffNames == null) {
                        if (PlayerUnit.active.debuffNames != null) {
                            cursor = PlayerUnit.active.debuffNames.length - 1 + 50;
                        }
                    } else if (cursor - 100 > GameState.getInstance().battleMenu.debuffNames.length - 1) {
                        cursor = GameState.getInstance().battleMenu.debuffNames.length - 1 + 150;
                    } else {
                        cursor += 50;
                    }
                }
                break;
            case 3:
                if (cursor < 50) {
                    if (PlayerUnit.active.effectNames != null && cursor > 0) {
                        --cursor;
                    }
                } else if (cursor < 100) {
                    if (PlayerUnit.active.debuffNames != null && cursor % 50 > 0) {
                        --cursor;
                    }
                } else if (cursor < 150) {
                    if (GameState.getInstance().battleMenu == null
                            || GameState.getInstance().battleMenu.effectNames == null
                            || !(cursor - 100 < GameState.getInstance().battleMenu.effectNames.length - 1)) {
                        if (PlayerUnit.active.effectNames != null) {
                            cursor = PlayerUnit.active.effectNames.length - 1;
                        } else if (PlayerUnit.active.debuffNames != null) {
                            cursor = PlayerUnit.active.debuffNames.length - 1 + 50;
                        }
                    } else {
                        ++cursor;
                    }
                } else if (cursor < 200) {
                    if (GameState.getInstance().battleMenu == null
                            || GameState.getInstance().battleMenu.debuffNames == null
                            || !(cursor - 150 < GameState.getInstance().battleMenu.debuffNames.length - 1)) {
                        if (PlayerUnit.active.debuffNames != null) {
                            cursor = PlayerUnit.active.debuffNames.length - 1 + 50;
                        } else if (PlayerUnit.active.effectNames != null) {
                            cursor = PlayerUnit.active.effectNames.length - 1;
                        }
                    } else {
                        ++cursor;
                    }
                }
                break;
            // Direction 4 mirrors 3: forward on the left panel, back on the right.
            case 4:
                if (cursor < 50) {
                    if (PlayerUnit.active.effectNames == null || cursor >= PlayerUnit.active.effectNames.length - 1) {
                        if (GameState.getInstance().battleMenu != null) {
                            if (GameState.getInstance().battleMenu.effectNames != null) {
                                cursor = GameState.getInstance().battleMenu.effectNames.length - 1 + 100;
                            } else if (GameState.getInstance().battleMenu.debuffNames != null) {
                                cursor = GameState.getInstance().battleMenu.debuffNames.length - 1 + 150;
                            }
                        }
                    } else {
                        ++cursor;
                    }
                } else if (cursor < 100) {
                    if (PlayerUnit.active.debuffNames == null
                            || !(cursor - 50 < PlayerUnit.active.debuffNames.length - 1)) {
                        if (GameState.getInstance().battleMenu != null) {
                            if (GameState.getInstance().battleMenu.debuffNames != null) {
                                cursor = GameState.getInstance().battleMenu.debuffNames.length - 1 + 150;
                            } else if (GameState.getInstance().battleMenu.effectNames != null) {
                                cursor = GameState.getInstance().battleMenu.effectNames.length - 1 + 100;
                            }
                        }
                    } else {
                        ++cursor;
                    }
                } else if (cursor < 150) {
                    if (GameState.getInstance().battleMenu != null
                            && GameState.getInstance().battleMenu.effectNames != null && cursor % 50 > 0) {
                        --cursor;
                    }
                } else if (cursor < 200) {
                    if (GameState.getInstance().battleMenu != null
                            && GameState.getInstance().battleMenu.debuffNames != null && cursor % 50 > 0) {
                        --cursor;
                    }
                }
                break;
            default:
                return cursor;
        }
        return cursor;
    }

    /**
     * Tells whether a cursor-style index names an existing entry; e.g. 152 is valid only when the
     * battle target has at least three debuff names.
     */
    private static boolean isSlotValid(final int index) {
        if (index < 50) {
            if (PlayerUnit.active.effectNames != null && index < PlayerUnit.active.effectNames.length) {
                return true;
            }
        } else if (index < 100) {
            if (PlayerUnit.active.debuffNames != null && index - 50 < PlayerUnit.active.debuffNames.length) {
                return true;
            }
        } else if (index < 150) {
            if (GameState.getInstance().battleMenu != null && GameState.getInstance().battleMenu.effectNames != null
                    && index - 100 < GameState.getInstance().battleMenu.effectNames.length) {
                return true;
            }
        } else if (index < 200 && GameState.getInstance().battleMenu != null
                && GameState.getInstance().battleMenu.debuffNames != null
                && index - 150 < GameState.getInstance().battleMenu.debuffNames.length) {
            return true;
        }
        return false;
    }

    // Returns 1 or 2 when the vertical offset dominates, otherwise 4 or 3 by the sign of the horizontal offset.
    public static byte calcDirection(byte fromX, byte fromY, byte fromType, byte toX, byte toY, byte toType) {
        // E.g. from (5, 5) to (5, 2) with sizes that makeOdd turns into 1, there is no horizontal
        // difference and the vertical value is 3, so the result is 1; from (2, 5) to (6, 5) the
        // horizontal sum is 4 and the result is 4.
        int vertical = 0;
        int horizontal = 0;
        byte fromSize = BattleUnit.makeOdd(fromType);
        byte toSize = BattleUnit.makeOdd(toType);
        byte step = 0;
        byte fromOffset = (byte) (-fromSize / 2);
        while (step < fromSize) {
            byte toOffset = (byte) (-toSize / 2);
            while (step < toSize) {
                if (fromX + fromOffset < toX + toOffset) {
                    horizontal += toX + toOffset - (fromX + fromOffset);
                } else if (fromX + fromOffset > toX + step) {
                    horizontal += toX + toOffset - (fromX + fromOffset);
                }
                step++;
                toOffset++;
            }
            if (fromY < toY) {
                vertical = toSize * (fromY - toY);
            } else if (fromY > toY) {
                vertical = toSize * (fromY - toY);
            }
            step++;
            fromOffset++;
        }
        if (Math.abs(vertical) > Math.abs(horizontal)) {
            if (vertical > 0) {
                return 1;
            }
            return 2;
        }
        if (horizontal >= 0) {
            return 4;
        }
        return 3;
    }

    /**
     * Returns the opposite direction key, pairing slots 0 and 3 and slots 1 and 2. Any other key,
     * or slots not yet loaded, give -1.
     */
    private static int rotateSlot(int slot) {
        int rotated = -1;
        if (ChatManager.getInstance().categorySlots != null) {
            if (slot == ChatManager.getInstance().categorySlots[0]) {
                rotated = ChatManager.getInstance().categorySlots[3];
            } else if (slot == ChatManager.getInstance().categorySlots[1]) {
                rotated = ChatManager.getInstance().categorySlots[2];
            } else if (slot == ChatManager.getInstance().categorySlots[2]) {
                rotated = ChatManager.getInstance().categorySlots[1];
            } else if (slot == ChatManager.getInstance().categorySlots[3]) {
                rotated = ChatManager.getInstance().categorySlots[0];
            }
        }
        return rotated;
    }

    /**
     * Runs the walking action of a held slot on the current page: kind-1 ids 1 to 4 step in
     * calcDirection codes 1, 3, 4 and 2. Vending, or no held slot, does nothing.
     */
    private void triggerSkill(int slot) {
        if (slot == -1) {
            return;
        }
        if (PlayerUnit.active.vending) {
            return;
        }
        byte index = (byte) (flags * 13 + slot);
        if (GameState.getInstance().guildGrid[index][4] == 1) {
            switch (GameState.getInstance().guildGrid[index][0]) {
                case 1:
                    tryMoveTo((byte) 1);
                    return;
                case 2:
                    tryMoveTo((byte) 3);
                    return;
                case 3:
                    tryMoveTo((byte) 4);
                    return;
                case 4:
                    tryMoveTo((byte) 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ids of the map points, parallel to pathPoints; the entry at pathIndex is copied into
     * anchorX2.
     */
    private short[] pathSteps;
    /**
     * Selected map point, -1 when none; lastIndex keeps the point that matched on load, or -1.
     */
    private byte pathIndex;
    private byte lastIndex;
    /**
     * Id of the selected map point, -1 when none; the world map compares it with the loaded area.
     */
    public short anchorX2;
    /**
     * Column of the last tap-walk destination.
     */
    private byte tapTileX;
    private byte tapStep;
    /**
     * Tooltip naming the selected map point; loadMap creates it and closeMap clears it.
     */
    private static TooltipPanel tipBox;
    private static byte[] sharedBuffer;
    public byte barY;
    public short barX;
    private Sprite secondarySprite;
    private Sprite overlaySprite = null;
    /**
     * Facing code picked from the slope toward the last tap; two codes per direction alternate by
     * tick.
     */
    private int direction2;
    private int pointerX;
    private int pointerY;
    /**
     * Position of a bottom-left touch button, placed by loadImages.
     */
    public int cameraX;
    public int cameraY;
    private int selectedId;
    /**
     * Slope from the player to the tap, or 999999 for a vertical line.
     */
    private float scaleFactor;

    /**
     * Runs the slot at column input on page flags. Skills (kind 2) and items (kind 3) go to the
     * player's handleDirectionInput with true and false, and action slots (kind 1) switch on their
     * id. An input of -1 or an empty slot does nothing.
     */
    public final void handleAction(int input) {
        if (input == -1) {
            return;
        }
        byte index = (byte) (flags * 13 + input);
        if (GameState.getInstance().guildGrid[index][4] == 2) {
            PlayerUnit.active.handleDirectionInput(true, index);
        } else if (GameState.getInstance().guildGrid[index][4] == 1) {
            switch (GameState.getInstance().guildGrid[index][0]) {
                // Ids 5, 6, 8 and 14 to 22 open forms and screens; 6 and 8 also open the area map.
                case 5:
                    InputForm.getInstance().buildForm((byte) 40);
                    break;
                case 6:
                    ScreenManager.getInstance().setScreen((byte) 3);
                    GameScreen.getInstance().handleCommand((byte) 42, "Tr\u00f2 Chuy\u1ec7n");
                    GameScreen.getInstance().dirty4 = true;
                    GameScreen.getInstance().updateItemCount();
                    openAreaMap();
                    break;
                case 8:
                    openAreaMap();
                    break;
                case 9:
                    // Platform cycles 0 to 4: after 4 the increment gives 5, which wraps to 0.
                    Settings.platform = (byte) (++Settings.platform < 5 ? Settings.platform : 0);
                    break;
                case 14:
                    showMessage((byte) 63, "Nhi\u1ec7m V\u1ee5");
                    break;
                case 15:
                    // Id 15 copies strength into rawFlag and asks the server for the equipment
                    // window.
                    GameState.getInstance().rawFlag = GameState.getInstance().strength;
                    showMessage((byte) 10, "Trang B\u1ecb");
                    ChatManager.getInstance().setBusy(true);
                    PacketSender.sendWindowAction((byte) 1, (byte) 0, 0);
                    break;
                case 16:
                    showMessage((byte) -7, "Th\u00f4ng Tin Nh\u00e2n V\u1eadt");
                    break;
                case 17:
                    showMessage((byte) 35, "T\u1ed5 \u0110\u1ed9i");
                    break;
                case 18:
                    GameState.getInstance().auctionSlotA = 1;
                    showMessage((byte) -31, "B\u1ea1n B\u00e8");
                    break;
                case 19: {
                    // Id 19 needs a guild name; without one only a message appears.
                    if (PlayerUnit.active.guildName == null || PlayerUnit.active.guildName.equals("")) {
                        ChatManager.getInstance().showMessage("B\u1ea1n kh\u00f4ng tham gia b\u1ea5t k\u1ef3 bang h\u1ed9i n\u00e0o!");
                    } else {
                        ChatManager.getInstance().setBusy(true);
                        PacketSender.sendCommandSwitch((byte) 1, (byte) 1, 1);
                    }
                    break;
                }
                case 22:
                    ChatManager.getInstance().setBusy(true);
                    PacketSender.requestSocialList();
                    showMessage((byte) -36, "Th\u01b0");
                    break;
                // Ids 23, 25 and 26 only set a cycling request; when called from sendCommand, the
                // request is acted on later in the same frame, after the update loops refill the
                // candidates.
                case 23:
                    cycleOther = true;
                    break;
                case 24:
                    Settings.pvpEnabled = !Settings.pvpEnabled;
                    // When pvpEnabled changes, status 3 is swapped: turning it on removes the
                    // status, turning it off adds it back. Any open battle menu target is cleared
                    // first.
                    if (Settings.pvpEnabled) {
                        removeStatus((short) 3);
                    } else {
                        if (GameState.getInstance().battleMenu != null) {
                            PlayerUnit.active.clearTarget();
                        }
                        addStatus((short) 3);
                    }
                    break;
                case 25:
                    cycleNpc = true;
                    break;
                case 26:
                    cycleAll = true;
                    break;
                default:
                    break;
            }
        } else if (GameState.getInstance().guildGrid[index][4] == 3) {
            PlayerUnit.active.handleDirectionInput(false, index);
        } else {
            return;
        }
        boolean autoMode = Settings.autoMode;
    }

    /**
     * Switches to the area map for GameMap.cellWidth. When that area is already loaded it is shown
     * at once; otherwise the server is asked for it and the loading dialog shows until it arrives.
     */
    public final void openAreaMap() {
        state = 1;
        mapType = 1;
        if (canUseWaypoint((byte) 1, GameMap.instance.cellWidth)) {
            loadMap();
        } else {
            ChatManager.getInstance().setBusy(true);
            PacketSender.sendUseAbility((byte) 0, GameMap.instance.tileCount, GameMap.instance.cellWidth, 0);
            getInstance().onEvent((byte) 4);
        }
    }

    /**
     * Walks the player to a tile through PathFinder. It refuses when the player may not route
     * (routeMode 1 allows it), is blocked, or cannot move. Otherwise queued moves are removed,
     * each path step is queued as action 1 and the destination recorded. Returns true only when a
     * path was found; a missing path gives no message.
     */
    public static boolean navigateTo(byte x, byte y) {
        boolean result = false;
        if ((!PlayerUnit.active.canRoute && PlayerUnit.active.routeMode != 1) || PlayerUnit.active.blocked) {
            getInstance().addFloatingMessage("Kh\u00f4ng t\u00ecm th\u1ea5y \u0111\u01b0\u1eddng!");
        } else if (PlayerUnit.active.canMove) {
            PlayerUnit.active.removeMoveActions();
            byte[] path = new PathFinder(PlayerUnit.active.tileX, PlayerUnit.active.tileY, x, y, (byte) 0, (byte) 0).findPath();
            if (path != null) {
                PlayerUnit.active.hasTarget = true;
                PlayerUnit.active.startX = x;
                PlayerUnit.active.startY = y;
                for (int i = 0; i < path.length; i++) {
                    PlayerUnit.active.queueAction((byte) 1, path[i]);
                }
                return true;
            }
        } else {
            getInstance().addFloatingMessage("Kh\u00f4ng t\u00ecm th\u1ea5y \u0111\u01b0\u1eddng!");
        }
        return result;
    }

    /**
     * Marks the walk that navigateTo queued as an auto-move (the NPC finder starts one); a
     * teleport turns it off again.
     */
    public final void startAutoMove() {
        GameState.getInstance().autoMove = true;
    }

    /**
     * Switches the shortcut bar between its two pages, rows 0 to 12 and 13 to 25 of guildGrid.
     */
    public final void togglePage() {
        this.flags++;
        if (this.flags > 1) {
            this.flags = 0;
        }
        boolean bool = Settings.autoMode;
    }

    /**
     * Handles map input in state 1. 65536 confirms: on the area map with a point selected it opens
     * the point menu, on the world map it opens the selected area. 131072 goes back, closing the
     * area map or returning from the world map to it. Other codes move the map cursor.
     */
    private void handlePointerEvent(int keyCode) {
        if (keyCode == 65536) {
            if (mapType == 1 && pathIndex != -1) {
                ScreenManager.getInstance().setScreen((byte) 8);
                applyMessage((byte) -4, menuLabels, (byte) 8);
            } else if (mapType == 2) {
                if (pathIndex == -1) {
                    return;
                }
                state = 1;
                mapType = 1;
                // An area already loaded opens directly; otherwise the server is asked for area
                // pathIndex + 1 and the loading dialog shows.
                if (canUseWaypoint((byte) 1, (byte) anchorX2)) {
                    loadMap();
                } else {
                    ChatManager.getInstance().setBusy(true);
                    PacketSender.sendUseAbility((byte) 5, GameMap.instance.tileCount, (byte) (pathIndex + 1), 0);
                    getInstance().onEvent((byte) 4);
                }
            }
        } else if (keyCode == 131072) {
            if (mapType == 1) {
                closeMap();
            } else if (mapType == 2) {
                mapType = 1;
                loadMap();
            }
        } else {
            if (mapType == 1 || mapType == 2) {
                short w = 0;
                short h = 0;
                // Camera bounds differ per map: offsetX and offsetY for the area map, minX and
                // minY for the world map.
                if (mapType == 1) {
                    w = GameMap.instance.offsetX;
                    h = GameMap.instance.offsetY;
                } else if (mapType == 2) {
                    w = GameMap.instance.minX;
                    h = GameMap.instance.minY;
                }
                GameMap.moveCursor(keyCode, cursorPos, w, h);
                // The cursor snaps to a point within 25 pixels. A new point moves the tooltip to
                // its screen position (point minus camera) and the hint becomes 4; when no point
                // is near, the tooltip is dropped and the hint becomes 100.
                byte found = (byte) GameMap.findNearest(pathPoints, cursorPos, (byte) 25);
                if (found != -1) {
                    if (found != pathIndex) {
                        pathIndex = found;
                        anchorX2 = pathSteps[pathIndex];
                        short nx = (short) (pathPoints[pathIndex][0] - GameState.getInstance().atk);
                        short ny = (short) (pathPoints[pathIndex][1] - GameState.getInstance().def);
                        if (tipBox == null) {
                            tipBox = new TooltipPanel();
                            tipBox.setVisible(true);
                        }
                        tipBox.showLines(new String[]{labels[pathIndex]}, nx, ny);
                    }
                    setTouchCoords(0, 4, 2);
                    return;
                }
                if (tipBox != null) {
                    tipBox.setVisible(false);
                    tipBox = null;
                }
                pathIndex = -1;
                anchorX2 = -1;
                setTouchCoords(0, 100, 2);
            }
        }
    }

    /**
     * Loads the map chosen by mapType and selects a starting point: area maps (1) match pathSteps
     * against GameMap.tileCount, world maps (2) against cellWidth; without a match the first point
     * is selected and lastIndex is -1. The camera is clamped to the selection, the tooltip names
     * it and the hint becomes 4 or 27.
     */
    public final void loadMap() {
        if (activeSprite == null) {
            activeSprite = ImageLoader.loadSprite(3, "flag", "flag", "flag", "ingame");
        }
        // Four panel button images are loaded once and kept until closeMap.
        if (GameMap.instance.tileImages == null) {
            GameMap.instance.tileImages = new Image[4];
            for (int j = 0; j < GameMap.instance.tileImages.length; j++) {
                GameMap.instance.tileImages[j] = ImageLoader.load(String.valueOf(UiText.panelLayouts[j][5]), "sys");
            }
        }
        if (mapType == 1) {
            GameMap.instance.mainLayer = ImageLoader.loadSprite(3, "AreaMap/" + GameMap.instance.viewRow, String.valueOf(GameMap.instance.viewRow), String.valueOf(GameMap.instance.viewCol), "ingame");
            pathPoints = GameMap.instance.tileIds;
            pathSteps = GameMap.instance.levelIds;
            labels = GameMap.instance.tileNames;
            pathIndex = -1;
            for (int m = 0; m < pathSteps.length; m++) {
                if (pathSteps[m] == GameMap.instance.tileCount) {
                    pathIndex = (byte) m;
                    lastIndex = pathIndex;
                    anchorX2 = pathSteps[m];
                    cursorPos = new short[]{pathPoints[pathIndex][0], pathPoints[pathIndex][1]};
                    break;
                }
            }
            if (pathIndex == -1) {
                pathIndex = 0;
                lastIndex = -1;
                anchorX2 = pathSteps[pathIndex];
                cursorPos = new short[]{pathPoints[pathIndex][0], pathPoints[pathIndex][1]};
            }
            // The camera is fitted around the selected point within the map's bounds.
            GameMap.instance.clampCamera(pathPoints[pathIndex][0], pathPoints[pathIndex][1], GameMap.instance.offsetX, GameMap.instance.offsetY);

            // The tooltip sits at the point's screen position: its map position minus GameState
            // atk and def, which serve as the map camera.
            short nx = (short) (pathPoints[pathIndex][0] - GameState.getInstance().atk);
            short ny = (short) (pathPoints[pathIndex][1] - GameState.getInstance().def);
            tipBox = new TooltipPanel();
            tipBox.showLines(new String[]{labels[pathIndex]}, nx, ny);
            tipBox.setVisible(true);

            if (activeSprite != null) {
                activeSprite.setFrame(0);
            }
            setTouchCoords(0, 4, 2);
        } else if (mapType == 2) {
            GameMap.instance.overlayLayer = ImageLoader.loadSprite(3, "WorldMap/" + GameMap.instance.tileRows, String.valueOf(GameMap.instance.tileRows), String.valueOf(GameMap.instance.tileCols), "ingame");
            pathPoints = GameMap.instance.tileLinks;
            pathSteps = GameMap.instance.linkValues;
            labels = GameMap.instance.labels;
            pathIndex = -1;

            for (int m = 0; m < pathSteps.length; m++) {
                if (pathSteps[m] == GameMap.instance.cellWidth) {
                    pathIndex = (byte) m;
                    lastIndex = pathIndex;
                    anchorX2 = pathSteps[m];
                    cursorPos = new short[]{pathPoints[pathIndex][0], pathPoints[pathIndex][1]};
                    break;
                }
            }
            if (pathIndex == -1) {
                pathIndex = 0;
                lastIndex = -1;
                anchorX2 = pathSteps[pathIndex];
                cursorPos = new short[]{pathPoints[pathIndex][0], pathPoints[pathIndex][1]};
            }
            GameMap.instance.clampCamera(pathPoints[pathIndex][0], pathPoints[pathIndex][1], GameMap.instance.minX, GameMap.instance.minY);

            short nx = (short) (pathPoints[pathIndex][0] - GameState.getInstance().atk);
            short ny = (short) (pathPoints[pathIndex][1] - GameState.getInstance().def);
            tipBox = new TooltipPanel();
            tipBox.showLines(new String[]{labels[pathIndex]}, nx, ny);
            tipBox.setVisible(true);

            if (activeSprite != null) {
                activeSprite.setFrame(0);
            }
            setTouchCoords(0, 27, 2);
        }
    }

    /**
     * Queues one step in a direction. A step is added only when the queue is empty, or when a tap
     * route is running, which is cancelled first; otherwise the key is ignored until the queued
     * step is done. A player who cannot move gets a message instead.
     */
    private static void tryMoveTo(byte direction) {
        if (PlayerUnit.active.canMove) {
            if (PlayerUnit.active.actionQueue.size() <= 0) {
                PlayerUnit.active.queueAction((byte) 1, direction);
                return;
            }
            if (PlayerUnit.active.hasTarget) {
                PlayerUnit.active.hasTarget = false;
                PlayerUnit.active.removeMoveActions();
                PlayerUnit.active.queueAction((byte) 1, direction);
                return;
            }
        } else {
            getInstance().addFloatingMessage("Kh\u00f4ng th\u1ec3 di chuy\u1ec3n!");
        }
    }

    /**
     * Closes the map overlay: drops the map layers, button images and tooltip, returns to state 0
     * with mapType 0, clears the point arrays and refreshes the world-view hint.
     */
    public final void closeMap() {
        if (ChatManager.getInstance().overlayScreen != null) {
            ScreenManager.getInstance().setScreen(3);
        }
        if (GameMap.instance.mainLayer != null) {
            GameMap.instance.mainLayer = null;
        }
        if (GameMap.instance.overlayLayer != null) {
            GameMap.instance.overlayLayer = null;
        }
        if (GameMap.instance.tileImages != null) {
            for (int j = 0; j < GameMap.instance.tileImages.length; j++) {
                GameMap.instance.tileImages[j] = null;
            }
            GameMap.instance.tileImages = null;
        }
        if (tipBox != null) {
            tipBox.setVisible(false);
            tipBox = null;
        }
        state = 0;
        mapType = 0;
        pathPoints = null;
        labels = null;
        pathSteps = null;
        updateTutorialHint();
    }

    /**
     * Type 1 is true when value equals both cellWidth and cellHeight of a loaded map with a
     * non-zero cellHeight; type 2 when the world map is loaded; anything else is false.
     */
    public static boolean canUseWaypoint(byte type, byte value) {
        boolean result = false;
        if (type == 1) {
            if (value == GameMap.instance.cellWidth && GameMap.instance.mapLoaded && GameMap.instance.cellHeight != 0
                    && value == GameMap.instance.cellHeight) {
                result = true;
            }
        } else if (type == 2 && GameMap.instance.worldLoaded) {
            result = true;
        }
        return result;
    }

    /**
     * Loads an image by id from the tile group once and keeps it in GameState.imageCache. A failed
     * load is not stored, so it is tried again on the next call.
     */
    public static void cacheImage(short id, String tile) {
        if (GameState.getInstance().imageCache == null) {
            GameState.getInstance().imageCache = new Hashtable<>();
        }
        if (!GameState.getInstance().imageCache.containsKey((int) id)) {
            Image img = ImageLoader.load(String.valueOf(id), tile);
            if (img != null) {
                GameState.getInstance().imageCache.put((int) id, img);
            }
        }
    }

    /**
     * Returns the cached image or, when none is stored, GameState.overlayImage as a placeholder.
     */
    public static Image getCachedImage(int id) {
        Image img = null;
        if (GameState.getInstance().imageCache != null && GameState.getInstance().imageCache.containsKey(id)) {
            img = (Image) GameState.getInstance().imageCache.get(id);
        }
        if (img == null) {
            img = GameState.getInstance().overlayImage;
        }
        return img;
    }

    /**
     * Handles a touch. In the world view the buttons, the page toggle and the shortcut slots are
     * hit-tested in order and the first hit acts; a touch in the upper play area opens a status
     * entry or walks to the tapped tile. On the map the soft keys, the bar, the map points and the
     * panel buttons are tested.
     */
    private void processInput() {
        switch (state) {
            case 0: {
                // The first button acts only with a target or while blocked, and only when hint
                // byte 2 is 2.
                if ((GameState.getInstance().chatIndex > 0 || PlayerUnit.active.blocked)
                        && ChatManager.getInstance().hit(this.altTapX - 16, this.altTapY - 16, 32, 32)) {
                    if (getInstance().data[2] != 2) {
                        return;
                    }
                    PlayerUnit.active.updateTradeInput();
                } else if ((GameState.getInstance().chatIndex > 0 || PlayerUnit.active.blocked)
                        && ChatManager.getInstance().hit(this.panelX - 16, this.columnIndex - 16, 32, 32)) {
                    PlayerUnit.active.updateSkillInput();
                } else if (ChatManager.getInstance().hit(this.cameraX - 16, this.cameraY - 16, 32, 32)) {
                    ChatManager.getInstance().inputState = 1;
                    ChatManager.getInstance().inputState = 0;
                    PlayerUnit.active.updateTradeInput();
                } else if (ChatManager.getInstance().hit(this.questX - 16, this.iconY - 16, 32, 32)) {
                    cycleAll = true;
                } else if (ChatManager.getInstance().hit(this.chatX - 16, this.iconY - 16, 32, 32)) {
                    ScreenManager.getInstance().setScreen((byte) 3);
                    GameScreen.getInstance().handleCommand((byte) 42, "Tr\u00f2 Chuy\u1ec7n");
                    GameScreen.getInstance().dirty4 = true;
                    GameScreen.getInstance().updateItemCount();
                } else if (ChatManager.getInstance().hit(this.selectedId - 16, this.cameraY - 16, 32, 32)) {
                    this.hasTarget = !this.hasTarget;
                } else if (!this.hasTarget
                        && ChatManager.getInstance().hit(this.panelX - 11 + (GameData.viewWidth < 640 ? 176 : 304),
                        GameData.viewHeight - GameData.cellPadding - 27, 26, 27)) {
                    togglePage();
                } else if (!this.hasTarget && ChatManager.getInstance().hit(this.panelX - 10,
                        (GameData.viewHeight - GameData.cellPadding)
                                - ((GameData.viewWidth < 640) ? 23 : 39),
                        (8 * this.bottomOffset) + ((GameData.viewWidth < 640) ? 22 : 38),
                        (GameData.viewWidth < 640) ? 23 : 39)) {
                    // Slot index from the touch x: the offset from panelX - 11 divided by the
                    // pitch. E.g. with pitch 22, a touch 50 pixels in gives slot 2; touches past
                    // the toggle lose 26 pixels first.
                    int idx = ChatManager.getInstance().touchX;
                    // skip over the page toggle button sitting inside the bar
                    if (ChatManager.getInstance().touchX > (this.panelX - 11)
                            + ((GameData.viewWidth < 640) ? 176 : 304) + 26) {
                        idx -= 26;
                    }
                    idx = (idx - this.panelX + 11)
                            / ((GameData.viewWidth < 640) ? 22 : 38);
                    // Both the slot's action and its walking action run.
                    handleAction((int) ChatManager.getInstance().slotIndices[(byte) idx]);
                    triggerSkill(ChatManager.getInstance().slotIndices[(byte) idx]);
                } else if (ChatManager.getInstance().touchY <= GameData.cameraX) {
                    int hoveredIndex = findHoveredIndex();
                    if (hoveredIndex != -1) {
                        if (canShowDialog((byte) 3, (byte) 1)) {
                            DialogManager.getInstance().setMode(hoveredIndex);
                        }
                    } else if ((PlayerUnit.active.canRoute || PlayerUnit.active.routeMode == 1) && !PlayerUnit.active.blocked) {
                        ChatManager input = ChatManager.getInstance();
                        int touchX = input.touchX;
                        int touchY = input.touchY;
                        // Screen position plus the scrollX/scrollY offsets, divided by 16, gives the
                        // tile. For example, touchX 100 with scrollX 60 gives tile 10. A touchX of -1
                        // means there is no touch.
                        byte[] target = (touchX == -1) ? null
                                : new byte[]{
                                (byte) ((touchX + GameState.getInstance().scrollX) / 16),
                                (byte) ((touchY + GameState.getInstance().scrollY) / 16)};
                        if (target != null) {
                            boolean interacted = false;
                            // Things on the tapped tile inside the visible area are tried in
                            // order: building, market, stall, outpost, player; the first hit
                            // counts as an interaction.
                            if (withinRange(target[0], target[1], false)) {
                                // try the things standing on the tapped tile before walking there
                                PlayerUnit world = PlayerUnit.active;
                                byte tileX = target[0];
                                byte tileY = target[1];
                                world.pendingCell = null;
                                world.pendingAction = 0;
                                boolean hit;
                                if (world.findBuildingTarget(tileX, tileY, true)) {
                                    world.npcClicks++;
                                    hit = true;
                                } else if (world.findMarketTarget(tileY, tileX, true)) {
                                    hit = true;
                                } else if (world.findStallTarget(tileX, tileY, true)) {
                                    world.itemClicks++;
                                    hit = true;
                                } else if (world.findOutpostTarget(tileX, tileY, true)) {
                                    world.mobClicks++;
                                    hit = true;
                                } else if (world.findPlayerTarget(tileX, tileY, true)) {
                                    world.mobClicks++;
                                    hit = true;
                                } else {
                                    hit = false;
                                }
                                interacted = hit;
                                // A hit that set pendingCell walks there instead, and inMenu
                                // records that the interaction follows the walk.
                                if (PlayerUnit.active.pendingCell != null && interacted) {
                                    target = PlayerUnit.active.pendingCell;
                                    interacted = false;
                                    GameData.inMenu = true;
                                }
                            }
                            if (!interacted && PlayerUnit.active.canMove) {
                                if (target != null) {
                                    if (navigateTo(target[0], target[1])) {
                                        if (Settings.autoMoveEnabled && PlayerUnit.active.autoFollow) {
                                            PlayerUnit.active.autoFollow = false;
                                            PlayerUnit.active.followTargetId = -1;
                                        }
                                        // A route was found: the cursor moves to the destination
                                        // and tick advances for the facing choice.
                                        tapStep = 0;
                                        tapTileX = target[0];
                                        tapTileY = target[1];
                                        tick += 1L;
                                        int x1 = ChatManager.getInstance().touchX;
                                        int y1 = ChatManager.getInstance().touchY;
                                        int x2 = PlayerUnit.active.pixelX - GameState.getInstance().scrollX;
                                        int y2 = PlayerUnit.active.pixelY - GameState.getInstance().scrollY - 16 + 15;

                                        // pick the facing direction from the slope towards the tap
                                        if (x1 == x2) {
                                            this.scaleFactor = 999999.0F;
                                        } else {
                                            this.scaleFactor = (float) (y1 - y2) / (x1 - x2);
                                        }

                                        // A slope between -1 and 1 counts as horizontal: left
                                        // gives 5 or 4, right 7 or 6; steeper slopes give 3 or 2
                                        // below and 1 or 0 above. E.g. a tap at (100, 50) with the
                                        // player at (60, 60) has slope -0.25, so right, 7 or 6 by
                                        // tick.
                                        if (scaleFactor >= -1.0F && scaleFactor <= 1.0F) {
                                            if (x1 < x2) {
                                                if (tick % 2L == 0L) {
                                                    direction2 = 5;
                                                } else {
                                                    direction2 = 4;
                                                }
                                            } else if (x1 >= x2) {
                                                if (tick % 2L == 0L) {
                                                    direction2 = 7;
                                                } else {
                                                    direction2 = 6;
                                                }
                                            }
                                        } else if (y1 > y2) {
                                            if (tick % 2L == 0L) {
                                                direction2 = 3;
                                            } else {
                                                direction2 = 2;
                                            }
                                        } else if (y1 <= y2) {
                                            if (tick % 2L == 0L) {
                                                direction2 = 1;
                                            } else {
                                                direction2 = 0;
                                            }
                                        }

                                        // When the walk ends at an interaction, inShop is set for
                                        // it.
                                        if (GameData.inMenu) {
                                            GameData.inShop = true;
                                        }
                                    }
                                    PlayerUnit.active.pendingCell = null;
                                }
                                // inMenu lasts only for this tap.
                                GameData.inMenu = false;
                            }
                        }
                    }
                }
            }
            break;
            case 1: {
                // On the map the two bottom corners act as the confirm and back keys.
                if (ChatManager.getInstance().isBottomLeftTapped()) {
                    handlePointerEvent(65536);
                    return;
                }
                if (ChatManager.getInstance().isBottomRightTapped()) {
                    handlePointerEvent(131072);
                    return;
                }
                if (ChatManager.getInstance().hit(this.barX,
                        GameData.viewHeight - this.barY + this.panelY,
                        9 * this.bottomOffset,
                        (GameData.viewWidth < 640) ? 22 : 38)) {
                    // Slot under the touch; a slot holding action 8, which handleAction maps to
                    // the area map, confirms like the left key. Any bar hit ends the handling.
                    byte num = (byte) ((ChatManager.getInstance().touchX - this.barX) / this.bottomOffset);
                    if (GameState.getInstance().guildGrid[ChatManager.getInstance().slotIndices[num] + 13 * this.flags][4] == 1
                            && GameState.getInstance().guildGrid[ChatManager.getInstance().slotIndices[num] + 13 * this.flags][0] == 8) {
                        handlePointerEvent(65536);
                        return;
                    }
                    break;
                }
                if (pathPoints != null && ChatManager.getInstance().hit(0, 0, GameData.viewWidth,
                        GameData.viewHeight)) {
                    // A map tap puts the cursor at the touch plus the camera, snaps within 10
                    // pixels and fits the camera; tapping the already selected point again
                    // confirms it.
                    cursorPos[0] = (short) (ChatManager.getInstance().touchX + GameState.getInstance().atk);
                    cursorPos[1] = (short) (ChatManager.getInstance().touchY + GameState.getInstance().def);
                    byte found = (byte) GameMap.findNearest(pathPoints, cursorPos, (byte) 10);
                    short w = 0;
                    short h = 0;
                    if (mapType == 1) {
                        w = GameMap.instance.offsetX;
                        h = GameMap.instance.offsetY;
                    } else if (mapType == 2) {
                        w = GameMap.instance.minX;
                        h = GameMap.instance.minY;
                    }
                    GameMap.instance.clampCamera(cursorPos[0], cursorPos[1], w, h);
                    if (found != -1) {
                        if (found != pathIndex) {
                            pathIndex = found;
                            anchorX2 = pathSteps[pathIndex];
                            short nx = (short) (pathPoints[pathIndex][0] - GameState.getInstance().atk);
                            short ny = (short) (pathPoints[pathIndex][1] - GameState.getInstance().def);
                            if (tipBox == null) {
                                tipBox = new TooltipPanel();
                                tipBox.setVisible(true);
                            }
                            tipBox.showLines(new String[]{labels[pathIndex]}, nx, ny);
                        } else {
                            handlePointerEvent(65536);
                        }
                        setTouchCoords(0, 4, 2);
                    } else {
                        tipBox = null;
                        pathIndex = -1;
                        anchorX2 = -1;
                        setTouchCoords(0, 100, 2);
                    }
                }
                if (mapType == 2 || mapType == 1) {
                    // Each panel button hit dispatches its code, column 4 of its layout entry.
                    for (int m = 0; m < UiText.panelLayouts.length; m++) {
                        if (ChatManager.getInstance().hit(UiText.panelLayouts[m][0],
                                UiText.panelLayouts[m][1], UiText.panelLayouts[m][2],
                                UiText.panelLayouts[m][3])) {
                            handlePointerEvent(UiText.panelLayouts[m][4]);
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    public int targetId;
   // [0] = pending action, [1] = its argument
    private static byte[] pathBuffer;
    /**
     * Starting offset handed to each FloatingText.
     */
    private int messageOffsetY = -20;
    /**
     * Side markers compared in drawFloatingMessages.
     */
    private byte leftSlot = 1;
    private byte rightSlot = 2;

    /**
     * Draws the chat log while busy, which markChatUnread sets.
     */
    private void renderOverlay(Graphics graphics) {
        if (busy)
        {
            ChatLog.getInstance().drawLog(graphics);
            ChatLog.getInstance();
        }
    }
    
    /**
     * Appends a gain row {amount, kind, offset}. The first row starts at offset 1 and rises at
     * once; rows added while others run start at 0 and wait for sendCommand to start them in turn.
     */
    public final void addExpGain(int amount, int kind) {
        if (this.expGains == null) {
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
     * Draws running gain rows above the player, raised by their offset; kind 0 uses the first
     * label and colours, any other kind the second. Past three quarters of the map's columns the
     * text goes left of the player and passes 24 (top-right anchor) instead of 20 (top-left).
     */
    private void drawExpGains(Graphics graphics) {
        int x = PlayerUnit.active.pixelX - GameState.getInstance().scrollX + 30;
        int y = PlayerUnit.active.pixelY - GameState.getInstance().scrollY;
        int size = 20;
        if (PlayerUnit.active.tileX > GameMap.instance.mapCols * 3 / 4) {
            x = PlayerUnit.active.pixelX - GameState.getInstance().scrollX - 10;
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
     * Queues a floating message only when none is showing, so a second message during display is
     * dropped.
     */
    public final void addFloatingMessage(String text) {
        if (this.eventQueue.isEmpty()) {
            this.eventQueue.addElement(new FloatingText(text, this.messageOffsetY));
            this.grounded = true;
        }
    }

    /**
     * Facing 4 puts messages 20 pixels left of the player with value 24; any other facing puts
     * them 20 pixels right with value 20.
     */
    private void drawFloatingMessages(Graphics graphics) {
        int x = 0;
        int size = 0;
        int y = PlayerUnit.active.pixelY - GameState.getInstance().scrollY + 12;
        byte slot = PlayerUnit.active.facing;
        GameController self = this;
        byte rightSlotValue = this.rightSlot;
        if (slot == 3) {
            rightSlotValue = self.rightSlot;
        } else if (slot == 4) {
            rightSlotValue = self.leftSlot;
        }
        byte side = rightSlotValue;
        if (rightSlotValue == this.rightSlot) {
            x = PlayerUnit.active.pixelX - GameState.getInstance().scrollX + 20;
            size = 20;
        } else if (side == this.leftSlot) {
            x = PlayerUnit.active.pixelX - GameState.getInstance().scrollX - 20;
            size = 24;
        }

        for(int i = 0; i < this.eventQueue.size(); ++i) {
            ((FloatingText)this.eventQueue.elementAt(i)).draw(graphics, x, y, size);
        }

    }

    /**
     * advance() returning false means expired. The index stays put after a removal, so the entry
     * that moves into its place is not skipped.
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

    /**
     * Adds a notice. Colour codes 1 to 4 pick a colour and anything else gives 0. The wrapped
     * lines go into pendingList, which keeps the newest 10, e.g. 8 held plus 4 new drop the 2
     * oldest. The whole message goes once into drawnItems, and an open chat screen 42 is
     * refreshed.
     */
    public final void showNotice(String message, byte colorCode) {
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

        String[] lines = TextUtil.wrapText(message, GameData.viewWidth);
        if (this.pendingList == null) {
            this.pendingList = new Vector(1, 1);
        }

        byte i;
        TextSegment segment;
        for(i = 0; i < lines.length; ++i) {
        	(segment = new TextSegment()).color = color;
            segment.text = lines[i];
            this.pendingList.addElement(segment);
        }

        i = (byte)(this.pendingList.size() - 10);

        // Keep only the newest 10 wrapped lines
        for(byte k = 0; k < i; ++k) {
            this.pendingList.removeElementAt(0);
        }

        if (GameState.getInstance().drawnItems == null) {
            GameState.getInstance().drawnItems = new Vector(1, 1);
        }

        (segment = new TextSegment()).color = color;
        segment.text = message;
        GameState.getInstance().drawnItems.addElement(segment);
        // The history is capped at GameData.currentRace entries by dropping the oldest one, so only
        // one entry is removed per message.
        if (GameState.getInstance().drawnItems.size() > GameData.currentRace) {
            GameState.getInstance().drawnItems.removeElementAt(0);
        }

        if (ChatManager.getInstance().overlayScreen != null) {
            ChatManager.getInstance().setBusy(false);
            if (GameScreen.getInstance().screenId == 42) {
            	GameScreen.getInstance().dirty4 = false;
                GameScreen.getInstance().updateItemCount();
                GameScreen.getInstance().setMode((byte) 20);
            }
        }
    }

    /**
     * Looks up an NPC by roleId while holding the table's lock.
     */
    public static Npc findNpc(int index) {
        Npc npc;
        synchronized(GameState.getInstance().npcs) {
            npc = (Npc)GameState.getInstance().npcs.get(index);
        }

        return npc;
    }

    /**
     * Picks an NPC to show its bubble. With probability layer*10 percent (layer 3 gives 30) a
     * random rank below layer is drawn, and the NPC at that rank among those with lines and no
     * bubble gets bubbleState 1 and becomes lastAggroId. With fewer eligible NPCs none is picked,
     * and layer 0 never passes the chance test.
     */
    private void chooseAggroMonster() {
        Random random;
        if (Math.abs((random = new Random()).nextInt()) % 100 < this.layer * 10) {
            byte target = (byte)(Math.abs(random.nextInt()) % this.layer);
            byte count = 0;
            if (GameState.getInstance().npcs != null && !GameState.getInstance().npcs.isEmpty()) {
                Enumeration enumeration = GameState.getInstance().npcs.elements();

                while(enumeration.hasMoreElements()) {
                    Npc npc;
                    if ((npc = (Npc)enumeration.nextElement()).lines != null && npc.bubbleState == 0) {
                        if (count >= target) {
                            npc.bubbleState = 1;
                            this.lastAggroId = npc.roleId;
                            return;
                        }

                        ++count;
                    }
                }
            }
        }

    }

    /**
     * True when an NPC target is open, chatIndex equals skillMapId and targetId equals
     * targetValue.
     */
    public final boolean isTargetSelected(int skillMapId, int targetValue) {
        if (GameState.getInstance().itemMenu == null) {
            return false;
        } else if (GameState.getInstance().chatIndex != skillMapId) {
            return false;
        } else {
            if (this.targetId == targetValue) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * True when GameScreen exists and shows screenId.
     */
    public static boolean isOpen(int screenId) {
        if (GameScreen.instance == null) {
            return false;
        } else if (GameScreen.getInstance().screenId == screenId) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when a menu screen is open with this type.
     */
    public static boolean isTaskActive(int screenType) {
        if (ChatManager.getInstance().menuScreen == null) {
            return false;
        } else if (MenuScreen.getInstance().screenType == screenType) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Binds a skill to a slot. The skill's old slot and whatever the target slot held are cleared;
     * the slot then gets the skill id, zero timers, the skill's list index in column 3, its icon
     * and name and kind 2, and the server is sent placement type 2.
     */
    public static void equipSkill(int skillIndex, byte slotIndex) {
        Skill skill = (Skill)GameState.getInstance().skills.elementAt(skillIndex);
        int skillId = skill.id;
        short iconId = skill.iconId;
        String skillName = skill.name;
        byte oldSlot = skill.slotIndex;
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
        if (index != -1) {
            GameState.getInstance().guildGrid[slot][3] = index;
        }

        GameState.getInstance().guildSlots[slot] = icon;
        GameState.getInstance().guildIcons[slot] = ImageLoader.load(String.valueOf(icon), ScreenManager.getFontA());
        GameState.getInstance().guildRoles[slot] = name;
        // Column 4 holds the slot's content type: 2 for a skill, 3 for an item
        GameState.getInstance().guildGrid[slot][4] = 2;
        skill.slotIndex = slotIndex;
        
        PacketSender.sendPlaceItem((byte)2, skill.id, slotIndex);
    }

    /**
     * Binds an item to a slot unless it is already there. Its old slot is cleared; the target slot
     * is cleared when it holds a skill, or an item while screen 36, 38 or 39 is open. The slot
     * then gets the id, zero timers and group, the icon (left as it was when the icon id is -1),
     * the name and kind 3, and placement type 3 is sent.
     */
    public static void changeSkillSlot(int itemKey, byte slotIndex) {
        RecordData item;
        if ((item = (RecordData)GameState.getInstance().nameTable.get(Integer.valueOf(itemKey))).keySlot != slotIndex) {
            int itemVersion = item.id;
            short iconKind = item.iconId;
            String desc = item.name;
            byte oldSlot = item.keySlot;
            String name = desc;
            short icon = iconKind;
            int id = itemVersion;
            byte slot = slotIndex;
            if (oldSlot != -1) {
                clearSlot(oldSlot);
            }

            if (GameState.getInstance().guildGrid[slot][4] == 2 || GameState.getInstance().guildGrid[slot][4] == 3 && (isOpen(36) || isOpen(38) || isOpen(39))) {
                clearSlot(slot);
            }

            GameState.getInstance().guildGrid[slot][0] = id;
            GameState.getInstance().guildGrid[slot][1] = 0;
            GameState.getInstance().guildGrid[slot][2] = 0;
            GameState.getInstance().guildGrid[slot][3] = 0;
            if (icon != -1) {
                GameState.getInstance().guildSlots[slot] = icon;
                GameState.getInstance().guildIcons[slot] = ImageLoader.load(String.valueOf(icon), ScreenManager.getFontA());
            }

            GameState.getInstance().guildRoles[slot] = name;
            GameState.getInstance().guildGrid[slot][4] = 3;
            item.keySlot = slotIndex;
            PacketSender.sendPlaceItem((byte)3, item.id, slotIndex);
        }
    }

    /**
     * Binds an action id to a slot, with assignSlot moving it out of any other slot, and sends
     * placement type 1.
     */
    public static void swapSkillSlots(byte slot, byte id) {
        assignSlot(slot, id);
        PacketSender.sendPlaceItem((byte)1, id, slot);
    }

    /**
     * Loads a status image from "states" once and caches it under its boxed short id; a failed
     * load is not stored.
     */
    public final void loadStateImage(short stateId) {
        if (this.cache == null) {
            this.cache = new Hashtable(1);
        }

        Image image;
        if (!getInstance().cache.containsKey(stateId) && (image = ImageLoader.load(String.valueOf(stateId), "states")) != null) {
            getInstance().cache.put(stateId, image);
        }

    }

    /**
     * Drops a cached status image.
     */
    private void unloadStateImage(short stateId) {
        if (this.cache == null) {
            this.cache = new Hashtable(1);
        }

        if (this.cache != null && getInstance().cache.containsKey(stateId)) {
            ImageLoader.load(String.valueOf(stateId), "states");
            getInstance().cache.remove(Short.valueOf(stateId));
        }

    }

    /**
     * Returns a cached status image, or null. The cache exists whenever activeStatuses is
     * non-null, since addStatus loads through loadStateImage, which creates it.
     */
    public static Image getStateImage(short stateId) {
        Image image = null;
        if (getInstance().cache.containsKey(stateId)) {
            image = (Image)getInstance().cache.get(stateId);
        }

        return image;
    }

    /**
     * Adds a status icon; rowHeights maps the status code to an icon id, and an id already present
     * is ignored. Code 5 goes to the front and other codes to the end, e.g. [12, 40] plus code 5
     * becomes [code-5 id, 12, 40].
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
     * Removes the first entry with the mapped id and unloads its image; a lone matching entry just
     * sets the list to null.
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
     * Starts an item's wait: the first kind-3 slot holding itemId gets its full time back and,
     * when its group in column 3 is non-zero, so does every kind-3 slot with the same group and
     * item. The shared moveTimer is set to 500 ms in every case.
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
        PlayerUnit.active.moveTimer = 500;
    }

    /**
     * Ends an item's wait: the first slot holding itemId and every kind-3 slot in its non-zero
     * group are set to 0.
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
     * Starts a skill's cooldown and, when its group is non-zero, the cooldown of every skill in
     * that group.
     */
    public static void resetItemCooldown(int skillId) {
    	int group = 0;
        for (int i = 0; i < GameState.getInstance().skills.size(); i ++ ) {
        	Skill skill;
            if ((skill = (Skill)GameState.getInstance().skills.elementAt(i)).id == skillId) {
                group = skill.group;
                skill.cooldown = skill.maxCooldown;
                break;
            }
        }

        if (group != 0) {
            for (int i = 0; i < GameState.getInstance().skills.size(); i ++ ) {
            	Skill skill;
                if ((skill = (Skill)GameState.getInstance().skills.elementAt(i)).group == group) {
                    skill.cooldown = skill.maxCooldown;
                }
            }
            return;
        }
    }

    /**
     * Clears a skill's cooldown and, when its group is non-zero, that of every skill in that
     * group.
     */
    public static void clearItemCooldown(int skillId) {
    	int group = 0;
        for (int i = 0; i < GameState.getInstance().skills.size(); i ++ ) {
        	Skill skill;
            if ((skill = (Skill)GameState.getInstance().skills.elementAt(i)).id == skillId) {
                group = skill.group;
                skill.cooldown = 0;
                break;
            }
        }

        if (group != 0) {
            for (int i = 0; i < GameState.getInstance().skills.size(); i ++ ) {
            	Skill skill;
                if ((skill = (Skill)GameState.getInstance().skills.elementAt(i)).group == group) {
                    skill.cooldown = 0;
                }
            }
            return;
        }
    }

    public static void insertQuest(ItemGroup quest) {
        if (GameState.getInstance().partyMembers != null) {
            byte index = 0;
            // Inserts after every entry whose group is less than or equal to the new one, keeping
            // the list sorted and placing equal groups in arrival order. Nothing is inserted while
            // partyMembers is null.
            for (byte i = 0; i < GameState.getInstance().partyMembers.size() && ((ItemGroup) GameState.getInstance().partyMembers.elementAt(i)).group <= quest.group; i ++ ) {
                index ++ ;
            }
            GameState.getInstance().partyMembers.insertElementAt(quest, index);
            return;
        }
    }

    /**
     * Sets changed on the first player with this name; when none matches, nothing happens.
     */
    public static void markPartyMember(String name, boolean flag) {
        Enumeration enumeration = GameState.getInstance().players.elements();
        BaseUnit character;
        do {
            if (!enumeration.hasMoreElements()) {
                return;
            }
            character = (BaseUnit)enumeration.nextElement();
        } while(!name.equals(character.name));
        character.changed = flag;
    }

    /**
     * Rebuilds packetBuffer from a four-entry array of party indexes: entries on the player's
     * current tab other than the player. HP and MP are then copied into them from visible players
     * with the same name, and a member at 0 HP is marked dead.
     */
    public static void refreshPartyList() {

        byte count = 0;
        byte[] indexes = new byte[4];
        if (GameState.getInstance().partyMembers != null) {
            for (byte i = 0; i < GameState.getInstance().partyMembers.size(); i ++ ) {
                String questName = ((ItemGroup) GameState.getInstance().partyMembers.elementAt(i)).name;
                byte tabId = ((ItemGroup)GameState.getInstance().partyMembers.elementAt(i)).group;
                if (questName.equals(PlayerUnit.active.name) || tabId != PlayerUnit.active.currentTab) continue;
                indexes[count] = i;
                count ++ ;
            }
        }

        if (count != -1) {
            GameState.getInstance().packetBuffer = new byte[count];
            for (byte i = 0; i < count; i ++ ) {
                GameState.getInstance().packetBuffer[i] = indexes[i];
            }

            for (byte i = 0; i < GameState.getInstance().packetBuffer.length; i ++ ) {
                ItemGroup group = (ItemGroup) GameState.getInstance().partyMembers.elementAt(GameState.getInstance().packetBuffer[i]);
                Enumeration enumeration = GameState.getInstance().players.elements();
                while (enumeration.hasMoreElements()) {
                	BaseUnit character;
                    if ((character = (BaseUnit)enumeration.nextElement()).name.equals(group.name)) {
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

    public static void updateHpBar(BaseUnit character, int value, int limit) {

        if (character != null && GameState.getInstance().packetBuffer != null) {
            for (byte i = 0; i < GameState.getInstance().packetBuffer.length; i ++ ) {
            	byte index = GameState.getInstance().packetBuffer[i];
            	ItemGroup group;
                if ((group = (ItemGroup)GameState.getInstance().partyMembers.elementAt(index)).name.equals(character.name) && group.group == PlayerUnit.active.currentTab) {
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
                    }
                    character.changed = true;
                    return;
                }
            }
        }
    }

    public static void updateMpBar(BaseUnit character, int limit, int rewardB) {

        if (character != null && GameState.getInstance().packetBuffer != null) {
            for (byte i = 0; i < GameState.getInstance().packetBuffer.length; i ++ ) {
            	byte index = GameState.getInstance().packetBuffer[i];
            	ItemGroup group;
                if ((group = (ItemGroup)GameState.getInstance().partyMembers.elementAt(index)).name.equals(character.name) && group.group == PlayerUnit.active.currentTab) {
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

    public static void setQuestProgressById(int id, int value, int limit) {
        byte i = 0;
        while (i < GameState.getInstance().packetBuffer.length) {
            byte index = GameState.getInstance().packetBuffer[i];
            ItemGroup group;
            if ((group = (ItemGroup)GameState.getInstance().partyMembers.elementAt(index)).id != id) {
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
            if ((group = (ItemGroup)GameState.getInstance().partyMembers.elementAt(index)).id != id) {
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
        // An item with a maximum of 0 has no durability and is skipped.
        Enumeration enumeration = GameState.getInstance().mapTable.elements();
        RecordData item;
        do {
            if (!enumeration.hasMoreElements()) {
                this.removeStatus((short) 0);
                return;
            }
        } while((item = (RecordData)enumeration.nextElement()).maxDurability == 0 || item.durability * 100 / item.maxDurability > 20);
        this.addStatus((short) 0);
    }

    public final void updateTutorialHint() {
        if (this.state == 0) {
            if (GameState.getInstance().chatIndex < 0) {
                if (!PlayerUnit.active.vending) {
                    this.setTouchCoords(this.data[0], 7, 3);
                    return;
                }
                this.setTouchCoords(this.data[0], 1, 3);
                return;
            }

            if(GameState.getInstance().chatMode == 1)
            {
                if(GameState.getInstance().itemMenu.friendly)
                {
                    if(GameState.getInstance().itemMenu.hasTask && GameState.getInstance().itemMenu.talkable) {GameState.getInstance();this.setTouchCoords(0, 17, 2);return;}
                     
                    this.setTouchCoords(0, 100, 2);
                    return;
                }
                this.setTouchCoords(0, 7, 2);
                return;
            }
            if(GameState.getInstance().chatMode == 4)                  
            {
                if(GameState.getInstance().skillMenu.open)
                {
                    this.setTouchCoords(0, 14, 2);
                    return;
                }
                this.setTouchCoords(0, 100, 2);
                return;
            }
            if(GameState.getInstance().chatMode == 5)                  
            {
                if(GameState.getInstance().petMenu.active)
                {
                    if(GameState.getInstance().petMenu.stage == 0)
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
                if(!GameState.getInstance().battleMenu.dirty)
                 {
                    if(GameState.getInstance().chatMode == 3)
                    {
                        this.setTouchCoords(0, 100, 2);
                        return;
                    }
                    // A non-attackable player of the local player's camp gets hint 4;
                    // otherwise hint 100 is shown.
                    if(GameState.getInstance().battleMenu.camp == PlayerUnit.active.camp)
                    {
                        this.setTouchCoords(0, 4, 2);
                        return;
                    }
                    this.setTouchCoords(0, 100, 2);
                    return;
                } 
                if (PlayerUnit.active.cooldown > 0 && PlayerUnit.active.cooldownActive) {
                    this.setTouchCoords(0, 100, 2);
                    return;
                } 
                if (GameState.getInstance().battleMenu.state == 5) {
                    this.setTouchCoords(0, 100, 2);
                    return;
                }
                this.setTouchCoords(0, 5, 2);
            }
        }
    }

    public int selectedSlot = -1;
    private boolean visible = false;
    public byte playerCount = 5;
    public short y;
    public byte x;
    private byte nameOffsetX = 38;
    private byte rowHeight = 33;
    private int listOffsetX = 0;
    public Vector[] pages;

    public static void concealCharacter(BaseUnit character) {
        character.visibility = 2;
        if (character.roleId == PlayerUnit.active.roleId) {
            if (GameState.getInstance().bannerImage == null) {
                GameState.getInstance().bannerImage = ImageLoader.load("conceal", "ingame");
            }

            character.visibility = 1;
        } else if (GameState.getInstance().chatIndex == character.roleId) {
            PlayerUnit.active.clearTarget();
        }
    }

    public static void revealCharacter(BaseUnit character) {
        if (character.roleId != PlayerUnit.active.roleId) {
            character.visibility = 0;
        }
    }

    // Slots are laid out in rows of ten 10px cells; the second list of each panel is offset by 50,
    // the right panel by 100.
    public final int findHoveredIndex() {
        int slot = -1;
        int leftY = GameState.jumpSpeed;
        int rightY = GameState.climbSpeed;
        if (PlayerUnit.active.effectTimers != null && PlayerUnit.active.effectTimers.length > 0 && PlayerUnit.active.effectNames != null && PlayerUnit.active.effectNames.length > 0) {
            if (PlayerUnit.active.effectTimers.length > 10) {
                leftY += 10 * ((PlayerUnit.active.effectNames.length + 1) / 10);
            }

            int height = 10 + 10 * ((PlayerUnit.active.effectNames.length - 1) / 10);
            // The hit box starts at jumpSpeed, not leftY, so the row shift added above only moves
            // the second list.
            if (ChatManager.getInstance().hit(GameState.moveSpeed + this.listOffsetX, GameState.jumpSpeed, 100, height)) {
                int dx = ChatManager.getInstance().touchX - GameState.moveSpeed - this.listOffsetX;
                int dy = ChatManager.getInstance().touchY - GameState.jumpSpeed;
                if (isSlotValid(slot = dx / 10 + dy / 10 * 10)) {
                    this.selectedSlot = slot;
                } else {
                    slot = -1;
                }
            }
        }

        if (PlayerUnit.active.debuffTimers != null && PlayerUnit.active.debuffTimers.length > 0 && PlayerUnit.active.debuffNames != null && PlayerUnit.active.debuffNames.length > 0) {
            leftY += 10;
            int height = 10 + 10 * ((PlayerUnit.active.debuffNames.length - 1) / 10);
            if (ChatManager.getInstance().hit(GameState.moveSpeed + this.listOffsetX, leftY, 100, height)) {
                int dx = ChatManager.getInstance().touchX - GameState.moveSpeed - this.listOffsetX;
                int dy = ChatManager.getInstance().touchY - leftY;
                if (isSlotValid(slot = dx / 10 + dy / 10 * 10 + 50)) {
                    this.selectedSlot = slot;
                } else {
                    slot = -1;
                }
            }
        }

        if (GameState.getInstance().battleMenu != null && GameState.getInstance().battleMenu.effectTimers != null && GameState.getInstance().battleMenu.effectTimers.length > 0 && GameState.getInstance().battleMenu.effectNames != null && GameState.getInstance().battleMenu.effectNames.length > 0) {
            if (GameState.getInstance().battleMenu.effectTimers.length > 10) {
                rightY += 10 * ((GameState.getInstance().battleMenu.effectNames.length + 1) / 10);
            }

            int height = 10 + 10 * ((GameState.getInstance().battleMenu.effectTimers.length - 1) / 10);
            if (ChatManager.getInstance().hit(GameState.fallSpeed - 100, GameState.climbSpeed, 100, height)) {
                // The right panel is measured leftward from fallSpeed, so dx grows as the
                // pointer moves left and the first cell sits at the panel's right edge.
                int dx = GameState.fallSpeed - ChatManager.getInstance().touchX;
                int dy = ChatManager.getInstance().touchY - GameState.climbSpeed;
                if (isSlotValid(slot = dx / 10 + dy / 10 * 10 + 100)) {
                    this.selectedSlot = slot;
                } else {
                    slot = -1;
                }
            }
        }

        if (GameState.getInstance().battleMenu != null && GameState.getInstance().battleMenu.debuffTimers != null && GameState.getInstance().battleMenu.debuffTimers.length > 0 && GameState.getInstance().battleMenu.debuffNames != null && GameState.getInstance().battleMenu.debuffNames.length > 0) {
            rightY += 10;
            int height = 10 + 10 * ((GameState.getInstance().battleMenu.debuffTimers.length - 1) / 10);
            if (ChatManager.getInstance().hit(GameState.fallSpeed - 100, rightY, 100, height)) {
                int dx = GameState.fallSpeed - ChatManager.getInstance().touchX;
                int dy = ChatManager.getInstance().touchY - rightY;
                if (isSlotValid(slot = dx / 10 + dy / 10 * 10 + 150)) {
                    this.selectedSlot = slot;
                } else {
                    slot = -1;
                }
            }
        }

        return slot;
    }

    public static void drawPanel(Graphics graphics, int left, int top, int width, int height) {
        for (int offsetY = 0; offsetY < height; offsetY += GameData.fontHeight) {
            int stripHeight = GameData.fontHeight;
            if (offsetY + GameData.fontHeight > height) {
                stripHeight = height - offsetY;
            }

            int offsetX;
            for (offsetX = 0; offsetX < width - 2 - 16; offsetX += 16) {
                graphics.drawRGB(GameState.getInstance().widthList, 0, 16, left + offsetX + 1, top + offsetY, 16, stripHeight, true);
            }

            if (offsetX < width - 2) {
                graphics.drawRGB(GameState.getInstance().widthList, 0, 16, left + offsetX + 1, top + offsetY, width - 2 - offsetX, stripHeight, true);
            }
        }

        graphics.setColor(12298871);
        graphics.drawLine(left + 1, top + 1, left - 1 + width, top + 1);
        graphics.drawLine(left + 1, top + height - 1, left - 1 + width, top + height - 1);
        graphics.drawLine(left + 1, top + 1, left + 1, top + height - 1);
        graphics.drawLine(left - 1 + width, top + 1, left - 1 + width, top + height - 1);
        graphics.setColor(7816243);
        graphics.drawLine(left + 1, top, left + width - 2, top);
        graphics.drawLine(left + 1, top + height, left + width - 2, top + height);
        graphics.drawLine(left, top + 1, left, top + height - 2);
        graphics.drawLine(left + width, top + 1, left + width, top + height - 2);
    }

    public final void scheduleDuel(int opponentId, byte waitSeconds, byte startDelaySeconds, short durationSeconds) {
        // A duel is scheduled only if the opponent is present in players; otherwise the call does
        // nothing.
        if (GameState.getInstance().players != null && (BaseUnit) GameState.getInstance().players.get(opponentId) != null) {
            this.duelTargetId = opponentId;
            this.duelStarted = false;
            this.duelTime = durationSeconds * 1000;
            this.duelCountdown = startDelaySeconds * 1000;
            this.duelNoticeInterval = waitSeconds * 1000;
            ChatManager.getInstance().showMessage("Tỉ thí sẽ bắt đầu sau %s giây nữa!".replaceAll("%s", String.valueOf(this.duelCountdown / 1000)));
        }
    }

    public final void stopTurn(boolean announce) {
        this.duelStarted = false;
        this.duelTime = 0;
        if (announce) {
            ChatManager.getInstance().showMessage("Tỉ Thí Kết Thúc!");
        }
        BaseUnit opponent;
        // The opponent may have left players already, and only then is its dirty flag left
        // alone.
        if (GameState.getInstance().players != null && (opponent = (BaseUnit) GameState.getInstance().players.get(this.duelTargetId)) != null) {
            opponent.dirty = false;
            if (this.duelTargetId == GameState.getInstance().chatIndex) {
                PlayerUnit.active.selectShop(GameState.getInstance().battleMenu);
            }
        }

        this.duelTargetId = -1;
    }

    public static void drawMobiusCoin(Graphics graphics, int x, int y) {
        GameState.getInstance().mobiusCoinIcon = ImageLoader.loadAnimation(1, ImageLoader.buildKey("mobius_coin", "mobius_coin"), "mobius_coin", "mobius_coin", "ui", true, true);
        GameState.getInstance().mobiusCoinIcon.draw(graphics, 0, 0, x, y);
    }

    public static void drawDiamond(Graphics graphics, int x, int y) {
        GameState.getInstance().diamondIcon = ImageLoader.loadAnimation(1, ImageLoader.buildKey("diamond", "diamond"), "diamond", "diamond", "ui", true, true);
        GameState.getInstance().diamondIcon.draw(graphics, 0, 0, x, y);
    }

    public static void drawMoneyIcon(Graphics graphics, int x, int y) {
        GameState.getInstance().moneyIcon = ImageLoader.loadAnimation(1, ImageLoader.buildKey("money", "money"), "money", "money", "ui", true, true);
        GameState.getInstance().moneyIcon.draw(graphics, 0, 0, x, y);
    }

    public static void drawMoneyNum(int value, int x, int y) {
        StringBuffer digits = new StringBuffer(Integer.toString(value));

        for (int index = 0; index < digits.length(); ++index) {
            int digit = digits.charAt(index) - 48;

            try {
                DrawUtil.drawImageRegion(GameState.getInstance().effectImageA, x + index * 7, y, digit * 5, 0, 5, 8, 0, 20);
            } catch (Exception e) {
                System.err.println(new StringBuilder("Exception!! GameController drawMoneyNum: ").append(e.toString()).toString());
            }
        }
    }

    public static void drawEquipNumber(int value, int x, int y) {
        boolean positive = true;
        if (value < 0) {
            value = -value;
            positive = false;
        }

        StringBuffer digits = new StringBuffer(Integer.toString(value));
        if (positive) {
            if (GameState.getInstance().positiveDigits != null) {
                DrawUtil.drawImageRegion(GameState.getInstance().positiveDigits, x, y, 60, 0, 5, 8, 0, 20);
            }
        } else if (GameState.getInstance().negativeDigits != null) {
            DrawUtil.drawImageRegion(GameState.getInstance().negativeDigits, x, y, 55, 0, 5, 8, 0, 20);
        }

        for (int index = 0; index < digits.length(); ++index) {
            int digit = digits.charAt(index) - 48;

            try {
                if (positive) {
                    if (GameState.getInstance().positiveDigits != null) {
                        DrawUtil.drawImageRegion(GameState.getInstance().positiveDigits, x + (index + 1) * 7, y, digit * 5, 0, 5, 8, 0, 20);
                    }
                } else if (GameState.getInstance().negativeDigits != null) {
                    DrawUtil.drawImageRegion(GameState.getInstance().negativeDigits, x + (index + 1) * 7, y, digit * 5, 0, 5, 8, 0, 20);
                }
            } catch (Exception e) {
                System.err.println(new StringBuilder("Exception!! GameController drawEquipNum: ").append(e.toString()).toString());
            }
        }

    }

    public static void drawPlainNumber(int value, int x, int y) {
        StringBuffer digits = new StringBuffer(Integer.toString(value));

        for (int index = 0; index < digits.length(); ++index) {
            int digit = digits.charAt(index) - 48;
            DrawUtil.drawImageRegion(GameState.getInstance().plainDigits, x + index * 7, y, digit * 5, 0, 5, 8, 0, 20);
        }
    }

    public static void drawCenteredIcon(Image image, short x, short y, byte anchor) {
        if (image != null) {
            DrawUtil.drawImage(image, x, (short)(y + (GameData.fontHeight - image.getHeight()) / 2), anchor);
        }

    }

    public static void drawMoneyBox(Graphics graphics, int amount, int x, int y, int width, int height) {
        short boxX = (short)(x + 19);
        int boxWidth = width - 19;
        graphics.setColor(11440201);
        graphics.fillRect(boxX, y, boxWidth, height);
        graphics.setColor(8740692);
        graphics.drawLine(boxX, y, boxX + boxWidth - 1, y);
        graphics.drawLine(boxX, y, boxX, y + height - 1);
        graphics.setColor(6298376);
        graphics.drawLine(boxX + 1, y + 1, boxX + 1 + boxWidth - 2, y + 1);
        graphics.drawLine(boxX + 1, y + 2, boxX + 1, y + height - 2);
        graphics.setColor(11967068);
        graphics.drawLine(boxX + boxWidth - 2, y + 1, boxX + boxWidth - 2, y + 1 + height - 2);
        graphics.drawLine(boxX + 1, y + height - 2, boxX + 1 + boxWidth - 2, y + height - 2);
        graphics.setColor(16777164);
        graphics.drawLine(boxX, y + height - 1, boxX + boxWidth - 1, y + height - 1);
        graphics.drawLine(boxX + boxWidth - 1, y, boxX + boxWidth - 1, y + height - 1);
        if (amount >= 0) {
            drawMoneyNum(amount, (short)(boxX + 4), y + 4);
        }

        drawMoneyIcon(graphics, boxX - 19, y + 7);
    }

    public final void drawMemberRow(Graphics graphics, ItemGroup member, short rowX, short rowY) {
        if (ChatManager.getInstance().overlayScreen != null) {
            GameScreen.getInstance().offsetX = ChatManager.getInstance().progressVisible ? (int)ScrollList.barWidth : 0;
            String roleText = GameScreen.getInstance().describe(member);
            short roleX;
            roleX = (short)(GameData.viewWidth - GameData.titleFont.stringWidth(roleText) - 18 - 3);
            // The leader (3) and the assistant (2) get their own colour while online, and every
            // offline member gets GameData.statValues[0].
            int color = member.rank == 3 ? (member.online ? 12912648 : GameData.statValues[0]) : (member.rank == 2 ? (member.online ? 15621517 : GameData.statValues[0]) : (member.online ? 0 : GameData.statValues[0]));
            graphics.setColor(color);
            graphics.drawString(member.name, rowX, rowY, 20);
            if (member.rank == 1) {
                graphics.drawString("Đội Viên", roleX - GameScreen.getInstance().offsetX, rowY, 20);
            } else if (member.rank == 2) {
                graphics.drawString("Trợ Lý", roleX - GameScreen.getInstance().offsetX, rowY, 20);
            } else if (member.rank == 3) {
                graphics.drawString("Đội Trưởng", roleX - GameScreen.getInstance().offsetX, rowY, 20);
            }
        } else {
            drawName(graphics, member.name, (short)(rowX + this.nameOffsetX), (short)(rowY + this.rowHeight / 2 + 4), member.male);
            this.buttonSprite.draw(graphics, 0, 0, 0, rowY);
            drawSideHpBar(graphics, member.hp, member.maxHp, rowY);
            drawSideMpBar(graphics, member.mp, member.maxMp, rowY);
            int iconY = rowY + (this.rowHeight >> 1) - 4;
            GameState.getInstance().classIcons.draw(graphics, member.profession, 0, 19, iconY);
            if (member.online) {
                int levelX = rowX + 19 - (Integer.toString(member.level).length() << 2);
                drawSmallNumber(graphics, member.level, levelX + 4, rowY + this.rowHeight - 9);
            }
        }

    }

    private static void drawName(Graphics graphics, String name, short x, short y, boolean marked) {
        int color = 16777215;
        if (marked) {
            color = 16711680;
        }

        TextUtil.drawOutlinedString(graphics, name, x, y - 16, color, 0, 20);
    }

    public static void drawLines(Graphics graphics, String[] lines, int x, int y) {
        if (lines != null) {
            graphics.setColor(0);

            for (byte index = 0; index < lines.length; ++index) {
                graphics.drawString(lines[index], x, y + index * GameData.fontHeight, 20);
            }

        }
    }

    public static void drawHeader(Graphics graphics, String title, String text, String suffix) {
        PanelRenderer.getInstance();
        PanelRenderer.drawBackdrop();
        if (!title.equals("")) {
            TextUtil.drawOutlinedString(graphics, title, GameData.viewWidth / 2, 7, GameData.colorPalette[1], GameData.colorPalette[0], 17);
        }

        graphics.setColor(0);
        graphics.drawString(text, GameData.viewWidth / 2, GameData.fontHeight + GameData.playerX + 8, 17);
        if (!suffix.equals("")) {
            short suffixX = (short)((GameData.viewWidth + GameData.titleFont.stringWidth(text) + GameData.fontWidthSample) / 2);
            graphics.setColor(0);
            graphics.drawString(suffix, suffixX, GameData.fontHeight + GameData.playerX + 8, 20);
        }

    }

    public final void openItem(Hashtable items, int itemId) {
        this.pages = null;
        GameState.getInstance().isDead = true;
        if (GameScreen.getInstance() != null) {
            GameScreen.setCurrentTable(items, itemId);
        }

        showItem((RecordData)items.get(Integer.valueOf(itemId)));
    }

    public final void openItem(RecordData item) {
        this.pages = null;
        GameState.getInstance().isDead = true;
        showItem(item);
    }

    private void addGroup(Vector page) {
        Vector[] grown;
        if (this.pages == null) {
            grown = new Vector[]{page};
        } else {
            grown = new Vector[this.pages.length + 1];
            System.arraycopy(this.pages, 0, grown, 0, this.pages.length);
            grown[this.pages.length] = page;
        }

        this.pages = grown;
    }


    public final void showItem(RecordData itemRecord) {
        if (ChatManager.getInstance().overlayScreen != null && GameState.getInstance().itemMenu != null && itemRecord.parentId != -1) {
            Vector lineGroup = new Vector(1, 1);
            TextSegment priceSeg;
            (priceSeg = new TextSegment()).color = 0;
            priceSeg.text = new StringBuilder("Giá: ").append(itemRecord.parentId).append(" Vàng.").toString();
            priceSeg.kind = 1;
            lineGroup.addElement(priceSeg);
            addGroup(lineGroup);
        }
        if (itemRecord.rarity == 1) {
            if (GameData.titleFont.stringWidth("Đã được niêm phong. Có thể xóa bỏ niêm phong bằng cách sử dụng “Quang Minh Chúc Phúc”!") > TextUtil.getWidthLimit()) {
                Vector lineGroup = new Vector(1, 1);
                TextSegment seg1;
                (seg1 = new TextSegment()).color = 16711680;
                seg1.text = "Đã được niêm phong.";
                seg1.kind = 1;
                lineGroup.addElement(seg1);
                addGroup(lineGroup);
                Vector lineGroup2 = new Vector(1, 1);
                TextSegment seg2;
                (seg2 = new TextSegment()).color = 16711680;
                seg2.text = "Có thể xóa bỏ niêm phong bằng cách sử dụng “Quang Minh Chúc Phúc”!";
                seg2.kind = 1;
                lineGroup2.addElement(seg2);
                addGroup(lineGroup2);
            } else {
                Vector lineGroup = new Vector(1, 1);
                TextSegment seg1;
                (seg1 = new TextSegment()).color = 16711680;
                seg1.text = "Đã được niêm phong. Có thể xóa bỏ niêm phong bằng cách sử dụng “Quang Minh Chúc Phúc”!";
                seg1.kind = 1;
                lineGroup.addElement(seg1);
                addGroup(lineGroup);
            }
        }
        Vector lineGroup = new Vector(1, 1);
        TextSegment nameSeg;
        (nameSeg = new TextSegment()).text = itemRecord.quality < 0 ? String.valueOf(itemRecord.name) : new StringBuilder(String.valueOf(itemRecord.name)).append(" (").append(GameData.rankNames[itemRecord.quality]).append(")").toString();
        nameSeg.color = itemRecord.nameColor;
        nameSeg.kind = 1;
        nameSeg.kind = 1;
        lineGroup.addElement(nameSeg);
        addGroup(lineGroup);
        if (itemRecord.equipSlot != -1) {
            Vector lineGroup2 = new Vector(1, 1);
            TextSegment slotSeg;
            (slotSeg = new TextSegment()).color = 0;
            slotSeg.text = GameData.equipNames[itemRecord.equipSlot];
            slotSeg.kind = 1;
            lineGroup2.addElement(slotSeg);
            addGroup(lineGroup2);
        }
        Vector lineGroup3 = new Vector(1, 1);
        TextSegment armorTypeSeg = new TextSegment();
        armorTypeSeg.color = 0;
        if (itemRecord.armorIndex > 0 && itemRecord.armorIndex <= 3) {
            armorTypeSeg.text = GameData.armorNames[itemRecord.armorIndex - 1];
            armorTypeSeg.kind = 0;
            lineGroup3.addElement(armorTypeSeg);
            addGroup(lineGroup3);
        }
        Vector lineGroup4 = new Vector(1, 1);
        TextSegment weaponTypeSeg = new TextSegment();
        if (itemRecord.weaponIndex >= 10) {
            weaponTypeSeg.text = GameData.weaponNames[itemRecord.weaponIndex % 10];
            weaponTypeSeg.kind = 0;
            lineGroup4.addElement(weaponTypeSeg);
            addGroup(lineGroup4);
        }
        // bindType 1 adds no lock line. Types 2 and 3 get their own label. Any other value still
        // adds a segment, but its text is left as set by the segment constructor.
        if (itemRecord.bindType != 1) {
            Vector lineGroup5 = new Vector(1, 1);
            TextSegment lockSeg;
            (lockSeg = new TextSegment()).color = 0;
            if (itemRecord.bindType == 2) {
                String label = "Khóa Sau Khi Trang Bị";
                if (itemRecord.lockState == 1) {
                    label = new StringBuilder(String.valueOf(label)).append(" (Đã Khóa)").toString();
                }
                if (itemRecord.lockState != 1) {
                    label = new StringBuilder(String.valueOf(label)).append(" (Chưa Khóa)").toString();
                }
                lockSeg.text = label;
            } else if (itemRecord.bindType == 3) {
                String label = "Khóa Sau Khi Nhận";
                if (itemRecord.lockState == 1) {
                    label = new StringBuilder(String.valueOf(label)).append(" (Đã Khóa)").toString();
                }
                if (itemRecord.lockState != 1) {
                    label = new StringBuilder(String.valueOf(label)).append(" (Chưa Khóa)").toString();
                }
                lockSeg.text = label;
            }
            lockSeg.kind = 1;
            lineGroup5.addElement(lockSeg);
            addGroup(lineGroup5);
        }
        Vector lineGroup5 = new Vector(1, 1);
        TextSegment guildReqSeg = new TextSegment();
        if (itemRecord.weaponIndex >= 10) {
            BattleUnit.getLabel(itemRecord.weaponIndex);
            if (BattleUnit.isValidTarget(PlayerUnit.active.playerClass, itemRecord.weaponIndex)) {
                guildReqSeg.color = 0;
            } else {
                guildReqSeg.color = 16711680;
            }
            guildReqSeg.text = new StringBuilder("Phái Sử Dụng: ").append(BattleUnit.getLabel(itemRecord.weaponIndex)).toString();
            guildReqSeg.kind = 0;
            lineGroup5.addElement(guildReqSeg);
            addGroup(lineGroup5);
        }
        if (itemRecord.armorIndex > 0) {
            BattleUnit.getLabel(itemRecord.armorIndex);
            if (BattleUnit.canUseType(PlayerUnit.active.playerClass, itemRecord.armorIndex)) {
                guildReqSeg.color = 0;
            } else {
                guildReqSeg.color = 16711680;
            }
            guildReqSeg.text = new StringBuilder("Phái Sử Dụng: ").append(BattleUnit.getLabel(itemRecord.armorIndex)).toString();
            guildReqSeg.kind = 0;
            lineGroup5.addElement(guildReqSeg);
            addGroup(lineGroup5);
        }
        if (!GameState.getInstance().chatEnabled) {
            // blank lines that reserve three cells of height
            int extra = GameScreen.getInstance().itemSize * 3 % GameData.fontHeight == 0 ? 0 : 1;
            String[] blanks = new String[GameScreen.getInstance().itemSize * 3 / GameData.fontHeight + extra + 1];
            for (int i = 0; i < blanks.length; i++) {
                blanks[i] = " ";
            }
            for (byte b = 0; b < blanks.length; b++) {
                Vector lineGroup6 = new Vector(1, 1);
                TextSegment blankSeg;
                (blankSeg = new TextSegment()).color = 0;
                blankSeg.text = blanks[b];
                blankSeg.kind = 2;
                lineGroup6.addElement(blankSeg);
                addGroup(lineGroup6);
            }
            GameState.getInstance().statusError = true;
        }
        byte nameHasStats = 0;
        if (itemRecord.bonusIds != null) {
            nameHasStats = (byte) (itemRecord.bonusIds.length <= 4 ? 1 : 2);
            Vector itemBonusLines;
            if (!(itemBonusLines = buildStatBonusTexts(itemRecord.bonusIds, itemRecord.attrCodes, itemRecord.attrValues)).isEmpty()) {
                for (byte b = 0; b < itemBonusLines.size(); b++) {
                    Vector lineGroup7 = new Vector(1, 1);
                    TextSegment seg7;
                    (seg7 = new TextSegment()).color = 0;
                    seg7.text = (String) itemBonusLines.elementAt(b);
                    seg7.kind = 1;
                    lineGroup7.addElement(seg7);
                    addGroup(lineGroup7);
                }
            }
        }
        byte phiNV = indexOfByte((byte) 25, itemRecord.attrCodes);
        byte phiNV2 = indexOfByte((byte) 26, itemRecord.attrCodes);
        if (phiNV != -1) {
            Vector lineGroup8 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append(itemRecord.attrValues[phiNV] > 99999 ? "S.Thương V.Lý: " : "Sát Thương Vật Lý: ");
            pxsb.append(itemRecord.attrValues[phiNV]);
            pxsb.append(" - ");
            pxsb.append(itemRecord.attrValues[phiNV2]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg8;
                (seg8 = new TextSegment()).color = 14112562;
                seg8.text = wrapped[b];
                seg8.kind = 1;
                lineGroup8.addElement(seg8);
            }
            addGroup(lineGroup8);
        }
        byte phiPT = indexOfByte((byte) 41, itemRecord.attrCodes);
        byte phiPT2 = indexOfByte((byte) 42, itemRecord.attrCodes);
        if (phiPT != -1) {
            Vector lineGroup9 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append(itemRecord.attrValues[phiPT] > 99999 ? "S.Thương P.Thuật: " : "Sát Thương Phép Thuật: ");
            pxsb.append(itemRecord.attrValues[phiPT]);
            pxsb.append(" - ");
            pxsb.append(itemRecord.attrValues[phiPT2]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg10;
                (seg10 = new TextSegment()).color = 3510004;
                seg10.text = wrapped[b];
                seg10.kind = 1;
                lineGroup9.addElement(seg10);
            }
            addGroup(lineGroup9);
        }
        byte phiNV5x;
        if ((phiNV5x = indexOfByte((byte) 51, itemRecord.attrCodes)) != -1) {
            Vector lineGroup9 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append(itemRecord.attrValues[phiNV5x] > 99999 ? "S.Mạnh C.Kích " : "Sức Mạnh Công Kích ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[phiNV5x]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg9;
                (seg9 = new TextSegment()).color = 8722184;
                seg9.text = wrapped[b];
                seg9.kind = 1;
                lineGroup9.addElement(seg9);
            }
            addGroup(lineGroup9);
        }
        byte phiPTPX;
        if ((phiPTPX = indexOfByte((byte) 52, itemRecord.attrCodes)) != -1) {
            Vector lineGroup10 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append(itemRecord.attrValues[phiPTPX] > 99999 ? "S.Mạnh P.Thuật " : "Sức Mạnh Phép Thuật ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[phiPTPX]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg11;
                (seg11 = new TextSegment()).color = 3510004;
                seg11.text = wrapped[b];
                seg11.kind = 1;
                lineGroup10.addElement(seg11);
            }
            addGroup(lineGroup10);
        }
        byte thanNhanh;
        if ((thanNhanh = indexOfByte((byte) 19, itemRecord.attrCodes)) != -1) {
            Vector lineGroup11 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Phòng Thủ ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[thanNhanh]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg12;
                (seg12 = new TextSegment()).color = 9924165;
                seg12.text = wrapped[b];
                seg12.kind = 1;
                lineGroup11.addElement(seg12);
            }
            addGroup(lineGroup11);
        }
        byte xuyenTP;
        if ((xuyenTP = indexOfByte((byte) 45, itemRecord.attrCodes)) != -1) {
            Vector lineGroup12 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Xuyên Phòng Thủ ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[xuyenTP]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg13;
                (seg13 = new TextSegment()).color = 12587840;
                seg13.text = wrapped[b];
                seg13.kind = 1;
                lineGroup12.addElement(seg13);
            }
            addGroup(lineGroup12);
        }
        byte xuyenTPP;
        if ((xuyenTPP = indexOfByte((byte) 43, itemRecord.attrCodes)) != -1) {
            Vector lineGroup13 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Xuyên Phòng Thủ ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[xuyenTPP]);
            pxsb.append("%");
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg14;
                (seg14 = new TextSegment()).color = 12587840;
                seg14.text = wrapped[b];
                seg14.kind = 1;
                lineGroup13.addElement(seg14);
            }
            addGroup(lineGroup13);
        }
        byte xuyenKP;
        if ((xuyenKP = indexOfByte((byte) 46, itemRecord.attrCodes)) != -1) {
            Vector lineGroup14 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Xuyên Kháng Phép (Ngũ Hành) ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[xuyenKP]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg15;
                (seg15 = new TextSegment()).color = 3765967;
                seg15.text = wrapped[b];
                seg15.kind = 1;
                lineGroup14.addElement(seg15);
            }
            addGroup(lineGroup14);
        }
        byte xuyenKPP;
        if ((xuyenKPP = indexOfByte((byte) 44, itemRecord.attrCodes)) != -1) {
            Vector lineGroup15 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Xuyên Kháng Phép (Ngũ Hành) ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[xuyenKPP]);
            pxsb.append("%");
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg16;
                (seg16 = new TextSegment()).color = 3765967;
                seg16.text = wrapped[b];
                seg16.kind = 1;
                lineGroup15.addElement(seg16);
            }
            addGroup(lineGroup15);
        }
        byte thanNhanh2;
        if ((thanNhanh2 = indexOfByte((byte) 13, itemRecord.attrCodes)) != -1) {
            Vector lineGroup16 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("HP Tối Đa ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[thanNhanh2]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg17;
                (seg17 = new TextSegment()).color = 372752;
                seg17.text = wrapped[b];
                seg17.kind = 1;
                lineGroup16.addElement(seg17);
            }
            addGroup(lineGroup16);
        }
        byte thanNhanh2x;
        if ((thanNhanh2x = indexOfByte((byte) 47, itemRecord.attrCodes)) != -1) {
            Vector lineGroup17 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Tái tạo ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[thanNhanh2x]);
            pxsb.append(" HP / giây");
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg18;
                (seg18 = new TextSegment()).color = 2157081;
                seg18.text = wrapped[b];
                seg18.kind = 1;
                lineGroup17.addElement(seg18);
            }
            addGroup(lineGroup17);
        }
        byte thanNhanh2xx;
        if ((thanNhanh2xx = indexOfByte((byte) 48, itemRecord.attrCodes)) != -1) {
            Vector lineGroup18 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Hồi phục ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[thanNhanh2xx]);
            pxsb.append(" HP / giây");
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg19;
                (seg19 = new TextSegment()).color = 318468;
                seg19.text = wrapped[b];
                seg19.kind = 1;
                lineGroup18.addElement(seg19);
            }
            addGroup(lineGroup18);
        }
        byte sinhTu;
        if ((sinhTu = indexOfByte((byte) 14, itemRecord.attrCodes)) != -1) {
            Vector lineGroup19 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("MP Tối Đa ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[sinhTu]);
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg20;
                (seg20 = new TextSegment()).color = 2649795;
                seg20.text = wrapped[b];
                seg20.kind = 1;
                lineGroup19.addElement(seg20);
            }
            addGroup(lineGroup19);
        }
        byte sinhTu2;
        if ((sinhTu2 = indexOfByte((byte) 49, itemRecord.attrCodes)) != -1) {
            Vector lineGroup20 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Tái tạo ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[sinhTu2]);
            pxsb.append(" MP / giây");
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg21;
                (seg21 = new TextSegment()).color = 2394099;
                seg21.text = wrapped[b];
                seg21.kind = 1;
                lineGroup20.addElement(seg21);
            }
            addGroup(lineGroup20);
        }
        byte sinhTu2x;
        if ((sinhTu2x = indexOfByte((byte) 50, itemRecord.attrCodes)) != -1) {
            Vector lineGroup21 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Hồi phục ");
            pxsb.append("+ ");
            pxsb.append(itemRecord.attrValues[sinhTu2x]);
            pxsb.append(" MP / giây");
            String[] wrapped = TextUtil.wrapText(pxsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped.length; b++) {
                TextSegment seg22;
                (seg22 = new TextSegment()).color = 4299516;
                seg22.text = wrapped[b];
                seg22.kind = 1;
                lineGroup21.addElement(seg22);
            }
            addGroup(lineGroup21);
        }
        if (itemRecord.attackRange > 0) {
            Vector lineGroup22 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Tầm Đánh: ");
            pxsb.append(itemRecord.attackRange);
            TextSegment seg23;
            (seg23 = new TextSegment()).color = 0;
            seg23.text = pxsb.toString();
            seg23.kind = 1;
            lineGroup22.addElement(seg23);
            addGroup(lineGroup22);
        }
        if (itemRecord.attackSpeed > 0) {
            Vector lineGroup23 = new Vector(1, 1);
            StringBuffer pxsb;
            (pxsb = new StringBuffer()).append("Tốc Độ Đánh: ");
            pxsb.append(itemRecord.attackSpeed / 1000);
            pxsb.append(".");
            pxsb.append(itemRecord.attackSpeed % 1000 / 100);
            TextSegment seg24;
            (seg24 = new TextSegment()).color = 0;
            seg24.text = pxsb.toString();
            seg24.kind = 1;
            lineGroup23.addElement(seg24);
            addGroup(lineGroup23);
        }
        new Vector(1, 1);
        StringBuffer pxsb = new StringBuffer();
        if (itemRecord.maxDurability != 0) {
            Vector lineGroup24 = new Vector(1, 1);
            pxsb.append("Độ Bền: ");
            pxsb.append(itemRecord.durability);
            pxsb.append(" / ");
            pxsb.append(itemRecord.maxDurability);
            TextSegment seg25;
            (seg25 = new TextSegment()).color = 0;
            seg25.text = pxsb.toString();
            seg25.kind = 1;
            lineGroup24.addElement(seg25);
            addGroup(lineGroup24);
        }
        Vector lineGroup25 = new Vector(1, 1);
        TextSegment lvlSeg = new TextSegment();
        StringBuffer pxsb1;
        (pxsb1 = new StringBuffer()).append("Cấp Độ Yêu Cầu: ");
        pxsb1.append(itemRecord.level);
        pxsb1.append(".");
        lvlSeg.color = itemRecord.level > PlayerUnit.active.level ? 16711680 : 0;
        lvlSeg.text = pxsb1.toString();
        lvlSeg.kind = 0;
        lineGroup25.addElement(lvlSeg);
        addGroup(lineGroup25);
        byte thaiNhanhNhuCay;
        if ((thaiNhanhNhuCay = indexOfByte((byte) 9, itemRecord.attrCodes)) != -1) {
            Vector lineGroup26 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Sức Mạnh ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.attrValues[thaiNhanhNhuCay]);
            TextSegment seg27;
            (seg27 = new TextSegment()).color = 969327;
            seg27.text = pxsb5.toString();
            seg27.kind = 1;
            lineGroup26.addElement(seg27);
            addGroup(lineGroup26);
        }
        byte congTinh;
        if ((congTinh = indexOfByte((byte) 11, itemRecord.attrCodes)) != -1) {
            Vector lineGroup27 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Nhanh Nhẹn ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.attrValues[congTinh]);
            TextSegment seg28;
            (seg28 = new TextSegment()).color = 969327;
            seg28.text = pxsb5.toString();
            seg28.kind = 1;
            lineGroup27.addElement(seg28);
            addGroup(lineGroup27);
        }
        byte congTinh2;
        if ((congTinh2 = indexOfByte((byte) 7, itemRecord.attrCodes)) != -1) {
            Vector lineGroup28 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Nhẫn Nại ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.attrValues[congTinh2]);
            TextSegment seg29;
            (seg29 = new TextSegment()).color = 969327;
            seg29.text = pxsb5.toString();
            seg29.kind = 1;
            lineGroup28.addElement(seg29);
            addGroup(lineGroup28);
        }
        byte dinhLuc;
        if ((dinhLuc = indexOfByte((byte) 8, itemRecord.attrCodes)) != -1) {
            Vector lineGroup29 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Trí Tuệ ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.attrValues[dinhLuc]);
            TextSegment seg30;
            (seg30 = new TextSegment()).color = 969327;
            seg30.text = pxsb5.toString();
            seg30.kind = 1;
            lineGroup29.addElement(seg30);
            addGroup(lineGroup29);
        }
        byte dinhLuc2;
        if ((dinhLuc2 = indexOfByte((byte) 10, itemRecord.attrCodes)) != -1) {
            Vector lineGroup30 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Tinh Thần ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.attrValues[dinhLuc2]);
            TextSegment seg31;
            (seg31 = new TextSegment()).color = 969327;
            seg31.text = pxsb5.toString();
            seg31.kind = 1;
            lineGroup30.addElement(seg31);
            addGroup(lineGroup30);
        }
        byte kiemThuat;
        if ((kiemThuat = indexOfByte((byte) 12, itemRecord.attrCodes)) != -1) {
            Vector lineGroup31 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("May Mắn ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.attrValues[kiemThuat]);
            TextSegment seg32;
            (seg32 = new TextSegment()).color = 969327;
            seg32.text = pxsb5.toString();
            seg32.kind = 1;
            lineGroup31.addElement(seg32);
            addGroup(lineGroup31);
        }
        if (itemRecord.physCritRate > 0) {
            Vector lineGroup32 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Bạo Kích Vật Lý ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.physCritRate);
            pxsb5.append("%");
            TextSegment seg33;
            (seg33 = new TextSegment()).color = 969327;
            seg33.text = pxsb5.toString();
            seg33.kind = 1;
            lineGroup32.addElement(seg33);
            addGroup(lineGroup32);
        }
        if (itemRecord.magicCritRate > 0) {
            Vector lineGroup33 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Bạo Kích Phép thuật ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.magicCritRate);
            pxsb5.append("%");
            TextSegment seg34;
            (seg34 = new TextSegment()).color = 969327;
            seg34.text = pxsb5.toString();
            seg34.kind = 1;
            lineGroup33.addElement(seg34);
            addGroup(lineGroup33);
        }
        if (itemRecord.hitRate > 0) {
            Vector lineGroup34 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Tỉ Lệ Đánh ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.hitRate);
            pxsb5.append("%");
            TextSegment seg35;
            (seg35 = new TextSegment()).color = 969327;
            seg35.text = pxsb5.toString();
            seg35.kind = 1;
            lineGroup34.addElement(seg35);
            addGroup(lineGroup34);
        }
        if (itemRecord.dodgeRate > 0) {
            Vector lineGroup35 = new Vector(1, 1);
            StringBuffer pxsb5;
            (pxsb5 = new StringBuffer()).append("Né Tránh ");
            pxsb5.append("+ ");
            pxsb5.append(itemRecord.dodgeRate);
            pxsb5.append("%");
            TextSegment seg36;
            (seg36 = new TextSegment()).color = 969327;
            seg36.text = pxsb5.toString();
            seg36.kind = 1;
            lineGroup35.addElement(seg36);
            addGroup(lineGroup35);
        }
        byte phiQC = indexOfByte((byte) 27, itemRecord.attrCodes);
        byte phiQCP = indexOfByte((byte) 32, itemRecord.attrCodes);
        if (phiQC != -1) {
            Vector lineGroup36 = new Vector(1, 1);
            StringBuffer qsb;
            (qsb = new StringBuffer()).append("Quang Công: ");
            qsb.append(itemRecord.attrValues[phiQC]);
            qsb.append(" - ");
            qsb.append(itemRecord.attrValues[phiQCP]);
            if (nameHasStats != 0 && itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] > 0) {
                // bonus applied to the average of the range, rounded
                int bonusVal = (itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] * ((itemRecord.attrValues[phiQC] + itemRecord.attrValues[phiQCP]) / 2) * 10 + 50) / 100;
                qsb.append(" (");
                qsb.append(bonusVal);
                qsb.append(")");
            }
            String[] wrapped2 = TextUtil.wrapText(qsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped2.length; b++) {
                TextSegment seg37;
                (seg37 = new TextSegment()).color = 0;
                seg37.text = wrapped2[b];
                seg37.kind = 1;
                lineGroup36.addElement(seg37);
            }
            addGroup(lineGroup36);
        }
        byte amTB = indexOfByte((byte) 28, itemRecord.attrCodes);
        byte amTBP = indexOfByte((byte) 33, itemRecord.attrCodes);
        if (amTB != -1) {
            Vector lineGroup37 = new Vector(1, 1);
            StringBuffer asb;
            (asb = new StringBuffer()).append("Hắc Công: ");
            asb.append(itemRecord.attrValues[amTB]);
            asb.append(" - ");
            asb.append(itemRecord.attrValues[amTBP]);
            if (nameHasStats != 0 && itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] > 0) {
                int amResult = (itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] * ((itemRecord.attrValues[amTB] + itemRecord.attrValues[amTBP]) / 2) * 10 + 50) / 100;
                asb.append(" (");
                asb.append(amResult);
                asb.append(")");
            }
            String[] wrapped3 = TextUtil.wrapText(asb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped3.length; b++) {
                TextSegment seg38;
                (seg38 = new TextSegment()).color = 0;
                seg38.text = wrapped3[b];
                seg38.kind = 1;
                lineGroup37.addElement(seg38);
            }
            addGroup(lineGroup37);
        }
        byte hoaCongBase = indexOfByte((byte) 29, itemRecord.attrCodes);
        byte hoaCongBase2 = indexOfByte((byte) 34, itemRecord.attrCodes);
        if (hoaCongBase != -1) {
            Vector lineGroup38 = new Vector(1, 1);
            StringBuffer hsb;
            (hsb = new StringBuffer()).append("Hỏa Công: ");
            hsb.append(itemRecord.attrValues[hoaCongBase]);
            hsb.append(" - ");
            hsb.append(itemRecord.attrValues[hoaCongBase2]);
            if (nameHasStats != 0 && itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] > 0) {
                int hoaResult = (itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] * ((itemRecord.attrValues[hoaCongBase] + itemRecord.attrValues[hoaCongBase2]) / 2) * 10 + 50) / 100;
                hsb.append(" (");
                hsb.append(hoaResult);
                hsb.append(")");
            }
            String[] wrapped4 = TextUtil.wrapText(hsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped4.length; b++) {
                TextSegment seg39;
                (seg39 = new TextSegment()).color = 0;
                seg39.text = wrapped4[b];
                seg39.kind = 1;
                lineGroup38.addElement(seg39);
            }
            addGroup(lineGroup38);
        }
        byte camMT = indexOfByte((byte) 30, itemRecord.attrCodes);
        byte camMT2 = indexOfByte((byte) 35, itemRecord.attrCodes);
        if (camMT != -1) {
            Vector lineGroup39 = new Vector(1, 1);
            StringBuffer camsb;
            (camsb = new StringBuffer()).append("Băng Công: ");
            camsb.append(itemRecord.attrValues[camMT]);
            camsb.append(" - ");
            camsb.append(itemRecord.attrValues[camMT2]);
            if (nameHasStats != 0 && itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] > 0) {
                int camResult = (itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] * ((itemRecord.attrValues[camMT] + itemRecord.attrValues[camMT2]) / 2) * 10 + 50) / 100;
                camsb.append(" (");
                camsb.append(camResult);
                camsb.append(")");
            }
            String[] wrapped5 = TextUtil.wrapText(camsb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped5.length; b++) {
                TextSegment seg40;
                (seg40 = new TextSegment()).color = 0;
                seg40.text = wrapped5[b];
                seg40.kind = 1;
                lineGroup39.addElement(seg40);
            }
            addGroup(lineGroup39);
        }
        byte mocCongBase = indexOfByte((byte) 31, itemRecord.attrCodes);
        byte mocCongBase2 = indexOfByte((byte) 36, itemRecord.attrCodes);
        if (mocCongBase != -1) {
            Vector lineGroup40 = new Vector(1, 1);
            StringBuffer msb;
            (msb = new StringBuffer()).append("Mộc Công: ");
            msb.append(itemRecord.attrValues[mocCongBase]);
            msb.append(" - ");
            msb.append(itemRecord.attrValues[mocCongBase2]);
            if (nameHasStats != 0 && itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] > 0) {
                int mocResult = (itemRecord.bonusIds[nameHasStats == 1 ? 2 : 4] * ((itemRecord.attrValues[mocCongBase] + itemRecord.attrValues[mocCongBase2]) / 2) * 10 + 50) / 100;
                msb.append(" (");
                msb.append(mocResult);
                msb.append(")");
            }
            String[] wrapped6 = TextUtil.wrapText(msb.toString(), TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped6.length; b++) {
                TextSegment seg41;
                (seg41 = new TextSegment()).color = 0;
                seg41.text = wrapped6[b];
                seg41.kind = 1;
                lineGroup40.addElement(seg41);
            }
            addGroup(lineGroup40);
        }
        Vector resistBonusLines;
        if (!(resistBonusLines = buildResistTexts(itemRecord.bonusIds, itemRecord.attrCodes, itemRecord.attrValues)).isEmpty()) {
            for (byte b = 0; b < resistBonusLines.size(); b++) {
                Vector lineGroup41 = new Vector(1, 1);
                TextSegment seg42;
                (seg42 = new TextSegment()).color = 0;
                seg42.text = (String) resistBonusLines.elementAt(b);
                seg42.kind = 1;
                lineGroup41.addElement(seg42);
                addGroup(lineGroup41);
            }
        }
        byte pageIdx;
        if ((pageIdx = indexOfByte((byte) 81, itemRecord.attrCodes)) != -1) {
            Vector lineGroup42 = new Vector(1, 1);
            StringBuffer pagesb;
            (pagesb = new StringBuffer()).append("Sáo Trang: ");
            pagesb.append(itemRecord.attrValues[pageIdx]);
            TextSegment seg43;
            (seg43 = new TextSegment()).color = 969327;
            seg43.text = pagesb.toString();
            seg43.kind = 1;
            lineGroup42.addElement(seg43);
            addGroup(lineGroup42);
        }
        byte descIdx;
        if ((descIdx = indexOfByte((byte) 82, itemRecord.attrCodes)) != -1) {
            Vector lineGroup43 = new Vector(1, 1);
            StringBuffer dsb;
            (dsb = new StringBuffer()).append("Mô Tả: ");
            dsb.append(itemRecord.attrValues[descIdx]);
            TextSegment seg44;
            (seg44 = new TextSegment()).color = 969327;
            seg44.text = dsb.toString();
            seg44.kind = 1;
            lineGroup43.addElement(seg44);
            addGroup(lineGroup43);
        }
        if (itemRecord.parentId == -1) {
            Vector lineGroup44 = new Vector(1, 1);
            StringBuffer gsb;
            (gsb = new StringBuffer()).append("Giá: ");
            gsb.append(itemRecord.flags);
            gsb.append(" Vàng.");
            TextSegment seg45;
            (seg45 = new TextSegment()).color = 0;
            seg45.text = gsb.toString();
            seg45.kind = 1;
            lineGroup44.addElement(seg45);
            addGroup(lineGroup44);
        }
        if (itemRecord.extraText != null && !itemRecord.extraText.equals("")) {
            Vector lineGroup45 = new Vector(1, 1);
            TextSegment blankSeg2;
            (blankSeg2 = new TextSegment()).color = 0;
            blankSeg2.text = "";
            blankSeg2.kind = 1;
            lineGroup45.addElement(blankSeg2);
            addGroup(lineGroup45);
            Vector lineGroup46 = new Vector(1, 1);
            String[] wrapped7 = TextUtil.wrapText(itemRecord.extraText, TextUtil.getWidthLimit());
            for (byte b = 0; b < wrapped7.length; b++) {
                TextSegment descSeg;
                (descSeg = new TextSegment()).color = 4217288;
                descSeg.text = wrapped7[b];
                descSeg.kind = 1;
                lineGroup46.addElement(descSeg);
            }
            addGroup(lineGroup46);
            return;
        }
    }

    /** Game coordinator singleton: hotkey slot bindings, item stat texts and pending trades. */

   private static Vector buildStatBonusTexts(byte[] setBonuses, byte[] statIds, int[] statValues) {
      Vector lines = new Vector(1, 1);
      byte tier = 0;
      if (setBonuses != null) {
         tier = (byte)(setBonuses.length > 4 ? 2 : (setBonuses.length == 4 ? 1 : 0));
      }

      byte bonusIndex = (byte)(tier == 2 ? 2 : 0);
      byte index;
      StringBuffer text;
      if ((index = indexOfByte((byte)7, statIds)) != -1) {
         text = new StringBuffer();
         text.append("Nhẫn Nại ");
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

   private static Vector buildResistTexts(byte[] setBonuses, byte[] statIds, int[] statValues) {
      byte tier = 0;
      if (setBonuses != null) {
         tier = (byte)(setBonuses.length > 4 ? 2 : (setBonuses.length == 4 ? 1 : 0));
      }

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

   public static int getStatValue(byte key, byte[] keys, int[] values) {
      getInstance();
      byte index;
      return (index = indexOfByte(key, keys)) == -1 ? 0 : values[index];
   }

   public static String formatDuration(long millis) {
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
      return text.toString();
   }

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
         if (slotData[slot][4] == 2) {
            if (GameState.getInstance().skills != null) {
               hasSkillSlots = true;
            } else {
               slotData[slot][4] = 0;
            }
         } else if (slotData[slot][4] == 3) {
            GameState.getInstance().guildSlots[slot] = iconIds[slot];
            GameState.getInstance().guildIcons[slot] = ImageLoader.load(String.valueOf(iconIds[slot]), ScreenManager.getFontA());
            GameState.getInstance().guildRoles[slot] = names[slot];
         }

         column = 0;

         while(true) {
            if (column >= slotData[slot].length) {
               continue nextSlot;
            }

            GameState.getInstance().guildGrid[slot][column] = slotData[slot][column];
            ++column;
         }
      }

      if (hasSkillSlots) {
         refreshSlotLinks();
      }

      for(slot = 0; slot < 26; ++slot) {
         if (GameState.getInstance().guildGrid[slot][4] == 1) {
            GameState.getInstance().guildSlots[slot] = mapItemId((byte)GameState.getInstance().guildGrid[slot][0]);
            GameState.getInstance().guildIcons[slot] = ImageLoader.load(String.valueOf(mapItemId((byte)GameState.getInstance().guildGrid[slot][0])), ScreenManager.getFontB());
            GameState.getInstance().guildRoles[slot] = lookupName((byte)GameState.getInstance().guildGrid[slot][0]);
         }
      }
      // The walking keys are the bar's kind-1 slots with ids 1 to 4.
      ChatManager.getInstance().loadCategorySlots();
   }

   /**
    * First unlinks every skill, then relinks each kind-2 slot to the first skill whose id
    * matches column 0. A slot with no match is cleared. The loop dereferences pendingEvents
    * without a null check, so a kind-2 slot requires the list to exist.
    */
   public static void refreshSlotLinks() {
      int index;
      if (GameState.getInstance().skills != null) {
         for(index = 0; index < GameState.getInstance().skills.size(); ++index) {
            ((Skill)GameState.getInstance().skills.elementAt(index)).slotIndex = -1;
         }
      }

      for(byte slot = 0; slot < 26; ++slot) {
         if (GameState.getInstance().guildGrid[slot][4] == 2) {
            index = 0;

            while(true) {
               if (index >= GameState.getInstance().skills.size()) {
                  clearSlot(slot);
                  break;
               }

               Skill skill;
               if ((skill = (Skill)GameState.getInstance().skills.elementAt(index)).id == GameState.getInstance().guildGrid[slot][0]) {
                  // Column 3 stores the skill's position in pendingEvents. clearSlot re-checks
                  // that position against the id before trusting it.
                  GameState.getInstance().guildGrid[slot][3] = index;
                  GameState.getInstance().guildGrid[slot][4] = 2;
                  GameState.getInstance().guildGrid[slot][1] = 0;
                  GameState.getInstance().guildGrid[slot][2] = 0;
                  GameState.getInstance().guildIcons[slot] = ImageLoader.load(String.valueOf(skill.iconId), ScreenManager.getFontA());
                  GameState.getInstance().guildSlots[slot] = skill.iconId;
                  GameState.getInstance().guildRoles[slot] = skill.name;
                  skill.slotIndex = slot;
                  break;
               }

               ++index;
            }
         }
      }

   }

   private static void clearSlot(byte slot) {
      int index;
      Enumeration items;
      if (GameState.getInstance().guildGrid[slot][4] == 2) {
         if ((index = GameState.getInstance().guildGrid[slot][3]) < GameState.getInstance().skills.size() && GameState.getInstance().guildGrid[slot][0] == ((Skill)GameState.getInstance().skills.elementAt(index)).id) {
            ((Skill)GameState.getInstance().skills.elementAt(index)).slotIndex = -1;
         }
      } else if (GameState.getInstance().guildGrid[slot][4] == 3 && (isOpen(36) || isOpen(38) || isOpen(39))) {
         items = GameState.getInstance().nameTable.elements();

         while(items.hasMoreElements()) {
            RecordData item;
            if ((item = (RecordData)items.nextElement()).keySlot == slot) {
               item.keySlot = -1;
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

   public static void updateSlot(byte slot, int firstValue, int secondValue, int thirdValue) {
      if (GameState.getInstance().guildGrid[slot][4] == 3) {
         GameState.getInstance().guildGrid[slot][1] = firstValue;
         GameState.getInstance().guildGrid[slot][2] = secondValue;
         GameState.getInstance().guildGrid[slot][3] = thirdValue;
      }

   }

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
      GameState.getInstance().guildSlots[slot] = (byte)GameState.getInstance().guildGrid[slot][0];
      GameState.getInstance().guildIcons[slot] = ImageLoader.load(String.valueOf(mapItemId((byte)GameState.getInstance().guildGrid[slot][0])), ScreenManager.getFontB());
      GameState.getInstance().guildRoles[slot] = lookupName(keyId);
      GameState.getInstance().guildGrid[slot][4] = 1;
   }

   public static void applyKeyConfig(byte[] keys) {
      for(byte slot = 0; slot < 4; ++slot) {
         if (ChatManager.getInstance().categorySlots[slot] != ChatManager.getInstance().maskForIndex(keys[slot])) {
            int index;
            for(index = 0; index < 4; ++index) {
               for(byte other = 0; other < 13; ++other) {
                  if (GameState.getInstance().guildGrid[other][4] == 1 && GameState.getInstance().guildGrid[other][0] == index + 1) {
                     clearSlot(other);
                     break;
                  }
               }

               clearSlot(keys[index]);
               clearSlot((byte)(keys[index] + 13));
               assignSlot(keys[index], (byte)(index + 1));
               ChatManager.getInstance().categorySlots[index] = ChatManager.getInstance().maskForIndex(keys[index]);
            }

            ChatManager.getInstance().loadCategorySlots();

            try {
               DataOutputStream stream = ServerSession.beginPacket((short)1044);

               for(index = 0; index < keys.length; ++index) {
                  stream.writeByte(keys[index]);
               }

               ServerSession.getInstance().send();
            } catch (IOException e) {
               e.printStackTrace();
            }
            break;
         }
      }

   }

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
      GameScreen.getInstance().resetSelection();
      GameScreen.getInstance().handleCommand(type, text);
   }

   /**
    * Falls back to indexing entryPairs directly by id when id is not in MenuLabels.orderCodes. A negative
    * or too-large id will throw.
    */
   private static String lookupName(byte id) {
      GameScreen.getInstance().entryPairs = MenuLabels.contextMenuItems;

      for(int index = 0; index < MenuLabels.orderCodes.length; ++index) {
         if (MenuLabels.orderCodes[index] == id) {
            return MenuLabels.contextMenuItems[index];
         }
      }

      return GameScreen.getInstance().entryPairs[id];
   }

   private static byte mapItemId(byte id) {
      for(int index = 0; index < MenuLabels.orderCodes.length; ++index) {
         if (MenuLabels.orderCodes[index] == id) {
            return MenuLabels.skillCodes[index];
         }
      }

      return id;
   }

   public static void queueEntry(byte first, byte second, byte third, byte fourth) {
      byte[] entry = new byte[]{first, second, third, fourth};
      if (GameState.getInstance().npcList == null) {
         GameState.getInstance().npcList = new Vector(1, 1);
      }

      GameState.getInstance().npcList.addElement(entry);
   }

   public static void startSell(byte action, byte argument) {
      if (GameState.getInstance().mallTable != null) {
         getInstance();
         showMessage((byte)-11, MenuLabels.shopCategories[0]);
         GameScreen.getInstance().selectItem((Hashtable)GameState.getInstance().mallTable.get(Integer.valueOf(0)), GameState.getInstance().dialogA.selectedIndex());
         GameScreen.getInstance().setSelection(100, 2);
      } else {
         ChatManager.getInstance().showMessage("Không có hàng hóa để bán!");
      }

      pathBuffer = new byte[5];
      pathBuffer[0] = action;
      pathBuffer[1] = argument;
      pathBuffer[2] = 0;
      pathBuffer[3] = 0;
      pathBuffer[4] = 0;
      debugMode = true;
   }

   public static void finishPendingTrade() {
      if (pathBuffer != null) {
         byte action = pathBuffer[0];
         byte argument = pathBuffer[1];
         if (action == 4) {
            ScreenManager.getInstance().setScreen(3);
            ScreenManager.getInstance().setScreen((byte)4);
            MenuScreen.getInstance().openMenu((byte)0);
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

   private static void pruneCandidates(Vector vector) {
      if (vector != null) {
         vector.removeAllElements();
      }
   }

	public int selectedItem;
	public int index2;
    
	
	/**
	 * Queues the unit into nearbyList while the nearby pass runs and into candidates while a
	 * target is being cycled; both may happen, each list gets its own entry. nearbyList uses the
	 * short 7-tile range, candidates the 14-tile range.
	 */
	public void addCandidate(BattleUnit p)
	{
		if (this.refreshNearby)
			GameController.insertCandidate(GameController.nearbyList, p, true);
		if ((this.cycleAll) || (this.cycleNpc) || (this.cycleOther))
			GameController.insertCandidate(GameController.candidates, p, false);
	}

	// Keeps the list ordered by priority (highest first), then by distance (nearest first)
	private static void insertCandidate(Vector list, BattleUnit entity, boolean checkTime)
	{
		int typeId = entity.kind;
		if (entity.roleId == PlayerUnit.active.roleId)
			return;
		if ((typeId != 1) && (typeId != 3) && (typeId != 2) && (typeId != 4) && (typeId != 5))
			return;
		ItemEntry tEntry = new ItemEntry();
		tEntry.timestamp = GameController.distanceTo(entity);
		tEntry.count = entity.roleId;
		tEntry.kind = entity.kind;
		tEntry.level = entity.tileX;
		tEntry.slot = entity.tileY;
		tEntry.visible = entity.friendly;
		// Type 2 ranks 1 when it is friendly, otherwise 3; kind 3 ranks 3, kind 1 ranks 2,
		// kinds 4 and 5 rank 0.
		tEntry.flags = GameController.priorityOf(tEntry);
		if (!GameController.isInRange(tEntry, checkTime))
			return;
		ItemEntry tEntry2;
		int len = list.size();
		if (len == 0)
		{
			list.addElement(tEntry);
			return;
		}
		for (int i = 0; i < len; i++) 
		{
			tEntry2 = (ItemEntry)list.elementAt(i);
			if ((tEntry.flags > tEntry2.flags) || (((tEntry.flags == tEntry2.flags) && (tEntry.timestamp < tEntry2.timestamp))))
            {				
                list.insertElementAt(tEntry, i);
                return;
            }            
			else
                if (i == len - 1)
                {
                    list.addElement(tEntry);
                    return;
                }
		}
	}
	
	// Picks a candidate from the list and registers it with the game world; returns its index or -1
	private static int selectCandidate(Vector list, int skip, int minPriority, int fallbackPriority, boolean strictRange)
	{		
		int msize = list.size();
		int bestIdx, bestPriority;
		bestIdx = -1;
        if (msize == 0)
		{
			if (GameState.getInstance().chatIndex >= 0)
				PlayerUnit.active.clearTarget();
			return -1;
		}		
		bestPriority = 0x31;
		if (skip >= msize)
			skip = 0;
		if (strictRange)
        {
			boolean tobool2 = false;
			int tCount2 = 0;
			while (tCount2 < msize)
			{
				ItemEntry tmpEntry = (ItemEntry)list.elementAt(tCount2);
				if (((tCount2 >= skip) && (tmpEntry.flags >= minPriority) && (fallbackPriority == -1)) || ((fallbackPriority >= 0) && (tmpEntry.flags <= fallbackPriority)))
					tobool2 = true;
				tCount2++;
			}
            if (!tobool2)
            {
                skip = 0;
            }
		}
        ItemEntry incoming;
        byte incomingPriority;
        int incomingTimestamp;
		for (int i = 0; i < msize; i++) 
		{            
			incoming = (ItemEntry)list.elementAt(i);
			if ((i >= skip) && (incoming.flags >= minPriority))
			{
				incomingPriority = incoming.flags;
				incomingTimestamp = incoming.timestamp;
				if (strictRange)
                {
					if (((incomingPriority >= minPriority) && (fallbackPriority == -1)) || ((fallbackPriority >= 0) && (incomingPriority <= fallbackPriority)))
					{
						bestIdx = i;
						break;
					}
				}
                else
                    if (incomingTimestamp < bestPriority)
                    {
                        bestIdx = i;
                        bestPriority = incomingTimestamp;
                    }
			}
		}
        if (bestIdx != -1)
        {
            incoming = (ItemEntry)list.elementAt(bestIdx);        
            if (incoming != null)
            {
             byte bestType = incoming.kind;
             int bestId = incoming.count;
            if ((bestType == 2) && (GameState.getInstance().players != null))
                PlayerUnit.active.selectShop((BattleUnit)(BaseUnit)GameState.getInstance().players.get(bestId));
            else
                if ((bestType == 3) && (GameState.getInstance().monsters != null))
                    PlayerUnit.active.selectShop((Monster)GameState.getInstance().monsters.get(bestId));
                else
                    if ((bestType == 1) && (GameState.getInstance().npcs != null))
                        PlayerUnit.active.selectMarket((Npc)GameState.getInstance().npcs.get(bestId));
                    else
                        if ((bestType == 4) && (GameState.getInstance().friendMap != null))
                            PlayerUnit.active.selectStall((Bag)GameState.getInstance().friendMap.get(bestId));
                        else
                            if ((bestType == 5) && (GameState.getInstance().guildMap != null))
                            {
                                PlayerUnit.active.selectBuilding((Building)GameState.getInstance().guildMap.get(bestId));
                            }

            return bestIdx;
            }
        }
        return bestIdx;        
	}
	
	// Manhattan distance in tiles to the player
	private static int distanceTo(BattleUnit unitA)
	{
		return (int)(ScreenManager.abs(unitA.tileX - PlayerUnit.active.tileX) + ScreenManager.abs(unitA.tileY - PlayerUnit.active.tileY));
	}
	
	private static byte priorityOf(ItemEntry p) 
	{
		byte priority = -1;
		byte type = p.kind;
		if (type == 3) 
		{
			priority = 3;
		}
		
		if (type == 2)
		{
			if (p.visible)
				priority = 1;
			else 
				priority = 3;
		}
		
		if (type == 1)
		{
			priority = 2;
		}
		
		if (type == 4 || type == 5)
		{			
			priority = 0;
		}

		return priority;
	}

	private static boolean isInRange(ItemEntry p, boolean checkFront)
	{
		return GameController.withinRange(p.level, p.slot, checkFront);
	}
	
	private static boolean withinRange(byte u, byte v, boolean checkFront)
	{	
		int r = 7;
		int c = 7;
		if (!checkFront)
		{
			r = 14;
			c = 14;
		}
		int[] bbox = GameController.computeBounds(r, c, checkFront);
		return ScreenManager.contains(bbox, u, 1, v, 1);
	}

	// Tile area around the player, clipped to the visible map
	private static int[] computeBounds(int rectCol, int rectRow, boolean checkFront)
	{
		//bbox[] = {x,y,w,h}
		int[] bbox = new int[4];
		byte orientX = PlayerUnit.active.tileX;
		byte orientY = PlayerUnit.active.tileY;
		
		if (PlayerUnit.active.facing == 1)
		{
			if (checkFront)
			{
				bbox[0] = orientX - rectCol / 2; //x
				bbox[1] = orientY - rectRow; //y
			}
			else
			{
				bbox[0] = orientX - rectCol / 2; //x
				bbox[1] = orientY - rectRow / 2; //y
			}
			bbox[2] = bbox[0] + rectCol; //RIGHT AKA X2
			bbox[3] = bbox[1] + rectRow; //bottom aka y2
		}	
		else if (PlayerUnit.active.facing == 2)
		{
			if (checkFront)
			{
				bbox[0] = orientX - rectCol / 2;
				bbox[1] = orientY;				
			}
			else
			{
				bbox[0] = orientX - rectCol / 2;
				bbox[1] = orientY - rectRow / 2;				
			}
			
			bbox[2] = bbox[0] + rectCol; //right aka x2
			bbox[3] = bbox[1] + rectRow; //bottom aka y2
		}		
		else if (PlayerUnit.active.facing == 3)
		{
			if (checkFront)
			{
				bbox[0] = orientX - rectRow;
				bbox[1] = orientY - rectCol / 2;				
			}
			else
			{
				bbox[0] = orientX - rectRow / 2;
				bbox[1] = orientY - rectCol / 2;
			}
			bbox[2] = bbox[0] + rectRow; //Right
			bbox[3] = bbox[1] + rectCol; //Bottom
		}
		else if (PlayerUnit.active.facing == 4)
		{
			if (checkFront)
			{
				bbox[0] = orientX;
				bbox[1] = orientY - rectRow / 2;
			}
			else
			{
				bbox[0] = orientX - rectCol / 2;
				bbox[1] = orientY - rectRow / 2;
			}
			bbox[2] = bbox[0] + rectRow; //Right
			bbox[3] = bbox[1] + rectCol; //bottom
		}
		// scrollX and scrollY are the view origin in pixels; dividing by 16 turns them into tile
		// coordinates before clipping the box to the view.
		bbox[0] = Math.max(bbox[0], GameState.getInstance().scrollX / 16);
        bbox[1] = Math.max(bbox[1], GameState.getInstance().scrollY / 16);
        bbox[2] = Math.min(bbox[2], (GameState.getInstance().scrollX + GameMap.instance.viewWidth) / 16);
        bbox[3] = Math.min(bbox[3], (GameState.getInstance().scrollY + GameMap.instance.viewH) / 16);
		if (!checkFront)
        {
			bbox[0] = (GameState.getInstance().scrollX / 16);
			bbox[1] = (GameState.getInstance().scrollY / 16);
			bbox[2] = ((GameState.getInstance().scrollX + GameMap.instance.viewWidth) / 16);
			bbox[3] = ((GameState.getInstance().scrollY + GameMap.instance.viewH) / 16);
        }
		bbox[2] = bbox[2] - bbox[0];
		bbox[3] = bbox[3] - bbox[1];
		return bbox;
	}

    // In-game screen: draws the map scene, the minimap and the HUD.
   public byte minRow;
   public byte alignment;
   private int cursorFrame;
   private Sprite focusSprite;
   private String inputModeName = "touch";
   private int altTapX;
   private int altTapY;

   // Draws the map, all objects row by row, then the HUD on top.
   private void drawMain(final Graphics graphics) {
      GameMap.instance.render(graphics);
      if (GameState.getInstance().chatIndex > 0) {
         if (GameState.getInstance().chatMode == 2) {
            if (GameState.getInstance().battleMenu != null) {
               this.drawMarkerIcon(graphics, GameState.getInstance().battleMenu.pixelX, GameState.getInstance().battleMenu.pixelY, GameState.getInstance().battleMenu.flags, GameState.getInstance().battleMenu.dirty);
            }
         } else if (GameState.getInstance().chatMode == 3) {
            if (GameState.getInstance().battleMenu != null) {
               this.drawMarkerIcon(graphics, GameState.getInstance().battleMenu.pixelX, GameState.getInstance().battleMenu.pixelY, GameState.getInstance().battleMenu.flags, GameState.getInstance().battleMenu.dirty);
            }
         } else if (GameState.getInstance().chatMode == 1) {
            if (GameState.getInstance().itemMenu != null) {
               this.drawMarkerIcon(graphics, GameState.getInstance().itemMenu.pixelX, GameState.getInstance().itemMenu.pixelY, GameState.getInstance().itemMenu.flags, false);
            }
         } else if (GameState.getInstance().chatMode == 5) {
            if (GameState.getInstance().petMenu != null) {
               this.drawMarkerIcon(graphics, GameState.getInstance().petMenu.pixelX, GameState.getInstance().petMenu.pixelY, GameState.getInstance().petMenu.flags, false);
            }
         } else if (GameState.getInstance().chatMode == 4 && GameState.getInstance().skillMenu != null) {
            this.drawMarkerIcon(graphics, GameState.getInstance().skillMenu.pixelX, GameState.getInstance().skillMenu.pixelY, (byte)1, false);
         }
      }

      // tapTileY -1 means no cursor. Tile coordinates become pixels at 16 per tile; scrollX and scrollY
      // act as the camera offset here. The +8 on x and the +1 row on y offset the marker from the
      // tile.
      if(this.tapTileY != -1) {
         ChatManager.getInstance();
         ChatManager.drawSprite(graphics, this.cursorSprite, this.cursorFrame, this.tapTileX * 16 - GameState.getInstance().scrollX + 8, (this.tapTileY + 1) * 16 - GameState.getInstance().scrollY);
      }

      byte maxRow;
      // Rows drawn stop at the map's last row even when the visible range plus overlapRows runs past
      // it; the byte cast limits this to -128..127.
      if((maxRow = (byte)(GameMap.instance.maxRow + GameMap.instance.overlapRows)) > GameMap.instance.mapRows) {
         maxRow = GameMap.instance.mapRows;
      }

      for (byte row = GameMap.instance.minRow; row < maxRow; row++) {
         try {
            if (GameState.getInstance().players != null && !GameState.getInstance().players.isEmpty() && GameState.getInstance().players != null) {
               Enumeration enumeration = GameState.getInstance().players.elements();
               while (enumeration.hasMoreElements()) {
                  final BaseUnit unit = (BaseUnit)enumeration.nextElement();
                  if (GameMap.instance.overlapsObject(unit) && (Settings.showAllPlayers || (!Settings.showAllPlayers && PlayerUnit.active.groupId == unit.groupId)) && unit.tileY == row && unit.active && unit.dieState < 2 && GameMap.instance.overlapsView(unit.pixelX, unit.pixelMinY, unit.pixelY, unit.pixelHeight) && unit.hasMount && unit.mountSprite != null) {
                     final int screenX = unit.pixelX - GameState.getInstance().scrollX;
                     final int screenY = unit.pixelY - GameState.getInstance().scrollY;
                     unit.mountSprite.draw(graphics, 0, 0, screenX, screenY);
                  }
               }
            }
         } catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! GameController drawMain htRolePlayer: ").append(ex.toString()).toString());
         }

         try {
            if (GameState.getInstance().friendMap != null && !GameState.getInstance().friendMap.isEmpty()) {
               Enumeration enumeration = GameState.getInstance().friendMap.elements();
               while (enumeration.hasMoreElements()) {
                  Bag bag;
                  if ((bag = (Bag)enumeration.nextElement()).tileY == row && bag.active && GameMap.instance.overlapsObject(bag)) {
                     bag.draw(graphics);
                  }
               }
            }
         } catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! GameController drawMain htBox: ").append(ex.toString()).toString());
         }

         try {
            if (GameState.getInstance().chatMap != null && !GameState.getInstance().chatMap.isEmpty()) {
               Enumeration enumeration = GameState.getInstance().chatMap.elements();
               while (enumeration.hasMoreElements()) {
                  Pet pet;
                  if ((pet = (Pet)enumeration.nextElement()).tileY == row && GameMap.instance.overlapsObject(pet)) {
                     pet.draw(graphics);
                  }
               }
            }
         } catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! GameController drawMain htRolePet: ").append(ex.toString()).toString());
         }

         try {
            if (GameState.getInstance().mailMap != null && !GameState.getInstance().mailMap.isEmpty()) {
               Enumeration enumeration = GameState.getInstance().mailMap.elements();
               while (enumeration.hasMoreElements()) {
                  GroundItem npc;
                  if ((npc = (GroundItem)enumeration.nextElement()).tileY == row && GameMap.instance.overlapsObject(npc)) {
                     npc.draw(graphics);
                  }
               }
            }
         } catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! GameController drawMain htAnimal: ").append(ex.toString()).toString());
         }

         try {
            if (GameState.getInstance().guildMap != null && !GameState.getInstance().guildMap.isEmpty()) {
               Enumeration enumeration = GameState.getInstance().guildMap.elements();
               while (enumeration.hasMoreElements()) {
                  Building building;
                  if ((building = (Building)enumeration.nextElement()).tileY == row && building.visible && GameMap.instance.overlapsObject(building)) {
                     building.draw(graphics);
                  }
               }
            }
         } catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! GameController drawMain htTask: ").append(ex.toString()).toString());
         }

         try {
            if (GameState.getInstance().npcs != null && !GameState.getInstance().npcs.isEmpty()) {
               Enumeration enumeration = GameState.getInstance().npcs.elements();
               while (enumeration.hasMoreElements()) {
                  Npc npc2;
                  if ((npc2 = (Npc)enumeration.nextElement()).tileY == row && GameMap.instance.overlapsView(npc2.pixelX, npc2.state2 == 0 ? (int)npc2.pixelMinY : npc2.pixelMinY + 34, npc2.pixelY, npc2.pixelHeight)) {
                     npc2.drawLayer(graphics, Settings.layerMode);
                     npc2.draw(graphics);
                  }
               }
            }
         } catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! GameController drawMain htRoleNPC: ").append(ex.toString()).toString());
         }

         drawTargetMarkers();

         try {
            if (GameState.getInstance().monsters != null && !GameState.getInstance().monsters.isEmpty()) {
               Enumeration enumeration = GameState.getInstance().monsters.elements();
               while (enumeration.hasMoreElements()) {
                  Monster monster;
                  if ((monster = (Monster)enumeration.nextElement()).tileY == row && monster != null && monster.dieState < 2 && GameMap.instance.overlapsObject(monster)) {
                     monster.drawLayer(graphics, Settings.layerMode);
                     monster.draw(graphics);
                     if (monster.bubble != null) {
                        monster.drawBubble(graphics);
                     }

                     if (monster.emote != null) {
                        monster.drawEmote(graphics);
                     }

                     if (monster.statusIcon != null) {
                        monster.drawStatusIcon(graphics);
                     }
                  }
               }
            }
         } catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! GameController drawMain htRoleMonster: ").append(ex.toString()).toString());
         }

         GameMap.instance.drawBuildingsRow((int)row);

         try {
            if (GameState.getInstance().questMap != null && !GameState.getInstance().questMap.isEmpty()) {
               Enumeration enumeration = GameState.getInstance().questMap.elements();
               while (enumeration.hasMoreElements()) {
                  Decoration decoration;
                  if ((decoration = (Decoration)enumeration.nextElement()).tileY == row && GameMap.instance.overlapsObject(decoration)) {
                     decoration.draw(graphics);
                  }
               }
            }

            if(GameMap.instance.hasLayout) {
               GameMap.instance.drawJumpers(graphics, row);
            }

            try {
               if (GameState.getInstance().players != null && !GameState.getInstance().players.isEmpty() && GameState.getInstance().players != null) {
                  Enumeration enumeration = GameState.getInstance().players.elements();
                  while (enumeration.hasMoreElements()) {
                     BaseUnit unit = (BaseUnit)enumeration.nextElement();
                     // Players from other groups are skipped unless Settings.showAllPlayers is set.
                     if ((unit.groupId == PlayerUnit.active.groupId || Settings.showAllPlayers) && unit.tileY == row && unit.active && unit.dieState < 2 && GameMap.instance.overlapsObject(unit)) {
                        unit.drawLayer(graphics, Settings.layerMode);

                        unit.draw(graphics);

                        if (unit.bubble != null) {
                           unit.drawBubble(graphics);
                        }

                        if (unit.emote != null) {
                           unit.drawEmote(graphics);
                        }

                        if (unit.statusIcon != null) {
                           unit.drawStatusIcon(graphics);
                        }
                     }
                  }
               }
            } catch (Exception ex) {
               System.err.println(new StringBuilder("Exception!! GameController drawMain htRolePlayer: ").append(ex.toString()).toString());
            }
         } catch (Exception ex) {
            System.err.println(new StringBuilder("Exception!! GameController drawMain htDecorative: ").append(ex.toString()).toString());
         }
      }

      final boolean pvpEnabled = GameData.pvpEnabled;

      if (GameState.getInstance().waypoint != null) {
         GameState.getInstance().waypoint.draw(graphics);
      }

      if(ChatManager.getInstance().pointerEnabled) {
         if ((GameState.getInstance().chatIndex > 0 || PlayerUnit.active.blocked) && this.active) {
            this.focusSprite.draw(graphics, 0, 0, this.altTapX, this.altTapY);
            this.focusSprite.draw(graphics, 1, 0, this.panelX, this.columnIndex);
         } else if (this.state == 1 && this.active) {
            this.focusSprite.draw(graphics, 0, 0, this.altTapX, this.altTapY);
            this.focusSprite.draw(graphics, 1, 0, this.panelX, this.columnIndex);
         }
      }

      this.drawStatusBar(graphics);
      this.drawPortrait(graphics);

      if (GameState.getInstance().partyMembers != null) {
         this.drawItemSlots(graphics);
      }

      if (PlayerUnit.active.mode == 4 && PlayerUnit.active.autoBattle) {
         this.drawExpBar(graphics);
      }

      if(this.expGains != null) {
         this.drawExpGains(graphics);
      }

      if(this.grounded) {
         this.drawFloatingMessages(graphics);
      }

      this.renderOverlay(graphics);
      // The minimap is as wide as the map's pixel width divided by 16, the width drawMiniMap
      // uses.
      this.drawOverlay(graphics, GameData.viewWidth - GameState.getInstance().mapWidth / 16 - 2);
   }

   // Minimap in the top right corner with its markers and the clock below it.
   private void drawOverlay(final Graphics graphics, final int offsetX) {

      this.hudTimer++;

      this.drawMiniMap(graphics, offsetX);

      this.drawMarkers(graphics, offsetX);

      this.drawNpcDots(graphics, offsetX);

      this.drawMonsterDots(graphics, offsetX);

      this.drawPlayerDots(graphics, offsetX);

      this.drawClock(graphics);
   }

   private void updateRadarIcons() {
      if(this.panels != null) {
         for (int i = 0; i < 5; i++) {
            this.panels[i].update();
         }
      }
   }

   private void drawMarkers(final Graphics graphics, final int n) {
      // Blinks between two colours
      if(this.hudTimer % 8 > 4) {
         graphics.setColor(15982228);
      } else {
         graphics.setColor(15584346);
      }

      if(GameMap.instance.carryMarks != null) {
         for(byte b = 0; b < GameMap.instance.carryMarks.length; ++b) {
            graphics.fillRect(n + GameMap.instance.carryMarks[b][0], GameMap.instance.carryMarks[b][1] + 2, 2, 2);
         }
      }

      if(GameMap.instance.visibleTiles != null) {

         Enumeration keys = GameMap.instance.visibleTiles.keys();
         while(keys.hasMoreElements()) {
            short key = (Short) keys.nextElement();
            short n3 = ((short[]) GameMap.instance.visibleTiles.get(key))[2];

            final short n4 = GameMap.instance.layoutEntries[n3][0];
            final short n5 = GameMap.instance.layoutEntries[n3][1];
            byte b2;
            if((b2 = GameMap.instance.layoutFlags[n3]) == 0) {
               this.panels[0].draw(graphics, n + n4, n5 + 2);
            } else if(b2 == 1) {
               this.panels[1].draw(graphics, n + n4, n5 + 2);
            } else if(b2 == 2) {
               this.panels[2].draw(graphics, n + n4, n5 + 2);
            } else if(b2 == 3) {
               this.panels[3].draw(graphics, n + n4 - 2, n5 + 2);
            }
         }
      }
   }

   private void drawMiniMap(final Graphics graphics, final int n) {
      this.hudX = GameState.getInstance().mapWidth / 16;
      this.hudY = GameState.getInstance().mapHeight / 16;
      DrawUtil.drawFrame(n - 2, 0, (this.hudX + 2) + 2, this.hudY + 2 + 2, new int[] { 5845015, 15463901, 14976785 }, false);

      DrawUtil.drawTiled(graphics, (byte)1, n, 2, this.hudX, this.hudY);
      TextUtil.drawOutlinedString(graphics, GameMap.instance.status, GameData.viewWidth - 2, this.hudY + 2 + 2, 16777214, 6693397, 24);
      // Blocked cells
      for(int i = 0; i < GameMap.instance.cells.length; ++i) {
         for(int j = 0; j < GameMap.instance.cells[0].length; ++j) {
            if(GameMap.instance.cells[i][j] < 0) {
               DrawUtil.fillRect(n + j + 1, i + 2, 1, 1, 7175012);
            }
         }
      }
   }

   private void drawNpcDots(final Graphics graphics, final int n) {
      final int color = graphics.getColor();
      graphics.setColor(16701448);
      if(GameState.getInstance().npcs != null && !GameState.getInstance().npcs.isEmpty()) {
         Enumeration enumeration = GameState.getInstance().npcs.elements();
         while(enumeration.hasMoreElements()) {
            Npc npc2 = (Npc)enumeration.nextElement();
            graphics.fillRect(n + npc2.tileX, 2 + npc2.tileY, 2, 2);
            if(npc2.hasTask && npc2.state2 > 0 && npc2.state2 < 4) {
               this.panels[4].draw(graphics, npc2.taskIndex, 0, n + npc2.tileX, 2 + npc2.tileY);
            }
         }
      }
      graphics.setColor(color);
   }

   private static void drawMonsterDots(final Graphics graphics, final int n) {
      graphics.setColor(15807279);
      if(GameState.getInstance().monsters != null && !GameState.getInstance().monsters.isEmpty()) {
         Enumeration enumeration = GameState.getInstance().monsters.elements();
         while(enumeration.hasMoreElements()) {
            Monster monster;
            if((monster = (Monster)enumeration.nextElement()) != null) {
               graphics.fillRect(n + monster.tileX, 2 + monster.tileY, 2, 2);
            }
         }
      }
   }

   private void drawPlayerDots(final Graphics graphics, final int n) {
      if(GameState.getInstance().players != null && GameState.getInstance().players != null && !GameState.getInstance().players.isEmpty() && GameState.getInstance().players != null) {

         Enumeration gridEntries = GameState.getInstance().players.elements();
         while(gridEntries.hasMoreElements()) {
            BaseUnit unit;
            if((unit = (BaseUnit)gridEntries.nextElement()) != null) {
               if(unit.groupId == PlayerUnit.active.groupId || !Settings.showAllPlayers) {
                  graphics.setColor(9556779);
                  graphics.fillRect(n + PlayerUnit.active.tileX, 2 + PlayerUnit.active.tileY, 2, 2);
                  final byte bt = PlayerUnit.active.tileX;
                  final byte bu = PlayerUnit.active.tileY;
                  TextUtil.drawOutlinedString(graphics, new StringBuilder().append("(").append(bt).append(",").append(bu).append(")").toString(), GameData.viewWidth - 2, this.hudY + 2 + 2 + GameData.fontHeight, 16777214, 6693397, 24);
                  this.panels[4].draw(graphics, n + PlayerUnit.active.tileX, 2 + PlayerUnit.active.tileY);
               } else {
                  boolean b = false;
                  // Team members are matched by name
                  search: {
                     if(GameState.getInstance().partyMembers != null) {
                        Enumeration characters = GameState.getInstance().partyMembers.elements();
                        do {
                           if(!characters.hasMoreElements()) {
                              break search;
                           }
                        } while(!((ItemGroup)characters.nextElement()).name.equals(unit.name));
                        b = true;
                     }
                  }
                  if(b) {
                     graphics.setColor(1631485);
                     graphics.fillRect(n + unit.tileX, 2 + unit.tileY, 2, 2);
                  } else {
                     graphics.setColor(65280);
                     graphics.fillRect(n + unit.tileX, 2 + unit.tileY, 2, 2);
                  }
               }
            }
         }
      }
   }

   // Remaining time as mm:ss under the minimap
   private void drawClock(final Graphics graphics) {
      final long remainingMs;
      final Image icon;
      synchronized (GameController.class) {
         remainingMs = GameState.remainingTimeMs;
         icon = GameState.clockIcon;
      }
      if(remainingMs / 1000L > 0L) {
         final int n = (int)remainingMs / 1000;
         final short n2;
         if((n2 = (short)(n / 60)) >= 0) {
            final byte b;
            if((b = (byte)(n % 60)) >= 0 && icon != null) {
               final String string = new StringBuilder().append(ScreenManager.twoDigits(n2)).append(":").append(ScreenManager.twoDigits(b)).toString();
               final int a = GameData.titleFont.stringWidth(string);
               graphics.drawImage(icon, GameData.viewWidth - 2 - a - 2, this.hudY + 2 + 2 + 2 * GameData.fontHeight, 24);
               TextUtil.drawOutlinedString(graphics, string, GameData.viewWidth - 2, this.hudY + 2 + 2 + 2 * GameData.fontHeight, 15326509, 7290894, 24);
            }
         }
      }
   }

   private void loadImages() {
      ImageLoader.getInstance();
      this.shortcutSprites = new Sprite[2];
      this.focusSprite = ImageLoader.loadSprite(3, ImageLoader.buildKey(this.inputModeName, this.inputModeName), this.inputModeName, this.inputModeName, "ingame");
      this.targetSprite = ImageLoader.loadSprite(3, ImageLoader.buildKey(this.levelNumKey, this.levelNumKey), this.levelNumKey, this.levelNumKey, "ingame");

      for (int i = 0; i < this.shortcutSprites.length; i++) {
           this.shortcutSprites[i] = ImageLoader.loadSprite(3, ImageLoader.buildKey("skillbar", new StringBuilder().append(i).append("skillbar").toString()), "skillbar", "skillbar", GameData.viewWidth < 640 ? "ui" : "ui_v5");
      }
      this.shortcutSprites[0].setFrame(1);
      this.shortcutSprites[1].setFrame(2);
      this.menuSprite = ImageLoader.loadSprite(3, ImageLoader.buildKey("role", "role"), "role", "role", "ui");
      this.buttonSprite = ImageLoader.loadSprite(3, ImageLoader.buildKey("team", "team"), "team", "team", "ui");
      ImageLoader.loadSprite(3, ImageLoader.buildKey("newmail", "newmail"), "newmail", "newmail", "ui");
      this.iconSprite = ImageLoader.loadSprite(3, ImageLoader.buildKey("monsterhead", "monsterhead"), "monsterhead", "monsterhead", "ui");
      // The quest marks, the floating numbers' sprites, the portraits and the team rows' class
      // icons: the repository holds neither their art nor what loads them, so they are blank.
      GameState state = GameState.getInstance();
      state.classIcons = new Sprite();
      state.sceneA = new Sprite();
      state.sceneB = new Sprite();
      state.sceneD = new Sprite();
      state.sceneE = new Sprite();
      state.sceneF = new Sprite();
      state.sceneG = new Sprite();
      state.sceneH = new Sprite();
      state.sceneL = new Sprite();
      // The bar's wait shade (up to a 32-pixel icon), in the shade colour of the unit's buff icons.
      state.heightList = DrawUtil.createFilledArray(32, 32, -1721473948);
      // The small digits' shade (4 x 6 pixels behind each digit), in the same colour.
      state.offsetList = DrawUtil.createFilledArray(4, 6, -1721473948);
      if(this.panels == null) {
         this.panels = new Sprite[5];
         for(int i = 0; i < this.panels.length; ++i) {
            this.panels[i] = ImageLoader.loadSprite(3, ImageLoader.buildKey("radaricon", String.valueOf(i)), "radaricon", "radaricon", "ingame");
         }
         for(int i = 0; i < 5; ++i) {
               this.panels[i].setFrame(i + 6);
         }
      }
      this.bottomOffset = (byte)((GameData.viewWidth < 640) ? 22 : 38);
      this.fallSpeed = (byte)((GameData.viewWidth < 640) ? 23 : 39);
      this.armor = 1;
      this.attackPower = GameData.cellPadding;
      this.bonusTime = 21;
      this.anchorX = (short)((GameData.viewWidth - 9 * this.bottomOffset >> 1) + 11);
      this.altTapX = 26;
      this.cameraX = this.altTapX + 10;
      this.cameraY = GameData.viewHeight - GameData.cellPadding - 23 - 16 - 5;
      this.altTapY = this.cameraY - 32 - 5;
      this.panelX = GameData.viewWidth - 10 - 16;
      this.columnIndex = this.altTapY;
      this.chatX = this.panelX - 10;
      this.iconY = this.cameraY;
      this.selectedId = this.cameraX + 32 + 5;
      this.questX = this.chatX - 32 - 5;
      this.alignment = -17;
   }

   // Bottom bar: shortcut slots and the segmented experience bar
   private void drawStatusBar(final Graphics graphics) {
      final int n = GameData.viewHeight - GameData.cellPadding;
      final int n2 = n + GameData.debugDrawFlag + this.maxCols - GameData.debugDrawFlag;

      this.drawShortcutBar(graphics, this.anchorX, n2);
      this.drawShortcutKeys(graphics, this.anchorX, n + this.maxCols, this.flags);
      byte debugOffset = GameData.debugDrawFlag;

      DrawUtil.drawFrame(0, GameData.viewHeight - GameData.cellPadding, GameData.viewWidth, GameData.cellPadding, new int[] { 7292680, 7292680 }, true);
      byte b;
      if((b = (byte)(int)((float) PlayerUnit.active.experience / PlayerUnit.active.maxExp * 10f)) >= 10) {
         b = 10;
      }
      final byte b2 = (byte)((GameData.viewWidth - 27) / 10); // Segment width
      final short n3 = (short)(GameData.cellPadding - 2); // Segment height
      final short n4 = (short)((GameData.viewWidth - ((b2 + 3) * 10 - 3)) / 2); // Start-offset

      graphics.setColor(3547651);
      short n5 = n4;
      for(short b3 = 0; b3 < 10; ++b3) {
         graphics.fillRect(n5, GameData.viewHeight - n3 - 1, b2, n3);
         n5 = (short)(n5 + 3 + b2);
      }
      int n6 = (int) (b * 3 + (float) (GameData.viewWidth - 30) * PlayerUnit.active.experience / PlayerUnit.active.maxExp);
      if(PlayerUnit.active.experience >= PlayerUnit.active.maxExp) {
         n6 = 0;
      }
      if(n6 > 0) {
         graphics.setColor(16770198);
         graphics.fillRect(n4, GameData.viewHeight - GameData.cellPadding + 1, n6, n3);
         graphics.setColor(12156208);
         // The end argument of drawLine is an x coordinate, so this highlight ends at the last
         // filled pixel, n4 + n6 - 1.
         graphics.drawLine(n4, GameData.viewHeight - GameData.cellPadding + 1, n4 + n6 - 1, GameData.viewHeight - GameData.cellPadding + 1);
         graphics.setColor(16500270);
         graphics.drawLine(n4, GameData.viewHeight - GameData.cellPadding + 2, n4 + n6 - 1, GameData.viewHeight - GameData.cellPadding + 2);
      }
      graphics.setColor(7292680);
      short n7 = n4;
      for(short b4 = 0; b4 < 10; ++b4) {
         graphics.fillRect(n7 + b2, GameData.viewHeight - n3 - 1, 3, n3);
         n7 = (short)(n7 + 3 + b2);
      }
      if(ChatManager.getInstance().pointerEnabled) {
         this.focusSprite.draw(graphics, 2, 0, this.cameraX, this.cameraY);
         this.focusSprite.draw(graphics, 5, 0, this.selectedId, this.cameraY);
         this.focusSprite.draw(graphics, 3, 0, this.questX, this.iconY);
         this.focusSprite.draw(graphics, 4, 0, this.chatX, this.iconY);
      }
   }

   /**
    * True while the player is in PK combat (packet 7200). Combat status icon 5 is shown with it,
    * teleports are refused and deferred requests wait until it clears; leaving the combat state
    * clears it together with that icon.
    */
   public boolean pkMode;

   /**
    * Name of the player who offered to revive us (packet 3601), or null when no offer is pending.
    * The death dialog starts its own auto-revive countdown only while this is null.
    */
   public String currentLevelName;

   /** Rows of chat history that ChatLog draws above the 36-pixel bottom bar. */
   public byte chatLineCount = 3;

   /** Class name of the local player, set when the scene record is read. */
   public String classLabel;

   /** Counts NPCs that arrived with a status text. */
   public int npcFeatureCount;

   /** Page of the NPC dialog; a new dialog starts at page 0. */
   public int dialogPage;

   /** Unit the player attacks on its own; cleared when the player revives. */
   public BattleUnit autoTarget;

   /**
    * One item slot of an ItemGrid: 22 pixels on the grid's 24-pixel pitch. A panel that holds 8 by
    * 2 slots is 8 * (charWidth + 2) wide and 2 * (charHeight + 2) tall.
    */
   public byte charWidth = 22;
   public byte charHeight = 22;

   // Runs the countdown shown by drawClock; sendCommand does not run remainingTimeMs down.
   private static java.util.Timer countdownTimer;

   /**
    * True when screenId is either the open GameScreen screen or the type of the open menu, so one
    * call covers GameScreen ids (such as -16) and MenuScreen types (such as -30).
    */
   public static boolean isScreenOpen(int screenId) {
      return isOpen(screenId) || isTaskActive(screenId);
   }

   /** Display name of a class id; an unknown id gives an empty string. */
   public static String lookupClass(int classId) {
      return BattleUnit.getTypeName((byte)classId);
   }

   /**
    * Sets the game clock (hour, minute, second and millis, which sendCommand advances) to the
    * server time, given in milliseconds.
    */
   public final void syncTime(long serverTime) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date(serverTime));
      this.hour = (byte)calendar.get(Calendar.HOUR_OF_DAY);
      this.minute = (byte)calendar.get(Calendar.MINUTE);
      this.second = (byte)calendar.get(Calendar.SECOND);
      this.millis = (short)calendar.get(Calendar.MILLISECOND);
   }

   /**
    * Starts the countdown drawn as mm:ss with its icon under the minimap (packet 7445). Times are
    * in milliseconds; startTime is the part of duration that has already run, so a start of 20000
    * in a duration of 60000 shows 00:40, and nothing left to run clears the clock. The icon is
    * loaded from "prop" like other item icons. A new countdown replaces the running one. The type
    * is not read by anything that draws.
    */
   public static void startCountdown(byte type, int startTime, int duration, short iconId) {
      if (countdownTimer != null) {
         countdownTimer.cancel();
         countdownTimer = null;
      }

      long remaining = (long)duration - (long)startTime;
      if (remaining <= 0L) {
         GameState.remainingTimeMs = 0L;
         GameState.clockIcon = null;
         return;
      }

      GameState.clockIcon = ImageLoader.load(String.valueOf(iconId), "prop");
      GameState.remainingTimeMs = remaining;
      final long end = System.currentTimeMillis() + remaining;
      countdownTimer = new java.util.Timer();
      countdownTimer.schedule(new java.util.TimerTask() {
         public void run() {
            long left = end - System.currentTimeMillis();
            if (left > 0L) {
               synchronized (GameController.class) {
                  GameState.remainingTimeMs = left;
               }
               return;
            }

            // Under one second drawClock shows nothing; the icon is dropped with the count.
            synchronized (GameController.class) {
               GameState.remainingTimeMs = 0L;
               GameState.clockIcon = null;
            }
            this.cancel();
         }
      }, 1000L, 1000L);
   }
}
