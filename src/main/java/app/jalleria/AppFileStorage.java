/*
 * Builds full file paths inside app-specific external folders, one subfolder each for temp files,
 * recorded audio, rnnoise output and rnnoise video. Each public method joins its folder to the
 * given file name with the platform separator. The class keeps no state.
 */
package app.jalleria;

import android.content.Context;

import java.io.File;

public class AppFileStorage {

    /**
     * getExternalFilesDir creates the folder when needed but returns null when shared storage is
     * unavailable. The joined path would then begin with "null".
     */
    private File getTempDir(Context context) {
        return context.getExternalFilesDir("temp");
    }


    private File getRecordedAudioDir(Context context) {
        return context.getExternalFilesDir("recorded_audio");
    }

    private File getRnnoiseOutputDir(Context context) {
        return context.getExternalFilesDir("rnnoise_output");
    }

    private File getRnnoiseVideoDir(Context context) {
        return context.getExternalFilesDir("rnnoise_output_video");
    }

    public String tempFilePath(Context context, String fileName) {
        // For example, "a.wav" becomes "<app external files>/temp/a.wav".
        return getTempDir(context) + File.separator + fileName;
    }

    public String recordedAudioPath(Context context, String fileName) {
        return getRecordedAudioDir(context) + File.separator + fileName;
    }

    public String rnnoiseOutputPath(Context context, String fileName) {
        return getRnnoiseOutputDir(context) + File.separator + fileName;
    }

    public String rnnoiseVideoPath(Context context, String fileName) {
        return getRnnoiseVideoDir(context) + File.separator + fileName;

    }
}
