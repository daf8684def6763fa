/*
 * Groups the separate steps used to tear the SDK down: aborting in-flight init, stopping services
 * and background work, resetting init, registration and studio state, restoring the crash handler
 * and dropping listeners. Each step catches any Exception and only logs it at trace level under
 * the deinit tag, so a failing step never throws to its caller. The steps act on shared singletons
 * such as InitFlags and PrivonorSdkBootstrap rather than on state of their own.
 */
package io.privonor.core.net

import android.content.Context

import io.privonor.sdk.studio.PlaytimeStudio

@Suppress("TooGenericExceptionCaught")
internal object SdkDeinitializer {

    /**
     * Volatile, so a value written on one thread is seen by others. No step in this object reads
     * or sets it.
     */
    @Volatile
    internal var deinitInProgress: Boolean = false

    /**
     * Pending callbacks are dropped only when an init is marked running, but
     * CampaignInitializer.pending is cleared in every case.
     */
    fun abortInFlightInit() {
        try {
            if (InitFlags.running.get()) {
                InitFlags.running.set(false)
                InitFlags.pendingCallbacks.clear()
            }
            CampaignInitializer.pending.clear()
        } catch (e: Exception) {
            LoggerHolder.logger.value.trace("deinit step 'abortInFlightInit' failed: ${e.message}")
                .withTag(deinit).log()
        }
    }

    fun stopServices(context: Context) {
        try {
            CampaignInitializer.stop(context)
        } catch (e: Exception) {
            LoggerHolder.logger.value.trace("deinit step 'stopServices' failed: ${e.message}")
                .withTag(deinit).log()
        }
    }

    /**
     * Unlike abortInFlightInit, this clears every flag and the callback list unconditionally.
     */
    fun resetInitializationState() {
        try {
            InitFlags.running.set(false)
            InitFlags.completed.set(false)
            InitFlags.failed.set(false)
            InitFlags.pendingCallbacks.clear()
            InitFlags.initialized = false
        } catch (e: Exception) {
            LoggerHolder.logger.value.trace("deinit step 'resetInitializationState' failed: ${e.message}")
                .withTag(deinit).log()
        }
    }

    /**
     * The cast to RegistrationManager throws if registrationLifecycle holds another type. That
     * exception is caught and logged like any other failure.
     */
    fun resetRegistrationFlow() {
        try {
            (PrivonorSdkBootstrap.registrationLifecycle.value as RegistrationManager).failPendingListeners()
        } catch (e: Exception) {
            LoggerHolder.logger.value.trace("deinit step 'resetRegistrationFlow' failed: ${e.message}")
                .withTag(deinit).log()
        }
    }

    fun resetStudioState() {
        try {
            PlaytimeStudio.resetInternal()
        } catch (e: Exception) {
            LoggerHolder.logger.value.trace("deinit step 'resetStudioState' failed: ${e.message}")
                .withTag(deinit).log()
        }
    }

    /**
     * The saved previous handler is restored only if the installed one is still the default
     * (identity check), so a handler set later by other code stays in place. The holder is cleared
     * either way.
     */
    fun restoreUncaughtExceptionHandler() {
        try {
            val installed = UncaughtExceptionHandlerHolder.installed
            if (installed != null) {
                if (Thread.getDefaultUncaughtExceptionHandler() === installed) {
                    Thread.setDefaultUncaughtExceptionHandler(installed.previousHandler)
                }
                UncaughtExceptionHandlerHolder.installed = null
            }
        } catch (e: Exception) {
            LoggerHolder.logger.value.trace("deinit step 'restoreUncaughtExceptionHandler' failed: ${e.message}")
                .withTag(deinit).log()
        }
    }

    /**
     * The safe cast makes this a no-op when appStateNotifier is not an ActivityStateNotifier.
     */
    fun unregisterLifecycleCallbacks() {
        try {
            (PrivonorSdkBootstrap.appStateNotifier.value as? ActivityStateNotifier)?.unregisterCallbacks()
        } catch (e: Exception) {
            LoggerHolder.logger.value.trace("deinit step 'unregisterLifecycleCallbacks' failed: ${e.message}")
                .withTag(deinit).log()
        }
    }

    /**
     * Uses four independent try blocks, so a failure while clearing one listener does not stop the
     * others from being cleared.
     */
    fun clearListeners() {
        try {
            val eventManager = PrivonorSdkBootstrap.eventManager.value
            eventManager.listener = null
            eventManager.eventNameMap.clear()
            PlaytimeEventListener.pendingEvents.clear()
        } catch (e: Exception) {
            LoggerHolder.logger.value.trace("deinit step 'clearEventManager' failed: ${e.message}").withTag(deinit)
                .log()
        }
        try {
            (PrivonorSdkBootstrap.catalog.value as CatalogListenerHolder).listener = null
        } catch (e: Exception) {
            LoggerHolder.logger.value.trace("deinit step 'clearCatalogListener' failed: ${e.message}")
                .withTag(deinit).log()
        }
        try {
            PrivonorSdkBootstrap.eventManager.value.listener = null
        } catch (e: Exception) {
            LoggerHolder.logger.value.trace("deinit step 'clearEventListener' failed: ${e.message}")
                .withTag(deinit).log()
        }
        try {
            // The ClickNotifier clear is handed to executorScope's cpu block rather than called
            // directly.
            ExecutorUtils.executorScope.value.cpu { ClickNotifier.listeners.clear() }
        } catch (e: Exception) {
            LoggerHolder.logger.value.trace("deinit step 'clearClickNotifier' failed: ${e.message}")
                .withTag(deinit).log()
        }
    }

    fun cancelBackgroundWork(context: Context) {
        try {
            WorkManagerHelper.cancelWorkManagerTasks(context)
        } catch (e: Exception) {
            LoggerHolder.logger.value.trace("deinit step 'cancelBackgroundWork' failed: ${e.message}")
                .withTag(deinit).log()
        }
    }
}
