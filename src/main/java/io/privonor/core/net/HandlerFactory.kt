/*
 * Builds a new ManifestHolder from the current AppMetaData on every invoke, with nothing cached.
 */
package io.privonor.core.net

/**
 * A FunctionHolder's Lambda Impl, provides the ManifestHolder.
 */
internal object HandlerFactory : FunctionHolder.NoArgAction {
    override fun invoke(): ManifestHolder {
        val appMetaData = PrivonorSdkBootstrap.appMetaData.value as AppMetaData
        return ManifestHolder(appMetaData)
    }
}
