package com.brarazo.mediapicker.presentation.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.brarazo.mediapicker.domain.enums.MediaType;
import com.brarazo.mediapicker.domain.enums.PermissionStatus;
import com.brarazo.mediapicker.domain.enums.RetryButtonVisibility;
import com.brarazo.mediapicker.presentation.common.FragmentTag;
import com.draranor.noice_reducer.R;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.mediapicker.MediaPickerInterface;
import app.mediapicker.PickerCallback;
import app.mediapicker.SelectionCallback;
import app.mediapicker.selection.SelectedFilesViewModel;
import app.mediaquery.MediaQueryDataSource;
import app.ui.ViewModelFactory;
import app.util.MediaPermissions;
import browse.MediaBrowseFragment;
import evbetix.MediaModel;
import folderlist.FolderListFragment;
import mediapicker.search.MediaListFragment;
import mediapicker.search.SearchFragment;
import usecase.localaudio.LocalAudioByUriUseCase;
import usecase.localvideo.LocalVideoByUriUseCase;

/**
 * The picker screen: three tabs (the media list, the folders, and browse, which opens the
 * system's file browser) and a search over the list from the action bar. The chosen item goes to
 * onMediaSelected (several to onMediaListSelected); URIs from the file browser go to onUriPicked
 * / onUrisPicked. Subclasses set the media type, the layout and the options, and take the
 * result. The permission state is told to the views with setPermissionStatus.
 */
