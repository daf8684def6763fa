/*
 * Decodes a very short fixed literal via StringDecoder each time invoked.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString3 : () -> String {
    override fun invoke(): String = StringDecoder.decode("AZ==")
}
