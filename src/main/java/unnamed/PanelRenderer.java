/*
 * Draws framed UI pieces through DrawUtil: caption bars with ear images, nested framed boxes, a
 * full-screen backdrop, a pulsing selection frame, a two-column label table and boxed text lists.
 * getInstance hands out one shared instance, and any newly built PanelRenderer replaces it. The
 * ear image and the selection sprite load on first use and are then kept. setLabels measures the
 * labels, builds a TileGrid and stores the layout state that drawTable reads, so it must be called
 * first. showText wraps a string and hands the lines to showList.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PanelRenderer {
    /**
     * Set by the constructor, so the most recently built renderer is the one getInstance returns.
     */
    private static PanelRenderer instance = null;
    private Image earImage;
    private int earWidth;
    public int earHeight;
    private int panelPadding = 2;
    public int margin = 2;
    private int fillColorA = 12026667;
    private int fillColorB = 16442771;
    private Sprite chooseFrame = null;
    /**
     * Cycles across drawChooseFrame calls to drive the frame's pulse.
     */
    private byte frameTick;
    private String[] leftLabels;
    private String[] rightLabels;
    private int[] leftWidths;
    private int[] rightWidths;
    private int leftCount;
    private int rightCount;
    private short[] rowPercents;
    private short[] colPercents;
    private int rowHeight;
    private int labelWidth;
    private int valueWidth;
    private TileGrid table;
    private int originX;
    private int originY;
    /**
     * Height of the table frame, set by setLabels: rows times rowHeight, plus 2.
     */
    public int panelHeight;
    private int textColor = 6896918;
    private int availWidth;
    private int valueColumnWidth;
    private int[] itemWidths;
    private int listWidth;
    private int listHeight;
    private String[] wrappedLines;
    private short listMaxWidth;

    public PanelRenderer() {
        instance = this;
    }

    public static PanelRenderer getInstance() {
      if (instance == null) {
         new PanelRenderer();
      }

      return instance;
   }

   /**
    * The title is centred on the bar at y + (panelPadding + earHeight) / (2 * panelPadding); with
    * an 18-px ear that is y + 20/4 = y + 5.
    */
   public final void drawCaptionBar(String title, int color, int x, int y, int width) {
      if (this.earImage == null) {
          this.earImage = ImageLoader.load("ear", "ui");
      }

      // Read on each call after the lazy load, so the public earHeight is valid once any bar has
      // been drawn.
      this.earWidth = this.earImage.getWidth();
      this.earHeight = this.earImage.getHeight();
      DrawUtil.drawFrame(x, y + this.panelPadding, width, this.earHeight, new int[]{6690072, 6690072, 10887943, 16049801, 13538406, 15445647, 16641976}, true);
      DrawUtil.drawImageRegion(this.earImage, x - this.earWidth + 7, y, 0, 0, this.earWidth, this.earHeight, 0, 0);
      DrawUtil.drawImageRegion(this.earImage, x + width - 7, y, 0, 0, this.earWidth, this.earHeight, this.panelPadding, 0);
      // 17 equals Graphics.HCENTER | Graphics.TOP.
      DrawUtil.drawString(title, x + (width >> 1), y + (this.panelPadding + this.earHeight) / (this.panelPadding << 1), color, 17);
   }

    public final void drawBox(int x, int y, int width, int height, int[] colors) {
        this.drawFramedBox(x, y, width, height, colors);
    }

    /**
     * Draws three frames, each inside the last: a colors[0] outline inset 6 px at the sides, a
     * colors[1] fill a further margin in, and a colors[2] fill inset 12 px at the sides and 6 px
     * at top and bottom. For 100x40 with margin 2 that is x+6 w88 h40, then x+8 y+2 w84 h36, then
     * x+12 y+6 w76 h28. colors needs at least three entries.
     */
    private void drawFramedBox(int x, int y, int width, int height, int[] colors) {
        DrawUtil.drawFrame(x + 6, y, width - 12, height, new int[]{colors[0]}, false);
        DrawUtil.drawFrame(x + 6 + this.margin, y + this.margin, width - 12 - (this.margin << 1), height - (this.margin << 1), new int[]{colors[1]}, true);
        DrawUtil.drawFrame(x + 12, y + 6, width - 24, height - 12, new int[]{colors[2]}, true);
    }

    public static void drawBackdrop() {
        DrawUtil.drawFrame(0, 0, GameData.viewWidth, GameData.viewHeight, new int[]{7684391, 7684391, 16315622, 6635032, 13866046}, true);
    }

    public final void fillRect(int x, int y, int width, int height) {
        DrawUtil.drawFrame(x, y, width, height, new int[]{15768897, this.fillColorA, this.fillColorB}, true);
    }

    public final void drawChooseFrame(Graphics graphics, int x, int y, int width, int height) {
        if (this.chooseFrame == null) {
            this.chooseFrame = ImageLoader.loadSprite(1, "ChooseFrame", "frame", "frame", "ui");
        }
        // frameTick runs 1, 2, 3, 4, 0 and repeats; at 3 and 4 the corners sit 1 px further out,
        // so the frame pulses over five calls.
        ++this.frameTick;
        if (this.frameTick > 4) {
            this.frameTick = 0;
        }
        int offset = 0;
        if (this.frameTick > 2) {
            offset = 1;
        }
        // Sprite frames 0 to 3 go at the top-left, bottom-left, top-right and bottom-right
        // corners, each 1 px outside the box plus the pulse offset.
        this.chooseFrame.draw(graphics, 0, 0, x - offset - 1, y - offset - 1);
        this.chooseFrame.draw(graphics, 1, 0, x - offset - 1, y + height + offset + 1);
        this.chooseFrame.draw(graphics, 2, 0, x + width + offset + 1, y - offset - 1);
        this.chooseFrame.draw(graphics, 3, 0, x + width + offset + 1, y + height + offset + 1);
    }

    /**
     * leftLabels must not be empty, since each row's share divides by its length. rightLabels may
     * hold no more entries than leftLabels, because the grid gets leftCount rows and drawTable
     * looks up one row per right label.
     */
    public final void setLabels(String[] leftLabels, String[] rightLabels, int originX, int originY) {
        this.leftCount = leftLabels.length;
        this.rightCount = rightLabels.length;
        this.leftLabels = leftLabels;
        this.rightLabels = rightLabels;
        this.originX = originX;
        this.originY = originY;
        this.leftWidths = new int[this.leftCount];
        this.rightWidths = new int[this.rightCount];

        int i;
        for (i = 0; i < this.leftCount; ++i) {
            this.leftWidths[i] = GameData.titleFont.stringWidth(leftLabels[i]);
        }
        for (i = 0; i < this.rightCount; ++i) {
            this.rightWidths[i] = GameData.titleFont.stringWidth(rightLabels[i]);
        }

        this.labelWidth = ScreenManager.maxOf(this.leftWidths);
        // The value column is widened by one sample character width.
        this.valueWidth = ScreenManager.maxOf(this.rightWidths) + GameData.fontWidthSample;
        this.rowPercents = new short[this.leftCount];
        this.colPercents = new short[2];
        this.rowHeight = GameData.fontHeight + 2;

        for (i = 0; i < this.leftCount; ++i) {
            // Every row gets the same integer share, 100 / leftCount; three rows get 33 each.
            this.rowPercents[i] = (short) (this.rowHeight * 100 / (this.rowHeight * this.leftCount));
        }

        // The value column is the smaller of the space right of the labels less 12 px and the
        // widest value less 4. The two column shares split labelWidth against it: 40 and 60 give
        // 40 and 60 percent.
        this.availWidth = GameData.viewWidth - (this.originX + this.labelWidth);
        this.valueColumnWidth = Math.min(this.availWidth - 12, this.valueWidth - 4);
        this.colPercents[0] = (short) (this.labelWidth * 100 / (this.labelWidth + this.valueColumnWidth));
        this.colPercents[1] = (short) (this.valueColumnWidth * 100 / (this.labelWidth + this.valueColumnWidth));

        // The grid starts 2 px right of originX, with labels in column 1 and values in column 2.
        this.table = new TileGrid(
                (short) (this.originX + 2), (short) this.originY,
                (short) (this.labelWidth + this.valueColumnWidth),
                (short) (this.rowHeight * this.leftCount),
                (short) this.leftCount, (short) 2,
                this.rowPercents, this.colPercents);

        // Matches the frame height drawTable draws, so callers can place content below the table.
        this.panelHeight = this.rowHeight * this.leftCount + 2;
    }

    public final void drawTable() {
        // The frame starts 1 px above originY and is 2 px taller than the rows; grid cells are
        // looked up 1-based.
        DrawUtil.drawFrame(this.originX, this.originY - 1, this.labelWidth + this.valueColumnWidth, this.rowHeight * this.leftCount + 2, new int[]{12026667, 16442771}, true);
        for (int row = 1; row < this.leftCount + 1; ++row) {
            String text = this.leftLabels[row - 1];
            this.table.getCell(row, 1);
            this.table.getCell(row, 1);
            short textX = this.table.getCell(row, 1).textX;
            short textY = this.table.getCell(row, 1).textY;
            this.table.getCell(row, 1);
            this.table.getCell(row, 1);
            DrawUtil.drawCenteredString(text, textX, textY, this.textColor);
            // Each value cell gets an inset background, 1 px lower and 2 px narrower and shorter
            // than the cell. It is drawn before the value loop, so the values end up on top.
            DrawUtil.drawFrame(this.table.getCell(row, 2).x, this.table.getCell(row, 2).y + 1, this.table.getCell(row, 2).width - 2, this.table.getCell(row, 2).height - 2, new int[]{14995858, 16642234}, true);
        }

        for (int row = 1; row < this.rightCount + 1; ++row) {
            // Values are drawn in a second pass, 3 px narrower than their cell.
            TextUtil.drawTextRow(this.rightLabels[row - 1], this.table.getCell(row, 2).x, this.table.getCell(row, 2).y + 1, this.table.getCell(row, 2).width - 3, this.textColor, 0, true);
        }
    }

    public final void showText(int x, int y, String text) {
        // The wrap width is one sample character per character, plus one more: 10 characters at 6
        // px give 66 px.
        this.wrappedLines = TextUtil.wrapText(text, GameData.fontWidthSample * text.length() + GameData.fontWidthSample);
        this.showList(x, y, this.wrappedLines);
    }

    public final void showList(int x, int y, String[] items) {
        this.itemWidths = new int[items.length];

        for (int i = 0; i < items.length; ++i) {
            this.itemWidths[i] = GameData.titleFont.stringWidth(items[i]);
        }

        // The widest a list may be is the view less 24 px and two sample characters, e.g. 176 - 24
        // - 12 = 140.
        this.listMaxWidth = (short) (GameData.viewWidth - 24 - (GameData.fontWidthSample << 1));

        // When the widest item fits, the box is exactly that wide.
        if (ScreenManager.maxOf(this.itemWidths) <= this.listMaxWidth) {
            this.listWidth = ScreenManager.maxOf(this.itemWidths);
        } else {
            this.listWidth = (byte) (GameData.viewWidth - this.listMaxWidth >> 1);
        }

        this.listHeight = (short) (items.length * GameData.fontHeight);

        // The box reaches half a sample character left of x and 4 px above y, and is 8 px taller
        // than the lines.
        DrawUtil.drawFrameAndFill(x - (GameData.fontWidthSample >> 1), y - 4,
                this.listWidth + GameData.fontWidthSample, this.listHeight + 8,
                new int[]{6693903, 15182891, 15182891, 15124897}, (byte) 3);

        for (byte line = 0; line < items.length; ++line) {
            // 20 equals Graphics.TOP | Graphics.LEFT; each line sits 1 px above its fontHeight
            // slot.
            DrawUtil.drawString(items[line], x, y + line * GameData.fontHeight - 1, 9263661, 20);
        }
    }
}
