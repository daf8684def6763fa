/*
 * Counts one activity leaving the foreground. When the shared counter reaches zero, it records
 * AppState.BACKGROUND.
 */
package io.privonor.core.net

import io.privonor.internal.lifecycle.AppState

/**
 * Decrements the active counter and, when it reaches zero, switches to
 * [AppState.BACKGROUND] and notifies the registered listeners.
 */
internal class BackgroundStateAction(
    private val counter: ActivityLifecycleForwarder,
    private val stateHolder: ActivityStateNotifier,
) : () -> Unit {
    override fun invoke() {
        counter.count = counter.count - 1
        // Only a value of exactly zero switches the state. For example, 2 drops to 1 and nothing
        // happens, while 1 drops to 0 and the state changes.
        if (counter.count == 0) {
            Logger.trace("App entered background.").withTag(LogTags.LIFECYCLE).log()
            val state = AppState.BACKGROUND
            stateHolder.state = state
            // The state is stored in every case, but listeners are called only while isListening
            // is true.
            if (stateHolder.isListening.get()) {
                for (listener in stateHolder.listeners) {
                    listener.invoke(state)
                }
            }
        }
    }
}
