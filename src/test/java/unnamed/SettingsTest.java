package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.WorldTest.Condition;

/** Settings, help and the rest, from the game's start against the stand-in: a new character in the world. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest extends WorldTest.InWorld {

    /**
     * Menu, 2 opens the network check (-25); OK sends the pings (15365), each answered (15366)
     * and listed; OK again shows the average and no lost packet.
     */
    @Test
    public void a_networkCheck() throws Exception {
        WorldTest.mainMenu();
        key('2');
        WorldTest.waitFor("the network check", screen(-25), 5);
        key(OK);
        WorldTest.waitFor("every ping answered", new Condition() {
            public boolean holds() {
                return GameData.pauseCounter == GameData.frameSkip + 1;
            }
        }, 20);
        key(OK);
        String report = (String) GameData.activeHashtable.get(0);
        assertTrue(report, report.contains("S\u1ed1 g\u00f3i tin b\u1ecb m\u1ea5t: 0."));
        assertFalse(StartTest.paintFails());
    }
}
