/*
 * Reads this app's manifest meta-data bundle once, on first access to wrapper, and exposes its
 * wrapper entry.
 */
package io.privonor.core.net

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

class AppMetaData(private val context: Context) {
    private val metaData: Bundle? by lazy { readMetaData() }
    /**
     * Gives "java" when the bundle lacks the key, and null when the app has no meta-data bundle at
     * all.
     */
    val wrapper: String?
        get() = metaData?.getString("wrapper", "java")
    
    private fun readMetaData(): Bundle? {
        val pm = context.packageManager
        // Android 13 added a getApplicationInfo overload that takes ApplicationInfoFlags built
        // from a long; earlier versions use the int-flag overload.
        val ai: ApplicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pm.getApplicationInfo(
                context
                    .packageName, PackageManager.ApplicationInfoFlags.of(
                    PackageManager
                        .GET_META_DATA // int -> long
                        .toLong()
                )
            )
        } else {
            pm.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
        }
        return ai.metaData
    }
}
