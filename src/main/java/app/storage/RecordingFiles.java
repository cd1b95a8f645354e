package app.storage;

import android.content.Context;

import java.io.File;

import app.audio.RecorderConfig;
import app.media.MediaFileUtils;

/**
 * The recorder's file rules: which names a recording may take, and removing its files.
 */
public class RecordingFiles {
    /** What validateFileName answers for a name that may be used. */
    public static final String FILE_NAME_VALID = "file_name_valid";
    static final String EMPTY_NAME = "Please enter a file name";
    static final String INVALID_NAME = "A file name cannot contain / \\ ? * \" or :";

    /**
     * FILE_NAME_VALID, or the message to show: the name is empty, or holds one of the characters
     * the app refuses in every file name (/ \ ? * " :).
     */
    public static String validateFileName(String fileName) {
        if (fileName == null || fileName.trim().isEmpty()) {
            return EMPTY_NAME;
        }
        if (fileName.contains("/") || fileName.contains("\\") || fileName.contains("?")
                || fileName.contains("*") || fileName.contains("\"") || fileName.contains(":")) {
            return INVALID_NAME;
        }
        return FILE_NAME_VALID;
    }

    /** Deletes the file if there is one (MediaFileUtils.deleteFile). */
    public static void deleteFile(String path) {
        MediaFileUtils.deleteFile(path);
    }

    /** Removes what unfinished recordings left in the recorder's scratch folder. */
    public static void cleanUp(Context context) {
        File[] leftovers = RecorderConfig.scratchDirectory(context).listFiles();
        if (leftovers != null) {
            for (File file : leftovers) {
                file.delete();
            }
        }
    }
}
