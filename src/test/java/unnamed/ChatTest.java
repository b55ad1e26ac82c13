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
        int id = friend.character("chat2", "Friend", PlayerUnit.active.camp);
        friend.send(620, id);
        friend.await(10753);
        friend.send(10752, (short) 1);
        friend.await(10754);
        friend.send(1042);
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

    /** The first segment of a log's last row: who wrote it. */
    static String lastSender(Vector log) {
        return ((TextSegment) ((Vector) log.lastElement()).elementAt(0)).sender;
    }

    /**
     * Key 0 opens the chat log (scr 42); Right goes to its World tab, whose popup offers Chat: the
     * form (40) sends the line on the world channel (7681 1); the stand-in gives it to everyone:
     * the other player reads it, and it stands in the World tab and in All.
     */
    @Test
    public void a_writeOnTheWorldChannel() throws Exception {
        key('0');
        waitFor("the chat log", screen(42), 5);
        key(StartTest.RIGHT);
        pick("Tr\u00f2 Chuy\u1ec7n");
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
}
