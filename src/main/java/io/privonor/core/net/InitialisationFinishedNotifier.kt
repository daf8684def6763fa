/*
 * Invoking it calls onInitialisationFinished on every listener in list order. An empty list does
 * nothing.
 */
package io.privonor.core.net

import io.privonor.sdk.PlaytimeInitialisationListener

import java.util.ArrayList

internal class InitialisationFinishedNotifier(
    private val listeners: ArrayList<PlaytimeInitialisationListener>,
) : () -> Unit {
    override fun invoke() {
        for (l in listeners) l.onInitialisationFinished()
    }
}
