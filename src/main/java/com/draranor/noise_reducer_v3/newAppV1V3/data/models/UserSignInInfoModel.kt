/*
 * Holds a signed-in user's name, email, icon URL and two tokens, all non-null strings.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.models

data class UserSignInInfoModel(
    val userName : String,
    val accessToken : String,
    val idToken : String,
    val emailName : String,
    val userProfileIconUrl : String
)
