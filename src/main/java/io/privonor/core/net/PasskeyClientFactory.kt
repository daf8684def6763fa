/*
 * Builds a new PasskeyClient on each call from the app context, the shared executor scope, the
 * HTTP client and the logger held by bootstrap singletons.
 */
package io.privonor.core.net

import io.privonor.passkey.PasskeyClient

internal object PasskeyClientFactory : () -> PasskeyClient {
    override fun invoke(): PasskeyClient {
        val context = PrivonorSdkBootstrap.getAppContext()
        val http = PrivonorSdkBootstrap.joHttp.value
        val executorScope = ExecutorUtils.executorScope.value
        return PasskeyClient.create(
            context,
            executorScope,
            http,
            LoggerHolder.logger.value,
        )
    }
}
