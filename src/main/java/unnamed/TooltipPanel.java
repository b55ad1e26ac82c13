/*
 * Draws a rounded tooltip box holding lines of text, with a triangle pointing from an anchor point
 * to the box, and places it through a TileGrid built from the box position and size. showLines
 * sizes the box to the widest line and moves it so it stays inside the view; showText wraps one
 * string to a given width at a fixed top. The text, the anchor and the highlight mode are static,
 * so every instance shares them. paint draws only while visible and lines is non-empty, and
 * setVisible(false) drops the lines, so a new showLines or showText call is needed before it draws
 * again.
 */
package unnamed;

public final class TooltipPanel {
    private TileGrid grid;
    private short width = 60;
    private short height = 60;
    private short cornerX = 3;
    private short cornerY = 3;
    /**
     * Shared by all instances; setVisible(false) on any instance clears it.
     */
    public static String[] lines;
    /**
     * True after showLines, false after showText; only in this mode is the first line drawn in
     * highlightColor.
     */
    private static boolean linesMode;
    private int highlightColor = 97530;
    public boolean visible;
    private short[] shadowX;
    private short[] shadowY;
    private static short originX;
    private static short originY;

    public TooltipPanel() {
        // Computed once from the initial 60 by 60 size, giving {16, 66, 16} for both arrays; later
        // size changes do not recompute them.
        this.shadowX = new short[]{(short)(1000 / this.width), (short)((this.width - 20) * 100 / this.width), (short)(1000 / this.width)};
        this.shadowY = new short[]{(short)(1000 / this.height), (short)((this.height - 20) * 100 / this.height), (short)(1000 / this.height)};
    }

    public final void setVisible(boolean state) {
        this.visible = state;
        if (!this.visible) {
            lines = null;
        }

    }

    public final void setHighlight(boolean b, int color) {
        if (b) {
            this.highlightColor = color;
        } else {
            this.highlightColor = 0;
        }

    }

    /**
     * The box, its pointer triangle and both triangle edges take their position from grid cell (2,
     * 2), so showLines or showText must have built grid before the first draw.
     */
    public final void paint() {
        if (lines != null) {
            if (lines.length == 0) {
                return;
            }
        } else {
            return;
        }

        if (this.visible) {
            DrawUtil.drawRoundRect(this.grid.getCell(2, 2).x, this.grid.getCell(2, 2).y, this.width, this.height, 17, 17, 9263661);
            DrawUtil.fillTriangle(originX, originY, this.grid.getCell(2, 2).rightX - (this.width >> 2), this.grid.getCell(2, 2).bottomY + 1, this.grid.getCell(2, 2).x + (this.width >> 1), this.grid.getCell(2, 2).bottomY + 1);
            DrawUtil.drawLine(originX, originY, this.grid.getCell(2, 2).x + (this.width >> 1), this.grid.getCell(2, 2).bottomY + 1 - 1, 9263661);
            DrawUtil.drawLine(originX, originY, this.grid.getCell(2, 2).rightX - (this.width >> 2), this.grid.getCell(2, 2).bottomY + 1 - 1, 9263661);
            DrawUtil.fillRoundRect(this.grid.getCell(2, 2).x + 1, this.grid.getCell(2, 2).y + 1, this.width - 1, this.height - 1, 17, 17, 16314576);
            if (lines != null) {
                for(int i = 0; i < lines.length; ++i) {
                    int color = 8142636;
                    // Lines after the first, and every line in text mode, use the fixed body
                    // colour.
                    if (i == 0 && linesMode) {
                        color = this.highlightColor;
                    }

                    if (lines[i] != null) {
                        DrawUtil.drawString(lines[i], this.grid.getCell(2, 2).x + 6, this.grid.getCell(2, 2).y + 6 + GameData.fontHeight * i, color, 20);
                    }
                }
            }
        }

    }

    /**
     * A null array leaves every field unchanged.
     */
    public final void showLines(String[] text, short Xx, short Yy) {
        if (text != null) {
            linesMode = true;
            int shiftY = 0;
            int shiftX = 0;
            originX = Xx;
            originY = Yy;
            if (text != null) {
                int maxSize = 0;

                // Measures every non-null line with titleFont; the first non-null line seeds the
                // maximum only if it is at index 0.
                for(int i = 0; i < text.length; ++i) {
                    if (text[i] != null) {
                        if (i == 0) {
                            maxSize = GameData.titleFont.stringWidth(text[i]);
                        }

                        if (maxSize < GameData.titleFont.stringWidth(text[i])) {
                            maxSize = GameData.titleFont.stringWidth(text[i]);
                        }
                    }
                }

                lines = text;
                // 6 pixels of padding on each side, matching the text's x + 6 in paint; height is
                // 6 pixels above and below plus one font height per line.
                this.width = (short)(maxSize + 12);
                this.height = (short)(12 + GameData.fontHeight * lines.length);
            }

            // When the box would cross the right edge, the anchor moves 22 pixels left, from the
            // slot's right corner to its left edge as ItemGrid passes it.
            if (originX + this.width + 17 > GameData.viewWidth) {
                shiftX = -(this.width + 17);
                originX -= 22;
            } else {
                shiftX = -4;
            }

            // Example: viewWidth 240, origin x 200, width 60: 277 > 240, so originX becomes 178;
            // 178 + 77 still exceeds 240, so shiftX is -60 and the box starts at 118. If the box
            // also overflows the bottom, it goes above the anchor and keeps the earlier shiftX.
            if (originY + this.height + 17 > GameData.viewHeight) {
                shiftY = -(this.height + 8) - 17;
            } else if (originX + this.width + 17 > GameData.viewWidth) {
                shiftX = -this.width;
            } else {
                shiftX = -(this.width >> 2);
            }

            // Clamps so the box never starts left of x 0.
            if (originX + shiftX <= 6) {
                shiftX = -originX;
            }

            this.grid = new TileGrid((short)(originX + shiftX), (short)(originY + shiftY), this.width, this.height, this.cornerY, this.cornerX, this.shadowY, this.shadowX);
        }

    }

    /**
     * Yy is the box width and n its minimum height; the box top is fixed at y 40 and the first
     * line is not highlighted.
     */
    public final void showText(String Nn, int Xx, int Yy, int n) {
        linesMode = false;
        originX = (short)Xx;
        originY = 40;
        this.width = (short)Yy;
        this.height = (short)n;
        if (Nn != null) {
            // Wraps 6 pixels narrower than the box; a null string keeps the previous lines and
            // uses n as the height.
            lines = TextUtil.wrapText(Nn, this.width - 6);
            this.width = (short)Yy;
            this.height = (short)(12 + GameData.fontHeight * lines.length);
            if (n > this.height) {
                this.height = (short)n;
            }
        }

        this.grid = new TileGrid(originX, originY, this.width, this.height, this.cornerY, this.cornerX, this.shadowY, this.shadowX);
        // Moves the anchor to the box's bottom edge, where paint starts the pointer triangle.
        originY += this.height;
    }
}
