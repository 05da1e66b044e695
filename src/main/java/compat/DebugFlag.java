package compat;

/**
 * App-wide debug switch, set once when the application starts.
 */
public class DebugFlag {
    /**
     * Static, so it lasts as long as the process and starts as false in a new one.
     */
    public static boolean enabled;

    public static void enable(boolean on) {
        enabled = on;
    }
}
