/*
 * Tracks one in-flight registration: the pending value, a registering flag and the listeners
 * waiting for the outcome. failPendingListeners fails every waiting listener with a
 * de-initialization error, then hands off to scheduleUiReset. scheduleUiReset clears the flag at
 * once and posts a DialogDismisser for this manager to the UI executor.
 */
package io.privonor.core.net

import io.privonor.executor.JoExecutorScope
import io.privonor.localization.Localization
import io.privonor.monitoring.SDKMonitor
import io.privonor.sdk.connect.RewardsConnectRegistrationFailureException
import io.privonor.sdk.connect.RewardsConnectRegistrationListener
import io.privonor.storage.Storage

class LoginManager(
    @JvmField val registerService: PasskeyConfig,
    @JvmField val localization: Localization,
    @JvmField val authenticationStateHolder: AuthenticationStateHolder,
    @JvmField val storage: Storage,
    @JvmField val configStateHolder: ConfigStateHolder,
    @JvmField val eventManager: EventManager,
    @JvmField val authenticationFinishedHolder: IafFlagHolder,
    @JvmField val registrationNotificationManager: LoginNotificationPresenter,
    sdkMonitor: SDKMonitor,
) : RegistrationController {
    /**
     * Marked volatile so that a value written on one thread is seen by reads on other threads.
     */
    @JvmField
    @Volatile
    var pendingRegistration: com.google.android.material.bottomsheet.a_2? = null

    /**
     * Cleared by scheduleUiReset before the UI work runs, so the flag is already false when that
     * method returns.
     */
    @JvmField
    var registering: Boolean = false

    @JvmField
    val failureListeners: ArrayList<RewardsConnectRegistrationListener> = ArrayList<RewardsConnectRegistrationListener>()

    // Fails every pending listener, then resets the registration state on the UI thread.
    fun failPendingListeners() {
        // Taking a copy and clearing the list before any callback means a listener that registers
        // again, or calls back into this method, is not notified twice.
        val toBeInformed: List<RewardsConnectRegistrationListener> = ArrayList<RewardsConnectRegistrationListener>(failureListeners)
        failureListeners.clear()

        val e: RewardsConnectRegistrationFailureException = RewardsConnectRegistrationFailureException(IllegalStateException("Playtime SDK de-initialized"))
        for (listener: RewardsConnectRegistrationListener in toBeInformed) {
            // Each listener is isolated, so one listener that throws cannot stop the rest from
            // being failed or skip the UI reset.
            try {
                listener.onFailure(e)
            } catch (ignored: Exception) {
            }
        }
        this.scheduleUiReset()
    }

    fun scheduleUiReset() {
        registering = false
        (ExecutorUtils.executorScope.value as JoExecutorScope).ui(DialogDismisser(this))
    }
}
