/*
 * Passes the view callbacks of a partner app on to the engagement listener and keeps the
 * viewed-campaigns record in step. On finish, the listener is told first, then the campaign is
 * stamped with the current time unless it was recently viewed. On error, the campaign's stamp is
 * removed before the error is reported, so a failed view does not count as recent. Both paths
 * write to storage first and then replace the in-memory map with that same new copy.
 */
package io.privonor.core.net

import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.internal.PlaytimePartnerApp
import io.privonor.sdk.studio.PlaytimeExecuteEngagementListener
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.utils.Time
import io.privonor.utils.now

internal class CampaignViewListener(
    private val listener: PlaytimeExecuteEngagementListener,
    private val campaignHolder: EngagementContext,
    private val campaignAppId: String
) : PlaytimePartnerApp.ViewListener {
    override fun onFinished() {
        listener.onFinished()
        val viewExecutionTracker: ViewExecutionTracker =
            campaignHolder.viewExecutionTracker
        if (!viewExecutionTracker.isCampaignRecentlyViewed(
                campaignAppId
            )
        ) {
            val viewedAt = now()
            val store = viewExecutionTracker.store
            // Copying into a new HashMap leaves the previous map untouched; a null map starts out
            // empty.
            val updatedViewedCampaigns = HashMap(store.viewedCampaigns ?: emptyMap())
            updatedViewedCampaigns[campaignAppId] = viewedAt
            store.storage.trySetObjectMap("viewedCampaigns", updatedViewedCampaigns, Time::class.java)
            store.viewedCampaigns = updatedViewedCampaigns
        }
    }

    override fun onError() {
        val store = campaignHolder.viewExecutionTracker.store
        val updatedViewedCampaigns = HashMap(store.viewedCampaigns ?: emptyMap())
        updatedViewedCampaigns.remove(campaignAppId)
        store.storage.trySetObjectMap("viewedCampaigns", updatedViewedCampaigns, Time::class.java)
        store.viewedCampaigns = updatedViewedCampaigns
        listener.onError(
            PlaytimeResponseError(
                PlaytimeException(
                    "View request failed"
                )
            )
        )
    }

    override fun onAlreadyViewing() {
        listener.onAlreadyEngaging()
    }
}
