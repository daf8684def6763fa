/*
 * Copies a string through a StringBuilder presized to the given capacity.
 */
package io.privonor.foundation

internal object StringUtils {

    fun copyWithCapacity(string: String, capacity: Int, errorMsg: String): String {
        return StringBuilder(capacity).append(string).toString()
    }
}
