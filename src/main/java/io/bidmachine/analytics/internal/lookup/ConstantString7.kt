/*
 * Repeats ConstantString6's encoded argument exactly, so both give StringDecoder the same input.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString7 : () -> String {
    override fun invoke(): String = StringDecoder.decode("UGZvNEazFGa=")
}
