/*
 * Starts a runtime permission request from the given activity, using the permissions helper of the
 * current campaign session. A grant continues in PermissionsCheckAction, and a failure is reported
 * through PermissionsErrorCallback, both to the same listener.
 */
package io.privonor.core.net

import android.app.Activity
import io.privonor.sdk.internal.CampaignSession
import io.privonor.sdk.studio.PlaytimePermissionsListener
import io.privonor.sdk.studio.PlaytimeStudio

public class PermissionsRequestAction(
    private val activity: Activity,
    private val listener: PlaytimePermissionsListener
) : FunctionHolder.NoArgAction {
    override fun invoke() {
        val provider = PlaytimeStudio.playtimeStudioProvider
        // Assumes the studio provider is a CampaignSession; any other type throws
        // ClassCastException.
        val session = provider as CampaignSession
        // Called before permissions are read, and its result is discarded.
        session.getInitializer()
        val permissions = session.permissions
        val onGranted =
            PermissionsCheckAction(listener, session, activity)

        val onError = PermissionsErrorCallback(listener)

        permissions.request(activity, onGranted, onError)
    }
}
