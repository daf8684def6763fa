/*
 * Holds device and app details as one immutable value, with generated equals and copy.
 */
package io.privonor.core.net

import android.graphics.Point

public data class BackendSetupInfo(
    val screenSize: Point,
    val appVersion: Long,
    val appId: String,
    val deviceType: String,
    val targetSDKVersion: Int
)
