/*
 * Returns StringDecoder's output for a fixed encoded literal, computed afresh each invocation.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString15 : () -> String {
    override fun invoke(): String = StringDecoder.decode("FVlTFZVRSRUQ")
}
