/*
 * A zero-argument factory that builds an IafFlagHolder over the Storage from ServiceLocator. One
 * shared instance is exposed for reuse.
 */
package io.privonor.core.net

import io.privonor.storage.Storage

class AuthenticationFinishedHolderFactory: FunctionHolder.NoArgAction {
    override fun invoke(): Any {
        return IafFlagHolder(ServiceLocator.storage.value as Storage)
    }

    companion object {
        @JvmField
        val instance = AuthenticationFinishedHolderFactory()
    }
}
