package com.draratix.android.sdk.jsAlertDialog

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.ClickListenerWrapper

/**
 * Displays a js alert dialog to the user
 */
internal class AlertDialogView: JsAlertDialogView {

    private var dialog: AlertDialog? = null
    /**
     * Must be set through setPresenter before showDialog or the dismiss listener runs. Otherwise
     * access throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: AlertDialogPresenter

    /**
     * Notifies the presenter the dialog has been dismissed, as well as clears any pending dialog references
     */
    private val onDismissListener = DialogInterface.OnDismissListener {
        // The field is cleared before the ad presenter is told, so no dismissed dialog stays
        // referenced.
        dialog = null
        (presenter.adDialogPresenter as DraraTixBaseViewController).dialogState.onDialogDismissed()
    }

    /**
     * Show the dialog to the user with the relevant content
     * @param context the activity associated with the web view that requested this dialog be presented
     * @param title the title to set
     * @param message the message to set
     * @param buttonTexts the labels for the dialog buttons that will be shown to the user
     */
    override fun showDialog(context: AppCompatActivity, title: String?, message: String, buttonTexts: List<String>) {
        val listenerWrappers = mutableListOf<ClickListenerWrapper>()

        // AlertDialog supports at most three buttons (positive, negative and neutral), so
        // only the first three labels are used.
        dialog = AlertDialog.Builder(context).setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .create()
         .apply {
             buttonTexts.forEachIndexed { index, label ->
                 if (index < 3) {
                     val clickListener = DialogInterface.OnClickListener { dialog, _ ->
                         dialog.dismiss()
                         // Actions are looked up by label, so two buttons with the same label
                         // share one action.
                         presenter.buttonActions[label]?.let {
                             if (it.isNotEmpty()) {
                                 presenter.webViewPresenter.sendButtonAction(it)
                             }
                         }
                     }
                     val wrapper = ClickListenerWrapper(clickListener)
                     listenerWrappers.add(wrapper)
                     // BUTTON_POSITIVE is -1, so indexes 0, 1 and 2 map to -1 (positive), -2
                     // (negative) and -3 (neutral).
                     setButton(DialogInterface.BUTTON_POSITIVE - index, label, wrapper)
                 }
             }
             setOnDismissListener(onDismissListener)
             show()
            }
        // The wrappers get the dialog only after the apply block has assigned the field.
        listenerWrappers.forEach { wrapper ->
            wrapper.dialog = dialog
        }
        // The dialog has been shown, inform the ad presenter.
        (presenter.adDialogPresenter as DraraTixBaseViewController).dialogState.onDialogShown()
    }

    override fun setPresenter(presenter: Any) {
        // Any presenter other than AlertDialogPresenter throws ClassCastException.
        this.presenter = presenter as AlertDialogPresenter
    }
}
