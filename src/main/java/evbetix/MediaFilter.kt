/*
 * Describes a media query by media type, folder and sort settings. Unlike DocumentFilter, sort
 * mode and sort order start from values taken from AdPlacement instead of null. Type and folder
 * start as null.
 */
package evbetix

import com.google.gson.annotations.SerializedName
import com.brarazo.mediapicker.domain.enums.MediaType
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import config.AdPlacement
import java.io.Serializable

/**
 * The default expressions run on every construction that leaves them out. So a new filter reflects
 * whatever AdPlacement returns at that moment, and existing filters keep their values.
 */
class MediaFilter(
    @SerializedName("mediaType")
    var mediaType: MediaType? = null,
    @SerializedName("folderName")
    var folderName: String? = null,
    @SerializedName("sortMode")
    var sortMode: SortMode? = AdPlacement.defaultSortMode(),
    @SerializedName("sortOrder")
    var sortOrder: SortOrder? = AdPlacement.defaultSortOrder()
) : Serializable {

    /**
     * Uses the same labelled format as DocumentFilter. sortOrder comes last with no trailing
     * space, for example {mediaType: null folderName: null sortMode: ...}.
     */
    override fun toString(): String {
        val mediaStr = "mediaType: ".plus("$mediaType ")
        val folderStr = "folderName: ".plus("$folderName ")
        val sortModeStr = "sortMode: ".plus("$sortMode ")
        val sortOrderStr = "sortOrder: ".plus(sortOrder.toString())
        return "{$mediaStr$folderStr$sortModeStr$sortOrderStr}"
    }

}
