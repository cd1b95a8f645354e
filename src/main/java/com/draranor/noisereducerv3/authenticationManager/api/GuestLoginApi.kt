/*
 * Retrofit endpoint for guest login. Besides the request body, it sends the caller's signature and
 * timestamp as the X-Signature and X-timestamp headers.
 */
package com.draranor.noisereducerv3.authenticationManager.api

import com.draranor.noisereducerv3.authenticationManager.models.GuestLoginRequest
import com.draranor.noisereducerv3.authenticationManager.models.GuestLoginResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface GuestLoginApi {
    @POST("accounts/v1/login/guest/google/")
    suspend fun loginAsGuest(
        @Header("X-Signature") hashSign: String,
        @Header("X-timestamp") currentTime: String,
        @Body body : GuestLoginRequest
    ): Response<GuestLoginResponse>
}
