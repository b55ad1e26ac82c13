package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.waitFor;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The skill jobs from the game's start against the stand-in: the combat skills screen and the life skills. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkillTest extends WorldTest.InWorld {

    /** A tap on the menu button opens the main menu; key 8 (Skills) its skill menu, where key 1 + item picks. */
    static void skillMenu(int item) throws Exception {
        WorldTest.mainMenu();
        key('8');
        waitFor("the skill menu", new WorldTest.Condition() {
            public boolean holds() {
                return MenuScreen.getInstance().screenType == -13;
            }
        }, 5);
        key('1' + item);
    }

    /** A notice (a bubble) with this text shows, on one line or wrapped. */
    static WorldTest.Condition notice(final String text) {
        return new WorldTest.Condition() {
            public boolean holds() {
                Vector bubbles = ChatManager.getInstance().bubbles;
                for (int i = 0; bubbles != null && i < bubbles.size(); i++) {
                    String shown = "";
                    String[] lines = ((Bubble) bubbles.elementAt(i)).lines;
                    for (int j = 0; j < lines.length; j++) {
                        shown += lines[j] + " ";
                    }
                    if (shown.replaceAll(" ", "").indexOf(text.replaceAll(" ", "")) >= 0) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /** Menu, Skills, Life: the notice that it is not open yet. */
    @Test
    public void a_lifeSkillsAreNotOpenYet() throws Exception {
        skillMenu(1);
        waitFor("the notice", notice("ch\u01b0a m\u1edf"), 5);
    }

    /** Menu, Skills, Combat: scr 61 lists the skill the stand-in sent (3586) in its first tab; Right and Left walk its tabs. */
    @Test
    public void b_viewTheCombatSkills() throws Exception {
        key('1');
        waitFor("the combat skills", new WorldTest.Condition() {
            public boolean holds() {
                return ChatManager.getInstance().overlayScreen == GameScreen.getInstance() && GameScreen.getInstance().screenId == 61;
            }
        }, 5);
        assertEquals(1, GameScreen.getInstance().itemCount);
        assertFalse(StartTest.paintFails());
        // Right: the advanced tab (none), then the heavenly book sockets; Left, Left: back
        bookTab();
        assertFalse(StartTest.paintFails());
        key(StartTest.LEFT);
        key(StartTest.LEFT);
        waitFor("the first tab again", new WorldTest.Condition() {
            public boolean holds() {
                return GameScreen.getInstance().boxState == 0 && GameScreen.getInstance().itemCount == 1;
            }
        }, 5);
    }

    static Skill skill() {
        return (Skill) GameState.getInstance().typeOneSkills.elementAt(0);
    }

    /** The skill at the given level with the points and gold left (3588, 1027), back on the list. */
    static WorldTest.Condition skill(final int level, final int points, final int gold) {
        return new WorldTest.Condition() {
            public boolean holds() {
                return skill().level == level && PlayerUnit.active.skillPoints == points && PlayerUnit.gold == gold
                    && ChatManager.getInstance().battleScreen == null && !GameScreen.getInstance().finished;
            }
        };
    }

    /** Upgrade: its view, then OK asks (Dlg 19) with the points and gold it costs; OK upgrades (3603 → 1027, 3588). */
    @Test
    public void c_upgradeASkill() throws Exception {
        waitFor("a skill point and 60 gold", skill(1, 1, 60), 5);
        pick("N\u00e2ng C\u1ea5p K\u1ef9 N\u0103ng");
        waitFor("the upgrade view", new WorldTest.Condition() {
            public boolean holds() {
                return GameScreen.getInstance().finished;
            }
        }, 5);
        key(OK);
        waitFor("the question", WorldTest.box(19), 5);
        key(OK);
        waitFor("level 2", skill(2, 0, 10), 5);
        assertFalse(StartTest.paintFails());
    }

    /** The upgrade's first check: without the skill points it costs, a notice, and nothing is asked. */
    @Test
    public void d_anUpgradeNeedsSkillPoints() throws Exception {
        refused("\u0110i\u1ec3m K\u1ef9 N\u0103ng c\u00f2n l\u1ea1i kh\u00f4ng \u0111\u1ee7!");
    }

    /** Upgrade, then OK on its view: the notice shows and no question; Back leaves the view. */
    static void refused(String text) throws Exception {
        pick("N\u00e2ng C\u1ea5p K\u1ef9 N\u0103ng");
        key(OK);
        waitFor("the notice", notice(text), 5);
        assertTrue(WorldTest.noBox.holds());
        key(StartTest.BACK);
        assertFalse(GameScreen.getInstance().finished);
    }

    /** Reset (Dlg 61, 3603 0): the skill back at level 1, its point back; the gold spent stays spent. */
    @Test
    public void e_resetTheSkillPoints() throws Exception {
        pick("T\u1ea3y \u0110i\u1ec3m");
        waitFor("the question", WorldTest.box(61), 5);
        key(OK);
        waitFor("level 1", skill(1, 1, 10), 5);
    }

    /** The second check: with the point but not the gold, the gold's notice. */
    @Test
    public void f_anUpgradeNeedsGold() throws Exception {
        refused("S\u1ed1 d\u01b0 V\u00e0ng kh\u00f4ng \u0111\u1ee7!");
    }

    /** Set a shortcut: its key picker; Right, the next key, and OK put the skill there (1043), off the key it had. */
    @Test
    public void g_setAShortcut() throws Exception {
        final byte old = skill().slotIndex;
        pick("\u0110\u1eb7t Ph\u00edm T\u1eaft");
        waitFor("the key picker", new WorldTest.Condition() {
            public boolean holds() {
                return GameScreen.getInstance().dialog != null;
            }
        }, 5);
        key(StartTest.RIGHT);
        final byte slot = ChatManager.getInstance().slotIndices[GameScreen.getInstance().dialog.selectedIndex];
        key(OK);
        waitFor("the skill on its new key", new WorldTest.Condition() {
            public boolean holds() {
                return skill().slotIndex == slot && GameState.getInstance().guildGrid[slot][0] == skill().id;
            }
        }, 5);
        assertTrue(slot != old);
        assertEquals(0, GameState.getInstance().guildGrid[old][4]);
        assertFalse(StartTest.paintFails());
    }

    /** Right twice: the third tab, the heavenly book sockets (3586's, three). */
    static void bookTab() throws Exception {
        key(StartTest.RIGHT);
        key(StartTest.RIGHT);
        waitFor("the sockets", new WorldTest.Condition() {
            public boolean holds() {
                return GameScreen.getInstance().boxState == 2 && GameScreen.getInstance().itemCount == 3;
            }
        }, 5);
    }

    /**
     * Inlay a heavenly book: on an empty socket, the popup's inlay asks for the books (1048 → 1057),
     * which a list shows; OK inlays the first (1048 → 1056, 3586), and the socket shows it.
     */
    @Test
    public void h_inlayAHeavenlyBook() throws Exception {
        bookTab();
        pick("Kh\u1ea3m Thi\u00ean Th\u01b0");
        waitFor("the books", new WorldTest.Condition() {
            public boolean holds() throws Exception {
                return GameScreen.getInstance().dialog != null && StartTest.field(GameScreen.getInstance().dialog, "extras") == GameState.getInstance().nameTable
                    && GameState.getInstance().nameTable.size() == 1;
            }
        }, 5);
        final int book = ((RecordData) GameState.getInstance().nameTable.get(Integer.valueOf(0))).id;
        key(OK);
        waitFor("the book in the first socket", new WorldTest.Condition() {
            public boolean holds() {
                return ((RecordData) GameState.getInstance().skillTab2Rows.elementAt(0)).id == book;
            }
        }, 5);
        bookTab();
        assertFalse(StartTest.paintFails());
    }
}
