/*
 * Starts an Open Measurement ad session for an ad WebView and removes friendly obstructions from
 * it. startSession parses the JSON in sessionData, uses JAVASCRIPT as media owner only for video,
 * builds a context from the partner, WebView and optional custom data, and stores the new session
 * in adSession. removeFriendlyObstruction reads that same field, so it has no effect until
 * startSession has created a session.
 */
package com.draratix.android.sdk.om

import android.view.View
import android.webkit.WebView
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.JsonUtils
import com.iab.omid.library.jungroup.adsession.AdSession
import com.iab.omid.library.jungroup.adsession.AdSessionConfiguration
import com.iab.omid.library.jungroup.adsession.AdSessionContext
import com.iab.omid.library.jungroup.adsession.Owner
import com.iab.omid.library.jungroup.adsession.Partner
import com.iab.omid.library.jungroup.adsession.f_2
import com.iab.omid.library.jungroup.adsession.l_2
import com.iab.omid.library.jungroup.utils.i_2
import org.json.JSONException
import org.json.JSONObject

/**
 * Class that holds the state of an OM AdSession.
 *
 * @property [omPartner] the supported OM partner
 * @property [sessionData] JSON string with the session settings (`forVideo`, `customData`)
 */
class OmAdSession(
    val omPartner: Partner,
    val sessionData: String
) {
    /**
     * Stays null until startSession builds a session; when creation fails with
     * IllegalArgumentException nothing is assigned, so the later safe calls are skipped.
     */
    var adSession: AdSession? = null

    @Throws(JSONException::class)
    fun startSession(adView: WebView) {
        // A missing or non-boolean forVideo makes getBoolean throw JSONException, which propagates
        // to the caller as declared.
        val data = JSONObject(sessionData)
        val forVideo = data.getBoolean("forVideo")
        val customData = JsonUtils.getString(data, "customData")
        // Example: {"forVideo":true} gives JAVASCRIPT as media owner, while false gives NONE.
        var mediaOwner = Owner.NONE
        if (forVideo) {
            mediaOwner = Owner.JAVASCRIPT
        }
        // create the ad session, configure and begin tracking
        try {
            i_2.a("Partner is null", omPartner)
            i_2.a("WebView is null", adView)
            // A 257-character customData is rejected here and only logged below; a null customData
            // passes.
            if (customData != null && customData.length > 256) throw IllegalArgumentException("CustomReferenceData is greater than 256 characters")

            val context = AdSessionContext(omPartner, adView, null, customData)

            val adSessionConfig = AdSessionConfiguration.a(
                f_2.DEFINED_BY_JAVASCRIPT,
                com.iab.omid.library.jungroup.adsession.i_2.DEFINED_BY_JAVASCRIPT,
                Owner.JAVASCRIPT,
                mediaOwner
            )
            // The IllegalStateException thrown here is not caught by the handler below, so it
            // leaves startSession.
            if (!com.iab.omid.library.jungroup.a_2.a.a) {
                throw IllegalStateException("Method called before OM SDK activation")
            }
            adSession = l_2(adSessionConfig, context)
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error creating or configuring open measurement ad session: " + e.localizedMessage)
        }

        adSession?.a(adView)
        adSession?.b()
    }

    fun removeFriendlyObstruction(friendlyObstruction: View) {
        try {
            adSession?.let { adSession ->
                val session = adSession as l_2
                if (!session.g) {
                    // find the registered obstruction that wraps this view and unregister it
                    val obstruction = session.c_3.firstOrNull {
                        (it as com.iab.omid.library.jungroup.internal.f_2).a.get() === friendlyObstruction
                    }
                    // Matching is by reference identity and only the first match is removed; when
                    // nothing matches, the list is left unchanged.
                    if (obstruction != null) {
                        session.c_3.remove(obstruction)
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error removing registered obstruction with error msg - ${e.localizedMessage}")
        }
    }
}
