/*
 * Decides how to send the user to an app's store page. Inline install through the Play Store app
 * is used when the experiment config selects it or the UseInlineInstalls flag is set, and a
 * non-empty URL is available. In every other case the shared store fallback runs with the fallback
 * package. The outcome is always reported through onResult, directly or through PlayStoreLauncher.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.utils.ActivityTracker

internal class InlineInstallLauncher(
    internal val context: Context,
    private val activityTracker: ActivityTracker,
    private val experimentService: ExperimentConfigHolder,
    private val inlineInstallConfigProvider: StorageHolder,
) {

    internal fun launchInlineInstall(
        url: String?,
        fallbackPackage: String?,
        onResult: FunctionHolder.OneArgAction<Boolean, Unit>
    ) {
        val experimentsConfig = experimentService.experimentConfigProvider.sharedPreferenceRepository
        // a stored test group of -1 counts as no test group
        val testGroup = experimentsConfig.getObject("tg", Int::class.java, null)?.takeIf { it != -1 }
        // experiment test group 0 applies to every test group
        val useInlineInstall = testGroup != null &&
            experimentsConfig.get("config_ExperimentTestGroup")?.toIntOrNull()
                ?.let { it == 0 || it == testGroup } == true &&
            "useInlineInstalls" == experimentsConfig.get("config_ExperimentID")
        // The config flag can enable inline install without any experiment, and it defaults to
        // false.
        if (useInlineInstall || inlineInstallConfigProvider.storage.get("config_UseInlineInstalls", false)) {
            // Enabled inline install with a null or empty URL still falls back, so onResult is
            // called either way.
            if (!url.isNullOrEmpty()) {
                // PlayStoreLauncher runs only when the tracker supplies an activity, and it calls
                // onResult itself.
                activityTracker.runWithActivity(PlayStoreLauncher(url, this, onResult, fallbackPackage))
            } else {
                onResult.invoke(launchStoreFallback(context, fallbackPackage))
            }
        } else {
            onResult.invoke(launchStoreFallback(context, fallbackPackage))
        }
    }
}
