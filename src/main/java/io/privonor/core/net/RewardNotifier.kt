/*
 * Posts a reward notification for a SchedulePolicy on the default channel, or hands the policy to
 * NotificationStarter when notifications may not be posted. displayViewRewardNotification is the
 * guarded entry point: it checks CampaignStorage.canPostNotifications and logs any exception
 * instead of throwing. showRewardNotification first ensures the channel exists, then picks a title
 * from a localized config template or a string resource. It adds a rounded image when one loads
 * from the policy's value, and posts with a tag and id both derived from that value.
 */
package io.privonor.core.net

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import io.privonor.logger.LogTag
import io.privonor.sdk.R
import io.privonor.sdk.internal.CampaignStorage
import java.util.Locale

internal class RewardNotifier {

    companion object {
        @JvmField
        val TAG: LogTag = LogTags.REWARD_NOTIFICATION

        @JvmStatic
        fun showRewardNotification(context: Context, viewRewardNotification: SchedulePolicy) {
            // Must come before posting, because from Android O a notification on a channel that
            // does not exist is not shown; creating an existing channel id again is allowed, so
            // each call repeats it.
            createDefaultChannel(context)

            val notificationBuilder = NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
            notificationBuilder.N(viewRewardNotification.origin)
            notificationBuilder.B0(viewRewardNotification.origin)

            // Both branches build the same fallback and replacements; only the config key differs,
            // _playtime_reward_notification for TIME_BASED and _advance_reward_notification for
            // every other type.
            val titleContent = if (viewRewardNotification.type == RewardType.TIME_BASED) {
                val titleContentNew = context.resources.getString(R.string.fg_notification_2_title_value_currency, viewRewardNotification.tagSuffix, viewRewardNotification.tagPrefix)
                val language = Locale.getDefault().language
                // Languages outside this list use the en template; a device set to nl reads
                // en_playtime_reward_notification.
                val defaultLangNotification = if (language in listOf("en", "de", "fr", "it", "es", "pt", "ja", "ko", "in", "pl", "tr")) language else "en"
                val configFeature = PrivonorSdkBootstrap.config.value as ConfigProvider

                val notificationMessage = configFeature.store.get("${defaultLangNotification}_playtime_reward_notification", "") ?: ""

                // An empty or missing template falls back to the string resource formatted with
                // tagSuffix and tagPrefix. Otherwise each {key} without nested braces is rewritten
                // by TemplateReplacer from this map. Example: "Won {reward_amount} {currency} in
                // {app_name}" with tagSuffix 50, tagPrefix coins and label Foo.
                if (notificationMessage.isNotEmpty()) {
                    // Define a map of keys to replace {key} with value in content
                    val replacements = mapOf(
                        "reward_amount" to viewRewardNotification.tagSuffix,
                        "currency" to viewRewardNotification.tagPrefix,
                        "app_name" to viewRewardNotification.label
                    )
                    // Replace {reward_amount} and other keys in the notification message
                    Regex("\\{([^{}]*)\\}").replace(notificationMessage, TemplateReplacer(replacements))
                } else {
                    titleContentNew // else keeping the fallback same as previous
                }
            } else {

                val titleContentNew = context.resources.getString(R.string.fg_notification_2_title_value_currency, viewRewardNotification.tagSuffix, viewRewardNotification.tagPrefix)
                val language = Locale.getDefault().language
                val defaultLangNotification = if (language in listOf("en", "de", "fr", "it", "es", "pt", "ja", "ko", "in", "pl", "tr")) language else "en"
                val configFeature = PrivonorSdkBootstrap.config.value as ConfigProvider

                // Same flow as the TIME_BASED branch, only with the advance template key.
                val notificationMessage = configFeature.store.get("${defaultLangNotification}_advance_reward_notification", "") ?: ""

                if (notificationMessage.isNotEmpty()) {
                    // Define a map of keys to replace {key} with value in content
                    val replacements = mapOf(
                        "reward_amount" to viewRewardNotification.tagSuffix,
                        "currency" to viewRewardNotification.tagPrefix,
                        "app_name" to viewRewardNotification.label
                    )
                    // Replace {reward_amount} and other keys in the notification message
                    Regex("\\{([^{}]*)\\}").replace(notificationMessage, TemplateReplacer(replacements))
                } else {
                    titleContentNew // else keeping the fallback same as previous
                }
            }

            notificationBuilder.O(titleContent)
            notificationBuilder.t0(R.drawable.privonor_sdk_ic_games)

            // A null bitmap only leaves out the image; the notification is still posted.
            val bitmap = BitmapLoader.loadBitmap(context, viewRewardNotification.value)

            if (bitmap != null) {
                val roundedBitmap = RoundedBitmapDrawableFactory.create(context.resources, bitmap)
                roundedBitmap.l(true)
                notificationBuilder.b0(BitmapLoader.toBitmap(roundedBitmap))
            }

            notificationBuilder.k0(NotificationCompat.PRIORITY_MAX)
            notificationBuilder.D0(DEFAULT_NOTIFICATION_SCHEDULE_SECONDS)
            notificationBuilder.i0(false)
            // Dismiss notification
            notificationBuilder.C(true)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // The tag is the policy's value and the id is its hash plus a constant, so posting
            // again for the same value replaces the earlier notification instead of adding
            // another.
            notificationManager.notify(
                viewRewardNotification.value,
                viewRewardNotification.value.hashCode() + 84751,
                notificationBuilder.h()
            )
        }

        @JvmStatic
        fun displayViewRewardNotification(context: Context, viewRewardNotification: SchedulePolicy) {
            try {
                // When posting is not allowed, the policy goes to NotificationStarter.show
                // instead.
                if (CampaignStorage.canPostNotifications(context)) {
                    showRewardNotification(context, viewRewardNotification)
                } else {
                    NotificationStarter.show(context, viewRewardNotification)
                }
            } catch (e: Exception) {
                // Exceptions from either path are only logged with TAG, and the caller gets no
                // sign of failure.
                LogHelper.logWithError(
                    LoggerProvider.logger.value.warn("Exception while displaying reward toast"),
                    arrayOf(TAG),
                    e
                )
            }
        }

        @JvmStatic
        fun createDefaultChannel(context: Context) {
            // Channels exist only from API 26; below that this does nothing and the builder's
            // channel id has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name: CharSequence = context.getString(R.string.privonor_sdk_channel_default_name)
                val description = context.getString(R.string.privonor_sdk_channel_default_description)
                // After the system has created a channel, its importance stays as first set, so
                // changing this value does not affect existing installs.
                val importance = NotificationManager.IMPORTANCE_HIGH
                val channel = NotificationChannel(DEFAULT_CHANNEL_ID, name, importance)
                channel.setDescription(description)

                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
        }

        /**
         * The Default Notification Channel ID.
         */
        const val DEFAULT_CHANNEL_ID = "playtime_default"
        const val DEFAULT_NOTIFICATION_SCHEDULE_SECONDS = 5_000L
    }
}
