/*
 * Models a JSON request body in which the volume property is sent under the key balance_to_deduct,
 * and defaults let callers set only some fields.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeductBalanceRequest(
    @SerialName("balance_to_deduct")
    var volume : Long? = null,
    @SerialName("bundle_id")
    val bundleId: String = "",
    @SerialName("package_name")
    val packageName : String = ""
                               )
