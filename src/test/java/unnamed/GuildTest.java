package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.waitFor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.WorldTest.Condition;

/** The guild jobs from the game's start against the stand-in: a second player (a plain socket) in the world founds a guild, invites and is invited. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuildTest extends WorldTest.InWorld {

    static WorldTest.Link mate;
    static int mateId;

    @BeforeClass
    public static void aMateInTheWorld() throws Exception {
        mate = new WorldTest.Link(WorldTest.server.getPort());
        mateId = mate.enter("mate2", "Mate");
        mate.await(1029);
    }

    @AfterClass
    public static void closeTheMate() throws Exception {
        mate.socket.close();
    }

    /** Menu, Social (4), Guild (6). */
    static void guildMenu() throws Exception {
        WorldTest.mainMenu();
        key('4');
        waitFor("the social menu", RankTest.menu(-1), 3);
        key('6');
    }

    /** The guild's list (2564) is up on scr 34 with this many members. */
    static Condition members(final int count) {
        return new Condition() {
            public boolean holds() throws Exception {
                return screen(34).holds() && GameState.getInstance().listEntries != null && GameState.getInstance().listEntries.size() == count
                    && GameScreen.getInstance().itemCount == count;
            }
        };
    }

    static ItemGroup member(String name) {
        for (int i = 0; i < GameState.getInstance().listEntries.size(); i++) {
            if (((ItemGroup) GameState.getInstance().listEntries.elementAt(i)).name.equals(name)) {
                return (ItemGroup) GameState.getInstance().listEntries.elementAt(i);
            }
        }
        return null;
    }

    /** Down until the row of this member has the cursor. */
    static void row(String name) throws Exception {
        for (int i = 0; i < 5 && !((ItemGroup) GameState.getInstance().listEntries.elementAt(GameScreen.getInstance().getCursorIndex())).name.equals(name); i++) {
            key(StartTest.DOWN);
        }
    }

    /** On this member's row: Manage, then this action, and OK on its question (Dlg 34). */
    static void manage(String name, String action) throws Exception {
        row(name);
        pick("Qu\u1ea3n L\u00fd Bang");
        waitFor("the actions", new Condition() {
            public boolean holds() throws Exception {
                return RankTest.popup.holds() && ((String[]) StartTest.field(ItemMenu.getInstance(), "items"))[0].indexOf("Qu\u1ea3n L\u00fd") < 0;
            }
        }, 3);
        String[] items = (String[]) StartTest.field(ItemMenu.getInstance(), "items");
        for (int i = 0; !items[i].endsWith(action); i++) {
            key(StartTest.DOWN);
        }
        key(OK);
        AccountTest.waitForDialog(34);
        key(OK);
    }

    static final Condition noGuild = new Condition() {
        public boolean holds() {
            return "".equals(PlayerUnit.active.guildName) && PlayerUnit.active.guildRole == 0;
        }
    };

    /** Rule: without a guild, Menu, Social, Guild only says so. */
    @Test
    public void a_refusedWithoutAGuild() throws Exception {
        guildMenu();
        waitFor("the notice", SkillTest.notice("kh\u00f4ng tham gia"), 5);
        assertFalse(screen(34).holds());
    }

    /**
     * Mate founds a guild and invites the hero (2561 2 → 2565): Dlg 12 asks; left soft joins
     * (2561 6 → 2566): its name over him; Menu, Social, Guild asks for its list (2561 1 → 2564):
     * scr 34 lists both.
     */
    @Test
    public void b_acceptAnInvitation() throws Exception {
        mate.send(11521, 101, (byte) 0, 1, "Bang2");
        assertEquals(3, mate.await(2562).readByte());
        mate.send(2561, (byte) 2, "Walker");
        AccountTest.waitForDialog(12);
        key(OK);
        waitFor("the guild", new Condition() {
            public boolean holds() {
                return "Bang2".equals(PlayerUnit.active.guildName) && PlayerUnit.active.guildRole == 1;
            }
        }, 5);
        guildMenu();
        waitFor("the members", members(2), 5);
        assertEquals(3, member("Mate").rank);
        assertFalse(StartTest.paintFails());
    }

    /** On his own row a member may Leave (Dlg 34, 2561 5 → 2563): no guild; the list closes. */
    @Test
    public void c_leaveTheGuild() throws Exception {
        row("Walker");
        pick("R\u1eddi Bang");
        AccountTest.waitForDialog(34);
        key(OK);
        waitFor("no guild", noGuild, 5);
        assertFalse(screen(34).holds());
        // Mate, alone, leaves too: the guild is no more
        mate.send(2561, (byte) 5);
        mate.await(2563);
    }

    /**
     * The guard's choice (11521 → 11522) asks for the name (its step, the form -100 "Tạo Bang
     * Hội"); the name sent (11521 with it) founds the guild, the hero its leader (2566, 2562).
     */
    @Test
    public void d_foundAGuildAtTheGuard() throws Exception {
        key(StartTest.BACK);
        WorldTest.walkTo(10, 8);
        WorldTest.tap(11, 7);
        waitFor("the guard", new Condition() {
            public boolean holds() {
                return GameState.getInstance().itemMenu != null && GameState.getInstance().itemMenu.roleId == 101;
            }
        }, 3);
        key(StartTest.BACK);
        waitFor("his choice", WorldTest.choices, 10);
        key(OK);
        AccountTest.submit("Bang1");
        waitFor("the guild", new Condition() {
            public boolean holds() {
                return "Bang1".equals(PlayerUnit.active.guildName) && PlayerUnit.active.guildRole == 3;
            }
        }, 5);
    }

    /** On his list the leader adds a member by name (form 20, 2561 2 → 2565 to Mate); Mate's yes (2561 6) lists him (2567 → 2564). */
    @Test
    public void e_addAMember() throws Exception {
        key(StartTest.BACK);
        waitFor("the world", WorldTest.world, 5);
        guildMenu();
        waitFor("the list", members(1), 5);
        pick("Th\u00eam Th\u00e0nh Vi\u00ean");
        AccountTest.submit("Mate");
        DataInputStreamFields invite = new DataInputStreamFields(mate.await(2565));
        mate.send(2561, (byte) 6, (byte) 1, invite.inviter, invite.guild);
        waitFor("both", members(2), 5);
        assertEquals(1, member("Mate").rank);
    }

    /** The 2565 fields the answer sends back: the inviter's and the guild's id. */
    static final class DataInputStreamFields {
        final int inviter, guild;

        DataInputStreamFields(java.io.DataInputStream in) throws Exception {
            this.inviter = in.readInt();
            in.readUTF();
            this.guild = in.readInt();
        }
    }

    /** Manage, Promote (2561 4 2) makes Mate an officer; Manage, Demote (2561 4 1) a member again. */
    @Test
    public void f_promoteAndDemote() throws Exception {
        manage("Mate", "Th\u0103ng Ch\u1ee9c V\u1ee5");
        assertEquals(2, mate.await(2562).readByte());
        waitFor("an officer", rank(2), 5);
        manage("Mate", "H\u1ea1 Ch\u1ee9c V\u1ee5");
        waitFor("a member", rank(1), 5);
    }

    static Condition rank(final int rank) {
        return new Condition() {
            public boolean holds() {
                return member("Mate") != null && member("Mate").rank == rank;
            }
        };
    }

    /** Guild info (2561 8 → 2568): its name, leader, level and members. */
    @Test
    public void g_guildInfo() throws Exception {
        pick("Th\u00f4ng Tin Bang H\u1ed9i");
        waitFor("the info", new Condition() {
            public boolean holds() {
                return InfoScreen.getInstance() != null && PlayerUnit.active.guildMemberCount == 2 && "Walker".equals(PlayerUnit.active.guildLeader);
            }
        }, 5);
        assertFalse(StartTest.paintFails());
        key(StartTest.BACK);
    }

    /** Manage, Upgrade asks what it costs (the list's costs); OK (2561 7) pays and raises it (1027, 2569). */
    @Test
    public void h_upgradeTheGuild() throws Exception {
        waitFor("the list", members(2), 5);
        manage("Walker", "N\u00e2ng C\u1ea5p Bang H\u1ed9i");
        waitFor("level 2", new Condition() {
            public boolean holds() {
                return PlayerUnit.active.guildLevel == 2;
            }
        }, 5);
    }

    /** Manage, Expel (2561 3): Mate is out (2563 to him), the list lists one. */
    @Test
    public void i_expelAMember() throws Exception {
        manage("Mate", "X\u00f3a Kh\u1ecfi Bang H\u1ed9i");
        mate.await(2563);
        waitFor("one", members(1), 5);
        assertTrue(member("Mate") == null);
    }

    /** In the world the bar's key 7 (code 19) asks for the guild's list (2561 1 → 2564). */
    @Test
    public void j_theBarsGuildKey() throws Exception {
        for (int i = 0; i < 3 && !WorldTest.world.holds(); i++) {
            key(StartTest.BACK);
            StartTest.frames(3);
        }
        key('7');
        waitFor("the list", members(1), 5);
    }
}
