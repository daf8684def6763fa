/*
 * Captures the WebView's default user agent into the store for a thread waiting on the latch.
 */
package io.privonor.core.net

import android.webkit.WebView
import java.util.concurrent.CountDownLatch

class UserAgentFetcher(
    private val holder: DefaultStore,
    private val latch: CountDownLatch
) : () -> Unit {
    
    override fun invoke() {
        try {
            val context = ServiceLocator.getAppContext()
            val webView = WebView(context)
            holder.userAgent = webView.settings.userAgentString
            webView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Counting down in finally releases the waiter even when WebView creation fails,
            // leaving userAgent unchanged.
            latch.countDown()
        }
    }
}
