/*
 * Runs the passkey step after the user accepts login onboarding. It records an acceptance event
 * and reads the stored user ID and display name. It then logs in with the existing passkey data or
 * registers a new passkey. Both paths report to the same LoginRegistrationListener.
 */
package io.privonor.core.net

import android.app.Activity

public class PasskeyLoginOrRegister(
    private val services: LoginManager,
    private val activity: Activity,
    private val interactive: Boolean
) : FunctionHolder.NoArgAction {

    override fun invoke() {
        // The event is dispatched before any passkey call, so it is recorded even when login or
        // registration later fails.
        services.eventManager.dispatchEvent(
            activity, PlaytimeEvent(
                "playtime_login_onboarding_accepted",
                EventSource.USER
            )
        )
        val passkeyConfig = services.registerService

        val listener =
            LoginRegistrationListener(services, activity, interactive)
        // Keys "f" and "g" may be unset, which gives null, and both values are passed on
        // unchanged.
        val userId: String? =
            passkeyConfig.sharedPreferenceRepository.prefs.get("f")
        val displayName: String? =
            passkeyConfig.sharedPreferenceRepository.prefs.get("g")

        val passkeyData = passkeyConfig.passkeyHolder.passkeyData

        // Existing passkey data selects login, and its absence selects registration.
        if (passkeyData != null) {
            val successCallback = LoginSuccessCallback(listener)
            val loginCallback =
                LoginCallback(passkeyConfig, activity, userId, displayName, listener)

            passkeyConfig.passkey.login(
                activity, null, userId, null, displayName, LoginFinishCallback(successCallback), loginCallback
            )
        } else {
            // In this branch passkeyData is null, so the uuid argument is always null.
            passkeyConfig.passkey.register(
                activity,
                userId,
                displayName,
                passkeyData?.uuid,
                PasskeyCreatedHandler(passkeyConfig),
                RegistrationSuccessHandler(passkeyConfig, listener),
                RegistrationFailureHandler(listener)
            )
        }
    }
}
