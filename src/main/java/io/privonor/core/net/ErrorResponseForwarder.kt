/*
 * Adapts an exception callback for a ChatbotListener: each exception is wrapped in
 * PlaytimeResponseError and passed to onError.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeResponseError

internal class ErrorResponseForwarder(private val listener: ChatbotListener) :
    (Exception) -> Unit {
    override fun invoke(error: Exception) {
        val playtimeResponseError = PlaytimeResponseError(error)
        listener.onError(playtimeResponseError)
    }
}
