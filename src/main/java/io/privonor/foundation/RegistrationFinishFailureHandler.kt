/*
 * Wraps an HttpError from the registration finish call in a PasskeyException that carries the
 * error as its cause, and passes it to onFailure.
 */
package io.privonor.foundation

import io.privonor.johttp.HttpError
import io.privonor.passkey.PasskeyException

internal class RegistrationFinishFailureHandler(
    private val onFailure: (PasskeyException) -> Unit,
) : (HttpError) -> Unit {
    override fun invoke(error: HttpError) {
        val wrappedError = PasskeyException(message = "Registration finish request failed", cause = error)
        onFailure(wrappedError)
    }
}
