package unnamed;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Central controller that paints the in-game view and keeps the GameState entity tables and the
 * GameMap cell grids in step as units, items, tiles and bags are added and removed.
 */
public final class GameController implements NetworkLink, Labels {
	public int selection;
	public byte state;
	public int targetIndex = -1;
	public byte[] cmdBuffer;
	private short tick = 0;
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
	private static GameController instance;
	private boolean showCursor = false;
	private short thirdWidth;
	private Vector eventQueue;
	private int actionTimer;
	private boolean busy = false;
	public byte state2 = 3;
	public byte barState = 5;
	private short timerSeconds;
	public byte mapType;
	private Sprite activeSprite;
	private short[][] pathPoints;
	private short[] pathLengths;
	private String[] labels;
	private byte cursor;
	private byte direction;
	private short[] cursorPos;
	public short slotCount;
	private int[][] regions;
	public byte gameMode;
	private int maxCols;
	private int rowCount;
	private short[] rowOffsets;
	private Hashtable entries;
	private byte fromIndex;
	private byte comboIndex;
	private byte selectedTab;
	private static long lastTime;
	private Image hudImage;
	public byte[] itemBuffer;
	public byte[] slotBuffer;
	public byte slotIndex;
	private static TooltipPanel tooltip;
	private int hudTimer;
	private boolean isLoaded = false;
	private boolean isLocked = false;
	private boolean isActive = false;
	private boolean isShowingMenu = false;
	private boolean isDirty = false;
	public static boolean debugMode = false;
	public static boolean soundEnabled = false;
	private static byte[] cachedData;
	private int hudX = 0;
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
	private int frameIndex;
	private boolean grounded;
	private Sprite levelSprite;
	private String levelNumKey = "playerlevelnum";
	private byte labelWidth = 38;
	private byte labelHeight = 33;
	private byte labelGap = 34;
	private int counter = 0;
	private float scale;
	private Vector commandQueue;
	private int fadeLevel = -20;
	private boolean hasTarget;
	private byte stepSmall = 1;
	private byte stepLarge = 2;
	byte mode;
	public Vector[] lists;
	private byte hr = 0;
	private byte min = 0;
	private byte sec = 0;
	private short elapsedSeconds = 0;
	private static Vector menuList = new Vector(1);
	private static Vector pendingRemoves = new Vector(1);
	public static int currentLevelId = -1;

	public GameController() {
		instance = this;
	}

	/**
	 * The constructor stores itself in instance, so creating one here is enough to fill the
	 * singleton.
	 */
	public static GameController getInstance() {
		if (instance == null) {
			new GameController();
		}
		return instance;
	}

	/**
	 * Each value is cast to byte, so only its low 8 bits are kept. cmdBuffer is created in
	 * reset(), so this must not run before reset().
	 */
	public final void setCommandBytes(int first, int second, int third) {
		this.cmdBuffer[0] = (byte) first;
		this.cmdBuffer[1] = (byte) second;
		this.cmdBuffer[2] = (byte) third;
	}

	@Override
	public final void reset() {
		GameState.getInstance().page = 2;
		// For example, a viewWidth of 240 gives 80.
		this.thirdWidth = (short) (GameData.viewWidth / 3);
		byte mode1 = GameOptions.mode;
		byte mode2 = GameOptions.mode;
		this.state2 = 3;
		new TextLayout();
		// Allocated here and nowhere else shown, so setCommandBytes and paint depend on reset()
		// having run first.
		this.cmdBuffer = new byte[3];
		ChatManager.getInstance().offsetX = 0;
		ChatManager.getInstance().offsetY = 0;
		this.hudImage = ImageLoader.loadImage("num9", "ingame");
		this.fromIndex = -1;
		this.comboIndex = -1;
		if (ChatManager.getInstance().touchEnabled) {
			this.cursorSprite = ImageLoader.loadSprite(3, ImageLoader.loadImageData("mousepoint", "mousepoint"), "mousepoint", "mousepoint", "ingame");
		}

		Date date = new Date();
		Calendar calendar;
		(calendar = Calendar.getInstance()).setTime(date);
		// The clock fields keep the local time at reset. The text below pads each part to two
		// digits, so 9:05:07 becomes "09 : 05 : 07".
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
		this.state = 0;
		this.pendingAction = -1;
		this.loadImages();
		this.commandQueue = new Vector();
	}

