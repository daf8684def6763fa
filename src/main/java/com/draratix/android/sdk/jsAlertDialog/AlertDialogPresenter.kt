package com.draratix.android.sdk.jsAlertDialog

/**
 * The presenter for js alert triggered dialogs. Handles who to call when button actions are clicked in the dialog
 * @param jsAlertDialogView The view that was created when the dialog was presented
 * @property webViewPresenter used to call back into the WebView and send along the appropriate args
 * @property adDialogPresenter used to be informed of when the dialog has been shown and dismissed
 */
internal class AlertDialogPresenter(
    jsAlertDialogView: AlertDialogView,
    val webViewPresenter: WebViewPresenter,
    val adDialogPresenter: AdDialogPresenter
) {
    val view: JsAlertDialogView = jsAlertDialogView
    /**
     * Maps a button label to the action sent to the WebView when that button is clicked. A missing
     * or empty action sends nothing.
     */
    val buttonActions = mutableMapOf<String, String>()

    init {
        // The view needs this presenter before showDialog or a dismiss can run.
        jsAlertDialogView.setPresenter(this)
    }
}
