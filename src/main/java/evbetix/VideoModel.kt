/*
 * Describes one video as a media entry. Width, height and duration are mutable and default to -1
 * when missing, with width and height stored as the string "-1" and each Gson key carrying a video
 * prefix.
 */
package evbetix

import com.google.gson.annotations.SerializedName

/**
 * Because these fields are vars, the generated equals and hashCode change when they are updated
 * after construction.
 */
data class VideoModel(
    @field:SerializedName("videoTitle")
    override val title: String,
    @field:SerializedName("videoUri")
    override val uri: String,
    @field:SerializedName("videoSize")
    override val size: Long,
    @field:SerializedName("videoPath")
    override val path: String?,
    @field:SerializedName("videoWidth")
    var width: String? = "-1",
    @field:SerializedName("videoHeight")
    var height: String? = "-1",
    @field:SerializedName("videoDuration")
    var duration: Long = -1
) : MediaModel(
    title, uri, size, path
) {
}
