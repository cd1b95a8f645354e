package app.util;

/**
 * Process-wide counts of back actions on the outputs and picker screens.
 */
public class ActionCounter {
    /** Back actions on the outputs screen. */
    public static int count;
    /** Back presses on the picker with an empty back stack. */
    public static int backPressCount;
}
