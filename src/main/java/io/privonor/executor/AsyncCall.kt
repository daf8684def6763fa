/*
 * Builds a callback-style asynchronous call with a deadline. The builder methods set callbacks and
 * executors and return the same object, and register then starts the work. register runs the
 * caller's registration function on the io executor and schedules the timeout on the scope's cpu
 * executor. It also hands a single fired flag to the success, failure and cancel handlers.
 */
package io.privonor.executor

import io.privonor.utils.Time
import java.util.concurrent.atomic.AtomicBoolean

class AsyncCall<R : Any?>(
    val scope: JoExecutorScope,
    val timeout: Time
) {
    var successCallback: ((R) -> Unit)? = null
        internal set
    var failureCallback: ((Exception) -> Unit)? = null
        internal set
    var timeoutCallback: (() -> Unit)? = null
        internal set
    var ioExecutor: JoExecutor = scope.io
        internal set
    var cpuExecutor: JoExecutor = scope.cpu
        internal set

    companion object {
        // Runs only if the call has not completed yet
        private fun AsyncCall<*>.fireTimeout(fired: AtomicBoolean): Runnable = Runnable {
            // Only the first party to set the flag acts. If no timeout callback is set, the
            // failure callback gets a CallTimeoutException instead, on the executor chosen by
            // dispatchOn.
            if (fired.compareAndSet(false, true)) {
                cpuExecutor {
                    val cb = timeoutCallback
                    if (cb != null) {
                        cb.invoke()
                    } else {
                        failureCallback?.invoke(CallTimeoutException())
                    }
                }
            }
        }
    }

    fun dispatchOn(executor: JoExecutor) = apply {
        cpuExecutor = executor
    }

    fun onFailure(cb: (Exception) -> Unit) = apply {
        failureCallback = cb
    }

    fun onSuccess(cb: (R) -> Unit) = apply {
        successCallback = cb
    }

    fun onTimeout(cb: () -> Unit) = apply {
        timeoutCallback = cb
    }

    fun register(register: ((R) -> Unit, (Exception) -> Unit) -> Unit): Cancellable {
        val fired = AtomicBoolean(false)
        val timeoutRunnable = fireTimeout(fired)
        // The deadline always runs on scope.cpu, even after dispatchOn has changed where callbacks
        // run.
        scope.cpu.schedule(timeout, RunnableAction(timeoutRunnable))

        val onSuccess = SuccessHandler(fired, this, timeoutRunnable)
        val onFailure = FailureHandler(fired, this, timeoutRunnable)

        ioExecutor(RegisterTask(register, onSuccess, onFailure))

        return CallCancellable(fired, this, timeoutRunnable)
    }

    fun runOn(executor: JoExecutor) = apply {
        ioExecutor = executor
    }
}
