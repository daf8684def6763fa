/*
 * Returns the engagement context held by PrivonorSdkBootstrap, cast to EngagementContext on every
 * call.
 */
package io.privonor.core.net

internal object EngagementContextProvider : FunctionHolder.NoArgAction {
    override fun invoke(): EngagementContext {
        return PrivonorSdkBootstrap.engagementContext.value as EngagementContext
    }
}
