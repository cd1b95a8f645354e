package repository

import android.net.Uri
import app.result.ResourceState
import evbetix.AudioModel
import evbetix.FolderModel
import evbetix.ImageModel
import evbetix.MediaFilter
import evbetix.VideoModel

/**
 * The device's media for the picker (implemented by app.mediaquery.MediaQueryDataSource): lists of
 * one type, in filter.folderName when given and in the filter's sort order; the folders holding
 * that type; one item by its content URI (those throw when the URI is unknown).
 */
interface LocalMediaRepository {
    fun getAudios(mediaFilter: MediaFilter?): ResourceState<List<AudioModel>>
    fun getVideos(mediaFilter: MediaFilter?): ResourceState<List<VideoModel>>
    fun getImages(mediaFilter: MediaFilter?): ResourceState<List<ImageModel>>
    fun getFolders(mediaFilter: MediaFilter?): ResourceState<List<FolderModel>>
    fun getAudio(uri: Uri): AudioModel
    fun getVideo(uri: Uri): VideoModel
    fun getImage(uri: Uri): ImageModel
}
