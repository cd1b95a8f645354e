/*
 * Holds the picker's media list state: the media type, sort mode and order, layout mode and a
 * folder query are kept in LiveData and fields. A load runs one of three list use cases off the
 * main thread and posts its ResourceState. Setting the type forces a load, and refresh cancels any
 * running load or search first. The last successful list stays in medias, so search filters it in
 * memory without loading again.
 */
package app.mediapicker.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import config.AdPlacement
import app.result.ResourceState
import app.util.MediaStorageHelper
import com.brarazo.mediapicker.domain.enums.LayoutMode
import com.brarazo.mediapicker.domain.enums.MediaType
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import evbetix.MediaFilter
import evbetix.MediaModel
import usecase.localaudio.LocalAudioListUseCase
import usecase.localmediauri.LocalMediaListUseCase
import usecase.localvideo.LocalVideoListUseCase

class MediaListViewModel(
    private val getAudiosUseCase: LocalAudioListUseCase,
    private val getImagesUseCase: LocalMediaListUseCase,
    private val getVideosUseCase: LocalVideoListUseCase
) : ViewModel() {

    private var query: String? = null

    /**
     * Stores the query as the folder name for the next load. While a load shows progress the
     * reload is skipped, so the query waits for a later load.
     */
    fun updateQuery(newQuery: String?) {
        query = newQuery
        refresh(false)
    }

    /**
     * Emptied when a load starts and read by search as its source.
     */
    var medias: List<MediaModel> = emptyList()
    private var job: Job? = null
    private var searchJob: Job? = null
    private val _mediasResult =
        MutableLiveData<ResourceState<List<MediaModel>>>(ResourceState.IdleState("Idle"))
    private val _layoutMode = MutableLiveData(AdPlacement.defaultLayoutMode())
    private val _mediaType = MutableLiveData<MediaType>()
    private val _sortMode = MutableLiveData(AdPlacement.defaultSortMode())
    private val _sortOrder = MutableLiveData(AdPlacement.defaultSortOrder())

    fun getMediasResult(): LiveData<ResourceState<List<MediaModel>>> = _mediasResult

    fun getLayoutMode(): LiveData<LayoutMode> = _layoutMode

    fun getMediaType(): LiveData<MediaType> = _mediaType

    fun getSortMode(): LiveData<SortMode> = _sortMode

    fun getSortOrder(): LiveData<SortOrder> = _sortOrder

    fun setMediaType(mediaType: MediaType) {
        // Set at once (callers are on the main thread), so the load started below sees the type.
        _mediaType.value = mediaType
        refresh(true)
    }

    /**
     * None of these setters reload the list. A changed sort mode or order is read by the next
     * load.
     */
    fun setLayoutMode(mode: LayoutMode) {
        _layoutMode.postValue(mode)
    }

    fun setSortMode(mode: SortMode) {
        _sortMode.postValue(mode)
    }

    fun setSortOrder(order: SortOrder) {
        _sortOrder.postValue(order)
    }

    private suspend fun loadMedias() =
        withContext(MediaStorageHelper.baseContext() + Dispatchers.IO) {
            // With no media type set yet, a load does nothing and the result stays as it was.
            if (getMediaType().value != null) {
                _mediasResult.postValue(ResourceState.ProgressState("Fetching"))
                medias = emptyList()
                val params = MediaFilter(
                    folderName = query,
                    sortMode = getSortMode().value,
                    sortOrder = getSortOrder().value
                )
                // IMAGE and AUDIO pick their own use cases. Any other type, video included, goes
                // to the video use case.
                val output: ResourceState<List<MediaModel>> = when (getMediaType().value) {
                    MediaType.IMAGE -> getImagesUseCase(params)
                    MediaType.AUDIO -> getAudiosUseCase(params)
                    else -> getVideosUseCase(params)
                }
                // A cancelled load posts nothing. Only a success fills medias. After a failure it
                // stays empty.
                ensureActive()
                if (output is ResourceState.SuccessState) medias = output.data
                _mediasResult.postValue(output)
            }
        }

    fun refresh(force: Boolean) {
        // Unless forced, a call is ignored while the result shows ProgressState, which search also
        // posts. postValue lands later on the main thread, so this check can see a stale state.
        if (getMediasResult().value is ResourceState.ProgressState && !force)
            return
        // Cancelling both jobs first keeps an older load or search from posting over the new one.
        searchJob?.cancel()
        job?.cancel()
        job = viewModelScope.launch { loadMedias() }
    }

    fun search(s: String?) {

        val query = s ?: ""
        searchJob = viewModelScope.launch(MediaStorageHelper.baseContext() + Dispatchers.IO) {
            _mediasResult.postValue(ResourceState.ProgressState("Searching..."))
            // Title matches ignore case and path matches do not. A null s becomes an empty string,
            // so every item matches. For "cat", the title "Cat.jpg" matches, and so does the path
            // "/cats/dog.png".
            val results = medias.filter {
                it.title.contains(query, ignoreCase = true) || it.path?.contains(query) == true
            }
            delay(200)
            _mediasResult.postValue(ResourceState.SuccessState(results))
        }
    }

    override fun onCleared() {
        job?.cancel()
        super.onCleared()
    }

    companion object
}
