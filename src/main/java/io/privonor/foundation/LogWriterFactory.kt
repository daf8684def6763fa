/*
 * Reads the logging service's config, stores, executor, rotator, exporter, repository and remote
 * config on each call, so every call yields a new LogWriter wired to whatever the service holds at
 * that moment.
 */
package io.privonor.foundation

import io.privonor.logging.SDKLoggingService

/**
 * Builds the [LogWriter] from the current [SDKLoggingService] state.
 */
internal class LogWriterFactory(
    private val service: SDKLoggingService,
) : () -> LogWriter {

    override fun invoke(): LogWriter {
        return LogWriter(
            config = service.logConfig,
            logFileStore = service.logFileStore,
            ioExecutor = service.executorScope,
            rotator = service.logFileRotator,
            exporter = service.logFileExporter,
            encryptor = LogPayloadEncryptor(service.remoteConfigProvider),
            remoteConfigProvider = service.remoteConfigProvider,
            repository = service.logRepository,
            serializer = LogSerializer(service.joshi),
        )
    }
}
