/*
 * Reads the current power-save mode from the listener's power manager and stores it on the
 * listener; it sends no event.
 */
package com.draratix.android.sdk.powersavemode

import com.draratix.android.sdk.utility.DraraTixLog

class PowerSaveModeCheckCoroutine(
    private val listener: DefaultPowerSaveModeListener
) {
    suspend operator fun invoke() {
        val powerSaveModeOn = listener.powerManager.isPowerSaveMode()
        DraraTixLog.d("isPowerSaveMode set to $powerSaveModeOn")
        listener.powerSaveModeOn = powerSaveModeOn
    }
}
