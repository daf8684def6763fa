/*
 * Handles a newly created passkey by tracing its UUID and storing the passkey data in the config's
 * passkey holder.
 */
package io.privonor.core.net

import io.privonor.passkey.PasskeyData

internal class PasskeyCreatedHandler(private val passkeyConfig: PasskeyConfig) :
    FunctionHolder.OneArgAction<PasskeyData, Unit> {
    override fun invoke(passkeyData: PasskeyData) {
        logger.trace("A new passkey was successfully created.")
            .withTag(LogTags.passkeyTag)
            .withData("RewardsConnectUUID" to passkeyData.uuid)
            .log()
        // The data is logged before it is stored, so a failure in storing still leaves the trace.
        passkeyConfig.passkeyHolder.passkeyData = passkeyData
    }
}
