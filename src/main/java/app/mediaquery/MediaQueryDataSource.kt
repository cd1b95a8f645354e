/*
 * Serves the picker's media from the MediaStore audio, video and image tables. queryList is the
 * common path: it checks access, builds a REGEXP selection from the type's extensions and an
 * optional folder, sorts by the filter or by AdPlacement defaults, and maps each row through a
 * reader to a model with a content Uri. getFolders reuses queryList over all folders and groups
 * the rows by path. getAudio, getVideo and getImage read one known Uri through lookUp.
 */
package app.mediaquery

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import app.result.ResourceState
import app.util.CursorHelper
import app.util.MediaPermissions
import app.util.MediaStorageHelper
import com.brarazo.mediapicker.domain.enums.MediaType
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import com.draranor.noice_reducer.R
import config.AdPlacement
import evbetix.AudioModel
import evbetix.FolderModel
import evbetix.ImageModel
import evbetix.MediaFilter
import evbetix.MediaModel
import evbetix.VideoModel
import repository.LocalMediaRepository
import java.util.regex.Pattern

/**
 * The picker's media from MediaStore: the audio, video and image tables, limited to the names
 * with the extensions the app takes (res arrays), in one folder when the filter names one. A
 * folder is the path column's value: the relative path ("Music/") from Q on, the directory of
 * the file path ("/storage/emulated/0/Music/") before.
 */
class MediaQueryDataSource(private val context: Context) : LocalMediaRepository {

    /**
     * Q is API 29; this flag picks both the path column and how a folder is matched.
     */
    private val isScopedStorage: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    private val displayNameColumn = MediaStore.MediaColumns.DISPLAY_NAME
    private val pathColumn =
        if (isScopedStorage) MediaStore.MediaColumns.RELATIVE_PATH else MediaStore.MediaColumns.DATA

    /**
     * Joins the resource array into a regex alternation; for example, ["mp3", "wav"] gives
     * "mp3|wav".
     */
    private fun extensions(arrayId: Int) =
        context.resources.getStringArray(arrayId).joinToString("|")

    /**
     * Each row's _ID appended to this table Uri gives the item's content Uri.
     */
    private fun table(mediaType: MediaType): Uri = when (mediaType) {
        MediaType.AUDIO -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        MediaType.VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        MediaType.IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }

    /**
     * Names ending in one of the type's extensions (case ignored), and with a folder only the
     * files directly in it. Quotes are doubled and the folder quoted, so it matches literally.
     */
    private fun selection(mediaType: MediaType, folder: String?): String {
        val arrayId = when (mediaType) {
            MediaType.AUDIO -> R.array.audio_extensions
            MediaType.VIDEO -> R.array.video_extensions
            MediaType.IMAGE -> R.array.image_extensions
        }
        // With "mp3|wav" this reads DISPLAY_NAME REGEXP '(?i).+\.(mp3|wav)$'. So "Song.MP3"
        // matches, while ".mp3" alone does not, because at least one character must come before
        // the dot.
        val names = "$displayNameColumn REGEXP '(?i).+\\.(${extensions(arrayId)})$'"
        if (folder == null) return names
        // Pattern.quote wraps the folder in \Q...\E, and doubling single quotes keeps the SQL
        // literal intact; for example, "It's/" becomes \QIt''s/\E.
        val quoted = Pattern.quote(folder).replace("'", "''")
        // Before Q the column is a file path, so [^/]+ keeps only files directly in the folder:
        // ".../Music/a.mp3" matches, ".../Music/sub/a.mp3" does not.
        val inFolder = if (isScopedStorage) "^$quoted$" else "^$quoted[^/]+$"
        return "$names and $pathColumn REGEXP '$inFolder'"
    }

    private fun sortOrder(filter: MediaFilter?): String {
        val column = when (filter?.sortMode ?: AdPlacement.defaultSortMode()) {
            SortMode.BY_TITLE -> MediaStore.MediaColumns.TITLE
            SortMode.BY_SIZE -> MediaStore.MediaColumns.SIZE
            SortMode.BY_DATE_MODIFIED -> MediaStore.MediaColumns.DATE_MODIFIED
        }
        // Any order other than ASC, including a default that is not ASC, sorts descending.
        val order = if ((filter?.sortOrder ?: AdPlacement.defaultSortOrder()) == SortOrder.ASC) "ASC" else "DESC"
        return "$column $order"
    }

    private fun <T> queryList(mediaType: MediaType, filter: MediaFilter?, read: (Cursor, Uri) -> T): ResourceState<List<T>> {
        val (granted, fullAccess) = MediaPermissions.checkAccess(context, mediaType)
        // The fragment compares this exact message to show its permission prompt.
        if (!granted) return ResourceState.ErrorState(IllegalStateException("Permission not granted"))
        val table = table(mediaType)
        val items = ArrayList<T>()
        // A null projection asks for every column; a null cursor yields an empty success list.
        context.contentResolver.query(table, null, selection(mediaType, filter?.folderName), null, sortOrder(filter))
            ?.use { c ->
                while (c.moveToNext()) {
                    // A missing id becomes 0, which still produces a Uri.
                    val id = CursorHelper.getLong(c, MediaStore.MediaColumns._ID) ?: 0L
                    items.add(read(c, ContentUris.withAppendedId(table, id)))
                }
            }
        // The storage root goes in the state's second slot, which getFolders passes on as
        // items.message.
        return ResourceState.SuccessState(items, MediaStorageHelper.storageRoot(context, fullAccess))
    }

