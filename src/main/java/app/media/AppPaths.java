package app.media;

import java.io.File;

import app.jalleria.AppConstants;

/**
 * Folders the tools write into on device storage (under AppConstants.rootDir, one subfolder per
 * tool, named like the subfolders made in a chosen storage-framework folder), the concat list of
 * the merger, and how long inputs are split for parallel conversion.
 */
public class AppPaths {
    public static final String rootDirectory = AppConstants.rootDir;
    public static final String tempDirectory = AppConstants.tempDir;
    public static final String recordingsDir = AppConstants.recordingsDir;
    public static final String recordingsDirectory = AppConstants.recordingsDir;

    public static final String audioCutterOutputDirectory = rootDirectory + File.separator + "Audio Cutter";
    public static final String audioConverterOutputDirectory = rootDirectory + File.separator + "Audio Converter";
    public static final String audioTrimmerOutputDirectory = rootDirectory + File.separator + "Audio Trimmer";
    public static final String videoConverterOutputDirectory = rootDirectory + File.separator + "Video Converter";
    public static final String videoCutterOutputDirectory = rootDirectory + File.separator + "Video Cutter";
    public static final String videoToMp3OutputDirectory = rootDirectory + File.separator + "Video To Audio";

    /** ffmpeg concat list written by the merger into the temp folder. */
    public static final String CONCAT_LIST_NAME = "concat_list.txt";
    public static final String CONCAT_LIST_PATH = tempDirectory + File.separator + CONCAT_LIST_NAME;

    /** Inputs longer than this many seconds are split into longFileSplitCount parts, others into one. */
    public static final int splitThresholdSeconds = 600;
    public static final int longFileSplitCount = 4;
    public static final int shortFileSplitCount = 1;
    /** Parts of the current conversion; set by the processor from the two counts above. */
    public static int splitCount = shortFileSplitCount;

    /** Preference key of the rating state ("RATED" once the user went to the store page). */
    public static final String RATING_STATUS = "rating_status";
}
