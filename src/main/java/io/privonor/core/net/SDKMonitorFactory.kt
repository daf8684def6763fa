/*
 * Builds a new SDKMonitor on each call from SdkBootstrap's storage, HTTP client, metadata
 * provider, app-state notifier and remote config, plus the shared executor scope.
 */
package io.privonor.core.net

import io.privonor.monitoring.SDKMonitor

internal object SDKMonitorFactory : () -> SDKMonitor {
    override fun invoke() = SDKMonitor(
        SdkBootstrap.storage,
        SdkBootstrap.joHttp,
        SdkBootstrap.sdkMonitoringMetadataProvider,
        SdkBootstrap.appStateNotifier,
        ExecutorUtils.executorScope,
        SdkBootstrap.sdkMonitoringRemoteConfigProvider,
    )

}
