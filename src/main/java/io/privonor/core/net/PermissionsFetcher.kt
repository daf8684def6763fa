/*
 * Reports the playtime permissions to a listener. It requires an initialized SDK and combines a
 * stored contact sync flag with whether the app has usage permission.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.internal.CampaignSession
import io.privonor.sdk.internal.CampaignStorage
import io.privonor.sdk.studio.PlaytimePermissions
import io.privonor.sdk.studio.PlaytimePermissionsListener
import io.privonor.sdk.studio.PlaytimePermissionsResponse
import io.privonor.sdk.studio.PlaytimeStudio

internal class PermissionsFetcher(private val context: Context, private val listener: PlaytimePermissionsListener) :
    FunctionHolder.NoArgAction {
    override fun invoke() {
        val sdk = PlaytimeStudio.getPlaytimeStudioProvider() as CampaignSession
        PlaytimeStudio.getExtraPayload()
        sdk.checkInitialized()
        val configProvider: ConfigProvider = PrivonorSdkBootstrap.configProvider.value as ConfigProvider
        // A missing stored value yields false, so contact sync is off by default.
        val isContactSyncAllowed = configProvider.get("i", false)
        val hasUsagePermission = CampaignStorage.hasUsagePermission(context)
        val permissions = PlaytimePermissions(isContactSyncAllowed, hasUsagePermission)
        // The result is delivered synchronously on the calling thread, and there is no error
        // callback.
        listener.onReceived(PlaytimePermissionsResponse(permissions))
    }
}
