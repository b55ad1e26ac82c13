package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.StartTest.BACK;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.waitFor;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.WorldTest.Condition;

/** The sockets and gems of an item of the bag from the game's start against the stand-in: punch a hole, inlay a crystal, take it out. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GemTest extends WorldTest.InWorld {

    /** The robe (the bag's slot 1) has this in its first cell, and the hero this much gold. */
    static Condition robe(final int cell, final int gold) {
        return new Condition() {
            public boolean holds() {
                RecordData robe = (RecordData) GameState.getInstance().chatPrefs.get(1);
                return robe.slotFlags[0] == cell && PlayerUnit.gold == gold;
            }
        };
    }

    /** Bag, Down, Right to the robe: Punch hole asks for the tables first (7577), then Dlg 103 asks; OK punches the first hole (7456) for 10 gold. */
    @Test
    public void a_punchAHole() throws Exception {
        BagTest.openTheBag();
        waitFor("the bag's equipment", BagTest.shows(1, 3, 5), 5);
        key(StartTest.DOWN);
        key(StartTest.RIGHT);
        pick("\u0110\u1ee5c L\u1ed7");
        waitFor("the tables", new Condition() {
            public boolean holds() {
                return GameState.serverOnline;
            }
        }, 5);
        pick("\u0110\u1ee5c L\u1ed7");
        waitFor("the question", WorldTest.box(103), 5);
        key(OK);
        waitFor("a hole", robe(1, 50), 5);
    }

    /** Inlay crystal: on a cell not punched the screen refuses; on the hole, OK lists the crystals (scr 39, its notice goes with OK); OK on one, its cost (7475) asks (Dlg 101); OK inlays it for 5 gold. */
    @Test
    public void b_inlayACrystal() throws Exception {
        pick("Kh\u1ea3m Tinh Th\u1ea1ch");
        waitFor("the cells", screen(11), 5);
        key(StartTest.RIGHT);
        key(OK);
        waitFor("the refusal", SkillTest.notice("Ch\u1ec9 c\u00f3 th\u1ec3 kh\u1ea3m"), 5);
        key(StartTest.LEFT);
        key(OK);
        waitFor("the crystal (the charm was spent)", BagTest.shows(0), 5);
        assertEquals(39, GameScreen.getInstance().screenId);
        key(OK);
        key(StartTest.LEFT);
        key(OK);
        waitFor("the cost", WorldTest.box(101), 5);
        key(OK);
        waitFor("the crystal inlaid", robe(2, 45), 5);
        waitFor("the cells again", screen(11), 5);
        assertFalse(StartTest.paintFails());
    }

    /** Back to the bag, Extract crystal: OK on the cell takes the crystal out (7456), back into the materials. */
    @Test
    public void c_extractTheCrystal() throws Exception {
        key(BACK);
        waitFor("the bag", screen(10), 5);
        waitFor("the bag's equipment", BagTest.shows(1, 3, 5), 5);
        pick("T\u00e1ch Tinh Th\u1ea1ch");
        waitFor("the cells", screen(11), 5);
        key(OK);
        waitFor("the hole empty", robe(1, 45), 5);
        assertFalse(StartTest.paintFails());
    }
}
