/*
 * Runs a queue of processing steps inside a foreground service and keeps a shared
 * ProcessStateStore, a bound listener and a progress notification in step with it. onStartCommand
 * attaches the store, goes foreground and reads the tracker JSON file. The result of that read
 * feeds beginProcess and then startProcessing, where prepareQueue skips finished steps and runNext
 * starts a ProcessRunner from ProcessorFactory with a ProcessCallbackImpl. That callback's
 * onFinish either starts the next step or calls finishProcessing, which stops the service. The
 * lock serialises the progress-estimation job with notification writes, and the process is written
 * back to the tracker file after each success, failure and finish.
 */
package com.draranor.noise_reducer_v3.newAppV1V3.data.service

import A9.ProcessNotifier
import B9.Analytics
import Q9.ProcessStateStore
import Q9.ProcessorFactory
import m9.ProcessOutputHandler
import o9.AppStrings
import t9.ProcessCallback
import t9.ProcessListener
import t9.ProcessResultCallback
import t9.ProcessRunner
import x9.ServiceRegistry
import x9.ServiceRegistry.NotificationProgress

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.SystemClock

import androidx.core.app.ServiceCompat

import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.ProcessFailureReason
import com.draranor.noise_reducer_v3.newAppV1V3.data.enums.Status
import com.draranor.noise_reducer_v3.newAppV1V3.data.models.Process
import com.draranor.noise_reducer_v3.newAppV1V3.data.models.ProcessParams
import com.draranor.noise_reducer_v3.newAppV1V3.domain.analytics.jobAnalytics.JobAnalytics
import com.draranor.noise_reducer_v3.newAppV1V3.domain.usecase.json.JsonUseCase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ProcessingService : Service() {

    /**
     * Set in beginProcess and cleared in finishProcessing; while true, tryStartNext and
     * loadTrackerInfo do nothing.
     */
    private var running: Boolean = false
    /**
     * The progress-estimation coroutine; it is read, replaced and cancelled only while holding
     * lock.
     */
    private var job : Job? = null
    /**
     * Replaced for every step in runNext; cancelRunner forwards to whichever runner was started
     * last.
     */
    private var runner: ProcessRunner? = null

    private var listener: ProcessListener? = null
    val processState = ProcessStateStore()
    private val processorFactory: ProcessorFactory by lazy { ProcessorFactory() }
    private val binder = ProcessingBinder()
    private val json = JsonUseCase()

    private val notifier = ProcessNotifier(this)
    /**
     * Held around job changes and notification updates, so a cancelled loop cannot post progress
     * after stopProcessing removed it.
     */
    private val lock = Any()
    /**
     * Kept in a field so onDestroy can compare it by reference with the registered provider;
     * yields null when the store has no snapshot.
     */
    private val notificationProvider: () -> NotificationProgress? = {
        processState.progressSnapshot(SystemClock.elapsedRealtime())?.let {
            NotificationProgress(it.title, it.progress)
        }
    }
    override fun onBind(intend: Intent?) = binder

    companion object

    override fun onCreate() {
        super.onCreate()
        ServiceRegistry.setProgressProvider(notificationProvider)
    }

    override fun onDestroy() {
        synchronized(lock) {
            job?.cancel()
            job = null
        }

        // Clears the registry only if it still holds this instance's provider, so a provider
        // registered by someone else is left alone.
        if (ServiceRegistry.progressProvider() == notificationProvider) {
            ServiceRegistry.setProgressProvider(null)
        }

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Sets the queue to IDLE before reading the tracker, which is the state prepareQueue needs
        // to run its skip loop; START_STICKY lets the system restart the service, and the restart
        // resumes from the file.
        processState.attach(this)
        processState.setQueueStatus(Status.IDLE)
        startForegroundSafely()
        loadTrackerInfo()
        return START_STICKY
    }

    /**
     * Cleanup runs on IO in the background while stopProcessing runs at once, so the service stops
     * without waiting for reporting or runner cancellation; any cleanup exception is ignored.
     */
    override fun onTimeout(startId: Int, fgsType: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                resetAnalytics()
                ServiceRegistry.reportStop("SYSTEM_FGS_TIMEOUT")
                cancelRunner()
            } catch (_: Exception) {}
        }

        stopProcessing(true, Status.CANCELED)
    }

    inner class ProcessingBinder : Binder() {
        fun service() = this@ProcessingService
    }

    fun isRunning() = running
    /**
     * This only writes the current process to the tracker file and reports true; within this class
     * the file is read back only by loadTrackerInfo on the next onStartCommand.
     */
    fun tryStartNext(): Boolean {
        if (running || !processState.canResume()) return false

        saveTracker(processState.currentProcess())
        return true
    }

    fun clearNotification() {
        notifier.cancelAll()
    }

    /**
     * Progress and errors are reset before the new process is set. A null process still goes
     * through here from the read-error path, and saveTracker then returns without writing.
     */
    fun beginProcess(data: Process?) {
        running = true
        processState.resetProgress()
        processState.resetErrors()
        processState.setCurrentProcess(data)

        if (data?.status != Status.FINISHED && JobAnalytics.isTrackable(data)) {
            saveTracker(data)
        }
    }

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    fun attachListener(listener: ProcessListener) {
        this.listener = listener
    }

    /**
     * If no notification can be built, the method returns without going foreground. If
     * startForeground throws, the service stops itself and reports the current process as FAILED.
     */
    private fun startForegroundSafely() {
        try {
            val notification = notifier.createNotification(AppStrings.strings().initializing, 0) ?: return
            // Android 15 and later also declare the media processing service type
            ServiceCompat.startForeground(
                this,
                150,
                notification,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROCESSING or
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                else
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } catch (e: Exception) {
            stopSelf()
            processState.currentProcess()?.status = Status.FAILED
            notifyListener()
        }
    }

    /**
     * Callers hold lock. The value is capped at 99 and truncated, so 42.6 shows 42, both 99.7 and
     * 100.0 show 99, and null shows 0.
     */
    private fun updateNotification(percent: Double?) {
        val p = factory()
        val t = p.notificationTitle(processState.currentProcess()?.processorType)

        val pInt = percent?.let { it.coerceAtMost(99.0).toInt() } ?: 0
        notifier.updateProgress(t, pInt)
    }

    /**
     * For time-based progress, the reported value is ignored and the estimate from elapsed
     * realtime is shown instead.
     */
    private fun updateProgress(progress: Double?) {
        synchronized(lock) {
            updateNotification(
                if (processState.isTimeBasedProgress())
                    processState.estimatedProgress(SystemClock.elapsedRealtime())
                else
                    progress
            )
        }
    }

    private fun resetAnalytics() {
        Analytics.setProcessingActive(false)
        Analytics.setQueueActive(false)
        Analytics.setExportActive(false)
        Analytics.setImportActive(false)
    }

    /**
     * This only runs from IDLE. After a step succeeds, runNext has already set IN_PROGRESS, so the
     * call returns at once, and only a fresh or resumed queue runs the skip loop.
     */
    private fun prepareQueue() {
        if (processState.queueStatus() != Status.IDLE) return

        // Skip steps that have not started or already succeeded
        while (
            (processState.currentStepIndex() == -1 || processState.stepStatus() == Status.SUCCEED) &&
            processState.currentProcess() != null
        ) processState.moveToNextStep()

        // Set even when no process is loaded; runNext then decides from isQueueRunning.
        processState.setQueueStatus(Status.IN_PROGRESS)
    }

    private fun startProcessing() {
        prepareQueue()
        runNext()
    }

    private fun factory() = processorFactory


    /**
     * The job and the progress notification are cancelled under lock before the result
     * notification is posted. stopForeground then removes the foreground notification and stopSelf
     * ends the service.
     */
    fun stopProcessing(showNotification : Boolean, status: Status) {
        synchronized(lock) {
            job?.cancel()
            job = null
            notifier.cancelProgress()
        }
        if (showNotification) {
            notifier.showResult(messageFor(status))
        }
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * Any status other than SUCCEED or CANCELED, such as NOT_PERMITTED, reads as a failure.
     */
    private fun messageFor(status: Status): String {
        return when (status) {
            Status.SUCCEED -> AppStrings.strings().successfullyCompleted
            Status.CANCELED -> AppStrings.strings().processCancelled
            else -> AppStrings.strings().processFailed
        }
    }

    fun notifyListener() {
        // With no current process, the listener is told FAILED.
        listener?.onStatusChanged(processState.currentProcess()?.status ?: Status.FAILED)
        listener?.onProgressChanged(processState.progressFlow().value)
        listener?.onProcessorChanged(processState.currentProcess()?.processorType)
        listener?.onStepChanged(processState.stepFlow().value)
    }

    /**
     * Fire-and-forget: the call returns before the write ends, and both the result and any error
     * are ignored.
     */
    fun saveTracker(data: Process?) {
        if (data == null) return
        CoroutineScope(Dispatchers.IO).launch {
            json.writeJson(this@ProcessingService, data, "ProcessingInfoTracker.json",
                object : ProcessResultCallback<Process> {
                    override fun onResult(data: Process) {}
                    override fun onError(throwable: Throwable, message: String?) {}
                })
        }
    }

    fun cancelRunner() {
        runner?.cancel()
    }

    /**
     * The step index is raised and the processor type copied before the branches run, and the type
     * becomes null when there is no next step. With no next step, the queue succeeds only if all
     * steps are done, and the index is set to stepCount, for example 3 for three steps. Otherwise
     * the process is failed unless it is already FINISHED. The !! calls throw if the step info,
     * processor type or process type is null.
     */
    private fun runNext() {
        if (processState.isQueueRunning()) {
            val nextProcess = processState.nextStep()
            processState.currentProcess()?.processorType = nextProcess?.processorType
            processState.setQueueStatus(Status.IN_PROGRESS)
            processState.setCurrentStepIndex(processState.currentStepIndex() + 1)

            if (nextProcess != null) {
                runner = processorFactory.create(nextProcess.processorType!!)
                runner!!.start(
                    ProcessParams(
                        processState.currentProcess()?.processInfo,
                        nextProcess.processInfo!!,
                        processState.currentProcess()?.processType!!,
                        ProcessCallbackImpl()
                    )
                )
            } else if (processState.areAllStepsDone()) {
                processState.setCurrentStepIndex(processState.stepCount())
                processState.currentProcess()?.status = Status.FINISHED
                processState.setQueueStatus(Status.SUCCEED)
                finishProcessing(Status.SUCCEED)
            } else if (processState.currentProcess()?.status != Status.FINISHED) {
                processState.currentProcess()?.status = Status.FAILED
                finishProcessing(Status.FAILED)
            }
        }
    }

    /**
     * Analytics are logged before finishQueue changes the state, and the listener is notified
     * before running is cleared. The queue hooks run after the service has been asked to stop, and
     * failure or cancellation deletes the output at the process's outputPath.
     */
    private fun finishProcessing(status: Status) {
        JobAnalytics.logJobEnd(processState.currentProcess(), status, processState.analyticsInfo())
        notifyListener()
        running = false
        processState.finishQueue()
        stopProcessing(true, status)

        when (status) {
            Status.SUCCEED -> processState.onQueueSucceeded()
            Status.FAILED, Status.CANCELED -> {
                processState.onQueueFailed()
                ProcessOutputHandler.deleteOutput(processState.currentProcess()?.processInfo?.outputPath)
            }
            else -> {}
        }
    }

    /**
     * onProgress calls this on every update, but the isActive guard keeps one loop at a time.
     * shouldEstimateProgress is checked before each wait, and the isActive recheck under lock
     * stops an update after stopProcessing has cancelled the job.
     */
    private fun startProgressLoop() {
        synchronized(lock) {
            if (job?.isActive != true && running) {
                // Refreshes the notification with the estimated progress every two seconds
                job = CoroutineScope(Dispatchers.Default).launch {
                    while (
                        isActive &&
                        processState.shouldEstimateProgress(SystemClock.elapsedRealtime())
                    ) {
                        delay(2000)
                        synchronized(lock) {
                            if (isActive) {
                                updateNotification(
                                    processState.estimatedProgress(SystemClock.elapsedRealtime())
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both outcomes start processing. On a read error the state is reset with a null process, so
     * prepareQueue's loop stops at once.
     */
    private fun loadTrackerInfo() {
        if (running) return
        CoroutineScope(Dispatchers.IO).launch {
            json.readJson(this@ProcessingService, "ProcessingInfoTracker.json", Process::class,
                object : ProcessResultCallback<Process> {
                    override fun onResult(data: Process) {
                        beginProcess(data)
                        CoroutineScope(Dispatchers.IO).launch { startProcessing() }
                    }

                    override fun onError(throwable: Throwable, message: String?) {
                        beginProcess(null)
                        CoroutineScope(Dispatchers.IO).launch { startProcessing() }
                    }
                })
        }
    }

    /**
     * One instance is created per started step; it turns runner events into store updates,
     * listener calls and tracker writes.
     */
    private inner class ProcessCallbackImpl : ProcessCallback {
        override fun onStart(message: String?) {
            processState.setStepStatus(Status.STARTED)
            processState.setProgress(0.0)

            processState.currentProcess()?.status = Status.IN_PROGRESS

            notifyListener()
        }

        /**
         * Reported progress is stored first, so the notification and the estimation loop see the
         * new value.
         */
        override fun onProgress(message: String?, progress: Double?, status: Status) {
            processState.updateProgress(progress, status)

            processState.currentProcess()?.status = status

            notifyListener()
            updateProgress(progress)
            startProgressLoop()
        }

        /**
         * This does not advance the queue; onFinish moves to the next step.
         */
        override fun onSuccess(message: String?) {
            processState.setStepStatus(Status.SUCCEED)
            processState.setFinalStatus(Status.SUCCEED)

            processState.currentProcess()?.status = Status.SUCCEED

            processState.setProgress(100.0)
            notifyListener()
            saveTracker(processState.currentProcess())
        }

        override fun onFailure(message: String?, status: Status, msgKey: ProcessFailureReason) {
            // The progress clock stops first, so estimation no longer advances for a failed step.
            processState.stopProgressClock()
            processState.setStepStatus(status)

            // Only this message is filtered; the status message, failure reason, final status and
            // last message are always stored.
            if (processState.shouldKeepError(msgKey, status))
                processState.setErrorMessage(message)

            processState.currentProcess()?.status = status

            processState.setStatusMessage(message)
            processState.setFailureReason(msgKey)
            processState.setFinalStatus(status)
            processState.setLastMessage(message)

            notifyListener()
            saveTracker(processState.currentProcess())
        }

        override fun onFinish(message: String?) {
            // The first branch must come before the plain FAILED branch, so a FAILED step on a
            // CANCELED process ends as a cancellation. Step statuses not listed here, such as
            // STARTED, take no branch.
            when {
                processState.stepStatus() == Status.FAILED &&
                        processState.currentProcess()?.status == Status.CANCELED -> {
                    finishProcessing(Status.CANCELED)
                }

                processState.stepStatus() == Status.FAILED -> {
                    processState.markFailed()
                    finishProcessing(Status.FAILED)
                }

                processState.stepStatus() == Status.SUCCEED -> {
                    processState.moveToNextStep()
                    // The next step is started on IO instead of finishing, and prepareQueue
                    // returns early because the queue is already IN_PROGRESS.
                    CoroutineScope(Dispatchers.IO).launch { startProcessing() }
                }

                processState.stepStatus() == Status.CANCELED -> {
                    finishProcessing(Status.CANCELED)
                }

                processState.stepStatus() == Status.NOT_PERMITTED ||
                        processState.stepStatus() == Status.FILE_SIZE_TOO_LARGE -> {
                    finishProcessing(Status.FAILED)
                }
            }

            // This also runs after finishProcessing has stopped the service, so the listener and
            // the tracker file get the final state.
            notifyListener()
            saveTracker(processState.currentProcess())
        }
    }
}
