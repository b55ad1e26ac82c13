package unnamed;

/**
 * A screen the build proved is never created: getInstance is always null.
 */
public final class OverlayScreen {
    public static OverlayScreen getInstance() {
        return null;
    }
}
