/*
 * Decodes a fixed encoded literal through StringDecoder anew each time it is invoked.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString2 : () -> String {
    override fun invoke(): String = StringDecoder.decode("gbvl2cyVmVrR2U0V2Z==")
}
