/*
 * Wraps the bootstrap's shared storage in a new StorageBackedStore each time it is invoked.
 */
package io.privonor.core.net

/**
 * Creates the [StorageBackedStore] on top of the shared storage.
 */
internal val ConfigStoreFactory: FunctionHolder.NoArgAction = FunctionHolder.NoArgAction {
    StorageBackedStore(
        PrivonorSdkBootstrap.storage.value
    )
}
