/*
 * Keeps pending campaign installs keyed by campaign app id, loaded from storage key "pc" at
 * construction, or an empty map when nothing is stored. Each removal copies the map, removes
 * entries from the copy, writes the copy under the same key and then swaps the field, so the field
 * always holds the last map written. Removing ids that are not present is a no-op, and the map is
 * written back even when nothing changed.
 */
package io.privonor.core.net

import io.privonor.sdk.internal.pendingInstalls.PendingInstallsHolder
import io.privonor.storage.Storage
import io.privonor.utils.minutes
import io.privonor.utils.now

internal class PendingInstallsStore(@JvmField val storage: Storage) {
    @JvmField
    var pendingCampaigns: Map<String, PendingInstallsHolder.PendingInstall>

    init {
        this.pendingCampaigns = storage.getObjectMap(
            "pc",
            PendingInstallsHolder.PendingInstall::class.java,
            mapOf()
        )
    }

    fun removePendingCampaigns(campaignAppIds: ArrayList<String>) {
        logger.value.debug("Removing pending campaigns")
            .withData("campaignAppIds" to campaignAppIds)
            .withTag(LogTags.PENDING_INSTALLS)
            .log()
        val updatedPendingCampaigns = HashMap(this.pendingCampaigns)
        for (appId in campaignAppIds) {
            updatedPendingCampaigns.remove(appId)
        }
        storage.trySetObjectMap(
            "pc",
            updatedPendingCampaigns,
            PendingInstallsHolder.PendingInstall::class.java
        )
        this.pendingCampaigns = updatedPendingCampaigns
    }

    fun removeExpiredCampaigns() {
        val updatedPendingCampaigns = HashMap(
            this.pendingCampaigns
        )
        // Iterates the original map while removing from the copy, so the map being iterated is
        // never modified.
        for (pendingCampaignEntry in this.pendingCampaigns.entries) {
            val pendingInstall = pendingCampaignEntry.value
            // An entry expires only when more than EXPIRY_DURATION (10 minutes) has passed since
            // its timestamp; at exactly ten minutes it stays.
            if (now().minus(pendingInstall.timestamp)
                > EXPIRY_DURATION
            ) {
                updatedPendingCampaigns.remove(pendingCampaignEntry.key)
                logger.value.debug("Removed campaign because it was expired")
                    .withData("appID" to pendingCampaignEntry.key)
                    .withTag(LogTags.PENDING_INSTALLS)
                    .log()
            }
        }
        storage.trySetObjectMap(
            "pc",
            updatedPendingCampaigns,
            PendingInstallsHolder.PendingInstall::class.java
        )
        this.pendingCampaigns = updatedPendingCampaigns
    }

    companion object {
        @JvmField
        val EXPIRY_DURATION = minutes(10L)
    }
}
