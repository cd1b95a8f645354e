/*
 * Hosts the picker's media list inside the search screen, wiring it to whichever parent fragment
 * or activity implements MediaPickerInterface and turning off pull-to-refresh.
 */
package mediapicker.search

import android.content.Context
import app.mediapicker.MediaPickerInterface
import app.mediapicker.presentation.BaseMediaListFragment

class MediaListFragment : BaseMediaListFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment is MediaPickerInterface) {
            setMediaPicker(parentFragment as MediaPickerInterface)
        }
        // Checked after the parent fragment, so the activity's picker replaces the parent's when
        // both implement the interface.
        if (activity is MediaPickerInterface) {
            setMediaPicker(activity as MediaPickerInterface)
        }
    }

    override fun setupViews() {
        if (!isBindingReady()) return
        super.setupViews()
        binding.swipeRefresh.isEnabled = false
    }
}
