/*
 * Extension helpers that return a changed copy of any Request variant and leave the receiver
 * untouched. Each when names all four subclasses and has no else branch. It calls that subclass's
 * own copy, because the base type offers no shared copy with these parameters.
 */
package io.privonor.johttp

import io.privonor.utils.Time
import java.nio.charset.Charset

fun Request.withHeader(
  name: String,
  value: String
): Request = when (this) {
  is Request.Get -> copy(headers = headers + (name to value))
  is Request.Delete -> copy(headers = headers + (name to value))
  is Request.Post -> copy(headers = headers + (name to value))
  is Request.Put -> copy(headers = headers + (name to value))
}

fun Request.withHeaders(
  vararg headers: Pair<String, String>
): Request = when (this) {
  is Request.Get -> copy(headers = this.headers + headers)
  is Request.Delete -> copy(headers = this.headers + headers)
  is Request.Post -> copy(headers = this.headers + headers)
  is Request.Put -> copy(headers = this.headers + headers)
}

/**
 * Both parameters default to the current values. So withTimeouts(readTimeout = t) changes only the
 * read timeout, and passing null explicitly clears that timeout.
 */
fun Request.withTimeouts(
  connectTimeout: Time? = this.connectTimeout,
  readTimeout: Time? = this.readTimeout
): Request = when (this) {
  is Request.Get -> copy(connectTimeout = connectTimeout, readTimeout = readTimeout)
  is Request.Delete -> copy(connectTimeout = connectTimeout, readTimeout = readTimeout)
  is Request.Post -> copy(connectTimeout = connectTimeout, readTimeout = readTimeout)
  is Request.Put -> copy(connectTimeout = connectTimeout, readTimeout = readTimeout)
}

/**
 * Only the charset changes; the headers, timeouts and other fields carry over through copy.
 */
fun Request.withCharset(charset: Charset): Request = when (this) {
  is Request.Get -> copy(charset = charset)
  is Request.Delete -> copy(charset = charset)
  is Request.Post -> copy(charset = charset)
  is Request.Put -> copy(charset = charset)
}
