package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.BACK;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.waitFor;

import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.WorldTest.Condition;

/** Master and apprentice, and marriage, against the stand-in: a second character, "Master", in the world by a plain socket. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MentorTest extends WorldTest.InWorld {

    static WorldTest.Link master;
    static int masterId;

    @BeforeClass
    public static void bringTheMaster() throws Exception {
        master = new WorldTest.Link(WorldTest.server.getPort());
        masterId = master.enter("master2", "Master");
        waitFor("the master", new Condition() {
            public boolean holds() {
                return GameState.getInstance().players.get(Integer.valueOf(masterId)) != null;
            }
        }, 5);
    }

    @AfterClass
    public static void sendTheMasterAway() throws Exception {
        master.socket.close();
    }

    /** Key 4 lets players be picked; * picks the master; right soft opens his menu: its labels. */
    static String[] hisMenu() throws Exception {
        final Object him = GameState.getInstance().players.get(Integer.valueOf(masterId));
        if (!Settings.pvpEnabled) {
            key(StartTest.FOUR);
        }
        for (int i = 0; i < 8 && GameState.getInstance().battleMenu != him; i++) {
            key(StartTest.STAR);
        }
        key(BACK);
        waitFor("his menu", RankTest.popup, 3);
        return (String[]) StartTest.field(ItemMenu.getInstance(), "items");
    }

    /**
     * Rule: his menu offers "Nhận Đệ Tử" (take him as apprentice) only when the player is at least
     * level 30 and 20 levels above him: three monsters killed, ten levels each (1026), give 31;
     * then it asks him (11298 1 → 11298 to him with the player's id and name).
     */
    @Test
    public void a_takeHimAsApprentice() throws Exception {
        assertFalse(Arrays.asList(hisMenu()).toString().contains("Nh\u1eadn \u0110\u1ec7 T\u1eed"));
        key(BACK);
        for (int i = 0; i < 3; i++) {
            final Monster monster = (Monster) WorldTest.target(Monster.class);
            key(BACK);
            waitFor("its death", new Condition() {
                public boolean holds() {
                    return monster.hp == 0;
                }
            }, 10);
        }
        waitFor("level 31", new Condition() {
            public boolean holds() {
                return PlayerUnit.active.level == 31;
            }
        }, 5);
        String[] items = hisMenu();
        int row = items.length - 1;
        assertTrue(items[row].endsWith("Nh\u1eadn \u0110\u1ec7 T\u1eed"));
        for (int i = 0; i < row; i++) {
            key(StartTest.DOWN);
        }
        key(OK);
        DataInputStream asked = master.await(11298);
        assertEquals(1, asked.readByte());
        assertEquals(PlayerUnit.active.roleId, asked.readInt());
        assertEquals("Walker", asked.readUTF());
    }

    /** His own request to take the player as apprentice (11298 1) asks (Dlg 18); OK agrees (11298 3): he hears it (23809). */
    @Test
    public void b_agreeToHisRequest() throws Exception {
        master.send(11298, (byte) 1, PlayerUnit.active.roleId);
        waitFor("the question", WorldTest.box(18), 5);
        String[] lines = (String[]) StartTest.field(StartTest.field(DialogManager.getInstance(), "panel"), "lines");
        assertTrue(lines[0], lines[0].startsWith("Master"));
        key(OK);
        DataInputStream heard = master.await(23809);
        heard.readByte();
        assertEquals("Walker \u0111\u00e3 \u0111\u1ed3ng \u00fd!", heard.readUTF());
    }

    /**
     * Menu 4 (Social), 4 (Mentor) lists the relations (11297 1 → 11299): the master on the first
     * tab; the second tab (Right) is the fellow apprentices'. "Thoát Khỏi" asks (Dlg -48);
     * OK leaves him (11297 2): the list comes again, empty.
     */
    @Test
    public void c_leaveTheMaster() throws Exception {
        MailTest.closeTo(WorldTest.world);
        WorldTest.mainMenu();
        key('4');
        waitFor("the social menu", RankTest.menu(-1), 5);
        key('4');
        waitFor("the relations", new Condition() {
            public boolean holds() throws Exception {
                GameScreen screen = GameScreen.getInstance();
                return screen(-48).holds() && screen.entries != null && screen.entries.size() == 1 && GameState.keyBytes[0] == 1;
            }
        }, 5);
        assertEquals(1, PlayerUnit.active.mentorRole);
        assertEquals("Master", ((ItemGroup) GameScreen.getInstance().entries.elementAt(0)).name);
        assertFalse(StartTest.paintFails());
        key(StartTest.RIGHT);
        StartTest.frames(4);
        assertEquals(1, GameScreen.getInstance().groupIndex);
        key(StartTest.LEFT);
        StartTest.frames(4);
        pick("Tho\u00e1t Kh\u1ecfi");
        waitFor("the question", WorldTest.box(-48), 3);
        key(OK);
        waitFor("the empty list", new Condition() {
            public boolean holds() {
                return GameScreen.getInstance().entries == null;
            }
        }, 5);
        master.send(11297, (byte) 1);
        assertEquals(0, master.await(11299).readByte());
    }

    /** OK opens the row's popup; the item with this label is chosen by its number key. */
    static void choose(String label) throws Exception {
        key(OK);
        waitFor("the popup", RankTest.popup, 3);
        int row = 0;
        while (!((String[]) StartTest.field(ItemMenu.getInstance(), "items"))[row].endsWith(label)) {
            row++;
        }
        key('1' + row);
    }

    /** The relationship's screen (-50) is up: the lover's name, or none. */
    static Condition relationship(final String lover) {
        return new Condition() {
            public boolean holds() throws Exception {
                BaseUnit shown = GameState.getInstance().partyMenu;
                return screen(-50).holds() && (lover == null ? GameState.getInstance().guildFlags == 0
                    : GameState.getInstance().guildFlags == 1 && shown != null && lover.equals(shown.name));
            }
        };
    }

    /**
     * Menu 4 (Social), 7 (Marriage) asks for the relationship (23041 1 → 23042 0): none; "Chọn Tình
     * Nhân" takes a name (form 20, 11528 1): an unknown one is refused, the master's makes them
     * lovers (23042 1): he is shown, with his camp (the player's), and his relationship shows the
     * player.
     */
    @Test
    public void d_chooseALover() throws Exception {
        MailTest.closeTo(WorldTest.world);
        WorldTest.mainMenu();
        key('4');
        waitFor("the social menu", RankTest.menu(-1), 5);
        key('7');
        waitFor("no lover", relationship(null), 5);
        pick("Ch\u1ecdn T\u00ecnh Nh\u00e2n");
        AccountTest.submit("Nobody");
        waitFor("the refusal", SkillTest.notice("kh\u00f4ng t\u1ed3n t\u1ea1i"), 5);
        pick("Ch\u1ecdn T\u00ecnh Nh\u00e2n");
        AccountTest.submit("Master");
        waitFor("the lover", relationship("Master"), 5);
        assertEquals(PlayerUnit.active.camp == 1 ? "Long T\u1ed9c" : "Ma T\u1ed9c", ((String[]) StartTest.field(PanelRenderer.getInstance(), "rightLabels"))[3]);
        StartTest.frames(4);
        assertFalse(StartTest.paintFails());
        master.send(23041, (byte) 1);
        DataInputStream his = master.await(23042);
        assertEquals(1, his.readByte());
        assertEquals("Walker", his.readUTF());
    }

    /** Rule: lovers are offered "Chia Tay" (break up), which asks (Dlg -50); OK breaks up (11528 2): none again. */
    @Test
    public void e_breakUp() throws Exception {
        choose("Chia Tay");
        waitFor("the question", WorldTest.box(-50), 3);
        key(OK);
        waitFor("no lover again", relationship(null), 5);
        master.send(23041, (byte) 1);
        assertEquals(0, master.await(23042).readByte());
    }

    /**
     * Lovers again (Master's 11528 1), the merchant's eighth choice ("Kết Hôn") weds them (23042 2):
     * the spouse's "Truyền Tống" (23041 4) takes the hero beside Master; "Buộc Ly Dị" (23041 3) ends it.
     */
    @Test
    public void f_weddingTeleportAndDivorce() throws Exception {
        master.send(11528, (byte) 1, "Walker");
        master.await(23042);
        MailTest.closeTo(WorldTest.world);
        if (Settings.pvpEnabled) {
            key(StartTest.FOUR);
        }
        MailTest.merchant(7);
        StartTest.frames(10);
        Condition spouse = new Condition() {
            public boolean holds() throws Exception {
                return screen(-50).holds() && GameState.getInstance().guildFlags == 2;
            }
        };
        relationship();
        waitFor("the spouse", spouse, 5);
        choose("Truy\u1ec1n T\u1ed1ng");
        waitFor("beside Master", new Condition() {
            public boolean holds() {
                return PlayerUnit.active != null && PlayerUnit.active.tileX == 9 && PlayerUnit.active.tileY == 10;
            }
        }, 10);
        relationship();
        waitFor("the spouse", spouse, 5);
        choose("Bu\u1ed9c Ly D\u1ecb");
        waitFor("no spouse", relationship(null), 5);
        master.send(23041, (byte) 1);
        assertEquals(0, master.await(23042).readByte());
    }

    /** Menu 4 (Social), 7 (Marriage): the relationship (23041 1 → 23042). */
    static void relationship() throws Exception {
        MailTest.closeTo(WorldTest.world);
        WorldTest.mainMenu();
        key('4');
        waitFor("the social menu", RankTest.menu(-1), 5);
        key('7');
    }
}
