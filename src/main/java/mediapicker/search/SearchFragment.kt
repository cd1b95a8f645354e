/*
 * Shows a search field over an embedded MediaListFragment and runs debounced searches as the user
 * types. setupViews posts showListFragment 150 ms later, which builds the list with arguments
 * taken from the host picker, adds it and raises the keyboard. Each text change goes through
 * scheduleSearch, whose timestamp check lets only the newest edit reach the list. onAttach finds
 * the picker and the toolbar callbacks on the parent fragment or activity, and the resume and stop
 * callbacks report cancel and confirm to that host.
 */
package mediapicker.search

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import app.databinding.NcFragmentSearchBinding
import app.mediapicker.MediaPickerInterface
import app.mediapicker.PickerCallback
import app.ui.BaseBindingFragment

class SearchFragment : BaseBindingFragment<NcFragmentSearchBinding>(NcFragmentSearchBinding::inflate) {

    /**
     * Stays null until the delayed showListFragment runs, so searches fired before then are
     * dropped by the safe call.
     */
    private var listFragment: MediaListFragment? = null
    private var lastQueryTime: Long = 0

    private var mediaPicker: MediaPickerInterface? = null
    private var toolbarActions: PickerCallback? = null

    // Searches only once typing has paused for 500 ms
    private fun scheduleSearch(query: String?) {
        lastQueryTime = System.currentTimeMillis()
        handler.postDelayed({
            // Example: edits at t=0 and t=300 post checks at 500 and 800; at 500 only 200 ms have
            // passed since the last edit, so it skips, and at 800 it searches with the later
            // query.
            if (System.currentTimeMillis() - lastQueryTime >= 500) {
                listFragment?.search(query)
            }
        }, 500)
    }

    private fun showListFragment() {
        if (!isBindingReady()) return
        
        listFragment = MediaListFragment().apply {
            arguments = Bundle().apply {
                putString("LAYOUT_MODE", "LIST")
                // With no picker host this stores a null media type.
                putString("MEDIA_TYPE", mediaPicker?.getMediaType()?.name)
                putBoolean("CAN_SHOW_GOTO_SETTING_SECTION", true)
            }
        }
        
        addFragment(
            container = binding.fragmentContainer,
            fragment = listFragment!!,
            fragmentTag = "SEARCH_FRAGMENT_TAG"
        )
        showKeyboard()
    }

    private fun hideKeyboard() {
        // runCatching absorbs a missing view or a null activity, since casting null to
        // InputMethodManager throws.
        runCatching {
            (activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(requireView().windowToken, 0)
        }
    }

    private fun showKeyboard() {
        runCatching {
            // Focus is requested first so that currentFocus is the search field when the keyboard
            // is asked for.
            binding.searchField.requestFocus()
            val view = activity?.currentFocus
            val imm = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            if (view != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment is MediaPickerInterface) {
            mediaPicker = parentFragment as MediaPickerInterface
        }
        if (activity is MediaPickerInterface) {
            // The activity overrides the parent fragment when both implement the interface; the
            // same order applies to PickerCallback below.
            mediaPicker = activity as MediaPickerInterface
        }
        if (parentFragment is PickerCallback) {
            toolbarActions = parentFragment as PickerCallback
        }
        if (activity is PickerCallback) {
            toolbarActions = activity as PickerCallback
        }
    }

    override fun onPause() {
        binding.searchField.clearFocus()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The host gets onCancel on every resume, including returns from the background.
        toolbarActions?.onCancel()
    }

    override fun onStop() {
        super.onStop()
        // The host gets onConfirm on every stop.
        toolbarActions?.onConfirm()
    }

    override fun setupViews() {
        if (!isBindingReady()) return
        
        // The list is added after this method returns, 150 ms later.
        handler.postDelayed({ showListFragment() }, 150)

        binding.searchButton.setOnClickListener {
            hideKeyboard()
            activity?.onBackPressed()
        }

        binding.searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every edit posts a new callback; none are cancelled, and the time check in
                // scheduleSearch discards the stale ones.
                scheduleSearch(s?.toString())
            }
        })
    }

    companion object
}
