/*
 * Describes a document query by uri, folder, file name, sort mode and sort order. Every field is
 * nullable, mutable and defaults to null. The class is Serializable, so a filter can be handed on
 * as one object and changed in place by whoever holds it.
 */
package evbetix

import com.google.gson.annotations.SerializedName
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import java.io.Serializable

class DocumentFilter(
    @SerializedName("uri")
    var uri: String? = null,
    @SerializedName("folderName")
    var folderName: String? = null,
    @SerializedName("file_name")
    var fileName: String? = null,
    @SerializedName("sortMode")
    var sortMode: SortMode? = null,
    @SerializedName("sortOrder")
    var sortOrder: SortOrder? = null
) : Serializable {

    /**
     * Sets only uri and folder name. File name and sort mode are passed as null, and sortOrder
     * takes its default, which is also null.
     */
    constructor(uri: String?, folderName: String?) : this(uri, folderName, null, null)

    /**
     * Builds one labelled line with the fields in a fixed order. A null field prints as the text
     * null, for example {documentUri: null folderName: Docs filename: null sortMode: null
     * sortOrder: null}.
     */
    override fun toString(): String {
        val documentUriStr = "documentUri: ".plus("$uri ")
        val folderNameStr = "folderName: ".plus("$folderName ")
        val filenameStr = "filename: ".plus("$fileName ")
        val sortModeStr = "sortMode: ".plus("$sortMode ")

        // The last field gets no trailing space, so the closing brace sits right after its value.
        val sortOrderStr = "sortOrder: ".plus(sortOrder.toString())
        return "{$documentUriStr$folderNameStr$filenameStr$sortModeStr$sortOrderStr}"
    }
}
