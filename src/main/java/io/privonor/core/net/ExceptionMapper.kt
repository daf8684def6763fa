/*
 * Turns an ApiException into a PlaytimeException in two passes. The first pass handles only code
 * 702: it looks for a network cause and checks for an active VPN first. A null from that pass, for
 * 702 or for any other code, sends the exception on: codes 801..899 go through a fixed table and
 * every other code goes to mapToError. The non-null return type means a PlaytimeException always
 * comes back.
 */
package io.privonor.core.net

import io.privonor.core.net.ThrowableUtils.isInstanceInCauseChain
import io.privonor.sdk.PlaytimeException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

/**
 * Maps low level exceptions and backend error codes to [PlaytimeException].
 *
 * This object centralizes the logic for translating:
 * - [ApiException] codes
 * - client error codes
 * - generic network like exceptions
 *
 * into a unified [PlaytimeException] type, ensuring consistent error propagation
 * across the SDK.
 */
internal object ExceptionMapper {

    /**
     * Exposed as a static method for Java callers. A 702 whose cause chain matches none of the
     * listed network exceptions gives null in the first pass. Since 702 lies outside 801..899, it
     * then goes to mapToError.
     */
    @JvmStatic
    fun mapException(ex: ApiException): PlaytimeException {
        val playtimeException: PlaytimeException? = when (ex.code) {
            702 -> {
                val manager = ServiceLocator.vpnDetector.value
                val isVpnActive = manager.isVpnActive()
                // The VPN error is chosen only when a VPN is active and the cause chain holds an
                // unknown host or handshake failure. Without a VPN, those same causes fall through
                // to the specific checks below.
                if (isVpnActive &&
                    (
                        isInstanceInCauseChain(
                            ex,
                            UnknownHostException::class.java,
                        ) || isInstanceInCauseChain(ex, SSLHandshakeException::class.java)
                        )
                ) {
                    NetworkError.ERROR_NETWORK_REQUEST_FAILED_DUE_TO_VPN.toException(ex)
                } else {
                    // The first matching test wins. For example, a cause chain holding both an
                    // UnknownHostException and a SocketTimeoutException maps to the no-host error,
                    // not the timeout.
                    when {
                        isInstanceInCauseChain(ex, UnknownHostException::class.java) ->
                            NetworkError.ERROR_NETWORK_NO_HOST_FOR_URL.toException(ex)
                        isInstanceInCauseChain(ex, SocketTimeoutException::class.java) ->
                            NetworkError.ERROR_NETWORK_TIMEOUT.toException(ex)
                        isInstanceInCauseChain(ex, SSLHandshakeException::class.java) ||
                            isInstanceInCauseChain(ex, SSLException::class.java) ->
                            NetworkError.ERROR_NETWORK_SSL.toException(ex)
                        isInstanceInCauseChain(ex, ConnectException::class.java) ||
                            isInstanceInCauseChain(ex, NoRouteToHostException::class.java) ||
                            isInstanceInCauseChain(ex, SocketException::class.java) ->
                            NetworkError.ERROR_NETWORK_CONNECT.toException(ex)
                        else -> null
                    }
                }
            }

            else -> null
        }
        // Reached when the first pass gave null. For example, 805 maps to GENERAL_JSON_EXCEPTION,
        // 830 to a PlaytimeErrorWrapper whose message includes the localized message, and 500 goes
        // to mapToError.
        return playtimeException ?: when (ex.code) {
            in 801..899 -> when (ex.code) {
                801 -> ClientError.DEVICE_ERROR_CODE.toException(ex)
                802 -> ClientError.TOS_OBJECT_NULL.toException(ex)
                803 ->
                    ClientError.CHECK_SUM_NOT_MATCH.toException(ex)
                804 ->
                    ClientError.INIT_JSON_EXCEPTION.toException(ex)
                805 ->
                    ClientError.GENERAL_JSON_EXCEPTION.toException(ex)
                806 -> ClientError.OTHER_ERROR_CODE.toException(ex)
                807 ->
                    ClientError.NO_RESPONSE.toException(ex)
                808 ->
                    ClientError.CHECK_SUM_ALGORITHM.toException(ex)
                809 ->
                    ClientError.UNABLE_TO_UNZIP_BUNDLE.toException(ex)
                810 ->
                    ClientError.ERROR_EVENT_REQUEST.toException(ex)
                811 ->
                    ClientError.ERROR_USAGE_HISTORY_REQUEST.toException(ex)
                812 ->
                    ClientError.ERROR_USER_APP_LIST_REQUEST.toException(ex)
                813 ->
                    ClientError.ERROR_USER_APP_USAGE_REQUEST.toException(ex)
                814 ->
                    ClientError.ERROR_PROFILE_REQUEST.toException(ex)
                815 ->
                    ClientError.ERROR_PAYOUT_REQUEST.toException(ex)
                816 ->
                    ClientError.ERROR_DIAGNOSTIC_REQUEST.toException(ex)
                817 ->
                    ClientError.ERROR_DIAGNOSTIC_DATA_REQUEST.toException(ex)
                818 ->
                    ClientError.ERROR_VIEW_CLICK_REQUEST.toException(ex)
                819 ->
                    ClientError.ERROR_FAILED_CLICK_REQUEST.toException(ex)
                820 ->
                    ClientError.ERROR_NO_CAMPAIGN_AVAILABLE.toException(ex)
                821 ->
                    ClientError.ERROR_WITH_ARGUMENT.toException(ex)
                822 ->
                    ClientError.ERROR_DOWNLOADING_REQUEST.toException(ex)
                823 ->
                    ClientError.ERROR_USER_APP_LIST_IS_EMPTY.toException(ex)
                824 ->
                    ClientError.ERROR_CLICK_URL_AND_CREATIVE_SET_UUID_IS_NULL.toException(ex)
                825 ->
                    ClientError.ERROR_NOT_A_PARTNER_APP.toException(ex)
                826 ->
                    ClientError.ERROR_NO_HOST_FOR_URL.toException(ex)
                else ->
                    PlaytimeErrorWrapper(
                        ex,
                        "A client error occurred: ${ex.getLocalizedMessage()}",
                    )
            }
            else -> mapToError(ex.code, ex)
        }
    }
}
