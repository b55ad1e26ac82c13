package unnamed;

/**
 * The mount status texts that PacketHandler2 fills.
 */
public final class StatusPanel {
    public static String[] labels = new String[3];
}
