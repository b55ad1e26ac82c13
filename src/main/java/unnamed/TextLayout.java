/*
 * Lays out a string into positioned TextSegment pieces that wrap at a given pixel width, then
 * returns or draws them. layout splits the text at "#S" colour spans and line breaks and passes
 * each piece to addSegment, which measures it with GameData.titleFont and wraps it. The two share
 * runningWidth, lineStartWidth and forcedBreak during one layout call. A segment with newLine 1
 * opens a row; getLines uses that to join pieces into row strings, and the draw methods use it to
 * step down a font height. Each layout call replaces segments.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextLayout {
    /**
     * Preset colours chosen by the digit after "#S", from 1 for the first entry to 4 for the last.
     */
    private final int[] colors = { 97530, 969327, 15737441, 14257966 };
    public Vector segments = null;
    /**
     * Row width measured so far, including the piece being added; it is used to decide wrapping.
     */
    private int runningWidth = 0;
    /**
     * X position where the next piece on the current row starts.
     */
    private int lineStartWidth = 0;
    /**
     * Set after a line break so that the next piece emitted starts a new row; cleared once it has
     * been used.
     */
    private boolean forcedBreak;
    public byte lineCount;
    public short newLineCount;

    /**
     * color is the default for text outside spans and lineWidth is the wrap width. Example: "Hi
     * #S2gold#E!" yields "Hi " in color, " gold " in the second preset colour, then "!".
     */
    public final void layout(String text, int color, final int lineWidth) {
        this.newLineCount = 0;
        this.forcedBreak = false;
        this.lineCount = 0;
        this.runningWidth = 0;
        this.lineStartWidth = 0;
        this.segments = new Vector(1, 1);
        // "#S<n>...#E" draws the enclosed text in the n-th preset color
        for (int j = 0; j < text.length(); j++) {
            final int indexOf = text.indexOf("#S");
            if (indexOf != -1) {
                if (indexOf != 0) {
                    final String substring = text.substring(0, indexOf);
                    // A line break before the marker is handled first. The text up to it is added
                    // with the break flag, forcedBreak makes the next piece start a new row, and
                    // scanning restarts after the break with the row width back at 0.
                    final int index = substring.indexOf("\n");
                    if (index != -1) {
                        final String substring2 = substring.substring(0, index);
                        this.runningWidth += GameData.titleFont.stringWidth(substring2);
                        this.addSegment(this.runningWidth, lineWidth, color, substring2, true);
                        this.forcedBreak = true;
                        this.runningWidth = 0;
                        text = text.substring(index + 1);
                        j = -1;
                        continue;
                    }
                    this.runningWidth += GameData.titleFont.stringWidth(substring);
                    this.addSegment(this.runningWidth, lineWidth, color, substring, false);
                }
                // The single character after "#S" picks the colour; a non-digit, or a digit
                // outside 1 to 4, falls back to the first preset.
                final String substring3 = text.substring(indexOf + 2, indexOf + 3);
                int int1;
                try {
                    int1 = Integer.parseInt(substring3);
                }
                catch (Exception ex) {
                    int1 = 1;
                }
                if (int1 < 1 || int1 > this.colors.length) {
                    int1 = 1;
                }
                final int n3 = this.colors[int1 - 1];
                final String substring4 = text.substring(indexOf + 3);
                // The span ends at the first "#E", or at a following "#S" if that comes sooner, or
                // at the end of the text when neither follows.
                int n4 = substring4.indexOf("#E");
                final int index2 = substring4.indexOf("#S");
                boolean b = false;
                if (n4 == -1) {
                    if (index2 != -1) {
                        n4 = index2;
                    }
                    else {
                        n4 = substring4.length();
                        b = true;
                    }
                }
                else if (n4 != -1 && index2 != -1 && n4 > index2) {
                    n4 = index2;
                }
                final String substring5 = substring4.substring(0, n4);
                // The span is padded with a space on each side, and the padded width is what
                // counts toward wrapping.
                this.runningWidth += GameData.titleFont.stringWidth(" " + substring5 + " ");
                this.addSegment(this.runningWidth, lineWidth, n3, " " + substring5 + " ", false);
                if (b) {
                    text = substring4.substring(n4);
                }
                else {
                    // A closing "#E" is skipped; a span cut short by the next "#S" leaves that
                    // marker for the next pass.
                    text = substring4.substring(substring4.startsWith("#E", n4) || n4 + 2 == substring4.length() ? n4 + 2 : n4);
                }
                j = -1;
            }
            else {
                // Without markers the text is handled one line break at a time, and each piece
                // before a break is added with the break flag.
                final int index3 = text.indexOf("\n");
                if (index3 != -1) {
                    final String substring6 = text.substring(0, index3);
                    this.runningWidth += GameData.titleFont.stringWidth(substring6);
                    this.addSegment(this.runningWidth, lineWidth, color, substring6, true);
                    this.forcedBreak = true;
                    this.runningWidth = 0;
                    text = text.substring(index3 + 1);
                    j = -1;
                }
                else {
                    this.runningWidth += GameData.titleFont.stringWidth(text);
                    this.addSegment(this.runningWidth, lineWidth, color, text, false);
                    text = "";
                }
            }
        }
    }

    /**
     * n is the row width including s, n2 is the wrap width and b is the break flag from layout. A
     * piece that fits takes newLine 1 only for forcedBreak or b; otherwise it continues at
     * lineStartWidth. An overflowing piece is cut at the longest prefix that fits the room left,
     * and each further chunk gets a full row. Every row start sets offsetX to 0, resets
     * lineStartWidth and runningWidth to the chunk's width, and counts one row in both counters.
     */
    private void addSegment(final int n, final int n2, final int color, String s, final boolean b) {
        final int stringWidth = n - GameData.titleFont.stringWidth(s);
        if (n > n2) {
            int n3 = n2 - stringWidth;
            int n4 = 0;
            // With zero room, a piece no wider than a full row simply starts the next row as a
            // whole.
            if (n3 == 0 && GameData.titleFont.stringWidth(s) <= n2) {
                final TextSegment textSegment = new TextSegment();
                textSegment.kind = 1;
                textSegment.text = s;
                textSegment.color = color;
                textSegment.newLine = 1;
                if (textSegment.newLine == 1) {
                    textSegment.offsetX = 0;
                    this.newLineCount++;
                    this.lineStartWidth = (this.runningWidth = GameData.titleFont.stringWidth(s));
                }
                else {
                    textSegment.offsetX = this.lineStartWidth;
                    this.lineStartWidth += GameData.titleFont.stringWidth(s);
                }
                if (textSegment.newLine == 1) {
                    ++this.lineCount;
                }
                this.segments.addElement(textSegment);
                return;
            }
            boolean b2 = false;
            // split the text wherever it overflows the remaining line width
            for (int n5 = 1; n5 <= s.length(); ++n5) {
                b2 = false;
                // Example: a wrap width of 120, with 100 used and a 50-pixel piece, leaves 20
                // pixels. Only the characters within those 20 pixels stay on this row, and the
                // rest continue on new rows.
                if (GameData.titleFont.stringWidth(s.substring(0, n5)) > n3) {
                    final String substring = s.substring(0, n5 - 1);
                    final TextSegment textSegment2 = new TextSegment();
                    textSegment2.kind = 1;
                    textSegment2.text = substring;
                    textSegment2.color = color;
                    if (this.forcedBreak) {
                        textSegment2.newLine = 1;
                        this.forcedBreak = false;
                    }
                    else {
                        // Only the first chunk can stay on the current row; n4 counts the chunks
                        // already emitted.
                        textSegment2.newLine = (b || n4 != 0) ? 1 : 0;
                    }
                    if (textSegment2.newLine == 1) {
                        textSegment2.offsetX = 0;
                        this.newLineCount++;
                        this.lineStartWidth = (this.runningWidth = GameData.titleFont.stringWidth(substring));
                    }
                    else {
                        textSegment2.offsetX = this.lineStartWidth;
                        this.lineStartWidth += GameData.titleFont.stringWidth(substring);
                    }
                    if (textSegment2.newLine == 1) {
                        ++this.lineCount;
                    }
                    this.segments.addElement(textSegment2);
                    s = s.substring(n5 - 1);
                    n3 = n2;
                    n5 = 0;
                    ++n4;
                    b2 = true;
                }
            }
            // The remainder after the last cut becomes the final segment.
            if (!b2) {
                final TextSegment textSegment3 = new TextSegment();
                textSegment3.kind = 1;
                textSegment3.text = s;
                textSegment3.color = color;
                if (this.forcedBreak) {
                    textSegment3.newLine = 1;
                    this.forcedBreak = false;
                }
                else {
                    textSegment3.newLine = (b || n4 != 0) ? 1 : 0;
                }
                if (textSegment3.newLine == 1) {
                    textSegment3.offsetX = 0;
                    this.newLineCount++;
                    this.lineStartWidth = (this.runningWidth = GameData.titleFont.stringWidth(s));
                }
                else {
                    textSegment3.offsetX = 0;
                    this.lineStartWidth += GameData.titleFont.stringWidth(s);
                }
                if (textSegment3.newLine == 1) {
                    ++this.lineCount;
                }
                this.segments.addElement(textSegment3);
            }
        }
        else {
            final TextSegment textSegment4 = new TextSegment();
            textSegment4.kind = 1;
            textSegment4.text = s;
            textSegment4.color = color;
            if (this.forcedBreak) {
                textSegment4.newLine = 1;
                this.forcedBreak = false;
            }
            else {
                textSegment4.newLine = (b ? 1 : 0);
            }
            if (textSegment4.newLine == 1) {
                textSegment4.offsetX = 0;
                this.newLineCount++;
                this.lineStartWidth = (this.runningWidth = GameData.titleFont.stringWidth(s));
            }
            else {
                textSegment4.offsetX = this.lineStartWidth;
                this.lineStartWidth += GameData.titleFont.stringWidth(s);
            }
            if (textSegment4.newLine == 1) {
                ++this.lineCount;
            }
            this.segments.addElement(textSegment4);
        }
    }

    /**
     * When rows were counted, returns lineCount + 1 strings. Entry 0 gathers the pieces before the
     * first row start, and each row-starting piece opens the next entry. Example: "ab", "cd" (row
     * start) and "ef" give {"ab", "cdef"}. With no row starts, all text is joined into one string.
     */
    public final String[] getLines() {
        int newLine = 0;
        if (this.lineCount != 0) {
            final String[] array = new String[this.lineCount + 1];
            array[0] = "";
            final int size = this.segments.size();
            for (byte i = 0; i < size; ++i) {
                final TextSegment textSegment = (TextSegment) this.segments.elementAt(i);
                if (textSegment.newLine == 1) {
                    array[++newLine] = textSegment.text;
                }
                else if (textSegment.text != null) {
                    final String[] array2 = array;
                    final int n = newLine;
                    array2[n] = new StringBuilder(String.valueOf(String.valueOf(array2[n]))).append(textSegment.text).toString();
                }
            }
            return array;
        }
        final String[] array3 = { "" };
        final int size2 = this.segments.size();
        final String[] array4 = new String[size2];
        for (byte b = 0; b < size2; ++b) {
            array4[b] = ((TextSegment) this.segments.elementAt(b)).text;
            if (array4[b] != null) {
                final String[] array5 = array3;
                final int n2 = 0;
                array5[n2] = new StringBuilder(String.valueOf(String.valueOf(array5[n2]))).append(array4[b]).toString();
            }
        }
        return array3;
    }

    /**
     * n and n2 are the left x and the top y. Each segment is drawn at n plus its offsetX, and y
     * moves down one font height at every row start except the first segment's, so the first row
     * sits at n2. Anchor 20 is Graphics.TOP | LEFT.
     */
    public final void drawLines(final Graphics graphics, final int n, int n2) {
        for (byte b = 0; b < this.segments.size(); ++b) {
            final TextSegment textSegment = (TextSegment) this.segments.elementAt(b);
            // A colour of -1 is replaced by a default and written back into the segment, so later
            // draws see the default.
            if (textSegment.color == -1) {
                textSegment.color = 16642234;
            }
            graphics.setColor(textSegment.color);
            if (b != 0 && textSegment.newLine == 1) {
                n2 += GameData.fontHeight;
            }
            graphics.drawString(textSegment.text, n + textSegment.offsetX, n2, 20);
        }
    }

    /**
     * n is the top y, n2 is the index of the first segment to show and b is the number of segments
     * shown, counted in segments rather than rows. The caller must keep n2 + b within the segment
     * count. When all segments fit within b they are drawn from the first, whatever n2 is. Text is
     * indented 12 pixels.
     */
    public final void drawScrolled(final Graphics graphics, int n, final short n2, final byte b) {
        if (this.segments.size() > b) {
            for (int i = 0; i < b; ++i) {
                final TextSegment textSegment = (TextSegment) this.segments.elementAt(i + n2);
                if (textSegment.color == -1) {
                    textSegment.color = 16642234;
                }
                graphics.setColor(textSegment.color);
                if (i != 0 && textSegment.newLine == 1) {
                    n += GameData.fontHeight;
                }
                graphics.drawString(textSegment.text, 12 + textSegment.offsetX, n, 20);
            }
        }
        else {
            for (byte b2 = 0; b2 < this.segments.size(); ++b2) {
                final TextSegment textSegment2 = (TextSegment) this.segments.elementAt(b2);
                if (textSegment2.color == -1) {
                    textSegment2.color = 16642234;
                }
                graphics.setColor(textSegment2.color);
                if (b2 != 0 && textSegment2.newLine == 1) {
                    n += GameData.fontHeight;
                }
                graphics.drawString(textSegment2.text, 12 + textSegment2.offsetX, n, 20);
            }
        }
    }
}
