/*
 * Returns a fresh set of five StringConstants names per call; equal values collapse, leaving at
 * most five.
 */
package io.bidmachine.analytics.internal.lookup

internal object NameSet5 : () -> Set<String> {
    override fun invoke(): Set<String> = setOf(
        StringConstants.name1(),
        StringConstants.name2(),
        StringConstants.name3(),
        StringConstants.name4(),
        StringConstants.name5()
    )
}
