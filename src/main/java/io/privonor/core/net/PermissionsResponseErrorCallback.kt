/*
 * Hands any exception to the listener's onError, wrapped in a PlaytimeResponseError built from the
 * exception itself.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimePermissionsListener
import io.privonor.sdk.studio.PlaytimeResponseError

internal class PermissionsResponseErrorCallback(private val listener: PlaytimePermissionsListener) :
    (Exception) -> Unit {
    override fun invoke(e: Exception) {
        listener.onError(PlaytimeResponseError(e))
    }
}
