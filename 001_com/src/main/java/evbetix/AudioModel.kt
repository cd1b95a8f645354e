package evbetix

import com.google.gson.annotations.SerializedName

/**
 * The same values are also passed up to MediaModel. As a data class, equality and hashCode use
 * only these five fields, so selection never affects them.
 */
data class AudioModel(
    @field:SerializedName("audioTitle")
    private val title: String,
    @field:SerializedName("audioUri")
    private val uri: String,
    @field:SerializedName("audioSize")
    private val size: Long,
    @field:SerializedName("audioPath")
    private val path: String?,
    @field:SerializedName("audioDuration")
    private val duration: Long,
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

    fun getDuration(): Long {
        return duration
    }

    override fun getPath(): String? {
        return path
    }
}
