/*
 * Runs the game client's login flow as one state machine covering the splash, title, sliding main
 * menu, server list, login and register forms, account security, help pages, quit prompts,
 * character selection and character creation. setState does each state's one-time setup, such as
 * loading images, building TileGrid layouts and sending mode-switch packets. sendCommand runs once
 * per tick: it first turns touches into synthetic key presses, then applies the keys for the
 * current state. paint draws the current state, then any open dialog, then the three softkeys. All
 * three share cursor, selectedIndex, layout and the softkeyActions array written by setSlots, so
 * reset must run before setState or paint because it allocates that array. The characters table
 * and selectionData come from initCreation and must exist before the select (10) and create (11)
 * states run.
 */
package unnamed;

import game.SunGameStart;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single live screen: the constructor stores itself in the static instance and dispose clears it.
 * The public flags registering, loginRequested and exitRequested are read at the start of
 * sendCommand's next active tick and cleared by the setState they trigger.
 */
public final class LoginScreen implements NetworkLink {

    /**
     * sendCommand returns at once while this is false, so no input, timers or state changes run;
     * paint does not check it.
     */
    public boolean active = false;

    /**
     * Per-state counter zeroed by every setState. updateSlide uses it as the slide speed, and
     * handleQuit and handleExit set it to 1 to remember that confirm was pressed on their own
     * screen.
     */
    private int tick;

    /**
     * Display name of the class picked on the create screen, spliced into the class descriptions
     * by inputDigitFromSelection.
     */
    private String jobName;

    /**
     * Second class name used only in the second class description; it is updated only while
     * classIndex is 1.
     */
    private String altJobName;

    private String jobText1;

    private String jobText2;

    private String jobText3;

    private String jobText4;

    /**
     * Set true on entering the server list and character select, and false on the splash-free
     * menu, login and security states.
     */
    public boolean busy;

    /**
     * Current screen id, -1 until the first setState. In paint and sendCommand, ids not handled by
     * their switches (including -1 and 12) draw and update nothing state-specific.
     */
    public byte state = -1;

    /**
     * Number of server rows that fit on screen in state 3, computed from the screen height and the
     * row height.
     */
    private byte visibleRows;

    /**
     * In state 3, the highlighted row inside the visible server window, so the server index is
     * selectedIndex + cursor. In states 10 and 11, the character slot 0 to 2.
     */
    private short selectedIndex;

    /**
     * Meaning depends on the state: the scroll offset of the server list in state 3, the focused
     * item 0 to 8 in state 4, the security row 0 to 2 in state 5, and the focused field 0 or 1 in
     * state 9.
     */
    public short cursor;

    /**
     * Wrapped text lines shown by the security page, the register page and the create screen's
     * info box; the create screen rebuilds it whenever its selection changes.
     */
    private String[] textLines;

    private Image accountIcon;

    private Image softkeyImage;

    /**
     * When set while the middle softkey is shown on a non-touch device, paint asks ChatManager to
     * clear the screen before drawing the delete hint.
     */
    private boolean needsRedraw;

    /**
     * Four bytes from initCreation; index 0 holds the slot being created or deleted, and the
     * create screen zeroes indices 1 to 3.
     */
    public byte[] selectionData;

    /**
     * Account name typed or restored from Settings; state 9 digit entry edits it while cursor is
     * 0.
     */
    public String accountName = "";

    /**
     * Mirrors the saved flag from Settings in state 4 and is set once a valid password toggles the
     * remember box.
     */
    public boolean passwordSaved;

    /**
     * Drives the check mark in the remember box drawn by drawAccountPanel.
     */
    public boolean rememberPassword;

    public String password = "";

    /**
     * Typing target when the focused field is neither the account (0) nor the password (1).
     */
    private String nameBuffer = "";

    /**
     * Three actions for the left, middle and right softkeys. -1 hides that key; any other value is
     * the row of a 24 px tall strip in softkeyImage.
     */
    private byte[] softkeyActions;

    /**
     * Characters of the account keyed by Integer slot 0 to 2; a missing key means an empty slot.
     * Created with room for three by initCreation.
     */
    public Hashtable characters;

    /**
     * Message panel drawn over the screen by paint. Most back keys close it before they leave the
     * state, and setState drops it.
     */
    public TwoDialogPanel dialog;

    /**
     * Selection phase on the select screen: 0 after resetSelection, 2 after focusing an empty
     * slot, 3 when an occupied slot is picked straight after an empty one.
     */
    private byte selectMode;

    /**
     * Three x, y pairs built by initCoords for the centre, left and right slot positions.
     */
    private int[] selectionRects;

    /**
     * Vertical offset of the create screen's info text; it counts down one pixel per tick and
     * wraps to 0 after the whole text height.
     */
    private short scrollOffset;

    /**
     * Focused row on the create screen: 0 name, 1 race, 2 gender, 3 class. It indexes
     * createFieldRows to find the grid row to frame.
     */
    public byte createRow;

    /**
     * Race choice 0 or 1, shown as "n/2"; left and right keys wrap it.
     */
    private byte raceIndex;

    /**
     * Gender choice 0 or 1, shown as "n/2".
     */
    private byte genderIndex;

    /**
     * Class choice 0 to 3, shown as "n/4" and passed to PlayerUnit.getTypeName as classIndex + 1.
     */
    private byte classIndex;

    public String newCharName = "";

    /**
     * Milliseconds left in the multi-tap window in state 9, refilled to tapDelay by each letter
     * key. In state 11 it holds back the info text scroll while positive.
     */
    private int repeatTimer;

    /**
     * Copy of slotCount used by drawServerList to limit the rows and by the scroll bar range.
     */
    private short serverCount;

    /**
     * Static handle so other code and the select/create code can reach the screen; it is null
     * before construction and after dispose.
     */
    private static LoginScreen instance = null;

    /**
     * Image shown for the second half of the splash, or for the whole splash when splashImage
     * failed to load.
     */
    private Image bgImage;

    private Image splashImage;

    /**
     * Whole seconds since startTime, refreshed by updateTimer and read by paint to switch the
     * splash image at 3 s.
     */
    private long elapsedSeconds;

    private long startTime;

    /**
     * Wrapped hint for the first-run display effect choice (state 15).
     */
    private String[] effectHintLines;

    /**
     * "Press any key" prompt drawn only in state 1; nulled once a key starts the slide so the
     * update loops skip it.
     */
    private Sprite buttonTop;

    private String pressKeyName = "pressanykey";

    /**
     * Two title backgrounds drawn by drawTitle with frames 1 and 2.
     */
    private Sprite[] titleButtons;

    /**
     * Two highlight sprites drawn beside the selected menu item in states 2, 7 and 8.
     */
    private Sprite[] titleEffects;

    private Sprite logoButton;

    /**
     * One sprite per menu item id 0 to 7, set to that item's frame; sprite 0 also draws every idle
     * label by frame number.
     */
    private Sprite[] frontSprites;

    private Sprite logoSprite;

    /**
     * Item whose own animated sprite paint draws while a direction key is held; 0 selects the
     * still frame path. It equals 2 * selRow + selCol and returns to 0 on release.
     */
    private int menuIndex;

    /**
     * Added to tick on every slide step, so the columns speed up by 16 px each tick.
     */
    private int scrollSpeed = 15;

    /**
     * Current x of the right label column while sliding in state 14.
     */
    private int rightX;

    /**
     * Current x of the left label column while sliding in state 14.
     */
    private int leftX;

    /**
     * Row 0 to 3 of the selected menu item.
     */
    private byte selRow;

    /**
     * Column 0 or 1 of the selected menu item.
     */
    private byte selCol;

    /**
     * Item ids of the 4 x 2 menu, laid out so that id = 2 * row + col; handleInput switches on the
     * id to choose the action.
     */
    private final byte[][] menuLayout;

    /**
     * Frame numbers of the four left-column labels, top to bottom.
     */
    private int[] leftSlots;

    /**
     * Frame numbers of the four right-column labels.
     */
    private int[] rightSlots;

    /**
     * Frame per item id given to each frontSprites entry; paint also draws the selected item from
     * it while menuIndex is 0.
     */
    private int[] frontFrames;

    /**
     * For left row i, paint skips the idle label when the selected id minus i equals this value,
     * that is when id is 2i. Example: id 4 at row 2 gives 4 - 2 = 2, which is skipped.
     */
    private int[] leftExpected;

    /**
     * Same test for the right column with values i + 1, matching ids 2i + 1. Example: id 3 at row
     * 1 gives 3 - 1 = 2, which is skipped, so the highlighted sprite replaces it.
     */
    private int[] rightExpected;

    /**
     * Base column unit; the columns sit 4 units (56 px) either side of the screen centre and touch
     * boxes are 4 units wide.
     */
    private byte columnUnit;

    /**
     * Pixel distance between menu rows, also the touch box height.
     */
    private byte rowHeight;

    /**
     * Top of the first menu row, 9/19 of the screen height (for example 151 on a 320 px screen).
     */
    private int rowsTop;

    /**
     * Final x of the left column: centre minus 56. On a 240 px screen this is 64.
     */
    private int leftLimit;

    /**
     * Final x of the right column: centre plus 56. On a 240 px screen this is 176, so the two
     * columns are 112 px apart.
     */
    private int rightLimit;

    /**
     * Sheet holding the account and password label icons (frames 0 and 1) and the menu row icons
     * used by the login and security pages.
     */
    private Sprite roleSprite;

    private String roleSpriteName;

    private int labelWidth;

    private int labelHeight;

    /**
     * Top y of the remember row, 4 px below the 58 px account grid.
     */
    private int accountRowY;

    /**
     * Left x of the remember box; it reduces to the centre x of the first label cell.
     */
    private int accountRowX;

    /**
     * Left edge of both panels, giving a 6 px margin each side.
     */
    private short panelX;

    private short panelWidth;

    /**
     * Height of the upper panel, which starts at y 38 and reaches just below the remember row.
     */
    private short panelTop;

    /**
     * Top y of the lower panel, 4 px below the upper panel's bottom.
     */
    private short panelBottomTop;

    /**
     * Height of the lower panel, leaving 31 px at the bottom for the softkeys.
     */
    private short panelHeight;

    /**
     * Menu rows below the login fields: four rows in state 4, of which state 5 uses the first
     * three.
     */
    private TileGrid menuGrid;

    /**
     * sprite frame per menu row, drawn at each row's centre.
     */
    private short[] menuIcons;

    private short cursorX;

    private short cursorBaseY;

    private short rowRight;

    private short cursorHeight;

    /**
     * Distance between the centres of the first two menu rows, used to move the highlight one row
     * per step.
     */
    private short cursorStep;

    /**
     * Menu row highlighted for each value of cursor, indexed by cursor.
     */
    private short[] cursorOffsets;

    private int labelX;

    private int labelY1;

    private int labelY2;

    /**
     * Touch box of the account field, taken from layout cell (1, 2).
     */
    private short accountX;

    private short accountY;

    /**
     * Touch box of the password field, taken from layout cell (2, 2).
     */
    private short passwordX;

    private short passwordY;

    private short fieldWidth;

    private short fieldHeight;

    private Image checkImage;

    /**
     * Image for an empty slot that is selected on the select screen.
     */
    private Image emptySlotSelected;

    /**
     * Image for an empty slot that is not selected.
     */
    private Image emptySlotImage;

    /**
     * Eight equal row weights for the create grid.
     */
    private short[] createRowHeights;

    private Sprite createLabelSprite;

    /**
     * Label frame per grid row; only odd rows use it, so rows 1, 3, 5 and 7 get frames 0, 1, 2 and
     * 3.
     */
    private short[] createLabelFrames;

    private String createLabelName;

    /**
     * Grid row of each create field indexed by createRow: the name at row 2, then race, gender and
     * class at rows 4, 6 and 8.
     */
    private short[] createFieldRows;

    private int previewX;

    private short previewY;

    private short previewWidth;

    private short previewHeight;

    /**
     * While true the create screen accepts row and choice keys; it turns false when a "please
     * enter a name" dialog is up and true again when that dialog is closed.
     */
    private boolean creating;

    private int infoY;

    private int infoHeight;

    private int infoWidth;

    private Sprite[] arrowSprites;

    private String arrowName;

    private short arrowInset;

    private short arrowHeight;

    private short createCellWidth;

    private short createCellHeight;

    /**
     * Grid rows of the race, gender and class choices, used by the touch code to find their left,
     * middle and right hit zones.
     */
    private short[] choiceRows;

    /**
     * Set when an empty slot is confirmed on the select screen, so the next setState keeps
     * selectedIndex for the create screen and its return.
     */
    private boolean characterChosen;

    /**
     * Static preview unit on the create screen; inputDigitFromSelection writes the current choices
     * into it.
     */
    private static BaseUnit selectedCharacter = null;

    /**
     * Grid reused by several states: server rows in state 3, the 2 x 2 label and field grid in
     * states 4, 5 and 9, and the eight create rows in state 11.
     */
    private TileGrid layout;

    private ScrollList helpText;

    /**
     * Equal weight per server row, 100 / slotCount with integer division; for example three
     * servers get 33 each.
     */
    private short[] slotValues;

    private short slotCount;

    private int statusColor;

    /**
     * Height of the server grid: one row of fontHeight + 6 per server.
     */
    private short listHeight;

    public boolean registering;

    public boolean loginRequested;

    public boolean exitRequested;

    private Animation frontEffect;

    private Animation backEffect;

    /**
     * First entry to state 2 keeps the title's effects running; later entries restart them.
     */
    private boolean titleVisited;

    /**
     * Set when the logo animation finishes, so the next update jumps it back to frame 1 and the
     * logo keeps looping.
     */
    private boolean logoPulse;

    /**
     * Digit key of the pending letter; a press of another key within the window commits the
     * pending letter first.
     */
    private int lastKey;

    /**
     * Position in the current key's letter list; each repeat press within the window advances it
     * and wraps to 0.
     */
    private byte tapIndex;

    /**
     * Multi-tap window in milliseconds given to repeatTimer on each letter key.
     */
    private int tapDelay;

    /**
     * Letter shown for the current multi-tap cycle, not yet part of any field; commitInput or a
     * different key writes it.
     */
    private String pendingChar;

    /**
     * Working copy of the field being typed into: the caller copies the field in, setSelected or
     * commitInput edits it, and the caller copies it back.
     */
    private String tempText;

    /**
     * Starts the short step animation in state 10 once an occupied slot is chosen; it clears
     * itself after the last step.
     */
    private boolean characterSelected;

    private short animX;

    private short animY;

    private byte animStep;

    /**
     * Select screen grid of 2 rows x 5 columns, rebuilt by every drawSelect; row 1 columns 2 to 4
     * are the three slots.
     */
    private TileGrid listLayout;

    private TileGrid infoGrid;

    private TileGrid screenGrid;

    /**
     * Returns null before the constructor runs and after dispose.
     */
    public static LoginScreen getInstance() {
        return instance;
    }

    public LoginScreen() {
        // Row 0 holds items 0 and 1; firstRow[0] stays at its default 0, so only index 1 needs a
        // value.
        byte[][] layoutRows = new byte[4][];
        byte[] firstRow = new byte[2];
        firstRow[1] = (byte)1;
        layoutRows[0] = firstRow;
        layoutRows[1] = new byte[]{(byte)2, (byte)3};
        layoutRows[2] = new byte[]{(byte)4, (byte)5};
        layoutRows[3] = new byte[]{(byte)6, (byte)7};
        menuLayout = layoutRows;
        this.columnUnit = (byte)14;
        this.rowHeight = (byte)20;
        this.roleSpriteName = "accounts";
        this.createLabelName = "char_script";
        this.arrowName = "littlearrow";
        this.arrowInset = (short)9;
        this.arrowHeight = (short)15;
        this.layout = null;
        tapDelay = 1000;
        pendingChar = "";
        tempText = "";
        // Any later construction replaces the static instance.
        instance = this;
    }

    @Override
    public final void dispose() {
        // Only the static handle is dropped; loaded images and sprites stay referenced by this
        // object.
        instance = null;
    }

    @Override
    public final void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public final void reset() {
        busy = false;
        // Allocated before setSlots, which writes into it; paint and every setState also rely on
        // it.
        softkeyActions = new byte[3];

        softkeyImage = ImageLoader.load("softkey", "loading");

        // All three softkeys start hidden.
        setSlots((byte)-1, (byte)-1, (byte)-1);

        Settings.loadAccount();

        Settings.loadGeneral();

        Settings.loadDisplay();
    }

