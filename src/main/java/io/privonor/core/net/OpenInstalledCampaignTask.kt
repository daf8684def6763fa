/*
 * Opens an already installed campaign app and reports the outcome to the listener once. The shared
 * studio provider is used as a CampaignSession, initialized first, and supplies both logging and
 * the stored launch targets.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.internal.CampaignSession
import io.privonor.sdk.internal.SdkUtils
import io.privonor.sdk.studio.PlaytimeCampaign
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio
import io.privonor.sdk.studio.PlaytimeStudioException

class OpenInstalledCampaignTask(
    private val context: Context,
    private val campaign: PlaytimeCampaign,
    private val listener: CampaignListener
) : () -> Unit {
    
    override fun invoke() {
        val session = PlaytimeStudio.playtimeStudioProvider as CampaignSession
        session.ensureInitialized()
        // A campaign without an install time is rejected with CAMPAIGN_NOT_INSTALLED, and nothing
        // is launched.
        if (campaign.installedAt == null) {
            session.log("The campaign " + campaign.appID + " is not installed.")
            listener.onError(
                PlaytimeResponseError(PlaytimeStudioException.Errors.CAMPAIGN_NOT_INSTALLED.throwable)
            )
        } else {
            // Stored launch target of the campaign, if any
            val launchTarget = session.campaignStorage.launchTargets[campaign.appID]
            try {
                // A stored launch target takes precedence; without one, the app is opened by its
                // app ID.
                if (launchTarget != null) {
                    AppLauncher.openLaunchTarget(context, launchTarget)
                } else {
                    SdkUtils.openApp(context, campaign.appID)
                }
                // Reached only if the open call returned without throwing; any exception goes to
                // onError instead.
                listener.onOpened()
            } catch (e: Exception) {
                session.log(
                    "An error occurred while opening the installed campaign [" + campaign.appID + "]. " + e.message
                )
                e.printStackTrace()
                listener.onError(PlaytimeResponseError(e))
            }
        }
    }
}
