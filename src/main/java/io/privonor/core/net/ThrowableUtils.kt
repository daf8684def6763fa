/*
 * Walks a throwable's cause chain recursively and stops at the first match; reaching a null cause,
 * or starting from null, returns false.
 */
package io.privonor.core.net

internal object ThrowableUtils {
    /**
     * Checks whether [e] or any throwable in its cause chain is an instance of [expected].
     */
    fun isInstanceInCauseChain(
        e: Throwable?,
        expected: Class<*>
    ): Boolean {
        return e != null && (expected.isInstance(e) || isInstanceInCauseChain(e.cause, expected))
    }
}
