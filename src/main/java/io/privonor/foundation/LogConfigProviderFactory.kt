/*
 * Returns a new LogConfigProvider on each call, backed by the logging service's remote config
 * provider.
 */
package io.privonor.foundation

import io.privonor.logging.SDKLoggingService

internal class LogConfigProviderFactory(
    private val service: SDKLoggingService,
) : () -> LogConfigProvider {

    override fun invoke(): LogConfigProvider = LogConfigProvider(
        remoteConfigProvider = service.remoteConfigProvider,
    )
}
