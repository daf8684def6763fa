/*
 * After a successful registration, logs a debug entry tagged REGISTRATION with the passkey UUID,
 * which is null if there is no passkey data. Only after that does it notify the listener's
 * onSuccess.
 */
package io.privonor.core.net

internal class RegistrationSuccessHandler(
    private val passkeyConfig: PasskeyConfig,
    private val listener: LoginRegistrationListener
) : (String) -> Unit {

    override fun invoke(input: String) {
        logger.debug("User was successfully registered.")
            .withTag(LogTags.REGISTRATION)
            .withData("RewardsConnectUUID" to passkeyConfig.passkeyHolder.passkeyData?.uuid)
            .log()
        listener.onSuccess()
    }
}
