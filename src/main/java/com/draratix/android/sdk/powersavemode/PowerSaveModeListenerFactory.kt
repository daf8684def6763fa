/*
 * Builds a DefaultPowerSaveModeListener from a context, a power manager and a coroutine scope;
 * @JvmStatic lets Java call createListener directly on the class.
 */
package com.draratix.android.sdk.powersavemode

import android.content.Context
import android.os.PowerManager
import kotlinx.coroutines.CoroutineScope

abstract class PowerSaveModeListenerFactory {
    companion object {
        @JvmStatic
        fun createListener(context: Context, powerManager: PowerManager, scope: CoroutineScope): DefaultPowerSaveModeListener {
            return DefaultPowerSaveModeListener(context, powerManager, scope)
        }
    }
}
