/*
 * Builds a new headers interceptor on each call from app info for the bootstrap application
 * context, the bootstrap SDK info provider and a fresh device info provider.
 */
package io.privonor.core.net

import io.privonor.internal.SDKInfoProvider
import io.privonor.network.DefaultPrivonorHeadersInterceptor
import io.privonor.utils.ApplicationInfoProvider
import io.privonor.utils.DeviceInfoProvider

internal object HeadersInterceptorFactory : FunctionHolder.NoArgAction {
    override fun invoke(): DefaultPrivonorHeadersInterceptor {
        return DefaultPrivonorHeadersInterceptor(
            ApplicationInfoProvider(PrivonorSdkBootstrap.getAppContext()),
            PrivonorSdkBootstrap.sdkInfoProvider.value as SDKInfoProvider,
            DeviceInfoProvider()
        )
    }
}
