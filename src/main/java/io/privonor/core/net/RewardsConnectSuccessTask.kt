/*
 * Calls the registration listener's success callback when run; ExecutorRegistrationListener posts
 * it to the UI executor.
 */
package io.privonor.core.net

import io.privonor.sdk.connect.RewardsConnectRegistrationListener

class RewardsConnectSuccessTask(
    private val listener: RewardsConnectRegistrationListener
) : () -> Unit {
    
    override fun invoke() {
        listener.onSuccess()
    }
}
