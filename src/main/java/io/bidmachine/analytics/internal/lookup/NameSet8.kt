/*
 * Builds an eight-name set per call whose members are all among NameSet16's names, iterated in
 * this file's listing order rather than NameSet16's.
 */
package io.bidmachine.analytics.internal.lookup

internal object NameSet8 : () -> Set<String> {
    override fun invoke(): Set<String> = setOf(
        StringConstants.name15(),
        StringConstants.name11(),
        StringConstants.name16(),
        StringConstants.name17(),
        StringConstants.name6(),
        StringConstants.name7(),
        StringConstants.name10(),
        StringConstants.name8()
    )
}
