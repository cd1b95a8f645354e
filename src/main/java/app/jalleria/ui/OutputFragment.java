package app.jalleria.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import app.mediapicker.MediaListView;

import com.google.android.material.tabs.TabLayout;
import com.draranor.noice_reducer._enum.OrderBy;
import com.draranor.noice_reducer.R;
import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.brarazo.mediapicker.domain.enums.MediaType;
import com.brarazo.mediapicker.domain.enums.SelectionModeStatus;
import com.brarazo.mediapicker.domain.enums.SortMode;
import com.brarazo.mediapicker.domain.enums.SortOrder;

import app.ui.dialogs.DialogHelper;

import disposal.BaseFragment;

import adapter.OutputPagerAdapter;
import app.audio.JalleRiaHelper;
import config.AdPlacement;
import androidx.documentfile.provider.DocumentFile;
import app.media.AppUtils;
import evbetix.AudioModel;
import evbetix.MediaModel;
import pages.OutputPageFragment;
import app.player.BaseProcessingActivity;
import lifecycle.Lifecycle2;
import permission.PermissionUseCase;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link OutputFragment} shows the output files in tabs and
 * handles selecting, sharing and deleting them
 */
public class OutputFragment extends BaseFragment implements MediaListView, Lifecycle2 {
    /**
     * adapter for the output tabs
     */
    private OutputPagerAdapter pagerAdapter;
    /**
     * storage permission handling
     */
    private PermissionUseCase storagePermission;
    /**
     * output pages are shown in this view pager
     */
    private ViewPager viewPager;
    /**
     * tab layout
     */
    private TabLayout tabLayout;

    private Toolbar toolbar;

    private TextView emptyView;
    /**
     * selected item (audios or videos) in this
     * fragment will be kept in this live data
     */
    private MutableLiveData<List<MediaModel>> selectedItems = new MutableLiveData<>();
    /**
     * true after the current page items were added to the selection
     */
    private boolean appendMode = false;
    /**
     * true while the selection action mode is active
     */
    private boolean selectionMode = false;
    /**
     * action mode shown while items are selected
     */
    private ActionMode actionMode;
    /**
     * search query passed to the filter
     */
    private String searchQuery;
    /**
     * folder name passed to the filter
     */
    private String folderName;
    /**
     * ordering operation for the items
     */
    private OrderBy orderBy;
    /**
     * handler object for handling the task
     * to be performed after a delay
     */
    private Handler handler;
    /**
     * items whose deletion waits for the user to grant access
     */
    private List<MediaModel> pendingDeleteItems;

