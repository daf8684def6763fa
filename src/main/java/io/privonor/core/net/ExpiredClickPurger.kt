/*
 * Rebuilds the stored click map without expired entries. Storage and the in-memory cache are
 * updated only when something was removed, and a ClickRegistrar run is then always queued on the
 * CPU executor.
 */
package io.privonor.core.net

import io.privonor.sdk.connect.bridge.ApplicationClickInfo
import io.privonor.utils.now
import java.util.LinkedHashMap

/**
 * Removes expired click entries from the storage and cache, then schedules
 * a [ClickRegistrar] task on the CPU executor.
 *
 * Expired clicks are determined by comparing the current time with the click timestamp
 * and removing entries older than the configured expiry threshold.
 */
internal object ExpiredClickPurger : () -> Unit {
    override fun invoke() {
        val clicks = ServiceLocator.clickStore.value
        val existing = clicks.clicks
        // LinkedHashMap keeps the surviving clicks in the order they were iterated.
        val active = LinkedHashMap<String, ApplicationClickInfo>()
        for ((key, value) in existing) {
            val diff = now() - value.timestamp
            // A click exactly CLICK_EXPIRY old is kept; only strictly older clicks are dropped.
            // For example, with an expiry of 100 and a current time of 1000, a click at 900 stays
            // and one at 899 is removed.
            val isExpired = diff > ClickStore.CLICK_EXPIRY
            if (isExpired) continue
            active[key] = value
        }
        val changed = active.size != existing.size
        if (changed) {
            Logger.trace("Purged expired click(s)")
                .withTag(LogTags.CLICKS)
                .withData(
                    "kept" to active.size,
                    "removed" to (existing.size - active.size),
                )
                .log()
            // Storage under key rcc is rewritten before the cache is replaced. A run with no
            // expired clicks writes nothing.
            clicks.storage.setObjectMap(
                "rcc",
                active,
                ApplicationClickInfo::class.java,
            )
            clicks.clicks = active
        }

        val registrar = ClickRegistrar(clicks)
        val task = PurgeTask(registrar)
        ExecutorUtils.executorScope.value.cpu(task)
    }
}
