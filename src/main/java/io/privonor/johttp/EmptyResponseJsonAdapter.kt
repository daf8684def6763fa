/*
 * Reads and writes EmptyResponse as a JSON object with no fields. fromJson consumes one object and
 * throws away every name and value inside it. toJson writes an empty object and rejects null.
 */
package io.privonor.johttp

import io.privonor.joshi.Joshi
import io.privonor.joshi.JsonAdapter
import io.privonor.joshi.JsonReader
import io.privonor.joshi.JsonWriter

@Suppress("ArrayInDataClass")
class EmptyResponseJsonAdapter(
  joshi: Joshi,
) : JsonAdapter<io.privonor.johttp.EmptyResponse>() {
  /**
   * The options list has no names, so selectName never finds a match and every entry takes the -1
   * branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = buildString(35) {
    append("GeneratedJsonAdapter(").append("EmptyResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): io.privonor.johttp.EmptyResponse {
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              -1 -> { // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
              }
          }
      }
      reader.endObject()
      return io.privonor.johttp.EmptyResponse(
      )
  }

  override fun toJson(writer: JsonWriter, value: io.privonor.johttp.EmptyResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
