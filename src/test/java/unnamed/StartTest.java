package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import game.SunGameStart;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * The game as the start joins it: game.SunGameStart hosted in MicroEmulator, driven with keys from
 * the splash to the title, the failed connection, the main menu, help, about and quit, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    static final int OK = -6, BACK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, STAR = 42, HASH = 35, ONE = 49, TWO = 50, THREE = 51, FOUR = 52;
    static SunGameStart midlet;
    static DisplayAccess access;
    static final ByteArrayOutputStream err = new ByteArrayOutputStream();
    /** What the MIDlet asked of the device: "url ..." and "destroyed". */
    static final Vector requests = new Vector();

    @BeforeClass
    public static void startGame() throws Exception {
        // The login server the descriptor names: a loopback port nobody listens on.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        host(port);
    }

    /** Starts the MIDlet from a descriptor whose Login-Server is the loopback port given. */
    static void host(int port) throws Exception {
        File jad = File.createTempFile("login", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-Version: 1.0.0\nLogin-Server: socket://127.0.0.1:" + port + "\n");
        out.close();
        final PrintStream stderr = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int b) {
                err.write(b);
                stderr.write(b);
            }
        }, true));
        Headless.main(new String[] {"--rms", "memory", "--propertiesjad", jad.getPath(),
            "--appclassloader", "system", SunGameStart.class.getName()});
        for (int i = 0; i < 100 && (SunGameStart.getInstance() == null || ChatManager.getInstance() == null); i++) {
            Thread.sleep(50);
        }
        midlet = SunGameStart.getInstance();
        access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        for (int i = 0; i < 100 && access.getCurrent() == null; i++) {
            Thread.sleep(50);
        }
        // The headless device paints the canvas only on requests from outside the game's own loop:
        // this thread refreshes it, as a display would.
        new Thread() {
            public void run() {
                while (true) {
                    synchronized (StartTest.class) {
                        access.repaint();
                        access.serviceRepaints();
                    }
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }.start();
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(StartTest.class.getClassLoader(),
            new Class[] {MicroEmulator.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("platformRequest")) {
                        requests.addElement("url " + args[0]);
                        return Boolean.FALSE;
                    }
                    if (method.getName().equals("notifyDestroyed")) {
                        requests.addElement("destroyed");
                        return null;
                    }
                    if (method.getName().equals("destroyMIDletContext")) {
                        return null;
                    }
                    return method.invoke(emulator, args);
                }
            }));
    }

    static LoginScreen login() {
        return LoginScreen.getInstance();
    }

    /** Waits until the game loop has run n more frames. */
    static void frames(int n) throws InterruptedException {
        long end = ChatManager.tickCount + n;
        for (int i = 0; i < 200 && ChatManager.tickCount < end; i++) {
            Thread.sleep(10);
        }
    }

    static void waitForState(int state, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 50 && login().state != state; i++) {
            Thread.sleep(20);
        }
        assertEquals(state, login().state);
    }

    /** A key pressed for two frames, then released. */
    static void key(int code) throws InterruptedException {
        access.keyPressed(code);
        frames(2);
        access.keyReleased(code);
        frames(2);
    }

    /** Paints the canvas into an image on the device's event thread, where its own paints run, so that the two never overlap. */
    static Image painted() throws InterruptedException {
        final Image image = Image.createImage(GameData.screenWidth, GameData.screenHeight);
        final boolean[] done = new boolean[1];
        access.getDisplay().callSerially(new Runnable() {
            public void run() {
                ChatManager.getInstance().paint(image.getGraphics());
                synchronized (done) {
                    done[0] = true;
                    done.notify();
                }
            }
        });
        synchronized (done) {
            for (int i = 0; i < 50 && !done[0]; i++) {
                done.wait(100);
            }
        }
        assertTrue("painted", done[0]);
        return image;
    }

    /** Paints the canvas, as the device does; true when a layer threw (ChatManager.paint prints it). */
    static synchronized boolean paintFails() throws InterruptedException {
        err.reset();
        painted();
        return err.toString().indexOf("DCanvas paint") >= 0;
    }

    /** Paints the canvas, as the device does; true when some pixel has this colour (0xRRGGBB). */
    static synchronized boolean shows(int color) throws InterruptedException {
        Image image = painted();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) == color) {
                return true;
            }
        }
        return false;
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void pickMenuItem(int row, int col) throws Exception {
        for (int i = 0; i < 4 && ((Byte) field(login(), "selRow")).byteValue() != row; i++) {
            key(DOWN);
        }
        for (int i = 0; i < 2 && ((Byte) field(login(), "selCol")).byteValue() != col; i++) {
            key(RIGHT);
        }
        assertEquals(row * 2 + col, 2 * ((Byte) field(login(), "selRow")).byteValue() + ((Byte) field(login(), "selCol")).byteValue());
        key(OK);
    }

    /**
     * startApp: the login layer in ChatManager's main slot on the canvas; splash, then on a first
     * run the display effect's choice (15), whose Back picks the normal one (0), then the title.
     */
    @Test
    public void a_startShowsTheSplashThenTheTitle() throws Exception {
        assertSame(ChatManager.getInstance(), access.getCurrent());
        assertEquals(1, ScreenManager.getInstance().layers[0]);
        assertSame(login(), ChatManager.getInstance().mainScreen);
        chooseTheDisplay();
        assertEquals(0, Settings.effectLevel);
        assertFalse(paintFails());
    }

    /** A first run's display effect choice (15): Back, the normal one; then the title. */
    static void chooseTheDisplay() throws Exception {
        waitForState(15, 8);
        assertFalse(paintFails());
        key(BACK);
        waitForState(1, 3);
    }

    /** No server on the Login-Server address: the code's failure dialog shows and the loop goes on. */
    @Test
    public void b_failedConnectionShowsItsDialogWithoutHanging() throws Exception {
        for (int i = 0; i < 400 && DialogManager.getInstance().dialogType != 7; i++) {
            Thread.sleep(20);
        }
        assertSame(DialogManager.getInstance(), ChatManager.getInstance().battleScreen);
        assertEquals(7, DialogManager.getInstance().dialogType);
        byte[] layers = ScreenManager.getInstance().layers;
        assertEquals(7, layers[layers.length - 1]);
        assertFalse(paintFails());
        long ticks = ChatManager.tickCount;
        Thread.sleep(300);
        assertTrue(ChatManager.tickCount > ticks);
        // OK closes the dialog; the same key moves the title on to the slide and the main menu.
        key(OK);
        waitForState(2, 5);
    }

    /** pauseApp and a second startApp: the same canvas, screens and layers, and the loop goes on. */
    @Test
    public void c_pauseAndResumeKeepTheGame() throws Exception {
        MIDletAccess life = MIDletBridge.getMIDletAccess(midlet);
        byte[] layers = ScreenManager.getInstance().layers;
        ChatManager canvas = ChatManager.getInstance();
        life.pauseApp();
        life.startApp();
        assertSame(canvas, ChatManager.getInstance());
        assertSame(canvas, access.getCurrent());
        assertArrayEquals(layers, ScreenManager.getInstance().layers);
        assertEquals(2, login().state);
        long ticks = ChatManager.tickCount;
        Thread.sleep(300);
        assertTrue(ChatManager.tickCount > ticks);
    }

    /** Menu item 5 opens the key guide, scrolled with Down and Up; item 4 the about page (hidden strings stay hex). */
    @Test
    public void d_helpAndAboutOpenFromTheMenuAndScroll() throws Exception {
        pickMenuItem(2, 1);
        waitForState(6, 2);
        ScrollList page = (ScrollList) field(login(), "helpText");
        key(DOWN);
        assertEquals(1, ((Byte) field(page, "offset")).byteValue());
        key(UP);
        assertEquals(0, ((Byte) field(page, "offset")).byteValue());
        assertFalse(paintFails());
        key(BACK);
        waitForState(2, 2);

        pickMenuItem(2, 0);
        waitForState(13, 2);
        String[] lines = (String[]) field(field(login(), "helpText"), "lines");
        assertTrue(lines[0].startsWith("0x7b0x40"));
        assertFalse(paintFails());
        key(BACK);
        waitForState(2, 2);
    }

    /** Menu item 7: the exit question, then Dlg 15; OK there asks the device for the page and ends the MIDlet. */
    @Test
    public void e_quitGoesThroughItsConfirmDialogs() throws Exception {
        pickMenuItem(3, 1);
        waitForState(7, 2);
        assertTrue(requests.isEmpty());
        key(OK);
        assertSame(DialogManager.getInstance(), ChatManager.getInstance().battleScreen);
        assertEquals(15, DialogManager.getInstance().dialogType);
        assertTrue(requests.isEmpty());
        key(OK);
        for (int i = 0; i < 100 && requests.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertNotNull(requests.size() > 0 ? requests.elementAt(0) : null);
        assertTrue(((String) requests.elementAt(0)).startsWith("url 0x39"));
        assertEquals("destroyed", requests.lastElement());
        assertFalse(requests.size() > 2);
    }
}
