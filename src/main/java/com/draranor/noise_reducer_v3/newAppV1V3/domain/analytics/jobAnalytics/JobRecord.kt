package com.draranor.noise_reducer_v3.newAppV1V3.domain.analytics.jobAnalytics

/**
 * A tracked job and its state.
 *
 * `attempts` counts the starts of this job, beginning at 1.
 */
data class JobRecord(
    val jobId: String,
    val type: String,
    val attempts: Int,
    val state: State,
    val stage: String?,
) {
    /**
     * CANCELLED_PENDING lasts until the job is resumed or reported as cancelled.
     */
    enum class State { RUNNING, CANCELLED_PENDING }

}
