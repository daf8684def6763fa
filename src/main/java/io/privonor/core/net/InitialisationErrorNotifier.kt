/*
 * Packages an initialisation error together with its listeners as a callable. Invoking it calls
 * onInitialisationError on each listener, in list order, with the same exception.
 */
package io.privonor.core.net

import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.PlaytimeInitialisationListener

import java.util.ArrayList

internal class InitialisationErrorNotifier(
    private val listeners: ArrayList<PlaytimeInitialisationListener>,
    private val error: PlaytimeException,
) : () -> Unit {
    override fun invoke() {
        for (l in listeners) l.onInitialisationError(error)
    }
}
