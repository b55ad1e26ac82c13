package unnamed;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import game.SunGameStart;

/**
 * The stack of screen layers that ChatManager paints from the first entry up and updates from the
 * last entry down, and the small static helpers the screens share. setScreen with a byte id adds a
 * layer: 1 login, 2 world, 3 and 9 GameScreen, 4 MenuScreen, 5, 8 and 10 ItemMenu popups, 6 loading,
 * 7 DialogManager, 11 PuzzlePanel. setScreen with an int id removes that layer again.
 */
public final class ScreenManager {
    private static ScreenManager instance;
    private static final Random RANDOM = new Random();
    public static boolean started;
    public static boolean running;
    public byte[] layers;
    private byte[] savedLayers;
    public boolean realDevice;
    private static short nextSlot;
    private static short requestId;
    public static int[] lineWidths;

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * Starts with no layer; the game loop runs while running is true.
     */
    public static void init() {
        getInstance().layers = new byte[0];
        running = true;
    }

    public static void setCurrent(Displayable displayable) {
        SunGameStart.display.setCurrent(displayable);
    }

    /**
     * Adds layer id: its screen is reset, activated and put in its ChatManager slot.
     */
    public final void setScreen(byte id) {
        NetworkLink screen;
        switch (id) {
            case 1:
                screen = LoginScreen.getInstance() != null ? LoginScreen.getInstance() : new LoginScreen();
                break;
            case 2:
                screen = GameController.getInstance();
                break;
            case 3:
            case 9:
                screen = GameScreen.getInstance();
                // the layer it is on, which its callers remove to leave it
                GameScreen.getInstance().previousScreen = id;
                break;
            case 4:
                screen = MenuScreen.getInstance();
                break;
            case 6:
                screen = LoadingScreen.getInstance() != null ? LoadingScreen.getInstance() : new LoadingScreen();
                break;
            case 7:
                screen = DialogManager.getInstance();
                break;
            case 11:
                screen = PuzzlePanel.getInstance() != null ? PuzzlePanel.getInstance() : new PuzzlePanel();
                break;
            default:
                screen = ItemMenu.getInstance();
                break;
        }
        swapSlot(id, screen);
        screen.reset();
        screen.setActive(true);
        // a layer that is up already (a list shown again over itself) stays one layer
        for (int i = 0; i < layers.length; i++) {
            if (layers[i] == id) {
                return;
            }
        }
        byte[] grown = new byte[layers.length + 1];
        System.arraycopy(layers, 0, grown, 0, layers.length);
        grown[layers.length] = id;
        layers = grown;
    }

    /**
     * Removes layer id: its screen is deactivated and disposed, and its ChatManager slot emptied.
     */
    public final void setScreen(int id) {
        int at = -1;
        for (int i = 0; i < layers.length; i++) {
            if (layers[i] == id) {
                at = i;
            }
        }
        if (at < 0) {
            return;
        }
        byte[] shrunk = new byte[layers.length - 1];
        System.arraycopy(layers, 0, shrunk, 0, at);
        System.arraycopy(layers, at + 1, shrunk, at, shrunk.length - at);
        layers = shrunk;
        NetworkLink screen = swapSlot(id, null);
        if (screen != null) {
            screen.setActive(false);
            screen.dispose();
        }
    }

    /**
     * Puts screen in the ChatManager slot that paints layer id (1 and 2 main, 3 and 9 overlay,
     * 4 menu, 6 loading, 7 dialog box, 11 puzzle panel, the rest popups) and returns what was there.
     */
    private static NetworkLink swapSlot(int id, NetworkLink screen) {
        ChatManager canvas = ChatManager.getInstance();
        NetworkLink old;
        switch (id) {
            case 1:
            case 2:
                old = canvas.mainScreen;
                canvas.mainScreen = screen;
                break;
            case 3:
            case 9:
                old = canvas.overlayScreen;
                canvas.overlayScreen = screen;
                break;
            case 4:
                old = canvas.menuScreen;
                canvas.menuScreen = screen;
                break;
            case 6:
                old = canvas.chatScreen;
                canvas.chatScreen = screen;
                break;
            case 7:
                old = canvas.battleScreen;
                canvas.battleScreen = screen;
                break;
            case 11:
                old = canvas.mapScreen;
                canvas.mapScreen = screen;
                break;
            default:
                old = canvas.dialogScreen;
                canvas.dialogScreen = screen;
                break;
        }
        // The screen under GameScreen takes no keys while it is up (it still runs), nor the key
        // that closes it; the world none under a dialog box, a popup or a menu either (the login
        // screen goes on under them: its waits end there).
        if (id != 1 && id != 2 && id != 6 && id != 11) {
            if (canvas.mainScreen != null) {
                canvas.mainScreen.setActive(canvas.overlayScreen == null && (!(canvas.mainScreen instanceof GameController)
                    || canvas.battleScreen == null && canvas.dialogScreen == null && canvas.menuScreen == null));
            }
            if (screen == null) {
                canvas.clearKeys();
            }
        }
        return old;
    }

