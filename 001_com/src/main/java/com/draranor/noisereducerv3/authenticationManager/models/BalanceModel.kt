package com.draranor.noisereducerv3.authenticationManager.models

import com.google.gson.annotations.SerializedName

/**
 * Gson may leave lifetime null when the key is absent; check it before use.
 */
data class  BalanceModel(
    @SerializedName("lifetime")
    val lifetime : LifeTimeModel? = null
)
