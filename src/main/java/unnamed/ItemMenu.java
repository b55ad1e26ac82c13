/*
 * Shows a numbered pop-up list over the current screen, moves its cursor by keys or touch, and
 * runs the chosen row. Callers call reset, then open with a return screen, a menu type and the
 * labels. open stores these, and setItems numbers and lays out the rows. paint draws the frame,
 * the visible rows and the soft-key bars from that layout. sendCommand reads key and touch state
 * from ChatManager, moves selected and scroll, and passes selected + scroll to executeItem.
 * executeItem branches on menuType and on text in the label, then goes back to the stored return
 * screen unless a branch reopened the menu.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The five overridden methods are the NetworkLink calls that drive the menu, and one shared
 * instance is reached through getInstance.
 */
public final class ItemMenu implements NetworkLink {
	/**
	 * Only passed on to drawSoftkeyBars in paint; setActive is the only writer.
	 */
	private boolean active = false;
	/**
	 * Chooses the soft-key layout in open and the branch in executeItem. Several branches also
	 * pass it to InfoScreen or DialogManager so that the new screen knows which menu opened it.
	 */
	public byte menuType;
	/**
	 * Row inside the visible window, from 0 to maxVisible - 1. The item it highlights is selected
	 * + scroll, not selected alone.
	 */
	private byte selected;
	/**
	 * Index of the first visible item. It stays 0 when every item fits in the window. The index
	 * arithmetic uses bytes, so lists are kept to 127 items or fewer.
	 */
	private byte scroll;
	/**
	 * Copied from GameData.maxMenuRows once, in the constructor. A later change to that value does
	 * not reach an existing menu.
	 */
	private byte maxVisible;
	/**
	 * After setItems: [0] is the height of n + 1 rows, [1] the widest numbered label, [2] the y of
	 * the first row's text and [3] the x of every row's text. reset puts a three-slot array here,
	 * and setItems replaces it.
	 */
	private short[] listBox;
	/**
	 * {x, y, width, height} of the outer frame, saved by setItems. sendCommand uses it to tell a
	 * tap inside the menu from a tap outside it.
	 */
	private short[] frameBox;
	/**
	 * Labels with their "n." prefix added by setItems. executeItem therefore matches labels with
	 * indexOf and not equals.
	 */
	private String[] items;
	/**
	 * [0] is the mode, and [1] and [2] are the left and right values. paint reads only [1] and
	 * [2]. The array exists only after reset, so open must follow reset.
	 */
	private byte[] softKeys;
	/**
	 * Screen that sendCommand and executeItem switch to when the menu closes. open stores it from
	 * a byte, so only values from -128 to 127 are ever stored.
	 */
	private int returnScreen;
	/**
	 * Set by the constructor and cleared by dispose.
	 */
	private static ItemMenu instance = null;

	/**
	 * The constructor stores itself in instance, so the discarded new ItemMenu() still becomes the
	 * value returned below. After dispose, the next call builds a fresh menu.
	 */
	public static ItemMenu getInstance() {
		if (instance == null) {
			new ItemMenu();
		}

		return instance;
	}

	/**
	 * Each new ItemMenu replaces the shared instance, even if one already exists.
	 */
	public ItemMenu() {
		instance = this;
		maxVisible = GameData.maxMenuRows;
	}

	@Override
	public final void reset() {
		// Starts the cursor at the top and allocates the soft-key and layout arrays. open calls
		// setSoftKeys, which writes into softKeys, so calling open on a menu that was never reset
		// fails on the null array.
		this.selected = 0;
		this.scroll = 0;
		this.softKeys = new byte[3];
		this.listBox = new short[3];
		this.frameBox = new short[4];
	}

	@Override
	public final void dispose() {
		// Clearing instance makes getInstance build a new menu next time. Any code still holding
		// this object sees null items and arrays.
		instance = null;
		this.softKeys = null;
		this.listBox = null;
		this.items = null;
	}

	private void setSoftKeys(int mode, int left, int right) {
		// The three values are stored as bytes. open passes only 0, 1, 2 and 100, which all fit.
		this.softKeys[0] = (byte) mode;
		this.softKeys[1] = (byte) left;
		this.softKeys[2] = (byte) right;
	}

	public final void open(byte returnScreen, byte menuType, String[] menuItems) {
		// setItems runs first so that listBox and frameBox are ready before the next paint. Soft
		// keys: types -3 and -4 get mode 0 with 0 and 2, type -1 gets mode 1 with 100 and 100, and
		// every other type gets mode 1 with 0 and 2. For example, open(5, -4, labels) stores
		// softKeys {0, 0, 2}.
		this.returnScreen = returnScreen;
		this.setItems(menuItems);
		this.menuType = menuType;

		if (menuType != -3 && menuType != -4) {
			if (menuType == -1) {
				this.setSoftKeys(1, 100, 100);
			} else {
				this.setSoftKeys(1, 0, 2);
			}
		} else {
			this.setSoftKeys(0, 0, 2);
		}
	}

	@Override
	public final void paint(Graphics g) {
		// The frame is rebuilt from listBox on each paint. It matches frameBox for as long as the
		// item list is unchanged.
		short[] frame = this.computeFrame();
		DrawUtil.drawFrame(frame[0], frame[1], frame[2], frame[3], new int[]{6494722, 16777215, 16763066, 11370322}, true);
		ChatManager.getInstance();
		ChatManager.clearScreen();
		if (this.items != null) {
			// A long list draws exactly maxVisible rows, starting at items[scroll]. A short list
			// draws every item, and scroll stays 0. Row i's text sits at listBox[2] + i *
			// (fontHeight + 5). With fontHeight 12 that is a 17-pixel step, so row 2 is 34 pixels
			// below row 0. Each row's box starts 5 pixels left of and 3 pixels above the text and
			// is listBox[1] + 10 wide.
			if (this.items.length > this.maxVisible) {
				for (byte i = 0; i < this.maxVisible; ++i) {
					DrawUtil.drawFrame(this.listBox[3] - 5, this.listBox[2] + i * (GameData.fontHeight + 5) - 3, this.listBox[1] + 10, GameData.fontWidthSample + 6 + 2, new int[]{9263661, 14995858}, true);
					// selected is compared with the window row i, so the highlight follows the
					// cursor in the window while scroll moves the text under it.
					g.setColor(i == this.selected ? 10944554 : 0);
					g.drawString(this.items[i + this.scroll], this.listBox[3], this.listBox[2] + i * (GameData.fontHeight + 5), 20);
				}
			} else {
				for (byte i = 0; i < this.items.length; ++i) {
					// In a short list the selected row's box also gets its own fill colour, as
					// well as its own text colour.
					DrawUtil.drawFrame(this.listBox[3] - 5, this.listBox[2] + i * (GameData.fontHeight + 5) - 3, this.listBox[1] + 10, GameData.fontWidthSample + 6 + 2, new int[]{9263661, i == this.selected ? 16753705 : 16762219}, true);
					g.setColor(i == this.selected ? 10944554 : 0);
					g.drawString(this.items[i], this.listBox[3], this.listBox[2] + i * (GameData.fontHeight + 5), 20);
				}
			}
		}

		ChatManager.getInstance();
		ChatManager.clearScreen();
		// The two values come from open. drawSoftkeyBars also gets the active flag from setActive.
		ChatManager.getInstance().drawSoftkeyBars(this.softKeys[1], this.softKeys[2], this.active);
	}

	@Override
	public final void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public final void sendCommand(int keyCode) {
		// Keys are tried in a fixed order: a release of 65536 or 262144 runs the current item, and
		// a press of either only sets leftBarMode. A release of 131072 closes the menu, and a
		// press of it sets rightBarMode. After those come the 8192 and 4096 moves and then the
		// numbered-key lookup. Each left or right action happens on release and not on press.
		if (!ChatManager.getInstance().wasReleased(65536) && !ChatManager.getInstance().wasReleased(262144)) {
			if (!ChatManager.getInstance().wasPressed(65536) && !ChatManager.getInstance().wasPressed(262144)) {
				// Closing this way never calls executeItem. The menu goes back to returnScreen
				// unchanged.
				if (ChatManager.getInstance().wasReleased(131072)) {
					ChatManager.getInstance().rightBarMode = 0;
					ScreenManager.getInstance().setScreen(this.returnScreen);
				} else if (ChatManager.getInstance().wasPressed(131072)) {
					ChatManager.getInstance().rightBarMode = 1;
				} else if (ChatManager.getInstance().wasPressed(8192)) {
					// v0 is the window size and v1 the item count. The limit is the last visible
					// row, v0 - 1 for a long list and v1 - 1 for a short one.
					byte v0 = this.maxVisible;
					byte v1 = (byte) this.items.length;
					// selected moves down until it reaches that limit. After that the else branch
					// keeps selected at v0 - 1 and increments scroll.
					if (this.selected < (v0 < v1 ? v0 - 1 : v1 - 1)) {
						++this.selected;
					} else {
						// Example: with maxVisible 5 and 8 items, five presses from the top walk
						// selected from 0 to 4. Further presses raise scroll to 1, 2 and 3, and
						// the next one reaches 4 >= 8 - 5 + 1 and wraps. With 3 items, a press at
						// row 2 briefly sets selected to 4 and scroll to 1, but 1 >= -1 resets
						// both to 0 in the same call.
						this.selected = (byte) (v0 - 1);
						++this.scroll;
						// Once scroll passes v1 - v0, both scroll and selected go back to 0, which
						// wraps the cursor to the top.
						if (this.scroll >= v1 - v0 + 1) {
							this.scroll = 0;
							this.selected = 0;
						}
					}
				} else if (ChatManager.getInstance().wasPressed(4096)) {
					// Same v0 and v1 as the down key.
					byte v0 = this.maxVisible;
					byte v1 = (byte) this.items.length;
					// At the top row, scroll is decremented. Once scroll goes below 0, the branch
					// below wraps to the last window with selected on its last row.
					if (this.selected <= 0) {
						this.selected = 0;
						--this.scroll;
						if (this.scroll < 0) {
							// Example: with 8 items and maxVisible 5, pressing up at the top gives
							// scroll 3 and selected 4, so the cursor lands on item 7, the last
							// one. With 3 items and maxVisible 5 it gives scroll 0 and selected 2.
							this.scroll = (byte) (v0 < v1 ? v1 - v0 : 0);
							this.selected = (byte) (v0 < v1 ? v0 - 1 : v1 - 1);
						}
					} else {
						--this.selected;
					}
				} else {
					// pressedKeys is compared as a single value, so only a one-bit value matches a
					// case. 2 to 512 map to indices 0 to 8, 4096 to 9, 16384 to 10, 32768 to 11
					// and 8192 to 12. The 4096 and 8192 cases are reached here only when
					// wasPressed for the same value returned false above.
					int key = ChatManager.getInstance().pressedKeys;
					int index = -1;
					switch (key) {
						case 2:
							index = 0;
							break;
						case 4:
							index = 1;
							break;
						case 8:
							index = 2;
							break;
						case 16:
							index = 3;
							break;
						case 32:
							index = 4;
							break;
						case 64:
							index = 5;
							break;
						case 128:
							index = 6;
							break;
						case 256:
							index = 7;
							break;
						case 512:
							index = 8;
							break;
						case 4096:
							index = 9;
							break;
						case 8192:
							index = 12;
							break;
						case 16384:
							index = 10;
							break;
						case 32768:
							index = 11;
							break;
						default:
							break;
					}

					// An index past the end of the list is ignored, so pressing the key for row 10
					// on a 4-item menu does nothing.
					if (index >= 0 && index < this.items.length) {
						ChatManager.getInstance().leftBarMode = 0;
						// An index at or past maxVisible puts selected on the last visible row and
						// scrolls so that row shows the index. For example, with maxVisible 5 and
						// index 7, selected becomes 4 and scroll becomes 3, so the highlighted row
						// is 4 + 3 = 7, the one executed.
						if (index >= this.maxVisible) {
							this.selected = (byte) (this.maxVisible - 1);
							this.scroll = (byte) (index - this.maxVisible + 1);
						} else {
							this.selected = (byte) index;
							this.scroll = 0;
						}

						// The index is already absolute, so it is passed as it is and not rebuilt
						// from selected + scroll.
						this.executeItem((byte) index);
					}
				}
			} else {
				// A press only sets the bar's mode. The item runs on the matching release handled
				// above.
				ChatManager.getInstance().leftBarMode = 1;
			}
		} else {
			ChatManager.getInstance().leftBarMode = 0;
			// selected + scroll turns the window row into the item index. For example, row 2 with
			// scroll 3 runs item 5.
			this.executeItem((byte) (this.selected + this.scroll));
		}

		// Touch runs after the key handling in the same call, so one call can act on both a key
		// and a tap.
		if (ChatManager.getInstance().pointerEnabled && ChatManager.getInstance().touchPending) {
			if (this.menuType == -1) {
				// For type -1 there are two 54 by 24 boxes at the bottom corners, with their top
				// at viewHeight - cellPadding - 53. For example, with viewHeight 320 and
				// cellPadding 4 the top is at 263. The left box runs the current item and the
				// right box closes the menu. Neither returns, so the checks below still see the
				// same tap.
				if (ChatManager.getInstance().hit(0, GameData.viewHeight - GameData.cellPadding - 27 - 26, 54, 24)) {
					ChatManager.getInstance().leftBarMode = 0;
					this.executeItem((byte) (this.selected + this.scroll));
				} else if (ChatManager.getInstance().hit(GameData.viewWidth - 54, GameData.viewHeight - GameData.cellPadding - 27 - 26, 54, 24)) {
					ChatManager.getInstance().rightBarMode = 0;
					ScreenManager.getInstance().setScreen(this.returnScreen);
				}
			}

			// A tap in the bottom-left area runs the current item whatever the menu type, and
			// nothing after it is checked.
			if (ChatManager.getInstance().isBottomLeftTapped()) {
				ChatManager.getInstance().leftBarMode = 0;
				this.executeItem((byte) (this.selected + this.scroll));
				return;
			}

			// When the touch is not outside frameBox, the code below tests each row and then
			// returns. Only a touch outside the frame falls through and closes the menu.
			if (!ChatManager.getInstance().isOutsideTapped(this.frameBox[0], this.frameBox[1], this.frameBox[2], this.frameBox[3])) {
				if (this.items != null) {
					// Only the visible rows are tested, and i is a window row. Executing row i
					// passes i + scroll.
					byte count = (byte) (this.items.length > this.maxVisible ? (int) this.maxVisible : this.items.length);
					for (int i = 0; i < count; ++i) {
						if (ChatManager.getInstance().hit(this.listBox[3] - 5, this.listBox[2] + i * (GameData.fontHeight + 5) - 3, this.listBox[1] + 10, GameData.fontWidthSample + 6 + 2)) {
							// The first tap on a row only moves the cursor there. A second tap on
							// the same row runs it. For example, tapping window row 1 while row 3
							// is selected makes row 1 selected, and tapping row 1 again runs item
							// 1 + scroll.
							if (this.selected == i) {
								this.executeItem((byte) (i + this.scroll));
								return;
							}

							this.selected = (byte) i;
						}
					}
				}
				return;
			}

			// A tap outside frameBox closes the menu without running anything.
			ChatManager.getInstance().rightBarMode = 0;
			ScreenManager.getInstance().setScreen(this.returnScreen);
		}
	}

