package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.waitFor;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The chat jobs from the game's start against the stand-in: a second player (a plain socket) on the same map reads and writes lines. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest extends WorldTest.InWorld {

    static WorldTest.Link friend;

    @BeforeClass
    public static void aSecondPlayerOnTheMap() throws Exception {
        friend = new WorldTest.Link(WorldTest.server.getPort());
        int id = friend.enter("chat2", "Friend");
    }

    /** The chat form (40) is up: the text, the receiver's name and the channel (its row in the picker) go in, then its OK. */
    static Form write(String text, String name, int channel) throws Exception {
        Form form = AccountTest.form();
        assertTrue(form instanceof InputForm);
        ((TextField) form.get(0)).setString(text);
        ((TextField) form.get(1)).setString(name);
        ((ChoiceGroup) form.get(2)).setSelectedIndex(channel, true);
        ((InputForm) form).commandAction((Command) StartTest.field(form, "okCommand"), form);
        return form;
    }

    /** The line the second player reads next (7681): its channel, sender and text. */
    static String heard() throws Exception {
        DataInputStream in = friend.await(7681);
        byte channel = in.readByte();
        String line = channel + " " + in.readUTF();
        if (channel == 0) {
            line += " " + in.readUTF();
        }
        return line + " " + in.readUTF();
    }

    /** The first segment of a log's newest row (its first): who wrote it. */
    static String lastSender(Vector log) {
        return ((TextSegment) ((Vector) log.firstElement()).elementAt(0)).sender;
    }

    /** The chat log (key 0 in the world), its World tab, then Chat in its popup: the chat form. */
    static void chatForm() throws Exception {
        if (!screen(42).holds()) {
            key('0');
            waitFor("the chat log", screen(42), 5);
        }
        for (int i = 0; i < 8 && GameState.getInstance().chatTab != 1; i++) {
            key(GameState.getInstance().chatTab > 1 ? StartTest.LEFT : StartTest.RIGHT);
        }
        pick("Tr\u00f2 Chuy\u1ec7n");
    }

    /**
     * Key 0 opens the chat log (scr 42); Right goes to its World tab, whose popup offers Chat: the
     * form (40) sends the line on the world channel (7681 1); the stand-in gives it to everyone:
     * the other player reads it, and it stands in the World tab and in All.
     */
    @Test
    public void a_writeOnTheWorldChannel() throws Exception {
        chatForm();
        write("Xin ch\u00e0o", "", 2);
        assertEquals("1 Walker Xin ch\u00e0o", heard());
        waitFor("the line in the World tab", new WorldTest.Condition() {
            public boolean holds() {
                return GameState.getInstance().worldLog != null;
            }
        }, 5);
        assertEquals("Walker", lastSender(GameState.getInstance().worldLog));
        assertEquals(1, GameState.getInstance().generalLog.size());
        assertFalse(StartTest.paintFails());
    }

    /**
     * Menu, Social, Chat, Enter opens the chat form. Private (the picker's first row) needs a receiver's name of 2 characters or more: the form
     * stays with its error and sends nothing. With the other player's name the line goes to him
     * (7681 0) and stands in the Private tab; to a name not in the world the stand-in's notice
     * (23809) shows.
     */
    @Test
    public void b_writeAPrivateLine() throws Exception {
        // Menu, Social (4), Chat (1), Enter (1): the chat form
        key(StartTest.BACK);
        waitFor("the world", WorldTest.world, 3);
        WorldTest.mainMenu();
        key('4');
        key('1');
        key('1');
        Form form = write("Ch\u00e0o b\u1ea1n", "F", 0);
        assertTrue(form.getTicker() != null);
        assertTrue(form == AccountTest.form());
        ((TextField) form.get(1)).setString("Friend");
        ((InputForm) form).commandAction((Command) StartTest.field(form, "okCommand"), form);
        assertEquals("0 Walker Friend Ch\u00e0o b\u1ea1n", heard());
        waitFor("the line in the Private tab", new WorldTest.Condition() {
            public boolean holds() {
                return GameState.getInstance().privateLog != null;
            }
        }, 5);
        chatForm();
        write("Alo", "Nobody", 0);
        waitFor("the notice", SkillTest.notice("Nobody kh\u00f4ng tr\u1ef1c tuy\u1ebfn!"), 5);
    }

    /**
     * The other player's world line (7681 1) comes to the World tab, its row picked; the popup
     * offers what a line of another player has: Private message opens the private form (41) to
     * him, whose line goes to him (7681 0).
     */
    @Test
    public void c_answerAnotherPlayersLine() throws Exception {
        friend.send(7681, (byte) 1, "Ch\u00e0o Walker");
        assertEquals("1 Friend Ch\u00e0o Walker", heard());
        waitFor("his line in the World tab", new WorldTest.Condition() {
            public boolean holds() {
                return GameState.getInstance().worldLog.size() == 2 && GameScreen.getInstance().selectedRow == 0;
            }
        }, 5);
        assertEquals("Friend", lastSender(GameState.getInstance().worldLog));
        pick("Tin Ri\u00eang");
        Form form = AccountTest.form();
        assertTrue(form.getTitle().endsWith("Friend"));
        ((TextField) form.get(0)).setString("Ok");
        ((InputForm) form).commandAction((Command) StartTest.field(form, "okCommand"), form);
        assertEquals("0 Walker Friend Ok", heard());
    }

    /** A line that ends in the emote marker (#C with no number after it), or in the style marker (#S), still comes to the World tab. */
    @Test
    public void ca_aLineEndingInAMarker() throws Exception {
        String[] lines = {"Xem #C", "Xem #S"};
        for (int i = 0; i < lines.length; i++) {
            final int size = 3 + i;
            friend.send(7681, (byte) 1, lines[i]);
            assertEquals("1 Friend " + lines[i], heard());
            waitFor("his line in the World tab", new WorldTest.Condition() {
                public boolean holds() {
                    return GameState.getInstance().worldLog.size() == size;
                }
            }, 5);
            assertEquals("Friend", lastSender(GameState.getInstance().worldLog));
        }
    }

    /** Clear messages in the popup empties the World tab's log only; Right walks on to the Private tab, which shows its log, and the System tab. */
    @Test
    public void d_clearATabAndWalkTheTabs() throws Exception {
        if (!screen(42).holds()) {
            key('0');
            waitFor("the chat log", screen(42), 5);
        }
        assertEquals(1, GameState.getInstance().chatTab);
        pick("D\u1ecdn Tin Nh\u1eafn");
        waitFor("the World tab empty", new WorldTest.Condition() {
            public boolean holds() {
                return GameState.getInstance().worldLog == null;
            }
        }, 3);
        assertTrue(GameState.getInstance().generalLog.size() >= 4);
        for (int i = 0; i < 5; i++) {
            key(StartTest.RIGHT);
        }
        assertEquals(6, GameState.getInstance().chatTab);
        assertEquals(GameState.getInstance().privateLog.size(), GameScreen.getInstance().barX);
        assertFalse(StartTest.paintFails());
        key(StartTest.RIGHT);
        assertEquals(7, GameState.getInstance().chatTab);
        assertFalse(StartTest.paintFails());
    }

    /**
     * The world horn (the bar's second page, key 9 then 1; 7170) makes the stand-in open the
     * world channel's form (7460 → form 44); its line (7460) goes to everyone as world chat (7681 1).
     */
    @Test
    public void e_sendOnTheWorldChannel() throws Exception {
        key(StartTest.BACK);
        waitFor("the world", WorldTest.world, 3);
        key('9');
        key('1');
        Form form = AccountTest.form();
        assertEquals("K\u00eanh Th\u1ebf Gi\u1edbi", form.getTitle());
        ((TextField) form.get(0)).setString("Loa!");
        ((InputForm) form).commandAction((Command) StartTest.field(form, "okCommand"), form);
        assertEquals("1 Walker Loa!", heard());
        waitFor("the line in the World tab", new WorldTest.Condition() {
            public boolean holds() {
                return GameState.getInstance().worldLog != null;
            }
        }, 5);
        key('9');
    }

    /** In the chat form, Insert emote opens the emote board (11); OK on its first cell puts its code (#C10) into the text, and the form comes back. */
    @Test
    public void f_insertAnEmote() throws Exception {
        chatForm();
        final Form form = AccountTest.form();
        ((TextField) form.get(0)).setString("Hi");
        ((InputForm) form).commandAction((Command) StartTest.field(form, "friendsCommand"), form);
        waitFor("the emote board", new WorldTest.Condition() {
            public boolean holds() {
                return ChatManager.getInstance().mapScreen == PuzzlePanel.getInstance() && StartTest.access.getCurrent() == ChatManager.getInstance();
            }
        }, 3);
        key(OK);
        waitFor("the form again", new WorldTest.Condition() {
            public boolean holds() {
                return StartTest.access.getCurrent() == form;
            }
        }, 3);
        assertTrue(((TextField) form.get(0)).getString().indexOf("#C10") >= 0);
    }

    /**
     * In the chat form, Attach item opens the bag for the chat (stallMode 2): Add goods on the robe
     * puts its tag into the text ([z1]) and ends that (the bag's own popups come again); the
     * stand-in sends the line with the robe's link, whose View goods (7462) shows its details.
     */
    @Test
    public void g_attachAnItem() throws Exception {
        Form form = AccountTest.form();
        ((TextField) form.get(0)).setString("");
        ((InputForm) form).commandAction((Command) StartTest.field(form, "attachGoldCommand"), form);
        waitFor("the bag", BagTest.shows(1, 3, 5), 5);
        key(StartTest.DOWN);
        key(StartTest.RIGHT);
        pick("Th\u00eam H\u00e0ng H\u00f3a");
        assertEquals("[z1]", ((TextField) AccountTest.form().get(0)).getString());
        write("[z1]", "", 2);
        assertEquals("1 Walker #S0F21[\u00c1o V\u1ea3i]", heard());
        // the bag, still open, has its own popups again
        pick("Trang B\u1ecb");
        waitFor("the robe worn", BagTest.wears(1, 4), 5);
        MailTest.closeTo(WorldTest.world);
        key('0');
        waitFor("the chat log", screen(42), 5);
        key(StartTest.DOWN);
        assertEquals(0, GameScreen.getInstance().selectedRow);
        pick("Xem H\u00e0ng H\u00f3a");
        waitFor("its details", new WorldTest.Condition() {
            public boolean holds() throws Exception {
                return InfoScreen.getInstance() != null && "\u00c1o V\u1ea3i".equals(StartTest.field(InfoScreen.getInstance(), "title"));
            }
        }, 5);
    }
}
