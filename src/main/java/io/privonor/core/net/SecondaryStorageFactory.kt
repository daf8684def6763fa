/*
 * Each call creates a new reconciler and store, wired to what ServiceLocator currently provides
 * for storage and the pending installs config.
 */
package io.privonor.core.net

/** Returns a [PendingInstallsReconciler] backed by a [PendingInstallsStore] over the shared storage and the pending installs config. */
object SecondaryStorageFactory : () -> Any {
    override fun invoke(): Any =
        PendingInstallsReconciler(
            PendingInstallsStore(ServiceLocator.storage.value),
            ServiceLocator.pendingInstallsConfig.value,
        )
}
