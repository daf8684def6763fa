/*
 * Adapts CredentialManager's get-credential callback to two plain lambdas. A failure is wrapped in
 * a generic Exception with the original as its cause. A successful response yields its
 * authentication JSON. Exactly one of the two lambdas runs for each callback.
 */
package io.privonor.foundation

import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.GetCredentialException

internal class CredentialGetCallback(
    private val errorCallback: (Exception) -> Unit,
    private val resultCallback: (String) -> Unit,
) : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    override fun onError(e: GetCredentialException) {
        errorCallback(Exception("Credential fetch failed.", e))
    }

    override fun onResult(result: GetCredentialResponse) {
        // A non-public-key credential or a null JSON is sent to errorCallback instead of
        // resultCallback.
        val data =
            (result.credential as? PublicKeyCredential)
                ?.authenticationResponseJson

        if (data != null) {
            resultCallback(data)
        } else {
            errorCallback(
                IllegalStateException("Incorrect response type received for get credential request."),
            )
        }
    }
}
