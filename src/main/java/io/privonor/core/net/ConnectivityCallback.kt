/*
 * Runs the given init action the first time a network becomes available, then unregisters itself
 * so later networks do not run it again.
 */
package io.privonor.core.net

import android.net.ConnectivityManager
import android.net.Network

internal class ConnectivityCallback(
    private val callback: SdkInitAction,
    private val connectivityManager: ConnectivityManager?
) : ConnectivityManager.NetworkCallback() {
    /**
     * The action runs before unregistering; with a null manager nothing is unregistered, so the
     * action can run again on each new network.
     */
    override fun onAvailable(network: Network) {
        callback()
        connectivityManager?.unregisterNetworkCallback(this)
    }

    override fun onLost(network: Network) {
        // No-op
    }
}
