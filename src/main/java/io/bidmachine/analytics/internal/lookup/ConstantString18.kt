/*
 * Returns the decoded form of one fixed literal, decoding again on each call.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString18 : () -> String {
    override fun invoke(): String = StringDecoder.decode("QZ15WZ2VmcfZWY==")
}
