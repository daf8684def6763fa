/*
 * Turns a backend usage response into local state and reward notifications. For each partner
 * package in the response's AppUsages object, it compares the backend's usage with the stored last
 * usage. It then looks up reward-level snapshots for both values and decides which notifications
 * to show. onUsageResponse only moves the work onto the IO executor, and the static
 * handleUsageResponse does the rest. Every accepted entry gets its new usage, and its reward time
 * on a level-up, and then all of them are saved together after the loop. AppActivityLog is closed
 * in every outcome.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.internal.DeviceUtils
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import org.json.JSONObject

class UsageResponseHandler(
    @JvmField val context: Context,
    corController: String?,
) : BaseResponseHandler(
) {

    override fun onUsageResponse(
        response: JSONObject,
    ) {
        // Parsing, database lookups and notifications run on the IO executor instead of the
        // caller's thread.
        ExecutorUtils.runOnIo {
            handleUsageResponse(
                context,
                response
            )
        }
    }

    override fun onFailure(
        error: ApiError,
    ) {
        super.onFailure(
            error
        )
    }

    companion object {
        /**
         * Callable directly without an instance. It never throws, because every Exception is
         * caught, logged and reported.
         */
        @JvmStatic
        fun handleUsageResponse(
            context: Context,
            response: JSONObject,
        ) {
            try {
                LoggerProvider.logger.value.debug("handleUsageResponse")
                    .withData("response", response)
                    .withTag(UsageCollector.TAG).log()

                // optJSONObject yields null when the key is missing or is not an object. Without
                // AppUsages nothing is updated and no timestamp is stored.
                val appUsagesJson: JSONObject? = response.optJSONObject("AppUsages")
                val notificationTarget: NotificationTarget? =
                    response.optJSONObject("Notification")
                        ?.let { NotificationTarget(it) }

                if (appUsagesJson != null) {
                    val partnerAppsToWrite: MutableList<PartnerAppEntry> =
                        ArrayList<PartnerAppEntry>(appUsagesJson.length())

                    val appActivityLog: AppActivityLog =
                        AppActivityLog.get(context)
                    val appPackageNames: Iterator<*> = appUsagesJson.keys()
                    while (appPackageNames.hasNext()) {
                        val appPackageName: String = appPackageNames.next() as String
                        // Each key is a package name and its value is usage in milliseconds.
                        // org.json's optLong gives 0 for a missing or non-numeric value.
                        val usageReportedByBackend: Long = appUsagesJson.optLong(appPackageName)

                        val frontendEntry: PartnerAppEntry? =
                            appActivityLog.getPartnerApp(appPackageName)

                        // The backend reported a package that the local log does not know. It is
                        // reported and skipped, and it is left out of the saved list.
                        if (frontendEntry == null) {
                            val e = ErrorReport("usage-collection")
                            e.message =
                                "Could not find partner app after sending usage " + UsageCollector.joinKeys(
                                    context
                                )
                            e.data.put("PartnerAppPackageName", appPackageName)
                            e.data.put("Usage", usageReportedByBackend)
                            e.send()
                            continue
                        }

                        LoggerProvider.logger.value.trace("One USAGE collection submitted")
                            .withData("appPackageName", appPackageName)
                            .withTag(UsageCollector.TAG).log()

                        val previousUsage: Long =
                            frontendEntry.lastUsage
                        // Snapshots are looked up by usage in whole seconds, so 90500 ms becomes
                        // 90 s. The old snapshot uses the stored usage and the new one uses the
                        // backend's.
                        val oldRewardSnapshot: RewardLevelSnapshot? =
                            appActivityLog.getSnapshot(appPackageName, previousUsage / 1000)
                        val newRewardSnapshot: RewardLevelSnapshot? =
                            appActivityLog.getSnapshot(
                                appPackageName,
                                usageReportedByBackend / 1000
                            )

                        val prefs: PreferenceStore =
                            ServiceLocator.preferenceStore.value as PreferenceStore
                        var remainingUsageForMaxLevel: Long = 0
                        // The repeat-max-level bonus is computed only when the flag is on, the
                        // new snapshot is the app's last (top) level and the stored usage has a
                        // level.
                        if (newRewardSnapshot != null && prefs.get(
                                "config_RepeatMaxLevel",
                                Boolean::class.javaObjectType,
                                false
                            )
                        ) {
                            val lastSnapshot: RewardLevelSnapshot? =
                                appActivityLog.getLastSnapshot(appPackageName)
                            if (lastSnapshot != null && oldRewardSnapshot != null && newRewardSnapshot == lastSnapshot) {
                                // Worked example: previous usage 120000 ms and backend usage
                                // 600000 ms give 480 s. With level starts of 100 s (old) and 300 s
                                // (top), 480 - 200 = 280 s falls within the top level. With a unit
                                // of 60 s, integer division gives 4 units, and at 5 per unit the
                                // bonus is 20.
                                val durationUntilAppliedReward: Long =
                                    (usageReportedByBackend / 1000) - (previousUsage / 1000)
                                val maxLevelStart: Long = appActivityLog.getLevelStartTime(
                                    appPackageName,
                                    oldRewardSnapshot.level
                                )
                                val actualMaxLevelStart: Long = appActivityLog.getLevelStartTime(
                                    appPackageName,
                                    lastSnapshot.level
                                )
                                val maxLevelDuration =
                                    durationUntilAppliedReward - (actualMaxLevelStart - maxLevelStart)
                                val units = maxLevelDuration / lastSnapshot.unit
                                remainingUsageForMaxLevel = lastSnapshot.rewardPerUnit * units
                            }
                        }

                        // A new snapshot that is missing while the old one exists means the stored
                        // usage maps to a level the backend's value does not reach. The entry is
                        // reported and skipped without updating or saving it.
                        if (newRewardSnapshot == null && oldRewardSnapshot != null) {
                            val e = ErrorReport("usage-collection")
                            e.message = "Frontend has more usage than backend"
                            e.data.put("BackendUsage", usageReportedByBackend)
                            e.data.put("FrontendUsage", previousUsage)
                            e.data.put(
                                "CurrentRewardLevel",
                                oldRewardSnapshot.level
                            )
                            e.data.put("UsageAppPackageName", appPackageName)
                            e.send()

                            continue
                        }

                        // A missing snapshot counts as level 0, so two missing snapshots give
                        // equal levels and trigger no level-up notification.
                        val oldLevel = oldRewardSnapshot?.level ?: 0
                        val currentLevel = newRewardSnapshot?.level ?: 0

                        val newLastUsage = usageReportedByBackend
                        // A unit size of 0 is passed on when the backend usage maps to no reward
                        // level.
                        val unitSizeInSeconds = if (newRewardSnapshot == null) {
                            0L
                        } else {
                            newRewardSnapshot.unit
                        }

                        val hideNotifications: Boolean = prefs.get(
                            "config_SuppressRewardToast",
                            Boolean::class.javaObjectType, false
                        )

                        val currency: String = prefs.get(
                            "config_Currency",
                            String::class.java, "rewards"
                        )

                        val isCashCurrency: Boolean = prefs.get(
                            "config_IsCashCurrency",
                            Boolean::class.javaObjectType,
                            false
                        )

                        val rewardNotification = SchedulePolicy(RewardType.TIME_BASED)
                        rewardNotification.label = frontendEntry.displayName
                        rewardNotification.tagPrefix = currency
                        rewardNotification.value = frontendEntry.packageName
                        // When the response carries a Notification object, a notification with
                        // amount "0" is shown first, before any reward notification.
                        if (notificationTarget != null) {
                            rewardNotification.tagSuffix = "0"
                            rewardNotification.origin = notificationTarget.origin
                            UsageCollector.showUsageNotificationOnUi(
                                notificationTarget,
                                rewardNotification,
                                context
                            )
                        }

                        // A level-up notification shows the reward earned between the old and
                        // current level. rewardNotification is reused, so its tagSuffix is
                        // overwritten here.
                        if (!hideNotifications
                            && currentLevel > oldLevel
                        ) {
                            val rewardAmount: Long = appActivityLog.getRewardAmount(
                                appPackageName,
                                oldLevel,
                                currentLevel
                            )
                            if (rewardAmount > 0) {
                                // A cash amount is stored in hundredths: 250 becomes 2.5. It is
                                // formatted with the device locale's currency pattern, but the
                                // currency symbol is blanked.
                                rewardNotification.tagSuffix =
                                    if (isCashCurrency) {
                                        (NumberFormat.getCurrencyInstance(DeviceUtils.getLocale(context)) as DecimalFormat).apply {
                                            val symbols: DecimalFormatSymbols = decimalFormatSymbols
                                            symbols.setCurrencySymbol("")
                                            decimalFormatSymbols = symbols
                                        }.format((rewardAmount / 100.0))
                                    } else {
                                        rewardAmount.toString()
                                    }
                                // newRewardSnapshot cannot be null here. If it were null, either
                                // the old snapshot existed and the loop already continued, or both
                                // levels are 0 and the level-up test failed.
                                UsageCollector.showUsageNotificationAsync(
                                    notificationTarget,
                                    rewardNotification,
                                    context,
                                    unitSizeInSeconds,
                                    newRewardSnapshot!!.rewardLabel
                                )
                            }
                        }

                        // With no level change, the repeat-max-level bonus is notified on its own.
                        // It is positive only when newRewardSnapshot was non-null, so the later !!
                        // holds.
                        if (!hideNotifications
                            && oldLevel == currentLevel
                            && remainingUsageForMaxLevel > 0
                        ) {
                            rewardNotification.tagSuffix =
                                if (isCashCurrency) {
                                    (NumberFormat.getCurrencyInstance(DeviceUtils.getLocale(context)) as DecimalFormat).apply {
                                        val symbols: DecimalFormatSymbols = decimalFormatSymbols
                                        symbols.setCurrencySymbol("")
                                        decimalFormatSymbols = symbols
                                    }.format((remainingUsageForMaxLevel / 100.0))
                                } else {
                                    remainingUsageForMaxLevel.toString()
                                }
                            UsageCollector.showUsageNotificationAsync(
                                notificationTarget,
                                rewardNotification,
                                context,
                                unitSizeInSeconds,
                                newRewardSnapshot!!.rewardLabel
                            )
                        }

                        // The usage is updated only after both snapshot lookups and notifications,
                        // because those lookups needed the old value.
                        frontendEntry.lastUsage = newLastUsage

                        // The reward time moves only on a level increase, so growing usage inside
                        // one level keeps the earlier reward time.
                        if (oldLevel < currentLevel) {
                            frontendEntry.lastRewardTime = System.currentTimeMillis()
                        }
                        LoggerProvider.logger.value.debug("Set last reward time of " + frontendEntry.packageName + " to " + frontendEntry.lastRewardTime + " and usage to " + frontendEntry.lastUsage).withTag(
                            UsageCollector.TAG
                        ).log()

                        // only cancel the notification, if usage was detected in the app
                        if (frontendEntry.usesActivityLog) {
                            // Sums end minus start over all recorded activities for the package. A
                            // total of 0 keeps the engage notification in place.
                            var totalActivity: Long = 0
                            val activities: MutableList<AppActivityEntry> =
                                AppActivityLog.get(context).getActivities(
                                    frontendEntry.packageName
                                )
                            for (e in activities) {
                                totalActivity += e.end - e.start
                            }

                            if (totalActivity > 0) {
                                EngageNotificationHelper.cancelEngageNotification(
                                    context,
                                    frontendEntry.packageName
                                )
                            }
                        } else {
                            // Apps which do not use activity detection should always cancel the sticky notification
                            EngageNotificationHelper.cancelEngageNotification(
                                context,
                                frontendEntry.packageName
                            )
                        }

                        // Only entries that reach this point are saved. Skipped entries keep their
                        // stored state.
                        partnerAppsToWrite.add(frontendEntry)
                    }
                    // All entries are saved in one call after the loop. If an exception occurs
                    // mid-loop, nothing from this response is saved.
                    appActivityLog.saveSnapshots(partnerAppsToWrite)

                    val sharedPref: PreferenceStore =
                        ServiceLocator.preferenceStore.value as PreferenceStore
                    // The "bg" timestamp is written only after a response with AppUsages has been
                    // fully processed and saved.
                    sharedPref.put(
                        "bg",
                        System.currentTimeMillis()
                    )
                }
            } catch (e: Exception) {
                // The report carries the full response text, which helps reproduce the failing
                // entry.
                LoggerProvider.logger.value.warn("Error in handleUsageResponse")
                    .withTag(UsageCollector.TAG).withError(e).log()

                val err = ErrorReport("usage-collection")
                err.message = "Exception while processing usage response"
                err.data.put("Response", response.toString())
                err.exception = e
                err.send()
            } finally {
                // Runs on success, on an exception and when AppUsages is absent, so the log is
                // always closed after handling.
                AppActivityLog.get(context).close()
            }
        }
    }
}
