/*
 * Adapts an HttpError callback to the result handler by wrapping the error in HttpFailure.
 */
package io.privonor.foundation

import io.privonor.johttp.HttpError

internal class HttpFailureWrapper(
    private val onResult: HttpResultHandler,
) : (HttpError) -> Unit {
    override fun invoke(exception: HttpError) {
        onResult(HttpFailure(exception))
    }
}
