/*
 * Decodes one fixed literal through StringDecoder and returns it on every call.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString14 : () -> String {
    override fun invoke(): String = StringDecoder.decode("U2YpJHcfZWY=")
}
