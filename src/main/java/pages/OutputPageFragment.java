package pages;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarazo.mediapicker.domain.enums.SortMode;
import com.draranor.noice_reducer.R;
import com.draranor.noice_reducer._enum.OrderBy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.media.AppState;
import app.mediapicker.MediaListView;
import app.mediapicker.ui.MediaAdapter;
import app.outputmedia.OutputMediaViewModel;
import app.result.ResourceState;
import app.ui.ViewModelFactory;
import config.AdPlacement;
import evbetix.DocumentFilter;
import evbetix.MediaModel;

/**
 * One page of the outputs: the audio (or videos) MediaStore holds in one output folder, newest
 * first. Taps, long presses and item menus go to the host (the parent fragment, a
 * {@link MediaListView}), whose selection the rows show. The page reloads when a
 * {@link SortMode} is posted on the EventBus (after a delete), in that order, and when the user
 * comes back to the host tab.
 */
public class OutputPageFragment extends Fragment implements MediaAdapter.Callback {

    private static final String FOLDER_NAME = "FOLDER_NAME";
    private static final String VIDEO = "VIDEO";

    private OutputMediaViewModel viewModel;
    private MediaAdapter adapter;
    private TextView emptyText;
    private ProgressBar progressBar;
    private Button grantButton;

    private String searchQuery, searchFilter;
    private OrderBy orderBy;

    /** Coming back to a tab pops the tabs above it: the host tab on top again lists what was saved since. */
    private final FragmentManager.OnBackStackChangedListener onTabShown = () -> {
        Fragment tab = getParentFragment();
        if (tab != null && tab.getParentFragmentManager().findFragmentById(tab.getId()) == tab) refresh();
    };

    /**
     * @param folderName name of the output folder (its last path segment)
     * @param video      true for the video outputs, false for the audio ones
     */
    public static OutputPageFragment newInstance(String folderName, boolean video) {
        OutputPageFragment fragment = new OutputPageFragment();
        Bundle args = new Bundle();
        args.putString(FOLDER_NAME, folderName);
        args.putBoolean(VIDEO, video);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The page for a tab title: denoised audio (also "noise reducer"), denoised video,
     * recordings, cuts or conversions; any other title lists the audio of the folder it names.
     */
    public static OutputPageFragment forTitle(Context context, String title) {
        if (title.equals(context.getString(R.string.denoised_video)))
            return newInstance(new File(AppState.videoOutputDir).getName(), true);
        String folder = title;
        if (title.equals(context.getString(R.string.denoised_audio)) || title.equals(context.getString(R.string.noise_reducer)))
            folder = AppState.outputDir;
        else if (title.equals(context.getString(R.string.audio_recorder)))
            folder = AppState.recordingsDirectory;
        else if (title.equals(context.getString(R.string.audio_cutter)))
            folder = AppState.OUTPUT_DIR;
        else if (title.equals(context.getString(R.string.audio_converter)))
            folder = AppState.outputDirectory;
        return newInstance(new File(folder).getName(), false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.output_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyText = view.findViewById(R.id.output_empty);
        progressBar = view.findViewById(R.id.output_progress);
        grantButton = view.findViewById(R.id.output_grant);
        // The host asks for the storage permission under this name.
        grantButton.setOnClickListener(v -> {
            if (host() != null) host().clearSelection();
        });
        LiveData<List<MediaModel>> selected = host() != null ? host().getItemsLiveData() : new MutableLiveData<>();
        adapter = new MediaAdapter(selected, getViewLifecycleOwner(), this);
        RecyclerView list = view.findViewById(R.id.output_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        viewModel = new ViewModelProvider(this, new ViewModelFactory(requireContext().getApplicationContext()))
                .get(OutputMediaViewModel.class);
        viewModel.getOutputs().observe(getViewLifecycleOwner(), this::showState);
        load(AdPlacement.defaultSortMode(), false);
        if (getParentFragment() != null)
            getParentFragment().getParentFragmentManager().addOnBackStackChangedListener(onTabShown);
    }

    @Override
    public void onDestroyView() {
        if (getParentFragment() != null)
            getParentFragment().getParentFragmentManager().removeOnBackStackChangedListener(onTabShown);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** Reloads the page in the posted order (the host posts one after deleting). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SortMode sortMode) {
        if (viewModel != null) load(sortMode, true);
    }

    private void load(SortMode sortMode, boolean afterDelete) {
        DocumentFilter filter = new DocumentFilter(null, requireArguments().getString(FOLDER_NAME), null,
                sortMode, AdPlacement.defaultSortOrder());
        viewModel.load(Collections.singletonList(filter), requireArguments().getBoolean(VIDEO), afterDelete);
    }

    private void showState(ResourceState<? extends List<? extends MediaModel>> state) {
        progressBar.setVisibility(state instanceof ResourceState.ProgressState ? View.VISIBLE : View.GONE);
        grantButton.setVisibility(View.GONE);
        if (state instanceof ResourceState.SuccessState) {
            List<? extends MediaModel> items = ((ResourceState.SuccessState<? extends List<? extends MediaModel>>) state).getData();
            adapter.setItems(new ArrayList<>(items));
            emptyText.setText(R.string.no_outputs);
            emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (state instanceof ResourceState.ErrorState) {
            adapter.setItems(null);
            emptyText.setText(R.string.outputs_need_permission);
            emptyText.setVisibility(View.VISIBLE);
            grantButton.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    private MediaListView host() {
        return getParentFragment() instanceof MediaListView ? (MediaListView) getParentFragment() : null;
    }

    /** The items the page lists now. */
    public List<MediaModel> getItems() {
        return adapter == null ? new ArrayList<>() : new ArrayList<>(adapter.getItems());
    }

    /** A tap takes a selected item out of the selection; else the host selects or plays it. */
    @Override
    public void onItemClick(@NonNull MediaModel mediaModel) {
        MediaListView host = host();
        if (host == null) return;
        List<MediaModel> selected = host.getItemsLiveData().getValue();
        boolean isSelected = false;
        if (selected != null)
            for (MediaModel item : selected) isSelected |= item.getUri().equals(mediaModel.getUri());
        if (isSelected) host.deselectItem(mediaModel);
        else host.selectOrPlayItem(mediaModel);
    }

    /** A long press starts the host's selection with the item. */
    @Override
    public boolean onItemLongClick(@NonNull MediaModel mediaModel) {
        return host() != null && host().startSelection(mediaModel);
    }

    @Override
    public boolean onMenuItemClick(@NonNull MediaModel mediaModel, @NonNull MenuItem menuItem) {
        return host() != null && host().onItemMenuClick(mediaModel, menuItem);
    }

    /** Loads the page again. */
    public void refresh() {
        if (viewModel != null) load(AdPlacement.defaultSortMode(), false);
    }

    public void setSearchQuery(String query) {
        applySearchFilters(query, orderBy, searchFilter);
    }

    public void setSearchFilter(String filter) {
        applySearchFilters(searchQuery, orderBy, filter);
    }

    public void setOrderBy(OrderBy orderBy) {
        applySearchFilters(searchQuery, orderBy, searchFilter);
    }

    /** Narrows the loaded list to titles holding the query, paths holding the filter, in the order. */
    public void applySearchFilters(String query, OrderBy orderBy, String filter) {
        searchQuery = query;
        this.orderBy = orderBy;
        searchFilter = filter;
        if (viewModel != null) viewModel.search(query, orderBy, filter);
    }
}
