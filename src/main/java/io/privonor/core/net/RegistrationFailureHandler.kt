/*
 * Logs a failed registration at error level with the passkey exception attached. It then passes
 * the listener a RewardsConnectRegistrationFailureException that wraps the original exception.
 */
package io.privonor.core.net

import io.privonor.passkey.PasskeyException
import io.privonor.sdk.connect.RewardsConnectRegistrationFailureException

internal class RegistrationFailureHandler(
    private val listener: LoginRegistrationListener
) : (PasskeyException) -> Unit {

    override fun invoke(input: PasskeyException) {
        logger.error("User registration failed.")
            .withError(input)
            .log()
        listener.onFailure(RewardsConnectRegistrationFailureException(input))
    }
}
