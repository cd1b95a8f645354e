/*
 * Describes one folder as a media entry: the base title, uri, size and path, plus a thumbnail
 * string and the number of files, each under a folder-prefixed Gson key.
 */
package evbetix

import com.google.gson.annotations.SerializedName

data class FolderModel(
    @field:SerializedName("folderTitle")
    override val title: String,
    @field:SerializedName("folderUri")
    override val uri: String,
    @field:SerializedName("folderSize")
    override val size: Long,
    @field:SerializedName("folderPath")
    override val path: String?,
    @field:SerializedName("folderThumb")
    val thumb: String,
    @field:SerializedName("folderFileCount")
    val fileCount: Int
) : MediaModel(
    title, uri, size, path
) {
}
