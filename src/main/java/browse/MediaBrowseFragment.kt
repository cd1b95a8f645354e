package browse

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.draranor.noice_reducer.R
import com.brarazo.mediapicker.databinding.NcFragmentBrowseMediaBinding
import com.brarazo.mediapicker.domain.enums.PermissionStatus
import com.brarazo.mediapicker.domain.enums.RetryButtonVisibility
import app.mediapicker.MediaPickerInterface
import extensions.hide
import extensions.show
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.result.ResourceState
import app.util.MediaStorageHelper
import app.util.ClickThrottle
import app.ui.BaseBindingFragment
import app.ui.ViewModelFactory

/**
 * Fragment responsible for displaying media browsing UI, reacting to permission status
 * and responding to user interactions like refresh and retry actions.
 *
 * This fragment interacts with a [BrowseMediaViewModel] to observe state changes and
 * triggers actions based on user events such as clicking the action or retry buttons.
 *
 * Integrates with [MediaPickerInterface] for communication with parent activity or fragment.
 */
class MediaBrowseFragment : BaseBindingFragment<NcFragmentBrowseMediaBinding>(NcFragmentBrowseMediaBinding::inflate) {



    // Listener interface to communicate actions back to parent
    private var mediaPickerListener: MediaPickerInterface? = null

    /**
     * The factory needs a Context, so the view model must be first touched only while the fragment
     * is attached.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(requireContext()))[BrowseMediaViewModel::class.java]
    }

    // Tracks if permission is permanently denied
    private var permanentlyDenied = false

    /**
     * Called when the fragment is attached to its parent (Activity or Fragment).
     * Initializes the [mediaPickerListener].
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // When both the parent fragment and the activity implement the interface, the activity
        // wins because it is checked last.
        if (parentFragment is MediaPickerInterface) {
            mediaPickerListener = parentFragment as MediaPickerInterface
        }
        if (activity is MediaPickerInterface) {
            mediaPickerListener = activity as MediaPickerInterface
        }
    }

    /**
     * EventBus subscriber for permission status updates.
     * Triggers media load when permission is granted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(permissionStatus: PermissionStatus) {
        when (permissionStatus) {
            // Only GRANTED reloads. Other statuses are ignored here.
            PermissionStatus.GRANTED -> viewModel.refresh(true)
            else -> Unit
        }
    }

    /**
     * Called when the fragment becomes visible.
     * Registers with EventBus to receive permission updates.
     */
    override fun onStart() {
        super.onStart()
        // The fragment is subscribed only between onStart and onStop, so events posted while it is
        // stopped are not received.
        EventBus.getDefault().register(this)
    }

    /**
     * Called when the fragment is no longer visible.
     * Unregisters from EventBus.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Called once the binding has been initialized.
     * Sets up listeners and observers.
     */
    override fun setupViews() {
        // Without a binding, no listeners or observers are set up.
        if (!isBindingReady()) return

        // Pull-to-refresh action
        var refreshObserverAdded = false
        binding.refreshLayout.setOnRefreshListener {
            viewModel.refresh(true)
            if (refreshObserverAdded) return@setOnRefreshListener
            refreshObserverAdded = true

            // Observe permission result and update the retry button
            viewModel.getBrowseState().observe(viewLifecycleOwner) { result ->
                when (result) {
                    is ResourceState.SuccessState -> {
                        // A denial arrives as a success whose message equals the localized
                        // permission_denied_message string. The comparison therefore follows the
                        // current locale.
                        if (result.message == getString(R.string.permission_denied_message)) {
                            show(binding.retryButton)
                        } else {
                            hide(binding.retryButton)
                        }
                    }

                    is ResourceState.ErrorState -> {
                        // The error is recognized only by its exact message text.
                        if (result.throwable?.message == "Permission not granted") {
                            show(binding.retryButton)
                        } else {
                            hide(binding.retryButton)
                        }
                    }

                    else -> hide(binding.retryButton)
                }
            }
        }

        // Set media type to filter
        viewModel.selectMediaType(mediaPickerListener?.getMediaType())

        // Observe browsing state changes to update UI accordingly
        viewModel.getBrowseState().observe(viewLifecycleOwner) { result ->
            hide(binding.retryButton)

            // The retry button is hidden first and shown again only in the two permission cases
            // below.
            when (result) {
                is ResourceState.ErrorState -> {
                    if (result.throwable?.message == "Permission not granted") {
                        binding.refreshLayout.isRefreshing = false
                        hide(binding.browseFragment)
                        show(binding.infoText)
                        binding.infoText.text =
                            if (MediaStorageHelper.hasAllFilesAccess())
                                getString(R.string.storage_access_message)
                            else
                                getString(R.string.default_info_message)
                        show(binding.retryButton)
                    } else {
                        binding.refreshLayout.isRefreshing = false
                        show(binding.browseFragment)
                        hide(binding.infoText)
                    }
                }

                is ResourceState.SuccessState -> {
                    if (result.message == getString(R.string.permission_denied_message)) {
                        // This is set only here and never cleared, so after one denial message
                        // every retry tap scrolls to the top.
                        permanentlyDenied = true
                        binding.refreshLayout.isRefreshing = false
                        hide(binding.browseFragment)
                        show(binding.infoText)
                        binding.infoText.text =
                            if (MediaStorageHelper.hasAllFilesAccess())
                                getString(R.string.storage_access_message)
                            else
                                getString(R.string.default_info_message)
                        show(binding.retryButton)
                    } else {
                        binding.refreshLayout.isRefreshing = false
                        show(binding.browseFragment)
                        hide(binding.infoText)
                    }
                }

                else -> {
                    // Any other state, including loading, stops the refresh spinner and shows the
                    // browse list.
                    binding.refreshLayout.isRefreshing = false
                    show(binding.browseFragment)
                    hide(binding.infoText)
                }
            }
        }

        // Handle action button click
        binding.actionButton.setOnClickListener {
            // The listener is null when neither the parent fragment nor the activity implements
            // MediaPickerInterface. Clicks then do nothing.
            mediaPickerListener?.refresh()
        }

        // Handle "Retry" button click with throttle check
        binding.retryButton.setOnClickListener {
            // Rapid repeat taps are dropped by the shared throttle.
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            if (permanentlyDenied) {
                mediaPickerListener?.scrollToTop()
            } else {
                mediaPickerListener?.clearSelection()
            }
        }
    }

    /**
     * EventBus subscriber for retry button visibility.
     * Shows or hides the retry button accordingly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(retryButtonVisibility: RetryButtonVisibility) {
        when (retryButtonVisibility) {
            // This overrides whatever the browseState observers last set. The most recent update
            // decides the visibility.
            RetryButtonVisibility.VISIBLE -> show(binding.retryButton)
            else -> hide(binding.retryButton)
        }
    }
}
