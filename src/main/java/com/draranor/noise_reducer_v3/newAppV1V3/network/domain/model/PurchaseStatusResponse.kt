/*
 * Gson maps the single JSON message field onto a String property.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model

import com.google.gson.annotations.SerializedName

data class PurchaseStatusResponse(
    @field:SerializedName("message")
    val message: String
)
