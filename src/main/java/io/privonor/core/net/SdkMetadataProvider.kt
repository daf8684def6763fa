/*
 * Answers monitoring metadata queries by reading its injected providers on each call. The platform
 * is the only fixed value, and the wrapper falls back to Java when WrapperInfo reports none.
 */
package io.privonor.core.net

import io.privonor.internal.SDKInfoProvider
import io.privonor.monitoring.SDKMonitoringMetadataProvider
import io.privonor.utils.DeviceInfoProvider

/**
 * Production implementation of [SDKMonitoringMetadataProvider].
 *
 * Supplies runtime metadata required by the SDK monitoring system,
 * including platform details, SDK version information, the SDK hash,
 * and the current wrapper type.
 *
 * @property sdkInfoProvider Provides SDK version information such as the version name.
 * @property deviceInfoProvider Provides device level information such as the OS version.
 * @property sharedPreferenceRepository Repository used to retrieve persisted SDK metadata values.
 */
internal class SdkMetadataProvider(
    private val sdkInfoProvider: SDKInfoProvider,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val sharedPreferenceRepository: ConfigProvider,
) : SDKMonitoringMetadataProvider {
    override fun getPlatform(): String = "Android"

    override fun getSDKVersion(): String = sdkInfoProvider.versionName

    override fun getOSVersion(): String = deviceInfoProvider.osVersion

    /**
     * Reads key h as a String with null as the default. The hash stays null until something
     * stores it.
     */
    override fun getSDKHash(): String? = sharedPreferenceRepository.get("h", String::class.java, null)

    override fun getWrapper(): String = WrapperInfo.wrapper() ?: "Java"
}
