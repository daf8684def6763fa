package com.draratix.android.sdk.jsinterface

import android.webkit.JavascriptInterface
import com.draratix.android.sdk.webview.JsMessageHandler
import com.draratix.android.sdk.webview.WebViewMessageSender

/**
 * The advertisement JavaScript interface
 *
 * @param onJSMessageHandler receives the messages sent from JavaScript
 */
class AdSessionJsInterface(
    onJSMessageHandler: JsMessageHandler
) {

    private val messageSender: WebViewMessageSender = onJSMessageHandler

    /**
     * Called by the web layer to notify that the ad is complete.
     */
    @JavascriptInterface
    fun adDidComplete() {
        // Messages that carry no data send a null payload.
        messageSender.sendMessage("adDidComplete", null)
    }

    /**
     * Called by the web layer to close the ad.
     */
    @JavascriptInterface
    fun closeAd() {
        messageSender.sendMessage("closeAd", null)
    }

    /**
     * Called by JS to end the Open Measurement ad session.
     */
    @JavascriptInterface
    fun endOMSession() {
        messageSender.sendMessage("endOMSession", null)
    }

    /**
     * Called by web to indicate that it is ready to display an ad.
     */
    @JavascriptInterface
    fun pageReady() {
        messageSender.sendMessage("pageReady", null)
    }

    /**
     * Called by JS to inform the app that the payout is complete.
     */
    @JavascriptInterface
    fun payoutComplete() {
        messageSender.sendMessage("payoutComplete", null)
    }

    /**
     * Called by JS to inform the app that the ad should be aborted.
     */
    @JavascriptInterface
    fun abort(context: String) {
        // Here context is the string passed from JavaScript, not an Android Context.
        messageSender.sendMessage("abort", context)
    }

    /**
     * Called by JS to report an audio event.
     */
    @JavascriptInterface
    fun audioEvent(event: String) {
        messageSender.sendMessage("audioEvent", event)
    }

    /**
     * Called by JS to show a dialog.
     */
    @JavascriptInterface
    fun presentDialog(presentDialogJsonString: String) {
        // The JSON is forwarded as an unparsed string. Parsing and any errors are left to the
        // handler.
        messageSender.sendMessage("presentDialog", presentDialogJsonString)
    }

    /**
     * Called by the web layer to dynamically configure the closability of the ad.
     * @param isClosable True if the ad should be closable, false otherwise.
     */
    @JavascriptInterface
    fun setClosable(isClosable: Boolean) {
        // The flag is sent as the text "true" or "false" because payloads are strings.
        messageSender.sendMessage("setClosable", isClosable.toString())
    }

    /**
     * Called by the web layer to set the native ad configuration.
     * @param data The JSON configuration
     */
    @JavascriptInterface
    fun setNativeAdConfiguration(data: String) {
        messageSender.sendMessage("setNativeAdConfiguration", data)
    }

    /**
     * Called by web to set the post parameters used for recovery.
     *
     * @param params The stringified JSON params.
     */
    @JavascriptInterface
    fun setRecoveryPostParameters(params: String) {
        // The params stay a stringified JSON object and are not decoded here.
        messageSender.sendMessage("setRecoveryPostParameters", params)
    }

    /**
     * Called by web to set the trampoline.
     */
    @JavascriptInterface
    fun setTrampoline(trampoline: String) {
        messageSender.sendMessage("setTrampoline", trampoline)
    }

    /**
     * Called by JS to mark the start of the Open Measurement session.
     */
    @JavascriptInterface
    fun startOMSession(sessionData: String) {
        messageSender.sendMessage("startOMSession", sessionData)
    }

    /**
     * Called by JS to start web traffic.
     */
    @JavascriptInterface
    fun startWebtraffic(webTrafficJsonString: String) {
        messageSender.sendMessage("startWebtraffic", webTrafficJsonString)
    }
}
