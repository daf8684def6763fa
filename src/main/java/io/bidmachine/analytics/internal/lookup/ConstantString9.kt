/*
 * Uses the same encoded argument as ConstantString8, so StringDecoder receives identical input.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString9 : () -> String {
    override fun invoke(): String = StringDecoder.decode("cmbpJHdT9Gd=")
}
