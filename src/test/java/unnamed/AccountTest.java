package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.BACK;
import static unnamed.StartTest.DOWN;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.RIGHT;
import static unnamed.StartTest.field;
import static unnamed.StartTest.key;
import static unnamed.StartTest.login;
import static unnamed.StartTest.pickMenuItem;
import static unnamed.StartTest.waitForState;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.StandInServer;

/**
 * The account jobs from the game's start against the stand-in server on a free loopback port:
 * register, bind a phone, log in (typed and quick), change and recover the password, pick the
 * server, create and delete a character, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {

    static StandInServer server;

    @BeforeClass
    public static void startGameAndServer() throws Exception {
        server = startAtMainMenu();
    }

    /** The stand-in on a free loopback port and the game hosted against it, up to the main menu. */
    static StandInServer startAtMainMenu() throws Exception {
        StandInServer stand = new StandInServer(0);
        new Thread(stand).start();
        StartTest.host(stand.getPort());
        StartTest.chooseTheDisplay();
        key(OK);
        waitForState(2, 5);
        return stand;
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    /** The account form on the screen once it shows. */
    static Form form() throws InterruptedException {
        for (int i = 0; i < 100 && !(StartTest.access.getCurrent() instanceof InputForm); i++) {
            Thread.sleep(20);
        }
        return (Form) StartTest.access.getCurrent();
    }

    /**
     * Types the values into the form's text fields in order and presses its OK command. Back on
     * the canvas, the first OK only arms the keys again (the key that closed the form).
     */
    static Form submit(String... values) throws Exception {
        Form form = form();
        for (int i = 0, v = 0; i < form.size() && v < values.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(values[v++]);
            }
        }
        ((InputForm) form).commandAction((Command) field(form, "okCommand"), form);
        return form;
    }

    /** Waits until the login screen's dialog says something, and returns it. */
    static String loginDialog() throws Exception {
        for (int i = 0; i < 150 && login().dialog == null; i++) {
            Thread.sleep(20);
        }
        StringBuffer text = new StringBuffer();
        String[] lines = (String[]) field(login().dialog, "lines");
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]);
        }
        return text.toString();
    }

    static void waitForDialog(int type) throws InterruptedException {
        for (int i = 0; i < 150 && !(DialogManager.getInstance() == ChatManager.getInstance().battleScreen && DialogManager.getInstance().dialogType == type); i++) {
            Thread.sleep(20);
        }
        assertSame(DialogManager.getInstance(), ChatManager.getInstance().battleScreen);
        assertEquals(type, DialogManager.getInstance().dialogType);
    }

    static void cursorTo(int row) throws Exception {
        for (int i = 0; i < 8 && login().cursor != row; i++) {
            key(DOWN);
        }
        assertEquals(row, login().cursor);
    }

    @Test
    public void a_quickLoginWithNoSavedAccountOpensTheLoginForm() throws Exception {
        pickMenuItem(0, 0);
        waitForState(4, 2);
    }

    @Test
    public void b_registerRefusesBadInputThenRegisters() throws Exception {
        cursorTo(5);
        key(OK);
        waitForState(9, 2);
        key(OK);
        Form form = submit("abc", "secret1", "secret1");
        assertNotNull(form.getTicker());
        assertSame(form, submit("player1", "secret1", "secret2"));
        assertSame(form, submit("player 1", "secret1", "secret1"));
        submit("player1", "secret1", "secret1");
        waitForDialog(22);
        assertEquals("player1", Settings.account);
        assertEquals("secret1", Settings.password);
    }

    /** Dlg 22's other key opens the bind form; once sent (665), the saved account logs in again. */
    @Test
    public void c_bindAPhoneFromTheRegisterNoticeThenLogIn() throws Exception {
        key(BACK);
        Form form = submit("player1", "secret1", "0912345678", "0912345678");
        assertNotNull(form.getTicker());
        submit("player1", "secret1", "09123456789", "09123456789");
        waitForState(3, 5);
    }

    /** 615 → 751: the client reconnects to the gateway (the same stand-in), and 750, 738 bring the character select. */
    @Test
    public void d_pickTheServer() throws Exception {
        key(OK);
        waitForState(10, 5);
        assertEquals(0, Settings.lastServerId);
        assertTrue(login().characters.isEmpty());
    }

    /** OK on the empty slot: the name form refuses a one-letter name; 619 → 753 fills the slot with the class and race chosen. */
    @Test
    public void e_createACharacter() throws Exception {
        key(OK);
        waitForState(11, 2);
        key(OK);
        Form form = submit("a");
        assertNotNull(form.getTicker());
        submit("Hero1");
        key(RIGHT);
        key(OK);
        key(OK);
        waitForState(10, 5);
        BaseUnit hero = (BaseUnit) login().characters.get(new Integer(0));
        assertEquals("Hero1", hero.name);
        assertEquals(((Byte) field(login(), "classIndex")).byteValue() + 1, hero.playerClass);
        assertEquals(((Byte) field(login(), "raceIndex")).byteValue() + 1, hero.camp);
    }

    /** * on the slot asks (Dlg 100); OK sends 611 and 752 empties the slot. */
    @Test
    public void f_deleteTheCharacter() throws Exception {
        key(StartTest.STAR);
        waitForDialog(100);
        key(OK);
        for (int i = 0; i < 100 && !login().characters.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(login().characters.isEmpty());
    }

    /** Login form: a wrong password shows the server's text (736); the right one lists the servers and is remembered. */
    @Test
    public void g_logInWithATypedAccount() throws Exception {
        key(BACK);
        waitForState(3, 2);
        key(BACK);
        waitForState(2, 2);
        pickMenuItem(0, 1);
        waitForState(4, 2);
        cursorTo(0);
        key(OK);
        submit("player1", "wrong12");
        cursorTo(3);
        key(OK);
        key(OK);
        assertTrue(loginDialog().indexOf("M\u1eadt kh\u1ea9u") >= 0);
        key(BACK);
        cursorTo(0);
        key(OK);
        submit("player1", "secret1");
        cursorTo(3);
        key(OK);
        key(OK);
        waitForState(3, 5);
        assertTrue(Settings.remember);
        assertEquals("secret1", Settings.password);
    }

    /** Main menu item 0 logs in with the saved account. */
    @Test
    public void h_quickLoginWithTheSavedAccount() throws Exception {
        key(BACK);
        waitForState(2, 2);
        pickMenuItem(0, 0);
        waitForState(3, 5);
    }

    /** Login row 4: the form refuses a new password its repeat does not match; 614 → 783 saves the new one. */
    @Test
    public void i_changePassword() throws Exception {
        key(BACK);
        waitForState(2, 2);
        pickMenuItem(0, 1);
        waitForState(4, 2);
        cursorTo(4);
        key(OK);
        Form form = submit("player1", "secret1", "secret2", "secret3");
        assertNotNull(form.getTicker());
        submit("player1", "secret1", "secret2", "secret2");
        waitForDialog(22);
        assertEquals("secret2", Settings.password);
        key(OK);
        waitForState(3, 5);
    }

    /** The account security page (Right past the last login row): recovery (666) names the bound phone. */
    @Test
    public void j_recoverThePassword() throws Exception {
        key(BACK);
        waitForState(2, 2);
        pickMenuItem(0, 1);
        waitForState(4, 2);
        cursorTo(6);
        key(RIGHT);
        key(OK);
        waitForState(5, 2);
        key(DOWN);
        key(OK);
        submit("player1");
        assertTrue(loginDialog().indexOf("09123456789") >= 0);
    }
}
