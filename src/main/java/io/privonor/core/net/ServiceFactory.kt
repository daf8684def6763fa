/*
 * Each call wraps SdkBootstrap's monitoring state store in a new MonitoringStateHolder.
 */
package io.privonor.core.net

internal object ServiceFactory : () -> MonitoringStateHolder {
    override fun invoke(): MonitoringStateHolder = MonitoringStateHolder(
        SdkBootstrap.monitoringStateStore,
    )
}
