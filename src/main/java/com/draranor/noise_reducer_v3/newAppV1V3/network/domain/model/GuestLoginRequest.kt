/*
 * Gson body holding a single bundle_id string under the JSON key bundle_id.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model

import com.google.gson.annotations.SerializedName

data class GuestLoginRequest(
    @field:SerializedName("bundle_id")
    val bundle_id: String
)
