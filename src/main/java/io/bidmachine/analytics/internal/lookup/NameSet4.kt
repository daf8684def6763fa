/*
 * Returns a new set of four StringConstants names; name9 also appears in NameSet16.
 */
package io.bidmachine.analytics.internal.lookup

internal object NameSet4 : () -> Set<String> {
    override fun invoke(): Set<String> = setOf(
        StringConstants.name20(),
        StringConstants.name9(),
        StringConstants.name21(),
        StringConstants.name22()
    )
}