	/**
	 * Sets a 10000 count and marks the controller busy.
	 */
	public final void triggerTimeout() {
		this.actionTimer = 10000;
		this.busy = true;
	}

	/**
	 * An existing entry with the same id is unregistered first, so its screen and chat cleanup
	 * runs before the new object replaces it.
	 */
	public static void registerEntity(BaseUnit hero) {
		if (GameState.getInstance().itemMap.containsKey(hero.id) && GameState.getInstance().itemMap.get(hero.id) != null) {
			unregisterEntity(hero);
		}

		GameState.getInstance().itemMap.put(hero.id, hero);
		if (ChatManager.getInstance().activeScreen != null && GameScreen.getInstance().screenId == -38) {
			GameScreen screen = GameScreen.getInstance();
			// Only units on the current world level are added to the open list on screen -38.
			// itemCount is then updated to match the list size.
			if (hero.level == AppConfig.world.level) {
				if (GameState.getInstance().eventsA == null) {
					GameState.getInstance().eventsA = new Vector(1, 1);
				}

				screen.goBack();
				GameState.getInstance().eventsA.addElement(GameScreen.toRecord(hero));
				screen.itemCount = (short) GameState.getInstance().eventsA.size();
			}
		}
	}

	public static void registerItem(Npc2 item) {
		GameState.getInstance().monsterMap.put(item.id, item);
		// Only static items without a task are counted into gridBias2, and only once, because
		// register() is guarded by the registered flag. They are then taken off the occupied-cell
		// list.
		if (!item.hasTask && item.isStatic && !item.registered) {
			item.register();
			GameMap.instance.gridBias2++;
			clearItemRoute(item);
		}
	}

	public static void registerTrigger(PetSprite trigger) {
		if (GameState.getInstance().chatMap == null) {
			GameState.getInstance().chatMap = new Hashtable();
		}

		GameState.getInstance().chatMap.put(trigger.id, trigger);
	}

	public static void registerSpawn(Npc spawn) {
		if (GameState.getInstance().mailMap == null) {
			GameState.getInstance().mailMap = new Hashtable();
		}

		GameState.getInstance().mailMap.put(spawn.id, spawn);
	}

	public static void registerCollider(Decoration collider) {
		if (GameState.getInstance().questMap == null) {
			GameState.getInstance().questMap = new Hashtable();
		}

		GameState.getInstance().questMap.put(collider.id, collider);
	}

	/**
	 * The tags grid is allocated only when guildMap is first created, using the current map size.
	 * Tiles then mark their cell with 2, and removeTile resets the cell to 0.
	 */
	public static void registerTile(Building tile) {
		if (GameState.getInstance().guildMap == null) {
			GameState.getInstance().guildMap = new Hashtable();
			GameMap map = GameMap.instance;
			map.tags = new byte[map.mapRows][GameMap.instance.mapCols];
			GameState.getInstance();
			GameState.tickTotal = 0;
		}

		GameState.getInstance().guildMap.put(tile.id, tile);
		GameMap.instance.tags[tile.row][tile.col] = 2;
	}

