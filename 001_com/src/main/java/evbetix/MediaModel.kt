package evbetix

import com.google.gson.annotations.SerializedName

/**
 * Gson uses the plain keys here. Subclasses keep their own prefixed fields and override these
 * getters to read them. Only the selection can change after construction.
 */
open class MediaModel(
    @SerializedName("title") private val title: String,
    @SerializedName("uri") private val uri: String,
    @SerializedName("size") private val size: Long,
    @SerializedName("path") private val path: String?,
    @SerializedName("selected") private var selected: Boolean = false,
) {
    open fun getTitle(): String {
        return title
    }

    open fun getUri(): String {
        return uri
    }

    open fun getSize(): Long {
        return size
    }

    open fun getPath(): String? {
        return path
    }

    fun isSelected(): Boolean {
        return selected
    }

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }
}
