/*
 * Hands StringDecoder a fixed literal and returns its result on every call.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString4 : () -> String {
    override fun invoke(): String = StringDecoder.decode("UWdsFmV0V2Z=")
}
