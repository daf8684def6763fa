/*
 * Creates a fresh LogFileStore on each call. It uses the service's log directory and its store
 * settings wrapped in LogFileStoreSettings.
 */
package io.privonor.foundation

import io.privonor.logging.SDKLoggingService

internal class LogFileStoreFactory(private val service: SDKLoggingService) : () -> LogFileStore {
    override fun invoke() =
        LogFileStore(
            logDirectory = service.logDirectory,
            settings = LogFileStoreSettings(service.storeSettings),
        )
}
