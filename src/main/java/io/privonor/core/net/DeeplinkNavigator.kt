/*
 * Opens the SDK's web bundle at a given path, either inside PrivonorActivity or in an external viewer
 * through an ACTION_VIEW intent. openOfferwall, openChatbot and openCampaignDetails each build a
 * query map and a bundle path, then pass them to launchDeeplink, which picks the route from its
 * openExternally flag. Before starting PrivonorActivity, the in-app route checks that a bundle is
 * available locally or that a stored flag allows an embedded or hosted one. It then copies the
 * session id to backend and starts the activity with the path, the map and the optional URL as
 * extras. Failures on that route surface as PlaytimeException.
 */
package io.privonor.core.net

import android.app.Activity
import android.content.Intent
import android.net.Uri

import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.internal.PrivonorActivity
import io.privonor.sdk.internal.CampaignStorage
import io.privonor.sdk.studio.PlaytimeCampaign

import java.io.File
import java.util.HashMap
import java.util.Locale

internal class DeeplinkNavigator(
    private val backend: CampaignApi,
    private val configStateHolder: ConfigStateHolder,
    private val viewExecutionTracker: ViewedCampaignsTracker,
    private val sharedPreferenceRepository: ConfigProvider
) {
    /**
     * Throws PlaytimeException only on the in-app route: for a null context, a missing bundle, or
     * any exception while building or starting the intent. On the external route, errors from
     * startActivity propagate unwrapped.
     */
    @Throws(PlaytimeException::class)
    fun launchDeeplink(
        activity: Activity,
        bundlePath: String,
        extraQueryParams: HashMap<String, String>,
        webViewUrl: String?,
        openExternally: Boolean
    ) {
        if (openExternally) {
            // Opens the page through an ACTION_VIEW intent instead of PrivonorActivity
            val sb = StringBuilder()
            var index = 0
            // Joins the map into key=value pairs with each value URL-encoded. index counts the keys
            // so that '&' goes between pairs but not after the last one, e.g. {a=1, b=2} gives
            // "a=1&b=2". The order follows HashMap iteration, not insertion.
            for (key in extraQueryParams.keys) {
                sb.append("$key=${Uri.encode(extraQueryParams[key])}")
                index++
                if (index != extraQueryParams.size) {
                    sb.append("&")
                }
            }

            // The URL is webViewUrl, then bundlePath, then '?' and the joined query, e.g. base +
            // "legal/cb/index.html?language=en&...".
            val uri: Uri =
                Uri.parse(webViewUrl + bundlePath + "?" + sb.toString())
            val i = Intent(Intent.ACTION_VIEW, uri)
            activity.startActivity(i)
        } else {
            // CampaignStorage.getContext may return null. That case is logged and raised as
            // CONTEXT_IS_NULL before any storage is read.
            val context = CampaignStorage.getContext(activity) ?: run {
                LoggerHolder.logger.value.info("Cannot deeplink because the context is null.").withTag(deeplink).log()
                throw PlaytimeException.Errors.CONTEXT_IS_NULL.throwable
            }
            val isUseEmbeddedBundle = sharedPreferenceRepository.storage.get("ba", false)
            val isUseHostedBundle = sharedPreferenceRepository.storage.get("config_UseHostedBundle", false)
            // Blocks the launch only when all three sources are absent: no index.html under
            // filesDir/privonor/ow, and both stored flags false. Any one of them is enough to
            // continue.
            if (!File(context.filesDir.absolutePath + "/privonor/ow" + "/index.html").exists() && !isUseEmbeddedBundle && !isUseHostedBundle) {
                LoggerHolder.logger.value.info("Cannot deeplink because the bundle is not available.")
                    .withTag(deeplink).log()
                throw PlaytimeException.Errors.BUNDLE_NOT_AVAILABLE.throwable
            }
            try {
                // RequestLogger is initialised and backend receives the stored session id before
                // the activity is started.
                RequestLogger.initialize(context)
                backend.sessionId = sharedPreferenceRepository.sessionId
                val intent = Intent(context, PrivonorActivity::class.java)
                intent.putExtra("bundle_path", bundlePath)
                intent.putExtra("bundle_query_map", extraQueryParams)
                // The extra is added only when webViewUrl is non-null, so the offerwall and
                // details launches start the activity without it.
                if(webViewUrl != null ) {
                    intent.putExtra("webview_url", webViewUrl)
                }
                activity.startActivity(intent)
            } catch (e: Exception) {
                LoggerHolder.logger.value.warn("Error creating deeplink intent").withTag(deeplink).withError(e).log()
                LoggerHolder.logger.value.info("Could not create deeplink Intent.").withTag(deeplink).log()
                throw PlaytimeException(e)
            }
        }
    }

    /**
     * Always takes the in-app route with the fixed bundle path "offerwall", the three fixed query
     * flags and no URL.
     */
    @Throws(PlaytimeException::class)
    fun openOfferwall(activity: Activity) {
        val queries = HashMap<String, String>()
        queries["use_deep_link"] = "true"
        queries["to_my_campaigns"] = "true"
        queries["integration-type"] = "studio-deeplink"

        launchDeeplink(
            activity,
            "offerwall",
            queries,
            null,
            false
        )
    }


    /**
     * Stored values that are missing default to empty strings and are still sent. The external
     * route is used unless config_EnableInAppWebViewChatbot is true in configStateHolder; in that
     * case PrivonorActivity opens the same path and receives the URL as an extra.
     */
    @Throws(PlaytimeException::class)
    fun openChatbot(activity: Activity, playtimeCampaign: PlaytimeCampaign?) {
        val userUUID =
            sharedPreferenceRepository.storage.get("f", "")
        val externalUserUUID =
            sharedPreferenceRepository.storage.get("g", "")
        val sdkHash =
            sharedPreferenceRepository.storage.get("h", "")
        val gaid =
            sharedPreferenceRepository.storage.get("c", "")
        val sessionId =
            sharedPreferenceRepository.storage.get("aj", "")
        // Unsupported device languages fall back to English
        val language = when (val deviceLanguage = Locale.getDefault().language) {
            "de", "en", "es", "fr", "in", "it", "ja", "ko", "pl", "pt", "tr" -> deviceLanguage
            else -> "en"
        }

        val queryParams = HashMap<String, String>()
        queryParams["SDKHash"] = sdkHash
        queryParams["language"] = language
        queryParams["userUUID"] = userUUID
        queryParams["user_id"] = externalUserUUID
        queryParams["gaid"] = gaid
        queryParams["platform"] = "android"
        queryParams["session_id"] = sessionId
        // app_id is added only when a campaign is given and its app id is non-null.
        playtimeCampaign?.let { playtimeCampaign.getAppID()?.let { queryParams["app_id"] = it } }
        launchDeeplink(
            activity,
            "legal/cb/index.html",
            queryParams,
            "https://prod.service.example/",
            !configStateHolder.storage.get(
                "config_EnableInAppWebViewChatbot",
                false
            )
        )
    }

    /**
     * Chooses the bundle path by install state: a null getInstalledAt gives
     * "details/campaign/<appId>", and any other value gives "details/installed-campaign/<appId>".
     * For example, app id "x" that is not installed opens "details/campaign/x". Both cases use the
     * in-app route.
     */
    @Throws(PlaytimeException::class)
    fun openCampaignDetails(activity: Activity, campaign: PlaytimeCampaign) {
        val campaignAppId = campaign.getAppID()
        val queries = HashMap<String, String>()
        val viewSent = viewExecutionTracker.isCampaignRecentlyViewed(campaignAppId)

        queries["use_deep_link"] = "true"
        queries["integration-type"] = "studio-deeplink"
        // view_sent is added only when the tracker reports the campaign as recently viewed;
        // otherwise the key is absent rather than set to false.
        if ( viewSent) {
            queries["view_sent"] = "true"
        }
        if (campaign.getInstalledAt() == null) {
            launchDeeplink(
                activity,
                "details/campaign/" + campaign.getAppID(),
                queries,
                null,
                false
            )
        } else {
            launchDeeplink(
                activity,
                "details/installed-campaign/" + campaign.getAppID(),
                queries,
                null,
                false
            )
        }
    }
}
