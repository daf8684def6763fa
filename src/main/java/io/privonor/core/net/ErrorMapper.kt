/*
 * Turns a status code and the caught exception into a CampaignFetchException through
 * CampaignErrorCode.toError. Codes 403 and 702 each pick between two error codes. The codes 406
 * and 700 to 705 each map to a single error code, and any unlisted code falls back to API_ERROR.
 */
package io.privonor.core.net

import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

public fun mapToError(statusCode: Int, ex: Exception): CampaignFetchException = when (statusCode) {
    403 -> {
        // A 403 is split by message text. Only a message containing this exact phrase becomes
        // MISMATCHED_SDK_HASH, and a null message goes to FORBIDDEN.
        if (ex.message?.contains("Mismatched App ID and SDK hash") == true) {
            CampaignErrorCode.MISMATCHED_SDK_HASH.toError(ex)
        } else {
            CampaignErrorCode.FORBIDDEN.toError(ex)
        }
    }

    406 -> CampaignErrorCode.FRAUDED_USER.toError(ex)
    700 -> {
        CampaignErrorCode.ERROR_NETWORK_NO_HOST_FOR_URL.toError(ex)
    }

    701 -> {
        CampaignErrorCode.ERROR_NETWORK_DOWNLOADING_REQUEST.toError(ex)
    }

    702 -> {
        // A 702 is blamed on the VPN only when the session store reports a VPN and the cause is a
        // DNS lookup or TLS handshake failure. For example, a SocketTimeoutException cause with
        // the VPN on still gives ERROR_NETWORK_REQUEST_FAILED.
        if ((PrivonorSdkBootstrap.sessionStore.value as SessionStore).isVpnEnabled &&
            (ex.cause is UnknownHostException || ex.cause is SSLHandshakeException)
        ) {
            CampaignErrorCode.ERROR_NETWORK_REQUEST_FAILED_DUE_TO_VPN.toError(ex)
        } else {
            CampaignErrorCode.ERROR_NETWORK_REQUEST_FAILED.toError(ex)
        }
    }

    703 -> {
        CampaignErrorCode.ERROR_NETWORK_INVALID_URL.toError(ex)
    }

    704 -> {
        CampaignErrorCode.ERROR_NETWORK_DOWNLOADING_ICON.toError(ex)
    }

    705 -> {
        CampaignErrorCode.ERROR_NETWORK_IMG_DATA_INACCESSIBLE.toError(ex)
    }

    else -> {
        // Any other code, such as 500 or 404, becomes API_ERROR.
        CampaignErrorCode.API_ERROR.toError(ex)
    }
}
