/*
 * Returns a string decoded from a fixed literal, with decoding repeated per invocation.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString13 : () -> String {
    override fun invoke(): String = StringDecoder.decode("k3YuVmcyV3YfZWY=")
}
