/*
 * Defines the fixed set of error kinds the SDK reports, each paired with a readable message. Every
 * constant overrides toString, so printing or string interpolation shows that message, while name
 * and ordinal still give the constant's identifier and declaration position.
 */
package com.draratix.android.sdk.core

/**
 * Because each constant has its own body, each is an anonymous subclass of this enum; compare
 * values by identity or name rather than by toString text, which contains spaces and punctuation.
 */
enum class DraraTixErrors {

    /**
     * DraraTix was unable to provide an ad for the given placement.
     */
    NO_FILL {
        override fun toString() = "No Fill"
    },

    /**
     * An error occurred while displaying the ad.
     */
    DISPLAY_ERROR {
        override fun toString() = "Display Error"
    },

    /**
     * The placement name does not exist.
     */
    PLACEMENT_DOES_NOT_EXIST {
        override fun toString() = "Placement Does Not Exist"
    },

    /**
     * User attempted to use [DraraTixBannerView] but the SDK has not been initialized.  This occurs if
     * the SDK was not initialized prior to calling loadAd on the DraraTixBannerView.
     */
    SDK_NOT_INITIALIZED {
        override fun toString() = "DraraTix has not been initialized.  Please initialize DraraTix before calling loadAd on DraraTixBannerView"
    },

    /**
     * User attempted to call loadAd on [DraraTixBannerView] but did not give a size.
     */
    AD_SIZE_NOT_SET {
        override fun toString() = "Please set the banner size before calling loadAd on DraraTixBannerView"
    },

    /**
     * User attempted to load a banner without specifying a placement name.  This occurs if the
     * user called loadAd on [DraraTixBannerView] prior to setting the placement name.
     */
    PLACEMENT_NAME_NOT_SET {
        override fun toString() = "Please set the placement name before calling loadAd on DraraTixBannerView"
    },

    /**
     * The placement name used to initialize the banner is invalid.
     */
    INVALID_BANNER_PLACEMENT_NAME {
        override fun toString() = "Placement Name is invalid.  Please check value of placementName used to initialize the banner."
    },

    /**
     * Generic error that occurs if the Ad fails to render.
     */
    AD_FAILED_TO_RENDER {
        override fun toString() = "Ad failed to Render."
    },

    /**
     * Unspecified error.
     */
    UNKNOWN {
        // Catch-all value; valueOf needs the identifier UNKNOWN, not this message text.
        override fun toString() = "An unknown error has occurred."
    }
}
