/*
 * Assembles a new LoggingMetadataProvider on every call from SdkBootstrap's application, SDK info,
 * external device info and passkey holders, plus a fresh DeviceInfoProvider. The external device
 * info provider goes in the fourth constructor slot, so argument order matters.
 */
package io.privonor.core.net

import io.privonor.utils.DeviceInfoProvider

internal object CampaignServiceFactory :
    () -> LoggingMetadataProvider {

    override fun invoke(): LoggingMetadataProvider {
        val applicationProvider = SdkBootstrap.applicationInfoProvider
        val featureStateHolder = SdkBootstrap.externalDeviceInfoProvider
        val sdkInfoProvider = SdkBootstrap.sdkInfoProvider
        val metadataProvider = DeviceInfoProvider()
        val passkeyHolder = SdkBootstrap.passkeyHolder

        return LoggingMetadataProvider(
            applicationProvider,
            sdkInfoProvider,
            metadataProvider,
            featureStateHolder,
            passkeyHolder
        )
    }
}
