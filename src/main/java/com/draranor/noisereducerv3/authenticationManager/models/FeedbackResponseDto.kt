/*
 * Feedback record as returned by the server. It repeats the request fields and adds its id and the
 * created_at value, which stays an unparsed String.
 */
package com.draranor.noisereducerv3.authenticationManager.models

import com.google.gson.annotations.SerializedName

import kotlin.collections.List

data class FeedbackResponseDto(
    @SerializedName("id") val id: Int,
    @SerializedName("feedback_choices") val feedback_choices: List<Int>,
    @SerializedName("rating") val rating: Int,
    @SerializedName("comment") val comment: String?,
    @SerializedName("created_at") val created_at: String
)
