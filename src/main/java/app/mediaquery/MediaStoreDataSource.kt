/*
 * Reads audio, image and video entries from the device's shared media index and turns each row
 * into an AudioModel, ImageModel or VideoModel. Public calls go through getX, which catches
 * exceptions, then loadX, which checks permission and gets a storage title, then queryX, which
 * builds one REGEXP selection per DocumentFilter. Finally readX walks the cursor and calls a
 * per-row xFromCursor converter. The path column, extension lists and selection templates are
 * built once per instance and shared by every query. getAudioFile looks up a single audio file by
 * name and retries once per "Downloads" occurrence with "Download".
 */
package app.mediaquery

import config.AdPlacement
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import app.result.ResourceState
import com.draranor.noice_reducer.R
import com.brarazo.mediapicker.domain.enums.MediaType
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import evbetix.AudioModel
import evbetix.DocumentFilter
import evbetix.ImageModel
import evbetix.MediaModel
import evbetix.VideoModel
import app.util.CursorHelper
import app.util.MediaPermissions
import app.util.MediaStorageHelper
import repository.OutputMediaRepository
import java.util.Locale
import java.util.regex.Pattern

/**
 * Implements OutputMediaRepository over the platform ContentResolver; every query and permission
 * check goes through the Context given here.
 */
class MediaStoreDataSource(private val context: Context) : OutputMediaRepository {

    /**
     * Android 10 (API 29, Q) and above expose RELATIVE_PATH, which is a folder path relative to
     * the volume; older releases only give the absolute file path in DATA.
     */
    private val isScopedStorage: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    private val displayNameColumn = MediaStore.MediaColumns.DISPLAY_NAME
    /**
     * Under DATA the row converters trim the file name off the path, so relativePath means
     * "containing folder" on both kinds of device.
     */
    private val pathColumn = if (isScopedStorage) MediaStore.MediaColumns.RELATIVE_PATH else MediaStore.MediaColumns.DATA

    private val audioExtensions =
        context.resources.getStringArray(R.array.audio_extensions).joinToString("|")

    private val imageExtensions =
        context.resources.getStringArray(R.array.image_extensions).joinToString("|")

    private val videoExtensions =
        context.resources.getStringArray(R.array.video_extensions).joinToString("|")

    private val fileExtensions =
        context.resources.getStringArray(R.array.file_extensions).joinToString("|")

    /**
     * The %s slot receives a folder pattern. The path must end with that folder, an optional slash
     * and at most one more segment without a slash. For example, "Music/Rec/" (RELATIVE_PATH) and
     * "/storage/emulated/0/Music/Rec/a.mp3" (DATA) both match folder Rec, so only direct children
     * are selected. The display name must end in one of the resource extensions, compared
     * case-insensitively.
     */
    private val audioSelection =
        "$pathColumn REGEXP '(?i).*%s[\\/]?[^\\/]*$' and $displayNameColumn REGEXP '(?i).+\\.($audioExtensions)'"

    private val imageSelection =
        "$pathColumn REGEXP '(?i).*%s[\\/]?[^\\/]*$' and $displayNameColumn REGEXP '(?i).+\\.($imageExtensions)'"

    private val videoSelection =
        "$pathColumn REGEXP '(?i).*%s[\\/]?[^\\/]*$' and $displayNameColumn REGEXP '(?i).+\\.($videoExtensions)'"

    private val fileSelection =
        "$pathColumn REGEXP '(?i).*%s[\\/]?[^\\/]*$' and $displayNameColumn REGEXP '(?i).+\\.($fileExtensions)'"

    /**
     * videoFromCursor compares the lowercased extension with these, so ".MP4" matches "mp4" as the
     * selection does.
     */
    private val videoFormats = arrayOf(
        "mp4",
        "mkv",
        "3gp",
        "3gpp",
        "mov",
        "flv",
        "avi",
        "mpg",
        "m4v",
        "mpeg",
        "wmv",
        "webm",
        "mts",
        "ts",
        "m2ts",
        "f4v"
    )


