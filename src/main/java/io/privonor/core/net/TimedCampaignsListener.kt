/*
 * Wraps a campaigns listener so that either outcome first reaches the wrapped listener and then
 * finishes the timer. The timed span therefore includes the wrapped callback.
 */
package io.privonor.core.net

import io.privonor.monitoring.AsyncTimer
import io.privonor.sdk.studio.PlaytimeCampaignsListener
import io.privonor.sdk.studio.PlaytimeCampaignsResponse
import io.privonor.sdk.studio.PlaytimeResponseError

/**
 * [PlaytimeCampaignsListener] that finishes the given [AsyncTimer]
 * once [PlaytimeCampaignsListener.onReceived] or [PlaytimeCampaignsListener.onError] is called.
 */
internal class TimedCampaignsListener(
    val listener: PlaytimeCampaignsListener,
    val timer: AsyncTimer,
) : PlaytimeCampaignsListener {
    override fun onError(error: PlaytimeResponseError) {
        listener.onError(error)
        // Only the error path passes true to finish; the success path uses its default argument.
        timer.finish(true)
    }

    override fun onReceived(response: PlaytimeCampaignsResponse) {
        listener.onReceived(response)
        timer.finish()
    }
}
