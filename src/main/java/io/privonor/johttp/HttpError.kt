/*
 * A sealed set of failures an HTTP call can report, so a when over it must cover every case. Only
 * Http carries the status code and body; for code 404 its message reads "HTTP 404: " followed by
 * the body.
 */
package io.privonor.johttp

sealed class HttpError(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause) {

    class Http(
        val code: Int,
        val body: String
    ) : HttpError("HTTP $code: $body")

    class Network(cause: Throwable) : HttpError("Network error", cause)

    class Timeout(
        cause: Throwable? = null
    ) : HttpError("Timeout", cause)

    class Cancelled(
        cause: Throwable? = null
    ) : HttpError("Cancelled", cause)

    class Parse(cause: Throwable) : HttpError("Parse error", cause)

    class Unknown(cause: Throwable) : HttpError("Unknown error", cause)
}
