package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.waitFor;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.WorldTest.Condition;

/** The team jobs from the game's start against the stand-in: a second player (a plain socket) in the world invites and is invited. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamTest extends WorldTest.InWorld {

    static WorldTest.Link mate;
    static int mateId;

    @BeforeClass
    public static void aMateInTheWorld() throws Exception {
        mate = new WorldTest.Link(WorldTest.server.getPort());
        mateId = mate.enter("mate1", "Mate");
        mate.await(1029);
    }

    @AfterClass
    public static void closeTheMate() throws Exception {
        mate.socket.close();
    }

    /** The hero's team list holds this many members, and his rank in it is this. */
    static Condition team(final int members, final int role) {
        return new Condition() {
            public boolean holds() {
                return GameState.getInstance().partyMembers != null && GameState.getInstance().partyMembers.size() == members
                    && PlayerUnit.active.teamRole == role;
            }
        };
    }

    static final Condition noTeam = new Condition() {
        public boolean holds() {
            return GameState.getInstance().partyMembers == null && PlayerUnit.active.teamRole == 0;
        }
    };

    /** Mate's member row in the hero's list. */
    static ItemGroup mateRow() {
        for (int i = 0; i < GameState.getInstance().partyMembers.size(); i++) {
            ItemGroup member = (ItemGroup) GameState.getInstance().partyMembers.elementAt(i);
            if (member.id == mateId) {
                return member;
            }
        }
        return null;
    }

    /**
     * Mate invites the hero (3073 1 → 3074): Dlg 11 asks; left soft accepts (3073 2): the team's
     * list (3075), Mate its leader. Menu, Social (4), Team (3) shows it (scr 35) in team 1's tab.
     */
    @Test
    public void a_acceptAnInvitation() throws Exception {
        mate.send(3073, (byte) 1, "Walker");
        AccountTest.waitForDialog(11);
        key(OK);
        waitFor("the team", team(2, 1), 5);
        assertEquals(3, mateRow().rank);
        // the world draws the other member's row
        assertFalse(StartTest.paintFails());
        mate.await(3075);
        // in a team the chat form (Menu, Social, Chat, Enter) offers the team channel after the four
        WorldTest.mainMenu();
        key('4');
        key('1');
        key('1');
        Form form = AccountTest.form();
        assertEquals(5, ((ChoiceGroup) form.get(2)).size());
        ((InputForm) form).commandAction((Command) StartTest.field(form, "backCommand"), form);
        WorldTest.mainMenu();
        key('4');
        waitFor("the social menu", RankTest.menu(-1), 3);
        key('3');
        waitFor("the team screen", screen(35), 5);
        assertEquals(2, GameScreen.getInstance().itemCount);
        assertEquals(2, GameState.headerBytes[0]);
        assertFalse(StartTest.paintFails());
    }

    /** OK on a row, Leave (3073 8): the hero is out (3079), and the team of one is no more. */
    @Test
    public void b_leaveTheTeam() throws Exception {
        pick("R\u1eddi T\u1ed5 \u0110\u1ed9i");
        waitFor("no team", noTeam, 5);
        mate.await(3079);
        assertFalse(StartTest.paintFails());
    }

    /**
     * Without a team OK offers only the invitation; its name form (20) invites Mate (3073 1 →
     * 3074 to him); his yes (3073 2) makes the hero the leader of them both (3075).
     */
    @Test
    public void c_inviteByName() throws Exception {
        pick("M\u1eddi V\u00e0o \u0110\u1ed9i");
        AccountTest.submit("Mate");
        assertEquals("Walker", mate.await(3074).readUTF());
        mate.send(3073, (byte) 2, (byte) 1, "Walker");
        waitFor("the team", team(2, 3), 5);
        waitFor("the list", screen(35), 5);
        assertEquals(2, GameScreen.getInstance().itemCount);
    }

    /** On Mate's row (the second): Appoint assistant (3073 3 → 3078 rank 2), then Remove assistant (3073 4 → rank 1). */
    @Test
    public void d_appointAndRemoveAnAssistant() throws Exception {
        key(StartTest.DOWN);
        pick("B\u1ed5 Nhi\u1ec7m Tr\u1ee3 L\u00fd");
        waitFor("the assistant", rank(2), 5);
        key(StartTest.DOWN);
        pick("H\u1ee7y Tr\u1ee3 L\u00fd");
        waitFor("a member again", rank(1), 5);
    }

    static Condition rank(final int rank) {
        return new Condition() {
            public boolean holds() {
                return mateRow().rank == rank;
            }
        };
    }

    /** The team screen's first row as painted. */
    static int[] firstRow() throws Exception {
        StartTest.frames(4);
        javax.microedition.lcdui.Image image = StartTest.painted();
        int[] row = new int[GameData.screenWidth * GameData.fontHeight];
        image.getRGB(row, 0, GameData.screenWidth, 0, GameScreen.getInstance().layout.bottomY + 8, GameData.screenWidth, GameData.fontHeight);
        return row;
    }

    /** Member position asks (Dlg 35); OK puts Mate on the other tab (3073 6 → 3078 field 1): team 2's tab, Right, lists him and draws his row. */
    @Test
    public void e_moveAMemberToTheOtherTeam() throws Exception {
        key(StartTest.DOWN);
        pick("V\u1ecb Tr\u00ed \u0110\u1ed9i Vi\u00ean");
        AccountTest.waitForDialog(35);
        key(OK);
        waitFor("team 2", new Condition() {
            public boolean holds() {
                return mateRow().group == 2;
            }
        }, 5);
        assertEquals(1, GameState.headerBytes[1]);
        key(StartTest.RIGHT);
        StartTest.frames(4);
        assertEquals(1, GameScreen.getInstance().teamTab);
        assertFalse(StartTest.paintFails());
        // its first row is Mate's, not the leader's that team 1's tab draws
        int[] row = firstRow();
        key(StartTest.LEFT);
        assertFalse(java.util.Arrays.equals(row, firstRow()));
        key(StartTest.RIGHT);
    }

    /** On team 2's tab, Mate's row: Transfer leader (3073 5 → 3078): the hero is a member; Mate hands it back. */
    @Test
    public void f_transferTheLead() throws Exception {
        pick("Chuy\u1ec3n \u0110\u1ed9i Tr\u01b0\u1edfng");
        waitFor("a member", team(2, 1), 5);
        waitFor("Mate the leader", new Condition() {
            public boolean holds() {
                return mateRow().rank == 3;
            }
        }, 5);
        mate.send(3073, (byte) 5, PlayerUnit.active.roleId);
        waitFor("the leader again", team(2, 3), 5);
    }

    /** Kick (3073 7): Mate is out (3079 to him), and the team of one is no more. */
    @Test
    public void g_kickAMember() throws Exception {
        pick("M\u1eddi Kh\u1ecfi \u0110\u1ed9i");
        assertEquals("B\u1ea1n \u0111\u00e3 b\u1ecb m\u1eddi kh\u1ecfi \u0111\u1ed9i.", mate.await(3079).readUTF());
        waitFor("no team", noTeam, 5);
        assertNull(GameState.getInstance().partyMembers);
    }

    /** Rule: with team invitations off the invitation is declined at once (3073 2 0): no dialog, and Mate is told. */
    @Test
    public void h_invitationsOffDeclineAtOnce() throws Exception {
        key(StartTest.BACK);
        Settings.allowPartyInvites = false;
        mate.send(3073, (byte) 1, "Walker");
        mate.await(23809);
        assertFalse(WorldTest.box(11).holds());
        Settings.allowPartyInvites = true;
    }

    /** In the world the bar's key 6 (code 17) opens the team screen. */
    @Test
    public void i_theBarsTeamKey() throws Exception {
        for (int i = 0; i < 3 && !WorldTest.world.holds(); i++) {
            key(StartTest.BACK);
            StartTest.frames(3);
        }
        key('6');
        waitFor("the team screen", screen(35), 5);
    }
}
