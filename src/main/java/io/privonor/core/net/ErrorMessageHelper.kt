/*
 * Builds user-facing error texts for PrivonorException. buildErrorCode hashes a name into an
 * 8-character code and adds the exception's ordinal, for example "A1B2C3D4-2". buildErrorMessage
 * puts that code first. It then appends the exception's own message, or an HTTP note for an
 * ApiException cause when the message is empty.
 */
package io.privonor.core.net

import io.privonor.sdk.PrivonorException
import java.math.BigInteger
import java.security.MessageDigest

internal fun PrivonorException.buildErrorMessage(
    name: String,
    exception: Throwable?
): String {
    // A null or empty message falls back to the cause, for example "A1B2C3D4-2: A server error
    // occurred (HTTP 500)"; other causes give only the code.
    return (if (message == null || message?.isEmpty() == true) {
        if (exception is ApiException) {
            buildErrorCode(name) + ": " + "A server error occurred (HTTP " + exception.code + ")"
        } else {
            buildErrorCode(name)
        }
    } else {
        buildErrorCode(name) + ": " + message
    })
}


/**
 * Builds an error code from the SHA-256 digest of [name] and the
 * exception's ordinal.
 */
internal fun PrivonorException.buildErrorCode(name: String): String {
    // BigInteger with signum 1 reads the digest as a positive number, so leading zero bytes
    // shorten the hex string, and padStart restores width before the last 8 characters are taken.
    val value =
        BigInteger(1, MessageDigest.getInstance("SHA-256").digest(name.toByteArray())).toString(16)

    // last 8 characters of the zero-padded hexadecimal digest
    val hexValue = value.padStart(32, '0').takeLast(8).uppercase()

    return hexValue + "-" + ordinal
}
