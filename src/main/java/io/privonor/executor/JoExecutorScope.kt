/*
 * Bundles three executors, a single-worker cpu one, a multi-worker io one and a ui one, with
 * shorthands to run tasks on each now or after a delay. ioWithTimeout runs work on io and lets cpu
 * enforce the deadline without blocking the caller. ioWithTimeoutBlocking waits on the caller's
 * thread and reports the outcome as a Result. Scopes can only be built through create, and
 * shutdown stops all three executors.
 */
package io.privonor.executor

import io.privonor.utils.Time
import io.privonor.utils.isMainThread
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.math.max

class JoExecutorScope private constructor(
    private val cpuExecutor: JoExecutor,
    private val ioExecutor: JoExecutor,
    private val uiExecutor: JoExecutor
) {
    val cpu: JoExecutor
        get() = cpuExecutor
    val io: JoExecutor
        get() = ioExecutor
    val ui: JoExecutor
        get() = uiExecutor

    fun cpu(task: () -> Unit) {
        this.cpuExecutor.execute { runCpuTask(task) }
    }

    fun cpu(delay: Time, task: () -> Unit) {
        this.cpuExecutor.schedule(delay, task)
    }

    fun io(task: () -> Unit) {
        this.ioExecutor.execute { runIoTask(task) }
    }

    fun io(delay: Time, task: () -> Unit) {
        this.ioExecutor.schedule(delay, task)
    }

    fun ui(task: () -> Unit) {
        this.uiExecutor.execute { runUiTask(task) }
    }

    fun ui(delay: Time, task: () -> Unit) {
        this.uiExecutor.schedule(delay, task)
    }

    fun ioWithTimeout(
        timeout: Time,
        canBeInterrupted: Boolean = false,
        onTimeout: (() -> Unit)? = null,
        task: () -> Unit
    ) {
        // Only interruptible tasks are wrapped. The future goes to TimeoutAction, which cpu runs
        // once the timeout elapses, so this method returns at once.
        val execTask = if (canBeInterrupted) TaskWrapper(task) else task
        val future = this.ioExecutor.submit(Runnable { runWithTimeoutTask(execTask) })
        val timeoutAction = TimeoutAction(future, canBeInterrupted, onTimeout)
        this.cpuExecutor.schedule(timeout, timeoutAction)
    }

    fun <R : Any?> ioWithTimeoutBlocking(
        timeout: Time,
        interrupt: Boolean = true,
        task: () -> R
    ): kotlin.Result<R> {
        // future.get below blocks the calling thread, so a call from the main thread throws
        // instead of freezing the UI.
        if (isMainThread()) {
            throw IllegalStateException("ioWithTimeoutBlocking must not be called from the UI thread")
        }
        val workerCallable: java.util.concurrent.Callable<R> = if (interrupt) {
            java.util.concurrent.Callable { runInterruptibly(task) }
        } else {
            java.util.concurrent.Callable { runPlain(task) }
        }
        // If the io executor rejects the task, the rejection comes back as a failed Result instead
        // of being thrown.
        val future = try {
            this.ioExecutor.submit(workerCallable)
        } catch (e: RejectedExecutionException) {
            return Result.failure(e)
        }
        return try {
            val value = future.get(timeout.toMillis(), TimeUnit.MILLISECONDS)
            Result.success(value)
        } catch (e: TimeoutException) {
            // With interrupt set, cancel(true) interrupts the worker. Without it, the task keeps
            // running on io after the caller has already received the TimeoutException.
            if (interrupt) {
                future.cancel(true)
            }
            Result.failure(e)
        } catch (e: CancellationException) {
            Result.failure(e)
        } catch (e: InterruptedException) {
            // Restores the caller's interrupt flag, which was cleared when the
            // InterruptedException was thrown.
            Thread.currentThread().interrupt()
            Result.failure(e)
        } catch (e: ExecutionException) {
            // Unwraps the task's own exception; a CancellationException from runInterruptibly
            // arrives this way.
            Result.failure(e.cause ?: e)
        }
    }

    fun shutdown() {
        this.cpuExecutor.shutdown()
        this.ioExecutor.shutdown()
        this.uiExecutor.shutdown()
    }

    companion object {
        /**
         * ioWorkerCount defaults to the processor count but never below 2, so one core gives 2
         * workers and eight cores give 8. cpu always gets a single worker.
         */
        fun create(
            scopeName: String,
            ioWorkerCount: Int = max(2, Runtime.getRuntime().availableProcessors()),
            onError: (JoExecutor.Type, String, Throwable) -> Unit
        ): JoExecutorScope {
            val cpuFactory = ThreadFactories.create("$scopeName-cpu")
            val ioFactory = ThreadFactories.create("$scopeName-io")
            val uiName = "$scopeName-ui"
            val cpu = JoExecutor(CpuType, 1, onError).apply { setThreadFactory(cpuFactory) }
            val io = JoExecutor(IoType, ioWorkerCount, onError).apply { setThreadFactory(ioFactory) }
            val ui = UiExecutor(UiErrorHandler(onError, uiName))
            return JoExecutorScope(cpu, io, ui)
        }

        private fun runCpuTask(task: () -> Unit) {
            task.invoke()
        }

        private fun runIoTask(task: () -> Unit) {
            task.invoke()
        }

        private fun runUiTask(task: () -> Unit) {
            task.invoke()
        }

        private fun runWithTimeoutTask(task: () -> Unit) {
            task.invoke()
        }

        // Turns interruption of the worker into a cancellation
        private fun <R : Any?> runInterruptibly(task: () -> R): R {
            // Re-sets the worker's interrupt flag before throwing, and keeps the original
            // exception as the cause.
            return try {
                task.invoke()
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                throw CancellationException("Interrupted").apply { initCause(e) }
            } catch (e: InterruptedIOException) {
                Thread.currentThread().interrupt()
                throw CancellationException("Interrupted I/O").apply { initCause(e) }
            }
        }

        private fun <R : Any?> runPlain(task: () -> R): R {
            return task.invoke()
        }
    }
}
