/*
 * Converts an exception callback into a PlaytimeResponseError for the timed campaigns listener,
 * which in turn finishes its timer.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeResponseError

/**
 * Error callback that wraps the [Exception] into a [PlaytimeResponseError]
 * and forwards it to the [TimedCampaignsListener].
 */
internal class ErrorForwarder(private val listener: TimedCampaignsListener,) :
    FunctionHolder.OneArgAction<Exception, Unit> {
    override fun invoke(error: Exception) {
        val responseError = PlaytimeResponseError(error)
        listener.onError(responseError)
    }
}
