package unnamed;

/**
 * The overlay panel open over the game view (NPC locator, quest tracker). current is the open
 * one, or null. The NPC locator keeps the zone it is on.
 */
public final class Overlay {

    public static Overlay current;

    public int zoneId;

    public Overlay() {
        current = this;
    }

    public static Overlay getInstance() {
        if (current == null) {
            new Overlay();
        }

        return current;
    }

    /** Closes the overlay screen (GameScreen, layer 3) the locator's list stands on. */
    public static void close() {
        ScreenManager.getInstance().setScreen(3);
    }
}
