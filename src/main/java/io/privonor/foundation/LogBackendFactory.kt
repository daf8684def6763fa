/*
 * Builds a new LogBackend from the service's parts each time it is invoked. The encryptor resolver
 * is a bound method reference, so service.resolveLogEncryptor runs each time LogBackend calls it.
 */
package io.privonor.foundation

import io.privonor.logging.SDKLoggingService

internal class LogBackendFactory(private val service: SDKLoggingService) : () -> LogBackend {
    override fun invoke() =
        LogBackend(
            context = service.context,
            encryptorResolver = service::resolveLogEncryptor,
            scope = service.scope,
            config = service.config,
        )
}
