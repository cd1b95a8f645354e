/*
 * Shows the converted audio files held in HistoryAdapter's static list, opens a tapped file in
 * PlaySingleTrackActivity, and deletes entries through a multi-select action mode. The static list
 * is loaded only when it is empty, so it survives between visits. Each removal, whether of a file
 * found missing on tap or of selected rows, updates the adapter, refreshes the view and then saves
 * the list with saveFileList. The activity is also the adapter's AdapterRefreshListener, so other
 * code can ask it to redraw.
 */
package com.draranor.noice_reducer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.media.AppUtils;
import com.draranor.noice_reducer._enum.MediaType;

public class HistoryActivity extends Activity implements AdapterRefreshListener{
    /**
     * Set to null in onDestroy; refresh checks for null, so a late callback does nothing.
     */
    HistoryAdapter adapter;
    private LinearLayout rootLayout;
    private ListView listView;
    private static String LOG_TAG = "_HistoryActivity";

    private String selectedFilePath;
    private void setupAdapter(){
        adapter = new HistoryAdapter
                (this, this ,this);
        adapter.initialize();
    }

    /**
     * Called through AdapterRefreshListener, and does nothing once onDestroy has dropped the
     * adapter.
     */
    @Override
    public void refresh() {
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Log.d(LOG_TAG,"HistoryListViewAdapter.convertedFiles.size(): "+ HistoryAdapter.convertedFiles.size());
        setupAdapter();
        listView = findViewById(R.id.audioFileListContainer);

        // This text view is shown in place of the list when the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.noPreviousAudioFoundTextView));

        Handler handler = new Handler();
        // Loads from storage only on first use; a static list that is not empty is reused as it
        // is.
        if(HistoryAdapter.convertedFiles.size() == 0){
            HistoryAdapter.loadConvertedFiles(this,this);
        }
        rootLayout = findViewById(R.id.root_layout_history_activity);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("my_tag", "click on " + position + "th item");
                selectedFilePath = HistoryAdapter.getFilePath(position);
                Log.d("my_tag", "selectedFilePath:" + selectedFilePath);
                // A file that still exists is opened for playback. Otherwise its entry is removed
                // and the list is saved, so the missing file does not come back next time.
                if(FileChecker.isValidFile(selectedFilePath)){
                    Intent intent = new Intent(HistoryActivity.this, PlaySingleTrackActivity.class);
                    intent.putExtra("mediaFilePath",selectedFilePath);
                    intent.putExtra("fileType", MediaType.AUDIO);
                    HistoryActivity.this.startActivity(intent);
                }
                else {
                    AppUtils.showSnackbar(HistoryActivity.this,"Audio Was Deleted!",-1,20);
                    adapter.removeItem(position);
                    adapter.notifyDataSetChanged();
                    HistoryAdapter.saveFileList(HistoryActivity.this);
                }
            }
        });
        // A long press starts a contextual action mode where rows can be checked, and the adapter
        // keeps its own selection map in step with the list.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                final int checkedCount = listView.getCheckedItemCount();
                mode.setTitle(checkedCount + " items Selected");
                // The title uses the list's own checked count, while the adapter flips its
                // separate selection for this row.
                adapter.toggleSelection(position);

                SparseBooleanArray selected_positions = adapter.getSelectedIds();
                Log.d(LOG_TAG,"selected_positions: "+selected_positions.toString());
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.history_activity_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        // Calls getSelectedIds method from the adapter
                        SparseBooleanArray selected_positions = adapter
                                .getSelectedIds();
                        Log.d(LOG_TAG,"deleted_positions: "+selected_positions.toString());
                        List<Integer> deleated_positions = new ArrayList<>();
                        // Keeps only keys whose value is true, since the map can also hold
                        // unchecked rows stored as false.
                        for (int i = (selected_positions.size() - 1); i >= 0; i--) {
                            int currIndex  = selected_positions.keyAt(i);
                            if (selected_positions.get(currIndex)) {
                                deleated_positions.add(currIndex);
                            }
                        }
                        // Removing in descending order keeps the lower indexes valid. With rows 1
                        // and 3 selected, 3 goes first and then 1. In ascending order, removing 1
                        // would shift the old row 3 down to 2.
                        Collections.sort(deleated_positions,Collections.reverseOrder());
                        for (int i=0;i<deleated_positions.size();i++){
                            Log.d(LOG_TAG,"deleting position: "+deleated_positions.get(i));
                            adapter.removeItem(deleated_positions.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        HistoryAdapter.saveFileList(HistoryActivity.this);
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the adapter's selection when the mode closes, whether after a delete or
                // on cancel.
                adapter.removeSelection();
            }
        });

        AppUtils.initScreen(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Detaches the adapter so the list no longer holds it; refresh then sees null.
            listView.setAdapter(null);
            adapter = null;
            Runtime.getRuntime().gc();
            System.gc();
            Log.d(LOG_TAG,"onDestroy called");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(LOG_TAG,"onPause called");
        // Static flag, set here and cleared in onResume.
        HistoryVisibility.isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        HistoryVisibility.isPaused=false;

    }
}
