/*
 * Records a user's click on a target app for the owning service. The argument must be a ClickInfo.
 * The click is kept only while the owner is authenticated, stored both under "rcc" and in the
 * owner's clickInfoMap.
 */
package io.privonor.core.net

import io.privonor.sdk.connect.bridge.ApplicationClickInfo
import io.privonor.utils.now

internal class ClickRegistrar constructor(val owner: ServiceImpl) : FunctionHolder.OneArgAction {

    override fun invoke(arg: Any): Any {
        val info = arg as ClickInfo
        val tags = arrayOf(LogTags.CONNECT, LogTags.CLICK)
        LoggerHolder.logger.value.debug("New user click received")
            .withTag(*tags)
            .withData(("PackageName" to info.targetAppPackageName))
            .log()
        // Unauthenticated clicks are logged and dropped, and nothing is stored.
        if (!owner.authState.authenticated) {
            LoggerHolder.logger.value.debug("User not authenticated, rejecting click registration")
                .withTag(*tags)
                .withData(("PackageName" to info.targetAppPackageName))
                .log()
        } else {
            // plus returns a new map keyed by package name, so a repeat click replaces the earlier
            // timestamp: {a: t1} plus a click on a gives {a: t2}.
            val tempClickMap = owner.clickInfoMap.plus(info.targetAppPackageName to ApplicationClickInfo(now()))
            // Storage is written before the field is replaced, so if the write throws, the
            // in-memory map keeps its previous value.
            owner.storage.setObjectMap("rcc", tempClickMap, ApplicationClickInfo::class.java)
            owner.clickInfoMap = tempClickMap
            LoggerHolder.logger.value.debug("User click registered")
                .withTag(*tags)
                .withData(("PackageName" to info.targetAppPackageName))
                .log()
        }
        return Unit
    }
}
