package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.waitFor;

import java.util.Hashtable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.WorldTest.Condition;

/** The merchant's shop (buy one, buy many, sell), against the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest extends WorldTest.InWorld {

    /** The gold shown and the potions in the shop's potions' tab. */
    static Condition holds(final int gold, final int potions) {
        return new Condition() {
            public boolean holds() {
                Hashtable tab = GameState.getInstance().sizeTable == null ? null
                    : (Hashtable) GameState.getInstance().sizeTable.get("Thu\u1ed1c");
                RecordData potion = tab == null ? null : (RecordData) tab.get(new Integer(0));
                return PlayerUnit.gold == gold && (potion == null ? 0 : potion.count) == potions;
            }
        };
    }

    /** The dialog box's question, without spaces. */
    static String question() throws Exception {
        return ItemDetailTest.text(StartTest.field(DialogManager.getInstance(), "panel"));
    }

    /** The merchant's sixth choice opens his shop (11522 type 6: the goods, then the bag's potions; scr -39); on the potion, Buy one asks (Dlg 114) and OK buys it (11527 → 1027). */
    @Test
    public void a_buyOne() throws Exception {
        WorldTest.walkTo(8, 10);
        WorldTest.tap(5, 7);
        StartTest.frames(5);
        key(StartTest.BACK);
        waitFor("his choices", WorldTest.choices, 10);
        for (int i = 0; i < 5; i++) {
            key(StartTest.DOWN);
        }
        key(OK);
        waitFor("the shop", screen(-39), 5);
        waitFor("the bag's potions", holds(60, 3), 5);
        pick("Mua M\u1ed9t");
        waitFor("the question", WorldTest.box(114), 5);
        assertEquals("Mua1v\u1eadtph\u1ea9m\u201cB\u00ecnhM\u00e1u\u201ds\u1ebdti\u00eauhao10V\u00e0ng.B\u1ea1nc\u00f3ch\u1eafcch\u1eafnmu\u1ed1nmuakh\u00f4ng?", question());
        key(OK);
        waitFor("the potion bought", holds(50, 4), 5);
        assertFalse(StartTest.paintFails());
    }

    /** Buy many: the number entry (3, OK) asks for 30 gold; OK buys three. */
    @Test
    public void b_buyMany() throws Exception {
        pick("Mua Nhi\u1ec1u");
        key('3');
        key(OK);
        waitFor("the question", WorldTest.box(114), 5);
        assertEquals(0, question().indexOf("Mua3v\u1eadtph\u1ea9m"));
        key(OK);
        waitFor("three bought", holds(20, 7), 5);
    }

    /** Five cost 50 gold, more than the 20 left: the stand-in refuses (23809) and nothing changes. */
    @Test
    public void c_tooLittleGold() throws Exception {
        pick("Mua Nhi\u1ec1u");
        key('5');
        key(OK);
        waitFor("the question", WorldTest.box(114), 5);
        key(OK);
        waitFor("the refusal", SkillTest.notice("S\u1ed1 d\u01b0 V\u00e0ng kh\u00f4ng \u0111\u1ee7!"), 5);
        assertEquals(true, holds(20, 7).holds());
    }

    /** Down to the bag's potions: Sell asks for the stack's price (7 x 4 gold); OK sells it. */
    @Test
    public void d_sell() throws Exception {
        for (int i = 0; i < 8 && !GameState.getInstance().dialogA.active; i++) {
            key(StartTest.DOWN);
        }
        pick("B\u00e1n");
        waitFor("the question", WorldTest.box(114), 5);
        assertEquals(0, question().indexOf("B\u00e1n7v\u1eadtph\u1ea9m\u201cB\u00ecnhM\u00e1u\u201ds\u1ebdnh\u1eadn\u0111\u01b0\u1ee3c28V\u00e0ng"));
        key(OK);
        waitFor("the potions sold", holds(48, 0), 5);
        assertNull(((Hashtable) GameState.getInstance().sizeTable.get("Thu\u1ed1c")).get(new Integer(0)));
    }

    /** Menu, Mall, Mall: the first asks for the catalogue (15109 1), which the mall then shows (scr -11). */
    static void openTheMall() throws Exception {
        ItemDetailTest.toTheWorld();
        for (int i = 0; i < 2 && !screen(-11).holds(); i++) {
            WorldTest.mainMenu();
            key('5');
            key('1');
            waitFor("the catalogue", new Condition() {
                public boolean holds() {
                    return GameState.getInstance().mallTable != null;
                }
            }, 5);
            StartTest.frames(5);
        }
        waitFor("the mall", screen(-11), 5);
    }

    /** In the mall, Down onto the potion; Buy single asks (Dlg 109) for 20 diamonds; OK buys it (15109 2 → 15106). */
    @Test
    public void e_mallBuySingle() throws Exception {
        openTheMall();
        key(StartTest.DOWN);
        pick("Mua L\u1ebb");
        waitFor("the question", WorldTest.box(109), 5);
        assertEquals(0, question().indexOf("Mua1v\u1eadtph\u1ea9m\u201cB\u00ecnhM\u00e1u\u201ds\u1ebdti\u00eauhao20KimC\u01b0\u01a1ng."));
        key(OK);
        waitFor("the diamonds spent", new Condition() {
            public boolean holds() {
                return GameData.diamonds == 480;
            }
        }, 5);
        assertFalse(StartTest.paintFails());
    }

    /** Buy many: 30 cost 600 diamonds, more than the 480 left: refused before asking; 4 cost 80 and are bought. */
    @Test
    public void f_mallBuyMany() throws Exception {
        pick("Mua Nhi\u1ec1u");
        key('3');
        key('0');
        key(OK);
        waitFor("the refusal", SkillTest.notice("S\u1ed1 d\u01b0 Kim C\u01b0\u01a1ng kh\u00f4ng \u0111\u1ee7!"), 5);
        pick("Mua Nhi\u1ec1u");
        key('4');
        key(OK);
        waitFor("the question", WorldTest.box(109), 5);
        key(OK);
        waitFor("the diamonds spent", new Condition() {
            public boolean holds() {
                return GameData.diamonds == 400;
            }
        }, 5);
    }

    /** Menu, Mall, Recharge: the ways come (15110 → 15112) and the recharge menu (-18) opens. */
    static void openTheRecharge() throws Exception {
        ItemDetailTest.toTheWorld();
        WorldTest.mainMenu();
        key('5');
        key('2');
        waitFor("the recharge menu", RankTest.menu(-18), 5);
    }

    /** For self: the channel (-19, the card), its values (scr -16), OK picks one (15126 → 15110, scr -18), OK the card form (-19), its confirmation (scr -20); OK sends the card (15120): refused, as payment is outside (23809), and the diamonds stay. */
    @Test
    public void g_rechargeIsRefused() throws Exception {
        int diamonds = GameData.diamonds;
        openTheRecharge();
        key('1');
        waitFor("the channels", RankTest.menu(-19), 5);
        key('1');
        waitFor("the card values", screen(-16), 5);
        key(OK);
        waitFor("what the card buys", screen(-18), 5);
        key(OK);
        AccountTest.submit("123456789", "987654321");
        waitFor("the confirmation", screen(-20), 5);
        key(OK);
        waitFor("the refusal", WorldTest.box(102), 5);
        assertEquals(0, question().indexOf("N\u1ea1pth\u1ebbkh\u00f4ngth\u00e0nhc\u00f4ng"));
        assertEquals(diamonds, GameData.diamonds);
    }

    /** The history (15123 → 15124, scr -26) lists the card tried and its refusal. */
    @Test
    public void h_rechargeHistory() throws Exception {
        openTheRecharge();
        key('4');
        waitFor("the details", screen(-26), 5);
        assertEquals(0, GameState.getInstance().chatTarget.indexOf("Th\u1ebb C\u00e0o 123456789: N\u1ea1p th\u1ebb kh\u00f4ng th\u00e0nh c\u00f4ng"));
    }

    /** For someone else: the receiver's name (form -23), the question naming him (scr -24); OK goes on to the channels (-19), as for self. */
    @Test
    public void i_rechargeForSomeoneElse() throws Exception {
        openTheRecharge();
        key('2');
        AccountTest.submit("Ban");
        waitFor("the question", screen(-24), 5);
        assertEquals(true, java.util.Arrays.toString(GameScreen.getInstance().items2).indexOf("\u201cBan\u201d") >= 0);
        key(OK);
        waitFor("the channels", RankTest.menu(-19), 5);
    }
}
