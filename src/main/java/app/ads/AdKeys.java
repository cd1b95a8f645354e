package app.ads;

public class AdKeys {
    /**
     * The same string is the remote config key and the preference key. It is not final, so
     * reassigning it changes both.
     */
    public static String priorityKey = "ad_priority_google_first";

    // Network 11 is AdMob; any other network uses the FAN prefix.
    public static String prefixedKey(int adNetwork, String key) {
        // For example, prefixedKey(22, "banner_id") gives "fan_banner_id".
        return (adNetwork == 11 ? "admob_" : "fan_") + key;
    }

}
