/*
 * Reads and writes JSON files in the app's private files directory on an IO coroutine and reports
 * the outcome to a ResultCallback on the main thread. One lazily built Gson instance, with
 * LazyAdapter registered for Lazy values, serves both reading and writing. Each call launches a
 * new coroutine in a fresh scope and stores its Job in one shared field, so a later call replaces
 * the reference to an earlier one.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.domain.usecase.json

import android.content.Context
import callback.ResultCallback
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import kotlin.reflect.KClass

class JsonUseCase {
    // Writes a Lazy as its value and reads it back as an already initialized Lazy.
    inner class LazyAdapter<T> : JsonSerializer<Lazy<T?>>,
        JsonDeserializer<Lazy<T?>> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): Lazy<T?> {
            // Only a plain Class is accepted as the target type; any other Type, such as a
            // parameterized one, raises JsonParseException.
            val actualClass = typeOfT as? Class<*> ?: throw JsonParseException("Invalid type")
            return lazyOf(context!!.deserialize(json, actualClass))
        }

        override fun serialize(
            src: Lazy<T?>?, typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement {
            // A null Lazy serializes as JSON null; otherwise reading value forces the Lazy to
            // initialize before its result is written.
            return context!!.serialize(src?.value)
        }
    }

    companion object {
        private const val bufferSize: Int = 8192
    }


    /**
     * Built on first use by either read or write, with the adapter bound to the raw Lazy class.
     */
    private val gson: Gson by lazy {
        GsonBuilder()
            .registerTypeAdapter(
                Lazy::class.java,
                LazyAdapter<Any>()
            )
            .create()
    }

    /**
     * Overwritten by every read or write call.
     */
    private var job: Job? = null
    private fun jsonFile(context: Context, jsonFileName: String): File {
        // The name is resolved under the app's internal files directory.
        return File(context.filesDir, jsonFileName)
    }

    fun <T : Any> readJson(
        context: Context,
        jsonFileName: String,
        className: KClass<T>,
        callback: ResultCallback<T>
    ) {
        job = CoroutineScope(Dispatchers.IO).launch {
            val jsonFile: File = jsonFile(context, jsonFileName)
            // A missing file goes to onError as FileNotFoundException without any parse attempt.
            if (!jsonFile.exists()) {
                withContext(Dispatchers.Main) {
                    callback.onError(FileNotFoundException("$jsonFileName does not exist"))
                }
                return@launch
            }
            try {
                // The whole file is read into one string as UTF-8 through an 8192-char buffer; use
                // closes the reader even when reading throws.
                val jsonData: T? = gson.fromJson(
                    BufferedReader(
                        InputStreamReader(
                            FileInputStream(jsonFile),
                            Charsets.UTF_8
                        ), bufferSize
                    ).use { it.readText() },
                    className.java
                )
                withContext(Dispatchers.Main) {
                    // Gson returns null for empty content, so the non-null assertion throws here
                    // and the catch below hands that error to onError.
                    callback.onSuccess(jsonData!!)
                }
            } catch (e: Exception) {
                // Errors from opening, reading, parsing or the onSuccess call itself all end up
                // here.
                withContext(Dispatchers.Main) {
                    callback.onError(e)
                }
            }

        }
    }

    fun <T : Any> writeJson(
        context: Context,
        data: T,
        jsonFileName: String,
        callback: ResultCallback<T>
    ) {
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                // Serializing first means a Gson failure is reported before the file is touched.
                val json = gson.toJson(data)
                val jsonFile: File = jsonFile(context, jsonFileName)

                if (!jsonFile.exists()) {
                    jsonFile.createNewFile()
                }
                // FileOutputStream truncates existing contents, so the file ends up holding only
                // the new JSON.
                BufferedWriter(
                    OutputStreamWriter(
                        FileOutputStream(jsonFile),
                        Charsets.UTF_8
                    ), bufferSize
                ).use { it.write(json) }
                withContext(Dispatchers.Main) {
                    // The callback receives the same object that was passed in, not a copy read
                    // back from disk.
                    callback.onSuccess(data)
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    callback.onError(e)
                }
            }
        }
    }

}
