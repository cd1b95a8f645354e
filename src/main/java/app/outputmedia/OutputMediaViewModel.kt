package app.outputmedia

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.ResourceState
import app.util.MediaStorageHelper
import com.draranor.noice_reducer._enum.OrderBy
import evbetix.AudioModel
import evbetix.DocumentFilter
import evbetix.MediaModel
import evbetix.VideoModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import usecase.outputmedia.OutputMediaByParamsUseCase
import usecase.outputmedia.OutputMediaDeleteUseCase
import usecase.outputmedia.OutputMediaSearchUseCase

/**
 * The outputs of one page of the outputs tab, loaded from MediaStore off the main thread: audio
 * through the params use case, videos through the search use case, and audio again through the
 * delete use case once the page's items were deleted.
 */
class OutputMediaViewModel(
    private val getAudioUseCase: OutputMediaByParamsUseCase,
    private val getVideosUseCase: OutputMediaSearchUseCase,
    private val reloadAfterDeleteUseCase: OutputMediaDeleteUseCase
) : ViewModel() {

    private val outputs =
        MutableLiveData<ResourceState<List<MediaModel>>>(ResourceState.IdleState("Idle"))
    private var job: Job? = null

    /** The last list loaded; search narrows it. */
    var loaded: List<MediaModel> = emptyList()
        private set

    fun getOutputs(): LiveData<ResourceState<List<MediaModel>>> = outputs

    /** Loads the outputs in the filters' folders, cancelling a load still running. */
    fun load(filters: List<DocumentFilter>, video: Boolean, afterDelete: Boolean) {
        job?.cancel()
        outputs.value = ResourceState.ProgressState("Fetching")
        job = viewModelScope.launch(MediaStorageHelper.baseContext() + Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                when {
                    video -> getVideosUseCase(filters)
                    afterDelete -> reloadAfterDeleteUseCase(filters)
                    else -> getAudioUseCase(filters)
                }
            }
            loaded = (result as? ResourceState.SuccessState)?.data ?: emptyList()
            outputs.value = result
        }
    }

    /**
     * Shows the loaded items whose title holds [query] and whose path holds [folder] (both
     * ignoring case, null for any), in [orderBy] (null or LAST_MODIFIED keeps the loaded order).
     */
    fun search(query: String?, orderBy: OrderBy?, folder: String?) {
        val found = loaded.filter {
            (query == null || it.title.contains(query, true)) &&
                    (folder == null || it.path?.contains(folder, true) == true)
        }
        outputs.value = ResourceState.SuccessState(
            when (orderBy) {
                OrderBy.TITLE -> found.sortedBy { it.title.lowercase() }
                OrderBy.SIZE -> found.sortedByDescending { it.size }
                OrderBy.DURATION -> found.sortedByDescending {
                    (it as? AudioModel)?.duration ?: (it as? VideoModel)?.duration ?: 0L
                }
                else -> found
            }
        )
    }

    override fun onCleared() {
        job?.cancel()
        super.onCleared()
    }
}
