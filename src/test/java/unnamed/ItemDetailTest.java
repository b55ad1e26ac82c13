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

import unnamed.WorldTest.Condition;

/** Expanding the bag (from its popup and from the mall) and an item's tooltip and page, against the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemDetailTest extends WorldTest.InWorld {

    /** The diamonds the client shows and the capacity it holds for the bag (or for the special tab). */
    static Condition holds(final int diamonds, final int capacity, final boolean bag) {
        return new Condition() {
            public boolean holds() {
                GameState state = GameState.getInstance();
                return GameData.diamonds == diamonds && (bag ? state.bagCapacity : state.warehouseCapacity) == capacity;
            }
        };
    }

    /** Right soft until the world shows (from a dialog, the bag, a menu). */
    static void toTheWorld() throws Exception {
        for (int i = 0; i < 5 && !WorldTest.world.holds(); i++) {
            key(StartTest.BACK);
            StartTest.frames(5);
        }
        waitFor("the world", WorldTest.world, 5);
    }

    /** The text of the dialog box's panel or of the bag's own dialog, without spaces. */
    static String text(Object panel) throws Exception {
        String shown = "";
        String[] lines = (String[]) StartTest.field(panel, "lines");
        for (int i = 0; i < lines.length; i++) {
            shown += lines[i];
        }
        return shown.replaceAll(" ", "");
    }

    /** The bag (a listing brings the capacities, 7449), its special tab, the whistle's popup: Upgrade bag (its last entry) opens a dialog that names the cost (200 diamonds); OK expands the tab (7447 1 36 → 7449). */
    @Test
    public void a_expandATabFromTheBag() throws Exception {
        BagTest.openTheBag();
        BagTest.toTab(36);
        pick("N\u00e2ng C\u1ea5p H\u00e0nh Trang");
        waitFor("the cost", new Condition() {
            public boolean holds() throws Exception {
                return GameScreen.getInstance().dialog != null && text(GameScreen.getInstance().dialog).indexOf("200KimC\u01b0\u01a1ng") >= 0;
            }
        }, 5);
        key(OK);
        waitFor("the tab expanded", holds(300, 24, false), 5);
        assertFalse(StartTest.paintFails());
    }

    /** Again: now 800 diamonds, more than the 300 left: the stand-in refuses and offers a top-up (15112, 7476 0, Dlg 113); nothing changes; OK lists the top-up's channels (-19). */
    @Test
    public void b_expandRefusedWithoutDiamonds() throws Exception {
        pick("N\u00e2ng C\u1ea5p H\u00e0nh Trang");
        waitFor("the cost", new Condition() {
            public boolean holds() throws Exception {
                return GameScreen.getInstance().dialog != null && text(GameScreen.getInstance().dialog).indexOf("800KimC\u01b0\u01a1ng") >= 0;
            }
        }, 5);
        key(OK);
        waitFor("the refusal", WorldTest.box(113), 5);
        assertTrue(holds(300, 24, false).holds());
        key(OK);
        waitFor("the channels", RankTest.menu(-19), 5);
        assertFalse(StartTest.paintFails());
    }

    /** Back to the world; Menu, Mall, Mall asks for the catalogue (15109: the bag's tabs); Other services, Expand bag (scr -15) lists them; OK on the bag asks its cost (7447 0 → 7476, Dlg 112); OK expands it by 8 for 200 diamonds (7447 1 → 15106, 7449). */
    @Test
    public void c_expandTheBagFromTheMall() throws Exception {
        toTheWorld();
        WorldTest.mainMenu();
        key('5');
        key('1');
        waitFor("the catalogue", new Condition() {
            public boolean holds() {
                return GameState.dialogQueue != null;
            }
        }, 5);
        key('3');
        key('1');
        waitFor("the tabs to expand", screen(-15), 5);
        assertEquals(4, GameState.getInstance().itemsListVec.size());
        // the list draws them, the first on the highlight
        assertTrue(StartTest.shows(16442771));
        key(OK);
        waitFor("the cost", WorldTest.box(112), 5);
        assertTrue(text(StartTest.field(DialogManager.getInstance(), "panel")).indexOf("200KimC\u01b0\u01a1ng") >= 0);
        key(OK);
        waitFor("the bag expanded", holds(100, 24, true), 5);
        assertFalse(StartTest.paintFails());
    }

    /** The lines of the item page GameController built (its groups' texts). */
    static String page() {
        String shown = "";
        java.util.Vector[] pages = GameController.getInstance().pages;
        for (int i = 0; pages != null && i < pages.length; i++) {
            for (int j = 0; j < pages[i].size(); j++) {
                shown += ((TextSegment) pages[i].elementAt(j)).text + "|";
            }
        }
        return shown;
    }

    /** Back to the world, the bag, Down and Right onto the robe: its tooltip names it and the level it needs; View attributes opens its page (name, slot, armour kind, durability, level). */
    @Test
    public void d_anItemsTooltipAndAttributes() throws Exception {
        toTheWorld();
        BagTest.openTheBag();
        waitFor("the bag's equipment", BagTest.shows(1, 3, 5), 5);
        key(StartTest.DOWN);
        key(StartTest.RIGHT);
        waitFor("the tooltip", new Condition() {
            public boolean holds() {
                return GameState.inputHandler.visible && TooltipPanel.lines != null;
            }
        }, 5);
        assertEquals("[\u00c1o V\u1ea3i, C\u1ea5p \u0110\u1ed9 Y\u00eau C\u1ea7u: 1.]", java.util.Arrays.toString(TooltipPanel.lines));
        pick("Xem Thu\u1ed9c T\u00ednh");
        waitFor("the item's page", new Condition() {
            public boolean holds() {
                return InfoScreen.getInstance() != null;
            }
        }, 5);
        assertEquals("\u00c1o V\u1ea3i", StartTest.field(InfoScreen.getInstance(), "title"));
        String page = page();
        assertTrue(page, page.startsWith("\u00c1o V\u1ea3i (") && page.indexOf("|Gi\u00e1p V\u1ea3i|") > 0
                && page.indexOf("|\u0110\u1ed9 B\u1ec1n: 100 / 100|") > 0 && page.indexOf("|C\u1ea5p \u0110\u1ed9 Y\u00eau C\u1ea7u: 1.|") > 0);
    }
}
