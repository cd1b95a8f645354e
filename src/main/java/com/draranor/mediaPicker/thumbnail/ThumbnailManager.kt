/*
 * Turns photo and video URIs into JPEG thumbnail files in the app cache directory and hands each
 * one out through a flow that emits a single value. Each flow first looks for a cached file whose
 * name comes from the URI's hashCode. If none exists, it builds one: photos are decoded twice
 * (bounds first, then downsampled), and videos give up one frame. Both paths save through
 * writeJpeg and return null on any failure, so the flow then emits null. All file and decode work
 * runs on one shared dispatcher that allows at most three tasks at a time.
 */
package com.draranor.mediaPicker.thumbnail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

object ThumbnailManager {

    // I/O dispatcher limited to three thumbnails worked on at once

    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(3)


    enum class ThumbnailType {
        VIDEO, PHOTO,
    }


    /**
     * Picks a power-of-two sample factor from the bounds in options. Example: 4000x3000 at 128x128
     * gives halves 2000x1500, and the factor doubles 1→2→4→8→16 until 1500/16=93 falls below 128,
     * so 16 is used and the decode is about 250x187.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val (height: Int, width: Int) = options.outHeight to options.outWidth
        var inSampleSize = 1

        // Images already within the requested size keep factor 1 and are decoded at full size.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }
    /**
     * Returns null if a stream can't be opened, decoding fails, the write fails, or anything
     * throws.
     */
    private suspend fun extractPhotoThumbnail(context: Context, photoUri: String,
                                              maxWidth: Int, maxHeight: Int): File? = withContext(ioDispatcher) {
        try {
            val uri = Uri.parse(photoUri)
            val inputStream = context.contentResolver.openInputStream(uri)

            if (inputStream == null) {
                return@withContext null
            }

            val bitmapOptions = BitmapFactory.Options().apply {
                // The first pass only fills outWidth and outHeight and allocates no pixels.
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeStream(inputStream, null, bitmapOptions)
            inputStream.close()

            bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, maxWidth, maxHeight)
            // If this flag stayed true, the second decode would also return only bounds and a null
            // bitmap.
            bitmapOptions.inJustDecodeBounds = false


            // Reopen stream for full decode
            val fullStream = context.contentResolver.openInputStream(uri)
            if (fullStream == null) {
                return@withContext null
            }

            val bitmap = BitmapFactory.decodeStream(fullStream, null, bitmapOptions)
            fullStream.close()

            if (bitmap == null) {
                android.util.Log.w("ThumbnailManager", "Failed to decode photo: $photoUri")
                return@withContext null
            }


            // Save decoded bitmap to cache directory
            val thumbnailFile = File(context.cacheDir, "thumb_photo_${photoUri.hashCode()}.jpg")
            // This cache name must match the one findCachedPhotoThumbnail checks, or saved
            // thumbnails are never reused.
            if (!writeJpeg(bitmap, thumbnailFile, 85)) {
                bitmap.recycle()
                return@withContext null
            }

            bitmap.recycle() // Free memory after saving
            return@withContext thumbnailFile

        } catch (e: Exception) {
            android.util.Log.e("ThumbnailManager", "Error extracting photo thumbnail", e)
            null
        }
    }

    /** Writes bitmap as a JPEG; a write that fails or throws leaves no file behind. */
    private fun writeJpeg(bitmap: Bitmap, file: File, quality: Int): Boolean {
        // compress reports failure by returning false, so both that case and a thrown exception
        // delete the file.
        val saved = try {
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            }
        } catch (e: Exception) {
            file.delete()
            // The rethrown exception reaches the extractor's catch, which logs it and returns
            // null.
            throw e
        }
        if (!saved) file.delete()
        return saved
    }

    /**
     * Saves the frame at its own size with no downscaling, at JPEG quality 25.
     */
    private suspend fun extractVideoThumbnail(context: Context, videoUri: String): File? = withContext(ioDispatcher) {
        var retriever: MediaMetadataRetriever? = null
        try {
            retriever = MediaMetadataRetriever()
            val uri = Uri.parse(videoUri)

            retriever.setDataSource(context, uri)

            // The time is in microseconds, so this asks for the sync frame closest to one second
            // in.
            val frame = retriever.getFrameAtTime(1_000_000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            if (frame == null) {
                android.util.Log.w("ThumbnailManager", "Failed to extract video frame: $videoUri")
                return@withContext null
            }

            val outFile = File(context.cacheDir, "thumb_video_${videoUri.hashCode()}.jpg")
            if (!writeJpeg(frame, outFile, 25)) {
                frame.recycle()
                return@withContext null
            }

            frame.recycle()
            outFile
        } catch (e: Exception) {
            android.util.Log.e("ThumbnailManager", "Error extracting video thumbnail", e)
            null
        } finally {
            // Runs on every path, including early returns. A release error is only logged, so it
            // can't replace the result.
            try { 
                retriever?.release() 
            } catch (e: Exception) {
                android.util.Log.e("ThumbnailManager", "Error releasing video retriever", e)
            }
        }
    }

    /**
     * Only checks that the file exists, so an existing thumbnail is reused whatever size is
     * requested later.
     */
    private suspend fun findCachedPhotoThumbnail(context: Context, photoUri: String): File? = withContext(ioDispatcher) {
        val cacheFile = File(context.cacheDir, "thumb_photo_${photoUri.hashCode()}.jpg")
        if (cacheFile.exists()) {
            cacheFile
        } else {
            null
        }
    }

    private suspend fun findCachedVideoThumbnail(context: Context, videoUri: String): File? = withContext(ioDispatcher) {
        val cacheFile = File(context.cacheDir, "thumb_video_${videoUri.hashCode()}.jpg")
        if (cacheFile.exists()) {
            cacheFile
        } else {
            null
        }
    }

    /**
     * Emits one File or null, then completes.
     */
    fun photoThumbnailFlow(
        context: Context,
        photoUri: String,
        maxWidth: Int = 128,
        maxHeight: Int = 128
    ): Flow<File?> = flow {
        val cached = findCachedPhotoThumbnail(context, photoUri)
        if (cached != null) {
            emit(cached)
            return@flow
        }

        // Emits null when no thumbnail could be made
        val generated = extractPhotoThumbnail(context, photoUri, maxWidth, maxHeight)
        emit(generated)
    }.flowOn(ioDispatcher)

    /**
     * Takes no size arguments because video frames are not scaled.
     */
    fun videoThumbnailFlow(
        context: Context,
        videoUri: String
    ): Flow<File?> = flow {
        val cached = findCachedVideoThumbnail(context, videoUri)
        if (cached != null) {
            emit(cached)
            return@flow
        }

        // Emits null when no thumbnail could be made
        val generated = extractVideoThumbnail(context, videoUri)
        emit(generated)
    }.flowOn(ioDispatcher)
}
