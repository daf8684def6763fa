/*
 * Replaces the session's package-keyed partner app map with the apps in a campaign response.
 * Because the map is cleared first, a null response or null list leaves it empty, and a package
 * listed twice keeps its last entry.
 */
package io.privonor.core.net

import io.privonor.sdk.custom.PlaytimeCampaignResponse
import io.privonor.sdk.internal.CampaignSession

class PartnerAppsResponseHandler(private val internalService: CampaignSession) : (Any?) -> Unit {
    
    override fun invoke(response: Any?) {
        val playtimeCampaignResponse = response as PlaytimeCampaignResponse?
        internalService.partnerAppsByPackage.clear()
        
        playtimeCampaignResponse?.partnerApps?.forEach {
            internalService.partnerAppsByPackage[it.packageName] = it
        }
    }
}
