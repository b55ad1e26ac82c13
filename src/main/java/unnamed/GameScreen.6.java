/*
 * Draws and drives a list screen whose rows all come from the shared GameState singleton: relation
 * lists of PlayerEntry rows, record and mail lists, item lists whose extra popup depends on
 * GameState.lockMode, and a detail box built from partyMenu. Loader methods such as setItems2,
 * reloadItems, filterByKind, selectItem and selectRecord set itemCount and visibleRows, call
 * adjustScroll, and finish with setSelection. The draw methods then read cursorY as the offset
 * added to each visible row's index, and selectedRow as the highlighted row inside that window.
 * handleStateChange watches layout.selected and, when the tab changes, sends a request and
 * switches screenId. createLayout is the only shown code that assigns infoPanel, so it must run
 * before drawTitleBar or drawRelations.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScreen implements ScreenHandler {
   private int listHeight;
   private int scrollOffset;
   private int buttonHeight;
   private int panelY;
   private int panelWidth;
   private int lastIndex;
   /**
    * Grid built by createLayout; the relation views place their box, scroll bar and detail cursor
    * in its cell (2, 1).
    */
   private TileGrid infoPanel;
   private Sprite[] items;
   private String title;
   public String caption = "";
   private String[] labels;
   public String[] labels2;
   /**
    * Set by drawTextRow and drawMultiLine to record whether the last popup went above the selected
    * row; drawTextRow keeps the old value on middle rows.
    */
   private boolean popupAbove;
   private byte pageCount;
   private int detailHeight;
   private int columnCount;
   private int guildWidth;
   private int drawnItems;
   private int lastWidth;
   /**
    * Lower limit used when placing popups and the product list; nothing shown assigns it.
    */
   private short bottomY;
   private short boxHeight;
   private short boxX;
   private short boxPadX;
   private short bodyY;
   public Cursor cursor;
   public String title2 = "";
   private String detailText = "";
   public String title3;
   public String[] items2;
   public TabMenu layout = new TabMenu();
   public Vector entries;
   /**
    * Must be true before drawRelations paints the highlight or any relation rows.
    */
   private boolean dirty3;
   public boolean visible;
   private byte categoryId;
   /**
    * Chooses the list variant: -31, -32 and -33 are the three relation tabs set in
    * handleStateChange, and -48 is tested in drawEntry.
    */
   public byte screenId;
   public byte boxState;
   public byte flagA;
   public byte actionState;
   public byte visibleRows;
   /**
    * Index into vecA saved by selectRank and read back by reloadItems to find the same category
    * row in mapB.
    */
   private byte lastCategory;
   public byte rankType;
   private int lastState;
   public int scrollBarWidth;
   public short itemCount;
   public short selectedRow;
   public short cursorY;
   /**
    * Looked up by RecordData.cardIndex in drawInfoList, so every card index in the data must be a
    * valid position in this array.
    */
   private static String[] cardLabels;

   /**
    * Paints the relation tabs: a title bar, a header with three columns, a highlight bar, then one
    * PlayerEntry row per line. lastState is overwritten here on every draw, so handleStateChange
    * only sees a tab change if it runs before the next draw.
    */
   private void drawRelations(Graphics graphics) {
      this.drawTitleBar(graphics, "Danh Sách Quan Hệ");
      this.lastState = this.layout.selected;
      int listTop = this.layout.bottomY + GameData.fontHeight + 4;
      // Pages hold 20 entries, so auctionSlotA is a 1-based page number; page 3 starts at entry (3
      // - 1) * 20 = 40.
      short first = (short)((GameState.getInstance().auctionSlotA - 1) * 20);
      // No page draws more than 20 rows, even when more rows would fit on screen.
      byte maxRows = (byte)(this.visibleRows > 20 ? 20 : this.visibleRows);
      int row = 0;
      int headerHeight = GameData.fontHeight + 2;
      // The right-hand column moves left by the bar width only while the chat scroll bar is
      // showing, so it never overlaps the bar.
      this.scrollBarWidth = ChatManager.getInstance().showing ? Cursor.barWidth : 0;
      DrawUtil.drawFrame(10, this.layout.bottomY + 2, this.infoPanel.getCell(2, 1).width - 12 - 8 - this.scrollBarWidth, headerHeight, new int[]{15195580}, true);
      DrawUtil.drawString("Tên Nhân Vật", 12, this.layout.bottomY + 2, 0, 20);
      DrawUtil.drawString("Cấp Độ", GameData.viewWidth >> 1, this.layout.bottomY + 2, 0, 17);
      DrawUtil.drawString("Phái", GameData.viewWidth - 12 - this.scrollBarWidth, this.layout.bottomY + 2, 0, 24);
      if (this.dirty3 && GameState.getInstance().eventsA != null && !GameState.getInstance().eventsA.isEmpty() && GameState.getInstance().xCoords != null) {
         // The highlight is drawn before the rows so the row text lands on top of it.
         PanelRenderer.getInstance().fillRect(10, listTop + this.selectedRow * GameData.fontHeight, TextUtil.getWidthLimit() + 6 - this.scrollBarWidth, GameData.fontHeight);
      }

      short index;
      // The first tab draws itemCount rows straight from the page start, with no scroll offset.
      if (this.screenId == -31 && this.dirty3 && this.itemCount != 0) {
         for(index = first; index < first + this.itemCount; ++index) {
            this.drawEntry((PlayerEntry)GameState.getInstance().eventsA.elementAt(index), (short)(listTop + row * GameData.fontHeight), index, this.selectedRow);
            ++row;
         }
      }

      // The other two tabs go on only while the list is loaded and not empty; any other screen
      // stops here.
      if (this.screenId != -32 && this.screenId != -33 || !this.dirty3 || GameState.getInstance().eventsA == null || GameState.getInstance().eventsA.isEmpty()) {
         return;
      }

      // When the page holds more rows than fit, only maxRows rows are drawn, each taken from index
      // + cursorY so the window scrolls through the page.
      if (this.itemCount > maxRows) {
         for(index = first; index < first + maxRows; ++index) {
            this.drawEntry((PlayerEntry)GameState.getInstance().eventsA.elementAt(index + this.cursorY), (short)(GameData.fontHeight + 4 + row * GameData.fontHeight), index, this.selectedRow);
            ++row;
         }
      } else {
         for(index = first; index < first + this.itemCount; ++index) {
            this.drawEntry((PlayerEntry)GameState.getInstance().eventsA.elementAt(index), (short)(listTop + row * GameData.fontHeight), index, this.selectedRow);
            ++row;
         }
      }

   }

   /**
    * Builds the player detail view: a label box filled from partyMenu, then a scrolling Cursor
    * under it that shows the relation text. The grid is rebuilt on every call.
    */
   private void buildDetailBox() {
      this.createLayout();
      // With no guildFlags, only the selection is set and no box or cursor is built.
      if (GameState.getInstance().guildFlags > 0) {
         // The race entry picks one of two fixed labels: the first for race 1, the second for any
         // other value.
         String[] values = new String[]{GameState.getInstance().partyMenu.name, "" + GameState.getInstance().partyMenu.level, BattleUnit.getTypeName(GameState.getInstance().partyMenu.classType), GameState.getInstance().partyMenu.race == 1 ? "Long Tộc" : "Ma Tộc", GameState.getInstance().partyMenu.guildName};
         this.boxPadX = 16;
         this.bodyY = 46;
         this.boxX = (short)((GameData.viewWidth >> 1) - GameData.sideMargin - this.boxPadX - 4);
         // The box is never shorter than 113: a panel height of 90 gives 113, while 120 gives 128.
         this.boxHeight = (short)(105 > PanelRenderer.getInstance().panelHeight ? 113 : PanelRenderer.getInstance().panelHeight + 8);
         PanelRenderer.getInstance().setLabels(UiText.infoLabels, values, this.boxPadX + this.boxX + 2, this.bodyY + 2);
         // The cursor fills the space left between the 38-pixel top bar, the 31-pixel bottom bar,
         // a 12-pixel margin, the box and a 4-pixel gap; with viewHeight 320 and boxHeight 113 it
         // is 320 - 38 - 31 - 12 - 113 - 4 = 122.
         this.detailHeight = GameData.viewHeight - 38 - 31 - 12 - this.boxHeight - 4;
         int textTop = this.bodyY + this.boxHeight + 4;
         // This must come before the Cursor is built, because the Cursor takes this.title as its
         // text.
         this.buildDetailText();
         this.cursor = new Cursor(this.title, this.infoPanel.getCell(2, 1).left + 12 + 4, textTop, this.infoPanel.getCell(2, 1).width - 24, this.detailHeight, 8142636);
      }

      this.setSelection(4, 2);
   }

   /**
    * Joins four label and name pairs from partyMenu, one per line, each ending in a newline, and
    * stores the result in title; it always returns true.
    */
   private boolean buildDetailText() {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(UiText.loveLabels[0]);
      buffer.append(GameState.getInstance().partyMenu.spouseName);
      buffer.append("\n");
      buffer.append(UiText.loveLabels[1]);
      buffer.append(GameState.getInstance().partyMenu.masterName);
      buffer.append("\n");
      buffer.append(UiText.loveLabels[2]);
      buffer.append(GameState.getInstance().partyMenu.discipleName);
      buffer.append("\n");
      buffer.append(UiText.loveLabels[3]);
      buffer.append(GameState.getInstance().partyMenu.partnerName);
      buffer.append("\n");
      this.title = buffer.toString();
      return true;
   }

   /**
    * Shared frame for the relation tabs: backdrop, caption, the tab strip, then a box from the
    * bottom of the tabs down to 31 pixels above the screen bottom, with row markers at its right
    * edge.
    */
   private void drawTitleBar(Graphics graphics, String text) {
      PanelRenderer.getInstance();
      PanelRenderer.drawBackdrop();
      PanelRenderer.getInstance().drawCaptionBar(text, 9263661, UiText.centerOffsetX, 0, UiText.insetLarge);
      this.layout.paint(graphics);
      PanelRenderer.getInstance().drawBox(this.infoPanel.getCell(2, 1).left, this.layout.bottomY, this.infoPanel.getCell(2, 1).width, GameData.viewHeight - this.layout.bottomY - 31, new int[]{8142636, 14995858, 16314576});
      // The bar sits inside the right edge of grid cell (2, 1), 2 pixels in from the border.
      int barX = this.infoPanel.getCell(2, 1).left + this.infoPanel.getCell(2, 1).width - Cursor.barWidth - 2;
      int top = this.layout.bottomY;
      int height = GameData.viewHeight - this.layout.bottomY - 31;
      // Row markers follow visibleRows, itemCount and the current cursor index, so those must be
      // up to date before drawing.
      ChatManager.getInstance().drawRows(barX, top, top + height, this.visibleRows, this.itemCount, this.getCursorIndex());
   }

   /**
    * Same frame as drawTitleBar but without tabs: the box always spans the full width from y = 38
    * down to 31 pixels above the bottom.
    */
   private void drawTabTitle(String text) {
      PanelRenderer.getInstance();
      PanelRenderer.drawBackdrop();
      short width = GameData.viewWidth;
      int height = GameData.viewHeight - 38 - 31;
      PanelRenderer.getInstance().drawCaptionBar(text, 9263661, UiText.centerOffsetX, 0, UiText.insetLarge);
      PanelRenderer.getInstance().drawBox(0, 38, width, height, new int[]{8142636, 14995858, 16314576});
      // Works out to viewWidth - 6 - barWidth / 2; for a width of 240 and a bar width of 8 that is
      // 230.
      int barX = 6 + (GameData.viewWidth - 12) - (Cursor.barWidth >> 1);
      int barHeight = GameData.viewHeight - 38 - 31;
      ChatManager.getInstance().drawRows(barX, 38, barHeight + 38, this.visibleRows, this.itemCount, this.getCursorIndex());
   }

   private void createLayout() {
      // Four columns weighted 10, 12, 66 and 12, which add up to 100, and one row weighted 100,
      // covering the whole view.
      this.infoPanel = new TileGrid((short)0, (short)0, GameData.viewWidth, GameData.viewHeight, (short)4, (short)1, new short[]{10, 12, 66, 12}, new short[]{100});
   }

   /**
    * Acts only when the tab index differs from lastState. Tabs 0, 1 and 2 send text command
    * subtypes 1, 2 and 3, and switch to screens -31, -32 and -33.
    */
   private void handleStateChange() {
      byte selected = this.layout.selected;
      if (this.lastState != selected) {
         this.lastState = selected;
         switch(this.lastState) {
            case 0:
               ChatManager.getInstance().setShown(true);
               PacketSender.sendTextCommand((byte)1, (byte)1, "");
               this.handleCommand((byte)-31, "Bạn Bè");
               return;
            case 1:
               ChatManager.getInstance().setShown(true);
               PacketSender.sendTextCommand((byte)1, (byte)2, "");
               this.handleCommand((byte)-32, "Bất Hữu");
               return;
            case 2:
               ChatManager.getInstance().setShown(true);
               PacketSender.sendTextCommand((byte)1, (byte)3, "");
               this.handleCommand((byte)-33, "Kẻ Thù");
            default:
         }
      }
   }

   /**
    * Draws one relation row: a name clipped to half the screen, the level centred, and the class
    * name right-aligned. Offline players get a fixed non-black color and dashes in place of level
    * and class.
    */
   private void drawEntry(PlayerEntry entry, short y, short row, short selected) {
      int nameWidth = (GameData.viewWidth >> 1) - 12;
      this.scrollBarWidth = ChatManager.getInstance().showing ? Cursor.barWidth : 0;
      // The row is highlighted when its index equals the selected index passed in.
      TextUtil.drawTextRow(entry.name, 12, y, nameWidth, entry.online ? 0 : 12697792, 1, selected == row);
      if (this.screenId == -48) {
         DrawUtil.drawString(entry.online ? "" + entry.level : "-- ", GameData.viewWidth >> 1, y, entry.online ? 0 : 12697792, 17);
         String typeName = "";
         if (entry.online) {
            typeName = BattleUnit.getTypeName(entry.classType);
         }

         DrawUtil.drawString(entry.online ? typeName : "--", GameData.viewWidth - 12 - this.scrollBarWidth, y, entry.online ? 0 : 12697792, 24);
      } else {
         DrawUtil.drawString(entry.online ? "" + entry.level : "-- ", GameData.viewWidth >> 1, y, entry.online ? 0 : 12697792, 17);
         String typeName = "";
         if (entry.online) {
            typeName = BattleUnit.getTypeName(entry.classType);
         }

         DrawUtil.drawString(entry.online ? typeName : "--", GameData.viewWidth - 12 - this.scrollBarWidth, y, entry.online ? 0 : 12697792, 24);
      }

   }

   /**
    * Draws a record list: column headers one line above the first row, a highlight bar, then up to
    * visibleRows records starting at cursorY, and finally the number popup.
    */
   private void drawInfoList(Vector records, Graphics graphics) {
      // A null list is reported to the header as zero items.
      this.updateHeader(this.title2, records != null ? records.size() : 0, this.getCursorIndex(), this.visibleRows);
      this.layout.paint(graphics);
      if (records != null && !records.isEmpty()) {
         short offset = this.cursorY;
         short rowTop = (short)(70 + GameData.fontHeight);
         short highlightTop = (short)(70 + GameData.fontHeight);
         short selected = this.selectedRow;
         graphics.setColor(0);
         // Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER in the MIDP Graphics API.
         graphics.drawString("Loại:", 16, rowTop - GameData.fontHeight, 20);
         graphics.drawString("Tiêu Đề:", GameData.viewWidth / 2, rowTop - GameData.fontHeight, 17);
         graphics.drawString("Người Gửi:", GameData.viewWidth - 12 - 3 * GameData.fontHeight, rowTop - GameData.fontHeight, 20);
         PanelRenderer.getInstance().fillRect(12, highlightTop + selected * GameData.fontHeight, TextUtil.getWidthLimit(), GameData.fontHeight);
         // With fewer records than rows, all of them are drawn from the start; 3 records and 8
         // visible rows give count 3 and offset 0, which keeps row + offset in range.
         int count = this.visibleRows;
         if (count > records.size()) {
            count = records.size();
            offset = 0;
         }

         for(short row = 0; row < count; ++row) {
            RecordData record = (RecordData)records.elementAt(row + offset);
            // The sender column is right-aligned by hand: its x is the right margin minus the
            // measured text width plus 12.
            short senderWidth = (short)(GameData.titleFont.stringWidth(record.iconName) + 12);
            graphics.setColor(record.color);
            graphics.drawString(cardLabels[record.cardIndex], 16, (short)(rowTop + row * GameData.fontHeight), 20);
            graphics.drawString(record.ownerName, GameData.viewWidth / 2, (short)(rowTop + row * GameData.fontHeight), 17);
            graphics.drawString(record.iconName, GameData.viewWidth - 12 - senderWidth, (short)(rowTop + row * GameData.fontHeight), 20);
         }

         this.paintNumberPopup(graphics, AppConfig.popupX, -1, this.bottomY + 4, true);
      }

   }

   /**
    * Draws the item list, then an extra per-mode panel chosen by GameState.lockMode; every mode
    * except 2, 7 and 9 ends with the number popup.
    */
   private void drawItemList(Vector records, Graphics graphics) {
      this.updateHeader(this.title2, records != null ? records.size() : 0, this.getCursorIndex(), this.visibleRows);
      this.drawList(graphics, this.screenId, records, (short)12, (short)(GameData.fontHeight + 16), this.selectedRow, this.cursorY, this.visibleRows);
      switch(GameState.getInstance().lockMode) {
         case 1:
            // The quantity popup appears only for a nonzero quantity.
            if (records != null && ((Skill)records.elementAt(this.getCursorIndex())).quantity != 0) {
               this.drawTextRow(graphics, "" + ((Skill)records.elementAt(this.getCursorIndex())).quantity, "", true);
            }

            this.paintNumberPopup(graphics, AppConfig.popupX, -1, this.bottomY + 6, true);
            return;
         case 2: {
            StringBuffer buffer = new StringBuffer();
            // A currentValue of -1 shows as " - ", so the text reads " -  / max" when there is no
            // current value.
            if (AppConfig.gameWorld.currentValue == -1) {
               buffer.append(" - ");
            } else {
               buffer.append(AppConfig.gameWorld.currentValue);
            }

            buffer.append(" / ");
            buffer.append(AppConfig.gameWorld.maxValue);
            // The text's right edge sits past the centred title by the width of the sample
            // "200/200" plus 5 pixels, which leaves room for a count of that size.
            short textX = (short)(GameData.viewWidth / 2 + GameData.titleFont.stringWidth(AppConfig.gameWorld.title) / 2 + GameData.titleFont.stringWidth("200/200") + 5);
            TextUtil.drawOutlinedString(graphics, buffer.toString(), textX, 2, GameData.colorPalette[1], GameData.colorPalette[0], 24);
            this.setSelection(GameState.getInstance().auctionSlotA, GameState.getInstance().auctionSlotB);
            return;
         }
         case 3:
            // The two recipe frames are drawn only in actionState 3.
            if (this.actionState == 3) {
               ChatManager.getInstance();
               ChatManager.showCaption(this.caption);
               int areaHeight = GameData.viewHeight - 38 - 31 - 12;
               int frameWidth = GameData.viewWidth - 24 - 12;
               // Shift binds after subtraction, so this is (areaHeight - 8) / 2; with viewHeight
               // 320, areaHeight is 239 and each frame is 115 pixels tall.
               int frameHeight = areaHeight - 8 >> 1;
               DrawUtil.drawFrame(18, 46, frameWidth, frameHeight, new int[]{14995858, 16642234}, true);
               TextUtil.drawStringList(this.items2, 46 + GameData.fontHeight, frameHeight - (GameData.fontHeight >> 1) + 2 - GameData.fontHeight);
               // The second frame starts 4 pixels below the first, at 46 + frameHeight + 4.
               DrawUtil.drawFrame(18, frameHeight + 46 + 4, frameWidth, frameHeight, new int[]{14995858, 16642234}, true);
               DrawUtil.drawString("Nguyên Liệu", GameData.viewWidth >> 1, frameHeight + 46 + 4, 9263661, 17);
               short productTop = (short)(GameData.fontHeight + 3 + GameData.iconHeight + 3 + GameData.fontHeight + 2 + 3 + 13);
               this.drawProductList(graphics, (DataRecord)records.elementAt(this.getCursorIndex()), productTop, (short)(this.bottomY - 3 - 13 - productTop));
            }

            this.paintNumberPopup(graphics, AppConfig.popupX, -1, this.bottomY + 6, true);
            return;
         case 4:
            if (records != null) {
               int parentId = ((RecordData)records.elementAt(this.getCursorIndex())).parentId;
               byte level = ((RecordData)records.elementAt(this.getCursorIndex())).level;
               this.drawTextRow(graphics, String.valueOf(parentId), String.valueOf(level), true);
            }

            this.paintNumberPopup(graphics, AppConfig.popupX, -1, this.bottomY + 6, true);
            return;
         case 5:
         case 6:
            // The description popup needs both a loaded list and a non-empty detailText, which
            // selectItem and selectRecord fill in.
            if (GameState.getInstance().eventsA != null && !this.detailText.equals("")) {
               this.drawTextRow(graphics, this.detailText, "", false);
            }

            this.paintNumberPopup(graphics, AppConfig.popupX, -1, this.bottomY + 6, true);
            return;
         case 7:
            this.setSelection(GameState.getInstance().auctionSlotA, GameState.getInstance().auctionSlotB);
            return;
         case 8:
            if (records != null) {
               this.drawTextRow(graphics, ((RecordData)records.elementAt(this.getCursorIndex())).itemName, "", false);
            }

            this.paintNumberPopup(graphics, AppConfig.popupX, -1, this.bottomY + 6, true);
            return;
         // Elements in this mode are String arrays: index 0 is a label and index 1 the text that
         // is wrapped beside it.
         case 9:
            if (records != null) {
               this.drawMultiLine(graphics, (String[])records.elementAt(this.getCursorIndex()));
            }
         default:
      }
   }

   /**
    * Loads a list of records: clears the selection, sets the count, and fits as many rows as the
    * space between the bars allows.
    */
   private void setItems2(Vector records) {
      this.resetSelection();
      if (records != null && !records.isEmpty()) {
         this.itemCount = (short)records.size();
         // Rows fill the height left after the bars, the margin and one header line; with
         // viewHeight 320 and a font height of 16 that is (320 - 81 - 16 + 4) / 16 = 14.
         this.visibleRows = (byte)((GameData.viewHeight - 38 - 31 - 12 - GameData.fontHeight + 4) / GameData.fontHeight);
         this.adjustScroll(this.itemCount, this.getCursorIndex(), this.visibleRows);
         this.setSelection(4, 2);
      } else {
         this.itemCount = 0;
         this.setSelection(4, 2);
      }
   }

   /**
    * Variant of drawEntry that adds a status text on the right and colors each row by relation
    * type: types 3 and 2 get their own color when online, and every offline row gets the first
    * gray color.
    */
   private void drawEntryWithStatus(PlayerEntry entry, short x, short y, short row, short selected) {
      this.scrollBarWidth = ChatManager.getInstance().showing ? Cursor.barWidth : 0;
      int statusX = 6 + (GameData.viewWidth - 12) - 6 - this.scrollBarWidth;
      int nameWidth = (GameData.viewWidth >> 1) - 12 - GameData.sideMargin;
      String status = getInstance().getStatusText(entry);
      int color;
      if (entry.relation == 3) {
         color = entry.online ? 15550986 : GameData.grayColors[0];
      } else if (entry.relation == 2) {
         color = entry.online ? 15571968 : GameData.grayColors[0];
      } else {
         color = entry.online ? 0 : GameData.grayColors[0];
      }

      TextUtil.drawTextRow(entry.name, x, y, nameWidth, color, 1, selected == row);
      DrawUtil.drawString(entry.online ? "" + entry.level : "-- ", GameData.viewWidth >> 1, y, color, 17);
      DrawUtil.drawString(status, statusX, y, color, 24);
   }

   /**
    * Parses index as a position in vecA to get the ranking title and category id, then uses the
    * same position in that category's mapB list to get the rank group and id, and sends the
    * request. A non-numeric index throws NumberFormatException.
    */
   private void selectRank(String index) {
      this.resetSelection();
      this.title2 = "Bảng Xếp Hạng " + ((String[])GameState.getInstance().vecA.elementAt(Integer.parseInt(index)))[1];
      byte category = Byte.parseByte(((String[])GameState.getInstance().vecA.elementAt(Integer.parseInt(index)))[0]);
      this.categoryId = category;
      this.lastCategory = Byte.parseByte(index);
      Vector ranks = (Vector)GameState.getInstance().mapB.get(Integer.valueOf(category));
      // Column 2 of the category row is the group and column 0 is the rank id sent to the server.
      byte rankGroup = Byte.parseByte(((String[])ranks.elementAt(Integer.parseInt(index)))[2]);
      byte rankId = Byte.parseByte(((String[])ranks.elementAt(Integer.parseInt(index)))[0]);
      this.rankType = rankId;
      ChatManager.getInstance().setShown(true);
      PacketSender.sendCommandOption((byte)1, rankGroup, rankId, (byte)0, (byte)0);
   }

   /**
    * Called once ranking data has arrived: the count comes from vecD, and column 3 of the saved
    * category row decides between selection mode 4 (flag 1) and 100.
    */
   public final void reloadItems() {
      if (GameState.getInstance().stringsB != null && GameState.getInstance().vecD != null) {
         this.itemCount = (short)GameState.getInstance().vecD.size();
         this.visibleRows = (byte)((GameData.viewHeight - 38 - 31 - 12 - GameData.fontHeight + 4) / GameData.fontHeight);
         // This relies on selectRank having stored categoryId and lastCategory for the same mapB
         // entry.
         if (Byte.parseByte(((String[])((Vector)GameState.getInstance().mapB.get(new Integer(this.categoryId))).elementAt(this.lastCategory))[3]) == 1) {
            this.setSelection(4, 2);
         } else {
            this.setSelection(100, 2);
         }

      } else {
         this.itemCount = 0;
         this.setSelection(100, 2);
      }
   }

   /**
    * Draws a ranking row in four columns: position, name, guild and rank. Each x is the sum of the
    * earlier column widths, and the last argument picks alignment 0, 1 or 2.
    */
   private void drawEntryColumns(PlayerEntry entry, short x, short y, short row, short selected) {
      this.scrollBarWidth = ChatManager.getInstance().showing ? Cursor.barWidth : 0;
      int color = entry.online ? 0 : GameData.grayColors[0];
      byte position = entry.position;
      String name = entry.name;
      String guild = entry.guild;
      int rank = entry.rank;
      TextUtil.drawTextRow(String.valueOf(position), x - 2, y, this.drawnItems - 1, color, 0, selected == row);
      TextUtil.drawTextRow(name, x + this.drawnItems - 1, y, this.columnCount - 4, color, 1, selected == row);
      TextUtil.drawTextRow(guild, x + this.drawnItems + this.columnCount - 2, y, this.guildWidth - 2, color, 1, selected == row);
      TextUtil.drawTextRow(String.valueOf(rank), x + this.drawnItems + this.columnCount + this.guildWidth - 2 + this.lastWidth, y, this.lastWidth - 1, color, 2, selected == row);
   }

   /**
    * Clears every shared ranking table; afterwards reloadItems takes its empty branch until new
    * data is stored.
    */
   public static void releaseData() {
      GameState.getInstance().stringsA = null;
      GameState.getInstance().stringsB = null;
      GameState.getInstance().vecA = null;
      GameState.getInstance().vecB = null;
      GameState.getInstance().vecC = null;
      GameState.getInstance().vecD = null;
      GameState.getInstance().mapA = null;
      GameState.getInstance().mapB = null;
   }

   /**
    * Drops the filtered entries and the shared image cache and puts the list back to empty before
    * the next load.
    */
   private void resetState() {
      this.entries = null;
      this.itemCount = 0;
      GameState.getInstance().imageCache = null;
      this.setSelection(100, 2);
      this.resetSelection();
   }

   /**
    * Appends every skill whose kind equals flagA to entries; entries is created only on the first
    * match and is cleared only by resetState.
    */
   public final void filterByKind() {
      if (GameState.getInstance().eventsA != null) {
         if (GameState.getInstance().xCoords == null) {
            // The highlight image is built once and reused by later calls.
            GameState.getInstance().xCoords = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), (short)GameData.fontHeight, 1144385017);
         }

         for(byte index = 0; index < GameState.getInstance().eventsA.size(); ++index) {
            Skill skill = (Skill)GameState.getInstance().eventsA.elementAt(index);
            if (this.flagA == skill.kind) {
               if (this.entries == null) {
                  this.entries = new Vector(1, 1);
               }

               GameUI.getInstance();
               GameUI.showPropertyText(skill.properties, "prop");
               this.entries.addElement(skill);
            }
         }

         // When nothing matches, entries stays null and itemCount keeps its previous value.
         if (this.entries != null) {
            this.itemCount = (short)this.entries.size();
            this.setSelection(4, 2);
         }
      }
   }

   /**
    * Refreshes the item list around the given index, then takes the description of the item now
    * under the cursor for the mode 5 and 6 popup.
    */
   public final void selectItem(short index) {
      if (GameState.getInstance().eventsA != null && !GameState.getInstance().eventsA.isEmpty()) {
         this.itemCount = (short)GameState.getInstance().eventsA.size();
         this.adjustScroll(this.itemCount, index, this.visibleRows);
         this.detailText = ((ItemInfo)GameState.getInstance().eventsA.elementAt(this.getCursorIndex())).description;
         InputForm.getInstance();
      } else {
         this.detailText = "";
         this.itemCount = 0;
      }

      this.setSelection(4, 2);
   }

   /**
    * Builds the four-line mail text (date, title, sender, body) from the entry at index and opens
    * it in a new InfoScreen tied to this screenId.
    */
   public final void showMailDetail(short index) {
      if (GameState.getInstance().eventsA != null && !GameState.getInstance().eventsA.isEmpty()) {
         ItemInfo mail = (ItemInfo)GameState.getInstance().eventsA.elementAt(index);
         this.caption = mail.title;
         StringBuffer buffer;
         (buffer = new StringBuffer()).append("Ngày: " + mail.hint);
         buffer.append("\n");
         buffer.append("Tiêu Đề: " + this.caption);
         buffer.append("\n");
         buffer.append("Từ: " + mail.description);
         buffer.append("\n");
         buffer.append("Nội Dung: " + mail.iconName);
         new InfoScreen("Thư", 0, this.screenId);
         InfoScreen.getInstance().setText(buffer.toString());
      } else {
         this.setSelection(100, 2);
      }

   }

   // keeps the highlighted row inside the list after its size changed
   public final void adjustScroll(int count, short index, short rows) {
      // After a removal, an index past the end moves the window up one row if it is scrolled, and
      // otherwise moves the highlight up; with 5 items and index 5, one of these steps back by
      // one.
      if (index > count - 1) {
         if (this.cursorY > 0) {
            --this.cursorY;
         } else if (this.selectedRow > 0) {
            --this.selectedRow;
         }
      }

      // When the window runs past the end, it moves up one and the highlight moves down one, so
      // their sum stays the same; 10 items, 8 rows and cursorY 3 give 3 + 8 > 10, so cursorY
      // becomes 2.
      if (count > rows && this.cursorY + rows > count) {
         --this.cursorY;
         ++this.selectedRow;
      }

   }

   /**
    * Same as selectItem for RecordData lists: it clamps the cursor, copies the sender name into
    * detailText, and uses mode 100 when the list is empty.
    */
   public final void selectRecord() {
      if (GameState.getInstance().eventsA != null && !GameState.getInstance().eventsA.isEmpty()) {
         this.itemCount = (short)GameState.getInstance().eventsA.size();
         if (GameState.getInstance().xCoords == null) {
            GameState.getInstance().xCoords = DrawUtil.createFilledArray(TextUtil.getWidthLimit(), GameData.fontHeight, 1144385017);
         }

         this.adjustScroll(this.itemCount, this.getCursorIndex(), this.visibleRows);
         RecordData record;
         if ((record = (RecordData)GameState.getInstance().eventsA.elementAt(this.getCursorIndex())) != null) {
            this.detailText = record.iconName;
         }

         this.setSelection(4, 2);
      } else {
         this.detailText = "";
         this.itemCount = 0;
         this.setSelection(100, 2);
      }

   }

   /**
    * Places the price popup next to the selected row. At the first row it goes below and at the
    * last visible row above; rows in between keep the previous side.
    */
   private void drawTextRow(Graphics graphics, String text, String extra, boolean numeric) {
      short rowY = (short)(GameData.fontHeight + 16 + this.selectedRow * GameData.fontHeight);
      if (this.selectedRow == 0) {
         this.popupAbove = false;
      } else if (this.selectedRow == this.visibleRows - 1) {
         this.popupAbove = true;
      }

      this.paintPriceRow(graphics, text, extra, rowY, numeric, this.popupAbove);
   }

   /**
    * Wraps the text into the width left after the label and draws it in a right-aligned box whose
    * width comes from the first wrapped line.
    */
   private void drawMultiLine(Graphics graphics, String[] texts) {
      String[] lines = TextUtil.wrapText(texts[1], TextUtil.getWidthLimit() - GameData.titleFont.stringWidth(texts[0]));
      short width = (short)(GameData.titleFont.stringWidth(lines[0]) + 12);
      short left = (short)(GameData.viewWidth - 12 - width);
      short height = (short)(GameData.fontHeight * lines.length + 4);
      short rowY = (short)(GameData.fontHeight + 16 + this.selectedRow * GameData.fontHeight);
      short top;
      // the box goes below the selected row when it fits, otherwise above it
      if (this.bottomY - rowY >= height) {
         top = (short)(rowY + GameData.fontHeight);
         this.popupAbove = false;
      } else {
         this.popupAbove = true;
         top = (short)(rowY - GameData.fontHeight - height);
      }

      GameUI.getInstance();
      GameUI.drawPanelBackground(graphics, left, top, width, height);
      graphics.setColor(16777215);

      for(short line = 0; line < lines.length; ++line) {
         graphics.drawString(lines[line], left + 6, top + line * GameData.fontHeight + 2, 20);
      }

   }
}
