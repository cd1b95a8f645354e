package app.util;

/**
 * Process-wide count of back actions on the outputs screen.
 */
public class ActionCounter {
    /** Back actions on the outputs screen. */
    public static int count;
}