	/**
	 * reserved holds, for each cell, a count of open bags. It is allocated together with
	 * friendMap, so it exists whenever friendMap does.
	 */
	public static void registerProjectile(Bag proj) {
		if (GameState.getInstance().friendMap == null) {
			GameMap map = GameMap.instance;
			map.reserved = new byte[map.mapRows][GameMap.instance.mapCols];
			GameState.getInstance().friendMap = new Hashtable();
		}

		// A bag already held under the same slot2 and id is removed first, and its cell count is
		// reduced if it was open. This keeps the count from rising twice when a bag is re-sent.
		if (GameState.getInstance().friendMap != null && !GameState.getInstance().friendMap.isEmpty()) {
			Enumeration enumeration = GameState.getInstance().friendMap.elements();

			while (enumeration.hasMoreElements()) {
				Bag other = (Bag) enumeration.nextElement();
				if (proj.slot2 == other.slot2 && proj.id == other.id) {
					if (proj.open) {
						GameMap.instance.reserved[proj.row][proj.col]--;
					}

					GameState.getInstance().friendMap.remove(Integer.valueOf(other.id));
					break;
				}
			}
		}

		// An open bag adds to its cell count when it has no count value (0) or when its count is
		// not a key in shopMap. If shopMap is null, only the zero case adds.
		if ((proj.count == 0 || GameState.getInstance().shopMap != null && !GameState.getInstance().shopMap.containsKey(proj.count)) && proj.open) {
			GameMap.instance.reserved[proj.row][proj.col]++;
		}

		GameState.getInstance().friendMap.put(proj.id, proj);
	}

	public static void registerBullet(Monster bullet) {
		GameState.getInstance().shopMap.put(bullet.id, bullet);
	}

	/**
	 * Matching needs row, slot and id to agree. Only the first match is disposed.
	 */
	public static void despawnProjectile(int id, int row, byte slot) {
		if (GameState.getInstance().friendMap != null && GameState.getInstance().friendMap != null && GameState.getInstance().friendMap != null && !GameState.getInstance().friendMap.isEmpty()) {
			Enumeration enumeration = GameState.getInstance().friendMap.elements();

			while (enumeration.hasMoreElements()) {
				Bag bag = (Bag) enumeration.nextElement();
				if (bag.row == row && slot == bag.slot2 && id == bag.id) {
					if (GameState.getInstance().chatMode == 4 && GameState.getInstance().chatIndex == id) {
						AppConfig.world.refresh();
					}

					if (bag.open) {
						GameMap.instance.reserved[bag.row][bag.col]--;
					}

					// animState is set before dispose() so the bag is left in state 3.
					bag.animState = 3;
					bag.dispose();
					return;
				}
			}
		}
	}

	public static void unregisterEntity(BaseUnit hero) {
		if (hero != null) {
			// If the unit being removed is the one held in battleMenu while screen -72 or -6 is
			// open, command 3 is sent before the unit is reset.
			if (GameState.getInstance().battleMenu != null && GameState.getInstance().battleMenu == hero && ChatManager.getInstance().activeScreen != null) {
				switch (GameScreen.getInstance().screenId) {
					case -72:
					case -6:
						ScreenManager.getInstance().sendCommand(3);
						break;
					default:
						break;
				}
			}

			GameState.getInstance().itemMap.remove(Integer.valueOf(hero.id));
			if (GameState.getInstance().chatMode == 2 && GameState.getInstance().chatIndex == hero.id) {
				AppConfig.world.refresh();
			}

			hero.reset();
			if (ChatManager.getInstance().activeScreen != null && GameScreen.getInstance().screenId == -38) {
				GameScreen.getInstance().removePlayer(hero);
			}
		}
	}

	public static void unregisterBullet(Monster bullet) {
		if (bullet != null) {
			bullet.reset();
			if (GameState.getInstance().chatMode == 3 && GameState.getInstance().chatIndex == bullet.id) {
				AppConfig.world.refresh();
			}

			GameState.getInstance().shopMap.remove(Integer.valueOf(bullet.id));
		}
	}

