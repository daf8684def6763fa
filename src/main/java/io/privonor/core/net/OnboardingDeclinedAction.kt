/*
 * Uses shared RegistrationManager state for the whole decline flow. The flag is stored before any
 * listener runs, and the listener list is emptied before the UI reset is scheduled.
 */
package io.privonor.core.net

import android.app.Activity
import io.privonor.sdk.connect.RewardsConnectRegistrationFailureException

/**
 * Handles the action when the user declines the onboarding process.
 * Sets the "iaf" flag to true, tracks the onboarding declined event,
 * notifies all registered listeners of the failure and calls
 * [RegistrationManager.scheduleUiReset].
 *
 * @param activity The [Activity] used for event tracking
 */
internal class OnboardingDeclinedAction(
    private val manager: RegistrationManager,
    private val activity: Activity,
) : () -> Unit {
    override fun invoke() {
        manager.authenticationFinishedHolder.storage.set("iaf", true)

        manager.eventManager.track(
            activity,
            PlaytimeEvent("playtime_login_onboarding_declined", PlaytimeEventSource.USER),
        )

        val exception = RewardsConnectRegistrationFailureException(
            Exception("User cancelled."),
        )

        // Every listener receives the same exception instance. Clearing the list afterwards means
        // a later call does not notify these listeners again.
        for (listener in manager.failureListeners) {
            listener.onFailure(exception)
        }
        manager.failureListeners.clear()

        manager.scheduleUiReset()
    }
}
