/*
 * Fetches installed campaigns once the SDK is initialized, after resolving an application context
 * from the caller's context. When none can be resolved, the listener immediately gets a "context
 * must not be null" error and no initialization is attempted.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.internal.InitType
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.custom.PlaytimeCampaignResponseError
import io.privonor.sdk.internal.CampaignSession
import io.privonor.sdk.internal.SdkUtils

class InstalledCampaignsFetcher(
    private val sdk: CampaignSession,
    private val context: Context,
    private val options: PlaytimeOptions?,
    private val listener: CampaignsReceivedListener,
    private val extraPayload: ExtraPayload
) : () -> Unit {
    override fun invoke() {
        val fetcher = sdk.fetcher
        val appContext = SdkUtils.getAppContext(context)
        if (appContext == null) {
            LoggerHolder.logger.value.info("Cannot get installed campaigns because the context is null")
                .withTag(LogTags.general)
                .log()
            listener.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(PlaytimeErrorWrapper(null, "context must not be null"))
            )
        } else {
            // Runs the fetch task after implicit initialization with the resolved context; if
            // initialization fails, InitFailureForwarder is given the same listener.
            InitHelper.runAfterInit(
                options,
                InitType.IMPLICIT,
                InitAndFetchCampaignsTask(fetcher, appContext, options, listener, extraPayload),
                InitFailureForwarder(listener)
            )
        }
    }
    
}
