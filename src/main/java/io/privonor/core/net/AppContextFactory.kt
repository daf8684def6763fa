/*
 * Builds an ActivityStateNotifier from the SDK's application context. The cast requires that
 * context to be an Application and throws otherwise.
 */
package io.privonor.core.net

import android.app.Application

public object AppContextFactory : FunctionHolder.NoArgAction {
    override fun invoke(): Any {
        val context = PrivonorSdkBootstrap.getAppContext().applicationContext
        val application = context as Application
        return ActivityStateNotifier(application)
    }
}
