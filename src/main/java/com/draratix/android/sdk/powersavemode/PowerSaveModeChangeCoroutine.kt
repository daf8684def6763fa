/*
 * Reads the current power-save mode, stores it on the listener and, if a web view is attached,
 * launches a power-state event in the listener's scope.
 */
package com.draratix.android.sdk.powersavemode

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.launch

class PowerSaveModeChangeCoroutine(
    private val listener: DefaultPowerSaveModeListener
) {
    suspend operator fun invoke() {
        val powerSaveModeOn = listener.powerManager.isPowerSaveMode()
        DraraTixLog.d("isPowerSaveMode set to $powerSaveModeOn")
        listener.powerSaveModeOn = powerSaveModeOn
        // Without a web view, only the flag is updated.
        listener.webView?.let { webView ->
            listener.launch {
                PowerStateEventCoroutine(listener, webView).invoke()
            }
        }
    }
}
