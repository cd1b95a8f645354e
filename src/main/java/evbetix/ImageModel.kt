/*
 * Describes one image as a media entry. Width and height are kept as strings that default to "-1"
 * when not given, and each Gson key carries an image prefix.
 */
package evbetix

import com.google.gson.annotations.SerializedName

/**
 * Width and height are private, so outside code can't read them directly. They still count in the
 * generated equals, hashCode and toString.
 */
data class ImageModel(
    @field:SerializedName("imageTitle")
    override val title: String,
    @field:SerializedName("imageUri")
    override val uri: String,
    @field:SerializedName("imageSize")
    override val size: Long,
    @field:SerializedName("imagePath")
    override val path: String?,
    @field:SerializedName("imageWidth")
    private val width: String? = "-1",
    @field:SerializedName("imageHeight")
    private val height: String? = "-1"
) :
    MediaModel(
        title,
        uri,
        size,
        path
    ) {
}
