/*
 * Switches log scheduling when the app's lifecycle changes, by calling the logging service
 * directly from whoever delivers the state.
 */
package io.privonor.foundation

import io.privonor.internal.lifecycle.AppState
import io.privonor.logging.SDKLoggingService

/**
 * Bridges [AppState] lifecycle events to the [SDKLoggingService] scheduling flow.
 *
 * Scheduling is started on [AppState.FOREGROUND] and stopped on [AppState.BACKGROUND].
 */
internal class AppStateLoggingListener(
    private val service: SDKLoggingService,
) : (AppState) -> Unit {

    override fun invoke(state: AppState) {
        // Any other AppState value is ignored, and scheduling stays as it was.
        when (state) {
            AppState.FOREGROUND -> service.startScheduling()
            AppState.BACKGROUND -> service.stopScheduling()
            else -> {}
        }
    }
}
