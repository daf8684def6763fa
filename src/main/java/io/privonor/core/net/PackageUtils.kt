/*
 * Decides whether a package counts as a system package. The platform FLAG_SYSTEM bit is checked
 * first. When checkVendorPrefixes is true, a fixed list of package-name prefixes is also treated
 * as system.
 */
package io.privonor.core.net

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

/**
 * Each prefix ends with a dot, so it matches whole name segments. For example, "com.mi." matches
 * "com.mi.android" but not "com.microsoft.app".
 */
public val vendorPackagePrefixes = listOf(
    "android.",
    "androidx.",
    "com.android.",
    "com.asus.",
    "com.att.",
    "com.chrome.",
    "com.color.",
    "com.dsi.",
    "com.dsl.",
    "com.fingerprints.",
    "com.hicloud.",
    "com.huawei.",
    "com.knox.",
    "com.lenovo.",
    "com.lge.",
    "com.lguplus.",
    "com.mediatek.",
    "com.mi.",
    "com.monotype.",
    "com.motorola.",
    "com.oneplus.",
    "com.oppo.",
    "com.osp.",
    "com.qti.",
    "com.qualcomm.",
    "com.quicinc.",
    "com.realme.",
    "com.samsung.",
    "com.sec.",
    "com.skms.",
    "com.sonyericsson.",
    "com.sonymobile.",
    "com.swiftkey.",
    "com.tmobile.",
    "com.transsion.",
    "com.uplus.",
    "com.verizon.",
    "com.vivo.",
    "com.wapi.",
    "com.xiaomi.",
    "de.telekom.",
    "ohos.media.",
    "org.codeaurora.",
    "qualcomm.com."
)

public fun isSystemPackage(
    packageManager: PackageManager,
    packageName: String,
    checkVendorPrefixes: Boolean
): Boolean {
    try {
        val appInfo = packageManager.getApplicationInfo(packageName, 0)
        // Masks the flags with FLAG_SYSTEM, and any non-zero result means the app is installed in
        // the system image.
        val isSystemApp = appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0

        return if (isSystemApp) {
            true
        } else {
            if (checkVendorPrefixes) {
                // Matches against the name that ApplicationInfo reports, not against the
                // packageName argument.
                vendorPackagePrefixes.any { appInfo.packageName.startsWith(it) }
            } else {
                false
            }
        }
    } catch (_: Exception) {
        return false
    }
}
