/*
 * Runs one screen's per-tick logic and its list navigation. On each tick, sendCommand counts down
 * timers and lets any open modal dialog take the tick. Otherwise it animates the dialog box and a
 * scrolling caption, then routes a single key or touch to a handler chosen by screenId and
 * inputMode. The navigation handlers (moveCursor, moveSelection, scrollCursor, scrollItems2) move
 * selectedRow, cursorY, slotIndex or gridColumn, then call selectItem or updateDescription. Those
 * look up the chosen Item in a Hashtable keyed by Integer index, build itemName and the wrapped
 * items2 lines, and pick the soft-key setup through setSelection. Because every lookup reads the
 * shared position fields, a handler must finish moving the position before it calls the lookup.
 */
package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

// Screen controller: per-tick input handling, list cursor movement and the item and
// description lookups that feed the list display.
public final class GameScreen implements NetworkLink {
    /**
     * Items keyed by an index boxed to Integer. handleSelect and updateDescription read them with
     * the index selected in dialogC or chatPanel, and read the Item's name, description and itemId
     * fields.
     */
    private Hashtable primaryItems;
    private Hashtable secondaryItems;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int rowHeight;
    private int animTimer;
    private Sprite[] pageSprites;
    private String caption;
    public String productTitle = "";
    public String[] lines;
    private boolean dialogHidden;
    private boolean compareMode;
    private boolean active = false;
    /**
     * When set, sendCommand scrolls the caption marquee once the itemMenu send is pending and
     * sessionId has run out.
     */
    private boolean overflow;
    private byte menuState;
    private byte subState;
    private byte prevState;
    private byte tabIndex;
    private byte pageIndex;
    /**
     * Entries 1 and 2 gate touches on the two soft keys. When an entry holds 100, sendCommand
     * ignores a touch on that key.
     */
    private byte[] softKeys;
    private int startX;
    private int startY;
    /**
     * Countdown that sendCommand lowers by the tick's i while it is positive. Held key 256 on
     * screen -44 clears it. Later checks treat any value at or below zero as expired.
     */
    private int dialogLines;
    private short rowSpacing;
    /**
     * Cleared by every moveCursor step. Read on screen -44 to choose scrollAmount.
     */
    private short scrollOffset2;
    /**
     * maxScroll, listLength and scrollPos drive the caption marquee: scrollPos slides left two per
     * tick and wraps back to maxScroll.
     */
    private short maxScroll;
    private short listLength;
    private short scrollPos;
    public ListView listView;
    public Sprite[] tabSprites;
    public Cursor cursor;
    public String title3 = "";
    /**
     * Display text for the current selection. selectItem rebuilds it as the name plus " +level",
     * and updateDescription sets it to the plain name. It stays empty when no item is found.
     */
    private String itemName = "";
    public String subtitle;
    /**
     * Description of the selected item, wrapped to fit the screen. It is null when the description
     * is empty and while the item is being looked up.
     */
    public String[] items2;
    public Focus focus = new Focus();
    public Dialog dialog;
    public Vector questList;
    private boolean initialized = false;
    public boolean visible;
    public byte categoryIndex;
    public byte viewMode;
    public byte screenId;
    public byte choice;
    private byte visibleRows2;
    public byte state;
    /**
     * Column inside a grid of Config.gridColumns columns, moved by scrollCursor.
     */
    private byte gridColumn;
    /**
     * Grid slot 0 to 7, laid out as two rows of four (0-3 and 4-7). The value 8 is an extra
     * position off the grid that ignores up and down moves.
     */
    public byte slotIndex;
    private byte menuLevel;
    public byte colorIndex;
    public byte frameIndex;
    public byte effectIndex;
    public byte questTab;
    public byte inputMode;
    public byte visibleRows;
    private byte scrollAmount;
    public byte iconIndex;
    public byte sourceTab;
    /**
     * Key index 0 to 7 picked on screen -81 and passed to handleKey.
     */
    private int subIndex;
    public int levelIndex;
    private int currentFrame;
    public int posX;
    public int posY;
    public int amount;
    /**
     * Number of entries that moveCursor scrolls through when the screen has no table of its own.
     * showList and showQuests set it.
     */
    public short itemCount;
    /**
     * In moveCursor and scrollCursor, this is the row inside the visible window, while cursorY is
     * the scroll offset of the window's first entry. In scrollItems2 it is the index inside the
     * current column's table, and -1 means no row is selected yet.
     */
    public short selectedRow;
    /**
     * Scroll offset in moveCursor and scrollCursor. scrollItems2 uses it instead as a column
     * number, 0 or 1.
     */
    public short cursorY;

