/*
 * Builds and shows a login notification from two localization keys. The icon and color settings
 * are read from config storage on every call, so a change to that storage applies to the next
 * notification.
 */
package io.privonor.core.net

import android.app.Activity
import android.graphics.Color
import io.privonor.R
import io.privonor.localization.Localization
import io.privonor.localization.LocalizationKey
import io.privonor.utils.widget.notification.PrivonorNotification
import io.privonor.utils.widget.notification.PrivonorNotificationParam

/**
 * Shows a login notification to the user.
 *
 * Reads notification configuration from [configStateHolder] and delegates
 * to [notification] for display.
 *
 * @param localization Provides localized strings for notification text.
 * @param configStateHolder Provides notification configuration flags and values.
 * @param notification Handles the actual notification display logic.
 */
internal class LoginNotificationPresenter(
    private val localization: Localization,
    private val configStateHolder: ConfigStateHolder,
    private val notification: PrivonorNotification,
) {
    /**
     * Title and description are resolved through localization at call time. The image is added
     * only when the show-icon flag is true, and true is also its value when the flag is unset.
     */
    fun showLoginNotification(
        activity: Activity,
        title: LocalizationKey,
        description: LocalizationKey,
    ) {
        val showIcon = configStateHolder.storage
            .get("config_LoginNotificationShowIcon", true)
        val iconURL = configStateHolder.storage.get("config_LoginNotificationIconURL")
        val highlightedColor = configStateHolder.storage.get("config_bundle_highlightColor")
        // This fixed default is used when no highlight color is stored. It is also kept when the
        // stored string cannot be parsed: the parse exception is caught and logged, and the
        // notification is still shown.
        var primaryColor = Color.parseColor("#390754")
        if (highlightedColor != null) {
            try {
                primaryColor = Color.parseColor(highlightedColor)
            } catch (e: Exception) {
                Logger.warn("Error parsing color")
                    .logWithError(arrayOf(LogTags.NOTIFICATION), e)
            }
        }
        val builder = PrivonorNotificationParam.Builder()
            .setTitle(localization.localizedStringFor(title))
            .setDescription(localization.localizedStringFor(description))
            .setPrimaryColor(primaryColor)
        if (showIcon) {
            // Sets both the bundled drawable and the configured URL. iconURL may be null when no
            // URL is stored.
            builder.setImageResource(R.drawable.rc_small).setImageURL(iconURL)
        }
        notification.show(activity, builder.build())
    }
}
