/*
 * Wraps a view execution for one partner app. When invoked, it calls executeView with true and a
 * CampaignViewListener that carries the engagement listener, the owning manager and the campaign
 * app id.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.internal.PlaytimePartnerApp
import io.privonor.sdk.studio.PlaytimeExecuteEngagementListener

internal class ExecuteViewAction constructor(val owner: EngagementManager, val context: Context, val campaignAppId: String, val app: PlaytimePartnerApp, val listener: PlaytimeExecuteEngagementListener) : FunctionHolder.NoArgAction {

    override fun invoke(): Any {
        app.executeView(context, true, CampaignViewListener(listener, owner, campaignAppId))
        return Unit
    }
}
