/*
 * Wraps a single Storage instance, passed in at construction and exposed read-only through the
 * storage property, so it can be passed around and shared as one holder. It has no other
 * behaviour.
 */
package io.privonor.core.net

import io.privonor.storage.Storage

internal class StorageHolder(val storage: Storage)
