package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.waitFor;

import java.io.DataInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Trading with another player (a plain socket beside the player), through the stand-in's relay. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeTest extends WorldTest.InWorld {

    static WorldTest.Link trader;
    static int traderId;

    /** The trade window (Dlg 9) is up, or not. */
    static WorldTest.Condition window(final boolean up) {
        return new WorldTest.Condition() {
            public boolean holds() {
                return up == (ChatManager.getInstance().battleScreen != null && DialogManager.instance != null && DialogManager.instance.dialogType == 9);
            }
        };
    }

    /** The next 23812 the trader reads: its sub. */
    static DataInputStream relayed(int sub) throws Exception {
        DataInputStream in = trader.await(23812);
        assertEquals(sub, in.readByte());
        return in;
    }

    /**
     * The trader comes beside the player; 4 lets players be picked, * picks him, right soft opens his
     * menu, 4 "Giao Dịch" asks him (23811 1 → his 23812 1); he accepts (23811 3) and the player's
     * client, asked in turn (23812 1), opens the window on its bag (23813), sized by the bag's
     * capacity as entering the world gave it (7449). His first item's attributes show its page. The player adds his first
     * item (23811 4 → the trader's 23812 4) and 5 gold (23811 2); the trader offers 20 gold and locks (his 23811 2 and 9:
     * the window shows them); confirming before locking is refused; the player locks, confirms; once the trader confirms the goods and gold
     * change hands (1027) and the window closes (23812 7).
     */
    @Test
    public void a_tradeWithAnotherPlayer() throws Exception {
        trader = new WorldTest.Link(WorldTest.server.getPort());
        traderId = trader.enter("trade2", "Trader");
        trader.send(1031, new byte[] {4});
        waitFor("the trader", new WorldTest.Condition() {
            public boolean holds() {
                return GameState.getInstance().players.get(Integer.valueOf(traderId)) != null;
            }
        }, 5);
        key(StartTest.FOUR);
        assertEquals("Trader", ((BaseUnit) WorldTest.target(BaseUnit.class)).name);
        key(StartTest.BACK);
        waitFor("his menu", new WorldTest.Condition() {
            public boolean holds() {
                return ChatManager.getInstance().dialogScreen == ItemMenu.getInstance();
            }
        }, 3);
        key(StartTest.FOUR);
        assertEquals("Walker", relayed(1).readUTF());
        trader.send(23811, (byte) 3, PlayerUnit.active.roleId, (byte) 0);
        waitFor("the trade window", window(true), 5);
        assertEquals("Trader", GameState.getInstance().pendingName);
        // Right to the bag's first item
        for (int i = 0; i < 8 && GameState.getInstance().nameTable.get(Integer.valueOf(GameState.getInstance().dialogA.selectedIndex())) == null; i++) {
            key(StartTest.RIGHT);
        }
        String name = ((RecordData) GameState.getInstance().nameTable.get(Integer.valueOf(GameState.getInstance().dialogA.selectedIndex()))).name;
        // its attributes show its page, not its name again
        pick("Xem Thu\u1ed9c T\u00ednh");
        waitFor("its page", new WorldTest.Condition() {
            public boolean holds() {
                return InfoScreen.getInstance() != null;
            }
        }, 5);
        assertTrue(ItemDetailTest.page(), ItemDetailTest.page().startsWith(name + " ("));
        key(StartTest.BACK);
        waitFor("the page closed", new WorldTest.Condition() {
            public boolean holds() {
                return InfoScreen.getInstance() == null;
            }
        }, 3);
        pick("Th\u00eam H\u00e0ng H\u00f3a");
        DataInputStream offer = relayed(4);
        offer.readByte();
        assertEquals(name, offer.readUTF());
        assertEquals(name, ((RecordData) GameState.getInstance().auctionMap.get(Integer.valueOf(0))).name);
        final int gold = PlayerUnit.gold;
        // Up past the tabs to the offer's gold: "Chuyển Tiền" asks how much; 5 and OK offer it
        key(StartTest.UP);
        key(StartTest.UP);
        pick("Chuy\u1ec3n Ti\u1ec1n");
        key('5');
        key(StartTest.OK);
        assertEquals(5, relayed(2).readInt());
        // the prompt closes
        assertEquals(null, StartTest.field(DialogManager.getInstance(), "panel"));
        trader.send(23811, (byte) 2, PlayerUnit.active.roleId, 20);
        trader.send(23811, (byte) 9, PlayerUnit.active.roleId);
        waitFor("his gold and lock", new WorldTest.Condition() {
            public boolean holds() {
                return GameState.getInstance().auctionCount == 20 && DialogManager.getInstance().frozen;
            }
        }, 5);
        pick("X\u00e1c Nh\u1eadn Giao D\u1ecbch");
        waitFor("the refusal", SkillTest.notice("kh\u00f3a giao d\u1ecbch tr\u01b0\u1edbc"), 5);
        pick("Kh\u00f3a Giao D\u1ecbch");
        relayed(9);
        pick("X\u00e1c Nh\u1eadn Giao D\u1ecbch");
        relayed(5);
        assertTrue(window(true).holds());
        trader.send(23811, (byte) 5, PlayerUnit.active.roleId);
        relayed(7);
        waitFor("the window closed", window(false), 5);
        waitFor("his gold", new WorldTest.Condition() {
            public boolean holds() {
                return PlayerUnit.gold == gold + 20 - 5;
            }
        }, 5);
        assertFalse(StartTest.paintFails());
    }

    /** Asked again while trading is switched off in the settings, the client declines at once (23811 6 → the trader's 23812 6). */
    @Test
    public void b_declinedWhenTradingIsOff() throws Exception {
        Settings.allowTrade = false;
        trader.send(23811, (byte) 1, PlayerUnit.active.roleId);
        relayed(6);
        Settings.allowTrade = true;
        assertTrue(window(false).holds());
    }

    /** Asked once more, the window opens; right soft cancels it (23811 6 → the trader's 23812 6). */
    @Test
    public void c_cancelTheTrade() throws Exception {
        trader.send(23811, (byte) 1, PlayerUnit.active.roleId);
        waitFor("the trade window", window(true), 5);
        relayed(1);
        key(StartTest.BACK);
        relayed(6);
        waitFor("the window closed", window(false), 5);
        trader.socket.close();
    }
}
