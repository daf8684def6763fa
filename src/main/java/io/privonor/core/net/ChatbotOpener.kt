/*
 * Opens the chatbot for a campaign through the studio session's deeplink navigator and then
 * records a "studio_chatbot_opened" user event. ensureReady is called before the navigator is
 * used. If opening fails, the listener gets onError and the method returns, so no event is
 * dispatched.
 */
package io.privonor.core.net

import android.app.Activity
import io.privonor.sdk.internal.CampaignSession
import io.privonor.sdk.studio.PlaytimeCampaign
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio

internal class ChatbotOpener(
    private val activity: Activity,
    private val campaign: PlaytimeCampaign,
    private val listener: ChatbotListener
) : () -> Unit {
    override fun invoke() {
        val studioSession =
            PlaytimeStudio.getPlaytimeStudioProvider() as CampaignSession
        studioSession.ensureReady()

        try {
            studioSession.deeplinkNavigator.openChatbot(
                activity,
                campaign
            )
            // onOpened is called only after openChatbot returns without throwing.
            listener.onOpened()
        } catch (e: Exception) {
            listener.onError(PlaytimeResponseError(e))
            return
        }

        // Any failure while dispatching the event is swallowed, so the listener, already told the
        // chatbot opened, never sees a later error.
        try {
            val context = SdkBootstrap.appContext
            val studioEvent = PlaytimeEvent("studio_chatbot_opened", EventSource.USER)

            SdkBootstrap.eventDispatcher.dispatchEvent(
                context,
                studioEvent,
                ExtraPayload(
                    StudioSource.STUDIO
                )
            )
        } catch (e: Exception) {
        }
    }
}
