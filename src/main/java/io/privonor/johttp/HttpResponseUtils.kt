package io.privonor.johttp

import java.io.InputStream
import java.net.HttpURLConnection
import java.nio.charset.Charset
import java.util.Locale
import java.util.zip.GZIPInputStream

internal fun HttpURLConnection.detectCharset(): Charset? {
    return getHeaderField("Content-Type")
        ?.split(';')
        ?.drop(1)                                  // remove the initial mime type, i.e. "text/html" from the content type header
        ?.asSequence()
        ?.map(HeaderParameterSplitter)
        ?.firstOrNull { params ->
            params.size == 2 && params[0].startsWith("charset", ignoreCase = true)
        }?.get(1)?.trim()?.trim('"')                 // remove whitespace and quotes, i.e. charset = "UTF-8" to UTF-8
        ?.let { charsetName ->
            runCatching { Charset.forName(charsetName) }.getOrNull()
        }
}

fun InputStream?.wrapGzip(contentEncoding: String?): InputStream? {
    return when {
        this == null -> return null
        contentEncoding?.toLowerCase(Locale.US) == "gzip" -> GZIPInputStream(this)
        else -> this
    }
}
