/*
 * Runs a modal panel whose mode decides both what it draws and how it reacts to keys and taps.
 * parseLines sets mode 100, a selectable list of colored rows. setTextContent sets mode 2, a row
 * of hotkey slots with a scrolling caption. setMessage sets mode 4, numeric entry with an
 * on-screen keypad, and layoutText sets whatever mode its caller passes. The host calls paint and
 * update once per frame; update turns key and touch input into one of the confirm handlers or into
 * closeDialog, and the handler reads action, selectedIndex and inputValue to choose a server
 * request or a change to shared game state. closeDialog nulls lines, so a setup method must run
 * again before the panel is shown.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TwoDialogPanel {

   /**
    * Holds one caption string in mode 2, wrapped text lines in modes 1 and 4, and triples of color
    * index, id and text in mode 100.
    */
   public String[] lines;
   String label;
   int color;
   /**
    * Number typed in mode 4, kept between 0 and maxValue by the digit handlers. handleAction also
    * reads it as a sub-choice (-1, 1 or 2) passed in through layoutText.
    */
   private int inputValue;
   /**
    * Upper bound for inputValue; resetValue jumps straight to it, and an input too large to parse
    * falls back to it.
    */
   private int maxValue;
   /**
    * Cursor position: a row in mode 100, a slot from 0 to slotCount - 1 in mode 2, or a
    * caller-supplied index that confirmInput forwards in route requests.
    */
   short selectedIndex;
   /**
    * Hotkey page, 0 or 1. handleSelect adds 13 for each page, so page 1 addresses the second block
    * of 13 shortcut entries.
    */
   short toggleState;
   byte mode;
   /**
    * Chooses the branch taken by handleAction, handleCancel, handleSelect and confirmInput; the
    * same codes appear as screen ids elsewhere.
    */
   byte action;
   short imageId;
   /**
    * Width of the box: in 16-pixel columns for modes 100 and 4, but in pixels after layoutText,
    * where paint mode 1 adds margins to it directly.
    */
   public int lineCount;
   /**
    * Box height in pixels, used both to center the box and to place the keypad under it.
    */
   public short contentHeight;
   private short maxTextWidth;
   private short textX;
   private short textY;
   private int wrapWidth;
   /**
    * Pixel width of each wrapped line, handed to ScreenManager.storeLineWidths.
    */
   private int[] lineWidths;
   short itemCount;
   byte visibleCount;
   /**
    * Highlighted row inside the visible window of the mode 3 list, counted from the window top.
    */
   public short topIndex;
   /**
    * Index of the first entry shown in the mode 3 list window; the entry under the cursor is
    * pageOffset + topIndex.
    */
   public short pageOffset;
   /**
    * Entries of the mode 3 list; drawList only draws them when kind is -53, and then casts each to
    * TextSegment.
    */
   Vector items;
   public byte kind;
   /**
    * Width reserved for the scroll bar when ChatManager shows one, subtracted from the row
    * highlight and text width.
    */
   private int offsetX;
   int boxX;
   int boxY;
   int boxWidth;
   int boxHeight;
   public int panelX;
   public int panelY;
   public int panelWidth;
   public int panelHeight;
   /**
    * Created on first use by layoutText and reused after that; paint mode 1 draws through it when
    * color is -1.
    */
   private TextLayout textLayout;
   /**
    * Grid used by mode 19 and by the action 61 tab-2 path; setExtras pushes its data into it when
    * it exists.
    */
   public ItemGrid listView;
   private Hashtable extras;
   /**
    * Shared by two modes: in mode 2 a value of 1 keeps the caption marquee scrolling, and in mode
    * 4 it records the keypad button last handled.
    */
   int state;
   short startX;
   /**
    * Y of the hotkey slot row; the caption header sits headerHeight above it.
    */
   short baseY;
   short bodyHeight;
   short padding;
   byte toggle;
   byte headerHeight;
   /**
    * Current x of the caption in mode 2. computeLayout starts it at the right screen edge when the
    * caption is too wide, and 0 otherwise.
    */
   short marqueeX;
   short marqueeWidth;
   /**
    * Number of hotkey slots shown and stepped through. The label pass in drawItemRow draws
    * slotCount + 1 labels.
    */
   private int slotCount = 8;
   // GameScreen.showTextDialog clears these three when it sets up a single-line (mode 19) panel by
   // hand. No drawing or input code of the panel reads them.
   int elapsed;
   int frame;
   int textOffset;


   // Entries look like "#S<color>F<id>[<text>]"; each one fills three slots of lines.
   public final void parseLines(String text) {
      // Worked example: "2#S1F5[Abc]#S0F7[De]" gives lines {"1","5","Abc","0","7","De"}. The color
      // is exactly one character after "#S", and the id runs from the next "F" up to "[".
      this.lineCount = 0;
      this.maxTextWidth = 0;
      // Only the first character is read as the entry count, so there are at most nine entries,
      // and the text must not hold more entries than that digit, or a later row would index past
      // the array.
      this.lines = new String[Integer.parseInt(text.substring(0, 1)) * 3];
      String rest = text.substring(1);

      for(byte row = 0; row < rest.length(); ++row) {
         int tagIndex = rest.indexOf("#S");
         this.lines[row * 3] = rest.substring(tagIndex + 2, tagIndex + 3);
         String entry;
         int idIndex = (entry = rest.substring(tagIndex + 3)).indexOf("F");
         int openIndex = entry.indexOf("[");
         this.lines[row * 3 + 1] = entry.substring(idIndex + 1, openIndex);
         int closeIndex = entry.indexOf("]");
         this.lines[row * 3 + 2] = entry.substring(openIndex + 1, closeIndex);
         rest = entry.substring(closeIndex + 1);
         // Width is measured in the title font, which paint also uses for these rows, so the box
         // and the text stay the same size.
         int width = GameData.titleFont.stringWidth(this.lines[row * 3 + 2]);
         // Grows the box width in 16-pixel columns when this row is wider than the current box.
         // For example, a 100-pixel row gives 100 / 16 + 2 = 8 columns, which is 128 pixels and
         // leaves some margin.
         if(this.lineCount << 4 < width) {
            this.lineCount = (byte)(width / 16 + 2);
         }

         if(this.maxTextWidth < width) {
            this.maxTextWidth = (short)width;
         }

         // Stops once every entry is consumed; the loop bound on row only keeps the loop finite.
         if(rest.length() <= 0) {
            break;
         }
      }

      // Height is one font line per entry plus 16 pixels of padding. For example, 3 entries at
      // font height 15 give 61 pixels.
      this.contentHeight = (short)(this.lines.length / 3 * GameData.fontHeight + 16);
      // Centers the widest row horizontally. The +8 on textY moves the first row below the box's
      // top edge.
      this.textX = (short)((GameData.screenWidth - this.maxTextWidth) / 2);
      this.textY = (short)((GameData.screenHeight - this.contentHeight) / 2 + 8);
      this.mode = 100;
   }

   private void moveUp() {
      if(this.selectedIndex > 0) {
         --this.selectedIndex;
      }

   }

   private void moveDown() {
      // Entry count is lines.length / 3, so the cursor stops on the last entry instead of
      // wrapping.
      if(this.selectedIndex < this.lines.length / 3 - 1) {
         ++this.selectedIndex;
      }

   }

   private static String replaceNameTag(String text) {
      short tagIndex;
      // Replaces only the first "#FNAME", and 6 is that tag's length, so the text after the tag is
      // kept exactly.
      if((tagIndex = (short)text.indexOf("#FNAME")) != -1) {
         StringBuffer buffer;
         (buffer = new StringBuffer()).append(text.substring(0, tagIndex));
         buffer.append(GameState.getInstance().pendingName);
         buffer.append(text.substring(tagIndex + 6));
         return buffer.toString();
      }
      return text;
   }

   /**
    * Sets up mode 2, the hotkey picker. text becomes the name shown inside the caption brackets,
    * image is the icon drawn before it, and the selection and page reset to slot 0, page 0.
    */
   public final void setTextContent(String text, short image, int textColor, byte dialogAction) {
      this.toggleState = 0;
      this.selectedIndex = 0;
      this.toggle = 0;
      this.imageId = image;
      this.color = textColor;
      this.lines = new String[1];
      this.lines[0] = text;
      // Must follow the lines assignment, because computeLayout measures lines[0] to decide
      // whether the caption needs the marquee.
      this.computeLayout();
      this.action = dialogAction;
      this.mode = 2;
   }

   public final void setExtras(Hashtable table) {
      this.extras = table;
      if(this.listView != null) {
         this.listView.setData(this.extras);
      }

   }

   /**
    * Sets up mode 4 numeric entry. max caps the typed value, selection is kept for confirmInput,
    * and inputValue starts at 0, so a confirm does nothing until a digit is entered.
    */
   public final void setMessage(String text, int max, byte dialogAction, short selection) {
      this.action = dialogAction;
      this.inputValue = 0;
      this.selectedIndex = selection;
      this.maxTextWidth = 0;
      // Because + and - bind tighter than <<, the bounds are (columns - 2) * 16 pixels. Text
      // between the default and the maximum widths gets a box sized to it. For example, 150 pixels
      // with edgeMargin 8 gives (150 + 16) / 16 + 1 = 11 columns.
      if(GameData.titleFont.stringWidth(text) > GameData.dialogColumns - 2 << 4 && GameData.titleFont.stringWidth(text) < GameData.maxDialogColumns - 2 << 4) {
         this.lineCount = (byte)((GameData.titleFont.stringWidth(text) + (GameData.edgeMargin << 1)) / 16 + 1);
      } else {
         this.lineCount = GameData.dialogColumns;
      }

      // Wraps at the default column width minus one margin, even when the box was widened above,
      // so lines never exceed the box.
      this.lines = TextUtil.wrapText(text, (GameData.dialogColumns << 4) - GameData.edgeMargin);

      for(short row = 0; row < this.lines.length; ++row) {
         if(GameData.titleFont.stringWidth(this.lines[row]) > this.maxTextWidth) {
            this.maxTextWidth = (short)GameData.titleFont.stringWidth(this.lines[row]);
         }
      }

      // The extra 30 pixels leave room under the text for the value badge drawn by paint.
      this.contentHeight = (short)(this.lines.length * GameData.fontHeight + 30);
      this.maxValue = max;
      this.mode = 4;
      // Must run after contentHeight is set, because the keypad's top edge is derived from it.
      this.layoutDialog();
      this.textY = (short)((GameData.screenHeight - this.contentHeight) / 2 + 16);
      // Centers the box, then centers the widest line inside it. For example, screen 240 and 11
      // columns give a 176-pixel box at x 32; a 150-pixel line adds (176 - 150) >> 1 = 13, so
      // textX is 45.
      this.textX = (short)((GameData.screenWidth - (this.lineCount << 4) >> 1) + ((this.lineCount << 4) - this.maxTextWidth >> 1));
   }

   /**
    * Lays out a message and switches to newMode, returning the x just right of the text block.
    * newMode 3 and 5 close the panel and open another input instead; 4 chains into numeric entry.
    */
   public final short layoutText(String text, int textColor, short selection, byte dialogAction, byte newMode, int value) {
      this.inputValue = value;
      this.color = textColor;
      this.selectedIndex = selection;
      this.action = dialogAction;
      String named = replaceNameTag(text);
      this.maxTextWidth = 0;
      // Prepares DrawUtil's default array before TextLayout runs; the same helper is used by the
      // drawing calls later.
      DrawUtil.createDefaultArray();
      if(this.textLayout == null) {
         this.textLayout = new TextLayout();
      }

      int halfWidth = GameData.screenWidth >> 1;
      String expanded = TextUtil.expandTags(named);
      // First pass wraps at half the screen width. If the result fits in half the screen height,
      // the text stays narrow; otherwise it is wrapped again at almost the full width to keep the
      // box short.
      this.textLayout.layout(expanded, textColor, halfWidth);
      this.lines = this.textLayout.getLines();
      // For example, screen 240x320, font height 15 and 5 lines give 75 + 38 = 113, which is at
      // most 160, so the wrap width stays at 120.
      if(this.lines.length * GameData.fontHeight + 38 <= GameData.screenHeight >> 1) {
         this.wrapWidth = halfWidth;
      } else {
         this.wrapWidth = (short)(GameData.screenWidth - 24 - (GameData.edgeMargin << 1));
      }

      // Sized by the untagged text length. Each wrapped line holds at least one character, so the
      // row loop below normally stays in range.
      this.lineWidths = new int[named.length()];
      this.textLayout.layout(expanded, textColor, this.wrapWidth);
      this.lines = this.textLayout.getLines();

      for(int row = 0; row < this.lines.length; ++row) {
         this.lineWidths[row] = GameData.titleFont.stringWidth(this.lines[row]);
      }

      ScreenManager.storeLineWidths(this.lineWidths);
      // Here lineCount holds the wrap width in pixels, not 16-pixel columns; the mode 1 branch of
      // paint and the textX formula below both treat it as pixels.
      this.lineCount = this.wrapWidth;

      for(byte row = 0; row < this.lines.length; ++row) {
         if(GameData.titleFont.stringWidth(this.lines[row]) > this.maxTextWidth) {
            this.maxTextWidth = (short)GameData.titleFont.stringWidth(this.lines[row]);
         }
      }

      switch(newMode) {
      case 1:
         this.contentHeight = (short)(this.lines.length * GameData.fontHeight + 38);
         break;
      case 2:
         this.toggleState = 0;
         this.selectedIndex = 0;
         this.computeLayout();
         break;
      case 3:
         this.closeDialog();
         InputForm.getInstance().buildForm((byte)20);
         break;
      case 4: {
         // Takes the option for the cursor row and current step from the last LevelData in listA;
         // its maxAmount sets the input cap.
         LevelData option = ((LevelData)GameState.getInstance().listA.elementAt(GameState.getInstance().listA.size() - 1)).children[this.selectedIndex][GameState.getInstance().stepIndex];
         if(GameState.getInstance().bagItems == null) {
            // With no bag, the message is wrapped and laid out again by setMessage, which replaces
            // lines, lineCount and maxTextWidth set above.
            this.setMessage(named, option.maxAmount, this.action, selection);
         } else {
            RecordData item = (RecordData)GameState.getInstance().bagItems.get(new Integer(GameScreen.getInstance().getItemY()));
            // A maxAmount of -1 means the item's own quantity caps the input: its count when
            // positive, otherwise its maxCount.
            if(option.maxAmount == -1) {
               this.maxValue = item.count > 0?(int)item.count:(int)item.maxCount;
            } else {
               this.maxValue = option.maxAmount;
            }
         }

         // Recomputed after setMessage, which already set the same +30 height, so both paths give
         // the keypad the same anchor.
         this.contentHeight = (short)(this.lines.length * GameData.fontHeight + 30);
         this.layoutDialog();
         break;
      }
      case 5:
         this.closeDialog();
         InputForm.getInstance().openNameInput("");
         break;
      default:
         this.contentHeight = (short)(this.lines.length * GameData.fontHeight + 16);
         break;
      }

      // Overwrites any position setMessage set, using the pixel-width form of lineCount plus
      // margins.
      this.textY = (short)((GameData.screenHeight - this.contentHeight) / 2 + 16);
      this.textX = (short)((GameData.screenWidth - (this.lineCount + GameData.edgeMargin + 4) >> 1) + (this.lineCount + GameData.edgeMargin + 4 - this.maxTextWidth >> 1));
      this.mode = newMode;
      // Right edge of the widest line plus 3 pixels, for callers that place something beside the
      // text.
      return (short)(this.textX + this.maxTextWidth + 3);
   }

   public final void paint(Graphics graphics) {
      // The first text row starts 5 pixels above textY, which leaves room for the font's ascent
      // inside the frame.
      short top = (short)(this.textY - 5);

      try {
         switch(this.mode) {
         case 1:
            DrawUtil.drawFrameAndFill(GameData.screenWidth - (this.lineCount + GameData.edgeMargin + 4) >> 1, (GameData.screenHeight - this.contentHeight) / 2, this.lineCount + GameData.edgeMargin + 4, this.contentHeight, new int[]{6494722, 16777215, 16763066, 11370322}, (byte)1);
            // A color of -1 means the text keeps the per-segment colors from TextLayout; any other
            // value paints every line in that single color.
            if(this.color != -1) {
               TextUtil.drawColoredLines(graphics, this.lines, this.textX, top, this.color);
               return;
            }

            if(this.textLayout != null) {
               this.textLayout.drawLines(graphics, this.textX, top);
               return;
            }
            break;
         case 2:
            this.drawHotkeyBar(graphics);
            return;
         case 3: {
            DrawUtil.drawFrameAndFill(this.panelX, this.panelY, this.panelWidth, this.panelHeight, new int[]{6179098, 6179098, 14020057, 6179098, 12818766, 12818766, 12818766, 12818766}, (byte)3);
            PanelRenderer.getInstance().drawCaptionBar("", 9263661, this.boxX, this.boxY, this.boxWidth);
            DrawUtil.drawCenteredString(this.label, this.boxX + (this.boxWidth >> 1), this.boxY + (this.boxHeight >> 1), 9263661);
            // Rows start 8 pixels in from the panel's left edge and 12 below its top; the scroll
            // bar position below uses the same panel rectangle.
            this.drawList(this.kind, this.items, (short)(this.panelX + 8), (short)(this.panelY + 12), this.topIndex, this.pageOffset, this.visibleCount, GameData.fontHeight);
            int barX = this.panelX + this.panelWidth - (ScrollList.barWidth >> 1);
            int barTop = this.panelY;
            int barBottom = this.panelY + this.panelHeight - GameData.fontHeight - 2;
            // Reports the absolute cursor entry (topIndex + pageOffset) against itemCount so
            // ChatManager can place the scroll thumb.
            ChatManager.getInstance().setProgressRange(barX, barTop, barBottom, this.visibleCount, this.itemCount, this.topIndex + this.pageOffset);
            return;
         }
         case 4: {
            ChatManager.getInstance();
            ChatManager.drawCenteredFrame(this.lineCount << 4, this.contentHeight);
            graphics.setColor(16314576);

            for(byte row = 0; row < this.lines.length; ++row) {
               graphics.drawString(this.lines[row], this.textX, top + 1 + row * GameData.fontHeight, 20);
            }

            // The badge sits directly under the last text line; this is the space reserved by the
            // +30 height.
            short badgeY = (short)(top + this.lines.length * GameData.fontHeight);
            drawBadge(this.inputValue, badgeY);
            NumButtonGrid.getInstance().draw(graphics);
            return;
         }
         case 19:
            this.drawSingleLine(graphics);
            return;
         case 100: {
            short boxLeft = (short)((GameData.screenWidth - (this.lineCount << 4)) / 2);
            DrawUtil.drawFrame(boxLeft, (short)((GameData.screenHeight - this.contentHeight) / 2), this.lineCount << 4, this.contentHeight, new int[]{8399402, 8399402, 16314576}, true);
            // The highlight covers the selected row across the box width minus 4 pixels on each
            // side.
            PanelRenderer.getInstance().fillRect(boxLeft + 4, this.textY + this.selectedIndex * GameData.fontHeight, (this.lineCount << 4) - 8, GameData.fontHeight);

            for(byte row = 0; row < this.lines.length / 3; ++row) {
               // The first slot of each triple is a digit used as an index into
               // GameData.statValues to get that row's color.
               graphics.setColor(GameData.statValues[Integer.parseInt(this.lines[row * 3])]);
               graphics.drawString(this.lines[row * 3 + 2], this.textX, this.textY + row * GameData.fontHeight, 20);
            }

            return;
         }
         default:
            return;
         }
      } catch (Exception ex) {
         System.err.println(new StringBuilder("Exception!! TwoDialogUI paint: ").append(ex.toString()).toString());
      }
   }

   /**
    * Sends the id of the highlighted mode 100 entry (the middle slot of its triple) and marks the
    * chat busy. The panel stays open.
    */
   private void confirmItem() {
      ChatManager.getInstance().leftBarMode = 0;
      int choice = Integer.parseInt(this.lines[this.selectedIndex * 3 + 1]);
      ChatManager.getInstance().setBusy(true);
      PacketSender.requestShopView(choice);
   }

   /**
    * Confirm handler for mode 1. A pending name takes priority, then the autoAdvance flag, then
    * the action code; each path ends in closeDialog.
    */
   private void handleAction() {
      ChatManager.getInstance().leftBarMode = 0;
      if(GameState.getInstance().pendingName != null) {
         byte count = (byte)GameState.getInstance().listA.size();
         // The target id comes from the first LevelData's counts at the cursor, and the action
         // kind from the last LevelData in listA.
         int targetId = ((LevelData)GameState.getInstance().listA.elementAt(0)).counts[GameScreen.getInstance().getCursorIndex()];
         byte actionKind = ((LevelData)GameState.getInstance().listA.elementAt(count - 1)).kind;
         ChatManager.getInstance().setBusy(true);
         PacketSender.sendObjectTabText(GameState.getInstance().itemMenu.roleId, actionKind, targetId, (byte)GameScreen.getInstance().getCursorIndex(), GameState.getInstance().pendingName);
      } else if(GameScreen.getInstance().autoAdvance) {
         ChatManager.getInstance().setBusy(true);
         PacketSender.sendObjectActionExtra(GameState.getInstance().itemMenu.roleId, GameScreen.getInstance().flagC, GameScreen.getInstance().columnIndex2, (byte)1);
      } else {
         switch(this.action) {
         // Action -35 leaves stall mode locally and on the server: it resets the player unit,
         // switches screens, and clears the stall.
         case -35:
            PlayerUnit.active.resetState();
            ScreenManager.getInstance().setScreen(3);
            PacketSender.sendStoreMode((byte)6);
            GameController.getInstance().clearStall();
            break;
         case 1: {
            ChatManager.getInstance().setBusy(true);
            byte count = (byte)GameState.getInstance().listA.size();
            int targetId = ((LevelData)GameState.getInstance().listA.elementAt(0)).counts[GameScreen.getInstance().getCursorIndex()];
            byte actionKind = ((LevelData)GameState.getInstance().listA.elementAt(count - 1)).kind;
            PacketSender.sendObjectActionExtra(GameState.getInstance().itemMenu.roleId, actionKind, targetId, (byte)1);
            break;
         }
         case 10: {
            // With choice 1 the sub-choice in inputValue decides the request: -1 removes the
            // selected nameTable entry and sends window action 6, 1 sends byte command 56, and 2
            // sends window action 4 but keeps the entry.
            if(GameScreen.getInstance().choice == 1) {
               if(this.inputValue == -1) {
                  int itemId = ((RecordData)GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).id;
                  GameState.getInstance().nameTable.remove(new Integer(GameState.getInstance().dialogA.selectedIndex()));
                  PacketSender.sendWindowAction((byte)6, GameState.getInstance().dialogA.selectedIndex(), itemId);
                  break;
               }

               if(this.inputValue == 1) {
                  ChatManager.getInstance().setBusy(true);
                  PacketSender.sendByteCommand((byte)1, (byte)56);
                  break;
               }

               if(this.inputValue == 2) {
                  int itemId = ((RecordData)GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).id;
                  ChatManager.getInstance().setBusy(true);
                  PacketSender.sendWindowAction((byte)4, GameState.getInstance().dialogA.selectedIndex(), itemId);
               }
               break;
            }

            // Otherwise the entry under columnIndex is taken out of mapTable and reported with
            // window action 3.
            int itemId = ((RecordData)GameState.getInstance().mapTable.get(new Integer(GameScreen.getInstance().columnIndex))).id;
            GameState.getInstance().mapTable.remove(new Integer(GameScreen.getInstance().columnIndex));
            PacketSender.sendWindowAction((byte)3, GameScreen.getInstance().columnIndex, itemId);
            break;
         }
         case 33: {
            // The equip id is read before the entry is removed, so it can still be compared with
            // the active pet and sent afterwards.
            int equipId = ((RecordData)GameState.getInstance().bagItems.get(new Integer(GameScreen.getInstance().getItemY()))).equipId;
            if(PlayerUnit.active.equippedId == equipId) {
               PlayerUnit.active.removePet();
               PlayerUnit.active.equippedId = 0;
            }

            GameState.getInstance().bagItems.remove(new Integer(GameScreen.getInstance().getItemY()));
            if(!GameState.getInstance().bagItems.isEmpty()) {
               // Re-key the remaining items so the keys stay contiguous.
               Hashtable reindexed = new Hashtable();
               byte index = 0;

               // Hashtable enumeration order is not defined, so the old keys are sorted first and
               // the new keys 0..n-1 follow the old key order.
               int[] keys = new int[GameState.getInstance().bagItems.size()];
               for(Enumeration enumeration = GameState.getInstance().bagItems.keys(); enumeration.hasMoreElements(); ++index) {
                  int key = ((Integer)enumeration.nextElement()).intValue();
                  int pos = index;
                  for(; pos > 0 && keys[pos - 1] > key; --pos) {
                     keys[pos] = keys[pos - 1];
                  }
                  keys[pos] = key;
               }

               // Worked example: after item 1 is removed from keys {0,1,2,3}, the sorted keys
               // {0,2,3} map to new keys 0, 1 and 2, so index-based lookups by row still hit an
               // item.
               for(index = 0; index < keys.length; ++index) {
                  reindexed.put(Integer.valueOf(index), GameState.getInstance().bagItems.get(new Integer(keys[index])));
               }

               GameState.getInstance().bagItems = reindexed;
            } else {
               // An emptied bag becomes null together with its cache; layoutText case 4 checks for
               // null here.
               GameState.getInstance().bagItems = null;
               GameState.getInstance().bagCache = null;
            }

            PacketSender.sendEntityCommand((byte)4, equipId);
            break;
         }
         case 36:
            // For 36, 37 and 39, a sub-choice of -1 removes the selected item locally, sends the
            // matching request, and moves the selection. Any other value sends a byte command
            // carrying the action code itself.
            if(this.inputValue == -1) {
               int itemId = ((RecordData)GameState.getInstance().nameTable.get(new Integer(GameScreen.getInstance().getItemY()))).id;
               GameState.getInstance().nameTable.remove(new Integer(GameScreen.getInstance().getItemY()));
               PacketSender.sendMoveMode((byte)4, GameScreen.getInstance().getItemY(), itemId);
               GameScreen.getInstance().selectItem(GameState.getInstance().nameTable, GameScreen.getInstance().getItemY());
               break;
            }

            ChatManager.getInstance().setBusy(true);
            PacketSender.sendByteCommand((byte)1, this.action);
            break;
         case 37:
            if(this.inputValue == -1) {
               int itemId = ((RecordData)GameState.getInstance().nameTable.get(new Integer(GameScreen.getInstance().getItemY()))).id;
               GameState.getInstance().nameTable.remove(new Integer(GameScreen.getInstance().getItemY()));
               PacketSender.sendBuyOption((byte)2, GameScreen.getInstance().getItemY(), itemId);
               GameScreen.getInstance().selectItem(GameState.getInstance().nameTable, GameScreen.getInstance().getItemY());
               break;
            }

            ChatManager.getInstance().setBusy(true);
            PacketSender.sendByteCommand((byte)1, this.action);
            break;
         // Unlike its neighbors, action 38 always removes and sends, with no sub-choice.
         case 38: {
            int itemId = ((RecordData)GameState.getInstance().nameTable.get(new Integer(GameScreen.getInstance().getItemY()))).id;
            GameState.getInstance().nameTable.remove(new Integer(GameScreen.getInstance().getItemY()));
            PacketSender.sendSellOption((byte)4, GameScreen.getInstance().getItemY(), itemId);
            GameScreen.getInstance().selectItem(GameState.getInstance().nameTable, GameScreen.getInstance().getItemY());
            break;
         }
         case 39:
            if(this.inputValue == -1) {
               int itemId = ((RecordData)GameState.getInstance().nameTable.get(new Integer(GameScreen.getInstance().getItemY()))).id;
               GameState.getInstance().nameTable.remove(new Integer(GameScreen.getInstance().getItemY()));
               PacketSender.sendSkillUse((byte)4, GameScreen.getInstance().getItemY(), itemId, -1, (byte)0);
               GameScreen.getInstance().selectItem(GameState.getInstance().nameTable, GameScreen.getInstance().getItemY());
               break;
            }

            ChatManager.getInstance().setBusy(true);
            PacketSender.sendByteCommand((byte)1, this.action);
            break;
         case 58: {
            // Same scheme as action 10, but it reads bagItems, sends byte command 57, and in the
            // non-choice branch uses depositItems keyed by armorCursor.
            if(GameScreen.getInstance().choice == 1) {
               if(this.inputValue == -1) {
                  int itemId = ((RecordData)GameState.getInstance().bagItems.get(new Integer(GameScreen.getInstance().getItemY()))).id;
                  GameState.getInstance().bagItems.remove(new Integer(GameScreen.getInstance().getItemY()));
                  PacketSender.sendWindowAction((byte)6, GameScreen.getInstance().getItemY(), itemId);
                  break;
               }

               if(this.inputValue == 1) {
                  ChatManager.getInstance().setBusy(true);
                  PacketSender.sendByteCommand((byte)1, (byte)57);
                  break;
               }

               if(this.inputValue == 2) {
                  int itemId = ((RecordData)GameState.getInstance().bagItems.get(new Integer(GameScreen.getInstance().getItemY()))).id;
                  ChatManager.getInstance().setBusy(true);
                  PacketSender.sendWindowAction((byte)4, GameScreen.getInstance().getItemY(), itemId);
               }
               break;
            }

            int itemId = ((RecordData)GameState.getInstance().depositItems.get(new Integer(GameScreen.getInstance().armorCursor))).id;
            GameState.getInstance().depositItems.remove(new Integer(GameScreen.getInstance().armorCursor));
            PacketSender.sendWindowAction((byte)3, GameScreen.getInstance().armorCursor, itemId);
            break;
         }
         case 61:
            ChatManager.getInstance().setBusy(true);
            GameScreen.getInstance().finished = false;
            // boxState 0 takes the skill from typeOneSkills; every other state uses typeTwoSkills,
            // both at the cursor row.
            if(GameScreen.getInstance().boxState == 0) {
               PacketSender.sendCountSlot(1, ((Skill)GameState.getInstance().typeOneSkills.elementAt(GameScreen.getInstance().getCursorIndex())).id);
               break;
            }

            PacketSender.sendCountSlot(1, ((Skill)GameState.getInstance().typeTwoSkills.elementAt(GameScreen.getInstance().getCursorIndex())).id);
            break;
         case 63:
            ChatManager.getInstance().setBusy(true);
            PacketSender.sendTravel((byte)3, ((QuestInfo)GameState.getInstance().activeQuests.elementAt(GameScreen.getInstance().getCursorIndex())).id);
            // Clears the active popup only while an overlay screen is open, so the travel request
            // is not left behind a stale popup.
            if(ChatManager.getInstance().overlayScreen != null && GameScreen.getInstance().activePopup != null) {
               GameScreen.getInstance().activePopup = null;
            }
            break;
         default:
            break;
         }
      }

      this.closeDialog();
   }

   private void handleCancel() {
      ChatManager.getInstance().rightBarMode = 0;
      // For action 10 with choice 1 the case falls through on purpose, so it reselects from
      // nameTable like 36 to 39; other choices reselect from mapTable.
      switch(this.action) {
      case 10:
         if(GameScreen.getInstance().choice != 1) {
            GameScreen.getInstance().selectItem(GameState.getInstance().mapTable, GameScreen.getInstance().columnIndex);
            break;
         }
      case 36:
      case 37:
      case 38:
      case 39:
         GameScreen.getInstance().selectItem(GameState.getInstance().nameTable, GameState.getInstance().dialogA.selectedIndex());
         break;
      default:
         break;
      }

      this.closeDialog();
   }

   /**
    * Confirm handler for the hotkey slot bar (modes 2 and 19) and for list selection under action
    * 61. It binds the current slot according to action and then closes the panel.
    */
   private void handleSelect() {
      ChatManager.getInstance().leftBarMode = 0;
      // For example, if slotIndices[2] is 3 and page 1 is shown, slot 2 maps to shortcut entry 3 +
      // 13 = 16.
      byte slot = (byte)(ChatManager.getInstance().slotIndices[this.selectedIndex] + this.toggleState * 13);
      switch(this.action) {
      case -81: {
         byte skillSlot = GameScreen.getInstance().systemIds[GameScreen.getInstance().getCursorIndex()];
         GameController.getInstance();
         GameController.swapSkillSlots(slot, skillSlot);
         GameScreen.getInstance().loadSystemEntries();
         break;
      }
      case 36:
      case 38:
      case 39: {
         GameController.getInstance();
         // The selected list index is boxed and unboxed again; the value passed is just
         // dialogA.selectedIndex().
         GameController.changeSkillSlot(new Integer(GameState.getInstance().dialogA.selectedIndex()).intValue(), slot);
         GameScreen.getInstance().selectItem(GameState.getInstance().bagItems, GameState.getInstance().dialogA.selectedIndex());
         break;
      }
      case 61: {
         // boxState 2 applies the entry chosen in listView; states 0 and 1 equip a skill; any
         // other state only closes the panel.
         if(GameScreen.getInstance().boxState != 0 && GameScreen.getInstance().boxState != 1) {
            if(GameScreen.getInstance().boxState == 2) {
               GameScreen.getInstance();
               GameScreen.applyEntryEffect(this.listView.selectedIndex(), (byte)GameScreen.getInstance().getCursorIndex());
            }
            break;
         }

         short row = GameScreen.getInstance().getCursorIndex();
         // The chosen skill is looked up by id in the full skills list, because equipSkill takes
         // an index into that list, not into the typed sublist.
         if(ChatManager.getInstance().overlayScreen != null && GameScreen.getInstance().screenId == 61 && GameScreen.getInstance().boxState == 1) {
            Skill skill = (Skill)GameState.getInstance().typeTwoSkills.elementAt(row);
            int skillIndex = GameScreen.indexOfSkill(GameState.getInstance().skills, skill.id);
            GameController.getInstance();
            GameController.equipSkill(skillIndex, slot);
            break;
         }

         if(ChatManager.getInstance().overlayScreen != null && GameScreen.getInstance().screenId == 61 && GameScreen.getInstance().boxState == 0) {
            Skill skill = (Skill)GameState.getInstance().typeOneSkills.elementAt(row);
            int skillIndex = GameScreen.indexOfSkill(GameState.getInstance().skills, skill.id);
            GameController.getInstance();
            GameController.equipSkill(skillIndex, slot);
         }
         break;
      }
      default:
         break;
      }

      this.closeDialog();
   }

   /**
    * Runs once per frame. Releases of 65536 or 262144 confirm and a release of 131072 cancels. A
    * press of either only sets leftBarMode or rightBarMode to 1, and releases are tested before
    * presses, so a release always wins.
    */
   public final void update() {
      switch(this.mode) {
      case 1:
         if(!ChatManager.getInstance().wasReleased(65536) && !ChatManager.getInstance().wasReleased(262144)) {
            if(!ChatManager.getInstance().wasPressed(65536) && !ChatManager.getInstance().wasPressed(262144)) {
               if(ChatManager.getInstance().wasReleased(131072)) {
                  this.handleCancel();
                  break;
               }

               if(ChatManager.getInstance().wasPressed(131072)) {
                  ChatManager.getInstance().rightBarMode = 1;
               }
               break;
            }

            ChatManager.getInstance().leftBarMode = 1;
            break;
         }

         this.handleAction();
         break;
      case 2:
         if(!ChatManager.getInstance().wasReleased(65536) && !ChatManager.getInstance().wasReleased(262144)) {
            if(!ChatManager.getInstance().wasPressed(65536) && !ChatManager.getInstance().wasPressed(262144)) {
               if(ChatManager.getInstance().wasReleased(131072)) {
                  ChatManager.getInstance().rightBarMode = 0;
                  this.closeDialog();
                  break;
               }

               if(ChatManager.getInstance().wasPressed(131072)) {
                  ChatManager.getInstance().rightBarMode = 1;
                  break;
               }

               if(ChatManager.getInstance().wasPressed(16384)) {
                  this.moveLeft();
                  break;
               }

               if(ChatManager.getInstance().wasPressed(32768)) {
                  this.moveRight();
                  break;
               }

               // Key 512 flips the hotkey page, but only when neither 4096 nor 8192 is also down.
               if(!ChatManager.getInstance().wasPressed(4096) && !ChatManager.getInstance().wasPressed(8192) && ChatManager.getInstance().wasPressed(512)) {
                  if(this.toggle == 0) {
                     this.toggle = 1;
                     this.toggleState = 1;
                     break;
                  }

                  if(this.toggle == 1) {
                     this.toggle = 0;
                     this.toggleState = 0;
                  }
               }
               break;
            }

            ChatManager.getInstance().leftBarMode = 1;
            break;
         }

         this.handleSelect();
         break;
      case 4:
         if(!ChatManager.getInstance().wasReleased(65536) && !ChatManager.getInstance().wasReleased(262144)) {
            if(!ChatManager.getInstance().wasPressed(65536) && !ChatManager.getInstance().wasPressed(262144)) {
               if(ChatManager.getInstance().wasReleased(131072)) {
                  ChatManager.getInstance().rightBarMode = 0;
                  this.closeDialog();
                  NumButtonGrid.getInstance().dispose();
                  if(GameScreen.getInstance().selecting) {
                     GameScreen.getInstance().selectItem(GameState.getInstance().bagItems, GameState.getInstance().dialogA.selectedIndex());
                  }
                  // Returns right away, so the touch handling below does not run on a panel that
                  // has just closed.
                  return;
               }

               if(ChatManager.getInstance().wasPressed(131072)) {
                  ChatManager.getInstance().rightBarMode = 1;
                  break;
               }

               if(ChatManager.getInstance().wasReleased(16384)) {
                  this.removeLastDigit();
                  break;
               }

               if(ChatManager.getInstance().wasReleased(32768)) {
                  this.resetValue();
                  break;
               }

               // pressedIndex returns -1 when no digit key is down, which appendDigit ignores;
               // clearKeys keeps one press from adding the same digit on later frames.
               this.appendDigit((int)ChatManager.getInstance().pressedIndex());
               ChatManager.getInstance().clearKeys();
               break;
            }

            ChatManager.getInstance().leftBarMode = 1;
            break;
         }

         this.confirmInput();
         // Returns so a keyboard confirm and a touch confirm cannot both fire in the same frame.
         return;
      case 19:
         if(!ChatManager.getInstance().wasReleased(65536) && !ChatManager.getInstance().wasReleased(262144)) {
            if(!ChatManager.getInstance().wasPressed(65536) && !ChatManager.getInstance().wasPressed(262144)) {
               if(ChatManager.getInstance().wasReleased(131072)) {
                  ChatManager.getInstance().rightBarMode = 0;
                  this.closeDialog();
                  break;
               }

               if(ChatManager.getInstance().wasPressed(131072)) {
                  ChatManager.getInstance().rightBarMode = 1;
                  break;
               }

               if(ChatManager.getInstance().wasPressed(16384)) {
                  this.listView.moveLeft();
                  break;
               }

               if(ChatManager.getInstance().wasPressed(32768)) {
                  this.listView.moveRight();
                  break;
               }

               if(ChatManager.getInstance().wasPressed(4096)) {
                  if(this.listView.absoluteRow() > 0) {
                     this.listView.moveUp();
                  }
                  break;
               }

               // Down stops at the last row, pageCount - 1, and up stops at row 0; left and right
               // are left to the grid.
               if(ChatManager.getInstance().wasPressed(8192) && this.listView.absoluteRow() < (byte)this.listView.pageCount - 1) {
                  this.listView.moveDown();
               }
               break;
            }

            ChatManager.getInstance().leftBarMode = 1;
            break;
         }

         this.handleSelect();
         break;
      case 100:
         if(!ChatManager.getInstance().wasReleased(65536) && !ChatManager.getInstance().wasReleased(262144)) {
            if(!ChatManager.getInstance().wasPressed(65536) && !ChatManager.getInstance().wasPressed(262144)) {
               if(ChatManager.getInstance().wasReleased(131072)) {
                  ChatManager.getInstance().rightBarMode = 0;
                  this.closeDialog();
                  break;
               }

               if(ChatManager.getInstance().wasPressed(131072)) {
                  ChatManager.getInstance().rightBarMode = 1;
                  break;
               }

               // In mode 100 the cursor moves on key release, not press, so one tap moves exactly
               // one row.
               if(ChatManager.getInstance().wasReleased(4096)) {
                  this.moveUp();
                  break;
               }

               if(ChatManager.getInstance().wasReleased(8192)) {
                  this.moveDown();
               }
               break;
            }

            ChatManager.getInstance().leftBarMode = 1;
            break;
         }

         this.confirmItem();
         break;
      default:
         break;
      }

      // Touch runs after the key handling and only when pointer input is on and a tap is waiting.
      // The bottom-left corner confirms, the bottom-right cancels, and other taps go to the grid
      // or list under the finger.
      if(ChatManager.getInstance().pointerEnabled && ChatManager.getInstance().touchPending) {
         if(ChatManager.getInstance().isBottomLeftTapped()) {
            switch(this.mode) {
            case 1:
               this.handleAction();
               break;
            case 2:
               this.handleSelect();
               break;
            case 4:
               this.confirmInput();
               break;
            default:
               break;
            }

            // On tab 2 of action 61, select runs handleSelect unless mode 2 has already run it
            // through the mode switch above.
            if(this.mode != 2 && this.action == 61 && GameScreen.getInstance().boxState == 2) {
               this.handleSelect();
               return;
            }
         } else if(ChatManager.getInstance().isBottomRightTapped()) {
            switch(this.mode) {
            case 1:
               this.handleCancel();
               break;
            case 2:
               ChatManager.getInstance().rightBarMode = 0;
               this.closeDialog();
               break;
            case 4:
               // Tapping cancel in numeric entry also resets the selection and buyQuantity to 1,
               // which a key cancel does not do.
               GameScreen.getInstance().setSelection(4, 2);
               GameState.getInstance().buyQuantity = 1;
               ChatManager.getInstance().rightBarMode = 0;
               this.closeDialog();
               if(GameScreen.getInstance().selecting) {
                  GameScreen.getInstance().selectItem(GameState.getInstance().bagItems, GameState.getInstance().dialogA.selectedIndex());
               }
               break;
            default:
               break;
            }

            if(this.action == 61 && GameScreen.getInstance().boxState == 2) {
               this.handleCancel();
               return;
            }
         } else if(this.mode != 2 && this.mode != 4 && this.mode != -19) {
            if(this.mode == 100) {
               this.handleListTouch();
               return;
            }

            if(this.action == 61 && GameScreen.getInstance().boxState == 2) {
               this.listView.handleTouch();
               return;
            }
         } else {
            this.handleTouch();
            if(this.mode == -19) {
               // In mode -19 the typed number is copied into the chat field that inputTarget
               // picks, so the text field follows the keypad.
               if(GameState.getInstance().inputTarget == 0) {
                  GameState.getInstance().chatInput = new StringBuilder().append(this.inputValue).toString();
                  return;
               }

               GameState.getInstance().chatDraft = new StringBuilder().append(this.inputValue).toString();
            }
         }
      }

   }

   /**
    * Drops the last decimal digit through its string form. For example, 345 becomes 34, and a
    * single digit becomes 0.
    */
   private void removeLastDigit() {
      String digits;
      if((digits = Integer.toString(this.inputValue)).length() >= 2) {
         this.inputValue = Integer.parseInt(digits.substring(0, digits.length() - 1));
      } else {
         this.inputValue = 0;
      }

      this.state = 9;
   }

   private void resetValue() {
      this.inputValue = this.maxValue;
   }

   /**
    * -1 means no key. The digit is appended to the decimal text and clamped. For example, with max
    * 100, 12 followed by 5 gives 125, which is clamped to 100. A leading 0 disappears, because
    * "07" parses as 7.
    */
   private void appendDigit(int digit) {
      if(digit != -1) {
         String current = Integer.toString(this.inputValue);
         String appended = new StringBuilder(String.valueOf(current)).append(digit).toString();
         int parsed;

         try {
            // A string too long for an int throws NumberFormatException, which is caught here, and
            // the value falls back to maxValue.
            parsed = Integer.parseInt(appended);
         } catch (Exception ex) {
            parsed = this.maxValue;
         }

         if(parsed > this.maxValue) {
            this.inputValue = this.maxValue;
         } else {
            this.inputValue = parsed;
         }

         this.state = (byte)(digit - 1 < 0?10:digit - 1);
      }
   }

   /**
    * Confirm for numeric entry. A value of 0 does nothing and the panel stays open. When itemMenu
    * is set, the value is a route step for action -43 or a trade quantity; otherwise action
    * chooses the step below.
    */
   private void confirmInput() {
      this.state = 11;
      ChatManager.getInstance().leftBarMode = 0;
      if(this.inputValue > 0) {
         if(GameState.getInstance().itemMenu != null) {
            if(this.action == -43) {
               ChatManager.getInstance().setBusy(true);
               PacketSender.sendRouteStep((byte)this.selectedIndex, (short)0, this.inputValue);
               ScreenManager.getInstance().setScreen(7);
               GameScreen.getInstance().setSelection(4, 2);
               this.closeDialog();
               return;
            }

            GameState.getInstance().buyQuantity = this.inputValue;
            NumButtonGrid.getInstance().dispose();
            ScreenManager.getInstance().setScreen(7);
            this.closeDialog();
            GameScreen.getInstance();
            GameScreen.confirmTrade();
            return;
         }

         switch(this.action) {
         case -43:
         case -39:
            PacketSender.sendRouteStep(this.selectedIndex, (short)0, this.inputValue);
            ScreenManager.getInstance().setScreen(7);
            GameScreen.getInstance().setSelection(4, 2);
            this.closeDialog();
            return;
         case -35:
            // Stall listing takes several steps. Step 0 stores the quantity and opens a second
            // prompt for the total price, capped at Integer.MAX_VALUE. Step 1 lists that part of
            // the stack, and step 3 edits an existing listing's price.
            if(GameState.getInstance().stepIndex == 0) {
               GameState.getInstance().pendingQuantity = this.inputValue;
               GameState.getInstance().stepIndex = 1;
               this.setMessage("Nh\u1eadp T\u1ed5ng Gi\u00e1: ", Integer.MAX_VALUE, this.action, this.selectedIndex);
            } else if(GameState.getInstance().stepIndex != 3) {
               RecordData source = (RecordData)GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()));
               RecordData copy;
               (copy = new RecordData()).id = source.id;
               copy.name = source.name;
               copy.price = source.price;
               copy.iconId = source.iconId;
               copy.level = source.level;
               copy.quality = source.quality;
               copy.grade = source.grade;
               copy.category = source.category;
               copy.durability = source.durability;
               copy.maxCount = source.maxCount;
               copy.maxDurability = source.maxDurability;
               copy.bound = source.bound;
               copy.expiry = source.expiry;
               copy.options = source.options;
               copy.slot = source.slot;
               copy.attack = source.attack;
               copy.defense = source.defense;
               copy.strength = source.strength;
               copy.agility = source.agility;
               copy.vitality = source.vitality;
               copy.intellect = source.intellect;
               copy.luck = source.luck;
               copy.upgradeLevel = source.upgradeLevel;
               copy.gemSlotCount = source.gemSlotCount;
               copy.slotFlags = source.slotFlags;
               copy.sellPrice = source.sellPrice;
               copy.description = source.description;
               // The copy is marked local, with sourceIndex set to the source slot, so a later
               // step 3 edit changes its price locally instead of sending a request.
               copy.isLocal = true;
               copy.sourceIndex = (byte)source.slot;
               if(GameState.getInstance().stepIndex == 1) {
                  short oldQuantity = source.count;
                  copy.count = (short)GameState.getInstance().pendingQuantity;
                  copy.price = this.inputValue;
                  GameScreen.getInstance().addItem(copy, (byte) copy.slot);
                  // Listing the whole stack removes the source entry; a partial listing only
                  // lowers its count. For example, 10 held and 4 listed leaves 6.
                  if(oldQuantity == GameState.getInstance().pendingQuantity) {
                     GameState.getInstance().nameTable.remove(new Integer(GameState.getInstance().dialogA.selectedIndex()));
                  } else {
                     source.count = (short)(oldQuantity - GameState.getInstance().pendingQuantity);
                  }

                  GameState.getInstance().stepIndex = 0;
               } else {
                  copy.count = source.count;
                  copy.price = this.inputValue;
                  GameScreen.getInstance().addItem(copy, (byte) copy.slot);
                  GameState.getInstance().nameTable.remove(new Integer(GameState.getInstance().dialogA.selectedIndex()));
               }

               this.closeDialog();
            }

            if(GameState.getInstance().stepIndex == 3) {
               RecordData listing;
               if((listing = (RecordData)GameState.getInstance().stallTable.get(new Integer(GameScreen.getInstance().buttonPanel.selectedIndex()))).isLocal) {
                  listing.price = this.inputValue;
               } else {
                  ChatManager.getInstance().setBusy(true);
                  PacketSender.sendStoreCommand(GameScreen.getInstance().buttonPanel.selectedIndex(), this.inputValue);
               }

               this.closeDialog();
               return;
            }
            break;
         case -11:
            GameState.getInstance().buyQuantity = this.inputValue;
            ScreenManager.getInstance().setScreen(7);
            GameScreen.getInstance().setSelection(4, 2);
            this.closeDialog();
            // The tab and row are checked again after closing, because the item may have been sold
            // in the meantime; if so, a sold-out message is shown.
            if(GameState.getInstance().mallTable != null && GameState.getInstance().mallTable.containsKey(new Integer(GameScreen.getInstance().layout.selected))) {
               int unitPrice = ((RecordData)((Hashtable)GameState.getInstance().mallTable.get(new Integer(GameScreen.getInstance().layout.selected)))
                     .get(new Integer(GameState.getInstance().dialogA.selectedIndex()))).price;
               if(GameScreen.getInstance().screenId != -35 && GameScreen.getInstance().screenId != -72) {
                  TabMenu focusTab = GameScreen.getInstance().layout;
                  byte tabIndex = GameScreen.getInstance().layout.selected;
                  // The currency depends on context. A tab whose name contains "mobius"
                  // (case-insensitive) uses mobiusCoins, other screens use diamonds, and screens
                  // -35 and -72 use gold. Each is checked against unitPrice times quantity.
                  if(focusTab.items[tabIndex].toLowerCase().indexOf("mobius") != -1) {
                     if(PlayerUnit.mobiusCoins >= unitPrice * GameState.getInstance().buyQuantity) {
                        GameScreen.getInstance().confirmPurchase();
                        return;
                     }

                     ChatManager.getInstance().showMessage("S\u1ed1 d\u01b0 Xu Mobius kh\u00f4ng \u0111\u1ee7!");
                     return;
                  }
               }

               if(GameScreen.getInstance().screenId != -35 && GameScreen.getInstance().screenId != -72) {
                  if(GameData.diamonds >= unitPrice * GameState.getInstance().buyQuantity) {
                     GameScreen.getInstance().confirmPurchase();
                     return;
                  }

                  ChatManager.getInstance().showMessage("S\u1ed1 d\u01b0 Kim C\u01b0\u01a1ng kh\u00f4ng \u0111\u1ee7!");
                  return;
               }

               if(PlayerUnit.gold >= unitPrice * GameState.getInstance().buyQuantity) {
                  GameScreen.getInstance().confirmBuy();
                  return;
               }

               ChatManager.getInstance().showMessage("S\u1ed1 d\u01b0 V\u00e0ng kh\u00f4ng \u0111\u1ee7!");
               return;
            }

            ChatManager.getInstance().showMessage("S\u1ea3n ph\u1ea9m n\u00e0y \u0111\u00e3 b\u00e1n h\u1ebft!");
            return;
         case 9:
            // subState 2 is a bid, limited to the gold on hand and recorded in auctionPrice;
            // subState 4 adds the selected item with this quantity to the trade.
            if(DialogManager.getInstance().subState == 2) {
               if(this.inputValue <= PlayerUnit.gold) {
                  PacketSender.sendTradeAccept(this.inputValue);
                  GameState.getInstance().auctionPrice = this.inputValue;
                  this.closeDialog();
                  return;
               }

               ChatManager.getInstance().showMessage("S\u1ed1 d\u01b0 V\u00e0ng kh\u00f4ng \u0111\u1ee7!");
               return;
            }

            if(DialogManager.getInstance().subState == 4) {
               RecordData item = (RecordData)GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()));
               if(GameState.getInstance().auctionMap == null) {
                  GameState.getInstance().auctionMap = new Hashtable();
               }

               // At most 6 items can be in the trade; past that, only a message is shown and the
               // panel stays open.
               if(GameState.getInstance().auctionMap.size() < 6) {
                  PacketSender.sendTradeOffer(GameState.getInstance().tradeType, item.id, (short)item.slot, (short)this.inputValue);
                  DialogManager.getInstance();
                  DialogManager.copyItem(GameState.getInstance().auctionMap, item, (short)this.inputValue);
                  DialogManager.getInstance().tabIndex = -1;
                  DialogManager.getInstance().updateTab();
                  this.closeDialog();
                  return;
               }

               ChatManager.getInstance().showMessage("\u0110\u00e3 \u0111\u1ea1t s\u1ed1 l\u01b0\u1ee3ng t\u1ed1i \u0111a c\u00f3 th\u1ec3 giao d\u1ecbch!");
            }
            break;
         default:
            break;
         }
      }

   }

   /**
    * Returns to whichever host screen is active, overlay first and battle screen second, then
    * drops the text. drawHotkeyBar and drawSingleLine both check lines for null.
    */
   private void closeDialog() {
      if(ChatManager.getInstance().overlayScreen != null) {
         GameScreen.getInstance().goBack();
      } else if(ChatManager.getInstance().battleScreen != null) {
         DialogManager.getInstance().closePanel();
      }

      this.lines = null;
   }

   private void layoutDialog() {
      this.startX = (short)((GameData.screenWidth - 65) / 2);
      this.state = 0;
      // The keypad's top edge sits 4 pixels above the box's bottom edge. For example, screen
      // height 320 and contentHeight 90 give 115 + 90 - 4 = 201.
      short gridY = (short)((GameData.screenHeight - this.contentHeight) / 2 + this.contentHeight - 4);
      NumButtonGrid.getInstance().initLayout(gridY);
   }

   private void handleTouch() {
      if(this.mode == 4 || this.mode == -19) {
         for(int cell = 0; cell < NumButtonGrid.getInstance().cellCount; ++cell) {
            // Each cell's rectangle comes from the grid layout at that cell's stored column and
            // row; a tap inside it makes it the highlighted button.
            if(ChatManager.getInstance().hit(NumButtonGrid.getInstance().layout.getCell(NumButtonGrid.getInstance().gridPositions[cell][0], NumButtonGrid.getInstance().gridPositions[cell][1]).x, NumButtonGrid.getInstance().layout.getCell(NumButtonGrid.getInstance().gridPositions[cell][0], NumButtonGrid.getInstance().gridPositions[cell][1]).y,
                  NumButtonGrid.getInstance().layout.getCell(NumButtonGrid.getInstance().gridPositions[cell][0], NumButtonGrid.getInstance().gridPositions[cell][1]).width, NumButtonGrid.getInstance().layout.getCell(NumButtonGrid.getInstance().gridPositions[cell][0], NumButtonGrid.getInstance().gridPositions[cell][1]).height)) {
               this.state = cell;
               NumButtonGrid.getInstance().selectedIndex = cell;
               // Cells 0-2 and 4-10 are digits, 3 deletes, 11 confirms.
               if(this.state < 3) {
                  this.appendDigit(this.state + 1);
               }

               if(this.state == 3) {
                  this.removeLastDigit();
               } else if(this.state != 4 && this.state != 5 && this.state != 6) {
                  if(this.state == 7) {
                     this.appendDigit(0);
                  } else if(this.state >= 8 && this.state <= 10) {
                     this.appendDigit(this.state - 1);
                  } else if(this.state == 11) {
                     this.confirmInput();
                     return;
                  }
               } else {
                  this.appendDigit(this.state);
               }
            }
         }
         return;
      }

      if(this.mode == 2) {
         int rowWidth = GameData.screenWidth - (this.startX << 1);
         byte slotWidth = GameController.getInstance().bottomOffset;
         GameController.getInstance();
         int hitWidth = rowWidth - slotWidth;
         byte slotWidthValue = GameController.getInstance().bottomOffset;
         GameController.getInstance();
         byte step = slotWidthValue;
         // The hit band is 23 pixels tall on screens narrower than 640 and 39 on wider ones,
         // matching the cursor frame that drawItemRow draws.
         if(ChatManager.getInstance().hit(this.startX, GameData.screenWidth < 640?this.baseY + 8:this.baseY + 16, hitWidth - 1, GameData.screenWidth < 640?23:39)) {
            // The slot index is the tap's offset divided by the slot width. The first tap on a
            // slot moves the cursor there; a second tap on the same slot confirms it.
            byte touched = (byte)((ChatManager.getInstance().touchX - this.startX) / step);
            if(this.selectedIndex != touched) {
               this.selectedIndex = touched;
            } else {
               this.handleSelect();
            }
         }

         // The region just past the last slot acts as the page toggle, the same as key 512.
         if(ChatManager.getInstance().hit(this.startX + this.slotCount * step, GameData.screenWidth < 640?this.baseY + 8:this.baseY + 16, hitWidth - 1, GameData.screenWidth < 640?23:39)) {
            if(this.toggle == 0) {
               this.toggle = 1;
               this.toggleState = 1;
               return;
            }

            if(this.toggle == 1) {
               this.toggle = 0;
               this.toggleState = 0;
               return;
            }
         }
      }

   }

   private void handleListTouch() {
      // The hit area covers only the text block, so taps in the box margins are ignored.
      if(ChatManager.getInstance().hit(this.textX, this.textY, this.maxTextWidth, this.lines.length / 3 * GameData.fontHeight - 1)) {
         // The row is the tap's offset divided by the font height. Tapping the highlighted row
         // confirms it; tapping any other row only moves the highlight there.
         byte row = (byte)((ChatManager.getInstance().touchY - this.textY) / GameData.fontHeight);
         if(this.selectedIndex == row) {
            this.confirmItem();
            return;
         }

         this.selectedIndex = row;
      }
   }

   /**
    * Draws a 77-pixel frame centered horizontally, with the number right-aligned 4 pixels inside
    * its right edge. A value of 0 leaves the badge empty.
    */
   private static void drawBadge(int value, int y) {
      short left;
      DrawUtil.drawFrame(left = (short)((GameData.screenWidth - 77) / 2 - 1), y, 77, GameData.fontHeight + 2, new int[]{16777215, 15768897, 16314576}, true);
      if(value > 0) {
         drawNumber(value, left + 77 - 4, y + 4);
      }

   }

   private void computeLayout() {
      byte slotWidth = GameController.getInstance().bottomOffset;
      GameController.getInstance();
      // Centers nine slot widths: the eight hotkey slots plus the page toggle to their right.
      this.startX = (short)((GameData.screenWidth - slotWidth * 9) / 2);
      // The header is at least 18 pixels tall, so the 16-pixel icon plus padding fits even with a
      // small font.
      this.headerHeight = GameData.fontHeight > 18?GameData.fontHeight:(byte)18;
      this.bodyHeight = (short)(GameController.getInstance().fallSpeed + this.headerHeight);
      // Leaves 30 + 12 pixels below the bar, so it sits above the bottom soft-key area.
      this.baseY = (short)(GameData.screenHeight - this.bodyHeight - 30 - 12);
      int textWidth;
      // If the caption plus its 18-pixel icon gap is wider than the screen, the marquee is turned
      // on. For example, a 300-pixel caption on a 240-pixel screen starts at x 240 and scrolls
      // left.
      if((textWidth = GameData.titleFont.stringWidth(new StringBuilder("\u0110\u1eb7t Ph\u00edm T\u1eaft [").append(this.lines[0]).append("]").toString()) + 18) > GameData.screenWidth) {
         this.marqueeWidth = (short)textWidth;
         this.marqueeX = GameData.screenWidth;
         this.state = 1;
         return;
      }

      this.marqueeX = 0;
      this.state = 0;
   }

   private void drawHotkeyBar(Graphics graphics) {
      int top = this.baseY - this.headerHeight;
      // The clip keeps the scrolling caption inside the bar, so text that has scrolled past either
      // edge is not drawn.
      graphics.setClip(0, top, GameData.screenWidth, this.bodyHeight + this.headerHeight);
      DrawUtil.drawFrame(8, top, GameData.screenWidth - 16, this.bodyHeight + this.headerHeight, new int[]{15768897, 16641976}, true);
      this.drawItemRow(graphics, this.startX, GameData.screenWidth < 640?this.baseY + 8:this.baseY + 16, this.toggle);
      int textLeft = this.marqueeX + 2 + 8;
      graphics.setColor(0);
      graphics.drawString("\u0110\u1eb7t Ph\u00edm T\u1eaft [", textLeft, top + 4, 20);
      int cursorX = textLeft + GameData.titleFont.stringWidth("\u0110\u1eb7t Ph\u00edm T\u1eaft [");
      GameController.getInstance();
      Image icon;
      if((icon = GameController.getCachedImage((int)this.imageId)) != null) {
         GameController.getInstance();
         GameController.drawCenteredIcon(icon, (short)cursorX, (short)(top + 4), (byte)20);
      }

      // Skips 18 pixels for the icon, even when no image is cached, so the name keeps the same
      // position.
      cursorX += 18;
      graphics.setColor(this.color);
      if(this.lines != null) {
         graphics.drawString(this.lines[0], cursorX, top + 4, 20);
         int closeX = cursorX + GameData.titleFont.stringWidth(this.lines[0]);
         graphics.setColor(0);
         graphics.drawString("]", closeX, top + 4, 20);
         ChatManager.getInstance();
         ChatManager.clearScreen();
         // The marquee moves once per paint call, so its speed depends on the frame rate.
         if(this.state == 1) {
            this.scrollMarquee();
         }
      }
   }

   private void drawSingleLine(Graphics graphics) {
      int width = GameData.screenWidth - 16;
      // This bar is 20 pixels taller than the hotkey bar, which leaves room for the grid under the
      // header text.
      int height = this.bodyHeight + this.headerHeight + 20;
      int top = GameData.screenHeight - height - 30 - 12;
      graphics.setClip(8, top, width, height);
      DrawUtil.drawFrame(8, top, width, height, new int[]{15768897, 16641976}, true);
      if(this.listView != null) {
         this.listView.drawItems(this.extras);
      }

      graphics.setColor(0);
      graphics.setColor(this.color);
      if(this.lines != null) {
         DrawUtil.drawAlignedString(this.lines[0], 8, top + 10, width, this.headerHeight, (short)3, 0);
      }

      ChatManager.getInstance();
      ChatManager.clearScreen();
      // The shared input handler is painted last, so it appears above the bar.
      GameState.inputHandler.paint();
   }

   private void scrollMarquee() {
      // Moves 4 pixels per call and wraps to the right edge once the whole caption is off the left
      // edge. For example, with width 300 it wraps when x drops below -300.
      this.marqueeX = (short)(this.marqueeX - 4);
      if(this.marqueeX < -this.marqueeWidth) {
         this.marqueeX = GameData.screenWidth;
      }

   }

   /**
    * Draws in three passes: slot backgrounds, then icons, then the shortcut bar with key labels.
    * Each pass steps by the same slot width from x.
    */
   private void drawItemRow(Graphics graphics, int x, int y, int page) {
      int left = x;
      int top = y;
      int spriteX = x + GameController.getInstance().bottomOffset / 2;
      byte slotWidthValue = GameController.getInstance().bottomOffset;
      GameController.getInstance();
      byte slotWidth = slotWidthValue;

      for(byte slot = 0; slot < 8; ++slot) {
         GameController.getInstance().shortcutSprites[0].draw(graphics, 0, 0, spriteX, y + GameController.getInstance().fallSpeed);
         spriteX += slotWidth;
      }

      PanelRenderer.getInstance().drawChooseFrame(ChatManager.graphics, x + this.selectedIndex * slotWidth + GameController.getInstance().armor, y, GameData.screenWidth < 640?22:38, GameData.screenWidth < 640?23:39);
      int iconY = 0;

      for(byte slot = 0; slot < this.slotCount; ++slot) {
         // page * 13 picks the second block of shortcut entries, the same offset handleSelect
         // uses.
         int entry = ChatManager.getInstance().slotIndices[slot] + page * 13;
         int iconX = left + slot * slotWidth + GameController.getInstance().armor + 2;
         iconY = top + 3;
         // An icon is drawn when column 4 of the entry is 2 or 3, or when it is 1 and column 0 is
         // nonzero; other entries leave the slot empty.
         if(GameState.getInstance().guildGrid[entry][4] == 2) {
            DrawUtil.drawImage(GameState.getInstance().guildIcons[entry], iconX, iconY, 20);
         } else if(GameState.getInstance().guildGrid[entry][4] == 3) {
            DrawUtil.drawImage(GameState.getInstance().guildIcons[entry], iconX, iconY, 20);
         } else if(GameState.getInstance().guildGrid[entry][4] == 1 && GameState.getInstance().guildGrid[entry][0] != 0) {
            DrawUtil.drawImage(GameState.getInstance().guildIcons[entry], iconX, iconY, 20);
         }
      }

      GameController.getInstance().drawShortcutBar(graphics, left + GameController.getInstance().bottomOffset / 2, top + GameController.getInstance().fallSpeed);

      // Draws slotCount + 1 labels, one more than there are slots, so slotIndices must hold at
      // least nine entries.
      for(byte slot = 0; slot < this.slotCount + 1; ++slot) {
         int labelX = left + slot * slotWidth + GameController.getInstance().armor;
         GameController.getInstance().drawTextAt(graphics, ChatManager.getInstance().slotIndices[slot], labelX + 3, iconY + 3);
      }

   }

   /**
    * Wraps around, so left from slot 0 goes to slot 7 and right from slot 7 goes back to slot 0.
    */
   private void moveLeft() {
      --this.selectedIndex;
      if(this.selectedIndex < 0) {
         this.selectedIndex = (short)(this.slotCount - 1);
      }

   }

   private void moveRight() {
      ++this.selectedIndex;
      if(this.selectedIndex > this.slotCount - 1) {
         this.selectedIndex = 0;
      }

   }

   private static void drawNumber(int value, int right, int y) {
      StringBuffer digits = new StringBuffer(Integer.toString(value));
      // Each digit is 7 pixels wide, so the number ends at right. For example, 250 starts 21
      // pixels to the left of it.
      int drawX = right - digits.length() * 7;

      for(int pos = 0; pos < digits.length(); ++pos) {
         // Subtracting 48, the code of '0', turns the character into a digit, which picks a 5x8
         // cell from a horizontal strip in effectImageB.
         int digit = digits.charAt(pos) - 48;
         DrawUtil.drawImageRegion(GameState.getInstance().effectImageB, drawX, y, digit * 5, 0, 5, 8, 0, 20);
         drawX += 7;
      }

   }

   private void drawList(byte listKind, Vector entries, short x, short y, short selected, short offset, byte visible, int rowHeight) {
      if(entries != null && !entries.isEmpty()) {
         short start = offset;
         this.offsetX = ChatManager.getInstance().progressVisible?(int)ScrollList.barWidth:0;
         PanelRenderer.getInstance().fillRect(x, y + selected * rowHeight, this.panelWidth - 14 - this.offsetX, rowHeight);
         short textLeft = (short)(x + 2);
         int count = visible;
         byte step = GameData.fontHeight;
         // A list shorter than the window is drawn in full from entry 0, whatever the scroll
         // offset is.
         if(visible > entries.size()) {
            count = entries.size();
            start = 0;
            step = 0;
         }

         for(short row = 0; row < count; ++row) {
            if(step == 0) {
               step = GameData.fontHeight;
            }

            // Only kind -53 rows are drawn; the loop draws nothing for other kinds.
            switch(listKind) {
            case -53:
               this.drawListItem((TextSegment)entries.elementAt(row + start), textLeft, (short)(y + row * step), row, selected);
               break;
            default:
               break;
            }
         }
         return;
      }
   }

   private void drawListItem(TextSegment segment, short x, short y, short row, short selected) {
      this.offsetX = ChatManager.getInstance().progressVisible?(int)ScrollList.barWidth:0;
      String text = segment.text;
      int textColor = segment.color;
      TextUtil.drawTextRow(text, x, y, this.panelWidth - 14 - this.offsetX, textColor, 1, selected == row);
   }

   /**
    * Moves the mode 3 cursor: direction 2 goes down, any other value goes up. The cursor moves
    * inside the window first, then the window scrolls, and it wraps at both ends. A list with
    * itemCount 0 is left alone.
    */
   public final void scroll(byte direction) {
      short count;
      if((count = this.itemCount) != 0) {
         if(direction == 2) {
            if(this.topIndex < (this.visibleCount < count?this.visibleCount - 1:count - 1)) {
               ++this.topIndex;
               return;
            }

            this.topIndex = (short)(this.visibleCount - 1);
            ++this.pageOffset;
            // With 10 items and 4 visible, the last window starts at 6; one more step down gives
            // offset 7, which is at least 10 - 4 + 1, so both indexes wrap to the top.
            if(this.pageOffset >= count - this.visibleCount + 1) {
               this.pageOffset = 0;
               this.topIndex = 0;
               return;
            }
         } else if(this.topIndex <= 0) {
            this.topIndex = 0;
            --this.pageOffset;
            if(this.pageOffset < 0) {
               this.pageOffset = (short)(this.visibleCount < count?count - this.visibleCount:0);
               // Wrapping up goes to the last window with the cursor on its last row, except for
               // kind 42, which sets topIndex to -1 instead.
               this.topIndex = this.kind == 42?(short)-1:(short)(this.visibleCount < count?this.visibleCount - 1:count - 1);
               return;
            }
         } else {
            --this.topIndex;
         }
      }

   }

}
