/*
 * Holds one audio item as a media entry: title, uri, size and optional path go to MediaModel,
 * duration is kept here, and each Gson key carries an audio prefix.
 */
package evbetix

import com.google.gson.annotations.SerializedName

data class AudioModel(
    @field:SerializedName("audioTitle")
    override val title: String,
    @field:SerializedName("audioUri")
    override val uri: String,
    @field:SerializedName("audioSize")
    override val size: Long,
    @field:SerializedName("audioPath")
    override val path: String?,
    @field:SerializedName("audioDuration")
    val duration: Long,
) : MediaModel(
    title, uri, size, path
) {
}
