/*
 * An unparsed HTTP response: status code, headers with several values per name, and body text.
 */
package io.privonor.johttp

data class RawResponse(
  val code: Int,
  val headers: Map<String, List<String>>,
  val rawBody: String
)
