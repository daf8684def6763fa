/*
 * Keeps tracking strings in a synchronized list and a synchronized set of distinct entries, with a
 * coroutine Mutex for coordinating access.
 */
package com.draratix.android.sdk.tracking

import java.util.Collections
import kotlinx.coroutines.sync.Mutex

/**
 * A class responsible for storing tracking data
 */
class DefaultTrackingStore : TrackingStore {
    private val mutex = Mutex()
    private val items = Collections.synchronizedList(mutableListOf<String>())
    private val uniqueItems = Collections.synchronizedSet(mutableSetOf<String>())
}