    public final void setState(byte state) {
        // The request flags are cleared here so each one triggers one transition in sendCommand.
        this.loginRequested = false;
        registering = false;
        exitRequested = false;
        tick = 0;

        // Returning from the create screen keeps the slot that was chosen; other transitions start
        // at the first row or slot.
        if(!characterChosen) {
            selectedIndex = 0;
        }
        this.cursor = 0;
        ChatManager.getInstance().frameTime = 0;
        ChatManager.getInstance().resetTouch = 0;
        // Any open dialog is dropped, so each state starts without an overlay.
        dialog = null;

        // Every state starts with no softkeys; the cases below show the ones they need.
        setSlots((byte)-1, (byte)-1, (byte)-1);

        TextUtil.resetScroll();
        switch (state) {
            case 0:
                // Both splash images are loaded only once and kept until clearImages runs on the
                // move to the title.
                if (splashImage == null) {
                    splashImage = ImageLoader.load(ScreenManager.decode(ScreenManager.parseHex("0x240x460x3f0x760x320x3e0x36")), ScreenManager.decode(ScreenManager.parseHex("0x3d0x400x380x40")));
                }
                if (bgImage == null) {
                    bgImage = ImageLoader.load(ScreenManager.decode(ScreenManager.parseHex("0x240x460x3f0x760x320x3e0x36")), ScreenManager.decode(ScreenManager.parseHex("0x3d0x400x380x40")));
                }
                DrawUtil.tileRenderer = ImageLoader.loadSprite(0, ImageLoader.buildKey("Transparency", "Transparency"), "Transparency", "Transparency", "ui");
                // Start of the splash timer read by updateTimer.
                startTime = System.currentTimeMillis();
                break;
            case 1:
                // The splash images are no longer needed once the title shows.
                clearImages();
                initEffects();
                initTitleButtons();
                Settings.loadDeviceId();
                // With no stored device id, the current time in milliseconds becomes the id, is
                // saved and is flagged as new in GameState; otherwise GameState is told nothing
                // was created.
                if (Settings.deviceId == null) {
                    long n = System.currentTimeMillis();
                    Settings.saveDeviceId(String.valueOf(n));
                    GameState.newDeviceId = String.valueOf(n);
                    GameState.deviceIdCreated = true;
                } else {
                    GameState.deviceIdCreated = false;
                    GameState.newDeviceId = null;
                }
                PacketSender.instance.sendModeSwitch((byte)1);
                // state is set here before prepareSession runs, and again at the end of setState.
                this.state = state;
                prepareSession();
                break;

            case 2:
                busy = false;
                // The title already started the effects on the first entry, so they are restarted
                // only when the menu is re-entered later.
                if (titleVisited) {
                    initEffects();
                }
                titleVisited = true;
                initSlide();
                break;
            case 3: {
                busy = true;
                // Server status labels come from UiText.tabLabels and are looked up by itemLevels
                // 1 to 3 in drawServerList.
                GameData.skillNames = UiText.tabLabels;
                slotCount = (short) GameData.itemNames.length;
                // The list is inset 28 px on both sides of the screen.
                final short slotWidth = (short)(GameData.screenWidth - 56);
                listHeight = (short)(slotCount * (GameData.fontHeight + 6));
                slotValues = new short[slotCount];
                for (short i = 0; i < slotCount; i++) {
                    slotValues[i] = (short)(100 / slotCount);
                }
                layout = new TileGrid((short)28, (short)50, slotWidth, listHeight, slotCount, (short)1, slotValues, new short[] {100});
                serverCount = slotCount;

                cursor = 0;

                // Rows that fit between the title bar, margins and softkey area. Example: a 320 px
                // screen with a 14 px font gives (320 - 81) / 20 = 11 rows.
                visibleRows = (byte)((GameData.screenHeight - 38 - 12 - 31) / (GameData.fontHeight + 6));
                // Confirm on the left softkey and back on the right.
                setSlots((byte)0, (byte)-1, (byte)1);
                PacketSender.instance.sendModeSwitch((byte)4);
                break;
            }
            case 4:
                busy = false;
                Settings.loadAccount();
                // With "remember" on, both the account and the password are restored. With it off,
                // only the account name is restored, the password field starts empty and the box
                // stays off; with nothing saved yet, it starts on.
                if (Settings.remember) {
                    if (Settings.account != null) {
                        accountName = Settings.account;
                        password = Settings.password;
                        passwordSaved = Settings.passwordSaved;
                        rememberPassword = Settings.remember;
                    } else {
                        accountName = "";
                        password = "";
                        passwordSaved = false;
                        rememberPassword = true;
                    }
                } else {
                    if (Settings.account != null) {
                        accountName = Settings.account;
                        password = "";
                    } else {
                        accountName = "";
                        password = "";
                    }
                    passwordSaved = false;
                    rememberPassword = Settings.account == null;
                }

                // The grid must be built before paint uses the field and menu positions.
                loadAccountUi();
                loadLoginFields();
                // Focus starts on the first menu row, the login command, which cursorOffsets maps
                // to row 0.
                cursor = 3;
                setSlots((byte)0, (byte)-1, (byte)1);
                break;
            case 5: {
                busy = false;
                loadAccountUi();
                // The security page uses three menu rows with these icon frames.
                menuIcons = new short[]{6, 7, 3};
                StringBuffer text = new StringBuffer();
                text.append("Sau khi li\u00ean k\u1ebft t\u00e0i kho\u1ea3n v\u1edbi s\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n, b\u1ea1n c\u00f3 th\u1ec3 d\u1ec5 d\u00e0ng l\u1ea5y l\u1ea1i m\u1eadt kh\u1ea9u b\u1eb1ng s\u1ed1 \u0111i\u1ec7n tho\u1ea1i m\u00e0 b\u1ea1n \u0111\u00e3 s\u1eed d\u1ee5ng \u0111\u1ec3 li\u00ean k\u1ebft.");
                // The explanation text is wrapped one sample character narrower than the panel so
                // it clears the frame.
                textLines = TextUtil.wrapText(text.toString(), panelWidth - GameData.fontWidthSample);
                cursor = 0;
                setSlots((byte)0, (byte)-1, (byte)1);
                break;
            }
            case 6:
                showHelp(state);
                needsRedraw = true;
                break;
            case 7:
                showDialog("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n tho\u00e1t game?", (byte)0, (byte)1);
                break;
            case 8:
                showDialog("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n tho\u00e1t game v\u00e0 truy c\u1eadp trang web ch\u00ednh th\u1ee9c c\u1ee7a tr\u00f2 ch\u01a1i?", (byte)0, (byte)1);
                break;
            case 9: {
                // The register form starts with both fields empty.
                accountName = "";
                password = "";
                loadAccountUi();
                StringBuffer text = new StringBuffer();
                text.append("Vui l\u00f2ng nh\u1eadp t\u00ean t\u00e0i kho\u1ea3n v\u00e0 m\u1eadt kh\u1ea9u cho t\u00e0i kho\u1ea3n b\u1ea1n mu\u1ed1n t\u1ea1o.\nT\u00e0i kho\u1ea3n v\u00e0 m\u1eadt kh\u1ea9u c\u00f3 \u0111\u1ed9 d\u00e0i t\u1eeb 6 - 32 k\u00ed t\u1ef1, ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m ch\u1eef c\u00e1i v\u00e0 s\u1ed1.");
                textLines = TextUtil.wrapText(text.toString(), panelWidth);
                setSlots((byte)0, (byte)-1, (byte)1);
                break;
            }
            case 10:
                busy = true;

                // The entered account is stored once login succeeded and character selection
                // begins.
                Settings.saveAccount();

                // Create screen resources from a previous visit are dropped so initCreate starts
                // fresh.
                createLabelSprite = null;
                arrowSprites = null;
                createLabelFrames = null;
                createFieldRows = null;
                choiceRows = null;
                createRowHeights = null;
                textLines = null;
                previewX = 0;
                previewY = 0;
                previewHeight = 0;
                previewWidth = 0;
                infoHeight = 0;
                infoWidth = 0;
                infoY = 0;
                // Going through instance clears the name on the current screen object.
                instance.newCharName = "";
                if (emptySlotSelected == null) {
                    emptySlotSelected = ImageLoader.load("role_land1", "loading");
                }
                if (emptySlotImage == null) {
                    emptySlotImage = ImageLoader.load("role_land2", "loading");
                }

                PacketSender.instance.sendModeSwitch((byte)5);

                // Title and menu sprites are released because the menu is not shown again until a
                // later setState reloads them through initSlide.
                buttonTop = null;
                bgImage = null;
                titleButtons = null;
                titleEffects = null;
                logoButton = null;
                frontSprites = null;
                leftSlots = null;
                rightSlots = null;
                frontFrames = null;
                logoSprite = null;
                backEffect = null;
                frontEffect = null;
                leftExpected = null;
                rightExpected = null;
                // The temporary login name and password in GameState are cleared so later panels
                // fall back to the screen's own fields.
                GameState.getInstance().loginName = null;
                GameState.getInstance().loginPass = null;
                break;
            case 11:
                initCreate();
                break;
            case 13:
                showHelp(state);
                needsRedraw = true;
                break;
            case 14:
                // Removes other UI layers so only the sliding menu remains on screen.
                ScreenManager.getInstance();
                ScreenManager.clearLayers();

                initSlide();
                // The left column starts at the left edge and the right one at the right edge,
                // then updateSlide moves both toward the limits.
                leftX = 0;
                rightX = GameData.screenWidth;

                // Same limits as initSlide: centre minus and plus 4 column units.
                leftLimit = (GameData.screenWidth >> 1) - (columnUnit << 2);
                rightLimit = (GameData.screenWidth >> 1) + (columnUnit << 2);
                break;
            case 15:
                clearImages();
                ScreenManager.getInstance();
                ScreenManager.clearLayers();

                // The hint is wrapped to the screen width minus one sample character on each side.
                effectHintLines = TextUtil.wrapText("Vui l\u00f2ng ch\u1ecdn hi\u1ec7u \u1ee9ng hi\u1ec3n th\u1ecb theo hi\u1ec7u su\u1ea5t c\u1ee7a \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng c\u1ee7a b\u1ea1n. M\u1eb9o: Sau khi v\u00e0o tr\u00f2 ch\u01a1i, b\u1ea1n c\u00f3 th\u1ec3 thay \u0111\u1ed5i l\u1ea1i hi\u1ec7u \u1ee9ng hi\u1ec3n th\u1ecb trong \u201cMenu - C\u00e0i \u0110\u1eb7t - H\u1ec7 Th\u1ed1ng\u201d.", GameData.screenWidth - (GameData.fontWidthSample << 1));
                break;
            default:
                break;
        }

        // Every case except 1 takes effect here; case 1 already set it.
        this.state = state;
    }

    /**
     * Asks for a refresh, makes sure a device id exists, then switches the protocol to mode 1;
     * used when entering the title and when an exit request returns to the menu.
     */
    private static void prepareSession() {
        PacketSender.instance.sendRefresh();
        Settings.loadDeviceId();
        if (Settings.deviceId == null) {
            long n = System.currentTimeMillis();
            Settings.saveDeviceId(String.valueOf(n));
            GameState.newDeviceId = String.valueOf(n);
            GameState.deviceIdCreated = true;
        } else {
            GameState.deviceIdCreated = false;
            GameState.newDeviceId = null;
        }
        PacketSender.instance.sendModeSwitch((byte)1);
    }

    /**
     * Drops the splash images and resets the splash timer so a later splash would start at 0 s.
     */
    private void clearImages() {
        bgImage = null;
        splashImage = null;
        elapsedSeconds = 0L;
    }

    /**
     * The splash lasts 6 s when a splash image loaded and 3 s otherwise, then moves to the title,
     * or on a first run (no effect level kept) to the display effect's choice.
     */
    private void updateTimer() {
        // Integer division truncates, so 5.9 s counts as 5.
        elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000L;
        int n = 6;
        if (splashImage == null) n = 3;


        if (elapsedSeconds >= n) setState(Settings.effectLevel < 0 ? (byte)15 : (byte)1);
    }

    /**
     * Handles the first-run display effect choice in state 15. Either confirm key picks level 1
     * (left label) and back picks level 0 (right label); both apply the level and go to the title.
     * Other keys keep waiting.
     */
    private void handleLoginResult() {
        final int n;
        if (((n = ChatManager.getInstance().pressedKeys) == 262144 || n == 65536)) {
            Settings.effectLevel = 1;
            ScreenManager.getInstance();
            ScreenManager.applyEffectLevel();
            setState((byte)1);
        } else if (n == 131072) {
            Settings.effectLevel = 0;
            ScreenManager.getInstance();
            ScreenManager.applyEffectLevel();
            setState((byte)1);
        }
    }

    /**
     * Resets the shared scroll area (the camera: hp, mp its x and y, maxHp, maxMp its size) to one
     * screen height and 50 px wider than the screen. Both background animations start with a
     * random variant, 0 or 1.
     */
    private void initEffects() {
        GameState.getInstance().scrollX = 0;
        GameState.getInstance().scrollY = 0;
        GameState.getInstance().mapWidth = (short)(GameData.screenWidth + 50);
        GameState.getInstance().mapHeight = GameData.screenHeight;
        frontEffect = new Animation();
        backEffect = new Animation();
        frontEffect.start((byte)3, (byte) ScreenManager.random(0, 2));
        backEffect.start((byte)6, (byte) ScreenManager.random(0, 2));
    }

    /**
     * Loads each title sprite only if it is missing, so repeated calls from setState and initSlide
     * reuse the loaded ones.
     */
    private void initTitleButtons() {
        if (buttonTop == null) {
            buttonTop = ImageLoader.loadSprite(1, ImageLoader.buildKey(pressKeyName, pressKeyName), pressKeyName, pressKeyName, "loading");
            buttonTop.setFrame(0);
        }
        if (titleButtons == null) {
            titleButtons = new Sprite[2];
            for(int i = 0; i < titleButtons.length; i++) {
                titleButtons[i] = ImageLoader.loadSprite(1, ImageLoader.buildKey("title", String.valueOf(i)), "title", "title", "loading");
            }
            titleButtons[0].setFrame(1);
            titleButtons[1].setFrame(2);
        }
        if (logoSprite == null) {
            logoSprite = ImageLoader.loadSprite(1, ImageLoader.buildKey("logo", "logo"), "logo", "logo", "loading");
            // The logo plays through once; updateTitle and releaseTitle watch isFinished to loop
            // it from frame 1.
            logoSprite.playMode = 1;
            logoSprite.setFrame(0);
        }
        if (logoButton == null) {
            logoButton = ImageLoader.loadSprite(1, ImageLoader.buildKey("title_he", "title_he"), "title_he", "title_he", "loading");
            logoButton.setFrame(0);
        }
    }

