/*
 * Forwards the launch to the fetcher, passing the options' params, or null when no options were
 * given; the context, listener and extra payload pass through unchanged.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.PlaytimeOptions

class InitAndFetchCampaignsTask(
     private val fetcher: PlaytimeLauncher,
     private val context: Context,
     private val options: PlaytimeOptions?,
     private val listener: CampaignsReceivedListener,
     private val extraPayload: ExtraPayload
) : () -> Unit {
    override fun invoke() {
        fetcher.launch(
            context,
            extraPayload,
            if (options == null) null
            else options.params,
            listener
        )
    }
}
