package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Settings and what the client keeps, from the game's start against the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PrefsTest extends WorldTest.InWorld {

    /** Menu, Settings (the 10th item), the given item of the settings menu. */
    static void settings(char item) throws Exception {
        WorldTest.mainMenu();
        for (int i = 0; i < 12 && (Byte) StartTest.field(MenuScreen.getInstance(), "selectedIndex") != 9; i++) {
            key(StartTest.RIGHT);
        }
        key(OK);
        WorldTest.waitFor("the settings menu", RankTest.menu(60), 3);
        key(item);
    }

    /**
     * Menu, Settings, System (60): Right turns the display effect to luxurious, Down to World chat,
     * Right to Off, and the player info's row (2) to Level; OK keeps them (Settings) and sends the
     * auto-sell (14849 5). The effects are on; opened again, the rows show what was kept; the
     * world channel's lines no longer reach the World tab.
     */
    @Test
    public void a_systemSettings() throws Exception {
        settings('2');
        WorldTest.waitFor("the system settings", screen(60), 5);
        assertFalse(StartTest.paintFails());
        key(StartTest.RIGHT);
        key(StartTest.DOWN);
        key(StartTest.RIGHT);
        key(StartTest.DOWN);
        key(StartTest.RIGHT);
        key(OK);
        WorldTest.waitFor("the settings kept", new WorldTest.Condition() {
            public boolean holds() {
                return !Settings.showWorldChat;
            }
        }, 3);
        assertEquals(1, Settings.layerMode);
        assertTrue(GameData.effectsEnabled);
        settings('2');
        WorldTest.waitFor("the system settings", screen(60), 5);
        assertEquals((byte) 1, StartTest.field(GameScreen.getInstance(), "equipCursor"));
        assertEquals((byte) 1, StartTest.field(GameScreen.getInstance(), "activeBox"));
        backToTheWorld();
        ChatTest.chatForm();
        ChatTest.write("Xin ch\u00e0o", "", 2);
        StartTest.frames(40);
        assertEquals(null, GameState.getInstance().worldLog);
        backToTheWorld();
    }

    /** Back (at most four times) until the world is up. */
    static void backToTheWorld() throws Exception {
        for (int i = 0; i < 4 && !WorldTest.world.holds(); i++) {
            key(StartTest.BACK);
        }
    }

    /**
     * Menu, Settings, Shortcuts (-81): Right to the second tab asks 7427 and lists its reply, the
     * special items: Down and 2 put the first (the pet whistle) on key 2 as an item. Up, Right to
     * the functions' tab, Down into its grid, 9 to the bar's second page and 1 puts the
     * first function (19) on its first key (slot 13, where the world horn was; 1043 1). The
     * stand-in keeps it: after Escape lag the bar holds it there.
     */
    @Test
    public void b_shortcuts() throws Exception {
        settings('1');
        WorldTest.waitFor("the shortcuts", screen(-81), 5);
        GameState.getInstance().nameTable = null;
        key(StartTest.RIGHT);
        WorldTest.waitFor("7427's items in the grid", new WorldTest.Condition() {
            public boolean holds() {
                return GameState.getInstance().nameTable != null;
            }
        }, 3);
        key(StartTest.DOWN);
        key('2');
        byte slot = ChatManager.getInstance().slotIndices[1];
        assertEquals(3, GameState.getInstance().guildGrid[slot][4]);
        assertEquals(((RecordData) GameState.getInstance().nameTable.get(0)).id, GameState.getInstance().guildGrid[slot][0]);
        key(StartTest.UP);
        key(StartTest.RIGHT);
        key(StartTest.DOWN);
        key('9');
        key('1');
        assertEquals(1, GameState.getInstance().guildGrid[13][4]);
        assertEquals(19, GameState.getInstance().guildGrid[13][0]);
        assertFalse(StartTest.paintFails());
        backToTheWorld();
        WorldTest.mainMenu();
        key('9');
        key('1');
        SettingsTest.backInTheWorld();
        WorldTest.waitFor("the function on the second page's key 1", new WorldTest.Condition() {
            public boolean holds() {
                return GameState.getInstance().guildGrid[13][4] == 1 && GameState.getInstance().guildGrid[13][0] == 19;
            }
        }, 5);
    }

    /**
     * Rule: key 1 (slot 0) walks, as the up key (slot 9) does: key 1 takes the next slot from 9 on
     * that does not walk (10), and key 2 keeps its own.
     */
    @Test
    public void ba_aWalkingDigitKey() throws Exception {
        int[][] grid = GameState.getInstance().guildGrid;
        try {
            GameState.getInstance().guildGrid = new int[26][6];
            GameState.getInstance().guildGrid[0] = new int[] {1, 0, 0, 0, 1, 0};
            GameState.getInstance().guildGrid[9] = new int[] {2, 0, 0, 0, 1, 0};
            ChatManager.getInstance().loadCategorySlots();
            assertEquals(10, ChatManager.getInstance().slotIndices[0]);
            assertEquals(1, ChatManager.getInstance().slotIndices[1]);
        } finally {
            GameState.getInstance().guildGrid = grid;
            ChatManager.getInstance().loadCategorySlots();
        }
    }

    /**
     * The bag's special tab: Set shortcut on the pet whistle opens the key picker; Right and OK
     * put it on the next key, off key 5 (1043 3); the stand-in keeps it there.
     */
    @Test
    public void c_itemShortcut() throws Exception {
        BagTest.openTheBag();
        BagTest.toTab(36);
        pick("\u0110\u1eb7t Ph\u00edm T\u1eaft");
        WorldTest.waitFor("the key picker", new WorldTest.Condition() {
            public boolean holds() {
                return GameScreen.getInstance().dialog != null;
            }
        }, 5);
        key(StartTest.RIGHT);
        final byte slot = ChatManager.getInstance().slotIndices[GameScreen.getInstance().dialog.selectedIndex];
        key(OK);
        assertEquals(3, GameState.getInstance().guildGrid[slot][4]);
        assertEquals(2, GameState.getInstance().guildGrid[slot][0]);
        backToTheWorld();
        WorldTest.mainMenu();
        key('9');
        key('1');
        SettingsTest.backInTheWorld();
        WorldTest.waitFor("the whistle on its new key only", new WorldTest.Condition() {
            public boolean holds() {
                return GameState.getInstance().guildGrid[slot][0] == 2 && GameState.getInstance().guildGrid[4][4] == 0;
            }
        }, 5);
    }

    /** Menu, Support, Info (-84): the page paints (its labels as the code holds them, the player's name, the year); Back closes it. */
    @Test
    public void d_infoPage() throws Exception {
        WorldTest.mainMenu();
        key('9');
        key('3');
        WorldTest.waitFor("the info page", screen(-84), 5);
        assertFalse(StartTest.paintFails());
        key(StartTest.BACK);
        WorldTest.waitFor("the page closed", new WorldTest.Condition() {
            public boolean holds() {
                return ChatManager.getInstance().overlayScreen == null;
            }
        }, 3);
        backToTheWorld();
    }

    /**
     * What a new run starts from: the options and the account as the program holds them before it
     * reads the record store. Escape lag enters the world again, which reads the options back
     * (world chat off, the player info's Level, the display effect); Back from the character list
     * leads to the login, whose form reads the account back.
     */
    @Test
    public void e_keptAcrossRuns() throws Exception {
        Settings.showWorldChat = true;
        Settings.layerMode = 0;
        Settings.effectLevel = -1;
        WorldTest.mainMenu();
        key('9');
        key('1');
        SettingsTest.backInTheWorld();
        assertFalse(Settings.showWorldChat);
        assertEquals(1, Settings.layerMode);
        assertEquals(1, Settings.effectLevel);
        WorldTest.mainMenu();
        key('9');
        key('1');
        WorldTest.waitFor("the character list", new WorldTest.Condition() {
            public boolean holds() {
                return StartTest.login().state == 10;
            }
        }, 10);
        Settings.account = null;
        for (int i = 0; i < 4 && StartTest.login().state != 2; i++) {
            key(StartTest.BACK);
            StartTest.frames(10);
        }
        StartTest.pickMenuItem(0, 1);
        StartTest.waitForState(4, 2);
        assertEquals("walker1", StartTest.login().accountName);
    }
}
