/*
 * Returns the Intent that opens the catalog activity after a chain of guards: SDK initialized,
 * context resolvable, main process, params valid, device not blocked and a catalog source
 * available. Each failed guard logs and throws its own error outside the try block, so callers
 * receive it unwrapped. Any exception while preparing, dispatching or building the intent is
 * wrapped in a generic PlaytimeException.
 */
package io.privonor.core.net

import android.content.Context
import android.content.Intent
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.PlaytimeNotInitializedException
import io.privonor.sdk.PlaytimeParams
import io.privonor.sdk.internal.PrivonorActivity
import io.privonor.sdk.internal.CampaignStorage
import java.io.File

class CatalogIntentProvider(
    private val playtimeHandler: PlaytimeHandler,
    private val context: Context,
    private val params: PlaytimeParams
) : () -> Intent {
    @Throws(PlaytimeException::class)
    override fun invoke(): Intent {
        // The resolved context shadows the constructor's context, so every later step uses the
        // resolved one.
        val context = CampaignStorage.resolveContext(this.context)
        if (!SdkState.isInitialized.get()) {
            LoggerHolder.logger.value.info("Cannot show catalog because the SDK is not initialized.")
                .withTag(CoreLogTags.SDK).log()
            throw PlaytimeNotInitializedException.Errors.SDK_NOT_INITIALIZED.throwable
        }
        if (context == null) {
            LoggerHolder.logger.value.info("Cannot retrieve the catalog intent because the context is null.")
                .withTag(CoreLogTags.SDK).log()
            throw PlaytimeException.Errors.CONTEXT_IS_NULL.throwable
        }
        if (!ProcessChecker.isMainProcess()) {
            LoggerHolder.logger.value.info("Cannot request catalog intent on the non-main process.")
                .withTag(CoreLogTags.SDK).log()
            throw PlaytimeException.Errors.GET_CATALOG_INTENT_NOT_RUN_IN_MAIN.throwable
        }
        ParamsValidator.validate(params)
        val configProvider = ServiceLocator.sharedPreferenceRepository.value
        val deviceValues = arrayOf(
            configProvider.preferences.get("c", ""),
            configProvider.preferences.get("f", ""),
            configProvider.preferences.get("h", "")
        )
        // The three stored values, each defaulting to an empty string, are checked together. A
        // blocked result throws before params are applied or any event is sent.
        if (DeviceValidator.isBlocked(deviceValues)) {
            throw PlaytimeException.Errors.DEVICE_ERROR.throwable
        }
        val hasAlternativeCatalog = configProvider.preferences.get("ba", false)
        val useHostedBundle = configProvider.preferences.get("config_UseHostedBundle", false)
        // Params are applied before the availability check, so they take effect even when that
        // check then throws.
        PlaytimeHandler.applyParams(context, params)
        val catalogDir = context.filesDir.absolutePath + "/privonor/ow"
        val indexPath = "$catalogDir/index.html"
        // The catalog can only be shown from a local index file or an alternative source.
        if (!File(indexPath).exists() && !hasAlternativeCatalog && !useHostedBundle) {
            LoggerHolder.logger.value.info("Cannot show the catalog because it is not available.")
                .withTag(CoreLogTags.SDK).log()
            throw PlaytimeException.Errors.CATALOG_NOT_AVAILABLE.throwable
        }
        try {
            CatalogPreloader.prepare(context)
            // The event is dispatched before the intent exists, so it is recorded even if the
            // activity is never started.
            val event = TrackingEvent("offerwall_show_successful", EventCategory.PUBLISHER, params = params)
            ServiceLocator.eventDispatcher.value.dispatch(context, event, null)
            val intent = Intent(context, PrivonorActivity::class.java)
            intent.putExtra("suppress-campaign-cutoff", playtimeHandler.suppressCampaignCutoff)
            return intent
        } catch (e: Exception) {
            val logger = LoggerHolder.logger.value
            logger.warn("Error creating catalog intent").withTag(CoreLogTags.SDK).withError(e).log()
            logger.info("Could not create catalog Intent.").withTag(CoreLogTags.SDK).log()
            // The original exception becomes the cause of the thrown PlaytimeException.
            throw PlaytimeException(e)
        }
    }
}
