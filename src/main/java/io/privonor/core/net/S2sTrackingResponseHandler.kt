/*
 * Handles the response to a server-to-server tracking call and reports the outcome to an
 * S2sTrackingListener. A successful body is parsed into S2sTrackingResponse; if parsing throws, an
 * error report is sent and the listener receives the error. Failures arrive through the base
 * handler's onError, which is caught and mapped to a listener error.
 */
package io.privonor.core.net

import org.json.JSONObject

internal class S2sTrackingResponseHandler(
    private val listener: S2sTrackingListener,
    private val creativeSetUuid: String
) : BaseResponseHandler(0) {
    override fun onSuccess(data: JSONObject) {
        super.onSuccess(data)

        try {
            val response = S2sTrackingResponse(data)
            listener.onResponse(response)
        } catch (e: Exception) {
            val report = ErrorReport("s2s_tracking")
            report.reason = "bad Response"
            report.details["creativeSetUUID"] = creativeSetUuid
            report.details["response"] = data.toString()
            report.send()
            listener.onError(e)
        }
    }

    override fun onError(e: ApiError) {
        try {
            // the base handler rethrows the failure as an exception
            super.onError(e)
        } catch (apiException: ApiException) {
            // Only a 400 whose body decodes to exactly "invalid campaign click request" gets a
            // rebuilt ApiException with that message. A body that fails to decode leaves
            // decodedMessage null, and the original exception is forwarded instead.
            if (apiException.statusCode == 400) {
                var decodedMessage: ErrorResponse? = null
                try {
                    decodedMessage = ErrorResponseParser.parseError(e.body.toByteArray())
                } catch (ignored: Exception) {}

                if (decodedMessage != null && "invalid campaign click request" == decodedMessage.errorMessage) {
                    listener.onError(
                        ApiException(
                            apiException.statusCode,
                            "invalid campaign click request",
                            e.cause
                        )
                    )
                    return
                }
            }
            listener.onError(apiException)
        } catch (exception: Exception) {
            listener.onError(exception)
        }
    }
}
