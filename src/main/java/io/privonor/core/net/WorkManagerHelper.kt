/*
 * Schedules, prunes and cancels the SDK's WorkManager jobs. Each entry point returns early outside
 * the main process. Each one also catches its own exceptions and logs them instead of rethrowing.
 * Unique work names and tags together identify the jobs; cancelWorkManagerTasks clears both kinds.
 */
package io.privonor.core.net

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import io.privonor.sdk.internal.IdleDeviceWorker
import java.util.concurrent.TimeUnit

internal object WorkManagerHelper {
    private val logTag = LogTags.WORK_MANAGER

    /**
     * Schedules the [IdleDeviceWorker] as unique work, delayed by one minute
     * and with a linear backoff of 30 seconds.
     *
     * @param context The context
     * @param policy The policy for already existing work
     */
    fun scheduleIdleDeviceWorker(
        context: Context?,
        policy: ExistingWorkPolicy?,
    ) {
        // Outside the main process nothing is enqueued; a debug line is logged instead.
        if (!isMainProcess()) {
            LoggerHolder.logger.value.debug("WorkManager can only be triggered on main process")
                .withTag(logTag)
                .log()
            return
        }
        try {
            // The tag and the unique name are the same string, so cancelWorkManagerTasks can reach
            // this work both ways.
            val workRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(
                    IdleDeviceWorker::class.java
            ).setInitialDelay(
                    1L,
                    TimeUnit.MINUTES
            )
                .addTag("IdleDeviceWorker")
                .setBackoffCriteria(BackoffPolicy.LINEAR, 30L, TimeUnit.SECONDS)
                .build()

            // A null context or null policy throws at the !! and ends up in the catch below as an
            // error log; nothing is enqueued.
            WorkManager.getInstance(context!!)
                .enqueueUniqueWork("IdleDeviceWorker", policy!!, workRequest)
        } catch (e: Exception) {
            LogUtils.logWithTags(
                LoggerHolder.logger.value.error("Unable to startIdleDeviceWorker"),
                arrayOf(logTag),
                e
            )
        }
    }

    /**
     * Prunes finished WorkManager work if less than 500 MB of storage is free
     * or the free storage is unknown.
     *
     * @param context The context
     */
    fun cleanUpWorkManager(context: Context?) {
        if (!isMainProcess()) {
            LoggerHolder.logger.value.debug("WorkManager can only be triggered on main process")
                .withTag(logTag)
                .log()
            return
        }
        try {
            val freeStorage = DeviceInfoCollector.getInternalStorageFreeBytes()
            // 524288000 bytes is 500 × 1024 × 1024. A null reading also prunes, so an unknown
            // storage size counts as low storage.
            if (freeStorage == null || freeStorage < 524288000L) {
                WorkManager.getInstance(context!!).pruneWork()
            }
            LoggerHolder.logger.value.trace("WorkManager clean-up done")
                .withTag(logTag)
                .log()
        } catch (e: Exception) {
            LogUtils.logWithTags(LoggerHolder.logger.value.error("Unable to clean up"), arrayOf(logTag), e)
        }
    }

    /**
     * Cancels the WorkManager tasks created by the SDK.
     *
     * @param context The context
     */
    fun cancelWorkManagerTasks(context: Context?) {
        // A null context returns silently, before the process check and with no log line.
        if (context == null) {
            return
        }

        if (!isMainProcess()) {
            LoggerHolder.logger.value.info("WorkManager can only be cancelled on main process")
                .withTag(LogTags.WORK_CANCELLATION)
                .log()
            return
        }

        try {
            val workManager = WorkManager.getInstance(context)

            // Cancel unique work
            workManager.cancelUniqueWork("IdleDeviceWorker")
            workManager.cancelUniqueWork("RUN_TRIGGER")

            // Cancel tagged work
            workManager.cancelAllWorkByTag("IdleDeviceWorker")
            workManager.cancelAllWorkByTag("TriggerWorker")
            workManager.cancelAllWorkByTag("ReadUploadWorker")

            LoggerHolder.logger.value.info("WorkManager tasks cancelled")
                .withTag(LogTags.WORK_CANCELLATION)
                .log()
        } catch (e: Exception) {
            LogUtils.logWithTags(
                LoggerHolder.logger.value.error("Unable to cancel WorkManager tasks"),
                arrayOf(LogTags.WORK_CANCELLATION),
                e
            )
        }
    }
}
