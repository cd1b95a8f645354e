/*
 * Keeps a static list of recording files and a parallel list of their duration texts, and caches
 * each duration in a SharedPreferences file keyed by absolute path. loadDurations refreshes both
 * lists on a background thread. It reloads the file list, drops cached entries whose path is no
 * longer listed, then reads or computes each duration in file order, so durations.get(i) belongs
 * to files.get(i). A static running flag keeps a second load from starting while one is in
 * progress. uniqueFileName checks candidate names against the same file list.
 */
package app.audio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.BaseAdapter;

import app.media.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public abstract class AudioHistoryAdapter extends BaseAdapter {
    /**
     * Set by loadDurations before its worker starts; the worker clears it as its last step.
     */
    private static boolean running = false;

    /**
     * Reassigned by each load to the list returned by MediaFileUtils.listRecordings.
     */
    public static ArrayList<File> files = new ArrayList<>();
    /**
     * Index-aligned with files once a load finishes; it is cleared at the start of a load and the
     * worker adds one entry per file.
     */
    public static ArrayList<String> durations = new ArrayList<>();

    private static Handler handler;

    static void setRunning(boolean z) {
        running = z;
    }

    static void prepareHandler() {
        createHandler();
    }

    /**
     * Removes every cached duration whose key, read as a path, is not in files. File.equals
     * compares paths, so a key survives only if it names exactly the same path as a listed file.
     * Run this after files is refreshed, or live entries are removed too.
     */
    public static void removeStaleEntries(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("_HistoryListViewAdapter", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        for (Map.Entry next : sharedPreferences.getAll().entrySet()) {
            Log.d("_HistoryListViewAdapter", ((String) next.getKey()) + ": " + next.getValue().toString());
            if (files.indexOf(new File((String) next.getKey())) == -1) {
                Log.d("_HistoryListViewAdapter", "Deleted " + ((String) next.getKey()) + ": " + next.getValue().toString());
                edit.remove((String) next.getKey());
            }
        }
        // commit writes all queued removals at once and synchronously, on whichever thread called
        // this method.
        edit.commit();
    }

    /**
     * Returns a base name, without extension, that no entry in files uses under inputFilePath,
     * which is concatenated directly and so must end in a separator. The last character of
     * filenameWithDot is dropped for the first try. Example: prefix /r/, name rec., ext wav gives
     * rec if /r/rec.wav is not listed; otherwise it tries rec.1, rec.2 and so on.
     */
    public static String uniqueFileName(String inputFilePath, String filenameWithDot, String ext) {
        String extension = "." + ext;
        Log.d("_HistoryListViewAdapter", "pass file prefix: " + inputFilePath + " filename: " + filenameWithDot + " outputFormat: " + ext);
        if (files.indexOf(new File(inputFilePath + filenameWithDot.substring(0, filenameWithDot.length() - 1) + extension)) == -1) {
            Log.d("_HistoryListViewAdapter", "filename: " + filenameWithDot + " is already unique!");
            return filenameWithDot.substring(0, filenameWithDot.length() - 1);
        }
        int c = 1;
        // Counts up from 1 and stops at the first free suffix; only names in files are checked,
        // not the disk.
        while (files.indexOf(new File(inputFilePath + filenameWithDot + c + extension)) != -1) {
            c++;
        }
        return filenameWithDot + c;
    }

    /**
     * Created at most once, on the main Looper: loadDurations' worker thread, which has no Looper
     * of its own, calls this.
     */
    private static void createHandler() {
        if (handler == null) {
            try {
                handler = new Handler(Looper.getMainLooper());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once while a load is running. durations is cleared on the caller's thread, so
     * until the worker catches up it is shorter than files.
     */
    public static void loadDurations(final Activity activity, final Context context) {

        if (running) return;
        running = true;
        if (durations == null) {
            AudioHistoryAdapter.durations = new ArrayList<>();
        } else {
            AudioHistoryAdapter.durations.clear();
        }
        new Thread(new Runnable() {
            public void run() {
                // Reloaded first because both the stale-entry sweep and the loop below compare
                // against this list.
                AudioHistoryAdapter.files = MediaFileUtils.listRecordings();
                Log.d("_HistoryListViewAdapter", "this.getClass().getSimpleName(): " + getClass().getSimpleName());
                AudioHistoryAdapter.removeStaleEntries(context);
                SharedPreferences sharedPreferences = activity.getSharedPreferences("_HistoryListViewAdapter", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                for (int i = 0; i < AudioHistoryAdapter.files.size(); i++) {
                    // A cached value is reused; only paths with no entry go through
                    // JalleRiaHelper.getFileDurationText, and the new text is queued for caching.
                    String duration = sharedPreferences.getString(AudioHistoryAdapter.files.get(i).getAbsolutePath(), (String) null);
                    if (duration == null) {
                        duration = JalleRiaHelper.getFileDurationText(AudioHistoryAdapter.files.get(i), activity, context);
                        Log.d("_HistoryListViewAdapter", "putting audio:" + AudioHistoryAdapter.files.get(i).getAbsolutePath() + " duration:" + duration);
                        editor.putString(AudioHistoryAdapter.files.get(i).getAbsolutePath(), duration);
                    }
                    AudioHistoryAdapter.durations.add(duration);
                    Log.d("_HistoryListViewAdapter", "i " + i + " audioduration_size " + AudioHistoryAdapter.durations.size());
                }
                // apply writes the new durations asynchronously; the stale-entry removals were
                // already committed.
                editor.apply();
                AudioHistoryAdapter.prepareHandler();
                // Cleared last, so a new load cannot start while this one is still filling
                // durations.
                AudioHistoryAdapter.setRunning(false);
            }
        }).start();
    }
}
