/*
 * A zero-argument action that, when invoked, calls onFinished on the engagement listener it was
 * built with.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeExecuteEngagementListener

class EngagementFinishedAction(@JvmField val listener: PlaytimeExecuteEngagementListener) : FunctionHolder.NoArgAction {
    override fun invoke() {
        this.listener.onFinished()
    }
}
