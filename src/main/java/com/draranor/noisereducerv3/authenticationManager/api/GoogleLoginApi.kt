/*
 * Retrofit endpoint that posts a Google login request. It sends no Authorization header, because
 * this call comes before a token exists.
 */
package com.draranor.noisereducerv3.authenticationManager.api

import com.draranor.noisereducerv3.authenticationManager.models.GoogleLoginRequest
import com.draranor.noisereducerv3.authenticationManager.models.GoogleLoginServerResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface GoogleLoginApi {
    @POST("accounts/v1/login/google/")
    suspend fun loginWithGoogle(
       @Body body : GoogleLoginRequest
    ): Response<GoogleLoginServerResponse>
}
