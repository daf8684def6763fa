/*
 * Reads the shared remoteConfigProvider value from the bootstrap each time it is invoked.
 */
package io.privonor.core.net

internal val RemoteConfigProviderFactory: FunctionHolder.NoArgAction = FunctionHolder.NoArgAction {
    PrivonorSdkBootstrap.remoteConfigProvider.value
}
