/*
 * Exception type with two constructors. One takes the cause before the message and passes them to
 * the superclass in swapped order. The other also forwards an error type, a cutoff flag and a
 * string code.
 */
package io.privonor.core.net

import io.privonor.sdk.PlaytimeException

class PlaytimeErrorWrapper : PlaytimeException {

    constructor(e: Exception?, message: String?) : super(message, e)

    constructor(
        message: String?,
        e: Exception?,
        errorType: PlaytimeException.ErrorType,
        cutoff: Boolean,
        code: String
    ) : super(message, e, errorType, cutoff, code)

    companion object {
        const val DEFAULT_ERROR_CODE = 0
    }
}
