/*
 * Groups the passkey client, its configuration provider and its holder into one immutable value.
 */
package io.privonor.core.net

import io.privonor.passkey.PasskeyClient

class PasskeyConfig(
    val passkey: PasskeyClient,
    val sharedPreferenceRepository: ConfigProvider,
    val passkeyHolder: PasskeyHolder,
)
