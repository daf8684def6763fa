/*
 * Wraps each exception in a PlaytimeResponseError and passes it to the listener's onError.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeResponseError

class ErrorCallbackAdapter(private val listener: ChatbotListener) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        listener.onError(PlaytimeResponseError(error))
    }
}
