/*
 * Collects sixteen StringConstants names into a new insertion-ordered set per call; it holds every
 * name NameSet8 uses, plus name2 and name3, which NameSet5 also lists.
 */
package io.bidmachine.analytics.internal.lookup

internal object NameSet16 : () -> Set<String> {
    /**
     * setOf drops repeated values, so the result has at most sixteen entries.
     */
    override fun invoke(): Set<String> = setOf(
        StringConstants.name6(),
        StringConstants.name7(),
        StringConstants.name8(),
        StringConstants.name9(),
        StringConstants.name10(),
        StringConstants.name11(),
        StringConstants.name2(),
        StringConstants.name12(),
        StringConstants.name3(),
        StringConstants.name13(),
        StringConstants.name14(),
        StringConstants.name15(),
        StringConstants.name16(),
        StringConstants.name17(),
        StringConstants.name18(),
        StringConstants.name19()
    )
}
