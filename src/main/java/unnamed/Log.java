package unnamed;

/**
 * The debug log. The build stripped what its calls wrote, so a trace records only where it ran;
 * nothing is printed unless enabled is set.
 */
public final class Log {
    public static boolean enabled;
    private static Log instance;

    public static Log getInstance() {
        if (instance == null) {
            instance = new Log();
        }
        return instance;
    }

    public static void trace() {
        if (enabled) {
            new Exception("trace").printStackTrace();
        }
    }

    public static void report() {
        trace();
    }

    public static void flush() {
        System.err.flush();
    }
}
