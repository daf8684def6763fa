/*
 * Represents one holder of the "bf" semaphore kept in shared preferences, identified by a random
 * UUID and bounded by an expiry time in epoch milliseconds.
 */
package io.privonor.core.net

import android.os.Build
import io.privonor.sdk.internal.CampaignStorage
import java.util.UUID

class SemaphoreLock(val expiryTime: Long) {
    val semUUID: String

    init {
        semUUID = UUID.randomUUID().toString()
    }

    /**
     * Does nothing below API 29 or once this lock's own expiryTime has passed. Otherwise, under
     * SemaphoreManager.lock, it clears the stored slot when the stored expiry is past, the stored
     * UUID is this lock's, or no UUID is stored. Another holder's UUID with a future expiry is
     * left in place.
     */
    fun releaseIfExpired(sharedPref: PreferenceStore) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return
        }
        if (System.currentTimeMillis() < expiryTime) {
            synchronized(SemaphoreManager.lock) {
                var storedExpiryTime = sharedPref.get("semto_bf", 0L)
                var existingUUID = sharedPref.get("sem_bf", "")
                existingUUID = existingUUID ?: ""
                if (storedExpiryTime < System.currentTimeMillis() || semUUID == existingUUID || existingUUID.isEmpty()) {
                    sharedPref.put("semto_bf", 0L)
                    sharedPref.put("sem_bf", "")
                }
            }
        }
    }

    override fun toString(): String {
        return "PrivonorSem{" +
                "semUUID='" + semUUID + '\'' +
                ", semKey='bf'" +
                ", expiryTime=" + CampaignStorage.formatDate(expiryTime) +
                '}'
    }
}
