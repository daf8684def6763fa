/*
 * When invoked, resets the studio session, sets iua to false and marks authentication inactive,
 * then reports success; if any step throws, the listener is not called.
 */
package io.privonor.core.net

import io.privonor.sdk.connect.RewardsConnectResetListener
import io.privonor.sdk.internal.CampaignSession
import io.privonor.sdk.studio.PlaytimeStudio

internal class ResetConnectAction(val listener: RewardsConnectResetListener) :
    FunctionHolder.NoArgAction {
    override operator fun invoke() {
        val studio = PlaytimeStudio.getPlaytimeStudioProvider() as CampaignSession
        studio.reset()
        val authenticationState = PrivonorSdkBootstrap.authenticationState.value as AuthenticationStateHolder
        authenticationState.store.set("iua", false)
        authenticationState.active = false
        listener.onSuccess()
    }
}
