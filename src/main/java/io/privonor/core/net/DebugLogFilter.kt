/*
 * Used as a predicate over JoeLogger items. debug is read on every call, not captured when the
 * object is created.
 */
package io.privonor.core.net

import io.privonor.logger.JoeLogger
import io.privonor.logger.LogLevel
import io.privonor.utils.debug

/** In a debug environment every record passes; otherwise only [LogLevel.INFO] records do. */
internal object DebugLogFilter : (JoeLogger.LogItem) -> Boolean {
    override fun invoke(item: JoeLogger.LogItem): Boolean = debug || item.level == LogLevel.INFO
}
