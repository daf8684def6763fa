/*
 * Builds a new RemoteLoggingService on each call from dependencies registered in PrivonorSdkBootstrap
 * and ExecutorUtils. These include the JSON and HTTP clients, app context, app state, executor
 * scope, logging config and metadata providers, activity tracker and Sentry log context.
 */
package io.privonor.core.net

import io.privonor.executor.JoExecutorScope
import io.privonor.internal.lifecycle.AppStateNotifier
import io.privonor.johttp.JoHttp
import io.privonor.joshi.Joshi
import io.privonor.logging.SDKLoggingMetadataProvider
import io.privonor.logging.SDKLoggingRemoteConfigProvider
import io.privonor.utils.ActivityTracker

internal object NetworkServiceFactory : FunctionHolder.NoArgAction {
    override fun invoke(): RemoteLoggingService {
        // Each dependency is read through an unchecked-at-compile-time cast. A registry value of
        // another type, or null, throws when this service is built rather than when it is used.
        return RemoteLoggingService(
            PrivonorSdkBootstrap.joshi.value as Joshi,
            PrivonorSdkBootstrap.joHttp.value as JoHttp,
            PrivonorSdkBootstrap.getAppContext(),
            PrivonorSdkBootstrap.appStateNotifier.value as AppStateNotifier,
            ExecutorUtils.executorScope.value as JoExecutorScope,
            PrivonorSdkBootstrap.sdkLoggingRemoteConfigProvider.value as SDKLoggingRemoteConfigProvider,
            PrivonorSdkBootstrap.sdkLoggingMetadataProvider.value as SDKLoggingMetadataProvider,
            PrivonorSdkBootstrap.activityTracker.value as ActivityTracker,
            PrivonorSdkBootstrap.sentryLogContext.value as SentryLogContext
        )
    }
}
