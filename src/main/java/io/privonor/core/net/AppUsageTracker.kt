/*
 * Samples the foreground app on each call, records it against the stored previous entry in the
 * device database, and decides whether a partner app's accumulated foreground time should be sent.
 * collectUsage checks the context and usage permission and gets a semaphore that may be null. It
 * builds an entry for the active package and passes it, with the last stored entry, to
 * compareAppActivityLogEntries. That method closes the last entry at the current time and stores a
 * new entry only when the package changed. It then sums the last partner app's intervals after its
 * last reward time; a non-null result goes to sendUsages.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.logger.LogTag
import io.privonor.sdk.internal.CampaignStorage
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections
import java.util.TreeSet
import kotlin.math.max

internal class AppUsageTracker : UsageCollector() {

    /**
     * Collects individual usages
     * Reads last used App and current active app
     * If the last active app is a Partner App, its usage may be sent
     *
     * @param context context where this is executing
     */
    fun collectUsage(context: Context?) {
        if (context == null) {
            LoggerProvider.logger.value.warn("Null context passed to collectUsage")
                .withTag(TAG)
                .log()
            return
        }

        // Returns before the semaphore or database is touched, so no entries are written while
        // permission is missing.
        if (!CampaignStorage.hasUsagePermission(context)) {
            LoggerProvider.logger.value.warn("Not collecting usage, Permission not accepted")
                .withTag(TAG)
                .log()
            return
        }

        LoggerProvider.logger.value.debug("collect method called")
            .withTag(TAG)
            .log()

        val semProvider = PrivonorSdkBootstrap.config
        // May be null; the release in finally uses a safe call, so a null semaphore is skipped
        // there.
        val usageSemaphore = SemaphoreManager.getSemOrNull(semProvider.value as ConfigProvider)
        try {
            // Returning here still runs the finally block, so releaseIfExpired is called even when
            // validation fails.
            if (!isUsageSemaphoreValid(usageSemaphore)) return
            // One timestamp is both start and end of the new entry and also becomes the end of the
            // last entry, so the two intervals meet with no gap or overlap.
            val currentTime = System.currentTimeMillis()

            val activePackage = ActiveAppDetector.getActivePackage(context)
            // Null counts as no foreground app: the last entry is not closed and nothing is stored
            // on this call.
            if (activePackage == null) {
                LoggerProvider.logger.value.warn("collectUsageIndividual: no current active package; screen might be off.")
                    .withTag(TAG)
                    .log()
                return
            }
            val currentActiveApp = AppActivityEntry(activePackage, currentTime, currentTime)
            // With no stored entry there is no package; compareAppActivityLogEntries then closes
            // nothing and only stores the current entry.
            val lastActiveApp = getLastUsage(context)
            val isPartnerApp = isPartnerApp(context, activePackage)
            // The flag is stored with the entry, so on the next call this entry's isPartner
            // decides whether its usage is evaluated at all.
            currentActiveApp.isPartner = isPartnerApp
            if (isPartnerApp) {
                LoggerProvider.logger.value.debug("Active partner app")
                    .withData("currentActivePackage", activePackage)
                    .withTag(TAG)
                    .log()
            }
            val appActivityEntries = compareAppActivityLogEntries(context, lastActiveApp, currentActiveApp)
            if (appActivityEntries != null) {
                LoggerProvider.logger.value.debug("IndividualAppTracker: Sending usage")
                    .withData("currentActivePackage", activePackage)
                    .withTag(TAG)
                    .log()
                sendUsages(context, appActivityEntries)
            }

            // Reached on every pass that was not cut short, including when nothing was sent.
            val isUsageInactive = !CampaignStorage.isUsageActive(context)
            (semProvider.value as ConfigProvider).put("p", isUsageInactive)
        } catch (e: Exception) {
            // report any unexpected exception of the collection
            val errorReport = ErrorReport("usage-collection")
            errorReport.message = "Unhandled Exception in Individual App Tracker"
            errorReport.throwable = e
            errorReport.send()
            LoggerProvider.logger.value.warn("Unhandled Exception in Usage Collection")
                .withError(e)
                .withTag(TAG)
                .log()
        } finally {
            // Runs on success, early return and exception alike.
            usageSemaphore?.releaseIfExpired(semProvider.value as ConfigProvider)
        }
    }

    companion object {
        @JvmField
        val TAG: LogTag = LogTags.USAGE_COLLECTION

        /**
         * Checks whether the last Active App is the same as the current one.
         * If that's not the case, then there was some activity in between.
         *
         * Stores the current values as one of last and current active app.
         *
         * @param context Context
         * @param lastActiveApp last app in the database
         * @param currentActiveApp current app that is in foreground
         * @return the activity entries whose usage should be sent, or null to skip sending
         */
        @JvmStatic
        @Throws(NullPointerException::class)
        fun compareAppActivityLogEntries(context: Context, lastActiveApp: AppActivityEntry?, currentActiveApp: AppActivityEntry): TreeSet<AppActivityEntry>? {
            // Declared outside the try so the NullPointerException handler can add it to the
            // report; stays null until the partner lookup succeeds.
            var lastActivePartnerApp: DeviceUsageRecord? = null
            try {
                // A missing last entry, or one without a package (none stored yet), has nothing to
                // close; only the current entry is stored then.
                val lastActivePackage = lastActiveApp?.packageName
                val currentActivePackage = currentActiveApp.packageName
                if (lastActivePackage == null && currentActivePackage == null) return null

                // cache the last and current app
                DatabaseHolder.getInstance(context)
                    .apply {
                        if (lastActiveApp != null && lastActivePackage != null) {
                            // indicate that this entry is outdated by setting end time like this
                            lastActiveApp.endTime = currentActiveApp.startTime
                            // makes the last entry enclosed
                            saveActivityEntries(Collections.singletonList(lastActiveApp))
                            LoggerProvider.logger.value.debug("Cached last active app")
                                .withData("lastActivePackage", lastActivePackage)
                                .withData(CampaignStorage.toLogData("lastActiveApp", lastActiveApp))
                                .withTag(TAG)
                                .log()
                        }

                        // For the same package no new entry is saved; only lastActiveApp, with its
                        // end moved to this call's time, is saved again. Example: an entry started
                        // at 1000 and sampled again at 61000 is saved with end 61000, one 60000 ms
                        // interval.
                        if (lastActivePackage != currentActivePackage) {
                            // only create a new entry if it's about a different app
                            saveActivityEntries(Collections.singletonList(currentActiveApp))
                            LoggerProvider.logger.value.debug("Cached current active app")
                                .withData("currentActivePackage", currentActivePackage)
                                .withData(CampaignStorage.toLogData("currentActiveApp", currentActiveApp))
                                .withTag(TAG)
                                .log()
                        }
                    }

                LoggerProvider.logger.value.debug("Compare")
                    .withData("lastActivePackage", lastActivePackage)
                    .withData("currentActivePackage", currentActivePackage)
                    .withTag(TAG)
                    .log()

                // isPartner comes from the stored entry, so it reflects what was known when that
                // app was first recorded.
                if (lastActiveApp == null || lastActivePackage == null || !lastActiveApp.isPartner) { // only the last active app is relevant
                    return null
                }

                LoggerProvider.logger.value.debug("Checking for rewards")
                    .withTag(TAG)
                    .log()

                // the last active partner app has to be known in the device database
                val partnerApp = DatabaseHolder.getInstance(context).getPartnerApp(lastActivePackage)
                // The activity entries are already saved at this point; only the reward check is
                // skipped.
                if (partnerApp == null) {
                    LoggerProvider.logger.value.error("Partner App with Usage Missing from Device DB!")
                        .withTag(TAG)
                        .log()
                    return null
                }
                lastActivePartnerApp = partnerApp

                // collect usage from this stored activity time
                val usages = DatabaseHolder.getInstance(context).getActivityEntries(lastActivePackage)

                // last time the user got rewarded
                val lastRewardTime = partnerApp.lastRewardTime
                LoggerProvider.logger.value.debug("Last reward time")
                    .withData("lastRewardTime", lastRewardTime)
                    .withTag(TAG)
                    .log()

                // Counts only the part of each interval after lastRewardTime and skips empty or
                // inverted intervals. Example: lastRewardTime 5000; entry 3000..9000 adds 4000,
                // entry 6000..8000 adds 2000, entry 1000..4000 adds nothing; total 6000.
                var totalUsage: Long = 0
                for (appActivityEntry in usages) {
                    val start = appActivityEntry.startTime
                    val end = appActivityEntry.endTime
                    if (end <= start) {
                        continue
                    }

                    if (end > lastRewardTime) {
                        totalUsage += (end - max(start, lastRewardTime))
                    }
                }

                val collectedUsage = partnerApp.collectedUsage
                LoggerProvider.logger.value.debug("Usage: $totalUsage, collected usage $collectedUsage")
                    .withTag(TAG)
                    .log()

                // Levels are looked up for the collected usage and for collected plus new usage,
                // each divided by 1000 with integer division. Example: collectedUsage 90000 and
                // totalUsage 40000 query 90 and 130.
                val collectedPartnerApp = DatabaseHolder.getInstance(context).findLevel(lastActivePackage, collectedUsage / 1000L)
                val totalUsagePartnerApp = DatabaseHolder.getInstance(context).findLevel(lastActivePackage, (collectedUsage + totalUsage) / 1000L)
                val config = PrivonorSdkBootstrap.config.value as ConfigProvider
                // Sends when the new usage reaches config_UsageCollectionSendInterval (default
                // 300000 ms) or when the combined usage has a higher level than the collected one,
                // with a missing level counted as 0. If the interval is not reached and both
                // lookups are null, the method returns null at once and skips the max-level check.
                // Example: totalUsage 120000 with level 1 before and 2 after gives true.
                val sendUsage = totalUsage >= config.get("config_UsageCollectionSendInterval", Long::class.javaObjectType, 300000L) ||
                    if (collectedPartnerApp == null && totalUsagePartnerApp == null) {
                        // don't send usage and don't repeat max level if both are null
                        return null
                    } else {
                        (totalUsagePartnerApp?.level ?: 0) > (collectedPartnerApp?.level ?: 0)
                    }

                // Checked only when not sending already and config_RepeatMaxLevel is true. It
                // sends if the combined level equals the max level and the new usage alone reaches
                // that level's requiredUsage.
                if (!sendUsage && config.get("config_RepeatMaxLevel", Boolean::class.javaObjectType, false)) {
                    val currentConfig = DatabaseHolder.getInstance(context).findMaxLevel(lastActivePackage)
                    // repeat the max level if the total usage has reached it again
                    val repeatMaxLevel = if (currentConfig != null) currentConfig == totalUsagePartnerApp && totalUsage >= currentConfig.requiredUsage else false
                    if (repeatMaxLevel) {
                        LoggerProvider.logger.value.debug("Should send usage now")
                            .withTag(TAG)
                            .log()

                        // Returns the full list from getActivityEntries, including the parts
                        // before lastRewardTime that were not counted.
                        return usages
                    }
                }

                if (sendUsage) {
                    LoggerProvider.logger.value.debug("Should send usage now")
                        .withTag(TAG)
                        .log()

                    return usages
                }
                return null
            } catch (e: NullPointerException) {
                val info = JSONObject()
                val lastActiveAppString = lastActiveApp?.toString() ?: "null"
                try {
                    info.put("LastActiveApp", lastActiveAppString)
                    info.put("CurrentActiveApp", currentActiveApp.toString())
                    info.put("LastActivePartnerApp", lastActivePartnerApp?.toString() ?: "null")
                } catch (jsonException: JSONException) {
                    // ignored
                }
                ErrorReport("usage-collection").apply {
                    message = "NPE in compareAppActivityLogEntries"
                    throwable = e
                    extras.put("LastActiveApp", lastActiveApp?.toString())
                    extras.put("CurrentActiveApp", currentActiveApp.toString())
                    extras.put("LastActivePartnerApp", lastActivePartnerApp?.toString())
                    send()
                }
                // When the caller is collectUsage, its generic catch reports this exception a
                // second time.
                throw e // rethrow
            }
        }
    }
}
