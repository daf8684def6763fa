/*
 * Wraps a supplied coroutine scope for OM work, reusing its context and exposing an OM ad session
 * reference that only this class can assign.
 */
package com.draratix.android.sdk.om

import com.draratix.android.sdk.network.NetworkController
import com.iab.omid.library.jungroup.adsession.Partner
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

class OmCoroutineScope(
    private val omPartner: Partner,
    networkController: NetworkController,
    private val coroutineScope: CoroutineScope,
    ioDispatcher: CoroutineDispatcher
) : CoroutineScope {
    /**
     * Shares the wrapped scope's context, so coroutines launched here are cancelled with it.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext
    var adSession: OmAdSession? = null
        private set

}
