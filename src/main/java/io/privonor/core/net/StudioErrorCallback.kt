/*
 * Reports a failed campaign request: the Exception argument is wrapped in a PlaytimeResponseError
 * for the listener, then the timer is finished as an error.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeResponseError

internal class StudioErrorCallback constructor(val listener: TimedCampaignsListener) : FunctionHolder.OneArgAction {

    override fun invoke(arg: Any): Any {
        val e = arg as Exception
        listener.listener.onError(PlaytimeResponseError(e))
        listener.timer.finish(true)
        return Unit
    }
}
