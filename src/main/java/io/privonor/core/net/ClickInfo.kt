/*
 * Immutable data class holding the target app's package name; equality compares that name.
 */
package io.privonor.core.net

internal data class ClickInfo(
    val targetAppPackageName: String
)
