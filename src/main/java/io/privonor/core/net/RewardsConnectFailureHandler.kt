/*
 * Reports a failed registration to the listener by wrapping the stored exception in a new
 * Exception inside a RewardsConnectRegistrationFailureException.
 */
package io.privonor.core.net

import io.privonor.sdk.connect.RewardsConnectRegistrationFailureException
import io.privonor.sdk.connect.RewardsConnectRegistrationListener

internal class RewardsConnectFailureHandler(
    private val listener: RewardsConnectRegistrationListener,
    private val exception: Exception
) : FunctionHolder.NoArgAction {
    override fun invoke() {
        listener.onFailure(
            RewardsConnectRegistrationFailureException(Exception(exception))
        )
    }
}
