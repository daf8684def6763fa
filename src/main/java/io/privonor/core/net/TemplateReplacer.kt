/*
 * Maps each regex match's first capturing group to its replacement from the map, keeping the
 * matched text when the key is absent.
 */
package io.privonor.core.net

internal class TemplateReplacer(private val replacements: Map<String, String>) :
    (MatchResult) -> CharSequence? {
    override fun invoke(matchResult: MatchResult): CharSequence? {
        val key = matchResult.groupValues[1]
        return replacements[key] ?: matchResult.value
    }
}
