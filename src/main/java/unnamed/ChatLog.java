/*
 * Breaks chat messages into positioned TextSegment pieces and paints the chat history at the
 * bottom of the screen. addText scans a message for "#C" icon codes. It emits icon segments itself
 * and hands plain text to addSegment, which wraps it against GameData.screenWidth using
 * GameData.titleFont widths. Both methods share lineWidth and offsetX, so consecutive calls
 * continue the same row, and segments must be given a Vector before either appends to it because
 * the constructor leaves it null. drawLog reads GameState's chatHistory, a Vector of per-message
 * segment Vectors, and draws index 0 on the lowest row.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatLog {
    /**
     * Set by each constructor call, so getInstance returns the most recently created log, or null
     * before any is created.
     */
    private static ChatLog instance;
    public Vector segments;
    /**
     * Pixel width already used on the current row; it is compared with the screen width to decide
     * when a piece wraps.
     */
    public int lineWidth;
    /**
     * X position where the next segment on the current row starts.
     */
    public int offsetX;
    /**
     * Number of rows painted by the previous drawLog call; the next call repaints background over
     * that many rows before drawing.
     */
    private byte clearCount;

    static {
        ChatLog.instance = null;
    }

    public static ChatLog getInstance() {
        return ChatLog.instance;
    }

    public ChatLog() {
        this.segments = null;
        this.lineWidth = 0;
        this.offsetX = 0;
        ChatLog.instance = this;
    }

    /**
     * The new entry goes in at index 0, so index 0 always holds the newest entry. A null history
     * starts a fresh Vector, so the caller must keep the returned Vector rather than the one
     * passed in.
     */
    public static Vector pushHistory(Vector vector, final Vector vector2, final byte b) {
        if (vector == null) {
            vector = new Vector();
        }
        vector.insertElementAt(vector2, 0);
        if (vector.size() > b) {
            for (int i = b; i < vector.size(); ++i) {
                vector.removeElementAt(i);
            }
        }
        return vector;
    }

    /**
     * s is stored as each segment's sender, while color and b (stored as level) pass through to
     * every piece. The loop restarts with i = -1 after each marker and ends once substring has
     * been consumed to "", so markers are handled in order. Example: "ab#C12cd" adds "ab" through
     * addSegment, then an icon segment with index 2, then "cd".
     */
    public final void addText(final String s, String substring, final int color, final byte b) {
        // "#C" followed by a code from 10 to 26 inserts an icon
        for (int i = 0; i < substring.length(); i++) {
            final int index = substring.indexOf("#C");
            if (index != -1) {
                // Text before the marker is measured and wrapped first, so the icon lands after it
                // on the row.
                if (index != 0) {
                    final String substring2 = substring.substring(0, index);
                    this.lineWidth += GameData.titleFont.stringWidth(substring2);
                    this.addSegment(s, this.lineWidth, GameData.screenWidth, color, substring2, b);
                }
                final String substring3 = substring.substring(index);
                // The two characters after "#C" are read only when at least two follow the marker;
                // otherwise both stay empty and the marker falls through as plain text.
                final String substring4 = (substring3.length() >= 4) ? substring3.substring(2, 3) : "";
                final String substring5 = (substring3.length() >= 4) ? substring3.substring(3, 4) : "";
                // A first digit "1" accepts any second digit, and a first digit "2" accepts only 0
                // to 6; anything else leaves b2 false.
                boolean b2 = false;
                if (substring4.equals("1")) {
                    if (substring5.equals("0") || substring5.equals("1") || substring5.equals("2") || substring5.equals("3") || substring5.equals("4") || substring5.equals("5") || substring5.equals("6") || substring5.equals("7") || substring5.equals("8") || substring5.equals("9")) {
                        b2 = true;
                    }
                }
                else if (substring4.equals("2") && (substring5.equals("0") || substring5.equals("1") || substring5.equals("2") || substring5.equals("3") || substring5.equals("4") || substring5.equals("5") || substring5.equals("6"))) {
                    b2 = true;
                }
                if (b2) {
                    final TextSegment textSegment = new TextSegment();
                    // The icon index is the code minus 10 and is kept in width: "#C26" gives 16.
                    textSegment.width = (byte)(Integer.parseInt(substring3.substring(2, 4)) - 10);
                    textSegment.kind = 2;
                    textSegment.sender = s;
                    // An icon takes a 14-pixel slot. With fewer than 14 pixels left it starts a
                    // new row at x 0, and the row's used width becomes 14. Example: a 176-pixel
                    // screen with 165 used leaves 11, so the icon wraps.
                    if (GameData.screenWidth - this.lineWidth >= 14) {
                        textSegment.offsetX = this.offsetX;
                        this.offsetX += 14;
                        textSegment.newLine = 0;
                        this.lineWidth += 14;
                    }
                    else {
                        this.offsetX = 0;
                        textSegment.offsetX = this.offsetX;
                        textSegment.newLine = 1;
                        this.offsetX = 14;
                        this.lineWidth = 14;
                    }
                    textSegment.level = b;
                    this.segments.addElement(textSegment);
                    // Only the four marker characters are consumed, and the rest is scanned again
                    // for further markers.
                    substring = substring3.substring(4);
                }
                else {
                    // An invalid code sends everything from the marker to the end through as plain
                    // text, so later markers in it are not parsed.
                    this.lineWidth += GameData.titleFont.stringWidth(substring3);
                    this.addSegment(s, this.lineWidth, GameData.screenWidth, color, substring3, b);
                    substring = "";
                }
                // After the loop increment, the scan restarts at the beginning of the shortened
                // string.
                i = -1;
            }
            else {
                // Without a marker, the whole rest becomes one plain piece and the loop ends.
                this.lineWidth += GameData.titleFont.stringWidth(substring);
                this.addSegment(s, this.lineWidth, GameData.screenWidth, color, substring, b);
                substring = "";
            }
        }
    }

    /**
     * n is the row width including s2 and n2 is the row limit, so n minus the width of s2 is the
     * width used before s2. A piece that fits continues the row at offsetX. An overflowing piece
     * is split by growing prefixes until one exceeds the room left; the first chunk stays on the
     * current row and each later chunk starts a new row with n2 as its room. Example: a limit of
     * 176, with 150 used and a 60-pixel s2, gives n 210 and 26 pixels of room.
     */
    public final void addSegment(final String s, final int n, final int n2, final int color, final String s2, final byte b) {
        final int stringWidth = n - GameData.titleFont.stringWidth(s2);
        if (n > n2) {
            int n3 = n2 - stringWidth;
            int n4 = 0;
            boolean b2 = false;
            // Zero room means the row is exactly full; the else branch then moves the whole piece
            // to a new row.
            if (n3 != 0) {
                String s3 = s2;
                for (int i = 1; i <= s3.length(); ++i) {
                    b2 = false;
                    if (GameData.titleFont.stringWidth(s3.substring(0, i)) > n3) {
                        // The prefix one character shorter is the longest that fits; it becomes a
                        // segment and the scan restarts on what remains.
                        final String substring = s3.substring(0, i - 1);
                        final TextSegment textSegment = new TextSegment();
                        textSegment.kind = 1;
                        textSegment.sender = s;
                        textSegment.text = substring;
                        textSegment.color = color;
                        // n4 counts the chunks already emitted, so only the first chunk keeps
                        // newLine 0 and stays on the current row.
                        textSegment.newLine = ((n4 != 0) ? 1 : 0);
                        if (textSegment.newLine == 1) {
                            // A new row resets both the used width and the next x to this chunk's
                            // width.
                            textSegment.offsetX = 0;
                            this.offsetX = GameData.titleFont.stringWidth(substring);
                            this.lineWidth = GameData.titleFont.stringWidth(substring);
                        }
                        else {
                            textSegment.offsetX = this.offsetX;
                            this.offsetX += GameData.titleFont.stringWidth(substring);
                        }
                        textSegment.level = b;
                        this.segments.addElement(textSegment);
                        s3 = s3.substring(i - 1);
                        // After the first split, each further chunk may use a whole row.
                        n3 = n2;
                        i = 0;
                        ++n4;
                        b2 = true;
                    }
                }
                // Whatever remains after the last split becomes the final segment.
                if (!b2) {
                    final TextSegment textSegment2 = new TextSegment();
                    textSegment2.kind = 1;
                    textSegment2.sender = s;
                    textSegment2.text = s3;
                    textSegment2.color = color;
                    textSegment2.newLine = ((n4 != 0) ? 1 : 0);
                    if (textSegment2.newLine == 1) {
                        textSegment2.offsetX = 0;
                        this.offsetX = GameData.titleFont.stringWidth(s3);
                        this.lineWidth = GameData.titleFont.stringWidth(s3);
                    }
                    else {
                        textSegment2.offsetX = 0;
                        this.offsetX += GameData.titleFont.stringWidth(s3);
                    }
                    textSegment2.level = b;
                    this.segments.addElement(textSegment2);
                }
            }
            else {
                final TextSegment textSegment3 = new TextSegment();
                textSegment3.kind = 1;
                textSegment3.sender = s;
                textSegment3.text = s2;
                textSegment3.color = color;
                textSegment3.newLine = 1;
                if (textSegment3.newLine == 1) {
                    textSegment3.offsetX = 0;
                    this.offsetX = GameData.titleFont.stringWidth(s2);
                    this.lineWidth = GameData.titleFont.stringWidth(s2);
                }
                else {
                    textSegment3.offsetX = this.offsetX;
                    this.offsetX += GameData.titleFont.stringWidth(s2);
                }
                textSegment3.level = b;
                this.segments.addElement(textSegment3);
            }
        }
        else {
            // The piece fits, so it continues the current row at offsetX.
            final TextSegment textSegment4 = new TextSegment();
            textSegment4.kind = 1;
            textSegment4.sender = s;
            textSegment4.text = s2;
            textSegment4.color = color;
            textSegment4.newLine = 0;
            if (textSegment4.newLine == 1) {
                textSegment4.offsetX = 0;
                this.offsetX = GameData.titleFont.stringWidth(s2);
                this.lineWidth = GameData.titleFont.stringWidth(s2);
            }
            else {
                textSegment4.offsetX = this.offsetX;
                this.offsetX += GameData.titleFont.stringWidth(s2);
            }
            textSegment4.level = b;
            this.segments.addElement(textSegment4);
        }
    }

    /**
     * Each message is walked from its last segment to its first while y moves up. A segment with
     * newLine 1 is the first on its row, so drawing it closes that row and moves y up one font
     * height. After each message that drew anything, y moves up once more, so messages occupy
     * separate rows. Drawing stops once clearCount passes chatLineCount.
     */
    public final void drawLog(final Graphics graphics) {
        if (GameState.getInstance().chatHistory == null) {
            return;
        }
        // Clips to chatLineCount rows that sit 36 pixels above the bottom edge. Example: height
        // 208, fontHeight 16 and 3 lines give y 124 to 172.
        graphics.setClip(0, GameData.screenHeight - GameController.getInstance().chatLineCount * GameData.fontHeight - 36, GameData.screenWidth, GameController.getInstance().chatLineCount * GameData.fontHeight);
        GameController.getInstance();
        // clear the rows drawn last time
        for (byte row = 0; row < this.clearCount; ++row) {
            // Row r of the erased area starts at screenHeight - (r+1)*fontHeight - 36, which is
            // the same row the drawing loop filled.
            DrawUtil.drawTiled(graphics, (byte)3, 0, GameData.screenHeight - (row + 1) * GameData.fontHeight - 36, GameData.screenWidth, GameData.fontHeight);
        }
        this.clearCount = 0;
        // Top of the bottom row: one font height above the 36-pixel margin.
        int n2 = GameData.screenHeight - GameData.fontHeight - 36;
        // the history is drawn from the bottom line upwards
        for (int n3 = 0; n3 < GameState.getInstance().chatHistory.size() && n3 >= 0; ++n3) {
            final Vector vector = (Vector)GameState.getInstance().chatHistory.elementAt(n3);
            boolean b = false;
            for (short n4 = (short) (vector.size() - 1); n4 >= 0; --n4) {
                final TextSegment textSegment = (TextSegment)vector.elementAt(n4);
                GameController.getInstance();
                b = true;
                if (textSegment.kind == 2) {
                    // Icons are drawn through the scene with width as the icon index, centred in a
                    // 14-pixel cell. x is offset by 7, and y is centred within the font height, so
                    // fontHeight 16 gives y + 8.
                    GameState.getInstance().currentScene.draw(graphics, textSegment.width, 0, textSegment.offsetX + 7, n2 + (GameData.fontHeight - 14) / 2 + 7);
                }
                else {
                    graphics.setColor(textSegment.color);
                    // Anchor 20 is Graphics.TOP | LEFT, so y is the top of the text.
                    graphics.drawString(textSegment.text, textSegment.offsetX, n2, 20);
                }
                if (textSegment.newLine == 1) {
                    n2 -= GameData.fontHeight;
                    ++this.clearCount;
                    if (this.clearCount > GameController.getInstance().chatLineCount) {
                        break;
                    }
                }
            }
            if (b) {
                n2 -= GameData.fontHeight;
                ++this.clearCount;
                if (this.clearCount > GameController.getInstance().chatLineCount) {
                    break;
                }
            }
        }
        ChatManager.getInstance();
        ChatManager.clearScreen();
    }
}
