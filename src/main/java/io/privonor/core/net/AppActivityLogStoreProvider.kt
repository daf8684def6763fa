/*
 * Lazily creates the single shared DatabaseHolder with double-checked locking on this provider;
 * context arguments after the first are ignored.
 */
package io.privonor.core.net

import android.content.Context

class AppActivityLogStoreProvider {
    fun getInstance(context: Context): DatabaseHolder {
        return DatabaseHolder.instance ?: synchronized(this) {
            DatabaseHolder.instance ?: DatabaseHolder(context).also {
                DatabaseHolder.instance = it
            }
        }
    }
}
