/*
 * Runs the game's frame loop on a full-screen canvas and serves as its input hub and top-level
 * painter. Key and pointer events arrive on the event thread and are only stored. Once per frame,
 * run() copies them into the latched fields that screens query, updates the layered screens from
 * top to bottom through sendCommand, then repaints. paint() draws those screens back to front,
 * followed by message bubbles, a scrolling toast strip and a busy sprite. The constructor
 * publishes the instance and writes layout values into GameData. Other helpers draw softkey
 * frames, scroll bars and panels, and fill per-character slot tables from a DataInputStream once
 * those tables have been reset.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ChatManager extends BaseCanvas implements Runnable {
    /**
     * Set by each constructor call, so the latest canvas wins; getInstance() returns null before
     * the first one.
     */
    private static ChatManager instance;
    /**
     * Starts true in the static block; setReady clears every key mask whenever the value changes.
     */
    private static boolean active;
    private long frameStart;
    /**
     * Milliseconds the last frame spent on its own work, measured before the sleep; run() sleeps
     * when this is below 40.
     */
    public long frameTime;
    /**
     * Both counters go up once per run() pass and are reset to zero if they ever wrap negative.
     */
    public static long tickCount;
    public static long frameCount;
    /**
     * Screens chosen by ScreenManager layer codes; a null screen is skipped, so any of them may
     * stay unset.
     */
    public NetworkLink mainScreen;
    public NetworkLink overlayScreen;
    public NetworkLink battleScreen;
    public NetworkLink chatScreen;
    public NetworkLink menuScreen;
    public NetworkLink dialogScreen;
    public NetworkLink mapScreen;
    /**
     * Set at the start of every paint; drawProgressBar draws through it, so it only works after
     * the first paint.
     */
    public static Graphics graphics;
    /**
     * Written by keyDown and keyUp on the event thread as keyMask bits; run() hands them to the
     * latched fields once per frame.
     */
    private int pendingPressed;
    private int pendingReleased;
    private int pendingHeld;
    /**
     * Latched for one frame: pressedKeys and releasedKeys hold only keys that changed since the
     * previous frame, while heldKeys holds keys still down.
     */
    public int releasedKeys;
    private int heldKeys;
    public int pressedKeys;
    /**
     * Maps a key mask to the time it went down; keyDown clears the table first, so it holds at
     * most one entry.
     */
    public Hashtable keyTimes;
    /**
     * Read only in keyMask, so changing one of these public codes changes which device key sets
     * that mask bit.
     */
    public int keyCodeUp;
    public int keyCodeLeft;
    public int keyCodeDown;
    public int keyCodeRight;
    public int keyCodeFire;
    public int keyCodeSoftLeft;
    public int keyCodeSoftRight;
    public int keyCodeClear;
    /**
     * Standard MIDP codes for keys 0 to 9, star and pound; index i lines up with index i of the
     * letter tables.
     */
    private int[] digitKeys;
    // Letter keys that stand for the digit keys on QWERTY and QWERTZ keyboards.
    private static int[] qwertyKeys;
    private static int[] qwertzKeys;
    /**
     * Value 0 picks the first colour set for that softkey frame, and any other value picks the
     * second.
     */
    public byte leftBarMode;
    public byte rightBarMode;
    /**
     * When true, paint skips the main screen for layer codes 1 and 2, but run() still updates it.
     */
    public boolean mainHidden;
    /**
     * Queued message bubbles, null when there are none; only the first three are drawn or aged,
     * and run() sets the field back to null once the queue empties.
     */
    public Vector bubbles;
    private long lastFrameTime;
    /**
     * Four key masks, one for each category value 1 to 4, filled by loadCategorySlots; 0 means no
     * slot has that category.
     */
    public int[] categorySlots;
    /**
     * Slot numbers for slots 0 to 8 from loadCategorySlots; -1 means no replacement was found.
     */
    public byte[] slotIndices;
    /**
     * Raw pointer positions from the callbacks; they are -1 when nothing arrived since the last
     * frame.
     */
    private int pressX;
    private int pressY;
    private int eventX;
    private int eventY;
    public int touchX;
    public int touchY;
    private int releaseX;
    private int releaseY;
    public boolean pointerDown;
    public boolean pointerEnabled;
    /**
     * Set every frame on pointer devices and cleared by the first hit test that matches, so each
     * tap triggers at most one handler per frame.
     */
    public boolean touchPending;
    private short toastX;
    private byte toastHeight;
    private short toastSpeed;
    /**
     * Toast phase: 0 idle, 1 sliding in and growing, 2 scrolling text, 3 shrinking and sliding
     * out.
     */
    public byte toastState;
    private short toastTextX;
    /**
     * Queue of toast texts; index 0 is the one shown, and it is removed once it has scrolled past.
     */
    private String[] toastLines;
    public boolean overlayVisible;
    // Set by the screens; nothing reads them back.
    public boolean touchHandled;
    public int inputState;
    public int offsetX;
    public int offsetY;
    public int scroll;
    public int pendingCount;
    public int resetTouch;
    private short overlayX;
    private short overlayY;
    private Sprite overlaySprite;
    private int overlayHeight;
    private int barX;
    private int barY;
    private int barRightX;
    /**
     * Written by setProgress and setProgressRange; progressVisible is false whenever all items
     * fit.
     */
    public boolean progressVisible;
    public short progressX;
    public short progressTop;
    public short progressBottom;
    private short progressLength;
    private short progressFill;
    private short progressGap;
    private int[] textWidths;
    /**
     * Colour for the next bubble; showMessage puts it back to the default afterwards.
     */
    private int textColor;
    /**
     * Size of the corner tap zones; the softkey drawing methods resize it to match what they drew.
     */
    private int hitWidth;
    private int hitHeight;

    /**
     * Sets touch positions to -1 and installs the default key codes and the digit table. It then
     * switches to full-screen mode before reading the size, so that getWidth and getHeight report
     * the whole display.
     */
    public ChatManager() {
        super();
        this.pressX = -1;
        this.pressY = -1;
        this.eventX = -1;
        this.eventY = -1;
        this.touchX = -1;
        this.touchY = -1;
        this.releaseX = -1;
        this.releaseY = -1;
        this.keyTimes = new Hashtable(1);
        this.keyCodeUp = -1;
        this.keyCodeLeft = -3;
        this.keyCodeDown = -2;
        this.keyCodeRight = -4;
        this.keyCodeFire = -5;
        this.keyCodeSoftLeft = -6;
        this.keyCodeSoftRight = -7;
        this.keyCodeClear = -8;
        int[] digitKeys = new int[12];
        digitKeys[0] = 48;
        digitKeys[1] = 49;
        digitKeys[2] = 50;
        digitKeys[3] = 51;
        digitKeys[4] = 52;
        digitKeys[5] = 53;
        digitKeys[6] = 54;
        digitKeys[7] = 55;
        digitKeys[8] = 56;
        digitKeys[9] = 57;
        digitKeys[10] = 42;
        digitKeys[11] = 35;
        this.digitKeys = digitKeys;
        this.overlaySprite = null;
        this.overlayHeight = 28;
        this.textColor = 16642234;
        this.hitWidth = 50;
        this.hitHeight = 22;
        this.setFullScreenMode(true);
        short width = (short)this.getWidth();
        short height = (short)this.getHeight();
        // Layout values are only recomputed when the size differs from the one already stored in
        // GameData.
        if (GameData.screenWidth != width || GameData.screenHeight != height) {
            GameData.screenWidth = width;
            GameData.screenHeight = height;
            // For three device names found case-insensitively in GameData.platform, the size is
            // forced to 176 by 208, and every value below is derived from that forced size.
            if (GameData.platform != null && GameData.platform.length() > 0) {
                final String lowerCase = GameData.platform.toLowerCase();
                if (lowerCase.indexOf("nokian70") >= 0 || lowerCase.indexOf("nokian72") >= 0 || lowerCase.indexOf("nokia7610") >= 0) {
                    GameData.screenWidth = 176;
                    GameData.screenHeight = 208;
                }
            }
            // Example: width 240 gives 240 / 16 - 2 = 13 dialog columns.
            GameData.dialogColumns = (byte)(GameData.screenWidth / 16 - 2);
            // Screens wider than 210 pixels get a 10-pixel edge margin and all others get 8;
            // showMessage and drawBubbles both use it.
            if (GameData.screenWidth > 210) {
                GameData.edgeMargin = 10;
            }
            else {
                GameData.edgeMargin = 8;
            }
            // Counts the text rows that fit below fixed bands of 38, 31 and 12 pixels; with height
            // 320 and fontHeight 16 this is (320 - 81) / 16 = 14.
            GameData.currentClass = (byte)((GameData.screenHeight - 38 - 31 - 12) / GameData.fontHeight);
            // Never less than 10, and addChatLine uses it as the log cap; height 200 gives 7 rows,
            // which is raised to 10.
            GameData.currentRace = GameData.currentClass < 10 ? (byte)10 : GameData.currentClass;
            // Example: height 320 and fontHeight 16 give (320 - 66) / 2 = 127.
            GameData.playerX = (short)((GameData.screenHeight - ((GameData.fontHeight << 1) + 34)) / 2);
            GameData.viewWidth = GameData.screenWidth;
            GameData.viewHeight = GameData.screenHeight;
            // Popup rows (ItemMenu) are fontHeight + 5 apart; its frame holds one row more.
            GameData.maxMenuRows = (byte)(GameData.viewHeight / (GameData.fontHeight + 5) - 1);
            // The inspected player's info text (scr -6): drawn from x 24 in a frame 12 pixels in
            // from each side, so as wide as the screen less 24 on each side.
            GameData.infoTextWidth = (short)(GameData.screenWidth - 48);
            // The map is drawn under the whole screen; its view height bounds MapView and taps.
            GameData.cameraX = GameData.screenHeight;
        }
        ChatManager.instance = this;
        if (this.hasPointerEvents()) {
            this.pointerEnabled = true;
        }
        else {
            this.pointerEnabled = false;
        }
        this.lastFrameTime = System.currentTimeMillis();
    }
    
    public static ChatManager getInstance() {
        return ChatManager.instance;
    }
    
    protected final void pointerPressed(final int pressX, final int pressY) {
        this.pointerDown = true;
        this.pressX = pressX;
        this.pressY = pressY;
    }
    
    /**
     * Release and drag both write eventX and eventY, so the release point latched by run() is
     * whichever event arrived last.
     */
    protected final void pointerReleased(final int eventX, final int eventY) {
        this.pointerDown = false;
        this.eventX = eventX;
        this.eventY = eventY;
    }
    
    protected final void pointerDragged(final int eventX, final int eventY) {
        this.pointerDown = true;
        this.eventX = eventX;
        this.eventY = eventY;
    }
    
    /**
     * Also drops the pending flag, so no later hit test in this frame can match.
     */
    public final void clearTouch() {
        this.releaseX = (this.releaseY = (this.touchX = (this.touchY = -1)));
        this.touchPending = false;
    }
    
    /**
     * Inclusive test of the press point against x to x + width and y to y + height; hit(10, 20,
     * 50, 22) accepts (60, 42) but not (61, 42). The -1 no-press value fails any rectangle with
     * non-negative x.
     */
    public final boolean hit(final int x, final int y, final int width, final int height) {
        if (this.touchPending && this.touchX >= x && this.touchX <= x + width && this.touchY >= y && this.touchY <= y + height) {
            this.touchPending = false;
            return true;
        }
        return false;
    }
    
    /**
     * Matches any release from (0, 0) to (maxX, maxY) inclusive and consumes the tap; run() passes
     * the screen size so that a tap anywhere can dismiss a bubble.
     */
    public final boolean isReleasedUpTo(final int maxX, final int maxY) {
        if (this.touchPending && this.releaseX >= 0 && this.releaseX <= maxX && this.releaseY >= 0 && this.releaseY <= maxY) {
            this.touchPending = false;
            return true;
        }
        return false;
    }
    
    public final boolean isReleasedIn(final int x, final int y, final int width, final int height) {
        if (this.touchPending && this.releaseX >= x && this.releaseX <= x + width && this.releaseY >= y && this.releaseY <= y + height) {
            this.touchPending = false;
            return true;
        }
        return false;
    }
    
    /**
     * Each press resets the held mask and the press-time table, then marks the key as pressed and
     * held. An unknown key yields mask 0, so it sets no bit but still triggers the reset.
     */
    @Override
    public final void keyDown(final int keyCode) {
        final int mask = this.keyMask(keyCode);
        // Only clears the latched copy; run() reloads heldKeys from pendingHeld at the next frame.
        this.heldKeys = 0;
        this.keyTimes.clear();
        this.pendingPressed |= mask;
        this.pendingHeld |= mask;
        this.keyTimes.put(mask, new Long(System.currentTimeMillis()));
    }
    
    /**
     * The int mask boxes to an Integer equal to the key that keyDown stored, so the remove finds
     * it.
     */
    @Override
    public final void keyUp(final int keyCode) {
        final int mask = this.keyMask(keyCode);
        this.pendingReleased |= mask;
        this.pendingHeld &= ~mask;
        this.keyTimes.remove(Integer.valueOf(mask));
    }
    
    /**
     * Clearing pendingHeld too means a key already down is not seen as held again until it is
     * pressed anew.
     */
    public final void clearKeys() {
        this.heldKeys = (this.pendingHeld = (this.releasedKeys = (this.pendingPressed = (this.pendingReleased = (this.pressedKeys = 0)))));
    }
    
    /**
     * Maps a letter code to the digit key at the same index in qwertyKeys or qwertzKeys; every
     * other code comes back unchanged.
     */
    private int normalizeKey(final int keyCode) {
        for (int i = 0; i < 12; ++i) {
            if (this.digitKeys[i] == keyCode) {
                return this.digitKeys[i];
            }
            if (keyCode == ChatManager.qwertyKeys[i] || keyCode == ChatManager.qwertzKeys[i]) {
                return this.digitKeys[i];
            }
        }
        return keyCode;
    }
    
    /**
     * Gives each key its own bit. Digits 0 to 9 map to 1 to 512, pound to 1024, star to 2048, up
     * to 4096, down to 8192, left to 16384, right to 32768, soft left to 65536, soft right to
     * 131072, fire to 262144 and clear to 524288. Unknown keys give 0.
     */
    private int keyMask(final int keyCode) {
        final int key;
        switch (key = this.normalizeKey(keyCode)) {
            case 48: {
                return 1;
            }
            case 49: {
                return 2;
            }
            case 50: {
                return 4;
            }
            case 51: {
                return 8;
            }
            case 52: {
                return 16;
            }
            case 53: {
                return 32;
            }
            case 54: {
                return 64;
            }
            case 55: {
                return 128;
            }
            case 56: {
                return 256;
            }
            case 57: {
                return 512;
            }
            case 42: {
                return 2048;
            }
            case 35: {
                return 1024;
            }
            // The device codes are fields rather than constants, so they are compared here; if two
            // fields hold the same code, the earlier check wins.
            default: {
                if (key == this.keyCodeSoftLeft) {
                    return 65536;
                }
                if (key == this.keyCodeSoftRight) {
                    return 131072;
                }
                if (key == this.keyCodeFire) {
                    return 262144;
                }
                if (key == this.keyCodeClear) {
                    return 524288;
                }
                if (key == this.keyCodeUp) {
                    return 4096;
                }
                if (key == this.keyCodeDown) {
                    return 8192;
                }
                if (key == this.keyCodeLeft) {
                    return 16384;
                }
                if (key == this.keyCodeRight) {
                    return 32768;
                }
                return 0;
            }
        }
    }
    
    /**
     * Any set bit counts, so a mask combining several keys tests for any one of them.
     */
    public final boolean wasPressed(final int mask) {
        return (this.pressedKeys & mask) != 0x0;
    }
    
    public final boolean wasReleased(final int mask) {
        return (this.releasedKeys & mask) != 0x0;
    }
    
    public final boolean isHeld(final int mask) {
        return (this.heldKeys & mask) != 0x0;
    }
    
    public static boolean isReady() {
        return ChatManager.active;
    }
    
    /**
     * Clears keys only on an actual change, so a key held down across the switch does not fire on
     * the other side.
     */
    public final void setReady(final boolean active) {
        if (ChatManager.active != active) {
            this.clearKeys();
        }
        ChatManager.active = active;
    }
    
    /**
     * Fills the screen black, then paints layers, bubbles, toast and busy sprite in that order so
     * that later items cover earlier ones. An exception is logged and ends only this paint.
     */
    @Override
    public final void paint(final Graphics graphics) {
        ChatManager.graphics = graphics;
        // Refreshed from the canvas every paint, so a size forced in the constructor lasts only
        // until the first paint; values derived from it there keep the forced size.
        GameData.screenWidth = (short)this.getWidth();
        GameData.screenHeight = (short)this.getHeight();
        try {
            ChatManager.graphics.setFont(GameData.titleFont);
            ChatManager.graphics.setColor(0);
            ChatManager.graphics.fillRect(0, 0, (int)GameData.screenWidth, (int)GameData.screenHeight);
            // Layers are drawn in array order, back to front: 11 map, 6 chat, 1 and 2 main, 3 and
            // 9 overlay, 7 battle, 4 menu, and 5, 8 and 10 dialog. Any other code draws nothing.
            for (int i = 0; i < ScreenManager.getInstance().layers.length; ++i) {
                switch (ScreenManager.getInstance().layers[i]) {
                    default: {
                        continue;
                    }
                    case 11: {
                        if (this.mapScreen != null) {
                            this.mapScreen.paint(ChatManager.graphics);
                            continue;
                        }
                        continue;
                    }
                    case 6: {
                        if (this.chatScreen != null) {
                            this.chatScreen.paint(ChatManager.graphics);
                            continue;
                        }
                        continue;
                    }
                    case 1:
                    case 2: {
                        if (!this.mainHidden && this.mainScreen != null) {
                            this.mainScreen.paint(ChatManager.graphics);
                            continue;
                        }
                        continue;
                    }
                    case 3:
                    case 9: {
                        if (this.overlayScreen != null) {
                            this.overlayScreen.paint(ChatManager.graphics);
                            continue;
                        }
                        continue;
                    }
                    case 7: {
                        if (this.battleScreen != null) {
                            this.battleScreen.paint(ChatManager.graphics);
                            continue;
                        }
                        continue;
                    }
                    case 4: {
                        if (this.menuScreen != null) {
                            this.menuScreen.paint(ChatManager.graphics);
                            continue;
                        }
                        continue;
                    }
                    case 5:
                    case 8:
                    case 10: {
                        if (this.dialogScreen != null) {
                            this.dialogScreen.paint(ChatManager.graphics);
                            continue;
                        }
                        continue;
                    }
                }
            }
            if (this.bubbles != null) {
                this.drawBubbles();
            }
            if (this.toastState != 0) {
                // Vertical position of the strip, taken from hudOffset in steps of 16.
                final short top = (short)(GameState.getInstance().hudOffset / 16);
                // Phase 1 advances once per paint: the strip moves left by toastSpeed until x
                // reaches 0, then grows 4 pixels per paint. Width 240 gives speed 48, so five
                // paints reach 0. With fontHeight 16 the height goes 1, 5, 9, 13, 17, is clamped
                // to 16, and phase 2 begins.
                if (this.toastState == 1) {
                    this.toastX -= this.toastSpeed;
                    if (this.toastX <= 0) {
                        this.toastX = 0;
                        this.toastHeight += 4;
                        if (this.toastHeight >= GameData.fontHeight) {
                            this.toastHeight = GameData.fontHeight;
                            this.toastState = 2;
                        }
                    }
                }
                else if (this.toastState == 3) {
                    // Shrinks 4 pixels per paint down to 1, then slides left at twice the entry
                    // speed; once it is past -screenWidth the toast goes idle and its queue is
                    // dropped.
                    this.toastHeight -= 4;
                    if (this.toastHeight <= 0) {
                        this.toastHeight = 1;
                        this.toastX -= this.toastSpeed << 1;
                        if (this.toastX <= -GameData.screenWidth) {
                            this.toastState = 0;
                            this.toastX = (short)(-GameData.screenWidth);
                            this.toastLines = null;
                        }
                    }
                }
                // The height is centred in a fontHeight band, so the strip opens and closes around
                // its middle line.
                DrawUtil.drawTiled(graphics, (byte)3, this.toastX, top + (GameData.fontHeight - this.toastHeight) / 2, GameData.screenWidth, this.toastHeight);
                final Font font = graphics.getFont();
                graphics.setFont(GameData.titleFont);
                // Text is drawn only in phase 2, starting at the right edge and shifted by
                // toastTextX; anchor 20 is TOP | LEFT.
                if (this.toastState == 2) {
                    graphics.setColor(16711680);
                    graphics.drawString(this.toastLines[0], GameData.screenWidth + this.toastTextX, (int)top, 20);
                }
                graphics.setFont(font);
            }
            // Drawn last so it sits on top; drawSprite selects frame 0 and advances it on every
            // paint.
            if (this.overlayVisible) {
                drawSprite(ChatManager.graphics, this.overlaySprite, 0, this.overlayX, this.overlayY);
            }
        }
        catch (Exception obj) {
            System.err.println(new StringBuilder("Exception!! DCanvas paint: ").append(obj.toString()).toString());
        }
    }
    
    /**
     * When the array has more than count lines, draws count lines from first; otherwise it draws
     * all lines from index 0 and ignores first. Lines are placed one fontHeight apart at x 12.
     * Callers must keep first + count within the array.
     */
    public static void drawLines(final Graphics graphics, final String[] array, final int y, final short first, final byte count) {
        if (array != null) {
            final Font font = graphics.getFont();
            graphics.setFont(GameData.titleFont);
            graphics.setColor(8142636);
            if (array.length > count) {
                for (byte line = 0; line < count; ++line) {
                    graphics.drawString(array[line + first], 12, y + line * GameData.fontHeight, 20);
                }
            }
            else {
                for (byte line = 0; line < array.length; ++line) {
                    graphics.drawString(array[line], 12, y + line * GameData.fontHeight, 20);
                }
            }
            graphics.setFont(font);
        }
    }
    
    /**
     * Appends by copying into an array one element longer. Speed is width / 5, so 240 gives 48 per
     * paint. Only an idle or leaving toast restarts from the right edge; a toast that is entering
     * or scrolling just gains a queued line.
     */
    public final void addToast(final String s) {
        if (this.toastLines == null) {
            this.toastLines = new String[] { s };
        }
        else {
            final String[] toastLines = this.toastLines;
            this.toastLines = new String[toastLines.length + 1];
            System.arraycopy(toastLines, 0, this.toastLines, 0, toastLines.length);
            this.toastLines[toastLines.length] = s;
        }
        this.toastSpeed = (short)(GameData.screenWidth / 5);
        if (this.toastState == 0 || this.toastState == 3) {
            this.toastState = 1;
            this.toastHeight = 1;
            this.toastX = GameData.screenWidth;
        }
    }
    
    /**
     * Appends to GameState.systemLog and drops one oldest entry once the log exceeds
     * GameData.currentRace lines; with a cap of 14, the 15th line pushes out the first.
     */
    public final void addChatLine(final String s) {
        if (GameState.getInstance().systemLog == null) {
            GameState.getInstance().systemLog = new Vector(1, 1);
            GameState.getInstance().systemLog.addElement(s);
        }
        else {
            GameState.getInstance().systemLog.addElement(s);
            if (GameState.getInstance().systemLog.size() > GameData.currentRace) {
                GameState.getInstance().systemLog.removeElementAt(0);
            }
        }
        // When an overlay screen exists and GameScreen shows screen 42, its flag is cleared and
        // its lists are refreshed and scrolled after the log changes.
        if (this.overlayScreen != null && GameScreen.getInstance().screenId == 42) {
            GameScreen.getInstance().dirty4 = false;
            GameScreen.refreshLists();
            GameScreen.getInstance().scrollItems((byte)5);
        }
    }
    
    /**
     * Showing loads the busy sprite at the horizontal centre, half of overlayHeight above the
     * vertical middle; on a 240 by 320 screen that is (120, 146). Hiding drops the reference.
     */
    public final void setBusy(final boolean overlayVisible) {
        if (overlayVisible) {
            this.overlaySprite = ImageLoader.loadSprite(0, ImageLoader.buildKey("tortoise", "tortoise"), "tortoise", "tortoise", "ingame");
            if (GameData.layoutMode == 1) {
                this.overlayX = (short)(GameData.screenWidth / 2);
                this.overlayY = (short)(GameData.screenHeight / 2 - (this.overlayHeight >> 1));
            }
            else {
                this.overlayX = (short)(GameData.screenWidth / 2);
                this.overlayY = (short)(GameData.screenHeight / 2 - (this.overlayHeight >> 1));
            }
        }
        else if (this.overlaySprite != null) {
            this.overlaySprite = null;
        }
        this.overlayVisible = overlayVisible;
    }
    
    public static void drawSprite(final Graphics graphics, final Sprite sprite, final int frame, final int x, final int y) {
        animateSprite(sprite, frame);
        if (sprite != null) {
            sprite.draw(graphics, x, y);
        }
    }
    
    /**
     * Frame -1 leaves the sprite untouched; any other value switches to that frame if needed and
     * advances it with update().
     */
    private static void animateSprite(final Sprite sprite, final int frame) {
        if (sprite != null && frame != -1) {
            if (sprite.frame != frame) {
                sprite.setFrame(frame);
            }
            sprite.update();
            return;
        }
        if (sprite != null) {
            return;
        }
    }
    
    /**
     * Each pass latches input, scrolls the toast text, updates layers, repaints synchronously,
     * ages bubbles, then paces. The catch sits outside the loop, so an InterruptedException from
     * the sleep ends the loop for good.
     */
    public final void run() {
        try {
            while (ScreenManager.running) {
                this.frameStart = System.currentTimeMillis();
                // Counts from the previous frame's start, sleep included; on the first pass it
                // counts from construction.
                final int elapsed = (int)(this.frameStart - this.lastFrameTime);
                ++ChatManager.tickCount;
                ++ChatManager.frameCount;
                if (ChatManager.tickCount < 0L) {
                    ChatManager.tickCount = 0L;
                }
                if (ChatManager.frameCount < 0L) {
                    ChatManager.frameCount = 0L;
                }
                // Press and release masks are handed over and reset, so each press or release is
                // seen for exactly one frame. pendingHeld is kept, so a key stays held until
                // keyUp.
                this.pressedKeys = this.pendingPressed;
                this.heldKeys = this.pendingHeld;
                this.releasedKeys = this.pendingReleased;
                this.pendingPressed = 0;
                this.pendingReleased = 0;
                // Touch positions are latched the same way and pending raw values are reset to -1,
                // so a tap is seen for one frame only unless a hit call consumes it first.
                if (this.pointerEnabled) {
                    this.touchX = this.pressX;
                    this.touchY = this.pressY;
                    this.releaseX = this.eventX;
                    this.releaseY = this.eventY;
                    this.pressX = -1;
                    this.pressY = -1;
                    this.eventX = -1;
                    this.eventY = -1;
                    this.touchPending = true;
                }
                // Phase 2 moves the text 4 pixels left per frame until toastTextX falls below
                // -(text width + screenWidth). With width 240 and a 100-pixel text it takes 86
                // steps to reach -344, and the next frame resets the offset.
                if (this.toastState == 2) {
                    if (this.toastTextX >= -(GameData.titleFont.stringWidth(this.toastLines[0]) + GameData.screenWidth)) {
                        this.toastTextX -= 4;
                    }
                    else {
                        this.toastTextX = 0;
                        // With one line left the toast moves to phase 3; otherwise the shown line
                        // is dropped and the next one scrolls in while the strip stays open.
                        if (this.toastLines.length <= 1) {
                            this.toastState = 3;
                        }
                        else {
                            final String[] toastLines = this.toastLines;
                            this.toastLines = new String[toastLines.length - 1];
                            System.arraycopy(toastLines, 1, this.toastLines, 0, this.toastLines.length);
                        }
                    }
                }
                try {
                    boolean chatIdle = true;
                    boolean dialogIdle = true;
                    // Runs from the top layer down. After a chat layer updates, main layers
                    // further down are skipped; after a dialog layer updates, overlay and battle
                    // layers further down are skipped. The length is re-read each step, so the
                    // loop stops if an update installs a shorter layers array.
                    for (int i = ScreenManager.getInstance().layers.length - 1; i >= 0 && i < ScreenManager.getInstance().layers.length; --i) {
                        switch (ScreenManager.getInstance().layers[i]) {
                            default: {
                                continue;
                            }
                            case 11: {
                                if (this.mapScreen != null) {
                                    this.mapScreen.sendCommand(elapsed);
                                    continue;
                                }
                                continue;
                            }
                            case 6: {
                                if (this.chatScreen != null) {
                                    this.chatScreen.sendCommand(elapsed);
                                    chatIdle = false;
                                    continue;
                                }
                                continue;
                            }
                            case 1:
                            case 2: {
                                if (chatIdle && this.mainScreen != null) {
                                    this.mainScreen.sendCommand(elapsed);
                                    continue;
                                }
                                continue;
                            }
                            case 3:
                            case 9: {
                                if (dialogIdle && this.overlayScreen != null) {
                                    this.overlayScreen.sendCommand(elapsed);
                                    continue;
                                }
                                continue;
                            }
                            case 7: {
                                if (dialogIdle && this.battleScreen != null) {
                                    this.battleScreen.sendCommand(elapsed);
                                    continue;
                                }
                                continue;
                            }
                            case 4: {
                                if (this.menuScreen != null) {
                                    this.menuScreen.sendCommand(elapsed);
                                    continue;
                                }
                                continue;
                            }
                            case 5:
                            case 8:
                            case 10: {
                                if (this.dialogScreen != null) {
                                    this.dialogScreen.sendCommand(elapsed);
                                    dialogIdle = false;
                                    continue;
                                }
                                continue;
                            }
                        }
                    }
                    // serviceRepaints waits for paint, so the frame is drawn with the state the
                    // updates just left.
                    this.repaint();
                    this.serviceRepaints();
                }
                catch (Exception obj) {
                    System.err.println(new StringBuilder("Exception!! DCanvas run: ").append(obj.toString()).toString());
                }
                // Only the first three bubbles age, and at most one is removed per frame. From 30,
                // a bubble expires after 31 frames. From the 21st frame on, once remaining is
                // below 10, any key press or tap removes it early and consumes that tap.
                if (this.bubbles != null) {
                    for (int j = 0; j < Math.min(this.bubbles.size(), 3); ++j) {
                        final Bubble bubble = (Bubble)this.bubbles.elementAt(j);
                        bubble.remaining--;
                        if (bubble.remaining < 0 || ((ChatManager.instance.isReleasedUpTo(GameData.screenWidth, GameData.screenHeight) || ChatManager.instance.pressedKeys != 0) && bubble.remaining < 10)) {
                            this.bubbles.removeElementAt(j);
                            break;
                        }
                    }
                    if (this.bubbles.isEmpty()) {
                        this.bubbles = null;
                    }
                }
                final long currentTimeMillis = System.currentTimeMillis();
                this.lastFrameTime = this.frameStart;
                this.frameTime = currentTimeMillis - this.frameStart;
                // Sleeps a fixed 40 ms whenever the work took under 40 ms, so a 10 ms frame lasts
                // about 50 ms; slower frames go straight on.
                if (this.frameTime < 40L) {
                    Thread.sleep(40L);
                }
            }
        }
        catch (InterruptedException obj2) {
            System.err.println(new StringBuilder("InterruptedException!! DCanvas run: ").append(obj2.toString()).toString());
        }
    }
    
    /**
     * Slots 0 to 8 map to digit keys 1 to 9 (masks 2 to 512), 9 to up, 10 to left, 11 to right and
     * 12 to down; any other index gives -1. Pressing 5 gives mask 32, pressedSlot returns 4, and
     * maskForIndex(4) gives 32 again.
     */
    public static int maskForIndex(final byte index) {
        int mask = -1;
        switch (index) {
            case 0: {
                mask = 2;
                break;
            }
            case 1: {
                mask = 4;
                break;
            }
            case 2: {
                mask = 8;
                break;
            }
            case 3: {
                mask = 16;
                break;
            }
            case 4: {
                mask = 32;
                break;
            }
            case 5: {
                mask = 64;
                break;
            }
            case 6: {
                mask = 128;
                break;
            }
            case 7: {
                mask = 256;
                break;
            }
            case 8: {
                mask = 512;
                break;
            }
            case 9: {
                mask = 4096;
                break;
            }
            case 10: {
                mask = 16384;
                break;
            }
            case 11: {
                mask = 32768;
                break;
            }
            case 12: {
                mask = 8192;
                break;
            }
        }
        return mask;
    }
    
    /**
     * Arrows are checked before digits 1 to 9, so if several keys were pressed this frame, the
     * earliest check wins. Digit 0 and all other keys give -1.
     */
    public final byte pressedSlot() {
        if (this.wasPressed(4096)) {
            return 9;
        }
        if (this.wasPressed(16384)) {
            return 10;
        }
        if (this.wasPressed(32768)) {
            return 11;
        }
        if (this.wasPressed(8192)) {
            return 12;
        }
        if (this.wasPressed(2)) {
            return 0;
        }
        if (this.wasPressed(4)) {
            return 1;
        }
        if (this.wasPressed(8)) {
            return 2;
        }
        if (this.wasPressed(16)) {
            return 3;
        }
        if (this.wasPressed(32)) {
            return 4;
        }
        if (this.wasPressed(64)) {
            return 5;
        }
        if (this.wasPressed(128)) {
            return 6;
        }
        if (this.wasPressed(256)) {
            return 7;
        }
        if (this.wasPressed(512)) {
            return 8;
        }
        return -1;
    }
    
    /**
     * pressedKeys must equal a single bit from 1 to 512, which gives digits 0 to 9; any other key,
     * any combination, or no key gives -1.
     */
    public final byte pressedIndex() {
        int index = -1;
        switch (this.pressedKeys) {
            case 1: {
                index = 0;
                break;
            }
            case 2: {
                index = 1;
                break;
            }
            case 4: {
                index = 2;
                break;
            }
            case 8: {
                index = 3;
                break;
            }
            case 16: {
                index = 4;
                break;
            }
            case 32: {
                index = 5;
                break;
            }
            case 64: {
                index = 6;
                break;
            }
            case 128: {
                index = 7;
                break;
            }
            case 256: {
                index = 8;
                break;
            }
            case 512: {
                index = 9;
                break;
            }
        }
        return (byte)index;
    }
    
    /**
     * Label 100 means no frame on that side. The left frame starts at x 10 and the right one ends
     * 10 pixels from the right edge. With fontHeight 16 on a 320-high screen, the bars are 22 high
     * with their top at 320 - 22 - 7 = 291.
     */
    public final void drawSoftkeyBars(final byte leftLabel, final byte rightLabel, final boolean visible) {
        if (visible) {
            short leftWidth = 0;
            short rightWidth = 0;
            final short barHeight = (short)(GameData.fontHeight + 6);
            final short barTop = (short)(GameData.screenHeight - barHeight - 7);
            if (leftLabel != 100) {
                leftWidth = (short) GameData.titleFont.stringWidth(String.valueOf(MenuLabels.actionLabels[leftLabel]) + 10);
                DrawUtil.drawFrame(10, barTop, leftWidth, barHeight, (this.leftBarMode == 0) ? new int[] { 16314576, 16753705, 16753705 } : new int[] { 10176054, 16739958 }, true);
                DrawUtil.drawString(MenuLabels.actionLabels[leftLabel], 18, barTop + (barHeight - GameData.fontHeight) / 2, 8399402, 20);
            }
            if (rightLabel != 100) {
                rightWidth = (short) GameData.titleFont.stringWidth(String.valueOf(MenuLabels.actionLabels[rightLabel]) + 10);
                final short rightX = (short)(GameData.screenWidth - 10 - rightWidth);
                DrawUtil.drawFrame(rightX, barTop, rightWidth, barHeight, (this.rightBarMode == 0) ? new int[] { 16314576, 16753705, 16753705 } : new int[] { 10176054, 16739958 }, true);
                DrawUtil.drawString(MenuLabels.actionLabels[rightLabel], rightX + 8, barTop + (barHeight - GameData.fontHeight) / 2, 8399402, 20);
            }
            // The bottom tap zones become as wide as the wider frame plus 12 and as high as the
            // bar plus 10, which is 32 for a 22-pixel bar. If neither label is drawn, the zones
            // keep their old size.
            if (leftLabel != 100 || rightLabel != 100) {
                this.setHitSize(Math.max(leftWidth, rightWidth) + 12, barHeight + 10);
            }
        }
    }
    
    /**
     * Each frame is as wide as its text plus 9; the left one starts 3 pixels after x and the right
     * one ends 3 pixels before x + width, both 2 pixels above y.
     */
    public final void drawSoftkeyPair(final byte leftLabel, final byte rightLabel, final boolean visible, final int x, final int y, final int width) {
        if (visible) {
            this.barY = y - 2;
            // Each top tap zone is half the row wide; isTopLeftTapped places it at barX, and
            // isTopRightTapped mirrors that offset from the right edge.
            this.setHitSize(width / 2, GameData.fontHeight + 4);
            final short textY = (short)(this.barY + 2);
            if (leftLabel != 100) {
                this.barX = x + 3;
                final short textX = (short)(this.barX + 4);
                DrawUtil.drawFrame(this.barX, this.barY, GameData.titleFont.stringWidth(MenuLabels.actionLabels[leftLabel]) + 9, GameData.fontHeight + 2, UiText.fillColorsA, true);
                DrawUtil.drawString(MenuLabels.actionLabels[leftLabel], textX + 1, textY - 1, 8399402, 20);
            }
            if (rightLabel != 100) {
                this.barRightX = x + width - GameData.titleFont.stringWidth(MenuLabels.actionLabels[rightLabel]) - 12;
                final short textX = (short)(this.barRightX + 4);
                DrawUtil.drawFrame(this.barRightX, this.barY, GameData.titleFont.stringWidth(MenuLabels.actionLabels[rightLabel]) + 9, GameData.fontHeight + 2, UiText.fillColorsA, true);
                DrawUtil.drawString(MenuLabels.actionLabels[rightLabel], textX + 1, textY - 1, 8399402, 20);
            }
        }
    }
    
    /**
     * Integer division rounds any odd leftover toward the top left.
     */
    public static void drawCenteredFrame(final int width, final int height) {
        DrawUtil.drawFrameAndFill((short)((GameData.screenWidth - width) / 2), (short)((GameData.screenHeight - height) / 2), width, height, new int[] { 8537383, 16776433, 16765114, 12424807 }, (byte)1);
    }
    
    /**
     * The thumb is proportional to visible / total on a track from fontHeight + 18 to screenHeight
     * - 33, less 20 pixels, and is offset by position over total - visible. When visible >= total
     * the bar is hidden, which also keeps that divisor positive.
     */
    public final void setProgress(final int visible, final int total, int position) {
        if (visible >= total) {
            this.progressVisible = false;
            return;
        }
        this.progressVisible = true;
        final short top = (short)(GameData.fontHeight + 5 + 13);
        final short bottom = (short)(GameData.screenHeight - 17 - 3 - 13);
        this.progressX = (short)(GameData.screenWidth - 12);
        this.progressTop = top;
        this.progressBottom = bottom;
        this.progressLength = (short)(bottom - top - 20);
        // Example with fontHeight 16 on a 320-high screen: the track is 287 - 34 - 20 = 233.
        // Visible 10 of 40 gives fill 58, and position 15 gives gap 15 * 175 / 30 = 87; position
        // 30 reaches the full 175.
        this.progressFill = (short)(this.progressLength * visible / total);
        this.progressGap = (short)(position * (this.progressLength - this.progressFill) / (total - visible));
        drawProgressBar(this.progressX, top, bottom, (short)(this.progressFill - 1), this.progressGap);
    }
    
    /**
     * Uses caller-supplied bounds, and position runs from 0 to total - 1; at the last position,
     * fill + gap equals length - 1.
     */
    public final void setProgressRange(final int x, final int top, final int bottom, final int visible, final int total, int position) {
        if (visible >= total) {
            this.progressVisible = false;
            return;
        }
        this.progressVisible = true;
        this.progressX = (short)x;
        this.progressTop = (short)top;
        this.progressBottom = (short)bottom;
        this.progressLength = (short)(bottom - top - 20);
        final short shown = (short)(this.progressLength * visible / total);
        final short free = (short)(this.progressLength - shown);
        // Example: top 50, bottom 290, visible 10 of 40 give length 220, shown 55, free 165,
        // freeScaled 39 * 165 / 40 = 160 and fill 59. Position 39 gives gap 160, so the thumb ends
        // at 219.
        final short freeScaled = (short)((total - 1) * free / total);
        this.progressFill = (short)(this.progressLength - freeScaled - 1);
        this.progressGap = (short)(position * free / total);
        drawProgressBar((short)x, (short)top, (short)bottom, this.progressFill, this.progressGap);
    }
    
    /**
     * Draws cap images 0 and 1 from ScrollList, a track frame between them, then the thumb shifted
     * by thumbOffset, sized from ScrollList.barWidth and barMargin.
     */
    private static void drawProgressBar(final short x, final short top, final short bottom, final short thumbLength, final short thumbOffset) {
        final int start = top;
        final byte cursorWidth = ScrollList.barWidth;
        final byte cursorGap = ScrollList.barMargin;
        final int length = bottom - start;
        final int y = start - 2;
        ScrollList.scrollImages.draw(ChatManager.graphics, 0, 0, (int)x, y + (cursorGap >> 1) + cursorGap);
        ScrollList.scrollImages.draw(ChatManager.graphics, 0, 1, (int)x, y + length - cursorGap);
        DrawUtil.drawFrame(x - (cursorWidth - 4 >> 1) - 1, y + (cursorGap >> 1) + cursorGap, cursorWidth - 2, length - (cursorGap >> 1) - (cursorGap << 1), new int[] { 14716968, 12877088, 13876596 }, true);
        DrawUtil.drawFrame(x - (cursorWidth - 4 >> 1), y + 6 + thumbOffset + cursorGap, cursorWidth - 4, thumbLength - (cursorGap << 1) + cursorWidth, new int[] { 12279846, 13876596, 16641976 }, true);
    }
    
    public final void showColored(final String s, final int textColor) {
        this.textColor = textColor;
        this.showMessage(s);
    }
    
    /**
     * Wraps the text so that 12 pixels plus edgeMargin remain on each side, sizes a bubble to its
     * lines, places it a third of the way down, and queues it for 30 frames.
     */
    public final void showMessage(final String text) {
        final Bubble bubble;
        (bubble = new Bubble()).color = this.textColor;
        bubble.lines = new String[text.length()];
        // Example: width 240 with edgeMargin 10 gives 240 - 24 - 20 = 196.
        this.wrapWidth = (short)(GameData.screenWidth - 24 - (GameData.edgeMargin << 1));
        bubble.lines = TextUtil.wrapText(text, this.wrapWidth);
        this.textWidths = new int[text.length()];
        for (int i = 0; i < bubble.lines.length; ++i) {
            this.textWidths[i] = GameData.titleFont.stringWidth(bubble.lines[i]);
        }
        // When the widest line fits, the bubble is centred on it; a 100-pixel line on a 240 screen
        // gives x = 70, since the shift applies to the whole difference.
        if (ScreenManager.maxOf(this.textWidths) <= this.wrapWidth) {
            bubble.x = (short)(GameData.screenWidth - ScreenManager.maxOf(this.textWidths) >> 1);
            bubble.width = ScreenManager.maxOf(this.textWidths);
        }
        else {
            bubble.x = (short)(GameData.screenWidth - this.wrapWidth >> 1);
            bubble.width = (byte)(GameData.screenWidth - this.wrapWidth >> 1);
        }
        bubble.y = (short)(GameData.screenHeight / 3);
        bubble.height = (short)(bubble.lines.length * GameData.fontHeight);
        bubble.remaining = 30;
        if (this.bubbles == null) {
            this.bubbles = new Vector(1, 1);
        }
        this.bubbles.addElement(bubble);
        // Resets to the default colour so only the bubble added through showColored takes the custom
        // colour.
        this.textColor = 16642234;
    }
    
    private short wrapWidth;
    
    /**
     * Stacks up to three bubbles, pushing each one down by the heights of those above plus 10; two
     * 2-line bubbles at fontHeight 16 put the second 42 pixels lower. Frames reach edgeMargin / 2
     * past the text on each side. Holding the Vector's lock makes run()'s removals wait until
     * drawing ends.
     */
    private void drawBubbles() {
        synchronized (this.bubbles) {
            int offset = 0;
            for (int i = 0; i < Math.min(this.bubbles.size(), 3); ++i) {
                final Bubble bubble;
                DrawUtil.drawFrameAndFill((bubble = (Bubble)this.bubbles.elementAt(i)).x - (GameData.edgeMargin >> 1), bubble.y - 4 + offset, bubble.width + GameData.edgeMargin, bubble.height + 8, new int[] { 6494722, 16777215, 16763066, 11370322 }, (byte)1);
                for (byte line = 0; line < bubble.lines.length; ++line) {
                    DrawUtil.drawString(bubble.lines[line], bubble.x, bubble.y + line * GameData.fontHeight + offset, bubble.color, 20);
                }
                offset += bubble.height + 8 + 2;
            }
        }
    }
    
    private void setHitSize(final int hitWidth, final int hitHeight) {
        this.hitWidth = hitWidth;
        this.hitHeight = hitHeight;
    }
    
    public final boolean isBottomLeftTapped() {
        return this.hit(0, GameData.screenHeight - this.hitHeight, this.hitWidth, this.hitHeight);
    }
    
    public final boolean isBottomRightTapped() {
        return this.hit(GameData.screenWidth - this.hitWidth, GameData.screenHeight - this.hitHeight, this.hitWidth, this.hitHeight);
    }
    
    /**
     * True for a press strictly left of, right of, above or below the rectangle but still on
     * screen. The > 0 checks keep the -1 no-press value, and a press at exactly 0, from counting.
     */
    public final boolean isOutsideTapped(final int x, final int y, final int width, final int height) {
        if (this.touchPending && ((this.touchX > 0 && this.touchX < x) || (this.touchX > x + width && this.touchX < GameData.screenWidth) || (this.touchY < y && this.touchY > 0) || (this.touchY < GameData.screenHeight && this.touchY > y + height))) {
            this.touchPending = false;
            return true;
        }
        return false;
    }
    
    /**
     * Uses barX and barY as drawSoftkeyPair last set them, so the zone follows the left frame.
     */
    public final boolean isTopLeftTapped() {
        return this.hit(this.barX, this.barY, this.hitWidth, this.hitHeight);
    }
    
    /**
     * Example: width 240, hitWidth 60 and barX 13 start the zone at 167.
     */
    public final boolean isTopRightTapped() {
        return this.hit(GameData.screenWidth - this.hitWidth - this.barX, this.barY, this.hitWidth, this.hitHeight);
    }
    
    public static void clearScreen() {
        DrawUtil.setClip(0, 0, (int)GameData.screenWidth, (int)GameData.screenHeight);
    }
    
    /**
     * Scans the 13 slots of GameState.guildGrid. A slot whose column 4 is 1 and whose column 0
     * holds a category from 1 to 4 puts its key mask into categorySlots, and a later slot
     * overwrites an earlier one. Slots 0 to 8 claimed this way are marked -1 in slotIndices and
     * then refilled.
     */
    public final void loadCategorySlots() {
        this.categorySlots = new int[4];
        final byte[] indices = new byte[9];
        final int[] array = { 2, 4, 8, 16, 32, 64, 128, 256, 512, 4096, 16384, 32768, 8192 };
        for (byte b = 0; b < 13; ++b) {
            boolean assigned = false;
            if (GameState.getInstance().guildGrid[b][4] == 1) {
                if (GameState.getInstance().guildGrid[b][0] == 1) {
                    this.categorySlots[0] = array[b];
                    assigned = true;
                }
                else if (GameState.getInstance().guildGrid[b][0] == 2) {
                    this.categorySlots[1] = array[b];
                    assigned = true;
                }
                else if (GameState.getInstance().guildGrid[b][0] == 3) {
                    this.categorySlots[2] = array[b];
                    assigned = true;
                }
                else if (GameState.getInstance().guildGrid[b][0] == 4) {
                    this.categorySlots[3] = array[b];
                    assigned = true;
                }
            }
            if (b < 9) {
                if (!assigned) {
                    indices[b] = b;
                }
                else {
                    indices[b] = -1;
                }
            }
        }
        // Each cleared slot takes the next slot from 9 to 12 that has no category.
        byte next = 0;
        for (byte b = 0; b < 9; ++b) {
            if (indices[b] == -1) {
                // next carries over between cleared slots, so each of slots 9 to 12 is handed out
                // at most once. A slot in that range counts as taken whenever its column 0 holds 1
                // to 4. If slots 2 and 5 were claimed and slots 9 and 10 are free, slot 2 becomes
                // 9 and slot 5 becomes 10; once all four are used, later cleared slots stay -1.
                for (; next < 4; ++next) {
                    if (GameState.getInstance().guildGrid[next + 9][0] != 1 && GameState.getInstance().guildGrid[next + 9][0] != 4 && GameState.getInstance().guildGrid[next + 9][0] != 2 && GameState.getInstance().guildGrid[next + 9][0] != 3) {
                        indices[b] = (byte)(next + 9);
                        ++next;
                        break;
                    }
                }
            }
        }
        this.slotIndices = indices;
    }
    
    /**
     * Draws the backdrop and a right-edge scroll bar from top + 16 down to 35 pixels above the
     * bottom.
     */
    public final void drawPanel(final int total, final int top, final int position, final int visible) {
        PanelRenderer.getInstance();
        PanelRenderer.drawBackdrop();
        this.setProgressRange(GameData.screenWidth - 12, top + 16, GameData.screenHeight - 17 - 2 - 16, visible, total, position);
    }
    
    /**
     * setProgress makes the final decision on visibility and geometry, using its own bounds, and
     * draws the bar.
     */
    public final void drawTitledPanel(final Graphics graphics, final String title, final int color, final int total, final int position, final int visible) {
        drawTitle(title);
        this.setProgressRange(GameData.screenWidth - 12, GameData.fontHeight + 16, GameData.screenHeight - 17 - 2 - 16, visible, 0, position);
        graphics.setColor(color);
        this.setProgress(visible, total, position);
    }
    
    /**
     * The box runs from y 38 down to 31 pixels above the bottom, below the caption bar.
     */
    public static void drawTitle(final String title) {
        PanelRenderer.getInstance();
        PanelRenderer.drawBackdrop();
        final short width = GameData.screenWidth;
        final int height = GameData.screenHeight - 38 - 31;
        PanelRenderer.getInstance().drawCaptionBar(title, 9263661, UiText.centerOffsetX, 0, UiText.insetLarge);
        PanelRenderer.getInstance().drawBox(0, 38, width, height, new int[] { 8142636, 14995858, 16314576 });
    }
    
    public final void showNotify() {
    }
    
    public final void hideNotify() {
    }
    
    /**
     * Allocates the table once and sets every pair to -1; readSlots needs it allocated and
     * overwrites only the entries present in the stream.
     */
    public static void resetSlots() {
        if (GameState.slotTable == null) {
            GameState.slotTable = new int[2][2][SkillTables.auxCodes.length][2];
        }
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 2; ++j) {
                for (int k = 0; k < SkillTables.auxCodes.length; ++k) {
                    GameState.slotTable[i][j][k][0] = -1;
                    GameState.slotTable[i][j][k][1] = -1;
                }
            }
        }
    }
    
    /**
     * Stream layout: one skipped byte, then four records, each a gender byte and a race byte (both
     * 1-based) followed by two shorts per auxCodes entry. With 3 codes that is 1 + 4 * (2 + 12) =
     * 57 bytes. Read errors and out-of-range indexes pass through rethrow unchanged.
     */
    public static void readSlots(final DataInputStream dataInputStream) {
        try {
            dataInputStream.readByte();
            for (int i = 0; i < 4; ++i) {
                final byte gender = (byte)(dataInputStream.readByte() - 1);
                final byte race = (byte)(dataInputStream.readByte() - 1);
                for (int j = 0; j < SkillTables.auxCodes.length; ++j) {
                    // Stored under [race - 1][gender - 1]; applySlots reads the same positions
                    // through camp and race.
                    GameState.slotTable[race][gender][j][0] = dataInputStream.readShort();
                    GameState.slotTable[race][gender][j][1] = dataInputStream.readShort();
                }
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    /**
     * Positions that readSlots never filled reach setEquipSlot as -1.
     */
    public static void applySlots(final BaseUnit character) {
        if (character != null) {
            for (int i = 0; i < SkillTables.auxCodes.length; ++i) {
                // raceId and race are 1-based here and must match the values readSlots stored,
                // or the lookup throws or returns -1 positions.
                character.setEquipSlot(SkillTables.auxCodes[i], (short)GameState.slotTable[character.camp - 1][character.race - 1][i][0], (short)GameState.slotTable[character.camp - 1][character.race - 1][i][1]);
            }
        }
    }
    
    public static void resetRowTable() {
        if (GameState.rowTable == null) {
            GameState.rowTable = new int[4][SkillTables.rowCodes.length][2];
        }
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < SkillTables.rowCodes.length; ++j) {
                GameState.rowTable[i][j][0] = -1;
                GameState.rowTable[i][j][1] = -1;
            }
        }
    }
    
    /**
     * Stream layout: a count byte, then count records, each a 1-based job byte and two shorts per
     * rowCodes entry, plus one extra byte when the code is -1 or 2. With codes {1, 2, 3} a record
     * is 14 bytes. A later record for the same job overwrites an earlier one, and a count of zero
     * or less reads nothing.
     */
    public static void readRowTable(final DataInputStream dataInputStream) {
        try {
            final byte count = dataInputStream.readByte();
            for (int b = 0; b < count; ++b) {
                final byte job = dataInputStream.readByte();
                for (int i = 0; i < SkillTables.rowCodes.length; ++i) {
                    GameState.rowTable[job - 1][i][0] = dataInputStream.readShort();
                    GameState.rowTable[job - 1][i][1] = dataInputStream.readShort();
                    // The extra byte is read only to keep the stream aligned; its value is
                    // discarded.
                    if (SkillTables.rowCodes[i] == -1 || SkillTables.rowCodes[i] == 2) {
                        dataInputStream.readByte();
                    }
                }
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    public static void applyRowTable(final BaseUnit character) {
        if (character != null) {
            for (int i = 0; i < SkillTables.rowCodes.length; ++i) {
                // playerClass is 1-based and must lie in 1..4, the size of rowTable's first dimension.
                character.setEquipSlot(SkillTables.rowCodes[i], (short)GameState.rowTable[character.playerClass - 1][i][0], (short)GameState.rowTable[character.playerClass - 1][i][1]);
            }
        }
    }
    
    // Passes a checked exception on without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable leaves unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(...) so that the
        // compiler sees the path end.
        throw (T) thrown;
    }
    
    static {
        ChatManager.instance = null;
        ChatManager.active = true;
        ChatManager.tickCount = 0L;
        ChatManager.frameCount = 0L;
        // Matched by position against digitKeys in normalizeKey; the two tables differ only at
        // index 3, so both letters there give digit code 51.
        int[] qwertyKeys = new int[12];
        qwertyKeys[0] = 109;
        qwertyKeys[1] = 114;
        qwertyKeys[2] = 116;
        qwertyKeys[3] = 121;
        qwertyKeys[4] = 102;
        qwertyKeys[5] = 103;
        qwertyKeys[6] = 104;
        qwertyKeys[7] = 118;
        qwertyKeys[8] = 98;
        qwertyKeys[9] = 110;
        qwertyKeys[10] = 117;
        qwertyKeys[11] = 106;
        ChatManager.qwertyKeys = qwertyKeys;
        int[] qwertzKeys = new int[12];
        qwertzKeys[0] = 109;
        qwertzKeys[1] = 114;
        qwertzKeys[2] = 116;
        qwertzKeys[3] = 122;
        qwertzKeys[4] = 102;
        qwertzKeys[5] = 103;
        qwertzKeys[6] = 104;
        qwertzKeys[7] = 118;
        qwertzKeys[8] = 98;
        qwertzKeys[9] = 110;
        qwertzKeys[10] = 117;
        qwertzKeys[11] = 106;
        ChatManager.qwertzKeys = qwertzKeys;
    }
}
