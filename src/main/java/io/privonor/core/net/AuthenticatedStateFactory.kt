/*
 * A zero-argument factory that builds a ServiceImpl from the Storage and AuthenticationStateHolder
 * in ServiceLocator. Both are looked up again on every invoke.
 */
package io.privonor.core.net

import io.privonor.storage.Storage

class AuthenticatedStateFactory: FunctionHolder.NoArgAction {
    override fun invoke(): Any {
        return ServiceImpl(
            ServiceLocator.storage.value as Storage,
            ServiceLocator.authenticationStateHolder.value as AuthenticationStateHolder
        )
    }

    companion object {
        @JvmField
        val instance = AuthenticatedStateFactory()
    }
}
