/*
 * Adapts a one-argument error callback to a PlaytimePermissionsListener: the argument must be an
 * Exception, which is wrapped in a PlaytimeResponseError and passed to onError.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimePermissionsListener
import io.privonor.sdk.studio.PlaytimeResponseError

internal class PermissionsErrorCallback constructor(val listener: PlaytimePermissionsListener) : FunctionHolder.OneArgAction {

    override fun invoke(arg: Any): Any {
        val e = arg as Exception
        listener.onError(PlaytimeResponseError(e))
        return Unit
    }
}
