/*
 * Paints the current menu screen of the game, picking one layout per paint call by the screenId
 * byte. Each branch reads shared singletons (GameState, Session, GameData, AppConfig, Renderer,
 * GameUI) and this object's layout fields. It draws frames, headers and lists, and often writes
 * derived values back, such as grid tops, list item tables, selected tabs, column widths and
 * content height, so that later input handling sees what was last painted. After the screen body,
 * and only while Session has no overlay, it sets the soft commands and may paint the input
 * handler; any dialog panel is painted last, on top. An InfoScreen instance, when present,
 * replaces the whole paint, and displayState 2 suppresses it.
 */
package unnamed;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps one screen's layout values, selection indices and item tables; paint reads them by
 * screenId and refreshes several of them, such as contentHeight, rightOffset and the rank column
 * widths, as it draws.
 */
public final class GameScreen implements NetworkLink
{
	/**
	 * Item table handed to GameState's secondary grid on screen -127; that grid and its label are
	 * skipped while this is null.
	 */
	private Hashtable secondaryItems;
	/**
	 * Item table handed to GameState's primary grid on screen -127; the grid row is skipped while
	 * this is null.
	 */
	private Hashtable primaryItems;
	/**
	 * Hint centred near the bottom of screen -127 while either grid has focus; its width also sets
	 * the x of the touch variant.
	 */
	private String scrollHint;
	private String secondaryLabel;
	private String scrollHintTouch;
	private int extraValue;
	/**
	 * Top of the clipped list area on screen -127; the scroll indicator measures the scroll
	 * position from here.
	 */
	private int panelTop;
	private int panelHeight;
	private int frameTop;
	private int panelWidth;
	private int panelLeft;
	/**
	 * Height of the -127 list content, recomputed every paint as the distance the row cursor moved
	 * down from scrollY.
	 */
	private int contentHeight;
	private int layoutOffset;
	private int listTop;
	/**
	 * Height of one grid row on screen -127, added once per grid drawn and used as the unit of the
	 * scroll indicator; zero turns the indicator off.
	 */
	private int rowHeight;
	/**
	 * Y at which the -127 content starts; values below panelTop mean the content has been scrolled
	 * up.
	 */
	private int scrollY;
	private TextLayout description;
	/**
	 * Grid whose column 1, rows 2 to 5, bound the frame of the bag screens.
	 */
	private TileGrid bagGrid;
	/**
	 * Cell (2, 1) of this grid supplies the x and width of the marriage info panel and of the -11
	 * panels.
	 */
	private TileGrid infoGrid;
	private TileGrid spareGrid = null;
	/**
	 * Table the shortcut list shows when shortcutTab is 2.
	 */
	private Hashtable altShortcuts;
	private String marriageTitle;
	public String inputText = "";
	public String[] tabLabels;
	private boolean commandFlag = false;
	private byte detailMode;
	private byte modeFlag;
	private byte tabFlag;
	private byte slotFlag;
	private byte itemFlag;
	private byte pageFlag;
	private byte pageIndex;
	private byte pageTotal;
	private byte tabCount;
	private byte rowFlag;
	private byte columnFlag;
	private byte[] keyCodes;
	/**
	 * Entries 1 and 2 go to Session.setCommands after the screen body is painted.
	 */
	private byte[] commandCodes;
	private byte[] slotCodes;
	private byte[] tabCodes;
	private int frameX;
	private int frameY;
	private int statusBoxHeight;
	private int statusBoxWidth;
	private int statusBoxX;
	private int statusBoxY;
	private int marriageInfoHeight;
	private int frameWidth;
	private int hintX;
	private int listX;
	private int shortcutBarX;
	private int shortcutBarY;
	/**
	 * The -6 text only scrolls while this is zero or below.
	 */
	private int marqueeDelay;
	/**
	 * The four rank column widths are recomputed on each paint of screen -51 as 3/8, 1/4, 1/4 and
	 * 1/8 of the row width.
	 */
	private int rankColumn2Width;
	private int rankColumn3Width;
	private int spareColumnX;
	private int rankColumn1Width;
	private int statusTitleY;
	private int spareColumnWidth;
	private int rankColumn4Width;
	/**
	 * Pixels drawn either side of the selected tab on screen -113; drawRGB reads each row with a
	 * scan length equal to the drawn width, so the array must hold at least width times
	 * shadeHeight values for the wider side.
	 */
	private int[] shadeRgb;
	/**
	 * Base y for the gold popup, the side strip and the coin count, and the lower clip limit on
	 * screen -6.
	 */
	private short buttonY;
	private short markerX;
	private short markerY;
	private short markerWidth;
	private short markerHeight;
	private short markerStep;
	private short boxHeight;
	private short boxWidth;
	private short boxX;
	private short boxY;
	private short firstRowY;
	private short shadeHeight;
	private short tabBarWidth;
	private short tabBarLeft;
	/**
	 * Vertical offset of the scrolling -6 text; it moves down by scrollSpeed per paint and is
	 * reset to the visible height once the text is wholly above the top.
	 */
	private short marqueeOffset;
	private Hashtable shortcutItems;
	private ListView shortcutList;
	public ListView primaryList;
	public ListView secondaryList;
	public Sprite[] sprites;
	public BagPanel bagPanel;
	public Cursor textView;
	public String title = "";
	private String detailCaption = "";
	public String subtitle;
	public String[] lines;
	private String[] noteLines;
	/**
	 * Tab control; its selected index picks tables and counts on many screens, and its bottomY
	 * places the list under the tabs.
	 */
	public Focus layout = new Focus();
	/**
	 * Painted after everything else, so it always covers the screen body.
	 */
	public TwoDialogPanel dialogPanel;
	public Vector entries;
	/**
	 * Screen -48 draws its list only when this is set.
	 */
	private boolean entriesLoaded;
	/**
	 * While set, the bag and store screens skip the stats panel that showStats would otherwise
	 * draw over them.
	 */
	private boolean statsOverlayShown = false;
	/**
	 * On the bag screens this replaces the bag panel with the stat table and adds the stats panel.
	 */
	private boolean showStats = false;
	public boolean selecting;
	public boolean showSkillInfo;
	public byte teamTab;
	public byte commandMode;
	private byte pendingTab;
	/**
	 * Value 3 makes screen 31 show the gold popup.
	 */
	public byte mode;
	/**
	 * Selects the branch paint draws; values that match no case draw no body but still get
	 * commands and the dialog.
	 */
	public byte screenId;
	public byte slotGroup;
	public byte slotIndex;
	private byte altSlotIndex;
	public byte facing;
	public byte selectedItem;
	public byte tabIndex;
	/**
	 * Value 2 makes paint draw nothing at all.
	 */
	public byte displayState;
	public byte visibleRows;
	private byte scrollSpeed;
	public byte inputMode;
	public byte keyState;
	public byte[] flags;
	public int groupIndex;
	public int pageStart;
	public int pageEnd;
	/**
	 * Width of the scroll bar when Session shows one, else 0; header panels shrink by it so they
	 * stay clear of the bar.
	 */
	public int rightOffset;
	public short itemCount;
	public short selectedRow;
	public short scrollRow;
	/**
	 * Static, so the chosen shortcut tab is shared by all instances; screen -81 picks the table
	 * for its list from it.
	 */
	public static byte shortcutTab;
	/**
	 * Static copy of the life skill tab, written on every paint of screen 64.
	 */
	private static byte lifeSkillTab;
	private short timer;

