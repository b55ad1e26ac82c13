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
        masterId = master.character("master2", "Master", PlayerUnit.active.camp);
        master.send(620, masterId);
        master.await(10753);
        master.send(10752, 1);
        master.await(10754);
        master.send(1042);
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
     * Rule: his menu offers "Bái Sư" (become his apprentice) only when he is 20 levels above and
     * at least level 30; then it asks him (11298 2 → 11298 to him with the player's id and name).
     */
    @Test
    public void a_askToBecomeHisApprentice() throws Exception {
        BaseUnit him = (BaseUnit) GameState.getInstance().players.get(Integer.valueOf(masterId));
        him.charLevel = 40;
        PlayerUnit.active.charLevel = 21;
        assertFalse(Arrays.asList(hisMenu()).toString().contains("B\u00e1i S\u01b0"));
        key(BACK);
        PlayerUnit.active.charLevel = 20;
        String[] items = hisMenu();
        int row = items.length - 1;
        assertTrue(items[row].endsWith("B\u00e1i S\u01b0"));
        for (int i = 0; i < row; i++) {
            key(StartTest.DOWN);
        }
        key(OK);
        DataInputStream asked = master.await(11298);
        assertEquals(2, asked.readByte());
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
}
