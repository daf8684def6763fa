/*
 * Logs, at info level, a throwable that escaped an executor, together with the executor type and
 * thread name. It does not rethrow the throwable.
 */
package io.privonor.core.net

import io.privonor.executor.JoExecutor

/** Logs exceptions that were not caught inside an executor scope. */
internal object UncaughtExceptionLogger : (JoExecutor.Type, String, Throwable) -> Unit {
    override fun invoke(threadType: JoExecutor.Type, threadName: String, error: Throwable) {
        Logger.info("Uncaught exception in executor scope")
            .withData(
                "Type" to threadType,
                "Name" to threadName,
            ).withError(error)
            .log()
    }
}
