/*
 * Collects app-usage intervals, narrows them to offerwall partner-app usages and posts them to the
 * usage endpoint, with helpers for database lookups, usage error reports and usage notifications.
 * sendUsages is the main path: it stamps every entry with one request id and send time, runs
 * filterUsages (which calls isPartnerApp and the holder's partner lookup per entry), skips
 * zero-length intervals, builds a JSON body and either sends it or first hashes a canonical form
 * of the request for verification. Settings read through ServiceLocator gate several steps, and
 * the notification helpers either build the text here or post that work to the UI executor.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.protection.PrivonorProtectionLibrary
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.R
import io.privonor.sdk.internal.CampaignStorage
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.TreeMap
import java.util.TreeSet
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object UsageCollector {
    val TAG = LogTags.USAGE

    /**
     * Each key is followed by a space, so keys a and b give "a b " with a trailing space.
     */
    fun joinKeys(context: Context): String {
        return DatabaseHolder[context].all.keys.joinToString("") { "$it " }
    }

    fun getLastUsage(context: Context): AppActivityEntry {
        // When setting "p" is true no query runs and a zero entry with a null package is returned,
        // the same value used for no rows and for database errors.
        return if (ServiceLocator.settings.value["p", Boolean::class.javaObjectType, false] == true) {
            AppActivityEntry(null, 0, 0)
        } else {
            val database = DatabaseHolder[context]
            try {
                // The seven-argument query overload has no limit parameter, so LIMIT 1 is appended
                // to the orderBy text, giving at most the row with the latest start.
                val cursor = database.databaseHelper.value.readableDatabase.query(
                    "AppActivityLog",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "start DESC LIMIT 1"
                )

                // cursor.use closes the cursor even if parsing throws; with one row at most,
                // lastOrNull picks that row or null.
                return cursor.use { c ->
                    DatabaseHolder.parseEntries(c)
                }.lastOrNull() ?: AppActivityEntry(null, 0, 0)
            } catch (@Suppress("TooGenericExceptionCaught") t: Exception) {
                logger.value
                    .warn("Database operation failed")
                    .withTag(DatabaseHolder.TAG)
                    .withError(t)
                    .log()
                AppActivityEntry(null, 0, 0)
            }
        }
    }

    fun isPartnerApp(context: Context, packageName: String?): Boolean {
        val database: DatabaseHolder = DatabaseHolder[context]
        var partnerApp: DeviceUsageRecord? = null

        // A null package returns false without touching the database.
        if (packageName != null) {
            try {
                // Only rows with installed = 1 and post_install_reward_coins = 0 match; an app
                // whose post_install_reward_coins is nonzero does not count here.
                val c = database.databaseHelper.value.readableDatabase.query(
                    "PartnerApp",
                    null,
                    "package_name = ? AND installed = 1 AND post_install_reward_coins = 0",
                    arrayOf(packageName),
                    null,
                    null,
                    null
                )

                partnerApp = c.use { cursor ->
                    DatabaseHolder.parsePartnerApps(cursor).values.firstOrNull()
                }
            } catch (@Suppress("TooGenericExceptionCaught") t: Exception) {
                // Query failures are logged and leave partnerApp null, so an error reads as not a
                // partner app.
                logger.value
                    .warn("Database operation failed")
                    .logWithTags(arrayOf(DatabaseHolder.TAG), t)
            }
        }

        return partnerApp != null
    }

    /**
     * Filters the usage intervals in place. Only valid usages of installed offerwall partner apps
     * that started and stopped after the boot timestamp are kept and marked as partner app usages.
     * A usage of the same app that stops in the same second in which the previously kept usage
     * starts is merged into that usage.
     *
     * @param context The required context for looking up the partner apps
     * @param usages Usages to filter
     */
    fun filterUsages(context: Context, usages: TreeSet<AppActivityEntry>) {
        // An explicit iterator is needed because a TreeSet may only shrink during iteration
        // through iterator.remove; a for-each loop would throw ConcurrentModificationException.
        val iterator: MutableIterator<AppActivityEntry> = usages.iterator()
        // Defaults to 0 when setting "bg" is unset, so every positive start and stop passes the
        // check below.
        val bootTimestamp: Long = ServiceLocator.settings.value["bg", 0L]
        // Last entry kept so far; removed entries never replace it.
        var prev: AppActivityEntry? = null

        while (iterator.hasNext()) {
            val next = iterator.next()
            val appId = next.packageName
            // Entries failing isValid or not found as partner apps fall through to the removal at
            // the end of the loop.
            if (next.isValid && isPartnerApp(context, appId)) {
                val isOfferwallApp = if (appId == null) {
                    logger.value
                        .warn("Context or package name is null in Util.isPLaytimeApp")
                        .withTag(CampaignStorage.TAG)
                        .withError(Exception("Package Name null OR context is null"))
                        .log()
                    true
                } else {
                    // A missing row makes the usage non-offerwall, so it is dropped; only campaign
                    // type "offerwall" keeps it.
                    val partnerApp = DatabaseHolder[context].getPartnerApp(appId)
                    if (partnerApp == null) {
                        logger.value
                            .warn("Partner App were Null, can't detect the campaign type for usage collection")
                            .withData("packageName", appId)
                            .withTag(CampaignStorage.TAG)
                            .withError(PlaytimeException.Errors.PARTNER_APP_IS_NULL.throwable)
                            .log()
                        false
                    } else {
                        "offerwall" == partnerApp.campaignType
                    }
                }

                // Both comparisons are strict, so a usage starting exactly at the stored timestamp
                // is dropped.
                if (isOfferwallApp && next.start > bootTimestamp && next.stop > bootTimestamp) {
                    next.isPartnerApp = true
                    var remove = false
                    if (prev != null) {
                        if (next.packageName == prev.packageName) {
                            // Compares whole seconds: stop 5400 and start 5999 both truncate to 5
                            // and match, while 5999 and 6000 do not.
                            if (next.stop / 1000L == prev.start / 1000L) {
                                prev.start = next.start
                                remove = true
                            }
                        }
                    }

                    // A matched entry is removed and prev, extended back to that entry's start,
                    // stays, so later entries keep comparing against the same kept usage.
                    if (remove) {
                        iterator.remove()
                    } else {
                        prev = next
                    }
                    // Skips the trailing remove that discards every other entry.
                    continue
                }
            }
            iterator.remove()
        }
    }

    /**
     * Sends usage data from the provided TreeSet of usage entries.
     *
     * Returns immediately if the "w" flag is set. Otherwise all entries get a common request ID and
     * send time, the stored entries are cleared and the usages are filtered. Entries with equal start
     * and stop are reported instead of being sent. If any entries remain, the request body is built
     * and sent through the campaign API, verified by [PrivonorProtectionLibrary] first if Play Integrity
     * tokens are enabled.
     *
     * @param usages A TreeSet of AppActivityEntry objects representing the usage data to be sent
     * @throws ApiException If the request body could not be built
     */
    fun sendUsages(context: Context, usages: TreeSet<AppActivityEntry>) {
        // With setting "w" set nothing is tagged, filtered or sent, and no listener is created.
        if (ServiceLocator.settings.value["w", false]) {
            return
        }

        // One id and one timestamp are shared by every entry in this batch and passed on to the
        // response handler.
        val requestId = UUID.randomUUID().toString()

        val currentTime = System.currentTimeMillis()
        // Failures here are logged and reported but do not abort, so the set may reach the send
        // step unfiltered or partly filtered.
        try {
            DatabaseHolder[context].clear()
            usages.forEach {
                it.requestId = requestId
                it.sentAt = currentTime
            }
            filterUsages(context, usages)
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            logger.value
                .warn("Could not get/store unsent usage entries in DB (Not Aborting)")
                .withTag(TAG)
                .withError(e)
                .log()

            reportUsageError(e, "Could not get/store unsent usage entries in DB (Not Aborting)")
        }

        // An empty set after filtering ends the call silently, before any prerequisite check or
        // listener call.
        if (usages.isEmpty()) {
            return
        }

        val campaignApi = ServiceLocator.getCampaignApi()
        val usageListener = UsageResponseHandler(context, requestId)

        // A failed prerequisite is reported to the listener and then rethrown to the caller.
        try {
            campaignApi.checkPrerequisites(context)
        } catch (e: PrerequisiteException) {
            usageListener.onFailure(ApiError(e))

            throw e
        }
        if (usages.isEmpty()) {
            val missingArgument = ApiError("Usage argument is empty", 821)
            usageListener.onFailure(missingArgument)

            throw IllegalStateException()
        }

        val playtimeApps = DatabaseHolder[context].all
        val campaigns = HashMap<String?, String?>()
        playtimeApps.values.forEach {
            campaigns[it.packageName] = it.name
        }

        val appId = campaignApi.sdkId
        val list: MutableList<UsageRequestEntry> = ArrayList()
        val jsonObject: JSONObject
        try {
            for (entry in usages) {
                // Zero-length intervals are never sent; each one is reported along with the whole
                // set and skipped.
                if (entry.start == entry.stop) {
                    ErrorReport("usage-collection").apply {
                        message = "Found app usage with start == stop"
                        extras["UsageStart"] = entry.start
                        extras["UsageStop"] = entry.stop
                        extras["UsagePackage"] = entry.packageName
                        extras["UsageIsPartnerApp"] = entry.isPartnerApp
                        extras["AllUsage"] = usages.toString()
                    }.send()
                    continue
                }

                // CampaignApp is true only when the package is in the map and
                // CampaignStorage.isNullOrEmpty is false for its name.
                val isCampaign = entry.packageName in campaigns &&
                        !CampaignStorage.isNullOrEmpty(campaigns[entry.packageName])
                list.add(
                    UsageRequestEntry(
                        entry.packageName,
                        CampaignStorage.format(entry.start),
                        CampaignStorage.format(entry.stop),
                        isCampaign
                    )
                )
            }
            // If every entry had start equal to stop, an error report is sent and the call returns
            // without notifying the listener.
            if (list.isEmpty()) {
                ErrorReport("usage-collection").apply {
                    message = "aborted (empty) usage request."
                }.send()
                return
            }

            // Body shape:
            // {"Platform":"android","UserAppUsages":[{"AppID":…,"StartAt":…,"StopAt":…,"CampaignApp":…}]},
            // with the times formatted by CampaignStorage.format.
            jsonObject = JSONObject()
            jsonObject.put("Platform", "android")
            val userAppUsages = JSONArray()
            for (entry in list) {
                val usage = JSONObject()
                usage.put("AppID", entry.appId)
                usage.put("StartAt", entry.startAt)
                usage.put("StopAt", entry.stopAt)
                usage.put("CampaignApp", entry.campaignApp)

                userAppUsages.put(usage)
            }
            jsonObject.put("UserAppUsages", userAppUsages)
        } catch (e: JSONException) {
            // JSONException becomes ApiException 813, and the listener gets no failure call.
            throw ApiException(813, "Failed to build request body", e)
        }

        // Path segments, in order: config value "f", the device id and the SDK id.
        val url = "https://prod.backend.example/" + String.format(
            "v1/user/%s/device/%s/sdk/%s/usage",
            campaignApi.config["f", String::class.java, null],
            campaignApi.deviceId,
            appId
        )

        // Notify receivers
        PlaytimeEvent("send_usage", EventSource.SYSTEM).also {
            // The send_usage event is dispatched before either send path starts, so receivers see
            // it even if the request later fails.
            ServiceLocator.eventDispatcher.value.dispatchEvent(context, it, null)
        }

        val headers: MutableMap<String, String?> = campaignApi.buildHeaders(context, null)
        val httpRequest = HttpRequest("POST", url, headers, null)
        httpRequest.body = jsonObject.toString()

        // With the config flag true, the request is not sent here; it is handed to
        // VerificationCallback together with a verification listener wrapping usageListener.
        if (campaignApi.config["config_SendPlayIntegrityToken", Boolean::class.javaObjectType, false] == true) {
            val verificationListener = VerificationListener(campaignApi, usageListener)
            val verificationCallback = VerificationCallback(httpRequest, verificationListener)
            var requestHash = ""

            // Canonical form of the request: method, path, sorted parameters and sorted Privonor headers, then the body
            val stringBuilder = StringBuilder()
            stringBuilder.append(httpRequest.method)
            stringBuilder.append("\n")
            // Strips the base URL so that only the path, such as v1/user/…/usage, enters the
            // hashed text.
            stringBuilder.append(httpRequest.url.replaceFirst(Regex("https://prod.backend.example/"), ""))
            stringBuilder.append("\n")
            val sortedParams = TreeMap<String, String?>(String.CASE_INSENSITIVE_ORDER)
            sortedParams.putAll(httpRequest.params)
            for ((key, value) in sortedParams) {
                stringBuilder.append(key)
                stringBuilder.append("=")
                stringBuilder.append(value)
                stringBuilder.append("\n")
            }
            val sortedHeaders = TreeMap<String, String?>(String.CASE_INSENSITIVE_ORDER)
            sortedHeaders.putAll(httpRequest.headers)
            for ((key, value) in sortedHeaders) {
                // The prefix test is case-sensitive even though sorting ignores case; keys and
                // values are lowercased, and null values are left out.
                if (key.startsWith("Privonor-") && value != null) {
                    stringBuilder.append(key.lowercase(Locale.getDefault()))
                    stringBuilder.append(": ")
                    stringBuilder.append(value.lowercase(Locale.getDefault()))
                    stringBuilder.append("\n")
                }
            }
            // A blank line separates the headers from the body, giving for example
            // POST\npath\nkey: value\n\nbody.
            val requestString = stringBuilder.append("\n").append(httpRequest.body)
            try {
                // SHA-256 is applied twice, the outer hash taken over the inner hash's output.
                requestHash = HashUtil.sha256(HashUtil.sha256(requestString.toString()))
            } catch (e: NoSuchAlgorithmException) {
                logger.value
                    .trace("getRequestHash")
                    .withData("message", e.message)
                    .withError(e)
                    .withTag(CampaignApi.TAG)
                    .log()
            }
            PrivonorProtectionLibrary.requestVerification(
                context,
                requestHash,
                verificationCallback
            )
        } else {
            campaignApi.send(httpRequest, true, usageListener)
        }
    }

    /**
     * Stores the current time as the last semaphore acquisition time and logs the semaphore status.
     * A missing semaphore is reported.
     *
     * @return true if the semaphore is present and not yet expired
     */
    fun isUsageSemaphoreValid(usageSem: SemaphoreLock?): Boolean {
        val settings = ServiceLocator.settings.value
        settings["bh", Long::class.javaObjectType, 0L]
        // Records the current time under "bh" on every call, whether or not the semaphore turns
        // out to be valid.
        settings["bh"] = System.currentTimeMillis()

        logger.value
            .debug("App Tracker Semaphore Status")
            .withData("usageSem", usageSem)
            .withTag(TAG)
            .log()
        if (usageSem == null) {
            reportUsageError(null, "Could not acquire Usage Sem")
        }

        // Valid only strictly before expiryTime; at expiryTime itself the semaphore counts as
        // expired.
        return usageSem != null &&
                System.currentTimeMillis() < usageSem.expiryTime
    }

    /**
     * Mutates rewardNotification (its value or label) before handing it on, so callers see those
     * changes afterwards.
     */
    fun showUsageNotification(
        campaign: NotificationTarget?,
        rewardNotification: SchedulePolicy,
        context: Context,
        timeSeconds: Long,
        timeString: String,
    ) {
        // When the campaign package equals the tag prefix, the campaign's value replaces
        // rewardNotification.value and the reward notification is shown without building any
        // text.
        if (campaign?.packageName != null && campaign.packageName == rewardNotification.tagPrefix) {
            rewardNotification.value = campaign.value
            RewardNotifier.showRewardNotification(context, rewardNotification)
        } else if (CampaignStorage.hasNotificationPermission(context)) {
            val minutes = timeSeconds / 60

            val time = if (minutes > 0) {
                minutes.toInt()
            } else {
                1
            }

            // Worked values: timeSeconds 600 gives 10 and the plural text with 10; 3600 gives 60,
            // which fails time < 60 and selects the general text; 0 gives time 1 but fails
            // timeSeconds > 0, so it also gets the general text.
            rewardNotification.value = if (timeSeconds > 0L && time < 60) {
                context.resources.getQuantityString(
                    R.plurals.fg_notification_2_text_with_time,
                    time,
                    rewardNotification.label,
                    time
                )
            } else {
                context.resources.getString(
                    R.string.fg_notification_2_text_more_general,
                    rewardNotification.label
                )
            }
            RewardNotifier.showRewardNotification(context, rewardNotification)
        } else {
            // Without notification permission, the time string replaces rewardNotification.label
            // and NotificationStarter takes over.
            rewardNotification.label = timeString
            NotificationStarter.start(context, rewardNotification)
        }
    }

    fun reportUsageError(t: Exception?, message: String) {
        try {
            val verboseUsageLogging =
                ServiceLocator.settings.value["VerboseUsageLogging", String::class.java, null]
            // Reports go out only when setting "VerboseUsageLogging" is exactly "yes"; any other
            // value, or none, sends nothing.
            if ("yes" == verboseUsageLogging) {
                ErrorReport("usage-collection").apply {
                    this.message = message

                    if (t != null) {
                        this.error = t
                    }
                }.send()
            }
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            // Failures are logged and swallowed, so this method never throws into the catch blocks
            // that call it.
            logger.value.warn("sendReport: Failed to send usage error report")
                .logWithTags(arrayOf(TAG), e)
        }
    }

    fun showUsageNotificationOnUi(
        campaign: NotificationTarget?,
        rewardNotification: SchedulePolicy,
        context: Context,
    ) {
        // Runs on the UI executor; unlike showUsageNotification, it leaves rewardNotification
        // unchanged and does nothing when the packages differ.
        executorScope.value.ui {
            if (campaign?.packageName != null && campaign.packageName == rewardNotification.tagPrefix) {
                RewardNotifier.showRewardNotification(context, rewardNotification)
            }

            null
        }
    }

    fun showUsageNotificationAsync(
        campaign: NotificationTarget?,
        rewardNotification: SchedulePolicy,
        context: Context,
        timeSeconds: Long,
        timeString: String,
    ) {
        // Runs showUsageNotification with the same arguments on the UI executor.
        executorScope.value.ui {
            showUsageNotification(campaign, rewardNotification, context, timeSeconds, timeString)
        }
    }
}
