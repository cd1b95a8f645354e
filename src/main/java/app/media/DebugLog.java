/*
 * Writes a message to the Android log at debug level under a tag.
 */
package app.media;

import android.util.Log;

public class DebugLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
