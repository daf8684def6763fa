/*
 * Builds a new SDKMonitor on each call from PrivonorSdkBootstrap's storage, HTTP client, metadata
 * provider, app-state notifier and remote config, plus the shared executor scope.
 */
package io.privonor.core.net

import io.privonor.monitoring.SDKMonitor

internal object SDKMonitorFactory : () -> SDKMonitor {
    override fun invoke() = SDKMonitor(
        PrivonorSdkBootstrap.storage.value,
        PrivonorSdkBootstrap.joHttp.value,
        PrivonorSdkBootstrap.sdkMonitoringMetadataProvider.value,
        PrivonorSdkBootstrap.appStateNotifier.value,
        ExecutorUtils.executorScope.value,
        PrivonorSdkBootstrap.sdkMonitoringRemoteConfigProvider.value,
    )

}
