/*
 * Tags a TimedThreadPoolExecutor with a Type and sends worker errors, with that type, to onError.
 * Calling the executor like a function runs a task now or after a delay.
 */
package io.privonor.executor

import io.privonor.utils.Time

open class JoExecutor(val type: Type, workerCount: Int = 1, onError: (Type, String, Throwable) -> Unit) : TimedThreadPoolExecutor(
    workerCount, ExecutorErrorHandler(onError, type)
) {
    operator fun invoke(task: () -> Unit) {
        this.execute { runTask(task) }
    }

    operator fun invoke(delay: Time, task: () -> Unit) {
        this.schedule(delay, task)
    }

    sealed class Type

    companion object {
        /**
         * Gives the executor a NamedType and threads named after executorName.
         */
        fun create(
            workerCount: Int,
            executorName: String,
            onError: (Type, String, Throwable) -> Unit
        ): JoExecutor {
            val exec = JoExecutor(NamedType(executorName), workerCount, onError)
            exec.setThreadFactory(ThreadFactories.create(executorName))
            return exec
        }

        private fun runTask(task: () -> Unit) {
            task.invoke()
        }
    }
}
