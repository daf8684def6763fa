/*
 * Holds the backend's registration start result; toString is overridden to print a Registration
 * label that lists all four fields, including the full request JSON.
 */
package io.privonor.foundation

/**
 * Data of a started registration that travels together through the registration flow.
 */
internal data class RegistrationData(
    val requestJson: String,
    val rewardsConnectId: String,
    val sdkAppName: String,
    val sessionId: String,
) {
    override fun toString(): String =
        "Registration(requestJson=$requestJson, rewardsConnectId=$rewardsConnectId, sdkAppName=$sdkAppName, sessionId=$sessionId)"
}
