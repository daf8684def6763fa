/*
 * Receives the result of initializing the protection library. A failure is logged and sent as an
 * error report. On success, the returned user ID is saved under key "f" in the given store, but
 * only when saveUserId is true.
 */
package io.privonor.core.net

import io.privonor.protection.PrivonorProtectionLibrary
import io.privonor.sdk.internal.CampaignStorage

public class ProtectionInitCallback(
    private val saveUserId: Boolean,
    private val storage: PreferenceStore
) : PrivonorProtectionLibrary.Callback {
    override fun onError(error: Exception) {
        // An "already initializing" error is dropped silently, so repeated init attempts produce
        // neither a log entry nor a report.
        if (error.message?.contains("already initializing") == true) {
            return
        }

        LoggerHolder.logger.value
            .warn("Error while initializing Privonor protection library")
            .withTag(CampaignStorage.logTag)
            .withError(error)
            .log()

        // Each reported failure is sent under the "protection-init" name with the original
        // exception as its cause.
        ErrorReport("protection-init").let {
            it.description = "Error Callback on Protection Init"
            it.cause = error
            it.send()
        }
    }

    override fun onFinished(token: String, userId: String) {
        LoggerHolder.logger.value
            .trace("Successfully initialized Privonor protection library")
            .withTag(CampaignStorage.logTag)
            .log()

        if (saveUserId) {
            // ifEmpty returns from onFinished when the ID is empty, so an empty ID never
            // overwrites a stored value.
            userId.ifEmpty { return }
            storage.put("f", userId)
        }
    }
}
