/*
 * Tracks when campaigns were last viewed, keyed by campaign app id. Before each lookup, entries
 * that fail the impression-limit validity check are removed, and the trimmed map is both written
 * to storage and kept in memory. A campaign counts as recently viewed for 0 to 29 whole minutes
 * after it was seen.
 */
package io.privonor.core.net

import io.privonor.utils.Time
import io.privonor.utils.now

internal class ViewedCampaignsTracker(
    private val viewTrackingTimeHolder: StorageBackedStore,
    private val executeEngagementConfigStateHolder: StorageHolder
) {

    fun isCampaignRecentlyViewed(campaignAppId: String): Boolean {
        removeInvalidCampaigns()
        val viewedAt = viewTrackingTimeHolder.viewedCampaigns?.get(campaignAppId)
        // A missing entry yields -1, and so does a view time in the future once the difference
        // goes negative; both return false. A view 10 minutes ago returns true, and one 30 minutes
        // ago returns false.
        val diff = viewedAt?.let { now().toMinutes() - it.toMinutes() } ?: -1L
        return diff >= 0L && diff < 30L
    }

    fun removeInvalidCampaigns() {
        val isValid = RecentTimeCheck()
        // The work is done on a copy, so the stored map is replaced as a whole only after
        // filtering. The result is persisted under "viewedCampaigns" before the in-memory field is
        // updated.
        val viewedCampaigns = HashMap(viewTrackingTimeHolder.viewedCampaigns ?: emptyMap())
        val iterator = viewedCampaigns.iterator()

        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (!isValid(entry.value)) {
                iterator.remove()
            }
        }

        val storage = viewTrackingTimeHolder.storage
        storage.trySetObjectMap(
            "viewedCampaigns",
            viewedCampaigns,
            Time::class.java
        )
        viewTrackingTimeHolder.viewedCampaigns = viewedCampaigns
    }


    private inner class RecentTimeCheck : (Time?) -> Boolean {

        /**
         * A null time is always invalid; otherwise validity is decided by
         * TrackingImpressionLimitStore against the engagement config holder.
         */
        override fun invoke(time: Time?): Boolean {
            return time != null &&
                TrackingImpressionLimitStore(time, executeEngagementConfigStateHolder).isValid()
        }
    }
}
