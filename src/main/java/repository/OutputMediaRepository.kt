package repository

import app.result.ResourceState
import evbetix.AudioModel
import evbetix.DocumentFilter
import evbetix.MediaModel

/**
 * The app's outputs in MediaStore (implemented by app.mediaquery.MediaStoreDataSource). Each filter
 * in a list selects one folder; the lists are the union of the folders, in the last filter's
 * sort order.
 */
interface OutputMediaRepository {
    fun getImages(outputFilterOptionList: List<DocumentFilter>): ResourceState<List<MediaModel>>
    fun getVideos(outputFilterOptionList: List<DocumentFilter>): ResourceState<List<MediaModel>>
    fun getAudio(outputFilterOptionList: List<DocumentFilter>): ResourceState<List<MediaModel>>

    /** The newest audio named params.fileName in params.folderName. */
    fun getAudioFile(params: DocumentFilter): ResourceState<AudioModel>
}
