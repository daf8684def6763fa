/*
 * Reports the current permission state to a listener when invoked, combining the stored config
 * flag i (default false) with whether the activity has usage permission.
 */
package io.privonor.core.net

import android.app.Activity
import io.privonor.sdk.internal.CampaignSession
import io.privonor.sdk.internal.CampaignStorage
import io.privonor.sdk.studio.PlaytimePermissions
import io.privonor.sdk.studio.PlaytimePermissionsListener
import io.privonor.sdk.studio.PlaytimePermissionsResponse

/**
 * A FunctionHolder's Lambda Impl, allows checking playtime permissions.
 */
internal class PermissionsCheckAction(
    private val listener: PlaytimePermissionsListener,
    network: CampaignSession,
    private val activity: Activity
) : FunctionHolder.NoArgAction {
    override operator fun invoke() {
        val userAccepted = (PrivonorSdkBootstrap.config.value as ConfigProvider).store.get("i", false)
        val hasUsagePermission: Boolean = CampaignStorage.hasUsagePermission(activity)
        // Both values are read again on each invoke, so repeated calls reflect changes made after
        // construction.
        listener.onReceived(PlaytimePermissionsResponse(PlaytimePermissions(userAccepted, hasUsagePermission)))
    }
}
