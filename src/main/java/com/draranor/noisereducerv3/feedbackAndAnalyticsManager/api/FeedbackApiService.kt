/*
 * Retrofit endpoints for reporting on a noise reduction. Analytics and feedback are posted against
 * a noise-reduction id, with the Authorization value passed through exactly as the caller supplies
 * it. The list of feedback choices is fetched with no header at all.
 */
package com.draranor.noisereducerv3.feedbackAndAnalyticsManager.api

import com.draranor.noisereducerv3.authenticationManager.models.AnlyticsModel
import com.draranor.noisereducerv3.authenticationManager.models.FeedbackChoiceDto
import com.draranor.noisereducerv3.authenticationManager.models.FeedbackRequestDto
import com.draranor.noisereducerv3.authenticationManager.models.FeedbackResponseDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface FeedbackApiService {

    /**
     * Returning Response<Any> lets the caller check the HTTP status itself, without mapping the
     * reply to a typed body.
     */
    @POST("denoiser/v1/noise-reductions/{id}/analytics/")
    suspend fun submitAnalytics(
        @Header("Authorization") token: String,
        @Path("id") noiseReductionId: Int,
        @Body analyticsModel: AnlyticsModel
    ): Response<Any>

    /**
     * The parsed list is returned directly, so a non-2xx reply surfaces as a thrown HttpException.
     */
    @GET("denoiser/v1/noise-reductions/feedback-choices/")
    suspend fun getFeedbackChoices(): List<FeedbackChoiceDto>

    @POST("denoiser/v1/noise-reductions/{id}/feedback/")
    suspend fun submitFeedback(
        @Header("Authorization") token: String,
        @Path("id") noiseReductionId: Int,
        @Body feedbackDto: FeedbackRequestDto
    ): FeedbackResponseDto

}
