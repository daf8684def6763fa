package com.draratix.android.sdk.audio

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.draratix.android.sdk.core.js.JsEngine

/**
 * Orchestrates all the audio listeners and controllers in one place. Is also the cental
 * access point for all audio components.
 * @param applicationContext context for use with the [AudioManager]
 * @param volumeListener the [VolumeListener] to inform of volume changes
 * @param jsEngine the [JsEngine] instance to send events to
 */
internal class AudioController(
    val applicationContext: Context,
    val volumeListener: VolumeListener,
    jsEngine: JsEngine
) : VolumeListener{

    init {
        // The listener registers itself as a script global. This class keeps no reference to it.
        NativeAudioListener(jsEngine, this)
    }

    /**
     * Created on first access. Its main-looper handler delivers onChange on the main thread.
     */
    val volumeObserver by lazy {
        VolumeObserver(this, applicationContext, Handler(Looper.getMainLooper()))
    }

    override fun onVolumeChange(volume: VolumeInfo) {
        volumeListener.onVolumeChange(volume)
    }

}
