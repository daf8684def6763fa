/*
 * Builds a new DeeplinkNavigator on each call from the bootstrap config, the deeplink state
 * holder, the viewed-campaigns tracker and the config provider.
 */
package io.privonor.core.net

internal object DeeplinkNavigatorFactory : FunctionHolder.NoArgAction {
    override fun invoke(): DeeplinkNavigator {
        return DeeplinkNavigator(
            PrivonorSdkBootstrap.getConfig(),
            PrivonorSdkBootstrap.deeplinkStateHolder.value as DeeplinkStateHolder,
            PrivonorSdkBootstrap.viewedCampaignsTracker.value as ViewedCampaignsTracker,
            PrivonorSdkBootstrap.configProvider.value as ConfigProvider,
        )
    }
}
