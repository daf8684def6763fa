/*
 * Opens a URL in the Play Store app through the current activity and reports through onResult
 * whether a store screen was launched. If the Play Store cannot handle the intent, the shared
 * store fallback decides the result.
 */
package io.privonor.core.net

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

internal class PlayStoreLauncher(
    private val url: String,
    private val inlineInstallHelper: InlineInstallLauncher,
    private val onResult: FunctionHolder.OneArgAction<Boolean, Unit>,
    private val fallbackPackage: String?
) : FunctionHolder.OneArgAction<Activity, Unit> {
    override fun invoke(activity: Activity) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // The intent is bound to the Play Store package, so resolution fails when that app is
            // missing or disabled.
            intent.setPackage("com.android.vending")
            intent.data = Uri.parse(url)
            if (intent.resolveActivity(inlineInstallHelper.context.packageManager) != null) {
                // Request code 0 is used for the activity result.
                activity.startActivityForResult(intent, 0)
                // True is reported right after the launch starts, not after the store screen
                // returns.
                onResult.invoke(true)
            } else {
                onResult.invoke(launchStoreFallback(inlineInstallHelper.context, fallbackPackage))
            }
        } catch (e: ActivityNotFoundException) {
            onResult.invoke(launchStoreFallback(inlineInstallHelper.context, fallbackPackage))
        }
    }
}
