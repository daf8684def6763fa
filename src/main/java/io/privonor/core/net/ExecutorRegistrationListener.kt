/*
 * Wraps a registration listener so that both its success and failure callbacks run on the UI
 * executor rather than the calling thread; the failure exception is passed along as is.
 */
package io.privonor.core.net

import io.privonor.sdk.connect.RewardsConnectRegistrationFailureException
import io.privonor.sdk.connect.RewardsConnectRegistrationListener

class ExecutorRegistrationListener(private val listener: RewardsConnectRegistrationListener) :
    RewardsConnectRegistrationListener {
    override fun onSuccess() {
        ExecutorUtils.executorScope.value.ui(RewardsConnectSuccessTask(this.listener))
    }
    
    override fun onFailure(e: RewardsConnectRegistrationFailureException) {
        ExecutorUtils.executorScope.value.ui(RewardsConnectFailureTask(this.listener, e))
    }
}
