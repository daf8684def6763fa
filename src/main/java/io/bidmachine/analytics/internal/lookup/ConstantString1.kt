/*
 * Returns a string decoded by StringDecoder from a fixed literal, on every call.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString1 : () -> String {
    override fun invoke(): String = StringDecoder.decode("QHb1FmZlRWew92Y=")
}
