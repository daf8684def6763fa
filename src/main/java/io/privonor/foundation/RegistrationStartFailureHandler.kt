/*
 * Converts a failed registration start HTTP call into a PasskeyException with the HttpError as its
 * cause, and reports it through onFailure.
 */
package io.privonor.foundation

import io.privonor.johttp.HttpError
import io.privonor.passkey.PasskeyException

internal class RegistrationStartFailureHandler(
    private val onFailure: (PasskeyException) -> Unit,
) : (HttpError) -> Unit {
    override fun invoke(error: HttpError) {
        val wrappedError = PasskeyException(message = "Registration start request failed", cause = error)
        onFailure(wrappedError)
    }
}
