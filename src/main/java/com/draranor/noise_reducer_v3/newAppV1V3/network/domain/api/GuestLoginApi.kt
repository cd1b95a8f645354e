/*
 * Declares two Retrofit guest-login calls to URLs the caller supplies, both parsing a
 * GuestLoginResponse. One sends a signed, timestamped GuestLoginRequest body; the other sends only
 * an App-End-Secret header and no body.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.domain.api

import com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model.GuestLoginRequest
import com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model.GuestLoginResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface GuestLoginApi {
    @POST
    suspend fun loginAsGuest(
        @Url url: String,
        @Header("X-Signature") signature: String,
        @Header("X-timestamp") timestamp: String,
        @Body request: GuestLoginRequest
    ): Response<GuestLoginResponse>

    @POST
    suspend fun loginAsGuestForVms(
        @Url url: String,
        @Header("App-End-Secret") appEndSecret: String
    ) : Response<GuestLoginResponse>
}
