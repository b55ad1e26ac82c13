package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.waitFor;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The personal stall and another player's stall against the stand-in, which holds each character's stall. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StallTest extends WorldTest.InWorld {

    /**
     * Menu, Character, Stall (its third item) asks for the stall (11265 1 → 11281): scr -35 opens
     * and asks for the bag beside it (11265 2 1 → 11282: the equipment). OK on the empty stall
     * offers Open, Close and Rename; Open with no goods listed is refused with a notice.
     */
    @Test
    public void a_openTheStallScreen() throws Exception {
        openTheStall();
        waitFor("the bag beside it", new WorldTest.Condition() {
            public boolean holds() {
                return GameState.getInstance().nameTable != null && GameState.getInstance().nameTable.size() == 3;
            }
        }, 5);
        assertFalse(StartTest.paintFails());
        pick("M\u1edf Gian H\u00e0ng");
        waitFor("the refusal", SkillTest.notice("Kh\u00f4ng c\u00f3 s\u1ea3n ph\u1ea9m"), 5);
    }

    /** Close while the stall is not open: a notice, and the screen stays. */
    @Test
    public void b_closeANotOpenStall() throws Exception {
        pick("\u0110\u00f3ng Gian H\u00e0ng");
        waitFor("the refusal", SkillTest.notice("kh\u00f4ng m\u1edf"), 5);
        assertEquals(-35, GameScreen.getInstance().screenId);
    }

    /** Goods of the stall this client shows, as a Condition on their count. */
    static WorldTest.Condition goods(final int count) {
        return new WorldTest.Condition() {
            public boolean holds() {
                java.util.Hashtable goods = GameState.getInstance().stallTable;
                return (goods == null ? 0 : goods.size()) == count;
            }
        };
    }

    /** Down into the bag, Right onto its robe: List goods asks the price (a single item) and puts it on the stall, out of the bag. */
    @Test
    public void c_listGoods() throws Exception {
        while (GameScreen.getInstance().currentMode != 2) {
            key(StartTest.DOWN);
        }
        key(StartTest.RIGHT);
        pick("\u0110\u01b0a H\u00e0ng L\u00ean K\u1ec7");
        key('5');
        key('0');
        key(OK);
        waitFor("the goods listed", goods(1), 5);
        RecordData listed = (RecordData) GameState.getInstance().stallTable.get(Integer.valueOf(0));
        assertEquals(50, listed.price);
        assertEquals("\u00c1o V\u1ea3i", listed.name);
        assertEquals(2, GameState.getInstance().nameTable.size());
    }

    /** Rename (form -101), then Open: the stall opens under that name (11265 5 → 11283), the screen closes and the hero is vending. */
    @Test
    public void d_renameAndOpen() throws Exception {
        pick("\u0110\u1ed5i T\u00ean Gian H\u00e0ng");
        AccountTest.submit("Hang Tot");
        pick("M\u1edf Gian H\u00e0ng");
        waitFor("the stall open", new WorldTest.Condition() {
            public boolean holds() {
                return PlayerUnit.active.vending;
            }
        }, 5);
        assertEquals("Hang Tot", PlayerUnit.active.stallName);
        waitFor("the world", WorldTest.world, 5);
    }

    /** While vending the menu is shut; the right soft key in the world asks to close the stall (Dlg 17), and OK closes it (11265 6 → 11283). */
    @Test
    public void e_close() throws Exception {
        key(StartTest.BACK);
        waitFor("the question", WorldTest.box(17), 5);
        key(OK);
        waitFor("the closing", SkillTest.notice("Gian h\u00e0ng \u0111\u00e3 \u0111\u00f3ng!"), 5);
        assertFalse(PlayerUnit.active.vending);
    }

    /** The closed stall keeps its goods: Change price (11265 4 → 11284) sets it, Withdraw (11265 3 → 11284) takes them off; the stall keeps its 16 places. */
    @Test
    public void f_changePriceAndWithdraw() throws Exception {
        openTheStall();
        waitFor("the goods held", goods(1), 5);
        while (GameScreen.getInstance().currentMode != 0) {
            key(StartTest.UP);
        }
        pick("Thay \u0110\u1ed5i Gi\u00e1");
        key('7');
        key(OK);
        waitFor("the new price", new WorldTest.Condition() {
            public boolean holds() {
                RecordData listed = (RecordData) GameState.getInstance().stallTable.get(Integer.valueOf(0));
                return listed.price == 7;
            }
        }, 5);
        pick("Thu H\u1ed3i H\u00e0ng H\u00f3a");
        waitFor("the goods withdrawn", goods(0), 5);
        StartTest.frames(5);
        assertEquals(16, StartTest.field(GameScreen.getInstance().buttonPanel, "itemCount"));
        assertFalse(StartTest.paintFails());
    }

    /**
     * Another player opens his stall (11265 5, his robe, a single item listed with count 0 as the
     * client lists it, at 30 gold → 11283: he is vending); 4 and
     * right soft open his menu, whose first item "Open stall" shows his goods (scr -72; 11265 7 →
     * 11285); Buy asks (Dlg 121) and OK buys them (11265 8): the gold goes to him (1027), the
     * goods leave his stall (11284).
     */
    @Test
    public void g_buyFromAnotherStall() throws Exception {
        ItemDetailTest.toTheWorld();
        WorldTest.Link seller = new WorldTest.Link(WorldTest.server.getPort());
        final int id = seller.enter("stall2", "Seller");
        seller.send(1031, new byte[] {4});
        seller.send(11265, (byte) 5, "Sap", (byte) 0, (short) 0, 21, (short) 0, (byte) 0, 30);
        waitFor("his stall open", new WorldTest.Condition() {
            public boolean holds() {
                BaseUnit him = (BaseUnit) GameState.getInstance().players.get(Integer.valueOf(id));
                return him != null && him.vending;
            }
        }, 5);
        key(StartTest.FOUR);
        assertEquals("Seller", ((BaseUnit) WorldTest.target(BaseUnit.class)).name);
        key(StartTest.BACK);
        waitFor("his menu", new WorldTest.Condition() {
            public boolean holds() {
                return ChatManager.getInstance().dialogScreen == ItemMenu.getInstance();
            }
        }, 3);
        key(OK);
        waitFor("his stall", screen(-72), 5);
        waitFor("his goods", goods(1), 5);
        int gold = PlayerUnit.gold;
        pick("Mua H\u00e0ng");
        waitFor("the question", WorldTest.box(121), 5);
        key(OK);
        waitFor("the goods bought", goods(0), 5);
        assertEquals(gold - 30, PlayerUnit.gold);
        java.io.DataInputStream paid = seller.await(1027);
        paid.readByte();
        assertEquals(30, paid.readInt());
    }

    /** Menu, Character, Stall: the stall's screen. */
    static void openTheStall() throws Exception {
        WorldTest.mainMenu();
        key(OK);
        waitFor("the character menu", RankTest.menu(-5), 3);
        for (int i = 0; i < 2; i++) {
            key(StartTest.RIGHT);
        }
        key(OK);
        waitFor("the stall", screen(-35), 5);
    }
}
