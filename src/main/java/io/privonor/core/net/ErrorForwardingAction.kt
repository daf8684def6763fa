/*
 * Adapts a one-argument callback to the engagement listener by wrapping the received error in
 * PlaytimeResponseError.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeExecuteEngagementListener
import io.privonor.sdk.studio.PlaytimeResponseError

public class ErrorForwardingAction(private val listener: PlaytimeExecuteEngagementListener) : FunctionHolder.OneArgAction {
    override fun invoke(error: Any?) {
        // This unchecked cast throws if the argument is null or not an Exception, so callers must
        // pass an Exception.
        val e = error as Exception
        listener.onError(PlaytimeResponseError(e))
    }
}
