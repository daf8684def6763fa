/*
 * Creates a new SessionStore from the bootstrap's application context each time it is invoked.
 */
package io.privonor.core.net

/**
 * Creates the [SessionStore] with the application context.
 */
internal val SessionStoreFactory: FunctionHolder.NoArgAction = FunctionHolder.NoArgAction {
    SessionStore(
        PrivonorSdkBootstrap.getAppContext()
    )
}
