package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.RIGHT;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.waitFor;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.WorldTest.Condition;

/**
 * The relation lists from the game's start against the stand-in: Menu, Social, Friends (scr -31)
 * and its tabs; add by name, check, delete. A second character (made by a plain socket) is the one
 * added, offline and then in the world.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendTest extends WorldTest.InWorld {

    static WorldTest.Link pal;
    static int palId;

    @BeforeClass
    public static void makeASecondCharacter() throws Exception {
        pal = new WorldTest.Link(WorldTest.server.getPort());
        palId = pal.character("pal1", "Pal", PlayerUnit.active.camp);
    }

    /** The relation screen with this id is up with its list (24322) read, of this many rows. */
    static Condition list(final int id, final int rows) {
        return new Condition() {
            public boolean holds() throws Exception {
                return screen(id).holds() && ((Boolean) StartTest.field(GameScreen.getInstance(), "dirty3")).booleanValue()
                    && GameScreen.getInstance().itemCount == rows && !ChatManager.getInstance().overlayVisible;
            }
        };
    }

    /** The popup's add (its only item on an empty list), the name typed into form 20. */
    static void add(String label, String name) throws Exception {
        pick(label);
        AccountTest.submit(name);
    }

    /**
     * Menu, Social (4), Friends (2): scr -31 asks for the friends (24321 1 1 → 24322), none yet;
     * OK offers only "Thêm Bạn", which asks for a name (form 20): the stand-in adds him (24321 2 1
     * → 24323) and the row shows him, offline.
     */
    @Test
    public void a_addAFriendByName() throws Exception {
        WorldTest.mainMenu();
        key('4');
        waitFor("the social menu", RankTest.menu(-1), 3);
        // 8 items in 3 columns: Down from the sixth stays there, above no item
        for (int i = 0; i < 5; i++) {
            key(RIGHT);
        }
        key(StartTest.DOWN);
        assertEquals(5, ((Byte) StartTest.field(MenuScreen.getInstance(), "selectedIndex")).byteValue());
        key('2');
        waitFor("the empty friends list", list(-31, 0), 5);
        add("Th\u00eam B\u1ea1n", "Pal");
        waitFor("the friend", list(-31, 1), 5);
        ItemGroup friend = (ItemGroup) GameState.getInstance().eventsA.elementAt(0);
        assertEquals("Pal", friend.name);
        assertEquals(palId, friend.id);
        assertFalse(StartTest.paintFails());
    }

    /** Rule: a name the stand-in knows no character by is refused with a notice; the list stays. */
    @Test
    public void b_anUnknownNameIsRefused() throws Exception {
        add("Th\u00eam B\u1ea1n", "Nobody");
        waitFor("the notice", SkillTest.notice("\u201cNobody\u201d kh\u00f4ng t\u1ed3n t\u1ea1i"), 5);
        assertEquals(1, GameScreen.getInstance().itemCount);
    }

    /**
     * The tabs ask for their own lists: Right twice, the enemies (-33, 24321 1 3), where Pal is
     * added as an enemy; back on the friends' tab the stand-in's list (24322 1) has him once, now
     * online (he entered the world): his popup offers a private message too.
     */
    @Test
    public void c_theTabsKeepTheirOwnLists() throws Exception {
        key(RIGHT);
        waitFor("the unfriendly", list(-32, 0), 5);
        key(RIGHT);
        waitFor("the enemies", list(-33, 0), 5);
        add("Th\u00eam K\u1ebb Th\u00f9", "Pal");
        waitFor("the enemy", list(-33, 1), 5);
        assertFalse(StartTest.paintFails());
        pal.send(620, palId);
        pal.await(10753);
        pal.send(1042);
        pal.await(7425);
        key(StartTest.LEFT);
        key(StartTest.LEFT);
        waitFor("the friends again", list(-31, 1), 5);
        assertTrue(((ItemGroup) GameState.getInstance().eventsA.elementAt(0)).online);
        key(OK);
        waitFor("the popup", RankTest.popup, 3);
        assertTrue(((String[]) StartTest.field(ItemMenu.getInstance(), "items"))[2].endsWith("Tin Ri\u00eang"));
        key(StartTest.BACK);
        waitFor("the popup closed", new Condition() {
            public boolean holds() {
                return ChatManager.getInstance().dialogScreen == null;
            }
        }, 3);
    }

    /** "Kiểm Tra" on an online friend asks by his id (1045 1 → 1043): his info from the stand-in. */
    @Test
    public void d_checkAFriend() throws Exception {
        pick("Ki\u1ec3m Tra");
        waitFor("his info", new Condition() {
            public boolean holds() throws Exception {
                return InfoScreen.getInstance() != null && StartTest.field(InfoScreen.getInstance(), "lines") != null;
            }
        }, 5);
        String[] lines = (String[]) StartTest.field(InfoScreen.getInstance(), "lines");
        assertTrue(lines[0], lines[0].endsWith("Pal"));
        assertEquals("\u0110ang tr\u1ef1c tuy\u1ebfn", lines[lines.length - 1]);
        assertFalse(StartTest.paintFails());
        key(StartTest.BACK);
        waitFor("the list again", new Condition() {
            public boolean holds() {
                return InfoScreen.getInstance() == null;
            }
        }, 3);
    }

    /** "Xóa" asks (Dlg -31); OK deletes him (24321 3 1): the list is empty, and so is the stand-in's. */
    @Test
    public void e_deleteAFriend() throws Exception {
        pick("X\u00f3a");
        waitFor("the question", WorldTest.box(-31), 3);
        key(OK);
        waitFor("the empty list", list(-31, 0), 3);
        assertNull(GameState.getInstance().eventsA);
        key(RIGHT);
        waitFor("the unfriendly", list(-32, 0), 5);
        key(StartTest.LEFT);
        waitFor("the friends from the stand-in", list(-31, 0), 5);
        pal.socket.close();
    }

    /** Rule: a list of more than 20 is paged by 20: the popup offers the next page, which shows the other 5 rows. */
    @Test
    public void f_pagesOf20() throws Exception {
        Vector rows = new Vector();
        for (int i = 0; i < 25; i++) {
            ItemGroup row = new ItemGroup();
            row.name = "P" + i;
            rows.addElement(row);
        }
        GameScreen.getInstance().setListData(rows, true);
        assertEquals(2, GameState.getInstance().auctionSlotB);
        assertEquals(20, GameScreen.getInstance().itemCount);
        pick("Trang K\u1ebf");
        waitFor("the second page", list(-31, 5), 3);
        assertEquals(2, GameState.getInstance().auctionSlotA);
        assertFalse(StartTest.paintFails());
    }
}
