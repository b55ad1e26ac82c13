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

    /** The text of the info screen's list (scr -7), its lines joined. */
    static String shown() throws Exception {
        String[] lines = (String[]) StartTest.field(StartTest.field(GameScreen.getInstance(), "cursor"), "lines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]);
        }
        return text.toString();
    }

    /**
     * A monster killed gives experience (1028) and gold (1027); left soft opens the quick menu
     * (-30), 4 its "Thuộc Tính": scr -7 shows the stats (1025) with them; Right shows the next tab.
     */
    @Test
    public void a_viewTheOwnCharacterInfo() throws Exception {
        final Monster monster = (Monster) WorldTest.target(Monster.class);
        key(StartTest.BACK);
        waitFor("its death", new WorldTest.Condition() {
            public boolean holds() {
                return monster.hp == 0;
            }
        }, 5);
        key(OK);
        waitFor("the quick menu", new WorldTest.Condition() {
            public boolean holds() {
                return ChatManager.getInstance().menuScreen == MenuScreen.getInstance() && MenuScreen.getInstance().screenType == -30;
            }
        }, 3);
        key(StartTest.FOUR);
        waitFor("the info screen", new WorldTest.Condition() {
            public boolean holds() {
                return ChatManager.getInstance().overlayScreen == GameScreen.getInstance() && GameScreen.getInstance().screenId == -7;
            }
        }, 3);
        assertFalse(StartTest.paintFails());
        String text = shown();
        assertTrue(text, text.indexOf("Kinh Nghi\u1ec7m: 10 / 100") >= 0 && text.indexOf("V\u00e0ng: 5") >= 0);
        key(StartTest.RIGHT);
        assertTrue(shown(), shown().indexOf("S\u1ee9c M\u1ea1nh: 6") >= 0);
        assertFalse(StartTest.paintFails());
    }
}
