/*
 * Holds the browse screen's load state and selected media type as LiveData, and reloads media
 * through the browse use case. refresh cancels the previous job and starts a new load in
 * viewModelScope, but while a progress state is showing it does nothing unless forced. Each load
 * posts a progress state from the IO dispatcher and runs the use case with a filter built from the
 * current media type. It then posts the result. Selecting a media type always forces a reload, and
 * onCleared cancels any running load.
 */
package browse

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.ResourceState
import com.brarazo.mediapicker.domain.enums.MediaType
import app.util.MediaStorageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import evbetix.MediaFilter
import usecase.browse.GetBrowseUseCase

class BrowseMediaViewModel(
    private val getBrowseUseCase: GetBrowseUseCase,
) : ViewModel() {
    private var loadJob: Job? = null
    /**
     * Starts idle, so observers get a value before the first refresh.
     */
    private val browseState = MutableLiveData<ResourceState<List<Any>>>(
        ResourceState.IdleState("Idle")
    )

    private val selectedMediaType = MutableLiveData<MediaType>()

    override fun onCleared() {
        loadJob?.cancel()
        super.onCleared()
    }

    fun getBrowseState(): LiveData<ResourceState<List<Any>>> = browseState;
    fun getSelectedMediaType(): LiveData<MediaType> = selectedMediaType;

    fun refresh(force: Boolean) {
        if (browseState.value is ResourceState.ProgressState && !force) return
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            loadBrowseFragment()
        }
    }

    fun selectMediaType(mediaType: MediaType?) {
        // setValue must run on the main thread; the load started next reads this new value.
        selectedMediaType.value = mediaType
        refresh(true)
    }

    private suspend fun loadBrowseFragment() = withContext(MediaStorageHelper.commonExceptionHandler + Dispatchers.IO) {
        // Runs off the main thread, so the state is posted
        browseState.postValue(
            ResourceState.ProgressState(
                isVisible = true
            )
        )
        // The type is read at this moment, and a null selection goes into the filter as null.
        val result = getBrowseUseCase(
            MediaFilter(
                selectedMediaType.value
            )
        )

        // Whatever the use case returns replaces the progress state, unless this load was
        // cancelled meanwhile.
        ensureActive()
        browseState.postValue(result)
    }

    companion object
}
