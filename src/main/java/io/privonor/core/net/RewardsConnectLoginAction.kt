/*
 * Starts the Rewards Connect login flow for an activity and reports the outcome through the given
 * listener. A disabled feature fails at once, and an existing registration succeeds at once.
 * Otherwise the listener is timed and queued on the manager, and only the first queued call opens
 * the flow. That flow either starts registration directly on the CPU scope or shows an onboarding
 * bottom sheet on the UI scope.
 */
package io.privonor.core.net

import android.app.Activity
import android.graphics.Color
import io.privonor.monitoring.MetricName
import io.privonor.sdk.R
import io.privonor.sdk.connect.RewardsConnectRegistrationFailureException
import io.privonor.sdk.connect.RewardsConnectRegistrationListener
import io.privonor.utils.widget.bottomsheet.PrivonorBottomSheetParam

internal class RewardsConnectLoginAction(
        private val dependencies: RewardsConnectDependencies,
        private val activity: Activity,
        private val skipOnboarding: Boolean,
        private val registrationListener: RewardsConnectRegistrationListener,
) : () -> Unit {
    override fun invoke() {
        // The cast throws if the manager is another implementation; the manager's config, session,
        // pending listeners and progress flag all live there.
        val manager = dependencies.manager.value as RewardsConnectManagerImpl
        val listener = ExecutorRegistrationListener(registrationListener)
        // The feature flag defaults to false, so a missing config key also leads to a failure.
        if (!manager.config.get("config_EnableRewardsConnect", false)) {
            val cause = IllegalStateException("Rewards Connect is not enabled for your app. Contact privonor TAM to find out if you are eligible to use Rewards Connect.")
            listener.onFailure(RewardsConnectRegistrationFailureException(cause))
        } else if (manager.session.isRegistered) {
            listener.onSuccess()
        } else {
            // The timer starts here and is handed to TimedRegistrationListener, so the timed span
            // covers everything from queueing to the final callback.
            val timer = ServiceLocator.sdkMonitor.value.startAsyncTimer(MetricName.PLAYTIME_PASSKEY_REGISTER)
            val timedListener = TimedRegistrationListener(listener, timer)
            val event = PlaytimeEvent("playtime_login_flow_started", EventSource.USER)
            manager.eventManager.dispatchEvent(activity, event)
            // The listener is queued whether or not this call starts the flow, so callers arriving
            // while a flow runs still get a result.
            manager.pendingListeners.add(timedListener)
            // only the first pending registration starts the flow
            if (!manager.isRegistrationInProgress) {
                manager.isRegistrationInProgress = true
                // Onboarding is skipped if either the config flag or the constructor argument says
                // so.
                val skipOnboardingScreen =
                        manager.configProvider.config.get("config_DisableRewardsConnectOnboardingScreen", false) || skipOnboarding
                val highlightColor = manager.configProvider.config.get("config_bundle_highlightColor")
                // The stored "iaf" value is reset to false each time a new flow starts.
                manager.preferences.storage.set("iaf", false)
                if (skipOnboardingScreen) {
                    ExecutorUtils.scope.value.cpu(StartRegistrationAction(manager, activity, true))
                } else {
                    // The built-in color stays in use when no highlight color is configured or
                    // when it fails to parse; a parse failure is only logged.
                    var primaryColor = Color.parseColor("#390754")
                    if (highlightColor != null) {
                        try {
                            primaryColor = Color.parseColor(highlightColor)
                        } catch (e: Exception) {
                            LogUtils.logWithTags(
                                    LoggerHolder.logger.value.warn("Error parsing color"),
                                    arrayOf(LogTags.REWARDS_CONNECT),
                                    e
                            )
                        }
                    }
                    // The sheet cannot be cancelled, so the user must pick the accept action or
                    // the decline action to leave it.
                    val param = PrivonorBottomSheetParam.Builder()
                            .setTitle(manager.localization.localizedStringFor(RewardsConnectStrings.TITLE))
                            .setDescription(manager.localization.localizedStringFor(RewardsConnectStrings.DESCRIPTION))
                            .setPrimaryAction(
                                    manager.localization.localizedStringFor(RewardsConnectStrings.PRIMARY_ACTION),
                                    true,
                                    OnboardingAcceptAction(manager, activity)
                            )
                            .setSecondaryAction(
                                    manager.localization.localizedStringFor(RewardsConnectStrings.SECONDARY_ACTION),
                                    true,
                                    OnboardingDeclineAction(manager, activity)
                            )
                            .setPrimaryColor(primaryColor)
                            .setCancelable(false)
                            .setImageResource(R.drawable.rc_logo)
                            .build()
                    // The sheet is built on the current thread but shown through the UI scope.
                    ExecutorUtils.scope.value.ui(ShowOnboardingAction(manager, activity, param))
                }
            }
        }
    }
}
