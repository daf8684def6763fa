/*
 * Finishes an SDK initialization attempt and keeps the shared InitState flags in step with it.
 * onInitSuccess and onInitError each copy and clear the pending listeners, set initComplete,
 * initReady and initRunning, and post a notifier to the UI executor. Each then reports a timed
 * system UserEvent and closes initMetric. resetIfOptionsChanged runs only against a ready SDK and
 * clears initReady when stored state no longer matches the given options. setWrapperName and
 * startDeviceStatusService are standalone setup steps that touch shared preferences and the
 * platform service.
 */
package io.privonor.core.net

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import io.privonor.internal.InitType
import io.privonor.logger.LogTag
import io.privonor.monitoring.AsyncTimer
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.PlaytimeExtensions
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.PlaytimeParams
import io.privonor.sdk.internal.CampaignStorage
import io.privonor.sdk.internal.DeviceStatusService
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException

/**
 * Holds per-attempt context: the preference store used for first-init and option comparisons,
 * whether this run is automatic or explicit, and the timer that the callbacks finish or cancel.
 */
internal class SdkInitializer(val context: Context, val sharedPref: PreferenceStore, val initType: InitType, val initMetric: AsyncTimer) {

    /**
     * Set to true only by resetIfOptionsChanged, when the SDK hash in the options differs from the
     * one stored under "h"; nothing in this class clears it.
     */
    var resetRequired: Boolean = false
    /**
     * Start of the attempt in System.nanoTime units. Both callbacks report (now - initStartTime) /
     * 1_000_000 as milliseconds, so it must be set from System.nanoTime before they run.
     */
    var initStartTime: Long = 0

    /**
     * Marks initialization done and notifies waiting listeners. When externalUserIdChanged is true
     * it also reports the finish event, flushes events queued during init and finishes initMetric;
     * otherwise it cancels initMetric without reporting.
     */
    fun onInitSuccess(context: Context, userData: PlaytimeParams?, externalUserIdChanged: Boolean) {
        LoggerHolder.logger.value.info("Initialized successfully.").withTag(LogTags.INIT).log()
        // The notifier gets its own copy, so clearing the shared queue right after does not empty
        // the list it will iterate on the UI thread.
        val defensiveCopy = ArrayList(InitState.mPendingListeners)
        InitState.mPendingListeners.clear()
        // Success leaves the SDK complete and ready with no run in progress; onInitError sets the
        // first two to false instead.
        InitState.initComplete.set(true)
        InitState.initReady.set(true)
        InitState.initRunning.set(false)
        executorScope.value.ui(
            InitialisationFinishedNotifier(
                defensiveCopy
            )
        )
        if (externalUserIdChanged) {
            try {
                val map: MutableMap<String, Any> = HashMap()
                // Elapsed milliseconds: a start 2_500_000_000 ns before now gives 2500.
                map["duration"] = (System.nanoTime() - initStartTime) / 1_000_000
                val firstInit = sharedPref.get("FirstInitFinished", false)
                // The first successful finish ever reports first_init_finished and stores
                // FirstInitFinished=true. Later finishes report auto_init_finished for
                // InitType.AUTO and init_finished otherwise.
                val eventName = when {
                    !firstInit -> {
                        // The flag is written before the event is sent, so a send failure below
                        // still counts this as the first finish.
                        sharedPref.put("FirstInitFinished", true)
                        "first_init_finished"
                    }

                    initType == InitType.AUTO -> "auto_init_finished"
                    else -> "init_finished"
                }

                val event = UserEvent(eventName, UserEventType.SYSTEM, map, HashMap(), userData)
                ServiceLocator.userEventSender.value.send(context, event, null)

                // Send the events that were queued while the SDK was initializing
                val sender = ServiceLocator.userEventSender.value
                // Events queued while initializing are sent only after the finish event, in queue
                // order, and each is removed from the queue once sent. If any send throws, the
                // catch ends the flush and that event and the remaining ones stay queued.
                val pendingIterator = UserEventSender.pendingEvents.iterator()
                while (pendingIterator.hasNext()) {
                    sender.send(context, pendingIterator.next(), null)
                    pendingIterator.remove()
                }
            } catch (e: Exception) {
                LogHelper.logException(
                    LoggerHolder.logger.value.warn("Exception while sending user event"),
                    arrayOf(logTag),
                    e
                )
            }
            // initMetric is finished here only on the reporting path, and the else branch cancels
            // it. Send exceptions are caught above, so finish() is still reached.
            initMetric.finish()
        } else initMetric.cancel()
    }

