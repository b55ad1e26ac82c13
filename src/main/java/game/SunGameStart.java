/*
 * MIDlet entry point. On first start it captures the Display, builds the game singletons in a
 * fixed order, starts the ChatManager thread and opens screen 1 with the login screen in state 0.
 * On every start, including a resume, it reclassifies the device and reloads two GameData fields
 * from the application descriptor. The static instance set in the constructor is what getInstance
 * and the property lookups rely on.
 */
package game;

import javak.microedition.midlet.MiDlet;

import javax.microedition.lcdui.Display;

import unnamed.ImageLoader;
import unnamed.LoginScreen;
import unnamed.GameData;
import unnamed.GameMap;
import unnamed.GameState;
import unnamed.PacketSender;
import unnamed.ScreenManager;
import unnamed.ChatManager;

public class SunGameStart extends MiDlet {

    private static SunGameStart instance;
    public static Display display;

    public SunGameStart() {
        instance = this;
    }

    public static SunGameStart getInstance() {
        return instance;
    }

    @Override
    public void startApp() {
    	// display doubles as the first-start guard, so a resume after pauseApp skips construction
    	// and reuses the singletons built the first time.
    	if (display == null) {
            display = Display.getDisplay(this);
            ScreenManager screenManager = ScreenManager.getInstance();
            GameData.init();
            new GameState();
            new ChatManager();
            new PacketSender();
            new GameMap();
            ImageLoader.init();
            ScreenManager.getInstance();
            ScreenManager.init();
            ScreenManager.started = true;
            GameData.weatherType = 0;
            GameData.timeOfDay = 0;
            new Thread(ChatManager.getInstance()).start();
            screenManager.setScreen((byte) 1);
            LoginScreen.getInstance().setState((byte) 0);
            ScreenManager.setCurrent(ChatManager.getInstance());
        }
        ScreenManager screenManager = ScreenManager.getInstance();
        // Detect known emulators; anything else counts as a real device
        if (Runtime.getRuntime().totalMemory() == 8000000L) {
            screenManager.realDevice = false;
        } else if (GameData.platform.toLowerCase().indexOf("javasdk") != -1) {
            screenManager.realDevice = false;
        } else if (GameData.platform.toLowerCase().indexOf("sunmicrosystems_wtk") != -1) {
            screenManager.realDevice = false;
        } else {
            try {
                // Only the presence of a class with this name is tested; the loaded class is never
                // used.
                Class.forName("emulator.Emulator");
                screenManager.realDevice = false;
            } catch (ClassNotFoundException e) {
                screenManager.realDevice = true;
            }
        }
        // This runs on every start, so both fields are re-read from the MIDlet-Version property
        // after each resume.
        GameData.serverName = instance.getAppProperty("MIDlet-Version");
        GameData.playerName = instance.getAppProperty("MIDlet-Version");
        if (!ScreenManager.started) {
            ChatManager.getInstance().showNotify();
        }
    }

    @Override
    public void pauseApp() {
        // Pausing only forwards to the ChatManager canvas; nothing here stops the thread started
        // in startApp.
        ChatManager.getInstance().hideNotify();
    }

    @Override
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
