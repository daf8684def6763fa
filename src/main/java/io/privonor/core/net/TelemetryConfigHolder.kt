/*
 * Loads the stored telemetry configuration from the "telemetry_config" key once, at construction,
 * into a mutable property.
 */
package io.privonor.core.net

import io.privonor.sdk.TelemetryConfig
import io.privonor.storage.Storage

internal class TelemetryConfigHolder(val storage: Storage) {

    var telemetryConfig: TelemetryConfig? = storage.getObject("telemetry_config", TelemetryConfig::class.java, false)
}
