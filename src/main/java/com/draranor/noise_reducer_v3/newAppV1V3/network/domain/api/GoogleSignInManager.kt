/*
 * Runs a Google sign-in that ends in a backend login. getSignInIntent supplies the Intent to
 * launch, and the Intent that comes back is passed to signInwithGoogle. That method reads the
 * account and exchanges its server auth code at Google's OAuth token endpoint for an access token.
 * It then sends the access token, the ID token and the optional guest token through
 * GoogleLoginRepository. Only full success invokes the callback with the returned key; each call
 * to getGoogleSignInClient builds a new client from the same options.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.network.domain.api

import B9.AuthConfig
import B9.Analytics

import C9.AppServices

import E9.GoogleLoginRepository

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.gson.annotations.SerializedName
import com.draranor.noise_reducer_v3.newAppV1V3.network.domain.model.GoogleLoginServerResponse

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class GoogleSignInManager(private val context: Context) {

    private val webClientId = AuthConfig.webClientId
    private val clientSecret = AuthConfig.clientSecret
    private val googleLoginRepository = GoogleLoginRepository(AppServices.getLoginApi())


    /**
     * Built on first use, so no Retrofit instance exists until a sign-in reaches the code
     * exchange. The base URL ends in a slash so the relative "token" path resolves under it.
     */
    private val tokenService: GoogleTokenService by lazy {
        val retrofit = Retrofit.Builder()
            .baseUrl("https://oauth2.googleapis.com/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        retrofit.create(GoogleTokenService::class.java)
    }

    private fun getGoogleSignInClient(): GoogleSignInClient {
        // requestServerAuthCode is what lets account.serverAuthCode be non-null later; without it
        // every sign-in would stop at that null check. The same web client ID is later sent as
        // client_id in the exchange.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(webClientId)
            .requestServerAuthCode(webClientId)
            .requestEmail()
            .requestProfile()
            .build()
        return GoogleSignIn.getClient(context, gso)
    }

    fun getSignInIntent(): Intent = getGoogleSignInClient().signInIntent

    /**
     * Returns true only after the backend login succeeds and onsuccess has run. A null Intent, a
     * failed task, a missing code or token, a failed exchange, a failed login or any thrown
     * Exception all give false. Example: a valid account whose exchange throws returns false from
     * the inner catch without reaching the repository.
     */
    suspend fun signInwithGoogle(data: Intent?, guestAuthToken: String?, onsuccess: (String) -> Unit): Boolean {
        return try {
            if (data == null) {
                Log.e("GoogleSignIn", "Intent data is null")
                return false
            }
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            // getSignedInAccountFromIntent returns an already completed Task, so isSuccessful and
            // result are read here without awaiting.
            if (task.isSuccessful) {
                val account =
                    task.result as GoogleSignInAccount?
                val idToken = account!!.idToken
                val serverAuthCode = account.serverAuthCode
                val fullname = account.displayName
                val email = account.email
                val imageUrl: Uri? = account.photoUrl
                // When photoUrl is null, toString on the nullable Uri passes the text "null".
                Analytics.logProfilePhoto(imageUrl.toString())
                if (serverAuthCode != null) {
                    // 2. Exchange auth code for access token and refresh token
                    val tokenResponse = try {
                        // An HTTP or network error from the suspend call throws here, and this
                        // return leaves the whole function with false.
                        tokenService.getAccessToken(webClientId, clientSecret, serverAuthCode)
                    } catch (e: Exception) {
                        return false
                    }
                    val accessToken = tokenResponse.accessToken
                    val refreshToken = tokenResponse.refreshToken
                    // The accessToken check covers the Gson case noted on TokenResponse. A missing
                    // ID token also stops the flow before any backend call.
                    if (accessToken != null && idToken != null) {
                        // 3. Send accessToken and idToken to backend
                        val result = googleLoginRepository.login(accessToken, idToken, guestAuthToken)
                        if (result.isSuccess) {
                            // getOrThrow cannot throw here because isSuccess was checked first.
                            // The caller receives the key before true is returned.
                            onsuccess(result.getOrThrow().key)
                            true
                        } else {
                            Log.e("GoogleSignIn", "Server login failed", result.exceptionOrNull())
                            false
                        }
                    } else {
                        false
                    }
                } else {
                    false
                }
            } else {
                val exception = task.exception
                if (exception is ApiException) {
                    when (exception.statusCode) {
                        com.google.android.gms.common.api.CommonStatusCodes.DEVELOPER_ERROR -> {
                        }

                        com.google.android.gms.common.api.CommonStatusCodes.ERROR -> {

                        }

                        com.google.android.gms.common.api.CommonStatusCodes.NETWORK_ERROR -> {

                        }

                        com.google.android.gms.common.api.CommonStatusCodes.INTERNAL_ERROR -> {

                        }

                        com.google.android.gms.common.api.CommonStatusCodes.SIGN_IN_REQUIRED -> {

                        }

                        com.google.android.gms.common.api.CommonStatusCodes.INVALID_ACCOUNT -> {

                        }

                        com.google.android.gms.common.api.CommonStatusCodes.RESOLUTION_REQUIRED -> {

                        }

                        else -> {
                            exception.statusCode
                        }
                    }
                }
                // Whatever the exception or status code, a failed task yields false.
                false
            }
        } catch (e: Exception) {
            Log.e("GoogleSignIn", "Unexpected error in signInwithGoogle", e)
            false
        }
    }

    fun signOut() {
        // Uses a freshly built client with the same options. The returned Task is not awaited, so
        // sign-out may still be running when this returns.
        getGoogleSignInClient().signOut()
    }

    // Retrofit interface for Google token endpoint
    interface GoogleTokenService {
        /**
         * grantType defaults to authorization_code, so callers pass only the client ID, the secret
         * and the code, as signInwithGoogle does.
         */
        @FormUrlEncoded
        @POST("token")
        suspend fun getAccessToken(
            @Field("client_id") clientId: String,
            @Field("client_secret") clientSecret: String,
            @Field("code") code: String,
            @Field("grant_type") grantType: String = "authorization_code"
        ): TokenResponse
    }

    /**
     * Fields map from the endpoint's snake_case JSON. Gson fills them reflectively, so a field
     * missing from the reply can be null even where the Kotlin type is non-null.
     */
    data class TokenResponse(
        @SerializedName("access_token") val accessToken: String,
        @SerializedName("refresh_token") val refreshToken: String?,
        @SerializedName("expires_in") val expiresIn: Int,
        @SerializedName("token_type") val tokenType: String,
        @SerializedName("id_token") val idToken: String?
    )
}
