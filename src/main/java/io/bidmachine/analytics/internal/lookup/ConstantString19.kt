/*
 * Hands StringDecoder a fixed encoded literal and returns its output every call.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString19 : () -> String {
    override fun invoke(): String = StringDecoder.decode("UEVBRUSMFkVfV0UBh0QSVFU=")
}
