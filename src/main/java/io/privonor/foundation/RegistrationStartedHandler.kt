/*
 * Runs after the backend accepts the registration start: it logs the request JSON and the connect
 * ID, then asks the client to launch the platform credential flow for that registration. The
 * handlers for the next step are built here. CredentialCreatedHandler receives the caller's
 * sessionId and callbacks so it can finish registration, while CredentialCreationFailureHandler
 * logs any credential error and forwards it.
 */
package io.privonor.foundation

import android.app.Activity

import io.privonor.passkey.PasskeyData
import io.privonor.passkey.PasskeyException

internal class RegistrationStartedHandler(
    private val client: PasskeyClientImpl,
    private val activity: Activity,
    private val onPasskeyCreated: (PasskeyData) -> Unit,
    private val sessionId: String,
    private val onSuccess: (String) -> Unit,
    private val onFailure: (PasskeyException) -> Unit,
) : (RegistrationData) -> Unit {
    override fun invoke(registration: RegistrationData) {
        client.logger
            ?.trace(message = "Registration started successfully. Creating credential...")
            ?.withTag(tag = LogTags.TAG)
            ?.withData(key = "Request", value = registration.requestJson)
            ?.withData(key = "RewardsConnectUUID", value = registration.rewardsConnectId)
            ?.log()

        // The same registration object feeds the flow and both handlers, which keeps the connect
        // ID and request JSON the same across logs and requests.
        client.startRegistrationCredentialFlow(
            activity = activity,
            registration = registration,
            onSuccess = CredentialCreatedHandler(
                client = client,
                registration = registration,
                onPasskeyCreated = onPasskeyCreated,
                sessionId = sessionId,
                onSuccess = onSuccess,
                onFailure = onFailure,
            ),
            onFailure = CredentialCreationFailureHandler(
                client = client,
                registration = registration,
                onFailure = onFailure,
            ),
        )
    }
}
