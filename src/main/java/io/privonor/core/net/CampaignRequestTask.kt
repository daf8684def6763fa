/*
 * Runs one campaign request. It logs the request, dispatches a request_partner_apps event on the
 * publisher channel, starts the fetch with a CampaignResponseHandler bound to the listener, and
 * can then show the layout. Any exception along the way is logged and sent to the listener as an
 * error that carries its message.
 */
package io.privonor.core.net

import android.content.Context
import android.widget.FrameLayout
import io.privonor.sdk.PlaytimeParams
import io.privonor.sdk.custom.PlaytimeCampaignListener
import io.privonor.sdk.custom.PlaytimeCampaignResponseError

internal class CampaignRequestTask(
    private val context: Context,
    private val layout: FrameLayout,
    private val fetchConfig: CampaignFetchConfig,
    private val params: PlaytimeParams,
    private val listener: PlaytimeCampaignListener,
    private val showLayout: Boolean,
) : FunctionHolder.NoArgAction {
    override fun invoke() {
        try {
            RequestLogger.logRequest(context)

            // Dispatch event for campaign request
            val playtimeEvent = PlaytimeEvent(
                eventName = "request_partner_apps",
                channel = EventSource.PUBLISHER,
                params = params
            )

            // The whole sequence shares one try block, so a failed event dispatch skips the fetch
            // entirely.
            val eventDispatcherProvider = PrivonorSdkBootstrap.eventDispatcher.value
            eventDispatcherProvider.dispatchEvent(context, playtimeEvent, null)

            LoggerHolder.logger.value
                .info("Fetching campaigns.")
                .withTag(LogTags.campaigns)
                .log()

            PrivonorSdkBootstrap.getConfig().fetchCampaigns(context, params, fetchConfig, CampaignResponseHandler(context, listener))
            // The layout is shown only after the fetch call returns and only when showLayout is
            // true; an exception from show still reaches the listener as an error.
            if (showLayout) {
                PrivonorSdkBootstrap.getConfig().show(context, layout)
            }
        } catch (e: Exception) {
            LoggerHolder.logger.value
                .warn("Unexpected error")
                .withTag(LogTags.campaigns)
                .withError(e)
                .log()

            LoggerHolder.logger.value
                .info("An error occurred while fetching the campaigns (6).")
                .withTag(LogTags.campaigns)
                .log()

            listener.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(
                    PlaytimeErrorWrapper(e, "Failed to request partner apps: ${e.message}")
                )
            )
        }
    }
}
