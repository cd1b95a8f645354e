/*
 * Lists device videos from MediaStore in a RecyclerView and opens the tapped one in
 * VideoPlayerActivity. Loading starts from onStoragePermissionGranted, which sets title and
 * ascending order as defaults and starts loader 222. The search, sort-column and sort-order
 * callbacks update the query fields and restart that same loader. onCreateLoader builds the query
 * from pathFilter, sortColumn and sortOrder, and onLoadFinished hands the cursor both to the
 * adapter and to the field the click handler reads.
 */
package com.draranor.noice_reducer.video_noise_reducer;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.noice_reducer.AppUtils;
import com.draranor.noice_reducer.FileChecker;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer.base.RecyclerItemClickListener;
import com.draranor.noice_reducer.base.BaseActivity;
import com.draranor.noice_reducer._enum.OrderBy;
import com.draranor.noice_reducer.model.CursorMediaItem;
import com.draranor.noice_reducer.model.MediaItem;

public class VideoSelectorActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private Toolbar toolbar;
    private SearchView searchView;

    private String pathFilter;
    private String sortColumn;
    private String sortOrder;
    private VideoAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Holds the last loaded result. Item clicks read rows from it by adapter position, so it
     * must match what the adapter shows.
     */
    private Cursor cursor;

    private void initVideoLoader() {
        // The sort fields are set before initLoader because onCreateLoader reads them. Without
        // them, the ORDER BY text would contain "null".
        sortByTitle();
        sortOrder = getResources().getString(R.string.action_asc);
        // Loader id 222 must match reloadVideos, which restarts the same loader with the current
        // query fields.
        getLoaderManager().initLoader(222, null, this);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.folder_list_recycler_view);
        setupToolbar();
        setupRecyclerView();
    }

    private void sortByDuration() {
        sortColumn = MediaStore.Video.Media.DURATION;
    }

    private void sortByDateModified() {
        sortColumn = MediaStore.Video.Media.DATE_MODIFIED;
    }

    private void sortBySize() {
        sortColumn = MediaStore.Video.Media.SIZE;
    }

    private void sortByTitle() {
        sortColumn = MediaStore.Video.Media.TITLE;
    }

    private void reloadVideos() {
        // restartLoader discards the old query and calls onCreateLoader again, so a changed field
        // only takes effect through this call.
        getLoaderManager().restartLoader(222, null, this);
    }


    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        adapter = new VideoAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.k(new RecyclerItemClickListener(
                getApplicationContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Adapter position is used as the cursor row, which lines up because the
                        // adapter and this field receive the same loaded cursor.
                        cursor.moveToPosition(position);
                        MediaItem mediaItem = new CursorMediaItem(cursor);
                        Intent intent = new Intent(view.getContext(), VideoPlayerActivity.class);
                        intent.putExtra("path", FileChecker.getPath(view.getContext(), mediaItem.getUri()));
                        String fileTitle = "";
                        try {
                            String videoPath = FileChecker.getPath(VideoSelectorActivity.this, mediaItem.getUri());
                            // Keeps the file name after the last slash, e.g.
                            // "/storage/Movies/clip.mp4" gives "clip.mp4". With no slash,
                            // lastIndexOf is -1 and the whole path is kept. Any exception, such as
                            // from a null path, falls back to the MediaStore title.
                            int beginIndex = videoPath.lastIndexOf('/') + 1;
                            fileTitle = videoPath.substring(beginIndex, videoPath.length());
                        } catch (Exception e) {
                            fileTitle = mediaItem.getTitle();
                        }
                        intent.putExtra("name", fileTitle);
                        intent.putExtra("duration", mediaItem.getDuration());
                        view.getContext().startActivity(intent);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }
        ));
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.my_toolbar);
        S0(toolbar);
        K0().r(true);
        K0().t("Select Video");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_selector);
        initViews();
        checkStoragePermission();
        if (!hasStoragePermission()) {
            handlePermissionDenied();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each load or reload shows the spinner and hides the empty view until onLoadFinished
        // runs.
        findViewById(R.id.empty_view).setVisibility(View.GONE);
        findViewById(R.id.loading_indicator).setVisibility(View.VISIBLE);
        CursorLoader cursorLoader;
        if (pathFilter == null) {
            // Without a filter, all external videos are queried. sortColumn and sortOrder are
            // joined with a space into the ORDER BY clause.
            cursorLoader = new CursorLoader(
                    this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, sortColumn + " " + sortOrder);
        } else {
            // The path filter is bound as an argument so quotes in folder names don't break the query
            String selection = MediaStore.Video.Media.DATA + " like ?";
            // Wraps the filter in wildcards, so "Camera" matches any path containing it anywhere,
            // such as "/DCIM/Camera/a.mp4".
            String[] selectionArgs = new String[]{"%" + pathFilter + "%"};
            cursorLoader = new CursorLoader(
                    this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, selection, selectionArgs, sortColumn + " " + sortOrder);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        findViewById(R.id.loading_indicator).setVisibility(View.GONE);
        // An empty result is also handed to the adapter and this.cursor, and the list is hidden.
        if (cursor.getCount() == 0) {
            this.cursor = cursor;
            adapter.swapCursor(cursor);
            recyclerView.setVisibility(View.INVISIBLE);
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            this.cursor = cursor;
            adapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Runs when the loader's data is about to be released. The adapter drops its cursor so no
        // released cursor is drawn.
        adapter.swapCursor(null);
    }

    private void handlePermissionDenied() {

    }

    @Override
    public void onStoragePermissionGranted() {
        AppUtils.onStorageAccessGranted();
        initVideoLoader();
    }

    @Override
    public void onNavigateBack() {
        onBackPressed();
    }

    @Override
    public void onSearchQueryChanged(String pathFilter) {
        // The filter is stored before reloading because onCreateLoader reads the field.
        this.pathFilter = pathFilter;
        showPathFilter(pathFilter);
        reloadVideos();
    }

    @Override
    public void onSortOrderChanged(String sortOrder) {
        // The raw string goes straight into the ORDER BY clause, so it has to be a valid SQL order
        // keyword.
        this.sortOrder = sortOrder;
        reloadVideos();
    }

    @Override
    public void onSortChanged(OrderBy orderBy) {
        // Unknown values fall back to title sorting, and every branch then restarts the loader.
        switch (orderBy) {
            case TITLE:
                sortByTitle();
                break;
            case SIZE:
                sortBySize();
                break;
            case LAST_MODIFIED:
                sortByDateModified();
                break;
            case DURATION:
                sortByDuration();
                break;
            default:
                sortByTitle();
        }
        reloadVideos();
    }

    @Override
    public void onBackPressed() {
        if (searchView != null) {
            if (!searchView.L()) {
                searchView.d0("", false);
                searchView.clearFocus();
                searchView.setIconified(true);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references to the filter and the last cursor when the activity is destroyed.
        pathFilter = null;
        cursor = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean hasStoragePermission() {
        return false;
    }

}
