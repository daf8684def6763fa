/*
 * Wraps a PlaytimeOptionsListener so that invoking the action calls only its onSuccess.
 */
package io.privonor.core.net

import io.privonor.sdk.PlaytimeOptionsListener

/**
 * A FunctionHolder's Lambda Impl, allows calling PlaytimeOptionsListener success methods.
 */
internal class OptionsSuccessAction(val listener: PlaytimeOptionsListener) : FunctionHolder.NoArgAction {
    override operator fun invoke() {
        listener.onSuccess()
    }
}
