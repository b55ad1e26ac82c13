package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.StartTest.DOWN;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.WorldTest.Condition;

/** The rankings from the game's start against the stand-in: a new character in the world, a second one made by a plain socket. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankTest {

    @BeforeClass
    public static void enterTheWorld() throws Exception {
        WorldTest.startWithACharacter();
        new WorldTest().a_enterTheWorld();
        // a second account's character of the other race (2), not in the world
        WorldTest.Link other = new WorldTest.Link(WorldTest.server.getPort());
        other.send(618, "null", "ranker2", "secret2");
        other.await(783);
        other.send(610, "ranker2", "secret2");
        other.await(735);
        other.send(619, (byte) 0, "Ranker", (byte) 2, (byte) 1, (byte) 1);
        other.await(753);
        other.socket.close();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        WorldTest.server.close();
    }

    /** The ranking page (23840) is up with this many rows, in the list screen -51. */
    static Condition page(final int rows) {
        return new Condition() {
            public boolean holds() {
                return ChatManager.getInstance().overlayScreen == GameScreen.getInstance() && GameScreen.getInstance().screenId == -51
                    && GameState.getInstance().vecD != null && GameState.getInstance().vecD.size() == rows
                    && GameScreen.getInstance().itemCount == rows && !ChatManager.getInstance().overlayVisible;
            }
        };
    }

    /**
     * Menu, Character, Ranking asks for the rankings (23833 0 → 23841): the category menu (-15)
     * shows the stand-in's category; OK asks for its ranking (23833 1 → 23840): both characters by
     * level under the page's titles; OK on a row offers the row options (the ranking's races), and
     * the second, Ma Toc, asks again with it (23833 1, kind 3): only the other character's row.
     */
    @Test
    public void a_rankings() throws Exception {
        // a tap on the menu button
        int x = GameController.getInstance().cameraX, y = GameController.getInstance().cameraY;
        StartTest.access.pointerPressed(x, y);
        StartTest.frames(2);
        StartTest.access.pointerReleased(x, y);
        WorldTest.waitFor("the main menu", menu(0), 5);
        key(OK);
        WorldTest.waitFor("the character menu", menu(-5), 3);
        for (int i = 0; i < 3; i++) {
            key(StartTest.RIGHT);
        }
        key(OK);
        WorldTest.waitFor("the category menu", menu(-15), 5);
        assertEquals("C\u1ea5p \u0110\u1ed9", GameState.getInstance().stringsA[0]);
        key(OK);
        WorldTest.waitFor("the ranking", page(2), 5);
        assertEquals("Walker", ((ItemGroup) GameState.getInstance().vecD.elementAt(0)).name);
        assertEquals(1, ((ItemGroup) GameState.getInstance().vecD.elementAt(0)).position);
        assertEquals("B\u1ea3ng X\u1ebfp H\u1ea1ng C\u1ea5p \u0110\u1ed9", GameScreen.getInstance().title2);
        assertEquals("H\u1ea1ng", GameState.getInstance().rankHeaders[0]);
        assertFalse(StartTest.paintFails());
        key(OK);
        WorldTest.waitFor("the row options", new Condition() {
            public boolean holds() {
                return ChatManager.getInstance().dialogScreen == ItemMenu.getInstance();
            }
        }, 3);
        assertFalse(StartTest.paintFails());
        key(DOWN);
        key(OK);
        WorldTest.waitFor("the other race's ranking", new Condition() {
            public boolean holds() throws Exception {
                return page(1).holds() && ((ItemGroup) GameState.getInstance().vecD.elementAt(0)).name.equals("Ranker");
            }
        }, 5);
        assertFalse(StartTest.paintFails());
    }

    /** The main menu (MenuScreen) is up with this menu. */
    static Condition menu(final int type) {
        return new Condition() {
            public boolean holds() {
                return ChatManager.getInstance().menuScreen == MenuScreen.getInstance() && MenuScreen.getInstance().screenType == type;
            }
        };
    }
}
