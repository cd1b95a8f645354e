package evbetix

import com.google.gson.annotations.SerializedName

/**
 * The parent's copies hold the same constructor values. Data-class equality covers only these six
 * fields, so two folders that differ only in selection still compare equal.
 */
data class FolderModel(
    @field:SerializedName("folderTitle")
    private val title: String,
    @field:SerializedName("folderUri")
    private val uri: String,
    @field:SerializedName("folderSize")
    private val size: Long,
    @field:SerializedName("folderPath")
    private val path: String?,
    @field:SerializedName("folderThumb")
    private val thumb: String,
    @field:SerializedName("folderFileCount")
    private val fileCount: Int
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
        return path
    }

    fun getFileCount(): Int {
        return fileCount
    }

    fun getThumb(): String {
        return thumb
    }
}
