/*
 * Decodes a fixed literal each call; ConstantString7 passes the identical encoded argument.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString6 : () -> String {
    override fun invoke(): String = StringDecoder.decode("UGZvNEazFGa=")
}
