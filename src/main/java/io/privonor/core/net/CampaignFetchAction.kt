/*
 * Runs one campaign fetch as a no-argument action. It starts the studio's CampaignSession and
 * rejects calls lacking a user ID through the listener and its timer. Otherwise it wires error,
 * list and response handlers together and hands them to CampaignSession.fetch along with a
 * FetchCampaignsAction.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.internal.CampaignSession
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio
import io.privonor.sdk.studio.PlaytimeStudioException

internal class CampaignFetchAction constructor(val context: Context, val options: PlaytimeOptions?, val listener: TimedCampaignsListener) : FunctionHolder.NoArgAction {

    override fun invoke(): Any {
        val provider = PlaytimeStudio.getPlaytimeStudioProvider()
        val externalParams = PlaytimeStudio.externalParams
        // The provider must be a CampaignSession; any other type makes this cast throw
        // ClassCastException.
        val session = provider as CampaignSession
        session.start()

        session.log("Fetching campaigns with options: $options")
        // Without options or a user ID, the listener receives a MISSING_USER_UUID error, the timer
        // is finished as an error, and no fetch is made.
        if (options == null || options.getUserId() == null) {
            session.log("User ID is required to fetch campaigns.")
            val missingUserUuidError = PlaytimeStudioException.Errors.MISSING_USER_UUID
            val campaignResponseError = PlaytimeResponseError(missingUserUuidError.getThrowable())
            listener.listener.onError(campaignResponseError)
            listener.timer.finish(true) // error timer
            return Unit
        }

        val errorCallback = CampaignErrorHandler(session)
        val campaignListHandler = CampaignListHandler(session)
        val responseHandler = CampaignsReceivedListener(session, campaignListHandler, listener, errorCallback)
        CampaignSession.fetch(context, options, responseHandler,
            FetchCampaignsAction(session, context, options, responseHandler, externalParams))
        return Unit
    }
}
