package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable text list component with optional scroll bar.
 * Automatically wraps long text and scrolls when line count exceeds the display area.
 */
public final class ScrollList {

    /** Current scroll offset (first visible line index). */
    private byte offset;

    /** Number of lines visible at once. */
    private byte visibleCount;

    /** Pre-split text lines. */
    private String[] lines;

    /** X position of the list. */
    private int left;

    /** Y position of the list. */
    private int top;

    /** Available width. */
    private int width;

    /** Available height. */
    private int height;

    /** Scroll bar sprite; nothing loads its art, so it is a blank one that draws nothing. */
    public static Sprite scrollImages = new Sprite();

    /** Width of the scroll bar. */
    public static byte barWidth = 15;

    /** Margin around the scroll bar. */
    public static byte barMargin = 10;

    /** Whether the scroll bar is visible. */
    private boolean scrollable;

    /** Value passed to DrawUtil.drawString with each line. */
    private int lineWidth;

    /**
     * Create a scrollable text list.
     *
     * @param text    the full text to display (will be auto-wrapped)
     * @param x       X position
     * @param y       Y position
     * @param w       available width
     * @param h       available height
     * @param wrapW   value passed when drawing each line
     */
    public ScrollList(String text, int x, int y, int w, int h, int wrapW) {
        left      = x;
        top       = y;
        width     = w;
        height    = h;
        lineWidth = wrapW;
        // Text wraps to the width minus two sample character widths, one margin on each side.
        lines     = TextUtil.wrapText(text, width - (GameData.fontWidthSample << 1));
        scrollable = false;
    }

    /** Set new text lines directly (no wrapping). */
    public final void setLines(String[] s) {
        lines     = s;
        scrollable = false;
    }

    /** Paint the scroll view. */
    public final void paint(Graphics g) {
        int lineH = GameData.fontHeight;
        // One line height is reserved. For example, height 100 with line height 16 gives 6 - 1 =
        // 5, and the loop below draws up to visibleCount + 1 lines.
        visibleCount = (byte) (height / lineH - 1);

        int start = offset;
        if (lines == null) {
            return;
        }

        // Clamp range
        if (start + visibleCount > lines.length) {
            // Keeps the last page full: with 20 lines and 5 visible, the start is capped at 15,
            // then floored at 0.
            start = lines.length - visibleCount;
        }
        if (start < 0) {
            start = 0;
        }

        // Draw visible lines
        for (int i = 0; i <= visibleCount && start + i < lines.length; i++) {
            DrawUtil.drawString(lines[start + i], left, top + i * lineH,
                              lineWidth, 20);
        }

        // Check if scroll bar is needed
        if (lines.length > visibleCount) {
            scrollable = true;

            // Scroll bar coordinates
            int barX     = width + left - 2;
            int barY     = top;
            int trackW   = barWidth - 4;
            int trackH   = height - lineH;

            // Lines that can be scrolled past, and all lines
            int usedU = start + lines.length - start - visibleCount;
            // This simplifies to lines.length.
            int usedD = start + (lines.length - start - visibleCount) + visibleCount;

            // The handle is proportional to the visible share, e.g. trackH 84, 5 visible of 20
            // gives 21 px.
            int handleSize = trackH * visibleCount / usedD;

            // Draw scroll bar track and handle
            scrollImages.draw(g, 0, 0, barX,
                              barY + (barMargin >> 1));
            scrollImages.draw(g, 0, 1, barX,
                              barY + trackH);
            DrawUtil.drawFrame(barX - (trackW >> 1),
                              barY + (barMargin >> 1),
                              barWidth - 2, trackH - (barMargin >> 1),
                              new int[]{0xE09028, 0xC47D20, 0xD3BD74}, true);
            DrawUtil.drawFrame(barX - (trackW >> 1),
                              barY + (trackH - (barMargin >> 1) - handleSize)
                              * start / usedU + (barMargin >> 1),
                              barWidth - 4, handleSize,
                              new int[]{0xBB6026, 0xD3BD74, 0xFDEFB8}, true);
        }
    }

    /** Scroll up one line. */
    public final void scrollUp() {
        if (offset > 0) {
            offset--;
        }
    }

    /** Scroll down one line. */
    public final void scrollDown() {
        // The upper bound matches the clamp in paint, so the offset never passes the last full
        // page.
        if (offset < lines.length - visibleCount && offset < Byte.MAX_VALUE) {
            offset++;
        }
    }

    /** Handle touch input on the scroll bar. */
    public final void handleTouch() {
        if (!scrollable) {
            return;
        }

        int barX   = width + left - barWidth;
        int barY   = top;
        int trackW = barWidth * 3;
        // A tap in the upper half of the list scrolls up and one in the lower half scrolls down;
        // each area is padded by barMargin.
        int topMid = height >> 1;

        // Check top half
        if (ChatManager.getInstance().hit(
                barX - barWidth, barY - barMargin,
                trackW, topMid + barMargin)) {
            scrollUp();
        }
        // Check bottom half
        else if (ChatManager.getInstance().hit(
                barX - barWidth, barY + topMid - barMargin,
                trackW, topMid + barMargin)) {
            scrollDown();
        }
    }
}
