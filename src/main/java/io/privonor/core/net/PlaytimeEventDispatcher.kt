/*
 * Forwards tracking events to the campaign API. For events whose names have an entry in
 * eventNameMap, it also notifies the publisher's listener with the mapped name and the current
 * time. Events that fail because the SDK is not initialized are queued in a companion list shared
 * by all dispatchers. Any other failure is logged twice and then swallowed.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.logger.LogTag
import io.privonor.sdk.PlaytimeEvent
import io.privonor.sdk.PlaytimeEventListener
import io.privonor.sdk.PlaytimeNotInitializedException

class PlaytimeEventDispatcher(
    private val config: CampaignApi?
) {

    var listener: PlaytimeEventListener? = null

    /**
     * Maps internal event names to the names the listener receives; an event with no entry never
     * reaches the listener.
     */
    val eventNameMap = mutableMapOf<String, String>()

    fun dispatchEvent(context: Context, event: TrackingEvent, extraPayload: ExtraPayload?) {
        try {
            // With a null config nothing is tracked, but the listener step below still runs.
            config?.trackEvent(context, event, extraPayload)
            if (eventNameMap.containsKey(event.eventName)) {
                val publisherEventName = eventNameMap[event.eventName]
                if (publisherEventName != null) {
                    LoggerHolder.logger.value.debug("Sending event to publisher").withTag(TAG)
                        .withData("eventName", publisherEventName).log()
                    listener?.onReceive(PlaytimeEvent(publisherEventName, System.currentTimeMillis()))
                }
            }
        } catch (e: PlaytimeNotInitializedException) {
            // The event is queued for later, and the listener is not notified about it.
            synchronized(lock) { pendingEvents.add(event) }
        } catch (e: Exception) {
            LoggerHolder.logger.value.warn("Unable to send event").withTag(
                TAG
            ).withError(e).withData("eventName", event.eventName).log()
            LoggerHolder.logger.value.info("Unable to send event").withTag(
                TAG
            ).withData("reason", e.message).log()
        }
    }

    companion object {
        @Volatile
        var instance: PlaytimeEventDispatcher? = null

        private val lock = EventLock()

        private val TAG: LogTag = LogTags.EVENTS

        // Events that arrived before the SDK was initialized
        val pendingEvents = ArrayList<TrackingEvent>()
    }

    fun dispatchEvent(context: Context, event: TrackingEvent) {
        dispatchEvent(context, event, null)
    }
}