	/**
	 * Draw order matters here: the body first, then commands and the input handler, then
	 * dialogPanel. Most branches copy graphics and this into the finals g and gs and work only
	 * through those.
	 */
	@Override
	public final void paint(Graphics graphics)
	{
		// An InfoScreen replaces this screen entirely, so nothing else is drawn or set this frame.
		if (InfoScreen.getInstance() != null)
		{
			InfoScreen.getInstance().paint(graphics);
			return;
		}

		// displayState 2 skips the body, the commands, the input handler and the dialog.
		if (displayState != 2)
		{
			switch (screenId)
			{
			case -127:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				Session.getInstance();
				Session.drawScreenTitle(gs.title);

				// Two panels: an outer one from frameTop, then the list area from panelTop, which
				// is 4 pixels shorter.
				DrawUtil.fillPanel(gs.panelLeft, gs.frameTop, gs.panelWidth, gs.panelHeight, new int[]
				{ 12026667, 14995858, 16642234 }, true);

				DrawUtil.fillPanel(gs.panelLeft, gs.panelTop, gs.panelWidth, gs.panelHeight - 4, new int[]
				{ 12026667, 14995858, 16642234 }, true);

				int textY = gs.frameTop;

				// The description clip starts below the title band, at fontHeight + 25, and is
				// visibleRows lines tall.
				g.setClip(0, GameData.fontHeight + 25, GameData.viewWidth, gs.visibleRows * GameData.fontHeight);

				if (gs.description != null)
				{
					TextUtil.drawLayout(g, gs.description.segments, textY + 2, gs.panelHeight - 8, gs.description.lineCount);
				}

				// The list is clipped to the inner panel minus 8 pixels, so rows scrolled past its
				// edges are cut off.
				DrawUtil.setClip(gs.panelLeft, gs.panelTop, gs.panelWidth, gs.panelHeight - 8);

				// itemY is the running row cursor; every block below advances it, and its final
				// value gives contentHeight.
				int itemY = gs.scrollY;

				if (GameState.getInstance().skillsVec != null && !GameState.getInstance().skillsVec.isEmpty())
				{
					// Records where the first skill row was drawn for this frame.
					gs.firstRowY = (short) itemY;

					String str2 = "M\u1ee5c Ti\u00eau: ";

					for (byte b1 = 0; b1 < GameState.getInstance().skillsVec.size(); b1++)
					{
						// The highlight is drawn only for the selected row and only while that row
						// lies between the title band and the bottom bar.
						if (itemY > GameData.fontHeight + 16 && itemY < GameData.viewHeight - 17 - 16 && gs.selectedRow == b1)
						{
							Renderer.getInstance().drawHighlight(12, itemY, TextUtil.lineWidth(), GameData.fontHeight);
						}

						// The red prefix is drawn only before row 0, yet every row is shifted
						// right by its width, so all texts line up in one column.
						if (b1 == 0)
						{
							g.setColor(0xFF0000);
							g.drawString(str2, 14, itemY, 20);
						}

						ColoredText localC = (ColoredText) GameState.getInstance().skillsVec.elementAt(b1);
						g.setColor(localC.color);
						g.drawString(localC.text, 14 + GameData.titleFont.stringWidth(str2), itemY, 20);
						itemY += GameData.fontHeight;
					}
				}

				g.setColor(16711680);

				// Note lines are spaced fontHeight + 2 apart, unlike the skill rows above.
				if (gs.noteLines != null)
				{
					for (short i1 = 0; i1 < gs.noteLines.length; i1++)
					{
						g.drawString(gs.noteLines[i1], 14, itemY, 20);
						itemY += GameData.fontHeight + 2;
					}
				}

				if (GameState.getInstance().primaryGrid != null && gs.primaryItems != null)
				{
					// The grid top follows the cursor but is written only when it changed; a
					// focused grid then refreshes its selection so its cursor moves with the rows.
					if (GameState.getInstance().primaryGrid.top != itemY)
					{
						GameState.getInstance().primaryGrid.top = itemY;

						if (GameState.getInstance().primaryGrid.focused)
						{
							GameState.getInstance().primaryGrid.refreshSelection();
						}
					}

					// The item table is handed over on every paint, so changes to primaryItems
					// show on the next frame.
					GameState.getInstance().primaryGrid.setItems(gs.primaryItems);
					itemY += gs.rowHeight;
				}

				if (GameState.getInstance().secondaryGrid != null && gs.secondaryItems != null)
				{
					// The secondary grid has a label line of its own, so its top sits one
					// fontHeight below the cursor.
					DrawUtil.drawString(gs.secondaryLabel, 14, itemY, 16711680, 20);
					itemY += GameData.fontHeight;

					if (GameState.getInstance().secondaryGrid.top != itemY)
					{
						GameState.getInstance().secondaryGrid.top = itemY;

						if (GameState.getInstance().secondaryGrid.focused)
						{
							GameState.getInstance().secondaryGrid.refreshSelection();
						}
					}

					GameState.getInstance().secondaryGrid.setItems(gs.secondaryItems);
					itemY += gs.rowHeight;
				}

				gs.contentHeight = itemY - gs.scrollY;

				// Both values must be non-zero, as rowHeight divides below. Example: contentHeight
				// 200, rowHeight 20, panelHeight 100 gives 10 + 1 - 5 + 1 = 7 positions, and
				// scrollY 40 above panelTop gives position 2.
				if (gs.contentHeight != 0 && gs.rowHeight != 0)
				{
					Session.getInstance().drawScrollIndicator(GameData.viewWidth - 18, gs.panelTop, gs.panelTop + gs.panelHeight - 8, 1,
									gs.contentHeight / gs.rowHeight + 1 - gs.panelHeight / gs.rowHeight + 1, (gs.panelTop - gs.scrollY) / gs.rowHeight);
				}

				// Clip is reset to the whole view so the hint and footer are not cut off.
				DrawUtil.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);

				if ((GameState.getInstance().primaryGrid != null && GameState.getInstance().primaryGrid.focused) || (GameState.getInstance().secondaryGrid != null && GameState.getInstance().secondaryGrid.focused))
				{
					if (Session.getInstance().touchMode)
					{
						// The touch hint is placed with the width of scrollHint, not of its own
						// text.
						DrawUtil.drawString(gs.scrollHintTouch, (GameData.viewWidth >> 1) - (GameData.titleFont.stringWidth(gs.scrollHint) >> 1), GameData.viewHeight - 30, 16777215, 20);
					}
					else
					{
						DrawUtil.drawString(gs.scrollHint, (GameData.viewWidth >> 1) - (GameData.titleFont.stringWidth(gs.scrollHint) >> 1), GameData.viewHeight - 30, 16777215, 20);
					}
				}

				Session.getInstance();
				Session.drawFooter();
			}
				break;
			case -113:
				// Tabbed list screen: tooltip header, optional tab bar, then the entries list
				// below the tabs.
				drawTooltip(this.title, this.itemCount, getCursorIndex(), this.visibleRows);
				if (this.tabLabels != null)
				{
					// x of the selected tab. Example: tabBarLeft 10, tabBarWidth 200, tabCount 4
					// gives tabs 50 wide, so tab 2 starts at 110.
					final int b1 = this.tabBarLeft + this.tabIndex * (this.tabBarWidth / this.tabCount);
					if (this.shadeRgb != null)
					{
						// The left strip covers from x 2 up to the selected tab and the right
						// strip from its right edge to 2 pixels short of the view edge, leaving
						// only the selected tab unshaded.
						graphics.drawRGB(this.shadeRgb, 0, b1 - 2, 2, GameData.fontHeight + 5, b1 - 2, this.shadeHeight, true);
						graphics.drawRGB(this.shadeRgb, 0, GameData.viewWidth - b1 - this.tabBarWidth / this.tabCount - 2, b1 + this.tabBarWidth / this.tabCount, GameData.fontHeight + 5, GameData.viewWidth - b1 - this.tabBarWidth / this.tabCount - 2, this.shadeHeight, true);
					}

					graphics.setColor(16711680);
					for (byte b2 = 0; b2 < this.tabLabels.length; b2++)
					{
						// Each label is centred in its tab: with the numbers above, label 0 lands
						// at 35 and label 1 at 85, with anchor 17 (HCENTER | TOP).
						graphics.drawString(this.tabLabels[b2], this.tabBarLeft + this.tabBarWidth / this.tabCount * ((b2 << 1) + 1) / 2, GameData.fontHeight + 5, 17);
					}
				}
				// The list starts two font lines plus 16 down, below the title and the tab row.
				drawList(graphics, this.screenId, this.entries, (short) 12, (short) ((GameData.fontHeight << 1) + 16), this.selectedRow, this.scrollRow, this.visibleRows);
				break;
			case -91:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTabTitle("Danh S\u00e1ch NPC");
				// The NPC list comes straight from GameState.npcList, not from entries.
				gs.drawList(g, gs.screenId, GameState.getInstance().npcList, (short) 12, (short) (GameData.fontHeight / 2 + 38), gs.selectedRow, gs.scrollRow, gs.visibleRows);
			}
				break;
			case -84:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				// The four lines are decoded from MenuLabels; the second gets the player name
				// appended, and the third has %y replaced by the current year (Calendar field 1 is
				// YEAR).
				drawTooltip(title, gs.itemCount, gs.getCursorIndex(), gs.visibleRows);
				Renderer.getInstance().drawFrame(4, 38, UiText.contentWidth, GameData.viewHeight - 38 - 30, new int[]
						{ 8142636, 14995858, 16314576 });
				g.setColor(0x000000);
				g.drawString(ArrayUtil.toText(ArrayUtil.decodeBytes(MenuLabels.encodedLabels[0])), 19, 43, 20);
				g.drawString(ArrayUtil.toText(ArrayUtil.decodeBytes(MenuLabels.encodedLabels[1])) + GameData.playerName, 19, 43 + GameData.fontHeight, 20);
				g.drawString(ArrayUtil.toText(ArrayUtil.decodeBytes(MenuLabels.encodedLabels[2])).replaceAll("%y", String.valueOf(Calendar.getInstance().get(1))), 19, 43 + (GameData.fontHeight << 1), 20);
				g.drawString(ArrayUtil.toText(ArrayUtil.decodeBytes(MenuLabels.encodedLabels[3])), 19, 43 + GameData.fontHeight * 3, 20);
			}
				break;
			// Both shop ids share one drawing routine.
			case -83:
			case -80:
				drawShopItems(graphics);
				break;
			case -82:
				drawShopOffer(graphics);
				break;
			case -81:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;
				Session.getInstance();
				Session.drawScreenTitle("C\u00e0i \u0110\u1eb7t Ph\u00edm T\u1eaft");

				// Width and height of the panel behind the shortcut bar: the view less 24, and 23
				// + fontHeight + 4.
				final int b6 = GameData.viewWidth - 24;
				final int b7 = 23 + GameData.fontHeight + 4;
				// shortcutBarY is set to 46 on every paint, so changes made elsewhere last only
				// until the next frame.
				gs.shortcutBarY = 46;
				DrawUtil.fillPanel(12, 44, b6, b7, new int[]
						{ 12026667, 14995858, 14995858, 16642234 }, true);

				// In touch mode an empty string is drawn, so the page-key hint only appears for
				// key input.
				DrawUtil.drawString(Session.getInstance().touchMode ? "" : "Nh\u1ea5n ph\u00edm \u201c9\u201d \u0111\u1ec3 chuy\u1ec3n trang thanh ph\u00edm t\u1eaft.", GameData.viewWidth >> 1, gs.shortcutBarY + 23 + 1, 9263661, 17);

				String str1 = Session.getInstance().touchMode ? "Ch\u1ecdn ch\u1ee9c n\u0103ng mu\u1ed1n \u0111\u1eb7t ph\u00edm t\u1eaft sau \u0111\u00f3 nh\u1ea5n v\u00e0o v\u1ecb tr\u00ed ph\u00edm s\u1ed1 mu\u1ed1n \u0111\u1eb7t ph\u00edm t\u1eaft \u0111\u1ec3 \u0111\u1eb7t ph\u00edm t\u1eaft." : "Nh\u1ea5n ph\u00edm s\u1ed1 t\u01b0\u01a1ng \u1ee9ng \u0111\u1ec3 tr\u1ef1c ti\u1ebfp \u0111\u1eb7t ph\u00edm t\u1eaft.";
				TextUtil.drawWrapped(str1, gs.hintX, GameData.viewHeight - 31 - GameData.fontHeight - 4, GameData.viewWidth - 24, 9263661, 0, true);
				// The bar sits 23 pixels below shortcutBarY on views under 640 wide and 39 pixels
				// below on wider ones; the selection on the next line must use the same offset to
				// line up.
				GameUI.getInstance().drawShortcutBar(g, gs.shortcutBarX, gs.shortcutBarY + (GameData.viewWidth < 640 ? 23 : 39));
				GameUI.getInstance().drawShortcutSelection(g, gs.shortcutBarX, gs.shortcutBarY + (GameData.viewWidth < 640 ? 23 : 39), GameUI.getInstance().selectedSlot);
				gs.layout.paint(g);

				// the shortcut tab decides which item table the list shows
				if (shortcutTab == 0) gs.shortcutList.setItems(gs.shortcutItems);
				else if (shortcutTab == 3) gs.shortcutList.setItems(AppConfig.gameWorld.shortcutItems);
				else if (shortcutTab == 1 || shortcutTab == 4) gs.shortcutList.setItems(GameState.getInstance().nameTable);
				else if (shortcutTab == 2) gs.shortcutList.setItems(gs.altShortcuts);
			}
				break;
			// Both deposit bag ids go to drawDepositBag, so they never reach the bag block below.
			case -72:
			case -35:
				drawDepositBag();
				break;
			case -70:
			case 10:
			case 21:
			case 22:
			case 33:
			case 36:
			case 37:
			case 38:
			case 39:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				Renderer.getInstance();
				Renderer.beginFrame();
				Renderer.getInstance().drawTitleTab("H\u00e0nh Trang", 9263661, UiText.tabWidth, 0, UiText.tabHeight);
				// The frame's height is the sum of rows 2 to 5 of bagGrid column 1, so it spans
				// those four rows.
				Renderer.getInstance().drawFrame(gs.bagGrid.cell(2, 1).x, gs.bagGrid.cell(2, 1).y, GameData.viewWidth,
										 gs.bagGrid.cell(2, 1).height + gs.bagGrid.cell(3, 1).height + gs.bagGrid.cell(4, 1).height + gs.bagGrid.cell(5, 1).height, new int[]
						{ 8142636, 14995858, 16314576 });

				gs.layout.paint(g);

				if (gs.showStats)
				{
					// When the world has a bonus, stat value 2 is overwritten with it before the
					// table is drawn.
					if (AppConfig.gameWorld.hasBonus)
					{
						UiText.statValues[2] = String.valueOf(AppConfig.gameWorld.bonusValue);
					}

					Renderer.getInstance().drawStatTable(UiText.statLabels, UiText.statValues, (GameData.viewWidth >> 1) + 12, (short) (gs.bagGrid.cell(2, 1).y + 7 + 8));
					Renderer.getInstance().flush();
				}
				else
				{
					gs.bagPanel.paint(g);
				}

				gs.bagPanel.paintMenu(g, GameState.getInstance().playerMenu);
				// The bag list gets bagCapacity slots on every paint, before its items are set.
				GameState.getInstance().bagList.setSlotCount((int) GameState.getInstance().bagCapacity);
				GameState.getInstance().bagList.setItems(gs.screenId == -35 || gs.screenId == -72 ? GameState.getInstance().textTable
												: GameState.getInstance().nameTable);

				paintNumberPopup(g, AppConfig.goldAmount, -1, gs.buttonY, true);

				// The stats panel goes over the bag only while statsOverlayShown is clear.
				if (showStats && !statsOverlayShown)
				{
					drawStatsPanel(graphics);
				}
			}
				break;
			case -51:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTabTitle(title);

				gs.rightOffset = Session.getInstance().scrollBarVisible ? (int) Cursor.width : 0;
				// Row width for the rank table. Example: view 240, no scroll bar gives 240 - 20 =
				// 220, so the columns are 27, 82, 55 and 55 wide.
				final int b1 = GameData.viewWidth - 12 - 4 - gs.rightOffset - 4;
				gs.rankColumn1Width = b1 / 8;
				gs.rankColumn2Width = b1 * 3 / 8;
				gs.rankColumn3Width = b1 / 4;
				gs.rankColumn4Width = b1 / 4;

				// The list starts one header height below the title band.
				final int b9 = 38 + GameData.fontHeight + 4;

				if (GameState.getInstance().rankHeaders != null)
				{
					DrawUtil.fillPanel(8, 39, GameData.viewWidth - 12 - 4 - gs.rightOffset, GameData.fontHeight + 4, new int[]
							{ 15195580 }, true);
					// Header 0 is centred in column 1 (anchor 17), headers 1 and 2 are left
					// aligned (anchor 20), and header 3 is right aligned (anchor 24) at the sum of
					// all four widths.
					DrawUtil.drawString(GameState.getInstance().rankHeaders[0], 12 + (gs.rankColumn1Width >> 1), 41, 0, 17);
					DrawUtil.drawString(GameState.getInstance().rankHeaders[1], 12 + gs.rankColumn1Width + 1, 41, 0, 20);
					DrawUtil.drawString(GameState.getInstance().rankHeaders[2], 12 + gs.rankColumn1Width + gs.rankColumn2Width, 41, 0, 20);
					DrawUtil.drawString(GameState.getInstance().rankHeaders[3], 12 + gs.rankColumn1Width + gs.rankColumn2Width + gs.rankColumn3Width + gs.rankColumn4Width, 41, 0, 24);
				}

				if (GameState.getInstance().rankEntries != null)
				{
					gs.drawList(g, gs.screenId, GameState.getInstance().rankEntries, (short) 12, (short) (b9 + 1), gs.selectedRow, gs.scrollRow, gs.visibleRows);
				}
			}
				break;
			case -50:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				// marriageState 1 picks the first title; every other value picks the second.
				if (GameState.getInstance().marriageState == 1)
				{
					gs.marriageTitle = "Th\u00f4ng Tin H\u00f4n Nh\u00e2n";
				}
				else
				{
					gs.marriageTitle = "Quan H\u1ec7 H\u00f4n Nh\u00e2n";
				}

				Session.getInstance();
				Session.drawScreenTitle(gs.marriageTitle);

				// The avatar and info panel only appear when marriageState is above zero.
				if (GameState.getInstance().marriageState > 0)
				{
					DrawUtil.fillPanel(gs.boxX, gs.boxY, gs.boxWidth, gs.boxHeight, new int[]
							{ 11301955, 14995858 }, true);
					// The avatar is centred across the box and placed three quarters of the way
					// down it (half plus a quarter of boxHeight).
					GameState.getInstance().spouseAvatar.draw(g, gs.boxX + (gs.boxWidth >> 1), gs.boxY + (gs.boxHeight >> 1) + (gs.boxHeight >> 2));
					Renderer.getInstance().flush();

					// The info panel spans cell (2, 1) of infoGrid, inset 12 pixels on each side.
					final int b1 = gs.infoGrid.cell(2, 1).x + 12;
					final int b2 = gs.infoGrid.cell(2, 1).width - 24;

					DrawUtil.fillPanel(b1, gs.boxY + gs.boxHeight + 2, b2, gs.marriageInfoHeight, new int[]
							{ 12026667, 14995858, 14995858, 16642234 }, true);
					gs.drawMarriageInfo();
					gs.textView.paint(g);
				}
			}
				break;
			case -49:
				paintRows(graphics);
				break;
			case -48:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTitleBar(g, "Quan H\u1ec7 S\u01b0 \u0110\u1ed3");

				// groupIndex follows the selected tab on every paint.
				gs.groupIndex = gs.layout.selected;
				final short b1 = (short) (gs.layout.bottomY + 8);

				// The list is drawn only after entries are loaded and only when keyBytes holds a
				// non-zero value for the chosen group.
				if (gs.entriesLoaded && GameState.keyBytes[gs.groupIndex] != 0)
				{
					gs.drawList(g, gs.screenId, gs.entries, (short) 12, b1, gs.selectedRow, gs.scrollRow, gs.visibleRows);
				}
			}
				break;
			case -47:
				drawInfoList(GameState.getInstance().listEntries, graphics);
				break;
			case -46:
			case -44:
			case -38:
				drawItemList(GameState.getInstance().listEntries, graphics);
				break;
			case -43:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;
				// The header count is the number of note lines, or 0 when there are none.
				Session.getInstance().drawTabHeader(g, gs.title, 9263661, gs.noteLines == null ? 0 : gs.noteLines.length, gs.getCursorIndex(), gs.visibleRows);
				// The store list gets its slot count and items on every paint, before any focus
				// refresh.
				GameState.getInstance().storeList.setSlotCount(GameState.getInstance().storeCapacity);
				GameState.getInstance().storeList.setItems(GameState.getInstance().storeItems);

				if (gs.layout != null && GameState.getInstance().bagList != null)
				{
					gs.layout.paint(g);
					// The bag list takes its slot count from the capacity of the selected tab.
					final byte b1 = GameState.getInstance().tabCapacities[gs.layout.selected];
					GameState.getInstance().bagList.setSlotCount((int) b1);
					final String s1 = GameState.getInstance().tabKeys[gs.layout.selected];
					Hashtable b;

					// When the selected tab's key has no table, the bag list keeps whatever items
					// it had before.
					if ((b = (Hashtable) GameState.getInstance().tabItems.get(s1)) != null)
					{
						GameState.getInstance().bagList.setItems(b);
					}
				}

				// Only one list refreshes its selection, and the store list takes precedence when
				// both are focused.
				if (GameState.getInstance().storeList.focused)
				{
					GameState.getInstance().storeList.refreshSelection();
				}
				else if (GameState.getInstance().bagList.focused)
				{
					GameState.getInstance().bagList.refreshSelection();
				}

				paintNumberPopup(g, AppConfig.goldAmount, -1, gs.buttonY + 1, true);
			}
				break;
			case -40:
				drawTitleBar(graphics, "T\u00ecm Ki\u1ebfm Ng\u01b0\u1eddi Ch\u01a1i");
				break;
			case -39:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;
				Session.getInstance().drawTabHeader(g, gs.title, 9263661, gs.noteLines == null ? 0 : gs.noteLines.length, gs.getCursorIndex(), gs.visibleRows);
				GameState.getInstance().rng.paint(g);
				// Store contents are looked up by the rng selection boxed as an Integer; a missing
				// table counts as 0 items.
				final Hashtable h = (Hashtable) GameState.getInstance().colorTable.get(new Integer(GameState.getInstance().rng.selected));
				final int b3 = h == null ? 0 : h.size();
				int b4;

				// slot count rounded up to whole rows of eight, at least two rows
				if (b3 < 16)
				{
					b4 = 16;
				}
				else
				{
					// Example: 17 items gives (2 << 3) + 8 = 24 slots, 24 items gives exactly 24,
					// and fewer than 16 items always gives 16.
					b4 = (b3 / 8 << 3) + (b3 % 8 == 0 ? 0 : 8);
				}

				GameState.getInstance().storeList.setSlotCount(b4);

				// Without a table for the selection, the store list keeps its earlier items but
				// still gets the new slot count.
				if (h != null)
				{
					GameState.getInstance().storeList.setItems(h);
				}

				gs.layout.paint(g);
				final byte b1 = GameState.getInstance().tabCapacities[gs.layout.selected];
				GameState.getInstance().bagList.setSlotCount((int) b1);
				final String s1 = GameState.getInstance().tabKeys[gs.layout.selected];
				Hashtable b;

				if ((b = (Hashtable) GameState.getInstance().tabItems.get(s1)) != null)
				{
					GameState.getInstance().bagList.setItems(b);
				}

				if (GameState.getInstance().storeList.focused)
				{
					GameState.getInstance().storeList.refreshSelection();
				}
				else if (GameState.getInstance().bagList.focused)
				{
					GameState.getInstance().bagList.refreshSelection();
				}

				paintNumberPopup(g, AppConfig.goldAmount, -1, gs.buttonY + 1, true);
				// The stats panel is added on top here too unless statsOverlayShown is set.
				if (showStats && !statsOverlayShown)
				{
					drawStatsPanel(graphics);
				}
			}
				break;
			case -36:
			{
				// The mail list uses the shared listEntries vector from GameState.
				final Vector mailEntries = GameState.getInstance().listEntries;
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTabTitle("B\u01b0u Ki\u1ec7n");

				final int b1 = 38 + GameData.fontHeight + 4;
				gs.rightOffset = Session.getInstance().scrollBarVisible ? (int) Cursor.width : 0;

				DrawUtil.fillPanel(8, 39, GameData.viewWidth - 12 - 4 - gs.rightOffset, GameData.fontHeight + 4, new int[]
						{ 15195580 }, true);
				DrawUtil.drawString(UiText.mailHeaders[0], 12, 41, 0, 20);
				// Header 1 is right aligned at the right edge of the header panel, which moves
				// left by rightOffset when the scroll bar shows.
				DrawUtil.drawString(UiText.mailHeaders[1], 6 + (GameData.viewWidth - 12) - 6 - gs.rightOffset, 41, 0, 24);

				gs.drawList(g, gs.screenId, mailEntries, (short) 12, (short) b1, gs.selectedRow, gs.scrollRow, gs.visibleRows);
			}
				break;
			case -34:
				drawItemList(GameState.getInstance().skillsVec, graphics);
				break;
			// Ids -33, -32 and -31 all draw the relations screen.
			case -33:
			case -32:
				drawRelations(graphics);
				break;
			case -31:
				drawRelations(graphics);
				break;
			case -26:
				drawMessage(graphics);
				break;
			case -25:
			{
				if (GameData.activeHashtable != null && GameData.activeHashtable.size() != 0)
				{
					String s2 = "";
					// Values are joined in key order 0 to size - 1; an int argument to
					// Hashtable.get is boxed to an Integer key.
					for (int i1 = 0; i1 < GameData.activeHashtable.size(); i1++)
					{
						String str3 = (String) GameData.activeHashtable.get(i1);
						s2 += str3;
					}
					// The joined text is rewrapped to the line width less 12 and stored both in
					// lines and in textView before the message is drawn.
					lines = TextUtil.wrap(s2, TextUtil.lineWidth() - 12);
					textView.setLines(lines);
				}

				drawMessage(graphics);
			}
				break;
			case -24:
			case -22:
			case -20:
			case -18:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;
				Session.getInstance();
				Session.drawScreenTitle(gs.title);
				// Lines are drawn from (18, 42) in a band viewHeight - 66 tall, leaving the title
				// and bottom bar free.
				TextUtil.drawLines(gs.lines, 18, 42, GameData.viewHeight - 28 - 38, 6896918);
				drawSideStrip(g, GameData.screenMode, gs.buttonY);
			}
				break;
			case -16:
				drawDetailPanel(graphics, (byte) -16);
				break;
			case -15:
				drawDetailPanel(graphics, (byte) -15);
				break;
			case -11:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;
				drawTitleBar(g, "Trung T\u00e2m Th\u01b0\u01a1ng M\u1ea1i");
				// Height between the tabs and the bottom bar, split into two panels. Example:
				// viewHeight 320, bottomY 60, fontHeight 16 gives 225; the upper panel is 100 tall
				// at y 66 and the lower one 98 tall at y 184.
				final int b1 = GameData.viewHeight - 31 - (gs.layout.bottomY + 2) - 2;
				final int b2 = gs.layout.bottomY + 2 + (b1 >> 1) + 2 + (GameData.fontHeight >> 1);
				DrawUtil.fillPanel(14, gs.layout.bottomY + 2 + 4, gs.infoGrid.cell(2, 1).width - 12 - 16, (b1 >> 1) - 4 - (GameData.fontHeight >> 1), new int[]
						{ 12026667, 14995858, 16642234 }, true);
				// The shop item table is chosen by the selected tab, boxed as an Integer key.
				GameState.getInstance().bagList.setItems((Hashtable) GameState.getInstance().shopItems.get(new Integer(gs.layout.selected)));
				DrawUtil.fillPanel(14, b2, gs.infoGrid.cell(2, 1).width - 12 - 16, (b1 >> 1) - 6 - (GameData.fontHeight >> 1), new int[]
						{ 12026667, 14995858, 16642234 }, true);
				// The dialog title is drawn in the gap between the two panels, half a font line
				// above the lower one.
				TextUtil.drawWrapped(GameState.dialogTitle, 14, gs.layout.bottomY + 2 + (b1 >> 1) + 2 - (GameData.fontHeight >> 1), gs.infoGrid.cell(2, 1).width - 12 - 16, 16711680, 0, true);
				TextUtil.drawLines(gs.lines, 22, b2 + 4, (b1 >> 1) - 6 - GameData.fontHeight, 6896918);

				// A tab whose label contains mobius in any case shows a coin count instead of the
				// side strip.
				if (gs.screenId != -35 && gs.screenId != -72 && gs.layout.items[gs.layout.selected].toLowerCase().indexOf("mobius") != -1)
				{
					final Graphics g2 = g;
					final int b3 = AppConfig.mobiusCount;
					final short b5 = gs.buttonY;

					// Clip is reset to the whole view, as earlier drawing may have narrowed it.
					g2.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
					// centre the coin icon and its count
					final int b8 = (GameData.viewWidth - (Integer.toString(b3).length() * 7 + 12)) / 2;
					GameUI.getInstance();
					// Example: view 240 wide and a count of 1234 makes the group 4 * 7 + 12 = 40
					// wide, so b8 is 100; the coin goes at 93 and the digits at 113.
					GameUI.drawMobiusCoin(g2, b8 - 7, b5 + 3);
					GameUI.getInstance();
					GameUI.drawNumber(b3, b8 + 13, b5 - 1);
					Session.getInstance();
					Session.drawFooter();
				}
				else
				{
					// Deposit ids get the gold popup; other ids get the side strip.
					if (gs.screenId != -35 && gs.screenId != -72)
					{
						drawSideStrip(g, GameData.screenMode, gs.buttonY);
					}
					else
					{
						paintNumberPopup(g, AppConfig.goldAmount, -1, gs.buttonY, false);
					}
				}
			}
				break;
			case -7:
				drawConfig(graphics);
				break;
			case -6:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;
				Renderer.getInstance();
				Renderer.beginFrame();
				Session.getInstance();
				// The title comes from playerMenu, the same menu painted just below it.
				Session.drawScreenTitle(GameState.getInstance().playerMenu.menuTitle);
				gs.bagPanel.paintMenu(g, GameState.getInstance().playerMenu);
				final int b1 = GameData.viewWidth - 24;
				// Space from y 157 down to the bottom bar; the panel is 12 pixels shorter, and the
				// text area 24 shorter.
				final int b2 = GameData.viewHeight - 31 - 157;
				DrawUtil.fillPanel(12, 157, b1, b2 - 12, new int[]
						{ 12026667, 14995858, 14995858, 16642234 }, true);
				final String[] array = gs.lines;
				final short visibleHeight = (short) (b2 - 24);
				if (array != null)
				{
					// scroll the text upwards when it does not fit, wrapping back to the bottom
					if (gs.marqueeDelay <= 0 && array.length * GameData.fontHeight > visibleHeight)
					{
						gs.marqueeOffset -= gs.scrollSpeed;
						// Example: 10 lines of 16 pixels are 160 tall; once the offset drops below
						// -160 the text is fully above the top, so it restarts at visibleHeight,
						// just under the area.
						if (gs.marqueeOffset < -(array.length * GameData.fontHeight))
						{
							gs.marqueeOffset = visibleHeight;
						}
					}

					// Clip to the text area, 2 pixels taller than the visible height, so the
					// scrolling lines stay inside the panel.
					g.setClip(0, 163, GameData.viewWidth, visibleHeight + 2);

					GameUI.getInstance();
					GameUI.drawLines(g, array, 24, 163 + gs.marqueeOffset);
					// The clip is widened again, down to buttonY + 18, for whatever is drawn after
					// this.
					g.setClip(0, 0, GameData.viewWidth, gs.buttonY + 18);
				}
				// Without menu info or detail, data number 3 is requested and paint returns early,
				// so commands, the input handler and the dialog are skipped this frame.
				if (GameState.getInstance().menuInfo == null && GameState.getInstance().menuDetail == null)
				{
					ArrayUtil.getInstance().request(3);
					return;
				}
			}
				break;
			case -1:
			{
				final Graphics g = graphics;
				// This id only fills the whole view with one colour.
				graphics.setColor(13808780);
				g.fillRect(0, 0, GameData.viewWidth, GameData.viewHeight);
			}
				break;
			case 1:
				drawListPanel(graphics);
				break;
			case 11:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				Session.getInstance();
				Session.drawScreenTitle("H\u00e0nh Trang");

				// The title is centred above the selection box at statusTitleY.
				DrawUtil.drawString(gs.title, GameData.viewWidth >> 1, gs.statusTitleY, 9263661, 17);
				gs.drawSelectionBox(g);

				// Status text is drawn only when it is non-null and non-empty.
				if (GameState.getInstance().statusText != null && !GameState.getInstance().statusText.equals(""))
				{
					// Height left between the text start and the bottom bar, less 12.
					final int b2 = GameData.viewHeight - 31 - 12 - (gs.statusBoxY + gs.statusBoxHeight + GameData.fontHeight);
					// The formatted text is stored back into GameState, so each paint formats the
					// result of the one before.
					GameState.getInstance().statusText = TextUtil.formatText(GameState.getInstance().statusText);
					TextUtil.drawParagraph(GameState.getInstance().statusText, gs.statusBoxX + GameData.fontWidthSample, gs.statusBoxY + gs.statusBoxHeight + GameData.fontHeight, gs.statusBoxWidth - (GameData.fontWidthSample << 1), b2);
				}
			}
				break;
			case 31:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTooltip(title, gs.noteLines == null ? 0 : gs.noteLines.length, gs.getCursorIndex(), gs.visibleRows);
				g.setColor(0x000000);
				gs.layout.paint(g);
				// The bag list shows nameTable on this screen.
				GameState.getInstance().bagList.setItems(GameState.getInstance().nameTable);
				// Example: listTop 60 with 3 bag rows of 22 puts the detail frame at y 134; on a
				// 320 high view it is then 151 tall.
				final short b1 = (short) (gs.listTop + (byte) GameState.getInstance().bagList.rows * 22 + 8);
				final short b2 = (short) (GameData.viewHeight - b1 - 35);

				Renderer.getInstance().drawFrame(4, b1, UiText.contentWidth, b2, new int[]
						{ 8142636, 14995858, 16314576 });

				// Detail mode 1 draws an item grid when GameState is in grid mode, otherwise the
				// string lines if present.
				if (gs.detailMode == 1)
				{
					if (GameState.getInstance().gridMode)
					{
						gs.drawItemGrid(g, (short) (b1 + GameData.fontHeight * 3 / 2), (short) (b2 - 2 * GameData.fontHeight));
					}
					else if (gs.lines != null)
					{
						gs.drawStringList(g, gs.lines, (short) (b1 + GameData.fontHeight * 3 / 2), (short) (b2 - 2 * GameData.fontHeight));
					}

					g.drawString(gs.detailCaption, GameData.viewWidth / 2 - gs.detailCaption.length() * GameData.fontHeight / 2, b1 + 5, 20);
				}

				// Mode 3 adds the gold popup inside the detail frame, near its top.
				if (gs.mode == 3)
				{
					paintNumberPopup(g, AppConfig.goldAmount, 19, b1 + 10, true);
				}
			}
				break;
			case 34:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTabTitle("Bang H\u1ed9i");

				final int b1 = 38 + GameData.fontHeight + 4;

				gs.rightOffset = Session.getInstance().scrollBarVisible ? (int) Cursor.width : 0;

				DrawUtil.fillPanel(8, 39, GameData.viewWidth - 12 - 4 - gs.rightOffset, GameData.fontHeight + 4, new int[]
						{ 15195580 }, true);
				// Three headers: name left aligned, level centred on the view, role right aligned
				// clear of the scroll bar.
				DrawUtil.drawString("T\u00ean Nh\u00e2n V\u1eadt", 12, 41, 0, 20);
				DrawUtil.drawString("C\u1ea5p \u0110\u1ed9", GameData.viewWidth >> 1, 41, 0, 17);
				DrawUtil.drawString("Ch\u1ee9c V\u1ee5", 6 + (GameData.viewWidth - 12) - 6 - gs.rightOffset, 41, 0, 24);

				gs.drawList(g, gs.screenId, GameState.getInstance().listEntries, (short) 12, (short) (b1 + 1), gs.selectedRow, gs.scrollRow, gs.visibleRows);
			}
				break;
			case 35:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTitleBar(g, "T\u1ed5 \u0110\u1ed9i");
				// teamTab follows the selected tab, and the list is drawn only when that tab's
				// team count is non-zero.
				gs.teamTab = gs.layout.selected;
				GameState.getInstance();

				if (GameState.teamCounts[gs.teamTab] != 0)
				{
					gs.drawList(g, gs.screenId, GameState.getInstance().teamMembers, (short) 12, (short) (gs.layout.bottomY + 8), gs.selectedRow, gs.scrollRow, gs.visibleRows);
				}
			}
				break;
			case 42:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTitleBar(g, "Tr\u00f2 Chuy\u1ec7n");

				// Both GameState.chatTab and tabIndex are synced to the selected tab on each
				// paint, so input code sees the tab last drawn.
				GameState.getInstance().chatTab = gs.layout.selected;
				gs.tabIndex = gs.layout.selected;

				// Each tab value has its own log; a null log or a tab value not listed draws
				// nothing below the tabs.
				if (GameState.getInstance().chatTab == 0)
				{
					if (GameState.getInstance().chatTab0Log != null)
					{
						gs.drawItems(g, GameState.getInstance().chatTab0Log, gs.layout.bottomY + 8);
					}
				}
				else if (GameState.getInstance().chatTab == 2)
				{
					if (GameState.getInstance().chatTab2Log != null)
					{
						gs.drawItems(g, GameState.getInstance().chatTab2Log, gs.layout.bottomY + 8);
					}
				}
				else if (GameState.getInstance().chatTab == 6)
				{
					if (GameState.getInstance().chatTab6Log != null)
					{
						gs.drawItems(g, GameState.getInstance().chatTab6Log, gs.layout.bottomY + 8);
					}
				}
				else if (GameState.getInstance().chatTab == 5)
				{
					if (GameState.getInstance().chatTab5Log != null)
					{
						gs.drawItems(g, GameState.getInstance().chatTab5Log, gs.layout.bottomY + 8);
					}
				}
				else if (GameState.getInstance().chatTab == 4)
				{
					if (GameState.getInstance().chatTab4Log != null)
					{
						gs.drawItems(g, GameState.getInstance().chatTab4Log, gs.layout.bottomY + 8);
					}
				}
				else if (GameState.getInstance().chatTab == 1)
				{
					if (GameState.getInstance().chatTab1Log != null)
					{
						gs.drawItems(g, GameState.getInstance().chatTab1Log, gs.layout.bottomY + 8);
					}
				}
				else if (GameState.getInstance().chatTab == 3)
				{
					if (GameState.getInstance().chatTab3Log != null)
					{
						gs.drawItems(g, GameState.getInstance().chatTab3Log, gs.layout.bottomY + 8);
					}
				}
				else if (GameState.getInstance().chatTab == 8)
				{
					if (GameState.getInstance().chatTab8Log != null)
					{
						gs.drawItems(g, GameState.getInstance().chatTab8Log, gs.layout.bottomY + 8);
					}
				}
				else if (GameState.getInstance().chatTab == 7)
				{
					if (GameState.getInstance().chatTab7Log != null)
					{
						gs.drawItems(g, GameState.getInstance().chatTab7Log, gs.layout.bottomY + 8);
					}
				}
			}
				break;
			case 58:
				drawStatsPanel(graphics);
				// Slot group 0 uses slotIndex; every other group uses altSlotIndex.
				if (slotGroup == 0)
				{
					paintSlots(graphics, slotGroup, slotIndex);
				}
				else
				{
					paintSlots(graphics, slotGroup, altSlotIndex);
				}
				break;
			case 60:
				drawMenu(graphics);
				break;
			case 61:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;

				drawTitleBar(g, gs.title);

				// rightOffset shifts the header cells left when the scroll bar is visible.
				gs.rightOffset = Session.getInstance().scrollBarVisible ? (int) Cursor.width : 0;

				DrawUtil.fillPanel(8, gs.layout.bottomY + 1, GameData.viewWidth - 12 - 4 - gs.rightOffset, GameData.fontHeight + 4, new int[]
						{ 15195580 }, true);

				// Tabs 0 and 1 share the same headers and differ only in the last argument for the
				// fourth header and in the rows they list.
				if (gs.tabIndex == 0)
				{
					final short b1 = gs.layout.offsets[1];
					final short b6 = (short) (b1 + 5);
					DrawUtil.drawCell(UiText.columnHeaders[0], (short) (32 - gs.rightOffset), b6, UiText.rowWidth - 20, 20, (short) 6, 0);
					DrawUtil.drawCell(UiText.columnHeaders[1], (short) (12 + UiText.col1X - gs.rightOffset), b6, UiText.rowWidth - UiText.col1X, 20, (short) 6, 0);
					DrawUtil.drawCell(UiText.columnHeaders[2], (short) (12 + UiText.col2X - gs.rightOffset + 3), b6, UiText.rowWidth - UiText.col2X, 20, (short) 6, 0);
					DrawUtil.drawCell(UiText.columnHeaders[3], (short) (12 + UiText.col3X - gs.rightOffset), b6, UiText.rowWidth - UiText.col3X, 20, (short) 17, 0);
					gs.drawList(g, gs.screenId, GameState.getInstance().skillTab0Rows, (short) 12, (short) (b1 + 25), gs.selectedRow, gs.scrollRow, gs.visibleRows);
				}
				else if (gs.tabIndex == 1)
				{
					final short b1 = gs.layout.offsets[1];
					final short b6 = (short) (b1 + 5);
					DrawUtil.drawCell(UiText.columnHeaders[0], (short) (32 - gs.rightOffset), b6, UiText.rowWidth - 20, 20, (short) 6, 0);
					DrawUtil.drawCell(UiText.columnHeaders[1], (short) (12 + UiText.col1X - gs.rightOffset), b6, UiText.rowWidth - UiText.col1X, 20, (short) 6, 0);
					DrawUtil.drawCell(UiText.columnHeaders[2], (short) (12 + UiText.col2X - gs.rightOffset + 3), b6, UiText.rowWidth - UiText.col2X, 20, (short) 6, 0);
					DrawUtil.drawCell(UiText.columnHeaders[3], (short) (12 + UiText.col3X - gs.rightOffset), b6, UiText.rowWidth - UiText.col3X, 20, (short) 10, 0);
					gs.drawList(g, gs.screenId, GameState.getInstance().skillTab1Rows, (short) 12, (short) (b1 + 25), gs.selectedRow, gs.scrollRow, gs.visibleRows);
				}
				else if (gs.tabIndex == 2)
				{
					final short b1 = gs.layout.offsets[1];
					final short b6 = (short) (b1 + 5);
					DrawUtil.drawCell(UiText.altColumnHeaders[0], 12, b6, UiText.rowWidth, 20, (short) 6, 0);
					DrawUtil.drawCell(UiText.altColumnHeaders[1], (short) (12 + UiText.altCol1X), b6, UiText.rowWidth - UiText.altCol1X, 20, (short) 6, 0);
					DrawUtil.drawCell(UiText.altColumnHeaders[2], 12, b6, UiText.rowWidth, 20, (short) 10, 0);
					// Tab 2 has three headers with fixed positions and draws its rows with
					// drawListRows, using a fixed 3 and 25 rather than visibleRows.
					gs.drawListRows(g, gs.screenId, GameState.getInstance().skillTab2Rows, (short) 12, (short) (b1 + 25), gs.selectedRow, gs.scrollRow, (byte) 3, 25);
				}

				// The skill info is drawn over the table when showSkillInfo is set.
				if (gs.showSkillInfo)
				{
					gs.drawSkillInfo();
				}

				g.setColor(0);
				// Skill points are centred at the bottom, one font line above the lower edge.
				g.drawString("\u0110i\u1ec3m K\u1ef9 N\u0103ng: " + AppConfig.gameWorld.skillPoints, GameData.viewWidth / 2, GameData.viewHeight - GameData.fontHeight - 4, 17);
			}
				break;
			case 63:
				drawQuestPanel(graphics);
				break;
			case 64:
			{
				final Graphics g = graphics;
				final GameScreen gs = this;
				drawTitleBar(g, "K\u1ef9 N\u0103ng S\u1ed1ng");

				// The static lifeSkillTab is written from the selected tab on each paint.
				lifeSkillTab = gs.layout.selected;
				final int b1 = gs.layout.bottomY + 5;

				gs.drawList(g, gs.screenId, gs.entries, (short) 12, (byte) b1, gs.selectedRow, gs.scrollRow, gs.visibleRows);
			}
				break;
			case 65:
				// This id only draws a header.
				drawHeader(graphics, "Thanh L\u1ecdc");
				break;
			default:
				break;
			}

			if (Session.getInstance().overlay == null)
			{
				// Commands are set when Session has no command bar yet, or when commandMode is 9
				// and command codes exist.
				if (Session.getInstance().commandBar == null || (Session.getInstance().commandBar != null && commandMode == 9 && commandCodes != null))
				{
					Session.getInstance().setCommands(commandCodes[1], commandCodes[2], commandFlag);
				}

				// The input handler is painted only on the screens listed here and only while it
				// is visible.
				if (GameState.inputHandler.visible && (screenId == 1 || screenId == 10 || screenId == 39 || screenId == -70 || screenId == 36 || screenId == 38 || screenId == 37 || screenId == -72 || screenId == -35 || screenId == 37 || screenId == 11 || screenId == -11 || screenId == -127 || screenId == -81 || screenId == -39 || screenId == -43 || screenId == -6))
				{
					GameState.inputHandler.paint();
				}
			}

			// The dialog is painted after the input handler, so it covers it as well.
			if (dialogPanel != null)
			{
				dialogPanel.paint(graphics);
			}
		}
	}
}
