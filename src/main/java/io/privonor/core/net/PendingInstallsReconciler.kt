/*
 * Filters fetched campaigns against the stored pending installs when the UsePendingInstalls config
 * is on. First expired entries are dropped. Each remaining pending app ID is then matched against
 * the fetched list: a match is marked PENDING and written into the stored map, and an unmatched ID
 * is queued for removal. The method returns the fetched campaigns whose app IDs were pending
 * before any removal. For example, with pending {A, B} and fetched [A, C], A is updated, B is
 * removed and [C] is returned.
 */
package io.privonor.core.net

import io.privonor.sdk.internal.pendingInstalls.PendingInstallsHolder.PendingInstall
import io.privonor.sdk.studio.PlaytimeCampaign

/**
 * Reconciles the stored pending installs with the campaigns fetched from the server.
 * Pending installs whose campaign was not returned are removed, the others are
 * updated with the returned campaign. Only the campaigns that are not pending are returned.
 */
internal class PendingInstallsReconciler(
    private val pendingInstallsHolder: PendingInstallsStore,
    private val pendingInstallsConfigStateHolder: PendingInstallsConfigStateHolder,
) {
    fun reconcileCampaigns(campaigns: List<PlaytimeCampaign>): List<PlaytimeCampaign> {
        // A missing config value counts as disabled, so the input list is returned unchanged.
        val usePendingInstalls =
            pendingInstallsConfigStateHolder.storage.get("config_UsePendingInstalls", false)
        if (!usePendingInstalls) {
            logger.debug("Skipping reconciliateCampaigns, UsePendingInstalls config is disabled")
                .withTag(LogTags.pendingInstallsTag)
                .log()
            return campaigns
        }

        // Expired entries are removed first, so they are neither updated nor used to filter the
        // result.
        pendingInstallsHolder.removeExpiredCampaigns()
        logger.debug("Returned ${pendingInstallsHolder.pendingCampaigns.size} items from getPendingCampaignsAppIDs")
            .withData("pendingInstallsKeys" to pendingInstallsHolder.pendingCampaigns.keys)
            .withTag(LogTags.pendingCampaignsTag)
            .log()
        // This key set belongs to the map read here. Each update below swaps in a new map, so the
        // swap does not change the set being iterated.
        val pendingCampaignsAppIDs = pendingInstallsHolder.pendingCampaigns.keys
        val appIdsToRemove = ArrayList<String>()
        for (appId in pendingCampaignsAppIDs) {
            // The first fetched campaign with this app ID wins if the list holds duplicates.
            val existingCampaign = campaigns.firstOrNull { it.appID == appId }
            if (existingCampaign != null) {
                logger.debug("Updating pending campaign")
                    .withData("campaign" to existingCampaign)
                    .withData("appID" to appId)
                    .withTag(LogTags.pendingCampaignsTag)
                    .log()
                // The HashMap copy is shallow, so setting the campaign on a PendingInstall also
                // changes the same object in the previous map.
                val clonedCampaigns = HashMap(pendingInstallsHolder.pendingCampaigns)
                // Mark the campaign as pending
                existingCampaign.status = PlaytimeCampaign.PlaytimeCampaignStatus.PENDING
                clonedCampaigns[appId]?.campaign = existingCampaign
                // The updated map is stored before it replaces the in-memory one.
                pendingInstallsHolder.storage.trySetObjectMap(
                    "pc",
                    clonedCampaigns,
                    PendingInstall::class.java,
                )
                pendingInstallsHolder.pendingCampaigns = clonedCampaigns
            } else {
                appIdsToRemove.add(appId)
            }
        }
        // IDs are collected during the loop and removed afterwards in one call, not while the key
        // set is being iterated.
        pendingInstallsHolder.removePendingCampaigns(appIdsToRemove)
        logger.debug("Removed following campaigns during reconciliateCampaigns")
            .withData("campaignsToRemove" to appIdsToRemove)
            .withTag(LogTags.pendingInstallsTag)
            .log()

        val nonPendingCampaigns = ArrayList<PlaytimeCampaign>()
        for (campaign in campaigns) {
            // The filter uses the IDs captured before removal. Removed IDs were absent from the
            // fetched list anyway, so only updated pending campaigns are filtered out.
            val isPending = !pendingCampaignsAppIDs.isEmpty() && pendingCampaignsAppIDs.contains(campaign.appID)
            if (!isPending) {
                nonPendingCampaigns.add(campaign)
            }
        }
        return nonPendingCampaigns
    }
}
