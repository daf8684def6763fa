/*
 * Whenever invoked, returns the ServiceImpl that ServiceLocator holds.
 */
package io.privonor.core.net

internal object ServiceProvider : () -> ServiceImpl {
    override fun invoke(): ServiceImpl {
        return ServiceLocator.serviceImpl.value
    }
}
