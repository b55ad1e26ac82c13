/*
 * Checks what the client writes to the MIDP record store and reads back: an account saved and
 * loaded through Settings, and a mall item written to a per-category store by RmsStore. Neither
 * test drives the game's screens; they need only the emulator that AutoKeyTest.startEmulator
 * brings up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** What the client keeps in the record store: the saved account and the mall cache. */
public class StoreTest {

    @BeforeClass
    public static void startEmulator() throws Exception {
        AutoKeyTest.startEmulator();
    }

    @Test
    public void rememberedAccountIsReadBackAndAForgottenPasswordIsNot() throws Exception {
        Settings.setRememberPassword(true);
        Settings.saveAccount("hero01", "secret9", true);
        // Clearing both fields before loadAccount shows the values come back from the store, not
        // from what saveAccount left in memory.
        Settings.account = null;
        Settings.password = null;
        Settings.loadAccount();
        assertEquals("hero01", Settings.account);
        assertEquals("secret9", Settings.password);
        assertTrue(Settings.remember);

        // With remembering off, the account still comes back, but the password returns as the
        // empty string and the remember flag as false.
        Settings.setRememberPassword(false);
        Settings.saveAccount("hero02", "other7", true);
        Settings.loadAccount();
        assertEquals("hero02", Settings.account);
        assertEquals("", Settings.password);
        assertFalse(Settings.remember);
    }

    @Test
    public void mallRecordsComeBackFromTheirCategoryStore() throws Exception {
        RecordData item = new RecordData();
        item.id = 4711;
        item.itemName = "Kiem";
        item.name = "";
        item.description = "";
        item.hiddenValue = "";
        item.sourceValue = "";
        item.sourceName = "";
        item.sourceDesc = "";
        item.bonusDesc = "";
        item.otherDesc = "";
        item.setName = "";
        item.setDesc = "";
        item.cost = 70000;
        // setBonusTypes is left unset so the round trip can show it comes back null while
        // setBonusValues survives.
        item.setBonusValues = new int[] {5, 9};
        item.slot = 3;
        item.price = 1200;
        assertTrue(RmsStore.addRecord2("weapons", item.toBytes()));
        Hashtable records = RmsStore.loadRecords("weapons");
        // The test reads the record under key 0, so it expects "weapons" to hold no earlier
        // record; deleting the store at the end keeps that true for the next run.
        RecordData back = (RecordData) records.get(Integer.valueOf(0));
        assertEquals(4711, back.id);
        assertEquals("Kiem", back.itemName);
        assertEquals(70000, back.cost);
        assertEquals(9, back.setBonusValues[1]);
        assertNull(back.setBonusTypes);
        assertEquals(3, back.slot);
        assertEquals(1200, back.price);
        RecordStore.deleteRecordStore("weapons");
    }
}
