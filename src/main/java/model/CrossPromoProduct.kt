package model

import com.google.gson.annotations.SerializedName

/**
 * One app of the cross-promo list, read with Gson from the JSON of remote config or the bundled
 * cross_data.json (keys as in promo/config/ConfigDefaults). weight is the entry's priority: the
 * cache repeats a product once per unit of it.
 */
class CrossPromoProduct(
    @field:SerializedName("pkg_name") var packageName: String = "",
    @field:SerializedName("name") var title: String = "",
    @field:SerializedName("short_des") var subtitle: String = "",
    @field:SerializedName("long_des") var description: String = "",
    @field:SerializedName("rating") var rating: Double = 0.0,
    @field:SerializedName("total_downloads") var downloads: String = "",
    @field:SerializedName("reviews") var tag: String = "",
    @field:SerializedName("icon") var icon: String? = null,
    @field:SerializedName("priority") var weight: Int = 1,
)
