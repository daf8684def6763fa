/*
 * Creates a fresh SdkMetadataProvider on each call, combining SdkBootstrap's SDK info and external
 * device info with a new DeviceInfoProvider.
 */
package io.privonor.core.net

import io.privonor.utils.DeviceInfoProvider

internal object ProviderFactory : () -> SdkMetadataProvider {
    override fun invoke(): SdkMetadataProvider =
        SdkMetadataProvider(
            SdkBootstrap.sdkInfoProvider,
            DeviceInfoProvider(),
            SdkBootstrap.externalDeviceInfoProvider
        )
}
