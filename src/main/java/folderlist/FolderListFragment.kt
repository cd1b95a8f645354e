/*
 * Lists media folders, shows loading, empty, permission and error states, and opens a tapped
 * folder as a nested child fragment. setupViews connects the list to the view model's foldersState
 * and starts loading with the host's media type. If it runs before the fragment is attached, it is
 * run again from onAttach. Sort and permission events from EventBus reach the view model only
 * between onStart and onStop. The nested folder is found by its tag, which finishSelection and
 * isSelectionMode share with openFolderFragment.
 */
package folderlist

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import app.extensions.show
import app.mediapicker.presentation.BaseMediaListFragment
import app.result.ResourceState
import app.ui.BaseBindingFragment
import app.ui.ViewModelFactory
import app.util.ClickThrottle
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.draranor.noice_reducer.R
import com.brarazo.mediapicker.databinding.NcFragmentFolderListBinding
import com.brarazo.mediapicker.databinding.NcItemFolderListBinding
import com.brarazo.mediapicker.domain.enums.PermissionStatus
import com.brarazo.mediapicker.domain.enums.RetryButtonVisibility
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import app.mediapicker.MediaPickerInterface
import app.mediapicker.SelectionCallback
import evbetix.FolderModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FolderListFragment : BaseBindingFragment<NcFragmentFolderListBinding>(NcFragmentFolderListBinding::inflate),
    SelectionCallback {

    /**
     * This is set in onAttach from the parent fragment or the activity. It stays null when neither
     * implements the interface, and every use is null-safe.
     */
    private var host: MediaPickerInterface? = null
    /**
     * The view model is created on first use, because its factory calls requireContext(), which
     * works only once the fragment is attached.
     */
    private val viewModel: FolderListViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(requireContext()))[FolderListViewModel::class.java]
    }
    private val adapter by lazy { FolderAdapter(this, NcItemFolderListBinding::inflate) }
    /**
     * This is set when setupViews runs before attachment, so that onAttach can run it again.
     */
    private var pendingShow = false
    /**
     * This becomes true only after setupViews has started loading. Until then, finishSelection
     * does nothing.
     */
    private var ready = false

    override fun setupViews() {
        if (!isAdded) {
            pendingShow = true
            return
        }
        // If the view binding does not exist yet, the method returns before touching any views.
        if (!isBindingReady()) return
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
            )
        )

        binding.swipeRefresh.setOnRefreshListener {
            // The true argument is passed on every swipe refresh.
            viewModel.refresh(true)
        }
        viewModel.foldersState.observe(viewLifecycleOwner) { state ->
                when (state) {
                    is ResourceState.ErrorState -> {
                        // A permission failure is recognised only by this exact exception message
                        // text.
                        if (state.throwable?.message == "Permission not granted") {
                            binding.retryButton.visibility = View.VISIBLE
                        } else {
                            binding.retryButton.visibility = View.GONE
                        }
                    }

                    else -> {
                        binding.retryButton.visibility = View.GONE
                    }
                }
        }

        viewModel.foldersState.observe(viewLifecycleOwner) { state ->
            binding.retryButton.visibility = View.GONE
            binding.footerText.visibility = View.GONE
            when (state) {
                is ResourceState.ProgressState -> {
                    binding.progressBar.visibility = View.VISIBLE
                    binding.emptyText.visibility = View.GONE
                    binding.progressFrame.visibility = View.GONE
                }

                is ResourceState.SuccessState -> {
                    // An empty list counts as success, but it shows the empty message instead of
                    // the list.
                    if (state.data.isNotEmpty()) {
                        binding.swipeRefresh.isRefreshing = false
                        binding.progressBar.visibility = View.GONE
                        binding.emptyText.visibility = View.GONE
                        binding.progressFrame.visibility = View.VISIBLE

                        adapter.setItems(state.data)

                        // The footer is shown only when the view model's current message equals
                        // the footer string resource.
                        if (viewModel.message.value == this.getString(R.string.folder_footer_message)) {
                            binding.footerText.visibility = View.VISIBLE
                        } else {
                            binding.footerText.visibility = View.GONE
                        }
                    } else {
                        binding.swipeRefresh.isRefreshing = false
                        binding.progressBar.visibility = View.GONE
                        binding.emptyText.text = this.getString(R.string.empty_list_message)
                        binding.emptyText.visibility = View.VISIBLE
                        binding.progressFrame.visibility = View.GONE
                    }
                }

                is ResourceState.ErrorState -> {
                    if (state.throwable?.message == "Permission not granted") {
                        binding.swipeRefresh.isRefreshing = false
                        binding.progressBar.visibility = View.GONE
                        binding.emptyText.text = this.getString(R.string.permission_not_granted_message)
                        binding.emptyText.visibility = View.VISIBLE
                        binding.progressFrame.visibility = View.GONE
                        binding.retryButton.show()
                    } else {
                        binding.swipeRefresh.isRefreshing = false
                        binding.progressBar.visibility = View.GONE
                        binding.emptyText.text = this.getString(R.string.empty_list_message)
                        binding.emptyText.visibility = View.VISIBLE
                        binding.progressFrame.visibility = View.GONE

                        // Only errors that are not permission errors are recorded. When the error
                        // has no throwable, a NullPointerException is recorded instead.
                        FirebaseCrashlytics
                            .getInstance()
                            .recordException(
                                state.throwable
                                    ?: NullPointerException("Result data is null!")
                            )
                    }
                }

                else -> {
                    binding.swipeRefresh.isRefreshing = false
                    binding.progressBar.visibility = View.GONE
                    binding.emptyText.text = this.getString(R.string.empty_list_message)
                    binding.emptyText.visibility = View.VISIBLE
                    binding.progressFrame.visibility = View.GONE
                }
            }
        }

        // If there is no host, null is passed as the media type.
        viewModel.setMediaTypeAndRefresh(host?.mediaType)
        ready = true

        binding.retryButton.setOnClickListener {
            // ClickThrottle drops rapid repeat taps so the host callback does not run twice.
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            host?.clearSelection()
        }
        binding.footerText.setOnClickListener {
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            host?.scrollToTop()
        }
    }

    private fun openFolderFragment(folder: FolderModel) {
        // Swipe refresh stays disabled while a folder is open. isSelectionMode enables it again
        // when it closes the folder.
        binding.swipeRefresh.isEnabled = false
        val container = binding.fragmentContainer

        // The tag passed here is what finishSelection and isSelectionMode use to find the open
        // folder.
        replaceFragment(
            container = container,
            fragment = BaseMediaListFragment().apply {
                arguments = Bundle().apply {
                    // The layout mode and media type are passed as enum names, or as null when
                    // there is no host. Inside apply, a bare host would be the new fragment's.
                    putLong("INIT_DELAY", 200L)
                    // The folder's path, not its title, is passed as the folder name.
                    putString("FOLDER_NAME", folder.path)
                    putString("LAYOUT_MODE", this@FolderListFragment.host?.layoutMode?.name)
                    putString("MEDIA_TYPE", this@FolderListFragment.host?.mediaType?.name)
                    putBoolean("CAN_SHOW_GOTO_SETTING_SECTION", false)
                }
            },
            tag = "FOLDER_FRAGMENT_TAG",
            enterAnim = R.anim.fragment_enter,
            exitAnim = R.anim.fragment_exit,
            popEnterAnim = R.anim.fragment_enter,
            popExitAnim = R.anim.fragment_exit
        )
    }

    private fun applySortMode(mode: SortMode) {
        viewModel.updateSortMode(mode)
    }

    private fun applySortOrder(order: SortOrder) {
        viewModel.updateSortOrder(order)
    }

    /**
     * This forwards the call to the open folder only if that fragment also implements
     * SelectionCallback. Otherwise it does nothing.
     */
    override fun finishSelection() {
        if (!ready) return
        val fragment = childFragmentManager.findFragmentByTag("FOLDER_FRAGMENT_TAG")
        if (fragment != null && fragment is SelectionCallback) {
            fragment.finishSelection()
        }
    }

    // Closes the opened folder, if any; returns whether one was closed.
    override fun isSelectionMode(): Boolean {
        // Before attachment it returns false without touching the binding or the child fragment
        // manager.
        if (!isAdded) return false
        val fragment = childFragmentManager.findFragmentByTag("FOLDER_FRAGMENT_TAG")
        if (fragment != null) {
            binding.swipeRefresh.isEnabled = true
            // The pop runs immediately, so by the time this returns true the tagged fragment has
            // already been removed.
            childFragmentManager.popBackStackImmediate()
            return true
        }
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The activity is checked after the parent fragment, so if both implement the interface,
        // the activity becomes the host.
        if (parentFragment is MediaPickerInterface) {
            host = parentFragment as MediaPickerInterface
        }
        if (activity is MediaPickerInterface) {
            host = activity as MediaPickerInterface
        }
        // This re-runs setupViews if an earlier call returned early because the fragment was not
        // yet added.
        if (pendingShow) setupViews()
    }

    /**
     * Subscribers run on the main thread, so they can update views and the view model directly.
     * EventBus picks the handler by the event's type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(mode: SortMode) = applySortMode(mode)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(order: SortOrder) = applySortOrder(order)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(permissionStatus: PermissionStatus) {
        // Only a GRANTED status triggers a reload. Every other status is ignored.
        if (permissionStatus == PermissionStatus.GRANTED) {
            viewModel.refresh(true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(retryButtonVisibility: RetryButtonVisibility) {
        when (retryButtonVisibility) {
            // Any value other than VISIBLE hides the retry button.
            RetryButtonVisibility.VISIBLE -> binding.retryButton.visibility = View.VISIBLE
            else -> binding.retryButton.visibility = View.GONE
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means events sent while the fragment is
        // stopped are not received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * The adapter calls this to reach the private openFolderFragment on the given fragment
         * instance.
         */
        fun openFolder(fragment: FolderListFragment, folder: FolderModel) {
            fragment.openFolderFragment(folder)
        }
    }
}