public abstract class MediaFilePickerActivity extends AppCompatActivity
        implements MediaPickerInterface, PickerCallback {

    /** Request code of the system's file browser. */
    public static final int REQUEST_BROWSE = 998;

    private static final String KEY_TAB = "picker_tab";
    private static final String[] TAB_TAGS = {
            FragmentTag.MEDIA_LIST_FRAGMENT_TAG.name(),
            FragmentTag.FOLDER_FRAGMENT_TAG.name(),
            FragmentTag.MEDIA_PICKER_FRAGMENT_TAG.name()
    };

    private TabLayout tabLayout;
    private int currentTab = 0;
    private SelectedFilesViewModel selectedFiles;
    private MenuItem doneItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nc_activity_media_picker);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        selectedFiles = new ViewModelProvider(this, new ViewModelFactory(getApplicationContext()))
                .get(SelectedFilesViewModel.class);
        selectedFiles.getSelectedItems().observe(this, items -> {
            if (doneItem != null) doneItem.setVisible(items != null && !items.isEmpty());
        });

        tabLayout = findViewById(R.id.picker_tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.picker_tab_files));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.picker_tab_folders));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.picker_tab_browse));
        if (savedInstanceState != null) currentTab = savedInstanceState.getInt(KEY_TAB, 0);
        TabLayout.Tab selected = tabLayout.getTabAt(currentTab);
        if (selected != null) selected.select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (savedInstanceState == null) showTab(0);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The subclass knows its media type only once its onCreate has run.
        setTitle(getMediaType() == MediaType.VIDEO ? R.string.picker_title_video : R.string.picker_title_audio);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TAB, currentTab);
    }

    /** Shows the tab's view, made on first use and kept (hidden) while another tab shows. */
    private void showTab(int index) {
        currentTab = index;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAB_TAGS[i]);
            if (i == index) {
                if (fragment == null) transaction.add(R.id.picker_container, newTabFragment(i), TAB_TAGS[i]);
                else transaction.show(fragment);
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    private Fragment newTabFragment(int index) {
        switch (index) {
            case 1:
                return new FolderListFragment();
            case 2:
                return new MediaBrowseFragment();
            default:
                // Layout and type come from this activity when the list's view is made.
                Fragment list = new MediaListFragment();
                Bundle args = new Bundle();
                args.putBoolean("CAN_SHOW_GOTO_SETTING_SECTION", true);
                list.setArguments(args);
                return list;
        }
    }

    /** Opens the search over the whole list of the type. */
    public void openSearch() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(FragmentTag.SEARCH_FRAGMENT_TAG.name()) != null) return;
        fm.beginTransaction()
                .add(R.id.picker_search_container, new SearchFragment(), FragmentTag.SEARCH_FRAGMENT_TAG.name())
                .addToBackStack(FragmentTag.SEARCH_FRAGMENT_TAG.name())
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nc_picker_menu, menu);
        doneItem = menu.findItem(R.id.nc_action_done);
        List<MediaModel> items = selectedFiles.getSelectedItems().getValue();
        doneItem.setVisible(items != null && !items.isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.nc_action_search) {
            openSearch();
            return true;
        }
        if (item.getItemId() == R.id.nc_action_done) {
            List<MediaModel> items = selectedFiles.getSelectedItems().getValue();
            if (items != null && !items.isEmpty()) onMediaListSelected(new ArrayList<>(items));
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Back closes the search, then an open folder or selection, then the picker. */
    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return;
        }
        Fragment current = fm.findFragmentByTag(TAB_TAGS[currentTab]);
        if (current instanceof SelectionCallback && ((SelectionCallback) current).isSelectionMode()) {
            ((SelectionCallback) current).finishSelection();
            return;
        }
        super.onBackPressed();
    }

    // ---- search shows and hides the action bar and tabs (PickerCallback) ----

    /** The search opened: it has its own bar. */
    @Override
    public void onCancel() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
        tabLayout.setVisibility(View.GONE);
    }

    /** The search closed. */
    @Override
    public void onConfirm() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.show();
        tabLayout.setVisibility(View.VISIBLE);
    }

    // ---- what the views ask (MediaPickerInterface) ----

    @Override
    public MediaType getMediaType() {
        return MediaType.AUDIO;
    }

    @Override
    public LayoutMode getLayoutMode() {
        return LayoutMode.GRID;
    }

    @Override
    public boolean isMultiSelectEnabled() {
        return true;
    }

    @Override
    public boolean isAdsEnabled() {
        return false;
    }

    @Override
    public boolean isMoreButtonEnabled() {
        return true;
    }

    /** The browse view's action: the system's file browser for the type. */
    @Override
    public void refresh() {
        String mime = getMediaType() == MediaType.VIDEO ? "video/*"
                : getMediaType() == MediaType.IMAGE ? "image/*" : "audio/*";
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mime)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiSelectEnabled());
        try {
            startActivityForResult(intent, REQUEST_BROWSE);
        } catch (ActivityNotFoundException e) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(mime), REQUEST_BROWSE);
        }
    }

    @Override
    public void scrollToTop() {
        openPermissionSettings();
    }

    @Override
    public void clearSelection() {
        requestPermission();
    }

    // ---- permission ----

    /** Asks for the media permission of the type. */
    public abstract void requestPermission();

    /** Opens the app's settings, where a permission denied for good can still be given. */
    public abstract void openPermissionSettings();

    /** Reads the permission again (after the settings) and tells the views. */
    public void recheckPermission() {
        setPermissionStatus(MediaPermissions.checkAccess(this, getMediaType()).getFirst()
                ? PermissionStatus.GRANTED : PermissionStatus.DENIED);
    }

    /** Tells the views the permission state: granted reloads them, denied shows their retry. */
    public void setPermissionStatus(PermissionStatus status) {
        EventBus.getDefault().post(status);
        EventBus.getDefault().post(status == PermissionStatus.GRANTED
                ? RetryButtonVisibility.GONE : RetryButtonVisibility.VISIBLE);
    }

    // ---- results ----

    public LocalAudioByUriUseCase getAudioByUriUseCase() {
        return new LocalAudioByUriUseCase(new MediaQueryDataSource(getApplicationContext()));
    }

    public LocalVideoByUriUseCase getVideoByUriUseCase() {
        return new LocalVideoByUriUseCase(new MediaQueryDataSource(getApplicationContext()));
    }

    /** Takes the chosen item; by default it goes back to the caller as its content URI. */
    @Override
    public void onMediaSelected(MediaModel media) {
        Uri uri = Uri.parse(media.getUri());
        setResult(RESULT_OK, new Intent().setData(uri).putExtra("uri", media.getUri()));
        finish();
    }

    /** Takes the items chosen together; by default their URIs go back under "uris". */
    @Override
    public void onMediaListSelected(List<? extends MediaModel> media) {
        ArrayList<String> uris = new ArrayList<>();
        for (MediaModel item : media) uris.add(item.getUri());
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("uris", uris));
        finish();
    }

    /** A file chosen in the system's file browser. */
    public abstract boolean onUriPicked(Uri uri);

    /** Files chosen together in the system's file browser. */
    public abstract boolean onUrisPicked(List<? extends Uri> uris);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_BROWSE || resultCode != RESULT_OK || data == null) return;
        ClipData clip = data.getClipData();
        if (clip != null && clip.getItemCount() > 1) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            onUrisPicked(uris);
            return;
        }
        Uri uri = data.getData() != null ? data.getData()
                : clip != null && clip.getItemCount() == 1 ? clip.getItemAt(0).getUri() : null;
        if (uri != null) onUriPicked(uri);
    }
}
