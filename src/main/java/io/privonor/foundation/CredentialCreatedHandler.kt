/*
 * Continues registration once the platform has created a credential: it logs the returned JSON,
 * tells the caller that a passkey exists, then posts the credential to the backend to finish
 * registration. The finish call's success and failure go through RegistrationFinishSuccessHandler
 * and RegistrationFinishFailureHandler, each wrapped by the API's response or error callback, so
 * the caller's onSuccess or onFailure fires only after the backend answers.
 */
package io.privonor.foundation

import io.privonor.johttp.Call
import io.privonor.johttp.Request
import io.privonor.johttp.RetryPolicy
import io.privonor.passkey.PasskeyData
import io.privonor.passkey.PasskeyException
import io.privonor.passkey.api.RegisterFinishResponse
import io.privonor.passkey.api.RegistrationFinishRequest
import io.privonor.utils.joshi.RawJson

internal class CredentialCreatedHandler(
    private val client: PasskeyClientImpl,
    private val registration: RegistrationData,
    private val onPasskeyCreated: (PasskeyData) -> Unit,
    private val sessionId: String,
    private val onSuccess: (String) -> Unit,
    private val onFailure: (PasskeyException) -> Unit,
) : (String) -> Unit {
    override fun invoke(responseJson: String) {
        client.logger
            ?.trace(message = "Credential was created successfully. Calling Registration finish...")
            ?.withTag(tag = LogTags.TAG)
            ?.withData(key = "RewardsConnectUUID", value = registration.rewardsConnectId)
            ?.withData(key = "ResponseJson", value = responseJson)
            ?.log()

        // This fires before the finish request is sent, so the caller learns of the passkey even
        // if finishing fails later.
        onPasskeyCreated(PasskeyData(rewardsConnectId = registration.rewardsConnectId))

        // Sends the created credential to the backend to finish the registration
        val api = client.api
        val finishSuccessHandler = RegistrationFinishSuccessHandler(
            client = client,
            registration = registration,
            onSuccess = onSuccess,
        )
        val finishFailureHandler = RegistrationFinishFailureHandler(onFailure = onFailure)
        // The request carries two session IDs: the one from the registration start result and the
        // caller's sessionId that was first given to register.
        val request = RegistrationFinishRequest(
            registration.rewardsConnectId,
            registration.sessionId,
            RawJson(responseJson),
            sessionId,
        )
        val post = Request.post(
            Request.stringToUrl("https://api.example/v1/passkey/registration/finish"),
            RegistrationFinishRequestBody(RegistrationFinishRequestAdapter, request),
        )
        // The call is enqueued rather than run inline, and it retries under an exponential policy.
        Call(api.joHttp, post, RegisterFinishResponse::class.java)
            .onSuccess(RegistrationFinishResponseCallback(api, finishSuccessHandler))
            .onFailure(RegistrationFinishErrorCallback(api, finishFailureHandler))
            .withRetry(RetryPolicy.exponential(3))
            .enqueue()
    }
}
