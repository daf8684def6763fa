/*
 * Registers a ConnectivityCallback, built from the given init action and the ConnectivityManager,
 * for networks with internet capability, using the bootstrap's application context.
 */
package io.privonor.core.net

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.core.content.ContextCompat

/**
 * Registers a network callback for networks with internet capability.
 *
 * @param callback passed on to the registered network callback.
 */
internal class NetworkCallbackRegistrar(
    private val callback: SdkInitAction,
) : FunctionHolder.NoArgAction {
    override fun invoke() {
        val connectivityManager = ContextCompat.getSystemService(
            PrivonorSdkBootstrap.getAppContext(), ConnectivityManager::class.java
        )

        val networkCallback = ConnectivityCallback(
            callback,
            connectivityManager,
        )

        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        // ContextCompat can return no manager, and then nothing is registered; each invoke
        // registers one more callback.
        connectivityManager?.registerNetworkCallback(networkRequest, networkCallback)
    }
}
