/*
 * Groups the services an engagement run needs and collects its string entries in a shared, mutable
 * list.
 */
package io.privonor.core.net

internal class EngagementContext(
    val backend: CampaignApi,
    val eventManager: PlaytimeEventDispatcher,
    val viewExecutionTracker: ViewedCampaignsTracker,
    val executeEngagementConfigStateHolder: StorageHolder,
) {
    val entries = ArrayList<String>()
}