    /** The folder of a row: trimmed to the directory before Q. */
    private fun folderOf(cursor: Cursor): String? {
        val path = CursorHelper.getString(cursor, pathColumn)
        // For example, "/storage/emulated/0/Music/a.mp3" gives "/storage/emulated/0/Music/". A
        // path without a slash gives "".
        return if (isScopedStorage) path else path?.substring(0, path.lastIndexOf("/") + 1)
    }

    /**
     * Missing columns fall back to "undefined.undefined", a size of 0 and a duration of 0.
     */
    private fun audio(cursor: Cursor, uri: Uri) = AudioModel(
        CursorHelper.getString(cursor, displayNameColumn) ?: "undefined.undefined",
        uri.toString(),
        CursorHelper.getLong(cursor, MediaStore.MediaColumns.SIZE) ?: 0L,
        folderOf(cursor),
        CursorHelper.getLong(cursor, MediaStore.MediaColumns.DURATION) ?: 0L
    )

    /**
     * Width and height are read as strings, with "-1" when they are missing.
     */
    private fun video(cursor: Cursor, uri: Uri) = VideoModel(
        CursorHelper.getString(cursor, displayNameColumn) ?: "undefined.undefined",
        uri.toString(),
        CursorHelper.getLong(cursor, MediaStore.MediaColumns.SIZE) ?: 0L,
        folderOf(cursor),
        CursorHelper.getString(cursor, MediaStore.MediaColumns.WIDTH) ?: "-1",
        CursorHelper.getString(cursor, MediaStore.MediaColumns.HEIGHT) ?: "-1",
        CursorHelper.getLong(cursor, MediaStore.MediaColumns.DURATION) ?: 0L
    )

    private fun image(cursor: Cursor, uri: Uri) = ImageModel(
        CursorHelper.getString(cursor, displayNameColumn) ?: "undefined.undefined",
        uri.toString(),
        CursorHelper.getLong(cursor, MediaStore.MediaColumns.SIZE) ?: 0L,
        folderOf(cursor),
        CursorHelper.getString(cursor, MediaStore.MediaColumns.WIDTH) ?: "-1",
        CursorHelper.getString(cursor, MediaStore.MediaColumns.HEIGHT) ?: "-1"
    )

    override fun getAudios(mediaFilter: MediaFilter?) = queryList(MediaType.AUDIO, mediaFilter, ::audio)

    override fun getVideos(mediaFilter: MediaFilter?) = queryList(MediaType.VIDEO, mediaFilter, ::video)

    override fun getImages(mediaFilter: MediaFilter?) = queryList(MediaType.IMAGE, mediaFilter, ::image)

    /**
     * The folders holding media of the filter's type (audio when none), in the order of their
     * first item under the filter's sort: newest first by default. Each folder's thumb is that
     * item; its size is the sum of its items.
     */
    override fun getFolders(mediaFilter: MediaFilter?): ResourceState<List<FolderModel>> {
        val mediaType = mediaFilter?.mediaType ?: MediaType.AUDIO
        // The folder is dropped from the filter so that rows from every folder come back, still in
        // the requested sort.
        val items = queryList(mediaType, MediaFilter(mediaType, null, mediaFilter?.sortMode, mediaFilter?.sortOrder)) { c, uri ->
            MediaModel(
                CursorHelper.getString(c, displayNameColumn) ?: "",
                uri.toString(),
                CursorHelper.getLong(c, MediaStore.MediaColumns.SIZE) ?: 0L,
                folderOf(c)
            )
        }
        if (items is ResourceState.ErrorState) return items
        items as ResourceState.SuccessState
        // groupBy keeps keys in first-seen order, which sets the folder order. Rows with a null
        // path share the "" group.
        val folders = items.data.groupBy { it.path ?: "" }.map { (path, files) ->
            val title = path.trimEnd('/').substringAfterLast('/').ifEmpty { path }
            // The first row in sort order supplies the Uri for both Uri arguments. The size is the
            // sum of the sizes and the count is the number of rows.
            FolderModel(title, files.first().uri, files.sumOf { it.size }, path, files.first().uri, files.size)
        }
        return ResourceState.SuccessState(folders, items.message)
    }

    private fun <T> lookUp(uri: Uri, read: (Cursor, Uri) -> T): T {
        context.contentResolver.query(uri, null, null, null, null)?.use { c ->
            if (c.moveToFirst()) return read(c, uri)
        }
        // Reached when the cursor is null or has no row.
        throw IllegalArgumentException("This uri data is not available at mediaStore")
    }

    override fun getAudio(uri: Uri): AudioModel = lookUp(uri, ::audio)

    override fun getVideo(uri: Uri): VideoModel = lookUp(uri, ::video)

    override fun getImage(uri: Uri): ImageModel = lookUp(uri, ::image)
}
