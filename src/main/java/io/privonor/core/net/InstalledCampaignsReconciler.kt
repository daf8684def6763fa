/*
 * Merges pending installs with the installed campaigns returned by a fetch. Pending entries are
 * read from the session's reconciler store. An installed campaign with a matching app ID clears
 * its pending entry from the store and from the result.
 */
package io.privonor.core.net

import io.privonor.sdk.internal.CampaignSession
import io.privonor.sdk.internal.pendingInstalls.PendingInstallsHolder.PendingInstall
import io.privonor.sdk.studio.PlaytimeCampaign

/**
 * A lambda that encapsulates the logic for reconciling pending installations.
 * Pending installs whose app is among the installed campaigns are removed and
 * persisted; the remaining pending campaigns are returned followed by the
 * installed campaigns.
 */
internal class InstalledCampaignsReconciler(
    private val campaignsHolder: CampaignSession
) : (List<PlaytimeCampaign>) -> List<PlaytimeCampaign> {
    override fun invoke(installedCampaigns: List<PlaytimeCampaign>): List<PlaytimeCampaign> {
        val reconciler = campaignsHolder.pendingReconciler.value
        // With pending installs disabled, which is the default, the input list is returned
        // unchanged and the pending store is neither loaded nor changed.
        if (!reconciler.configProvider.config.get("config_UsePendingInstalls", false)) {
            LoggerHolder.logger.value
                .debug("Skipping reconciliateInstalledCampaigns, UsePendingInstalls config is disabled")
                .withTag(LogTags.PENDING_INSTALLS)
                .log()
            return installedCampaigns
        }
        // Loading first makes sure the installs map reflects the stored state before it is read.
        reconciler.pendingInstalls.load()
        val pendingInstalls = reconciler.pendingInstalls.installs.values.toList()
        val pendingCampaigns = pendingInstalls.map { install: PendingInstall -> install.campaign }
        LoggerHolder.logger.value.debug("Returned " + pendingCampaigns.size + " items from getPendingCampaigns")
            .withData("mappedPendingCampaigns" to pendingCampaigns)
            .withTag(LogTags.PENDING_CAMPAIGNS)
            .log()
        val remainingPending = pendingCampaigns.toMutableList()
        val campaignsToRemove = ArrayList<String>()
        for (campaign in installedCampaigns) {
            // Each installed campaign consumes at most one pending entry with the same appID. For
            // example, pending [A, A, B] and installed [A, C] leave [A, B] pending and collect
            // ["A"] for removal.
            val pendingCampaign = remainingPending.firstOrNull { it.appID == campaign.appID }
            if (pendingCampaign != null) {
                remainingPending.remove(pendingCampaign)
                campaignsToRemove.add(campaign.appID)
            }
        }
        // The app IDs are passed to the store once per match, after the loop, so the store is
        // updated in one call.
        reconciler.pendingInstalls.remove(campaignsToRemove)
        LoggerHolder.logger.value.debug("Removed following campaigns during reconciliateInstalledCampaigns")
            .withData("campaignsToRemove" to campaignsToRemove)
            .withTag(LogTags.PENDING_INSTALLS)
            .log()
        // Pending campaigns come first, so the example gives [A, B, A, C].
        return remainingPending + installedCampaigns
    }
}
