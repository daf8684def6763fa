/*
 * Drives passkey registration and login against the backend and the platform credential gateway.
 * Each public call first rejects devices below Android P, then enqueues a start request, and the
 * handler chain built here receives the backend's answer. Registration's chain calls back into
 * startRegistrationCredentialFlow. The credential flow methods launch the platform UI under a
 * short timeout guard. Caller callbacks are reached asynchronously, and every failure reaches the
 * caller as a PasskeyException through onFailure.
 */
package io.privonor.foundation

import android.app.Activity
import android.os.Build
import android.os.CancellationSignal

import io.privonor.executor.JoExecutorScope
import io.privonor.johttp.Call
import io.privonor.johttp.Request
import io.privonor.johttp.RetryPolicy
import io.privonor.logger.JoeLogger
import io.privonor.passkey.PasskeyClient
import io.privonor.passkey.PasskeyData
import io.privonor.passkey.PasskeyException
import io.privonor.passkey.api.LoginStartRequest
import io.privonor.passkey.api.LoginStartResponse
import io.privonor.passkey.api.RegistrationStartRequest
import io.privonor.passkey.api.RegistrationStartResponse
import io.privonor.utils.Time
import io.privonor.utils.seconds

internal class PasskeyClientImpl(
    private val executorScope: JoExecutorScope,
    val api: PasskeyApi,
    private val credentialGateway: CredentialRequester,
    val logger: JoeLogger?,
) : PasskeyClient {
    override fun register(
        activity: Activity,
        sessionId: String,
        rewardsConnectId: String,
        sdkAppName: String,
        onPasskeyCreated: (PasskeyData) -> Unit,
        onSuccess: (message: String) -> Unit,
        onFailure: (exception: PasskeyException) -> Unit,
    ) {
        // Below API 28 the caller gets a failure at once, and no request is sent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            onFailure(PasskeyException("Passkey not supported by Android version."))
            return
        }

        // Starts the registration on the backend
        val registrationStartedHandler = RegistrationStartedHandler(
            client = this,
            activity = activity,
            onPasskeyCreated = onPasskeyCreated,
            sessionId = sessionId,
            onSuccess = onSuccess,
            onFailure = onFailure,
        )
        val registrationStartFailureHandler = RegistrationStartFailureHandler(onFailure = onFailure)
        val request = RegistrationStartRequest(sessionId, rewardsConnectId, sdkAppName)
        val post = Request.post(
            Request.stringToUrl("https://api.example/v1/passkey/registration/start"),
            RegistrationStartRequestBody(RegistrationStartRequestAdapter, request),
        )
        // Success passes through the API's response callback to registrationStartedHandler, and
        // HTTP errors become PasskeyExceptions through the start failure handler. The call is
        // enqueued with an exponential retry policy.
        Call(api.joHttp, post, RegistrationStartResponse::class.java)
            .onSuccess(RegistrationStartResponseCallback(api, registrationStartedHandler))
            .onFailure(RegistrationStartErrorCallback(api, registrationStartFailureHandler))
            .withRetry(RetryPolicy.exponential(3))
            .enqueue()
    }

    /**
     * Mirrors register for login. The sessionToken, rewardsConnectId and sdkAppName go into the
     * start request. sessionId is not sent here; the success handler holds it for the next step.
     */
    override fun login(
        activity: Activity,
        sessionId: String,
        rewardsConnectId: String,
        sdkAppName: String,
        sessionToken: String,
        onSuccess: (String) -> Unit,
        onFailure: (PasskeyException) -> Unit,
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            onFailure(PasskeyException("Passkey not supported by Android version."))
            return
        }

        // Starts the login on the backend
        val loginStartSuccessHandler = LoginStartSuccessHandler(
            client = this,
            activity = activity,
            sessionId = sessionId,
            sdkAppName = sdkAppName,
            onSuccess = onSuccess,
            onFailure = onFailure,
        )
        val loginStartFailureHandler = LoginStartFailureHandler(
            onFailure = onFailure,
        )
        val request = LoginStartRequest(rewardsConnectId, sdkAppName, sessionToken)
        val post = Request.post(
            Request.stringToUrl("https://api.example/v1/passkey/login/start"),
            LoginStartRequestBody(LoginStartRequestAdapter, request),
        )
        Call(api.joHttp, post, LoginStartResponse::class.java)
            .onSuccess(LoginStartResponseCallback(api, loginStartSuccessHandler))
            .onFailure(LoginStartErrorCallback(api, loginStartFailureHandler))
            .withRetry(RetryPolicy.exponential(3))
            .enqueue()
    }

    /**
     * Launches the platform credential UI for login with the backend's request JSON. Each call
     * creates a fresh CancellationSignal and timeout guard. The guard is armed, with a handler
     * that holds the signal and onFailure, before the gateway is called.
     */
    internal fun startLoginCredentialFlow(
        activity: Activity,
        loginData: LoginCredentialData,
        onSuccess: LoginSuccessHandler,
        onFailure: LoginFailureHandler,
    ) {
        val cancellationSignal = CancellationSignal()
        val timeoutGuard = CredentialTimeoutGuard(activity, executorScope.cpu)
        // The returned timeout handle is shared with the success and failure callbacks below and
        // is checked in the catch block.
        val timeout = timeoutGuard.start(cancellationTimeout, CancellationHandler(cancellationSignal, onFailure))
        try {
            credentialGateway.requestGetCredential(
                activity = activity,
                requestJson = loginData.requestJson,
                executionContext = executorScope.cpu,
                cancellationSignal = cancellationSignal,
                onSuccess = CredentialSuccessCallback(timeout, onSuccess),
                onFailure = CredentialGetCallback(
                    CredentialFailureCallback(
                        timeout,
                        onFailure,
                    ),
                ),
            )
        } catch (e: Exception) {
            // A launch exception is reported only while the timeout is still pending; once the
            // timeout has fired, the exception is swallowed and onFailure is not called here.
            if (timeout.isPending()) {
                onFailure(PasskeyException("Unexpected error while launching credential flow.", e))
            }
        }
    }

    /**
     * Follows the same pattern as the login flow, for registration. The request JSON comes from
     * the registration start result, and the guard's handler and both callbacks report to the
     * credential handlers built in RegistrationStartedHandler.
     */
    internal fun startRegistrationCredentialFlow(
        activity: Activity,
        registration: RegistrationData,
        onSuccess: CredentialCreatedHandler,
        onFailure: CredentialCreationFailureHandler,
    ) {
        val cancellationSignal = CancellationSignal()
        val timeoutGuard = CredentialTimeoutGuard(activity, executorScope.cpu)

        val timeout = timeoutGuard.start(cancellationTimeout, CancellationHandler(cancellationSignal, onFailure))
        try {
            credentialGateway.requestCreateCredential(
                activity = activity,
                requestJson = registration.requestJson,
                executionContext = executorScope.cpu,
                cancellationSignal = cancellationSignal,
                onSuccess = CredentialSuccessCallback(timeout, onSuccess),
                onFailure = CredentialCreateCallback(
                    CredentialFailureCallback(timeout, onFailure),
                ),
            )
        } catch (e: Exception) {
            if (timeout.isPending()) {
                onFailure(PasskeyException(message = "Unexpected error while launching credential flow.", cause = e))
            }
        }
    }

    private companion object {
        /**
         * One second, shared by both credential flows; every launch starts its guard with this
         * value.
         */
        private val cancellationTimeout: Time = seconds(1L)
    }
}
