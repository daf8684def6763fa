/*
 * Lets a log item through when the debug flag is set; otherwise only items at INFO level or above
 * pass.
 */
package io.privonor.core.net

import io.privonor.logger.JoeLogger
import io.privonor.logger.LogLevel
import io.privonor.utils.debug

internal object LogLevelFilter : (JoeLogger.LogItem) -> Boolean {
    override fun invoke(item: JoeLogger.LogItem): Boolean {
        return debug || item.level >= LogLevel.INFO
    }
}
