/*
 * Times one operation from construction and reports a single MetricRecord when finished; cancel
 * stops the clock without reporting.
 */
package io.privonor.foundation

import io.privonor.monitoring.AsyncTimer
import io.privonor.monitoring.MetricName
import io.privonor.monitoring.model.MetricRecord
import io.privonor.utils.IdGenerator
import io.privonor.utils.now

internal class MetricTimer(
    private val metricName: MetricName,
    metricsBuilder: MetricsBuilder,
    private val onMetricIsReady: (MetricRecord) -> Unit,
) : AsyncTimer {
    private val startNanos = System.nanoTime()
    private var finishedNanos: Long? = null

    /**
     * Stamps the end time, so a later finish returns early and no record is emitted.
     */
    override fun cancel() {
        if (isFinished()) {
            return
        }
        finishedNanos = System.nanoTime()
    }

    override fun finish(success: Boolean) {
        if (isFinished()) {
            return
        }
        finishedNanos = System.nanoTime()
        // Each record gets a random ID, the duration frozen above, and the current time from
        // now().
        val metricData = MetricRecord(
            uuid = IdGenerator.generateRandomId(),
            metric = metricName.metric,
            durationNanos = elapsedNanos,
            success = success,
            timestamp = now(),
        )
        onMetricIsReady(metricData)
    }

    /**
     * While running this is the time since start. After finish or cancel it is fixed: a start of
     * 1,000 and a finish of 4,000 give 3,000 ns.
     */
    override val elapsedNanos: Long
        get() = finishedNanos?.let { it - startNanos } ?: (System.nanoTime() - startNanos)

    override fun isFinished(): Boolean {
        return finishedNanos != null
    }
}
