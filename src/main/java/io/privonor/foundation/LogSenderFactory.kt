/*
 * Creates a new LogSender on each call from the logging service's joshi, rotator, file store,
 * executor scope and remote config provider.
 */
package io.privonor.foundation

import io.privonor.logging.SDKLoggingService

internal class LogSenderFactory(
    private val service: SDKLoggingService,
) : () -> LogSender {

    override fun invoke(): LogSender = LogSender(
        joshi = service.joshi,
        logFileRotator = service.logFileRotator,
        logFileStore = service.logFileStore,
        executorScope = service.executorScope,
        remoteConfigProvider = service.remoteConfigProvider,
    )
}
