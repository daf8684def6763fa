package com.draratix.android.sdk.om

import com.iab.omid.library.jungroup.adsession.Partner
import com.iab.omid.library.jungroup.adsession.a_2
import com.iab.omid.library.jungroup.adsession.l_2

/**
 * Holds the state of an OM AdSession.
 *
 * @property [adSession] OM AdSession object
 * @property [omPartner] the supported OM partner
 */
class OmSessionHolder(val omPartner: Partner) {
    /**
     * Both fields start null and are set separately, so callers check each before use.
     */
    var adSession: l_2? = null
    var omAdSession: a_2? = null
}
