package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

/**
 * Outputs setting kept in the default SharedPreferences: the processor type (tab) last worked with.
 */
public class ProcessorPrefs {
    static final String LAST_PROCESSOR_TYPE = "last_processor_type";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The stored type, or null when none (or an unknown name) is stored. */
    public static ProcessorsFactory.ProcessorType getLastProcessorType(Context context) {
        String name = prefs(context).getString(LAST_PROCESSOR_TYPE, null);
        try {
            return name == null ? null : ProcessorsFactory.ProcessorType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
