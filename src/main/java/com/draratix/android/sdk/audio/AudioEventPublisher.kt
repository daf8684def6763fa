package com.draratix.android.sdk.audio

import com.draratix.android.sdk.core.DraraTixSdk
import com.draratix.android.sdk.core.js.JsEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Forwards audio events from the JavaScript engine to the host app's audio ad listener
 * @param jsEngine The Javascript engine responsible for receiving calls
 */
internal class AudioEventPublisher(
    jsEngine: JsEngine,
    private val scope: CoroutineScope
) : AudioEventListener, CoroutineScope by scope {

    /**
     * Registered as the HYPRAudioEventPublisherNative global so scripts can call these methods.
     */
    init {
        jsEngine.setGlobal("HYPRAudioEventPublisherNative", this)
    }

    /**
     * Runs on the supplied scope. The listener is read when the coroutine runs, and nothing
     * happens if it is null.
     */
    override fun onAudioEnd() {
        launch {
            DraraTixSdk.audioAdListener?.onAdAudioEnd()
        }
    }

    override fun onAudioStart() {
        launch {
            DraraTixSdk.audioAdListener?.onAdAudioStart()
        }
    }
}
