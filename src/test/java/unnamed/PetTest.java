package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.waitFor;

import java.util.Enumeration;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The pet's jobs in the world from the game's start against the stand-in: the bar's whistle calls
 * the pet (14852), which joins the hero's swings (7170) and fetches a drop near him (11524).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PetTest extends WorldTest.InWorld {

    static final int FIVE = 53;
    /** Key 5, the bar's whistle (7170): the stand-in's pet (14852) stands on the hero's tile, among the units the world loop moves. */
    @Test
    public void a_callThePet() throws Exception {
        key(FIVE);
        waitFor("the pet", new WorldTest.Condition() {
            public boolean holds() {
                return PlayerUnit.active.pet != null;
            }
        }, 5);
        Pet pet = PlayerUnit.active.pet;
        assertEquals(PlayerUnit.active.tileX, pet.tileX);
        assertEquals(PlayerUnit.active.tileY, pet.tileY);
        assertSame(pet, GameState.getInstance().chatMap.get(Integer.valueOf(pet.roleId)));
        assertFalse(StartTest.paintFails());
    }

    /** Right soft on a monster: the hero's swing (7169) takes 25 HP and the pet's (7170) 10 more, until it dies. */
    @Test
    public void b_thePetJoinsTheAttack() throws Exception {
        final Monster monster = (Monster) WorldTest.target(Monster.class);
        assertEquals(50, monster.hp);
        key(StartTest.BACK);
        waitFor("both hits", new WorldTest.Condition() {
            public boolean holds() {
                return monster.hp == 15;
            }
        }, 3);
        waitFor("its death", new WorldTest.Condition() {
            public boolean holds() {
                return monster.hp == 0;
            }
        }, 3);
    }

    /** The drop (7435) lies within 4 tiles: within a second or so the pet walks to it and picks it up (11524), and its potion is offered (7446). */
    @Test
    public void c_thePetFetchesANearbyDrop() throws Exception {
        waitFor("the drop", new WorldTest.Condition() {
            public boolean holds() {
                return drop(-1) != null;
            }
        }, 5);
        final Bag bag = drop(-1);
        waitFor("the pet's pick-up", WorldTest.offer, 5);
        assertTrue(bag.claimed);
        waitFor("the pet beside it", new WorldTest.Condition() {
            public boolean holds() {
                Pet pet = PlayerUnit.active.pet;
                return Math.abs(pet.tileX - bag.tileX) + Math.abs(pet.tileY - bag.tileY) <= 1;
            }
        }, 5);
        waitFor("the offer's end", WorldTest.noBox, 8);
    }

    /** The pet's search stops short of 4 columns away: the drop of the monster at column 4 (the hero at 8) is left where it lies. */
    @Test
    public void ca_aDropFourColumnsAwayIsLeft() throws Exception {
        for (int i = 0; i < 8 && !(GameState.getInstance().battleMenu instanceof Monster && GameState.getInstance().battleMenu.tileX == 4); i++) {
            key(StartTest.STAR);
        }
        assertEquals(4, GameState.getInstance().battleMenu.tileX);
        assertEquals(8, PlayerUnit.active.tileX);
        key(StartTest.BACK);
        waitFor("its drop", new WorldTest.Condition() {
            public boolean holds() {
                return drop(4) != null;
            }
        }, 5);
        Thread.sleep(2500);
        assertTrue(drop(4).active);
        assertFalse(drop(4).claimed);
    }

    /** The drop (not the chest) lying at this column (any: -1), if any. */
    static Bag drop(int col) {
        for (Enumeration bags = GameState.getInstance().friendMap.elements(); bags.hasMoreElements();) {
            Bag bag = (Bag) bags.nextElement();
            if (bag.slot2 == 1 && (bag.tileX == col || col == -1)) {
                return bag;
            }
        }
        return null;
    }

    /** Key 5 again sends the pet away (14852, hidden): it leaves the map. */
    @Test
    public void d_sendThePetAway() throws Exception {
        key(FIVE);
        waitFor("no pet", new WorldTest.Condition() {
            public boolean holds() {
                return PlayerUnit.active.pet == null;
            }
        }, 5);
        assertNull(GameState.getInstance().chatMap);
    }
}
