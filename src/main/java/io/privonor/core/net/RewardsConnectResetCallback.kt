/*
 * Reports a reset failure to the listener, carrying only the error's message, which may be null,
 * inside a RewardsConnectResetFailureException.
 */
package io.privonor.core.net

import io.privonor.sdk.connect.RewardsConnectResetFailureException
import io.privonor.sdk.connect.RewardsConnectResetListener

internal class RewardsConnectResetCallback(private val listener: RewardsConnectResetListener) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        listener.onFailure(RewardsConnectResetFailureException(error.message))
    }
}
