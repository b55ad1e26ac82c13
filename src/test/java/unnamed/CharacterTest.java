package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.waitFor;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The character jobs from the game's start against the stand-in: the own character's info, another player's. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterTest extends WorldTest.InWorld {

    /** The text of the info screen's list (scr -7), its lines joined. */
    static String shown() throws Exception {
        String[] lines = (String[]) StartTest.field(StartTest.field(GameScreen.getInstance(), "cursor"), "lines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]);
        }
        return text.toString();
    }

    /**
     * A monster killed gives experience (1028; ten levels of it, 1026) and gold (1027); left soft opens the quick menu
     * (-30), 4 its "Thuộc Tính": scr -7 shows the stats (1025) with them; Right shows the next tab.
     */
    @Test
    public void a_viewTheOwnCharacterInfo() throws Exception {
        final Monster monster = (Monster) WorldTest.target(Monster.class);
        key(StartTest.BACK);
        waitFor("its death", new WorldTest.Condition() {
            public boolean holds() {
                return monster.hp == 0;
            }
        }, 5);
        key(OK);
        waitFor("the quick menu", new WorldTest.Condition() {
            public boolean holds() {
                return ChatManager.getInstance().menuScreen == MenuScreen.getInstance() && MenuScreen.getInstance().screenType == -30;
            }
        }, 3);
        key(StartTest.FOUR);
        waitFor("the info screen", new WorldTest.Condition() {
            public boolean holds() {
                return ChatManager.getInstance().overlayScreen == GameScreen.getInstance() && GameScreen.getInstance().screenId == -7;
            }
        }, 3);
        assertFalse(StartTest.paintFails());
        String text = shown();
        assertTrue(text, text.indexOf("Kinh Nghi\u1ec7m: 0 / 100") >= 0 && text.indexOf("V\u00e0ng: 65") >= 0);
        key(StartTest.RIGHT);
        assertTrue(shown(), shown().indexOf("S\u1ee9c M\u1ea1nh: 16") >= 0);
        assertFalse(StartTest.paintFails());
    }

    static WorldTest.Link rival;
    static int rivalId;

    /**
     * A second player (a plain socket) comes to map 1 beside the player; 4 lets players be picked,
     * * picks him, right soft opens his menu; 1, "Kiểm Tra", opens scr -6 on him and asks for his
     * equipment (7441 → 7442) under his info text; left soft on its first slot offers "Xem Thuộc Tính",
     * which shows the item.
     */
    @Test
    public void b_inspectAnotherPlayersEquipment() throws Exception {
        // right soft leaves the info screen for the menu, and the menu for the world
        key(StartTest.BACK);
        waitFor("the menu", new WorldTest.Condition() {
            public boolean holds() {
                return ChatManager.getInstance().overlayScreen == null && ChatManager.getInstance().menuScreen != null;
            }
        }, 3);
        key(StartTest.BACK);
        waitFor("the world", WorldTest.world, 3);
        rival = new WorldTest.Link(WorldTest.server.getPort());
        rivalId = rival.enter("rival2", "Rival");
        rival.send(1031, new byte[] {4});
        waitFor("the rival", new WorldTest.Condition() {
            public boolean holds() {
                return GameState.getInstance().players.get(Integer.valueOf(rivalId)) != null;
            }
        }, 5);
        key(StartTest.FOUR);
        assertEquals("Rival", ((BaseUnit) WorldTest.target(BaseUnit.class)).name);
        key(StartTest.BACK);
        waitFor("his menu", new WorldTest.Condition() {
            public boolean holds() {
                return ChatManager.getInstance().dialogScreen == ItemMenu.getInstance();
            }
        }, 3);
        key(StartTest.ONE);
        waitFor("his equipment", new WorldTest.Condition() {
            public boolean holds() {
                return GameScreen.getInstance().screenId == -6 && GameState.getInstance().objectTable != null;
            }
        }, 5);
        assertEquals("Rival", GameState.getInstance().previewUnit.name);
        assertTrue(String.join("", GameScreen.getInstance().items2).indexOf("Rival") >= 0);
        assertFalse(StartTest.paintFails());
        key(OK);
        waitFor("the slot's menu", new WorldTest.Condition() {
            public boolean holds() {
                return ChatManager.getInstance().dialogScreen == ItemMenu.getInstance();
            }
        }, 3);
        key(OK);
        waitFor("the weapon", new WorldTest.Condition() {
            public boolean holds() throws Exception {
                return InfoScreen.getInstance() != null && "Ki\u1ebfm G\u1ed7".equals(StartTest.field(InfoScreen.getInstance(), "title"));
            }
        }, 3);
        assertFalse(StartTest.paintFails());
    }

    /** On scr -6 only a slot that holds an item offers "Xem Thuộc Tính": Down to an empty slot, OK offers nothing. */
    @Test
    public void c_anEmptySlotOffersNothing() throws Exception {
        key(StartTest.BACK);
        waitFor("the item's text closed", new WorldTest.Condition() {
            public boolean holds() {
                return InfoScreen.getInstance() == null && ChatManager.getInstance().dialogScreen == null;
            }
        }, 3);
        key(StartTest.DOWN);
        assertEquals(1, GameScreen.getInstance().closeButton.selected);
        key(OK);
        StartTest.frames(10);
        assertEquals(null, ChatManager.getInstance().dialogScreen);
        assertEquals(-6, GameScreen.getInstance().screenId);
        rival.socket.close();
    }

    /** With a craft (24082 1), the character menu ends in its entry; OK on it throws nothing. */
    @Test
    public void d_theCraftEntry() throws Exception {
        ItemDetailTest.toTheWorld();
        GameController.getInstance().direction = 1;
        WorldTest.mainMenu();
        key(OK);
        waitFor("the character menu", RankTest.menu(-5), 3);
        String[] items = (String[]) StartTest.field(MenuScreen.getInstance(), "items");
        assertEquals(MenuLabels.craftOptions[0], items[4]);
        for (int i = 0; i < 4; i++) {
            key(StartTest.RIGHT);
        }
        StartTest.err.reset();
        key(OK);
        StartTest.frames(5);
        assertTrue(StartTest.err.toString(), StartTest.err.toString().indexOf("DCanvas run") < 0);
        GameController.getInstance().direction = 0;
    }
}
