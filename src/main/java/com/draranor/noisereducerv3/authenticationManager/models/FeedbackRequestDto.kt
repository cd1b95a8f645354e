/*
 * Feedback submission carrying selected choice ids, a rating and an optional comment. A null
 * comment is left out of the JSON under Gson's default settings.
 */
package com.draranor.noisereducerv3.authenticationManager.models

import com.google.gson.annotations.SerializedName

import kotlin.collections.List

data class FeedbackRequestDto(
    @SerializedName("feedback_choices") val feedback_choices: List<Int>,
    @SerializedName("rating") val rating: Int,
    @SerializedName("comment") val comment: String?
)
