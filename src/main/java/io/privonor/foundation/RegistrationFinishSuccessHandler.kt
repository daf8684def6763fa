/*
 * Runs when the registration finish request succeeds: it logs the server message with the connect
 * ID, then reports a fixed success text to the caller.
 */
package io.privonor.foundation

internal class RegistrationFinishSuccessHandler(
    private val client: PasskeyClientImpl,
    private val registration: RegistrationData,
    private val onSuccess: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(message: String) {
        client.logger
            ?.trace(message = "Registration finished successfully.")
            ?.withTag(tag = LogTags.TAG)
            ?.withData(key = "RewardsConnectUUID", value = registration.rewardsConnectId)
            ?.withData(key = "Message", value = message)
            ?.log()
        // The server message is only logged; the caller always receives this fixed text.
        onSuccess("User was successfully registered.")
    }
}