    /**
     * Filters are ORed together, so a row matching any one folder is returned. An empty list
     * leaves selection null, which queries the whole audio table with the default sort.
     */
    private fun queryAudio(outputMediaFilterOptionList: List<DocumentFilter>): ArrayList<AudioModel> {
        try {
            val mediaStoreUri: Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            var sortMode = AdPlacement.defaultSortMode()
            var sortOrder = AdPlacement.defaultSortOrder()
            var selection: String? = null

            for (filterOption in outputMediaFilterOptionList) {
                // Quotes are doubled first so the SQL literal survives, and the result is then
                // regex-quoted. For example, "Bob's" becomes "Bob''s" and then \QBob''s\E, which
                // SQL reads back as \QBob's\E. A null folder becomes ".*" and matches any folder.
                val folder =
                    if (null == filterOption.folderName) ".*" else Pattern.quote(filterOption.folderName?.replace(
                        "'",
                        "''"
                    ))
                // The first filter opens the selection, and each later one appends " OR (...)",
                // giving "(A) OR (B) OR (C)".
                selection = if (null == selection) {
                    String.format(Locale.US, "($audioSelection)", folder)
                } else {
                    selection.plus(String.format(Locale.US, " OR ($audioSelection)", folder))
                }
                // A later filter's non-null sort settings override earlier ones, so the last one
                // that sets a value wins. Filters that leave them null keep the defaults from
                // AdPlacement.
                sortMode = filterOption.sortMode ?: sortMode
                sortOrder = filterOption.sortOrder ?: sortOrder
            }

            // The sort argument is a column plus direction, for example "date_modified DESC",
            // built from the two extension functions below.
            val cursor =
                context.contentResolver.query(
                    mediaStoreUri,
                    null,
                    selection,
                    null,
                    "${sortMode.toSortModeString()} ${sortOrder.toSortOrderString()}"
                )
            // use closes the cursor after reading. A null cursor yields an empty list rather than
            // an error.
            return cursor?.use { c ->
                readAudio(c)
            } ?: ArrayList()
        } catch (e: Exception) {
            throw e
        }
    }

    private fun queryImages(outputMediaFilterOptionList: List<DocumentFilter>): ArrayList<ImageModel> {
        try {
            val mediaStoreUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            var sortMode = AdPlacement.defaultSortMode()
            var sortOrder = AdPlacement.defaultSortOrder()
            var selection: String? = null

            for (filterOption in outputMediaFilterOptionList) {
                val folder =
                    if (null == filterOption.folderName) ".*" else Pattern.quote(filterOption.folderName?.replace(
                        "'",
                        "''"
                    ))
                selection = if (null == selection) {
                    String.format(Locale.US, "($imageSelection)", folder)
                } else {
                    selection.plus(String.format(Locale.US, " OR ($imageSelection)", folder))
                }
                sortMode = filterOption.sortMode ?: sortMode
                sortOrder = filterOption.sortOrder ?: sortOrder
            }

            val cursor =
                context.contentResolver.query(
                    mediaStoreUri,
                    null,
                    selection,
                    null,
                    "${sortMode.toSortModeString()} ${sortOrder.toSortOrderString()}"
                )
            return cursor?.use { c ->
                readImages(c)
            } ?: ArrayList()
        } catch (e: Exception) {
            throw e
        }
    }

    /**
     * Queries the general files table with the file-extension list instead of the video table.
     * readFiles then keeps only rows that videoFromCursor accepts as video.
     */
    private fun queryFiles(outputMediaFilterOptionList: List<DocumentFilter>): ArrayList<VideoModel> {
        try {
            val mediaStoreUri = MediaStore.Files.getContentUri("external")
            var sortMode = AdPlacement.defaultSortMode()
            var sortOrder = AdPlacement.defaultSortOrder()
            var selection: String? = null

            for (filterOption in outputMediaFilterOptionList) {
                val folder =
                    if (null == filterOption.folderName) ".*" else Pattern.quote(filterOption.folderName?.replace(
                        "'",
                        "''"
                    ))
                selection = if (null == selection) {
                    String.format(Locale.US, "($fileSelection)", folder)
                } else {
                    selection.plus(String.format(Locale.US, " OR ($fileSelection)", folder))
                }
                sortMode = filterOption.sortMode ?: sortMode
                sortOrder = filterOption.sortOrder ?: sortOrder
            }

            val cursor =
                context.contentResolver.query(
                    mediaStoreUri,
                    null,
                    selection,
                    null,
                    "${sortMode.toSortModeString()} ${sortOrder.toSortOrderString()}"
                )
            return cursor?.use { c ->
                readFiles(c)
            } ?: ArrayList()
        } catch (e: Exception) {
            throw e
        }
    }

