/*
 * Turns a failed installed-campaigns fetch into an error callback on the listener and logs that it
 * happened.
 */
package io.privonor.core.net

import io.privonor.sdk.custom.PlaytimeCampaignResponseError

/**
 * A reusable lambda to handle errors when fetching installed campaigns.
 * It logs the error and notifies the provided [CampaignsReceivedListener].
 */
internal class InstalledCampaignsErrorHandler(
    private val listener: CampaignsReceivedListener
) : (Exception?) -> Unit {

    override fun invoke(e: Exception?) {
        // A null exception is allowed; the message is then null, and both null values go into
        // CampaignFetchException.
        val message = e?.message

        LoggerHolder.logger.value.info("An error occurred while fetching installed campaigns (7).")
            .withTag(LogTags.INSTALLS)
            .log()

        listener.onCampaignsReceivedError(
            PlaytimeCampaignResponseError(CampaignFetchException(e, message))
        )
    }
}
