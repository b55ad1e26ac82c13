package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.box;
import static unnamed.WorldTest.waitFor;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.WorldTest.Condition;

/** The server's prompts (23809's dialog 102 by its option), against the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PromptTest extends WorldTest.InWorld {

    /**
     * The world map (key 2, OK, 4), Right onto area 2, OK its area map, OK and 2 (Enter: 10784
     * mode 2) → the prompt to go there (23809 type 2, Dlg 102 option 7); OK (10784 mode 6) → map 2.
     */
    /** Key 2 (the area map), OK and 4 (the world map), the direction keys onto this area, OK its area map, and OK its menu. */
    static void areaMenu(final int area) throws Exception {
        key(StartTest.TWO);
        waitFor("the area map", WorldTest.areaMap, 3);
        key(OK);
        key(StartTest.FOUR);
        waitFor("the world map", WorldTest.worldMap, 3);
        for (int i = 0; i < 12 && GameController.getInstance().anchorX2 != area; i++) {
            key(area == 1 ? StartTest.LEFT : StartTest.RIGHT);
        }
        key(OK);
        waitFor("the area's map", new Condition() {
            public boolean holds() {
                return GameController.getInstance().mapType == 1 && GameMap.instance.cellHeight == area;
            }
        }, 3);
        key(OK);
    }

    /**
     * Area 2's menu, 2 (Enter: 10784 mode 2) → the prompt to go there (23809 type 2, Dlg 102
     * option 7); OK (10784 mode 6) → map 2.
     */
    @Test
    public void a_enterAPlaceOnTheAreaMap() throws Exception {
        areaMenu(2);
        key(StartTest.TWO);
        waitFor("the prompt", box(102), 5);
        assertTrue(ShopTest.question(), ShopTest.question().indexOf("Ti\u1ebfnv\u00e0on\u01a1i") >= 0);
        key(OK);
        waitFor("map 2", new Condition() {
            public boolean holds() {
                return GameMap.instance.tileCount == 2 && ChatManager.getInstance().chatScreen == null;
            }
        }, 10);
        waitFor("the world", WorldTest.world, 5);
    }

    /**
     * From map 2, area 1's menu, 3 (its NPCs, 10777); OK on the merchant (10784 mode 7) → the
     * prompt to go to him (23809 type 2, Dlg 102 option 6); OK (10784 mode 8 with the place and the
     * merchant) → map 1 below him.
     */
    @Test
    public void b_goToAnNpcOnAnotherMap() throws Exception {
        areaMenu(1);
        key(StartTest.THREE);
        waitFor("the NPC list", new Condition() {
            public boolean holds() {
                return GameScreen.getInstance().screenId == -91 && GameState.getInstance().itemList.size() == 2;
            }
        }, 3);
        key(OK);
        waitFor("the prompt", box(102), 5);
        key(OK);
        waitFor("map 1 below the merchant", new Condition() {
            public boolean holds() {
                return GameMap.instance.tileCount == 1 && PlayerUnit.active.tileX == 5 && PlayerUnit.active.tileY == 8
                    && ChatManager.getInstance().chatScreen == null;
            }
        }, 10);
        waitFor("the world", WorldTest.world, 5);
    }

    /** A monster hit, then another target picked: the first strikes back until the player dies (7185). */
    static void die() throws Exception {
        final Monster monster = (Monster) WorldTest.target(Monster.class);
        final int hp = monster.hp;
        key(StartTest.BACK);
        waitFor("the hit", new Condition() {
            public boolean holds() {
                return monster.hp < hp;
            }
        }, 3);
        key(StartTest.STAR);
    }

    static final Condition revived = new Condition() {
        public boolean holds() {
            return PlayerUnit.active.hp == 100 && ChatManager.getInstance().chatScreen == null;
        }
    };

    /** Without the mall's catalogue (whose goods the prompt would open) no death's prompt follows the revive question (Dlg 6). */
    @Test
    public void c_dieWithoutTheMall() throws Exception {
        die();
        waitFor("the revive question", box(6), 15);
        Thread.sleep(2000);
        assertTrue(box(6).holds());
        key(OK);
        waitFor("the revival", revived, 10);
    }

    /**
     * With the mall's goods loaded, the player dies to a monster (7185): a second later the death's
     * prompt (23809 type 3, Dlg 102 option 0) replaces the revive question and counts down; OK opens
     * the mall's goods (scr -11); Back out of them asks the revive question (Dlg 6), and OK revives.
     */
    @Test
    public void d_dieAndOpenTheMall() throws Exception {
        ShopTest.openTheMall();
        ItemDetailTest.toTheWorld();
        die();
        waitFor("the death's prompt", box(102), 15);
        waitFor("its countdown", new Condition() {
            public boolean holds() throws Exception {
                // the text is laid out again each second
                try {
                    return ShopTest.question().indexOf("S\u1ebdt\u1ef1\u0111\u1ed9ngt\u00e1isinh") > 0;
                } catch (NullPointerException e) {
                    return false;
                }
            }
        }, 3);
        key(OK);
        waitFor("the mall's goods", screen(-11), 5);
        key(StartTest.BACK);
        waitFor("the revive question", box(6), 5);
        key(OK);
        waitFor("the revival", revived, 10);
    }
}
