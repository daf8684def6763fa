/*
 * Builds a new Joshi engine with Time.JsonAdapter registered on every invocation.
 */
package io.privonor.core.net

import io.privonor.joshi.Joshi
import io.privonor.utils.Time

/**
 * Builds and configures the Joshi JSON engine.
 */
internal val JoshiFactory: FunctionHolder.NoArgAction = FunctionHolder.NoArgAction {
    Joshi.Builder().add(Time.JsonAdapter).build()
}
