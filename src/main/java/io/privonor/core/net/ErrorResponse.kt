/*
 * Holds a single error message string; as a data class it compares by value.
 */
package io.privonor.core.net

internal data class ErrorResponse(
    val error: String,
)
