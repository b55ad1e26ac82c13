package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.waitFor;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The personal stall's screen against the stand-in, which lists no goods on it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StallTest extends WorldTest.InWorld {

    /**
     * Menu, Character, Stall (its third item) asks for the stall (11265 1 → 11281): scr -35 opens
     * and asks for the bag beside it (11265 2 1 → 11282: the equipment). OK on the empty stall
     * offers Open, Close and Rename; Open with no goods listed is refused with a notice.
     */
    @Test
    public void a_openTheStallScreen() throws Exception {
        WorldTest.mainMenu();
        key(OK);
        waitFor("the character menu", RankTest.menu(-5), 3);
        for (int i = 0; i < 2; i++) {
            key(StartTest.RIGHT);
        }
        key(OK);
        waitFor("the stall", screen(-35), 5);
        waitFor("the bag beside it", new WorldTest.Condition() {
            public boolean holds() {
                return GameState.getInstance().nameTable != null && GameState.getInstance().nameTable.size() == 3;
            }
        }, 5);
        assertFalse(StartTest.paintFails());
        pick("M\u1edf Gian H\u00e0ng");
        waitFor("the refusal", SkillTest.notice("Kh\u00f4ng c\u00f3 s\u1ea3n ph\u1ea9m"), 5);
    }

    /** Close while the stall is not open: a notice, and the screen stays. */
    @Test
    public void b_closeANotOpenStall() throws Exception {
        pick("\u0110\u00f3ng Gian H\u00e0ng");
        waitFor("the refusal", SkillTest.notice("kh\u00f4ng m\u1edf"), 5);
        assertEquals(-35, GameScreen.getInstance().screenId);
    }
}
