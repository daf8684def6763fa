/*
 * Sends the listener's current power-save state to an ad web view as a hyprDevicePowerState event,
 * storing that web view on the listener first.
 */
package com.draratix.android.sdk.powersavemode

import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.WebViewEventEvaluator
import com.draratix.android.sdk.webview.AdWebView
import kotlinx.coroutines.j1_2
import kotlinx.coroutines.withContext

class PowerStateEventCoroutine(
    private val listener: DefaultPowerSaveModeListener,
    private val webView: AdWebView,
) {
    suspend operator fun invoke() {
        // When events are disabled, nothing happens, and the web view is not stored either.
        if (listener.eventsEnabled) {
            DraraTixLog.d("sending hyprDevicePowerState event...")
            listener.webView = webView
            // Example: powerSaveModeOn true sends low_power_mode_on; false sends
            // low_power_mode_off.
            val jsonParameter = if (listener.powerSaveModeOn) "low_power_mode_on" else "low_power_mode_off"

            withContext(j1_2.e()) {
                WebViewEventEvaluator(webView, "hyprDevicePowerState", jsonParameter).invoke()
            }
        }
    }
}
