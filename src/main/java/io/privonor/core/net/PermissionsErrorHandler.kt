/*
 * Turns any exception into a PlaytimeResponseError and passes it to the permissions listener's
 * onError; it neither logs nor rethrows.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimePermissionsListener
import io.privonor.sdk.studio.PlaytimeResponseError

internal class PermissionsErrorHandler(
    private val listener: PlaytimePermissionsListener,
) : (Exception) -> Unit {
    override fun invoke(input: Exception) {
        listener.onError(PlaytimeResponseError(input))
    }
}
