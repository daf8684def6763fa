/*
 * Reads the "iaf" flag from storage, defaulting to false, when constructed.
 */
package io.privonor.core.net

import io.privonor.storage.Storage

internal class IafFlagHolder(val storage: Storage) {

    init {
        storage.get("iaf", false)
    }
}
