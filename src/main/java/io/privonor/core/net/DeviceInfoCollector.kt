/*
 * Reads device facts used for reporting: storage sizes come from StatFs on the external and data
 * directories, and collectDeviceInfo puts together battery state, device type, tablet flag,
 * ANDROID_ID, package and app label, and PackageInfo into one DeviceSnapshot. It is a stateless
 * object, so each getter and each call reads fresh values.
 */
package io.privonor.core.net

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import io.privonor.sdk.internal.CampaignStorage

internal object DeviceInfoCollector {

    /**
     * Returns null when external storage isn't mounted. Otherwise the value is block size times
     * available blocks, for example 4096 × 1000 = 4,096,000 bytes.
     */
    val freeExternalStorageBytes: Long?
        get() {
            if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
                return null
            }
            val stat = StatFs(Environment.getExternalStorageDirectory().path)
            return stat.blockSizeLong * stat.availableBlocksLong
        }

    val externalStorageTotalBytes: Long?
        get() {
            if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
                return null
            }
            val stat = StatFs(Environment.getExternalStorageDirectory().path)
            return stat.blockSizeLong * stat.blockCountLong
        }

    val internalStorageTotalBytes: Long?
        get() {
            val stat = StatFs(Environment.getDataDirectory().path)
            return stat.blockSizeLong * stat.blockCountLong
        }

    val internalStorageFreeBytes: Long?
        get() {
            val stat = StatFs(Environment.getDataDirectory().path)
            return stat.blockSizeLong * stat.availableBlocksLong
        }

    fun collectDeviceInfo(context: Context): DeviceSnapshot {
        // Battery status
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver for the sticky battery intent returns the last broadcast
        // without subscribing; if it is null, status, level and scale all fall back to -1.
        val batteryStatus = context.registerReceiver(null, ifilter)
        val status = if (batteryStatus != null)
            batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        else
            -1
        val isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL)
        val level = if (batteryStatus != null)
            batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        else
            -1
        val scale = if (batteryStatus != null)
            batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        else
            -1
        // The level is scaled to a percentage, for example level 45 with scale 90 gives 50.0. An
        // unknown level or scale gives -1.0.
        val batteryPercent = if (level >= 0 && scale > 0) ((level * 100).toDouble()) / scale else -1.0

        val deviceType = CampaignStorage.getDeviceType(context)
        val packageName = context.packageName

        var pInfo: PackageInfo? = null
        try {
            // If the package lookup throws, pInfo stays null and the snapshot is built without it.
            pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: Exception) {
        }

        val applicationName =
            context.packageManager.getApplicationLabel(context.applicationInfo)

        val isUserATablet = CampaignStorage.isTablet()

        val externalDeviceInfoProvider = SdkBootstrap.externalDeviceInfoProvider
        // The user id is the device's ANDROID_ID from Settings.Secure.
        val userId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        val screenSize = CampaignStorage.getScreenSize(context)

        return DeviceSnapshot(
            externalDeviceInfoProvider,
            batteryPercent,
            screenSize,
            isCharging,
            deviceType,
            isUserATablet,
            userId,
            packageName,
            applicationName,
            pInfo
        )
    }

}
