/*
 * Passes one fixed literal to StringDecoder and returns the decoded string per call.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.reflect.StringDecoder

internal object ConstantString12 : () -> String {
    override fun invoke(): String = StringDecoder.decode("AZp9FduVGdu92YfZWY==")
}
