package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.BACK;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.waitFor;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.WorldTest.Condition;

/** The bag jobs from the game's start against the stand-in: open it and its tabs, sort, equip, use, discard. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BagTest extends WorldTest.InWorld {

    static GameScreen screen() {
        return GameScreen.getInstance();
    }

    /** A tap on the main menu's button, 3 (Bag): the bag's equipment tab (scr 10). */
    static void openTheBag() throws Exception {
        WorldTest.mainMenu();
        key('3');
        waitFor("the bag", screen(10), 5);
    }

    /** The table shown has these slots (in any order). */
    static Condition shows(final int... slots) {
        return new Condition() {
            public boolean holds() {
                java.util.Hashtable table = GameState.getInstance().nameTable;
                if (slots.length == 0 || table == null) {
                    return slots.length == 0 && table == null;
                }
                for (int i = 0; i < slots.length; i++) {
                    if (!table.containsKey(slots[i])) {
                        return false;
                    }
                }
                return table.size() == slots.length;
            }
        };
    }

    /** The potions' tab shows this many potions (slot 0). */
    static Condition potions(final int count) {
        return new Condition() {
            public boolean holds() throws Exception {
                return shows(0).holds() && ((RecordData) GameState.getInstance().nameTable.get(0)).count == count;
            }
        };
    }

    /** Menu, Bag: scr 10 lists the equipment tab the stand-in holds (7426, 7449); Right walks the other four tabs (7427, 7430, 7429, 7444), the strip highlighting each one's name: the special tab lists the whistle, the potions' tab the potions, the materials a crystal and a charm. */
    @Test
    public void a_openTheBagAndItsTabs() throws Exception {
        openTheBag();
        waitFor("the bag's equipment", shows(1, 3, 5), 5);
        assertEquals("M\u0169 V\u1ea3i", ((RecordData) GameState.getInstance().nameTable.get(3)).name);
        assertEquals(16, GameState.getInstance().bagCapacity);
        int[] tabs = {36, 37, 38, 39};
        String[] items = {"C\u00f2i Tr\u00e2n Th\u00fa", null, "B\u00ecnh M\u00e1u", "Tinh Th\u1ea1ch"};
        for (int i = 0; i < tabs.length; i++) {
            key(StartTest.RIGHT);
            waitFor("tab " + tabs[i], items[i] == null ? shows() : i == 3 ? shows(0, 1) : shows(0), 5);
            assertEquals(tabs[i], screen().screenId);
            assertEquals(screen().title3, screen().layout.items[screen().layout.selected]);
            if (items[i] != null) {
                assertEquals(items[i], ((RecordData) GameState.getInstance().nameTable.get(0)).name);
            }
        }
        assertFalse(StartTest.paintFails());
    }

    /** Left back to the equipment tab, Down into its items, Right to the robe: Sort (7426 5) puts the items in the slots from 0. */
    @Test
    public void b_sortTheBag() throws Exception {
        for (int i = 0; i < 4; i++) {
            key(StartTest.LEFT);
            StartTest.frames(5);
        }
        waitFor("the equipment tab", shows(1, 3, 5), 5);
        key(StartTest.DOWN);
        key(StartTest.RIGHT);
        pick("S\u1eafp X\u1ebfp");
        waitFor("the sorted bag", shows(0, 1, 2), 5);
        assertEquals("M\u0169 V\u1ea3i", ((RecordData) GameState.getInstance().nameTable.get(1)).name);
        assertFalse(StartTest.paintFails());
    }

    /** What the hero wears (mapTable, by equipment slot): these slots. */
    static Condition wears(final int... slots) {
        return new Condition() {
            public boolean holds() {
                java.util.Hashtable table = GameState.getInstance().mapTable;
                for (int i = 0; table != null && i < slots.length; i++) {
                    if (!table.containsKey(slots[i])) {
                        return false;
                    }
                }
                return table != null && table.size() == slots.length;
            }
        };
    }

    /** Equip the hat, bound once worn: Dlg 127 asks first, OK wears it (7426 4 → 7425, 7426). */
    @Test
    public void c_equipABoundItem() throws Exception {
        waitFor("the weapon worn", wears(4), 1);
        pick("Trang B\u1ecb");
        waitFor("the question", WorldTest.box(127), 5);
        key(OK);
        waitFor("the hat worn", wears(0, 4), 5);
        waitFor("the bag without it", shows(0, 2), 5);
    }

    /** Equip refused: the boots' level (10) is above the hero's, and no request goes. */
    @Test
    public void d_equipRefusedBelowItsLevel() throws Exception {
        key(StartTest.RIGHT);
        pick("Trang B\u1ecb");
        waitFor("the notice", SkillTest.notice("C\u1ea5p \u0111\u1ed9 kh\u00f4ng \u0111\u1ee7"), 5);
        assertTrue(wears(0, 4).holds() && shows(0, 2).holds());
    }

    /** Up to the tabs, Up to the equipment (on the hat's slot): Unequip (7426 2) puts the hat back into the bag's first free slot. */
    @Test
    public void e_unequip() throws Exception {
        key(StartTest.UP);
        key(StartTest.UP);
        waitFor("the equipment", new Condition() {
            public boolean holds() {
                return screen().closeButton.active && screen().closeButton.getSelected() == 0;
            }
        }, 5);
        pick("Th\u00e1o Ra");
        waitFor("the hat taken off", wears(4), 5);
        waitFor("the hat in the bag", shows(0, 1, 2), 5);
        assertFalse(StartTest.paintFails());
    }

    /** From the equipment, Down past its end goes back to the tabs (from the items, Up); Right to this tab (scr), Down into its items. */
    static void toTab(int id) throws Exception {
        for (int i = 0; i < 8 && !screen().layout.focused; i++) {
            key(screen().closeButton.active ? StartTest.DOWN : StartTest.UP);
        }
        for (int i = 0; i < 5 && screen().screenId != id; i++) {
            key(StartTest.RIGHT);
            StartTest.frames(5);
        }
        waitFor("tab " + id, screen(id), 5);
        key(StartTest.DOWN);
    }

    /** The special tab: Use on the pet whistle (7427 2) calls the pet (14852), as the bar's key 5 does. */
    @Test
    public void f_useTheWhistle() throws Exception {
        toTab(36);
        pick("S\u1eed D\u1ee5ng");
        waitFor("the pet", new Condition() {
            public boolean holds() {
                return PlayerUnit.active.pet != null;
            }
        }, 5);
        assertFalse(StartTest.paintFails());
    }

    /** The special tab: Discard asks (Dlg 123); OK removes the whistle at once and asks the stand-in (7427 4), whose list comes back without it. */
    @Test
    public void g_discardAnItem() throws Exception {
        pick("V\u1ee9t B\u1ecf");
        waitFor("the question", WorldTest.box(123), 5);
        key(OK);
        waitFor("the whistle gone", shows(), 5);
        key(StartTest.UP);
        key(StartTest.LEFT);
        key(StartTest.RIGHT);
        waitFor("the special tab again", screen(36), 5);
        StartTest.frames(20);
        assertTrue(shows().holds());
        assertFalse(StartTest.paintFails());
    }
}
