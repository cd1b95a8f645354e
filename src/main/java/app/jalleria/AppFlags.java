/*
 * Process-wide mutable flags, both false until other code sets them.
 */
package app.jalleria;

public class AppFlags {
    public static boolean adsDisabled;
    public static boolean rateDialogShown;

}