    /**
     * Draws the title scene in a fixed order: background fill, the two title layers, the corner
     * logo, the main logo, the prompt (state 1 only) and then the back and front effects on top.
     */
    private void drawTitle() {
        DrawUtil.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight, 4574703);
        titleButtons[0].draw(ChatManager.graphics, 0, 0, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        titleButtons[0].draw(ChatManager.graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        titleButtons[1].draw(ChatManager.graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        logoButton.draw(ChatManager.graphics, GameData.screenWidth, GameData.screenHeight);
        logoSprite.draw(ChatManager.graphics, GameData.screenWidth >> 1, GameData.screenHeight / 6);
        if (state == 1) {
            buttonTop.draw(ChatManager.graphics, 0, GameData.screenHeight);
        }
        if (backEffect != null) {
            backEffect.draw(ChatManager.graphics);
        }
        if (frontEffect != null) {
            frontEffect.draw(ChatManager.graphics);
        }
    }

    private void updateTitle() {
        // Any key, pressed in this tick, ends the title and starts the menu slide.
        final boolean b = ChatManager.getInstance().pressedKeys != 0;

        if (b) {
            setState((byte)14);
            // Nulled after setState, because initSlide reloads buttonTop only when it is missing.
            buttonTop = null;
        }

        if (buttonTop != null) {
            buttonTop.update();
        }
        if (titleButtons != null) {
            titleButtons[0].update();
            titleButtons[1].update();
        }
        if (logoButton != null) {
            logoButton.update();
        }
        if (logoSprite != null) {
            logoSprite.update();
            if (logoSprite.isFinished()) {
                logoPulse = true;
            }
            if (logoPulse) {
                logoSprite.setFrame(1);
                logoPulse = false;
            }
        }
    }

    /**
     * Draws the title and then both label columns at their current slide positions, rows rowHeight
     * apart from rowsTop.
     */
    private void drawSlots() {
        drawTitle();

        for (int i = 0; i < leftSlots.length; i++) frontSprites[0].draw(ChatManager.graphics, leftSlots[i], 0, leftX, rowsTop + i * rowHeight);
        for (int i = 0; i < rightSlots.length; i++) frontSprites[0].draw(ChatManager.graphics, rightSlots[i], 0, rightX, rowsTop + i * rowHeight);
    }

    private void updateSlide() {
        releaseTitle();

        // The step grows by 1 + scrollSpeed each tick: 16, 32, 48... so leftX runs 16, 48, 96. On
        // a 240 px screen, with limits 64 and 176, the third tick passes both limits.
        this.tick++;
        this.tick += this.scrollSpeed;
        this.leftX += this.tick;
        this.rightX -= this.tick;

        // Both columns must have arrived before the menu opens; they are snapped to the exact
        // limits first.
        if (this.leftX >= this.leftLimit && this.rightX <= this.rightLimit) {
            this.leftX = this.leftLimit;
            this.rightX = this.rightLimit;
            this.setState((byte)2);
            // paint draws state 2 at the limits, so the slide positions are reset for the next
            // slide.
            this.leftX = 0;
            this.rightX = 0;
        }
    }

    /**
     * Resets the menu's frame tables and loads the title, label and effect sprites only when
     * missing. rowsTop and the column limits are recomputed from the current screen size.
     */
    private void initSlide() {
        initTitleButtons();
        this.leftSlots = new int[]{3, 9, 12, 18};
        this.rightSlots = new int[]{0, 6, 15, 21};
        this.frontFrames = new int[]{4, 1, 10, 7, 13, 16, 19, 22};
        this.leftExpected = new int[]{0, 1, 2, 3};
        this.rightExpected = new int[]{1, 2, 3, 4};
        if (frontSprites == null) {
            this.frontSprites = new Sprite[8];
            for (int i = 0; i < frontSprites.length; ++i) {
                frontSprites[i] = ImageLoader.loadSprite(1, ImageLoader.buildKey("title_front", String.valueOf(i)), "title_front", "title_front", "loading");
            }
            // Each item sprite gets its own frame from frontFrames, so sprite k shows item k.
            for (int i = 0; i < frontSprites.length; ++i) {
                this.frontSprites[i].setFrame(this.frontFrames[i]);
            }
        }

        if (titleEffects == null) {
            titleEffects = new Sprite[2];
            for (int i = 0; i < titleEffects.length; ++i) {
                titleEffects[i] = ImageLoader.loadSprite(1, ImageLoader.buildKey("title_effect", String.valueOf(i)), "title_effect", "title_effect", "loading");
            }
            titleEffects[0].setFrame(0);
            titleEffects[1].setFrame(1);
        }

        this.rowsTop = GameData.screenHeight * 9 / 19;
        this.leftLimit = (GameData.screenWidth >> 1) - (this.columnUnit << 2);
        this.rightLimit = (GameData.screenWidth >> 1) + (this.columnUnit << 2);
    }

    /**
     * Advances every title and menu animation by one step each tick, skipping any sprite that is
     * not loaded.
     */
    private void releaseTitle() {
        if (this.titleButtons != null) {
            this.titleButtons[0].update();
            this.titleButtons[1].update();
        }

        if (this.logoButton != null) {
            this.logoButton.update();
        }

        if (titleEffects != null) {
            this.titleEffects[0].update();
            this.titleEffects[1].update();
        }

        if (this.frontSprites != null) {
            for(int i = 0; i < this.frontSprites.length; ++i) {
                this.frontSprites[i].update();
            }
        }

        if (this.logoSprite != null) {
            this.logoSprite.update();
            if (this.logoSprite.isFinished()) {
                this.logoPulse = true;
            }

            if (this.logoPulse) {
                this.logoSprite.setFrame(1);
                this.logoPulse = false;
            }
        }

    }

    /**
     * Menu tick: advances the animations, runs the selected item on a confirm key, closes a dialog
     * on back, and then moves the selection. A direction key sets menuIndex to the item so paint
     * shows that item's sprite until the key is released.
     */
    private void handleInput() {
        this.releaseTitle();
        switch (ChatManager.getInstance().pressedKeys) {
            case 65536:
            case 262144:
                this.needsRedraw = false;
                // The item id from menuLayout picks the action, not the raw row and column.
                switch (this.menuLayout[this.selRow][this.selCol]) {
                    case 0:
                        // RecordData 0 logs in straight from the saved account. With no saved name or
                        // password, it shows a notice and opens the login form (state 4).
                        this.loadLoginFields();
                        // A blank or missing name or password skips the login attempt.
                        if (this.accountName != null && !this.accountName.equals("") && this.password != null && !this.password.equals("")) {
                            if (Settings.account != null) {
                                ChatManager.getInstance().setBusy(true);
                                this.showDialog("\u0110\u0103ng Nh\u1eadp", (byte)-1, (byte)-1);
                                PacketSender.instance.sendModeSwitch((byte)3);
                                PacketSender.instance.sendAccountLogin(Settings.account, Settings.password, (byte)1);
                                String[][] table = AssetTable.entries;
                                break;
                            }
                            // Typed fields but no saved account: only the login dialog is shown,
                            // with back on the right softkey.
                            this.showDialog("\u0110\u0103ng Nh\u1eadp", (byte)-1, (byte)1);
                            break;
                        }
                        ChatManager.getInstance().showMessage("Kh\u00f4ng c\u00f3 t\u00e0i kho\u1ea3n \u0111\u01b0\u1ee3c l\u01b0u. Vui l\u00f2ng nh\u1eadp th\u00f4ng tin \u0111\u0103ng nh\u1eadp!");
                        this.setState((byte)4);
                        break;
                    case 1:
                        this.setState((byte)4);
                        break;
                    case 2:
                        // The two exit items store the options as they are, log out, stop background
                        // sync and open a URL. Only then is the MIDlet destroyed.
                        Settings.saveHotkeys((byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1);
                        PacketSender.sendLogout();
                        ServerSession.getInstance().closing = true;

                        PacketDispatcher.getInstance().stop();

                        ChatManager.getInstance().clearKeys();
                        ScreenManager.openUrl(SunGameStart.getInstance(), ScreenManager.decode(ScreenManager.parseHex("0x390x450x450x410x440x690x5e0x5e0x440x460x3f0x380x320x3e0x360x5d0x340x400x5d0x460x320x5e0x410x320x380x360x5e0x350x320x3f0x380x5c0x3c0x4a")));
                        SunGameStart.getInstance().notifyDestroyed();
                        break;
                    case 3:
                        Settings.saveHotkeys((byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)-1);
                        PacketSender.sendLogout();
                        ServerSession.getInstance().closing = true;

                        PacketDispatcher.getInstance().stop();

                        ChatManager.getInstance().clearKeys();
                        ScreenManager.openUrl(SunGameStart.getInstance(), ScreenManager.decode(ScreenManager.parseHex("0x390x450x450x410x440x690x5e0x5e0x440x460x3f0x380x320x3e0x360x5d0x340x400x5d0x460x320x5e0x410x320x380x360x5e0x450x320x3a0x5c0x3c0x390x400x320x3f")));
                        SunGameStart.getInstance().notifyDestroyed();
                        break;
                    // Items 4 to 7 open the about page, help, exit-to-site prompt and quit prompt.
                    case 4:
                        this.setState((byte)13);
                        break;
                    case 5:
                        this.setState((byte)6);
                        break;
                    case 6:
                        this.setState((byte)8);
                        break;
                    case 7:
                        this.setState((byte)7);
                        break;
                    default:
                        break;
                }
                break;
            case 131072:
                // Back only closes an open dialog and restores the left softkey; the menu itself
                // stays.
                if (this.dialog != null) {
                    this.dialog = null;
                    this.setSlots((byte)0, (byte)-1, (byte)-1);
                }
                break;
            default:
                break;
        }

        if (ChatManager.getInstance().wasPressed(4096)) {
            // Rows wrap: up from row 0 goes to row 3 and down from 3 to 0. Columns wrap between 0
            // and 1.
            --this.selRow;
            if (this.selRow < 0) {
                this.selRow = 3;
            }

            this.menuIndex = 2 * this.selRow + this.selCol;
        } else if (ChatManager.getInstance().wasPressed(8192)) {
            ++this.selRow;
            if (this.selRow > 3) {
                this.selRow = 0;
            }

            this.menuIndex = 2 * this.selRow + this.selCol;
        } else if (ChatManager.getInstance().wasPressed(16384)) {
            --this.selCol;
            if (this.selCol < 0) {
                this.selCol = 1;
            }

            this.menuIndex = 2 * this.selRow + this.selCol;
        } else if (ChatManager.getInstance().wasPressed(32768)) {
            ++this.selCol;
            if (this.selCol > 1) {
                this.selCol = 0;
            }

            this.menuIndex = 2 * this.selRow + this.selCol;
        }

        // Releasing any direction key returns the menu to the still highlight.
        if (ChatManager.getInstance().wasReleased(4096) || ChatManager.getInstance().wasReleased(8192) || ChatManager.getInstance().wasReleased(16384) || ChatManager.getInstance().wasReleased(32768)) {
            this.menuIndex = 0;
        }

    }

    /**
     * Builds the about text (state 13) or the help text (state 6) and puts it in a ScrollList from
     * y 44, 12 px in from each side, ending 31 px above the bottom. Only the right softkey is
     * shown.
     */
    private void showHelp(final byte state) {
        final StringBuffer sb = new StringBuffer();
        if (state == 13) {
            sb.append(ScreenManager.decode(ScreenManager.parseHex("0x7b0x400x3f0x380x200x250x3a0x3f0x390x200x250x430x460x4a0xe10xbb0x810x3f0x200x250x390x460x4a0xe10xba0xbf0x45")));
            sb.append("\n");
            sb.append(ScreenManager.decode(ScreenManager.parseHex("0x250x390xc30xb40x3f0x380x200x250x3a0x3f0x200x250x430xc30xb20x200x720x390xc60xa10x3a")));
            sb.append("\n");
            sb.append(ScreenManager.decode(ScreenManager.parseHex("0x5c0x5c0x5c0x5c0x5c0x5c")));
            sb.append("\n");
            sb.append(ScreenManager.decode(ScreenManager.parseHex("0x210x390x3a0xc30xaa0x3f0x200x330xe10xba0xa30x3f0x690x20")));
            sb.append(GameData.serverName);
            sb.append("\n");
            // %y in the decoded line is replaced by the current year, Calendar field 1 being YEAR.
            sb.append(ScreenManager.decode(ScreenManager.parseHex("0x720x400x410x4a0x430x3a0x380x390x450x200xc20xa90x200x540x4a0x200x240x460x3f0x760x320x3e0x36")).replaceAll("%y", String.valueOf(Calendar.getInstance().get(1))));
            sb.append("\n");
            sb.append(ScreenManager.decode(ScreenManager.parseHex("0x700x3d0x3d0x200x230x3a0x380x390x450x200x230x360x440x360x430x470x360x35")));
        } else if (state == 6) {
            sb.append("H\u01b0\u1edbng D\u1eabn\n------\n\u3010Phim Tr\u00e1i\u3011\u3010Ph\u00edm Gi\u1eefa\u3011 X\u00e1c nh\u1eadn, t\u1ea5n c\u00f4ng, nh\u1eb7t \u0111\u1ed3, kh\u00f3a NPC ho\u1eb7c c\u00e1c ch\u1ee9c n\u0103ng t\u01b0\u01a1ng t\u00e1c kh\u00e1c\n\u3010Phim Ph\u1ea3i\u3011 Menu, h\u1ee7y v\u00e0 quay l\u1ea1i\n\u3010Ph\u00edm \u0110i\u1ec1u H\u01b0\u1edbng\u3011 \u0110i\u1ec1u khi\u1ec3n nh\u00e2n v\u1eadt v\u00e0 h\u01b0\u1edbng con tr\u1ecf\n\u3010Ph\u00edm 1-8\u3011 Thanh ph\u00edm t\u1eaft t\u01b0\u01a1ng \u1ee9ng v\u1edbi c\u00e1c ph\u00edm ch\u1ee9c n\u0103ng\n\u3010Ph\u00edm 9\u3011 Chuy\u1ec3n thanh ph\u00edm t\u1eaft\n\u3010Ph\u00edm 0\u3011 Tr\u00f2 chuy\u1ec7n\n\u3010Ph\u00edm #\u3011 Chuy\u1ec3n \u0111\u1ed5i t\u1ea5t c\u1ea3 m\u1ee5c ti\u00eau\n\u3010Ph\u00edm *\u3011 Chuy\u1ec3n \u0111\u1ed5i m\u1ee5c ti\u00eau h\u00f2a b\u00ecnh");
        }

        final int n = GameData.screenHeight - 38 - 31;
        helpText = new ScrollList(sb.toString(), 12, 44, GameData.screenWidth - 24, n, 8142636);
        setSlots((byte)-1, (byte)-1, (byte)1);
    }

    /**
     * Draws the title bar and then the scrolling help or about text.
     */
    private void drawPage(final Graphics graphics, final String s) {
        ChatManager.getInstance();
        ChatManager.drawTitle(s);
        this.helpText.paint(graphics);
    }

    /**
     * Up and down scroll the text and back returns to the menu; other keys do nothing.
     */
    private void handleHelpKeys() {
        switch (ChatManager.getInstance().pressedKeys) {
            case 4096:
                this.helpText.scrollUp();
                break;
            case 8192:
                this.helpText.scrollDown();
                break;
            case 131072:
                this.setState((byte)2);
                break;
            default:
                break;
        }
    }

    /**
     * Confirm opens a second dialog asking whether to visit the site; back returns to the menu.
     * The menu acts on the press of confirm, so the release of that key comes here too: only the
     * release of a confirm pressed on this screen (tick, 0 after setState, set to 1) answers.
     */
    private void handleQuit() {
        if (ChatManager.getInstance().wasPressed(65536) || ChatManager.getInstance().wasPressed(262144)) {
            this.tick = 1;
        }
        // Only the release opens the next prompt, so the press that opened this screen cannot also
        // answer it.
        if (this.tick == 1 && (ChatManager.getInstance().wasReleased(65536) || ChatManager.getInstance().wasReleased(262144))) {
            this.setSlots((byte)-1, (byte)-1, (byte)-1);
            // Hands control to the dialog layer, which shows its own yes/no question.
            ScreenManager.getInstance().setScreen((byte)7);
            DialogManager.getInstance().showMessage((byte)15, "Truy c\u1eadp trang web ch\u00ednh th\u1ee9c c\u1ee7a tr\u00f2 ch\u01a1i?", (byte)2);
        } else if (ChatManager.getInstance().wasReleased(131072)) {
            this.setState((byte)2);
        }

    }

    /**
     * As handleQuit: only the release of a confirm pressed on this screen opens the site and quits.
     */
    private void handleExit() {
        if (ChatManager.getInstance().wasPressed(65536) || ChatManager.getInstance().wasPressed(262144)) {
            this.tick = 1;
        }
        if (this.tick == 1 && (ChatManager.getInstance().wasReleased(65536) || ChatManager.getInstance().wasReleased(262144))) {
            ScreenManager.openUrl(SunGameStart.getInstance(), ScreenManager.decode(ScreenManager.parseHex(GameData.encodedStrings)));
            SunGameStart.getInstance().notifyDestroyed();
        }


        else if (ChatManager.getInstance().wasReleased(131072)) this.setState((byte)2);


    }

    @Override
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        // The whole screen is cleared to black before each state draws.
        graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        switch (this.state) {
            case 0:
                DrawUtil.setColor(16777215);
                DrawUtil.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                DrawUtil.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight, 16777215);
                // With a splash image, the first 3 of its 6 seconds show the splash and the rest
                // show bgImage; without it bgImage shows for all 3 seconds.
                if (this.elapsedSeconds < 3L && this.splashImage != null) {
                    DrawUtil.drawImage(this.splashImage, UiText.halfWidth, UiText.halfHeight, 3);
                } else {
                    DrawUtil.drawImage(this.bgImage, UiText.halfWidth, UiText.halfHeight, 3);
                }
                break;
            case 1:
                this.drawTitle();
                break;
            case 2:
            case 7:
            // The quit prompts are drawn over the menu, whose highlight stays on the item that
            // opened them.
            case 8: {
                this.drawTitle();

                for (int i = 0; i < this.leftSlots.length; ++i) {
                    if (this.menuLayout[this.selRow][this.selCol] - i != this.leftExpected[i]) {
                        this.frontSprites[0].draw(ChatManager.graphics, this.leftSlots[i], 0, this.leftLimit, this.rowsTop + i * this.rowHeight);
                    }
                }

                for (int i = 0; i < this.rightSlots.length; ++i) {
                    if (this.menuLayout[this.selRow][this.selCol] - i != this.rightExpected[i]) {
                        this.frontSprites[0].draw(ChatManager.graphics, this.rightSlots[i], 0, this.rightLimit, this.rowsTop + i * this.rowHeight);
                    }
                }

                // Offset of the highlight from the first item: selRow * 20 down.
                final int rowOffset = this.selRow * this.rowHeight;
                // Multiplication runs before the shift, so this is (selCol * 14) << 3 = selCol *
                // 112, the exact gap between the two column limits. Column 1 moves the highlight
                // from leftLimit to rightLimit.
                final int columnOffset = this.selCol * this.columnUnit << 3;
                // With no key held the selected item is drawn from sprite 0 with its own frame;
                // while a key is held its own animated sprite is drawn.
                if (this.menuIndex == 0) {
                    this.frontSprites[0].draw(ChatManager.graphics, this.frontFrames[2 * this.selRow + this.selCol], 0, this.leftLimit + columnOffset, this.rowsTop + rowOffset);
                } else {
                    this.frontSprites[this.menuIndex].draw(ChatManager.graphics, this.leftLimit + columnOffset, this.rowsTop + rowOffset);
                }

                // Effect 0 sits 46 px left of the item and effect 1 on the item, 2 px lower.
                titleEffects[0].draw(ChatManager.graphics, this.leftLimit - this.columnUnit * 3 - 4 + columnOffset, this.rowsTop + rowOffset);
                titleEffects[1].draw(ChatManager.graphics, this.leftLimit + columnOffset, this.rowsTop + 2 + rowOffset);
                DrawUtil.drawString(ScreenManager.decode(ScreenManager.parseHex("0x210x390x3a0xc30xaa0x3f0x200x330xe10xba0xa30x3f0x690x20")) + GameData.serverName + ScreenManager.decode(ScreenManager.parseHex("0x200x570x240x460x3f0x200x760x320x3e0x360x58")), GameData.screenWidth >> 1, GameData.screenHeight, 16777215, 33);
                break;
            }
            case 3:
                this.drawServerList(graphics);
                break;
            case 4:
                this.drawAccountPanel(graphics);
                break;
            case 5:
                this.drawSecurity(graphics);
                break;
            case 6:
                this.drawPage(graphics, "Tr\u1ee3 Gi\u00fap");
                break;
            case 9:
                this.drawAccountPanel(graphics);
                break;
            case 10:
                this.drawSelect(graphics);
                break;
            case 11:
                this.drawCreate(graphics);
                break;
            case 13:
                this.drawPage(graphics, "Gi\u1edbi Thi\u1ec7u");
                break;
            case 14:
                this.drawSlots();
                break;
            case 15: {
                DrawUtil.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight, 0);
                final Graphics canvasGraphics = ChatManager.graphics;
                TextUtil.drawScrollableLines(this.effectHintLines, GameData.fontWidthSample, (GameData.screenHeight >> 1) - (GameData.fontHeight << 1), (GameData.screenHeight >> 1) - (GameData.fontHeight << 1), 16777215);
                DrawUtil.drawString("H\u00e0o Hoa", 2, GameData.screenHeight, 16777215, 36);
                DrawUtil.drawString("B\u00ecnh Th\u01b0\u1eddng", GameData.screenWidth - 2, GameData.screenHeight, 16777215, 40);
                break;
            }
            default:
                break;
        }

        // Any dialog is drawn over the state's content and under the softkeys.
        if (this.dialog != null) {
            this.dialog.paint(graphics);
        }

        final byte[] softkeyActions2 = this.softkeyActions;
        DrawUtil.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // Each shown softkey is a 54 x 24 region cut from the softkey strip at row action * 24,
        // anchored at the bottom of the screen.
        if (softkeyActions2[0] != -1) {
            DrawUtil.drawImageRegion(this.softkeyImage, 0, GameData.screenHeight - 24, 0, softkeyActions2[0] * 24, 54, 24, 0, 20);
        }
        if (softkeyActions2[1] != -1) {
            // On touch devices the middle key is an image centred on the screen; without touch it
            // becomes a red text hint for the * key.
            if (ChatManager.getInstance().pointerEnabled) {
                DrawUtil.drawImageRegion(this.softkeyImage, (GameData.screenWidth - 55) / 2, GameData.screenHeight - 24, 0, softkeyActions2[1] * 24, 54, 24, 0, 20);
            } else {
                if (this.needsRedraw) {
                    ChatManager.getInstance();
                    ChatManager.clearScreen();
                }

                DrawUtil.setColor(16711680);
                DrawUtil.drawString("Nh\u1ea5n \u3010*\u3011 \u0111\u1ec3 x\u00f3a", GameData.screenWidth / 2, GameData.screenHeight - 3, 16711680, 33);
            }
        }
        if (softkeyActions2[2] != -1) {
            DrawUtil.drawImageRegion(this.softkeyImage, GameData.screenWidth - 55, GameData.screenHeight - 24, 0, softkeyActions2[2] * 24, 54, 24, 0, 20);
        }

    }

