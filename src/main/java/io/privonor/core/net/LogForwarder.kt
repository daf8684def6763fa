/*
 * Forwards each log item to two independent sinks. Items go to the SDK logging recorder when the
 * owner's config enables software logging, and items at ERROR or above go to the error reporter's
 * adapter.
 */
package io.privonor.core.net

import io.privonor.logger.JoeLogger
import io.privonor.logger.LogLevel
import io.privonor.logging.SDKLogging

internal class LogForwarder(
    private val owner: LogOwner,
    private val logger: SDKLogging
) : (JoeLogger.LogItem) -> Unit {
    override fun invoke(logItem: JoeLogger.LogItem) {
        if (owner.config.enableSoftwareLogging) {
            logger.recordLog(logItem)
        }
        val errorReporter = owner.errorReporter
        if (logItem.level >= LogLevel.ERROR) {
            val adapter = errorReporter.adapterHolder.reference.get()
            // If the reference holds no adapter, nothing is reported. Tags become a list string
            // such as "[SDK, NET]", or "Unknown" when there are none.
            adapter?.report(
                if (logItem.tags.isNotEmpty()) logItem.tags.toList().toString() else "Unknown",
                logItem.message
            )
        }
    }
}
