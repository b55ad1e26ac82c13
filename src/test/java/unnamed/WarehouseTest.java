package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.choices;
import static unnamed.WorldTest.waitFor;

import java.util.Hashtable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.WorldTest.Condition;

/** The merchant's warehouse from the game's start against the stand-in: deposit an item, potions by a count, withdraw. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WarehouseTest extends WorldTest.InWorld {

    /** The warehouse (shopItems) or a bag tab in it (sizeTable, by its name) holds this many of the item named in this slot (0: none). */
    static Condition holds(final String tab, final int slot, final String name, final int count) {
        return new Condition() {
            public boolean holds() {
                Hashtable table = tab == null ? GameState.getInstance().shopItems
                    : GameState.getInstance().sizeTable == null ? null : (Hashtable) GameState.getInstance().sizeTable.get(tab);
                RecordData item = table == null ? null : (RecordData) table.get(slot);
                return count == 0 ? item == null : item != null && item.name.equals(name) && item.count == count;
            }
        };
    }

    static final String GEAR = "Trang B\u1ecb", POTIONS = "Thu\u1ed1c", ROBE = "\u00c1o V\u1ea3i", POTION = "B\u00ecnh M\u00e1u";

    /** The merchant's fifth choice opens the warehouse (scr -43, 11522 type 6 layers 10, 21, 22); Down past it to the bag's equipment, Right to the robe: Deposit (11521) puts it into the warehouse. */
    @Test
    public void a_depositAnItem() throws Exception {
        WorldTest.tap(5, 7);
        key(StartTest.BACK);
        waitFor("his choices", choices, 10);
        for (int i = 0; i < 4; i++) {
            key(StartTest.DOWN);
        }
        key(OK);
        waitFor("the warehouse", screen(-43), 5);
        waitFor("the bag in it", holds(GEAR, 1, ROBE, 1), 5);
        while (!GameState.getInstance().dialogA.active) {
            key(StartTest.DOWN);
        }
        key(StartTest.RIGHT);
        pick("G\u1eedi V\u00e0o");
        waitFor("the robe stored", holds(null, 0, ROBE, 1), 5);
        assertFalse(holds(GEAR, 1, ROBE, 1).holds());
        assertFalse(StartTest.paintFails());
    }

    /** Up to the tabs, Right to the potions, Down to them: Deposit asks how many (three held); 2 and OK store two. */
    @Test
    public void b_depositPotionsByACount() throws Exception {
        key(StartTest.LEFT);
        key(StartTest.UP);
        key(StartTest.RIGHT);
        key(StartTest.DOWN);
        pick("G\u1eedi V\u00e0o");
        waitFor("the count asked", new Condition() {
            public boolean holds() throws Exception {
                return StartTest.field(GameScreen.getInstance(), "dialog") != null;
            }
        }, 5);
        key('2');
        key(OK);
        waitFor("two potions stored", holds(null, 1, POTION, 2), 5);
        waitFor("one left in the bag", holds(POTIONS, 0, POTION, 1), 5);
    }

    /** Up to the warehouse's first slot: Withdraw takes the robe back into the bag's first free slot. */
    @Test
    public void c_withdraw() throws Exception {
        while (!GameState.getInstance().dialogD.active) {
            key(StartTest.UP);
        }
        assertEquals(0, GameState.getInstance().dialogD.selectedIndex());
        pick("Xu\u1ea5t Ra");
        waitFor("the robe taken out", holds(null, 0, null, 0), 5);
        waitFor("the robe in the bag", holds(GEAR, 0, ROBE, 1), 5);
        assertFalse(StartTest.paintFails());
    }
}
