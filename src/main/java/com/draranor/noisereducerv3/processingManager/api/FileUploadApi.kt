/*
 * Declares the multipart upload of an audio file to the v3 noise-reduction endpoint. The caller
 * builds the file part and the platform and bundle_id text parts. The Response wrapper returns
 * HTTP failures as status codes instead of exceptions.
 */
package com.draranor.noisereducerv3.processingManager.api

import com.draranor.noisereducerv3.processingManager.models.UploadFileResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming

interface FileUploadApi {

    @Multipart
    @POST("denoiser/v3/noise-reductions/upload/")
    @Streaming
    suspend fun uploadAudioFile(@Header("Authorization") token: String,
                              @Part file: MultipartBody.Part,
                              @Part("platform") platform: RequestBody,
                              @Part("bundle_id") bundleId: RequestBody
                              ): Response<UploadFileResponse>
}
