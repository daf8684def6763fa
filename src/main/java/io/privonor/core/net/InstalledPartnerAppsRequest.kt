/*
 * Runs one request for the installed partner apps. It records the request, dispatches a
 * publisher-sourced request event carrying the params, then hands the context, extra payload
 * and listener to the config's fetch. Any exception along the way is logged and turned into a
 * single error callback on the listener. On success, delivering the result is left to the fetch
 * call.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.PlaytimeParams
import io.privonor.sdk.custom.PlaytimeCampaignListener
import io.privonor.sdk.custom.PlaytimeCampaignResponseError

class InstalledPartnerAppsRequest(
    private val context: Context,
    private val extraPayload: ExtraPayload,
    private val params: PlaytimeParams?,
    private val listener: PlaytimeCampaignListener
) : () -> Unit {
    
    override fun invoke() {
        try {
            RequestLogger.log(context)
            ServiceLocator.eventManager.value.dispatchEvent(
                context,
                PlaytimeEvent(
                    "request_installed_partner_apps",
                    EventSource.PUBLISHER,
                    params = params
                ), null
            )
            LoggerHolder.logger.value.info("Requesting installed partner apps.")
                .withTag(LogTags.general)
                .log()
            ServiceLocator.getConfig()
                .fetchInstalledPartnerApps(
                    context,
                    extraPayload,
                    listener
                )
        } catch (e: Exception) {
            LoggerHolder.logger.value.warn("Unexpected error")
                .withTag(LogTags.general)
                .withError(e)
                .log()
            LoggerHolder.logger.value
                .info("An error occurred while requesting the installed partner apps.")
                .withTag(LogTags.general)
                .log()
            // The wrapper keeps the original exception and prefixes its message; an exception with
            // a null message yields "Failed to get installed campaigns: null".
            val responseError = PlaytimeCampaignResponseError(
                PlaytimeErrorWrapper(
                    e,
                    "Failed to get installed campaigns: " + e.message
                )
            )
            listener.onCampaignsReceivedError(responseError)
        }
    }
}
