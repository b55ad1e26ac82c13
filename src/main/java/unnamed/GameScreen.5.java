/*
 * Draws and drives several panels of one game screen: a skill upgrade comparison, a quest list,
 * item lists with a speech bubble, a socket-style slot grid and detail views. Nearly all data is
 * read from the GameState and Session singletons, and player choices go out through PacketSender.
 * Setup methods (initComponents, refreshSkillDisplay, initWidgets, computeListLayout,
 * refreshLists) fill fields such as listX, visibleRows2, gridX and the typed skill vectors, which
 * the draw methods read later, so each setup step must run before its matching draw. Many actions
 * end with setSelection, called with 0, 4 or 100 and a second argument of 2.
 */
package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements NetworkLink {
    private Hashtable primaryTable;
    private Hashtable secondaryTable;
    private String statusLabel;
    private int scrollOffset;
    private int scrollLimit;
    /**
     * Full-screen grid built in initComponents from rows, columns, cellHeights and cellWidths; the
     * y of its cells (2,1), (3,1) and (4,1) places the buttons, the tab layout and the item
     * dialog.
     */
    private TileGrid bagGrid;
    /**
     * The width of its cell (2,1) sets the frame widths in the quest and detail panels, so it must
     * be assigned before either of them is drawn.
     */
    private TileGrid infoPanel;
    /**
     * Starts null; drawHeader reads its cell (2,1), so it must be assigned before drawHeader runs.
     */
    private TileGrid detailGrid = null;
    private Image backgroundImage;
    private Sprite[] icons;
    public String[] labels2;
    private boolean autoOpen;
    private byte frameStyle;
    private byte iconStyle;
    private byte displayMode;
    private int panelHeight;
    private int panelWidth;
    private int panelX;
    private int panelY;
    private int gridHeight;
    private int gridWidth;
    private int gridX;
    private int gridY;
    private int cellGap;
    private int headerTop;
    private int infoBoxHeight;
    private int[] gradient;
    /**
     * Column and row counts passed to the bagGrid TileGrid, giving one column of six rows by
     * default.
     */
    private short columns = 1;
    private short rows = 6;
    private short alignment;
    private short listX;
    /**
     * Set by refreshSkillDisplay: 16 when labels2 is null, otherwise the font height; it is also
     * the height of the gradient.
     */
    private short rowHeight;
    private short contentWidth;
    private short contentLeft;
    private short[] cellWidths;
    private short[] cellHeights;
    public ItemGrid listPanel;
    /**
     * Three sprites loaded once by initWidgets; setupView and initWidgets then pick frames 4 and 5
     * on cells 1 and 2.
     */
    public Sprite[] cells;
    public BagPanel closeButton;
    public ScrollList cursor;
    private String footer;
    public String title2 = "";
    private String detailText = "";
    public String message;
    public String[] items2;
    private String[] itemNames;
    private String[] buttonLabels;
    /**
     * Tab strip whose selected index is copied into boxState by updateItemCount and
     * drawQuestPanel.
     */
    public TabLayout layout = new TabLayout();
    public Vector entries;
    public boolean dirty4;
    /**
     * Always false in the code shown, so openDetail always reads the id and name from nameTable.
     */
    private boolean hasMore = false;
    public boolean shown;
    public byte page;
    public byte mode;
    public byte screenId;
    public byte gridVisibleRows;
    /**
     * Number of itemNames rows visible at once, computed by computeListLayout and used as the
     * scroll window in drawListPanel and drawItemList.
     */
    private byte visibleRows2;
    private byte cellSize;
    private byte actionIndex;
    public byte phase;
    public byte boxState;
    public byte visibleRows;
    /**
     * Base size that drives the slot panel and grid dimensions in initWidgets.
     */
    public int slotSize;
    private int labelOffset;
    public int rightInset;
    /**
     * Reset to 0 on every updateItemCount call, then set to the size of the list chosen by
     * guildStatus.
     */
    public short barX;
    public short selectedRow;
    /**
     * Offset added to each visible row number to index the arrays being drawn.
     */
    public short cursorY;
    public static GameScreen instance = null;
    /**
     * A value of 1 or 2 chooses which slot states isInvalidIndex accepts; it also chooses the
     * title in setupView (1 or any other value).
     */
    public static byte filterMode;
    public static byte slotAction;

    /**
     * Stacks two frames comparing the current and next effect of the skill under the cursor;
     * boxState 0 reads typeOneSkills, any other value typeTwoSkills, so refreshLists must have
     * built those vectors, and a cursor past their size makes elementAt throw.
     */
    private void drawSkillUpgrade() {
        Session.getInstance();
        Session.drawTitle("Nâng Cấp Kỹ Năng");
        // Example: screenHeight 320 gives areaHeight 320-38-31-12 = 239 and boxHeight (239-8)>>1 =
        // 115, so the second frame starts at 46+115+4 = 165.
        int areaHeight = GameData.screenHeight - 38 - 31 - 12;
        int boxWidth = GameData.viewWidth - 24 - 12;
        int boxHeight = areaHeight - 8 >> 1;
        DrawUtil.drawFrame(18, 46, boxWidth, boxHeight, new int[]{14995858, 16642234}, true);
        String[] currentLines = TextUtil.wrap(boxState == 0
                ? TextUtil.format(((Skill) GameState.getInstance().typeOneSkills.elementAt(getInstance().getCursorIndex())).currentEffect)
                : TextUtil.format(((Skill) GameState.getInstance().typeTwoSkills.elementAt(getInstance().getCursorIndex())).currentEffect), boxWidth);
        DrawUtil.drawString("Cấp Độ Hiện Tại", GameData.viewWidth >> 1, 46, 9263661, 17);
        // The text height leaves room for the heading row: with fontHeight 14 and boxHeight 115 it
        // is 115-7+2-14 = 96.
        TextUtil.drawLines(currentLines, 46 + GameData.fontHeight, boxHeight - (GameData.fontHeight >> 1) + 2 - GameData.fontHeight);
        DrawUtil.drawFrame(18, boxHeight + 46 + 4, boxWidth, boxHeight, new int[]{14995858, 16642234}, true);
        String[] nextLines = TextUtil.wrap(boxState == 0
                ? TextUtil.format(((Skill) GameState.getInstance().typeOneSkills.elementAt(getInstance().getCursorIndex())).nextEffect)
                : TextUtil.format(((Skill) GameState.getInstance().typeTwoSkills.elementAt(getInstance().getCursorIndex())).nextEffect), boxWidth);
        DrawUtil.drawString("Cấp Độ Tiếp Theo", GameData.viewWidth >> 1, boxHeight + 46 + 4, 9263661, 17);
        TextUtil.drawLines(nextLines, boxHeight + 46 + 4 + GameData.fontHeight, boxHeight - (GameData.fontHeight >> 1) + 2 - GameData.fontHeight);
    }

    /**
     * Rebuilds both typed skill vectors; call it after skills or extraSkills change and before the
     * upgrade view reads them by cursor index.
     */
    public static void refreshLists() {
        buildTypeOneList();
        buildTypeTwoList();
    }

    /**
     * The (int) cast boxes the key as an Integer, so nameTable keys must be Integers; a null
     * table, a missing key or a null record sends nothing.
     */
    public static void applyEntryEffect(byte entryId, byte value) {
        RecordData record;
        if (GameState.getInstance().nameTable != null && GameState.getInstance().nameTable.containsKey((int) entryId)
                && (record = (RecordData) GameState.getInstance().nameTable.get((int) entryId)) != null) {
            PacketSender.sendByteCommand(record.code, value);
        }
    }

    // Collects the skills of type 1 from both skill lists.
    private static void buildTypeOneList() {
        // Indexes below skills.size() come from skills and the rest from extraSkills shifted by
        // that size: with 3 skills and 2 extras, index 3 maps to extraSkills[0]. When skills is
        // null the total is 0 and the loop never runs.
        int total = GameState.getInstance().skills == null ? 0 : GameState.getInstance().skills.size()
                + (GameState.getInstance().extraSkills == null ? 0 : GameState.getInstance().extraSkills.size());
        // A new vector replaces the old one on every call, and skills keep their source order with
        // the skills entries first.
        GameState.getInstance().typeOneSkills = new Vector<>();
        for (int index = 0; index < total; index++) {
            if (index < GameState.getInstance().skills.size()) {
                if (((Skill) GameState.getInstance().skills.elementAt(index)).type == 1) {
                    GameState.getInstance().typeOneSkills.addElement(GameState.getInstance().skills.elementAt(index));
                }
            } else if (GameState.getInstance().extraSkills != null
                    && ((Skill) GameState.getInstance().extraSkills.elementAt(index - GameState.getInstance().skills.size())).type == 1) {
                GameState.getInstance().typeOneSkills.addElement(
                        GameState.getInstance().extraSkills.elementAt(index - GameState.getInstance().skills.size()));
            }
        }
    }

    // Collects the skills of type 2 from both skill lists.
    private static void buildTypeTwoList() {
        // Uses the same index mapping and null handling as buildTypeOneList, but keeps only skills
        // whose type is 2.
        int total = GameState.getInstance().skills == null ? 0 : GameState.getInstance().skills.size()
                + (GameState.getInstance().extraSkills == null ? 0 : GameState.getInstance().extraSkills.size());
        GameState.getInstance().typeTwoSkills = new Vector<>();
        for (int index = 0; index < total; index++) {
            if (index < GameState.getInstance().skills.size()) {
                if (((Skill) GameState.getInstance().skills.elementAt(index)).type == 2) {
                    GameState.getInstance().typeTwoSkills.addElement(GameState.getInstance().skills.elementAt(index));
                }
            } else if (GameState.getInstance().extraSkills != null
                    && ((Skill) GameState.getInstance().extraSkills.elementAt(index - GameState.getInstance().skills.size())).type == 2) {
                GameState.getInstance().typeTwoSkills.addElement(
                        GameState.getInstance().extraSkills.elementAt(index - GameState.getInstance().skills.size()));
            }
        }
    }

    /**
     * Linear scan that returns the index of the first skill whose id matches, or -1 when the
     * vector is null or has no match.
     */
    public static int indexOfSkill(Vector vector, int id) {
        int notFound = -1;
        if (vector != null) {
            for (int index = 0; index < vector.size(); index++) {
                if (((Skill) vector.elementAt(index)).id == id) {
                    return index;
                }
            }
            return notFound;
        }
        return notFound;
    }

    /**
     * Creates three empty RecordData entries only when chatBubbles is null; a vector that already
     * exists is left as it is, whatever its size.
     */
    private static void ensureSlots() {
        if (GameState.getInstance().chatBubbles == null) {
            GameState.getInstance().chatBubbles = new Vector<>(3);
            for (int index = 0; index < 3; index++) {
                GameState.getInstance().chatBubbles.insertElementAt(new RecordData(), index);
            }
            return;
        }
    }

    /**
     * Copies the tab selection into boxState, then sets barX to the size of the list chosen by
     * guildStatus (0 listB, 1 listI, 2 listJ, 3 listH, 4 listD, 5 listC, 6 listE, 7 listG, 8
     * listF). A null list leaves barX at 0, and any other status skips both barX and setSelection.
     */
    public final void updateItemCount() {
        barX = 0;
        byte selected = layout.selected;
        if (boxState != selected) {
            boxState = selected;
        }
        if (GameState.getInstance().guildStatus == 0) {
            if (GameState.getInstance().listB != null) {
                barX = (short) GameState.getInstance().listB.size();
            }
            setSelection(4, 2);
        } else if (GameState.getInstance().guildStatus == 6) {
            if (GameState.getInstance().listE != null) {
                barX = (short) GameState.getInstance().listE.size();
            }
            setSelection(4, 2);
        } else if (GameState.getInstance().guildStatus == 2) {
            if (GameState.getInstance().listJ != null) {
                barX = (short) GameState.getInstance().listJ.size();
            }
            setSelection(4, 2);
        } else if (GameState.getInstance().guildStatus == 5) {
            if (GameState.getInstance().listC != null) {
                barX = (short) GameState.getInstance().listC.size();
            }
            setSelection(4, 2);
        } else if (GameState.getInstance().guildStatus == 4) {
            if (GameState.getInstance().listD != null) {
                barX = (short) GameState.getInstance().listD.size();
            }
            setSelection(4, 2);
        } else if (GameState.getInstance().guildStatus == 1) {
            if (GameState.getInstance().listI != null) {
                barX = (short) GameState.getInstance().listI.size();
            }
            setSelection(4, 2);
        } else if (GameState.getInstance().guildStatus == 3) {
            if (GameState.getInstance().listH != null) {
                barX = (short) GameState.getInstance().listH.size();
            }
            setSelection(4, 2);
        } else if (GameState.getInstance().guildStatus == 8) {
            if (GameState.getInstance().listF != null) {
                barX = (short) GameState.getInstance().listF.size();
            }
            setSelection(4, 2);
        } else if (GameState.getInstance().guildStatus == 7) {
            if (GameState.getInstance().listG != null) {
                barX = (short) GameState.getInstance().listG.size();
            }
            setSelection(4, 2);
        }
        // One-shot flag: the next call after dirty4 is set clears the row selection to -1 and
        // lowers the flag again.
        if (dirty4) {
            selectedRow = -1;
            dirty4 = false;
        }
    }

    /**
     * The mode argument also becomes the upper bound used by selectNext. Example: viewWidth 240
     * gives contentWidth 204 and contentLeft (240-204)/2 = 18, which centers the content.
     */
    public final void refreshSkillDisplay(byte displayMode) {
        this.displayMode = displayMode;
        contentWidth = (short) (GameData.viewWidth - 36);
        contentLeft = (short) ((GameData.viewWidth - contentWidth) / 2);
        if (labels2 == null) {
            rowHeight = 16;
        } else {
            rowHeight = GameData.fontHeight;
        }
        gradient = DrawUtil.createGradient(GameData.viewWidth, rowHeight, 895490824);
    }

    /**
     * Moves boxState down but never below 0; the result tells whether it moved.
     */
    private boolean selectPrevious() {
        if (boxState > 0) {
            boxState--;
            return true;
        }
        return false;
    }

    /**
     * Moves boxState up but never past displayMode, so refreshSkillDisplay must have set that
     * bound first.
     */
    private boolean selectNext() {
        if (boxState < displayMode) {
            boxState++;
            return true;
        }
        return false;
    }

    /**
     * Selection 100 is used when the selected row is the marked row, otherwise 0.
     */
    private void showItemDetail() {
        if (selectedRow == GameState.getInstance().markedRow) {
            setSelection(100, 2);
        } else {
            setSelection(0, 2);
        }
        // itemNames holds pairs, and the text wrapped here is the second entry of the pair at the
        // cursor: cursor 2 reads index 5.
        items2 = TextUtil.wrap(itemNames[(getCursorIndex() << 1) + 1], TextUtil.getWidthLimit());
        updateDetail();
    }

    /**
     * boxState follows the tab: tab 0 lists chatLines and any other tab lists entries, and only
     * tab 1 draws the right-aligned second header column.
     */
    private void drawQuestPanel(Graphics graphics) {
        drawTitleBar(graphics, "Nhiệm Vụ");
        boxState = layout.selected;
        int listTop = layout.bottomY + GameData.fontHeight + 4;
        int headerHeight = GameData.fontHeight + 2;
        // Reserves the scroll bar width on the right only while the session shows a scroll bar.
        rightInset = Session.getInstance().scrollBarShown ? (int) ScrollList.barWidth : 0;
        DrawUtil.drawFrame(10, layout.bottomY + 2, infoPanel.getCell(2, 1).width - 12 - 8 - rightInset, headerHeight,
                new int[]{15195580}, true);
        // Anchors 20, 24 and 17 are the MIDP TOP|LEFT, TOP|RIGHT and TOP|HCENTER values used for
        // this header and the counter line.
        DrawUtil.drawString("Tên Nhiệm Vụ", 12, layout.bottomY + 2, 0, 20);
        if (boxState == 1) {
            DrawUtil.drawString("Vị Trí Nhiệm Vụ", GameData.viewWidth - 12 - rightInset, layout.bottomY + 2, 0, 24);
        }
        drawList(graphics, screenId, boxState == 0 ? GameState.getInstance().chatLines : entries, (short) 12,
                (short) listTop, selectedRow, cursorY, visibleRows);
        DrawUtil.drawString(new StringBuilder("N.Vụ T.Hoàn: ").append(GameState.getInstance().countA).append(" / ")
                        .append(GameState.getInstance().countB).toString(),
                GameData.viewWidth >> 1, GameData.screenHeight - GameData.fontHeight - 4, 0, 17);
    }

    /**
     * Order matters: bagGrid must exist before layout.setup reads its cell (3,1), and layout.setup
     * must run before the dialog, whose height uses layout.bottomY.
     */
    private void initComponents() {
        bagGrid = new TileGrid((short) 0, (short) 0, GameData.viewWidth, GameData.screenHeight, rows, columns,
                cellHeights, cellWidths);
        layout.setup((short) 8, bagGrid.getCell(3, 1).y, (short) (UiText.insetSmall - 8), (short) 32, buttonLabels,
                actionIndex);
        closeButton = new BagPanel((short) ((GameData.viewWidth >> 1) - 115 + 12),
                (short) (bagGrid.getCell(2, 1).y + 12), false);
        BagPanel.setAnchor((GameData.viewWidth >> 1) + 12, (short) (bagGrid.getCell(2, 1).y + 8));
        GameState.getInstance().dialogA = new ItemGrid(4, bagGrid.getCell(4, 1).y + 6, UiText.insetSmall,
                (short) (GameData.screenHeight - 38 - layout.bottomY - 12), GameState.getInstance().rawFlag, false);
        // Restores the earlier item count when a chat entry was already chosen (-1 means none).
        if (GameState.getInstance().chatSelected != -1) {
            GameState.getInstance().dialogA.setItemCount(GameState.getInstance().chatSelected);
        }
        // In auto-open mode, marks the session busy, sends the skill-use request, moves focus from
        // the tabs to the dialog, shows a notice and returns early.
        if (autoOpen) {
            Session.getInstance().setBusy(true);
            PacketSender.sendSkillUse((byte) 1, (byte) 0, 0, -1, (byte) 0);
            layout.focused = false;
            GameState.getInstance().dialogA.setActive(true);
            showNotice("Hãy Chọn Tinh Thạch Muốn Khảm");
            return;
        }
        // Otherwise the tabs take focus only when no chat entry is selected.
        layout.focused = GameState.getInstance().chatSelected == -1;
    }

    /**
     * The top frame is a quarter of the screen and shows the scrollable items2 text; the list
     * frame below it fills the height down to 38 px above the bottom.
     */
    private void drawDetailPanel(Graphics graphics, byte listId) {
        Session.getInstance();
        Session.drawTitle(title2);
        int topHeight = GameData.screenHeight >> 2;
        DrawUtil.drawFrame(10, 40, infoPanel.getCell(2, 1).width - 12 - 8, topHeight,
                new int[]{12026667, 14995858, 16642234}, true);
        TextUtil.drawScrollableLines(items2, 22, 42, topHeight - 4, 6896918);
        int listTop = topHeight + 38 + 2;
        int listHeight = GameData.screenHeight - listTop - 38;
        // Recomputed on every paint: screenHeight 320 and fontHeight 14 give topHeight 80, listTop
        // 120, listHeight 162 and 11 visible rows.
        visibleRows = (byte) (listHeight / GameData.fontHeight);
        DrawUtil.drawFrame(10, listTop, infoPanel.getCell(2, 1).width - 12 - 8, listHeight,
                new int[]{12026667, 14995858, 16642234}, true);
        drawList(graphics, listId, GameState.getInstance().detailEntries, (short) 10, (short) (topHeight + 38 + 2 + 8),
                selectedRow, cursorY, visibleRows);
        drawSoftKeys(graphics, GameData.screenMode, alignment);
    }

    private void drawMessage(Graphics graphics) {
        Session.getInstance();
        Session.drawTitle(title2);
        if (items2 != null) {
            // The cursor gets the current items2 lines on every paint; with no text only the title
            // and soft keys are drawn.
            cursor.setLines(items2);
            cursor.paint(graphics);
        }
        drawSoftKeys(graphics, GameData.screenMode, alignment);
    }

    /**
     * The key is getItemY boxed as an Integer. An untracked key clears the tracker and detailText
     * and selects 100; a tracked key reads the id and name from nameTable, which must then hold
     * that key, and selects 4.
     */
    public final void openDetail() {
        if (PlayerUnit.active.trackedEntries == null
                || !PlayerUnit.active.trackedEntries.containsKey(new Integer(getItemY()))) {
            if (QuestTracker.current != null) {
                QuestTracker.current = null;
            }
            detailText = "";
            setSelection(100, 2);
            return;
        }
        int entryId = 0;
        if (!hasMore) {
            entryId = ((RecordData) GameState.getInstance().nameTable.get(new Integer(getItemY()))).id;
            detailText = ((RecordData) GameState.getInstance().nameTable.get(new Integer(getItemY()))).name;
        }
        if (QuestTracker.current == null) {
            new QuestTracker();
        }
        if (entryId == PlayerUnit.active.currentId) {
            detailText = detailText;
        }
        setSelection(4, 2);
    }

    /**
     * The state test passes only records whose state is 2, and each one adds a marker with its id,
     * position and state; a null trackedEntries map does nothing.
     */
    public static void sendPendingRequests() {
        if (PlayerUnit.active.trackedEntries != null) {
            Enumeration elements = PlayerUnit.active.trackedEntries.elements();
            while (elements.hasMoreElements()) {
                RecordData record;
                if ((record = (RecordData) elements.nextElement()).state != 0 && record.state != 1 && record.state == 2) {
                    PlayerUnit.active.addMarker(record.id, record.posX, record.posY, record.state);
                }
            }
            return;
        }
    }

    /**
     * Both nameTable and labelTable must be non-null; selection 100 is used when neither holds the
     * getItemY key, otherwise 4.
     */
    public final void hasEntry() {
        if ((RecordData) GameState.getInstance().nameTable.get(new Integer(getItemY())) == null
                && (RecordData) GameState.getInstance().labelTable.get(new Integer(getItemY())) == null) {
            setSelection(100, 2);
            return;
        }
        setSelection(4, 2);
    }

    private void drawFinalPanel(Graphics graphics) {
        // Example: screenHeight 320, menuHeight 40 and fontHeight 14 give areaHeight
        // 320-40-28-2-12 = 238 and areaTop 320-3-238-14 = 65.
        short areaHeight = (short) (GameData.screenHeight - GameData.menuHeight - (GameData.fontHeight << 1) - 2 - 12);
        short areaTop = (short) (GameData.screenHeight - 3 - areaHeight - 14);
        graphics.setColor(13866046);
        // Clears the whole screen to one color before the grid and popup are drawn over it.
        graphics.fillRect(0, 0, GameData.viewWidth, GameData.screenHeight);
        drawItemGrid(graphics, GameState.getInstance().nameTable, areaTop, areaHeight, cellSize, selectedRow, cursorY,
                gridVisibleRows);
        paintNumberPopup(graphics, PlayerUnit.statusIcon, -1, alignment + 6, true);
    }

    /**
     * Hides the menu bar, then places the list below the text block and sizes its scroll window.
     */
    private void computeListLayout() {
        GameState.menuBar.setVisible(false);
        short halfHeight = (short) (GameData.screenHeight / 2);
        // The total of text lines, names and one spacer line is cast to a byte before it is
        // compared with maxVisibleLines; this branch reads items2.length, so items2 must be set
        // when the list overflows.
        if ((byte) ((items2 != null ? items2.length : 0) + itemNames.length + 1) > GameData.maxVisibleLines) {
            byte fitRows = (byte) ((halfHeight - GameData.fontHeight - GameData.headerHeight) / GameData.fontHeight);
            if (items2.length > fitRows) {
                listX = (short) (halfHeight + GameData.fontHeight);
            } else {
                // Example: halfHeight 160, fontHeight 14 and headerHeight 20 give fitRows
                // (160-14-20)/14 = 9; with 4 text lines listX = 14+20+5*14 = 104 and visibleRows2
                // = (320-104-48)/14 = 12.
                listX = (short) (GameData.fontHeight + GameData.headerHeight + (items2.length + 1) * GameData.fontHeight);
            }
            visibleRows2 = (byte) ((GameData.screenHeight - listX - 40 - 8) / GameData.fontHeight);
            return;
        }
        // When everything fits, the list goes right under the header if there is no text,
        // otherwise at half screen height, and every name is visible.
        if (items2 == null) {
            listX = (short) (GameData.fontHeight + GameData.headerHeight);
        } else {
            listX = (short) (GameData.screenHeight >> 1);
        }
        visibleRows2 = (byte) itemNames.length;
    }

    /**
     * Clears the target and nameTable before restoreState runs. In mode 3 the dialog count is
     * reset and no request is sent; in every other mode the request id is sent with zero values.
     */
    private void closeScreen(byte requestId) {
        GameState.getInstance().currentTarget = null;
        GameState.getInstance().nameTable = null;
        if (mode == 3) {
            GameState.getInstance().dialogA.setItemCount(0);
        }
        restoreState();
        GameState.getInstance().pendingAction = 0;
        if (mode != 3) {
            PacketSender.sendByteBlob(requestId, (short) 0, 0);
        }
    }

    private void drawListPanel(Graphics graphics) {
        // The log header gets the name count, the cursor index and the visible row count; a null
        // itemNames counts as 0.
        Session.getInstance().drawLog(graphics, title2, 9263661, itemNames == null ? 0 : itemNames.length,
                getCursorIndex(), visibleRows);
        if (footer != null && !footer.equals("")) {
            int footerWidth = GameData.titleFont.stringWidth(footer) + 10;
            byte footerHeight = GameData.fontHeight;
            // Shift binds after subtraction, so this centers the footer: viewWidth 240 and a 90 px
            // footer give x = 75.
            int footerX = GameData.viewWidth - footerWidth >> 1;
            int footerY = GameData.screenHeight - footerHeight - 10;
            DrawUtil.drawAlignedString(footer, footerX, footerY, footerWidth, footerHeight, (short) 3, 16777215);
        }
        if (itemNames != null && GameState.getInstance().isVisible) {
            DrawUtil.drawFrame(12, listX, TextUtil.getWidthLimit(), GameData.screenHeight - listX - 37,
                    new int[]{12026667, 16442771, 16642234}, true);
            PanelRenderer.getInstance().fillRect(12, listX + selectedRow * GameData.fontHeight, TextUtil.getWidthLimit(),
                    GameData.fontHeight);
            short[] iconIds = null;
            String[] labels = null;
            // Icons and labels come from the last LevelData in listA, and only while an item menu
            // is open.
            if (GameState.getInstance().itemMenu != null && GameState.getInstance().listA != null) {
                iconIds = ((LevelData) GameState.getInstance().listA.elementAt(GameState.getInstance().listA.size() - 1)).iconIds;
                labels = ((LevelData) GameState.getInstance().listA.elementAt(GameState.getInstance().listA.size() - 1)).labels;
            }
            // When names overflow the window, row plus cursorY indexes the arrays and a scroll bar
            // is drawn; otherwise every name is drawn from row 0.
            if (itemNames.length > visibleRows2) {
                for (byte row = 0; row < visibleRows2; row++) {
                    drawLabel(graphics, row, labels == null ? null : labels[row + cursorY],
                            iconIds == null ? (short) 0 : iconIds[row + cursorY], itemNames[row + cursorY],
                            GameState.getInstance().plainText ? 0 : GameData.statValues[0],
                            (short) (GameData.viewWidth >> 2), (short) (listX + row * GameData.fontHeight),
                            getCursorIndex() == row);
                }
                Session.getInstance().drawScrollBar(GameData.viewWidth - 12, listX, GameData.screenHeight - 35,
                        visibleRows2, itemNames.length, getCursorIndex());
            } else {
                for (byte row = 0; row < itemNames.length; row++) {
                    drawLabel(graphics, row, labels == null ? null : labels[row], iconIds == null ? (short) 0 : iconIds[row],
                            itemNames[row + cursorY], GameState.getInstance().plainText ? 0 : GameData.statValues[0],
                            (short) (GameData.viewWidth >> 2), (short) (listX + row * GameData.fontHeight),
                            getCursorIndex() == row);
                }
            }
        }
        if (GameState.getInstance().itemMenu != null) {
            GameState.getInstance().itemMenu.paint(graphics, (int) GameData.menuX, (int) GameData.menuY);
        }
        // Speech bubble with a pointer on its left side.
        String[] bubbleText = items2;
        int bubbleX = GameData.bubbleX;
        int bubbleY = GameData.bubbleY;
        int bubbleWidth = GameData.bubbleWidth;
        int bubbleHeight = GameData.bubbleHeight;
        int width = bubbleWidth;
        int top = bubbleY;
        int left = bubbleX;
        String[] lines = bubbleText;
        // The outline goes first, then the tip triangle and its two edges; the fill inset by one
        // pixel then covers the tip's base so tip and box join. Example: bubbleY 100 and height 60
        // put the tip at y 115, spanning 110 to 120, 10 px left of the box.
        DrawUtil.drawRoundRect(left, top, width, bubbleHeight, 17, 17, 9263661);
        int tipX = left - 10;
        int tipY;
        int tipTop = (tipY = top + (bubbleHeight >> 2)) - 5;
        int tipBottom = tipY + 5;
        DrawUtil.fillTriangle(tipX, tipY, left + 1, tipTop, left + 1, tipBottom);
        DrawUtil.drawLine(tipX, tipY, left, tipBottom - 1, 9263661);
        DrawUtil.drawLine(tipX, tipY, left, tipTop - 1, 9263661);
        DrawUtil.fillRoundRect(left + 1, top + 1, width - 1, bubbleHeight - 1, 17, 17, 16314576);
        // With no items2 text, a fixed greeting is wrapped to the bubble width minus 12.
        if (lines == null) {
            lines = TextUtil.wrap("Hôm nay thời tiết thật tốt, mọi người hãy ra ngoài đi dạo!",
                    GameData.bubbleWidth - 12);
        }
        TextUtil.drawScrollableLines(lines, left + 6, top + 3, bubbleHeight - 6, 0);
    }

    private void drawItemList(Graphics graphics) {
        drawTooltip(title2, itemNames.length, getCursorIndex(), visibleRows);
        graphics.setColor(0);
        // The text block spans from below the title to two rows plus 16 px above listX.
        drawStringList(graphics, items2, (short) (GameData.fontHeight + 16),
                (short) (listX - (GameData.fontHeight << 1) - 16));
        PanelRenderer.getInstance().fillRect(12, listX + selectedRow * GameData.fontHeight, TextUtil.getWidthLimit(),
                GameData.fontHeight);
        // In the scrolling branch a name is drawn only inside the image check, while in the branch
        // below names are drawn even without an image.
        if (itemNames.length > visibleRows2) {
            for (byte row = 0; row < visibleRows2; row++) {
                short rowY = (short) (listX + row * GameData.fontHeight);
                if (backgroundImage != null) {
                    GameUI.getInstance();
                    GameUI.drawCentered(backgroundImage, (short) 13, rowY, (byte) 20);
                    graphics.drawString(itemNames[row + cursorY], 29, rowY, 20);
                }
            }
            Session.getInstance().drawScrollBar(GameData.viewWidth - 12, listX, GameData.screenHeight - 35, visibleRows2,
                    itemNames.length, getCursorIndex());
            return;
        }
        for (byte row = 0; row < itemNames.length; row++) {
            short rowY = (short) (listX + row * GameData.fontHeight);
            if (backgroundImage != null) {
                GameUI.getInstance();
                GameUI.drawCentered(backgroundImage, (short) 13, rowY, (byte) 20);
            }
            graphics.drawString(itemNames[row], 29, rowY, 20);
        }
    }

    /**
     * Clears the scroll state, puts the panel one font row plus 2 px below a header at 50, and
     * builds selectable widgets.
     */
    private void setupView() {
        resetScrollState();
        headerTop = 50;
        panelY = headerTop + GameData.fontHeight + 2;
        initWidgets(panelY, true);
        // In auto-open mode the slot table binding is left as it is; otherwise it follows
        // nameTable and the dialog's selected index.
        if (!autoOpen) {
            setCurrentTable(GameState.getInstance().nameTable, GameState.getInstance().dialogA.getSelectedIndex());
        }
        listPanel.setItemCount(GameState.getInstance().chatChannel);
        cells[1].setFrame(4);
        cells[2].setFrame(5);
        listPanel.showStatusInfo();
        title2 = filterMode == 1 ? "Chọn vị trí lỗ bạn muốn khảm tinh thạch"
                : "Chọn vị trí lỗ bạn muốn tách tinh thạch";
        setSelection(0, 2);
    }

    /**
     * Sprites are loaded only on the first call and kept afterwards. Example: viewWidth 240,
     * slotSize 30 and cellGap 4 give panelWidth 208, panelHeight 120, gridWidth 170, gridX
     * ((208-170)>>1)+16+15 = 50, gridY panelY+27 and gridHeight 105.
     */
    public final void initWidgets(int panelY, boolean selectable) {
        if (cells == null) {
            cells = new Sprite[3];
            for (int index = 0; index < cells.length; index++) {
                cells[index] = SpriteLoader.load(1,
                        SpriteLoader.buildKey("inlayui", new StringBuilder(String.valueOf(index)).append("inlayui").toString()),
                        "inlayui", "inlayui", "ingame");
            }
        }
        cells[1].setFrame(4);
        panelX = 16;
        this.panelY = panelY;
        panelWidth = GameData.viewWidth - 24 - 8;
        panelHeight = slotSize << 2;
        gridX = (panelWidth - (slotSize + cellGap) * 5 >> 1) + panelX + (slotSize >> 1);
        gridY = this.panelY + (slotSize << 1) / 5 + (slotSize >> 1);
        gridWidth = (slotSize + cellGap) * 5;
        gridHeight = (slotSize + cellGap + 1) * 3;
        // The grid is built with 15 cells, five columns by three rows, matching gridWidth and
        // gridHeight.
        listPanel = new ItemGrid(gridX, gridY, gridWidth, gridHeight, 15, selectable);
        // The slot label is drawn one panel height below panelY.
        labelOffset = panelHeight;
        GameState.getInstance().slotsDirty = false;
    }

    public final void drawSelectionBox(Graphics graphics) {
        // The frame moves up one font row per grid page, so it scrolls together with the grid.
        DrawUtil.drawFrame(panelX, panelY - ItemGrid.pageIndex * GameData.fontHeight, panelWidth, panelHeight - 4,
                new int[]{12026667, 14995858, 16642234}, true);
        listPanel.paint(graphics);
        int tableKey = GameState.getInstance().chatLimit;
        // The table entry at chatLimit must exist, because its slot label is read on every paint.
        String slotLabel = ((RecordData) GameState.getInstance().chatPrefs.get(tableKey)).slotLabel;
        if (screenId == 11) {
            DrawUtil.drawString(slotLabel, GameData.viewWidth >> 1, panelY + labelOffset, 9263661, 17);
        }
        if (GameState.getInstance().statusBusy) {
            DrawUtil.drawString(slotLabel, (GameData.viewWidth >> 1) - 65,
                    panelY + labelOffset - 5 - ItemGrid.pageIndex * GameData.fontHeight - 1, 1110603, 20);
        }
    }

    // Tells whether the slot state fits the current filter mode.
    private static boolean isInvalidIndex(int slot) {
        // The key is boxed as an Integer. Mode 1 accepts state 1 and mode 2 accepts states 2, 3 or
        // 4; any other mode or a missing entry gives false, and slot must be within slotStates.
        int tableKey = GameState.getInstance().chatLimit;
        if (GameState.getInstance().chatPrefs.containsKey(tableKey)) {
            byte[] slotStates = ((RecordData) GameState.getInstance().chatPrefs.get(tableKey)).slotStates;
            if (filterMode == 1) {
                if (slotStates[slot] == 1) {
                    return true;
                }
                return false;
            }
            if (filterMode == 2) {
                if (slotStates[slot] != 2 && slotStates[slot] != 3 && slotStates[slot] != 4) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the table and key read by drawSelectionBox and isInvalidIndex; the table is stored as
     * given, with no check.
     */
    public static void setCurrentTable(Hashtable table, int tableKey) {
        GameState.getInstance().chatPrefs = table;
        GameState.getInstance().chatLimit = tableKey;
    }

    /**
     * Draws a single-row item grid under the title, then a frame inset 14 px into detailGrid cell
     * (2,1), 28 px narrower than that cell, with detailText centered at its top; every paint ends
     * with setSelection(0, 2).
     */
    private void drawHeader(Graphics graphics, String headerTitle) {
        Session.getInstance();
        Session.drawTitle(headerTitle);
        drawItemGrid(graphics, GameState.getInstance().nameTable, (short) (GameData.fontHeight + 3), GameData.menuHeight,
                cellSize, selectedRow, cursorY, (byte) 1);
        DrawUtil.drawFrame(detailGrid.getCell(2, 1).x + 12 + 2, detailGrid.getCell(2, 1).y + GameData.fontHeight,
                detailGrid.getCell(2, 1).width - 24 - 4, infoBoxHeight,
                new int[]{16049801, 15768897, 14995858}, true);
        DrawUtil.drawString(detailText, GameData.viewWidth / 2, detailGrid.getCell(2, 1).y + GameData.fontHeight + 2,
                9263661, 17);
        setSelection(0, 2);
    }
}
