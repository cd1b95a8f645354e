package evbetix

import com.google.gson.annotations.SerializedName

/**
 * Width, height and duration default to -1 markers when omitted. Equality and hashCode use these
 * seven fields, never the inherited selection flag.
 */
data class VideoModel(
    @field:SerializedName("videoTitle")
    private val title: String,
    @field:SerializedName("videoUri")
    private val uri: String,
    @field:SerializedName("videoSize")
    private val size: Long,
    @field:SerializedName("videoPath")
    private val path: String?,
    @field:SerializedName("videoWidth")
    private var width: String? = "-1",
    @field:SerializedName("videoHeight")
    private var height: String? = "-1",
    @field:SerializedName("videoDuration")
    private var duration: Long = -1
) : MediaModel(
    title, uri, size, path
) {
    override fun getTitle(): String {
        return title
    }

    override fun getUri(): String {
        return uri
    }

    override fun getSize(): Long {
        return size
    }

    override fun getPath(): String? {
        return this.path
    }

    /**
     * Returns "-1" if no width was given, or null if null was passed.
     */
    fun getWidth(): String? {
        return width
    }

    fun getHeight(): String? {
        return height
    }

    /**
     * Returns -1 when no duration was supplied.
     */
    fun getDuration(): Long {
        return duration
    }
}
