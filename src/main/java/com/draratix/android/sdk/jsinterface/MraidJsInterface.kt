package com.draratix.android.sdk.jsinterface

import android.webkit.JavascriptInterface
import com.draratix.android.sdk.webview.JsMessageHandler
import com.draratix.android.sdk.webview.WebViewMessageSender
import org.json.JSONObject

/**
 * The interface used when communicating with the MRAID interface
 *
 * Forwards the MRAID calls to the message handler. The methods have no return value.
 *
 * @param onJSMessageHandler receives the messages sent from JavaScript
 */
class MraidJsInterface(
        onJSMessageHandler: JsMessageHandler
) {

    /**
     * Same forwarding rule as the ad session interface: method names double as message names, and
     * calls arrive off the main thread.
     */
    private val messageSender: WebViewMessageSender = onJSMessageHandler

    /**
     * Instructs the SDK to close the ad.
     */
    @JavascriptInterface
    fun close() {
        messageSender.sendMessage("close", null)
    }

    /**
     * Creates a calendar event using the parameters which have been passed.
     *
     * @param params the calendar event parameters
     */
    @JavascriptInterface
    fun createCalendarEvent(params: String) {
        messageSender.sendMessage("createCalendarEvent", params)
    }

    /**
     * Opens a link
     *
     * @param url A string representation of a Uri to open
     */
    @JavascriptInterface
    fun open(url: String) {
        // The URL is passed on as given, without parsing.
        messageSender.sendMessage("open", url)
    }

    /**
     * Triggers a video playback event
     *
     * @param url A string representing a video's URL
     */
    @JavascriptInterface
    fun playVideo(url: String) {
        messageSender.sendMessage("playVideo", url)
    }

    /**
     * Sets the screen orientation properties.
     *
     * @param allowOrientationChange true if can change orientation
     * @param forceOrientation the orientation to force
     */
    @JavascriptInterface
    fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientation: String) {
        // Both values are sent as strings under the key forceOrientationChange. For example,
        // (true, "portrait") gives
        // {"allowOrientationChange":"true","forceOrientationChange":"portrait"}.
        messageSender.sendMessage("setOrientationProperties", JSONObject(mapOf(
                "allowOrientationChange" to allowOrientationChange.toString(),
                "forceOrientationChange" to forceOrientation
        )).toString())
    }

    /**
     * Saves an image to the user's photo library.
     *
     * @param uri A string representing a picture's URI
     */
    @JavascriptInterface
    fun storePicture(uri: String) {
        messageSender.sendMessage("storePicture", uri)
    }

    /**
     * Determines if a custom close event should be created.
     *
     * @param value true if a custom close should be used
     */
    @JavascriptInterface
    fun useCustomClose(value: Boolean) {
        // The flag is sent as the text "true" or "false".
        messageSender.sendMessage("useCustomClose", value.toString())
    }
}
