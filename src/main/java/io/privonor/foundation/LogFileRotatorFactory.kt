/*
 * Creates a LogFileRotator on each call using the logging service's current file store config.
 */
package io.privonor.foundation

import io.privonor.logging.SDKLoggingService

internal class LogFileRotatorFactory(
    private val service: SDKLoggingService,
) : () -> LogFileRotator {

    override fun invoke(): LogFileRotator = LogFileRotator(
        config = service.logFileStoreConfig,
    )
}
