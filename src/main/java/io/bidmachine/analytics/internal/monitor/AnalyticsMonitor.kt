/*
 * Stores incoming analytics events and uploads them in batches for one reader config.
 * dispatchEvents runs in the background: it marks events as sent, saves or updates each event,
 * then loads the stored events for the key and reports them. Events that failed to save are
 * reported separately afterwards. processBatch sends a report and sets each event's upload state
 * from the result.
 */
package io.bidmachine.analytics.internal.monitor

import com.explorestack.protobuf.Struct
import io.bidmachine.analytics.ReaderConfig
import io.bidmachine.analytics.internal.call.ReportCall
import io.bidmachine.analytics.internal.request.ReportRequest
import io.bidmachine.analytics.internal.storage.EventStorage
import io.bidmachine.analytics.internal.event.AnalyticsEvent
import io.bidmachine.analytics.internal.reflect.ScopeHolder
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class AnalyticsMonitor(scopeHolder: ScopeHolder,
                                private val source: MonitorSource,
                                private val storage: EventStorage) {
    /**
     * The scope is named after the reader config, and its supervisor job keeps one failed dispatch
     * from cancelling the others.
     */
    private val scope =
        CoroutineScope(CoroutineName("AnalyticsMonitor: ${source.readerConfig.name}") + SupervisorJob() + scopeHolder.defaultScope)


    val monitorName: String = source.readerConfig.name

    fun dispatchEvents(uniqueKey: String, events: List<AnalyticsEvent>) {
        // The caller returns at once. Because handleEvent catches its own errors, one failing
        // event is only collected and the loop goes on.
        scope.launch {
            val failedEvents = mutableListOf<AnalyticsEvent>()
            markEventsSent(uniqueKey, events.filter { it.uploadedAt != null })
            events.forEach { event ->
                if (handleEvent(event).isFailure) {
                    failedEvents.add(event)
                }
            }
            // The flush runs after the per-event writes, so the batch loaded for uniqueKey can
            // include the events just saved.
            flushEvents(uniqueKey)
            if (failedEvents.isNotEmpty()) {
                processBatch(failedEvents)
            }
        }
    }

    private fun markEventsSent(name: String, events: List<AnalyticsEvent>): Result<Result<Unit>> {
        return runCatching {
            storage.markSent(name, events.map { it.eventId })
        }
    }

    /**
     * Events that already have an upload time are always saved. Others update a stored event with
     * the same category and id, if one exists.
     */
    private fun handleEvent(event: AnalyticsEvent): Result<Unit> {
        return runCatching {
            if (event.uploadedAt != null) {
                storage.save(event)
            } else {
                val existingEvent = storage.find(event.category, event.eventId).getOrNull()
                if (existingEvent == null) {
                    storage.save(event)
                } else {
                    val isUnique = if (!source.readerConfig.uniqueOnly) {
                        true
                    } else {
                        // With uniqueOnly on, a repeat whose hash matches the stored hash, such as
                        // 42 and 42, is marked not unique.
                        event.hash != existingEvent.hash
                    }
                    // The update keeps the stored payload, so a repeat changes its flags but not
                    // its payload.
                    val updateEvent = event.copy(payload = existingEvent.payload, isUnique = isUnique)
                    storage.update(updateEvent)
                }
            }
        }
    }

    private suspend fun flushEvents(name: String): Result<Result<List<AnalyticsEvent>>> {
        return runCatching {
            val result = storage.loadEvents(name)
            if (result.isSuccess) {
                val events = result.getOrThrow()
                if (events.isNotEmpty()) {
                    processBatch(events)
                }
            }
            result
        }
    }

    private suspend fun processBatch(events: List<AnalyticsEvent>) {
        val storeBatchResult = storage.storeBatch(events)
        if (storeBatchResult.isSuccess) {
            // The send is awaited, so processBatch suspends until the upload and the storage marks
            // are done.
            scope.async {
                val call: ReportCall = ReportRequest(
                    url = source.readerConfig.url,
                    token = source.readerConfig.name,
                    metadata = source.metadata,
                    events = events,
                    settings = source.settings
                )
                val response = call.send()
                if (response.isSuccess) {
                    // Events with an upload time are marked uploaded. The rest return to pending
                    // and go through handleEvent again.
                    storage.markUploaded(events.filter { it.uploadedAt != null })
                    val pendingEvents = events.filter { it.uploadedAt == null }
                    storage.markPending(pendingEvents)
                    pendingEvents.forEach { handleEvent(it) }
                } else {
                    // A failed send puts the whole batch back to pending.
                    storage.markPending(events)
                }
                response
            }.await()
        }
    }

    class MonitorSource(val readerConfig: ReaderConfig,
                        private val name: String,
                        val metadata: Struct,
                        val settings: ReportRequest.Settings)
}
