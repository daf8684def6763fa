/*
 * Creates a new ApplicationInfoProvider for ServiceLocator's app context on every invocation.
 */
package io.privonor.core.net

import io.privonor.utils.ApplicationInfoProvider

object ApplicationInfoProviderFactory : FunctionHolder.NoArgAction {

    override fun invoke(): Any {
        return ApplicationInfoProvider(ServiceLocator.appContext())
    }
}
