/*
 * Runs one engagement request for a campaign when invoked: it finds the campaign's partner app in
 * the shared CampaignSession, then branches on the engagement type. DEFAULT always tracks a
 * trigger event, then either finishes at once or runs view execution. ENGAGED forwards a click to
 * the app, but only when a stored flag allows it. Every outcome reaches the caller's listener,
 * either directly as an error or through the wrapped actions.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.internal.CampaignSession
import io.privonor.sdk.studio.PlaytimeCampaign
import io.privonor.sdk.studio.PlaytimeEngagementType
import io.privonor.sdk.studio.PlaytimeExecuteEngagementListener
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio
import io.privonor.sdk.studio.PlaytimeStudioException

/**
 * Executes engagement actions based on the provided campaign and engagement type.
 *
 * Handles DEFAULT (view tracking) and ENGAGED (click) engagement types
 * by delegating to the appropriate backend action.
 */
internal class ExecuteEngagementAction(
    private val context: Context,
    private val campaign: PlaytimeCampaign,
    private val engagementType: PlaytimeEngagementType,
    private val listener: PlaytimeExecuteEngagementListener,
) : () -> Unit {

    override fun invoke() {
        val session = PlaytimeStudio.playtimeStudioProvider as CampaignSession
        // The session has to be initialized before partnerApps and engagementContext are read
        // below.
        session.ensureInitialized()
        val appID = campaign.appID

        val app = session.partnerApps[appID]
        // If no partner app is registered under the campaign's appID, the listener gets an error
        // and no event is tracked.
        if (app == null) {
            listener.onError(
                PlaytimeResponseError(PlaytimeStudioException.Errors.MISSING_CAMPAIGN_UUID.throwable),
            )
            return
        }

        val holder = session.engagementContext.value

        when (engagementType) {
            PlaytimeEngagementType.DEFAULT -> {
                val isViewTrackingEnabled =
                    holder.executeEngagementConfigStateHolder.storage
                        .get("config_EnableViewTracking", false)

                // This event is tracked for every DEFAULT request, including ones that then finish
                // without executing views.
                holder.eventManager.track(
                    context,
                    PlaytimeEvent(
                        "view_tracking_method_triggered",
                        PlaytimeEventSource.USER,
                    ),
                )

                val executeViews = ExecuteViewAction(
                    holder, context, appID, app, listener,
                )
                val markFinished = EngagementFinishedAction(listener)

                // Both finish branches skip view execution. The first runs when the flag is off,
                // and a missing flag reads as false. The second runs when the tracker already
                // holds this appID, so an app that is already tracked is not executed again.
                if (!isViewTrackingEnabled) {
                    Logger.info("View Tracking feature is not enabled")
                        .withTag(LogTags.ENGAGEMENT)
                        .log()
                    markFinished.invoke()
                } else if (holder.viewExecutionTracker.isTracked(appID)) {
                    markFinished.invoke()
                } else {
                    executeViews.invoke()
                }
            }

            PlaytimeEngagementType.ENGAGED -> {
                val isEngagedClicksEnabled = holder.executeEngagementConfigStateHolder.storage
                    .get("config_UseEngagedClicks", false)
                // A missing flag reads as false, so engaged clicks are refused unless config
                // enables them.
                if (!isEngagedClicksEnabled) {
                    listener.onError(
                        PlaytimeResponseError(PlaytimeStudioException.Errors.ENGAGED_CLICKS_NOT_ALLOWED.throwable),
                    )
                } else {
                    app.executeEngagementClick(context, EngagementClickListener(listener))
                }
            }

            else -> Unit
        }
    }
}
