/*
 * Passes the same click info to every registered listener, in the registry's iteration order.
 */
package io.privonor.core.net

class ListenerNotifier(private val source: ClickInfo) : () -> Unit {
    
    override fun invoke() {
        for (listener in ClickListenerRegistry.listeners) {
            listener.invoke(source)
        }
    }
}
