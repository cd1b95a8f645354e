/*
 * Serializable data class pairing a balance amount, bundle id and package name with snake_case
 * JSON keys; each field has a default, so decoding succeeds when a key is absent.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RefundBalanceV1Request(
    @SerialName("balance_to_return")
    val balanceToReturn : Long = 0,

    @SerialName("bundle_id")
    val bundleId : String = "",

    @SerialName("package_name")
    val packageName : String = ""
)
