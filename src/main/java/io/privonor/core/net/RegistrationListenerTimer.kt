/*
 * Decorates a registration listener so that a timer finishes once the outcome is known. The
 * delegate is always notified before the timer finishes. Failure passes true to finish, while
 * success uses finish's default argument.
 */
package io.privonor.core.net

import io.privonor.monitoring.AsyncTimer
import io.privonor.sdk.connect.RewardsConnectRegistrationFailureException
import io.privonor.sdk.connect.RewardsConnectRegistrationListener

internal class RegistrationListenerTimer(
    private val delegate: ExecutorRegistrationListener,
    private val timer: AsyncTimer
): RewardsConnectRegistrationListener {
    override fun onFailure(e: RewardsConnectRegistrationFailureException) {
        delegate.onFailure(e)
        timer.finish(true)
    }

    override fun onSuccess() {
        delegate.onSuccess()
        timer.finish()
    }
}
