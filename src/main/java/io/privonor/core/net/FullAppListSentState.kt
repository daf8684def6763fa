/*
 * Reads the sent flag once at construction, defaulting to false; assigning it later changes only
 * this object.
 */
package io.privonor.core.net

import io.privonor.storage.Storage

class FullAppListSentState(val storage: Storage) {
    var isFullAppListSent: Boolean

    
    init {
        this.isFullAppListSent = storage.get("full-app-list-sent_state", false)
    }
}
