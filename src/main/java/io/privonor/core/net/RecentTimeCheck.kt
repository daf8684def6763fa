/*
 * Decides whether a campaign display time is recent by comparing whole minutes against now. The
 * stored tracker is not read.
 */
package io.privonor.core.net

import io.privonor.utils.Time
import io.privonor.utils.now

/**
 * Checks whether the given time lies less than 30 minutes in the past.
 * A missing time counts as recent.
 */
class RecentTimeCheck(private val viewExecutionTracker: ViewedCampaignsTracker) :
    FunctionHolder.OneArgAction<Time?, Boolean> {
    override fun invoke(campaignDisplayTime: Time?): Boolean {
        val diffMinutes = if (campaignDisplayTime != null) {
            now().toMinutes() - campaignDisplayTime.toMinutes()
        } else -1L
        return diffMinutes < 30L
    }
}
