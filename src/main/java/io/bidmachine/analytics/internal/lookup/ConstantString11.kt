/*
 * Decodes a fixed encoded literal with StringDecoder and returns it each call.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString11 : () -> String {
    override fun invoke(): String = StringDecoder.decode("gblt2bUV2chh2YyVHc==")
}
