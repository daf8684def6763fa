/*
 * Formats a query map entry as key=value, URL-encoding both parts in the url's charset.
 */
package io.privonor.johttp

import java.net.URLEncoder

internal class QueryEntryEncoder(private val url: Url) : (MutableMap.MutableEntry<String, String?>) -> String {
    override fun invoke(entry: MutableMap.MutableEntry<String, String?>): String {
        val key = entry.key
        val value = entry.value
        val encodedKey = URLEncoder.encode(key, url.charset.name())
        // A null value still emits the key, e.g. key a with null gives a=.
        val encodedValue = value?.let { URLEncoder.encode(it, url.charset.name()) } ?: ""
        return "$encodedKey=$encodedValue"
    }
}
