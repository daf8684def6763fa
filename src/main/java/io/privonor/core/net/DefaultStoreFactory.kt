/*
 * Creates a new DefaultStore instance each time it is invoked.
 */
package io.privonor.core.net

internal val DefaultStoreFactory: FunctionHolder.NoArgAction = FunctionHolder.NoArgAction {
    DefaultStore()
}
