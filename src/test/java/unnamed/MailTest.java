package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.BACK;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.waitFor;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.WorldTest.Condition;

/** The mail (Menu, Social, Mail) against the stand-in: the new character and a second one, "Postman", by a plain socket. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailTest extends WorldTest.InWorld {

    static WorldTest.Link postman;

    @BeforeClass
    public static void makeThePostman() throws Exception {
        postman = new WorldTest.Link(WorldTest.server.getPort());
        int id = postman.character("post2", "Postman", (byte) (3 - PlayerUnit.active.camp));
        postman.send(620, id);
        postman.await(10753);
    }

    @AfterClass
    public static void closeThePostman() throws Exception {
        postman.socket.close();
    }

    /** Menu 4 (Social), 5 (Mail): the mailbox (23814 → 23817) in scr -36, with this many letters. */
    static void openTheMailbox(final int letters) throws Exception {
        closeTo(WorldTest.world);
        WorldTest.mainMenu();
        key('4');
        waitFor("the social menu", RankTest.menu(-1), 5);
        key('5');
        waitFor("the mailbox", new Condition() {
            public boolean holds() throws Exception {
                Vector mail = GameState.getInstance().eventsA;
                return screen(-36).holds() && GameScreen.getInstance().itemCount == letters && (mail == null ? 0 : mail.size()) == letters;
            }
        }, 5);
    }

    /** Postman's mailbox (23814 → 23817): its letters' senders and titles. */
    static String[] postmansMail() throws Exception {
        postman.send(23814);
        DataInputStream in = postman.await(23817);
        String[] letters = new String[in.readByte()];
        for (int i = 0; i < letters.length; i++) {
            in.readByte();
            in.readInt();
            letters[i] = in.readUTF() + ": " + in.readUTF();
            in.readUTF();
            in.readUTF();
            in.readShort();
        }
        return letters;
    }

    /** Types the content into the open mail form (-37) and presses its OK (23815). */
    static void send(String name, String title, String content) throws Exception {
        InputForm form = (InputForm) AccountTest.form();
        if (name != null) {
            ((TextField) StartTest.field(form, "nameField")).setString(name);
            ((TextField) StartTest.field(form, "titleField")).setString(title);
        }
        ((TextField) StartTest.field(form, "contentField")).setString(content);
        form.commandAction((Command) StartTest.field(form, "okCommand"), form);
    }

    /**
     * An empty mailbox offers only Write (-37): a letter to an unknown name is refused with a
     * notice; one to Postman lands in his mailbox.
     */
    @Test
    public void a_writeALetter() throws Exception {
        openTheMailbox(0);
        key(StartTest.OK);
        waitFor("the popup", RankTest.popup, 3);
        assertEquals(1, ((String[]) StartTest.field(ItemMenu.getInstance(), "items")).length);
        key(StartTest.OK);
        send("Nobody", "Ch\u00e0o", "Xin ch\u00e0o!");
        waitFor("the refusal", SkillTest.notice("kh\u00f4ng t\u1ed3n t\u1ea1i"), 5);
        assertEquals(0, postmansMail().length);
        openTheMailbox(0);
        pick("Vi\u1ebft Th\u01b0");
        send("Postman", "Ch\u00e0o", "Xin ch\u00e0o!");
        StartTest.frames(10);
        assertEquals("Walker: Ch\u00e0o", postmansMail()[0]);
    }

    /** Check shows a letter from Postman (InfoScreen); leaving it marks it read (23816 0), in the stand-in too. */
    @Test
    public void b_readALetter() throws Exception {
        postman.send(23815, "Walker", "H\u1ecfi", "Kh\u1ecfe kh\u00f4ng?");
        StartTest.frames(10);
        openTheMailbox(1);
        assertFalse(((ItemInfo) GameState.getInstance().eventsA.elementAt(0)).read);
        pick("Ki\u1ec3m Tra");
        waitFor("the letter", new Condition() {
            public boolean holds() throws Exception {
                return InfoScreen.getInstance() != null;
            }
        }, 3);
        String text = String.join(" ", (String[]) StartTest.field(InfoScreen.getInstance(), "lines"));
        assertTrue(text, text.indexOf("T\u1eeb: Postman") >= 0 && text.indexOf("Kh\u1ecfe kh\u00f4ng?") >= 0);
        key(BACK);
        assertNull(InfoScreen.getInstance());
        assertTrue(((ItemInfo) GameState.getInstance().eventsA.elementAt(0)).read);
        assertFalse(StartTest.paintFails());
        closeTo(WorldTest.world);
        openTheMailbox(1);
        assertTrue(((ItemInfo) GameState.getInstance().eventsA.elementAt(0)).read);
    }

    /** Reply writes to the letter's sender under "<own name> Trả Lời". */
    @Test
    public void c_replyToALetter() throws Exception {
        pick("Tr\u1ea3 L\u1eddi");
        send(null, null, "Kh\u1ecfe!");
        StartTest.frames(10);
        assertEquals("Walker: Walker Tr\u1ea3 L\u1eddi", postmansMail()[1]);
    }

    /** Delete asks (Dlg -36); OK deletes the letter (23816 2): the list and the stand-in's mailbox are empty. */
    @Test
    public void d_deleteALetter() throws Exception {
        openTheMailbox(1);
        pick("X\u00f3a");
        waitFor("the question", WorldTest.box(-36), 3);
        key(StartTest.OK);
        waitFor("the empty list", new Condition() {
            public boolean holds() {
                return GameState.getInstance().eventsA == null && GameScreen.getInstance().itemCount == 0;
            }
        }, 3);
        assertFalse(StartTest.paintFails());
        closeTo(WorldTest.world);
        openTheMailbox(0);
    }

    /** The mailbox's one letter (-47) with this many potions attached (none: as the stand-in lists it again, no goods' icon). */
    static Condition parcel(final int potions) {
        return new Condition() {
            public boolean holds() throws Exception {
                Vector letters = GameState.getInstance().eventsA;
                return screen(-47).holds() && letters != null && letters.size() == 1 && ((RecordData) letters.elementAt(0)).count == potions
                    && (potions > 0 || ((RecordData) letters.elementAt(0)).iconId == -1);
            }
        };
    }

    /**
     * The merchant's seventh choice opens his mailbox (-47, 11522 type 11): the system's gift of two
     * potions; Claim (11521 0) takes them; Check shows the letter (11521 4), whose Delete (11521 3,
     * the mailbox again) empties it.
     */
    @Test
    public void e_theMerchantsMailbox() throws Exception {
        merchantsMailbox();
        waitFor("the mailbox", parcel(2), 5);
        assertFalse(StartTest.paintFails());
        pick("Nh\u1eadn");
        closeTo(screen(-47));
        waitFor("the potions claimed", parcel(0), 5);
        pick("Ki\u1ec3m Tra");
        pick("X\u00f3a");
        waitFor("the empty mailbox", new Condition() {
            public boolean holds() throws Exception {
                return screen(-47).holds() && GameState.getInstance().eventsA == null;
            }
        }, 5);
    }

    /**
     * Reply ("Trả Lời") on Postman's letter in the merchant's mailbox writes to him (form -42, a
     * direct 11521 5): the letter lands in his mailbox there, under the title it answers.
     */
    @Test
    public void f_replyInTheMerchantsMailbox() throws Exception {
        postman.send(11521, 100, (byte) 20, 800000, (byte) 5, "Walker", "Qu\u00e0", "Cho b\u1ea1n");
        postman.await(11522);
        merchantsMailbox();
        waitFor("Postman's letter", parcel(0), 5);
        pick("Tr\u1ea3 L\u1eddi");
        send(null, null, "C\u1ea3m \u01a1n!");
        String[][] letters = postmansParcels();
        assertEquals(2, letters.length);
        assertEquals("Qu\u00e0 T\u1eb7ng", letters[0][0]);
        assertEquals("Qu\u00e0", letters[1][0]);
        assertEquals("Walker", letters[1][1]);
    }

    /** Postman's mailbox at the merchant (11521 800000 → 11522 type 11): each letter's title, sender and goods. */
    static String[][] postmansParcels() throws Exception {
        postman.send(11521, 100, (byte) 0, 800000);
        DataInputStream in = postman.await(11522);
        in.skipBytes(4 + 4 + 1 + 1 + 2);
        String[][] letters = new String[in.readByte()][];
        for (int i = 0; i < letters.length; i++) {
            in.readInt();
            letters[i] = new String[] {in.readUTF(), in.readUTF(), null};
            in.readUTF();
            in.readByte();
            in.readUTF();
            in.readByte();
            in.readShort();
            letters[i][2] = in.readUTF();
            in.skipBytes(1 + 2);
        }
        return letters;
    }

    /**
     * Reply with an item: the reply form's attach (11521 800001) opens screen 31 over the bag's
     * equipment (11282, then 11522 type 6), where Right moves one cell; the robe's popup offers the one option, whose step asks for
     * the name (-102, naming the robe); OK sends the parcel: Postman's mailbox there holds the robe.
     */
    @Test
    public void g_replyWithAnItem() throws Exception {
        merchantsMailbox();
        waitFor("Postman's letter", parcel(0), 5);
        pick("Tr\u1ea3 L\u1eddi");
        InputForm form = (InputForm) AccountTest.form();
        form.commandAction((Command) StartTest.field(form, "attachGoldCommand"), form);
        waitFor("the attach screen", screen(31), 5);
        waitFor("the bag's equipment", BagTest.shows(1, 3, 5), 5);
        // its grid sized by the bag's 16 slots (11282 before the screen): 3 rows
        assertEquals(3, GameState.getInstance().dialogA.rows);
        key(StartTest.DOWN);
        // Right moves one cell
        int cell = GameState.getInstance().dialogA.selectedIndex();
        key(StartTest.RIGHT);
        assertEquals(cell + 1, GameState.getInstance().dialogA.selectedIndex());
        for (int i = 0; i < 3 && GameState.getInstance().dialogA.selectedIndex() != 1; i++) {
            key(GameState.getInstance().dialogA.selectedIndex() > 1 ? StartTest.LEFT : StartTest.RIGHT);
        }
        pick("\u0110\u00ednh K\u00e8m");
        form = (InputForm) AccountTest.form();
        assertEquals("\u00c1o V\u1ea3i1 c\u00e1i", ((TextField) StartTest.field(form, "attachField")).getString());
        send(null, null, "T\u1eb7ng b\u1ea1n");
        StartTest.frames(10);
        String[][] letters = postmansParcels();
        assertEquals("\u00c1o V\u1ea3i", letters[letters.length - 1][2]);
    }

    /** The merchant's seventh choice (function 800000): his mailbox. */
    static void merchantsMailbox() throws Exception {
        merchant(6);
    }

    /** The merchant's choice below the first by this many rows. */
    static void merchant(int row) throws Exception {
        closeTo(WorldTest.world);
        WorldTest.walkTo(8, 10);
        WorldTest.tap(5, 7);
        waitFor("the merchant", new Condition() {
            public boolean holds() {
                return GameState.getInstance().itemMenu != null && GameState.getInstance().itemMenu.roleId == 100;
            }
        }, 5);
        StartTest.frames(10);
        if (!WorldTest.choices.holds()) {
            key(BACK);
        }
        waitFor("his choices", WorldTest.choices, 10);
        for (int i = 0; i < row; i++) {
            key(StartTest.DOWN);
        }
        key(StartTest.OK);
    }

    static void closeTo(Condition where) throws Exception {
        for (int i = 0; i < 4 && !where.holds(); i++) {
            key(BACK);
            StartTest.frames(10);
        }
        waitFor("back", where, 3);
    }
}
