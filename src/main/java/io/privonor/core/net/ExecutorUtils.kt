/*
 * Lazily creates one shared executor set on first use, and both helpers dispatch work to its io
 * executor.
 */
package io.privonor.core.net

import io.privonor.executor.JoExecutor

public val executorScope = lazy(PlaytimeExecutorFactory.instance)

internal fun getIoExecutor(): JoExecutor = executorScope.value.io
public fun runOnIo(t: FunctionHolder.NoArgAction) = executorScope.value.io(t)
