/*
 * Adapts CredentialManager's create-credential callback to two plain lambdas. A failure is wrapped
 * in a generic Exception that keeps the original as its cause. A successful response is reduced to
 * its registration JSON string. Exactly one of the two lambdas runs for each callback.
 */
package io.privonor.foundation

import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.exceptions.CreateCredentialException

internal class CredentialCreateCallback(
    private val errorCallback: (Exception) -> Unit,
    private val resultCallback: (String) -> Unit,
) : CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> {
    override fun onError(e: CreateCredentialException) {
        errorCallback(Exception("Credential creation failed.", e))
    }

    override fun onResult(result: CreateCredentialResponse) {
        // Only a public-key response with non-null registration JSON reaches resultCallback. Any
        // other response type goes to errorCallback as an IllegalStateException.
        val data =
            (result as? CreatePublicKeyCredentialResponse)
                ?.let { credential -> credential.registrationResponseJson }

        if (data != null) {
            resultCallback(data)
        } else {
            errorCallback(
                IllegalStateException("Incorrect response type received for credential creation request."),
            )
        }
    }
}
