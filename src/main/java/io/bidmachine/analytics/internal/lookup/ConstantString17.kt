/*
 * Decodes a longer fixed literal through StringDecoder, producing a fresh string per invocation.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString17 : () -> String {
    override fun invoke(): String = StringDecoder.decode("40TJRVQElETBZ1XFNVQINkUVB1XMFUVOFUT=")
}