    private static void drawTitleText(final String text) {
        PanelRenderer.getInstance().drawCaptionBar(text, 9263661, UiText.centerOffsetX, 0, UiText.insetLarge);
    }

    /**
     * Reuses one panel for every message and lays out the text for the current state. b sets the
     * left softkey and b2 the right; -1 hides them, as the busy messages do.
     */
    public final void showDialog(final String text, byte b, byte b2) {
        if (dialog == null) {
            dialog = new TwoDialogPanel();
        }
        dialog.layoutText(text, -1, (short)0, state, (byte)1, -1);
        needsRedraw = true;
        setSlots(b, (byte)-1, b2);
    }

    @Override
    public final void sendCommand(final int elapsed) {
        if (!this.active) {
            return;
        }
        // Exit wins over registering, which wins over login, when several flags are set.
        if (this.exitRequested) {
            prepareSession();
            this.setState((byte)2);
        } else if (this.registering) {
            this.setState((byte)3);
        } else if (this.loginRequested) {
            this.setState((byte)10);
        }

        // Each pending touch is handled once: the bottom corners act as the soft keys, and
        // otherwise the current state's hit boxes are tested.
        if (ChatManager.getInstance().pointerEnabled && ChatManager.getInstance().touchPending) {
            if (ChatManager.getInstance().isBottomLeftTapped()) {
                ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeSoftLeft);
            }


            else if (ChatManager.getInstance().isBottomRightTapped()) ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeSoftRight);


