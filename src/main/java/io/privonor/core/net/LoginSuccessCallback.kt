/*
 * When invoked, logs a successful login under the login tag, then forwards to the listener's
 * onSuccess.
 */
package io.privonor.core.net

internal class LoginSuccessCallback(private val listener: LoginRegistrationListener) : () -> Unit {
    override fun invoke() {
        logger.value.debug("User was successfully logged in.")
            .withTag(LogTags.LOGIN)
            .log()
        listener.onSuccess()
    }
}
