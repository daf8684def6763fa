/*
 * Builds a new full-app-list state from the shared storage on each call.
 */
package io.privonor.core.net

class FullAppListSentStateFactory : () -> Any {
    
    override fun invoke(): Any {
        return FullAppListSentState(ServiceLocator.storage.value)
    }
}