    /**
     * Per-tick entry point, where i is the elapsed amount subtracted from countdowns. The order is
     * fixed: timers first, then modal dialogs (which return early), then animation, then at most
     * one key from the else-if chain, then touch, then per-screen extras. Nothing runs while
     * active is false.
     */
    @Override
    public final void sendCommand(int i) {
        if (this.active) {
            // Only a positive count is lowered, so it may step below zero: 3 with i = 5 gives -2.
            // Later code treats any value at or below zero as finished.
            if (this.dialogLines > 0) {
                this.dialogLines -= i;
            }

            // Cycles through 13 values. After 12 it wraps to 0, so 12 goes to 13 and is then reset
            // to 0 in the same tick.
            GameController.getInstance().gameMode++;
            if (GameController.getInstance().gameMode > 12) {
                GameController.getInstance().gameMode = 0;
            }

            // Modal precedence: an open DialogBox2, then the dialog unless it is hidden, takes the
            // whole tick. The early returns mean no key, touch or animation below is handled while
            // a modal is up.
            if (DialogBox2.getInstance() != null) {
                DialogBox2.getInstance().update();
                return;
            }
            if (!this.dialogHidden && this.dialog != null) {
                this.dialog.update();
                return;
            }
            if (PendingState.getInstance() != null) {
                PendingState.getInstance();
                throw null;
            }

            // Frame animation: tick advances every call and moves frame on after passing 6, i.e.
            // every seventh tick. After the last frame, a new frameCount is drawn.
            if (DialogBox.instance != null) {
                DialogBox box = DialogBox.instance;
                box.tick++;
                if (box.tick > 6) {
                    box.tick = 0;
                    box.frame++;
                    if (box.frame >= box.frameCount) {
                        box.frame = 0;
                        // The remainder of nextInt() by 3 lies in -2..2; adding one gives -1..3,
                        // and abs folds -1 to 1. The new count is therefore 0 to 3.
                        box.frameCount = (byte) Math.abs(new Random().nextInt() % 3 + 1);
                        new Random().nextInt();
                        new Random().nextInt();
                    }
                }
            }

            // sessionId serves as a countdown lowered by i each tick. When it reaches zero or
            // below, sendPending is set and setSelection(0, 2) runs, and because the flag is now
            // set this happens only once. Later ticks fall to the marquee branch instead.
            if (GameState.getInstance().itemMenu != null) {
                if (!GameState.getInstance().sendPending) {
                    if (GameState.getInstance().sessionId > 0) {
                        GameState.getInstance().sessionId -= i;
                    } else {
                        GameState.getInstance().sendPending = true;
                        this.setSelection(0, 2);
                    }
                } else if (this.overflow && GameState.getInstance().sessionId <= 0) {
                    // scroll the overflowing text and wrap around once it has gone by
                    short span = (short) (this.listLength - this.maxScroll);
                    this.scrollPos -= 2;
                    // span + maxScroll equals listLength, so the caption wraps after sliding a
                    // full listLength past zero. For example, with listLength 150 and maxScroll
                    // 100, scrollPos moves 100, 98, ... until it is at or below -150, then jumps
                    // back to 100.
                    if (this.scrollPos <= -(span + this.maxScroll)) {
                        this.scrollPos = this.maxScroll;
                    }
                }
            }

            // The else-if chain handles at most one key per tick, in this priority order. A
            // release of 65536 or 262144 runs handleCommand and clears leftSoftState, and a press
            // sets leftSoftState. Key 131072 does the same with rightSoftState and handleCommand2.
            if (!ChatManager.getInstance().isReleased(65536) && !ChatManager.getInstance().isReleased(262144)) {
                if (!ChatManager.getInstance().isPressed(65536) && !ChatManager.getInstance().isReleased(262144)) {
                    if (ChatManager.getInstance().isReleased(131072)) {
                        ChatManager.getInstance().rightSoftState = 0;
                        this.handleCommand2();
                    } else if (ChatManager.getInstance().isPressed(131072)) {
                        ChatManager.getInstance().rightSoftState = 1;
                    } else if (ChatManager.getInstance().isPressed(4096)) {
                        if (this.inputMode == 0) {
                            this.updateCommand();
                        } else if (this.screenId == -127 && this.inputMode == 3) {
                            this.scrollItems2((byte) 1);
                        }
                    } else if (ChatManager.getInstance().isPressed(8192)) {
                        if (this.inputMode == 0) {
                            this.handleSelectAction();
                        } else if (this.screenId == -127 && this.inputMode == 3) {
                            this.scrollItems2((byte) 2);
                        }
                    } else if (ChatManager.getInstance().isPressed(16384)) {
                        if (this.inputMode == 0) {
                            this.handleMoveUp();
                        } else if (this.screenId == -127 && this.inputMode == 3) {
                            this.scrollItems2((byte) 3);
                        }
                    } else if (ChatManager.getInstance().isPressed(32768)) {
                        if (this.inputMode == 0) {
                            this.handleMoveDown();
                        } else if (this.screenId == -127 && this.inputMode == 3) {
                            this.scrollItems2((byte) 4);
                        }
                    } else if (ChatManager.getInstance().isHeld(4)) {
                        if (this.inputMode == 0) {
                            switch (this.screenId) {
                                case -44:
                                    if (GameState.getInstance().displayMode != null && (this.inputMode == 0 || this.items2 != null || this.dialogLines <= 0)) {
                                        if (this.scrollOffset2 < 0) {
                                            this.scrollAmount = -4;
                                        } else if (this.scrollOffset2 >= 2) {
                                            this.scrollAmount = 2;
                                        } else {
                                            this.scrollAmount = 0;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (ChatManager.getInstance().isHeld(256)) {
                        if (this.inputMode == 0) {
                            switch (this.screenId) {
                                case -44:
                                    if (GameState.getInstance().displayMode != null && (this.inputMode == 0 || this.items2 != null)) {
                                        this.scrollAmount = 4;
                                        this.dialogLines = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (ChatManager.getInstance().isPressed(32)) {
                        if (this.inputMode == 0) {
                        }
                    } else if (ChatManager.getInstance().isPressed(2)) {
                        if (this.inputMode == 0) {
                            this.open2();
                        }
                    } else if (ChatManager.getInstance().isPressed(8)) {
                        if (this.inputMode == 0) {
                            this.cyclePrevFilter();
                        }
                    } else if (ChatManager.getInstance().isPressed(1)) {
                        this.handleSelect();
                    }
                } else {
                    ChatManager.getInstance().leftSoftState = 1;
                }
            } else {
                ChatManager.getInstance().leftSoftState = 0;
                this.handleCommand();
            }

            // Touch is read only when it is enabled and the touch has completed. A soft-key touch
            // goes to DialogBox2 when one is open, otherwise to the same handler as the matching
            // key. Any other touch inside the screen bounds (edges included) goes to processInput.
            if (ChatManager.getInstance().touchEnabled && ChatManager.getInstance().touchDone) {
                if (ChatManager.getInstance().isLeftSoftTouched()) {
                    if (this.softKeys[1] != 100) {
                        if (DialogBox2.getInstance() != null) {
                            DialogBox2.getInstance().onLeftSoftKey();
                        } else {
                            this.handleCommand();
                        }
                    }
                } else if (ChatManager.getInstance().isRightSoftTouched()) {
                    if (this.softKeys[2] != 100) {
                        if (DialogBox2.getInstance() != null) {
                            DialogBox2.getInstance().onRightSoftKey();
                        } else {
                            this.handleCommand2();
                        }
                    }
                } else {
                    // a touch inside the screen area
                    ChatManager input = ChatManager.getInstance();
                    short width = Config.screenWidth;
                    short height = Config.screenHeight;
                    if (input.touching && input.touchX >= 0 && input.touchX <= width && input.touchY >= 0 && input.touchY <= height) {
                        this.processInput();
                    }
                }
            }

            // lastKeyA is rewound to frame 0 and then advanced on every tick it exists.
            if (GameState.getInstance().lastKeyA != null) {
                GameState.getInstance().lastKeyA.setFrame(0);
                GameState.getInstance().lastKeyA.advance();
            }

            // Screen-specific work runs after the key chain, so on screen -81 a key such as 2 can
            // reach both open2 above and handleKey below in the same tick. Keys 2 through 256 each
            // map to subIndex 0 to 7 (16 gives 3), and key 512 toggles the page.
            switch (this.screenId) {
                case -81:
                    if (ChatManager.getInstance().isPressed(2)) {
                        this.subIndex = 0;
                        this.handleKey(this.subIndex);
                    } else if (ChatManager.getInstance().isPressed(4)) {
                        this.subIndex = 1;
                        this.handleKey(this.subIndex);
                    } else if (ChatManager.getInstance().isPressed(8)) {
                        this.subIndex = 2;
                        this.handleKey(this.subIndex);
                    } else if (ChatManager.getInstance().isPressed(16)) {
                        this.subIndex = 3;
                        this.handleKey(this.subIndex);
                    } else if (ChatManager.getInstance().isPressed(32)) {
                        this.subIndex = 4;
                        this.handleKey(this.subIndex);
                    } else if (ChatManager.getInstance().isPressed(64)) {
                        this.subIndex = 5;
                        this.handleKey(this.subIndex);
                    } else if (ChatManager.getInstance().isPressed(128)) {
                        this.subIndex = 6;
                        this.handleKey(this.subIndex);
                    } else if (ChatManager.getInstance().isPressed(256)) {
                        this.subIndex = 7;
                        this.handleKey(this.subIndex);
                    } else if (ChatManager.getInstance().isPressed(512)) {
                        GameController.getInstance().togglePage();
                    }
                    break;
                case -50:
                    // lastKeyB animates only while deferredRefresh is above zero.
                    if (GameState.getInstance().deferredRefresh > 0 && GameState.getInstance().lastKeyB != null) {
                        GameState.getInstance().lastKeyB.setFrame(0);
                        GameState.getInstance().lastKeyB.advance();
                    }
                    break;
                case 10:
                case 11:
                    // Screens 10 and 11 update tab sprites 1 and 2 only, and screen 60 updates
                    // page sprites 0 and 1. The arrays must hold at least that many entries.
                    if (this.tabSprites != null) {
                        this.tabSprites[1].update();
                        this.tabSprites[2].update();
                    }
                    break;
                case 60:
                    if (this.pageSprites != null) {
                        this.pageSprites[0].update();
                        this.pageSprites[1].update();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts only on screen -127. It reads the selected index from dialogC (primaryIndex) and from
     * chatPanel (secondaryIndex); a closed panel leaves its index at 0. It then fetches the Item
     * by the type of the first product in displayMode and opens a DialogBox2 with its name and
     * itemId. displayMode must hold at least one product.
     */
    private void handleSelect() {
        switch (this.screenId) {
            case -127:
                int value = 0;
                String description = "";
                String name = "";
                byte primaryIndex = 0;
                byte secondaryIndex = 0;
                if (GameState.getInstance().chatPanel != null && GameState.getInstance().chatPanel.open) {
                    secondaryIndex = GameState.getInstance().chatPanel.getSelectedIndex();
                }

                if (GameState.getInstance().dialogC != null && GameState.getInstance().dialogC.open) {
                    primaryIndex = GameState.getInstance().dialogC.getSelectedIndex();
                }

                switch (((Product) GameState.getInstance().displayMode.elementAt(0)).type) {
                    case 0:
                    case 1:
                        // The dialogC table wins when both panels are open, so the chatPanel
                        // lookup runs only when dialogC is closed or primaryItems is null.
                        if (this.primaryItems != null && GameState.getInstance().dialogC != null && GameState.getInstance().dialogC.open) {
                            description = ((Item) this.primaryItems.get((int) primaryIndex)).description;
                            value = ((Item) this.primaryItems.get((int) primaryIndex)).itemId;
                            name = ((Item) this.primaryItems.get((int) primaryIndex)).name;
                        } else if (this.secondaryItems != null && GameState.getInstance().chatPanel != null && GameState.getInstance().chatPanel.open) {
                            description = ((Item) this.secondaryItems.get((int) secondaryIndex)).description;
                            value = ((Item) this.secondaryItems.get((int) secondaryIndex)).itemId;
                            name = ((Item) this.secondaryItems.get((int) secondaryIndex)).name;
                        }
                        break;
                    case 2:
                        if (this.primaryItems != null && GameState.getInstance().dialogC != null && GameState.getInstance().dialogC.open) {
                            description = ((Item) this.primaryItems.get((int) primaryIndex)).description;
                            value = ((Item) this.primaryItems.get((int) primaryIndex)).itemId;
                            name = ((Item) this.primaryItems.get((int) primaryIndex)).name;
                        } else if (this.secondaryItems != null && GameState.getInstance().chatPanel != null && GameState.getInstance().chatPanel.open) {
                            description = ((Item) this.secondaryItems.get((int) primaryIndex)).description;
                            value = ((Item) this.secondaryItems.get((int) primaryIndex)).itemId;
                            name = ((Item) this.secondaryItems.get((int) primaryIndex)).name;
                        }
                        break;
                    default:
                        break;
                }

                if (GameState.getInstance().chatPanel != null && GameState.getInstance().chatPanel.open) {
                    // An empty description makes applyMatchData run for the selected index, and
                    // the dialog shows its pending state instead of text. Otherwise the
                    // description is shown directly.
                    if (description.equals("")) {
                        GameController.getInstance().applyMatchData(this.secondaryItems, GameState.getInstance().chatPanel.getSelectedIndex());
                        new DialogBox2(name, value, (byte) -127);
                        DialogBox2.getInstance().showPending();
                    } else {
                        new DialogBox2(name, value, (byte) -127);
                        DialogBox2.getInstance().setText(description);
                    }
                }

                // A separate dialog is opened for dialogC when it is open, after any dialog
                // already opened for chatPanel.
                if (GameState.getInstance().dialogC != null && GameState.getInstance().dialogC.open) {
                    if (description.equals("")) {
                        GameController.getInstance().applyMatchData(this.primaryItems, GameState.getInstance().dialogC.getSelectedIndex());
                        new DialogBox2(name, value, (byte) -127);
                        DialogBox2.getInstance().showPending();
                        return;
                    }
                    new DialogBox2(name, value, (byte) -127);
                    DialogBox2.getInstance().setText(description);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the cursor down when b is 2 and up for any other value, over a window of visibleRows
     * entries in which selectedRow is the window row and cursorY the window start. Both directions
     * wrap around the ends. The call is ignored in inputMode 2, and the entry count comes from the
     * screen's own table.
     */
    private void moveCursor(byte b) {
        if (this.inputMode != 2) {
            short count;
            if (this.screenId == 60) {
                // Screen 60 counts entries.length - 1 and skips the empty check below, which every
                // other screen applies before moving.
                count = (byte) (GameState.getInstance().entries.length - 1);
            } else {
                if (this.screenId == 35) {
                    count = GameState.categorySizes[this.categoryIndex];
                } else if (this.screenId == -48) {
                    count = GameState.levelSizes[this.levelIndex];
                } else {
                    count = this.itemCount;
                }

                if (count == 0) {
                    return;
                }
            }

            // Down: the row rises to the last visible row, i.e. min(visibleRows, count) - 1; after
            // that the window scrolls. With count 10 and visibleRows 4, rows go 0 to 3, cursorY
            // then goes 1 to 6, and reaching 7 (10 - 4 + 1) wraps both back to 0.
            if (b == 2) {
                if (this.selectedRow < (this.visibleRows < count ? this.visibleRows - 1 : count - 1)) {
                    ++this.selectedRow;
                } else {
                    this.selectedRow = (short) (this.visibleRows - 1);
                    ++this.cursorY;
                    if (this.cursorY >= count - this.visibleRows + 1) {
                        this.cursorY = 0;
                        this.selectedRow = 0;
                    }
                }
            } else if (this.selectedRow <= 0) {
                this.selectedRow = 0;
                --this.cursorY;
                if (this.cursorY < 0) {
                    this.cursorY = (short) (this.visibleRows < count ? count - this.visibleRows : 0);
                    this.selectedRow = this.screenId == 42 ? (short) -1 : (short) (this.visibleRows < count ? this.visibleRows - 1 : count - 1);
                }
            } else {
                --this.selectedRow;
            }

            // Any move clears scrollOffset2, so screen -44 picks its scroll amount again from
            // zero.
            this.scrollOffset2 = 0;
        }
    }

    /**
     * Pops the top entry of listA and restores the screen described by the entry that is now on
     * top, according to its type. Input is disabled first. listA must hold at least two entries,
     * because the new top is read right after the removal.
     */
    public final void returnToPrevious() {
        GameState.inputHandler.setEnabled(false);
        GameState.getInstance().listA.removeElementAt(GameState.getInstance().listA.size() - 1);
        byte listIndex = (byte) GameState.getInstance().listA.size();
        switch (((PendingAction) GameState.getInstance().listA.elementAt(listIndex - 1)).type) {
            // Types 10, 11 and 31 drop title and nameTable before restoring. Type 10 also
            // reapplies the itemMenu label through setSelection, and type 11 reopens it through
            // handleCommand with mode 1.
            case 10:
                GameState.getInstance().title = null;
                GameState.getInstance().nameTable = null;
                this.setSelection(GameState.getInstance().itemMenu.getLabel(), GameState.getInstance().itemMenu.labelId);
                this.restoreState();
                return;
            case 11:
                GameState.getInstance().title = null;
                GameState.getInstance().nameTable = null;
                this.handleCommand((byte) 1, GameState.getInstance().itemMenu.getLabel());
                this.restoreState();
                return;
            // Type 13 keeps nameTable and requests the icon of each of its items again. It then
            // reopens the auction view (command -39) with auctionTitle instead of calling
            // restoreState.
            case 13:
                GameState.getInstance().title = null;
                if (GameState.getInstance().nameTable != null) {
                    Enumeration enumeration = GameState.getInstance().nameTable.elements();

                    while (enumeration.hasMoreElements()) {
                        GameController.getInstance();
                        GameController.requestIcon(((Item) enumeration.nextElement()).iconId, "prop");
                    }
                }

                this.resetSelection();
                this.handleCommand((byte) -39, GameState.getInstance().auctionTitle);
                return;
            case 31:
                GameState.getInstance().title = null;
                GameState.getInstance().nameTable = null;
                this.restoreState();
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the selection from whichever table the current choice uses: choice 0 reads
     * mapTable at slotIndex, and choice 1 reads nameTable at the position from getItemY.
     */
    public final void redrawList() {
        if (this.choice == 0) {
            this.selectItem(GameState.getInstance().mapTable, this.slotIndex);
        }

        if (this.choice == 1) {
            this.selectItem(GameState.getInstance().nameTable, this.getItemY());
        }
    }

    /**
     * Resets scrolling, then requests the "prop" icon for every item in the table. A null table
     * only resets.
     */
    public final void showItems(Hashtable items) {
        this.resetScrollState();
        if (items != null) {
            Enumeration e = items.elements();
            while (e.hasMoreElements()) {
                Item item = (Item) e.nextElement();
                Log.getInstance();
                new StringBuilder("->>_po.shtIcon=").append(item.iconId);
                GameController.getInstance();
                GameController.requestIcon(item.iconId, "prop");
            }
        }
    }

    /**
     * Moves slotIndex over two rows of four slots. Directions 1 and 2 change the row by
     * subtracting or adding 4 modulo 8: slot 6 goes to 2, and slot 1 goes to -3 + 8 = 5.
     * Directions 3 and 4 step left and right. Afterwards the item is reselected from mapTable on
     * screens -7 and -5, and from nameTable on other screens.
     */
    private void moveSelection(int i) {
        switch (i) {
            case 1:
                if (this.slotIndex == 8) {
                    return;
                }

                this.slotIndex -= 4;
                if (this.slotIndex < 0) {
                    this.slotIndex += 8;
                }
                break;
            case 2:
                if (this.slotIndex == 8) {
                    return;
                }

                this.slotIndex += 4;
                if (this.slotIndex > 7) {
                    this.slotIndex -= 8;
                }
                break;
            case 3:
                // Left works only in inputMode 0 and not from slot 8. Screen -5 wraps slot 0 to 7.
                // Elsewhere, leaving the first column of either row (slot 0 to -1, or slot 4 to 3)
                // jumps to slot 8 and builds info text, 0 on screen -7 and 4 otherwise. It returns
                // without reselecting an item.
                if (this.slotIndex != 8 && this.inputMode == 0) {
                    --this.slotIndex;
                    if (this.screenId == -5) {
                        if (this.slotIndex < 0) {
                            this.slotIndex = 7;
                        }
                        break;
                    }

                    if (this.slotIndex >= 0 && this.slotIndex != 3) {
                        break;
                    }

                    this.slotIndex = 8;
                    if (this.screenId == -7) {
                        this.buildInfoText(0);
                        return;
                    }
                    this.buildInfoText(4);
                    return;
                }
                return;
            case 4:
                // Right moves from slot 8 onto slot 0 and wraps slot 7 to 0. It works only in
                // inputMode 0.
                if (this.inputMode != 0) {
                    return;
                }

                if (this.slotIndex == 8) {
                    this.slotIndex = 0;
                    break;
                }
                ++this.slotIndex;
                if (this.slotIndex > 7) {
                    this.slotIndex = 0;
                }
                break;
            default:
                break;
        }

        if (this.screenId != -7 && this.screenId != -5) {
            this.selectItem(GameState.getInstance().nameTable, this.slotIndex);
            return;
        }
        this.selectItem(GameState.getInstance().mapTable, this.slotIndex);
    }

    /**
     * Shows item i from the table and chooses the soft-key setup through setSelection, whose first
     * argument depends on screenId and on whether the item exists. The per-item fields (itemName,
     * items2, currentFrame) are cleared first, so a missing item leaves them empty.
     * resetScrollState always ends the call.
     */
    public final void selectItem(Hashtable hashtable, int i) {
        GameState.getInstance().isDead = false;
        if (GameController.getInstance().entityLists != null) {
            GameController.getInstance().entityLists = null;
        }

        this.currentFrame = 0;
        this.items2 = null;
        this.itemName = "";
        if (hashtable != null) {
            if (hashtable.containsKey(i)) {
                Item item = (Item) hashtable.get(Integer.valueOf(i));
                if (item.durationType != 0 && item.durationLeft == 0) {
                    int[] frames = Config.frameTable;
                }

                // Builds the display name, adding " +level" only when level is positive: name
                // "Sword" with level 3 gives "Sword +3", and level 0 gives just "Sword".
                StringBuffer buffer = new StringBuffer();
                buffer.append(item.name);
                if (item.level > 0) {
                    buffer.append(" +");
                    buffer.append(item.level);
                }

                this.itemName = buffer.toString();
                GameController.getInstance();
                GameController.handleAction(item.actionId);
                // Screen 10 never builds description lines. Elsewhere, an empty description
                // triggers applyMatchData for this table and index, leaving items2 null. A
                // non-empty one is tag-expanded and wrapped to the screen width minus both margins
                // and 12 more.
                if (this.screenId != 10) {
                    String description;
                    if ((description = item.description).equals("")) {
                        this.items2 = null;
                        GameController.getInstance().applyMatchData(hashtable, i);
                    } else {
                        this.items2 = TextUtil.wrapText(TextUtil.expandTags(description), Config.screenWidth - 2 * Renderer.getInstance().margin - 12);
                    }
                }

                if (this.screenId == -35) {
                    this.currentFrame = item.frame;
                    this.setSelection(4, 2);
                } else if (this.screenId == -72) {
                    this.currentFrame = item.frame;
                    // On screen -72, the setup depends on sourceTab. Tab 0 checks cache for the id
                    // selected in listView, and tab 2 checks nameTable for the index selected in
                    // dialogA. A hit gives 4 and a miss gives 100; a null table leaves the setup
                    // unchanged.
                    switch (this.sourceTab) {
                        case 0:
                            if (GameState.getInstance().cache != null) {
                                if (GameState.getInstance().cache.containsKey(new Integer(this.listView.getSelectedId()))) {
                                    this.setSelection(4, 2);
                                    break;
                                }
                                this.setSelection(100, 2);
                            }
                            break;
                        case 2:
                            if (GameState.getInstance().nameTable != null) {
                                if (GameState.getInstance().nameTable.containsKey(new Integer(GameState.getInstance().dialogA.getSelectedIndex()))) {
                                    this.setSelection(4, 2);
                                    break;
                                }
                                this.setSelection(100, 2);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (this.screenId != 9) {
                    if (this.screenId == -7) {
                        this.setSelection(19, 2);
                    } else {
                        // Screen -11 picks 4 for tradeable items and 22 otherwise. It returns
                        // early, so the viewMode 3 override below does not apply to it.
                        if (this.screenId != -70 && this.screenId == -11) {
                            this.currentFrame = item.frame;
                            if (item.tradeable != 0) {
                                this.setSelection(4, 2);
                            } else {
                                this.setSelection(22, 2);
                            }

                            this.resetScrollState();
                            return;
                        }

                        // On other screens, a locked focus gives 100. Compare mode at menu level 4
                        // gives 0, and the default is 4.
                        if (this.focus.locked) {
                            this.setSelection(100, 2);
                        } else if (this.compareMode && this.menuLevel == 4) {
                            this.setSelection(0, 2);
                        } else {
                            this.setSelection(4, 2);
                        }
                    }
                } else {
                    this.setSelection(4, 2);
                }
            } else if (this.screenId == -35) {
                if (AppConfig.world.marketOpen) {
                    this.setSelection(1, 2);
                } else {
                    this.setSelection(4, 2);
                }
            } else if (GameState.getInstance().busyState != 0 || (this.screenId != 10 || this.choice != 1) && this.screenId != 33 && this.screenId != 36 && this.screenId != 37 && this.screenId != 39
                    || this.focus.locked) {
                this.setSelection(100, 2);
            } else {
                this.setSelection(4, 2);
            }
        } else if ((GameState.getInstance().busyState != 0 || (this.screenId != 10 || this.choice != 1) && this.screenId != 36 && this.screenId != 37 && this.screenId != 39 || this.focus.locked)
                && this.screenId != -35) {
            this.setSelection(100, 2);
        } else {
            this.setSelection(4, 2);
        }

        // viewMode 3 overrides every earlier choice with 4. The only exception is the early return
        // for screen -11.
        if (this.viewMode == 3) {
            this.setSelection(4, 2);
        }

        this.resetScrollState();
    }

    /**
     * Opens the quest view on the focus tab. Tab 0 lists eventsB and lays the list out when it has
     * entries. Other tabs list questList, with setup 23 when it is null and 20 when it exists.
     * Both paths rebuild the shared xCoords array from the text width limit and the list height.
     */
    public final void showQuests() {
        this.title3 = "Nhi\u1ec7m V\u1ee5";
        this.resetSelection();
        this.questTab = this.focus.tab;
        if (this.questTab == 0) {
            if (GameState.getInstance().eventsB != null && !GameState.getInstance().eventsB.isEmpty()) {
                this.itemCount = (short) GameState.getInstance().eventsB.size();
                this.layoutList(this.itemCount, this.getCursorIndex(), this.visibleRows);
                this.setSelection(4, 2);
            } else {
                this.itemCount = 0;
                this.setSelection(100, 2);
            }
        } else if (this.questList == null) {
            this.itemCount = 0;
            this.setSelection(23, 2);
        } else {
            this.itemCount = (short) this.questList.size();
            this.setSelection(20, 2);
        }

        GameState.getInstance().xCoords = Painter.createFilledArray(TextUtil.getWidthLimit(), (short) Config.listHeight, 1144385017);
    }

    /**
     * Recounts questList without changing the tab; every outcome uses setup 4. A null questList
     * counts as zero entries.
     */
    public final void refreshQuests() {
        this.resetSelection();
        if (this.questList == null) {
            this.itemCount = 0;
            this.setSelection(4, 2);
        } else {
            this.itemCount = (short) this.questList.size();
            this.setSelection(4, 2);
        }

        GameState.getInstance().xCoords = Painter.createFilledArray(TextUtil.getWidthLimit(), (short) Config.listHeight, 1144385017);
    }

    /**
     * Moves inside a product with up to three item tables, where cursorY is the column (0 for
     * firstItems, 1 for the second or third table) and selectedRow the index in that column.
     * Directions 1 and 2 switch column, and 3 and 4 move up and down. A type 2 product without
     * firstItems ignores the call.
     */
    private void scrollItems2(byte b) {
        Hashtable firstItems = ((Product) GameState.getInstance().displayMode.elementAt(0)).firstItems;
        Hashtable secondItems = ((Product) GameState.getInstance().displayMode.elementAt(0)).secondItems;
        Hashtable thirdItems = ((Product) GameState.getInstance().displayMode.elementAt(0)).thirdItems;
        byte type;
        if ((type = ((Product) GameState.getInstance().displayMode.elementAt(0)).type) != 2 || firstItems != null) {
            switch (b) {
                case 1:
                    // Column switches only work for products other than type 2 that have
                    // firstItems plus a second or third table. Switching clamps the row to the new
                    // table's last index: row 7 with a firstItems size of 5 becomes 4.
                    if (type != 2 && (secondItems != null || thirdItems != null) && firstItems != null) {
                        this.cursorY = 0;
                        if (this.selectedRow > firstItems.size() - 1) {
                            this.selectedRow = (short) (firstItems.size() - 1);
                        }

                        this.resetScrollState();
                    }
                    break;
                case 2:
                    if (type != 2 && (secondItems != null || thirdItems != null) && firstItems != null) {
                        if (this.cursorY == 0) {
                            this.cursorY = 1;
                            if (secondItems != null && this.selectedRow > secondItems.size() - 1) {
                                this.selectedRow = (short) (secondItems.size() - 1);
                            } else if (thirdItems != null && this.selectedRow > thirdItems.size() - 1) {
                                this.selectedRow = (short) (thirdItems.size() - 1);
                            }
                        }

                        this.resetScrollState();
                    }
                    break;
                case 3:
                    // Up turns "no row" (-1) into row 0 and otherwise stops at 0 instead of
                    // wrapping.
                    if (this.selectedRow == -1) {
                        this.selectedRow = 0;
                    } else if (this.selectedRow > 0) {
                        --this.selectedRow;
                    }

                    this.resetScrollState();
                    break;
                case 4:
                    // Down stops at the last index of the current column's table. In column 1,
                    // secondItems sets the bound when present, otherwise thirdItems.
                    if (this.cursorY == 0 && firstItems != null) {
                        if (this.selectedRow == -1) {
                            this.selectedRow = 0;
                        } else if (this.selectedRow < firstItems.size() - 1) {
                            ++this.selectedRow;
                        }
                    } else if (secondItems != null && this.selectedRow < secondItems.size() - 1) {
                        ++this.selectedRow;
                    } else if (thirdItems != null && this.selectedRow < thirdItems.size() - 1) {
                        ++this.selectedRow;
                    }

                    this.resetScrollState();
                    break;
                default:
                    break;
            }

            this.updateDescription();
        }
    }

    /**
     * Runs updateMenu, copies the first product's title, then sets itemName from the table chosen
     * by product type and column. Here chatPanel supplies primaryIndex and dialogC supplies
     * secondaryIndex. itemName stays empty when no table applies.
     */
    public final void updateDescription() {
        this.updateMenu();
        byte type = ((Product) GameState.getInstance().displayMode.elementAt(0)).type;
        this.productTitle = ((Product) GameState.getInstance().displayMode.elementAt(0)).title;
        String name = "";
        byte primaryIndex = 0;
        byte secondaryIndex = 0;
        if (GameState.getInstance().chatPanel != null && GameState.getInstance().chatPanel.open) {
            primaryIndex = GameState.getInstance().chatPanel.getSelectedIndex();
        }

        if (GameState.getInstance().dialogC != null && GameState.getInstance().dialogC.open) {
            secondaryIndex = GameState.getInstance().dialogC.getSelectedIndex();
        }

        switch (type) {
            case 0:
            case 1:
                // For types 0 and 1, column 0 prefers primaryItems and falls back to
                // secondaryItems, while column 1 always reads secondaryItems.
                if (this.cursorY == 0) {
                    if (this.primaryItems != null) {
                        this.primaryItems.get((int) primaryIndex);
                        this.primaryItems.get((int) primaryIndex);
                        name = ((Item) this.primaryItems.get((int) primaryIndex)).name;
                        break;
                    }
                    if (this.secondaryItems != null) {
                        this.secondaryItems.get((int) secondaryIndex);
                        this.secondaryItems.get((int) secondaryIndex);
                        name = ((Item) this.secondaryItems.get((int) secondaryIndex)).name;
                    }
                    break;
                }
                if (this.secondaryItems != null) {
                    this.secondaryItems.get((int) secondaryIndex);
                    this.secondaryItems.get((int) secondaryIndex);
                    name = ((Item) this.secondaryItems.get((int) secondaryIndex)).name;
                }
                break;
            case 2:
                if (this.primaryItems != null) {
                    this.primaryItems.get((int) primaryIndex);
                    this.primaryItems.get((int) primaryIndex);
                    name = ((Item) this.primaryItems.get((int) primaryIndex)).name;
                }
                break;
            default:
                break;
        }

        this.itemName = name;
    }

    /**
     * Does nothing when skillsVec is null. Otherwise it sizes the list from skillsVec, rebuilds
     * xCoords and sets lockMode to 9.
     */
    public final void initGrid() {
        if (GameState.getInstance().skillsVec != null) {
            this.resetSelection();
            this.itemCount = (short) GameState.getInstance().skillsVec.size();
            GameState.getInstance().xCoords = Painter.createFilledArray(TextUtil.getWidthLimit(), (short) Config.listHeight, 1144385017);
            GameState.getInstance().lockMode = 9;
        }
    }

    /**
     * Sizes the list from the vector and lays it out only when it has entries. A null or empty
     * vector gives itemCount 0; both paths use setup 4.
     */
    public final void showList(Vector vector) {
        this.resetSelection();
        if (vector != null && !vector.isEmpty()) {
            this.itemCount = (short) vector.size();
            this.layoutList(this.itemCount, this.getCursorIndex(), this.visibleRows);
            this.setSelection(4, 2);
            return;
        }
        this.itemCount = 0;
        this.setSelection(4, 2);
    }

    /**
     * Moves through a grid where gridColumn is the column, selectedRow the window row and cursorY
     * the scroll offset. rawFlag bounds the item count through getItemY. After the move it reloads
     * the selection for the current screen.
     */
    private void scrollCursor(byte b) {
        switch (b) {
            case 1:
                // Up first moves within the window and then scrolls. It stops at the top without
                // wrapping.
                if (this.selectedRow > 0) {
                    --this.selectedRow;
                } else if (this.cursorY != 0) {
                    --this.cursorY;
                }
                break;
            case 2:
                // Down is undone when it would pass the last item (rawFlag - 1). Past the last
                // visible row it scrolls the window instead of moving the row.
                ++this.selectedRow;
                if (this.getItemY() > GameState.getInstance().rawFlag - 1) {
                    --this.selectedRow;
                } else if (this.selectedRow > this.visibleRows2 - 1) {
                    --this.selectedRow;
                    ++this.cursorY;
                }
                break;
            case 3:
                --this.gridColumn;
                if (this.gridColumn < 0) {
                    // Left wraps to the last column. If that spot lies past the last item, it
                    // lands on the last filled column: with 4 columns and rawFlag 10, 10 % 4 - 1
                    // gives column 1.
                    this.gridColumn = (byte) (Config.gridColumns - 1);
                    if (this.getItemY() > GameState.getInstance().rawFlag - 1) {
                        this.gridColumn = (byte) (GameState.getInstance().rawFlag % Config.gridColumns - 1);
                    }
                }
                break;
            case 4:
                ++this.gridColumn;
                // Right wraps to column 0 past the last column and also past the last item.
                if (this.gridColumn > Config.gridColumns - 1 || this.getItemY() > GameState.getInstance().rawFlag - 1) {
                    this.gridColumn = 0;
                }
                break;
            default:
                break;
        }

        // Screens -35 and -72 read from cache, screen 33 opens the detail view and screen 58 runs
        // hasEntry. All other screens reselect from nameTable.
        if (this.screenId != -35 && this.screenId != -72) {
            if (this.screenId == 33) {
                this.openDetail();
            } else if (this.screenId == 58) {
                this.hasEntry();
            } else {
                this.selectItem(GameState.getInstance().nameTable, this.getItemY());
            }
        } else {
            this.selectItem(GameState.getInstance().cache, this.getItemY());
        }
    }
}
