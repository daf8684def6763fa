/*
 * Builds a new LogUploader on each call from the logging service's joshi, rotator, executor scope
 * and file store.
 */
package io.privonor.foundation

import io.privonor.logging.SDKLoggingService

internal class LogUploaderFactory(
    private val service: SDKLoggingService,
) : () -> LogUploader {

    override fun invoke(): LogUploader = LogUploader(
        joshi = service.joshi,
        logFileRotator = service.logFileRotator,
        executorScope = service.executorScope,
        logFileStore = service.logFileStore,
    )
}
