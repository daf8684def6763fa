/*
 * Watches for newly added packages and checks whether known partner apps were installed or
 * reinstalled, then reports each one as an "app_installed" event. A static queue of contexts makes
 * the checks run one at a time. The head of the queue is the check in progress, and later contexts
 * wait behind it. processNextContext drops the head and starts the next check. Every path through
 * checkInstalledApps must either reach processNextContext or hand off to the campaign refresh, or
 * the queue stalls. A change in install time or app signature counts as a new install, and it also
 * triggers a campaign refresh with the installed apps.
 */
package io.privonor.core.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import io.privonor.logger.LogTag
import io.privonor.sdk.internal.PackageUtils
import java.util.concurrent.ConcurrentLinkedQueue

internal class PackageInstalledReceiver : BroadcastReceiver() {
    /**
     * Only ACTION_PACKAGE_ADDED with a data URI is handled. The package name is the
     * scheme-specific part, so "package:com.example.app" gives "com.example.app". The lookup then
     * runs on the IO executor, off the receiver thread.
     */
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val action = intent.action
            if (action != null && action == Intent.ACTION_PACKAGE_ADDED) {
                val data = intent.data
                if (data != null) {
                    val packageName = data.schemeSpecificPart
                    LoggerHolder.logger.value.debug("Package installed. Checking if partner app...")
                        .withData("packageName", packageName)
                        .withTag(logTag)
                        .log()
                    ExecutorUtils.runOnIo { processPackageAdded(context, packageName) }
                }
            }
        } catch (ex: Exception) {
            LogUtils.logWithTags(LoggerHolder.logger.value.warn("Unexpected error"), arrayOf(logTag), ex)
        }
    }

    companion object {
        /**
         * Serves as a one-at-a-time gate: a size above 1 means a check is running, and the head
         * stays in the queue until processNextContext removes it.
         */
        val pendingContexts = ConcurrentLinkedQueue<Context>()

        val logTag: LogTag = LogTags.INSTALLS

        /**
         * A check is scheduled only for a package that is stored as a partner app and not yet
         * marked installed; unknown packages are ignored.
         */
        fun processPackageAdded(context: Context, packageName: String) {
            val logStore = AppActivityLogStore.instance(context)
            val partnerAppEntry = logStore.getPartnerApp(packageName)
            if (partnerAppEntry != null && !partnerAppEntry.isInstalled) {
                scheduleInstalledAppsCheck(context)
            }
        }

        /**
         * Main logic for detecting installed apps.
         */
        fun checkInstalledApps(context: Context?) {
            // A null context still goes through processNextContext, so its queue slot is released
            // and the next waiting context gets checked.
            if (context == null) {
                processNextContext()
                return
            }
            val packageManager = context.packageManager
            val logStore = AppActivityLogStore.instance(context)
            // Only partner entries with a non-null, non-empty click_uuid are read; a database
            // failure gives an empty list, which ends the check early.
            val partnerAppEntries: Collection<PartnerAppEntry> = try {
                logStore.database.value.readableDatabase
                    .query(
                        "PartnerApp", null, "click_uuid IS NOT NULL AND click_uuid != ?", arrayOf(""),
                        null, null, null
                    )
                    .use { cursor -> AppActivityLogStore.readPartnerApps(cursor).values }
            } catch (e: Exception) {
                LoggerHolder.logger.value.warn("Database operation failed")
                    .withTag(AppActivityLogStore.logTag)
                    .withError(e)
                    .log()
                emptyList()
            }

            // Builds a map from package name to its stored signature; a failure gives an empty
            // map, so every entry is then treated as having no stored signature.
            val storedSignatures: Map<String, String> = try {
                val readableDatabase = logStore.database.value.readableDatabase
                val signatures = HashMap<String, String>()
                readableDatabase.query("AppSignature", null, null, null, null, null, null).use { cursor ->
                    val packageNameIndex = cursor.getColumnIndexOrThrow("package_name")
                    val signatureIndex = cursor.getColumnIndexOrThrow("signature")
                    while (cursor.moveToNext()) {
                        // Rows whose first column is null are skipped.
                        if (cursor.getString(0) != null) {
                            val packageName = cursor.getString(packageNameIndex)
                            val signature = cursor.getString(signatureIndex)
                            signatures[packageName!!] = signature!!
                        }
                    }
                }
                signatures
            } catch (e: Exception) {
                LoggerHolder.logger.value.warn("Database operation failed")
                    .withTag(AppActivityLogStore.logTag)
                    .withError(e)
                    .log()
                emptyMap()
            }
            // With no partner entries there is nothing to compare, so the queue moves on without
            // loading installed apps.
            if (partnerAppEntries.isEmpty()) {
                processNextContext()
                return
            }
            val installedApps = PackageInstallHelper().loadInstalledApps(context)
            var ownInstallationChanged = false
            for (partnerAppEntry in partnerAppEntries) {
                // An entry is examined only when its click UUID marks a partner install and the
                // package is on the device right now.
                if (InstallStateHelper.isPartnerInstall(partnerAppEntry.clickUuid) && installedApps.containsKey(partnerAppEntry.packageName)) {
                    val packageInfo = installedApps[partnerAppEntry.packageName] ?: continue
                    // A changed install time counts as a reinstall; for example, stored 1000
                    // against current 2000 leads to tracking again.
                    val isReinstalled =
                        partnerAppEntry.installTime != packageInfo.installTime
                    // An entry already marked installed but with a current install time of 0 is
                    // skipped, since 0 gives no usable time to compare.
                    if (partnerAppEntry.isInstalled && packageInfo.installTime == 0L) {
                        continue
                    }
                    if (isReinstalled) {
                        LoggerHolder.logger.value.info("Reinstalled app")
                            .withData("packageName", partnerAppEntry.packageName)
                            .withTag(LogTags.INSTALLS)
                            .log()
                        // track the app installation again
                        ownInstallationChanged = true
                        trackInstalledApp(context, partnerAppEntry)
                    } else {
                        // compare the stored signature with the current one
                        val appSignature =
                            PackageUtils.getAppSignature(packageManager, partnerAppEntry.packageName)
                        // If the signature cannot be read, nothing is stored or tracked for this
                        // entry.
                        if ("error_reading" == appSignature) {
                            continue
                        }
                        val previousSignature =
                            storedSignatures[partnerAppEntry.packageName]
                        // The first sighting only records the signature as a baseline; tracking
                        // happens on a later check when the signature differs.
                        if (previousSignature == null) {
                            // no stored signature yet, store the current one
                            logStore.addPackageSignature(partnerAppEntry.packageName, appSignature)
                            continue
                        }
                        if (previousSignature == appSignature) {
                            continue
                        }
                        LoggerHolder.logger.value.info("Installed app")
                            .withData("packageName", partnerAppEntry.packageName)
                            .withTag(LogTags.INSTALLS)
                            .log()
                        LoggerHolder.logger.value.debug("Is partner app")
                            .withData("packageName", partnerAppEntry.packageName)
                            .withTag(logTag)
                            .log()
                        trackInstalledApp(context, partnerAppEntry)
                        ownInstallationChanged = true
                    }
                }
            }
            // After a refresh has been enqueued, the queue head is not removed here; only a
            // refresh failure or a check with no changes calls processNextContext on this path.
            if (ownInstallationChanged) {
                try {
                    // refresh the campaigns with the installed apps
                    ServiceLocator.getConfig().enqueueCampaigns(
                        context, CampaignsUpdateCallback(),
                        installedApps.values
                    )
                } catch (e: Exception) {
                    processNextContext()
                }
            } else {
                processNextContext()
            }
        }

        /**
         * Adds the context to the queue and starts a check only if the queue was empty. For
         * example, when A is running and B arrives, the size becomes 2 and B waits. Once A calls
         * processNextContext, A is removed and B is peeked and checked.
         */
        fun enqueueInstalledApps(context: Context) {
            try {
                pendingContexts.add(context)
                if (pendingContexts.size > 1) {
                    // we already have a context in our queue, the previous check operation is still going on
                    return
                }
                checkInstalledApps(context)
            } catch (ex: Exception) {
                LogUtils.logWithTags(
                    LoggerHolder.logger.value.warn("Exception while handling installed apps from Intent Receiver"),
                    arrayOf(logTag),
                    ex
                )
            }
        }

        /**
         * Moves enqueueing and the check onto the IO executor.
         */
        fun scheduleInstalledAppsCheck(context: Context) {
            ExecutorUtils.getIoExecutor()
                    .execute { this.enqueueInstalledApps(context) }
        }

        /**
         * remove() drops the finished head and throws on an empty queue; peek() leaves the next
         * context in place, so it marks the check as running.
         */
        fun processNextContext() {
            pendingContexts.remove()
            if (!pendingContexts.isEmpty()) {
                val nextContext = pendingContexts.peek()
                checkInstalledApps(nextContext)
            }
        }

        /**
         * Sends the package, click and view UUIDs, plus install and update times when the package
         * info can be read. Any failure is logged and not rethrown.
         */
        fun trackInstalledApp(context: Context, entry: PartnerAppEntry) {
            try {
                val attr: MutableMap<String, String> = HashMap()
                attr["AppID"] = entry.packageName
                attr["ClickUUID"] = entry.clickUuid
                attr["ViewUUID"] = entry.viewUuid

                try {
                    val pi = context.packageManager.getPackageInfo(entry.packageName, 0)
                    attr["InstalledAt"] = PackageUtils.formatTime(pi.firstInstallTime)
                    attr["AppUpdatedAt"] = PackageUtils.formatTime(pi.lastUpdateTime)
                } catch (ignored: PackageManager.NameNotFoundException) {
                    // App update and install times cannot be requested e.g. on Android 11
                    LoggerHolder.logger.value
                        .debug(
                            "Cannot get the first install and last update time of " +
                                    entry.packageName + " because of Android 11 restrictions."
                        )
                        .withTag(logTag)
                        .log()
                }

                val event: PlaytimeEvent = PlaytimeEvent(
                    "app_installed",
                    EventSource.SYSTEM,
                    attr,
                    HashMap(),
                    null
                )
                ServiceLocator.eventManager.value
                    .dispatchEvent(context, event)
            } catch (ex: Exception) {
                LogUtils.logWithTags(LoggerHolder.logger.value.warn("Unexpected error"), arrayOf(logTag), ex)
            }
        }
    }
}
