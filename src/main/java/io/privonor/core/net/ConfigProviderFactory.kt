/*
 * Reads the shared configProvider value from the bootstrap each time it is invoked.
 */
package io.privonor.core.net

internal val ConfigProviderFactory: FunctionHolder.NoArgAction = FunctionHolder.NoArgAction {
    PrivonorSdkBootstrap.configProvider.value
}
