/*
 * Creates a new PasskeyHolder on every invocation and returns it as Any.
 */
package io.privonor.core.net

/** Returns a [PasskeyHolder] bound to the shared storage instance. */
object LocalStorageFactory : () -> Any {
    override fun invoke(): Any =
        PasskeyHolder(ServiceLocator.storage.value)
}
