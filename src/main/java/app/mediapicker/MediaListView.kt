/*
 * Declares what a media list screen exposes to its callers: its items as LiveData plus calls to
 * replace or remove them, the current media type, sort and layout settings, permission, loading
 * and empty state, and actions for selecting, deselecting, playing and opening menus on single
 * items.
 */
package app.mediapicker

import android.view.MenuItem
import androidx.lifecycle.LiveData
import com.brarazo.mediapicker.domain.enums.LayoutMode
import com.brarazo.mediapicker.domain.enums.MediaType
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import evbetix.MediaModel

interface MediaListView {
    fun getItemsLiveData(): LiveData<List<MediaModel>>
    fun setItems(items: List<MediaModel>)
    fun removeItems(items: List<MediaModel>)

    fun getMediaType(): MediaType
    fun getSortMode(): SortMode
    fun getSortOrder(): SortOrder
    fun getLayoutMode(): LayoutMode

    fun isPermissionGranted(): Boolean
    fun isLoading(): Boolean
    fun isEmpty(): Boolean

    fun deselectItem(item: MediaModel)
    fun selectOrPlayItem(item: MediaModel)
    fun onItemMenuClick(item: MediaModel, menuItem: MenuItem): Boolean
    fun startSelection(item: MediaModel): Boolean

    fun isMultiSelect(): Boolean
    fun clearSelection()
    fun scrollToTop()
    fun refresh()
}
