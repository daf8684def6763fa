/*
 * Loads the Rewards Connect dependencies from the service locator and runs the login action on the
 * CPU scope. Onboarding is never skipped here; only the config flag can skip it.
 */
package io.privonor.core.net

import android.app.Activity
import io.privonor.sdk.connect.RewardsConnectRegistrationListener

internal class RewardsConnectLauncher(
        private val activity: Activity,
        private val registrationListener: RewardsConnectRegistrationListener
) : () -> Unit {
    override fun invoke() {
        val dependencies = ServiceLocator.rewardsConnectDependencies.value as RewardsConnectDependencies

        val action = RewardsConnectLoginAction(dependencies, activity, false, registrationListener)
        ExecutorUtils.scope.value.cpu(action)
    }
}
