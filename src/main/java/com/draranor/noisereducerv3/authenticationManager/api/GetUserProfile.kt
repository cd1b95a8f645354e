/*
 * Retrofit GET for the user profile, authorised by the token header. An HTTP error comes back as a
 * Response with a null body.
 */
package com.draranor.noisereducerv3.authenticationManager.api

import com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model.UserProfileResponse

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

interface GetUserProfile {
    @GET("accounts/v2/user/profile/nr-v1/")
    suspend fun getUserProfile(
        @Header("Authorization") token: String
    ): Response<UserProfileResponse>
}