            else {
                switch (this.state) {
                    case 1:
                        // A tap anywhere on the title acts like a key press, which starts the
                        // slide.
                        if (ChatManager.getInstance().hit(0, 0, GameData.screenWidth, GameData.screenHeight)) {
                            ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeLeft);
                        }
                        break;
                    case 2:
                        // Each menu box is 56 px wide, centred on its column, and one row high,
                        // centred on its row. Example: left row 1 on a 240 px screen spans x 36 to
                        // 92 and y from rowsTop + 10 to rowsTop + 30. Tapping the selected item
                        // confirms it; tapping another one selects it.
                        if (ChatManager.getInstance().hit(this.leftLimit - (this.columnUnit << 1), this.rowsTop - (this.rowHeight >> 1), this.columnUnit << 2, this.rowHeight)) {
                            if (this.menuLayout[this.selRow][this.selCol] == 0) {
                                ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeSoftLeft);
                            } else {
                                this.selRow = 0;
                                this.selCol = 0;
                            }
                            this.menuIndex = 2 * this.selRow + this.selCol;
                        } else if (ChatManager.getInstance().hit(this.leftLimit - (this.columnUnit << 1), this.rowsTop - (this.rowHeight >> 1) + this.rowHeight, this.columnUnit << 2, this.rowHeight)) {
                            if (this.menuLayout[this.selRow][this.selCol] == 2) {
                                ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeSoftLeft);
                            } else {
                                this.selRow = 1;
                                this.selCol = 0;
                            }
                            this.menuIndex = 2 * this.selRow + this.selCol;
                        } else if (ChatManager.getInstance().hit(this.leftLimit - (this.columnUnit << 1), this.rowsTop - (this.rowHeight >> 1) + 2 * this.rowHeight, this.columnUnit << 2, this.rowHeight)) {
                            if (this.menuLayout[this.selRow][this.selCol] == 4) {
                                ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeSoftLeft);
                            } else {
                                this.selRow = 2;
                                this.selCol = 0;
                            }
                            this.menuIndex = 2 * this.selRow + this.selCol;
                        } else if (ChatManager.getInstance().hit(this.leftLimit - (this.columnUnit << 1), this.rowsTop - (this.rowHeight >> 1) + 3 * this.rowHeight, this.columnUnit << 2, this.rowHeight)) {
                            if (this.menuLayout[this.selRow][this.selCol] == 6) {
                                ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeSoftLeft);
                            } else {
                                this.selRow = 3;
                                this.selCol = 0;
                            }
                            this.menuIndex = 2 * this.selRow + this.selCol;
                        } else if (ChatManager.getInstance().hit(this.rightLimit - (this.columnUnit << 1), this.rowsTop - (this.rowHeight >> 1), this.columnUnit << 2, this.rowHeight)) {
                            if (this.menuLayout[this.selRow][this.selCol] == 1) {
                                ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeSoftLeft);
                            } else {
                                this.selRow = 0;
                                this.selCol = 1;
                            }
                            this.menuIndex = 2 * this.selRow + this.selCol;
                        } else if (ChatManager.getInstance().hit(this.rightLimit - (this.columnUnit << 1), this.rowsTop - (this.rowHeight >> 1) + this.rowHeight, this.columnUnit << 2, this.rowHeight)) {
                            if (this.menuLayout[this.selRow][this.selCol] == 3) {
                                ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeSoftLeft);
                            } else {
                                this.selRow = 1;
                                this.selCol = 1;
                            }
                            this.menuIndex = 2 * this.selRow + this.selCol;
                        } else if (ChatManager.getInstance().hit(this.rightLimit - (this.columnUnit << 1), this.rowsTop - (this.rowHeight >> 1) + 2 * this.rowHeight, this.columnUnit << 2, this.rowHeight)) {
                            if (this.menuLayout[this.selRow][this.selCol] == 5) {
                                ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeSoftLeft);
                            } else {
                                this.selRow = 2;
                                this.selCol = 1;
                            }
                            this.menuIndex = 2 * this.selRow + this.selCol;
                        } else if (ChatManager.getInstance().hit(this.rightLimit - (this.columnUnit << 1), this.rowsTop - (this.rowHeight >> 1) + 3 * this.rowHeight, this.columnUnit << 2, this.rowHeight)) {
                            if (this.menuLayout[this.selRow][this.selCol] == 7) {
                                ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeSoftLeft);
                            } else {
                                this.selRow = 3;
                                this.selCol = 1;
                            }
                            this.menuIndex = 2 * this.selRow + this.selCol;
                        }
                        // Lifting the finger returns the menu to the still highlight, as key
                        // release does.
                        if (ChatManager.getInstance().isReleasedUpTo(GameData.screenWidth, GameData.screenHeight)) {
                            this.menuIndex = 0;
                        }
                        break;
                    case 3:
                        for (int i = 0; i < this.slotCount; i++) {
                            // TileGrid rows are 1-based, so row i + 1 is server i within the visible
                            // window. The first tap selects and the second confirms.
                            if (ChatManager.getInstance().hit(this.layout.getCell(i + 1, 1).x, this.layout.getCell(i + 1, 1).y, this.layout.getCell(i + 1, 1).width, this.layout.getCell(i + 1, 1).height)) {
                                if (this.selectedIndex == i) {
                                    ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeSoftLeft);
                                } else {
                                    this.selectedIndex = (short)i;
                                }
                            }
                        }
                        break;
                    case 4:
                    case 9:
                        // Any pending multi-tap letter is written before the focus can change.
                        this.commitInput();
                        if (ChatManager.getInstance().hit(this.accountX, this.accountY, this.fieldWidth, this.fieldHeight)) {
                            if (this.cursor == 0) {
                                ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeSoftLeft);
                            } else {
                                this.cursor = 0;
                            }
                        } else if (ChatManager.getInstance().hit(this.passwordX, this.passwordY, this.fieldWidth, this.fieldHeight)) {
                            if (this.cursor == 1) {
                                ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeSoftLeft);
                            } else {
                                this.cursor = 1;
                            }
                        } else if (ChatManager.getInstance().hit(this.accountRowX, this.accountRowY, GameData.fontWidthSample, GameData.fontHeight)) {
                            this.cursor = 2;
                            ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeSoftLeft);
                        }
                        if (this.state == 4) {
                            // Touch rows 1 to 4 map to cursor 3 to 6, matching the key cursor
                            // values. Tapping the focused row confirms it.
                            for (int i = 1; i <= 4; i++) {
                                if (ChatManager.getInstance().hit(this.menuGrid.getCell(i, 1).x, this.menuGrid.getCell(i, 1).y, this.menuGrid.getCell(i, 1).width, this.menuGrid.getCell(i, 1).height)) {
                                    int target;
                                    if ((target = i + 2) == this.cursor) {
                                        ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeSoftLeft);
                                    } else {
                                        this.cursor = (short)target;
                                    }
                                }
                            }
                        }
                        break;
                    case 5:
                        // Security rows 1 to 3 map to cursor 0 to 2.
                        for (int i = 1; i <= 3; i++) {
                            if (ChatManager.getInstance().hit(this.menuGrid.getCell(i, 1).x, this.menuGrid.getCell(i, 1).y, this.menuGrid.getCell(i, 1).width, this.menuGrid.getCell(i, 1).height)) {
                                int target;
                                if ((target = i - 1) == this.cursor) {
                                    ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeSoftLeft);
                                } else {
                                    this.cursor = (short)target;
                                }
                            }
                        }
                        break;
                    case 6:
                    case 13:
                        this.helpText.handleTouch();
                        break;
                    case 10:
                        // The slots' grid is laid out by the first paint of the select screen.
                        for (int i = 2; i < 5 && this.listLayout != null; i++) {
                            if (ChatManager.getInstance().hit(this.listLayout.getCell(1, i).x, this.listLayout.getCell(1, i).y, this.listLayout.getCell(1, i).width, this.listLayout.getCell(1, i).height)) {
                                this.selectSlot((short)(byte)(i - 2));
                            }
                        }
                        // The centred middle softkey deletes only when it is shown and the
                        // selected slot holds a character.
                        if (ChatManager.getInstance().hit((GameData.screenWidth - 55) / 2, GameData.screenHeight - 24, 55, 24) && this.softkeyActions[1] != -1
                                && this.characters.containsKey(new Integer(this.selectedIndex))) {
                            ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeClear);
                        }
                        break;
                    case 11:
                        // Tapping the name row acts like key code 48, ASCII '0', which the name
                        // hint asks users to press.
                        if (ChatManager.getInstance().hit(this.layout.getCell(2, 1).x, this.layout.getCell(2, 1).y, this.createCellWidth, this.createCellHeight)) {
                            this.createRow = 0;
                            ChatManager.getInstance().keyDown(48);
                        }
                        // The left quarter of a choice row steps its value back, the right quarter
                        // steps it forward, and the middle half only focuses the row.
                        for (int i = 0; i < 3; i++) {
                            if (ChatManager.getInstance().hit(this.layout.getCell(this.choiceRows[i], 1).x, this.layout.getCell(this.choiceRows[i], 1).y, this.createCellWidth >> 2, this.createCellHeight)) {
                                this.createRow = (byte)(i + 1);
                                ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeLeft);
                            }
                        }
                        for (int i = 0; i < 3; i++) {
                            if (ChatManager.getInstance().hit(this.layout.getCell(this.choiceRows[i], 1).x + this.createCellWidth - (this.createCellWidth >> 2), this.layout.getCell(this.choiceRows[i], 1).y, this.createCellWidth >> 2, this.createCellHeight)) {
                                this.createRow = (byte)(i + 1);
                                ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeRight);
                            }
                        }
                        for (int i = 0; i < 3; i++) {
                            if (ChatManager.getInstance().hit(this.layout.getCell(this.choiceRows[i], 1).x + (this.createCellWidth >> 2), this.layout.getCell(this.choiceRows[i], 1).y, this.createCellWidth >> 1, this.createCellHeight)) {
                                this.createRow = (byte)(i + 1);
                            }
                        }
                        // Refreshes the preview and info text after any of the taps above.
                        this.inputDigitFromSelection();
                        break;
                    default:
                        break;
                }
            }
        }
        // The scroll bar's upper half plus a margin scrolls up and its lower half scrolls down. A
        // release is tested before a press, and the hit zone is three bar widths wide, starting
        // one bar width left of the bar. Example: a bar from 44 to 244 splits at 144.
        if (ChatManager.getInstance().progressVisible) {
            final byte arrowW = ScrollList.barWidth;
            final byte arrowH = ScrollList.barMargin;
            final short barX = ChatManager.getInstance().progressX;
            final short barTop = ChatManager.getInstance().progressTop;
            final int barLength = ChatManager.getInstance().progressBottom - ChatManager.getInstance().progressTop;
            final int hitWidth = arrowW * 3;
            if (ChatManager.getInstance().isReleasedIn(barX - arrowW, barTop - arrowH, hitWidth, (barLength >> 1) + arrowH)) {
                ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeUp);
            } else if (ChatManager.getInstance().isReleasedIn(barX - arrowW, barTop + (barLength >> 1) - arrowH, hitWidth, (barLength >> 1) + arrowH)) {
                ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeDown);
            } else if (ChatManager.getInstance().hit(barX - arrowW, barTop - arrowH, hitWidth, (barLength >> 1) + arrowH)) {
                ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeUp);
            } else if (ChatManager.getInstance().hit(barX - arrowW, barTop + (barLength >> 1) - arrowH, hitWidth, (barLength >> 1) + arrowH)) {
                ChatManager.getInstance().keyDown(ChatManager.getInstance().keyCodeDown);
            }
        }
        // Cleared so the same touch is not handled again on the next tick.
        ChatManager.getInstance().touchPending = false;
        switch (this.state) {
            case 0:
                this.updateTimer();
                break;
            case 1:
                this.updateTitle();
                if (backEffect != null) {
                    backEffect.update(elapsed);
                }
                if (frontEffect != null) {
                    frontEffect.update(elapsed);
                }
                break;
            case 2:
                // While an overlay is up the menu ignores keys, but its effects keep animating.
                if (!ChatManager.getInstance().overlayVisible) {
                    this.handleInput();
                }
                if (backEffect != null) {
                    backEffect.update(elapsed);
                }
                if (frontEffect != null) {
                    frontEffect.update(elapsed);
                }
                break;
            case 3:
                if (!ChatManager.getInstance().overlayVisible) {
                    switch (ChatManager.getInstance().pressedKeys) {

                        case 4096:

                            // Up moves the highlight within the window first and scrolls the list
                            // only at the top row.
                            if (this.selectedIndex > 0) this.selectedIndex--;
                            else if (this.cursor > 0) this.cursor--;


                            break;
                        case 8192:

                            // Down moves the highlight up to the last visible row, or to the last
                            // server when fewer fit, and then scrolls. Example: 15 servers and 11
                            // rows let selectedIndex reach 10 and cursor reach 4, so the last
                            // index is 14.
                            if (this.selectedIndex < ((GameData.itemFlags.length > this.visibleRows) ? (int) this.visibleRows : GameData.itemFlags.length) - 1) this.selectedIndex++;
                            else if (this.cursor < this.slotCount - this.visibleRows) this.cursor++;


                            break;
                        case 65536:
                        case 262144:

                            // A false flag marks the server as unavailable, so only the
                            // maintenance notice is shown.
                            if (!GameData.itemFlags[this.selectedIndex + this.cursor]) {

                                this.showDialog("M\u00e1y ch\u1ee7 hi\u1ec7n \u0111ang b\u1ea3o tr\u00ec!", (byte)-1, (byte)1);
                                this.setSlots((byte)0, (byte)-1, (byte)1);


                                break;
                            }
                            ChatManager.getInstance().setBusy(true);
                            this.showDialog("\u0110ang \u0111\u0103ng nh\u1eadp v\u00e0o m\u00e1y ch\u1ee7...", (byte)-1, (byte)-1);
                            if (GameData.itemData == null) {
                                GameData.itemData = new byte[2];
                            }
                            // Window row and scroll offset are kept in itemData, presumably so the
                            // list can be restored; the chosen id is saved and becomes
                            // GameData.mapId.
                            GameData.itemData[0] = (byte)this.selectedIndex;
                            GameData.itemData[1] = (byte)this.cursor;
                            Settings.saveServer(GameData.mapId = GameData.itemIds[this.selectedIndex + this.cursor]);
                            final short serverId = GameData.itemIds[this.selectedIndex + this.cursor];
                            try {
                                // Packet 615 carries the server id as a short followed by the byte
                                // 2.
                                final DataOutputStream dataOutputStream = ServerSession.beginPacket((short)615);
                                dataOutputStream.writeShort(serverId);
                                dataOutputStream.writeByte(2);
                                ServerSession.getInstance().send();
                            }


                            catch (IOException ex) {ex.printStackTrace(); }


                            break;
                        case 131072:

                            // Back leaves the list only when no dialog is open; otherwise it just
                            // closes the dialog.
                            if (this.dialog == null) {
                                this.setState((byte)2);
                                ScreenManager.getInstance();
                                ScreenManager.restoreLayers();
                                break;
                            }
                            this.dialog = null;


                            break;
                        default:
                            break;
                    }

                }
                break;
            case 4:
                if (!ChatManager.getInstance().overlayVisible) {
                    switch (ChatManager.getInstance().pressedKeys) {
                        case 2048:
                        // Delete removes the last character of the focused field and drops any
                        // pending letter.
                        case 524288:
                            this.deleteChar();
                            this.clearInput();
                            break;
                        case 4096:
                            this.commitInput();
                            // Up cycles the focus 6, 5 ... 0 and wraps to 6; down cycles 0 to 6
                            // and wraps to 0. At 7 or 8 down does not move.
                            if (this.cursor >= 0) {
                                --this.cursor;
                                if (this.cursor < 0) {
                                    this.cursor = 6;
                                }
                            }
                            this.clearInput();
                            break;
                        case 8192:
                            this.commitInput();
                            if (this.cursor < 7) {
                                this.cursor++;
                                if (this.cursor > 6) {
                                    this.cursor = 0;
                                }
                            }
                            this.clearInput();
                            break;
                        case 16384:
                            // Left steps back only from values above 3, and right steps forward
                            // from values above 2, capped at 8.
                            if (this.cursor > 3) {
                                --this.cursor;
                                break;
                            }
                            break;
                        case 32768:
                            if (this.cursor > 2) {
                                this.cursor++;
                                if (this.cursor > 8) {
                                    this.cursor = 8;
                                    break;
                                }
                                break;
                            }
                            break;
                        case 65536:
                        case 262144:
                            ChatManager.getInstance();
                            // When input is not ready the press only makes it ready, so the first
                            // confirm after a form closes is used up.
                            if (ChatManager.isReady()) {
                                this.commitInput();
                                switch (this.cursor) {
                                    case 0:
                                    case 1:
                                        ChatManager.getInstance().setReady(false);
                                        InputForm.getInstance().openAccountForm("\u0110\u0103ng Nh\u1eadp", (byte)0);
                                        break;
                                    case 2:
                                        // The remember box toggles only when the password has 6 to
                                        // 32 characters; otherwise the length rule is shown.
                                        if (this.password.length() >= 6 && this.password.length() <= 32) {
                                            this.passwordSaved = true;
                                            this.rememberPassword = !this.rememberPassword;
                                            break;
                                        }
                                        this.showDialog("M\u1eadt kh\u1ea9u ph\u1ea3i c\u00f3 \u0111\u1ed9 d\u00e0i t\u1eeb 6 - 32 k\u00ed t\u1ef1.", (byte)-1, (byte)1);
                                        break;
                                    case 3:
                                        // Both the name and the password must have 6 to 32
                                        // characters before the login packet is sent; otherwise a
                                        // dialog states the rule.
                                        if (this.accountName.length() >= 6 && this.accountName.length() <= 32 && this.password.length() >= 6 && this.password.length() <= 32) {
                                            ChatManager.getInstance().setBusy(true);
                                            this.showDialog("\u0110\u0103ng Nh\u1eadp", (byte)-1, (byte)-1);
                                            PacketSender.instance.sendModeSwitch((byte)3);
                                            PacketSender.instance.sendAccountLogin(this.accountName, this.password, (byte)1);
                                            String[][] table = AssetTable.entries;
                                        } else {
                                            this.showDialog("T\u00ean t\u00e0i kho\u1ea3n v\u00e0 m\u1eadt kh\u1ea9u ph\u1ea3i c\u00f3 \u0111\u1ed9 d\u00e0i t\u1eeb 6 - 32 k\u00ed t\u1ef1.", (byte)-1, (byte)1);
                                        }
                                        break;
                                    case 4:
                                        ChatManager.getInstance().setReady(false);
                                        InputForm.getInstance().openAccountForm("\u0110\u1ed5i M\u1eadt Kh\u1ea9u", (byte)4);
                                        break;
                                    case 5:
                                        this.setState((byte)9);
                                        break;
                                    case 7:
                                        // Right past the last row: the account security page
                                        // (bind a phone, recover or change the password).
                                        this.setState((byte)5);
                                        break;
                                    case 6:
                                        ScreenManager.getInstance().setScreen((byte)7);
                                        // Dialog id 104 asks whether to repair and restart the
                                        // game.
                                        DialogManager.getInstance().showMessage((byte)104, "B\u1ea1n mu\u1ed1n s\u1eeda l\u1ed7i v\u00e0 kh\u1edfi \u0111\u1ed9ng l\u1ea1i tr\u00f2 ch\u01a1i?", (byte)2);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            ChatManager.getInstance().setReady(true);
                            break;
                        case 131072:
                            ChatManager.getInstance();
                            // Back needs ready input too; it closes a dialog first and leaves for
                            // the menu only when none is open.
                            if (ChatManager.isReady()) {
                                if (this.dialog == null) {
                                    this.setState((byte)2);
                                } else {
                                    this.dialog = null;
                                    this.setSlots((byte)0, (byte)-1, (byte)1);
                                }
                                break;
                            }
                            ChatManager.getInstance().setReady(true);
                            break;
                        default:
                            break;
                    }

                }
                break;
            case 5:
                if (!ChatManager.getInstance().overlayVisible) {
                    switch (ChatManager.getInstance().pressedKeys) {
                        case 4096:
                            // The three security rows wrap in both directions.
                            --this.cursor;
                            if (this.cursor < 0) {
                                this.cursor = 2;
                                break;
                            }
                            break;
                        case 8192:
                            ++this.cursor;
                            if (this.cursor > 2) {
                                this.cursor = 0;
                                break;
                            }
                            break;
                        case 65536:
                        case 262144:
                            ChatManager.getInstance();
                            if (ChatManager.isReady()) {
                                // Each row opens the account form in its own mode: 2 binds a
                                // phone, 3 recovers the password, 4 changes it.
                                switch (this.cursor) {
                                    case 0:
                                        ChatManager.getInstance().setReady(false);
                                        InputForm.getInstance().openAccountForm("R\u00e0ng Bu\u1ed9c T\u00e0i Kho\u1ea3n", (byte)2);
                                        break;
                                    case 1:
                                        ChatManager.getInstance().setReady(false);
                                        InputForm.getInstance().openAccountForm("Qu\u00ean M\u1eadt Kh\u1ea9u", (byte)3);
                                        break;
                                    case 2:
                                        ChatManager.getInstance().setReady(false);
                                        InputForm.getInstance().openAccountForm("\u0110\u1ed5i M\u1eadt Kh\u1ea9u", (byte)4);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            ChatManager.getInstance().setReady(true);
                            break;
                        case 131072:
                            ChatManager.getInstance();
                            if (ChatManager.isReady()) {
                                this.setState((byte)2);
                                break;
                            }
                            ChatManager.getInstance().setReady(true);
                            break;
                        default:
                            break;
                    }

                }
                break;
            case 6:
            case 13:
                this.handleHelpKeys();
                break;
            case 7:
                this.handleQuit();
                break;
            case 8:
                this.handleExit();
                break;
            case 9:
                // When the multi-tap window runs out, the pending letter is written to its field.
                if (this.repeatTimer > 0) {
                    this.repeatTimer -= elapsed;
                    if (this.repeatTimer <= 0) {
                        this.commitInput();
                    }
                }
                if (!ChatManager.getInstance().overlayVisible) {
                    switch (ChatManager.getInstance().pressedKeys) {
                        case 2048:
                        case 524288:
                            this.deleteChar();
                            this.clearInput();
                            break;
                        case 4096:
                            this.commitInput();
                            // The two register fields wrap between account (0) and password (1).
                            --this.cursor;
                            if (this.cursor < 0) {
                                this.cursor = 1;
                            }
                            this.clearInput();
                            break;
                        case 8192:
                            this.commitInput();
                            ++this.cursor;
                            if (this.cursor > 1) {
                                this.cursor = 0;
                            }
                            this.clearInput();
                            break;
                        case 65536:
                        case 262144:
                            ChatManager.getInstance();
                            if (ChatManager.isReady()) {
                                ChatManager.getInstance().setReady(false);
                                // Confirm opens the account form in mode 1, the register mode.
                                InputForm.getInstance().openAccountForm("\u0110\u0103ng K\u00fd", (byte)1);
                                break;
                            }
                            ChatManager.getInstance().setReady(true);
                            break;
                        case 131072:
                            ChatManager.getInstance();
                            if (ChatManager.isReady()) {
                                if (this.dialog == null) {
                                    this.setState((byte)2);
                                } else {
                                    this.dialog = null;
                                    this.setSlots((byte)0, (byte)-1, (byte)1);
                                }
                                break;
                            }
                            ChatManager.getInstance().setReady(true);
                            break;
                        default:
                            break;
                    }

                    // Numeric keys type into the focused field.
                    final byte digit;
                    if (this.dialog == null && (digit = ChatManager.getInstance().pressedIndex()) != -1 && digit <= 9) {
                        if (this.cursor == 0) {
                            this.tempText = this.accountName;
                            this.setSelected((int) digit);
                            this.accountName = this.tempText;
                        } else if (this.cursor == 1) {
                            this.tempText = this.password;
                            this.setSelected((int) digit);
                            this.password = this.tempText;
                        } else {
                            this.tempText = this.nameBuffer;
                            this.setSelected((int) digit);
                            this.nameBuffer = this.tempText;
                        }
                        // Keys are cleared so the same digit is not typed twice.
                        ChatManager.getInstance().clearKeys();
                    }
                }
                break;
            case 10:
                if (this.characters != null) {
                    // Every character on the select screen keeps animating each tick.
                    final Enumeration elements = this.characters.elements();
                    while (elements.hasMoreElements()) {
                        final BaseUnit player;
                        if ((player = (BaseUnit) elements.nextElement()) != null) {
                            player.updateEffects();
                            player.update(elapsed);
                        }
                    }
                }
                if (this.characterSelected) {
                    // Steps 0 to 5 move animX and animY one step per tick and return both to 0 at
                    // step 5. Step 0 repeats until animX reaches 3, so x runs 1, 2, 3, -1, -2, -2,
                    // -1 and y runs 2, 3, 4, 1, 0, -1, 0.
                    if (this.animStep == 5) {
                        this.animStep = 0;
                        this.animX = 0;
                        this.animY = 0;
                        this.characterSelected = false;
                    } else if (this.animStep == 0) {
                        ++this.animX;
                        ++this.animY;
                        if (this.animX == 1) {
                            ++this.animY;
                        }
                        if (this.animX == 3) {
                            this.animStep = 1;
                        }
                    } else if (this.animStep == 1) {
                        this.animStep = 2;
                        this.animX -= 4;
                        this.animY -= 3;
                    } else if (this.animStep == 2) {
                        this.animStep = 3;
                        --this.animX;
                        --this.animY;
                    } else if (this.animStep == 3) {
                        this.animStep = 4;
                        --this.animY;
                    } else if (this.animStep == 4) {
                        this.animStep = 5;
                        ++this.animX;
                        ++this.animY;
                    }
                }
                // While the delete question (the dialog layer) is up, its keys are its own.
                if (!ChatManager.getInstance().overlayVisible && ChatManager.getInstance().battleScreen == null) {
                    switch (ChatManager.getInstance().pressedKeys) {
                        case 2048:
                        case 524288:
                            // Delete asks for confirmation through dialog id 100, naming the
                            // character; it does nothing on an empty slot.
                            if (this.characters.containsKey(new Integer(this.selectedIndex))) {
                                ScreenManager.getInstance().setScreen((byte)7);
                                DialogManager.getInstance().showMessage((byte)100, "B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n x\u00f3a nh\u00e2n v\u1eadt \u201c" + ((BaseUnit) this.characters.get(new Integer(this.selectedIndex))).name + "\u201d hay kh\u00f4ng?", (byte)2);
                                break;
                            }
                            break;
                        case 16384:
                            // Left and right cycle through the three slots with wrap and refresh
                            // the softkeys and selection.
                            --this.selectedIndex;
                            if (this.selectedIndex < 0) {
                                this.selectedIndex = 2;
                            }
                            this.selectSlot(this.selectedIndex);
                            break;
                        case 32768:
                            ++this.selectedIndex;
                            if (this.selectedIndex > 2) {
                                this.selectedIndex = 0;
                            }
                            this.selectSlot(this.selectedIndex);
                            break;
                        case 65536:
                        case 262144:
                            if (this.dialog == null) {
                                // An occupied slot enters the game: loading shown, mode 7, then
                                // packet 620 with the character's roleId. A different slot from
                                // the saved one is stored as the new last slot.
                                if (this.characters != null && this.characters.containsKey(new Integer(this.selectedIndex))) {
                                    ChatManager.getInstance().setBusy(true);
                                    this.showDialog("\u0110ang v\u00e0o tr\u00f2 ch\u01a1i...", (byte)-1, (byte)-1);
                                    PacketDispatcher.getInstance();
                                    PacketDispatcher.showLoading();

                                    PacketSender.instance.sendModeSwitch((byte)7);
                                    final int id = ((BaseUnit) this.characters.get(new Integer(this.selectedIndex))).roleId;
                                    try {
                                        ServerSession.beginPacket((short)620).writeInt(id);
                                        ServerSession.getInstance().send();
                                    }


                                    catch (IOException ex2) {ex2.printStackTrace(); }


                                    ServerSession.getInstance().enteringGame = true;

                                    PacketDispatcher.getInstance();
                                    PacketDispatcher.updateLoadingState();

                                    this.characterChosen = false;
                                    if (this.selectedIndex != Settings.lastSlot) {
                                        Settings.saveLastSlot((byte)this.selectedIndex);
                                    }
                                } else {
                                    // An empty slot goes to the create screen, remembering the
                                    // slot in selectionData[0] and keeping selectedIndex across
                                    // setState.
                                    this.selectionData[0] = (byte)this.selectedIndex;
                                    this.characterChosen = true;
                                    instance.setState((byte)11);
                                }
                            }
                            break;
                        case 131072:
                            if (this.dialog == null) {
                                // Back returns to the server list and drops the character table; a
                                // dialog, if open, is only closed.
                                this.characterChosen = false;
                                this.setState((byte)3);
                                this.characters = null;
                            } else  {this.dialog = null; }
                            break;
                        default:
                            break;
                    }

                }
                break;
            case 11: {
                final int delta = elapsed;
                // The info text scrolls only when there is text; the scroll is held while
                // repeatTimer is positive.
                if (this.textLines != null && this.textLines.length * GameData.fontHeight > 0) {
                    if (this.repeatTimer > 0) {
                        this.repeatTimer -= delta;
                    } else {
                        --this.scrollOffset;
                        // Wraps once the text has moved up its own height. Example: 5 lines of 14
                        // px wrap after 70 ticks.
                        if (-this.scrollOffset >= 0 + this.textLines.length * GameData.fontHeight) {
                            this.scrollOffset = 0;
                        }
                    }
                }
                if (!ChatManager.getInstance().overlayVisible) {
                    if (selectedCharacter != null) {
                        selectedCharacter.updateEffects();
                    }
                    if (this.creating) {
                        switch (ChatManager.getInstance().pressedKeys) {
                            // Key value 1 opens the name form (form id 19).
                            case 1:
                                ChatManager.getInstance().setReady(false);
                                InputForm.getInstance().buildForm((byte)19);
                                break;
                            case 4096:
                                // Up and down move between the four rows without wrapping, and
                                // every move rebuilds the info text.
                                if (this.createRow > 0) {
                                    --this.createRow;
                                }
                                this.inputDigitFromSelection();
                                break;
                            case 8192:
                                if (this.createRow < 3) {
                                    ++this.createRow;
                                }
                                this.inputDigitFromSelection();
                                break;
                            case 16384:
                                // Left steps the focused choice back and wraps: race and gender 1
                                // to 0 to 1, class 0 to 3.
                                if (this.createRow == 1) {
                                    --this.raceIndex;
                                    if (this.raceIndex < 0) {
                                        this.raceIndex = 1;
                                    }
                                } else if (this.createRow == 2) {
                                    --this.genderIndex;
                                    if (this.genderIndex < 0) {
                                        this.genderIndex = 1;
                                    }
                                } else if (this.createRow == 3) {
                                    --this.classIndex;
                                    if (this.classIndex < 0) {
                                        this.classIndex = 3;
                                    }
                                }
                                this.inputDigitFromSelection();
                                break;
                            case 32768:
                                // Right steps the choice forward and wraps: race and gender past 1
                                // to 0, class past 3 to 0.
                                if (this.createRow == 1) {
                                    ++this.raceIndex;
                                    if (this.raceIndex > 1) {
                                        this.raceIndex = 0;
                                    }
                                } else if (this.createRow == 2) {
                                    ++this.genderIndex;
                                    if (this.genderIndex > 1) {
                                        this.genderIndex = 0;
                                    }
                                } else if (this.createRow == 3) {
                                    ++this.classIndex;
                                    if (this.classIndex > 3) {
                                        this.classIndex = 0;
                                    }
                                }
                                this.inputDigitFromSelection();
                                break;
                            default:
                                break;
                        }
                    }
                    switch (ChatManager.getInstance().pressedKeys) {
                        case 65536:
                            if (this.dialog == null) {
                                ChatManager.getInstance();
                                if (ChatManager.isReady()) {
                                    // On the name row, confirm opens the name form while the name
                                    // is empty; otherwise it sends the create request.
                                    if (this.createRow == 0) {
                                        if (this.newCharName.equals("")) {
                                            ChatManager.getInstance().setReady(false);
                                            InputForm.getInstance().buildForm((byte)19);
                                        } else {
                                            PacketSender.instance.sendModeSwitch((byte)6);
                                            // The request carries the name, race, class, gender
                                            // and the slot kept in selectionData[0].
                                            PacketSender.sendSlotUpdate(this.newCharName, this.raceIndex, this.classIndex, this.genderIndex, instance.selectionData[0]);
                                            ChatManager.getInstance().setBusy(true);
                                            this.showDialog("\u0110ang t\u1ea1o nh\u00e2n v\u1eadt...", (byte)-1, (byte)-1);
                                        }
                                        break;
                                    }
                                    // On a choice row an empty name shows a prompt and pauses row
                                    // keys; otherwise creation is sent as on the name row.
                                    if (this.createRow == 1 || this.createRow == 2 || this.createRow == 3) {
                                        if (this.newCharName.equals("")) {
                                            this.creating = false;
                                            this.showDialog("Vui l\u00f2ng nh\u1eadp t\u00ean nh\u00e2n v\u1eadt", (byte)0, (byte)1);
                                        } else {
                                            PacketSender.instance.sendModeSwitch((byte)6);
                                            PacketSender.sendSlotUpdate(this.newCharName, this.raceIndex, this.classIndex, this.genderIndex, instance.selectionData[0]);
                                            ChatManager.getInstance().setBusy(true);
                                            this.showDialog("\u0110ang t\u1ea1o nh\u00e2n v\u1eadt...", (byte)-1, (byte)-1);
                                        }
                                        break;
                                    }
                                    break;
                                } else {
                                    ChatManager.getInstance().setReady(true);
                                    break;
                                }
                            } else {
                                ChatManager.getInstance();
                                if (ChatManager.isReady()) {
                                    // Confirm on the prompt closes it, resumes creating, reopens
                                    // the name form and clears menu item tables 1, 4, 5 and 6.
                                    this.creating = true;
                                    this.dialog = null;
                                    ChatManager.getInstance().setBusy(false);
                                    ChatManager.getInstance().setReady(false);
                                    InputForm.getInstance().buildForm((byte)19);
                                    MenuItems.getInstance().setItems(1, (Hashtable) null);
                                    MenuItems.getInstance().setItems(4, (Hashtable) null);
                                    MenuItems.getInstance().setItems(5, (Hashtable) null);
                                    MenuItems.getInstance().setItems(6, (Hashtable) null);
                                    this.setSlots((byte)2, (byte)-1, (byte)1);
                                    break;
                                } else {
                                    ChatManager.getInstance().setReady(true);
                                    break;
                                }
                            }
                        case 131072:
                            ChatManager.getInstance();
                            if (ChatManager.isReady()) {
                                // Back leaves for the select screen when no dialog is open;
                                // otherwise it closes the dialog and resumes.
                                if (this.dialog == null) {
                                    this.setState((byte)10);
                                } else {
                                    this.creating = true;
                                    this.dialog = null;
                                    this.setSlots((byte)2, (byte)-1, (byte)1);
                                }
                                break;
                            }
                            ChatManager.getInstance().setReady(true);
                            break;
                        case 262144:
                            // This confirm key only opens the name form, and only on the name row.
                            if (this.createRow == 0) {
                                ChatManager.getInstance().setReady(false);
                                InputForm.getInstance().buildForm((byte)19);
                                break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The two focus arrows keep animating even while an overlay is up.
                if (arrowSprites != null) {
                    arrowSprites[0].update();
                    arrowSprites[1].update();
                    break;
                }
                break;
            }
            case 14:
                this.updateSlide();
                if (backEffect != null) {
                    backEffect.update(elapsed);
                }
                if (frontEffect != null) {
                    frontEffect.update(elapsed);
                    break;
                }
                break;
            case 15:
                this.handleLoginResult();
                break;
            default:
                break;
        }

    }

    // Multi-tap text entry: repeated presses of the same key cycle through its letters.
    private void setSelected(final int key) {
        this.visibleRows = 11;

        // Fields hold at most 11 characters; once full, any key only drops the pending letter.
        if (this.tempText.length() < 11) {
            String[] array = {""};

            switch (key) {
                case 0:
                    // Keys 0 and 1 write any pending letter and then their own digit right away,
                    // with no cycling.
                    if (pendingChar.length() > 0) appendText(pendingChar);

                    appendText("0");
                    return;
                case 1:
                    if (pendingChar.length() > 0) appendText(pendingChar);

                    appendText("1");
                    return;
                case 2:
                    // Each letter key cycles through its digit first and then its letters.
                    array = new String[]{"2", "a", "b", "c"};
                    break;
                case 3:
                    array = new String[]{"3", "d", "e", "f"};
                    break;
                case 4:
                    array = new String[]{"4", "g", "h", "i"};
                    break;
                case 5:
                    array = new String[]{"5", "j", "k", "l"};
                    break;
                case 6:
                    array = new String[]{"6", "m", "n", "o"};
                    break;
                case 7:
                    array = new String[]{"7", "p", "q", "r", "s"};
                    break;
                case 8:
                    array = new String[]{"8", "t", "u", "v"};
                    break;
                case 9:
                    array = new String[]{"9", "w", "x", "y", "z"};
                    break;
                default:
                    break;
            }

            // Within the window, a different key writes the pending letter and starts the new key
            // at its digit, while the same key advances. Example: pressing 2 three times gives
            // "2", "a", then "b"; a fourth and fifth press give "c" and then "2" again.
            if (this.repeatTimer > 0) {
                if (this.lastKey != key) {
                    this.tapIndex = 0;
                    appendText(this.pendingChar);
                } else {
                    ++this.tapIndex;
                    if (this.tapIndex > array.length - 1) {
                        this.tapIndex = 0;
                    }
                }
            } else {
                this.tapIndex = 0;
            }
            // Rechecked because writing the previous letter may have filled the field.
            if (this.tempText.length() < 11) {
                this.lastKey = key;
                this.pendingChar = array[this.tapIndex];
                this.repeatTimer = this.tapDelay;
                return;
            }
        }
        this.clearInput();
    }

    /**
     * Appends only below 11 characters and then always clears the multi-tap state, so a letter
     * that does not fit is dropped.
     */
    private void appendText(final String s) {
        if (this.tempText.length() < 11) {
            this.tempText = String.valueOf(this.tempText) + s;
        }
        this.clearInput();
    }

    /**
     * Writes the pending letter into the field chosen by cursor. It appends to tempText, which
     * still holds that field's text from the setSelected call that created the pending letter.
     */
    private void commitInput() {
        if (this.pendingChar.length() > 0) {
            if (this.cursor == 0) {
                this.appendText(this.pendingChar);
                this.accountName = this.tempText;
            } else if (this.cursor == 1) {
                this.appendText(this.pendingChar);
                this.password = this.tempText;
            } else {
                this.appendText(this.pendingChar);
                this.nameBuffer = this.tempText;
            }
        }
    }

    /**
     * Ends the multi-tap cycle: no window, no last key and no pending letter.
     */
    private void clearInput() {
        this.repeatTimer = 0;
        this.lastKey = 0;
        this.pendingChar = "";
    }

    /**
     * Removes the last character of the field chosen by cursor; empty fields and other cursor
     * values are left alone.
     */
    private void deleteChar() {
        if (this.cursor == 0 && this.accountName.length() > 0) {
            this.accountName = this.accountName.substring(0, this.accountName.length() - 1);
        } else if (this.cursor == 1 && this.password.length() > 0) {
            this.password = this.password.substring(0, this.password.length() - 1);
        } else if (this.cursor == 2 && this.nameBuffer.length() > 0) {
            this.nameBuffer = this.nameBuffer.substring(0, this.nameBuffer.length() - 1);
        }
    }

    /**
     * The parameters land on differently named fields: race goes to playerClass, gender to race,
     * and job to camp.
     */
    public static void setCharacterFields(final BaseUnit character, final int id, final String name, final byte race, final byte level, final byte gender, final byte job) {
        character.roleId = id;
        character.race = gender;
        character.name = name;
        character.playerClass = race;
        character.level = level;
        character.camp = job;
    }

    /**
     * Must run before the select and create states: it makes the four-byte selectionData once and
     * a new empty character table each call.
     */
    public final void initCreation() {
        if (this.selectionData == null) {
            this.selectionData = new byte[4];
        }
        this.needsRedraw = false;
        this.characters = new Hashtable<>(3);
    }

    /**
     * Overwrites the fields only when an account is saved; otherwise the typed values stay.
     */
    public final void loadLoginFields() {
        Settings.loadAccount();
        if (Settings.account != null) {
            this.accountName = Settings.account;
            this.password = Settings.password;
        }
    }

    /**
     * Loads the login icons once and recomputes all login and security geometry from the screen
     * size. Example: with the grid at y 44 and 58 px tall, the remember row sits at y 106; the
     * upper panel runs from 38 down to 4 px below that row's text, and the lower panel fills the
     * rest down to 31 px above the bottom.
     */
    private void loadAccountUi() {
        if (this.accountIcon == null) {
            this.accountIcon = ImageLoader.load("accountNum", "loading");
        }
        if (this.checkImage == null) {
            this.checkImage = ImageLoader.load("gou", "loading");
        }
        if (this.roleSprite == null) {
            this.roleSprite = ImageLoader.loadSprite(1, ImageLoader.buildKey(this.roleSpriteName, this.roleSpriteName), this.roleSpriteName, this.roleSpriteName, "loading");
        }
        final short n = (short)(GameData.screenWidth - 24);
        this.layout = new TileGrid((short)12, (short)44, n, (short)58, (short)2, (short)2, UiText.accountRowWeights, UiText.accountColWeights);
        this.labelWidth = 56;
        this.labelHeight = 22;

        this.accountRowY = this.layout.getCell(1, 1).y + 58 + 4;
        // The two half-width terms cancel, leaving the centre x of the first label cell.
        this.accountRowX = this.layout.getCell(1, 1).centerX - (this.labelWidth >> 1) + (this.labelWidth >> 1);
        this.panelX = 6;
        this.panelWidth = (short)(GameData.screenWidth - (this.panelX << 1));
        this.panelTop = (short)(this.accountRowY + GameData.fontHeight + 4 - 38);
        this.panelBottomTop = (short)(38 + this.panelTop + 4);
        this.panelHeight = (short)(GameData.screenHeight - this.panelBottomTop - 31);

        final short n3 = (short)(this.panelBottomTop + 4);
        final short n4 = (short)(GameData.screenWidth - 24);
        short n5;
        // The menu grid never gets less than 20 px of height.
        if ((n5 = (short)(this.panelHeight - 8)) < 20) {
            n5 = 20;
        }
        this.menuGrid = new TileGrid((short) 12, n3, n4, n5, (short) 4, (short) 1, UiText.menuRowWeights, new short[] {100});
        this.menuIcons = new short[]{2, 3, 4, 5};
        this.cursorX = 12;
        this.cursorBaseY = (short)(this.menuGrid.getCell(1, 1).centerY - 10);
        this.rowRight = n4;
        this.cursorHeight = 20;
        // Highlight y is cursorBaseY + cursorStep * row, so the highlight for row 2 sits two row
        // spacings below row 0.
        this.cursorStep = (short)(this.menuGrid.getCell(2, 1).centerY - this.menuGrid.getCell(1, 1).centerY);
        // Maps cursor 3 to 7 to highlight rows 0 to 4 (7, past the last row, is the security
        // page). Values 0 to 2 are fields and the checkbox and get no row highlight; 8 takes row 0.
        final short[] offsets = new short[9];
        offsets[4] = 1;
        offsets[5] = 2;
        offsets[6] = 3;
        offsets[7] = 4;
        this.cursorOffsets = offsets;
        this.labelX = this.layout.getCell(1, 2).x + 2;
        // Text baseline for the digit strip: 7 px above the cell centre, plus 1, matching half of
        // the 15 px glyph height.
        this.labelY1 = this.layout.getCell(1, 2).centerY - 7 + 1;
        this.labelY2 = this.layout.getCell(2, 2).centerY - 7 + 1;
        this.accountX = this.layout.getCell(1, 2).x;
        this.accountY = this.layout.getCell(1, 2).y;
        this.passwordX = this.layout.getCell(2, 2).x;
        this.passwordY = this.layout.getCell(2, 2).y;
        this.fieldWidth = this.layout.getCell(1, 2).width;
        this.fieldHeight = this.layout.getCell(1, 2).height;
    }

    /**
     * Draws the login (state 4) or register (state 9) panel: labels, fields, entered text, then
     * either the remember box and menu rows or the register instructions, and last the focus
     * frame.
     */
    private void drawAccountPanel(final Graphics graphics) {
        PanelRenderer.getInstance();
        PanelRenderer.drawBackdrop();
        drawTitleText((state == 4) ? "\u0110\u0103ng Nh\u1eadp" : "\u0110\u0103ng K\u00fd");
        DrawUtil.drawFrame(panelX, 38, panelWidth, panelTop, new int[]{9263661, 14995858}, true);
        for (int i = 0; i < 2; i++) {
            DrawUtil.drawFrame(layout.getCell(i + 1, 1).centerX - (labelWidth >> 1), layout.getCell(i + 1, 1).centerY - (labelHeight >> 1), labelWidth, labelHeight,
                    (i == 0) ? UiText.textColorsA : UiText.textColorsB, true);
            DrawUtil.drawFrame(layout.getCell(i + 1, 2).x, layout.getCell(i + 1, 2).y + 4, layout.getCell(i + 1, 2).width, layout.getCell(i + 1, 2).height - 8,
                    UiText.fieldColors, true);
            roleSprite.draw(graphics, i, 0, layout.getCell(i + 1, 1).centerX, layout.getCell(i + 1, 1).centerY);
        }
        String s;
        String s2;
        // Values kept in GameState take priority over the screen's own fields when both are set.
        if (GameState.getInstance().loginName != null && GameState.getInstance().loginPass != null) {
            s = GameState.getInstance().loginName;
            s2 = GameState.getInstance().loginPass;
        } else {
            s = instance.accountName;
            s2 = instance.password;
        }
        // The register page shows only the GameState values, so text typed into its fields is not
        // drawn here.
        final String s3 = (state == 4) ? s : GameState.getInstance().loginName;
        final String s4 = (state == 4) ? s2 : GameState.getInstance().loginPass;
        if (s3 != null && !s3.equals("")) {
            drawDigits(s3, labelX, labelY1);
        }
        if (s4 != null && !s4.equals("")) {
            drawDigits(s4, labelX, labelY2);
        }
        DrawUtil.drawFrame(panelX, panelBottomTop, panelWidth, panelHeight, new int[]{9263661, 14995858, 14995858, 15768897, 16314576}, true);
        if (state == 4) {
            DrawUtil.drawString("L\u01b0u Th\u00f4ng Tin", GameData.screenWidth >> 1, accountRowY, 9263661, 17);
            final int boxX = accountRowX;
            final int boxY = accountRowY;
            final int[] boxColors = new int[2];
            // The box border changes colour when the focus is on it.
            boxColors[0] = (cursor == 2) ? 15864081 : 16777215;
            DrawUtil.drawFrame(boxX, boxY, 15, 15, boxColors, true);
            if (rememberPassword && checkImage != null) {
                DrawUtil.drawImage(checkImage, accountRowX + 2, accountRowY + 2, 20);
            }
            // Only menu focus values get a row highlight; fields and the box are shown by their
            // own frames.
            if (cursor > 2) {
                PanelRenderer.getInstance().fillRect(cursorX, cursorBaseY + cursorStep * cursorOffsets[cursor], rowRight, cursorHeight);
            }
            for (int i = 1; i <= 4; i++) {
                roleSprite.draw(graphics, menuIcons[i - 1], 0, menuGrid.getCell(i, 1).centerX, menuGrid.getCell(i, 1).centerY);
            }
        } else if (state == 9) {
            TextUtil.drawScrollableLines(textLines, panelX + 4, panelBottomTop + 4, panelHeight - (GameData.fontHeight >> 1), 9263661);
        }
        // A focus frame is drawn around whichever field has the focus.
        if (cursor == 0 || cursor == 1) {
            for (int i = 0; i < 2; ++i) {
                if (this.cursor == i) {
                    DrawUtil.drawFrame(layout.getCell(i + 1, 2).x, this.layout.getCell(i + 1, 2).y + 4, this.layout.getCell(i + 1, 2).width, this.layout.getCell(i + 1, 2).height - 8, new int[]{3947763}, false);
                }
            }
            return;
        }
    }

    /**
     * Draws the security page: the explanation text in the upper panel and three icon rows in the
     * lower one, with the highlight at row cursor.
     */
    private void drawSecurity(final Graphics graphics) {
        PanelRenderer.getInstance();
        PanelRenderer.drawBackdrop();
        drawTitleText("B\u1ea3o M\u1eadt T\u00e0i Kho\u1ea3n");
        DrawUtil.drawFrame(panelX, 38, panelWidth, panelTop, new int[]{9263661, 14995858}, true);
        TextUtil.drawScrollableLines(textLines, panelX + 4, 38 + GameData.fontHeight, panelTop - (GameData.fontHeight >> 1), 9263661);
        DrawUtil.drawFrame(panelX, panelBottomTop, panelWidth, panelHeight, new int[]{9263661, 14995858, 14995858, 15768897, 16314576}, true);

        PanelRenderer.getInstance().fillRect(cursorX, cursorBaseY + cursorStep * cursor, rowRight, cursorHeight);
        for (int i = 1; i <= 3; i++) {
            roleSprite.draw(graphics, menuIcons[i - 1], 0, menuGrid.getCell(i, 1).centerX, menuGrid.getCell(i, 1).centerY);
        }
    }

    /**
     * Draws the visible window of servers, clipped to the list area, and sets the scroll bar
     * range. When every server fits, the offset is forced to 0 for drawing.
     */
    private void drawServerList(final Graphics graphics) {
        ChatManager.getInstance();
        ChatManager.drawTitle("Ch\u1ecdn M\u00e1y Ch\u1ee7");
        DrawUtil.setClip(12, 44, GameData.screenWidth - 24, GameData.screenHeight - 38 - 31 - 12);

        short n = this.visibleRows;
        short n2 = this.cursor;
        if (n > this.serverCount) {
            n = this.serverCount;
            n2 = 0;
        }
        for (int i = 0; i < n; i++) {
            DrawUtil.drawFrame(this.layout.getCell(i + 1, 1).x, this.layout.getCell(i + 1, 1).y, this.layout.getCell(i + 1, 1).width, this.layout.getCell(i + 1, 1).height - 2,
                    new int[]{9263661, (i == this.selectedIndex) ? 16753705 : 16642234}, true);

            int n3;
            int n4;
            // Available servers get one colour pair for their names, and unavailable ones another.
            if (GameData.itemFlags[i + n2]) {
                n3 = 5006916;
                n4 = 4642587;
            } else {
                n3 = 8288376;
                n4 = 13092807;
            }

            TextUtil.drawOutlinedString(graphics, GameData.itemNames[i + n2], this.layout.getCell(i + 1, 1).x, this.layout.getCell(i + 1, 1).y, n4, n3, 20);

            // Status labels from levels 1 to 3 appear at the row's right edge only for available
            // servers; anchor 24 matches Graphics RIGHT | TOP.
            if (GameData.itemLevels[i + n2] == 1 && GameData.itemFlags[i + n2]) {
                this.statusColor = UiText.statusColors[0];
                DrawUtil.drawString(GameData.skillNames[0], this.layout.getCell(i + 1, 1).x + this.layout.getCell(i + 1, 1).width, this.layout.getCell(i + 1, 1).y, this.statusColor, 24);
            }


            else if (GameData.itemLevels[i + n2] == 2 && GameData.itemFlags[i + n2]) {
                this.statusColor = UiText.statusColors[1];
                DrawUtil.drawString(GameData.skillNames[1], this.layout.getCell(i + 1, 1).x + this.layout.getCell(i + 1, 1).width, this.layout.getCell(i + 1, 1).y, this.statusColor, 24);
            }


            else if (GameData.itemLevels[i + n2] == 3 && GameData.itemFlags[i + n2]) {
                this.statusColor = UiText.statusColors[2];
                DrawUtil.drawString(GameData.skillNames[2], this.layout.getCell(i + 1, 1).x + this.layout.getCell(i + 1, 1).width, this.layout.getCell(i + 1, 1).y, this.statusColor, 24);
            }


        }

        final int n5 = 12 + GameData.screenWidth - 24 - 8;
        final int n6 = GameData.screenHeight - 38 - 31 - 12;

        // The bar covers the list height, and its range runs from 1 to serverCount - visibleRows +
        // 1 at position cursor.
        ChatManager.getInstance().setProgressRange(n5, 44, n6 + 44, 1, this.serverCount - this.visibleRows + 1, this.cursor);

        DrawUtil.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    // Draws text using the digit/letter strip image: '0'-'9' then 'a'-'z'.
    private void drawDigits(final String string, int n, final int n2) {
        final StringBuffer sb = new StringBuffer(string);
        for (int i = 0; i < sb.length(); i++) {
            int index;
            // Digits map to glyphs 0 to 9 and lowercase letters to 10 to 35. Example: 'b' is 98 -
            // 48 = 50, minus 39 gives glyph 11 at source x 88; '9' gives glyph 9 at x 72.
            if ((index = sb.charAt(i) - 48) >= 49) {
                index -= 39;
            }
            // Each glyph is an 8 x 15 cell, and the pen advances 9 px, leaving a 1 px gap.
            DrawUtil.drawImageRegion(accountIcon, n, n2, index << 3, 0, 8, 15, 0, 20);
            n += 9;
        }
    }

    /**
     * Applies the create choices to the preview unit and rebuilds its appearance. It then
     * refreshes the class names and picks the info text for the focused row: the name hint, race
     * lore by raceIndex, the gender prompt, or the class description by classIndex.
     */
    public final void inputDigitFromSelection() {
        if (selectedCharacter != null) {
            // raceIndex sets camp (the race), genderIndex sets race (the gender) and classIndex sets
            // playerClass. drawSelect reads camp 1 as the first race, which matches this.
            selectedCharacter.camp = (byte)(this.raceIndex + 1);
            selectedCharacter.race = (byte)(this.genderIndex + 1);
            selectedCharacter.playerClass = (byte)(this.classIndex + 1);
            ChatManager.getInstance();
            ChatManager.applySlots(selectedCharacter);
            ChatManager.getInstance();
            ChatManager.applyRowTable(selectedCharacter);
            selectedCharacter.updateAnim(true);
        }
        // Class names are looked up as classIndex + 1, matching the playerClass written above.
        this.jobName = PlayerUnit.getTypeName((byte)(this.classIndex + 1));
        if (this.classIndex == 1) {
            this.altJobName = (this.raceIndex == 0) ? PlayerUnit.getTypeName(this.classIndex) : PlayerUnit.getTypeName((byte)(this.classIndex + 1));
        }
        this.jobText1 = "H\u1ecd di\u1ec5n gi\u1ea3i t\u00ednh th\u1ea9m m\u1ef9 t\u1ed1i cao c\u1ee7a c\u1eadn chi\u1ebfn th\u00f4ng qua nh\u1eefng l\u01b0\u1ee1i ki\u1ebfm s\u1eafc b\u00e9n v\u00e0 c\u00e1c \u0111\u01b0\u1eddng ki\u1ebfm \u0111\u1ea7y ngh\u1ec7 thu\u1eadt. H\u1ecd lu\u00f4n l\u00e0 ng\u01b0\u1eddi ti\u00ean phong trong c\u00e1c tr\u1eadn chi\u1ebfn, d\u0169ng c\u1ea3m v\u00e0 gan d\u1ea1. H\u1ecd kh\u00f4ng ch\u1ec9 s\u1edf h\u1eefu th\u00e2n h\u00ecnh v\u00e1ch \u0111\u1ed3ng, t\u01b0\u1eddng s\u1eaft m\u00e0 c\u00f2n c\u00f3 s\u1ee9c t\u1ea5n c\u00f4ng khi\u1ebfn k\u1ebb \u0111\u1ecbch khi\u1ebfp v\u00eda, " + this.jobName + " x\u00f4ng th\u1eb3ng v\u00e0o ph\u00f2ng tuy\u1ebfn c\u1ee7a k\u1ebb \u0111\u1ecbch nh\u01b0 m\u1ed9t Chi\u1ebfn th\u1ea7n \u0111i\u00ean cu\u1ed3ng. H\u1ecd l\u00e0 nh\u1eefng \u1ee9ng c\u1eed vi\u00ean h\u00f9ng m\u1ea1nh nh\u1ea5t cho danh hi\u1ec7u anh h\u00f9ng trong l\u1ecbch s\u1eed, v\u00e0 h\u1ecd s\u1ebd lu\u00f4n l\u00e0 nh\u1eefng nh\u00e2n v\u1eadt n\u1ed5i b\u1eadt nh\u1ea5t tr\u00ean chi\u1ebfn tr\u01b0\u1eddng.";
        this.jobText2 = "Kh\u00e1c v\u1edbi " + this.altJobName + " theo \u0111u\u1ed5i s\u1ef1 kh\u1ed1c li\u1ec7t v\u00e0 b\u1ea1o l\u1ef1c. C\u00e1c " + this.jobName + " lu\u00f4n t\u1eadn d\u1ee5ng m\u1ecdi th\u1ee9 xung quanh, bi\u1ebfn n\u00f3 th\u00e0nh l\u1ee3i th\u1ebf cho m\u00ecnh. B\u00ed \u1ea9n nh\u01b0ng l\u1ed9ng l\u1eaby, h\u01b0\u1edbng n\u1ed9i nh\u01b0ng l\u1ecbch l\u00e3m, \u0111\u00e2y c\u00f3 l\u1ebd l\u00e0 \u0111\u00e1nh gi\u00e1 th\u1ef1c t\u1ebf nh\u1ea5t d\u00e0nh cho " + this.jobName + "! H\u1ecd lu\u00f4n \u00e2m th\u1ea7m tham gia v\u00e0o nh\u1eefng nhi\u1ec7m v\u1ee5 v\u00f4 c\u00f9ng nguy hi\u1ec3m v\u00e0 kh\u00f4ng h\u1ec1 \u0111\u01a1n gi\u1ea3n \u1edf nh\u1eefng ng\u00f3c ng\u00e1ch c\u1ee7a chi\u1ebfn tr\u01b0\u1eddng.";
        this.jobText3 = "B\u00ed \u1ea9n, qu\u00fd ph\u00e1i, thanh l\u1ecbch v\u00e0 l\u1ed9ng l\u1eaby. Ch\u1ec9 nh\u1eefng ng\u01b0\u1eddi c\u00f3 tr\u00ed l\u1ef1c m\u1ea1nh m\u1ebd nh\u01b0 nh\u1eefng " + this.jobName + " m\u1edbi c\u00f3 th\u1ec3 tr\u1edf th\u00e0nh ch\u1ee7 nh\u00e2n c\u1ee7a nh\u1eefng t\u00ednh t\u1eeb n\u00e0y. V\u1edbi c\u00e1i gi\u00e1 ph\u1ea3i tr\u1ea3 l\u00e0 t\u1eeb b\u1ecf ho\u00e0n to\u00e0n c\u00e1c b\u00e0i t\u1eadp th\u1ec3 ch\u1ea5t, cu\u1ed1i c\u00f9ng h\u1ecd \u0111\u00e3 c\u00f3 th\u1ec3 giao ti\u1ebfp v\u1edbi c\u00e1c tinh linh trong t\u1ef1 nhi\u00ean v\u00e0 k\u00fd k\u1ebft m\u1ed9t h\u1ee3p \u0111\u1ed3ng \u0111\u1ec3 h\u1ecd c\u00f3 m\u1ed9t s\u1ee9c m\u1ea1nh t\u1ea5n c\u00f4ng ph\u00e9p thu\u1eadt m\u1ea1nh m\u1ebd. Khi giao ti\u1ebfp c\u1ee7a h\u1ecd v\u1edbi c\u00e1c y\u00eau tinh ng\u00e0y c\u00e0ng s\u00e2u s\u1eafc, s\u1ee9c m\u1ea1nh m\u00e0 h\u1ecd c\u00f3 \u0111\u01b0\u1ee3c th\u1eadm ch\u00ed c\u00f3 th\u1ec3 ph\u00e1 h\u1ee7y th\u1ebf gi\u1edbi. C\u00e1c " + this.jobName + " l\u00e0 s\u1ef1 t\u1ed3n t\u1ea1i cao qu\u00fd nh\u1ea5t gi\u1eefa r\u1ed3ng v\u00e0 qu\u1ef7, mong manh v\u00e0 m\u1ea1nh m\u1ebd, b\u00ed \u1ea9n v\u00e0 c\u00f4ng khai s\u1ebd lu\u00f4n \u1edf b\u00ean h\u1ecd.";
        this.jobText4 = "Ni\u1ec1m tin t\u1ed3n t\u1ea1i \u1edf b\u1ea5t c\u1ee9 \u0111\u00e2u, ngay c\u1ea3 nh\u1eefng ng\u01b0\u1eddi th\u1eeba k\u1ebf c\u1ee7a r\u1ed3ng v\u00e0 con c\u00e1i c\u1ee7a qu\u1ef7. S\u1eed d\u1ee5ng ph\u00e9p thu\u1eadt \u0111\u1ec3 t\u0103ng c\u01b0\u1eddng v\u00e0 thay \u0111\u1ed5i kh\u1ea3 n\u0103ng s\u1ed1ng. Ngay c\u1ea3 ng\u01b0\u1eddi s\u1eafp ch\u1ebft c\u0169ng c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c k\u00e9o l\u1ea1i kh\u1ecfi b\u1edd v\u1ef1c c\u1ee7a c\u00e1i ch\u1ebft. L\u00e0 m\u1ed9t " + this.jobName + ", ng\u01b0\u1eddi c\u00f3 c\u1ea3 kh\u1ea3 n\u0103ng ban ph\u01b0\u1edbc v\u00e0 kh\u1ea3 n\u0103ng ph\u1ee5c h\u1ed3i m\u1ea1nh m\u1ebd, h\u1ecd th\u01b0\u1eddng l\u00e0 n\u00f2ng c\u1ed1t c\u1ee7a to\u00e0n \u0111\u1ed9i ho\u1eb7c th\u1eadm ch\u00ed c\u1ea3 chi\u1ebfn tr\u01b0\u1eddng v\u00e0 hi\u1ebfn d\u00e2ng s\u1ee9c m\u1ea1nh \u0111\u1ee9c tin c\u1ee7a m\u00ecnh \u0111\u1ec3 b\u1ea3o v\u1ec7 to\u00e0n b\u1ed9 t\u1ed9c.";
        if (this.createRow == 0) {
            this.textLines = TextUtil.wrapText("Nh\u1ea5n ph\u00edm \u201c0\u201d ho\u1eb7c ph\u00edm OK \u0111\u1ec3 ch\u1ec9nh s\u1eeda t\u00ean nh\u00e2n v\u1eadt.", this.infoWidth - 6);
        } else if (this.createRow == 1) {
            if (this.raceIndex == 0) {
                this.textLines = TextUtil.wrapText("Long T\u1ed9c l\u00e0 nh\u1eefng ng\u01b0\u1eddi s\u1ed1ng tr\u00ean L\u1ee5c \u0110\u1ecba Th\u1ea7n Long. L\u00e0 h\u1eadu du\u1ec7 c\u1ee7a r\u1ed3ng c\u00f9ng v\u1edbi c\u00e1c v\u1ecb th\u1ea7n \u0111\u00e1nh \u0111u\u1ed5i Ma T\u1ed9c, sau \u0111\u00f3 d\u1ef1a v\u00e0o tr\u00ed tu\u1ec7 c\u1ee7a c\u00e1c t\u1ed9c nh\u00e2n \u0111\u1ec3 sinh s\u00f4i v\u00e0 tr\u1edf th\u00e0nh cao th\u1ee7 c\u1ee7a \u0111\u1ea1i l\u1ee5c.", this.infoWidth - 3);
            } else {
                this.textLines = TextUtil.wrapText("V\u00e0o th\u1eddi c\u1ed5 \u0111\u1ea1i, h\u1eadu du\u1ec7 c\u1ee7a qu\u1ef7 th\u1ea7n v\u00e0 lo\u00e0i ng\u01b0\u1eddi ngay t\u1eeb khi sinh ra \u0111\u00e3 c\u00f3 quan ni\u1ec7m r\u1eb1ng lo\u00e0i ng\u01b0\u1eddi v\u00e0 ma qu\u1ef7 l\u00e0 k\u1ebb th\u00f9 c\u1ee7a nhau, quan ni\u1ec7m n\u00e0y \u0111\u00e3 \u0111\u01b0\u1ee3c truy\u1ec1n t\u1eeb \u0111\u1eddi n\u00e0y sang \u0111\u1eddi kh\u00e1c, v\u00ec v\u1eady m\u00e0 t\u1ed9c nh\u00e2n c\u1ee7a Ma T\u1ed9c c\u00f3 m\u1ed1i h\u1eadn th\u00f9 kh\u00f4ng \u0111\u1ed9i tr\u1eddi chung v\u1edbi Long T\u1ed9c v\u00e0 c\u00e1c v\u1ecb Th\u1ea7n.", this.infoWidth - 3);
            }
        } else if (this.createRow == 2) {
            this.textLines = TextUtil.wrapText("Vui l\u00f2ng ch\u1ecdn gi\u1edbi t\u00ednh cho nh\u00e2n v\u1eadt.", this.infoWidth);
        } else if (this.createRow == 3) {
            if (this.classIndex == 0) {
                this.textLines = TextUtil.wrapText(this.jobText1, this.infoWidth);
            } else if (this.classIndex == 1) {
                this.textLines = TextUtil.wrapText(this.jobText2, this.infoWidth);
            } else if (this.classIndex == 2) {
                this.textLines = TextUtil.wrapText(this.jobText3, this.infoWidth);
            } else if (this.classIndex == 3) {
                this.textLines = TextUtil.wrapText(this.jobText4, this.infoWidth);
            }
        }
        // Each new text starts from the top of the scroll.
        if (this.textLines != null) {
            TextUtil.resetScroll();
        }
    }

    /**
     * Builds a new random preview character and the eight-row create grid, loads the label and
     * arrow sprites, and places the preview and info boxes. Needs selectionData from initCreation.
     */
    private void initCreate() {
        final String s = "";
        final byte gender = (byte) ScreenManager.random(1, 2);
        final byte race = (byte) ScreenManager.random(1, 4);
        final byte job = (byte) ScreenManager.random(1, 2);
        setCharacterFields(selectedCharacter = new BaseUnit(), 0, s, race, (byte)0, gender, job);
        ChatManager.getInstance();
        ChatManager.applySlots(selectedCharacter);
        ChatManager.getInstance();
        ChatManager.applyRowTable(selectedCharacter);
        this.textLines = null;
        this.createRow = 0;
        this.selectionData[1] = 0;
        this.selectionData[2] = 0;
        this.selectionData[3] = 0;
        // These indices are replaced by new random picks at the end, and inputDigitFromSelection
        // then writes the picks back to the unit so preview and indices agree.
        this.raceIndex = (byte)(selectedCharacter.camp - 1);
        this.genderIndex = (byte)(selectedCharacter.race - 1);
        this.classIndex = (byte)(selectedCharacter.playerClass - 1);
        this.setSlots((byte)2, (byte)-1, (byte)1);
        // The preview faces a fixed direction and starts action 0.
        selectedCharacter.setPathDirection((byte) 0, (byte) 2, (byte) 1);
        selectedCharacter.updateAction(0);
        this.creating = true;

        this.createLabelSprite = ImageLoader.loadSprite(1, ImageLoader.buildKey(this.createLabelName, this.createLabelName), this.createLabelName, this.createLabelName, "loading");
        this.arrowSprites = new Sprite[2];
        for (int i = 0; i < this.arrowSprites.length; i++) {
            this.arrowSprites[i] = ImageLoader.loadSprite(1, ImageLoader.buildKey(this.arrowName, String.valueOf(i)), this.arrowName, this.arrowName, "loading");
        }
        this.arrowSprites[0].setFrame(1);
        this.arrowSprites[1].setFrame(3);
        final short[] labelFrames = new short[8];
        labelFrames[3] = 1;
        labelFrames[5] = 2;
        labelFrames[7] = 3;
        this.createLabelFrames = labelFrames;
        this.createFieldRows = new short[]{2, 4, 6, 8};
        this.choiceRows = new short[]{4, 6, 8};
        this.createRow = 0;
        this.createRowHeights = new short[8];
        for (int i = 0; i < 8; ++i) {
            this.createRowHeights[i] = 12;
        }
        // The grid starts one sample character left of the centre and ends 14 px from the right
        // edge; its height is eight font lines.
        final short gridX = (short)((GameData.screenWidth >> 1) - GameData.fontWidthSample);
        final short screenWidth = GameData.screenWidth;
        final short gridWidth = (short)(screenWidth - ((screenWidth >> 1) - GameData.fontWidthSample) - 12 - 2);
        final short gridHeight = (short)(GameData.fontHeight << 3);
        this.layout = new TileGrid(gridX, (short)44, gridWidth, gridHeight, (short)8, (short)1, this.createRowHeights, new short[]{100});
        this.createCellWidth = this.layout.getCell(1, 1).width;
        this.createCellHeight = this.layout.getCell(1, 1).height;
        this.previewX = 16;
        this.previewY = this.layout.getCell(1, 1).centerY;
        // The preview box fills the space left of the grid, from x 16, and runs from row 1's
        // centre down to row 8's centre.
        this.previewWidth = (short)(GameData.screenWidth - gridWidth - 24 - this.previewX);
        this.previewHeight = (short)(this.layout.getCell(8, 1).centerY - this.previewY);
        // The info box starts 8 px below the grid and ends 39 px above the screen bottom.
        this.infoHeight = GameData.screenHeight - 31 - 8 - (this.layout.getCell(8, 1).y + this.layout.getCell(8, 1).height + 8);
        this.infoWidth = this.layout.getCell(8, 1).x + this.layout.getCell(8, 1).width - 12 - 4;
        this.infoY = this.layout.getCell(8, 1).y + this.layout.getCell(8, 1).height + 8;

        this.raceIndex = (byte) ScreenManager.random(0, 2);
        this.genderIndex = (byte) ScreenManager.random(0, 2);
        this.classIndex = (byte) ScreenManager.random(0, 4);
        this.inputDigitFromSelection();
    }

    /**
     * Draws the create screen: the framed grid with labels on odd rows and values on even rows,
     * the focus frame with animated arrows, the preview character and the scrolling info text.
     * Drawing is clipped 38 px above the bottom.
     */
    private void drawCreate(final Graphics graphics) {
        ChatManager.getInstance();
        ChatManager.drawTitle("T\u1ea1o Nh\u00e2n V\u1eadt");

        DrawUtil.setClip(0, 0, GameData.screenWidth, GameData.screenHeight - 38);
        // One frame covers all eight rows, each cell height tall, plus 4 px.
        DrawUtil.drawFrame(layout.getCell(1, 1).x, layout.getCell(1, 1).y, layout.getCell(1, 1).width, (layout.getCell(1, 1).height << 3) + 4,
                new int[]{14799766, 16772796}, true);
        for (int i = 1; i <= 8; i++) {
            if (i % 2 == 0) {
                DrawUtil.drawFrame(layout.getCell(i, 1).x + 2, layout.getCell(i, 1).y, layout.getCell(i, 1).width - 4, layout.getCell(i, 1).height,
                        new int[]{15768897, 14995858}, true);
                // Every value row except the name gets still arrows at both ends.
                if (i != 2) {
                    arrowSprites[0].draw(graphics, 0, 0, layout.getCell(i, 1).x + 2 + arrowInset, layout.getCell(i, 1).y + (arrowHeight >> 1));
                    arrowSprites[0].draw(graphics, 2, 0, layout.getCell(i, 1).x + layout.getCell(i, 1).width - arrowInset - 2, layout.getCell(i, 1).y + (arrowHeight >> 1));
                }
            }


            else if (i % 2 == 1) createLabelSprite.draw(graphics, createLabelFrames[i], 0, layout.getCell(i, 1).x + 2, layout.getCell(i, 1).y + 1);


            String s;
            if (i == 2) {
                s = newCharName;
            } else {
                if (i == 4) {
                    // The "n/2" counter is drawn at the right end of the label row above the
                    // value.
                    DrawUtil.drawString(String.valueOf(raceIndex + 1) + "/2", layout.getCell(i - 1, 1).x + layout.getCell(i - 1, 1).width, layout.getCell(i - 1, 1).y, 8142636, 24);
                    final String raceName = (raceIndex == 0) ? "Long T\u1ed9c" : "Ma T\u1ed9c";
                    layout.getCell(i, 1);
                    layout.getCell(i, 1);
                    final short centerX = layout.getCell(i, 1).centerX;
                    final short centerY = layout.getCell(i, 1).centerY;
                    layout.getCell(i, 1);
                    layout.getCell(i, 1);
                    DrawUtil.drawCenteredString(raceName, centerX, centerY, 8142636);
                    continue;
                }
                if (i == 6) {
                    DrawUtil.drawString(String.valueOf(genderIndex + 1) + "/2", layout.getCell(i - 1, 1).x + layout.getCell(i - 1, 1).width, layout.getCell(i - 1, 1).y, 8142636, 24);
                    final String genderName = (genderIndex == 0) ? "Nam" : "N\u1eef";
                    layout.getCell(i, 1);
                    layout.getCell(i, 1);
                    final short centerX = layout.getCell(i, 1).centerX;
                    final short centerY = layout.getCell(i, 1).centerY;
                    layout.getCell(i, 1);
                    layout.getCell(i, 1);
                    DrawUtil.drawCenteredString(genderName, centerX, centerY, 8142636);
                    continue;
                }
                // Only the name and class rows reach the shared centred-text drawing below; other
                // label rows stop here.
                if (i != 8) {
                    continue;
                }
                DrawUtil.drawString(String.valueOf(classIndex + 1) + "/4", layout.getCell(i - 1, 1).x + layout.getCell(i - 1, 1).width, layout.getCell(i - 1, 1).y, 8142636, 24);
                s = PlayerUnit.getTypeName((byte)(classIndex + 1));
            }
            layout.getCell(i, 1);
            layout.getCell(i, 1);
            final short centerX = layout.getCell(i, 1).centerX;
            final short centerY = layout.getCell(i, 1).centerY;
            layout.getCell(i, 1);
            layout.getCell(i, 1);
            DrawUtil.drawCenteredString(s, centerX, centerY, 8142636);
        }
        for (int i = 0; i < 4; ++i) {
            // Rows other than the name also get the two animated arrows over the still ones.
            if (createRow == i) {
                DrawUtil.drawFrame(layout.getCell(createFieldRows[createRow], 1).x + 2, layout.getCell(createFieldRows[createRow], 1).y, layout.getCell(createFieldRows[createRow], 1).width - 4, layout.getCell(createFieldRows[createRow], 1).height, new int[]{3947763}, false);
                if (i != 0) {
                    arrowSprites[0].draw(graphics, layout.getCell(createFieldRows[createRow], 1).x + 2 + arrowInset, layout.getCell(createFieldRows[createRow], 1).y + (arrowHeight >> 1));
                    arrowSprites[1].draw(graphics, layout.getCell(createFieldRows[createRow], 1).x + layout.getCell(createFieldRows[createRow], 1).width - arrowInset - 2, layout.getCell(createFieldRows[createRow], 1).y + (arrowHeight >> 1));
                }
            }
        }
        DrawUtil.drawFrame(previewX, previewY, previewWidth, previewHeight, new int[]{11301955, 14995858}, true);
        if (selectedCharacter != null) {
            // The character stands at the box centre x, three quarters of the way down.
            selectedCharacter.drawAt(graphics, previewX + (previewWidth >> 1), previewY + (previewHeight >> 1) + (previewHeight >> 2));
        }
        DrawUtil.drawFrame(previewX - 1, infoY, infoWidth, infoHeight, new int[]{15768897, 16642234}, true);
        TextUtil.drawScrollableLines(textLines, previewX + 2, infoY, infoHeight - 8, 9263661);
        DrawUtil.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Chooses the slot to select on entry: the last used slot if it still holds a character, else
     * the first occupied one of the other two in ascending order, else slot 0. Example: last slot
     * 1 empty, slot 0 empty and slot 2 occupied selects 2.
     */
    public final void resetSelection() {
        this.selectMode = 0;
        this.characterSelected = false;
        this.animX = 0;
        this.animY = 0;
        this.animStep = 0;
        this.needsRedraw = false;

        if ((BaseUnit) this.characters.get(new Integer(Settings.lastSlot)) != null) {
            this.selectedIndex = Settings.lastSlot;
            return;
        }
        byte[] array;
        if (Settings.lastSlot == 0) {
            array = new byte[] { 1, 2 };
        } else if (Settings.lastSlot == 1) {
            array = new byte[2];
            array[1] = 2;
        } else {
            array = new byte[2];
            array[1] = 1;
        }
        int found = 0;
        for (byte b2 = 0; b2 < 2; ++b2) {
            if (this.characters.containsKey(new Integer(array[b2]))) {
                this.selectedIndex = array[b2];
                found = -1;
                break;
            }
        }
        if (found == 0) {
            this.selectedIndex = 0;
        }
    }

    /**
     * Rebuilds all select screen grids on every paint: the middle 76% band holds the three slot
     * frames in the first row and the selected character's details in the second. The touch code
     * reads listLayout afterwards.
     */
    private void drawSelect(final Graphics graphics) {
        PanelRenderer.getInstance();
        PanelRenderer.drawBackdrop();
        drawTitleText("Ch\u1ecdn Nh\u00e2n V\u1eadt");
        screenGrid = new TileGrid((short) 0, (short) 0, GameData.screenWidth, GameData.screenHeight, (short) 3, (short) 1, new short[]{14, 76, 10}, new short[]{100});
        final short n = (short)(screenGrid.getCell(2, 1).x + 8);
        final short b = screenGrid.getCell(2, 1).y;
        final short n2 = (short)(screenGrid.getCell(2, 1).width - 16);
        final short d = screenGrid.getCell(2, 1).height;
        DrawUtil.drawFrame(n, b, n2, d, new int[] { 14995858, 14995858, 14995858, 16314576 }, true);

        listLayout = new TileGrid(n, b, n2, d, (short) 2, (short) 5, new short[] { 50, 50 }, new short[] { 2, 32, 32, 32, 2 });
        // Each slot frame is 90% of its cell's width and 70% of its height, centred in the cell.
        final short slot0Width = (short)(listLayout.getCell(1, 2).width * 90 / 100);
        final short slot0Height = (short)(listLayout.getCell(1, 2).height * 70 / 100);
        DrawUtil.drawFrame((short)(listLayout.getCell(1, 2).x + (listLayout.getCell(1, 2).width - slot0Width) / 2), (short)(listLayout.getCell(1, 2).y + (listLayout.getCell(1, 2).height - slot0Height) / 2), slot0Width, slot0Height,
                new int[] { (selectedIndex == 0) ? 16215570 : 11301955, (selectedIndex == 0) ? 16033125 : 14995858 }, true);
        final short slot1Width = (short)(listLayout.getCell(1, 3).width * 90 / 100);
        final short slot1Height = (short)(listLayout.getCell(1, 3).height * 70 / 100);
        DrawUtil.drawFrame((short)(listLayout.getCell(1, 3).x + (listLayout.getCell(1, 3).width - slot1Width) / 2), (short)(listLayout.getCell(1, 3).y + (listLayout.getCell(1, 3).height - slot1Height) / 2), slot1Width, slot1Height,
                new int[] { (selectedIndex == 1) ? 16215570 : 11301955, (selectedIndex == 1) ? 16033125 : 14995858 }, true);
        final short slot2Width = (short)(listLayout.getCell(1, 4).width * 90 / 100);
        final short slot2Height = (short)(listLayout.getCell(1, 4).height * 70 / 100);
        DrawUtil.drawFrame((short)(listLayout.getCell(1, 4).x + (listLayout.getCell(1, 4).width - slot2Width) / 2), (short)(listLayout.getCell(1, 4).y + (listLayout.getCell(1, 4).height - slot2Height) / 2), slot2Width, slot2Height,
                new int[] { (selectedIndex == 2) ? 16215570 : 11301955, (selectedIndex == 2) ? 16033125 : 14995858 }, true);
        for (byte slot = 0; slot < 3; slot++) {
            // Empty slots show an image, the highlighted one when that slot is selected.
            if ((BaseUnit) characters.get((int) slot) == null) {
                final short e = listLayout.getCell(1, slot + 2).centerX;
                final short n7 = (short)(listLayout.getCell(1, slot + 2).centerY + 20);
                if (selectedIndex == slot) {
                    final Image image = this.emptySlotSelected;
                    DrawUtil.drawImage(image, e - (image.getWidth() >> 1), n7 - (slot2Height >> 1) + (this.emptySlotSelected.getHeight() >> 1), 0);
                } else {
                    final Image image = this.emptySlotImage;
                    DrawUtil.drawImage(image, e - (image.getWidth() >> 1), n7 - (slot2Height >> 1) + (this.emptySlotImage.getHeight() >> 1), 0);
                }
            }
        }

        final short n8 = (short)(listLayout.getCell(2, 1).x + 8);
        final short b2 = listLayout.getCell(2, 1).y;
        // The details frame spans the whole second row less 8 px on each side.
        final short n9 = (short)(listLayout.getCell(2, 1).width + listLayout.getCell(2, 2).width + listLayout.getCell(2, 3).width + listLayout.getCell(2, 4).width + listLayout.getCell(2, 5).width - 16);
        final short b3 = (short)(listLayout.getCell(2, 1).height - 16);
        DrawUtil.drawFrame(n8, b2, n9, b3, new int[] { 12026667, 16442771 }, true);

        for (byte slot = 0; slot < 3; slot++) {
            final BaseUnit character;
            if ((character = (BaseUnit) characters.get((int) slot)) != null) {
                // Each character's pixel position is set to its slot centre, 20 px down, before
                // drawing.
                character.pixelX = listLayout.getCell(1, slot + 2).centerX;
                character.pixelY = (short)(listLayout.getCell(1, slot + 2).centerY + 20);
                character.drawAt(graphics, (int)character.pixelX, (int)character.pixelY);
            }
        }

        final BaseUnit character;
        if ((character = (BaseUnit) characters.get(new Integer(selectedIndex))) != null) {

            graphics.setColor(8142636);
            final String name = character.name;
            final byte level = character.level;
            final String raceNameOf = PlayerUnit.getTypeName(character.playerClass);
            // camp 1 is named as the first race and any other value as the second.
            final String s = (character.camp == 1) ? "Long T\u1ed9c" : "Ma T\u1ed9c";
            final String[] array = { "T\u00ean NV:", "C\u1ea5p \u0110\u1ed9:", "Ph\u00e1i:", "T\u1ed9c:" };
            final String[] array2 = { name, String.valueOf(level), raceNameOf, s };
            // Four rows of label (30%) and value (70%): name, level, class and race.
            infoGrid = new TileGrid(n8, b2, n9, b3, (short) 4, (short) 2, new short[] { 25, 25, 25, 25 }, new short[] { 30, 70 });
            for (int i = 0; i < 4; ++i) {
                final String label = array[i];
                infoGrid.getCell(i + 1, 1);
                infoGrid.getCell(i + 1, 1);
                final short labelCenterX = infoGrid.getCell(i + 1, 1).centerX;
                final short labelCenterY = infoGrid.getCell(i + 1, 1).centerY;
                infoGrid.getCell(i + 1, 1);
                infoGrid.getCell(i + 1, 1);
                DrawUtil.drawCenteredString(label, labelCenterX, labelCenterY, 8142636);
                DrawUtil.drawFrame(infoGrid.getCell(i + 1, 2).x, infoGrid.getCell(i + 1, 2).y + 2, infoGrid.getCell(1, 2).width, infoGrid.getCell(1, 2).height - 4, new int[] { 14995858, 16642234 }, true);
                final String value = array2[i];
                infoGrid.getCell(i + 1, 2);
                infoGrid.getCell(i + 1, 2);
                final short valueCenterX = infoGrid.getCell(i + 1, 2).centerX;
                final short valueCenterY = infoGrid.getCell(i + 1, 2).centerY;
                infoGrid.getCell(i + 1, 2);
                infoGrid.getCell(i + 1, 2);
                DrawUtil.drawCenteredString(value, valueCenterX, valueCenterY, 8142636);
            }

            if (!ChatManager.getInstance().pointerEnabled) {
                DrawUtil.drawString("Nh\u1ea5n \u3010*\u3011 \u0111\u1ec3 x\u00f3a", GameData.screenWidth / 2, infoGrid.getCell(4, 1).height + infoGrid.getCell(4, 1).y, 16711680, 17);
            }
        }

        // Keeps the softkeys in step with whether the selected slot is occupied.
        focusSlot(selectedIndex);

        ChatManager.getInstance();
        ChatManager.clearScreen();
    }

    /**
     * Marks the screen busy and sends the selected slot character's roleId, keeping the slot in
     * selectionData[0].
     */
    public final void deleteCharacter() {
        ChatManager.getInstance().setBusy(true);
        showDialog("X\u00f3a", (byte)-1, (byte)-1);
        selectionData[0] = (byte)selectedIndex;
        PacketSender.sendTargetId(((BaseUnit) characters.get(new Integer(selectedIndex))).roleId);
    }

    private void initCoords() {
        if (this.selectionRects == null) {
            // Centre slot at y 50, with side slots 60 px to each side at y 65.
            this.selectionRects = new int[] { (GameData.screenWidth - 43) / 2 + 7, 50, (GameData.screenWidth - 43) / 2 - 60 + 7, 65, (GameData.screenWidth - 43) / 2 + 60 + 7, 65 };
        }
    }

    /**
     * Focuses the slot and, when it holds a character, starts the step animation; an empty slot
     * sets selectMode to 2.
     */
    public final void selectSlot(final short s) {
        focusSlot(s);
        if (this.characters != null && this.characters.containsKey((int)s)) {
            if (this.selectMode == 2) {
                this.selectMode = 3;
                this.initCoords();
            }
            this.characterSelected = true;
            this.animX = 0;
            this.animY = 0;
            this.animStep = 0;
            return;
        }
        this.selectMode = 2;
    }

    /**
     * An occupied slot gets enter, delete and back softkeys; an empty one gets create and back.
     */
    private void focusSlot(final short selectedIndex) {
        this.selectedIndex = selectedIndex;
        if (this.characters != null && !this.characters.isEmpty() && this.characters.containsKey((int) selectedIndex)) {
            this.setSlots((byte)0, (byte)3, (byte)1);
            return;
        }
        this.setSlots((byte)2, (byte)-1, (byte)1);
    }

    /**
     * Writes the left, middle and right softkey actions that paint reads; -1 hides a key.
     */
    public final void setSlots(final byte b, final byte b2, final byte b3) {
        this.softkeyActions[0] = b;
        this.softkeyActions[1] = b2;
        this.softkeyActions[2] = b3;
    }
}
