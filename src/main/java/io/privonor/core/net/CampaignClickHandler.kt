/*
 * Runs one campaign click against the shared campaign session. It loads partner apps, applies the
 * view-recency gate when both flags are on, and then either reports an error or hands the click to
 * the partner app with a callback. Every error path calls reportClickError before listener.onError
 * and ends the click.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.internal.CampaignClickCallback
import io.privonor.sdk.internal.CampaignSession
import io.privonor.sdk.studio.PlaytimeCampaign
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio
import io.privonor.sdk.studio.PlaytimeStudioException
import io.privonor.utils.now

/**
 * Handles a click on a Studio campaign.
 *
 * When open-in-store validation and view tracking are enabled, the campaign must have been
 * viewed within the last 30 minutes. Campaigns that are already installed or unknown are
 * reported as errors; otherwise the click is executed on the partner app.
 */
internal class CampaignClickHandler(
    private val context: Context,
    private val campaign: PlaytimeCampaign,
    private val listener: StudioListener
) : () -> Unit {

    override fun invoke() {
        // Any provider that is not a CampaignSession makes this cast throw ClassCastException.
        val session = PlaytimeStudio.playtimeStudioProvider as CampaignSession

        session.loadPartnerApps()
        val partnerApp = session.partnerApps[campaign.appID]

        val config = session.viewTracking.value
        val campaignAppId = campaign.appID

        // If either flag is false or unset, the recency gate is skipped and control goes straight
        // to the install checks.
        if (config.settings.preferences.get("config_EnableOpenInStoreValidation", false) &&
            config.settings.preferences.get("config_EnableViewTracking", false)
        ) {
            config.refreshViewEvents()
            val viewEventCaptureTime = config.viewEvents.viewTimes?.get(campaignAppId)
            // The age is the difference of the two toMinutes values, for example 1030 − 1000 = 30.
            // A campaign with no recorded view gets -1 as a marker.
            val viewEventAge = if (viewEventCaptureTime != null) {
                now().toMinutes() - viewEventCaptureTime.toMinutes()
            } else {
                -1L
            }

            // A view exactly 30 minutes old already fails; 29 passes.
            if (viewEventAge == -1L || viewEventAge >= 30L) {
                val errorCode = PlaytimeStudioException.Errors.VIEW_NOT_EXECUTED_WITHIN_30_MINUTES
                session.reportClickError(errorCode.message ?: "")
                listener.onError(PlaytimeResponseError(errorCode.throwable))
                return
            }
        }

        // When partnerApp is null, the ?. lookup yields null, so control falls through to the
        // missing-app branch.
        if (partnerApp?.installDate != null) {
            val errorCode = PlaytimeStudioException.Errors.CAMPAIGN_ALREADY_INSTALLED
            session.reportClickError(errorCode.message ?: "")
            listener.onError(PlaytimeResponseError(errorCode.throwable))
        } else if (partnerApp == null) {
            val errorCode = PlaytimeStudioException.Errors.MISSING_CAMPAIGN_UUID
            session.reportClickError(errorCode.message ?: "")
            listener.onError(PlaytimeResponseError(errorCode.throwable))
        } else {
            partnerApp.executeClick(
                context,
                null,
                CampaignClickCallback(listener, session, campaign, partnerApp)
            )
        }
    }
}
