/*
 * Lets the user pick audio or video files for a processing tool. The files appear in three
 * ViewPager tabs (Files, Folder, Browse), whose order depends on AppUtils.useAlternateTabOrder.
 * The list fragments report taps through the PickerCallback methods. Picked items are kept both in
 * the selectedFiles list and in selectionMap, keyed by path, and the bottom selection controller
 * shows whenever that list is non-empty. One chosen file either goes back to the caller as a
 * RESULT_OK intent or is handed on through startActivity. Several files are sent on with
 * startActivityForResult under request code 999, and the selection is cleared when that returns.
 * Results arriving under codes 111 or 222 are turned into AudioItem or VideoItem objects on a
 * worker thread, and all UI work is posted back through a Handler.
 */
package com.draranor.noice_reducer.FolderListWithSearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.draranor.audio_video_manager._enum.OrderBy;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.module.SearchManagerModule;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.noice_reducer.HistoryVisibility;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer._enum.MediaType;
import com.draranor.noice_reducer.util.MessageUtils;

import common.ads.banner.AdBannerLoader;
import common.media.core.FileUtils;
import common.media.core.model.AudioItem;
import common.media.core.model.MediaItem;
import common.media.core.model.VideoItem;
import common.media.core.util.ActionCounter;
import common.media.core.util.AppUtils;
import common.media.core.util.ProcessorPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MRFilePickerActivity extends SearchManagerModule implements FileListFragment.PickerCallback, View.OnClickListener {

    /**
     * Static, so the flag outlives any single activity instance; within this class it is only ever
     * set to true, in onListUpdated.
     */
    public static boolean needsRefresh = false;

    /**
     * Decides audio versus video lists (isAudioList), multi-selection (isMultiSelection) and the
     * two-file merger rule. It must be set before initViews runs, because a switch on a null enum
     * value throws NullPointerException.
     */
    private ProcessorsFactory.ProcessorType processorType;
    /**
     * Created lazily by getSelectedFiles, so code that reads the field directly, as onClick does,
     * treats null as "nothing picked yet".
     */
    private ArrayList<MediaItem> selectedFiles;
    /**
     * Last list fragment found by updateCurrentFragment; getCurrentFragment also stores the Folder
     * tab's inner list here.
     */
    private Fragment currentFragment;

    private CheckBox selectAllCheck;

    /**
     * Normal tab order is Files, Folder, Browse; altTabTitles holds Browse, Files, Folder, and one
     * array is chosen per page position by AppUtils.useAlternateTabOrder.
     */
    String[] tabTitles;
    String[] altTabTitles;
    ViewPager viewPager;
    FilePickerPagerAdapter pagerAdapter;
    TabLayout tabLayout;
    private LinearLayout defaultPickerContainer;
    private LinearLayout adHolder;
    private Button previewButton;
    private Button selectionActionButton;
    private ConstraintLayout multiSelectionController;
    /**
     * Maps a file path to its selected flag. Deselected paths stay in the map as false rather than
     * being removed, so containsKey alone does not mean the path is selected.
     */
    private Map<String, Boolean> selectionMap;
    private ProgressDialog progressDialog;
    private Handler handler;
    /**
     * True on a fresh start. onSaveInstanceState always writes false, so after recreation
     * onListUpdated no longer calls refreshOnAdd.
     */
    private boolean canAddFragment = true;
    private Toolbar toolbar;

    /**
     * Set for 500 ms by ignorePathChangesBriefly; while it is true, onFolderOpened returns at
     * once.
     */
    private boolean suppressPathChange;

    private ArrayList<MediaItem> getSelectedFiles() {
        if (selectedFiles == null) {
            selectedFiles = new ArrayList<MediaItem>();
        }
        return selectedFiles;
    }

    /**
     * The dialog is built once and shared by showProgress and dismissProgress, so a dismiss call
     * from onResume or onStop may be the first thing that creates it.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = AppUtils.createProgressDialog(this, null);
        }
        return progressDialog;
    }


    /**
     * Keeps selectedFiles and selectionMap in step. A select event adds the item only if its path
     * is not already marked true. For example, selecting A twice adds it once; deselecting then
     * stores A=false, and a later select adds it again because the stored flag is false.
     */
    @Override
    public void onFileSelectionChanged(MediaItem item, boolean b) {
        if (selectionMap == null) {
            selectionMap = new HashMap<>();
        }
        if (b) {
            if (!selectionMap.containsKey(item.getPath()) || !selectionMap.get(item.getPath())) {
                getSelectedFiles().add(item);
            }
        } else {
            removeSelectedFile(item);
        }
        selectionMap.put(item.getPath(), b);
        updateSelectionControllerVisibility();
    }

    /**
     * First removes by equals. If this exact object is not in the list, it removes the first entry
     * with the same path. Returning right after that removal stops the for-each loop before it can
     * throw ConcurrentModificationException. The method is synchronized on the activity.
     */
    private synchronized void removeSelectedFile(MediaItem item) {
        if (getSelectedFiles().contains(item)) {
            getSelectedFiles().remove(item);
        } else {
            for (MediaItem item1 : getSelectedFiles()) {
                if (item1.getPath().equals(item.getPath())) {
                    getSelectedFiles().remove(item1);
                    return;
                }
            }

        }
    }

    @Override
    public void hideSelectAll() {
        selectAllCheck.setVisibility(View.INVISIBLE);
    }

    /**
     * Events arriving within 500 ms of the last accepted one are ignored. Otherwise it marks the
     * folder list as no longer shown, opens a new suppression window and clears the toolbar title.
     */
    @Override
    public void onFolderOpened(String path) {
        if (suppressPathChange) return;
        folderListShown = false;
        ignorePathChangesBriefly();
        setToolbarTitle("");
        if (path.lastIndexOf('/') != path.length() - 1) {
            path += "/";
        }
        path = path.replace('\'', '_');
    }

    /**
     * Only the merger needs at least two files; the selectionActionBtn case in onClick and the
     * autoSelect branch of handleUri both check this.
     */
    public boolean isAudioMerger() {
        if (processorType == ProcessorsFactory.ProcessorType.AUDIO_MERGER) {
            return true;
        }
        return false;
    }

    /**
     * isDefaultPickerLocked always returns false here, so launchDefaultPicker always receives
     * false.
     */
    public void openDefaultPicker() {
        launchDefaultPicker(isDefaultPickerLocked());
    }

    @Override
    public void onAudioFileSelected(final MediaItem item) {
        // Reads the tool type from the launching intent's extras rather than from processorType,
        // so the intent must carry extras or getExtras() yields null and this line throws.
        ProcessorsFactory.ProcessorType from = (ProcessorsFactory.ProcessorType) getIntent().getExtras().get("REQUESTED_FOR");
        Intent intent = new Intent();
        boolean flag = false;
        if (item != null) {
            // The noise-reduction tool gets the file back as this activity's result; every other
            // tool is passed the file through startActivity instead.
            if (from == ProcessorsFactory.ProcessorType.NR_AUDIO) {
                String path = item.getPath();

                // Takes the text after the last dot and lowercases it, so "Song.MP3" gives "mp3".
                // A path with no dot gives lastIndexOf -1, hence substring(0), the whole path,
                // which matches no listed extension and is rejected.
                String extensionFile = path.substring(path.lastIndexOf('.') + 1, path.length()).toLowerCase();
                if (isSupportedExtension(extensionFile.toLowerCase())) {
                    flag = true;
                }
                if (!flag) {
                    MessageUtils.showMessage(this, getString(R.string.unsupported_file_format));
                } else {
                    // Unlike the branch for other tools, the path sent back is resolved from the
                    // item's URI through FileUtils rather than taken from item.getPath().
                    intent.putExtra("path", FileUtils.getPathFromUri(this, item.getUri()));
                    intent.putExtra("name", item.getName());
                    intent.putExtra("duration", item.getDuration());
                    intent.putExtra("mediaType", MediaType.AUDIO);
                    intent.putExtra("size", item.getSize());

                    // The result is set before finish so the caller receives these extras in its
                    // onActivityResult.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } else {
                String extensionFile = null;
                boolean isSupportFormat = false;
                if (item != null) {
                    String path = item.getPath();
                    try {
                        extensionFile = path.substring(path.lastIndexOf('.') + 1, path.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else extensionFile = "~";
                if (isSupportedExtension(extensionFile.toLowerCase())) {
                    isSupportFormat = true;
                }
                if (!isSupportFormat) {
                    Toast.makeText(this, "Unsupported File Format ...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Here the stored path is used as is, and the tool type is forwarded under the
                // lowercase key "requested_for".
                intent.putExtra("path", item.getPath());
                intent.putExtra("name", item.getName());
                intent.putExtra("duration", item.getDuration());
                intent.putExtra("requested_for", (ProcessorsFactory.ProcessorType) getIntent().getExtras().get("REQUESTED_FOR"));

                startActivity(intent);
            }
        } else {
            Toast.makeText(this, getString(R.string.error_selecting_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any exception, including one from a missing action bar, is printed and swallowed, so a title
     * update never aborts its caller.
     */
    public void setToolbarTitle(String title) {
        try {
            getSupportActionBar().t(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFolderExited(String path) {
        setToolbarTitle("");
    }

    @Override
    public void onListUpdated() {
        needsRefresh = true;
        if (canAddFragment) refreshOnAdd();
    }

    /**
     * After the fragment manager loop, it falls through to this activity's onBackPressed, so the
     * Folder-tab and back-stack rules there still apply.
     */
    @Override
    public void exitPicker() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        for (int i = 0; i <= supportFragmentManager.getBackStackEntryCount(); i++) {
            supportFragmentManager.Z0();
        }
        onBackPressed();

    }

    /**
     * Counts the selected entries that lie directly inside the given folder.
     */
    @Override
    public int getSelectedCountInFolder(final String currentPath) {
        // currentPath must end with a slash. With "/music/", "/music/a.mp3" leaves "a.mp3" and is
        // counted, while "/music/rock/b.mp3" leaves "rock/b.mp3" and is not. Without the trailing
        // slash, "/music" would leave "/a.mp3", which contains a slash and is not counted.
        int itemCount = 0;
        if (selectionMap != null) {
            Set<Map.Entry<String, Boolean>> entrySet = selectionMap.entrySet();
            Iterator<Map.Entry<String, Boolean>> it = entrySet.iterator();
            while (it.hasNext()) {
                Map.Entry<String, Boolean> entry = it.next();
                String key = entry.getKey();
                // Entries stored as false, meaning deselected, are skipped here.
                if (entry.getValue() && key.contains(currentPath)) {
                    String remaining = entry.getKey().
                            substring(currentPath.length());
                    if (!remaining.contains("/")) itemCount++;
                }
            }
        }
        return itemCount;
    }

    @Override
    public boolean isDefaultPickerUnlocked() {
        // Because isDefaultPickerLocked returns false, this returns true for every user type.
        return User.type == User.Type.SUBSCRIBED || !isDefaultPickerLocked();
    }

    private boolean isDefaultPickerLocked() {
        return false;
    }

    @Override
    protected boolean isAudioList() {
        // Only these three tool types use audio lists; any other type gives false, and a null
        // processorType makes the switch throw.
        switch (processorType) {
            case AUDIO_CUTTER:
            case AUDIO_CONVERTER:
            case NR_AUDIO:
                return true;
        }
        return false;
    }

    @Override
    public void filterCurrentList(String text) {
        try {
            // The cached fragment is refreshed first so the filter reaches the visible tab's list.
            // On the Browse tab it becomes null and nothing happens, and a failed cast is caught
            // and printed.
            updateCurrentFragment();
            if (currentFragment != null) {
                ((FileListFragment) currentFragment).filter(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onListModeChanged(int mode) {
        super.updateListMode(mode);
    }

    @Override
    public void onListTypeChanged(ListType type) {

    }

    @Override
    public void onRefreshRequested() {
    }

    @Override
    public void onSearchReset() {
        super.resetSearchView();
    }

    @Override
    public void searchCurrentList(String text) {
        try {

            if (viewPager != null && pagerAdapter != null) {
                // Tabs are matched by title, not index, because the tab order depends on
                // useAlternateTabOrder. On the Browse tab nothing happens, and exceptions are
                // logged.
                if (currentTabTitle.equals(getString(R.string.files_txt))) {
                    ((FileListFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).search(text);
                } else if (currentTabTitle.equals(getString(R.string.folder))) {
                    ((FolderListFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).getFileListFragment().search(text);
                }
            }

        } catch (Exception e) {
            Log.e("SearchModule", "searchCurrentList failed", e);
        }
    }

    @Override
    public void onShowSearch() {
        super.showSearchView();
    }

    @Override
    public void sortCurrentList(OrderBy orderBy) {
        try {

            // Uses the same title-based tab matching as searchCurrentList, so on the Folder tab
            // the sort goes to the folder page's inner file list.
            if (viewPager != null && pagerAdapter != null) {
                if (currentTabTitle.equals(getString(R.string.files_txt))) {
                    ((FileListFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).sort(orderBy);
                } else if (currentTabTitle.equals(getString(R.string.folder))) {
                    ((FolderListFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).getFileListFragment().sort(orderBy);
                }
            }

        } catch (Exception e) {
            Log.e("SearchModule", "sortCurrentList failed", e);
        }
    }

    @Override
    public void setSelectAllChecked(boolean isCheck) {
        selectAllCheck.setChecked(isCheck);
    }

    @Override
    public void onVideoSelectionChanged(VideoItem item, boolean b) {
        // Uses the same bookkeeping as onFileSelectionChanged, and audio and video selections
        // share one list and map.
        if (selectionMap == null) {
            selectionMap = new HashMap<>();
        }
        if (b) {
            if (!selectionMap.containsKey(item.getPath()) || !selectionMap.get(item.getPath())) {
                getSelectedFiles().add(item);
            }
        } else {
            removeSelectedFile(item);
        }
        selectionMap.put(item.getPath(), b);
        updateSelectionControllerVisibility();
    }

    @Override
    public void onVideoFileSelected(MediaItem item) {
        // Although the intent names HistoryVisibility, it is only used as this activity's result
        // through setResult, not to start that screen.
        Intent intent = new Intent(this, HistoryVisibility.class);
        boolean flag = false;
        if (item != null) {
            String path = item.getPath();

            // The extension is lowercased before the check, so "clip.MKV" is accepted as "mkv"; no
            // dot means the whole path is tested and rejected.
            String extensionFile = path.substring(path.lastIndexOf('.') + 1, path.length()).toLowerCase();
            if (isSupportedExtension(extensionFile)) {
                flag = true;
            }
            if (!flag) {
                MessageUtils.showMessage(this, getString(R.string.unsupported_file_format));
            } else {
                intent.putExtra("path", item.getPath());
                intent.putExtra("name", item.getName());
                intent.putExtra("duration", item.getDuration());
                intent.putExtra("mediaType", MediaType.VIDEO);
                intent.putExtra("size", item.getSize());

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else {
            Toast.makeText(this, getString(R.string.error_selecting_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * These tool types let the user pick several files; the flag is passed to both list fragments
     * as IS_MULTI_SELECTION.
     */
    private boolean isMultiSelection() {
        switch (processorType) {
            case VIDEO_CONVERTER:
            case VIDEO_TO_AUDIO:
            case AUDIO_MERGER:
                return true;

        }
        return false;
    }

    private void refreshOnAdd() {
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns to the tab recorded in currentTabIndex before the other screen opened.
        if (viewPager != null)
            viewPager.setCurrentItem(currentTabIndex);
        switch (requestCode) {
            case 111:
            case 222:
                if (resultCode == RESULT_OK) {
                    clearFragmentSelection();
                    // The Handler must be created here on the UI thread; created inside the worker
                    // thread, it would bind to a thread with no Looper and fail.
                    ensureHandler();
                    // Path resolution and metadata reading for the returned URIs run off the UI
                    // thread; every UI change inside them is posted back through the handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            processIntentData(data);
                        }
                    }).start();
                }
                break;
            case 999:
                // Code 999 is the multi-file flow started from onClick or finishSelection; the
                // selection is cleared whatever its result code.
                resetSelection();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // On the Folder tab, the folder fragment gets the first chance to handle Back. If it
        // consumes the press, the folder list is marked shown and the activity stays open.
        if (currentTabTitle.equals(getString(R.string.folder)) && ((FolderListFragment) pagerAdapter.getFolderFragment()).handleBackPressed()) {
            folderListShown = true;
            return;
        }
        // With exactly one back-stack entry left, the search view and select-all box are reset
        // before the default handling pops that entry.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1 && !isFinishing()) {
            super.resetSearchView();
            setSelectAllChecked(false);
            hideSelectAll();
        }
        // Presses made with an empty back stack are counted in ActionCounter before the default
        // handling runs.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            ActionCounter.backPressCount++;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.default_file_picker_container:
                openDefaultPicker();
                break;
            case R.id.select_all_check:
                // getCurrentFragment returns null on the Browse tab, so the select-all box does
                // nothing there.
                if (getCurrentFragment() == null) return;
                if (selectAllCheck.isChecked()) {
                    ((FileListFragment) getCurrentFragment()).selectAll();
                } else {
                    ((FileListFragment) getCurrentFragment()).deselectAll();
                }
                break;
            case R.id.previewBtn:
                if (selectedFiles != null) {
                    Toast.makeText(this, "Previewing file list", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.selectionActionBtn:
                if (isAudioMerger()
                        && (selectedFiles == null || selectedFiles.size() <= 1)) {
                    Toast.makeText(this, getResources().getString(R.string.selection_less_then_two_error), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (selectedFiles == null) {
                    Toast.makeText(this, "Please select at least one file.", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Exactly one file takes the same path as a direct tap, chosen by whether the tool
                // uses audio or video lists.
                if (selectedFiles != null && selectedFiles.size() == 1) {

                    if (isAudioList()) {
                        onAudioFileSelected(selectedFiles.get(0));
                    } else {
                        onVideoFileSelected(selectedFiles.get(0));
                    }

                } else {
                    // The progress dialog shown here is dismissed in onResume or onStop. The 999
                    // result later clears the selection in onActivityResult.
                    showProgress();
                    Intent intent = new Intent();
                    intent.putExtra("SELECTED_FILES", selectedFiles);
                    intent.putExtra("requested_for", processorType);
                    startActivityForResult(intent, 999);
                }

                break;
        }
    }

    @Override
    public void onListChanged(int currentList) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        // Tab titles must exist before initViews, because the pager adapter and the page listener
        // index them by position.
        initTabTitles();
        try {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setToolbarTitle("");
            // A missing toolbar or action bar throws NullPointerException here, which is caught
            // and printed.
            getSupportActionBar().r(true);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // A saved state takes priority over the intent, so a recreated activity keeps its tool
        // type and the cleared canAddFragment flag.
        if (savedInstanceState != null) {
            canAddFragment = savedInstanceState.getBoolean("can_add_frag");
            processorType = (ProcessorsFactory.ProcessorType) savedInstanceState.getSerializable("requested_for");
        } else {
            if (getIntent().getExtras() != null)
                processorType = (ProcessorsFactory.ProcessorType) getIntent().getExtras().get("REQUESTED_FOR");
        }

        initSearchManager();
        initViews();
        // The banner needs adHolder, which initViews sets, so this call has to come after it.
        if (!isSubscribed()) loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        processorType = (ProcessorsFactory.ProcessorType) savedInstanceState.getSerializable("requested_for");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any dialog left from starting the multi-file flow once the user comes back.
        dismissProgress();
        if (selectionMap != null && !selectionMap.isEmpty()) {

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always written as false, so any recreated instance skips refreshOnAdd in onListUpdated.
        outState.putBoolean("can_add_frag", false);
        outState.putSerializable("requested_for", processorType);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissProgress();
    }

    @Override
    public void setAdVisible(boolean visible) {
        // Only FREE users ever see the holder; any other user type hides it even when visible is
        // true.
        boolean show = visible && User.type == User.Type.FREE;
        adHolder.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSelectAll() {
        selectAllCheck.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isSelected(String path) {
        // An unknown path gives false; a known path gives its stored flag, which is false after a
        // deselect.
        if (selectionMap != null && selectionMap.containsKey(path)) {
            return selectionMap.get(path);
        }
        return false;
    }

    private void dismissProgress() {
        getProgressDialog().dismiss();
    }

    private void loadAd() {
        AdBannerLoader loader = new AdBannerLoader(this);
        loader.loadInto(adHolder);
    }

    /**
     * Runs on the worker thread. Each item of a multi-item result is added without auto-selection,
     * and finishSelection decides afterwards. A single URI is handled with autoSelect true and
     * acts right away.
     */
    private void processIntentData(Intent data) {
        if (data.getClipData() != null) {

            final int itemCount = data.getClipData().getItemCount();
            for (int i = 0; i < itemCount; i++) {
                Uri uri = data.getClipData().getItemAt(i).getUri();
                handleUri(uri, false);
            }

            // finishSelection posts to the same handler after every handleUri call has posted its
            // add, so the handler's first-in, first-out order makes the whole list complete before
            // the count is checked.
            finishSelection();
        } else {
            Uri uri = data.getData();
            handleUri(uri, true);
        }
    }

    private void ensureHandler() {
        if (handler == null) {
            handler = new Handler();
        }
    }

    private void initViews() {
        previewButton = findViewById(R.id.previewBtn);
        selectionActionButton = findViewById(R.id.selectionActionBtn);
        multiSelectionController = findViewById(R.id.multiSelectionController);
        selectAllCheck = findViewById(R.id.select_all_check);
        selectAllCheck.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        selectionActionButton.setOnClickListener(this);
        adHolder = findViewById(R.id.ad_holder);
        defaultPickerContainer = findViewById(R.id.default_file_picker_container);
        defaultPickerContainer.setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Each page is built here and handed to the adapter: a folder page, a file page created
        // with FRAGMENT_ID 11 and empty folder and search terms, and a Browse page that opens the
        // default picker on refresh.
        pagerAdapter = new FilePickerPagerAdapter(getSupportFragmentManager(), tabTitles, altTabTitles);
        FolderListFragment folderListFragment = new FolderListFragment();
        Bundle args = new Bundle();
        args.putBoolean("IS_AUDIO_LIST", isAudioList());
        args.putBoolean("IS_MULTI_SELECTION", this.isMultiSelection());

        folderListFragment.setArguments(args);
        // The folder page gets this activity as its callback directly; the file page is built by
        // createFragment and gets no callback here.
        folderListFragment.setPickerCallback(this);

        pagerAdapter.setFolderFragment(folderListFragment);
        Fragment fileListFragment = createFragment("",
                "", 11, false, this.isMultiSelection());
        pagerAdapter.setFileFragment(fileListFragment);
        ListRefreshHelper listRefreshHelper = new ListRefreshHelper();
        listRefreshHelper.setRefreshListener(new ListRefreshHelper.RefreshListener() {
            @Override
            public void onRefresh() {
                openDefaultPicker();
            }
        });
        pagerAdapter.setBrowseFragment(listRefreshHelper);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 covers every page, so none of the three is destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.c(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the title, index and title string, because the search, sort, back and
                // select-all logic all match tabs by currentTabTitle. invalidateOptionsMenu then
                // rebuilds the menu for the new tab.
                updateToolbarTitle(position);
                currentTabIndex = position;
                currentTabTitle = AppUtils.useAlternateTabOrder() ? altTabTitles[position] : tabTitles[position];
                if (currentTabTitle.equals(getString(R.string.folder))) {
                    folderListShown = ((FolderListFragment) pagerAdapter.getItem(position)).isShowingFolderList();
                }
                MRFilePickerActivity.this.invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // Sets the first title for currentTabIndex, since onPageSelected does not run for the
        // initial page.
        updateToolbarTitle(currentTabIndex);

    }

    private void ignorePathChangesBriefly() {
        suppressPathChange = true;
        // Clears the flag after 500 ms, so bursts of folder events in that window are dropped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                suppressPathChange = false;
            }
        }, 500);
    }

    private void updateToolbarTitle(int position) {
        // Position 0 shows "Files" in the normal order but "Browse" in the alternate order.
        setToolbarTitle(AppUtils.useAlternateTabOrder() ? altTabTitles[position] : tabTitles[position]);
    }

    private void initTabTitles() {
        tabTitles = new String[3];
        tabTitles[0] = getString(R.string.files_txt);
        tabTitles[1] = getString(R.string.folder);
        tabTitles[2] = getString(R.string.browse_txt);
        altTabTitles = new String[3];
        // Holds the same three titles as tabTitles, rotated so that Browse comes first.
        altTabTitles = new String[]{getString(R.string.browse_txt),
                getString(R.string.files_txt), getString(R.string.folder)};
    }

    private void clearFragmentSelection() {
        try {
            if (viewPager != null && pagerAdapter != null) {
                // The page is matched by tab title, so either tab order works. Any page other
                // than Files or Folder is left untouched.
                Fragment fragment = getCurrentFragment();
                // Any exception, such as a failed cast, is swallowed.
                if (fragment != null) {
                    ((FileListFragment) fragment).clearSelection();
                }
            }
        } catch (Exception e) {
            //Do nothing
        }

    }

    private boolean isSubscribed() {
        return User.type == User.Type.SUBSCRIBED;
    }


    private void refreshCurrentList() {
        try {
            // Only the Files and Folder tabs are refreshed; the Browse tab gives null, and errors
            // are swallowed.
            if (viewPager != null && pagerAdapter != null) {
                Fragment fragment = getCurrentFragment();
                if (fragment != null) {
                    ((FileListFragment) fragment).refreshList();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the worker thread; every toast, list change and selection is posted through the
     * handler. A file that passes all checks becomes an AudioItem or VideoItem added to
     * selectedFiles. With autoSelect it is also submitted at once.
     */
    protected void handleUri(final Uri uri, final boolean autoSelect) {
        String mPath = null;
        try {
            // A URI that cannot be resolved leaves mPath null, which is handled below.
            mPath = FileUtils.getPathFromUri(this, uri);
        } catch (Exception e) {

        }
        // The narrowing lasts for the activity's lifetime. After one call in an audio tool, "mp4"
        // is rejected by every later isSupportedExtension call.
        if (isAudioList()) {
            supportedExtensions = audioExtensions;
        } else {
            supportedExtensions = videoExtensions;
        }
        // Files from a multiple selection that cannot be used are skipped silently
        if (!autoSelect)
            if (mPath == null
                    || !new File(mPath).exists()
                    || !isSupportedExtension(getFileExtension(mPath).toLowerCase())) {
                return;
            }
        // Only reached with autoSelect true, since the multi-file case already returned on a null
        // path.
        if (mPath == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshCurrentList();
                    Toast.makeText(MRFilePickerActivity.this, getString(R.string.default_file_picker_error_msg), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        if (!new File(mPath).exists()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshCurrentList();
                    Toast.makeText(MRFilePickerActivity.this, getString(R.string.invalid_file), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        String extensionFile = getFileExtension(mPath);

        if (extensionFile != null && isSupportedExtension(extensionFile.toLowerCase())) {
            if (autoSelect) {
                // For the merger, a single picked file with nothing selected yet shows the
                // two-file error and clears the list instead of going on.
                if (isAudioMerger() && (selectedFiles == null || selectedFiles.isEmpty())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MRFilePickerActivity.this, getString(R.string.selection_less_then_two_error), Toast.LENGTH_SHORT).show();
                            if (selectedFiles != null)
                                selectedFiles.clear();
                        }
                    });
                    return;
                }
            }
            File fileSC = new File(mPath);
            // It tries the URI first and falls back to the resolved path if that fails.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(this, uri);
            } catch (Exception e) {
                try {
                    mmr.setDataSource(mPath);
                } catch (Exception ex) {
                }
            }
            if (isAudioList()) {
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A missing duration becomes 0; otherwise the text, in milliseconds, is parsed, so
                // "183000" becomes 183000. Size is passed as the file length in bytes, as text.
                durationStr = durationStr == null ? String.valueOf(0) : durationStr;
                final AudioItem item = new AudioItem(fileSC.getAbsolutePath(),
                        fileSC.getName(), String.valueOf(fileSC.length()), uri, Integer.parseInt(durationStr));
                // Adding on the UI thread keeps selectedFiles changes on one thread. For audio the
                // list is refreshed before the item is submitted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getSelectedFiles().add(item);
                        if (autoSelect) {
                            refreshCurrentList();
                            onAudioFileSelected(item);
                        }
                    }
                });

            } else {
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                durationStr = durationStr == null ? String.valueOf(0) : durationStr;
                final VideoItem item = new VideoItem(fileSC.getAbsolutePath(),
                        fileSC.getName(), String.valueOf(fileSC.length()), uri, Integer.parseInt(durationStr));
                // For video, the item is submitted before the list refresh, which is the reverse
                // of the audio branch.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getSelectedFiles().add(item);
                        if (autoSelect) {
                            onVideoFileSelected(item);
                            refreshCurrentList();
                        }
                    }
                });
            }
            // The metadata is already read, and the posted runnables use only the built item, so
            // releasing here does not affect them.
            mmr.release();
        } else {
            // An existing file with an extension outside the current list is reported, and the
            // list is refreshed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshCurrentList();
                    Toast.makeText(MRFilePickerActivity.this, getString(R.string.unsupported_file_msg), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showProgress() {
        // Skipped once the activity is finishing, so no dialog is attached to a window that is
        // going away.
        if (!isFinishing())
            getProgressDialog().show();
    }

    /**
     * Relies on currentTabTitle, which onPageSelected keeps current. The Files tab gives its own
     * page; the Folder tab gives the folder page's inner list and also caches it; the Browse tab
     * or any error gives null.
     */
    public Fragment getCurrentFragment() {
        try {
            if (viewPager != null && pagerAdapter != null) {
                if (currentTabTitle.equals(getString(R.string.files_txt))) {
                    return ((FileListFragment) pagerAdapter.getItem(viewPager.getCurrentItem()));
                } else if (currentTabTitle.equals(getString(R.string.folder))) {
                    return currentFragment = ((FolderListFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).getFileListFragment();
                }
            }
        } catch (Exception e) {

        }


        return null;
    }

    private void updateCurrentFragment() {
        currentFragment = getCurrentFragment();
    }

    private void updateSelectionControllerVisibility() {
        // The controller is visible exactly when at least one file is selected.
        if (getSelectedFiles().size() > 0) {
            multiSelectionController.setVisibility(View.VISIBLE);
        } else {
            multiSelectionController.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after the 999 flow returns. It empties the list and the map, hides the controller,
     * clears a set reset flag in ProcessorPrefs, and resets both list fragments so no checkmarks
     * remain.
     */
    private void resetSelection() {
        boolean resetFlag = ProcessorPrefs.shouldReset(this);
        if (selectedFiles != null)
            selectedFiles.clear();
        if (selectionMap != null)
            selectionMap.clear();
        updateSelectionControllerVisibility();
        if (resetFlag) {
            ProcessorPrefs.setShouldReset(this, false);
        }
        refreshFragments();
    }

    private void refreshFragments() {
        try {
            // Resets the lists at adapter positions 0 and 1 only when the adapter reports more
            // than two pages; any exception is swallowed.
            if (viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > 2) {
                ((FileListFragment) pagerAdapter.getItem(0)).resetList();
                ((FolderListFragment) pagerAdapter.getItem(1)).getFileListFragment().resetList();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Creates a new file list fragment configured with the given arguments.
     */
    private Fragment createFragment(String folderName, String searchTerm, int mode, boolean isFolderList, boolean isMultiSelectionEnabled) {
        // isAudioList is read when the fragment is created, so processorType must already be set.
        Bundle args = new Bundle();
        args.putBoolean("IS_FOLDER", isFolderList);
        args.putBoolean("IS_AUDIO_LIST", isAudioList());
        args.putString("FOLDER_NAME", folderName);
        args.putString("SEARCH_TERM", searchTerm);
        args.putInt("FRAGMENT_ID", mode);
        args.putBoolean("IS_MULTI_SELECTION", isMultiSelectionEnabled);
        Fragment ret = new FileListFragment();
        ret.setArguments(args);
        return ret;
    }


    /**
     * Both lists are space-separated and are checked one whole token at a time. supportedExtensions
     * starts as the union of both lists until handleUri narrows it.
     */
    private String videoExtensions = "mp4 mkv 3gp mov mts ts m2ts";
    private String audioExtensions = "amr flac m4a mp2 mp3 wav wma aac";
    private String supportedExtensions = audioExtensions + " " + videoExtensions;

    private boolean isSupportedExtension(String extension) {
        // Both sides are padded with spaces so only whole tokens match. "mp3" matches " mp3 ",
        // while "mp" does not, even though "mp3" contains it.
        return (" " + supportedExtensions + " ").contains(" " + extension + " ");
    }

    /**
     * A null path gives null. No dot gives the whole path, because lastIndexOf -1 plus 1 is 0.
     * "/a/b.MKV" gives "MKV", which callers lowercase.
     */
    private String getFileExtension(String path) {
        if (path == null) return null;
        try {
            return path.substring(path.lastIndexOf('.') + 1);
        } catch (Exception e) {
            return null;
        }
    }

    private void finishSelection() {
        // Posted after every add from processIntentData, so it sees the full list. More than one
        // file starts the 999 flow, one file takes the audio or video single-file path, and none,
        // when every item was skipped, does nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {

                try {

                    if (selectedFiles.size() > 1) {
                        showProgress();
                        Intent intent = new Intent();
                        intent.putExtra("SELECTED_FILES", selectedFiles);
                        intent.putExtra("requested_for", processorType);
                        startActivityForResult(intent, 999);
                    } else if (selectedFiles.size() == 1 && isAudioList()) {
                        onAudioFileSelected(selectedFiles.get(0));
                    } else if (selectedFiles.size() == 1) {
                        onVideoFileSelected(selectedFiles.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
