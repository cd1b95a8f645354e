/*
 * Holds shared storage paths, preference keys and tuning values as static fields. The paths are
 * computed once, when the class loads, from the external storage directory, and rootDir, tempDir,
 * dataDir and usageFile each build on the one before.
 */
package app.jalleria;

import android.os.Environment;

import java.io.File;

public class AppConstants {
    public static final String rootDir = Environment.getExternalStorageDirectory() + File.separator + "Noise_Reducer";
    /**
     * Spelled out in full rather than built from tempDir, but with "/" as the separator it
     * resolves to tempDir + "/output.wav".
     */
    public static final String outputWavPath = Environment.getExternalStorageDirectory() + File.separator + "Noise_Reducer/.temp/output.wav";
    public static final String tempDir = rootDir + "/.temp";
    /**
     * The trailing slash lets usageFile append ".usg" directly, giving
     * ".../Noise_Reducer/.data/.usg".
     */
    public static final String dataDir = rootDir + "/.data/";
    public static final String usageFile = dataDir + ".usg";

    public static final String recordingsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Recordings";



    public static int buildCode = 3141628;
    public static String totalSaveKey = "TOTAL_SAVE";

    public static String directoryUriKey = "directory_uri";

    public static int delayMs = 1000;

    public static int requestCode = 101;

    public static String recordedFileNameKey = "recorded_file_name";
    /**
     * It has no initializer, so it starts at 0. Like the other non-final fields, any code can
     * change it at run time.
     */
    public static int retryCount;
    public static String defaultLimit = "100";

    public static int priorityLevel = 0;

    public static String originalPriceKey = "original_price";
    public static String sessionCountKey = "session_count";
    /**
     * Screens shorter than this many pixels get the compact noise reducer layout.
     */
    public static int minScreenHeight = 1280;

}
