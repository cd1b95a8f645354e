package com.draranor.noise_reducer_v3.newAppV1V3.domain.analytics.jobAnalytics

/**
 * Records the outcome of processing jobs and reports each one through [Sink].
 *
 * The current job is kept in [Store] as a single [JobRecord] holding the job and
 * the number of attempts made for it. A cancelled job stays pending until it is
 * resumed ([resume]) or reported as cancelled, which happens when another job
 * starts or when a pending cancellation is flushed.
 *
 * All public entry points are synchronized.
 */
class JobOutcomeRecorder(
    private val store: Store,
    private val sink: Sink,
    private val newJobId: () -> String,
) {

    enum class Outcome { SUCCESS, FAILED, CANCELLED }

    interface Store {
        fun current(): JobRecord?
        fun save(record: JobRecord?)
    }

    interface Sink {
        fun send(action: String, record: JobRecord, reason: String? = null)
    }

    private var closed = false

    /** Reports a pending cancellation; only the first call on this instance does anything. */
    @Synchronized
    fun close() {
        if (closed) return
        // Set before reporting, so a second call returns at once.
        closed = true
        cancelIfPending(store.current())
    }

    /** Reports a pending cancellation, if there is one. */
    @Synchronized
    fun reportPendingCancellation() {
        cancelIfPending(store.current())
    }

    /**
     * Starts tracking a job and returns its id. A start for the job already being
     * tracked changes nothing; any other start first reports a pending cancellation.
     */
    @Synchronized
    fun start(jobId: String?, type: String): String {
        val current = store.current()
        // A null id never matches, so it always starts a new job. A matching id returns before
        // anything is reported or saved, so attempts and state stay as stored, even a pending
        // cancellation.
        if (jobId != null && current?.jobId == jobId) return jobId
        // The pending cancellation is reported before the new record replaces it in the store;
        // otherwise it would never be sent.
        cancelIfPending(current)
        // A new job always begins at attempt 1.
        val record = JobRecord(jobId ?: newJobId(), type, 1, JobRecord.State.RUNNING, null)
        store.save(record)
        sink.send(ACTION_START, record)
        return record.jobId
    }

    /**
     * Records how the current job ended. Outcomes for any other job are ignored; a
     * cancellation is kept pending instead of being reported right away.
     */
    @Synchronized
    fun finish(jobId: String?, outcome: Outcome, stage: String?, reason: String?) {
        val current = store.current() ?: return
        if (jobId == null || current.jobId != jobId) return
        // A null stage keeps the stage recorded earlier.
        val record = current.copy(stage = stage ?: current.stage)
        when (outcome) {
            // Nothing is sent yet; the job stays stored so resume() can continue it or a later
            // start or flush can report it.
            Outcome.CANCELLED -> store.save(record.copy(state = JobRecord.State.CANCELLED_PENDING))
            Outcome.SUCCESS -> report(ACTION_SUCCESS, record)
            Outcome.FAILED -> report(ACTION_FAILED, record, reason)
        }
    }

    /**
     * Restarts a pending cancelled job as its next attempt and returns its id, or
     * `null` if no cancelled job is pending.
     */
    @Synchronized
    fun resume(): String? {
        val current = store.current() ?: return null
        // A running job cannot be resumed, so this returns null.
        if (current.state != JobRecord.State.CANCELLED_PENDING) return null
        store.save(
            current.copy(
                attempts = current.attempts + 1,
                state = JobRecord.State.RUNNING,
            ),
        )
        return current.jobId
    }

    private fun cancelIfPending(record: JobRecord?) {
        if (record?.state == JobRecord.State.CANCELLED_PENDING) {
            report(ACTION_CANCELLED, record)
        }
    }

    // A reported job is finished, so it is cleared from the store first.
    private fun report(action: String, record: JobRecord, reason: String? = null) {
        store.save(null)
        sink.send(action, record, reason)
    }

    companion object {
        private const val ACTION_START = "start"
        private const val ACTION_SUCCESS = "success"
        private const val ACTION_FAILED = "failed"
        private const val ACTION_CANCELLED = "cancelled"
    }

}
