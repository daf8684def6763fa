/*
 * Each invocation builds a new AuthenticationStateHolder over the storage held by ServiceLocator.
 */
package io.privonor.core.net

internal object StorageClientFactory : () -> AuthenticationStateHolder {
    override fun invoke(): AuthenticationStateHolder {
        return AuthenticationStateHolder(ServiceLocator.storage.value)
    }
}
