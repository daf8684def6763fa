/*
 * Posts or removes one engagement notification for each package stored in the activity database.
 * showEngageNotifications walks every stored package entry. For each one it uses the config flag,
 * the entry's notify and engage switches and the summed recorded activity time to decide whether
 * to build and post a notification or cancel one. Posting and cancelling share one tag and id
 * scheme: the package name is the tag, and its hash code plus a fixed offset is the id. That lets
 * cancelEngageNotification reach exactly what was posted. Later callers return at once while
 * engageNotificationRunning is set.
 */
package io.privonor.core.net

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import io.privonor.logger.LogTag
import io.privonor.sdk.R
import io.privonor.sdk.internal.NotificationBroadcastReceiver
import java.util.concurrent.atomic.AtomicBoolean

object EngageNotificationHelper {
    @JvmField
    val engageNotificationRunning = AtomicBoolean()
    @JvmField
    val logTag: LogTag = LogTags.engage
    
    @JvmStatic
    public fun showEngageNotifications(context: Context?) {
        if (context == null) return
        // Atomically checks and claims the flag, so only one caller sees false; a caller that
        // finds it already true does nothing, and this method never resets it.
        if (engageNotificationRunning.getAndSet(true)) {
            return
        }
        
        // Snapshot of the stored per-package entries; the same collection drives both the
        // cancel-all path and the main loop.
        val packageData = DatabaseHolder.provider.getInstance(context).getEntriesByPackage()
            .values
        
        val preferenceStore = ServiceLocator.preferenceStore.value
        // When the config flag is absent or false, every stored package's notification is
        // cancelled and nothing is posted.
        if (!preferenceStore.storage.get("config_EnableEngageNotification", false)) {
            
            for (entryData in packageData) {
                cancelEngageNotification(context, entryData.packageName)
            }
            return
        }
        for (entryData in packageData) {
            // An entry with notifyEnabled never gets an engagement notification here: any existing
            // one is cancelled and the loop moves on, after a warning if the app name is missing.
            if (entryData.notifyEnabled) {
                
                if (entryData.appName == null) {
                    LoggerHolder.logger.value.warn("Partner App name is null. This is used in user notification.")
                        .withTag(logTag)
                        .withError(Exception("Partner App name is null"))
                        .log()
                }
                cancelEngageNotification(context, entryData.packageName)
                continue
            }
            if (entryData.engageEnabled) {
                // Total recorded activity time of this app
                val totalActivityMillis = DatabaseHolder.provider.getInstance(context)
                    .getEntries(entryData.packageName).fold(0L) { total, entry ->
                        total + (entry.endTime - entry.startTime)
                    }
                // Only a zero or negative total posts a notification. For example, spans 1000–4000
                // and 5000–6000 sum to 3000 + 1000 = 4000 ms and skip it, while a package with no
                // records sums to 0 and gets one.
                if (totalActivityMillis <= 0L) {
                    // A failure while building, posting or reporting is logged and confined to
                    // this package; the loop continues with the next entry.
                    try {
                        val packageName = entryData.packageName
                        // The configured currency name fills the title's format argument, falling
                        // back to "rewards" when none is stored.
                        val currency = preferenceStore.getValue(
                            "config_Currency",
                            String::class.java,
                            "rewards"
                        )
                        val title =
                            context.resources.getString(R.string.privonor_sdk_engagement_notification_title, currency)
                        val text = context.resources.getString(
                            R.string.privonor_sdk_engagement_notification_text,
                            entryData.appName
                        )
                        val icon = IconLoader.load(context, packageName)
                        // On Android 8 and later the builder's channel id must name an existing
                        // channel, so channel creation comes before building.
                        NotificationChannels.createDefaultChannel(context)
                        val notification = NotificationCompat.Builder(
                            context,
                            "playtime_default"
                        )
                        notification.setContentTitle(title)
                        notification.setContentText(text)
                        notification.setSubText(text)
                        notification.setSmallIcon(R.drawable.privonor_sdk_ic_games)
                        // The package icon is cropped to a circle and turned back into a bitmap
                        // for the large icon.
                        val largeIcon = RoundedBitmapDrawableFactory.create(context.resources, icon)
                        largeIcon.isCircular = true
                        notification.setLargeIcon(IconLoader.drawableToBitmap(largeIcon))
                        notification.setPriority(NotificationCompat.PRIORITY_MAX)
                        notification.setOnlyAlertOnce(true)
                        notification.setAutoCancel(true)
                        val openIntent = Intent(context, NotificationBroadcastReceiver::class.java)
                        openIntent.putExtra("privonor_action", "open_app")
                        openIntent.putExtra("app_id", packageName)
                        openIntent.putExtra("privonor_user_event", "app_engage_clicked")
                        // Using the package's hash code as the request code keeps a separate
                        // PendingIntent per package. FLAG_UPDATE_CURRENT refreshes the extras of
                        // one that already exists.
                        notification.setContentIntent(
                            PendingIntent.getBroadcast(
                                context,
                                packageName.hashCode(),
                                openIntent,
                                getPendingIntentFlags()
                            )
                        )
                        val notificationManager =
                            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                        if (notificationManager != null) {
                            // Tag and id must match those in cancelEngageNotification; Int
                            // addition wraps on overflow the same way in both places, so the ids
                            // stay equal.
                            notificationManager.notify(
                                packageName,
                                packageName.hashCode() + 4367,
                                notification.build()
                            )
                        }
                        
                        // The creation event is dispatched even when no NotificationManager was
                        // available and nothing was posted.
                        val customAnalyticsData: MutableMap<String, String> = HashMap()
                        customAnalyticsData["AppID"] = packageName
                        val playtimeEvent = PlaytimeEvent(
                            "app_engage_created",
                            EventSource.SYSTEM,
                            HashMap(),
                            customAnalyticsData,
                            null
                        )
                        ServiceLocator.eventManager.value.dispatchEvent(context, playtimeEvent, null)
                    } catch (e: Exception) {
                        LogHelper.logError(
                            LoggerHolder.logger.value.warn("Unexpected error"),
                            arrayOf(logTag),
                            e
                        )
                    }
                }
            }
            // Recomputes the same total; only an engage-enabled entry with a zero or negative total,
            // whose notification was just posted, skips the cancel below, and every other entry
            // reaches it.
            if (entryData.engageEnabled) {
                val totalActivityMillis =
                    DatabaseHolder.provider.getInstance(context).getEntries(entryData.packageName).fold(0L) { total, entry ->
                        total + (entry.endTime - entry.startTime)
                    }
                if (totalActivityMillis <= 0L) {
                    continue
                }
            }
            cancelEngageNotification(context, entryData.packageName)
        }
    }
    
    /**
     * Removes the notification posted for packageName using the same tag and id as the posting
     * code; a missing NotificationManager makes it a no-op, and failures are logged rather than
     * thrown.
     */
    @JvmStatic
    fun cancelEngageNotification(context: Context, packageName: String) {
        try {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (notificationManager != null) {
                notificationManager.cancel(
                    packageName,
                    packageName.hashCode() + 4367
                )
            }
        } catch (e: Exception) {
            LogHelper.logError(
                LoggerHolder.logger.value.warn("Unexpected error"),
                arrayOf(logTag),
                e
            )
        }
    }
    
    /**
     * From Android 12 (S) a PendingIntent must declare its mutability, so the mutable flag is
     * combined with FLAG_UPDATE_CURRENT; older versions get FLAG_UPDATE_CURRENT alone.
     */
    @JvmStatic
    fun getPendingIntentFlags(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }
}
