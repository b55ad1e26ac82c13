package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the start jobs rest on: the layer stack, the key masks, the Settings store. */
public class RulesTest {

    static ChatManager canvas;

    @BeforeClass
    public static void startCanvas() throws Exception {
        AutoKeyTest.startEmulator();
        GameData.init();
        canvas = new ChatManager();
        ScreenManager.init();
    }

    /** setScreen(byte) adds a layer and fills its ChatManager slot; setScreen(int) takes it out again. */
    @Test
    public void layersAreAddedAndRemovedWithTheirSlots() {
        ScreenManager screens = ScreenManager.getInstance();
        screens.layers = new byte[0];
        screens.setScreen((byte) 1);
        screens.setScreen((byte) 7);
        assertArrayEquals(new byte[] {1, 7}, screens.layers);
        assertSame(LoginScreen.getInstance(), canvas.mainScreen);
        assertSame(DialogManager.getInstance(), canvas.battleScreen);
        screens.setScreen(1);
        assertArrayEquals(new byte[] {7}, screens.layers);
        assertNull(canvas.mainScreen);
        assertSame(DialogManager.getInstance(), canvas.battleScreen);
        screens.setScreen(7);
        assertEquals(0, screens.layers.length);
        assertNull(canvas.battleScreen);
    }

    /** With no dialog box up a dialog opens it; while one is up, one of a priority not above its own stays out. */
    @Test
    public void aDialogBoxKeepsLowerPrioritiesOut() {
        ScreenManager screens = ScreenManager.getInstance();
        screens.layers = new byte[0];
        assertTrue(GameController.canShowDialog((byte) 4, (byte) 4));
        assertArrayEquals(new byte[] {7}, screens.layers);
        assertFalse(GameController.canShowDialog((byte) 1, (byte) 1));
        assertTrue(GameController.canShowDialog((byte) 1, (byte) 5));
        assertArrayEquals(new byte[] {7}, screens.layers);
        screens.setScreen(7);
    }

    /** A screen on layer 1 that keeps what the canvas shows it each frame. */
    static class Probe implements NetworkLink {
        int pressed, released, pressedFrames;
        int heldMask;
        boolean held;

        public void reset() {
        }

        public void setActive(boolean active) {
        }

        public void paint(Graphics g) {
        }

        public void dispose() {
        }

        public void sendCommand(int elapsed) {
            if (canvas.pressedKeys != 0) {
                pressedFrames++;
            }
            pressed |= canvas.pressedKeys;
            released |= canvas.releasedKeys;
            held = canvas.isHeld(heldMask);
        }
    }

    /** Each key code gives its mask; a press is seen for one frame, held until its release, then released. */
    @Test
    public void keysSetTheirMasksFrameByFrame() throws Exception {
        Probe probe = new Probe();
        canvas.mainScreen = probe;
        ScreenManager.getInstance().layers = new byte[] {1};
        new Thread(canvas).start();
        // 5, the QWERTY and QWERTZ letters of 3, #, *, soft left, soft right, fire, clear, the four directions.
        int[] codes = {53, 121, 122, 35, 42, -6, -7, -5, -8, -1, -2, -3, -4, 999};
        int[] masks = {32, 8, 8, 1024, 2048, 65536, 131072, 262144, 524288, 4096, 8192, 16384, 32768, 0};
        for (int i = 0; i < codes.length; i++) {
            probe.pressed = probe.released = probe.pressedFrames = 0;
            probe.heldMask = masks[i];
            canvas.keyPressed(codes[i]);
            StartTest.frames(3);
            assertEquals("code " + codes[i], masks[i], probe.pressed);
            assertEquals(masks[i] == 0 ? 0 : 1, probe.pressedFrames);
            assertEquals(masks[i] != 0, probe.held);
            canvas.keyReleased(codes[i]);
            StartTest.frames(2);
            assertEquals(masks[i], probe.released);
            assertFalse(probe.held);
        }
        ScreenManager.running = false;
    }

    /** The last server and slot share one record; the device id has its own. */
    @Test
    public void serverSlotAndDeviceIdComeBack() {
        Settings.saveServer((short) 12);
        Settings.saveLastSlot((byte) 2);
        Settings.saveDeviceId("4711");
        Settings.lastServerId = -1;
        Settings.lastSlot = 0;
        Settings.deviceId = null;
        Settings.loadGeneral();
        Settings.loadDeviceId();
        assertEquals(12, Settings.lastServerId);
        assertEquals(2, Settings.lastSlot);
        assertEquals("4711", Settings.deviceId);
    }

    /** The eight system options (the settings screen's cursors) and the quick phrases come back. */
    @Test
    public void systemOptionsAndQuickPhrasesComeBack() {
        Settings.quickTags = new String[] {"xin chao", "tam biet"};
        Settings.saveHotkeys((byte) 1, (byte) 0, (byte) 1, (byte) 3, (byte) 2, (byte) 0, (byte) 1, (byte) 4);
        Settings.showWorldChat = Settings.autoTargetEnabled = true;
        Settings.chatEnabled = Settings.showAllPlayers = Settings.autoMoveEnabled = false;
        Settings.effectLevel = Settings.layerMode = Settings.quality = 0;
        Settings.quickTags = null;
        Settings.load();
        assertFalse(Settings.showWorldChat);
        assertTrue(Settings.chatEnabled);
        assertTrue(Settings.showAllPlayers);
        assertEquals(3, Settings.effectLevel);
        assertEquals(2, Settings.layerMode);
        assertTrue(Settings.autoMoveEnabled);
        assertFalse(Settings.autoTargetEnabled);
        assertEquals(4, Settings.quality);
        assertArrayEquals(new String[] {"xin chao", "tam biet"}, Settings.quickTags);
    }

    /** A route from (from) to (to) on the map, replayed step by step; the tile it ends on, or null. */
    static int[] walk(int fromX, int fromY, int toX, int toY) {
        byte[] path = new PathFinder((byte) fromX, (byte) fromY, (byte) toX, (byte) toY, (byte) 0, (byte) 0).findPath();
        if (path == null) {
            return null;
        }
        int x = fromX, y = fromY;
        for (int i = 0; i < path.length; i++) {
            x += path[i] == 3 ? -1 : path[i] == 4 ? 1 : 0;
            y += path[i] == 1 ? -1 : path[i] == 2 ? 1 : 0;
            assertTrue("step " + i + " onto a wall", GameMap.instance.isWalkable(x, y));
        }
        return new int[] {x, y, path.length};
    }

    /**
     * PathFinder on a 6 x 5 map walled down column 3 but for its last row: the route goes round
     * the wall's end by the shortest way; a walled-in goal, a wall as the goal and the start as the
     * goal have no route.
     */
    @Test
    public void pathFinderDetoursRoundWallsAndFindsNoRouteWhereThereIsNone() {
        GameMap map = new GameMap();
        map.mapCols = 6;
        map.mapRows = 5;
        map.cells = new short[5][6];
        for (int row = 0; row < 4; row++) {
            map.cells[row][3] = -1;
        }
        int[] end = walk(1, 0, 5, 0);
        assertArrayEquals(new int[] {5, 0, 12}, end);
        assertNull(walk(1, 0, 3, 1));
        map.cells[4][3] = -1;
        assertNull(walk(1, 0, 5, 0));
        assertNull(walk(1, 0, 1, 0));
    }
}
