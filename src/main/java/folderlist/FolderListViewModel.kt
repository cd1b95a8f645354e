/*
 * Loads the folder list from LocalMediaUseCase and exposes it as LiveData, together with the
 * chosen media type, sort mode, sort order and a message. refresh runs loadFolders in a coroutine
 * kept in refreshJob and cancels any earlier one; loadFolders posts Progress and then the use case
 * result. Date-modified order comes from the use case itself, while title and size orders are
 * applied in memory by sortFolders, after a load or when a sort setting changes. State is posted
 * from the IO dispatcher, so foldersState.value can lag behind what was last posted.
 */
package folderlist

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import evbetix.FolderModel
import evbetix.MediaFilter
import app.result.ResourceState
import com.brarazo.mediapicker.domain.enums.MediaType
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import config.AdPlacement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import usecase.localmedia.LocalMediaUseCase
import util.CoroutineContextProvider

class FolderListViewModel(
    private val getFoldersUserCase: LocalMediaUseCase
) : ViewModel() {

    companion object {
        private const val TAG = "FolderListViewModel"
    }

    private val mutableFoldersState = MutableLiveData<ResourceState<List<FolderModel>>>(
        ResourceState.IdleState("Idle")
    )
    val foldersState: LiveData<ResourceState<List<FolderModel>>> = mutableFoldersState

    /**
     * Has no initial value, so loads before setMediaTypeAndRefresh pass a null media type in the
     * filter.
     */
    private val mutableMediaType = MutableLiveData<MediaType>()
    val mediaType: LiveData<MediaType> = mutableMediaType

    private val mutableSortMode = MutableLiveData<SortMode>(
        AdPlacement.defaultSortMode()
    )
    val sortMode: LiveData<SortMode> = mutableSortMode

    private val mutableSortOrder = MutableLiveData<SortOrder>(
        AdPlacement.defaultSortOrder()
    )
    val sortOrder: LiveData<SortOrder> = mutableSortOrder

    private val mutableMessage = MutableLiveData<String?>(null)
    val message: LiveData<String?> = mutableMessage

    /**
     * Holds the latest load or local sort; it is replaced each time one is launched, so refresh
     * and onCleared can cancel it.
     */
    private var refreshJob: Job? = null

    override fun onCleared() {
        refreshJob?.cancel()
        super.onCleared()
    }

    /**
     * Returns the data only while the current state is Success, and an empty list in every other
     * state.
     */
    private fun currentFolders(): List<FolderModel> {
        return when (val state = foldersState.value) {
            is ResourceState.SuccessState -> state.data
            else -> emptyList()
        }
    }

    private fun hasSuccessData(): Boolean = foldersState.value is ResourceState.SuccessState

    private suspend fun loadFolders() = withContext(CoroutineContextProvider.context() + Dispatchers.IO) {
        mutableFoldersState.postValue(ResourceState.ProgressState(true))
        val state: ResourceState<List<FolderModel>> = getFoldersUserCase(
            MediaFilter(
                mediaType = mediaType.value,
                sortMode = sortMode.value,
                sortOrder = sortOrder.value
            )
        )
        // A cancelled load posts nothing.
        ensureActive()
        if (state is ResourceState.SuccessState) {
            // Only a successful load updates the message; an error or other result leaves the
            // previous message in place.
            mutableMessage.postValue(state.message)
            if (sortMode.value != SortMode.BY_DATE_MODIFIED) {
                // sort modes other than date modified are applied locally
                sortFolders(data = state.data)
            } else {
                mutableFoldersState.postValue(ResourceState.SuccessState(state.data))
            }
        } else {
            mutableFoldersState.postValue(state)
        }
    }

    private suspend fun sortFolders(data: List<FolderModel>) = withContext(CoroutineContextProvider.context() + Dispatchers.IO) {
        // Shows Progress while sorting, so an unforced refresh made during the sort is ignored.
        mutableFoldersState.postValue(ResourceState.ProgressState(true))
        when (sortMode.value) {
            SortMode.BY_DATE_MODIFIED -> {
                // date-modified order is requested from the use case, so reload
                refresh(true)
            }
            SortMode.BY_TITLE -> {
                val sortedData = if (sortOrder.value == SortOrder.ASC) {
                    // sortedWith is stable, so folders with equal titles keep the order the use
                    // case gave; for example, titles b, a, c become a, b, c.
                    data.sortedWith { m1, m2 ->
                        compareValues(m1.title, m2.title)
                    }
                } else {
                    // The arguments are swapped to get descending order, so titles b, a, c become
                    // c, b, a.
                    data.sortedWith { m1, m2 ->
                        compareValues(m2.title, m1.title)
                    }
                }
                mutableFoldersState.postValue(ResourceState.SuccessState(sortedData))
            }
            SortMode.BY_SIZE -> {
                val sortedData = if (sortOrder.value == SortOrder.ASC) {
                    // Sorts by size in the same way as by title, with equal sizes keeping their
                    // incoming order.
                    data.sortedWith { m1, m2 ->
                        compareValues(m1.size, m2.size)
                    }
                } else {
                    data.sortedWith { m1, m2 ->
                        compareValues(m2.size, m1.size)
                    }
                }
                mutableFoldersState.postValue(ResourceState.SuccessState(sortedData))
            }
            // When no sort mode is set, the data is posted in the order it was loaded.
            null -> {
                mutableFoldersState.postValue(ResourceState.SuccessState(data))
            }
            else -> {}
        }
    }

    fun refresh(force: Boolean) {
        // An unforced call made while Progress is shown does nothing; a forced call cancels the
        // running job and starts a new load.
        if (foldersState.value is ResourceState.ProgressState && !force) return
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch { loadFolders() }
    }

    fun setMediaTypeAndRefresh(type: MediaType?) {
        Log.d(TAG, "setMediaTypeAndRefresh: $type")
        // The type is stored before the forced reload so that loadFolders reads it into the
        // filter.
        mutableMediaType.value = type
        refresh(true)
    }

    /**
     * A running load is started again so that it applies the new sort. Without Success data there
     * is nothing to sort, and the next load applies the new sort.
     */
    private fun resort() {
        if (refreshJob?.isActive == true) refresh(true)
        else if (hasSuccessData()) refreshJob = viewModelScope.launch { sortFolders(currentFolders()) }
    }

    /**
     * Date-modified order needs a fresh load from the use case, while other modes are sorted from
     * the folders already held.
     */
    fun updateSortMode(mode: SortMode) {
        mutableSortMode.value = mode
        if (sortMode.value == SortMode.BY_DATE_MODIFIED) {
            refresh(true)
        } else {
            resort()
        }
    }

    /**
     * Routes the same way as updateSortMode, using the current mode, because only the direction
     * changed.
     */
    fun updateSortOrder(order: SortOrder) {
        mutableSortOrder.value = order
        if (sortMode.value == SortMode.BY_DATE_MODIFIED) {
            refresh(true)
        } else {
            resort()
        }
    }
}
