package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.BACK;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandInServer;

/** The forced update (A17) against a stand-in that demands a newer client than the game's 1.0.0. */
public class UpdateTest {

    static StandInServer server;

    @BeforeClass
    public static void startAServerThatDemandsAnUpdate() throws Exception {
        System.setProperty("standin.update", "1.0.1");
        try {
            server = AccountTest.startAtMainMenu();
        } finally {
            System.clearProperty("standin.update");
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    /**
     * Logging in (610 with the version 1.0.0) brings 755: Dlg 110 names both versions; its right
     * soft key is off (the update cannot be passed by); OK asks the device for the download page
     * and ends the MIDlet.
     */
    @Test
    public void forcedUpdate() throws Exception {
        StartTest.requests.removeAllElements();
        StartTest.pickMenuItem(0, 1);
        StartTest.waitForState(4, 2);
        AccountTest.cursorTo(0);
        key(OK);
        AccountTest.submit("player1", "secret1");
        AccountTest.cursorTo(3);
        key(OK);
        // pressed and let go at once: the answer comes on loopback before a key held for frames is let go
        StartTest.access.keyPressed(OK);
        StartTest.access.keyReleased(OK);
        AccountTest.waitForDialog(110);
        String text = String.join("", (String[]) StartTest.field(StartTest.field(DialogManager.getInstance(), "panel"), "lines"));
        assertTrue(text, text.indexOf("1.0.0") >= 0 && text.indexOf("1.0.1") >= 0);
        assertTrue(StartTest.requests.toString(), StartTest.requests.isEmpty());
        key(BACK);
        AccountTest.waitForDialog(110);
        assertTrue(StartTest.requests.toString(), StartTest.requests.isEmpty());
        key(OK);
        for (int i = 0; i < 100 && StartTest.requests.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals("url http://127.0.0.1/sungame.jad", StartTest.requests.elementAt(0));
        assertEquals("destroyed", StartTest.requests.lastElement());
    }
}
