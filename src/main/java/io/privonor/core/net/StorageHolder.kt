/*
 * Wraps a single Storage instance so it can be passed around and shared as one holder.
 */
package io.privonor.core.net

import io.privonor.storage.Storage

internal class StorageHolder(val storage: Storage)
