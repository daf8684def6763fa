/*
 * Normalizes a base URL and joins it with Url objects or plain paths into full URL strings.
 */
package io.privonor.johttp

/**
 * Base URL with surrounding whitespace and trailing slashes removed.
 */
class BaseUrl(raw: String) {

    /**
     * Removing trailing slashes lets resolve add exactly one separator, so "x//" followed by path
     * "p" gives "x/p".
     */
    internal val normalizedUrl = raw.trim().trimEnd('/')


    /**
     * Resolve the URL.
     * Uses the URL's own base when it is an absolute http(s) URL, otherwise this base.
     */
    fun resolve(url: Url): String {
        // A base with any other scheme, or a relative one, is ignored in favor of normalizedUrl.
        val base = url.base?.takeIf {
            it.startsWith("http://") || it.startsWith("https://")
        } ?: normalizedUrl

        val encodedBaseAndPath = url.encodedBaseAndPath(base)
        return encodedBaseAndPath + url.encodedQuery()
    }


    fun resolve(path: String): String {
        val sanitizedPath = if (path.startsWith("/")) path else "/$path"
        return "$normalizedUrl$sanitizedPath"
    }

    override fun toString(): String {
        return normalizedUrl
    }
}
