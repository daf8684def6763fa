/*
 * Opens the AndroidKeyStore. The load(null) call is required before any of its entries can be
 * read.
 */
package io.privonor.foundation

import java.security.KeyStore

internal object AndroidKeyStoreLoader : () -> KeyStore {
    override fun invoke(): KeyStore =
        KeyStore
            .getInstance(ANDROID_KEY_STORE)
            .apply { load(null) }
}
