package evbetix

import com.google.gson.annotations.SerializedName
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import java.io.Serializable

class DocumentFilter(
    @SerializedName("uri")
    private var uri: String? = null,
    @SerializedName("folderName")
    private var folderName: String? = null,
    @SerializedName("file_name")
    private var fileName: String? = null,
    @SerializedName("sortMode")
    private var sortMode: SortMode? = null,
    @SerializedName("sortOrder")
    private var sortOrder: SortOrder? = null
) : Serializable {

    /**
     * Passes null for fileName and sortMode, and sortOrder falls back to its null default.
     */
    constructor(uri: String?, folderName: String?) : this(uri, folderName, null, null)

    fun getFolderName(): String? {
        return folderName
    }

    fun getFileName(): String? {
        return fileName
    }

    fun getSortMode(): SortMode? {
        return sortMode
    }

    fun getSortOrder(): SortOrder? {
        return sortOrder
    }

    /**
     * The folder name is the only field that can be changed after construction.
     */
    fun setFolderName(folderName: String?) {
        this.folderName = folderName
    }

    /**
     * With every field null this gives {documentUri: null folderName: null filename: null
     * sortMode: null sortOrder: null}. The parts are separated by single spaces.
     */
    override fun toString(): String {
        val documentUriStr = "documentUri: ".plus("$uri ")
        val folderNameStr = "folderName: ".plus("$folderName ")
        val filenameStr = "filename: ".plus("$fileName ")
        val sortModeStr = "sortMode: ".plus("$sortMode ")

        val sortOrderStr = "sortOrder: ".plus(sortOrder.toString())
        return "{$documentUriStr$folderNameStr$filenameStr$sortModeStr$sortOrderStr}"
    }
}
