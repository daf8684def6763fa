/*
 * Handles a failed credential creation during registration: it logs an error with the request
 * JSON, the connect ID and the exception, then forwards the same exception unchanged to onFailure.
 * A null logger skips only the logging.
 */
package io.privonor.foundation

import io.privonor.passkey.PasskeyException

internal class CredentialCreationFailureHandler(
    private val client: PasskeyClientImpl,
    private val registration: RegistrationData,
    private val onFailure: (PasskeyException) -> Unit,
) : (PasskeyException) -> Unit {
    override fun invoke(error: PasskeyException) {
        client.logger
            ?.error(message = "Creating credential failed")
            ?.withTag(tag = LogTags.TAG)
            ?.withData(key = "Request", value = registration.requestJson)
            ?.withData(key = "RewardsConnectUUID", value = registration.rewardsConnectId)
            ?.withError(error)
            ?.log()
        onFailure(error)
    }
}
