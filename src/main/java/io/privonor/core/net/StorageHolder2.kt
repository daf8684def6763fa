/*
 * Holds a Storage instance passed in at construction and has no other behaviour.
 */
package io.privonor.core.net

import io.privonor.storage.Storage

internal class StorageHolder2 constructor(val storage: Storage)
