/*
 * Builds a LogKeyProvider for the given context and returns it as a TimeRange.
 */
package io.privonor.foundation

import android.content.Context

internal object LogKeyProviderFactory {
    @JvmStatic
    fun create(appContext: Context): TimeRange = LogKeyProvider(appContext)
}
