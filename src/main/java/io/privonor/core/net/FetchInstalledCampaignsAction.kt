/*
 * Entry action for fetching installed campaigns. It checks that the SDK is initialized and that
 * options carry a user ID. It then wires one CampaignsReceivedListener to a cache updater and an
 * installed-campaigns reconciler. It runs an InstalledCampaignsFetcher only after passkey
 * registration, and that listener receives results from both steps.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.internal.CampaignSession
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio
import io.privonor.sdk.studio.PlaytimeStudioException

internal class FetchInstalledCampaignsAction(
    private val context: Context,
    private val options: PlaytimeOptions?,
    private val listener: TimedCampaignsListener
) : FunctionHolder.NoArgAction {
    override fun invoke() {
        // The provider is cast to CampaignSession, which makes the cast's success a precondition
        // of this action.
        val sdk = PlaytimeStudio.getPlaytimeStudioProvider() as CampaignSession
        val extraPayload = PlaytimeStudio.getExtraPayload()
        // Initialization is checked before any logging or option validation takes place.
        sdk.checkInitialized()
        sdk.log("Fetching installed campaigns with options: $options")
        // Null options and a null userId are handled alike: the timed listener gets
        // MISSING_USER_UUID and nothing is fetched.
        if (options == null || options.userId == null) {
            sdk.log("User ID is required to fetch installed campaigns.")
            listener.onError(PlaytimeResponseError(PlaytimeStudioException.Errors.MISSING_USER_UUID.throwable))
            return
        }
        val installedCampaignsReconciler = InstalledCampaignsReconciler(sdk)
        val campaignCacheUpdater = CampaignCacheUpdater(sdk)
        // A single listener instance is shared by the passkey step and the fetcher, so errors from
        // either end up in the same place.
        val campaignsReceivedListener = CampaignsReceivedListener(
            sdk = sdk,
            listener = listener,
            campaignCacheUpdater = campaignCacheUpdater,
            installedCampaignsReconciler = installedCampaignsReconciler,
        )
        // The fetch is passed as the completion action, so it starts only after passkey
        // registration finishes.
        CampaignSession.runAfterPasskeyRegistration(
            context = context,
            playtimeOptions = options,
            listener = campaignsReceivedListener,
            onFinishPasskeyRegistration = InstalledCampaignsFetcher(
                sdk = sdk,
                context = context,
                options = options,
                listener = campaignsReceivedListener,
                extraPayload = extraPayload,
            ),
        )
    }
}
