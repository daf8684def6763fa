/*
 * Casts the argument to Exception and posts a RewardsConnectFailureHandler to the executor's ui
 * dispatch, so the listener is called there.
 */
package io.privonor.core.net

import io.privonor.sdk.connect.RewardsConnectRegistrationListener

internal class RewardsConnectErrorHandler(
    private val listener: RewardsConnectRegistrationListener
) : FunctionHolder.OneArgAction {
    override fun invoke(arg: Any?) {
        val e = arg as Exception
        ExecutorUtils.executorScope.value.ui(
            RewardsConnectFailureHandler(listener, e)
        )
    }
}
