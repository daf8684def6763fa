/*
 * Holds one Storage reference, exposed read-only through the storage property.
 */
package io.privonor.core.net

import io.privonor.storage.Storage

internal class StorageHolder3 (
    val storage: Storage
)
