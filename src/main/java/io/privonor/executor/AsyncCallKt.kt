package io.privonor.executor

import io.privonor.utils.Time

/**
 * Creates an unstarted AsyncCall bound to this scope and timeout.
 */
fun <R : Any?> JoExecutorScope.awaitCallbackWithTimeout(timeout: Time) = AsyncCall<R>(this, timeout)
