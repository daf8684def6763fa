/*
 * Reads the shared sdkMonitor value from the bootstrap each time it is invoked.
 */
package io.privonor.core.net

internal val MonitorProviderFactory: FunctionHolder.NoArgAction = FunctionHolder.NoArgAction {
    PrivonorSdkBootstrap.sdkMonitor.value
}