    companion object {
        @JvmField
        val logTag: LogTag = LogTags.INIT

        /**
         * Check whether the user has changed options since the SDK was initialized
         * @param options to check
         */
        @JvmStatic
        fun resetIfOptionsChanged(initializer: SdkInitializer, options: PlaytimeOptions?) {
            // Nothing is compared unless init is ready. Checks run in a fixed order, and the first
            // mismatch clears initReady and returns, so later checks are skipped. A null options
            // object or field skips the user ID, hash and profile checks, while params and
            // extensions still compare against null.
            if (InitState.initReady.get()) {
                // Check if user id has changed
                val userId = options?.userId
                // A null userId skips this check. Otherwise it is compared with the value under
                // "g", which defaults to empty, so any non-empty ID counts as changed when nothing
                // is stored.
                if (userId != null) {
                    val oldId = initializer.sharedPref.get("g", "")
                    if (userId != oldId) {
                        LoggerHolder.logger.value.info("External user ID has been updated. Resetting initialization to update user state.")
                            .withTag(LogTags.INIT).log()
                        InitState.initReady.set(false)
                        return
                    }
                }

                // Check if SDK hash has changed
                val sdkHash = options?.sdkHash
                if (sdkHash != null) {
                    val currentHash = initializer.sharedPref.getObject("h", String::class.java, null)
                    if (sdkHash != currentHash) {
                        // Besides clearing initReady, a new hash sets resetRequired on initializer
                        // and is written into the shared config straight away.
                        initializer.resetRequired = true

                        val config = ServiceLocator.config()
                        config.sdkHash = sdkHash
                        LoggerHolder.logger.value.info("SDK hash has been updated. Resetting initialization to update user state.")
                            .withTag(LogTags.INIT).log()
                        InitState.initReady.set(false)
                        return
                    }
                }

                // Check if playtime params have changed
                val userData: PlaytimeParams = PlaytimeParamsHolder.params()
                val optionParams = options?.params
                // The comparison is skipped only when the stored params are empty and options
                // carry a non-null but empty params object, so empty versus empty counts as
                // unchanged. By contrast, stored empty params with options.params null still
                // reset.
                if (!userData.isEmpty() || optionParams == null || !optionParams.isEmpty()) {
                    if (optionParams != userData) {
                        LoggerHolder.logger.value.info("Playtime params have been updated. Resetting initialization to update user state.").withTag(LogTags.INIT).log()
                        InitState.initReady.set(false)
                        return
                    }
                }
                // Check if playtime extensions have changed
                val storedExtensions = initializer.sharedPref.getObject("PlaytimeSubIds", String::class.java, null)
                // Stored extensions are parsed from the JSON under "PlaytimeSubIds" and compared
                // by equality with the options' extensions; null options compare against null.
                if (PlaytimeExtensions.fromJson(storedExtensions) != options?.extensions) {
                    LoggerHolder.logger.value.info("Playtime extensions have been updated. Resetting initialization to update user state.").withTag(LogTags.INIT).log()
                    InitState.initReady.set(false)
                    return
                }

                // Check if user profile has updated
                val userProfile = options?.userProfile
                // The profile is compared only when config_UsePublisherProfileData is stored as
                // true and a userProfile is given. The gender under "bb" is checked against
                // backendGender and the date parsed from "bc" against birthday. Unlike the checks
                // above this one does not return, being the last.
                if (initializer.sharedPref.get("config_UsePublisherProfileData", false)) {
                    val gender = initializer.sharedPref.get("bb", "")
                    val birthdayString = initializer.sharedPref.get("bc", "")
                    val birthday = CampaignStorage.parseDate(birthdayString)
                    if (userProfile != null) {
                        if (gender != userProfile.backendGender || birthday != userProfile.birthday) {
                            InitState.initReady.set(false)
                            LoggerHolder.logger.value.info("User profile has been updated. Resetting initialization to update user state.")
                                .withTag(LogTags.INIT)
                                .log()
                        }
                    }
                }
            }
        }

        /**
         * Stores the SDK wrapper name, defaulting to Java
         */
        @JvmStatic
        fun setWrapperName(initializer: SdkInitializer, name: String?) {
            var name = name
            // A null name falls back to "Java". An empty string is ignored, and a name equal to
            // the current one causes no write.
            if (name == null) {
                name = "Java"
            }
            val oldName = WrapperName.current
            if (!TextUtils.isEmpty(name) && name != oldName.get()) {
                // The in-memory WrapperName is updated first, and the value is persisted through
                // ServiceLocator.sharedPref, not through initializer.sharedPref.
                oldName.set(name)
                ServiceLocator.sharedPref.value.put("PRIVONOR_SDK_WRAPPER_NAME", name)
            }
        }

        @JvmStatic
        fun onInitError(initializer: SdkInitializer, context: Context, exception: PlaytimeException, userData: PlaytimeParams?) {
            // Mirrors onInitSuccess with a failure outcome: listeners receive the exception
            // through InitialisationErrorNotifier and all three flags end false. An error event is
            // always attempted, and initMetric is always finished with true.
            val defensiveCopy = ArrayList(InitState.mPendingListeners)
            InitState.mPendingListeners.clear()
            InitState.initComplete.set(false)
            InitState.initReady.set(false)
            InitState.initRunning.set(false)
            executorScope.value.ui(
                InitialisationErrorNotifier(
                    defensiveCopy,
                    exception
                )
            )
            val messages: MutableMap<String, Any> = LinkedHashMap()
            // The exception message goes into the event's second map only when it is non-null.
            exception.message?.let { messages["ErrorMessage"] = it }

            val initMap: MutableMap<String, Any> = LinkedHashMap()
            initMap["duration"] = (System.nanoTime() - initializer.initStartTime) / 1_000_000
            // FirstInitFinished is read but never set here, so failed attempts keep reporting
            // first_init_finished_error until a success has stored the flag.
            val firstInit = initializer.sharedPref.get("FirstInitFinished", false)
            val initType = initializer.initType
            try {
                val failedEvent = when {
                    !firstInit -> "first_init_finished_error"
                    initType === InitType.AUTO -> "auto_init_finished_error"
                    else -> "init_finished_error"
                }

                val event = UserEvent(failedEvent, UserEventType.SYSTEM, initMap, messages, userData)
                ServiceLocator.userEventSender.value.send(context, event, null)
            } catch (e: Exception) {
                LogHelper.logException(
                    LoggerHolder.logger.value.warn("Exception while sending user event"),
                    arrayOf(logTag),
                    e
                )
            }

            // An ErrorReport is sent only for failures outside the listed kinds: the exact message
            // "Not available for this user", or any Google Play Services availability, timeout,
            // SSL handshake or connection error anywhere in the cause chain. For example, a
            // ConnectException wrapped inside the PlaytimeException is not reported.
            if (exception.message != "Not available for this user" &&
                !ThrowableUtils.isInstanceInCauseChain(exception, GooglePlayServicesNotAvailableException::class.java) &&
                !ThrowableUtils.isInstanceInCauseChain(exception, GooglePlayServicesRepairableException::class.java) &&
                !ThrowableUtils.isInstanceInCauseChain(exception, TimeoutException::class.java) &&
                !ThrowableUtils.isInstanceInCauseChain(exception, SocketTimeoutException::class.java) &&
                !ThrowableUtils.isInstanceInCauseChain(exception, SSLHandshakeException::class.java) &&
                !ThrowableUtils.isInstanceInCauseChain(exception, ConnectException::class.java)
            ) {
                val report = ErrorReport("init")
                report.message = "Error while initializing the SDK"
                report.exception = exception
                report.send()
            }

            initializer.initMetric.finish(true)
        }

        @JvmStatic
        fun startDeviceStatusService(initializer: SdkInitializer, context: Context) {
            // RequestLogger is started even if starting the service fails below.
            RequestLogger.start(context)
            try {
                val intent = Intent(context, DeviceStatusService::class.java)
                // On Android O (API 26) and later the service is also bound from the application
                // context with BIND_AUTO_CREATE, and the connection is kept in
                // CampaignInitializer.CONNECTION. Older versions only start it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val connection = DeviceStatusConnection()
                    context.applicationContext.bindService(
                        intent,
                        connection,
                        Context.BIND_AUTO_CREATE
                    )

                    CampaignInitializer.CONNECTION = connection
                }
                context.startService(intent)
                LoggerHolder.logger.value.trace("Started DeviceStatusService")
                    .withTag(logTag).log()
            } catch (e: Exception) {
                // Any failure while binding or starting is logged as a warning and not rethrown,
                // so the caller continues.
                LogHelper.logException(
                    LoggerHolder.logger.value.warn("Could not start DeviceStatusService"),
                    arrayOf(logTag),
                    e
                )
            }
        }
    }
}
