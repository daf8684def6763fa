/*
 * Loads stored passkey data from the "rcp" key at construction into a mutable property.
 */
package io.privonor.core.net

import io.privonor.passkey.PasskeyData
import io.privonor.storage.Storage

class PasskeyHolder(val storage: Storage) {

    var passkeyData = storage.getObject("rcp", PasskeyData::class.java, false)
}
