/*
 * Keeps bitmaps by string key in an LRU cache with a 10 MB budget, measuring each entry in whole
 * kilobytes.
 */
package io.privonor.foundation

import android.graphics.Bitmap
import android.util.LruCache

internal class BitmapMemoryCache : LruCache<String, Bitmap>(CACHE_SIZE_KILOBYTES) {
    /**
     * Uses integer division. A 512x512 ARGB_8888 bitmap is 1,048,576 bytes, or 1024 units, so ten
     * fill the cache. A bitmap under 1024 bytes counts as 0.
     */
    override fun sizeOf(
        key: String,
        bitmap: Bitmap,
    ) = bitmap.byteCount / BYTES_PER_KILOBYTE

    companion object {
        private const val BYTES_PER_KILOBYTE = 1024

        // Measured in the same unit as sizeOf (kilobytes).
        private const val CACHE_SIZE_KILOBYTES = 10 * 1024
    }
}