    /**
     * When permission is refused, no query runs and the caller gets an ErrorState. Any exception
     * thrown by the query propagates up to getAudio.
     */
    private fun loadAudio(outputMediaFilterOptionList: List<DocumentFilter>): ResourceState<List<AudioModel>> {
        val (isGranted, actuallyBrowse) = MediaPermissions.checkAccess(context, MediaType.AUDIO)
        if (!isGranted) {
            return ResourceState.ErrorState(IllegalStateException("Permission not granted"))
        }
        // The storage-root title travels alongside the list inside SuccessState.
        val title = MediaStorageHelper.storageRoot(context, actuallyBrowse)
        return ResourceState.SuccessState(queryAudio(outputMediaFilterOptionList), title)
    }

    private fun loadImages(outputMediaFilterOptionList: List<DocumentFilter>): ResourceState<List<ImageModel>> {
        val (isGranted, actuallyBrowse) = MediaPermissions.checkAccess(context, MediaType.IMAGE)
        if (!isGranted) {
            return ResourceState.ErrorState(IllegalStateException("Permission not granted"))
        }
        val title = MediaStorageHelper.storageRoot(context, actuallyBrowse)
        return ResourceState.SuccessState(queryImages(outputMediaFilterOptionList), title)
    }

    /**
     * Maps each SortMode to the MediaStore column it orders by. The when is exhaustive, so adding
     * an enum value will not compile until it is mapped here.
     */
    private fun SortMode.toSortModeString(): String {
        return when (this) {
            SortMode.BY_TITLE -> MediaStore.MediaColumns.TITLE
            SortMode.BY_SIZE -> MediaStore.MediaColumns.SIZE
            SortMode.BY_DATE_MODIFIED -> MediaStore.MediaColumns.DATE_MODIFIED
        }
    }

    private fun SortOrder.toSortOrderString(): String {
        return when (this) {
            SortOrder.ASC -> "ASC"
            SortOrder.DESC -> "DESC"
        }
    }

    /**
     * Videos are loaded through queryFiles, so entries come from the files table but carry video
     * columns such as width, height and duration.
     */
    private fun loadVideos(outputMediaFilterOptionList: List<DocumentFilter>): ResourceState<List<VideoModel>> {
        val (isGranted, actuallyBrowse) = MediaPermissions.checkAccess(context, MediaType.VIDEO)
        if (!isGranted) {
            return ResourceState.ErrorState(IllegalStateException("Permission not granted"))
        }
        val title = MediaStorageHelper.storageRoot(context, actuallyBrowse)
        return ResourceState.SuccessState(queryFiles(outputMediaFilterOptionList), title)
    }

    /**
     * Turns any exception from permission checking, querying or row parsing into an ErrorState
     * with the fixed message "Exception ". getVideos and getAudio follow the same pattern.
     */
    override fun getImages(outputFilterOptionList: List<DocumentFilter>): ResourceState<List<MediaModel>> {
        return try {
            loadImages(outputFilterOptionList)
        } catch (e: Exception) {
            ResourceState.ErrorState(e, "Exception ")
        }
    }

    override fun getVideos(outputFilterOptionList: List<DocumentFilter>): ResourceState<List<MediaModel>> {
        return try {
            loadVideos(outputFilterOptionList)
        } catch (e: Exception) {
            ResourceState.ErrorState(e, "Exception ")
        }
    }

