/*
 * Holds a user profile that Gson builds from JSON, where each SerializedName ties a snake_case key
 * to the property with the same name.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model

import com.google.gson.annotations.SerializedName

data class UserProfileResponse(
    @SerializedName("id")
    val id: Int,

    @SerializedName("full_name")
    val full_name: String,

    @SerializedName("email")
    val email: String,

    @SerializedName("balances")
    val balances: Map<String, Any>,

    @SerializedName("is_unlimited_subscription_valid")
    val is_unlimited_subscription_valid: Boolean? = null

)
