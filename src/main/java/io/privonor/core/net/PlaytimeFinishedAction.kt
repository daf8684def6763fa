/*
 * Runs when a playtime engagement finishes. It notifies the caller's listener, logs the app ID,
 * and then drops that app ID from the tracker's entries.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeExecuteEngagementListener

public class PlaytimeFinishedAction(
    val listener: PlaytimeExecuteEngagementListener,
    val tracker: EngagementManager,
    val appId: String
) : FunctionHolder.NoArgAction {
    override fun invoke() {
        listener.onFinished()
        LoggerHolder.logger.value
            .debug("Adding appID to in progress")
            .withData(
                "appID" to appId,
            )
            .withTag(LogTags.engagement)
            .log()

        // This runs last, so the entry is still in the tracker while onFinished executes.
        tracker.entries.remove(appId)
    }
}
