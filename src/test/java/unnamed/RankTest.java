package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.DOWN;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.WorldTest.Condition;

/** The rankings from the game's start against the stand-in: a new character in the world, a second one made by a plain socket. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankTest extends WorldTest.InWorld {

    @BeforeClass
    public static void makeASecondCharacter() throws Exception {
        // a second account's character of the other race (the new character's is drawn at random), not in the world
        WorldTest.Link other = new WorldTest.Link(WorldTest.server.getPort());
        other.character("ranker2", "Ranker", (byte) (3 - PlayerUnit.active.camp));
        other.socket.close();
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
     * the other character's race asks again with it (23833 1, kind 3): only his row.
     */
    @Test
    public void a_rankings() throws Exception {
        WorldTest.mainMenu();
        // the world takes no keys under it
        assertFalse(GameController.getInstance().active);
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
        // the rows are drawn in their columns: the offline character's in grey
        assertTrue(StartTest.shows(GameData.statValues[0]));
        key(OK);
        WorldTest.waitFor("the row options", popup, 3);
        // the popup draws its rows: the picked one on its orange
        assertTrue(StartTest.shows(16753705));
        pickRace(3 - PlayerUnit.active.camp);
        WorldTest.waitFor("the other race's ranking", new Condition() {
            public boolean holds() throws Exception {
                return page(1).holds() && ((ItemGroup) GameState.getInstance().vecD.elementAt(0)).name.equals("Ranker");
            }
        }, 5);
        assertFalse(StartTest.paintFails());
    }

    /**
     * After a pick the next popup lists the ranking's entries (menuBranches), which it reads: the
     * stand-in's has options (kind 1), so the popup comes again with them (mapA); the own race
     * asks for its page, with the entry's id (23833 1, kind 3).
     */
    @Test
    public void b_theNextPickOffersTheRankingsOptionsAgain() throws Exception {
        key(OK);
        WorldTest.waitFor("the rankings", popup, 3);
        String[] rankings = (String[]) StartTest.field(ItemMenu.getInstance(), "items");
        assertTrue(rankings.length == 1 && rankings[0].endsWith("C\u1ea5p \u0110\u1ed9"));
        key(OK);
        WorldTest.waitFor("the options again", new Condition() {
            public boolean holds() throws Exception {
                return popup.holds() && !GameScreen.getInstance().dialogOpen
                    && ((String[]) StartTest.field(ItemMenu.getInstance(), "items"))[0].endsWith("Long T\u1ed9c");
            }
        }, 3);
        pickRace(PlayerUnit.active.camp);
        WorldTest.waitFor("the own race's ranking", new Condition() {
            public boolean holds() throws Exception {
                return page(1).holds() && ((ItemGroup) GameState.getInstance().vecD.elementAt(0)).name.equals("Walker");
            }
        }, 5);
    }

    /**
     * Rule: a ranking whose entry has no options (its fourth field 0) offers its rows none (the
     * left soft key does nothing).
     */
    @Test
    public void c_rowOptionsOnlyWhereTheRankingHasThem() throws Exception {
        String[] entry = (String[]) GameState.getInstance().menuBranches.elementAt(0);
        entry[3] = "0";
        GameScreen.getInstance().reloadItems();
        assertEquals(100, ((byte[]) StartTest.field(GameScreen.getInstance(), "selection"))[1]);
        key(OK);
        StartTest.frames(10);
        assertFalse(popup.holds());
    }

    /** In the row options: the race (1 or 2), then OK. */
    static void pickRace(int race) throws Exception {
        if (race == 2) {
            key(DOWN);
        }
        key(OK);
    }

    static final Condition popup = new Condition() {
        public boolean holds() {
            return ChatManager.getInstance().dialogScreen == ItemMenu.getInstance();
        }
    };

    /** The main menu (MenuScreen) is up with this menu. */
    static Condition menu(final int type) {
        return new Condition() {
            public boolean holds() {
                return ChatManager.getInstance().menuScreen == MenuScreen.getInstance() && MenuScreen.getInstance().screenType == type;
            }
        };
    }
}
