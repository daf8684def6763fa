/*
 * Creates a TelemetryConfigHolder over the shared storage each time it is invoked.
 */
package io.privonor.core.net

class StorageBoundFactory : () -> Any {
    
    override fun invoke(): Any {
        return TelemetryConfigHolder(ServiceLocator.storage.value)
    }
}
