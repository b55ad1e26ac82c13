/*
 * Lays out and draws text with GameData.titleFont. wrapText splits a string into lines no wider
 * than a pixel limit by moving a candidate end position forward or back. findBreak and addBreak
 * record the break offsets in the static breaks array. The draw helpers scroll lines vertically or
 * horizontally by ChatManager.tickCount, page a menu by scrollTick, outline a name and colour
 * $-marked spans; those that clip reset the clip to the full view when done. expandTags swaps
 * #-tags for player data.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil {

    /**
     * text and breaks are wrapText's working state: set on entry, read and changed by findBreak
     * and addBreak, and cleared before it returns.
     */
    private static String text;

    private static short[] breaks;

    /**页数*/
    public static int page = 1;

    /**
     * Page shown by drawMenuList: rows shift up by this many pages, and the footer prints it plus
     * one.
     */
    public static int scrollTick = 0;

    private static int rowsPerPage;

    private static Sprite[] tabIcons = null;

    /**箭头*/
    public static boolean showArrows = true;

    private static int textWidth;

    // === Functional methods ===

    public static short getWidthLimit() {
        // Usable text width is the view width less 24 pixels, e.g. 216 on a 240-pixel view.
        return (short) (GameData.viewWidth - 24);
    }

    /** 自动换行 (one caller at a time: the game loop and the packet thread share text and breaks) */
    public static synchronized String[] wrapText(String inputText, int lineWidth) {
        // Null gives null. An empty string gives an empty array, because the only break recorded
        // is 0 and the trimming loop treats 0 as unused.
        if (inputText == null) {
            return null;
        }
        text = inputText;

        short length = (short) inputText.length();
        short lineStart;
        short pos;
        lineStart = 0;
        byte step;
        // step guesses the characters per line. With lineWidth 120 and fontWidthSample 6 it is 21,
        // so a 100-character text starts with 100/21+1 = 5 break slots and a first candidate end
        // of 21; addBreak grows the array when more are needed.
        step = (byte) ((int) (lineWidth / GameData.fontWidthSample) + 1);
        breaks = new short[(int) ((int) length / step) + 1];
        pos = (short) step;
        // 0: undecided, 1: growing the line, 2: shrinking the line
        byte direction;
        direction = 0;
        while (true) {
            // A pos past either end means the rest is the last line. If it is too wide, tempPos
            // walks back one character at a time to the longest prefix that fits, and the loop
            // goes on from that break until findBreak returns the text length.
            if (pos >= length || pos < 0) {
                short endPos = length;
                if (GameData.titleFont.stringWidth(text.substring(lineStart, length)) > lineWidth) {
                    endPos = length;
                    short tempPos;
                    tempPos = length;
                    while (true) {
                        if (tempPos >= lineStart) {
                            if (GameData.titleFont.stringWidth(text.substring(lineStart, tempPos)) > lineWidth) {
                                tempPos = (short) (tempPos - 1);
                            } else {
                                endPos = tempPos;
                                break;
                            }
                        } else {
                            endPos = tempPos;
                            break;
                        }
                    }
                }
                lineStart = findBreak(endPos);
                if (lineStart == length) {
                    break;
                }
            } else if (GameData.titleFont.stringWidth(text.substring(lineStart, pos)) <= lineWidth) {
                if (direction == 2) {
                    direction = 0;
                    lineStart = findBreak(pos);
                    // The next candidate lies one estimated line further on. Clamping to length-1
                    // lets the growth step reach length and hand the tail to the first branch.
                    pos = (short) (lineStart + step);
                    if (pos >= length) {
                        pos = (short) (length - 1);
                    }
                } else {
                    if (direction == 0) {
                        direction = 1;
                    }
                    pos = (short) (pos + 1);
                }
            } else if (direction == 1) {
                pos = (short) (pos - 1);
                direction = 0;
                lineStart = findBreak(pos);
                pos = (short) (lineStart + step);
                if (pos >= length) {
                    pos = (short) (length - 1);
                }
            } else {
                // Too wide from the start: shrink until it fits, and the direction 2 case above
                // then commits it.
                if (direction == 0) {
                    direction = 2;
                }
                pos = (short) (pos - 1);
            }
        }
        // Unused slots hold 0, so the first 0 marks the end of the recorded breaks and the array
        // is cut there.
        for (int i1 = 0; i1 < breaks.length; i1++) {
            if (breaks[i1] == 0) {
                short[] old;
                old = breaks;
                breaks = new short[i1];
                System.arraycopy(old, 0, breaks, 0, i1);
                break;
            }
        }

        String[] result;
        result = new String[breaks.length];
        short start = 0;
        // Each line runs from the previous break to the next, and a trailing newline is dropped.
        // With enough width, "ab\ncd" gives breaks 3 and 5 and the lines "ab" and "cd".
        for (int i2 = 0; i2 < breaks.length; i2++) {
            result[i2] = text.substring(start, breaks[i2]);
            if (result[i2].endsWith("\n")) {
                result[i2] = result[i2].substring(0, result[i2].length() - 1);
            }
            start = breaks[i2];
        }
        text = null;
        breaks = null;
        return result;
    }

    /**
     * Records the break for a line ending at currentPos and returns where the next line starts; a
     * newline inside the line takes precedence over currentPos.
     */
    private static short findBreak(short currentPos) {
        // The last non-zero slot is the previous break, or 0 before any, and is where the current
        // line starts.
        int i = breaks.length - 1;
        while (i >= 0 && breaks[i] == 0) {
            i--;
        }

        short previousBreak;
        previousBreak = 0;
        if (i != -1) {
            previousBreak = breaks[i];
        }

        short break2;
        break2 = (short) text.substring(previousBreak, currentPos).indexOf("\n");

        if (break2 != -1) {
            // A newline at the very start of the line becomes an empty line of its own if the
            // previous line also ended in a newline. Otherwise the previous break moves forward by
            // one to pull this newline into that line. With no break yet, breaks[0] goes from 0 to
            // 1, so text starting with "\n" first yields an empty line.
            if (break2 == 0) {
                if (i != -1) {
                    if (breaks[i] != 0) {
                        if (text.substring(breaks[i] - 1, breaks[i]).equals("\n")) {
                            addBreak((short) (previousBreak + break2 + 1));
                            return (short) (previousBreak + break2 + 1);
                        } else {
                            short next;
                            next = breaks[i];
                            breaks[i] = (short) (next + 1);
                        }
                    }
                } else {
                    breaks[0] = (short) (breaks[0] + 1);
                }
            } else {
                // A newline inside the line puts the break just after it: previousBreak 10 with
                // the newline at offset 4 gives a break at 15.
                addBreak((short) (previousBreak + break2 + 1));
                return (short) (previousBreak + break2 + 1);
            }
        } else {
            addBreak(currentPos);
            return currentPos;
        }
        // Reached only after the shift above; previousBreak still holds the old value, so this
        // returns the shifted break.
        return (short) (previousBreak + break2 + 1);
    }

    /**
     * Writes breakPos into the first 0 slot, or appends a new slot when all slots are used.
     */
    private static void addBreak(short breakPos) {
        int i;
        short[] old;
        for (i = 0; i < breaks.length; i++) {
            if (breaks[i] == 0) {
                breaks[i] = breakPos;
                return;
            }
        }
        old = breaks;
        breaks = new short[breaks.length + 1];
        System.arraycopy(old, 0, breaks, 0, old.length);
        breaks[breaks.length - 1] = breakPos;
    }

    /** 绘制自动换页的文本 */
    public static void drawWrappedText(String textStr, int startX, int startY, int displayWidth, int displayHeight) {
        if (textStr == null) {
            return;
        }
        drawScrollableLines(wrapText(textStr, displayWidth), startX, startY, displayHeight, 9263661);
    }

    /** 滚动显示所有行 */
    public static void drawScrollableLines(String[] text, int px, int py, int displayHeight, int color) {
        int py2;
        if (text == null) {
            return;
        }
        int px2;
        px2 = px;
        py2 = py;

        int totalHeight;
        totalHeight = text.length * GameData.fontHeight;
        // Taller than the box: the lines start displayHeight below py and rise one pixel per tick
        // until gone, then repeat. With 5 lines of 12 pixels and displayHeight 40 the cycle is 100
        // ticks: tick 0 puts the first line at py+40, tick 60 at py-20.
        if (totalHeight > displayHeight) {
            py2 = py2 + displayHeight - (int) (ChatManager.tickCount % (totalHeight + displayHeight));
        }
        byte row;
        DrawUtil.setClip(px, py, GameData.viewWidth, displayHeight + 4);

        for (row = 0; row < text.length; row++) {
            DrawUtil.drawString(text[row], px2, py2 + row * GameData.fontHeight, color, 20);
        }

        DrawUtil.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
    }

    public static void drawStringList(String[] text, int py, int displayHeight) {
        int py2;
        if (text == null) {
            return;
        }
        py2 = py;

        if (text.length * GameData.fontHeight > displayHeight) {
            // >> binds tighter than >=, so the test compares against one sixteenth of the total
            // height. With 4 lines of 16 pixels (64), the list holds still for ticks 0-3 of each
            // 64-tick cycle, then moves up by tick%64 pixels.
            if (ChatManager.tickCount % (text.length * GameData.fontHeight) >= text.length * GameData.fontHeight >> 4) {
                py2 = py2 - (int) (ChatManager.tickCount %
                        (text.length * GameData.fontHeight));
                if (py2 < -(text.length * GameData.fontHeight)) {
                    py2 = displayHeight;
                }
            }
        }
        byte row;
        byte px = 18;
        DrawUtil.setClip(px, py, GameData.viewWidth, displayHeight + 4);
        for (row = 0; row < text.length; row++) {
            DrawUtil.drawString(text[row], px, py2 + row * GameData.fontHeight, 9263661, 20);
        }

        DrawUtil.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
    }

    /** 绘制菜单内容 */
    public static void drawMenuList(Graphics g, Vector text, int py, int displayHeight, byte rowCount) {
        int py2;
        int heightfix;
        byte iconSpace;
        if (text == null) {
            return;
        }
        py2 = py;
        heightfix = displayHeight;
        iconSpace = GameData.fontHeight;

        // Paging happens only when the rows do not fit; otherwise the rows draw unshifted and page
        // keeps its old value.
        if (rowCount * GameData.fontHeight > heightfix) {
            // The shift uses rowsPerPage from the previous paged call, because it is recomputed
            // only below; on the very first call it is 0 and nothing shifts.
            py2 -= scrollTick * rowsPerPage * GameData.fontHeight;
            // One font line is kept at the bottom for the page footer and clipped out of the row
            // area.
            heightfix -= iconSpace;
            rowsPerPage = (int) (heightfix) / GameData.fontHeight;
            // page becomes the last zero-based page: 10 rows at 4 per page give 2, and 8 rows give
            // 8/4-1 = 1.
            if (rowCount % rowsPerPage == 0) {
                page = (int) (rowCount / rowsPerPage) - 1;
            } else {
                page = (int) (rowCount / rowsPerPage);
            }
            // The tab icons load once and stay in the static array for later calls.
            if (tabIcons == null) {
                tabIcons = new Sprite[2];
                for (int mode = 0; mode < tabIcons.length; mode++) {
                    tabIcons[mode] = ImageLoader.loadSprite(1,
                            ImageLoader.buildKey("tab", String.valueOf(mode)), "tab", "tab", "ui");
                }
            }
            if (showArrows) {
                PanelRenderer.getInstance().drawChooseFrame(ChatManager.graphics,
                        (GameData.viewWidth >> 1) - 15, py + displayHeight - 10, GameData.fontHeight + 12,
                        (int) GameData.fontHeight - 5);
            }
            // The footer shows scrollTick+1 as the page number between the two tab icons at centre
            // minus and plus 20 pixels.
            GameController.getInstance().drawMoneyNum(scrollTick + 1, (GameData.viewWidth >> 1) - 2,
                    py + displayHeight - 8);
            ChatManager.getInstance();
            ChatManager.drawSprite(g, tabIcons[0], 4, (GameData.viewWidth >> 1) - 20, py + displayHeight - 4);
            ChatManager.getInstance();
            ChatManager.drawSprite(g, tabIcons[1], 6, (GameData.viewWidth >> 1) + 20, py + displayHeight - 4);
        }
        DrawUtil.setClip(14, py, GameData.viewWidth, heightfix);
        byte show = 0;
        int xpos = 0;

        for (show = 0; show < text.size(); show++) {
            TextSegment segment = (TextSegment) (text.elementAt(show));
            g.setColor(segment.color);
            // A segment flagged newLine starts a row one font line lower (xpos is the vertical
            // offset); other segments share the row and are placed by offsetX from x=14.
            if (show != 0 && segment.newLine == 1) {
                xpos = xpos + GameData.fontHeight;
            }
            DrawUtil.drawString(segment.text, 14 + segment.offsetX, py2 + xpos, segment.color, 20);
        }
        DrawUtil.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
    }

    public static void resetScroll() {
        // Every scroll offset here is derived from tickCount, so zeroing it restarts each
        // scrolling text from its first position.
        ChatManager.tickCount = 0L;
    }

    public static void drawTextRow(String text, int px, int py, int displayWidth, int color, int align, boolean scrolling) {
        int py2;
        if (text == null) {
            return;
        }
        int px2;

        // textWidth is static scratch, overwritten on each call.
        textWidth = GameData.titleFont.stringWidth(text);
        px2 = px;
        py2 = py;

        // Marquee: a row wider than displayWidth enters at the right edge and moves left one pixel
        // per tick. Width 150 in a 100-pixel box gives a 250-tick cycle.
        if (textWidth > displayWidth && scrolling) {
            px2 = px + displayWidth - (int) (ChatManager.tickCount % (textWidth + displayWidth));
        }

        DrawUtil.setClip(px, py, displayWidth, GameData.fontHeight);

        // align picks the anchor: 0 centres (HCENTER|TOP = 17), 1 aligns left (LEFT|TOP = 20), and
        // 2 treats px as the right edge (RIGHT|TOP = 24) and moves the clip to the left of it. Any
        // other value draws nothing.
        if (align == 0) {
            DrawUtil.drawString(text, px2 + (displayWidth >> 1), py2, color, 17);
        } else if (align == 1) {
            DrawUtil.drawString(text, px2, py2, color, 20);
        } else if (align == 2) {
            DrawUtil.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
            DrawUtil.setClip(px - displayWidth, py, displayWidth, GameData.fontHeight);
            DrawUtil.drawString(text, px2, py2, color, 24);
        }


        DrawUtil.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
    }

    public static void drawOutlinedString(Graphics g, String text, int px, int py, int outlineColor, int fillColor, int anchor) {
        // Font and colour are saved so the caller's Graphics state comes back unchanged.
        Font prevFont = g.getFont();
        int prevColor = g.getColor();
        g.setFont(GameData.titleFont);
        // The fill is drawn at px and one pixel to the right; outlineColor is drawn last, one
        // pixel up and left, so it lies on top where the copies overlap.
        g.setColor(fillColor);
        g.drawString(text, px, py, anchor);
        g.setColor(fillColor);
        g.drawString(text, px + 1, py, anchor);
        g.setColor(outlineColor);
        g.drawString(text, px - 1, py - 1, anchor);

        g.setFont(prevFont);
        // Restores the colour saved on entry.
        g.setColor(prevColor);
    }

    public static String expandTags(String text) {
        if (text == null) {
            return "";
        }
        String result = "";
        Vector fragments = new Vector();
        short tagPos;
        // Each # starts a three-character tag: #NC becomes the player's name, #ZY the class name,
        // #ZZ a camp name chosen by camp 1 or any other, and #HH a newline. Unknown tags stay as
        // written, and resetting i restarts the scan on the shortened text. "Hi #NC!#HH" gives "Hi
        // ", the name, "!" and "\n".
        for (int i = 1; i <= text.length(); i++) {
            tagPos = (short) text.indexOf("#");
            if (tagPos != -1) {
                fragments.addElement(text.substring(0, tagPos));
                // A # with fewer than two characters after it ends the scan and is kept literally,
                // so "ab#N" stays "ab#N".
                if (tagPos + 3 > text.length()) {
                    text = text.substring(tagPos);
                    break;
                }
                String tag = text.substring(tagPos, tagPos + 3);

                if (tag.equals("#NC")) {
                    tag = PlayerUnit.active.name;
                } else if (tag.equals("#ZY")) {
                    tag = BattleUnit.getTypeName(PlayerUnit.active.playerClass);
                } else if (tag.equals("#ZZ")) {
                    tag = PlayerUnit.active.camp == 1 ? "Long Tộc" : "Ma Tộc";
                } else if (tag.equals("#HH")) {
                    tag = "\n";
                }

                fragments.addElement(tag);
                text = text.substring(tagPos + 3);
                i = 0;
            }
        }
        // Whatever follows the last tag, or the whole text if it has none, is appended as it is.
        if (text.length() > 0) {
            fragments.addElement(text);
        }
        if (fragments.size() > 0) {
            for (byte idx = 0; idx < fragments.size(); idx++) {
                result = result + fragments.elementAt(idx);
            }
            return result;
        }
        return result;
    }

    public static void drawColoredLines(Graphics g, String[] lines, int px, int py, int highlightColor) {
        try {
            // startIndex is set by the first $ and cleared by the second; it is declared outside
            // the line loop.
            byte startIndex = 0;
            for (byte idx = 0; idx < lines.length; idx++) {
                String line = lines[idx];
                int xpos = px;
                int ypos = py + idx * GameData.fontHeight;
                // pos is not a character index: each branch cuts line by indexOf, pos - 1 keeps
                // the loop on the cut line, and pos += 100 ends it.
                for (byte pos = 0; pos < line.length(); pos++) {
                    int tag = line.indexOf("$");
                    if (tag != -1) {
                        // startIndex marks an open highlight; a $ opens it and the next $ closes
                        // it.
                        if (startIndex == 0) {
                            startIndex++;
                            String before = line.substring(0, tag);
                            g.setColor(0);
                            g.drawString(before, xpos, ypos, 20);
                            line = line.substring(tag + 1);
                            xpos += GameData.titleFont.stringWidth(before);
                            if (!line.equals("")) {
                                // This idx-- and the idx++ after the closing $ cancel out, so a
                                // line with one pair of $ still moves the outer loop to the next
                                // line.
                                idx--;
                            }
                            pos = (byte) (pos - 1);
                        } else {
                            // For "Buy $Sword$ now": "Buy " is drawn black, "Sword" in
                            // highlightColor, then " now" black, each starting at the previous
                            // piece's titleFont width. Text after the second $ is drawn as it is,
                            // including any further $.
                            startIndex = 0;
                            g.setColor(highlightColor);
                            String marked = line.substring(0, tag);
                            g.drawString(marked, xpos, ypos, 20);
                            xpos += GameData.titleFont.stringWidth(marked);
                            g.setColor(0);
                            String after = line.substring(tag + 1);
                            g.drawString(after, xpos, ypos, 20);
                            xpos += GameData.titleFont.stringWidth(after);
                            idx++;
                            pos += 100;
                        }
                    } else {
                        g.setColor(0);
                        String whole = line;
                        g.drawString(whole, xpos, ypos, 20);
                        xpos += GameData.titleFont.stringWidth(whole);
                        pos += 100;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null array or line, is printed and ends the drawing.
            System.err.println("Exception!! drawPropName: " + e.toString());
        }
    }
}
