/*
 * Grants a time-limited lock kept in a preference store. A caller gets a SemaphoreLock only when
 * no unexpired timeout is stored. The grant writes a new one-minute expiry and the lock's
 * identifier under keys built from one fixed key. The check and the writes run under one shared
 * monitor, so two callers in this process cannot both take the lock.
 */
package io.privonor.core.net

import io.privonor.logger.LogTag

object SemaphoreManager {
    @JvmField
    val lock: Any = Any()

    @JvmField
    val TAG: LogTag = LogTags.semaphore

    /**
     * @return a lock identifying the semaphore entry, or `null` if the semaphore is already taken
     */
    @JvmStatic
    fun getSemOrNull(sharedPref: PreferenceStore): SemaphoreLock? {
        val semKey = "bf"
        synchronized(lock) {
            val semTimeout: Long = sharedPref.get(
                "semto_$semKey",
                0L
            )
            // If the stored expiry is later than now, the semaphore still belongs to someone else.
            // An expiry of 0 means none was ever stored.
            if (semTimeout > System.currentTimeMillis()) {
                // We're still waiting for the other flow to finish/free the semaphore
                return null
            }
            if (semTimeout != 0L) {
                // The previous owner let the semaphore expire without freeing it
                LoggerProvider.logger.value.warn("SemaphoreManager#getSemOrNull: Previous owner did not release sem.")
                    .withTag(TAG)
                    .withError(Exception())
                    .log()
            }

            // 1 * 60 * 1000 = 60000 ms, so the new owner holds the lock for one minute unless it
            // frees it sooner.
            val semResult: SemaphoreLock =
                SemaphoreLock(System.currentTimeMillis() + (1 * 60 * 1000))
            sharedPref.put(
                "semto_$semKey",
                semResult.expiryTime
            )
            sharedPref.put(
                "sem_$semKey",
                semResult.semUUID
            )
            return semResult
        }
    }
}
