/*
 * Holds every argument for a PlaytimeLauncher.launch call and makes it only when invoked, passing
 * options' params (or null when options is null) and embedded as the last argument.
 */
package io.privonor.core.net

import android.content.Context
import android.widget.FrameLayout
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.custom.PlaytimeCampaignListener

/**
 * A FunctionHolder's Lambda Impl, allows launching the Playtime campaign list.
 */
internal class PlaytimeLaunchAction(
    val launcher: PlaytimeLauncher,
    private val context: Context,
    private val layout: FrameLayout,
    private val embedded: Boolean,
    private val options: PlaytimeOptions?,
    private val listener: PlaytimeCampaignListener,
    private val extraPayload: ExtraPayload
) : FunctionHolder.NoArgAction {
    override operator fun invoke() {
        launcher.launch(context, layout, extraPayload, options?.params, listener, embedded)
    }
}
