package com.draratix.android.sdk.audio

import com.draratix.android.sdk.core.js.JsEngine

/**
 * Component for providing volume changes from the SDK
 * to the hosted control/creative
 * @param jsEngine The JavaScript engine to send volume changes to
 */
class AudioStatusManager(private val jsEngine: JsEngine) : VolumeListener {

    override fun onVolumeChange(volume: VolumeInfo) {
        // Scales the current volume by the range, e.g. current 7, max 15, min 0 gives about 0.467.
        val fraction = try {
            volume.currentVolume.toFloat() / (volume.maxVolume - volume.minVolume)
        } catch (e: ArithmeticException) {
            0.0f
        }
        jsEngine.evaluate("HYPRAudioStatusManager.onVolumeChange(" +
                "${fraction});")
    }
}
