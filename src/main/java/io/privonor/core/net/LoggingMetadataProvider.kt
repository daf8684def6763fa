/*
 * Supplies the identifiers attached to log records, reading each one at call time from the
 * application, device and SDK providers, stored config values and the current passkey data.
 * Getters return null when their source has no value. The exceptions are getPlatform, which is
 * fixed, and getWrapper, which falls back to "Java" when WrapperDetector.detect returns null.
 */
package io.privonor.core.net

import io.privonor.internal.SDKInfoProvider
import io.privonor.logging.SDKLoggingMetadataProvider
import io.privonor.utils.ApplicationInfoProvider
import io.privonor.utils.DeviceInfoProvider

internal class LoggingMetadataProvider(
    private val applicationInfoProvider: ApplicationInfoProvider,
    private val sdkInfoProvider: SDKInfoProvider,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val sharedPreferenceRepository: ConfigProvider,
    private val passkeyHolder: PasskeyHolder,
) : SDKLoggingMetadataProvider {
    override fun getAppID(): String? {
        return applicationInfoProvider.currentPackageName
    }

    override fun getDeviceID(): String? {
        // Reads the same "c" key that DeeplinkNavigator.openChatbot sends as gaid, but with a null
        // default instead of an empty string.
        return sharedPreferenceRepository.get("c", String::class.java, null)
    }

    override fun getDeviceModel(): String? {
        return deviceInfoProvider.deviceModel
    }

    override fun getExternalUserUUID(): String? {
        return sharedPreferenceRepository.get(
            "g",
            String::class.java,
            null
        )
    }

    override fun getOSVersion(): String? {
        return deviceInfoProvider.osVersion
    }

    override fun getPlatform(): String? {
        return "Android"
    }

    /**
     * Returns null when no passkey data is currently held.
     */
    override fun getRewardsConnectUUID(): String? {
        return passkeyHolder.currentPasskeyData?.uuid
    }

    override fun getSDKHash(): String? {
        return sharedPreferenceRepository.get("h", String::class.java, null)
    }

    override fun getSDKVersion(): String? {
        return sdkInfoProvider.versionName
    }

    override fun getUserUUID(): String? {
        return sharedPreferenceRepository.get("f", String::class.java, null)
    }

    override fun getWrapper(): String? {
        return WrapperDetector.detect() ?: "Java"
    }
}
