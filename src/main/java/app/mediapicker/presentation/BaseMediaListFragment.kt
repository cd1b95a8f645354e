/*
 * Shows the media of one type as a list or grid and passes the user's choice to a host
 * MediaPickerInterface. setupViews builds a MediaAdapter around the selected-items LiveData of an
 * activity-scoped SelectedFilesViewModel and sends every MediaListViewModel result to showState.
 * After INIT_DELAY it sets the folder and then the type. While the fragment is started, it listens
 * on EventBus and reloads when a GRANTED permission status arrives. A long press, when
 * multi-select is on, turns on selectionMode. From then on, taps add or remove items in the shared
 * selection until finishSelection.
 */
package app.mediapicker.presentation

import android.content.Context
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.mediapicker.MediaPickerInterface
import app.mediapicker.SelectionCallback
import app.mediapicker.selection.SelectedFilesViewModel
import app.mediapicker.ui.MediaAdapter
import app.result.ResourceState
import app.ui.BaseBindingFragment
import app.ui.ViewModelFactory
import com.brarazo.mediapicker.databinding.NcFragmentMediaListBinding
import com.brarazo.mediapicker.domain.enums.LayoutMode
import com.brarazo.mediapicker.domain.enums.MediaType
import com.brarazo.mediapicker.domain.enums.PermissionStatus
import com.draranor.noice_reducer.R
import evbetix.MediaModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The media list of the picker: the media of one type from MediaStore, in one folder when
 * FOLDER_NAME is given, as a list or grid. Arguments (all optional): INIT_DELAY (ms before the
 * first load), FOLDER_NAME, LAYOUT_MODE and MEDIA_TYPE (enum names; the host's when absent) and
 * CAN_SHOW_GOTO_SETTING_SECTION. A tap hands the item to the host; with multi-select on, a long
 * press starts choosing several.
 */
open class BaseMediaListFragment :
    BaseBindingFragment<NcFragmentMediaListBinding>(NcFragmentMediaListBinding::inflate),
    MediaAdapter.Callback, SelectionCallback {

    /**
     * Set by setMediaPicker, or taken from the activity in onAttach if the activity implements the
     * interface. Every call through it is null-safe, so with no host the host-driven features stay
     * off.
     */
    private var mediaPicker: MediaPickerInterface? = null
    /**
     * Scoped to this fragment and created on first use, which needs the fragment to be attached
     * because of requireContext.
     */
    private val viewModel: MediaListViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(requireContext()))[MediaListViewModel::class.java]
    }
    /**
     * Scoped to the activity, so every fragment that asks the same activity for it gets the same
     * instance and sees the same selection.
     */
    private val selectedFiles: SelectedFilesViewModel by lazy {
        ViewModelProvider(requireActivity(), ViewModelFactory(requireContext()))[SelectedFilesViewModel::class.java]
    }
    private var adapter: MediaAdapter? = null
    /**
     * Becomes true on an accepted long press and false in finishSelection. While it is true, taps
     * toggle items instead of handing them to the host.
     */
    private var selectionMode = false

    fun setMediaPicker(picker: MediaPickerInterface) {
        mediaPicker = picker
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host passed to setMediaPicker before attaching wins; the activity is only a fallback.
        if (mediaPicker == null && activity is MediaPickerInterface) {
            mediaPicker = activity as MediaPickerInterface
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop. Permission events posted while the fragment is
        // stopped are not received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(permissionStatus: PermissionStatus) {
        // Other statuses are ignored; a grant reloads exactly as a swipe does.
        if (permissionStatus == PermissionStatus.GRANTED) viewModel.refresh(true)
    }

    /**
     * The argument comes first, then the host, then LIST. LayoutMode.valueOf throws for a name
     * that is not an enum constant.
     */
    private fun layoutMode(): LayoutMode =
        arguments?.getString("LAYOUT_MODE")?.let { LayoutMode.valueOf(it) }
            ?: mediaPicker?.getLayoutMode() ?: LayoutMode.LIST

    /**
     * Same order as layoutMode, with AUDIO as the last fallback.
     */
    private fun mediaType(): MediaType =
        arguments?.getString("MEDIA_TYPE")?.let { MediaType.valueOf(it) }
            ?: mediaPicker?.getMediaType() ?: MediaType.AUDIO

    override fun setupViews() {
        if (!isBindingReady()) return
        val layoutMode = layoutMode()
        val multiSelect = mediaPicker?.isMultiSelectEnabled() == true
        // Asserts the element type the adapter needs; the LiveData instance itself is unchanged.
        @Suppress("UNCHECKED_CAST")
        val selected = selectedFiles.getSelectedItems() as LiveData<MutableList<MediaModel>>
        val mediaAdapter = MediaAdapter(selected, viewLifecycleOwner, this)
        mediaAdapter.setLayoutMode(layoutMode)
        mediaAdapter.setShowCheckIcon(multiSelect)
        mediaAdapter.setAdsEnabled(mediaPicker?.isAdsEnabled() == true)
        mediaAdapter.setShowMoreButton(mediaPicker?.isMoreButtonEnabled() == true)
        adapter = mediaAdapter
        // A grid uses three columns.
        binding.recyclerView.layoutManager =
            if (layoutMode == LayoutMode.GRID) GridLayoutManager(requireContext(), 3)
            else LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = mediaAdapter

        binding.swipeRefresh.setOnRefreshListener { viewModel.refresh(true) }
        // Both buttons stay hidden except in the permission error of showState.
        binding.retryButton.setOnClickListener { mediaPicker?.clearSelection() }
        binding.settingsButton.setOnClickListener { mediaPicker?.scrollToTop() }

        viewModel.getMediasResult().observe(viewLifecycleOwner) { state -> showState(state) }

        val folderName = arguments?.getString("FOLDER_NAME")
        val type = mediaType()
        // getLong gives 0 for a missing INIT_DELAY key, and a null arguments bundle also gives 0.
        // The binding is checked again because the view may be gone when the post runs.
        handler.postDelayed({
            if (isBindingReady()) {
                // The folder goes in first, so the load that the type starts is the folder's.
                viewModel.updateQuery(folderName)
                viewModel.setMediaType(type)
            }
        }, arguments?.getLong("INIT_DELAY") ?: 0L)
    }

    private fun showState(state: ResourceState<List<MediaModel>>) {
        if (!isBindingReady()) return
        // Both buttons are hidden first, so only the permission branch below shows them again.
        binding.retryButton.visibility = View.GONE
        binding.settingsButton.visibility = View.GONE
        when (state) {
            is ResourceState.ProgressState -> {
                // While the swipe spinner is showing, the centre progress bar stays hidden so that
                // only one spinner appears.
                binding.progressBar.visibility =
                    if (binding.swipeRefresh.isRefreshing) View.GONE else View.VISIBLE
                binding.emptyText.visibility = View.GONE
            }

            is ResourceState.SuccessState -> {
                binding.swipeRefresh.isRefreshing = false
                binding.progressBar.visibility = View.GONE
                adapter?.setItems(state.data)
                binding.emptyText.text = getString(R.string.empty_list_message)
                binding.emptyText.visibility = if (state.data.isEmpty()) View.VISIBLE else View.GONE
            }

            is ResourceState.ErrorState -> {
                binding.swipeRefresh.isRefreshing = false
                binding.progressBar.visibility = View.GONE
                // An error empties the list, so items from an earlier load are not left on screen.
                adapter?.setItems(emptyList())
                binding.emptyText.visibility = View.VISIBLE
                // Matches exactly the message MediaQueryDataSource.queryList raises when access is
                // denied. Any other error only shows the empty-list text.
                if (state.throwable?.message == "Permission not granted") {
                    binding.emptyText.text = getString(R.string.permission_not_granted_message)
                    binding.retryButton.visibility = View.VISIBLE
                    if (arguments?.getBoolean("CAN_SHOW_GOTO_SETTING_SECTION") == true)
                        binding.settingsButton.visibility = View.VISIBLE
                } else {
                    binding.emptyText.text = getString(R.string.empty_list_message)
                }
            }

            else -> Unit
        }
    }

    /** Narrows the loaded items to those whose title or path holds the query. */
    fun search(query: String?) {
        viewModel.search(query)
    }

    override fun onItemClick(mediaModel: MediaModel) {
        if (!selectionMode) {
            mediaPicker?.onMediaSelected(mediaModel)
            return
        }
        // Membership is decided by uri, not by object equality, and a null selection counts as
        // empty.
        if (selectedFiles.getSelectedItems().value.orEmpty().any { it.uri == mediaModel.uri }) {
            selectedFiles.removeFromSelection(mediaModel)
        } else {
            selectedFiles.addToSelection(mediaModel, true)
        }
    }

    override fun onItemLongClick(mediaModel: MediaModel): Boolean {
        // Returns false when multi-select is off, so the long press is not consumed.
        if (mediaPicker?.isMultiSelectEnabled() != true) return false
        selectionMode = true
        // The pressed item becomes the first selected one.
        onItemClick(mediaModel)
        return true
    }

    override fun onMenuItemClick(mediaModel: MediaModel, menuItem: MenuItem): Boolean {
        if (menuItem.itemId != R.id.nc_action_select) return false
        // Goes through onItemClick, so outside selection mode this hands the item to the host
        // rather than selecting it.
        onItemClick(mediaModel)
        return true
    }

    override fun isSelectionMode(): Boolean = selectionMode

    override fun finishSelection() {
        selectionMode = false
        // Clears the shared selection, which every fragment of the same activity sees.
        selectedFiles.clearSelection()
    }
}
