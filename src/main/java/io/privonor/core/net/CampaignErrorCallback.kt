/*
 * Reports a failed campaign fetch. It logs the failure, then gives the listener a
 * PlaytimeCampaignResponseError that wraps a CampaignFetchException built from the exception,
 * which may be null, and from its message.
 */
package io.privonor.core.net

import io.privonor.sdk.custom.PlaytimeCampaignListener
import io.privonor.sdk.custom.PlaytimeCampaignResponseError

internal class CampaignErrorCallback(private val listener: PlaytimeCampaignListener) : (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        val errorMessage = e?.message
        LoggerHolder.logger.value.info("An error occurred while fetching campaigns (7).").withTag(LogTags.CAMPAIGNS)
            .log()
        listener.onCampaignsReceivedError(PlaytimeCampaignResponseError(
            CampaignFetchException(e, errorMessage)))
    }
}
