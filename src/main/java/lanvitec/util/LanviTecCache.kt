/*
 * Keeps one in-memory list of cross-promotion products, built from JSON kept in the app's private
 * files or, when that file is missing or empty, from a bundled asset. getProducts returns the
 * in-memory list when it has entries. Otherwise it reads the private file, then the asset, and
 * passes the text to loadProducts. loadProducts first writes that text back to the private file
 * and then rebuilds the list. Each kept product is repeated once per unit of its weight, so
 * heavier products take more slots, and clearCache drops the list so the next getProducts call
 * reads storage again.
 */
package lanvitec.util

import android.content.Context
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.ArrayList
import com.google.gson.reflect.TypeToken
import model.CrossPromoProduct

object LanviTecCache {
    /**
     * Name of the file in app-private storage; whatever text loadProducts receives is stored here,
     * so it survives restarts and takes precedence over the bundled asset.
     */
    private const val CACHE_ALZ: String = "cross_data_cached.json"
    /**
     * Null before the first load and after clearCache; getProducts also treats an empty list as
     * not loaded and reloads.
     */
    private var cachedProducts: ArrayList<CrossPromoProduct>? = null

    fun clearCache() {
        // Clearing before nulling also empties any list a caller got earlier, because getProducts
        // hands out this same instance.
        if (cachedProducts != null) {
            cachedProducts!!.clear()
            cachedProducts = null
        }
    }

    fun getProducts(context: Context): ArrayList<CrossPromoProduct> {
        // Returns the shared instance, not a copy.
        if (cachedProducts != null && !cachedProducts!!.isEmpty()) {
            return cachedProducts!!
        } else {
            val cachedJson = JSON_CESS(context)
            // A non-empty private file wins outright: the asset is not read even if parsing the
            // file yields nothing, in which case the result is an empty list.
            if (cachedJson != null && cachedJson.length > 0) {
                loadProducts(context, cachedJson, true)
                if (cachedProducts != null) {
                    return cachedProducts!!
                }
            } else {
                // If the asset cannot be read, an empty list is returned and nothing is written to
                // the cache file.
                val assetJson = LanviTecHelper.readAssetText(context, "cross_data.json")
                if (assetJson == null) {
                    return ArrayList<CrossPromoProduct>()
                }

                loadProducts(context, assetJson, false)
                if (cachedProducts != null) {
                    return cachedProducts!!
                }
            }

            // Reached when loadProducts stopped before assigning a list, for example on a parse
            // error.
            return ArrayList<CrossPromoProduct>()
        }
    }

    fun hasProducts(context: Context): Boolean {
        // May trigger a full load from storage if nothing is in memory yet.
        return getProducts(context).size > 0
    }

    private fun JSON_CESS(context: Context): String? {
        return read(context, CACHE_ALZ)
    }

    /**
     * Joins the lines with their line breaks removed; an empty file gives "", while a missing file
     * or any read error gives null, which getProducts treats like an empty file.
     */
    private fun read(context: Context, fileName: String): String? {
        try {
            BufferedReader(InputStreamReader(context.openFileInput(fileName), Charsets.UTF_8)).use { bufferedReader ->
                var result = ""

                for (line in bufferedReader.lineSequence()) {
                    result += line
                }

                return result
            }
        } catch (e: Exception) {
            return null
        }
    }

    private fun write(context: Context, fileName: String, data: String) {
        // Mode 0 is MODE_PRIVATE, so existing content is replaced; the string is encoded as UTF-8.
        context.openFileOutput(fileName, 0).use { outputStream -> outputStream.write(data.toByteArray()) }
    }

    /**
     * The TypeToken subclass keeps the generic element type available at runtime, so Gson can
     * build CrossPromoProduct objects.
     */
    private class ProductListType : TypeToken<Collection<CrossPromoProduct>>()

    fun loadProducts(context: Context, data: String?, queVerdad: Boolean) {
        /**
         * Null or empty data leaves both the in-memory list and the file untouched.
         */
        if (data != null && !data.isEmpty()) {
            // Any exception from writing, parsing or the install check ends loading silently,
            // leaving the list as far as it got.
            try {
                // Written before parsing, so text that fails to parse is still stored and will be
                // read again on later loads.
                write(context, CACHE_ALZ, data)
                val gson = Gson()
                val products: MutableCollection<CrossPromoProduct?> = gson.fromJson(data, ProductListType().type)
                // The list is replaced only after parsing succeeds; an earlier failure keeps the
                // previous list.
                cachedProducts = ArrayList<CrossPromoProduct>()
                val iterator = products.iterator()

                // First pass skips this app's own package and installed packages; e.g. A (weight
                // 2, not installed), B (installed) and this app give [A, A].
                while (true) {
                    var product: CrossPromoProduct?
                    do {
                        do {
                            if (!iterator.hasNext()) {
                                // When every other product is already installed, promote them anyway
                                if (cachedProducts != null && cachedProducts!!.isEmpty() && !products.isEmpty()) {
                                    // Second pass skips only this app's own package; e.g. with
                                    // just B (weight 1, installed) and this app, the list becomes
                                    // [B].
                                    val fallbackIterator = products.iterator()

                                    while (true) {
                                        do {
                                            if (!fallbackIterator.hasNext()) {
                                                return
                                            }

                                            product = fallbackIterator.next()
                                        } while (context.packageName == product!!.packageName)

                                        var count = 0

                                        // A weight of zero or less adds nothing.
                                        while (count < product!!.weight) {
                                            cachedProducts?.add(product)
                                            ++count
                                        }
                                    }
                                }

                                return
                            }

                            product = iterator.next()
                        } while (context.packageName == product!!.packageName)
                    } while (LanviTecHelper.isPackageInstalled(product!!.packageName, context.packageManager))

                    // A product appears once per unit of weight
                    for (i in 0 until product!!.weight) {
                        cachedProducts?.add(product)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}
