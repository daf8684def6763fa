/*
 * Passes a fixed literal to StringDecoder and returns the result per call.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString16 : () -> String {
    override fun invoke(): String = StringDecoder.decode("U2chh2YyVHcfZWY=")
}
