/*
 * Casts the data to Exception before wrapping it; null or any other type throws before the
 * listener is called.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeResponseError

class PlaytimeErrorForwarder(private val listener: CampaignListener) : (Any?) -> Unit {
    override fun invoke(data: Any?) {
        listener.onError(PlaytimeResponseError(data as Exception))
    }
}
