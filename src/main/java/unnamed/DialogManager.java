/*
 * Runs the game's modal dialogs: two-action text prompts, a timed item list, status-effect info,
 * an event ranking list and the two-sided trade screen. setState and the other show methods pick a
 * dialog type and a phase, and fill three cursor cells that choose the softkeys and gate select
 * and confirm. paint draws by phase. sendCommand, called each frame with an elapsed step, routes
 * keys and touches to select (left action), confirm (right action) or handleAction (trade
 * navigation), which send requests through PacketSender and in many branches switch ScreenManager
 * to screen 7. reset must run first, since it allocates the cursor array.
 */
package unnamed;

import game.SunGameStart;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * NetworkLink implementation shared through the static instance: the constructor registers each
 * new object there, getInstance creates one only when none is registered, and dispose clears it so
 * the next getInstance starts with fresh fields.
 */
public final class DialogManager implements NetworkLink {
	public static DialogManager instance;
	private String message;
	private String[] lines;
	private String[] items;
	/**
	 * Dialog kind read by select, confirm, the touch handling and the phase-2 timeout; setState
	 * stores it only after building the panel and softkey cells.
	 */
	public byte dialogType;
	/**
	 * Sub-choice passed to setState; only dialog 102 reads it, in select and confirm, to pick
	 * among its actions.
	 */
	private byte option;
	/**
	 * Selects the paint and sendCommand branches: 2 and 3 draw the text panel with softkeys, -3
	 * the item list, 9 the trade screen. Any other value draws nothing here, and only the touch
	 * handling at the end of sendCommand runs.
	 */
	private byte phase;
	/**
	 * In the list phase this is the highlighted row counted from the top of the visible window,
	 * and cursorPage is the index of the first visible item, so the selected item is their sum
	 * (see cursorIndex).
	 */
	private byte cursorRow;
	private byte cursorPage;
	/**
	 * Number of list rows that fit, set by refreshList from the screen height; it bounds both the
	 * drawing and the cursor wrap in the list phase.
	 */
	private byte visibleRows;
	/**
	 * Frame counter cycled 0..7 while dialog 10 is shown in phase 2; the list phase sets it to 20
	 * when key code 256 is held.
	 */
	private byte animTick;
	/**
	 * Three softkey cells written by setCursorCells. paint passes cells 1 and 2 to the softkey
	 * drawing; 100 in cell 1 makes select return at once, and 100 in cell 2 does the same for
	 * confirm. In the list, cell 2 equal to 2 lets the description scroll, and equal to 7 makes
	 * confirm open the highlighted item. Null until reset runs.
	 */
	private byte cursor[];
	/**
	 * Title of the info view: the status name from showItemInfo or the item name in the list
	 * details. onSay closes the dialog when a reported text occurs in it, and tooltipColor holds
	 * the item's nameColor for drawing it.
	 */
	private String tooltip;
	private int tooltipColor;
	/**
	 * Countdown reduced by the step passed to sendCommand. setState arms 15000 for dialogs 11, 12,
	 * 13 and 18, whose phase-2 branch answers on their behalf when it runs out. resetScroll arms
	 * 3000 as the pause before the list description starts scrolling. Holding key code 4 or 256
	 * zeroes it.
	 */
	private int timer;
	/**
	 * Text or menu panel being shown; setState drops it first. On the trade screen a non-null
	 * panel is an open popup that takes all key input, and confirm or closePanel closes it again.
	 */
	private TwoDialogPanel panel;
	/**
	 * Six-slot grids of the trade screen: listA shows auctionMap beside the player's own name, and
	 * listB shows tradeMap beside pendingName. buildLayout creates both, and handleAction with
	 * code 6 drops them.
	 */
	public ItemGrid listA;
	public ItemGrid listB;
	/**
	 * Trade lock flags. accepted covers listA's column with a tiled overlay and cuts every action
	 * menu down to the confirm entry. frozen covers listB's column and, unless accepted is set,
	 * replaces the menu with the lock-and-confirm pair in every focus state except the tab bar.
	 */
	public boolean accepted;
	public boolean frozen;
	private Sprite button;
	/**
	 * Tab last requested from the server; updateTab sends a new trade start only when GameScreen's
	 * selected tab differs from it.
	 */
	public byte tabIndex;
	public byte menuType;
	/**
	 * Outer grid of the trade screen (cell 1,1 the offers, 2,1 the tab bar, 3,1 the bag) and the
	 * 3-by-3 grid inset two pixels inside cell 1,1 that places the names, the two offer grids, the
	 * money boxes and the deal button.
	 */
	private TileGrid layoutA;
	private TileGrid layoutB;
	/**
	 * Trade focus: 0 listA, 1 listB, 2 the player's money box, 3 the tab bar, 4 the bag grid.
	 * handleAction moves between them with the arrow codes, and checkPointer does so by touch.
	 */
	public byte subState;
	/**
	 * List description scrolling: scrollPhase 1 waits for timer and 2 moves. scrollX offsets the
	 * wrapped lines and scrollY the GameController pages; scrollStep is the per-frame shift,
	 * negative to reverse; scrollLimit is the clip height that both triggers and restarts
	 * scrolling.
	 */
	private byte scrollPhase;
	private byte scrollStep;
	private short scrollX;
	private short scrollY;
	private short scrollLimit;
	/**
	 * Size of the list frame computed by refreshList; paint centres the frame and derives the row
	 * origin from it.
	 */
	private short panelWidth;
	private short panelHeight;
	/**
	 * Menu entries that select shows through applyMessage when dialog 8 is open with cell 1 equal
	 * to 4.
	 */
	public final String[] labels = {"Ném Xúc Xắc", "Từ Bỏ"};
	/**
	 * Input gate: while false, sendCommand does nothing; paint passes it to the softkey drawing.
	 */
	private boolean active;
	
	/**
	 * Registers this object as the shared instance. The cursor array is not allocated here, so
	 * reset must follow before setCursorCells, paint or sendCommand touch it.
	 */
	public DialogManager() {
		this.active = false;
		this.message = "";
		this.tooltip = "";
		this.accepted = false;
		this.frozen = false;
		DialogManager.instance = this;
	}
	
	/**
	 * Creates an instance only when none is registered; the constructor does the registering, so
	 * the object returned is the new one.
	 */
	public static DialogManager getInstance() {
		if (DialogManager.instance == null) {
			new DialogManager();
		}
		return DialogManager.instance;
	}
	
	/**
	 * Gives the three softkey cells fresh zeroed storage; it must precede every setCursorCells
	 * call.
	 */
	@Override
	public final void reset() {
		this.cursor = new byte[3];
	}
	/**
	 * Unregisters the instance and clears the revival countdown (timeB, timeC and timeD back to
	 * -1, textI emptied), so nothing carries into a later dialog.
	 */
	@Override
	public final void dispose() {
		DialogManager.instance = null;
		GameState.timeB = -1L;
		GameState.timeD = -1L;
		GameState.timeC = -1L;
		GameState.textI = "";
	}
	@Override
	public final void setActive(final boolean active) {
		this.active = active;
	}
	/**
	 * Writes all three cells at once, narrowing each to a byte, so values must stay within
	 * -128..127; 100 is the value select and confirm treat as disabled.
	 */
	private void setCursorCells(final int n, final int n2, final int n3) {
		this.cursor[0] = (byte)n;
		this.cursor[1] = (byte)n2;
		this.cursor[2] = (byte)n3;
	}
	
