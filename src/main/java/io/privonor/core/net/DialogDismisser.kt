/*
 * Dismisses the owner's pending registration dialog if one exists and always clears the reference,
 * so a repeated call does nothing more.
 */
package io.privonor.core.net

internal class DialogDismisser constructor(val owner: RegistrationManager) : FunctionHolder.NoArgAction {

    override fun invoke(): Any {
        val dialog = owner.pendingRegistration
        if (dialog != null) {
            dialog.dismiss()
        }
        owner.pendingRegistration = null
        return Unit
    }
}
