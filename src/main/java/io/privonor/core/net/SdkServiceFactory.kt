/*
 * Creates a new SdkService on each call, with no shared instance.
 */
package io.privonor.core.net

internal object SdkServiceFactory : FunctionHolder.NoArgAction {
    override fun invoke(): SdkService {
        return SdkService()
    }
}
