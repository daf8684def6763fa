/*
 * Wraps a ConfigProvider so other holders can reach it, exposed as a plain JVM field.
 */
package io.privonor.core.net

internal class SharedPreferenceRepositoryHolder(
    @JvmField
    val sharedPreferenceRepository: ConfigProvider
)
