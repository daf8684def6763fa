/*
 * Each call builds a new StorageHolder wrapping ServiceLocator.storage.value.
 */
package io.privonor.core.net

internal object LocalStorageProviderFactory : () -> StorageHolder {

    override fun invoke(): StorageHolder {
        return StorageHolder(ServiceLocator.storage.value)
    }
}
