/*
 * Decodes a fixed literal via StringDecoder each time and returns the string.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString20 : () -> String {
    override fun invoke(): String = StringDecoder.decode("k3YuVmcyV3Y=")
}
