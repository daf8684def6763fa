/*
 * The input is never read, so "150" and "" both give "?".
 */
package io.privonor.core.net

/**
 * Maps every string to "?".
 */
object DefaultStringMapper : (String) -> String {
    override fun invoke(value: String): String {
        return "?"
    }
}
