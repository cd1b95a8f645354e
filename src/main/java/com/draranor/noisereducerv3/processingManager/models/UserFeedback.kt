/*
 * Immutable feedback record with chosen option ids, a rating and a comment, made
 * Java-serializable.
 */
package com.draranor.noisereducerv3.processingManager.models

import java.io.Serializable

data class UserFeedback(
    val id: Int,
    val feedback_choices: List<Int>,
    val rating: Int,
    val comment: String,
    val created_at: String
) : Serializable
