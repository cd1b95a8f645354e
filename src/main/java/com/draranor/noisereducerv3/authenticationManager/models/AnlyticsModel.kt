/*
 * Analytics payload whose fields are all nullable and default to null. By default Gson leaves null
 * fields out of the JSON, so only the values that are set are sent.
 */
package com.draranor.noisereducerv3.authenticationManager.models

import com.google.gson.annotations.SerializedName

data class AnlyticsModel(
    @SerializedName("is_downloaded_after_denoise")
    val is_downloaded_after_denoise: Boolean? = null,

    @SerializedName("is_played_after_denoise")
    val is_played_after_denoise: Boolean? = null,

    @SerializedName("adjusted_volume")
    val adjusted_volume: Int? = null
)
