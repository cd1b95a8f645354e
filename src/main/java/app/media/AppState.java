package app.media;

import android.net.Uri;

import java.io.File;

import app.jalleria.AppConstants;

/**
 * Process-wide state of the save paths: the folders each job writes into on device storage, the
 * last outputs, and the preference keys under which the tools keep their paths (read and written
 * through MediaPathResolver). Several names stand for one key where screens name it differently.
 */
public class AppState {
    // ---- folders on device storage (subfolders named like those made in a chosen SAF folder) ----
    public static String storageRoot = AppConstants.rootDir;
    public static String outputDir;          // denoised audio
    public static String videoOutputDir;     // denoised video
    public static String recordingsDirectory; // recorder
    public static String OUTPUT_DIR;         // audio cutter
    public static String outputDirectory;    // audio converter
    /** Working folder of the multi-part conversion, with a trailing separator. */
    public static String workDir;

    static {
        update();
    }

    /** Recomputes the folders above from the app's root folder on device storage. */
    public static void update() {
        String root = AppConstants.rootDir;
        outputDir = root + File.separator + "Denoised";
        videoOutputDir = root + File.separator + "Denoised";
        recordingsDirectory = root + File.separator + "Recorder";
        OUTPUT_DIR = AppPaths.audioCutterOutputDirectory;
        outputDirectory = AppPaths.audioConverterOutputDirectory;
        workDir = AppConstants.tempDir + File.separator;
    }

    /** Paths containing this are in the app's private storage, which other apps cannot open. */
    public static final String protectedPathSegment = "/Android/data/";

    // ---- last outputs (file paths or content Uri strings) ----
    public static String lastOutputPath;
    public static String currentOutputUri;
    public static String currentOutputPath;
    public static String lastOutputUri;
    /** The document made for the running job in the chosen SAF folder, deleted if the job is reset. */
    public static String SAF_OUTPUT_URI;
    /** Converted file of the last recording session; "" before the first. */
    public static String recordingPath = "";
    /** Root document of the chosen SAF folder, once loaded. */
    public static Uri folderRootUri;

    public static int UPDATED_FILE_COUNT;
    public static int savedCount;
    /** The playback screen is in the background. */
    public static boolean isHidden;

    public static final long BANNER_AD_DELAY = 250L;
    public static final long INTERSTITIAL_AD_DELAY = 1000L;
    public static final long adDelayMillis = INTERSTITIAL_AD_DELAY;

    // ---- preference keys (MediaPathResolver.putString / storePath / registerOutput ...) ----
    public static final String CURRENT_OUTPUT_PATH = "current_output_path";
    public static final String TEMP_OUTPUT_PATH = "temp_output_path";
    public static final String OUTPUT_FILE_NAME = "output_file_name";
    /** Extension of the output being made, without the dot. */
    public static final String OUTPUT_FORMAT = "output_format";
    public static final String AUDIO_FORMAT_KEY = OUTPUT_FORMAT;
    /** Folder under the chosen SAF folder, e.g. "Noise_Reducer/Audio Cutter". */
    public static final String OUTPUT_SUBFOLDER = "output_subfolder";
    public static final String folderKey = OUTPUT_SUBFOLDER;
    public static final String TRIM_MODE = "trim_mode";
    /** Name of the saved output without extension. */
    public static final String savedNameKey = "saved_file_name";
    public static final String savedKey = savedNameKey;
    public static final String savedFileKey = savedNameKey;
    /** Uri (or path) of the saved output. */
    public static final String savedUriKey = "saved_file_uri";
    public static final String nameKey = savedUriKey;
    /** Path or Uri the last processing wrote to, opened and shared from the result screen. */
    public static final String outputPathKey = "processed_output_path";
    public static final String processedKey = outputPathKey;
}
