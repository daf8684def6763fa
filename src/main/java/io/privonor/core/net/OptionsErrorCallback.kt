/*
 * Passes the error's localized message to the listener; if the error or its message is null,
 * nothing is called.
 */
package io.privonor.core.net

import io.privonor.sdk.PlaytimeOptionsListener

class OptionsErrorCallback(private val listener: PlaytimeOptionsListener) : (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        e?.localizedMessage?.let {
            listener.onError(it)
        }
    }
}
