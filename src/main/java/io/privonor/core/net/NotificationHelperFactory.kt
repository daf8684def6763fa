/*
 * Builds a new LoginNotificationPresenter on every call from the localization, campaign storage
 * sync and notification services held by ServiceLocator.
 */
package io.privonor.core.net

internal object NotificationHelperFactory : FunctionHolder.NoArgAction {

    override fun invoke(): Any {
        return LoginNotificationPresenter(
            ServiceLocator.localization.value, ServiceLocator.campaignStorageSync.value,
            ServiceLocator.privonorNotification.value,
        )
    }
}
