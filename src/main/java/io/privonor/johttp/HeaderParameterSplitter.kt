/*
 * Trims, then splits at the first '=' only: " q=a=b " gives ["q", "a=b"], and text with no '='
 * gives one item.
 */
package io.privonor.johttp

internal object HeaderParameterSplitter : (String) -> List<String> {
    override fun invoke(string: String): List<String> {
        return string.trim().split('=', limit = 2)
    }
}
