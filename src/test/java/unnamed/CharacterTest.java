package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;
import static unnamed.WorldTest.waitFor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.StandInServer;

/** The character jobs from the game's start against the stand-in: the own character's info, another player's. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterTest {

    static StandInServer server;

    @BeforeClass
    public static void enterTheWorld() throws Exception {
        WorldTest.startWithACharacter();
        server = WorldTest.server;
        new WorldTest().a_enterTheWorld();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    /** The text of the info screen's list (scr -7). */
    static String shown() throws Exception {
        String[] lines = (String[]) StartTest.field(StartTest.field(GameScreen.getInstance(), "cursor"), "lines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]).append('\n');
        }
        return text.toString();
    }

    /** Menu, Character, Attributes: scr -7 shows the player's info as 1025 gave it. */
    @Test
    public void a_viewTheOwnCharacterInfo() throws Exception {
        key(OK);
        waitFor("the main menu", new WorldTest.Condition() {
            public boolean holds() {
                return ChatManager.getInstance().menuScreen == MenuScreen.getInstance() && MenuScreen.getInstance().screenType == -30;
            }
        }, 3);
        key(StartTest.FOUR);
        System.out.println("MENU " + StartTest.field(MenuScreen.getInstance(), "active") + " " + MenuScreen.getInstance().screenType + " " + java.util.Arrays.toString(ScreenManager.getInstance().layers) + ChatManager.getInstance().overlayScreen + GameScreen.getInstance().screenId+" "+ChatManager.getInstance().menuScreen);
        waitFor("the info screen", new WorldTest.Condition() {
            public boolean holds() {
                return ChatManager.getInstance().overlayScreen == GameScreen.getInstance() && GameScreen.getInstance().screenId == -7;
            }
        }, 3);
        assertFalse(StartTest.paintFails());
        System.out.println("SHOWN " + shown());
    }
}