	public static void unregisterItem(Npc2 item) {
		if (item != null) {
			if (GameState.getInstance().chatMode == 1 && GameState.getInstance().chatIndex == item.id) {
				AppConfig.world.refresh();
			}

			// The gridBias2 count is reduced only while it is positive, so it never goes below
			// zero. registeredMap is set back to null once it empties, so readers must check it
			// for null.
			if (item.registered && GameMap.instance.gridBias2 > 0) {
				GameMap.instance.gridBias2--;
				if (GameState.getInstance().registeredMap.containsKey(item.id)) {
					GameState.getInstance().registeredMap.remove(Integer.valueOf(item.id));
					if (GameState.getInstance().registeredMap.isEmpty()) {
						GameState.getInstance().registeredMap = null;
					}
				}
			}

			GameState.getInstance().monsterMap.remove(Integer.valueOf(item.id));
			// Only unregistered items hold an entry in occupiedCells.
			if (GameMap.instance.occupiedCells != null && !item.registered) {
				// A single remaining entry is dropped without checking whether it is this item's
				// cell.
				if (GameMap.instance.occupiedCells.length == 1) {
					GameMap.instance.occupiedCells = null;
					return;
				}

				int index = -1;
				for (int i = 0; i < GameMap.instance.occupiedCells.length; i++) {
					if (GameMap.instance.occupiedCells[i][0] == item.row && GameMap.instance.occupiedCells[i][1] == item.col) {
						index = i;
						break;
					}
				}

				// The array is rebuilt one row shorter, copying the rows before and after the
				// match. For example, a length of 4 with a match at 1 copies row 0, then rows 2
				// and 3 into positions 1 and 2.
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

	/**
	 * Only the first tile with a matching row and id is removed. guildMap is set back to null once
	 * it is empty.
	 */
	public static void removeTile(int id, byte row) {
		if (GameState.getInstance().guildMap != null) {
			if (GameState.getInstance().guildMap != null && !GameState.getInstance().guildMap.isEmpty()) {
				Enumeration enumeration = GameState.getInstance().guildMap.elements();

				while (enumeration.hasMoreElements()) {
					Building tile = (Building) enumeration.nextElement();
					if (tile.row == row && id == tile.id) {
						if (GameState.getInstance().chatMode == 5 && GameState.getInstance().chatIndex == id) {
							// When screen 1 is showing this tile, its inputCode is sent as a
							// command before the world refresh.
							if (GameScreen.getInstance().screenId == 1) {
								ScreenManager.getInstance().sendCommand((int) GameScreen.getInstance().inputCode);
							}

							AppConfig.world.refresh();
						}

						GameMap.instance.tags[tile.row][tile.col] = 0;
						tile.setActive(false);
						tile.owner = null;
						tile.sprite = null;
						tile.active = false;
						GameState.getInstance().guildMap.remove(Integer.valueOf(tile.id));
						break;
					}
				}
			}

			if (GameState.getInstance().guildMap.isEmpty()) {
				GameState.getInstance().guildMap = null;
			}
		}
	}

	/**
	 * Same removal as in unregisterItem, but without the null check. occupiedCells must be
	 * non-null when this is called.
	 */
	public static void clearItemRoute(Npc2 item) {
		if (GameState.getInstance().chatMode == 1 && GameState.getInstance().chatIndex == item.id) {
			AppConfig.world.refresh();
		}

		if (GameMap.instance.occupiedCells.length == 1) {
			GameMap.instance.occupiedCells = null;
			return;
		}

		int index = -1;
		for (int i = 0; i < GameMap.instance.occupiedCells.length; i++) {
			if (GameMap.instance.occupiedCells[i][0] == item.row && GameMap.instance.occupiedCells[i][1] == item.col) {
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

	public static void unregisterTrigger(PetSprite trigger) {
		// Hashtable.contains checks values, so this asks whether this exact object is stored, and
		// then removes the entry by its id key.
		if (GameState.getInstance().chatMap != null && GameState.getInstance().chatMap.contains(trigger)) {
			GameState.getInstance().chatMap.remove(Integer.valueOf(trigger.id));
		}

		if (GameState.getInstance().chatMap != null && GameState.getInstance().chatMap.size() == 0) {
			GameState.getInstance().chatMap = null;
		}
	}

	// Splits the text at "#S" style markers into plain and styled segments and
	// appends them to the message lists selected by the type.
	public static void layoutRichText(String text, int width, byte type, String sizeInfo) {
		TextLayout layout = TextLayout.getInstance();
		layout.rangeWidth = 0;
		layout.columnWidth = 0;
		String markup = "";
		int markerCount = -1;
		layout.segments = new Vector(1, 1);

		// Each marker consumes text and resets i to -1, so the loop scans the remaining text from
		// its start again. It ends once text has been emptied.
		for (int i = 0; i < text.length(); i++) {
			int markerPos;
			if ((markerPos = text.indexOf("#S")) == -1) {
				layout.addText(sizeInfo, text, width, type);
				text = "";
			} else {
				if (markerPos != 0) {
					layout.addText(sizeInfo, text.substring(0, markerPos), width, type);
				}

				markerCount++;
				// A missing or non-numeric style digit, or one outside statValues, falls back to
				// style 1.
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
				// kept as the font part, so the text must contain "[" after a marker.
				String rest = text.substring(markerPos + 3);
				int bracketPos = rest.indexOf("[");
				String fontPart = rest.substring(1, bracketPos);
				String tail = rest.substring(bracketPos);
				String label = "";
				int closePos;
				if ((closePos = tail.indexOf("]")) != -1) {
					// For "#S2Fbig[Sword]!" this gives style 2, font "big", label "[Sword]", and
					// leaves "!" as the remaining text.
					label = tail.substring(0, closePos + 1);
				}

				// The markup string collects every marker in canonical form,
				// "#S<style>F<font>[label]", one after another.
				StringBuffer buffer = new StringBuffer();
				buffer.append(markup);
				buffer.append("#S");
				buffer.append(styleIndex);
				buffer.append("F");
				buffer.append(fontPart);
				buffer.append(tail.substring(0, closePos + 1));
				markup = buffer.toString();
				layout.rangeWidth += GameData.titleFont.stringWidth(label);
				layout.addSegment(sizeInfo, layout.rangeWidth, GameData.viewWidth, color, label, type);
				text = tail.substring(closePos + 1);
				i = -1;
			}
		}

		// The first segment's label becomes the marker count followed by the markup. For the
		// example above it becomes "1#S2Fbig[Sword]".
		if (markerCount != -1) {
			((TextSegment) layout.segments.elementAt(0)).label = new StringBuilder(String.valueOf(markerCount + 1)).append(markup).toString();
		}

		// Every listed type is also pushed to listB, which is capped at 20. Types 0, 3 and 4 are
		// capped by currentRace instead of 20 in their own list.
		switch (type) {
			case 0:
			case 11:
				GameState.getInstance().listE = TextLayout.pushHistory(GameState.getInstance().listE, layout.segments, GameData.currentRace);
				GameState.getInstance().listB = TextLayout.pushHistory(GameState.getInstance().listB, layout.segments, (byte) 20);
				break;
			case 1:
				GameState.getInstance().listI = TextLayout.pushHistory(GameState.getInstance().listI, layout.segments, (byte) 20);
				GameState.getInstance().listB = TextLayout.pushHistory(GameState.getInstance().listB, layout.segments, (byte) 20);
				break;
			case 2:
				GameState.getInstance().listH = TextLayout.pushHistory(GameState.getInstance().listH, layout.segments, (byte) 20);
				GameState.getInstance().listB = TextLayout.pushHistory(GameState.getInstance().listB, layout.segments, (byte) 20);
				break;
			case 3:
				GameState.getInstance().listC = TextLayout.pushHistory(GameState.getInstance().listC, layout.segments, GameData.currentRace);
				GameState.getInstance().listB = TextLayout.pushHistory(GameState.getInstance().listB, layout.segments, (byte) 20);
				break;
			case 4:
				GameState.getInstance().listD = TextLayout.pushHistory(GameState.getInstance().listD, layout.segments, GameData.currentRace);
				GameState.getInstance().listB = TextLayout.pushHistory(GameState.getInstance().listB, layout.segments, (byte) 20);
				break;
			case 10:
				GameState.getInstance().listJ = TextLayout.pushHistory(GameState.getInstance().listJ, layout.segments, (byte) 20);
				GameState.getInstance().listB = TextLayout.pushHistory(GameState.getInstance().listB, layout.segments, (byte) 20);
				break;
			default:
				break;
		}

		if (ChatManager.getInstance().activeScreen != null && GameScreen.getInstance().screenId == 42) {
			GameScreen.getInstance().dirty4 = false;
			GameScreen.getInstance().refreshList();
		}

		// segments is cleared before scrollItems runs, so that call cannot read this layout's
		// segments.
		layout.segments = null;
		if (ChatManager.getInstance().activeScreen != null && GameScreen.getInstance().screenId == 42) {
			GameScreen.getInstance().scrollItems(type);
		}
	}

	@Override
	public final void paint(Graphics graphics) {
		// State 0 draws only the main view. State 1 adds the map layer, the path sprite, the
		// tooltip, the direction marker and the panel images on top.
		switch (this.state) {
			case 0:
				this.drawMain(graphics);
				return;
			case 1: {
				this.drawMain(graphics);
				if ((this.mapType == 1 && GameMap.instance.mainLayer != null || this.mapType == 2 && GameMap.instance.overlayLayer != null) && this.activeSprite != null) {
					if (this.mapType == 1) {
						GameMap.instance.mainLayer.drawAt(graphics, 0, 0, -GameState.getInstance().cameraX, -GameState.getInstance().cameraY);
					} else if (this.mapType == 2) {
						GameMap.instance.overlayLayer.drawAt(graphics, 0, 0, -GameState.getInstance().cameraX, -GameState.getInstance().cameraY);
					}

					if (this.pathPoints != null && (this.mapType == 1 || this.mapType == 2)) {
						// Map positions are turned into screen positions by subtracting the camera
						// offset.
						int x = this.cursorPos[0] - GameState.getInstance().cameraX;
						int y = this.cursorPos[1] - GameState.getInstance().cameraY;
						if (this.activeSprite != null && this.activeSprite.animation != -1) {
							this.activeSprite.draw(graphics, x, y);
						}

						if (this.cursor != -1 && tooltip != null) {
							tooltip.paint();
						}

						if (this.direction >= 0) {
							int pointX = this.pathPoints[this.direction][0] - GameState.getInstance().cameraX;
							int pointY = this.pathPoints[this.direction][1] - GameState.getInstance().cameraY;
							if (GameState.getInstance().sceneL != null && AppConfig.world.tileSize >= 0) {
								GameState.getInstance().sceneL.drawAt(graphics, AppConfig.world.tileSize, 0, pointX, pointY);
							}
						}
					}

					ChatManager.getInstance().setCursor(this.cmdBuffer[1], this.cmdBuffer[2], this.showCursor);
				}

				if (this.state == 1) {
					if (this.mapType != 2 && this.mapType != 1) {
						break;
					}

					for (int i = 0; i < Labels.panelLayouts.length; i++) {
						// A panel image is drawn only when tileImages has exactly one entry per
						// panel layout.
						if (GameMap.instance.tileImages != null && GameMap.instance.tileImages.length == Labels.panelLayouts.length && GameMap.instance.tileImages[i] != null) {
							DrawUtil.drawImageCentered(GameMap.instance.tileImages[i], Labels.panelLayouts[i][0], Labels.panelLayouts[i][1], Labels.panelLayouts[i][2], Labels.panelLayouts[i][3]);
						}
					}
				}
				break;
			}
			default:
				break;
		}
	}
}
