/*
 * Data class carrying a single StudioSource, compared by value.
 */
package io.privonor.core.net

data class ExtraPayload(
    val source: StudioSource
)