    /**
     * Creates a new instance of this fragment
     *
     * @return {@link OutputFragment}
     */
    public static OutputFragment newInstance() {
        return new OutputFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attachHost(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateRootView(R.layout.fragment_ouput, inflater, container);
        setHasOptionsMenu(true);
        initPermissionHelper();
        // The catch covers a null parent activity or support action bar. In that case the title is
        // not set.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            ((AppCompatActivity) getHostActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getHostActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.outputs));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return getView();
    }

    @Override
    public void onStarted() {
        setupViews();
    }

    @Override
    public void onStopped() {
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (storagePermission != null)
            storagePermission.onSettingsResult(getContext(), requestCode);
        /*Request code 120 comes back from the system delete dialog,
         * so the file lists are refreshed*/
        if (requestCode == 120) {
            List<MediaModel> pending = pendingDeleteItems;
            pendingDeleteItems = null;
            if (resultCode == Activity.RESULT_OK && pending != null) {
                try {
                    requestDelete(requireActivity(), pending, 120);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
            EventBus.getDefault().post(SortMode.BY_DATE_MODIFIED);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Finishing the action mode runs onDestroyActionMode, which leaves selection mode and
        // empties the selection.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);
        if (storagePermission != null)
            storagePermission.onRequestPermissionsResult(requireActivity(), requestCode, grantResult);
    }

    @Override
    public void setItems(List<? extends MediaModel> items) {
        // The cast holds because every value this class stores in selectedItems is an ArrayList.
        // Storing another List type would make it throw ClassCastException. A null value counts as
        // an empty selection.
        ArrayList<MediaModel> selectedMedia = (ArrayList<MediaModel>) selectedItems.getValue();
        if (selectedMedia == null)
            selectedMedia = new ArrayList<>();

        // Removes the given items from the selection, matched by equals. Once none are left it
        // ends the action mode, which leaves selection mode.
        selectedMedia.removeAll(items);
        selectedItems.postValue(selectedMedia);
        if (selectedMedia.size() == 0 && actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void scrollToTop() {
        // Shows the storage settings dialog. Nothing here scrolls.
        if (storagePermission != null)
            storagePermission.showSettingsDialog(requireActivity());
    }

    @Override
    public void refresh() {
        //STUB
    }

    public void filterItems(String queary, OrderBy orderBy1, String searchFolderName) {
        // STUB
    }

    public void onQueryChanged(String query) {
        //STUB
    }

    public void onOrderChanged(OrderBy orderBy) {
        //STUB
    }

    public void onFolderChanged(String folderPath) {
        //STUB
    }

    @Override
    public boolean isPermissionGranted() {
        return false;
    }

    @Override
    public void removeItems(List<? extends MediaModel> items) {
        ArrayList<MediaModel> selectedMedia = (ArrayList<MediaModel>) selectedItems.getValue();
        if (selectedMedia == null)
            selectedMedia = new ArrayList<>();

        // Removing first keeps entries unique. With [A, B] selected and items [B, C], the result
        // is [A, B, C], not [A, B, B, C].
        selectedMedia.removeAll(items);
        selectedMedia.addAll(items);
        selectedItems.postValue(selectedMedia);

    }

    @Override
    public SortMode getSortMode() {
        return AdPlacement.defaultSortMode();
    }

    /**
     * order of the items to be shown in the view
     * as per the user preference
     *
     * @return {@link SortOrder} of the items
     */
    @Override
    public SortOrder getSortOrder() {
        return AdPlacement.defaultSortOrder();
    }

    @Override
    public LayoutMode getLayoutMode() {
        return AdPlacement.defaultLayoutMode();
    }

    @Override
    public void selectOrPlayItem(MediaModel item) {
        if (selectionMode) {// selection mode is there
            ArrayList<MediaModel> selectedMedia = (ArrayList<MediaModel>) selectedItems.getValue();
            if (selectedMedia == null)
                selectedMedia = new ArrayList<>();

            selectedMedia.add(item);
            selectedItems.postValue(selectedMedia);
        } else {//not in selection mode
            // Outside selection mode a tap plays the item. Anything that is not an AudioModel is
            // opened as video.
            String mimeType = getMimeTypeFor(item);
            BaseProcessingActivity.playVideoUri(requireActivity(), Uri.parse(item.getUri()), mimeType);
        }
    }

    @Override
    public void deselectItem(MediaModel item) {
        if (selectionMode) {
            // Clearing appendMode makes the next select-all compare counts again.
            appendMode = false;
            ArrayList<MediaModel> selectedMedia = (ArrayList<MediaModel>) selectedItems.getValue();
            if (selectedMedia == null)
                selectedMedia = new ArrayList<>();

            // The match is by uri string, not by equals, so a different object for the same file
            // is still found. Only the first match is removed.
            int index = indexOfItem(selectedMedia, item);
            if (index >= 0)
                selectedMedia.remove(index);

            selectedItems.postValue(selectedMedia);
            if (selectedMedia.size() == 0 && actionMode != null) {
                actionMode.finish();
            }
        }
    }

    @Override
    public void clearSelection() {
        // Requests storage permission. The selection is left as it is.
        requestStoragePermission();
    }

    @Override
    public boolean startSelection(MediaModel item) {
        if (selectionMode) {// selection mode is going on
            return false;
        } else { // selection mode is not going on
            // Selection mode is set before startActionMode and selectOrPlayItem so that
            // selectOrPlayItem adds the item instead of playing it. While already in selection
            // mode, this method changes nothing and returns false.
            selectionMode = true;

            //Update ui
            EventBus.getDefault().post(SelectionModeStatus.IN_SELECTION_MODE);

            ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    mode.getMenuInflater().inflate(R.menu.output_menu, menu);
                    // actionMode stays null until the system creates the mode, which is why every
                    // finish call checks for null.
                    actionMode = mode;
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.action_delete:
                            confirmDelete(selectedItems.getValue());
                            break;
                        case R.id.action_select_all:
                            selectCurrentPage();
                            break;
                        case R.id.action_share:
                            shareSelectedItems();
                            break;
                        default:
                            break;
                    }
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    selectionMode = false;
                    EventBus.getDefault().post(SelectionModeStatus.NOT_SELECTION_MODE);
                    // A new empty list, not a cleared one, so a list handed to confirmDelete
                    // earlier keeps its items.
                    selectedItems.postValue(new ArrayList<>());
                    actionMode = null;
                }
            };

            toolbar.startActionMode(actionModeCallback);
            selectOrPlayItem(item);
        }
        return true;
    }

    @Override
    public boolean onItemMenuClick(MediaModel mediaItem, MenuItem item) {
        return false;
    }

    @Override
    public LiveData<List<MediaModel>> getItemsLiveData() {
        return selectedItems;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.AUDIO;
    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }

    /**
     * removes the given page items from the selection when their count
     * equals the selected count, otherwise adds them to the selection
     *
     * @param items items to be toggled
     */
    private void toggleItems(List<? extends MediaModel> items) {
        // With 5 page items and 5 selected, the page items are taken out. With 3 selected, they
        // are added and appendMode is set, so the next select-all takes them out again.
        if (items.size() == currentCount()) { //compare with selected count
            setItems(items);
            appendMode = false;
        } else {
            removeItems(items);
            appendMode = true;
        }
    }

    /**
     * Asks for confirmation below Android R before deleting,
     * on R and above deletes right away
     *
     * @param items item to be deleted
     */
    public void confirmDelete(final List<MediaModel> items) {
        // Finishing the action mode below sets selectedItems to a new list. The items list passed
        // in keeps its contents, so the dialog callback still deletes what was selected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            DialogHelper.showConfirmDialog(getContext(), getString(R.string.delete_file),
                    getString(R.string.delete_file_msg), getString(R.string.yes), getString(R.string.no),
                    true, new DialogHelper.DialogCallback() {
                        @Override
                        public void onPositive() {
                            deleteFiles(items);
                        }

                        @Override
                        public void onNegative() {
                        }
                    });
        } else {
            deleteFiles(items);
        }

        // the action mode is finished in any case
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * Creates the storage permission helper
     * and requests the permission
     */
    private void initPermissionHelper() {
        // Created, and permission requested, on every onCreateView. This fragment receives the
        // permission callbacks.
        storagePermission = new PermissionUseCase(requireActivity(), "NEED_STORAGE_PERMISSION", "OutputFragment");
        storagePermission.setCallback(this);
        storagePermission.requestPermission(requireActivity());
    }

    /**
     * requesting for storage permission
     */
    private void requestStoragePermission() {
        if (storagePermission != null)
            storagePermission.requestPermission(requireActivity());
    }

    /**
     * setup the pager view
     * of this fragment
     */
    private void setupViews() {
        // Runs from both onStarted and onStopped, and each call builds a new adapter, tab listener
        // and handler. It needs storagePermission from onCreateView, since that is not
        // null-checked here.
        emptyView = (TextView) findViewById(R.id.tvGoToSettings);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        handler = new Handler();
        setupTabs();
        if (storagePermission.getPermissionHelper().isGranted(requireContext())) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * adds the tab listener and the click
     * handler that opens the settings dialog
     */
    private void setupTabs() {

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The filter is rerun only when a query, folder or order is set. It runs on
                // handler 500 ms after the tab event.
                if (searchQuery != null || folderName != null || orderBy != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            filterItems(searchQuery, orderBy, folderName);
                        }
                    }, 500);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //STUB
            }
        });

        // The empty view also opens the settings dialog through scrollToTop.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
    }

    /**
     * setup pager for the tabs
     *
     * @param viewPager view pager object
     */
    private void setupPager(ViewPager viewPager) {
        // pagerAdapter is replaced on every setupViews call. selectCurrentPage reads
        // whichever adapter was set last.
        pagerAdapter = new OutputPagerAdapter(getChildFragmentManager(), getContext());
        pagerAdapter.addPage(getResources().getString(R.string.denoised_audio));
        pagerAdapter.addPage(getResources().getString(R.string.denoised_video));
        pagerAdapter.addPage(getResources().getString(R.string.audio_recorder));
        pagerAdapter.addPage(getResources().getString(R.string.audio_cutter));
        pagerAdapter.addPage(getResources().getString(R.string.audio_converter));
        viewPager.setAdapter(pagerAdapter);
        // With five pages, a limit of 4 keeps every page alive (the current page plus up to four
        // on each side), so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * get the number of selected items,
     * 0 if nothing is selected yet
     *
     * @return selected items count
     */
    private int currentCount() {
        // Reads selectedItems, the same live data that getItemsLiveData returns.
        List<MediaModel> items = getItemsLiveData().getValue();
        return items == null ? 0 : items.size();
    }

    /**
     * share the uris of the selected items
     *
     * @param uris     selected items uri
     * @param mimeType mime type of the shared items
     */
    private void shareUris(ArrayList<Uri> uris, String mimeType) {
        AppUtils.shareFiles(getContext(), uris, mimeType);
    }

    /**
     * share the selected item
     * to others
     */
    private void shareSelectedItems() {
        // An exception while building the uris is dropped and nothing is shared. The action mode
        // is still finished below.
        try {
            List<MediaModel> audios = selectedItems.getValue();
            if (audios == null)
                return;

            ArrayList<Uri> uris = new ArrayList<>();
            String mimeType = null;
            for (int i = 0; i < audios.size(); i++) {
                uris.add(Uri.parse(audios.get(i).getUri()));
                boolean isAudio = audios.get(i) instanceof AudioModel;
                String itemType = isAudio ? "audio/*" : "video/*";
                mimeType = mimeType == null || mimeType.equals(itemType) ? itemType : "*/*";
            }

            shareUris(uris, mimeType != null ? mimeType : "audio/*");

        } catch (Exception e) {
        }
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * select current page items and set selected items
     * keep into the live data
     */
    private void selectCurrentPage() {
        try {
            ViewPager pager = viewPager;
            OutputPageFragment fragment = (OutputPageFragment) pagerAdapter.getItem(pager.getCurrentItem());
            // appendMode means the page was just added, so this select-all removes the page items
            // instead of comparing counts.
            if (!appendMode)
                toggleItems(fragment.getItems());
            else {
                setItems(fragment.getItems());
                appendMode = false;
            }

        } catch (Exception e) {
            // Any exception here, including a failed cast of the page fragment, only shows a
            // toast.
            JalleRiaHelper.showToast(getContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
        }
    }

    /**
     * deletes the items on a worker thread
     * while a progress dialog is shown
     *
     * @param items selected items
     */
    private void deleteFiles(final List<MediaModel> items) {

        final ProgressDialog dialog = BaseProcessingActivity.createProgressDialog(getContext(), getString(R.string.deleting_files));
        dialog.show();
        try {
            final List<Uri> uris = new ArrayList<>();
            getContext().getContentResolver();
            if (items == null)
                return;

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < items.size(); i++) {
                        MediaModel item = items.get(i);
                        uris.add(Uri.parse(item.getUri()));
                    }
                    try {
                        // 120 has to match the request code checked in onActivityResult.
                        requestDelete(getActivity(), items, 120);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                    // handler was created in setupViews, so this runs on that handler's thread 500
                    // ms later, not on the worker thread. setupViews must have run first. The
                    // dialog is dismissed here whether or not a system dialog has been answered
                    // yet.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            dialog.dismiss();
                            EventBus.getDefault().post(SortMode.BY_DATE_MODIFIED);
                        }
                    }, 500);

                }
            };
            // The uris are built on a new thread. The progress dialog stays up until the delayed
            // task above.
            new Thread(runnable).start();
        } catch (Exception e) {
        }
    }

    /**
     * deletes the items: on R and above through a system delete request,
     * on Q directly or through the user action of a recoverable security
     * exception or, if not allowed, through the matching document file,
     * below Q directly
     *
     * @param activity    calling activity context
     * @param uriList     uri of the items
     * @param requestCode request code for the system dialog
     * @throws IntentSender.SendIntentException if exception is throw from intermediate activity
     */
    public void requestDelete(Activity activity, List<MediaModel> uriList, int requestCode) throws IntentSender.SendIntentException {
        // Empty input returns before any resolver or intent work, so no result comes back under
        // requestCode.
        if (uriList.isEmpty()) return;

        ContentResolver resolver = activity.getContentResolver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            List<Uri> uris = new ArrayList<>();
            for (int i = 0; i < uriList.size(); i++) {
                MediaModel item = uriList.get(i);
                uris.add(Uri.parse(item.getUri()));
            }
            // createDeleteRequest makes the system show its own confirmation, which is why
            // confirmDelete skips its dialog from R on. The outcome comes back under requestCode.
            activity.startIntentSenderForResult(
                    MediaStore.createDeleteRequest(resolver, uris).getIntentSender(),
                    requestCode, null, 0, 0, 0, null);


        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            try {
                for (MediaModel item :
                        uriList) {
                    resolver.delete(Uri.parse(item.getUri()), null, null);
                }
            } catch (RecoverableSecurityException exception) {
                pendingDeleteItems = uriList;
                activity.startIntentSenderForResult(
                        SecurityActions.getUserAction(exception).getActionIntent().getIntentSender(),
                        requestCode, null, 0, 0, 0, null);
            } catch (SecurityException exception) {
                for (MediaModel item :
                        uriList) {
                    // Looks up the document by title. Titles with no match are skipped.
                    DocumentFile safDocument =
                            JalleRiaHelper.getDocumentFileForTitle(getContext(), item.getTitle(), "Denoised");
                    if (safDocument != null) {
                        safDocument.delete();
                    }
                }
            }
        } else {
            for (MediaModel item :
                    uriList) {
                resolver.delete(Uri.parse(item.getUri()), null, null);
            }
        }
    }

    /**
     * get the mime type for the file
     *
     * @param item  {@link MediaModel}
     * @return type
     */
    private String getMimeTypeFor(MediaModel item) {
        if (item instanceof AudioModel) {
            return "audio/*";
        } else {
            return "video/*";
        }
    }

    /**
     * get the index of the media item in the list
     *
     * @param list  containing all the media item
     * @param media query item
     * @return index at which item is present in the list
     */
    private int indexOfItem(List<MediaModel> list, MediaModel media) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUri().equals(media.getUri())) {
                return i;
            }
        }
        return -1;
    }
}
