/*
 * Returns the StringDecoder result for one fixed literal, recomputed on every invocation.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString10 : () -> String {
    override fun invoke(): String = StringDecoder.decode("klEdjVHZvJHc")
}
