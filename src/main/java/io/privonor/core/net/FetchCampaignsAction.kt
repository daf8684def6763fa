/*
 * Starts a campaign load. It resolves a usable context, then runs an implicit initialization whose
 * success action launches the campaign loader with the given options and extra payload. Failures
 * at either stage reach the same CampaignsReceivedListener.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.internal.InitType
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.custom.PlaytimeCampaignResponseError
import io.privonor.sdk.internal.CampaignSession
import io.privonor.sdk.internal.CampaignStorage

internal class FetchCampaignsAction(
    private val sdk: CampaignSession,
    private val context: Context,
    private val options: PlaytimeOptions,
    private val listener: CampaignsReceivedListener,
    private val extraPayload: ExtraPayload
) : FunctionHolder.NoArgAction {
    override fun invoke() {
        val campaignLoader = sdk.campaignLoader
        // If the context cannot be resolved, the listener gets CONTEXT_IS_NULL and no
        // initialization is attempted.
        val ctx: Context? = CampaignStorage.resolveContext(context)
        if (ctx == null) {
            logger.info("Cannot get campaigns because the context is null")
                .withTag(LogTags.campaignsTag)
                .log()
            listener.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(PlaytimeException.Errors.CONTEXT_IS_NULL.throwable)
            )
        } else {
            // PlaytimeLaunchAction receives the resolved context, not the original one, with null
            // and false as its third and fourth arguments.
            CampaignInitializer.initialize(
                options, InitType.IMPLICIT,
                PlaytimeLaunchAction(
                    campaignLoader,
                    ctx, null,
                    false, options, listener, extraPayload
                ),
                CampaignErrorCallback(listener)
            )
        }
    }
}
