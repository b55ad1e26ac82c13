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
    public void a_activities() throws Exception {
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
    }
}
