package com.draranor.noice_reducer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;

import app.media.AppUtils;
import app.media.MediaFileUtils;

/**
 * The history list: paths kept in a saved list (newest first), shown by name and folder, with the
 * rows HistoryActivity's multi-select marks. Loading adds the recordings not listed yet on top;
 * removing an entry deletes its file.
 */
public class HistoryAdapter extends BaseAdapter {
    private static final String PREFS = "_HistoryActivity";
    private static final String KEY = "converted_files";

    /** The listed paths, shared by every instance; changed on the main thread only. */
    public static ArrayList<String> convertedFiles = new ArrayList<>();

    private final Activity activity;
    private final Context context;
    private final AdapterRefreshListener listener;
    private LayoutInflater inflater;
    private SparseBooleanArray selectedIds;

    public HistoryAdapter(Activity activity, Context context, AdapterRefreshListener listener) {
        this.activity = activity;
        this.context = context;
        this.listener = listener;
    }

    public void initialize() {
        inflater = LayoutInflater.from(activity);
        selectedIds = new SparseBooleanArray();
    }

    /**
     * Reads the saved list off the main thread, puts the recordings it lacks on top, then (on the
     * main thread) replaces convertedFiles, saves it and tells the listener.
     */
    public static void loadConvertedFiles(final Activity activity, final AdapterRefreshListener listener) {
        final Context appContext = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> files = readFileList(appContext);
                ArrayList<String> fresh = new ArrayList<>();
                for (File recording : MediaFileUtils.listRecordings()) {
                    if (!files.contains(recording.getAbsolutePath())) {
                        fresh.add(recording.getAbsolutePath());
                    }
                }
                files.addAll(0, fresh);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        convertedFiles.clear();
                        convertedFiles.addAll(files);
                        saveFileList(appContext);
                        listener.refresh();
                    }
                });
            }
        }).start();
    }

    private static ArrayList<String> readFileList(Context context) {
        ArrayList<String> files = new ArrayList<>();
        String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        if (saved != null) {
            try {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    files.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    /** Writes convertedFiles as the saved list. */
    public static void saveFileList(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(KEY, new JSONArray(convertedFiles).toString());
        editor.apply();
    }

    public static String getFilePath(int position) {
        return convertedFiles.get(position);
    }

    /** Takes the entry out of the list and deletes its file (if it is still there); the caller saves the list. */
    public void removeItem(int position) {
        String path = convertedFiles.remove(position);
        AppUtils.deleteFile(path);
    }

    public void toggleSelection(int position) {
        if (selectedIds.get(position)) {
            selectedIds.delete(position);
        } else {
            selectedIds.put(position, true);
        }
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedIds;
    }

    public void removeSelection() {
        selectedIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return convertedFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return convertedFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.history_item, parent, false);
        File file = new File(convertedFiles.get(position));
        ((TextView) row.findViewById(R.id.history_file_name)).setText(file.getName());
        File folder = file.getParentFile();
        ((TextView) row.findViewById(R.id.history_file_folder)).setText(folder == null ? "" : folder.getName());
        row.setBackgroundColor(selectedIds.get(position)
                ? ContextCompat.getColor(context, R.color.screens_selected_row) : 0);
        return row;
    }
}
