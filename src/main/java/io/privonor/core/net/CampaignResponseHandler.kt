/*
 * Turns a campaign fetch response into one listener call. JSON objects are parsed into partner
 * apps and an optional promo event, while strings, arrays, malformed objects and API errors each
 * become a PlaytimeCampaignResponseError with its own code. On success the raw campaign array is
 * saved and the icon URLs go to BitmapLoader before the listener gets the result. Each failure
 * path logs an info message with its own number, so the logs tell the paths apart.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.custom.PlaytimeCampaignListener
import io.privonor.sdk.custom.PlaytimeCampaignResponse
import io.privonor.sdk.custom.PlaytimeCampaignResponseError
import io.privonor.sdk.internal.CampaignStorage
import io.privonor.sdk.internal.PartnerAppParser
import io.privonor.sdk.internal.PlaytimePartnerApp
import io.privonor.sdk.internal.PlaytimePromoEvent
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

internal class CampaignResponseHandler(
    private val context: Context,
    private val listener: PlaytimeCampaignListener
) : BaseResponseHandler(0) {

    /**
     * A plain string body is never parsed; it is logged and reported as UNEXPECTED_STRING.
     */
    override fun onRawStringResponse(response: String) {
        LoggerHolder.logger.value
            .warn("Received raw string response where a JSON object was expected")
            .withTag(LogTags.campaigns)
            .withData("response", response)
            .log()

        LoggerHolder.logger.value
            .info("An error occurred while fetching the campaigns (2).")
            .withTag(LogTags.campaigns)
            .log()

        listener.onCampaignsReceivedError(PlaytimeCampaignResponseError(CampaignErrorCode.UNEXPECTED_STRING.toError()))
    }

    /**
     * A top-level array is rejected even if it holds campaigns, because only an object carries the
     * Campaigns key.
     */
    override fun onArrayResponse(response: JSONArray) {
        LoggerHolder.logger.value
            .warn("Received JSON array response where a JSON object was expected")
            .withTag(LogTags.campaigns)
            .withData("response", response)
            .log()

        LoggerHolder.logger.value
            .info("An error occurred while fetching the campaigns (3).")
            .withTag(LogTags.campaigns)
            .log()

        listener.onCampaignsReceivedError(PlaytimeCampaignResponseError(CampaignErrorCode.UNEXPECTED_JSON_ARRAY.toError()))
    }

    override fun onObjectResponse(response: JSONObject) {
        LoggerHolder.logger.value
            .trace("Got campaigns").withData("response" to response).withTag(LogTags.campaigns).log()
        try {
            // Both keys are mandatory: getJSONArray and getBoolean throw JSONException when a key
            // is missing or has the wrong type, which ends in the catch below.
            val arr = response.getJSONArray("Campaigns")
            val vpnUsageDetected = response.getBoolean("VpnUsageDetected")
            // A detected VPN ends handling before any campaign is parsed, stored or delivered.
            if (vpnUsageDetected) {
                listener.onCampaignsReceivedError(PlaytimeCampaignResponseError(CampaignErrorCode.VPN_USAGE_DETECTED.toError()))
                return
            }

            val res = ArrayList<PlaytimePartnerApp>(arr.length())
            // Maps package name to icon URL, leaving out apps with an empty URL; a repeated
            // package name keeps the last URL, while the list keeps every entry.
            val map = HashMap<String, String>()
            for (i in 0 until arr.length()) {
                val app = PartnerAppParser.parse(arr.getJSONObject(i))
                res.add(app)

                val url = app.iconURL
                val packageName = app.packageName
                if (url.isNotEmpty()) {
                    map[packageName] = url
                }
            }
            // The unparsed array is stored, and only after every entry has parsed without a
            // JSONException.
            CampaignStorage.save(context, arr)

            BitmapLoader.load(context, map)

            val eventBoostFactor =
                response.optDouble("EventBoostFactor", 1.0)
            val eventStartDate = CampaignStorage.parseDate(
                response.optString("EventBoostStartDate", null)
            )
            val eventStopDate = CampaignStorage.parseDate(
                response.optString("EventBoostStopDate", null)
            )

            // A missing factor defaults to 1.0 and gives no event: factor 1.5 with both dates
            // parsed gives an event, and 1.5 with one date null gives null.
            val promoEvent = if (eventBoostFactor > 1.0 && eventStartDate != null && eventStopDate != null)
                PlaytimePromoEvent(
                    eventBoostFactor,
                    eventStartDate,
                    eventStopDate
                )
            else null

            LoggerHolder.logger.value
                .info("Successfully fetched campaigns.")
                .withTag(LogTags.campaigns)
                .log()
            listener.onCampaignsReceived(
                PlaytimeCampaignResponse(
                    res,
                    promoEvent
                )
            )
        } catch (e: JSONException) {
            // Only JSONException is caught, so other exceptions from parsing, storage or bitmap
            // loading leave this method.
            LoggerHolder.logger.value
                .warn("Error parsing campaigns")
                .withTag(LogTags.campaigns)
                .withError(e)
                .log()

            LoggerHolder.logger.value
                .info("An error occurred while fetching the campaigns (1).")
                .withTag(LogTags.campaigns)
                .log()

            listener.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(
                    CampaignErrorCode.UNEXPECTED_SERVER_RESPONSE.toError(e)
                )
            )
        }
    }

    override fun onError(error: ApiError) {
        // The listener is told only when an ApiException is caught, and ExceptionMapper turns it
        // into the public error.
        try {
            // The base implementation always throws
            super.onError(error)
        } catch (exception: ApiException) {
            LoggerHolder.logger.value
                .info("An error occurred while fetching the campaigns (5).")
                .withTag(LogTags.campaigns)
                .log()

            listener.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(ExceptionMapper.mapException(exception))
            )
        }
    }
}
