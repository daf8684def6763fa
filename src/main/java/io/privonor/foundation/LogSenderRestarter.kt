/*
 * Deletes the stored log files, detaches the sender's listener, and then asks the sender to send
 * again with its state reset.
 */
package io.privonor.foundation

import io.privonor.logging.SDKLoggingService

internal class LogSenderRestarter(private val service: SDKLoggingService) : () -> Unit {
    override fun invoke() {
        service.logFileStore.clear()
        val sender = service.logBackendSender
        sender.listener = null
        sender.send(resetState = true)
    }
}