    /**
     * Returns a single audio entry matched by folder and file name. A missing fileName fails
     * immediately without querying.
     */
    override fun getAudioFile(params: DocumentFilter): ResourceState<AudioModel> {
        try {
            val fileName = params.fileName
                ?: return ResourceState.ErrorState(IllegalArgumentException("please provide file name"))
            // Uses the same quote-doubling and regex quoting as the list queries. A null folder
            // matches any folder.
            val folderNamePattern =
                if (params.folderName == null) ".*" else Pattern.quote(
                    params.folderName?.replace("'", "''")
                )
            val fileNamePattern = Pattern.quote(fileName.replace("'", "''"))

            // The whole quoted file name must appear in the display name, compared
            // case-insensitively. With DATE_MODIFIED DESC, the first row is the most recently
            // modified match.
            val selection =
                "$pathColumn REGEXP '(?i).*${folderNamePattern}[\\/]?[^\\/]*$' and $displayNameColumn REGEXP '(?i)${fileNamePattern}'"
            val mediaStoreUri: Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            val cursor = context.contentResolver.query(
                mediaStoreUri,
                null,
                selection,
                null,
                "${MediaStore.Audio.AudioColumns.DATE_MODIFIED} DESC"
            )
            // Moves to the first row before use, because audioFromCursor reads the current row and
            // does not advance the cursor itself. A null cursor falls through to the throw below.
            cursor?.moveToFirst()
            return cursor?.use { c ->
                ResourceState.SuccessState(audioFromCursor(c))
            }
                ?: throw IllegalArgumentException("This uri data is not available at mediaStore")
        } catch (e: Exception) {
            // Any failure, including a null cursor, ends up here.
            val folderName = params.folderName
            // Retry once with the singular "Download" folder name
            return if (folderName?.contains("Downloads") == true) {
                // Writes the changed folder name back into the caller's params before recursing.
                // Each retry removes one "Downloads", so the recursion stops once none remain. For
                // example, "Downloads/x" is retried as "Download/x", and a second failure returns
                // ErrorState.
                params.folderName = folderName.replaceFirst("Downloads", "Download")
                getAudioFile(params)
            } else {
                ResourceState.ErrorState(e)
            }
        }
    }

    override fun getAudio(outputFilterOptionList: List<DocumentFilter>): ResourceState<List<MediaModel>> {
        return try {
            loadAudio(outputFilterOptionList)
        } catch (e: Exception) {
            ResourceState.ErrorState(e, "Exception ")
        }
    }

    private fun readAudio(cursor: Cursor): ArrayList<AudioModel> {
        val arrayList = ArrayList<AudioModel>()
        while (cursor.moveToNext()) {
            val audioModel = audioFromCursor(cursor)
            arrayList.add(audioModel)
        }
        return arrayList
    }

    private fun readImages(cursor: Cursor): ArrayList<ImageModel> {
        val arrayList = ArrayList<ImageModel>()
        while (cursor.moveToNext()) {
            val imageModel = imageFromCursor(cursor)
            arrayList.add(imageModel)
        }
        return arrayList
    }

    /**
     * Rows whose extension is neither a known video format nor a scoped-storage .vob are skipped.
     * The returned list can therefore be shorter than the cursor.
     */
    private fun readFiles(cursor: Cursor): ArrayList<VideoModel> {
        val arrayList = ArrayList<VideoModel>()
        while (cursor.moveToNext()) {
            val imageModel = videoFromCursor(cursor)
            if (imageModel != null) {
                arrayList.add(imageModel)
            }
        }
        return arrayList
    }

    /**
     * Reads the current row without moving the cursor. Missing values fall back to id 0, name
     * "undefined.undefined", size 0 and duration 0. The content URI is the audio table URI with
     * the row id appended.
     */
    private fun audioFromCursor(cursor: Cursor): AudioModel {
        val _id = CursorHelper.getInt(cursor, MediaStore.MediaColumns._ID)?.toLong() ?: 0L
        val displayName = CursorHelper.getString(cursor, displayNameColumn) ?: "undefined.undefined"
        val size = CursorHelper.getLong(cursor, MediaStore.MediaColumns.SIZE) ?: 0L
        val duration = CursorHelper.getLong(cursor, MediaStore.Audio.Media.DURATION) ?: 0L
        // Declared outside the try so the catch can still return the untrimmed path if trimming
        // throws.
        var rawPath: String? = null
        val relativePath = try {
            rawPath = CursorHelper.getString(
                cursor,
                pathColumn
            )
            // On pre-Q devices the path is cut after the last slash. For example,
            // "/sdcard/Music/a.mp3" has its last slash at index 13, giving substring(0, 14) =
            // "/sdcard/Music/". A path without a slash gives "".
            rawPath.let { path -> if (isScopedStorage) path else path?.substring(0, path.lastIndexOf("/") + 1) }
        } catch (e: Exception) {
            rawPath
        }
        val uri = ContentUris.withAppendedId(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            _id
        )
        return AudioModel(displayName, uri.toString(), size, relativePath, duration)
    }

