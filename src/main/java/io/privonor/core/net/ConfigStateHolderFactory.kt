/*
 * Each call builds a new ConfigStateHolder over the shared bootstrap storage.
 */
package io.privonor.core.net

internal object ConfigStateHolderFactory : () -> ConfigStateHolder {
    override fun invoke(): ConfigStateHolder = ConfigStateHolder(PrivonorSdkBootstrap.storage.value)
}
