/*
 * Gson maps the JSON field key onto one String property.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model

import com.google.gson.annotations.SerializedName

data class GuestLoginResponse(
    @field:SerializedName("key")
    val key: String,
)
