/*
 * Base for the audio, video, image and folder entries. It holds title, uri, size, optional path
 * and a mutable selected flag, and Java sees the flag's getter as isSelected.
 */
package evbetix

import com.google.gson.annotations.SerializedName

open class MediaModel(
    @SerializedName("title") open val title: String,
    @SerializedName("uri") open val uri: String,
    @SerializedName("size") open val size: Long,
    @SerializedName("path") open val path: String?,
    @get:JvmName("isSelected") @SerializedName("selected") var selected: Boolean = false,
) {
}
