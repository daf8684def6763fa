/*
 * Every call builds a new EngagementContext. config is passed as the ServiceLocator property
 * itself, while the dispatcher, view tracker and storage holder are read through value at that
 * moment.
 */
package io.privonor.core.net

/**
 * Internal factory object to map dependencies to the EngagementContext constructor.
 */
internal object ConfigBundleFactory : () -> EngagementContext {
    override fun invoke(): EngagementContext {
        return EngagementContext(
            config = ServiceLocator.config,
            dispatcher = ServiceLocator.eventDispatcher.value,
            viewedCampaignsTracker = ServiceLocator.viewedCampaignsTracker.value,
            localStorage = ServiceLocator.storageHolder.value
        )
    }
}
