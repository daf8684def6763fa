/*
 * Each call creates a new TelemetryMetricsConfigProvider around
 * ServiceLocator.telemetrySource.value.
 */
package io.privonor.core.net

internal object CoreServiceFactory :() -> TelemetryMetricsConfigProvider {
    override fun invoke(): TelemetryMetricsConfigProvider {
        return TelemetryMetricsConfigProvider(ServiceLocator.telemetrySource.value)
    }
}