    private fun imageFromCursor(cursor: Cursor): ImageModel {
        val _id = CursorHelper.getInt(cursor, MediaStore.MediaColumns._ID)?.toLong() ?: 0L
        val displayName = CursorHelper.getString(cursor, displayNameColumn) ?: "undefined.undefined"
        // Width and height are kept as strings, with "-1" when the value is absent.
        val width = CursorHelper.getString(cursor, MediaStore.Images.ImageColumns.WIDTH) ?: "-1"
        val height = CursorHelper.getString(cursor, MediaStore.Images.ImageColumns.HEIGHT) ?: "-1"
        val size = CursorHelper.getLong(cursor, MediaStore.MediaColumns.SIZE) ?: 0L

        var rawPath: String? = null
        val relativePath = try {
            rawPath = CursorHelper.getString(
                cursor,
                pathColumn
            )
            rawPath.let { path -> if (isScopedStorage) path else path?.substring(0, path.lastIndexOf("/") + 1) }
        } catch (e: Exception) {
            rawPath
        }
        val uri = ContentUris.withAppendedId(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            _id
        )
        return ImageModel(displayName, uri.toString(), size, relativePath, width, height)
    }

    /**
     * Returns null for rows that should not appear as videos. The URI points at the video table,
     * or at the files table for scoped-storage .vob files.
     */
    private fun videoFromCursor(cursor: Cursor): VideoModel? {
        val _id = CursorHelper.getInt(cursor, MediaStore.Video.VideoColumns._ID)?.toLong() ?: 0L
        val displayName = CursorHelper.getString(cursor, displayNameColumn) ?: "undefined.undefined"
        val width = CursorHelper.getString(cursor, MediaStore.Video.VideoColumns.WIDTH) ?: "-1"
        val height = CursorHelper.getString(cursor, MediaStore.Video.VideoColumns.HEIGHT) ?: "-1"
        val size = CursorHelper.getLong(cursor, MediaStore.MediaColumns.SIZE) ?: 0L
        val duration = CursorHelper.getLong(cursor, MediaStore.Video.VideoColumns.DURATION) ?: 0L
        // Takes the text after the last dot, so "clip.MP4" gives "MP4". A name without a dot
        // yields the whole name, and the fallback name yields "undefined"; neither is in
        // videoFormats.
        val extension = displayName.substring(displayName.lastIndexOf(".") + 1)

        val relativePath = try {
            CursorHelper.getString(
                cursor,
                pathColumn
            ).let { path ->
                if (isScopedStorage) {
                    path
                } else {
                    // If reading or trimming the path fails, relativePath becomes null instead of
                    // the raw path the audio and image converters fall back to.
                    path?.substring(0, path.lastIndexOf("/") + 1)
                }
            }
        } catch (e: Exception) {
            null
        }

        // .vob files are not indexed as video on scoped storage, so they are addressed through the files table
        val uri = when {
            isScopedStorage && displayName.endsWith(".vob", true) -> ContentUris.withAppendedId(
                MediaStore.Files.getContentUri("external"),
                _id
            )

            // The .vob branch is checked first because .vob is not in videoFormats. On pre-Q
            // devices a .vob row therefore reaches else and is dropped.
            videoFormats.contains(extension.lowercase()) -> {
                ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    _id
                )
            }

            else -> return null
        }

        return VideoModel(
            displayName,
            uri.toString(),
            size,
            relativePath,
            width,
            height,
            duration
        )
    }

    companion object


}
