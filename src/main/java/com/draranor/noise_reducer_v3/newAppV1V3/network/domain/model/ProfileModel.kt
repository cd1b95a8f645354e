/*
 * Maps a user profile with id, full_name, email and a nested BalanceModel, all nullable.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model

import com.draranor.noisereducerv3.authenticationManager.models.BalanceModel
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so ProfileModel() builds an empty profile.
 */
data class ProfileModel(
    @field:SerializedName("id")
    val id : Int?=null,
    @field:SerializedName("full_name")
    val fullName : String?=null,
    @field:SerializedName("email")
    val email : String?=null,
    @field:SerializedName("balances")
    val balances : BalanceModel?=null
)
