/*
 * Passes a LogSenderRestarter for this service to the service scope's io call.
 */
package io.privonor.foundation

import io.privonor.logging.SDKLoggingService

internal class LogFlushScheduler(private val service: SDKLoggingService) : () -> Unit {
    override fun invoke() {
        service.scope.io(LogSenderRestarter(service))
    }
}
