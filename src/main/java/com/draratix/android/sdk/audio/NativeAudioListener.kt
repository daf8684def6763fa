package com.draratix.android.sdk.audio

import android.provider.Settings
import com.draratix.android.sdk.core.js.JsEngine
import java.lang.ref.WeakReference

/**
 * JavaScript interface for exposing calls from the JavaScript engine to the AudioController.
 * @param jsEngine the JavaScript engine to register this listener with
 * @param audioController the AudioController to forward calls to
 */
internal class NativeAudioListener(
    jsEngine: JsEngine,
    audioController: AudioController
) : AudioSessionProvider {

    /**
     * Exposes this object to scripts as the HYPRNativeAudioListener global.
     */
    init {
        jsEngine.setGlobal(
            "HYPRNativeAudioListener",
            this
        )
    }

    /**
     * Held weakly. Once the controller is collected, every getter here returns its fallback value.
     */
    private val audioControllerRef = WeakReference(audioController)

    override fun getAudioCategory(): String {
        // Reading volumeObserver creates the lazy observer on first use.
        return audioControllerRef.get()?.let {
            it.volumeObserver
            // the volume observer only tracks the music stream
            "STREAM_MUSIC"
        } ?: "Unknown"
    }

    override fun getIsMuted(): Boolean {
        audioControllerRef.get()?.volumeObserver
        return false
    }

    override fun getVolume(): Double {
        // Ratio of current to maximum music-stream volume, e.g. 5 of 15 gives 0.333. Returns 0.0
        // when the controller is gone.
        return audioControllerRef.get()?.volumeObserver?.run {
            VolumeObserver.getCurrentVolume(audioManager).toDouble() / VolumeObserver.getMaxVolume(audioManager)
        } ?: 0.0
    }

    /**
     * activeSessionId is not used. Activating observes all system settings URIs, including
     * descendants, so volume changes reach the observer's onChange.
     */
    override fun setActive(active: Boolean, activeSessionId: Long) {
        audioControllerRef.get()?.let {
            if (active) {
                it.applicationContext.contentResolver
                    .registerContentObserver(Settings.System.CONTENT_URI, true, it.volumeObserver)
            } else {
                it.applicationContext.contentResolver.unregisterContentObserver(it.volumeObserver)
            }
        }
    }

    override fun startAudioSession(): String? {
        audioControllerRef.get()
        return null
    }
}
