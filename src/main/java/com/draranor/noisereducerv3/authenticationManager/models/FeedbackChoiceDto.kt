/*
 * One feedback option as JSON, holding its numeric id and display name.
 */
package com.draranor.noisereducerv3.authenticationManager.models

import com.google.gson.annotations.SerializedName

data class FeedbackChoiceDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String
)
