/*
 * Holds a single SharedPreferenceRepositoryHolder, exposed as experimentConfigProvider, with no
 * behavior.
 */
package io.privonor.core.net

internal class ExperimentConfigHolder(
    val experimentConfigProvider: SharedPreferenceRepositoryHolder
)
