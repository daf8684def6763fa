/*
 * Fetches campaign details for a list of campaign tokens once the SDK has been initialized. invoke
 * hands CampaignInitializer two lambdas: the first runs when initialization succeeds and builds
 * and sends the request, and the second turns an initialization failure into an error for the
 * callback. Every failure path ends in callback.onCampaignsReceivedError. On success the response
 * is passed to CampaignsCallback, which also receives the callback.
 */
package io.privonor.core.net

import io.privonor.internal.InitType
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.custom.PlaytimeCampaignResponseError
import io.privonor.sdk.internal.CampaignSession
import io.privonor.sdk.internal.CampaignStorage
import io.privonor.sdk.studio.PlaytimeStudioException
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

internal class CampaignInitTask(
    private val options: PlaytimeOptions,
    private val campaigns: List<String>,
    private val callback: CampaignsReceivedListener,
    private val logger: CampaignSession
) : () -> Unit {
    override fun invoke() {
        CampaignInitializer.initialize(options,
            InitType.IMPLICIT,
            {
                val api = SdkBootstrap.campaignApi
                val params = options.params
                val context = SdkBootstrap.appContext

                // The API object has to be initialized before it can build params or headers; if
                // that fails the callback gets the error and nothing is sent.
                try {
                    api.initialize(context)
                } catch (e: InternalSdkException) {
                    callback.onCampaignsReceivedError(
                        PlaytimeCampaignResponseError(e)
                    )
                    return@initialize
                }

                val showCpsCampaigns = CampaignStorage.isEnabled(context)
                // An empty token list is reported as MISSING_TOKEN instead of sending a request
                // with an empty Tokens array.
                if (campaigns.isEmpty()) {
                    val err =
                        PlaytimeStudioException.Errors.MISSING_TOKEN.throwable
                    callback.onCampaignsReceivedError(PlaytimeCampaignResponseError(err))
                    return@initialize
                }


                val reqParams = api.buildParams(params, showCpsCampaigns, false)
                // The path holds the SDK id and the device's default language code, so an
                // English-locale device puts "en" in the language segment.
                val url = "https://api.sdk-backend.example/" + String.format(
                    "v1/studio-sdk/sdk/%s/language/%s/campaign-details",
                    api.sdkId,
                    Locale.getDefault().language
                )
                val data = JSONObject()

                val jTokens = JSONArray()
                for (token in campaigns) {
                    jTokens.put(token)
                }

                // The request body takes the form {"Tokens":["a","b"]}, with tokens kept in list
                // order and duplicates kept.
                data.put("Tokens", jTokens)
                val headers = api.buildHeaders(context, null)
                val reqBody =
                    data.toString()


                val request = HttpRequest(
                    "POST",
                    url,
                    headers,
                    reqParams
                )
                request.body = reqBody
                api.sendRequest(
                    request,
                    true,
                    CampaignsCallback(callback, context)
                )
            },
            { e ->
                val errorMessage = e?.message
                // The failure message may be null; it goes into CampaignFetchException together
                // with the original throwable.
                logger.logError("An error occurred while fetching campaigns with token(1).")
                callback.onCampaignsReceivedError(
                    PlaytimeCampaignResponseError(
                        CampaignFetchException(e, errorMessage)
                    )
                )
            })
    }
}
