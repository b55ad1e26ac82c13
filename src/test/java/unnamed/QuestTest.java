package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static unnamed.StartTest.BACK;
import static unnamed.StartTest.DOWN;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.RIGHT;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.Condition;
import static unnamed.WorldTest.choices;
import static unnamed.WorldTest.waitFor;
import static unnamed.WorldTest.world;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The quest jobs from the game's start against the stand-in: the quest log (Menu, 7) lists the
 * quests taken and those to take, shows a quest's details, gives one up and teleports to one; the
 * merchant gives his quest and, its goal reached, takes it back for a chosen reward.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestTest extends WorldTest.InWorld {

    static GameScreen screen() {
        return GameScreen.getInstance();
    }

    static final Condition popup = new Condition() {
        public boolean holds() {
            return ChatManager.getInstance().dialogScreen instanceof ItemMenu;
        }
    };

    /** A tap on the main menu's button (the first tap drops a target), 7 on the menu: its quest log (scr 63), on the tab of the quests taken. */
    static void openTheLog() throws Exception {
        WorldTest.mainMenu();
        key(55);
        waitFor("the quest log", screen(63), 5);
    }

    static void closeTo(Condition where) throws Exception {
        for (int i = 0; i < 4 && !where.holds(); i++) {
            key(BACK);
            StartTest.frames(10);
        }
        waitFor("back", where, 3);
    }

    /** The second tab asks for the quests to take (3843): the merchant's, with where it is given. */
    @Test
    public void b_listTheQuestLog() throws Exception {
        openTheLog();
        assertEquals(0, screen().itemCount);
        key(RIGHT);
        key(OK);
        waitFor("the quests to take", new Condition() {
            public boolean holds() {
                return screen().questList != null;
            }
        }, 5);
        QuestInfo quest = (QuestInfo) screen().questList.elementAt(0);
        assertEquals("L\u1eddi Ch\u00e0o", quest.title);
        assertEquals("Th\u01b0\u01a1ng Nh\u00e2n", quest.description);
        assertEquals(1, screen().itemCount);
        assertFalse(StartTest.paintFails());
    }

    /** On the second tab, once listed, OK on a quest teleports (3842) to where it is given, beside the merchant. */
    @Test
    public void c_teleportToAQuest() throws Exception {
        key(OK);
        waitFor("the merchant's side", new Condition() {
            public boolean holds() {
                return PlayerUnit.active.tileX == 5 && PlayerUnit.active.tileY == 8;
            }
        }, 10);
        closeTo(world);
    }

    /** The merchant's fourth choice offers his quest (11522 type 12, scr -127); read past the choice's 4 s countdown, left soft takes it (3857). */
    @Test
    public void d_acceptAQuestAtAnNpc() throws Exception {
        talkAboutTheQuest();
        assertEquals("L\u1eddi Ch\u00e0o", screen().title);
        Thread.sleep(4500);
        key(OK);
        waitFor("the quest taken", new Condition() {
            public boolean holds() {
                return GameState.getInstance().activeQuests != null;
            }
        }, 5);
        assertEquals(4, ((QuestInfo) GameState.getInstance().activeQuests.elementAt(0)).id);
        closeTo(world);
    }

    static void talkAboutTheQuest() throws Exception {
        talk();
        pickTheQuest();
    }

    /** The merchant picked with * and talked to with right soft: his choices. */
    static void talk() throws Exception {
        for (int i = 0; i < 8 && (GameState.getInstance().itemMenu == null || GameState.getInstance().itemMenu.roleId != 100); i++) {
            key(StartTest.STAR);
            StartTest.frames(3);
        }
        waitFor("the merchant", new Condition() {
            public boolean holds() {
                return GameState.getInstance().itemMenu != null && GameState.getInstance().itemMenu.roleId == 100;
            }
        }, 3);
        key(BACK);
        waitFor("his choices", choices, 10);
    }

    /** His fourth choice: his quest (scr -127). */
    static void pickTheQuest() throws Exception {
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(OK);
        waitFor("the quest", screen(-127), 5);
    }

    /** The log's first tab lists the quest taken; its popup's Check (3841) shows its details (3856, scr -127). */
    @Test
    public void e_checkAQuestsDetails() throws Exception {
        openTheLog();
        assertEquals(1, screen().itemCount);
        key(OK);
        waitFor("the popup", popup, 3);
        key(OK);
        waitFor("the details", new Condition() {
            public boolean holds() {
                return screen().screenId == -127 && GameState.getInstance().objectiveLines != null;
            }
        }, 5);
        assertEquals("Ch\u00e0o Th\u01b0\u01a1ng Nh\u00e2n [\u0110ang]", ((TextSegment) GameState.getInstance().objectiveLines.elementAt(0)).text);
        assertFalse(StartTest.paintFails());
    }

    /** Back to the log; the popup's Abandon asks, and left soft gives the quest up (3842 → 3857). */
    @Test
    public void f_abandonAQuest() throws Exception {
        key(BACK);
        waitFor("the log", screen(63), 3);
        key(OK);
        waitFor("the popup", popup, 3);
        key(DOWN);
        key(OK);
        waitFor("the question", new Condition() {
            public boolean holds() {
                return screen().dialog != null;
            }
        }, 3);
        key(OK);
        waitFor("the quest given up", new Condition() {
            public boolean holds() {
                return GameState.getInstance().activeQuests == null;
            }
        }, 5);
        closeTo(world);
    }

    /**
     * Taken again, the greeting reaches its goal (3848); the fourth choice then offers to complete
     * it (state 2): left soft with no reward picked is refused, Down gives the reward row focus,
     * Right picks the second and left soft completes it with that reward (11521 → 3857, 23809),
     * which the bag then holds.
     */
    @Test
    public void g_completeAQuestWithARewardChoice() throws Exception {
        talkAboutTheQuest();
        key(OK);
        waitFor("the quest taken", new Condition() {
            public boolean holds() {
                return GameState.getInstance().activeQuests != null;
            }
        }, 5);
        closeTo(world);
        talk();
        key(OK);
        waitFor("the goal reached", new Condition() {
            public boolean holds() {
                return ((QuestInfo) GameState.getInstance().activeQuests.elementAt(0)).completed;
            }
        }, 5);
        key(BACK);
        waitFor("his choices", choices, 3);
        pickTheQuest();
        key(OK);
        waitFor("the refusal", shown("Vui l\u00f2ng ch\u1ecdn ph\u1ea7n th\u01b0\u1edfng!"), 3);
        assertEquals(-127, screen().screenId);
        key(DOWN);
        key(RIGHT);
        assertEquals(1, GameState.getInstance().choiceRewardList.selectedIndex());
        key(OK);
        waitFor("the reward", shown("Khi\u00ean G\u1ed7"), 5);
        assertNull(GameState.getInstance().activeQuests);
        BagTest.openTheBag();
        waitFor("the shield in the bag", BagTest.shows(0, 1, 3, 5), 5);
        assertEquals("Khi\u00ean G\u1ed7", ((RecordData) GameState.getInstance().nameTable.get(0)).name);
        closeTo(world);
    }

    /** The second tab's teleport is refused in combat: a swing at a monster (7169) that lives on brings that state (7200 1). */
    @Test
    public void h_teleportIsRefusedInCombat() throws Exception {
        PacketSender.sendAttack((byte) 3, 200);
        waitFor("the combat", new Condition() {
            public boolean holds() {
                return GameController.getInstance().pkMode;
            }
        }, 5);
        openTheLog();
        key(RIGHT);
        key(OK);
        waitFor("the quests to take", new Condition() {
            public boolean holds() {
                return screen().questList != null && screen().itemCount == 1;
            }
        }, 5);
        key(OK);
        waitFor("the refusal", shown("Kh\u00f4ng th\u1ec3 truy\u1ec1n t\u1ed1ng trong tr\u1ea1ng th\u00e1i chi\u1ebfn \u0111\u1ea5u!"), 3);
        Thread.sleep(500);
        assertEquals(63, screen().screenId);
        closeTo(world);
    }

    /** A bubble with this text is up. */
    static Condition shown(final String text) {
        return new Condition() {
            public boolean holds() throws Exception {
                Vector bubbles = (Vector) StartTest.field(ChatManager.getInstance(), "bubbles");
                for (int i = 0; bubbles != null && i < bubbles.size(); i++) {
                    String[] lines = ((Bubble) bubbles.elementAt(i)).lines;
                    String all = "";
                    for (int j = 0; j < lines.length; j++) {
                        all += lines[j] + " ";
                    }
                    if (all.replaceAll("\\s", "").indexOf(text.replaceAll("\\s", "")) >= 0) {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}

