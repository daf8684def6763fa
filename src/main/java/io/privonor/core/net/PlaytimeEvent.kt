/*
 * Event value whose default timestamp is computed when each instance is created, via
 * CampaignStorage.formatTimestamp. The two-argument constructor leaves extras and contexts empty
 * and params null.
 */
package io.privonor.core.net

import io.privonor.sdk.PlaytimeParams
import io.privonor.sdk.internal.CampaignStorage

internal data class PlaytimeEvent(
    val name: String,
    val channel: EventSource = EventSource.USER,
    val extras: Map<String, String> = emptyMap(),
    val contexts: Map<String, String> = emptyMap(),
    val params: PlaytimeParams? = null,
    val timestamp: String? = CampaignStorage.formatTimestamp(System.currentTimeMillis())
) {
    constructor(name: String, channel: EventSource) :
            this(name, channel, emptyMap())
}
