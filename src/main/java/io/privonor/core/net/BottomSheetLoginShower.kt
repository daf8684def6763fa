/*
 * When invoked, shows the login bottom sheet and keeps the returned sheet in
 * host.pendingRegistration. It then dispatches a USER-sourced playtime_login_screen_shown event
 * through the host's event manager.
 */
package io.privonor.core.net

import android.app.Activity

import io.privonor.utils.widget.bottomsheet.PrivonorBottomSheet
import io.privonor.utils.widget.bottomsheet.PrivonorBottomSheetParam

internal class BottomSheetLoginShower(
    private val host: RegistrationManager,
    private val activity: Activity,
    private val sheetParam: PrivonorBottomSheetParam,
) : () -> Unit {

    override fun invoke() {
        host.pendingRegistration = PrivonorBottomSheet.show(activity, sheetParam)
        host.eventManager.dispatchEvent(
            activity,
            PlaytimeEvent("playtime_login_screen_shown", EventSource.USER)
        )
    }
}
