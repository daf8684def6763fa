/*
 * Hands one app's engagement to the backend, then removes the appID from the shared entries in
 * EngagementContext. The removal happens whether execute returned normally or threw an Exception.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.studio.PlaytimeExecuteEngagementListener
import io.privonor.sdk.studio.PlaytimeResponseError

/**
 * An action that handles the process of an engagement execution.
 *
 * This action is responsible for delegating the engagement execution to the backend service,
 * handling any errors that may occur during the execution, and removing the
 * app from in-progress tracking.
 */
internal class InProgressEngagementAction(
    private val holder: EngagementContext,
    private val context: Context,
    private val uuid: String,
    private val listener: PlaytimeExecuteEngagementListener,
    private val appID: String,
) : () -> Unit {
    override fun invoke() {
        try {
            holder.backend.execute(
                context,
                uuid,
                EngagementExecutionListener(listener, holder, appID),
            )
        } catch (ex: Exception) {
            listener.onError(PlaytimeResponseError(ex))
        }
        Logger.debug("Adding appID to in progress")
            .withData("appID" to appID)
            .withTag(LogTags.ENGAGEMENT)
            .log()
        holder.entries.remove(appID)
    }
}
