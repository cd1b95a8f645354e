/*
 * Static helpers for the app's media files: registering new files with the media scanner, copying,
 * renaming and deleting files, choosing free output names and per-processor output paths, creating
 * output documents under a Storage Access Framework tree, resolving local paths from URIs, and
 * checking which storage mode is active. The scan state is shared static data: scanMediaFile
 * raises a request count on each call, each finished scan raises a completion count, and both
 * return to zero together once they match. The two copy methods work on a new thread and post
 * their result to the main looper, while renameFile reports on the caller's thread.
 */
package app.media;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import androidx.documentfile.provider.DocumentFile;

import app.storage.MediaPathResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MediaFileUtils {

    /**
     * Holds the connection made by the most recent scanMediaFile call; each call overwrites it.
     */
    private static MediaScannerConnection mediaScanner;
    /**
     * Changed by the scanner callbacks and reset to false once every requested scan has completed.
     */
    private static boolean scanInProgress;
    /**
     * expectedScans counts scanMediaFile requests and scanning counts completed scans; both go
     * back to 0 together when they become equal.
     */
    private static int expectedScans, scanning;


    static boolean isScanning() {
        return scanInProgress;
    }

    static int getExpectedScans() {
        return expectedScans;
    }

    static int getCompletedScans() {
        return scanning;
    }

    static MediaScannerConnection getMediaScanner() {
        return mediaScanner;
    }

    static void setScanning(boolean scanning) {
        MediaFileUtils.scanInProgress = scanning;
    }

    static void setExpectedScans(int scans) {
        MediaFileUtils.expectedScans = scans;
    }

    static void setCompletedScans(int scans) {
        MediaFileUtils.scanning = scans;
    }

    /**
     * Every call makes a new connection and stores it in mediaScanner; its callbacks act on that
     * same connection.
     */
    public static synchronized void scanMediaFile(final Context context, final String filePath) {
        // The method is synchronized on the class, the same lock onScanCompleted takes, so
        // counting a request and counting a completion never interleave.
        try {
            File fileToScan = new File(filePath);
            // Counted first: after two calls expectedScans is 2, and the counters reset only when
            // the second onScanCompleted brings the completion count to 2.
            expectedScans++;

            // A one-element array lets the anonymous client reach the connection, which is
            // assigned only after the client object exists; a final local could not refer to
            // itself in its own initializer.
            final MediaScannerConnection[] connection = new MediaScannerConnection[1];
            connection[0] = new MediaScannerConnection(context,
                    new MediaScannerConnection.MediaScannerConnectionClient() {

                        @Override
                        public void onMediaScannerConnected() {
                            if (!isScanning() && !connection[0].isConnected()) {
                                scanMediaFile(context, filePath);
                                setScanning(true);
                            } else {
                                setScanning(false);
                                if (connection[0].isConnected()) {
                                    connection[0].scanFile(filePath, "audio/*");
                                }
                            }
                        }

                        @Override
                        public void onScanCompleted(String scannedPath, Uri scannedUri) {
                            // Each connection disconnects after its own scan. Both counters are
                            // reset when completions reach the request count.
                            synchronized (MediaFileUtils.class) {
                                setCompletedScans(getCompletedScans() + 1);
                                if (getExpectedScans() == getCompletedScans()) {
                                    setScanning(false);
                                    setCompletedScans(0);
                                    setExpectedScans(0);
                                }
                            }
                            connection[0].disconnect();
                        }
                    });
            // Stored before connect, so getMediaScanner returns the connection whose callbacks are
            // about to run.
            mediaScanner = connection[0];
            mediaScanner.connect();

            // The scan-file broadcast is sent as well, apart from the connection; the counters
            // track only the connection's scans.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(filePath)));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the caller gets no signal either way.
            e.printStackTrace();
        }
    }

    /**
     * Joins with the platform separator and a dot: ("/out", "song", "wav") gives "/out/song.wav".
     */
    private static String buildFilePath(String dirPath, String fileName, String extension) {
        return dirPath + File.separator + fileName + "." + extension;
    }

    public static void renameFile(String oldPath, String newPath, CompletionCallback callback) {
        try {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            // renameTo signals most failures by returning false; that false reaches the callback,
            // on the calling thread, with a null error, and only thrown exceptions carry an error
            // object.
            boolean success = oldFile.renameTo(newFile);
            callback.onComplete(success, null);
        } catch (Exception e) {
            callback.onComplete(false, e);
        }
    }

    public static void copyUriToFile(Context context, Uri uri, String destPath, CompletionCallback callback) {
        // Built on the calling thread from the main looper, so both outcomes reach the callback on
        // the main thread.
        final Handler handler = new Handler(context.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both streams close automatically; if the resolver gives a null stream, the read
                // throws and the failure branch reports it.
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(destPath)) {

                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies 1 KB at a time until read returns -1 at end of stream.
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(true, null);
                        }
                    });
                } catch (Exception e) {
                    // Failures while opening, reading or writing arrive as false with the
                    // exception; a partly written file at destPath is left in place.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(false, e);
                        }
                    });
                }
            }
        }).start();
    }

    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                // The result of delete is ignored, so a failed deletion passes silently.
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void clearTempFiles() {
        String outputPath = AppPaths.tempDirectory;
        File folder = new File(outputPath);
        File[] listOfFiles = folder.listFiles();
        // A missing folder gives a null list, and then nothing is deleted.
        if (listOfFiles != null) {
            for (int i = 0; i < listOfFiles.length; i++) {
                // Only entries whose absolute path contains a dot are deleted; since the whole
                // path is tested, a dot in the temp folder's own path makes every entry match.
                if (listOfFiles[i].getAbsolutePath().contains("."))
                    listOfFiles[i].delete();
            }
        }

    }

    public static String getTypeName(ProcessorsFactory.ProcessorType type) {
        // Locale.US keeps the lowercasing independent of the device language; AUDIO_CUTTER becomes
        // "audio_cutter".
        return type.name().toLowerCase(Locale.US);
    }

    public static SavedOutput createOutputFile(Context context, String fileName, String extension, Boolean isAudio, String mType) {
        try {
            // The root is the tree URI kept by StorageSettings; the target below it is
            // Noise_Reducer/<mType>/<fileName>.
            DocumentFile root = DocumentFile.fromTreeUri(context, Uri.parse(StorageSettings.Companion.getStoragePath(context.getApplicationContext())));
            String filePath = "Noise_Reducer/" + mType + "/" + fileName;
            DocumentFile newDirectory;
            // Each segment before a slash is found or created under the current root, which then
            // moves into it; empty segments, as from a doubled slash, are skipped. For mType
            // "audio" and name "clip" the loop walks Noise_Reducer, then audio, and leaves
            // filePath as "clip".
            int slash = filePath.indexOf('/');
            while (slash != -1) {
                if (!filePath.substring(0, slash).isEmpty()) {
                    newDirectory = root.findFile(filePath.substring(0, slash));
                    if (newDirectory == null) {
                        root = root.createDirectory(filePath.substring(0, slash));
                    } else {
                        root = newDirectory;
                    }
                }
                filePath = filePath.substring(slash + 1);
                slash = filePath.indexOf('/');
            }

            int i = filePath.lastIndexOf('/');
            String _fileName = filePath;
            if (i != -1)
                _fileName = filePath.substring(i + 1);

            String temp = _fileName;
            int count = 1;
            // If clip.mp3 exists, clip_1.mp3 then clip_2.mp3 are tried; the suffix is always added
            // to the original name, not to the previous candidate.
            while (root.findFile(_fileName + "." + extension) != null) {
                _fileName = temp + "_" + count;
                count++;
            }
            // The MIME type follows isAudio; a null isAudio throws on unboxing and is handled like
            // any other failure.
            DocumentFile writeFile = root.createFile((isAudio) ? "audio/*" : "video/*", _fileName + "." + extension);
            // The returned name is the created document's name without "." and extension.
            return new SavedOutput(writeFile.getUri(), _fileName);
        } catch (Exception ignored) {
            // Any failure, such as no stored storage path or a directory that could not be
            // created, is printed and null is returned.
            ignored.printStackTrace();
        }
        return null;
    }

    public static String uniqueFileName(String inputPath, String outExtension, ProcessorsFactory.ProcessorType type) {
        // getName keeps the input's own extension, so "/in/song.mp3" with "wav" is checked as
        // song.mp3.wav in the processor's folder and may come back as "song.mp3_1".
        String inFileName = new File(inputPath).getName(); // input file name
        String outputDirPath = getProcessorDirectory(type); // output dir
        return freeName(outputDirPath, inFileName, outExtension);
    }

    /** fileName, else fileName_1, fileName_2, ... : the first that is no file in directory. */
    private static String freeName(String directory, String fileName, String extension) {
        String name = fileName;
        int count = 1;
        while (new File(buildFilePath(directory, name, extension)).exists()) {
            name = fileName + "_" + count;
            count++;
        }
        return name;
    }

    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.<br>
     * <br>
     * Callers should check whether the path is local before assuming it
     * represents a local file.
     *
     * @param context The context.
     * @param uri The Uri to query.
     */
    @SuppressLint("NewApi")
    public static String getPathFromUri(final Context context, final Uri uri) {
        String path = null;
        String type;
        try {
            // DocumentProvider
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // ExternalStorageProvider
                if (isExternalStorageDocument(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    // An id such as "primary:Music/a.mp3" splits into the volume "primary" and the
                    // relative path "Music/a.mp3"; an id with nothing after the colon throws and
                    // ends in the outer catch with a null result.
                    final String[] split = docId.split(":");
                    final String type1 = split[0];

                    if ("primary".equalsIgnoreCase(type1)) {
                        // The primary volume maps to external storage, giving <external
                        // storage>/Music/a.mp3.
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    } else {
                        // Other volumes are tried under /storage/<volume id>, falling back to
                        // /storage/sdcard1 when that path does not exist; the fallback itself is
                        // not checked.
                        path = "/storage/" + type1 + "/" + split[1];
                        if(!(new File(path).exists())) {
                            path =  "/storage/sdcard1/" + split[1];
                        }
                    }
                }

                // DownloadsProvider
                else if (isDownloadsDocument(uri)) {

                    final String id = DocumentsContract.getDocumentId(uri);
                    // A "raw:" id already holds the file path after the prefix and is returned
                    // directly.
                    if (id.startsWith("raw:")) {
                        return id.replaceFirst("raw:", "");
                    }
                    try {
                        // Otherwise the id must be numeric; a non-numeric id is recorded to
                        // Crashlytics and the result stays null.
                        final Uri contentUri = ContentUris.withAppendedId( Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                        path = MediaPathResolver.getDataColumn(context, contentUri, null, null);
                    }catch (NumberFormatException exception){
                        FirebaseCrashlytics.getInstance().recordException(exception);
                    }
                }

                // MediaProvider
                else if (isMediaDocument(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    final String type1 = split[0];

                    Uri contentUri = null;
                    // The prefix picks the MediaStore table and the part after the colon is the
                    // row _id for the selection; any other prefix leaves contentUri null.
                    if ("image".equals(type1)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type1)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type1)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[] { split[1] };

                    path = MediaPathResolver.getDataColumn(context, contentUri, selection, selectionArgs);
                }
            }
            // MediaStore (and general)
            else if ("content".equalsIgnoreCase(uri.getScheme())) {
                if (DocumentsContract.isDocumentUri(context, uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    type = split[0];
                }
                // Other content URIs are looked up directly through their data column.
                path = MediaPathResolver.getDataColumn(context, uri, null, null);
            }
            // File
            else if ("file".equalsIgnoreCase(uri.getScheme())) {

                // A file URI already carries the path.
                path = uri.getPath();
            }
        } catch (Exception e) {
            // Any other failure is recorded to Crashlytics, and path keeps whatever it held, null
            // unless it was set before the failure.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return path;
    }


    /**
     * These three checks compare the URI authority with the platform's downloads, external storage
     * and media document providers.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Each type maps to its own output directory; types not listed map to the converter directory.
     */
    private static String getProcessorDirectory(ProcessorsFactory.ProcessorType processorType) {
        switch (processorType) {
            case AUDIO_CUTTER:
                return AppPaths.audioCutterOutputDirectory;
            case VIDEO_CONVERTER:
                return AppPaths.videoConverterOutputDirectory;
            case AUDIO_TRIMMER:
                return AppPaths.audioTrimmerOutputDirectory;
            case VIDEO_CUTTER:
                return AppPaths.videoCutterOutputDirectory;
            case VIDEO_TO_AUDIO:
                return AppPaths.videoToMp3OutputDirectory;
            default:
                return AppPaths.audioConverterOutputDirectory;
        }
    }

    public static String getOutputPath(ProcessorsFactory.ProcessorType type, String outputFileName, String outputExtension, Context context) {
        // outputExtension is appended as given, so it must carry its dot: VIDEO_CONVERTER, "out",
        // ".mp4" gives <video converter folder>/out.mp4.
        String directoryPath = "";
        switch (type) {
            case AUDIO_CUTTER:
                directoryPath = AppPaths.audioCutterOutputDirectory;
                break;
            case AUDIO_CONVERTER:
                directoryPath = AppPaths.audioConverterOutputDirectory + File.separator;
                break;
            case VIDEO_CONVERTER:
                directoryPath = AppPaths.videoConverterOutputDirectory + File.separator;
                break;
            case AUDIO_TRIMMER:
                directoryPath = AppPaths.audioTrimmerOutputDirectory + File.separator;
                break;
            case VIDEO_CUTTER:
                directoryPath = AppPaths.videoCutterOutputDirectory + File.separator;
                break;
            case VIDEO_TO_AUDIO:
                directoryPath = AppPaths.videoToMp3OutputDirectory + File.separator;
                break;
            case TEMP:
                // TEMP uses the context's temp directory instead of a fixed AppPaths entry.
                directoryPath = MediaPathResolver.getTempDirectory(context).getAbsolutePath() + File.separator;
                break;
        }
        File dir = new File(directoryPath);
        // The folder is created if missing; the mkdirs result is not checked.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return directoryPath + outputFileName + outputExtension;
    }

    public static void copyFileToUri(Context context, File file, String destPath, CompletionCallback callback) {
        // Built from the main looper so the callback runs on the main thread.
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only SAF storage is handled: without a writable tree URI the thread ends and the
                // callback is never invoked.
                if (isSafStorage(context)) {
                    try (InputStream in = new FileInputStream(file);
                         OutputStream out = context.getContentResolver().openOutputStream(Uri.parse(destPath))) {

                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onComplete(true, null);
                            }
                        });
                    } catch (Exception e) {
                        // Open, read and write failures reach the callback as false with the
                        // exception.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onComplete(false, e);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    public static boolean isSafStorage(Context context) {
        String path = StorageSettings.Companion.getStoragePath(context.getApplicationContext());
        if(path != null && path.contains("content://")) {
            DocumentFile _path = DocumentFile.fromTreeUri(context, Uri.parse(path));
            return (_path != null && _path.canWrite());
        } else {
            return false;
        }
    }

    public static boolean isSafStorageEnabled(Context context) {
        // This and isLegacyStorage are both false outside scoped storage; inside it they split on
        // isSafStorage.
        return StorageSettings.Companion.isScopedStorage() && isSafStorage(context);
    }

    public static boolean isLegacyStorage(Context context) {
        return StorageSettings.Companion.isScopedStorage() && !isSafStorage(context);
    }

    /**
     * True when the file exists and holds data, so a reader can open it.
     */
    public static boolean isFileAvailable(String path) {
        // File.length is 0 for a missing file, so missing and empty paths both give false.
        return path != null && new File(path).length() > 0;
    }

    /** The audio extensions the media picker offers and the noise reducer takes. */
    public static final List<String> AUDIO_EXTENSIONS = Arrays.asList("flac", "ogg", "aac", "mp3", "mp2", "wma",
            "amr", "wav", "m4a", "opus", "ac3");

    /**
     * True for a name with one of AUDIO_EXTENSIONS; case is ignored.
     */
    public static boolean isAudioFile(String fileName) {
        // The text after the last dot is lowercased and looked up; a name with no dot is compared
        // whole, so "Song.MP3" and plain "mp3" both match, and a null name throws.
        return AUDIO_EXTENSIONS.contains(fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US));
    }

    /**
     * The recordings folder's files, newest first; empty when the folder is missing.
     */
    public static ArrayList<File> listRecordings() {
        ArrayList<File> recordings = new ArrayList<>();
        File[] files = new File(AppPaths.recordingsDirectory).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    recordings.add(file);
                }
            }
        }
        // Comparing b before a sorts by descending lastModified, so the newest file comes first.
        Collections.sort(recordings, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return recordings;
    }

    /**
     * A name without extension that is free in the output folder on device storage: the recorder's
     * folder for a recording, else the denoised audio or video folder. "Recording" gives
     * "Recording", then "Recording_1", "Recording_2" while those files exist.
     */
    public static String uniqueFileName(String fileName, String extension, boolean isAudio, boolean isRecording) {
        // The folders come from AppState, not from the per-processor AppPaths folders used by the
        // other uniqueFileName.
        String directory = isRecording ? AppState.recordingsDirectory : isAudio ? AppState.outputDir : AppState.videoOutputDir;
        return freeName(directory, fileName, extension);
    }

    /**
     * success is false on any failure; error is null on success and when a failure is reported
     * without an exception.
     */
    public interface CompletionCallback {
        void onComplete(boolean success, Throwable error);
    }
}