	/**
	 * An open InfoScreen draws instead of the dialog, whatever the phase.
	 */
	@Override
	public final void paint(final Graphics graphics) {
		if (InfoScreen.getInstance() != null) {
			InfoScreen.getInstance().paint(graphics);
			return;
		}
		switch (this.phase) {
		// Phase 2: the softkey bar spans the panel's lineCount plus one sample glyph width and
		// sits one text line above the bottom of a centred box of contentHeight. With screenWidth
		// 240, lineCount 160 and fontWidthSample 10, x is (240-160)/2 - 5 - 2 = 33 and the width
		// is 174.
		case 2: {
			this.panel.paint(graphics);
			ChatManager.getInstance().drawSoftkeyPair(this.cursor[1], this.cursor[2], this.active, (GameData.screenWidth - this.panel.lineCount) / 2 - (GameData.fontWidthSample >> 1) - 2, (GameData.screenHeight - this.panel.contentHeight) / 2 + this.panel.contentHeight - GameData.fontHeight - 2, this.panel.lineCount + GameData.fontWidthSample + 4);
			break;
		}
		// Phase 3 anchors the softkeys to the panel's own rectangle instead, one text line above
		// its bottom edge.
		case 3: {
			this.panel.paint(graphics);
			ChatManager.getInstance().drawSoftkeyPair(this.cursor[1], this.cursor[2], this.active, this.panel.panelX, this.panel.panelY + this.panel.panelHeight - GameData.fontHeight - 2, this.panel.panelWidth);
			break;
		}
		// Phase -3, the timed item list. The frame is centred; items start 16 pixels right of and
		// 8 pixels below its corner, and each row is fontHeight + 12 high, so with fontHeight 14
		// the highlight for cursorRow 2 is drawn 52 pixels below the first row. auctionIds is the
		// ARGB highlight strip that refreshList builds at the frame's inner width.
		case -3: {
			ChatManager.getInstance().drawCenteredFrame(this.panelWidth, this.panelHeight);
			final short n = (short)(16 + (GameData.screenWidth - this.panelWidth) / 2);
			final short n2 = (short)(8 + (GameData.screenHeight - this.panelHeight) / 2);
			if (GameState.getInstance().auctionIds != null) {
				graphics.drawRGB(GameState.getInstance().auctionIds, 0, this.panelWidth - 28, n - 4, n2 + this.cursorRow * (GameData.fontHeight + 12), this.panelWidth - 28, GameData.fontHeight + 8, true);
			}
			// With more items than rows, only visibleRows items starting at cursorPage are drawn;
			// otherwise all of them are drawn from index 0.
			if (GameState.getInstance().itemsVec.size() > this.visibleRows) {
				for (byte b = 0; b < this.visibleRows; ++b) {
					drawItem(graphics, (RecordData)GameState.getInstance().itemsVec.elementAt(b + this.cursorPage), n, (short)(n2 + b * (GameData.fontHeight + 12)));
				}
			}
			else {
				for (byte b2 = 0; b2 < GameState.getInstance().itemsVec.size(); ++b2) {
					drawItem(graphics, (RecordData)GameState.getInstance().itemsVec.elementAt(b2), n, (short)(n2 + b2 * (GameData.fontHeight + 12)));
				}
			}
			// Scrollbar along the frame's right edge, from the first row's top to 8 pixels above
			// the frame bottom, showing visibleRows out of the item count with the selected index
			// as its position.
			final short n3 = (short)((GameData.screenWidth + this.panelWidth) / 2 - 14);
			final short n4 = (short)((GameData.screenHeight + this.panelHeight) / 2 - 8);
			ChatManager.getInstance().setProgressRange(n3, n2, n4, this.visibleRows, GameState.getInstance().itemsVec.size(), (byte)(this.cursorRow + this.cursorPage));
			// Cell 1 equal to 100 is the details mode that confirm switches to. It draws the
			// header, the item name centred in its colour (anchor 17, HCENTER|TOP), and the
			// wrapped description clipped to contentHeight - 26 and shifted by scrollX.
			if (this.cursor[1] == 100) {
				GameController.getInstance();
				GameController.drawHeader(graphics, "", this.message, "");
				graphics.setColor(this.tooltipColor);
				graphics.drawString(this.tooltip, GameData.screenWidth / 2, 2, 17);
				final short n5 = (short)(GameData.contentHeight - 26);
				if (this.lines != null) {
					final short top = (short)(GameData.fontHeight + 16);
					graphics.setClip(0, top, GameData.screenWidth, n5);
					GameController.getInstance();
					GameController.drawLines(graphics, this.lines, 12, top + this.scrollX);
					ChatManager.getInstance();
					ChatManager.clearScreen();
					// While a message is set and the player is dead, GameController's pages are
					// drawn below the description, one page per line. Each segment takes its own
					// colour and advances x by its width in titleFont, and all of it is shifted by
					// scrollY.
					if (!this.message.equals("") && GameState.getInstance().isDead) {
						final short n6 = (short)((GameData.fontHeight + 3 << 1) + GameData.contentHeight + 3 + 13);
						graphics.setClip(0, n6, GameData.screenWidth, n5 + 3);
						graphics.setClip(0, n6, GameData.screenWidth, n5 + 2);
						for (byte b6 = 0; b6 < GameController.getInstance().pages.length; ++b6) {
							int n7 = 12;
							final int n8 = n6 + b6 * GameData.fontHeight + this.scrollY;
							for (byte b7 = 0; b7 < GameController.getInstance().pages[b6].size(); ++b7) {
								final int color = ((TextSegment)GameController.getInstance().pages[b6].elementAt(b7)).color;
								final String text = ((TextSegment)GameController.getInstance().pages[b6].elementAt(b7)).text;
								graphics.setColor(color);
								graphics.drawString(text, n7, n8, 20);
								n7 += GameData.titleFont.stringWidth(text);
							}
						}
						ChatManager.getInstance();
						ChatManager.clearScreen();
						ChatManager.getInstance();
						ChatManager.clearScreen();
					}
				}
			}
			ChatManager.getInstance().drawSoftkeyBars(this.cursor[1], this.cursor[2], this.active);
			break;
		}
		// Phase 9, the trade screen, drawn back to front. The player's side comes first (name,
		// listA frame and items, money box, focus frame when subState is 2, overlay when
		// accepted), then the partner's side with its overlay when frozen. After that come the
		// deal button in the centre cell, the tab bar, the bag grid, the gold figure, any popup
		// panel, the softkeys, and the input handler last so it draws on top.
		case 9: {
			ChatManager.getInstance();
			final Graphics graphics2 = ChatManager.graphics;
			ChatManager.drawTitle("Giao Dịch");
			DrawUtil.drawFrame(this.layoutA.getCell(1, 1).x, this.layoutA.getCell(1, 1).y, this.layoutA.getCell(1, 1).width, this.layoutA.getCell(1, 1).height, UiText.rowColorsC, true);
			DrawUtil.drawString(PlayerUnit.active.label, this.layoutB.getCell(1, 1).x, this.layoutB.getCell(1, 1).y, 8142636, 0);
			DrawUtil.drawFrame(this.layoutB.getCell(2, 1).x, this.layoutB.getCell(2, 1).y, this.layoutB.getCell(2, 1).width, this.layoutB.getCell(2, 1).height, UiText.buttonColors, true);
			this.listA.drawItems(GameState.getInstance().auctionMap);
			GameController.getInstance();
			GameController.drawMoneyBox(ChatManager.graphics, GameState.getInstance().auctionPrice, this.layoutB.getCell(3, 1).x, this.layoutB.getCell(3, 1).y + 7, this.layoutB.getCell(3, 1).width, this.layoutB.getCell(3, 1).height);
			if (this.subState == 2) {
				PanelRenderer.getInstance().drawChooseFrame(ChatManager.graphics, this.layoutB.getCell(3, 1).x, this.layoutB.getCell(3, 1).y + 7, this.layoutB.getCell(3, 1).width, this.layoutB.getCell(3, 1).height);
			}
			if (this.accepted) {
				DrawUtil.drawTiled(ChatManager.graphics, (byte)0, this.layoutB.getCell(2, 1).x, this.layoutA.getCell(1, 1).y, this.layoutB.getCell(2, 1).width, this.layoutA.getCell(1, 1).height);
				DrawUtil.drawRect(this.layoutB.getCell(2, 1).x, this.layoutA.getCell(1, 1).y, this.layoutB.getCell(2, 1).width, this.layoutA.getCell(1, 1).height, 8050176);
			}
			DrawUtil.drawString(GameState.getInstance().pendingName, this.layoutB.getCell(1, 3).x, this.layoutB.getCell(1, 3).y, 8142636, 0);
			DrawUtil.drawFrame(this.layoutB.getCell(2, 3).x, this.layoutB.getCell(2, 3).y, this.layoutB.getCell(2, 3).width, this.layoutB.getCell(2, 3).height, UiText.buttonColors, true);
			this.listB.drawItems(GameState.getInstance().tradeMap);
			GameController.getInstance();
			GameController.drawMoneyBox(ChatManager.graphics, GameState.getInstance().auctionCount, this.layoutB.getCell(3, 3).x, this.layoutB.getCell(3, 3).y + 7, this.layoutB.getCell(3, 3).width, this.layoutB.getCell(3, 3).height);
			if (this.frozen) {
				DrawUtil.drawTiled(ChatManager.graphics, (byte)0, this.layoutB.getCell(2, 3).x, this.layoutA.getCell(1, 1).y, this.layoutB.getCell(2, 3).width, this.layoutA.getCell(1, 1).height);
				DrawUtil.drawRect(this.layoutB.getCell(2, 3).x, this.layoutA.getCell(1, 1).y, this.layoutB.getCell(2, 3).width, this.layoutA.getCell(1, 1).height, 8050176);
			}
			this.button.draw(ChatManager.graphics, 0, 0, this.layoutB.getCell(2, 2).centerX, this.layoutB.getCell(2, 2).centerY);
			GameScreen.getInstance().layout.paint(ChatManager.graphics);
			DrawUtil.drawFrame(this.layoutA.getCell(3, 1).x, this.layoutA.getCell(3, 1).y, this.layoutA.getCell(3, 1).width, this.layoutA.getCell(3, 1).height, UiText.rowColorsC, true);
			GameState.getInstance().dialogA.drawItems(GameState.getInstance().nameTable);
			GameScreen.getInstance();
			GameScreen.paintNumberPopup(ChatManager.graphics, PlayerUnit.gold, -1, GameData.screenHeight - 18, true);
			if (this.panel != null) {
				this.panel.paint(graphics);
			}
			ChatManager.getInstance().drawSoftkeyBars(this.cursor[1], this.cursor[2], this.active);
			GameState.inputHandler.paint();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Builds the trade screen geometry from the screen size and resets focus. The outer grid
	 * starts at (14, 46) and is screenWidth - 28 wide and screenHeight - 93 high with the weights
	 * 50, 17 and 31; on a 240x320 screen that is a 212 by 227 area. Each offer grid is 70 pixels
	 * wide, centred in its cell and placed (height - 46)/2 + 2 below the cell top, so a 100-wide
	 * cell puts it 15 pixels in.
	 */
	private void buildLayout() {
		final short n = (short)(GameData.screenWidth - 28);
		final short n2 = (short)(GameData.screenHeight - 46 - 47);
		this.layoutA = new TileGrid((short)14, (short)46, n, n2, (short)3, (short)1, new short[] { 50, 17, 31 }, new short[] { 100 });
		final short n3 = (short)(this.layoutA.getCell(1, 1).x + 2);
		final short n4 = (short)(this.layoutA.getCell(1, 1).y + 2);
		final short n5 = (short)(this.layoutA.getCell(1, 1).width - 4);
		final short n6 = (short)(this.layoutA.getCell(1, 1).height - 4);
		this.layoutB = new TileGrid(n3, n4, n5, n6, (short)3, (short)3, new short[] { 25, 48, 15 }, new short[] { 38, 24, 38 });
		DrawUtil.drawFrame(this.layoutB.getCell(2, 1).x, this.layoutB.getCell(2, 1).y, this.layoutB.getCell(2, 1).width, this.layoutB.getCell(2, 1).height, UiText.buttonColors, true);
		final int n7 = this.layoutB.getCell(2, 1).x + (this.layoutB.getCell(2, 1).width - 70 >> 1);
		final int n8 = this.layoutB.getCell(2, 1).y + (this.layoutB.getCell(2, 1).height - 46 >> 1);
		this.listA = new ItemGrid(n7, n8 + 2, 70, this.layoutB.getCell(2, 1).height, 6, false);
		final int n9 = this.layoutB.getCell(2, 3).x + (this.layoutB.getCell(2, 3).width - 70 >> 1);
		final int n10 = this.layoutB.getCell(2, 3).y + (this.layoutB.getCell(2, 3).height - 46 >> 1);
		this.listB = new ItemGrid(n9, n10 + 2, 70, this.layoutB.getCell(2, 3).height, 6, false);
		GameScreen.getInstance().layout.setup(this.layoutA.getCell(2, 1).x, (short)(this.layoutA.getCell(2, 1).y + 5), this.layoutA.getCell(2, 1).width, (short)30, GameScreen.defaultCategories, (byte)0);
		final short x = this.layoutA.getCell(3, 1).x;
		final int n11 = this.layoutA.getCell(3, 1).y + 4;
		// The bag grid is stored on GameState with bagCapacity slots, so the trade code here and
		// select's bag-based branches work on the same grid.
		GameState.getInstance().dialogA = new ItemGrid(x, n11 + 2, this.layoutA.getCell(3, 1).width, this.layoutA.getCell(3, 1).height, GameState.getInstance().bagCapacity, true);
		this.button = ImageLoader.loadSprite(1, "deal", "deal", "deal", "ui");
		// Softkeys 4 and 2, and focus starts on the bag grid (subState 4).
		this.setCursorCells(1, 4, 2);
		this.subState = 4;
	}
	
	/**
	 * Trade-screen navigation. Codes 1 to 4 come from sendCommand's arrow key codes and move
	 * within the focused widget, handing focus on at its edge. Down past listA's or listB's last
	 * row goes to the money box, right past listA's last column goes to listB, and left from
	 * listB's first column goes back to listA; the money box, tab bar and bag chain vertically.
	 * Code 5 picks the action menu entries for the focus, and 6 releases the trade grids and item
	 * maps.
	 */
	private void handleAction(final byte b) {
		String[] array = null;
		menuChosen: {
			fallbackMenu: switch (this.subState) {
			case 0: {
				switch (b) {
				case 1: {
					this.listA.moveUp();
					break;
				}
				case 2: {
					if (this.listA.absoluteRow() < (byte)this.listA.pageCount - 1) {
						this.listA.moveDown();
						break;
					}
					this.listA.setActive(false);
					GameScreen.getInstance().layout.focused = false;
					this.subState = 2;
					break;
				}
				case 3: {
					this.listA.moveLeft();
					break;
				}
				case 4: {
					if (this.listA.cursorCol < (byte)this.listA.columns - 1) {
						this.listA.moveRight();
						break;
					}
					this.listA.setActive(false);
					this.listB.setActive(true);
					this.subState = 1;
					break;
				}
				// The menu depends on lock state and content: accepted leaves only the confirm
				// entry; otherwise an item under the cursor adds two entries ahead of the lock and
				// confirm pair; frozen jumps to the shared pair below the switch.
				case 5: {
					if (this.accepted) {
						array = new String[] { "Xác Nhận Giao Dịch" };
						break;
					}
					if (!this.frozen) {
						if (this.listA.hasItemAt(GameState.getInstance().auctionMap)) {
							array = new String[] { "Xem Thuộc Tính", "Thu Hồi Hàng Hóa", "Khóa Giao Dịch", "Xác Nhận Giao Dịch" };
							break;
						}
						array = new String[] { "Khóa Giao Dịch", "Xác Nhận Giao Dịch" };
						break;
					}
					break fallbackMenu;
				}
				default:
					break;
				}
				break menuChosen;
			}
			case 1: {
				switch (b) {
				case 1: {
					this.listB.moveUp();
					break;
				}
				case 2: {
					if (this.listB.absoluteRow() < (byte)this.listB.pageCount - 1) {
						this.listB.moveDown();
						break;
					}
					this.listB.setActive(false);
					GameScreen.getInstance().layout.focused = false;
					this.subState = 2;
					break;
				}
				case 3: {
					if (this.listB.cursorCol > 0) {
						this.listB.moveLeft();
						break;
					}
					this.listB.setActive(false);
					this.listA.setActive(true);
					this.subState = 0;
					break;
				}
				case 4: {
					this.listB.moveRight();
					break;
				}
				case 5: {
					if (this.accepted) {
						array = new String[] { "Xác Nhận Giao Dịch" };
						break;
					}
					if (!this.frozen) {
						if (this.listB.hasItemAt(GameState.getInstance().tradeMap)) {
							array = new String[] { "Xem Thuộc Tính", "Khóa Giao Dịch", "Xác Nhận Giao Dịch" };
							break;
						}
						array = new String[] { "Khóa Giao Dịch", "Xác Nhận Giao Dịch" };
						break;
					}
					break fallbackMenu;
				}
				default:
					break;
				}
				break menuChosen;
			}
			case 2: {
				switch (b) {
				case 1: {
					this.listA.setActive(true);
					this.subState = 0;
					break;
				}
				case 2: {
					GameScreen.getInstance().layout.focused = true;
					this.subState = 3;
					break;
				}
				case 5: {
					if (this.accepted) {
						array = new String[] { "Xác Nhận Giao Dịch" };
						break;
					}
					if (!this.frozen) {
						array = new String[] { "Chuyển Tiền", "Khóa Giao Dịch", "Xác Nhận Giao Dịch" };
						break;
					}
					break fallbackMenu;
				}
				default:
					break;
				}
				break menuChosen;
			}
			case 3: {
				switch (b) {
				case 1: {
					GameScreen.getInstance().layout.focused = false;
					this.subState = 2;
					break;
				}
				case 2: {
					GameScreen.getInstance().layout.focused = false;
					GameState.getInstance().dialogA.setActive(true);
					this.subState = 4;
					break;
				}
				case 3: {
					GameScreen.getInstance().layout.selectPrevious();
					break;
				}
				case 4: {
					GameScreen.getInstance().layout.selectNext();
					break;
				}
				case 5: {
					if (this.accepted) {
						array = new String[] { "Xác Nhận Giao Dịch" };
						break;
					}
					array = new String[] { "Khóa Giao Dịch", "Xác Nhận Giao Dịch" };
					break;
				}
				default:
					break;
				}
				// Any key on the tab bar, including keys that only move focus, checks whether the
				// selected tab changed and requests its contents.
				this.updateTab();
				break menuChosen;
			}
			case 4: {
				switch (b) {
				case 1: {
					if (GameState.getInstance().dialogA.absoluteRow() > 0) {
						GameState.getInstance().dialogA.moveUp();
						break;
					}
					GameState.getInstance().dialogA.setActive(false);
					GameScreen.getInstance().layout.focused = true;
					this.subState = 3;
					break;
				}
				case 2: {
					if (GameState.getInstance().dialogA.absoluteRow() < (byte)GameState.getInstance().dialogA.pageCount - 1) {
						GameState.getInstance().dialogA.moveDown();
					}
					break;
				}
				case 3: {
					GameState.getInstance().dialogA.moveLeft();
					break;
				}
				case 4: {
					GameState.getInstance().dialogA.moveRight();
					break;
				}
				case 5: {
					if (this.accepted) {
						array = new String[] { "Xác Nhận Giao Dịch" };
						break;
					}
					if (!this.frozen && GameState.getInstance().dialogA.hasItemAt(GameState.getInstance().nameTable)) {
						array = new String[] { "Xem Thuộc Tính", "Thêm Hàng Hóa", "Khóa Giao Dịch", "Xác Nhận Giao Dịch" };
						break;
					}
					break fallbackMenu;
				}
				default:
					break;
				}
				break menuChosen;
			}
			default:
				break menuChosen;
			}
			// Locked trade: only the lock and confirm entries remain
			array = new String[] { "Khóa Giao Dịch", "Xác Nhận Giao Dịch" };
		}
		// Shows the chosen entries as a popup through GameController with the codes 9 and 8; keys
		// that only move focus leave the array null and show nothing.
		if (array != null && !array.equals("")) {
			GameController.getInstance();
			GameController.applyMessage((byte)9, array, (byte)8);
		}
		// Code 6 drops the grids, layouts, button and both item maps; setState with dialog 9
		// builds them again through buildLayout.
		if (b == 6) {
			this.button = null;
			this.listB = null;
			this.listA = null;
			this.layoutB = null;
			this.layoutA = null;
			GameState.getInstance().tradeMap = null;
			GameState.getInstance().auctionMap = null;
		}
	}
	
	/**
	 * Touch routing for the trade screen. A tap inside a widget moves focus to it and deactivates
	 * the others. A second tap on the focused money box opens its menu through select, and taps on
	 * the tab bar go to the bar's own input and then to updateTab. The listA test stands apart
	 * from the else-if chain that follows. Afterwards both offer grids always receive the touch,
	 * and the bag receives it only when focused.
	 */
	private void checkPointer() {
		if (ChatManager.getInstance().hit(this.listA.posX, this.listA.posY, this.listA.getContentWidth(), this.listA.getContentHeight()) && this.subState != 0) {
			this.subState = 0;
			this.listA.setActive(true);
			this.listB.setActive(false);
			GameScreen.getInstance().layout.focused = false;
			GameState.getInstance().dialogA.setActive(false);
		}
		if (ChatManager.getInstance().hit(this.listB.posX, this.listB.posY, this.listB.getContentWidth(), this.listB.getContentHeight())) {
			if (this.subState != 1) {
				this.subState = 1;
				this.listA.setActive(false);
				this.listB.setActive(true);
				GameScreen.getInstance().layout.focused = false;
				GameState.getInstance().dialogA.setActive(false);
			}
		}
		else if (ChatManager.getInstance().hit(this.layoutB.getCell(3, 1).x, this.layoutB.getCell(3, 1).y, this.layoutB.getCell(3, 1).width, this.layoutB.getCell(3, 1).height)) {
			if (this.subState != 2) {
				this.subState = 2;
				this.listA.setActive(false);
				this.listB.setActive(false);
				GameScreen.getInstance().layout.focused = false;
				GameState.getInstance().dialogA.setActive(false);
			}
			else {
				this.select();
			}
		}
		else if (ChatManager.getInstance().hit(this.layoutA.getCell(2, 1).x, this.layoutA.getCell(2, 1).y, this.layoutA.getCell(2, 1).width, this.layoutA.getCell(2, 1).height)) {
			if (this.subState != 3) {
				this.subState = 3;
				this.listA.setActive(false);
				this.listB.setActive(false);
				GameScreen.getInstance().layout.focused = true;
				GameState.getInstance().dialogA.setActive(false);
			}
			GameScreen.getInstance().layout.updateInput();
			this.updateTab();
		}
		else if (ChatManager.getInstance().hit(GameState.getInstance().dialogA.posX, GameState.getInstance().dialogA.posY, GameState.getInstance().dialogA.getContentWidth(), GameState.getInstance().dialogA.getContentHeight()) && this.subState != 4) {
			this.subState = 4;
			this.listA.setActive(false);
			this.listB.setActive(false);
			GameScreen.getInstance().layout.focused = false;
			GameState.getInstance().dialogA.setActive(true);
		}
		this.listB.handleTouch();
		this.listA.handleTouch();
		if (this.subState == 4) {
			GameState.getInstance().dialogA.handleTouch();
		}
	}
	
	/**
	 * Requests the contents of a newly chosen tab: it stores the tab, marks the chat busy, and
	 * sends a trade start with tradeCount and the tab number 0 to 3 as auctionType. A tab outside
	 * 0..3 is recorded but sends nothing.
	 */
	public final void updateTab() {
		if (this.tabIndex != GameScreen.getInstance().layout.selected) {
			this.tabIndex = GameScreen.getInstance().layout.selected;
			switch (this.tabIndex) {
			case 0: {
				ChatManager.getInstance().setBusy(true);
				GameState.getInstance().auctionType = 0;
				PacketSender.sendTradeStart(GameState.getInstance().tradeCount, GameState.getInstance().auctionType);
				break;
			}
			case 1: {
				ChatManager.getInstance().setBusy(true);
				GameState.getInstance().auctionType = 1;
				PacketSender.sendTradeStart(GameState.getInstance().tradeCount, GameState.getInstance().auctionType);
				break;
			}
			case 2: {
				ChatManager.getInstance().setBusy(true);
				GameState.getInstance().auctionType = 2;
				PacketSender.sendTradeStart(GameState.getInstance().tradeCount, GameState.getInstance().auctionType);
				break;
			}
			case 3: {
				ChatManager.getInstance().setBusy(true);
				GameState.getInstance().auctionType = 3;
				PacketSender.sendTradeStart(GameState.getInstance().tradeCount, GameState.getInstance().auctionType);
				break;
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * Builds a copy of an item for an offer grid with count replaced by n, loads its icon into the
	 * image cache under "prop", and copies bonus only when tier is at least 0, leaving it unset
	 * otherwise.
	 */
	public static void copyItem(final Hashtable hashtable, final RecordData recordData, final short n) {
		final RecordData recordData2 = new RecordData();
		recordData2.name = recordData.name;
		recordData2.iconId = recordData.iconId;
		GameController.getInstance();
		GameController.cacheImage(recordData2.iconId, "prop");
		recordData2.count = n;
		recordData2.nameColor = recordData.nameColor;
		recordData2.description = recordData.description;
		recordData2.tier = recordData.tier;
		recordData2.level = recordData.level;
		recordData2.quality = recordData.quality;
		recordData2.flags = recordData.flags;
		recordData2.price = recordData.price;
		recordData2.stock = recordData.stock;
		recordData2.lifetime = recordData.lifetime;
		recordData2.weight = recordData.weight;
		recordData2.rarity = recordData.rarity;
		recordData2.sellPrice = recordData.sellPrice;
		recordData2.extraA = recordData.extraA;
		recordData2.extraB = recordData.extraB;
		if (recordData.tier >= 0) {
			recordData2.bonus = recordData.bonus;
		}
		recordData2.id = recordData.id;
		// Store the copy in the first free of six slots
		for (byte id = 0; id < 6; ++id) {
			// Keys are the slots 0..5; with keys 0, 1 and 3 present, the copy takes slot 2. When
			// all six are taken, the copy is dropped and the table is unchanged.
			if (!hashtable.containsKey(new Integer(id))) {
				recordData2.slot = id;
				hashtable.put(new Integer(id), recordData2);
				break;
			}
		}
	}
	
	/**
	 * Closes the popup and restores softkeys 4 and 2, with cell 0 set to 0.
	 */
	public final void closePanel() {
		this.panel = null;
		this.setCursorCells(0, 4, 2);
	}
	
	/**
	 * Starts the description scroll: a 3000 pause, both offsets at the top, step 2, and a limit
	 * equal to the clip height paint uses for the description.
	 */
	private void resetScroll() {
		this.scrollPhase = 1;
		this.timer = 3000;
		this.scrollX = (this.scrollY = 0);
		this.scrollStep = 2;
		this.scrollLimit = (short)(GameData.contentHeight - 26);
	}
	
	/**
	 * Index of the highlighted item: cursorPage 3 and cursorRow 2 select item 5.
	 */
	public final byte cursorIndex() {
		return (byte)(this.cursorRow + this.cursorPage);
	}
	
	/**
	 * Per-frame update. byteFlag is the elapsed step subtracted from timers and item lifetimes; in
	 * the touch branch for dialog 3 the same variable is reused to hold the hovered status index.
	 * Key handling runs first and touch handling second, both only while active.
	 */
	@Override
	public final void sendCommand(int byteFlag) {
		if (this.active) {
			if (InfoScreen.getInstance() != null) {
				InfoScreen.getInstance().update();
			}
			else {
				if (OverlayScreen.getInstance() != null) {
					OverlayScreen.getInstance();
					throw null;
				}
				// Auto-revive countdown shown in the death dialog
				if (GameState.timeD > 0L && (this.dialogType == 6 || this.dialogType == 102)) {
					// The remaining time is recomputed only while it is positive: elapsed = now -
					// timeB, and remaining = (timeD - elapsed)/1000 clamped at 0. With timeD
					// 120000 and 45500 elapsed, the text says 74 seconds. When it reaches 0,
					// dialog 6 runs select and 102 runs confirm, and all three fields go to -1 so
					// this fires once.
					if (GameState.timeC > 0L) {
						GameState.timeC = System.currentTimeMillis() - GameState.timeB;
						GameState.timeC = Math.max(0L, (GameState.timeD - GameState.timeC) / 1000L);
						final String countdown = " Sẽ tự động tái sinh tại điểm hồi sinh gần nhất sau " + GameState.timeC + " giây.";
						this.showText(String.valueOf(GameState.textI) + countdown);
					}
					if (GameState.timeC == 0L) {
						if (this.dialogType == 6) {
							this.select();
						}
						else if (this.dialogType == 102) {
							this.confirm();
						}
						GameState.timeD = (GameState.timeC = (GameState.timeB = -1L));
					}
				}
				switch (this.phase) {
				// Ages the items by the step. The first expired item found is removed and the loop
				// stops, so at most one item leaves per frame, and the items after it are not aged
				// that frame. size keeps the count from before the removal for the key handling
				// below.
				case -3: {
					short size = 0;
					if (GameState.getInstance().itemsVec != null) {
						size = (short)GameState.getInstance().itemsVec.size();
						for (short n = 0; n < size; ++n) {
							final RecordData recordData = (RecordData)GameState.getInstance().itemsVec.elementAt(n);
							if (recordData.lifetime <= 0) {
								this.removeItem(n);
								break;
							}
							recordData.lifetime -= byteFlag;
						}
					}
					// Scrolling runs only in details mode (cell 2 equal to 2). Once the
					// description is taller than the clip, it moves up by scrollStep each frame;
					// when it has moved fully past the top, it restarts at scrollLimit. For
					// example, 10 lines of 14 pixels against a limit of 100 scroll until the
					// offset passes -140, then jump to 100.
					if (this.cursor[2] == 2) {
						if (this.scrollPhase == 1) {
							if (this.timer > 0) {
								this.timer -= byteFlag;
							}
							else {
								this.scrollPhase = 2;
							}
						}
						else if (this.scrollPhase == 2) {
							if (this.lines != null && this.lines.length * GameData.fontHeight > this.scrollLimit) {
								this.scrollX -= this.scrollStep;
								if (this.scrollX < -(this.lines.length * GameData.fontHeight)) {
									this.scrollX = this.scrollLimit;
								}
							}
							// The pages scroll only when the pause is over and they too exceed the
							// clip, and they wrap the same way using scrollY.
							if (this.timer <= 0 && GameController.getInstance().pages != null && GameController.getInstance().pages.length * GameData.fontHeight > this.scrollLimit) {
								this.scrollY -= this.scrollStep;
								if (this.scrollY < -(GameController.getInstance().pages.length * GameData.fontHeight)) {
									this.scrollY = this.scrollLimit;
								}
							}
						}
					}
					// One input is handled per frame, in this order: release of 65536 or 262144
					// runs select, and their press only marks the left bar; release of 131072 runs
					// confirm, and its press marks the right bar; then 4096 and 8192 move the
					// cursor.
					if (ChatManager.getInstance().wasReleased(65536) || ChatManager.getInstance().wasReleased(262144)) {
						this.select();
						ChatManager.getInstance().leftBarMode = 0;
						break;
					}
					if (ChatManager.getInstance().wasPressed(65536) || ChatManager.getInstance().wasPressed(262144)) {
						ChatManager.getInstance().leftBarMode = 1;
						break;
					}
					if (ChatManager.getInstance().wasReleased(131072)) {
						this.confirm();
						ChatManager.getInstance().rightBarMode = 0;
						break;
					}
					if (ChatManager.getInstance().wasPressed(131072)) {
						ChatManager.getInstance().rightBarMode = 1;
						break;
					}
					// Up with wraparound: at the top row the window scrolls back one item, and
					// scrolling before the first item jumps to the last. With 12 items and 5 rows
					// that is page 7, row 4 (item 11); with 3 items and 5 rows it is page 0, row
					// 2.
					if (ChatManager.getInstance().wasPressed(4096)) {
						if (this.cursorRow <= 0) {
							this.cursorRow = 0;
							--this.cursorPage;
							if (this.cursorPage < 0) {
								this.cursorPage = ((this.visibleRows < size) ? ((byte)(size - this.visibleRows)) : 0);
								this.cursorRow = ((this.visibleRows < size) ? ((byte)(this.visibleRows - 1)) : ((byte)(size - 1)));
							}
						}
						else {
							--this.cursorRow;
						}
						ChatManager.getInstance();
						break;
					}
					// Down: the row moves to the last visible one, then the window advances until
					// its first item is size - visibleRows, and one more press returns to the
					// first item. With 12 items and 5 rows the page stops at 7, and the next press
					// resets to 0.
					if (ChatManager.getInstance().wasPressed(8192)) {
						if (this.cursorRow < ((this.visibleRows < size) ? (this.visibleRows - 1) : (size - 1))) {
							++this.cursorRow;
						}
						else {
							this.cursorRow = (byte)(this.visibleRows - 1);
							++this.cursorPage;
							if (this.cursorPage >= size - this.visibleRows + 1) {
								this.cursorPage = (this.cursorRow = 0);
							}
						}
						ChatManager.getInstance();
						break;
					}
					// Holding code 4 ends the pause and steers by scrollX when there are more
					// lines than items, and by scrollY otherwise. A negative offset sets step -4
					// so the text moves back down, an offset of 2 or more restores step 2, and 0
					// or 1 stops it.
					if (ChatManager.getInstance().isHeld(4)) {
						this.timer = 0;
						byte b = -1;
						byte b2 = -1;
						if (this.lines != null) {
							b = (byte)this.lines.length;
						}
						if (this.items != null) {
							b2 = (byte)this.items.length;
						}
						final short n2 = (short)((b > b2) ? this.scrollX : this.scrollY);
						if (n2 < 0) {
							this.scrollStep = -4;
							break;
						}
						if (n2 >= 2) {
							this.scrollStep = 2;
							break;
						}
						this.scrollStep = 0;
						break;
					}
					// Holding code 256 speeds the scroll to 4 pixels per frame and sets animTick
					// to 20.
					if (ChatManager.getInstance().isHeld(256)) {
						this.timer = 0;
						this.scrollStep = 4;
						this.animTick = 20;
						break;
					}
					// Without any of the above, the hotbar keys are offered and the step returns
					// to 2, so letting go of codes 4 or 256 restores the normal speed.
					this.handleSkillKeys();
					this.scrollStep = 2;
					break;
				}
				// Dialogs 11, 12, 13 and 18 answer themselves when the 15000 timer armed by
				// setState runs out. The packet sent matches what confirm sends for the same
				// dialog, and the screen then switches to 7.
				case 2: {
					if (this.dialogType == 13 || this.dialogType == 12 || this.dialogType == 11 || this.dialogType == 18) {
						if (this.timer > 0) {
							this.timer -= byteFlag;
						}
						else {
							if (this.dialogType == 13) {
								PacketSender.sendItemCount(GameState.getInstance().packetLength, (byte)3);
							}
							else if (this.dialogType == 12) {
								PacketSender.sendSyncStats((byte)0);
							}
							else if (this.dialogType == 11) {
								PacketSender.sendByteFlag((byte)0);
							}
							else if (this.dialogType == 18) {
								if (GameState.getInstance().auctionOpen) {
									PacketSender.sendTradeValue((byte)6, GameState.getInstance().auctionCount2);
								}
								else {
									PacketSender.sendTradeValue((byte)5, GameState.getInstance().auctionCount2);
								}
							}
							ScreenManager.getInstance().setScreen(7);
						}
					}
					if (ChatManager.getInstance().wasReleased(131072)) {
						this.confirm();
						ChatManager.getInstance().rightBarMode = 0;
					}
					else if (ChatManager.getInstance().wasPressed(131072)) {
						ChatManager.getInstance().rightBarMode = 1;
					}
					else if (!ChatManager.getInstance().wasReleased(65536) && !ChatManager.getInstance().wasReleased(262144)) {
						// Without a press of either left key, the input goes to handleSkillKeys.
						if (!ChatManager.getInstance().wasPressed(65536) && !ChatManager.getInstance().wasPressed(262144)) {
							this.handleSkillKeys();
						}
						else {
							ChatManager.getInstance().leftBarMode = 1;
						}
					}
					else {
						this.select();
						ChatManager.getInstance().leftBarMode = 0;
					}
					// In the status info, the arrow codes move GameController's status cursor in
					// directions 1 to 4 and refresh the text for the index it returns.
					if (this.dialogType == 3) {
						if (ChatManager.getInstance().wasPressed(4096)) {
							this.showItemInfo(GameController.getInstance().moveCursor((byte)1));
						}
						else if (ChatManager.getInstance().wasPressed(16384)) {
							this.showItemInfo(GameController.getInstance().moveCursor((byte)3));
						}
						else if (ChatManager.getInstance().wasPressed(32768)) {
							this.showItemInfo(GameController.getInstance().moveCursor((byte)4));
						}
						else if (ChatManager.getInstance().wasPressed(8192)) {
							this.showItemInfo(GameController.getInstance().moveCursor((byte)2));
						}
					}
					else if (this.dialogType == 10) {
						// animTick cycles through 0..7 while dialog 10 is shown.
						++this.animTick;
						if (this.animTick >= 8) {
							this.animTick = 0;
						}
					}
					break;
				}
				// Phase 3 has the same softkey handling as phase 2, but codes 8192 and 4096 scroll
				// the panel in directions 2 and 1, and there is no timeout.
				case 3: {
					if (ChatManager.getInstance().wasReleased(131072)) {
						this.confirm();
						ChatManager.getInstance().rightBarMode = 0;
					}
					else if (ChatManager.getInstance().wasPressed(131072)) {
						ChatManager.getInstance().rightBarMode = 1;
					}
					else if (ChatManager.getInstance().wasReleased(65536) || ChatManager.getInstance().wasReleased(262144)) {
						this.select();
						ChatManager.getInstance().leftBarMode = 0;
					}
					else if (ChatManager.getInstance().wasPressed(65536) || ChatManager.getInstance().wasPressed(262144)) {
						ChatManager.getInstance().leftBarMode = 1;
					}
					else if (ChatManager.getInstance().wasPressed(8192)) {
						if (this.panel != null) {
							this.panel.scroll((byte)2);
						}
					}
					else if (ChatManager.getInstance().wasPressed(4096) && this.panel != null) {
						this.panel.scroll((byte)1);
					}
					break;
				}
				// Trade screen: an open popup takes all input. Otherwise release of 65536 or
				// 262144 opens the action menu, release of 131072 confirms, and the arrow codes
				// become handleAction codes 2, 1, 3 and 4.
				case 9: {
					if (this.panel != null) {
						this.panel.update();
					}
					else {
						if (ChatManager.getInstance().wasReleased(65536) || ChatManager.getInstance().wasReleased(262144)) {
							this.handleAction((byte)5);
							ChatManager.getInstance().leftBarMode = 0;
							break;
						}
						if (ChatManager.getInstance().wasPressed(65536) || ChatManager.getInstance().wasPressed(262144)) {
							ChatManager.getInstance().leftBarMode = 1;
							break;
						}
						if (ChatManager.getInstance().wasReleased(131072)) {
							this.confirm();
							ChatManager.getInstance().rightBarMode = 0;
							break;
						}
						if (ChatManager.getInstance().wasPressed(131072)) {
							ChatManager.getInstance().rightBarMode = 1;
							break;
						}
						if (ChatManager.getInstance().wasPressed(8192)) {
							this.handleAction((byte)2);
							break;
						}
						if (ChatManager.getInstance().wasPressed(4096)) {
							this.handleAction((byte)1);
							break;
						}
						if (ChatManager.getInstance().wasPressed(16384)) {
							this.handleAction((byte)3);
							break;
						}
						if (ChatManager.getInstance().wasPressed(32768)) {
							this.handleAction((byte)4);
							break;
						}
						if (ChatManager.getInstance().wasPressed(32)) {}
						break;
					}
					break;
				}
				default:
					break;
				}
			}
			// Touch is handled after keys, and only while the pointer is enabled and a touch is
			// waiting.
			if (ChatManager.getInstance().pointerEnabled && ChatManager.getInstance().touchPending) {
				// In phase 3, taps on the top corners select or confirm; the list dialog -53 then
				// also hit-tests its rows and scrollbar.
				if (this.phase == 3) {
					if (ChatManager.getInstance().isTopLeftTapped()) {
						this.select();
					}
					else if (ChatManager.getInstance().isTopRightTapped()) {
						this.confirm();
					}
					switch (this.dialogType) {
					case -53: {
						if (this.panel != null) {
							final TwoDialogPanel panel = this.panel;
							switch (panel.kind) {
							case -53: {
								final int n3 = panel.panelY + 12;
								// The row area starts 12 pixels below the panel top and is as tall
								// as min(itemCount, visibleCount) rows. A tap's row is (touchY -
								// (panelY + 12)) / fontHeight: with panelY 30, fontHeight 14 and
								// touchY 75, that is row 2, counted within the visible window.
								final short n4 = (short)(((panel.itemCount > panel.visibleCount) ? ((short)panel.visibleCount) : panel.itemCount) * GameData.fontHeight);
								if (ChatManager.getInstance().hit(panel.panelX + 8, n3, panel.panelWidth - 14, n4 - 2)) {
									final short n5 = (short)((ChatManager.getInstance().touchY - n3) / GameData.fontHeight);
									// The first tap on a row selects it. A second tap on the same
									// row opens its event description and asks for it (23844).
									if (panel.topIndex == n5) {
										if (GameState.getInstance().eventEntries != null) {
											final int n6 = panel.topIndex + panel.pageOffset;
											GameState.getInstance().eventSelectedIndex = panel.topIndex;
											GameState.getInstance().eventPageOffset = panel.pageOffset;
											final int value = ((TextSegment)GameState.getInstance().eventEntries.elementAt(n6)).value;
											ScreenManager.getInstance().setScreen((byte)3);
											new InfoScreen("Mô Tả Sự Kiện", 0, panel.kind);
											ChatManager.getInstance().setBusy(true);
											PacketSender.sendCountRequest(value);
										}
										ScreenManager.getInstance().setScreen(7);
										break;
									}
									panel.topIndex = n5;
								}
								break;
							}
							default:
								break;
							}
							// Scrollbar taps: the upper half of a strip three bar widths wide
							// scrolls up (1), and the lower half scrolls down (2), each half
							// extended upward by barMargin. A release inside a half is checked
							// before a plain hit.
							if (ChatManager.getInstance().progressVisible) {
								final byte barWidth = ScrollList.barWidth;
								final byte barMargin = ScrollList.barMargin;
								final short dragX = ChatManager.getInstance().progressX;
								final short dragY = ChatManager.getInstance().progressTop;
								final int n7 = ChatManager.getInstance().progressBottom - ChatManager.getInstance().progressTop;
								final int n8 = barWidth * 3;
								if (ChatManager.getInstance().isReleasedIn(dragX - barWidth, dragY - barMargin, n8, (n7 >> 1) + barMargin)) {
									panel.scroll((byte)1);
								}
								else if (ChatManager.getInstance().isReleasedIn(dragX - barWidth, dragY + (n7 >> 1) - barMargin, n8, (n7 >> 1) + barMargin)) {
									panel.scroll((byte)2);
								}
								else if (ChatManager.getInstance().hit(dragX - barWidth, dragY - barMargin, n8, (n7 >> 1) + barMargin)) {
									panel.scroll((byte)1);
								}
								else if (ChatManager.getInstance().hit(dragX - barWidth, dragY + (n7 >> 1) - barMargin, n8, (n7 >> 1) + barMargin)) {
									panel.scroll((byte)2);
								}
							}
						}
						break;
					}
					default:
						break;
					}
				}
				// Phase 2 uses the top corners too, except dialog 10, which ignores touch by
				// returning. Every other phase uses the bottom corners.
				if (this.phase == 2) {
					if (this.dialogType == 10) {
						return;
					}
					if (ChatManager.getInstance().isTopLeftTapped()) {
						this.select();
					}
					else if (ChatManager.getInstance().isTopRightTapped()) {
						this.confirm();
					}
				}
				else if (ChatManager.getInstance().isBottomLeftTapped()) {
					this.select();
				}
				else if (ChatManager.getInstance().isBottomRightTapped()) {
					this.confirm();
				}
				else if (ChatManager.getInstance().isBottomLeftTapped()) {
					this.select();
				}
				else if (ChatManager.getInstance().isBottomRightTapped()) {
					this.confirm();
				}
				else if (this.panel == null) {
					switch (this.dialogType) {
					case 8: {
						final short n9 = (short)(8 + (GameData.screenWidth - this.panelWidth) / 2);
						final short n10 = (short)(8 + (GameData.screenHeight - this.panelHeight) / 2);
						if (ChatManager.getInstance().hit(n9, n10, this.panelWidth, this.panelHeight - 16)) {
							this.cursorRow = (byte)((ChatManager.getInstance().touchY - n10) / (GameData.fontHeight + 12));
							break;
						}
						break;
					}
					case 9: {
						if (this.panel == null) {
							this.checkPointer();
							break;
						}
						break;
					}
					default: {
						handleTouchList();
						break;
					}
					}
				}
				else {
					// With a panel, dialog 3 refreshes the info for the hovered status index when
					// there is one; the hotbar then gets the touch as well.
					if (this.dialogType == 3 && (byteFlag = GameController.getInstance().findHoveredIndex()) != -1) {
						this.showItemInfo(byteFlag);
					}
					handleTouchList();
				}
			}
		}
	}
	
	/**
	 * Opens the status info for index n: phase 2, dialog 3, with select disabled by 100 in cell 1
	 * and confirm left active to close it.
	 */
	public final void setMode(final int n) {
		this.showItemInfo(n);
		this.setCursorCells(0, 100, 2);
		this.phase = 2;
		this.dialogType = 3;
	}
	
	/**
	 * Closes the status info when an item use concerns the unit it describes. A cursor below 100
	 * means the player's own statuses, so the role must be the active player's. A cursor of 100 or
	 * more means the battle target's statuses, which match when there is no target or when its
	 * roleId equals n.
	 */
	public final void onItemUsed(final int n) {
		if (this.phase == 2 && this.dialogType == 3 && (GameController.getInstance().cursor < 100 && n == PlayerUnit.active.roleId
				|| GameController.getInstance().cursor >= 100 && (GameState.getInstance().battleMenu == null || (GameState.getInstance().battleMenu != null && GameState.getInstance().battleMenu.roleId == n)))) {
			this.confirm();
		}
	}
	
	/**
	 * Reacts to a status report for unit n while the status info is open. If the tooltip contains
	 * s, the dialog closes. Otherwise an index n2 in the same 50-wide block (effects or debuffs)
	 * and below the cursor shifts the cursor down by one: with cursor 57 and n2 52, both fall in
	 * block 1 and the cursor becomes 56. For the target, the cursor is taken 100 lower before the
	 * comparison.
	 */
	public final void onSay(final int n, final String s, final int n2) {
		if (this.phase == 2 && this.dialogType == 3) {
			if (n == PlayerUnit.active.roleId && GameController.getInstance().cursor < 100) {
				if (this.tooltip.indexOf(s) != -1) {
					this.confirm();
					return;
				}
				if (n2 / 50 == GameController.getInstance().cursor / 50 && GameController.getInstance().cursor > n2) {
					final GameController instance = GameController.getInstance();
					--instance.cursor;
				}
			}
			else if (GameController.getInstance().cursor >= 100 && GameState.getInstance().battleMenu != null && GameState.getInstance().battleMenu.roleId == n) {
				if (this.tooltip.indexOf(s) != -1) {
					this.confirm();
					return;
				}
				if (n2 / 50 == (GameController.getInstance().cursor - 100) / 50 && GameController.getInstance().cursor - 100 > n2) {
					final GameController instance2 = GameController.getInstance();
					--instance2.cursor;
				}
			}
		}
	}
	
	/**
	 * Decodes a flat status index into a table. 0..49 are own effects, 50..99 own debuffs, 100..149
	 * the battle target's effects and 150..199 its debuffs. An index of -1, or one outside its
	 * table, leaves the message empty.
	 */
	private void showItemInfo(final int n) {
		if (n != -1) {
			String message = "";
			if (n < 50) {
				if (PlayerUnit.active.effectNames != null && n < PlayerUnit.active.effectNames.length) {
					message = PlayerUnit.active.effectNames[n][0];
					// Column 5 of the timer row is appended as a multiplier when it is above 1, so
					// a value of 3 gives "name × 3"; column 1 of the name row becomes the body
					// text.
					if (PlayerUnit.active.effectTimers[n][5] > 1L) {
						message = String.valueOf(message) + " × " + PlayerUnit.active.effectTimers[n][5];
					}
					this.message = PlayerUnit.active.effectNames[n][1];
				}
			}
			else if (n < 100) {
				final int n2 = n - 50;
				if (PlayerUnit.active.debuffNames != null && n2 < PlayerUnit.active.debuffNames.length) {
					message = PlayerUnit.active.debuffNames[n2][0];
					if (PlayerUnit.active.debuffTimers[n2][5] > 1L) {
						message = String.valueOf(message) + " × " + PlayerUnit.active.debuffTimers[n2][5];
					}
					this.message = PlayerUnit.active.debuffNames[n2][1];
				}
			}
			else if (n < 150) {
				final int n3 = n - 100;
				if (GameState.getInstance().battleMenu.effectNames != null && n3 < GameState.getInstance().battleMenu.effectNames.length) {
					message = GameState.getInstance().battleMenu.effectNames[n3][0];
					if (GameState.getInstance().battleMenu.effectTimers[n3][5] > 1L) {
						message = String.valueOf(message) + " × " + GameState.getInstance().battleMenu.effectTimers[n3][5];
					}
					this.message = GameState.getInstance().battleMenu.effectNames[n3][1];
				}
			}
			else if (n < 200) {
				final int n4 = n - 150;
				if (GameState.getInstance().battleMenu.debuffNames != null && n4 < GameState.getInstance().battleMenu.debuffNames.length) {
					message = GameState.getInstance().battleMenu.debuffNames[n4][0];
					if (GameState.getInstance().battleMenu.debuffTimers[n4][5] > 1L) {
						message = String.valueOf(message) + " × " + GameState.getInstance().battleMenu.debuffTimers[n4][5];
					}
					this.message = GameState.getInstance().battleMenu.debuffNames[n4][1];
				}
			}
			// When the index falls outside its table, the title is empty but this.message keeps
			// the body from the previous call. The panel text is the title, a newline, then the
			// body.
			this.tooltip = message;
			this.visibleRows = 10;
			this.showText(String.valueOf(this.tooltip) + "\n" + this.message);
		}
	}
	
	/**
	 * Clears the revival countdown for any dialog except 6 and 102, the two dialogs that the
	 * countdown in sendCommand drives, so opening another dialog cancels it.
	 */
	private static void clearTooltip(final byte b) {
		if (b != 6 && b != 102) {
			GameState.timeB = -1L;
			GameState.timeD = -1L;
			GameState.timeC = -1L;
			GameState.textI = "";
		}
	}

	/**
	 * Opens the scrollable list -53 in phase 3 and restores the row and page remembered in
	 * GameState, so reopening returns to the last viewed entry. Softkeys 7 and 2.
	 */
	public final void showDialog(final String label, final Vector items) {
		this.panel = null;
		this.phase = 3;
		this.dialogType = -53;
		DialogManager d = this;
		d.panel = new TwoDialogPanel();
		TwoDialogPanel dialog = d.panel;
		byte phase = d.phase;
		dialog.topIndex = GameState.getInstance().eventSelectedIndex;
		dialog.pageOffset = GameState.getInstance().eventPageOffset;
		dialog.mode = phase;
		dialog.kind = -53;
		dialog.label = label;
		dialog.boxWidth = GameData.titleFont.stringWidth(label) + (GameData.fontWidthSample << 2);
		dialog.boxHeight = 32;
		dialog.boxX = GameData.screenWidth - dialog.boxWidth >> 1;
		{
			// The panel takes 90% by 70% of the screen, centred horizontally, with its top at one
			// eleventh of the height and the title box 20 pixels above. On 240x320 that gives 216
			// by 224 at (12, 29), with the title at y 9.
			dialog.panelWidth = GameData.screenWidth * 9 / 10;
			dialog.panelHeight = GameData.screenHeight * 7 / 10;
			dialog.panelX = GameData.screenWidth - dialog.panelWidth >> 1;
			dialog.panelY = GameData.screenHeight / 11;
			dialog.boxY = dialog.panelY - 20;
		}
		if (((dialog.items = items) != null)) {
			dialog.itemCount = ((short) items.size());
			// Rows that fit below two text lines of header space: with fontHeight 14, (224 -
			// 28)/14 = 14 rows.
			dialog.visibleCount = ((byte) ((dialog.panelHeight - (GameData.fontHeight << 1)) / GameData.fontHeight));
		}
		d.setCursorCells(1, 7, 2);
	}

	/**
	 * Shows the event list (23845, a Vector of RankEntry) in the list panel -53. Each entry
	 * becomes one black text row "rank. name - score" whose value is its first number, the event
	 * asked for by its description; the rows are the event entries the dialog's keys read and
	 * the list the description's close opens again. The list opens at its first row.
	 */
	public final void showRanking(final String label, final Vector entries) {
		final Vector rows = new Vector(entries.size());
		for (int i = 0; i < entries.size(); ++i) {
			final RankEntry entry = (RankEntry)entries.elementAt(i);
			final TextSegment row = new TextSegment();
			row.text = entry.rank + ". " + entry.name + " - " + entry.score;
			row.color = 0;
			row.kind = 1;
			row.value = entry.rank;
			rows.addElement(row);
		}
		// The same row vector is published both as eventEntries, which the -53 select and touch
		// paths read, and as vecE.
		GameState.getInstance().eventEntries = rows;
		GameState.getInstance().vecE = rows;
		this.showDialog(label, rows);
		this.panel.topIndex = 0;
		this.panel.pageOffset = 0;
	}

	/**
	 * Sizes the timed item list and switches to it (phase -3, dialog 8, softkeys 4 and 7);
	 * itemsVec must be non-null. The width is the widest name plus 52, and at least 52 plus five
	 * sample glyphs: with fontWidthSample 8 the minimum is 92, and a 120-pixel name makes it 172.
	 */
	public final void refreshList() {
		this.panelWidth = 0;
		this.panelHeight = 0;
		final short size = (short)GameState.getInstance().itemsVec.size();
		final short panelWidth = (short)(32 + (20 + GameData.fontWidthSample * 5));
		for (byte b = 0; b < size; ++b) {
			final String itemDesc = ((RecordData)GameState.getInstance().itemsVec.elementAt(b)).name;
			if (32 + (20 + GameData.titleFont.stringWidth(itemDesc)) > this.panelWidth) {
				this.panelWidth = (short)(32 + (20 + GameData.titleFont.stringWidth(itemDesc)));
			}
		}
		if (panelWidth > this.panelWidth) {
			this.panelWidth = panelWidth;
		}
		// Rows are fontHeight + 12 high, and four rows of the screen are reserved: with
		// screenHeight 320 and fontHeight 14, 320/26 = 12, leaving 8 rows. The frame height is the
		// smaller of the item count and that number, times the row height, plus 16.
		if ((this.visibleRows = (byte)(GameData.screenHeight / (GameData.fontHeight + 2 + 4 + 6) - 4)) > size) {
			this.panelHeight = (short)(size * (GameData.fontHeight + 2 + 4 + 6) + 16);
		}
		else {
			this.panelHeight = (short)(this.visibleRows * (GameData.fontHeight + 2 + 4 + 6) + 16);
		}
		// Also resets the shared contentHeight and rebuilds the highlight strip at the inner
		// width, so every call, removeItem's included, recomputes them.
		this.lines = TextUtil.wrapText("Thêm Vật Phẩm", (GameData.maxLevel << 4) - (GameData.fontWidthSample << 1));
		GameData.contentHeight = (short)((GameData.screenHeight - ((GameData.fontHeight << 1) + 34)) / 2);
		GameState.getInstance().auctionIds = DrawUtil.createFilledArray(this.panelWidth - 28, GameData.fontHeight + 8, 1144385017);
		this.phase = -3;
		this.dialogType = 8;
		this.setCursorCells(0, 4, 7);
	}
	
	/**
	 * Removes an item and returns true when the list became empty; in that case the list closes to
	 * screen 7, the item vector and highlight are cleared, and in scene 5 GameController gets
	 * event 6. Otherwise a cursor pointing past the last item is pulled back, by the window first
	 * and then by the row: with 6 items left, page 2 and row 4 point at 6, so the page becomes 1.
	 * The geometry is then recomputed.
	 */
	public final boolean removeItem(final short index) {
		GameState.getInstance().itemsVec.removeElementAt(index);
		if (GameState.getInstance().itemsVec.isEmpty()) {
			ScreenManager.getInstance().setScreen(7);
			GameState.getInstance().itemsVec = null;
			GameState.getInstance().auctionIds = null;
			if (PlayerUnit.active.sceneId == 5) {
				GameController.getInstance().onEvent((byte)6);
			}
			return true;
		}
		final short count = (short)GameState.getInstance().itemsVec.size();
		if (this.cursorRow + this.cursorPage > count - 1) {
			if (this.cursorPage > 0) {
				--this.cursorPage;
			}
			else if (this.cursorRow > 0) {
				--this.cursorRow;
			}
		}
		this.refreshList();
		return false;
	}
	
	/**
	 * Draws nothing for an item whose icon is not cached yet. The icon sits at the row origin and
	 * the name 20 pixels right of it; the bar sits one text line plus 2 below and is as wide as
	 * the name plus 20.
	 */
	private static void drawItem(final Graphics graphics, final RecordData recordData, final short n, final short n2) {
		GameController.getInstance();
		final Image cachedImage = GameController.getCachedImage((int)recordData.iconId);
		if (cachedImage != null) {
			GameController.getInstance();
			GameController.drawCenteredIcon(cachedImage, n, n2, (byte)20);
			// The bar fill scales lifetime against the slot field as the full span: with a 100-pixel
			// bar, lifetime 30 and slot 60 give a 50-pixel fill. A slot of zero throws
			// ArithmeticException here, and copyItem hands out slots starting at 0.
			final int n3 = recordData.lifetime * (GameData.titleFont.stringWidth(recordData.name) + 20) / recordData.slot;
			GameController.getInstance();
			GameController.drawBar(graphics, (int)n, n2 + GameData.fontHeight + 2, n3, GameData.titleFont.stringWidth(recordData.name) + 20);
			graphics.setColor(recordData.nameColor);
			graphics.drawString(recordData.name, 20 + n, (int)n2, 20);
		}
	}
	/**
	 * Replaces the panel with one laid out from the text, passing the current cursorRow and phase.
	 * setState calls it before storing the new phase, so the panel gets the phase in effect when
	 * setState was called. A null text leaves the panel as it was.
	 */
	private void showText(String text) {
		if (text != null) {
			panel = new TwoDialogPanel();
			panel.layoutText(text, -1, cursorRow, phase, (byte)1, -1);
		}
	}
	/**
	 * setState with no option (-1).
	 */
	public final void showMessage(final byte b, final String s, final byte n) {
		this.setState(b, (byte)(-1), s, n);
	}
	
	/**
	 * Replaces the panel with a timed message laid out with the current phase, and sets the cells
	 * to 1, 0 and 2.
	 */
	public final void showTextTimed(final String text, int timeout) {
		panel = new TwoDialogPanel();
		
		if(timeout >= Integer.MAX_VALUE) {
			timeout = Integer.MAX_VALUE;
		}
		
		panel.setMessage(text, timeout, phase, (short)0);
		setCursorCells(1, 0, 2);
	}

	/**
	 * Sets up a dialog: it cancels the revival countdown unless dialog is 6 or 102, drops any
	 * panel, builds the text panel and softkey cells for the kind, and then stores kind, option
	 * and phase. Kinds not listed get no panel and keep the old softkeys.
	 */
	public final void setState(byte dialog, byte option, final String text, final byte phase) {
		clearTooltip(dialog);
		this.panel = null;
		switch (dialog) {
			// Fall-through group: these kinds also keep the text in GameState.textI, then share
			// the plain prompt with 122 to 127 (softkeys 0 and 2).
			case -91:
			case -50:
			case -48:
			case -36:
			case -33:
			case -32:
			case -31:
			case -10:
			case 14:
			case 16:
			case 17:
			case 19:
			case 26:
			case 34:
			case 35:
			case 66:
			case 101:
			case 102:
			case 103:
			case 104:
				GameState.textI = text;
			case 122:
			case 123:
			case 124:
			case 125:
			case 126:
			case 127:
				showText(text);
				setCursorCells(0, 0, 2);
				break;
			case -47:
				showText(text);
				setCursorCells(0, 0, 2);
				break;
			case -21:
				showText(text);
				setCursorCells(0, 0, 2);
				break;
			case -20: {
				showText(text);
				setCursorCells(0, 30, 29);
				break;
			}
			case -9:
			case -8:
				showText(text);
				setCursorCells(0, 0, 1);
				break;
			// These four arm the 15000 automatic answer and fall into the plain prompt of case 1.
			case 11:
			case 12:
			case 13:
			case 18:
				this.timer = 15000;
			case 1:
				showText(text);
				setCursorCells(0, 0, 2);
				break;
			// 100 in cell 1 disables select, leaving only the confirm key active.
			case 3:
			case 5:
				showText(text);
				setCursorCells(0, 100, 2);
				break;
			case 4:
				showText(text);
				setCursorCells(0, 100, 2);
				break;
			// Outside a loaded level (currentLevelName null), dying starts a 120000 countdown from
			// timeA with a fixed prompt in textI and uses softkeys 11 and 25. Inside a level the
			// softkeys are 11 and 12, and no countdown starts.
			case 6:
				if (GameController.getInstance().currentLevelName == null) {
					GameState.timeB = GameState.timeA;
					GameState.timeD = 120000L;
					GameState.timeC = 120000L;
					GameState.textI = "Bạn đã tử vong. Bạn có muốn tái sinh ở điểm phục sinh gần nhất không?";
				}
				showText(text);
				if (GameController.getInstance().currentLevelName == null) {
					setCursorCells(0, 11, 25);
					break;
				}
				setCursorCells(0, 11, 12);
				break;
			// 100 in cell 2 disables confirm; dialog 10 below sets 100 in both cells, so neither
			// key acts.
			case 7:
				showText(text);
				setCursorCells(0, 0, 100);
				break;
			case 8:
				showText(text);
				setCursorCells(0, 4, 2);
				break;
			// The trade screen builds no text panel: the text is kept as message, the cursor is
			// reset, auctionPrice is set to -1, and buildLayout makes the grids and focuses the
			// bag.
			case 9:
				this.message = text;
				this.cursorRow = 0;
				this.cursorPage = 1;
				GameState.getInstance().auctionPrice = -1;
				this.buildLayout();
				break;
			case 10:
				showText(text);
				setCursorCells(0, 100, 100);
				break;
			case 15:
				showText(text);
				setCursorCells(0, 0, 21);
				break;
			case 22:
				showText(text);
				setCursorCells(0, 27, 31);
				break;
			case 61:
				showText(text);
				setCursorCells(0, 0, 2);
				break;
			case 100:
				showText(text);
				setCursorCells(0, 0, 2);
				break;
			case 109:
			case 112:
			case 113:
			case 114:
			case 121:
				showText(text);
				setCursorCells(0, 0, 2);
				break;
			case 110: {
				showText(text);
				setCursorCells(0, 0, 100);
				break;
			}
			case 120: {
				showText(text);
				setCursorCells(0, 0, 2);
				break;
			}
			default:
				break;
		}
		
		this.dialogType = dialog;
		this.option = option;
		this.phase = phase;
	}
	
	/**
	 * Right-hand action. It does nothing when cell 2 is 100. After the dialog's branch, the screen
	 * switches to 7 unless the branch cleared b, which only dialog 102 with option 0 does.
	 */
	private void confirm() {
		if (this.cursor[2] == 100) {
			return;
		}
		boolean b = true;
		switch (this.dialogType) {
		// A pending event clears the player's trade; otherwise a bare request is sent. Both paths
		// forget the event list.
		case -53: {
			if (GameState.getInstance().eventPending) {
				PlayerUnit.active.clearTrade();
			}
			if (!GameState.getInstance().eventPending) {
				PacketSender.sendBareRequest();
			}
			GameState.getInstance().eventPending = false;
			GameState.getInstance().eventEntries = null;
			break;
		}
		case -21: {
			ChatManager.getInstance().setBusy(true);
			PacketSender.sendPointRequest(GameState.getInstance().inviteId, GameState.getInstance().inviteKind, (byte)0);
			break;
		}
		case -20: {
			PacketSender.sendTriplePosition(GameData.targetMap, GameData.targetX, GameData.targetY, (byte)2);
			break;
		}
		case -10: {
			ChatManager.getInstance().setBusy(true);
			PacketSender.sendIdShortByte(GameState.getInstance().requestId, GameState.getInstance().requestKind, (byte)0);
			break;
		}
		case -9: {
			ChatManager.getInstance().setBusy(true);
			PacketSender.sendByteMode((byte)0);
			break;
		}
		case -8: {
			PacketSender.sendTriplePosition((short)GameState.getInstance().summonMap, (short)GameState.getInstance().summonX, (short)GameState.getInstance().summonY, (byte)0);
			break;
		}
		case 3: {
			GameController.getInstance().cursor = -1;
			GameController.getInstance().state = 0;
			break;
		}
		case 4: {
			GameController.getInstance().closeMap();
			GameController.getInstance().state = 0;
			break;
		}
		// Reviving: shows the loading dialog, then asks to log in again when outside a level, or
		// sends the ability packet with GameController's minRow, lastDirection, counter and lives
		// when inside one.
		case 6: {
			this.showMessage((byte)10, "Vui lòng đợi trong khi tải tài nguyên...", (byte)2);
			ChatManager.getInstance().setBusy(true);
			if (GameController.getInstance().currentLevelName == null) {
				PacketSender.sendLoginInfo();
				break;
			}
			PacketSender.sendUseAbility(GameController.getInstance().minRow, GameController.getInstance().lastDirection, (byte) GameController.getInstance().counter, GameController.getInstance().lives);
			break;
		}
		case 8: {
			// In the list, confirm with cell 2 equal to 7 opens the highlighted item. It starts
			// the scroll and fills the title, colour and wrapped description. For tier 0 or above
			// it opens an InfoScreen, built from showItem when the description is empty
			// (chatEnabled is set only around that call) or from the description text otherwise.
			// The cells then become 1, 100, 2, the details mode paint checks for.
			if (this.cursor[2] == 7) {
				this.resetScroll();
				this.tooltip = ((RecordData)GameState.getInstance().itemsVec.elementAt(this.cursorIndex())).name;
				this.tooltipColor = ((RecordData)GameState.getInstance().itemsVec.elementAt(this.cursorIndex())).nameColor;
				this.lines = TextUtil.wrapText(((RecordData)GameState.getInstance().itemsVec.elementAt(this.cursorIndex())).description, TextUtil.getWidthLimit());
				RecordData selected = null;
				if (((RecordData)GameState.getInstance().itemsVec.elementAt(this.cursorIndex())).tier >= 0) {
					selected = (RecordData)GameState.getInstance().itemsVec.elementAt(this.cursorIndex());
				}
				if (selected != null) {
					final String description;
					if ((description = selected.description).equals("")) {
						GameState.getInstance().chatEnabled = true;
						GameController.getInstance().showItem(selected);
						GameState.getInstance().chatEnabled = false;
						ScreenManager.getInstance().setScreen((byte)3);
						new InfoScreen(selected.name, selected.nameColor, (byte)8);
						InfoScreen.getInstance().recount();
						InfoScreen.getInstance().setArgs(1, 100, 2);
					}
					else {
						ScreenManager.getInstance().setScreen((byte)3);
						new InfoScreen(selected.name, selected.nameColor, this.dialogType);
						InfoScreen.getInstance().setText(description);
						InfoScreen.getInstance().setArgs(1, 100, 2);
					}
				}
				else {
					this.message = "";
					this.items = null;
				}
				this.setCursorCells(1, 100, 2);
				break;
			}
			// Confirming again in details mode (cell 2 equal to 2) returns to the list softkeys.
			if (this.cursor[2] == 2) {
				this.setCursorCells(0, 4, 7);
			}
			break;
		}
		// On the trade screen, confirm first closes an open popup. Only when no popup is open does
		// it cancel the trade, drop the cached trade data and notify the player.
		case 9: {
			if (this.panel != null) {
				this.panel = null;
				this.setCursorCells(1, 4, 2);
				break;
			}
			GameState.getInstance().auctionIds = null;
			GameState.getInstance().tradeCache = null;
			PacketSender.sendTradeRequest((byte)6, GameState.getInstance().tradeCount);
			ChatManager.getInstance().showMessage("Hủy Bỏ Giao Dịch");
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case 11: {
			PacketSender.sendByteFlag((byte)0);
			break;
		}
		case 12: {
			PacketSender.sendSyncStats((byte)0);
			break;
		}
		case 13: {
			PacketSender.sendItemCount(GameState.getInstance().packetLength, (byte)3);
			break;
		}
		case 15: {
			SunGameStart.getInstance().notifyDestroyed();
			break;
		}
		case 18: {
			if (GameState.getInstance().auctionOpen) {
				PacketSender.sendTradeValue((byte)6, GameState.getInstance().auctionCount2);
				break;
			}
			PacketSender.sendTradeValue((byte)5, GameState.getInstance().auctionCount2);
			break;
		}
		case 22: {
			GameState.getInstance().pendingRelogin = true;
			ChatManager.getInstance().setBusy(false);
			InputForm.getInstance().openAccountForm("Ràng Buộc Tài Khoản", (byte)2);
			break;
		}
		case 26: {
			PacketSender.sendLogout();
			ServerSession.getInstance().ready = true;
			PacketDispatcher.getInstance().stop();
			ChatManager.getInstance().clearKeys();
			SunGameStart.getInstance().notifyDestroyed();
			break;
		}
		// Option 0 hands over to GameController's event 6 and keeps the screen. Options 2 to 4 and
		// 8 send their cancel, decline or toggle requests, and 5 steps through several screens to
		// open menu -18 and clears sceneData.
		case 102: {
			switch (this.option) {
			case 0: {
				ScreenManager.getInstance().setScreen(7);
				GameController.getInstance().onEvent((byte)6);
				b = false;
				break;
			}
			case 2: {
				PacketSender.cancelRelay();
				break;
			}
			case 3:
			case 4: {
				PacketSender.declineRelay();
				break;
			}
			case 5: {
				ScreenManager.getInstance().setScreen(9);
				ScreenManager.getInstance().setScreen(3);
				PacketDispatcher.getInstance();
				PacketDispatcher.clearUiFocus();
				ScreenManager.getInstance().setScreen((byte)4);
				MenuScreen.getInstance().openMenu((byte)(-18));
				ScreenManager.getInstance().setScreen(7);
				GameState.getInstance().sceneData = null;
				break;
			}
			case 8: {
				PacketSender.sendModeToggle((byte)0);
				break;
			}
			default:
				break;
			}
			break;
		}
		case 114: {
			GameScreen.getInstance().setSelection(4, 2);
			GameState.getInstance().buyQuantity = 1;
			break;
		}
		default:
			break;
		}
		if (b) {
			ScreenManager.getInstance().setScreen(7);
		}
	}
	
	/**
	 * Left-hand action, the counterpart of confirm. It does nothing when cell 1 is 100, and unlike
	 * confirm each branch chooses its own screen change.
	 */
	private void select() {
		if (this.cursor[1] == 100) {
			return;
		}
		switch (this.dialogType) {
		case -53: {
			// Opens the description of the highlighted row at index topIndex + pageOffset,
			// remembering both parts so showDialog can restore them, and requests the description
			// with the row's value.
			if (GameState.getInstance().eventEntries != null & this.panel != null) {
				final int n = this.panel.topIndex + this.panel.pageOffset;
				GameState.getInstance().eventSelectedIndex = this.panel.topIndex;
				GameState.getInstance().eventPageOffset = this.panel.pageOffset;
				final int value = ((TextSegment)GameState.getInstance().eventEntries.elementAt(n)).value;
				ScreenManager.getInstance().setScreen((byte)3);
				new InfoScreen("Mô Tả Sự Kiện", 0, this.dialogType);
				ChatManager.getInstance().setBusy(true);
				PacketSender.sendCountRequest(value);
			}
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case -50: {
			PacketSender.sendStringEvent((byte)2, GameState.getInstance().partyMenu.name);
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case -48: {
			// The party entry at the current group index decides the request: kind 1 sends mode 2
			// with -1, kind 2 sends mode 3 with its id, and other kinds send nothing.
			final ItemGroup character2 = (ItemGroup)GameScreen.getInstance().entries.elementAt(GameScreen.getInstance().findIndexInN((byte)GameScreen.getInstance().groupIndex));
			if (character2.kind == 1) {
				PacketSender.sendModeToggle((byte)2, -1);
			}
			else if (character2.kind == 2) {
				PacketSender.sendModeToggle((byte)3, character2.id);
			}
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case -47: {
			PacketSender.sendRouteStep((short)3, (short)0, 0);
			GameState.getInstance().eventsA.removeElementAt(GameScreen.getInstance().getCursorIndex());
			GameScreen.getInstance().selectedRow = 0;
			PacketSender.sendObjectAction(GameState.getInstance().itemMenu.roleId, (byte)1, 800000);
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		// Sends the entry's amount, removes the entry, and sets eventsA to null when it becomes
		// empty.
		case -36: {
			PacketSender.sendEventRequest((byte)2, ((ItemInfo)GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).amount);
			GameState.getInstance().eventsA.removeElementAt(GameScreen.getInstance().getCursorIndex());
			if (GameState.getInstance().eventsA.isEmpty()) {
				GameState.getInstance().eventsA = null;
			}
			GameScreen.getInstance().selectItem(GameScreen.getInstance().getCursorIndex());
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case -33:
		case -32:
		case -31: {
			// eventsA holds 20 entries per page, with auctionSlotA counting pages from 1, so page
			// 3 and cursor 4 give index 44. Dialogs -31, -32 and -33 send kinds 1, 2 and 3.
			final int n2 = (GameState.getInstance().auctionSlotA - 1) * 20 + GameScreen.getInstance().getCursorIndex();
			final String name5 = ((ItemGroup)GameState.getInstance().eventsA.elementAt(n2)).name;
			int b2;
			if (this.dialogType == -31) {
				b2 = 1;
			}
			else if (this.dialogType == -32) {
				b2 = 2;
			}
			else {
				b2 = 3;
			}
			PacketSender.sendStringEvent((byte)3, (byte)b2, ((ItemGroup)GameState.getInstance().eventsA.elementAt(n2)).name);
			GameState.getInstance().eventsA.removeElementAt(n2);
			if (GameScreen.getInstance().checkNonEmpty()) {
				// Entries left on the current page after the removal: 1 to 20 keep the page and
				// reclamp the scroll; 0 steps each page counter back by one where it is above 1;
				// more than 20 shows a full page.
				final short n3 = (short)(GameState.getInstance().eventsA.size() - (GameState.getInstance().auctionSlotA - 1) * 20);
				if (n3 <= 20) {
					if (n3 > 0) {
						GameScreen.getInstance().itemCount = n3;
						GameScreen.getInstance().adjustScroll(n3, GameScreen.getInstance().getCursorIndex(), GameScreen.getInstance().visibleRows);
					}
					else {
						GameScreen.getInstance().resetSelection();
						if (GameState.getInstance().auctionSlotB > 1) {
							final GameState instance = GameState.getInstance();
							--instance.auctionSlotB;
						}
						if (GameState.getInstance().auctionSlotA > 1) {
							final GameState instance2 = GameState.getInstance();
							--instance2.auctionSlotA;
						}
						GameScreen.getInstance().itemCount = 20;
					}
				}
				else {
					GameScreen.getInstance().itemCount = 20;
				}
			}
			final StringBuffer sb = new StringBuffer();
			sb.append("Bạn đã xóa “" + name5 + "” thành công!");
			GameScreen.getInstance().setSelection(4, 2);
			ScreenManager.getInstance().setScreen(7);
			ChatManager.getInstance().showMessage(sb.toString());
			break;
		}
		case -21: {
			ChatManager.getInstance().setBusy(true);
			PacketSender.sendPointRequest(GameState.getInstance().inviteId, GameState.getInstance().inviteKind, (byte)1);
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case -20: {
			PacketSender.sendTriplePosition(GameData.targetMap, GameData.targetX, GameData.targetY, (byte)1);
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case -10: {
			ChatManager.getInstance().setBusy(true);
			PacketSender.sendIdShortByte(GameState.getInstance().requestId, GameState.getInstance().requestKind, (byte)1);
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case -9: {
			PacketSender.sendByteMode((byte)1);
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case -8: {
			PacketSender.sendTriplePosition((short)GameState.getInstance().summonMap, (short)GameState.getInstance().summonX, (short)GameState.getInstance().summonY, (byte)1);
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		// Shows the loading dialog, then reloads the map and restarts the game.
		case 1: {
			this.showMessage((byte)10, "Vui lòng đợi trong khi tải tài nguyên...", (byte)2);
			ChatManager.getInstance().setBusy(true);
			PlayerUnit.active.reloadMap();
			PlayerUnit.active.startGame();
			break;
		}
		case 3: {
			GameController.getInstance().cursor = -1;
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		// Revives in place: forgets the current level, shows the loading state and sends an idle
		// request.
		case 6: {
			this.showMessage((byte)10, "Vui lòng đợi trong khi tải tài nguyên...", (byte)2);
			ChatManager.getInstance().setBusy(true);
			GameController.getInstance().currentLevelName = null;
			PacketDispatcher.getInstance();
			PacketDispatcher.showLoading();
			PacketSender.sendIdleRequest();
			PacketDispatcher.getInstance();
			PacketDispatcher.updateLoadingState();
			break;
		}
		case 7: {
			ScreenManager.getInstance().goBack();
			break;
		}
		// The list offers the labels menu only when softkey cell 1 is 4, and shows it with the
		// current phase.
		case 8: {
			if (this.cursor[1] == 4) {
				GameController.getInstance();
				GameController.applyMessage(this.phase, this.labels, (byte)8);
				break;
			}
			break;
		}
		case 9: {
			this.handleAction((byte)5);
			break;
		}
		case 11: {
			PacketSender.sendByteFlag((byte)1);
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case 12: {
			PacketSender.sendSyncStats((byte)1);
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case 13: {
			PacketSender.sendItemCount(GameState.getInstance().packetLength, (byte)2);
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		// Chains to dialog 15, whose select ends the application after opening an external page.
		case 14: {
			showMessage((byte)15, "Truy cập trang web chính thức của trò chơi?", (byte)2);
			break;
		}
		// Clears all eight hotkeys to -1, logs out, stops the dispatcher, opens the page built by
		// ScreenManager, and ends the application.
		case 15: {
			Settings.saveHotkeys((byte)(-1), (byte)(-1), (byte)(-1), (byte)(-1), (byte)(-1), (byte)(-1), (byte)(-1), (byte)(-1));
			PacketSender.sendLogout();
			ServerSession.getInstance().ready = true;
			PacketDispatcher.getInstance().stop();
			ChatManager.getInstance().clearKeys();
			ScreenManager.openUrl(SunGameStart.getInstance(), ScreenManager.wrapUrl(ScreenManager.decodeText("0x390x450x450x410x690x5e0x5e0x440x460x3e0x380x320x3e0x360x5d0x340x400x5d0x460x320x5e")));
			SunGameStart.getInstance().notifyDestroyed();
			break;
		}
		case 16: {
			PacketSender.sendSlotInfo();
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case 17: {
			PlayerUnit.active.closeStall();
			PacketSender.sendStoreMode((byte)6);
			ScreenManager.getInstance().setScreen(7);
			GameController.getInstance().clearStall();
			break;
		}
		case 18: {
			if (GameState.getInstance().auctionOpen) {
				PacketSender.sendTradeValue((byte)4, GameState.getInstance().auctionCount2);
			}
			else {
				PacketSender.sendTradeValue((byte)3, GameState.getInstance().auctionCount2);
			}
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		// The skill list is chosen by boxState: 0 takes the first list and any other value the
		// second. A count request of 1 is sent for the skill under the cursor.
		case 19: {
			ChatManager.getInstance().setBusy(true);
			GameScreen.getInstance().finished = false;
			if (GameScreen.getInstance().boxState == 0) {
				PacketSender.sendCountSlot(1, ((Skill)GameState.getInstance().typeOneSkills.elementAt(GameScreen.getInstance().getCursorIndex())).id);
			}
			else {
				PacketSender.sendCountSlot(1, ((Skill)GameState.getInstance().typeTwoSkills.elementAt(GameScreen.getInstance().getCursorIndex())).id);
			}
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		// With ChatManager ready, this logs in with the stored account when there is one and
		// closes. Otherwise it only marks the chat busy and leaves the screen unchanged.
		case 22: {
			ChatManager.getInstance();
			if (ChatManager.isReady()) {
				ChatManager.getInstance().setBusy(true);
				if (Settings.account != null) {
					ChatManager.getInstance().setBusy(true);
					PacketSender.instance.sendAccountLogin(Settings.account, Settings.password, (byte)2);
					final String[][] assetEntries = AssetTable.entries;
				}
				ScreenManager.getInstance().setScreen(7);
				break;
			}
			ChatManager.getInstance().setBusy(true);
			break;
		}
		case 26: {
			PacketSender.sendLogout();
			ServerSession.getInstance().ready = true;
			PacketDispatcher.getInstance().stop();
			ChatManager.getInstance().clearKeys();
			SunGameStart.getInstance().notifyDestroyed();
			break;
		}
		case 34: {
			final ItemGroup character = (ItemGroup)GameState.getInstance().listEntries.elementAt(GameScreen.getInstance().getCursorIndex());
			// retryCount picks the command sent: values 1 to 3 carry the selected entry's id, 0
			// and 4 send fixed values, and other values send nothing but still close.
			switch (GameState.getInstance().retryCount) {
			case 0: {
				ChatManager.getInstance().setBusy(true);
				PacketSender.sendCommandSwitch((byte)5, (byte)2, 1);
				break;
			}
			case 1: {
				ChatManager.getInstance().setBusy(true);
				PacketSender.sendCommandSwitch((byte)4, (byte)2, character.id);
				break;
			}
			case 2: {
				ChatManager.getInstance().setBusy(true);
				PacketSender.sendCommandSwitch((byte)4, (byte)1, character.id);
				break;
			}
			case 3: {
				ChatManager.getInstance().setBusy(true);
				PacketSender.sendCommandSwitch((byte)3, (byte)2, character.id);
				break;
			}
			case 4: {
				ChatManager.getInstance().setBusy(true);
				PacketSender.sendCommandSwitch((byte)7, (byte)0, 0);
				break;
			}
			default:
				break;
			}
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		// Moves a party member to the other team: tab 0 targets group 2 and any other tab targets
		// group 1. An entry already in that group, or a target group whose count in headerBytes
		// has reached 5, shows a message and returns without closing.
		case 35: {
			final ItemGroup character3 = (ItemGroup)GameState.getInstance().partyMembers.elementAt(GameScreen.getInstance().findIndexInG(GameScreen.getInstance().teamTab));
			int b;
			if (GameScreen.getInstance().teamTab == 0) {
				b = 2;
			}
			else {
				b = 1;
			}
			if (character3.group == b) {
				ChatManager.getInstance().showMessage("Đã Ở Trong Đội");
				return;
			}
			if ((b == 2 && GameState.headerBytes[1] >= 5) || (b == 1 && GameState.headerBytes[0] >= 5)) {
				ChatManager.getInstance().showMessage("Tổ đội đã đầy!");
				return;
			}
			ChatManager.getInstance().setBusy(true);
			PacketSender.sendTeamPosition(((ItemGroup)GameState.getInstance().partyMembers.elementAt(GameScreen.getInstance().findIndexInG(GameScreen.getInstance().teamTab))).id, (byte)b);
			final String name4 = ((ItemGroup)GameState.getInstance().partyMembers.elementAt(GameScreen.getInstance().findIndexInG(GameScreen.getInstance().teamTab))).name;
			ScreenManager.getInstance().setScreen(7);
			ChatManager.getInstance().showMessage("Bạn đã thay đổi vị trí của “" + name4 + "” thành công!");
			break;
		}
		// Same skill choice as dialog 19, but with count 0, no request when boxState is neither 0
		// nor 1, and the screen closed first.
		case 61: {
			ScreenManager.getInstance().setScreen(7);
			if (GameScreen.getInstance().boxState == 0) {
				PacketSender.sendCountSlot(0, ((Skill)GameState.getInstance().typeOneSkills.elementAt(GameScreen.getInstance().getCursorIndex())).id);
				break;
			}
			if (GameScreen.getInstance().boxState == 1) {
				PacketSender.sendCountSlot(0, ((Skill)GameState.getInstance().typeTwoSkills.elementAt(GameScreen.getInstance().getCursorIndex())).id);
			}
			break;
		}
		case 66: {
			ScreenManager.getInstance().setScreen(7);
			ChatManager.getInstance().setBusy(true);
			// The action's layer comes from the last LevelData in listA, and the count from the
			// first one's counts at the cursor.
			final byte size = (byte)GameState.getInstance().listA.size();
			final int n = ((LevelData)GameState.getInstance().listA.elementAt(0)).counts[GameScreen.getInstance().getCursorIndex()];
			final byte weight = ((LevelData)GameState.getInstance().listA.elementAt(size - 1)).layer;
			PacketSender.sendObjectActionExtra(GameState.getInstance().itemMenu.roleId, weight, n, (byte)1);
			break;
		}
		case 100: {
			LoginScreen.getInstance().deleteCharacter();
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		// Sends the gem action with chatLimit, the id of the bag item under the bag cursor and the
		// list panel's selection, then reopens GameScreen's command 11.
		case 101: {
			final byte dg = (byte)GameState.getInstance().chatLimit;
			final int serverId = ((RecordData)GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).id;
			final byte selected = GameScreen.getInstance().listPanel.selectedIndex();
			GameState.getInstance().statusShown = true;
			ChatManager.getInstance().setBusy(true);
			PacketSender.sendGemAction(dg, (byte)1, serverId, (byte)selected);
			ScreenManager.getInstance().setScreen(7);
			GameScreen.getInstance().handleCommand((byte)11, "Khảm Tinh Thạch");
			break;
		}
		// The option picks the follow-up: 0 and 1 start a sale (1 depends on
		// GameController.state), 2 to 4 are relay steps, 5 reopens menu -18, 6 and 7 send ability
		// packets with map data, 8 sends a mode toggle, and unknown options just close.
		case 102: {
			switch (this.option) {
			case 0: {
				ScreenManager.getInstance().setScreen(7);
				GameController.getInstance();
				GameController.startSell((byte)7, (byte)6);
				break;
			}
			case 1: {
				if (GameController.getInstance().state == 1) {
					ScreenManager.getInstance().setScreen(7);
					GameController.getInstance();
					GameController.startSell((byte)2, (byte)0);
					break;
				}
				ScreenManager.getInstance().setScreen(7);
				GameController.getInstance();
				GameController.startSell((byte)4, (byte)0);
				break;
			}
			case 2: {
				Log.flush();
				PacketSender.sendRelayInfo();
				ScreenManager.getInstance().setScreen(7);
				break;
			}
			case 3: {
				GameState.flagA = true;
				if (GameState.flagB) {
					PacketSender.sendRelayDetails();
					GameState.flagA = false;
					GameState.flagB = false;
				}
				ScreenManager.getInstance().setScreen(7);
				break;
			}
			// Mode 1 connects with the stored texts and mode before sending details, mode 2 only
			// sends, and other modes leave the screen unchanged.
			case 4: {
				if (GameState.modeByte == 1) {
					final byte modeB = GameState.modeB;
					ServerSession.getInstance();
					ServerSession.connect(GameState.textA, GameState.textB, GameState.textC, modeB);
					PacketSender.sendRelayDetails();
					ScreenManager.getInstance().setScreen(7);
					break;
				}
				if (GameState.modeByte == 2) {
					PacketSender.sendRelayDetails();
					ScreenManager.getInstance().setScreen(7);
					break;
				}
				break;
			}
			case 5: {
				ScreenManager.getInstance().setScreen(9);
				ScreenManager.getInstance().setScreen(3);
				PacketDispatcher.getInstance();
				PacketDispatcher.clearUiFocus();
				ScreenManager.getInstance().setScreen((byte)4);
				MenuScreen.getInstance().openMenu((byte)(-18));
				ScreenManager.getInstance().setScreen(7);
				GameState.getInstance().sceneData = null;
				break;
			}
			case 6: {
				ChatManager.getInstance().setBusy(true);
				PacketDispatcher.getInstance();
				PacketDispatcher.showLoading();
				PacketSender.sendUseAbility((byte)8, GameController.getInstance().anchorX2, GameMap.instance.cellHeight, GameMap.instance.seed);
				PacketDispatcher.getInstance();
				PacketDispatcher.updateLoadingState();
				break;
			}
			case 7: {
				ChatManager.getInstance().setBusy(true);
				PacketDispatcher.getInstance();
				PacketDispatcher.showLoading();
				PacketSender.sendUseAbility((byte)6, GameController.getInstance().anchorX2, GameMap.instance.cellHeight, 0);
				PacketDispatcher.getInstance();
				PacketDispatcher.updateLoadingState();
				break;
			}
			case 8: {
				PacketSender.sendModeToggle((byte)1);
				ScreenManager.getInstance().setScreen(7);
				break;
			}
			default: {
				ScreenManager.getInstance().setScreen(7);
				break;
			}
			}
			break;
		}
		// Records the bag table and slot in GameScreen, then sends gem action 0 for that slot.
		case 103: {
			final byte selectedIndex = GameState.getInstance().dialogA.selectedIndex();
			GameScreen.getInstance();
			GameScreen.setCurrentTable(GameState.getInstance().nameTable, selectedIndex);
			final byte selectedIndex2 = GameState.getInstance().dialogA.selectedIndex();
			ChatManager.getInstance().setBusy(true);
			PacketSender.sendGemAction(selectedIndex2, (byte)0, 0, (byte)0);
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case 104: {
			ImageLoader.clearCache();
			SunGameStart.getInstance().notifyDestroyed();
			break;
		}
		// Buys the product at the bag cursor from the mall table of the selected tab, or reports
		// it sold out when the tab has no table. The quantity resets to 1 either way; an item with
		// a bindState above 0 returns to selection 4, and any other case goes to 22.
		case 109: {
			byte limited = 0;
			if (GameState.getInstance().mallTable != null && GameState.getInstance().mallTable.containsKey(new Integer(GameScreen.getInstance().layout.selected))) {
				final Hashtable hashtable = (Hashtable)GameState.getInstance().mallTable.get(new Integer(GameScreen.getInstance().layout.selected));
				final int serverId = ((RecordData)hashtable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).id;
				limited = ((RecordData)hashtable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).bindState;
				ChatManager.getInstance().setBusy(true);
				PacketSender.sendBuyRequest(serverId, (short)GameState.getInstance().buyQuantity);
			}
			else {
				ChatManager.getInstance().showMessage("Sản phẩm này đã bán hết!");
			}
			GameState.getInstance().buyQuantity = 1;
			ScreenManager.getInstance().setScreen(7);
			if (limited > 0) {
				GameScreen.getInstance().setSelection(4, 2);
				break;
			}
			GameScreen.getInstance().setSelection(22, 2);
			break;
		}
		case 110:
		case 120: {
			ScreenManager.openUrl(SunGameStart.getInstance(), GameData.sessionToken);
			SunGameStart.getInstance().notifyDestroyed();
			break;
		}
		case 112: {
			GameState.getInstance();
			// The dialog queue entry under the cursor holds its byte command as a string at
			// position 1, parsed here; a non-numeric value throws NumberFormatException.
			final byte byte1 = Byte.parseByte(((String[])GameState.dialogQueue.elementAt(GameScreen.getInstance().getCursorIndex()))[1]);
			ChatManager.getInstance().setBusy(true);
			PacketSender.sendByteCommand((byte)1, byte1);
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case 113: {
			GameScreen.getInstance().updateMenu();
			MenuScreen.getInstance().openMenu((byte)(-19));
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case 114: {
			PacketSender.sendIdShortByte(GameState.getInstance().tradeItem, (short)GameData.sysTextIndex, (byte)GameState.getInstance().buyQuantity);
			ScreenManager.getInstance().setScreen(7);
			GameScreen.getInstance().setSelection(4, 2);
			GameState.getInstance().buyQuantity = 1;
			break;
		}
		// Buys from the stall table at the button panel selection, then sets GameScreen's
		// screenWidth to -1 and reruns its tab change; a missing entry is reported as sold out.
		case 121: {
			if (GameState.getInstance().stallTable != null && GameState.getInstance().stallTable.containsKey(new Integer(GameScreen.getInstance().buttonPanel.selectedIndex()))) {
				ChatManager.getInstance().setBusy(true);
				final int id3 = ((RecordData)GameState.getInstance().stallTable.get(new Integer(GameScreen.getInstance().buttonPanel.selectedIndex()))).id;
				PacketSender.sendStoreAction(GameScreen.getInstance().buttonPanel.selectedIndex(), id3);
				GameScreen.getInstance().screenWidth = -1;
				GameScreen.getInstance().handleTabChange();
			}
			else {
				ChatManager.getInstance().showMessage("Sản phẩm này đã bán hết!");
			}
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		// choice 1 takes the item out of the bag table, and any other choice takes it out of
		// mapTable at the column index. The matching window action is sent, and GameScreen
		// refreshes the stall table on screens -35 and -72 and the bag table elsewhere.
		case 122: {
			if (GameScreen.getInstance().choice == 1) {
				final int id = ((RecordData)GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).id;
				GameState.getInstance().nameTable.remove(new Integer(GameState.getInstance().dialogA.selectedIndex()));
				PacketSender.sendWindowAction((byte)6, GameState.getInstance().dialogA.selectedIndex(), id);
			}
			else {
				final int id2 = ((RecordData)GameState.getInstance().mapTable.get(new Integer(GameScreen.getInstance().columnIndex))).id;
				GameState.getInstance().mapTable.remove(new Integer(GameScreen.getInstance().columnIndex));
				PacketSender.sendWindowAction((byte)3, GameScreen.getInstance().columnIndex, id2);
			}
			GameScreen.getInstance().onItemUsed((GameScreen.getInstance().screenId == -35 || GameScreen.getInstance().screenId == -72) ? GameState.getInstance().stallTable : GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case 123: {
			// Dialogs 123 to 126 share one pattern: read the id of the bag item under the cursor,
			// remove it from the bag table before sending, then let GameScreen reselect in that
			// table.
			final int id4 = ((RecordData)GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).id;
			GameState.getInstance().nameTable.remove(new Integer(GameState.getInstance().dialogA.selectedIndex()));
			PacketSender.sendMoveMode((byte)4, GameState.getInstance().dialogA.selectedIndex(), id4);
			GameScreen.getInstance().selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case 124: {
			final int id7 = ((RecordData)GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).id;
			GameState.getInstance().nameTable.remove(new Integer(GameState.getInstance().dialogA.selectedIndex()));
			PacketSender.sendBuyOption((byte)2, GameState.getInstance().dialogA.selectedIndex(), id7);
			GameScreen.getInstance().selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case 125: {
			final int id6 = ((RecordData)GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).id;
			GameState.getInstance().nameTable.remove(new Integer(GameState.getInstance().dialogA.selectedIndex()));
			PacketSender.sendSellOption((byte)4, GameState.getInstance().dialogA.selectedIndex(), id6);
			GameScreen.getInstance().selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		case 126: {
			final int id8 = ((RecordData)GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).id;
			GameState.getInstance().nameTable.remove(new Integer(GameState.getInstance().dialogA.selectedIndex()));
			PacketSender.sendSkillUse((byte)4, GameState.getInstance().dialogA.selectedIndex(), id8, -1, (byte)0);
			GameScreen.getInstance().selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		// Unlike 122 to 126, the item stays in the table, and the chat is marked busy before
		// sending.
		case 127: {
			final int id5 = ((RecordData)GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).id;
			ChatManager.getInstance().setBusy(true);
			PacketSender.sendWindowAction((byte)4, GameState.getInstance().dialogA.selectedIndex(), id5);
			ScreenManager.getInstance().setScreen(7);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Hotbar keys, active only when no InfoScreen is open and the dialog is the death prompt (6)
	 * or the list phase. Code 1 toggles the hotbar page. Otherwise the pressed slot is combined
	 * with the page as flags * 13 + slot, so page 1 slot 4 is row 17 of guildGrid, and the action
	 * runs only when column 4 of that row is 1 and column 0 is 5 or 9.
	 */
	private void handleSkillKeys() {
		if (InfoScreen.getInstance() == null && (this.dialogType == 6 || this.phase == -3)) {
			if (ChatManager.getInstance().wasPressed(1)) {
				GameController.getInstance().togglePage();
				return;
			}
			final byte slot;
			if ((slot = ChatManager.getInstance().pressedSlot()) == -1) {
				return;
			}
			final byte index = (byte)(GameController.getInstance().flags * 13 + slot);
			if (GameState.getInstance().guildGrid[index][4] == 1 && (GameState.getInstance().guildGrid[index][0] == 5 || GameState.getInstance().guildGrid[index][0] == 9)) {
				GameController.getInstance().handleAction((int)slot);
			}
		}
	}
	
	/**
	 * Touch version of the hotbar. A 22-pixel-high button at screenWidth - barX - 22 toggles the
	 * page. Otherwise a tap in the nine-slot bar starting at barX picks column (touchX - barX) /
	 * slot width, maps it to a key through slotIndices, and runs under the same guildGrid test as
	 * handleSkillKeys. With barX 30, width 20 and touchX 95, the column is 3.
	 */
	private static void handleTouchList() {
		if (ChatManager.getInstance().hit(GameData.screenWidth - GameController.getInstance().barX - 22, GameData.screenHeight - GameController.getInstance().barY + GameController.getInstance().panelY, GameController.getInstance().bottomOffset, 22)) {
			GameController.getInstance().togglePage();
			return;
		}
		final ChatManager chat = ChatManager.getInstance();
		final short barX = GameController.getInstance().barX;
		final int top = GameData.screenHeight - GameController.getInstance().barY + GameController.getInstance().panelY;
		final byte slotWidth = GameController.getInstance().bottomOffset;
		GameController.getInstance();
		if (chat.hit(barX, top, 9 * slotWidth, 22)) {
			final int offset = ChatManager.getInstance().touchX - GameController.getInstance().barX;
			final byte slotWidth2 = GameController.getInstance().bottomOffset;
			GameController.getInstance();
			final byte column = (byte)(offset / slotWidth2);
			final byte key = ChatManager.getInstance().slotIndices[column];
			final byte index = (byte)(GameController.getInstance().flags * 13 + key);
			if (GameState.getInstance().guildGrid[index][4] == 1 && (GameState.getInstance().guildGrid[index][0] == 5 || GameState.getInstance().guildGrid[index][0] == 9)) {
				GameController.getInstance().handleAction((int)ChatManager.getInstance().slotIndices[column]);
			}
		}
	}
}