	/**
	 * selectedIndex is the absolute item index. It is stored in GameState.selectedMenuIndex before
	 * anything else, so code reached from any branch can read which row was chosen. Inside each
	 * menu type, labels are matched by substring, in the order written, and the first match wins.
	 * A branch that opens its own screen is still followed by the switch to returnScreen at the
	 * end, unless it cleared scr.
	 */
	private void executeItem(byte selectedIndex) {
		// Cleared only by branches that reopen this menu with new labels. This keeps the final
		// setScreen from closing the new list.
		boolean scr = true;
		// Includes the "n." prefix. Every test below therefore uses indexOf.
		String label = this.items[selectedIndex];
		GameState.getInstance().selectedMenuIndex = selectedIndex;
		// Only case -46 changes this. Every other path that reads it uses 0.
		int iconColor = 0;
		switch (this.menuType) {
			case -127:
				// On a match the reward is submitted and screen 3 is shown, and then the final
				// step switches to returnScreen.
				if (label.indexOf("Ch\u1ea5p Nh\u1eadn Nhi\u1ec7m V\u1ee5") != -1) {
					GameScreen.getInstance().submitReward((byte) 0, (byte) 0);
					ScreenManager.getInstance().setScreen(3);
				}
				break;
			case -113:
				// Sends the window row and the scroll offset as two values, not the absolute index
				// selectedIndex.
				PacketSender.sendRouteStep((short) this.selected, (short) this.scroll, 0);
				break;
			case -82:
				if (label.indexOf("Thay \u0110\u1ed5i V\u1ecb Tr\u00ed Ch\u00ednh") != -1) {
					// Dialogs here are raised from inside the menu. A label that matches neither
					// test does nothing before the menu closes.
					GameScreen.getInstance().showDialog("Thay \u0110\u1ed5i V\u1ecb Tr\u00ed Ch\u00ednh", 16711680, (short) 1, (byte) 30, -1);
					break;
				}
				if (label.indexOf("Thi\u1ebft L\u1eadp L\u1ea1i") != -1) {
					GameScreen.getInstance().showDialog("B\u1ea1n c\u00f3 mu\u1ed1n kh\u00f4i ph\u1ee5c v\u1ec1 gi\u00e1 tr\u1ecb m\u1eb7c \u0111\u1ecbnh c\u1ee7a h\u1ec7 th\u1ed1ng kh\u00f4ng?",
							16711680, (short) 1, (byte) 1, -1);
				}
				break;
			case -72:
			case -35: {
				// This test is separate from the chain below. A label can run confirmBuy and still
				// be checked against every stall label that follows.
				if (label.indexOf("Mua H\u00e0ng") != -1) {
					GameScreen.getInstance();
					GameScreen.confirmBuy();
				}
				// Each stall branch that needs to tell the player something stores the text here.
				// One showMessage at the end of the case shows it.
				String notice = null;
				if (label.indexOf("M\u1edf Gian H\u00e0ng") != -1) {
					// The stall only opens if it has goods and is not already open. The first
					// condition also guards against a null stallTable.
					if (GameState.getInstance().stallTable != null && !GameState.getInstance().stallTable.isEmpty()) {
						// With goods present, an open stall only produces a notice. A closed one
						// sets the busy flag before asking the server to open it.
						if (PlayerUnit.active.vending) {
							notice = "Gian h\u00e0ng c\u1ee7a b\u1ea1n \u0111ang m\u1edf!";
						} else {
							ChatManager.getInstance().setBusy(true);
							PacketSender.sendOpenStall();
						}
					} else {
						notice = "Kh\u00f4ng c\u00f3 s\u1ea3n ph\u1ea9m n\u00e0o trong gian h\u00e0ng c\u1ee7a b\u1ea1n!";
					}
				} else if (label.indexOf("\u0110\u00f3ng Gian H\u00e0ng") != -1) {
					// Closing goes through GameController event 17, and only while vending.
					// Otherwise the player gets a notice.
					if (PlayerUnit.active.vending) {
						GameController.getInstance().onEvent((byte) 17);
					} else {
						notice = "Gian h\u00e0ng c\u1ee7a b\u1ea1n kh\u00f4ng m\u1edf!";
					}
				} else if (label.indexOf("\u0110\u1ed5i T\u00ean Gian H\u00e0ng") != -1) {
					// The form is built with code -101. What happens next is up to InputForm.
					InputForm.getInstance().buildForm((byte) -101);
				} else if (label.indexOf("Xem Thu\u1ed9c T\u00ednh") != -1) {
					// currentMode 0 reads the item from stallTable at buttonPanel. currentMode 2 reads
					// it from nameTable at cursorB. Any other view does nothing.
					if (GameScreen.getInstance().currentMode == 0) {
						notice = ((RecordData) GameState.getInstance().stallTable.get(new Integer(GameScreen.getInstance().buttonPanel.selectedIndex()))).description;
						String name = ((RecordData) GameState.getInstance().stallTable.get(new Integer(GameScreen.getInstance().buttonPanel.selectedIndex()))).name;
						int color = ((RecordData) GameState.getInstance().stallTable.get(new Integer(GameScreen.getInstance().buttonPanel.selectedIndex()))).nameColor;
						// An empty description means the details have not been loaded yet.
						// openItem is called and InfoScreen.recount lays out the screen. A
						// non-empty description is shown at once as text.
						if (notice.equals("")) {
							GameController.getInstance().openItem(GameState.getInstance().stallTable, GameScreen.getInstance().buttonPanel.selectedIndex());
							new InfoScreen(name, color, this.menuType);
							InfoScreen.getInstance().recount();
						} else {
							new InfoScreen(name, color, this.menuType);
							InfoScreen.getInstance().setText(notice);
						}
					} else if (GameScreen.getInstance().currentMode == 2) {
						notice = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).description;
						String name = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).name;
						int color = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).nameColor;
						if (notice.equals("")) {
							GameController.getInstance().openItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
							new InfoScreen(name, color, this.menuType);
							InfoScreen.getInstance().recount();
						} else {
							new InfoScreen(name, color, this.menuType);
							InfoScreen.getInstance().setText(notice);
						}
					}
				} else if (label.indexOf("Thay \u0110\u1ed5i Gi\u00e1") != -1) {
					// notice holds the item name here, so the name is also shown through
					// showMessage at the end of this case, after the confirm is raised.
					notice = ((RecordData) GameState.getInstance().stallTable.get(new Integer(GameScreen.getInstance().buttonPanel.selectedIndex()))).name;
					StringBuffer buffer = new StringBuffer();
					buffer.append("Vui l\u00f2ng nh\u1eadp gi\u00e1 m\u1edbi cho v\u1eadt ph\u1ea9m \u201c");
					buffer.append(notice);
					buffer.append("\u201d \u0111\u1ec3 c\u1eadp nh\u1eadt:");
					// stepIndex tells the confirm dialog what the entered number means. This
					// case uses 3, the quantity path uses 0, and the price path uses 2.
					GameState.getInstance().stepIndex = 3;
					// Integer.MAX_VALUE is passed as the largest number the confirm accepts, and
					// selectedIndex goes with it.
					GameScreen.getInstance().showConfirm(buffer.toString(), Integer.MAX_VALUE, selectedIndex);
				} else if (label.indexOf("Thu H\u1ed3i H\u00e0ng H\u00f3a") != -1) {
					// An item added locally is taken out of stallTable at once and stallCount
					// drops by 1. Any other item is recalled through the server while the busy
					// flag is set.
					if (((RecordData) GameState.getInstance().stallTable.get(new Integer(GameScreen.getInstance().buttonPanel.selectedIndex()))).isLocal) {
						GameState.getInstance().stallTable.remove(new Integer(GameScreen.getInstance().buttonPanel.selectedIndex()));
						GameScreen.getInstance().stallCount--;
						// stallTable is set to null once it is empty. Code that reads it must
						// check for null as well as for emptiness.
						if (GameState.getInstance().stallTable.isEmpty()) {
							GameState.getInstance().stallTable = null;
						}
						// stallTable may already be null here if the last item was just removed.
						GameScreen.getInstance().onItemUsed(GameState.getInstance().stallTable, GameScreen.getInstance().buttonPanel.selectedIndex());
					} else {
						ChatManager.getInstance().setBusy(true);
						PacketSender.sendStoreBuyback(GameScreen.getInstance().buttonPanel.selectedIndex());
					}
					// Both paths clear the stall selection and refresh the stall view.
					GameScreen.getInstance().stallSelection = -1;
					GameScreen.getInstance().refreshStall();
				} else if (label.indexOf("\u0110\u01b0a H\u00e0ng L\u00ean K\u1ec7") != -1) {
					// Adding stops once stallCount reaches maxStallItems. For example, with a
					// limit of 8, the ninth attempt only shows a message.
					if (GameScreen.getInstance().stallCount >= GameState.getInstance().maxStallItems) {
						ChatManager.getInstance().showMessage("\u0110\u00e3 \u0111\u1ea1t s\u1ed1 l\u01b0\u1ee3ng t\u1ed1i \u0111a c\u00f3 th\u1ec3 giao d\u1ecbch!");
					} else {
						RecordData item = (RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()));
						// Only items with lockState 0 can be listed. A stack larger than 1 asks
						// for a quantity first, bounded by its count. A single item goes straight
						// to the price prompt, with index -1.
						if (item.lockState == 0) {
							short quantity = item.count;
							if (quantity > 1) {
								GameState.getInstance().stepIndex = 0;
								GameScreen.getInstance().showConfirm("Nh\u1eadp S\u1ed1 L\u01b0\u1ee3ng:", (int) quantity, (byte) 0);
							} else {
								GameState.getInstance().stepIndex = 2;
								GameScreen.getInstance().showConfirm("Nh\u1eadp Gi\u00e1:", Integer.MAX_VALUE, (byte) -1);
							}
						} else {
							ChatManager.getInstance().showMessage("M\u1eb7t h\u00e0ng kh\u00f4ng th\u1ec3 \u0111em ra giao d\u1ecbch!");
						}
					}
				}
				// Shows the one notice collected by whichever branch ran.
				if (notice != null) {
					ChatManager.getInstance().showMessage(notice);
				}
				break;
			}
			case -51:
				// Two levels share this case, and dialogOpen says which one is showing. When it is
				// true, the row is read from menuBranches. Field [0] is the group, [2] the option
				// id and [3] the kind, each parsed with Byte.parseByte. A field that is not a
				// number between -128 and 127 throws NumberFormatException.
				if (GameState.getInstance().vecD != null && GameState.getInstance().menuBranches != null) {
					if (GameScreen.getInstance().dialogOpen) {
						byte optionId = Byte.parseByte(((String[]) GameState.getInstance().menuBranches.elementAt(selectedIndex))[2]);
						byte groupId = Byte.parseByte(((String[]) GameState.getInstance().menuBranches.elementAt(selectedIndex))[0]);
						GameScreen.getInstance().countA = groupId;
						byte optionKind = Byte.parseByte(((String[]) GameState.getInstance().menuBranches.elementAt(selectedIndex))[3]);
						// Kind 0 sends at once: group 1 sends a string event with the name from
						// vecD at the cursor, and any other group sends sendCommandOption. Kind 1
						// opens the second level in this same menu.
						if (optionKind == 0 && groupId == 1) {
							PacketSender.sendStringEvent((byte) 2, (byte) 1, ((ItemGroup) GameState.getInstance().vecD.elementAt(GameScreen.getInstance().getCursorIndex())).name);
							break;
						}
						if (optionKind == 0 && groupId != 1) {
							ChatManager.getInstance().setBusy(true);
							PacketSender.sendCommandOption((byte) 1, optionId, GameScreen.getInstance().rankType, groupId, (byte) 0);
							break;
						}
						if (optionKind == 1) {
							GameScreen.getInstance().dialogOpen = false;
							if (GameState.getInstance().menuLeaves != null) {
								// The group id is boxed to an Integer key for mapA. The label
								// array takes its length from menuLeaves and its text from field
								// [1] of each entry in the mapA group, so the group vector must
								// have at least that many entries.
								Vector group = (Vector) GameState.getInstance().mapA.get((int) groupId);
								String[] labels = new String[GameState.getInstance().menuLeaves.size()];
								for (int i = 0; i < labels.length; i++) {
									labels[i] = ((String[]) group.elementAt(i))[1];
								}
								// The list is rebuilt in place with return screen 5. The next
								// selection arrives with dialogOpen false and goes to the leaf
								// path below.
								scr = false;
								this.reset();
								this.open((byte) 5, this.menuType, labels);
							}
						}
						break;
					}
					// Leaf path. It sets dialogOpen back to true, so the next use of this menu
					// starts at the branch level again. It sends the group saved in countA at the
					// branch level together with the leaf's own field [0].
					GameScreen.getInstance().dialogOpen = true;
					byte optionId = Byte.parseByte(((String[]) GameState.getInstance().menuLeaves.elementAt(selectedIndex))[2]);
					byte groupId = Byte.parseByte(((String[]) GameState.getInstance().menuLeaves.elementAt(selectedIndex))[0]);
					ChatManager.getInstance().setBusy(true);
					PacketSender.sendCommandOption((byte) 1, optionId, GameScreen.getInstance().rankType, (byte) GameScreen.getInstance().countA, groupId);
				}
				break;
			case -50:
				// Every branch here acts on GameState.partyMenu.name. Labels that match nothing
				// simply close the menu.
				if (label.indexOf("Ch\u1ecdn T\u00ecnh Nh\u00e2n") != -1) {
					InputForm.getInstance().mailTitle = "Th\u00eam V\u00e0o";
					InputForm.getInstance().buildForm((byte) 20);
					break;
				}
				if (label.indexOf("H\u01b0\u1edbng D\u1eabn K\u1ebft H\u00f4n") != -1) {
					new InfoScreen("Quan H\u1ec7 H\u00f4n Nh\u00e2n", 0, this.menuType);
					InfoScreen.getInstance().setText("Nh\u1eafc nh\u1edf: \u0110i\u1ec3m t\u00edch l\u0169y t\u00ecnh y\u00eau \u0111\u1ea1t 3000, b\u1ea1n c\u00f3 th\u1ec3 mang theo nh\u1eabn c\u01b0\u1edbi v\u00e0 \u0111i c\u00f9ng ng\u01b0\u1eddi y\u00eau c\u1ee7a m\u00ecnh t\u1edbi g\u1eb7p Nguy\u1ec7t L\u00e3o \u0111\u1ec3 ti\u1ebfn h\u00e0nh \u0111\u0103ng k\u00fd k\u1ebft h\u00f4n.");
					break;
				}
				if (label.indexOf("Tin Ri\u00eang") != -1) {
					InputForm.getInstance().openPrivateChat(GameState.getInstance().partyMenu.name);
					break;
				}
				if (label.indexOf("Chia Tay") != -1) {
					// Confirmations switch to screen 7 and pass menuType to DialogManager as the
					// tag. The final switch to returnScreen still runs after this.
					ScreenManager.getInstance().setScreen((byte) 7);
					DialogManager.getInstance().showMessage(this.menuType,
							"B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n chia tay \u201c" + GameState.getInstance().partyMenu.name + "\u201d kh\u00f4ng?", (byte) 2);
					break;
				}
				if (label.indexOf("M\u1eddi V\u00e0o \u0110\u1ed9i") != -1) {
					PacketSender.sendPartyInvite(GameState.getInstance().partyMenu.name);
					break;
				}
				if (label.indexOf("Truy\u1ec1n T\u1ed1ng") != -1) {
					ChatManager.getInstance().setBusy(true);
					// Two actions send sendMarriageAction with codes 4 and 3. Both set the busy
					// flag first.
					PacketSender.sendMarriageAction((byte) 4);
					break;
				}
				if (label.indexOf("Bu\u1ed9c Ly D\u1ecb") != -1) {
					ChatManager.getInstance().setBusy(true);
					PacketSender.sendMarriageAction((byte) 3);
				}
				break;
			case -48:
				if (GameScreen.getInstance().entries != null) {
					// The member is looked up once through findIndexInN(groupIndex), before any
					// label is tested, so entries must hold that index for every label.
					ItemGroup member = (ItemGroup) GameScreen.getInstance().entries.elementAt(GameScreen.getInstance().findIndexInN((byte) GameScreen.getInstance().groupIndex));
					if (label.indexOf("Ki\u1ec3m Tra") != -1) {
						new InfoScreen("Th\u00f4ng Tin Nh\u00e2n V\u1eadt", 0, this.menuType);
						ChatManager.getInstance().setBusy(true);
						// An online member is asked for by id. An offline one is asked for by
						// name.
						if (member.online) {
							PacketSender.requestPlayerInfo((byte) 1, member.id, "");
							break;
						}
						PacketSender.requestPlayerByName(member.name);
						break;
					}
					if (label.indexOf("Tin Ri\u00eang") != -1) {
						InputForm.getInstance().openPrivateChat(member.name);
						break;
					}
					if (label.indexOf("M\u1eddi V\u00e0o \u0110\u1ed9i") != -1) {
						PacketSender.sendPartyInvite(member.name);
						break;
					}
					if (label.indexOf("T\u1eeb B\u1ecf") != -1) {
						ScreenManager.getInstance().setScreen((byte) 7);
						DialogManager.getInstance().showMessage(this.menuType,
								"B\u1ea1n c\u00f3 mu\u1ed1n k\u1ebft th\u00fac m\u1ed1i quan h\u1ec7 s\u01b0 \u0111\u1ed3 v\u1edbi \u201c" + member.name + "\u201d kh\u00f4ng?", (byte) 2);
						break;
					}
					if (label.indexOf("Tho\u00e1t Kh\u1ecfi") != -1) {
						new StringBuffer();
						ScreenManager.getInstance().setScreen((byte) 7);
						DialogManager.getInstance().showMessage(this.menuType,
								"B\u1ea1n c\u00f3 mu\u1ed1n k\u1ebft th\u00fac m\u1ed1i quan h\u1ec7 s\u01b0 \u0111\u1ed3 v\u1edbi \u201c" + member.name + "\u201d kh\u00f4ng?", (byte) 2);
					}
				}
				break;
			case -47: {
				// Every field is read from eventsA at the cursor before the label is checked, so
				// the cursor has to point at an existing mail for every label.
				String name = ((RecordData) GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).name;
				int color = ((RecordData) GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).nameColor;
				String text = ((RecordData) GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).description;
				String sender = ((RecordData) GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).sender;
				String sendTime = ((RecordData) GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).sendTime;
				GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex());
				short attachment = ((RecordData) GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).iconId;
				GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex());
				if (label.indexOf("Ki\u1ec3m Tra") != -1) {
					// Empty mail text means the item behind the mail is opened. An enhanceLevel
					// above 0 adds " +n" to the title, so level 3 shows as " +3".
					byte level = ((RecordData) GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).enhanceLevel;
					if (text.equals("")) {
						GameController.getInstance().openItem((RecordData) GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex()));
						new InfoScreen(name + (level > 0 ? " +" + level : ""), color, this.menuType);
						InfoScreen.getInstance().recount();
						break;
					}
					new InfoScreen("Th\u01b0 C\u1ee7a T\u00f4i", color, this.menuType);
					InfoScreen.getInstance().setTexts(text, sendTime, attachment);
					// Showing the mail text also sends route step 4, in addition to the
					// InfoScreen.
					PacketSender.sendRouteStep((short) 4, (short) 0, 0);
					break;
				}
				if (label.indexOf("Trang Cu\u1ed1i") != -1) {
					// Both page moves send scroll, not the row, as their second value.
					PacketSender.sendRouteStep((short) 1, (short) this.scroll, 0);
					break;
				}
				if (label.indexOf("Trang K\u1ebf") != -1) {
					PacketSender.sendRouteStep((short) 2, (short) this.scroll, 0);
					break;
				}
				if (label.indexOf("X\u00f3a") != -1) {
					// An iconId of -1 means no attachment. That mail is deleted at once: the
					// server is told, the local entry is removed, selectedRow goes back to 0, and
					// sendObjectSimple is called. A mail with any other iconId goes through the
					// confirm dialog tagged -47 instead.
					if (attachment == -1) {
						PacketSender.sendRouteStep((short) 3, (short) this.scroll, 0);
						GameState.getInstance().eventsA.removeElementAt(GameScreen.getInstance().getCursorIndex());
						GameScreen.getInstance().selectedRow = 0;
						PacketSender.sendObjectSimple(GameState.getInstance().itemMenu.roleId, 800000);
						break;
					}
					ScreenManager.getInstance().setScreen((byte) 7);
					DialogManager.getInstance().showMessage((byte) -47,
							"Th\u01b0 c\u00f3 th\u1ec3 ch\u1ee9a \u0111\u1ea1o c\u1ee5, b\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n x\u00f3a n\u00f3 kh\u00f4ng?",
							(byte) 2);
					break;
				}
				if (label.indexOf("Tr\u1ea3 L\u1eddi") != -1) {
					InputForm.getInstance().openMailWithSubject(sender, text);
					break;
				}
				if (label.indexOf("Nh\u1eadn") != -1) {
					// Only an iconId other than -1 and 0 can be claimed. The local record then has
					// its name, iconId and count cleared, so a second claim on the same mail takes
					// the message path below.
					if (attachment != -1 && attachment != 0) {
						PacketSender.sendRouteStep((short) 0, (short) this.scroll, 0);
						((RecordData) GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).name = null;
						((RecordData) GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).iconId = 0;
						((RecordData) GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).count = 0;
						new InfoScreen("Th\u01b0 C\u1ee7a T\u00f4i", color, this.menuType);
						InfoScreen.getInstance().setTexts(text, sendTime, attachment);
						break;
					}
					ChatManager.getInstance().showMessage("T\u1ec7p \u0111\u00ednh k\u00e8m \u0111\u00e3 \u0111\u01b0\u1ee3c tr\u00edch xu\u1ea5t!");
				}
				break;
			}
			case -46:
				if (label.indexOf("Ki\u1ec3m Tra") != -1) {
					String title;
					String description;
					// With no altTitle the skill's name is the title and the colour stays 0. With
					// an altTitle, that title is used and the skill's iconId is passed as the
					// colour.
					if (((Skill) GameState.getInstance().mailItems.elementAt(GameScreen.getInstance().getCursorIndex())).altTitle == null) {
						title = ((Skill) GameState.getInstance().mailItems.elementAt(GameScreen.getInstance().getCursorIndex())).name;
						description = ((Skill) GameState.getInstance().mailItems.elementAt(GameScreen.getInstance().getCursorIndex())).description;
					} else {
						title = ((Skill) GameState.getInstance().mailItems.elementAt(GameScreen.getInstance().getCursorIndex())).altTitle;
						description = ((Skill) GameState.getInstance().mailItems.elementAt(GameScreen.getInstance().getCursorIndex())).description;
						iconColor = ((Skill) GameState.getInstance().mailItems.elementAt(GameScreen.getInstance().getCursorIndex())).iconId;
					}
					new InfoScreen(title, iconColor, this.menuType);
					InfoScreen.getInstance().setText(description);
					break;
				}
				// Every label other than the view label sends the window row and the scroll
				// offset.
				PacketSender.sendRouteStep((short) this.selected, (short) this.scroll, 0);
				break;
			case -45:
				// Every label in this menu sends the buyback for the button panel's current index.
				PacketSender.sendStoreBuyback(GameScreen.getInstance().buttonPanel.selectedIndex());
				break;
			case -44:
				if (label.indexOf("Ki\u1ec3m Tra") != -1) {
					String title = ((DataRecord) GameState.getInstance().mailItems.elementAt(GameScreen.getInstance().getCursorIndex())).name;
					int color = ((DataRecord) GameState.getInstance().mailItems.elementAt(GameScreen.getInstance().getCursorIndex())).color;
					String description = ((DataRecord) GameState.getInstance().mailItems.elementAt(GameScreen.getInstance().getCursorIndex())).description;
					new InfoScreen(title, color, this.menuType);
					InfoScreen.getInstance().setText(description);
					break;
				}
				if (label.indexOf("Giao D\u1ecbch") != -1) {
					// An amount of 0 or less stops the exchange with a message. Otherwise it sends
					// the same step as every other label.
					if (((DataRecord) GameState.getInstance().mailItems.elementAt(GameScreen.getInstance().getCursorIndex())).amount <= 0) {
						ChatManager.getInstance().showMessage("V\u1eadt li\u1ec7u kh\u00f4ng \u0111\u1ee7!");
						break;
					}
					PacketSender.sendRouteStep((short) this.selected, (short) this.scroll, 0);
					break;
				}
				PacketSender.sendRouteStep((short) this.selected, (short) this.scroll, 0);
				break;
			case -43: {
				Hashtable table = null;
				RecordData item = null;
				byte key = 0;
				// sysTextIndex picks the table and cursor. 10 uses shopItems with dialogD, and 21
				// to 25 use the current tab table with cursorB. Any other value leaves item null.
				switch (GameData.sysTextIndex) {
					case 10:
						table = GameState.getInstance().shopItems;
						key = GameState.getInstance().dialogD.selectedIndex();
						if (table != null && table.containsKey((int) key)) {
							item = (RecordData) table.get((int) key);
						}
						break;
					case 21:
					case 22:
					case 23:
					case 24:
					case 25: {
						String tabKey = GameState.getInstance().shopNames[GameScreen.getInstance().layout.getSelected()];
						table = (Hashtable) GameState.getInstance().sizeTable.get(tabKey);
						key = GameState.getInstance().dialogA.selectedIndex();
						if (table != null && table.containsKey((int) key)) {
							item = (RecordData) table.get((int) key);
						}
						break;
					}
					default:
						break;
				}
				if (label.indexOf("Xem Thu\u1ed9c T\u00ednh") != -1) {
					if (item != null) {
						String name = item.name;
						int color;
						// quality 0 falls back to a fixed default name color. This is the same
						// rule as in the other property views.
						if (item.quality == 0) {
							color = 6579300;
						} else {
							color = item.nameColor;
						}
						String text = item.description;
						byte level = item.enhanceLevel;
						// With empty text the item is opened through the table and key chosen
						// above, and the title gets " +n" when enhanceLevel is above 0.
						if (text.equals("")) {
							GameController.getInstance().openItem(table, key);
							new InfoScreen(name + (level > 0 ? " +" + level : ""), color, this.menuType);
							InfoScreen.getInstance().recount();
							break;
						}
						new InfoScreen(name, color, this.menuType);
						InfoScreen.getInstance().setText(text);
					}
					break;
				}
				if (label.indexOf("Xu\u1ea5t Ra") != -1) {
					// A stack larger than 1 asks for a quantity bounded by columnWidth. A single
					// item sends route step selectedIndex with flag 1 at once.
					if (item.count > 1) {
						GameScreen.getInstance().showConfirm("Nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng v\u1eadt ph\u1ea9m mu\u1ed1n xu\u1ea5t ra:",
								GameScreen.getInstance().columnWidth, (byte) 0);
						break;
					}
					PacketSender.sendRouteStep(selectedIndex, (short) 0, 1);
					break;
				}
				if (label.indexOf("G\u1eedi V\u00e0o") != -1) {
					if (item.count > 1) {
						GameScreen.getInstance().showConfirm("Nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng v\u1eadt ph\u1ea9m mu\u1ed1n g\u1eedi v\u00e0o:",
								GameScreen.getInstance().columnWidth, (byte) 0);
						break;
					}
					PacketSender.sendRouteStep(selectedIndex, (short) 0, 1);
				}
				break;
			}
			case -39: {
				if (label.indexOf("Xem Thu\u1ed9c T\u00ednh") != -1) {
					Hashtable table = null;
					RecordData item = null;
					byte key = 0;
					// sysTextIndex 2 reads colorTable under the sub-layout tab with dialogD's
					// index. sysTextIndex 3 reads the shop tab's table in sizeTable with dialogA's
					// index. Any other value leaves item null, and nothing is shown.
					switch (GameData.sysTextIndex) {
						case 2: {
							byte tab = GameState.getInstance().subLayout.getSelected();
							table = (Hashtable) GameState.getInstance().colorTable.get((int) tab);
							key = GameState.getInstance().dialogD.selectedIndex();
							if (table != null && table.containsKey((int) key)) {
								item = (RecordData) table.get((int) key);
							}
							break;
						}
						case 3: {
							String tabKey = GameState.getInstance().shopNames[GameScreen.getInstance().layout.getSelected()];
							table = (Hashtable) GameState.getInstance().sizeTable.get(tabKey);
							key = GameState.getInstance().dialogA.selectedIndex();
							if (table != null && table.containsKey((int) key)) {
								item = (RecordData) table.get((int) key);
							}
							break;
						}
						default:
							break;
					}
					if (item != null) {
						String name = item.name;
						int color;
						// quality 0 is given a fixed default colour, as in the stall views.
						if (item.quality == 0) {
							color = 6579300;
						} else {
							color = item.nameColor;
						}
						String text = item.description;
						byte level = item.enhanceLevel;
						if (text.equals("")) {
							GameController.getInstance().openItem(table, key);
							new InfoScreen(name + (level > 0 ? " +" + level : ""), color, this.menuType);
							InfoScreen.getInstance().recount();
						} else {
							new InfoScreen(name, color, this.menuType);
							InfoScreen.getInstance().setText(text);
						}
					}
				} else if (label.indexOf("B\u00e1n") != -1) {
					GameScreen.getInstance();
					GameScreen.confirmTrade();
				} else if (label.indexOf("B\u00e1n H\u1ebft") != -1) {
					// The buy-many prompt below is bounded by columnIndex2, while this one uses
					// columnWidth.
					GameScreen.getInstance().showConfirm("Nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng mu\u1ed1n mua:", GameScreen.getInstance().columnWidth, (byte) 0);
				} else if (label.indexOf("Mua M\u1ed9t") != -1) {
					GameScreen.getInstance();
					GameScreen.confirmTrade();
				} else if (label.indexOf("Mua Nhi\u1ec1u") != -1) {
					GameScreen.getInstance().showConfirm("Nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng mu\u1ed1n mua:", GameScreen.getInstance().columnIndex2, (byte) 0);
				}
				// Runs after any label in this menu, including one that matched nothing.
				GameState.inputHandler.setVisible(false);
				break;
			}
			case -38: {
				// The name is read before any label is tested, so mailItems must hold an entry at
				// the cursor for every label.
				String name = ((ItemGroup) GameState.getInstance().mailItems.elementAt(GameScreen.getInstance().getCursorIndex())).name;
				if (label.indexOf("Ki\u1ec3m Tra") != -1) {
					// The text shows three lines: name, faction name from BattleUnit.getTypeName,
					// and level.
					StringBuffer buffer = new StringBuffer();
					buffer.append("T\u00ean Nh\u00e2n V\u1eadt: ");
					buffer.append(name);
					buffer.append("\n");
					buffer.append("Ph\u00e1i: ");
					buffer.append(BattleUnit.getTypeName(((ItemGroup) GameState.getInstance().mailItems.elementAt(GameScreen.getInstance().getCursorIndex())).profession));
					buffer.append("\n");
					buffer.append("C\u1ea5p \u0110\u1ed9: ");
					buffer.append(((ItemGroup) GameState.getInstance().mailItems.elementAt(GameScreen.getInstance().getCursorIndex())).level);
					new InfoScreen(name, 0, this.menuType);
					InfoScreen.getInstance().setText(buffer.toString());
					break;
				}
				if (label.indexOf("Th\u00eam B\u1ea1n") != -1) {
					PacketSender.sendStringEvent((byte) 2, (byte) 1, name);
					break;
				}
				if (label.indexOf("M\u1eddi V\u00e0o \u0110\u1ed9i") != -1) {
					PacketSender.sendPartyInvite(name);
					break;
				}
				if (label.indexOf("Th\u00eam Th\u00e0nh Vi\u00ean") != -1) {
					PacketSender.sendNameChange(name);
				}
				break;
			}
			case -36:
				if (label.indexOf("Ki\u1ec3m Tra") != -1) {
					// GameController.getInstance() is called here only for its side of creating
					// the controller. The detail itself comes from showMailDetail.
					GameScreen.getInstance().showMailDetail(GameScreen.getInstance().getCursorIndex());
					GameController.getInstance();
					break;
				}
				if (label.indexOf("Vi\u1ebft Th\u01b0") != -1) {
					InputForm.getInstance().writeMail("", "");
					break;
				}
				if (label.indexOf("X\u00f3a") != -1) {
					ScreenManager.getInstance().setScreen((byte) 7);
					DialogManager.getInstance().showMessage(this.menuType, "B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn x\u00f3a th\u01b0 n\u00e0y kh\u00f4ng?", (byte) 2);
					break;
				}
				if (label.indexOf("Tr\u1ea3 L\u1eddi") != -1) {
					// The reply goes to the entry's description field, and the subject is the
					// player's own name followed by the reply label.
					String sender = ((ItemInfo) GameState.getInstance().eventsA.elementAt(GameScreen.getInstance().getCursorIndex())).description;
					StringBuffer buffer = new StringBuffer();
					buffer.append(PlayerUnit.active.name);
					buffer.append(" ");
					buffer.append("Tr\u1ea3 L\u1eddi");
					InputForm.getInstance().writeMail(sender, buffer.toString());
				}
				break;
			case -33:
			case -32:
			case -31: {
				// Pages hold 20 entries, so the absolute index is (page - 1) * 20 + cursor. For
				// example, page 3 with cursor 4 gives 44. The index is kept as an int.
				int index = (GameState.getInstance().auctionSlotA - 1) * 20 + GameScreen.getInstance().getCursorIndex();
				if (label.indexOf("Ki\u1ec3m Tra") != -1) {
					new InfoScreen("Th\u00f4ng Tin Nh\u00e2n V\u1eadt", 0, this.menuType);
					ChatManager.getInstance().setBusy(true);
					if (((ItemGroup) GameState.getInstance().eventsA.elementAt(index)).online) {
						PacketSender.requestPlayerInfo((byte) 1, ((ItemGroup) GameState.getInstance().eventsA.elementAt(index)).id, "");
						break;
					}
					PacketSender.requestPlayerByName(((ItemGroup) GameState.getInstance().eventsA.elementAt(index)).name);
					break;
				}
				if (label.indexOf("Tin Ri\u00eang") != -1) {
					InputForm.getInstance().openPrivateChat(((ItemGroup) GameState.getInstance().eventsA.elementAt(index)).name);
					break;
				}
				if (label.indexOf("G\u1eedi Th\u01b0") != -1) {
					String name = ((ItemGroup) GameState.getInstance().eventsA.elementAt(index)).name;
					InputForm.getInstance().writeMail(name, "");
					break;
				}
				// A label containing any of these three texts skips the whole inner chain and
				// reaches the add form after it. Every other label is tested inside.
				if (label.indexOf("Th\u00eam B\u1ea1n") == -1) {
					if (label.indexOf("Th\u00eam K\u1ebb Th\u00f9") == -1) {
						if (label.indexOf("Th\u00eam V\u00e0o S\u1ed5 \u0110en") == -1) {
							if (label.indexOf("X\u00f3a") != -1) {
								String name = ((ItemGroup) GameState.getInstance().eventsA.elementAt(index)).name;
								StringBuffer buffer = new StringBuffer();
								buffer.append("Ng\u01b0\u1eddi ch\u01a1i \u201c" + name + "\u201d s\u1ebd b\u1ecb x\u00f3a. B\u1ea1n ch\u1eafc ch\u1ee9?");
								ScreenManager.getInstance().setScreen((byte) 7);
								DialogManager.getInstance().showMessage(this.menuType, buffer.toString(), (byte) 2);
								break;
							}
							if (label.indexOf("M\u1eddi V\u00e0o \u0110\u1ed9i") != -1) {
								PacketSender.sendPartyInvite(((ItemGroup) GameState.getInstance().eventsA.elementAt(index)).name);
								break;
							}
							if (label.indexOf("Trang Cu\u1ed1i") != -1) {
								// Going back one page always sets 20 rows, because earlier pages
								// are full.
								GameState.getInstance().auctionSlotA--;
								GameScreen.getInstance().itemCount = 20;
								GameScreen.getInstance().resetSelection();
								break;
							}
							if (label.indexOf("Trang K\u1ebf") != -1) {
								GameState.getInstance().auctionSlotA++;
								// On the last page the row count is what is left, capped at 20.
								// For example, 47 entries on page 3 leave 47 - 40 = 7 rows. The
								// count goes through a byte, so it only holds for remainders up to
								// 127.
								if (GameState.getInstance().auctionSlotA >= GameState.getInstance().auctionSlotB) {
									byte remaining = (byte) (GameState.getInstance().eventsA.size() - (GameState.getInstance().auctionSlotA - 1) * 20);
									GameScreen.getInstance().itemCount = (short) (remaining > 20 ? (byte) 20 : remaining);
								}
								GameScreen.getInstance().resetSelection();
								break;
							}
							if (label.indexOf("Th\u00eam Bi\u1ec7t Hi\u1ec7u") != -1) {
								String name = ((ItemGroup) GameState.getInstance().eventsA.elementAt(index)).name;
								// When generalLog exists the name is added as a nickname and the
								// previous screen is restored. Otherwise a mail addressed to that
								// name is opened.
								if (GameState.getInstance().generalLog != null) {
									InputForm.getInstance().addNickname(name);
									GameScreen.getInstance().returnToPrevious();
									break;
								}
								InputForm.getInstance().writeMail(name, "");
							}
							break;
						}
					}
				}
				InputForm.getInstance().mailTitle = "Th\u00eam V\u00e0o";
				InputForm.getInstance().buildForm((byte) 20);
				break;
			}
			case -11: {
				// The table for the selected layout tab is fetched before any label is tested. A
				// label that matches neither buy label still needs that lookup to succeed.
				Hashtable table = (Hashtable) GameState.getInstance().mallTable.get(new Integer(GameScreen.getInstance().layout.getSelected()));
				if (label.indexOf("Mua L\u1ebb") != -1) {
					GameState.getInstance().buyQuantity = 1;
					int price = ((RecordData) table.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).price;
					// The currency is chosen from armorLevel and the tab name. Outside -35 and
					// -72, a tab whose lowercase name contains the tested text checks mobiusCoins
					// and every other tab checks diamonds. Menus with -35 or -72 check gold. Each
					// check compares the balance with the item's price before confirmPurchase.
					if (GameScreen.getInstance().armorLevel != -35 && GameScreen.getInstance().armorLevel != -72
							&& GameScreen.getInstance().layout.getItem(GameScreen.getInstance().layout.getSelected()).toLowerCase().indexOf("mobius") != -1) {
						if (PlayerUnit.mobiusCoins >= price) {
							GameScreen.getInstance().confirmPurchase();
							break;
						}
						ChatManager.getInstance().showMessage("S\u1ed1 d\u01b0 Xu Mobius kh\u00f4ng \u0111\u1ee7!");
						break;
					}
					if (GameScreen.getInstance().armorLevel != -35 && GameScreen.getInstance().armorLevel != -72) {
						if (GameData.diamonds >= price) {
							GameScreen.getInstance().confirmPurchase();
							break;
						}
						ChatManager.getInstance().showMessage("S\u1ed1 d\u01b0 Kim C\u01b0\u01a1ng kh\u00f4ng \u0111\u1ee7!");
						break;
					}
					if (PlayerUnit.gold >= price) {
						GameScreen.getInstance().confirmPurchase();
						break;
					}
					ChatManager.getInstance().showMessage("S\u1ed1 d\u01b0 V\u00e0ng kh\u00f4ng \u0111\u1ee7!");
					break;
				}
				if (label.indexOf("Mua Nhi\u1ec1u") != -1) {
					table.get(new Integer(GameState.getInstance().dialogA.selectedIndex()));
					short quantity = ((RecordData) table.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).count;
					// The largest quantity offered is the item's own count, and selectedIndex goes
					// with the confirm.
					GameScreen.getInstance().showConfirm("Nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng mu\u1ed1n mua:", (int) quantity, selectedIndex);
				}
				break;
			}
			case -6:
				if (label.indexOf("Xem Thu\u1ed9c T\u00ednh") != -1) {
					// The key is the closeButton's selected index. Here quality does not change
					// the colour: nameColor is used as it is.
					RecordData item = (RecordData) GameState.getInstance().objectTable.get(new Integer(GameScreen.getInstance().closeButton.getSelected()));
					if (item.description.equals("")) {
						GameController.getInstance().openItem(GameState.getInstance().objectTable, GameScreen.getInstance().closeButton.getSelected());
						new InfoScreen(item.name + (item.enhanceLevel > 0 ? " +" + item.enhanceLevel : ""), item.nameColor, this.menuType);
						InfoScreen.getInstance().recount();
						break;
					}
					new InfoScreen(item.name, item.nameColor, this.menuType);
					InfoScreen.getInstance().setText(item.description);
				}
				break;
			case -4:
				if (label.indexOf("Ki\u1ec3m Tra") != -1) {
					ChatManager.getInstance().setBusy(true);
					// Three of the map actions send sendUseAbility with codes 1 to 3 and the same
					// anchor and cell values. Code 1 and code 3 also switch to screen 3 and open a
					// map view with command -90 or -91.
					PacketSender.sendUseAbility((byte) 1, GameController.getInstance().anchorX2, GameMap.getInstance().cellHeight, 0);
					ScreenManager.getInstance().setScreen((byte) 3);
					GameScreen.getInstance().handleCommand((byte) -90, "B\u1ea3n \u0110\u1ed3");
					break;
				}
				if (label.indexOf("Ti\u1ebfn V\u00e0o") != -1) {
					// Moving is refused when anchorX2 already equals the map's tileCount, and the
					// player gets a message.
					if (GameController.getInstance().anchorX2 != GameMap.getInstance().tileCount) {
						ChatManager.getInstance().setBusy(true);
						PacketSender.sendUseAbility((byte) 2, GameController.getInstance().anchorX2, GameMap.getInstance().cellHeight, 0);
						break;
					}
					ChatManager.getInstance().showMessage("B\u1ea1n \u0111\u00e3 \u1edf b\u1ea3n \u0111\u1ed3 n\u00e0y!");
					break;
				}
				if (label.indexOf("T\u00ecm Ki\u1ebfm NPC") != -1) {
					ChatManager.getInstance().setBusy(true);
					PacketSender.sendUseAbility((byte) 3, GameController.getInstance().anchorX2, GameMap.getInstance().cellHeight, 0);
					ScreenManager.getInstance().setScreen((byte) 3);
					GameScreen.getInstance().handleCommand((byte) -91, "B\u1ea3n \u0110\u1ed3");
					break;
				}
				if (label.indexOf("Tr\u1edf V\u1ec1") != -1) {
					ScreenManager.getInstance().setScreen(5);
					break;
				}
				if (label.indexOf("B\u1ea3n \u0110\u1ed3 Th\u1ebf Gi\u1edbi") != -1) {
					GameController.getInstance().mapType = 2;
					GameController.getInstance();
					// When canUseWaypoint is false for type 2, code 4 is sent and event 4 fires.
					// When it is true, the map loads locally through loadMap. mapType is set to 2
					// before either path.
					if (!GameController.canUseWaypoint((byte) 2, GameMap.getInstance().cellHeight)) {
						ChatManager.getInstance().setBusy(true);
						PacketSender.sendUseAbility((byte) 4, GameController.getInstance().anchorX2, GameMap.getInstance().cellHeight, 0);
						GameController.getInstance().onEvent((byte) 4);
						break;
					}
					GameController.getInstance().loadMap();
				}
				break;
			case -3: {
				int accept = 0;
				// The labels are compared with DialogManager's first two labels. accept becomes 1 only
				// for the first one, and the reply is sent and the entry removed whatever matched.
				if (label.indexOf(DialogManager.getInstance().labels[0]) != -1) {
					accept = 1;
					ChatManager.getInstance().setBusy(true);
				} else if (label.indexOf(DialogManager.getInstance().labels[1]) != -1) {
					accept = 0;
				}
				PacketSender.sendPartyReply((short) ((RecordData) GameState.getInstance().itemsVec.elementAt(DialogManager.getInstance().cursorIndex())).id, (byte) accept);
				DialogManager.getInstance().removeItem(DialogManager.getInstance().cursorIndex());
				break;
			}
			case -1:
				if (label.indexOf("M\u1edf Gian H\u00e0ng") != -1) {
					ScreenManager.getInstance().setScreen((byte) 3);
					// The stall view opens on screen 3 before the query is sent, so the reply
					// arrives into a view that already exists.
					GameScreen.getInstance().handleCommand((byte) -72, ((BaseUnit) GameState.getInstance().battleMenu).stallName);
					ChatManager.getInstance().setBusy(true);
					PacketSender.sendStallQuery();
					PacketSender.sendStoreSell((byte) 1);
					break;
				}
				if (label.indexOf("Ki\u1ec3m Tra") != -1) {
					ScreenManager.getInstance().setScreen((byte) 3);
					GameScreen.getInstance().handleCommand((byte) -6, GameState.getInstance().battleMenu.name);
					ChatManager.getInstance().setBusy(true);
					PacketSender.sendTargetSelect(GameState.getInstance().battleMenu.roleId);
					break;
				}
				if (label.indexOf("Tin Ri\u00eang") != -1) {
					InputForm.getInstance().openPrivateChat(GameState.getInstance().battleMenu.name);
					break;
				}
				if (label.indexOf("Giao D\u1ecbch") != -1) {
					// Trading and the second request below both need the target within range 6 of
					// the player, checked with the target's flags.
					if (PlayerUnit.active.isWithinRange(GameState.getInstance().battleMenu.tileX, GameState.getInstance().battleMenu.tileY, (byte) 6, GameState.getInstance().battleMenu.flags)) {
						ChatManager.getInstance().showMessage("Y\u00eau c\u1ea7u" + " " + "Giao D\u1ecbch" + " " + "\u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi \u0111i!");
						ChatManager.getInstance().setBusy(true);
						PacketSender.sendTradeRequest((byte) 1, GameState.getInstance().battleMenu.roleId);
						break;
					}
					ChatManager.getInstance().showMessage("Kho\u1ea3ng c\u00e1ch qu\u00e1 xa!");
					break;
				}
				if (label.indexOf("T\u1ec9 Th\u00ed") != -1) {
					// This request is allowed only on maps whose scale is 1 or 3. A message blocks
					// every other map.
					if (GameMap.getInstance().scale != 1 && GameMap.getInstance().scale != 3) {
						ChatManager.getInstance().showMessage("B\u1ea3n \u0111\u1ed3 n\u00e0y kh\u00f4ng cho ph\u00e9p t\u1ec9 th\u00ed!");
						break;
					}
					if (PlayerUnit.active.isWithinRange(GameState.getInstance().battleMenu.tileX, GameState.getInstance().battleMenu.tileY, (byte) 6, GameState.getInstance().battleMenu.flags)) {
						ChatManager.getInstance().showMessage("Y\u00eau c\u1ea7u" + " " + "T\u1ec9 Th\u00ed" + " " + "\u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi \u0111i!");
						PacketSender.sendItemCount(GameState.getInstance().battleMenu.roleId, (byte) 1);
						break;
					}
					ChatManager.getInstance().showMessage("Kho\u1ea3ng c\u00e1ch qu\u00e1 xa!");
					break;
				}
				if (label.indexOf("Th\u00eam B\u1ea1n") != -1) {
					PacketSender.sendStringEvent((byte) 2, (byte) 1, GameState.getInstance().battleMenu.name);
					break;
				}
				if (label.indexOf("M\u1eddi V\u00e0o \u0110\u1ed9i") != -1) {
					PacketSender.sendPartyInvite(GameState.getInstance().battleMenu.name);
					break;
				}
				if (label.indexOf("B\u00e1i S\u01b0") != -1) {
					ChatManager.getInstance().showColored("Y\u00eau c\u1ea7u b\u00e1i s\u01b0 \u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi t\u1edbi \u201c"
							+ GameState.getInstance().battleMenu.name + "\u201d x\u00e1c nh\u1eadn. Vui l\u00f2ng \u0111\u1ee3i!", 16642234);
					// The two requests here differ only in the first value, 2 or 1, sent with the
					// target's roleId.
					PacketSender.sendTradeValue((byte) 2, GameState.getInstance().battleMenu.roleId);
					break;
				}
				if (label.indexOf("Nh\u1eadn \u0110\u1ec7 T\u1eed") != -1) {
					ChatManager.getInstance().showColored("Y\u00eau c\u1ea7u nh\u1eadn \u0111\u1ec7 t\u1eed \u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi t\u1edbi \u201c"
							+ GameState.getInstance().battleMenu.name + "\u201d x\u00e1c nh\u1eadn. Vui l\u00f2ng \u0111\u1ee3i!", 16642234);
					PacketSender.sendTradeValue((byte) 1, GameState.getInstance().battleMenu.roleId);
					break;
				}
				if (label.indexOf("M\u1eddi V\u00e0o Bang") != -1) {
					PacketSender.sendNameChange(GameState.getInstance().battleMenu.name);
				}
				break;
			case 9:
				if (label.indexOf("Xem Thu\u1ed9c T\u00ednh") != -1) {
					// subState picks the source: 0 reads auctionMap at listA, 1 reads tradeMap at
					// listB and 4 reads nameTable at dialogA. Any other subState shows nothing.
					if (DialogManager.getInstance().subState == 0) {
						GameState.getInstance().auctionMap.get(new Integer(DialogManager.getInstance().listA.selectedIndex()));
						String name = ((RecordData) GameState.getInstance().auctionMap.get(new Integer(DialogManager.getInstance().listA.selectedIndex()))).name;
						int color = ((RecordData) GameState.getInstance().auctionMap.get(new Integer(DialogManager.getInstance().listA.selectedIndex()))).nameColor;
						if (((RecordData) GameState.getInstance().auctionMap.get(new Integer(DialogManager.getInstance().listA.selectedIndex()))).description.equals("")) {
							GameController.getInstance().openItem(GameState.getInstance().auctionMap, DialogManager.getInstance().listA.selectedIndex());
							new InfoScreen(name, color, this.menuType);
							InfoScreen.getInstance().recount();
							break;
						}
						new InfoScreen(name, color, this.menuType);
						InfoScreen.getInstance().setText(((RecordData) GameState.getInstance().auctionMap.get(new Integer(DialogManager.getInstance().listA.selectedIndex()))).description);
						break;
					}
					if (DialogManager.getInstance().subState == 1) {
						GameState.getInstance().tradeMap.get(new Integer(DialogManager.getInstance().listB.selectedIndex()));
						String name = ((RecordData) GameState.getInstance().tradeMap.get(new Integer(DialogManager.getInstance().listB.selectedIndex()))).name;
						int color = ((RecordData) GameState.getInstance().tradeMap.get(new Integer(DialogManager.getInstance().listB.selectedIndex()))).nameColor;
						if (((RecordData) GameState.getInstance().tradeMap.get(new Integer(DialogManager.getInstance().listB.selectedIndex()))).description.equals("")) {
							GameController.getInstance().openItem(GameState.getInstance().tradeMap, DialogManager.getInstance().listB.selectedIndex());
							new InfoScreen(name, color, this.menuType);
							InfoScreen.getInstance().recount();
							break;
						}
						new InfoScreen(name, color, this.menuType);
						InfoScreen.getInstance().setText(((RecordData) GameState.getInstance().tradeMap.get(new Integer(DialogManager.getInstance().listB.selectedIndex()))).description);
						break;
					}
					if (DialogManager.getInstance().subState == 4) {
						GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()));
						String name = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).name;
						int color = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).nameColor;
						if (((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).description.equals("")) {
							GameController.getInstance().openItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
							new InfoScreen(name, color, this.menuType);
							InfoScreen.getInstance().recount();
							break;
						}
						new InfoScreen(name, color, this.menuType);
						InfoScreen.getInstance().setText(((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).description);
					}
					break;
				}
				if (label.indexOf("Th\u00eam H\u00e0ng H\u00f3a") != -1) {
					RecordData item = (RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()));
					boolean tradable = true;
					// With tradeType 0 an item must have lockState 0. With any other tradeType it
					// must have bindType 1. Anything else gets the cannot-trade message.
					if (GameState.getInstance().tradeType == 0) {
						if (item.lockState != 0) {
							tradable = false;
						}
					} else if (item.bindType != 1) {
						tradable = false;
					}
					if (tradable) {
						// A stack larger than 1 first asks for a quantity up to its count. A
						// single item is added at once.
						if (item.count > 1) {
							DialogManager.getInstance().showTextTimed("Nh\u1eadp S\u1ed1 L\u01b0\u1ee3ng Mu\u1ed1n Giao D\u1ecbch:", item.count);
							break;
						}
						if (GameState.getInstance().auctionMap == null) {
							GameState.getInstance().auctionMap = new Hashtable<>();
						}
						// At most 6 offered items: with 6 already in auctionMap the seventh only
						// shows the limit message. The offer is sent and copied locally with
						// quantity 1, and setting tabIndex to -1 before updateTab makes the tab
						// view refresh.
						if (GameState.getInstance().auctionMap.size() < 6) {
							PacketSender.sendTradeOffer(GameState.getInstance().tradeType, item.id, (short) item.slot, (short) 1);
							DialogManager.getInstance();
							DialogManager.copyItem(GameState.getInstance().auctionMap, item, (short) 1);
							DialogManager.getInstance().tabIndex = -1;
							DialogManager.getInstance().updateTab();
							break;
						}
						ChatManager.getInstance().showMessage("\u0110\u00e3 \u0111\u1ea1t s\u1ed1 l\u01b0\u1ee3ng t\u1ed1i \u0111a c\u00f3 th\u1ec3 giao d\u1ecbch!");
						break;
					}
					ChatManager.getInstance().showMessage("M\u1eb7t h\u00e0ng kh\u00f4ng th\u1ec3 \u0111em ra giao d\u1ecbch!");
					break;
				}
				if (label.indexOf("Thu H\u1ed3i H\u00e0ng H\u00f3a") != -1) {
					if (GameState.getInstance().auctionMap != null && GameState.getInstance().auctionMap.containsKey(new Integer(DialogManager.getInstance().listA.selectedIndex()))) {
						PacketSender.sendTradeItem(((RecordData) GameState.getInstance().auctionMap.get(new Integer(DialogManager.getInstance().listA.selectedIndex()))).id,
								(short) DialogManager.getInstance().listA.selectedIndex());
						GameState.getInstance().auctionMap.remove(new Integer(DialogManager.getInstance().listA.selectedIndex()));
						// auctionMap is set back to null once it is empty, the same as stallTable.
						if (GameState.getInstance().auctionMap.isEmpty()) {
							GameState.getInstance().auctionMap = null;
						}
						DialogManager.getInstance().tabIndex = -1;
						DialogManager.getInstance().updateTab();
					}
					break;
				}
				if (label.indexOf("Chuy\u1ec3n Ti\u1ec1n") != -1) {
					// A balance of 0 stops the transfer. Otherwise the prompt's upper bound is the
					// current gold.
					if (PlayerUnit.gold == 0) {
						ChatManager.getInstance().showMessage("B\u1ea1n kh\u00f4ng c\u00f2n V\u00e0ng!");
						break;
					}
					DialogManager.getInstance().showTextTimed("Nh\u1eadp V\u00e0ng Mu\u1ed1n Giao D\u1ecbch:", PlayerUnit.gold);
					break;
				}
				if (label.indexOf("Kh\u00f3a Giao D\u1ecbch") != -1) {
					DialogManager.getInstance().accepted = true;
					PacketSender.sendTradeLock();
					break;
				}
				if (label.indexOf("X\u00e1c Nh\u1eadn Giao D\u1ecbch") != -1) {
					// Confirming needs this side's lock (accepted) and the other side's (frozen),
					// checked in that order, before request 5 is sent with tradeCount.
					if (!DialogManager.getInstance().accepted) {
						ChatManager.getInstance().showMessage("Vui l\u00f2ng kh\u00f3a giao d\u1ecbch tr\u01b0\u1edbc!");
						break;
					}
					if (!DialogManager.getInstance().frozen) {
						ChatManager.getInstance().showMessage("\u0110\u1ed1i ph\u01b0\u01a1ng ch\u01b0a kh\u00f3a giao d\u1ecbch, vui l\u00f2ng \u0111\u1ee3i!");
						break;
					}
					PacketSender.sendTradeRequest((byte) 5, GameState.getInstance().tradeCount);
				}
				break;
			case 10: {
				// choice 1 works on the bag (nameTable at dialogA). Any other choice works on the
				// equipped item (mapTable at closeButton).
				if (GameScreen.getInstance().choice == 1) {
					// A label containing either of the two view texts skips this chain and reaches
					// the shared property view after it.
					if (label.indexOf("Xem Thu\u1ed9c T\u00ednh") == -1) {
						if (label.indexOf("Xem Chi Ti\u1ebft") == -1) {
							if (label.indexOf("Trang B\u1ecb") != -1) {
								RecordData item = (RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()));
								// Sealed items are refused before any class or level check.
								if (item.sealState == 1) {
									ChatManager.getInstance().showMessage("Kh\u00f4ng th\u1ec3 trang b\u1ecb v\u1eadt ph\u1ea9m \u0111\u00e3 b\u1ecb ni\u00eam phong!");
									break;
								}
								Log.getInstance();
								new StringBuilder("byteEquipType:").append(item.weaponIndex);
								boolean usable = false;
								// Equipping is blocked unless one of the class checks passes. When
								// weaponIndex is 10 or more, its result replaces the faction check.
								// An item with neither requirement is never usable.
								if (item.armorIndex > 0) {
									usable = BattleUnit.canUseType(PlayerUnit.active.playerClass, item.armorIndex);
								}
								if (item.weaponIndex >= 10) {
									usable = BattleUnit.isValidTarget(PlayerUnit.active.playerClass, item.weaponIndex);
								}
								if (usable) {
									// The item's level may not exceed the player's level. For
									// example, a level 30 item is refused at level 29.
									if (item.level > PlayerUnit.active.level) {
										ChatManager.getInstance().showMessage("C\u1ea5p \u0111\u1ed9 kh\u00f4ng \u0111\u1ee7!");
										break;
									}
									// bindType 2 with lockState 0 asks first, in a dialog tagged
									// 127, before the equip is sent.
									if (item.bindType == 2 && item.lockState == 0) {
										ScreenManager.getInstance().setScreen((byte) 7);
										DialogManager.getInstance().showMessage((byte) 127,
												"Trang b\u1ecb s\u1ebd b\u1ecb kh\u00f3a sau trang b\u1ecb, b\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n trang b\u1ecb kh\u00f4ng?",
												(byte) 2);
										break;
									}
									ChatManager.getInstance().setBusy(true);
									PacketSender.sendWindowAction((byte) 4, GameState.getInstance().dialogA.selectedIndex(), item.id);
									break;
								}
								StringBuffer buffer = new StringBuffer();
								buffer.append("Ph\u00e1i c\u1ee7a nh\u00e2n v\u1eadt kh\u00f4ng th\u1ec3 trang b\u1ecb ");
								// The refusal names the armour type for armorIndex 1 to 3,
								// otherwise the weapon type. If neither applies, only the fixed
								// text and "!" are shown.
								if (item.armorIndex == 1) {
									buffer.append(GameData.armorNames[0]);
								} else if (item.armorIndex == 2) {
									buffer.append(GameData.armorNames[1]);
								} else if (item.armorIndex == 3) {
									buffer.append(GameData.armorNames[2]);
								} else if (item.weaponIndex >= 10) {
									// Weapon names are indexed by weaponIndex % 10. For example,
									// weaponIndex 13 gives weaponNames[3].
									buffer.append(GameData.weaponNames[item.weaponIndex % 10]);
								}
								buffer.append("!");
								ChatManager.getInstance().showMessage(buffer.toString());
								break;
							}
							if (label.indexOf("V\u1ee9t B\u1ecf") != -1) {
								StringBuffer buffer = new StringBuffer();
								buffer.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n v\u1ee9t b\u1ecf");
								buffer.append(" \u201c");
								buffer.append(((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).name);
								buffer.append("\u201d kh\u00f4ng?");
								ScreenManager.getInstance().setScreen((byte) 7);
								DialogManager.getInstance().showMessage((byte) 122, buffer.toString(), (byte) 2);
								break;
							}
							if (label.indexOf("S\u1eafp X\u1ebfp") != -1) {
								ChatManager.getInstance().setBusy(true);
								PacketSender.sendWindowAction((byte) 5, GameState.getInstance().dialogA.selectedIndex(), 0);
								break;
							}
							if (label.indexOf("N\u00e2ng C\u1ea5p H\u00e0nh Trang") != -1) {
								StringBuffer buffer = new StringBuffer();
								buffer.append("N\u00e2ng c\u1ea5p s\u1ebd s\u1eed d\u1ee5ng ");
								// Cost = ((rawFlag - 16) / 8 + 1) squared times 200, with integer
								// division. rawFlag 16 gives 200, 24 gives 2 * 2 * 200 = 800, and
								// 31 still gives 800.
								buffer.append(((GameState.getInstance().rawFlag - 16) / 8 + 1) * ((GameState.getInstance().rawFlag - 16) / 8 + 1) * 200);
								buffer.append(" Kim C\u01b0\u01a1ng, s\u1ed1 \u00f4 t\u00fai trong h\u00e0nh trang s\u1ebd t\u0103ng th\u00eam 8 \u00f4. B\u1ea1n c\u00f3 mu\u1ed1n n\u00e2ng c\u1ea5p kh\u00f4ng?");
								GameScreen.getInstance().showDialog(buffer.toString(), 0, selectedIndex, (byte) 1, 1);
								break;
							}
							// A label containing either of these two texts skips the chain below
							// and reaches appendEquipTag after it.
							if (label.indexOf("Th\u00eam V\u00e0o") == -1) {
								if (label.indexOf("Th\u00eam H\u00e0ng H\u00f3a") == -1) {
									if (label.indexOf("\u0110\u1ee5c L\u1ed7") != -1) {
										// Online, the filled holes are counted as the non-zero
										// slotFlags. For example, {1, 1, 0, 0} gives 2, so the
										// price is xpTable[2] and the dialog names hole 3. A full
										// slotFlags array only shows a message. When serverOnline
										// is false the hole data is requested instead.
										if (GameState.serverOnline) {
											byte[] holes = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).slotFlags;
											int holeCount = 0;
											for (int i = 0; i < holes.length; i++) {
												if (holes[i] != 0) {
													holeCount++;
												}
											}
											if (holeCount < holes.length) {
												int holePrice = GameState.getInstance().xpTable[holeCount];
												ScreenManager.getInstance().setScreen((byte) 7);
												// from the tenth hole on, a failed punch destroys the item
												if (holeCount + 1 < 10) {
													DialogManager.getInstance().showMessage((byte) 103,
															"B\u1ea1n \u0111ang \u0111\u1ee5c l\u1ed7 th\u1ee9 " + (holeCount + 1)
															+ " cho trang b\u1ecb. \u0110\u1ee5c l\u1ed7 trang b\u1ecb c\u1ea7n v\u1eadt ph\u1ea9m \u201cB\u00f9a \u0110\u1ee5c L\u1ed7\u201d \u00d7 1 v\u00e0 "
															+ holePrice
															+ " V\u00e0ng.\nCh\u00fa \u00fd, \u0111\u1ee5c l\u1ed7 th\u1ea5t b\u1ea1i s\u1ebd kh\u00f4ng l\u00e0m ph\u00e1 h\u1ee7y trang b\u1ecb, \u0111\u1ec3 t\u0103ng x\u00e1c su\u1ea5t \u0111\u1ee5c l\u1ed7 th\u00e0nh c\u00f4ng, h\u00e3y mua \u201cB\u00f9a May M\u1eafn\u201d ho\u1eb7c \u201cTh\u1ebb V\u1eadn May\u201d trong Trung T\u00e2m Th\u01b0\u01a1ng M\u1ea1i v\u00e0 \u0111\u1eb7t ch\u00fang trong H\u00e0nh Trang nh\u00e2n v\u1eadt.\nB\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n \u0111\u1ee5c l\u1ed7 trang b\u1ecb kh\u00f4ng?",
															(byte) 2);
													break;
												}
												DialogManager.getInstance().showMessage((byte) 103,
														"B\u1ea1n \u0111ang \u0111\u1ee5c l\u1ed7 th\u1ee9 " + (holeCount + 1)
														+ " cho trang b\u1ecb. \u0110\u1ee5c l\u1ed7 trang b\u1ecb c\u1ea7n v\u1eadt ph\u1ea9m \u201cB\u00f9a \u0110\u1ee5c L\u1ed7\u201d \u00d7 1 v\u00e0 "
														+ holePrice
														+ " V\u00e0ng.\nCh\u00fa \u00fd, \u0111\u1ee5c l\u1ed7 th\u1ea5t b\u1ea1i s\u1ebd l\u00e0m ph\u00e1 h\u1ee7y trang b\u1ecb, \u0111\u1ec3 \u0111\u1ea3m b\u1ea3o trang b\u1ecb kh\u00f4ng b\u1ecb ph\u00e1 h\u1ee7y, h\u00e3y mua \u201cB\u00f9a B\u1ea3o H\u1ed9\u201d trong Trung T\u00e2m Th\u01b0\u01a1ng M\u1ea1i, \u0111\u1ec3 t\u0103ng x\u00e1c su\u1ea5t \u0111\u1ee5c l\u1ed7 th\u00e0nh c\u00f4ng, h\u00e3y mua \u201cB\u00f9a May M\u1eafn\u201d ho\u1eb7c \u201cTh\u1ebb V\u1eadn May\u201d trong Trung T\u00e2m Th\u01b0\u01a1ng M\u1ea1i v\u00e0 \u0111\u1eb7t ch\u00fang trong H\u00e0nh Trang nh\u00e2n v\u1eadt.\nB\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n \u0111\u1ee5c l\u1ed7 trang b\u1ecb kh\u00f4ng?",
														(byte) 2);
												break;
											}
											ChatManager.getInstance().showMessage("Trang b\u1ecb \u0111\u00e3 \u0111\u01b0\u1ee3c \u0111\u1ee5c l\u1ed7 t\u1edbi l\u1ed7 cao nh\u1ea5t, kh\u00f4ng th\u1ec3 \u0111\u1ee5c th\u00eam!");
											break;
										}
										ChatManager.getInstance().setBusy(true);
										PacketSender.requestHoleInfo();
										break;
									}
									if (label.indexOf("Kh\u1ea3m Tinh Th\u1ea1ch") != -1) {
										// Both actions store the bag index and open command 11
										// with the same title. Only filterMode, 1 or 2, tells them
										// apart.
										GameState.getInstance().chatSelected = GameState.getInstance().dialogA.selectedIndex();
										GameScreen.filterMode = 1;
										GameScreen.getInstance().handleCommand((byte) 11, "Kh\u1ea3m Tinh Th\u1ea1ch");
										break;
									}
									if (label.indexOf("T\u00e1ch Tinh Th\u1ea1ch") != -1) {
										GameState.getInstance().chatSelected = GameState.getInstance().dialogA.selectedIndex();
										GameScreen.filterMode = 2;
										GameScreen.getInstance().handleCommand((byte) 11, "Kh\u1ea3m Tinh Th\u1ea1ch");
										break;
									}
									if (label.indexOf("Di Chuy\u1ec3n") != -1) {
										ChatManager.getInstance().showMessage("Ch\u1ee9c n\u0103ng ch\u01b0a m\u1edf. H\u00e3y \u0111\u00f3ng ch\u1edd!");
									}
									break;
								}
							}
							InputForm.getInstance().appendEquipTag(GameScreen.getInstance().choice, GameState.getInstance().dialogA.selectedIndex());
							break;
						}
					}
					String name = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).name;
					int color;
					if (((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).quality == 0) {
						color = 6579300;
					} else {
						color = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).nameColor;
					}
					String text = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).description;
					byte level = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).enhanceLevel;
					if (text.equals("")) {
						GameController.getInstance().openItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
						new InfoScreen(name + (level > 0 ? " +" + level : ""), color, this.menuType);
						InfoScreen.getInstance().recount();
						break;
					}
					new InfoScreen(name, color, this.menuType);
					InfoScreen.getInstance().setText(text);
					break;
				}
				// The equipped record is read before any label is tested.
				RecordData equipped = (RecordData) GameState.getInstance().mapTable.get(new Integer(GameScreen.getInstance().closeButton.getSelected()));
				if (label.indexOf("Xem Thu\u1ed9c T\u00ednh") != -1) {
					if (equipped.description.equals("")) {
						GameController.getInstance().openItem(GameState.getInstance().mapTable, GameScreen.getInstance().closeButton.getSelected());
						new InfoScreen(equipped.name + (equipped.enhanceLevel > 0 ? " +" + equipped.enhanceLevel : ""), equipped.nameColor, this.menuType);
						InfoScreen.getInstance().recount();
						break;
					}
					new InfoScreen(equipped.name, equipped.nameColor, this.menuType);
					InfoScreen.getInstance().setText(equipped.description);
					break;
				}
				if (label.indexOf("Th\u00e1o Ra") != -1) {
					// Unequipping is refused when the bag is non-empty and already holds rawFlag
					// or more items. A null or empty bag always passes.
					if (GameState.getInstance().nameTable != null && !GameState.getInstance().nameTable.isEmpty() && GameState.getInstance().nameTable.size() >= GameState.getInstance().rawFlag) {
						ChatManager.getInstance().showMessage("H\u00e0nh trang \u0111\u00e3 \u0111\u1ea7y!");
						break;
					}
					ChatManager.getInstance().setBusy(true);
					PacketSender.sendWindowAction((byte) 2, GameScreen.getInstance().closeButton.getSelected(), equipped.id);
					break;
				}
				// Only the two add labels reach appendEquipTag. Any other label ends here.
				if (label.indexOf("Th\u00eam V\u00e0o") == -1) {
					if (label.indexOf("Th\u00eam H\u00e0ng H\u00f3a") == -1) {
						break;
					}
				}
				InputForm.getInstance().appendEquipTag(GameScreen.getInstance().choice, GameScreen.getInstance().closeButton.getSelected());
				break;
			}
			case 31:
				if (label.indexOf("G\u1eedi Th\u01b0") != -1) {
					PacketSender.sendRouteStep((short) 3, (short) 0, 0);
					break;
				}
				GameState.getInstance().auctionFlag = 0;
				PacketSender.sendRouteStep(selectedIndex, (short) 0, 0);
				break;
			case 33: {
				// Returns at once, so this path is the only one in executeItem that skips the
				// final switch to returnScreen.
				if (GameState.getInstance().nameTable == null) {
					return;
				}
				int petId;
				short petType;
				byte petStatus;
				// With choice 1 the pet comes from the bag at getItemY. Otherwise it comes from
				// the player's cacheMap at blockA - 8, so blockA 10 reads key 2.
				if (GameScreen.getInstance().choice == 1) {
					petId = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameScreen.getInstance().getItemY()))).petId;
					petType = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameScreen.getInstance().getItemY()))).petType;
					petStatus = (byte) ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameScreen.getInstance().getItemY()))).petStatus;
					GameState.getInstance().nameTable.get(new Integer(GameScreen.getInstance().getItemY()));
				} else {
					petId = ((RecordData) PlayerUnit.active.cacheMap.get(new Integer(GameScreen.getInstance().blockA - 8))).petId;
					petType = ((RecordData) PlayerUnit.active.cacheMap.get(new Integer(GameScreen.getInstance().blockA - 8))).petType;
					petStatus = (byte) ((RecordData) PlayerUnit.active.cacheMap.get(new Integer(GameScreen.getInstance().blockA - 8))).petStatus;
					PlayerUnit.active.cacheMap.get(new Integer(GameScreen.getInstance().blockA - 8));
				}
				// Stored for every label, because later pet menus and packets read
				// BaseUnit.currentId.
				BaseUnit.currentId = petId;
				if (label.indexOf("Th\u00f4ng Tin Tr\u00e2n Th\u00fa") != -1) {
					// comboCount is set to -1 for the info view and to 2 for the item view, before
					// each view's command.
					GameData.comboCount = -1;
					GameScreen.getInstance().handleCommand((byte) -1, "Tr\u00e2n Th\u00fa");
					ChatManager.getInstance().setBusy(true);
					PacketSender.requestPetInfo(petId);
					break;
				}
				if (label.indexOf("V\u1eadt Ph\u1ea9m Tr\u00e2n Th\u00fa") != -1) {
					GameData.comboCount = 2;
					GameScreen.getInstance().handleCommand((byte) 58, " ");
					ChatManager.getInstance().setBusy(true);
					PacketSender.sendPetItemAction((byte) 1, petId, (byte) 1, 1956);
					break;
				}
				if (label.indexOf("K\u1ef9 N\u0103ng Tr\u00e2n Th\u00fa") != -1) {
					ChatManager.getInstance().setBusy(true);
					PacketSender.requestPetSkills(petId);
					break;
				}
				if (label.indexOf("Tri\u1ec7u H\u1ed3i Tr\u00e2n Th\u00fa") != -1) {
					PlayerUnit.active.activePet = petId;
					GameScreen.getInstance().refreshPets();
					PacketSender.sendEntityCommand((byte) 2, petId);
					// A pet with a non-zero petType and petStatus 2 clears petInBattle when
					// summoned or recalled. The battle branch below sets it for the same pets.
					if (petType != 0 && petStatus == 2) {
						GameData.petInBattle = false;
					}
					break;
				}
				// UiText are checked in order, so this recall branch comes first. The second
				// recall branch below is never reached.
				if (label.indexOf("Thu H\u1ed3i Tr\u00e2n Th\u00fa") != -1) {
					PlayerUnit.active.removePet();
					PlayerUnit.active.activePet = 0;
					GameScreen.getInstance().refreshPets();
					PacketSender.sendEntityCommand((byte) 3, petId);
					if (petType != 0 && petStatus == 2) {
						GameData.petInBattle = false;
					}
					break;
				}
				if (label.indexOf("\u0110\u1ed5i T\u00ean Tr\u00e2n Th\u00fa") != -1) {
					InputForm.getInstance().buildForm((byte) -66);
					break;
				}
				if (label.indexOf("Ph\u00f3ng Th\u00edch Tr\u00e2n Th\u00fa") != -1) {
					String name = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameScreen.getInstance().getItemY()))).name;
					StringBuffer buffer = new StringBuffer();
					buffer.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n ph\u00f3ng th\u00edch \u201c");
					buffer.append(name);
					buffer.append("\u201d kh\u00f4ng");
					buffer.append("?");
					ChatManager.getInstance().setBusy(true);
					PacketSender.sendEntityCommand((byte) 4, petId);
					// The release command is sent before the dialog is shown.
					GameScreen.getInstance().showDialog(buffer.toString(), -1, selectedIndex, (byte) 1, -1);
					break;
				}
				if (label.indexOf("B\u00e1n V\u1eadt Ph\u1ea9m") != -1) {
					ChatManager.getInstance().setBusy(true);
					PacketSender.requestPetSellList();
					PlayerUnit.active.setTabs((byte) 3, (byte) 3);
					break;
				}
				if (label.indexOf("Thi\u1ebft L\u1eadp B\u00e1n H\u00e0ng") != -1) {
					// savedRow and alignment keep the current row and cursor before the sales view
					// opens.
					GameScreen.getInstance().savedRow = (byte) GameScreen.getInstance().selectedRow;
					GameScreen.getInstance().alignment = (byte) GameScreen.getInstance().cursorY;
					GameScreen.getInstance().handleCommand((byte) -37, "Thi\u1ebft L\u1eadp B\u00e1n H\u00e0ng");
					break;
				}
				// The label tested here contains the text tested by the next branch, so this order
				// keeps those two labels apart.
				if (label.indexOf("\u0110i\u1ec3m Ti\u1ebfn H\u00f3a") != -1) {
					ChatManager.getInstance().setBusy(true);
					PacketSender.requestEvolvePoints(petId);
					break;
				}
				if (label.indexOf("Ti\u1ebfn H\u00f3a") != -1) {
					ChatManager.getInstance().setBusy(true);
					PacketSender.sendRankRequest(petId);
					break;
				}
				if (label.indexOf("Thu H\u1ed3i Tr\u00e2n Th\u00fa") != -1) {
					PlayerUnit.active.removePet();
					PlayerUnit.active.activePet = 0;
					GameScreen.getInstance().refreshPets();
					PacketSender.sendEntityCommand((byte) 3, petId);
					break;
				}
				if (label.indexOf("Xu\u1ea5t Chi\u1ebfn Tr\u00e2n Th\u00fa") != -1) {
					if (petType != 0 && petStatus == 2) {
						PacketSender.sendEntityCommand((byte) 9, petId);
						GameData.petInBattle = true;
					}
					// battlePetId is set even when the checks above send nothing.
					GameData.battlePetId = petId;
				}
				break;
			}
			case 34:
				if (GameState.getInstance().listEntries != null) {
					// The member at the cursor is read before any label is tested, so listEntries
					// needs an entry there for every label.
					ItemGroup member = (ItemGroup) GameState.getInstance().listEntries.elementAt(GameScreen.getInstance().getCursorIndex());
					if (label.indexOf("Ki\u1ec3m Tra") != -1) {
						new InfoScreen("Th\u00f4ng Tin Nh\u00e2n V\u1eadt", 0, this.menuType);
						if (member.online) {
							PacketSender.requestPlayerInfo((byte) 1, member.id, "");
							break;
						}
						PacketSender.requestPlayerByName(member.name);
						break;
					}
					if (label.indexOf("Th\u00eam Th\u00e0nh Vi\u00ean") != -1) {
						InputForm.getInstance().mailTitle = "Th\u00eam Th\u00e0nh Vi\u00ean";
						InputForm.getInstance().buildForm((byte) 20);
						break;
					}
					if (label.indexOf("Tin Ri\u00eang") != -1) {
						InputForm.getInstance().openPrivateChat(member.name);
						break;
					}
					if (label.indexOf("M\u1eddi V\u00e0o \u0110\u1ed9i") != -1) {
						PacketSender.sendPartyInvite(member.name);
						break;
					}
					if (label.indexOf("Th\u00eam B\u1ea1n") != -1) {
						PacketSender.sendStringEvent((byte) 2, (byte) 1, member.name);
						break;
					}
					if (label.indexOf("Th\u00eam V\u00e0o S\u1ed5 \u0110en") != -1) {
						PacketSender.sendStringEvent((byte) 2, (byte) 2, member.name);
						break;
					}
					if (label.indexOf("Qu\u1ea3n L\u00fd Bang") != -1) {
						// Role 1 is refused. Role 3 gets promote when the member's rank is 1,
						// demote when it is 2, and remove, but none of these for the player's own
						// row. Role 3 always gets upgrade. Role 2 gets only remove, and any other
						// role gets an empty list.
						if (PlayerUnit.active.guildRole == 1) {
							ChatManager.getInstance().showMessage("B\u1ea1n kh\u00f4ng c\u00f3 th\u1ea9m quy\u1ec1n!");
							break;
						}
						Vector actions = new Vector<>();
						if (PlayerUnit.active.guildRole == 3) {
							if (!member.name.equals(PlayerUnit.active.name)) {
								if (member.rank == 1) {
									actions.addElement("Th\u0103ng Ch\u1ee9c V\u1ee5");
								}
								if (member.rank == 2) {
									actions.addElement("H\u1ea1 Ch\u1ee9c V\u1ee5");
								}
								actions.addElement("X\u00f3a Kh\u1ecfi Bang H\u1ed9i");
							}
							actions.addElement("N\u00e2ng C\u1ea5p Bang H\u1ed9i");
						} else if (PlayerUnit.active.guildRole == 2) {
							actions.addElement("X\u00f3a Kh\u1ecfi Bang H\u1ed9i");
						}
						String[] labels = new String[actions.size()];
						for (short i = 0; i < actions.size(); i++) {
							labels[i] = (String) actions.elementAt(i);
						}
						scr = false;
						this.reset();
						// The menu reopens with the built actions and return screen 5. scr is
						// cleared so that the new list stays up.
						this.open((byte) 5, this.menuType, labels);
						break;
					}
					if (label.indexOf("Th\u00f4ng Tin Bang H\u1ed9i") != -1) {
						ChatManager.getInstance().setBusy(true);
						PacketSender.sendCommandSwitch((byte) 8, (byte) 0, 0);
						break;
					}
					if (label.indexOf("R\u1eddi Bang") != -1) {
						ScreenManager.getInstance().setScreen((byte) 7);
						DialogManager.getInstance().showMessage(this.menuType,
								"B\u1ea1n c\u00f3 ch\u1eafc mu\u1ed1n r\u1eddi kh\u1ecfi bang \u201c" + PlayerUnit.active.guildName + "\u201d kh\u00f4ng?", (byte) 2);
						// retryCount tells the shared confirm dialog which guild action it
						// confirms: 0 leave, 1 promote, 2 demote, 3 remove and 4 upgrade.
						GameState.getInstance().retryCount = 0;
						break;
					}
					if (label.indexOf("Th\u0103ng Ch\u1ee9c V\u1ee5") != -1) {
						ScreenManager.getInstance().setScreen((byte) 7);
						DialogManager.getInstance().showMessage(this.menuType,
								"B\u1ea1n c\u00f3 ch\u1eafc mu\u1ed1n n\u00e2ng \u201c" + member.name + "\u201d l\u00ean bang ch\u1ee7 kh\u00f4ng?", (byte) 2);
						GameState.getInstance().retryCount = 1;
						break;
					}
					if (label.indexOf("H\u1ea1 Ch\u1ee9c V\u1ee5") != -1) {
						ScreenManager.getInstance().setScreen((byte) 7);
						DialogManager.getInstance().showMessage(this.menuType,
								"B\u1ea1n c\u00f3 ch\u1eafc mu\u1ed1n h\u1ea1 c\u1ea5p \u201c" + member.name + "\u201d xu\u1ed1ng bang ch\u00fang kh\u00f4ng?",
								(byte) 2);
						GameState.getInstance().retryCount = 2;
						break;
					}
					if (label.indexOf("X\u00f3a Kh\u1ecfi Bang H\u1ed9i") != -1) {
						ScreenManager.getInstance().setScreen((byte) 7);
						DialogManager.getInstance().showMessage(this.menuType,
								"B\u1ea1n c\u00f3 ch\u1eafc mu\u1ed1n x\u00f3a \u201c" + member.name + "\u201d kh\u1ecfi bang kh\u00f4ng?", (byte) 2);
						GameState.getInstance().retryCount = 3;
						break;
					}
					if (label.indexOf("N\u00e2ng C\u1ea5p Bang H\u1ed9i") != -1) {
						// Level 3 is the highest allowed. The cost and member cap are read at
						// guildLevel - 1, so level 1 shows guildCosts[0] and the target level 2.
						if (PlayerUnit.active.guildLevel >= 3) {
							ChatManager.getInstance().showMessage("Bang h\u1ed9i \u0111\u00e3 \u0111\u1ea1t t\u1edbi c\u1ea5p \u0111\u1ed9 t\u1ed1i \u0111a!");
							break;
						}
						ScreenManager.getInstance().setScreen((byte) 7);
						DialogManager.getInstance().showMessage(this.menuType,
								"B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n n\u00e2ng c\u1ea5p bang h\u1ed9i v\u1edbi gi\u00e1 "
								+ PlayerUnit.active.guildCosts[PlayerUnit.active.guildLevel - 1] + " V\u00e0ng l\u00ean c\u1ea5p \u0111\u1ed9 "
								+ (PlayerUnit.active.guildLevel + 1) + " (" + PlayerUnit.active.guildMemberCaps[PlayerUnit.active.guildLevel - 1]
								+ " ng\u01b0\u1eddi) kh\u00f4ng\uff1f", (byte) 2);
						GameState.getInstance().retryCount = 4;
					}
				}
				break;
			case 35: {
				ItemGroup member = null;
				// member stays null when partyMembers is null, and the actions below read member.id
				// without a check.
				if (GameState.getInstance().partyMembers != null) {
					member = (ItemGroup) GameState.getInstance().partyMembers.elementAt(GameScreen.getInstance().findIndexInG(GameScreen.getInstance().teamTab));
				}
				if (label.indexOf("Ki\u1ec3m Tra") != -1) {
					new InfoScreen("Th\u00f4ng Tin Nh\u00e2n V\u1eadt", 0, this.menuType);
					ChatManager.getInstance().setBusy(true);
					PacketSender.requestPlayerInfo((byte) 1, member.id, "");
					break;
				}
				if (label.indexOf("M\u1eddi V\u00e0o \u0110\u1ed9i") != -1) {
					InputForm.getInstance().mailTitle = "M\u1eddi V\u00e0o \u0110\u1ed9i";
					InputForm.getInstance().buildForm((byte) 20);
					break;
				}
				if (label.indexOf("Chuy\u1ec3n \u0110\u1ed9i Tr\u01b0\u1edfng") != -1) {
					ChatManager.getInstance().setBusy(true);
					PacketSender.sendTeamAction((byte) 5, member.id);
					break;
				}
				if (label.indexOf("M\u1eddi Kh\u1ecfi \u0110\u1ed9i") != -1) {
					ChatManager.getInstance().setBusy(true);
					PacketSender.sendTeamAction((byte) 7, member.id);
					break;
				}
				if (label.indexOf("R\u1eddi T\u1ed5 \u0110\u1ed9i") != -1) {
					ChatManager.getInstance().setBusy(true);
					PacketSender.sendLeaveTeam();
					break;
				}
				if (label.indexOf("B\u1ed5 Nhi\u1ec7m Tr\u1ee3 L\u00fd") != -1) {
					ChatManager.getInstance().setBusy(true);
					PacketSender.sendTeamAction((byte) 3, member.id);
					break;
				}
				if (label.indexOf("H\u1ee7y Tr\u1ee3 L\u00fd") != -1) {
					ChatManager.getInstance().setBusy(true);
					PacketSender.sendTeamAction((byte) 4, member.id);
					break;
				}
				if (label.indexOf("V\u1ecb Tr\u00ed \u0110\u1ed9i Vi\u00ean") != -1) {
					StringBuffer buffer = new StringBuffer();
					buffer.append("Thay \u0111\u1ed5i t\u1ed5 \u0111\u1ed9i ng\u01b0\u1eddi ch\u01a1i n\u00e0y?");
					ScreenManager.getInstance().setScreen((byte) 7);
					DialogManager.getInstance().showMessage(this.menuType, buffer.toString(), (byte) 2);
					break;
				}
				if (label.indexOf("Th\u00eam B\u1ea1n") != -1) {
					PacketSender.sendStringEvent((byte) 2, (byte) 1, member.name);
					break;
				}
				if (label.indexOf("Tin Ri\u00eang") != -1) {
					InputForm.getInstance().openPrivateChat(member.name);
				}
				break;
			}
			case 36: {
				// A label containing either view text falls past this chain to the shared property
				// view below it. The other labels act and break inside.
				if (label.indexOf("Xem Thu\u1ed9c T\u00ednh") == -1) {
					if (label.indexOf("Xem Chi Ti\u1ebft") == -1) {
						if (label.indexOf("S\u1eafp X\u1ebfp") != -1) {
							ChatManager.getInstance().setBusy(true);
							PacketSender.sendMoveMode((byte) 5, GameState.getInstance().dialogA.selectedIndex(), 0);
							break;
						}
						if (label.indexOf("S\u1eed D\u1ee5ng") != -1) {
							ChatManager.getInstance().setBusy(true);
							PacketSender.sendMoveMode((byte) 2, GameState.getInstance().dialogA.selectedIndex(), ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).id);
							break;
						}
						if (label.indexOf("\u0110\u1eb7t Ph\u00edm T\u1eaft") != -1) {
							GameScreen.getInstance().showPrompt(((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).name,
									((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).iconId,
									((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).nameColor);
							break;
						}
						if (label.indexOf("V\u1ee9t B\u1ecf") != -1) {
							StringBuffer buffer = new StringBuffer();
							buffer.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n v\u1ee9t b\u1ecf");
							buffer.append(" \u201c");
							buffer.append(((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).name);
							buffer.append("\u201d kh\u00f4ng?");
							ScreenManager.getInstance().setScreen((byte) 7);
							// Each bag menu uses its own dialog tag for discarding (122, 123, 124,
							// 125 and 126), so the dialog can tell which bag asked.
							DialogManager.getInstance().showMessage((byte) 123, buffer.toString(), (byte) 2);
							break;
						}
						if (label.indexOf("N\u00e2ng C\u1ea5p H\u00e0nh Trang") != -1) {
							StringBuffer buffer = new StringBuffer();
							buffer.append("N\u00e2ng c\u1ea5p s\u1ebd s\u1eed d\u1ee5ng ");
							buffer.append(((GameState.getInstance().rawFlag - 16) / 8 + 1) * ((GameState.getInstance().rawFlag - 16) / 8 + 1) * 200);
							buffer.append(" Kim C\u01b0\u01a1ng, s\u1ed1 \u00f4 t\u00fai trong h\u00e0nh trang s\u1ebd t\u0103ng th\u00eam 8 \u00f4. B\u1ea1n c\u00f3 mu\u1ed1n n\u00e2ng c\u1ea5p kh\u00f4ng?");
							GameScreen.getInstance().showDialog(buffer.toString(), 0, selectedIndex, (byte) 1, 1);
							break;
						}
						if (label.indexOf("Th\u00eam H\u00e0ng H\u00f3a") != -1) {
							InputForm.getInstance().appendEmoteTag(this.menuType, GameState.getInstance().dialogA.selectedIndex());
						}
						break;
					}
				}
				String name = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).name;
				int color;
				if (((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).quality == 0) {
					color = 6579300;
				} else {
					color = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).nameColor;
				}
				String text = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).description;
				byte level = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).enhanceLevel;
				if (text.equals("")) {
					GameController.getInstance().openItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
					new InfoScreen(name + (level > 0 ? " +" + level : ""), color, this.menuType);
					InfoScreen.getInstance().recount();
					break;
				}
				new InfoScreen(name, color, this.menuType);
				InfoScreen.getInstance().setText(text);
				break;
			}
			case 37: {
				if (label.indexOf("Xem Thu\u1ed9c T\u00ednh") == -1) {
					if (label.indexOf("Xem Chi Ti\u1ebft") == -1) {
						if (label.indexOf("S\u1eafp X\u1ebfp") != -1) {
							ChatManager.getInstance().setBusy(true);
							// Sorting in this bag is code 3 of sendBuyOption, while the other bags
							// use code 5 of their own senders.
							PacketSender.sendBuyOption((byte) 3, GameState.getInstance().dialogA.selectedIndex(), 0);
							break;
						}
						if (label.indexOf("V\u1ee9t B\u1ecf") != -1) {
							StringBuffer buffer = new StringBuffer();
							buffer.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n v\u1ee9t b\u1ecf");
							buffer.append(" \u201c");
							buffer.append(((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).name);
							buffer.append("\u201d kh\u00f4ng?");
							ScreenManager.getInstance().setScreen((byte) 7);
							DialogManager.getInstance().showMessage((byte) 124, buffer.toString(), (byte) 2);
							break;
						}
						if (label.indexOf("N\u00e2ng C\u1ea5p H\u00e0nh Trang") != -1) {
							StringBuffer buffer = new StringBuffer();
							buffer.append("N\u00e2ng c\u1ea5p s\u1ebd s\u1eed d\u1ee5ng ");
							buffer.append(((GameState.getInstance().rawFlag - 16) / 8 + 1) * ((GameState.getInstance().rawFlag - 16) / 8 + 1) * 200);
							buffer.append(" Kim C\u01b0\u01a1ng, s\u1ed1 \u00f4 t\u00fai trong h\u00e0nh trang s\u1ebd t\u0103ng th\u00eam 8 \u00f4. B\u1ea1n c\u00f3 mu\u1ed1n n\u00e2ng c\u1ea5p kh\u00f4ng?");
							GameScreen.getInstance().showDialog(buffer.toString(), 0, selectedIndex, (byte) 1, 1);
							break;
						}
						if (label.indexOf("Th\u00eam H\u00e0ng H\u00f3a") != -1) {
							InputForm.getInstance().appendEmoteTag(this.menuType, GameState.getInstance().dialogA.selectedIndex());
						}
						break;
					}
				}
				String name = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).name;
				int color;
				if (((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).quality == 0) {
					color = 6579300;
				} else {
					color = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).nameColor;
				}
				String text = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).description;
				byte level = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).enhanceLevel;
				if (text.equals("")) {
					GameController.getInstance().openItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
					new InfoScreen(name + (level > 0 ? " +" + level : ""), color, this.menuType);
					InfoScreen.getInstance().recount();
					break;
				}
				new InfoScreen(name, color, this.menuType);
				InfoScreen.getInstance().setText(text);
				break;
			}
			case 38: {
				// The selected bag item is read before any label is tested.
				RecordData item = (RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()));
				if (label.indexOf("Xem Thu\u1ed9c T\u00ednh") == -1) {
					if (label.indexOf("Xem Chi Ti\u1ebft") == -1) {
						if (label.indexOf("S\u1eafp X\u1ebfp") != -1) {
							ChatManager.getInstance().setBusy(true);
							PacketSender.sendSellOption((byte) 5, GameState.getInstance().dialogA.selectedIndex(), 0);
							break;
						}
						if (label.indexOf("S\u1eed D\u1ee5ng") != -1) {
							ChatManager.getInstance().setBusy(true);
							PacketSender.sendSellOption((byte) 2, GameState.getInstance().dialogA.selectedIndex(), item.id);
							break;
						}
						if (label.indexOf("\u0110\u1eb7t Ph\u00edm T\u1eaft") != -1) {
							GameScreen.getInstance().showPrompt(item.name, item.iconId, item.nameColor);
							break;
						}
						if (label.indexOf("V\u1ee9t B\u1ecf") != -1) {
							StringBuffer buffer = new StringBuffer();
							buffer.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n v\u1ee9t b\u1ecf");
							buffer.append(" \u201c");
							buffer.append(item.name);
							buffer.append("\u201d kh\u00f4ng?");
							ScreenManager.getInstance().setScreen((byte) 7);
							DialogManager.getInstance().showMessage((byte) 125, buffer.toString(), (byte) 2);
							break;
						}
						if (label.indexOf("Th\u00eam H\u00e0ng H\u00f3a") != -1) {
							InputForm.getInstance().appendEmoteTag(this.menuType, GameState.getInstance().dialogA.selectedIndex());
						}
						break;
					}
				}
				String name = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).name;
				int color;
				if (((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).quality == 0) {
					color = 6579300;
				} else {
					color = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).nameColor;
				}
				String text = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).description;
				byte level = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).enhanceLevel;
				if (text.equals("")) {
					GameController.getInstance().openItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
					new InfoScreen(name + (level > 0 ? " +" + level : ""), color, this.menuType);
					InfoScreen.getInstance().recount();
					break;
				}
				new InfoScreen(name, color, this.menuType);
				InfoScreen.getInstance().setText(text);
				break;
			}
			case 39: {
				if (label.indexOf("Xem Thu\u1ed9c T\u00ednh") == -1) {
					if (label.indexOf("Xem Chi Ti\u1ebft") == -1) {
						if (label.indexOf("S\u1eafp X\u1ebfp") != -1) {
							ChatManager.getInstance().setBusy(true);
							PacketSender.sendSkillUse((byte) 5, GameState.getInstance().dialogA.selectedIndex(), 0, -1, (byte) 0);
							break;
						}
						if (label.indexOf("S\u1eed D\u1ee5ng") != -1) {
							ChatManager.getInstance().setBusy(true);
							// Using an item here also sends BaseUnit.currentId, the pet chosen in
							// menu 33, and the fixed value 3.
							PacketSender.sendSkillUse((byte) 2, GameState.getInstance().dialogA.selectedIndex(), ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).id, BaseUnit.currentId,
									(byte) 3);
							break;
						}
						if (label.indexOf("\u0110\u1eb7t Ph\u00edm T\u1eaft") != -1) {
							GameScreen.getInstance().showPrompt(((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).name,
									((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).iconId,
									((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).nameColor);
							break;
						}
						if (label.indexOf("V\u1ee9t B\u1ecf") != -1) {
							StringBuffer buffer = new StringBuffer();
							buffer.append("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n v\u1ee9t b\u1ecf");
							buffer.append(" \u201c");
							buffer.append(((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).name);
							buffer.append("\u201d kh\u00f4ng?");
							ScreenManager.getInstance().setScreen((byte) 7);
							DialogManager.getInstance().showMessage((byte) 126, buffer.toString(), (byte) 2);
							break;
						}
						if (label.indexOf("N\u00e2ng C\u1ea5p H\u00e0nh Trang") != -1) {
							StringBuffer buffer = new StringBuffer();
							buffer.append("N\u00e2ng c\u1ea5p s\u1ebd s\u1eed d\u1ee5ng ");
							buffer.append(((GameState.getInstance().rawFlag - 16) / 8 + 1) * ((GameState.getInstance().rawFlag - 16) / 8 + 1) * 200);
							buffer.append(" Kim C\u01b0\u01a1ng, s\u1ed1 \u00f4 t\u00fai trong h\u00e0nh trang s\u1ebd t\u0103ng th\u00eam 8 \u00f4. B\u1ea1n c\u00f3 mu\u1ed1n n\u00e2ng c\u1ea5p kh\u00f4ng?");
							GameScreen.getInstance().showDialog(buffer.toString(), 0, selectedIndex, (byte) 1, 1);
							break;
						}
						if (label.indexOf("Th\u00eam H\u00e0ng H\u00f3a") != -1) {
							InputForm.getInstance().appendEmoteTag(this.menuType, GameState.getInstance().dialogA.selectedIndex());
						}
						break;
					}
				}
				String name = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).name;
				int color;
				if (((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).quality == 0) {
					color = 6579300;
				} else {
					color = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).nameColor;
				}
				String text = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).description;
				byte level = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).enhanceLevel;
				if (text.equals("")) {
					GameController.getInstance().openItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
					new InfoScreen(name + (level > 0 ? " +" + level : ""), color, this.menuType);
					InfoScreen.getInstance().recount();
					break;
				}
				new InfoScreen(name, color, this.menuType);
				InfoScreen.getInstance().setText(text);
				break;
			}
			case 42: {
				if (label.indexOf("Tin Ri\u00eang") != -1) {
					String sender = "";
					// chatTab picks the tab's log (all, world, race, area, guild, team, private). The
					// sender is the first segment of the row under the cursor. Tabs not listed
					// leave an empty name.
					if (GameState.getInstance().chatTab == 0) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().generalLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 2) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().raceLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 6) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().privateLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 4) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().guildLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 5) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().teamLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 3) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().areaLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 1) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().worldLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					}
					InputForm.getInstance().openPrivateChat(sender);
					break;
				}
				if (label.indexOf("Tr\u00f2 Chuy\u1ec7n") != -1) {
					// chatTab gives the send channel: 6 to 0, 4 to 4, 2 to 10, 5 to 3, 3 to 2 and
					// 1 to 1. Every other tab keeps 0. The value is stored in guildRankA before
					// form 40 opens.
					int channel = 0;
					if (GameState.getInstance().chatTab == 6) {
						channel = 0;
					} else if (GameState.getInstance().chatTab == 4) {
						channel = 4;
					} else if (GameState.getInstance().chatTab == 2) {
						channel = 10;
					} else if (GameState.getInstance().chatTab == 5) {
						channel = 3;
					} else if (GameState.getInstance().chatTab == 3) {
						channel = 2;
					} else if (GameState.getInstance().chatTab == 1) {
						channel = 1;
					}
					GameState.getInstance().guildRankA = (byte) channel;
					InputForm.getInstance().buildForm((byte) 40);
					break;
				}
				if (label.indexOf("Th\u00eam B\u1ea1n") != -1) {
					String sender = "";
					if (GameState.getInstance().chatTab == 0) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().generalLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 2) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().raceLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 6) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().privateLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 4) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().guildLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 5) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().teamLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 3) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().areaLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 1) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().worldLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					}
					// Three actions send sendStringEvent for the same sender with codes 1, 2 and
					// 3.
					PacketSender.sendStringEvent((byte) 2, (byte) 1, sender);
					break;
				}
				if (label.indexOf("Th\u00eam V\u00e0o S\u1ed5 \u0110en") != -1) {
					String sender = "";
					if (GameState.getInstance().chatTab == 0) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().generalLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 2) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().raceLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 6) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().privateLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 4) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().guildLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 5) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().teamLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 3) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().areaLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 1) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().worldLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					}
					PacketSender.sendStringEvent((byte) 2, (byte) 2, sender);
					break;
				}
				if (label.indexOf("Th\u00eam V\u00e0o Danh S\u00e1ch K\u1ebb Th\u00f9") != -1) {
					String sender = "";
					if (GameState.getInstance().chatTab == 0) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().generalLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 2) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().raceLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 6) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().privateLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 4) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().guildLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 5) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().teamLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 3) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().areaLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 1) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().worldLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					}
					PacketSender.sendStringEvent((byte) 2, (byte) 3, sender);
					break;
				}
				if (label.indexOf("M\u1eddi V\u00e0o \u0110\u1ed9i") != -1) {
					String sender = "";
					if (GameState.getInstance().chatTab == 0) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().generalLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 2) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().raceLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 6) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().privateLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 4) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().guildLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 3) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().areaLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 1) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().worldLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					}
					PacketSender.sendPartyInvite(sender);
					break;
				}
				if (label.indexOf("Th\u00eam Th\u00e0nh Vi\u00ean") != -1) {
					String sender = "";
					if (GameState.getInstance().chatTab == 0) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().generalLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 2) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().raceLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 6) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().privateLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 4) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().guildLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 5) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().teamLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 3) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().areaLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 1) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().worldLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					}
					PacketSender.sendNameChange(sender);
					break;
				}
				if (label.indexOf("Xem H\u00e0ng H\u00f3a") != -1) {
					String payload = "";
					if (GameState.getInstance().chatTab == 0) {
						payload = ((TextSegment) ((Vector) GameState.getInstance().generalLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).label;
					} else if (GameState.getInstance().chatTab == 2) {
						payload = ((TextSegment) ((Vector) GameState.getInstance().raceLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).label;
					} else if (GameState.getInstance().chatTab == 6) {
						payload = ((TextSegment) ((Vector) GameState.getInstance().privateLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).label;
					} else if (GameState.getInstance().chatTab == 4) {
						payload = ((TextSegment) ((Vector) GameState.getInstance().guildLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).label;
					} else if (GameState.getInstance().chatTab == 5) {
						payload = ((TextSegment) ((Vector) GameState.getInstance().teamLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).label;
					} else if (GameState.getInstance().chatTab == 3) {
						payload = ((TextSegment) ((Vector) GameState.getInstance().areaLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).label;
					} else if (GameState.getInstance().chatTab == 1) {
						payload = ((TextSegment) ((Vector) GameState.getInstance().worldLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).label;
					}
					// The first character of the label payload decides the action. A digit of 1 or
					// less opens a shop view whose id is the number between the first "F" and the
					// first "[". For example, "1F42[" gives 42. Any other digit shows the payload
					// as an alert. A non-digit first character throws NumberFormatException.
					if (Integer.parseInt(payload.substring(0, 1)) <= 1) {
						ChatManager.getInstance().setBusy(true);
						PacketSender.requestShopView(Integer.parseInt(payload.substring(payload.indexOf("F") + 1, payload.indexOf("["))));
						break;
					}
					GameScreen.getInstance().showAlert(payload);
					break;
				}
				if (label.indexOf("G\u1eedi Th\u01b0") != -1) {
					String sender = "";
					if (GameState.getInstance().chatTab == 0) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().generalLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 2) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().raceLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 6) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().privateLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 4) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().guildLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 5) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().teamLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 3) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().areaLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 1) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().worldLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					}
					InputForm.getInstance().writeMail(sender, "");
					break;
				}
				if (label.indexOf("Tr\u1ea3 L\u1eddi") != -1) {
					// Reply reads the general log on tab 0 and the private log on every other tab.
					String sender;
					if (GameState.getInstance().chatTab == 0) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().generalLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else {
						sender = ((TextSegment) ((Vector) GameState.getInstance().privateLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					}
					InputForm.getInstance().openGmHelp(sender);
					break;
				}
				if (label.indexOf("Ki\u1ec3m Tra") != -1) {
					String sender = "";
					if (GameState.getInstance().chatTab == 0) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().generalLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 2) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().raceLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 6) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().privateLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 4) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().guildLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 5) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().teamLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 3) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().areaLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					} else if (GameState.getInstance().chatTab == 1) {
						sender = ((TextSegment) ((Vector) GameState.getInstance().worldLog.elementAt(GameScreen.getInstance().getCursorIndex())).elementAt(0)).sender;
					}
					new InfoScreen("Th\u00f4ng Tin Nh\u00e2n V\u1eadt", 0, this.menuType);
					ChatManager.getInstance().setBusy(true);
					// The player is asked for by name with mode 2 and id 0, unlike the by-id
					// requests elsewhere.
					PacketSender.requestPlayerInfo((byte) 2, 0, sender);
					break;
				}
				if (label.indexOf("G\u1eedi Tin Nh\u1eafn") != -1) {
					InputForm.getInstance().buildForm((byte) 40);
					break;
				}
				// Clearing sets the log of the current tab to null. Tabs 7 and 8 are the system
				// and combat logs.
				if (label.indexOf("D\u1ecdn Tin Nh\u1eafn") != -1) {
					if (GameState.getInstance().chatTab == 0) {
						if (GameState.getInstance().generalLog != null) {
							GameState.getInstance().generalLog = null;
						}
						break;
					}
					if (GameState.getInstance().chatTab == 2) {
						if (GameState.getInstance().raceLog != null) {
							GameState.getInstance().raceLog = null;
						}
						break;
					}
					if (GameState.getInstance().chatTab == 6) {
						if (GameState.getInstance().privateLog != null) {
							GameState.getInstance().privateLog = null;
						}
						break;
					}
					if (GameState.getInstance().chatTab == 5) {
						if (GameState.getInstance().teamLog != null) {
							GameState.getInstance().teamLog = null;
						}
						break;
					}
					if (GameState.getInstance().chatTab == 4) {
						if (GameState.getInstance().guildLog != null) {
							GameState.getInstance().guildLog = null;
						}
						break;
					}
					if (GameState.getInstance().chatTab == 1) {
						if (GameState.getInstance().worldLog != null) {
							GameState.getInstance().worldLog = null;
						}
						break;
					}
					if (GameState.getInstance().chatTab == 3) {
						if (GameState.getInstance().areaLog != null) {
							GameState.getInstance().areaLog = null;
						}
						break;
					}
					if (GameState.getInstance().chatTab == 8) {
						if (GameState.getInstance().combatLog != null) {
							GameState.getInstance().combatLog = null;
						}
						break;
					}
					if (GameState.getInstance().chatTab == 7 && GameState.getInstance().systemLog != null) {
						GameState.getInstance().systemLog = null;
					}
				}
				break;
			}
			case 58: {
				// The pet's equipped item is looked up at petSlot before any label is tested.
				RecordData petItem = (RecordData) GameState.getInstance().labelTable.get(new Integer(GameScreen.getInstance().petSlot));
				if (label.indexOf("S\u1eed D\u1ee5ng") != -1) {
					int itemId = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameScreen.getInstance().getItemY()))).id;
					int slot = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameScreen.getInstance().getItemY()))).slot;
					ChatManager.getInstance().setBusy(true);
					// The bag slot is cast to a byte for the packet, so only slots up to 127 are
					// carried whole. Both item actions then reopen the pet item view with command
					// 58.
					PacketSender.sendPetItemAction((byte) 4, BaseUnit.currentId, (byte) slot, itemId);
					GameScreen.getInstance().handleCommand((byte) 58, " ");
					break;
				}
				if (label.indexOf("Th\u00e1o Ra") != -1) {
					ChatManager.getInstance().setBusy(true);
					PacketSender.sendPetItemAction((byte) 2, BaseUnit.currentId, GameScreen.getInstance().petSlot, petItem.id);
					GameScreen.getInstance().handleCommand((byte) 58, " ");
					break;
				}
				if (label.indexOf("V\u1ee9t B\u1ecf Trang B\u1ecb") != -1) {
					int itemId = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameScreen.getInstance().getItemY()))).id;
					int slot = ((RecordData) GameState.getInstance().nameTable.get(new Integer(GameScreen.getInstance().getItemY()))).slot;
					ChatManager.getInstance().setBusy(true);
					PacketSender.sendPetItemAction((byte) 6, BaseUnit.currentId, (byte) slot, itemId);
				}
				break;
			}
			case 61:
				// An InfoScreen shown by an earlier view here is released first, so opening a new
				// one never leaves two.
				if (GameScreen.getInstance().visible) {
					GameScreen.getInstance().visible = false;
					InfoScreen.getInstance().release();
				}
				if (label.indexOf("Ki\u1ec3m Tra") != -1) {
					if (GameScreen.getInstance().boxState == 0) {
						new InfoScreen(((Skill) GameState.getInstance().typeOneSkills.elementAt(GameScreen.getInstance().getCursorIndex())).name, 0, this.menuType);
						InfoScreen.getInstance().setText(((Skill) GameState.getInstance().typeOneSkills.elementAt(GameScreen.getInstance().getCursorIndex())).description);
						InfoScreen.getInstance().setArgs(1, 4, 2);
						GameScreen.getInstance().visible = true;
						break;
					}
					if (GameScreen.getInstance().boxState == 1) {
						new InfoScreen(((Skill) GameState.getInstance().typeTwoSkills.elementAt(GameScreen.getInstance().getCursorIndex())).name, 0, this.menuType);
						InfoScreen.getInstance().setText(((Skill) GameState.getInstance().typeTwoSkills.elementAt(GameScreen.getInstance().getCursorIndex())).description);
						InfoScreen.getInstance().setArgs(1, 4, 2);
						GameScreen.getInstance().visible = true;
						break;
					}
					if (GameScreen.getInstance().boxState == 2) {
						new InfoScreen("M\u00f4 T\u1ea3 Thi\u00ean Th\u01b0", 0, this.menuType);
						InfoScreen.getInstance().setArgs(1, 100, 2);
						// Only the book view checks the index against skillTab2Rows. When the
						// cursor is past the end, the screen opens with no text.
						short cursor = GameScreen.getInstance().getCursorIndex();
						if (GameState.getInstance().skillTab2Rows != null && GameState.getInstance().skillTab2Rows.size() > cursor) {
							RecordData book = (RecordData) GameState.getInstance().skillTab2Rows.elementAt(cursor);
							InfoScreen.getInstance().setText(book.description);
						}
					}
					break;
				}
				if (label.indexOf("\u0110\u1eb7t Ph\u00edm T\u1eaft") != -1) {
					if (GameScreen.getInstance().boxState == 0) {
						GameScreen.getInstance().showPrompt(((Skill) GameState.getInstance().typeOneSkills.elementAt(GameScreen.getInstance().getCursorIndex())).name, ((Skill) GameState.getInstance().typeOneSkills.elementAt(GameScreen.getInstance().getCursorIndex())).iconId, 0);
						break;
					}
					GameScreen.getInstance().showPrompt(((Skill) GameState.getInstance().typeTwoSkills.elementAt(GameScreen.getInstance().getCursorIndex())).name, ((Skill) GameState.getInstance().typeTwoSkills.elementAt(GameScreen.getInstance().getCursorIndex())).iconId, 0);
					break;
				}
				if (label.indexOf("S\u1eed D\u1ee5ng") != -1) {
					if (!PlayerUnit.active.vending) {
						// Casting is blocked while vending. A successful cast switches to
						// previousScreen, and the final switch to returnScreen still runs after
						// it.
						if (PlayerUnit.active.castSkill(GameScreen.getInstance().getCursorIndex())) {
							ScreenManager.getInstance().setScreen((int) GameScreen.getInstance().previousScreen);
						}
						break;
					}
					ChatManager.getInstance().showMessage("Kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng k\u1ef9 n\u0103ng!");
					break;
				}
				if (label.indexOf("N\u00e2ng C\u1ea5p K\u1ef9 N\u0103ng") != -1) {
					// Sets finished, rebuilds the lists and moves the selection to (0, 2) for the
					// upgrade view.
					GameScreen.getInstance().finished = true;
					GameScreen.refreshLists();
					GameScreen.getInstance().setSelection(0, 2);
					break;
				}
				if (label.indexOf("T\u1ea3y \u0110i\u1ec3m") != -1) {
					ScreenManager.getInstance().setScreen((byte) 7);
					DialogManager.getInstance().showMessage(this.menuType,
							"B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n t\u1ea3y \u0111i\u1ec3m to\u00e0n b\u1ed9 k\u1ef9 n\u0103ng \u0111\u00e3 h\u1ecdc kh\u00f4ng?",
							(byte) 2);
					break;
				}
				if (label.indexOf("Kh\u1ea3m Thi\u00ean Th\u01b0") != -1) {
					ChatManager.getInstance().setBusy(true);
					PacketSender.sendBookInlay(0, (byte) GameScreen.getInstance().getCursorIndex());
				}
				break;
			case 63:
				if (label.indexOf("Ki\u1ec3m Tra") != -1) {
					GameState.getInstance().displayMode = null;
					GameScreen.getInstance().savedRow = (byte) GameScreen.getInstance().selectedRow;
					GameScreen.getInstance().alignment = (byte) GameScreen.getInstance().cursorY;
					GameState.getInstance().questDetailFlag = true;
					ChatManager.getInstance().setBusy(true);
					// questDetailFlag is set and two requests, 1 and 2, are sent for the same
					// quest id before command -127 opens its view.
					PacketSender.sendSelectRequest((byte) 1, ((QuestInfo) GameState.getInstance().activeQuests.elementAt(GameScreen.getInstance().getCursorIndex())).id);
					PacketSender.sendSelectRequest((byte) 2, ((QuestInfo) GameState.getInstance().activeQuests.elementAt(GameScreen.getInstance().getCursorIndex())).id);
					GameScreen.getInstance().handleCommand((byte) -127, ((QuestInfo) GameState.getInstance().activeQuests.elementAt(GameScreen.getInstance().getCursorIndex())).title);
					break;
				}
				if (label.indexOf("T\u1eeb B\u1ecf") != -1) {
					StringBuffer buffer = new StringBuffer();
					buffer.append("B\u1ea1n c\u00f3 ch\u1eafc mu\u1ed1n t\u1eeb b\u1ecf nhi\u1ec7m v\u1ee5");
					buffer.append(" ");
					buffer.append(((QuestInfo) GameState.getInstance().activeQuests.elementAt(GameScreen.getInstance().getCursorIndex())).title);
					buffer.append(" kh\u00f4ng");
					buffer.append("?");
					GameScreen screen = GameScreen.getInstance();
					String message = buffer.toString();
					GameScreen.getInstance();
					// The dialog colour comes from the quest's level through
					// GameScreen.levelColor.
					screen.showDialog(message, GameScreen.levelColor(((QuestInfo) GameState.getInstance().activeQuests.elementAt(GameScreen.getInstance().getCursorIndex())).level), selectedIndex, (byte) 1, -1);
					break;
				}
				if (label.indexOf("Truy\u1ec1n T\u1ed1ng") != -1) {
					// Travel is refused while pkMode is on. Otherwise the loading screen goes up
					// before the request is sent and is updated after it.
					if (GameController.getInstance().pkMode) {
						ChatManager.getInstance().showMessage("Kh\u00f4ng th\u1ec3 truy\u1ec1n t\u1ed1ng trong tr\u1ea1ng th\u00e1i chi\u1ebfn \u0111\u1ea5u!");
						break;
					}
					ChatManager.getInstance().setBusy(true);
					PacketDispatcher.getInstance();
					PacketDispatcher.showLoading();
					PacketSender.sendTravel((byte) 1, ((QuestInfo) GameState.getInstance().activeQuests.elementAt(GameScreen.getInstance().getCursorIndex())).id);
					PacketDispatcher.getInstance();
					PacketDispatcher.updateLoadingState();
				}
				break;
			case 64:
				if (label.indexOf("S\u1eed D\u1ee5ng") != -1) {
					// Both labels only show fixed text and send nothing.
					new InfoScreen("K\u1ef9 N\u0103ng S\u1ed1ng", 0, this.menuType);
					InfoScreen.getInstance().setText("S\u1eed D\u1ee5ng");
					break;
				}
				if (label.indexOf("Xem Thu\u1ed9c T\u00ednh") != -1) {
					new InfoScreen("K\u1ef9 N\u0103ng S\u1ed1ng", 0, this.menuType);
					InfoScreen.getInstance().setText("M\u1ee9c \u0111\u1ed9 ph\u00e1t tri\u1ec3n v\u00e0 m\u1ee9c \u0111\u1ed9 ph\u00e1t sinh c\u1ee7a vi\u1ec7c y\u00eau ai \u0111\u00f3 l\u00e0 r\u1ea5t l\u1edbn");
				}
				break;
			default:
				break;
		}

		// This runs after every branch except the early return in menu 33, so most actions close
		// the menu after they finish.
		if (scr) {
			ScreenManager.getInstance().setScreen(this.returnScreen);
		}
	}

	private void setItems(String[] labels) {
		// Numbers the labels from 1, so the first label becomes "1." and then its text, and keeps
		// the widest result measured in titleFont.
		this.items = new String[labels.length];
		int maxWidth = 0;
		for (byte i = 0; i < this.items.length; ++i) {
			this.items[i] = (i + 1) + "." + labels[i];
			int width = GameData.titleFont.stringWidth(this.items[i]);
			if (maxWidth < width) {
				maxWidth = width;
			}
		}

		short[] box = new short[4];
		// Example: 4 items with fontHeight 12 make 17-pixel rows. [0] is 5 * 17 = 85, one row more
		// than the items. With viewHeight 320, [2] is (320 - 68) / 2 + 5 = 131. With width 100 and
		// viewWidth 240, [3] is 70. Rows are centred and the text starts 5 pixels below centre.
		box[0] = (short) ((this.items.length + 1) * (GameData.fontHeight + 5));
		box[1] = (short) maxWidth;
		box[2] = (short) ((GameData.viewHeight - (short) (this.items.length * (GameData.fontHeight + 5))) / 2 + 5);
		box[3] = (short) ((GameData.viewWidth - box[1]) / 2);
		this.listBox = box;
		// Must come after listBox is set, because computeFrame reads it.
		this.frameBox = this.computeFrame();
	}

	private short[] computeFrame() {
		// The frame is 1.5 times the widest label and as tall as listBox[0], centred on the view.
		// For example, width 100 and height 85 on a 240 by 320 view give {45, 117, 150, 85}, 14
		// pixels above the first row's text at 131.
		short width = (short) (this.listBox[1] * 3 / 2);
		short height = this.listBox[0];
		short x = (short) ((GameData.viewWidth - width) / 2);
		short y = (short) ((GameData.viewHeight - height) / 2);
		return new short[]{x, y, width, height};
	}
}
