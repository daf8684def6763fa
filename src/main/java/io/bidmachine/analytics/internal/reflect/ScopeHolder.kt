/*
 * Holds three values, each built by its own factory on first access and reused afterwards; the
 * shared companion instance supplies factories that call l0_2.
 */
package io.bidmachine.analytics.internal.reflect

import kotlinx.coroutines.N_2
import kotlinx.coroutines.l0_2

internal class ScopeHolder(
    private val mainFactory: () -> N_2,
    private val defaultFactory: () -> N_2,
    private val ioFactory: () -> N_2,
) {

    private val mainScope by lazy { mainFactory.invoke() }

    val defaultScope by lazy { defaultFactory.invoke() }

    val ioScope by lazy { ioFactory.invoke() }

    companion object {

        private val DEFAULT = ScopeHolder(
            mainFactory = { l0_2.e() },
            defaultFactory = { l0_2.c() },
            ioFactory = { l0_2.a() },
        )

        val instance: ScopeHolder get() = DEFAULT
    }
}
