/*
 * Starts passkey registration and passkey sign-in through androidx CredentialManager, using
 * request JSON supplied by the caller. Each method builds the matching public-key request and
 * forwards the activity, the cancellation signal and the executor. It then wraps the two lambdas
 * in a callback that hands back either the response JSON or an exception. Both methods return
 * immediately, and exactly one of onResult or onError runs later on the given executor.
 */
package io.privonor.foundation

import android.app.Activity
import android.os.CancellationSignal
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPublicKeyCredentialOption
import io.privonor.executor.JoExecutor

internal class CredentialRequester(private val manager: CredentialManager) {
    fun requestCreateCredential(
        activity: Activity,
        requestJson: String,
        executor: JoExecutor,
        signal: CancellationSignal?,
        onResult: (String) -> Unit,
        onError: (Exception) -> Unit,
    ) {
        // The activity is the context the request is made from. Passing a null signal means this
        // request cannot be cancelled through a signal.
        manager.createCredentialAsync(
            context = activity,
            request =
                CreatePublicKeyCredentialRequest(
                    requestJson = requestJson,
                    preferImmediatelyAvailableCredentials = false,
                ),
            cancellationSignal = signal,
            executor = executor,
            callback =
                CredentialCreateCallback(
                    onError,
                    onResult,
                ),
        )
    }

    fun requestGetCredential(
        activity: Activity,
        requestJson: String,
        executor: JoExecutor,
        signal: CancellationSignal?,
        onResult: (String) -> Unit,
        onError: (Exception) -> Unit,
    ) {
        // Only a public-key option is requested. Any other credential type that comes back is
        // reported through onError by CredentialGetCallback.
        manager.getCredentialAsync(
            context = activity,
            request =
                GetCredentialRequest(
                    credentialOptions =
                        listOf(
                            GetPublicKeyCredentialOption(
                                requestJson = requestJson,
                            ),
                        ),
                ),
            cancellationSignal = signal,
            executor = executor,
            callback =
                CredentialGetCallback(
                    onError,
                    onResult,
                ),
        )
    }
}
