package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.BACK;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.WorldTest.Condition;

/** Notices, the server's prompts and the activities, from the game's start against the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoticeTest extends WorldTest.InWorld {

    /**
     * After the login (735) the client asked for news (668 → 784): the stand-in's tips, which the
     * loading screen shows; on first entering the world a notice (782) came as a toast.
     */
    @Test
    public void a_newsAndTheWelcomeNotice() throws Exception {
        assertEquals(3, GameState.getInstance().modeD);
        assertEquals(2, GameState.getInstance().shortD);
        assertTrue(GameState.getInstance().stringsC[0].startsWith("M\u00e1y ch\u1ee7 c\u00f3 1 t\u00e0i kho\u1ea3n"));
        String[] toast = (String[]) StartTest.field(ChatManager.getInstance(), "toastLines");
        assertEquals("Th\u00f4ng B\u00e1o: Ch\u00e0o m\u1eebng Walker! - \u0110ang trong th\u1ebf gi\u1edbi 1 ng\u01b0\u1eddi.", toast[0]);
    }

    /** The activities' list (-53) is up. */
    static final Condition events = new Condition() {
        public boolean holds() throws Exception {
            return WorldTest.box(-53).holds() && GameState.getInstance().eventEntries != null;
        }
    };

    /**
     * Menu, Activities (its twelfth item) asks for the list (23843 → 23845): the stand-in's two
     * activities; OK on the second asks for its description (23844 → 23846), shown in "Mô Tả Sự
     * Kiện"; right soft goes back to the list, right soft again closes it (23847).
     */
    @Test
    public void b_activities() throws Exception {
        WorldTest.mainMenu();
        for (int i = 0; i < 12 && (Byte) StartTest.field(MenuScreen.getInstance(), "selectedIndex") != 11; i++) {
            key(StartTest.RIGHT);
        }
        key(OK);
        WorldTest.waitFor("the activities", events, 5);
        assertEquals(2, GameState.getInstance().eventEntries.size());
        assertEquals("2. T\u1ec9 Th\u00ed - 1", ((TextSegment) GameState.getInstance().eventEntries.elementAt(1)).text);
        assertFalse(StartTest.paintFails());
        key(StartTest.DOWN);
        key(OK);
        WorldTest.waitFor("the description", new Condition() {
            public boolean holds() throws Exception {
                return InfoScreen.getInstance() != null && StartTest.field(InfoScreen.getInstance(), "wrapped") != null;
            }
        }, 5);
        assertEquals("M\u00f4 T\u1ea3 S\u1ef1 Ki\u1ec7n", StartTest.field(InfoScreen.getInstance(), "title"));
        String[] lines = (String[]) StartTest.field(InfoScreen.getInstance(), "wrapped");
        assertTrue(java.util.Arrays.toString(lines), lines[0].startsWith("T\u1ec9 Th\u00ed"));
        assertFalse(StartTest.paintFails());
        key(BACK);
        WorldTest.waitFor("the list again", events, 5);
        key(BACK);
        WorldTest.waitFor("the list closed", WorldTest.noBox, 5);
        assertEquals(null, GameState.getInstance().eventEntries);
        QuestTest.closeTo(WorldTest.world);
    }

    /** The merchant's task bubble (16657) shows his quest while it is to take; taking it clears the bubble. */
    @Test
    public void c_theQuestGiversTaskBubble() throws Exception {
        Npc merchant = GameController.getInstance().findNpc(100);
        assertEquals(1, merchant.state2);
        assertEquals("Nhi\u1ec7mv\u1ee5:L\u1eddiCh\u00e0o", String.join("", merchant.lines).replace(" ", ""));
        assertFalse(StartTest.paintFails());
        WorldTest.tap(5, 7);
        WorldTest.waitFor("the merchant", new Condition() {
            public boolean holds() {
                return GameState.getInstance().itemMenu != null && GameState.getInstance().itemMenu.roleId == 100;
            }
        }, 3);
        key(BACK);
        WorldTest.waitFor("his choices", WorldTest.choices, 10);
        QuestTest.pickTheQuest();
        key(OK);
        WorldTest.waitFor("the bubble cleared", new Condition() {
            public boolean holds() {
                return GameController.getInstance().findNpc(100).lines == null;
            }
        }, 5);
        assertEquals(0, GameController.getInstance().findNpc(100).state2);
        QuestTest.closeTo(WorldTest.world);
    }

    /**
     * A duel accepted brings its countdown (7445) with the clock's icon, a file the stand-in
     * sends (23831) that the client keeps and shows under the minimap.
     */
    @Test
    public void d_theDuelsCountdown() throws Exception {
        WorldTest.Link rival = new WorldTest.Link(WorldTest.server.getPort());
        int id = rival.enter("rival9", "Rival");
        rival.send(24833, (byte) 1, PlayerUnit.active.roleId);
        AccountTest.waitForDialog(13);
        key(OK);
        WorldTest.waitFor("the countdown", new Condition() {
            public boolean holds() {
                return GameState.remainingTimeMs > 0;
            }
        }, 5);
        assertTrue(GameState.remainingTimeMs <= 13000);
        assertEquals(14, GameState.clockIcon.getWidth());
        assertTrue(GameState.getInstance().imageCache == null || GameState.getInstance().imageCache.get(800) != null);
        assertFalse(StartTest.paintFails());
        rival.socket.close();
    }
}
