/*
 * Passes a campaign list through the owning session's campaign reconciler and returns its result.
 * It keeps no state of its own, so the output depends entirely on owner.campaignReconciler.
 */
package io.privonor.core.net

import io.privonor.sdk.internal.CampaignSession
import io.privonor.sdk.studio.PlaytimeCampaign

internal class CampaignListHandler(
    private val owner: CampaignSession
) : (List<PlaytimeCampaign>) -> List<PlaytimeCampaign> {
    override fun invoke(campaigns: List<PlaytimeCampaign>): List<PlaytimeCampaign> {
        return owner.campaignReconciler.value.reconcileCampaigns(campaigns)
    }
}
