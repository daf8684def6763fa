/*
 * Rebuilds the session's cache that maps package names to redirect URLs from a campaign response,
 * adding each app that has a redirect URL.
 */
package io.privonor.core.net

import io.privonor.sdk.custom.PlaytimeCampaignResponse
import io.privonor.sdk.internal.CampaignSession

internal class CampaignCacheUpdater(
    private val session: CampaignSession
) : FunctionHolder.OneArgAction {
    override fun invoke(arg: Any?) {
        // The cast fails for any argument that is neither a PlaytimeCampaignResponse nor null.
        val campaignResponse = arg as PlaytimeCampaignResponse?
        session.packageUrlCache.urls.clear()
        // Because the cache was just cleared, a null response leaves it empty, and a repeated
        // package keeps its last redirect.
        campaignResponse?.partnerApps?.forEach { app ->
            val redirect = app.clickRedirectWebURL
            if (redirect != null) {
                session.packageUrlCache.urls[app.packageName] = redirect
            }
        }
    }
}