    /**
     * Removes the top layer.
     */
    public final void goBack() {
        if (layers.length > 0) {
            setScreen((int) layers[layers.length - 1]);
        }
    }

    /**
     * Removes every layer but the world (2) and the loading screen (6) that a map change has just
     * put over it.
     */
    public static void clearScreens() {
        byte[] ids = getInstance().layers;
        for (int i = ids.length - 1; i >= 0; i--) {
            if (ids[i] != 2 && ids[i] != 6) {
                getInstance().setScreen((int) ids[i]);
            }
        }
    }

    /**
     * Removes every layer and the key state, and puts the login screen back, out of the world,
     * where the character list comes again (1041).
     */
    public final void reset() {
        GameData.weatherType = 0;
        for (int i = layers.length - 1; i >= 0; i--) {
            setScreen((int) layers[i]);
        }
        setScreen((byte) 1);
        ChatManager.getInstance().clearKeys();
    }

    /**
     * The login slide show draws on its own: only the login layer stays until restoreLayers.
     */
    public static void clearLayers() {
        ScreenManager manager = getInstance();
        manager.savedLayers = manager.layers;
        manager.layers = new byte[] {1};
    }

    public static void restoreLayers() {
        ScreenManager manager = getInstance();
        if (manager.savedLayers != null) {
            manager.layers = manager.savedLayers;
            manager.savedLayers = null;
        }
    }

    public static void resetInput() {
        ChatManager.getInstance().clearKeys();
    }

    /**
     * Shows message in the message dialog (layer 7).
     */
    public static void showPopup(String title, String message, byte[] buttons) {
        getInstance().setScreen((byte) 7);
        DialogManager.getInstance().showMessage((byte) 102, message, (byte) 2);
    }

    /**
     * Saved effect level 1 is the luxurious display, 0 the normal one.
     */
    public static void applyEffectLevel() {
        GameData.effectsEnabled = Settings.effectLevel == 1;
    }

    public static void openUrl(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            System.err.println("Exception!! openUrl: " + e);
        }
    }

    /**
     * Reserves count rows of the tile table and returns the first.
     */
    public final short allocateSlots(short count) {
        short first = nextSlot;
        nextSlot += count;
        return first;
    }

    public static void prepareNpcSlots(short count) {
        GameMap.getInstance().npcPositions = new byte[count][2];
        GameState.getInstance().npcs = new Hashtable(count);
    }

    public static short nextRequestId(short step) {
        requestId += step;
        return requestId;
    }

    /** The icon folder for the screen's size. */
    public static String getFontA() {
        return GameData.viewWidth < 640 ? "ui" : "ui_v5";
    }

    /** The icon folder of the small screen. */
    public static String getFontB() {
        return "ui";
    }

    public static void storeLineWidths(int[] widths) {
        lineWidths = widths;
    }

    /** A number from low up to, but not including, high. */
    public static int random(int low, int high) {
        return low + (RANDOM.nextInt() & 0x7fffffff) % (high - low);
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /** The largest value; 0 for none (an empty notice's line widths). */
    public static int maxOf(int[] values) {
        int max = values.length == 0 ? 0 : values[0];
        for (int i = 1; i < values.length; i++) {
            if (values[i] > max) {
                max = values[i];
            }
        }
        return max;
    }

    /**
     * True when the rectangle x, y, width, height meets box {x, y, width, height}.
     */
    public static boolean contains(int[] box, int x, int width, int y, int height) {
        return x < box[0] + box[2] && box[0] < x + width && y < box[1] + box[3] && box[1] < y + height;
    }

    /** Names are letters and digits only. */
    public static boolean hasInvalidChars(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isLetterOrDigit(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    // Hidden strings stay hidden: these hand their argument on unchanged.
    public static String parseHex(String text) {
        return text;
    }

    public static String decode(String text) {
        return text;
    }

    public static String unscramble(String text) {
        return text;
    }

    public static String decodeText(String text) {
        return text;
    }

    public static String bytesToText(String text) {
        return text;
    }

    public static String wrapUrl(String text) {
        return text;
    }

    public static byte[] decodeBytes(String text) {
        return text.getBytes();
    }

    public static String toText(byte[] bytes) {
        return new String(bytes);
    }
}
