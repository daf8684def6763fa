/*
 * A decoded HTTP response: status code, headers with several values per name, and a body of type
 * T.
 */
package io.privonor.johttp

data class Response<T>(
  val code: Int,
  val headers: Map<String, List<String>>,
  val body: T
)
