/*
 * Produces its string by decoding one fixed literal per invocation.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString5 : () -> String {
    override fun invoke(): String = StringDecoder.decode("zxWY1FXZ")
}
