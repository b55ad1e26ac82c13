package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.WorldTest.Condition;

/** Settings, help and the rest, from the game's start against the stand-in: a new character in the world. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest extends WorldTest.InWorld {

    /**
     * Menu, 2 opens the network check (-25); OK sends the pings (15365), each answered (15366)
     * and listed; OK again shows the average and no lost packet.
     */
    @Test
    public void a_networkCheck() throws Exception {
        WorldTest.mainMenu();
        key('2');
        WorldTest.waitFor("the network check", screen(-25), 5);
        key(OK);
        WorldTest.waitFor("every ping answered", new Condition() {
            public boolean holds() {
                return GameData.pauseCounter == GameData.frameSkip + 1;
            }
        }, 20);
        key(OK);
        String report = (String) GameData.activeHashtable.get(0);
        assertTrue(report, report.contains("S\u1ed1 g\u00f3i tin b\u1ecb m\u1ea5t: 0."));
        assertFalse(StartTest.paintFails());
        key(StartTest.BACK);
        WorldTest.waitFor("the main menu again", RankTest.menu(0), 3);
    }

    /**
     * Menu, Support, Q&A opens the question form (-70); its question (15364) is open (15361 1)
     * and the GM's answer (15362) reaches the chat log. Rule: a second question waits 30 minutes.
     * The answer's Reply (-71, 15362) asks for a rating (15363, -83), which closes it (15361 0).
     */
    @Test
    public void b_askAGm() throws Exception {
        WorldTest.mainMenu();
        key('9');
        key('2');
        AccountTest.submit("Xin ch\u00e0o");
        WorldTest.waitFor("the GM's answer", new Condition() {
            public boolean holds() {
                return GameState.getInstance().guildScore != 0 && GameState.getInstance().guildCap != 0;
            }
        }, 5);
        // still on the support menu
        key('2');
        WorldTest.waitFor("the wait", SkillTest.notice("H\u1ecfi l\u1ea1i sau 29 ph\u00fat."), 3);
        key(StartTest.BACK);
        key(StartTest.BACK);
        key('0');
        WorldTest.waitFor("the chat log", screen(42), 5);
        assertEquals("GM", ChatTest.lastSender(GameState.getInstance().generalLog));
        pick("Tr\u1ea3 L\u1eddi");
        AccountTest.submit("C\u1ea3m \u01a1n");
        WorldTest.waitFor("the rating", screen(-83), 5);
        key(OK);
        WorldTest.waitFor("the question closed", new Condition() {
            public boolean holds() {
                return GameState.getInstance().guildScore == 0;
            }
        }, 5);
    }

    /** Menu, Support, Escape lag (1041) logs in again: the character list, and OK enters the world again. */
    @Test
    public void c_escapeLag() throws Exception {
        WorldTest.mainMenu();
        key('9');
        key('1');
        backInTheWorld();
    }

    /** The character list comes, and OK enters the world with the character again. */
    static void backInTheWorld() throws Exception {
        WorldTest.waitFor("the character list", state(10), 10);
        new WorldTest().a_enterTheWorld();
    }

    /**
     * Menu, Exit, Change character (750 → 1041) goes back to the character list; right soft goes
     * to the server list, whose OK (615 on a new link) brings the list again. Rule: in combat (a
     * monster hit that lives on, 7200 1) it is refused; once the monster died (7200 0) it is not.
     */
    @Test
    public void d_switchCharacter() throws Exception {
        ItemDetailTest.toTheWorld();
        Monster monster = (Monster) WorldTest.target(Monster.class);
        key(StartTest.BACK);
        WorldTest.waitFor("the combat", fighting(true), 5);
        // another target stops the swings; the monster lives on
        key(StartTest.STAR);
        changeCharacter();
        WorldTest.waitFor("the refusal", SkillTest.notice("Kh\u00f4ng th\u1ec3 tho\u00e1t tr\u00f2 ch\u01a1i khi \u0111ang chi\u1ebfn \u0111\u1ea5u!"), 3);
        ItemDetailTest.toTheWorld();
        for (int i = 0; i < 8 && GameState.getInstance().battleMenu != monster; i++) {
            key(StartTest.STAR);
        }
        key(StartTest.BACK);
        WorldTest.waitFor("the monster's death", fighting(false), 10);
        changeCharacter();
        WorldTest.waitFor("the character list", state(10), 10);
        key(StartTest.BACK);
        WorldTest.waitFor("the server list", state(3), 5);
        key(OK);
        backInTheWorld();
    }

    /** The hero fights, as 7200 says, or not. */
    static Condition fighting(final boolean fights) {
        return new Condition() {
            public boolean holds() {
                return GameController.getInstance().pkMode == fights;
            }
        };
    }

    /** The login screen is in this state (3 the server list, 10 the character list). */
    static Condition state(final int state) {
        return new Condition() {
            public boolean holds() {
                return LoginScreen.getInstance() != null && LoginScreen.getInstance().state == state;
            }
        };
    }

    static void changeCharacter() throws Exception {
        WorldTest.mainMenu();
        for (int i = 0; i < 12 && (Byte) StartTest.field(MenuScreen.getInstance(), "selectedIndex") != 10; i++) {
            key(StartTest.RIGHT);
        }
        key(OK);
        WorldTest.waitFor("the exit menu", RankTest.menu(-9), 3);
        key(OK);
    }
}
