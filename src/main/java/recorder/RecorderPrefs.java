package recorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.audio.JalleRiaHelper;

/**
 * The recorder's settings in the default preferences: the file format ("m4a" or "wav"), and the
 * ints "audio_channel" (AudioFormat.CHANNEL_IN_MONO 16 or CHANNEL_IN_STEREO 12) and
 * "audio_frequency" (the sample rate in Hz). RecorderSettingsActivity writes them, the recorder's
 * RecorderConfig reads them.
 */
public class RecorderPrefs {
    public static final String FILE_FORMAT_KEY = "audio_file_format";
    public static final String CHANNEL_KEY = "audio_channel";
    public static final String SAMPLE_RATE_KEY = "audio_frequency";
    public static final String DEFAULT_FILE_FORMAT = "m4a";
    public static final int DEFAULT_CHANNEL = 16;
    public static final int DEFAULT_SAMPLE_RATE = 44100;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putInt(Context context, String key, int value) {
        JalleRiaHelper.setDefaultPrefInt(context, key, value);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void setFileFormat(Context context, String format) {
        prefs(context).edit().putString(FILE_FORMAT_KEY, format).apply();
    }

    public static String getFileFormat(Context context) {
        return prefs(context).getString(FILE_FORMAT_KEY, DEFAULT_FILE_FORMAT);
    }
}
