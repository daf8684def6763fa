/*
 * Maps IndexTriple keys to ordered lists of StringConstants names, rebuilding the whole table on
 * each call. A triple absent from the table yields null from get, so callers must handle that
 * case. Entries keep their literal order because mapOf preserves insertion order.
 */
package io.bidmachine.analytics.internal.lookup

import io.bidmachine.analytics.internal.util.IndexTriple

/**
 * Lists, unlike the NameSet sets, keep duplicates and position: IndexTriple(6,17,3) holds name33
 * twice and IndexTriple(6,18,1) holds name23 twice, each three elements long.
 */
internal object RangeNameMap : () -> Map<IndexTriple, List<String>> {
    /**
     * Most lists have three names; only IndexTriple(6,15,2) and (6,15,3) have four, and those two
     * share identical contents, as do (6,16,1) with (6,16,2) and (6,17,5) with (6,17,6).
     */
    override fun invoke(): Map<IndexTriple, List<String>> = mapOf(
        IndexTriple(6,15,1) to listOf(StringConstants.name23(), StringConstants.name24(), StringConstants.name25()),
        IndexTriple(6,15,2) to listOf(StringConstants.name24(), StringConstants.name26(), StringConstants.name27(), StringConstants.name28()),
        IndexTriple(6,15,3) to listOf(StringConstants.name24(), StringConstants.name26(), StringConstants.name27(), StringConstants.name28()),
        IndexTriple(6,16,0) to listOf(StringConstants.name29(), StringConstants.name24(), StringConstants.name30()),
        IndexTriple(6,16,1) to listOf(StringConstants.name24(), StringConstants.name23(), StringConstants.name30()),
        IndexTriple(6,16,2) to listOf(StringConstants.name24(), StringConstants.name23(), StringConstants.name30()),
        IndexTriple(6,17,0) to listOf(StringConstants.name31(), StringConstants.name24(), StringConstants.name32()),
        IndexTriple(6,17,1) to listOf(StringConstants.name24(), StringConstants.name31(), StringConstants.name30()),
        IndexTriple(6,17,2) to listOf(StringConstants.name33(), StringConstants.name24(), StringConstants.name28()),
        IndexTriple(6,17,3) to listOf(StringConstants.name33(), StringConstants.name33(), StringConstants.name30()),
        IndexTriple(6,17,4) to listOf(StringConstants.name31(), StringConstants.name29(), StringConstants.name25()),
        IndexTriple(6,17,5) to listOf(StringConstants.name31(), StringConstants.name23(), StringConstants.name25()),
        IndexTriple(6,17,6) to listOf(StringConstants.name31(), StringConstants.name23(), StringConstants.name25()),
        IndexTriple(6,18,0) to listOf(StringConstants.name23(), StringConstants.name29(), StringConstants.name25()),
        IndexTriple(6,18,1) to listOf(StringConstants.name23(), StringConstants.name23(), StringConstants.name25()),
        IndexTriple(7,0,0) to listOf(StringConstants.name34(), StringConstants.name35(), StringConstants.name36())
    )
}
