/*
 * Builds a ViewedCampaignsTracker from the shared storage-backed store and storage holder on each
 * call.
 */
package io.privonor.core.net

class ViewedCampaignsTrackerFactory : () -> Any {
    
    override fun invoke(): Any {
        return ViewedCampaignsTracker(
            ServiceLocator.storageBackedStore.value,
            ServiceLocator.storageHolder.value
        )
    }
}
