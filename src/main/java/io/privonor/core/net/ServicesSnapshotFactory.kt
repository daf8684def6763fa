/*
 * Assembles a LoginManager from services that PrivonorSdkBootstrap creates lazily, casting each to
 * its expected type. Reading each .value forces that service to be created during this call. A
 * wrong type fails with ClassCastException before the LoginManager is built.
 */
package io.privonor.core.net

import io.privonor.localization.Localization
import io.privonor.monitoring.SDKMonitor
import io.privonor.storage.Storage

public object ServicesSnapshotFactory : FunctionHolder.NoArgAction {
    override fun invoke(): Any {
        // All nine lookups happen before construction, so a single failing service means no
        // LoginManager is returned at all.
        val passkeyConfig = PrivonorSdkBootstrap.passkeyConfig.value as PasskeyConfig
        val localization = PrivonorSdkBootstrap.localization.value as Localization
        val authenticationStateHolder = PrivonorSdkBootstrap.authenticationStateHolder.value as AuthenticationStateHolder
        val iafFlagHolder = PrivonorSdkBootstrap.iafFlagHolder.value as IafFlagHolder
        val storage = PrivonorSdkBootstrap.storage.value as Storage
        val storageHolder = PrivonorSdkBootstrap.storageHolder.value as StorageHolder
        val eventManager = PrivonorSdkBootstrap.eventManager.value as EventManager
        val loginNotificationPresenter = PrivonorSdkBootstrap.loginNotificationPresenter.value as LoginNotificationPresenter
        val sdkMonitor = PrivonorSdkBootstrap.sdkMonitor.value as SDKMonitor
        // The named arguments matter because the roles differ from the variable names:
        // passkeyConfig acts as registerService, storageHolder as cloudStorageService, and
        // iafFlagHolder as backendSetupHandler.
        return LoginManager(
            registerService = passkeyConfig,
            localizationService = localization,
            authenticationStateHolder = authenticationStateHolder,
            localStorageService = storage,
            cloudStorageService = storageHolder,
            eventManager = eventManager,
            backendSetupHandler = iafFlagHolder,
            notificationPresenter = loginNotificationPresenter,
            sdkMonitor = sdkMonitor
        )
    }
}
