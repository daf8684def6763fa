/*
 * Decodes a fixed literal per call; ConstantString9 passes this very same encoded argument.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString8 : () -> String {
    override fun invoke(): String = StringDecoder.decode("cmbpJHdT9Gd=")
}
