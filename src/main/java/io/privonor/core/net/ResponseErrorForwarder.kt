/*
 * Wraps each failure it receives in a PlaytimeResponseError for the listener. The argument must be
 * an Exception, or the cast throws.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeResponseError

/**
 * Forwards a failure exception to the error listener as a [PlaytimeResponseError].
 */
internal class ResponseErrorForwarder(
    private val errorListener: ChatbotListener,
) : (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        val error = arg as Exception
        errorListener.onError(PlaytimeResponseError(error))
    }
}
