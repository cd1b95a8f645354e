/*
 * Wrapper that Gson maps from a JSON "lifetime" object. It stays null when that key is absent.
 */
package com.draranor.noisereducerv3.authenticationManager.models

import com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model.LifeTimeModel
import com.google.gson.annotations.SerializedName

data class  BalanceModel(
    @SerializedName("lifetime")
    val lifetime : LifeTimeModel? = null
)
