/*
 * Creates a new Localization instance each time it is invoked.
 */
package io.privonor.core.net

import io.privonor.localization.Localization

/**
 * Creates the [Localization] instance.
 */
internal val LocalizationFactory: FunctionHolder.NoArgAction = FunctionHolder.NoArgAction {
    Localization()
}
