/*
 * Adapts a no-argument login callback to an action that takes LoginFinish.
 */
package io.privonor.core.net

import io.privonor.passkey.LoginFinish

/**
 * Invokes the given callback once the login has finished.
 */
internal class LoginFinishCallback(private val callback: LoginSuccessCallback) :
    FunctionHolder.OneArgAction<LoginFinish, Unit> {
    override fun invoke(
        loginFinish: LoginFinish,
    ) {
        // The LoginFinish value is ignored, and only its arrival matters.
        callback.invoke()
    }
}
