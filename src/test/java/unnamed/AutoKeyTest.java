/*
 * Runs one MIDlet on the auto-key base class inside a headless MicroEmulator and drives it through
 * DisplayAccess, as a user would. Each test opens the settings form with a repeated # key, sets
 * its fields, fires one of its commands and checks what the recording canvas received or which
 * screen shows. The emulator and the Host instance are shared by all tests, so the settings and
 * the recorded key list carry over from one test to the next.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javak.microedition.midlet.MiDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The auto-key layer in MicroEmulator: settings form, key detection, key repeats, "KEY" codes. */
public class AutoKeyTest {

    /** A MIDlet on the layer's base class whose canvas records the keys it is given. */
    public static class Host extends MiDlet {
        /**
         * Set by the constructor, so tests reach the instance that the emulator created; non-null
         * also marks the emulator as already running.
         */
        static Host host;
        final Vector keys = new Vector();
        final BaseCanvas canvas = new Keys(keys);

        public Host() {
            host = this;
        }

        protected void startApp() {
            display.setCurrent(canvas);
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    static class Keys extends BaseCanvas {
        final Vector keys;

        Keys(Vector keys) {
            this.keys = keys;
        }

        protected void paint(Graphics g) {
        }

        /**
         * Appends each key code the layer passes to keyDown, so tests can check both the order and
         * the number of keys.
         */
        public void keyDown(int keyCode) {
            keys.addElement(Integer.valueOf(keyCode));
        }
    }

    private static DisplayAccess access;

    @BeforeClass
    public static void startEmulator() throws Exception {
        // Skips a second emulator start when another class in the same JVM has already started it.
        if (Host.host != null) {
            return;
        }
        // Keeps record stores in memory and loads Host from the test class path.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", Host.class.getName()});
        for (int i = 0; i < 100 && Host.host == null; i++) {
            Thread.sleep(50);
        }
        access = MIDletBridge.getMIDletAccess(Host.host).getDisplayAccess();
        waitFor(Host.host.canvas);
    }

    private static Displayable waitFor(Object displayable) throws InterruptedException {
        // Polls for up to 100 × 20 ms. Passing GameCanvas.class matches any GameCanvas on screen.
        // On timeout it returns whatever is current, so the caller's assertion reports the
        // failure.
        for (int i = 0; i < 100 && access.getCurrent() != displayable
                && !(displayable == GameCanvas.class && access.getCurrent() instanceof GameCanvas); i++) {
            Thread.sleep(20);
        }
        return access.getCurrent();
    }

    @Test
    public void detectedKeyLandsInTheSettingsForm() throws Exception {
        Host host = Host.host;
        access.keyRepeated(Canvas.KEY_POUND);
        assertSame(host.settingsForm, waitFor(host.settingsForm));
        // A non-zero delay before detecting shows that detection clears it, as the check for "0"
        // below expects.
        host.delayField.setString("7");
        access.commandAction(host.detectCommand, host.settingsForm);
        assertTrue(waitFor(GameCanvas.class) instanceof GameCanvas);
        access.keyPressed(53);
        assertSame(host.settingsForm, waitFor(host.settingsForm));
        assertEquals("53", host.keyCodeField.getString());
        assertEquals("0", host.delayField.getString());
        access.commandAction(host.stopCommand, host.settingsForm);
        assertSame(host.canvas, waitFor(host.canvas));
    }

    /** Each key fires on its first turn, then again only once its own delay in seconds has passed. */
    @Test
    public void listedKeysRepeatOnTheGameCanvasUntilStopped() throws Exception {
        Host host = Host.host;
        access.keyRepeated(Canvas.KEY_POUND);
        waitFor(host.settingsForm);
        // Key 50 has delay 0 and so fires on every turn, while 51 waits 60 seconds; within 400 ms,
        // 51 should appear exactly once and 50 again after it.
        host.intervalField.setString("10");
        host.keyListField.setString("50:0,51:60");
        host.keys.removeAllElements();
        access.commandAction(host.startCommand, host.settingsForm);
        assertSame(host.canvas, waitFor(host.canvas));
        Thread.sleep(400);
        access.keyRepeated(Canvas.KEY_POUND);
        access.commandAction(host.stopCommand, host.settingsForm);
        assertFalse(host.canvas.running);
        // Gives a key already in flight time to land; the count must then stay fixed for the next
        // 200 ms.
        Thread.sleep(100);
        int count = host.keys.size();
        assertTrue(host.keys.indexOf(Integer.valueOf(50)) >= 0);
        assertEquals(host.keys.indexOf(Integer.valueOf(51)), host.keys.lastIndexOf(Integer.valueOf(51)));
        assertTrue(host.keys.lastIndexOf(Integer.valueOf(50)) > host.keys.indexOf(Integer.valueOf(51)));
        Thread.sleep(200);
        assertEquals(count, host.keys.size());
    }

    @Test
    public void keyRecordCodesAreReadBack() throws Exception {
        RecordStore store = RecordStore.openRecordStore("KEY", true);
        // Eight bytes hold only two ints, not the seven codes below, so loadKeyCodes must return
        // false.
        store.addRecord(new byte[8], 0, 8);
        assertFalse(new KeyBindings(Host.host.canvas).loadKeyCodes());
        store = RecordStore.openRecordStore("KEY", true);

        int[] codes = {21, 22, 20, 1, 6, 2, 5};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < codes.length; i++) {
            out.writeInt(codes[i]);
        }
        // The first record added to the new in-memory store has id 1, so this call overwrites the
        // short record with seven big-endian ints.
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        // A new canvas reads the KEY record into its keyBindings, so the codes must come back in
        // the order they were written.
        assertArrayEquals(codes, new Keys(new Vector()).keyBindings.keyCodes);
    }
}
