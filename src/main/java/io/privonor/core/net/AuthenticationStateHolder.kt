/*
 * Holds a mutable usage-allowed flag, read once from storage key "iua" at construction.
 */
package io.privonor.core.net

import io.privonor.storage.Storage

class AuthenticationStateHolder(
    @JvmField val storage: Storage,
) {
    @JvmField
    var usageAllowed: Boolean = storage.get(
        "iua",
        false
    )
}
