/*
 * Turns a failed login start HTTP call into a PasskeyException, keeps the HttpError as its cause,
 * and hands it to the caller.
 */
package io.privonor.foundation

import io.privonor.johttp.HttpError
import io.privonor.passkey.PasskeyException

internal class LoginStartFailureHandler(
    private val onFailure: (PasskeyException) -> Unit,
) : (HttpError) -> Unit {
    override fun invoke(error: HttpError) {
        val wrappedError = PasskeyException(message = "Login start request failed", cause = error)
        onFailure(wrappedError)
    }
}
